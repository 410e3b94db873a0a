/*
 * Shows a tab host with a single tab, labelled Info, whose content is the informacion activity
 * started through an intent.
 */
package com.melnetro.cpf;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

public class infotab extends TabActivity implements TabHost.TabContentFactory {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ponerPestanas();
	}

	private void ponerPestanas() {

		TabHost th = getTabHost();

		LayoutInflater.from(this).inflate(R.layout.infotab,
				th.getTabContentView(), true);

		String nombre = "Información";

		String indicador = "Info";

		Intent i = new Intent(this, informacion.class);
		th.addTab(th.newTabSpec(nombre).setIndicator(indicador).setContent(i));

	}

	@Override
	public View createTabContent(String tag) {
		// The only tab gets its content from an intent, so this factory is not used for it.
		return null;
	}

}
