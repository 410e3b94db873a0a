/* Stand-in for the Google Mobile Ads interstitial: it never loads, so its listener is never called. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
	}

	public void loadAd(AdRequest peticion) {
	}

	public void setAdListener(AdListener escucha) {
	}

	public void show() {
	}
}
