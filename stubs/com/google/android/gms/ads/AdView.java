/* Stand-in for the Google Mobile Ads banner: a View that never loads or shows an ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	/** With no ad loaded a banner takes no room. */
	@Override
	protected void onMeasure(int anchoMedida, int altoMedida) {
		setMeasuredDimension(0, 0);
	}

	public void setAdSize(AdSize tamano) {
	}

	public void setAdUnitId(String id) {
	}

	public void loadAd(AdRequest peticion) {
	}

	public void destroy() {
	}
}
