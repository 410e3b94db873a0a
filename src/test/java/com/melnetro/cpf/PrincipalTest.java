/*
 * Robolectric tests that launch main through Ayuda.arrancar and inspect the result. The first test
 * checks the visible buttons, the database file, the trailing banner view and the text of the
 * latest dialog. The second test puts a non-empty folder where the database file goes, presses the
 * positive button of the failure alert and expects the activity to finish.
 */
package com.melnetro.cpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The start of main from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

	@Test
	public void arrancaConBotonesAvisoYBaseDeDatos() {
		main app = Ayuda.arrancar().get();
		int[] botones = { R.id.mainotroboton, R.id.mainbtnapps, R.id.mainbtncontinuar, R.id.mainbtnverley,
				R.id.mainbtninfo, R.id.mainbtnconfig, R.id.mainbtnfavs };
		for (int id : botones)
			assertEquals(View.VISIBLE, app.findViewById(id).getVisibility());
		// A positive length means the database file was written to disk during launch.
		assertTrue(app.getDatabasePath("cpf.db").length() > 0);
		ViewGroup principal = (ViewGroup) app.findViewById(R.id.principal);
		// The banner must be the last child of the principal layout, so the check looks at index
		// childCount - 1.
		assertTrue(principal.getChildAt(principal.getChildCount() - 1) instanceof AdView);

		Dialog aviso = ShadowDialog.getLatestDialog();
		assertTrue(aviso.isShowing());
		String texto = ((TextView) aviso.findViewById(R.id.infopub)).getText().toString();
		assertTrue(texto.contains("YA NO EST\u00C1 RECIBIENDO ACTUALIZACIONES"));
		assertEquals(View.GONE, aviso.findViewById(R.id.btnWebSite).getVisibility());
	}

	@Test
	public void sinPoderExtraerLaLeyAvisaYCierra() throws Exception {
		// A folder that can't be deleted where the database file goes makes the extraction fail.
		File bloqueo = RuntimeEnvironment.getApplication().getDatabasePath("cpf.db");
		bloqueo.mkdirs();
		new File(bloqueo, "ocupado").createNewFile();

		main app = Ayuda.arrancar().get();
		AlertDialog error = null;
		// Scans every shown dialog and keeps the last AlertDialog whose message starts with the
		// failure text; if none matches, error stays null for the press below.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage())
					.startsWith("La ley no ha podido ser actualizada"))
				error = (AlertDialog) d;
		Ayuda.pulsar(error, AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());
	}
}
