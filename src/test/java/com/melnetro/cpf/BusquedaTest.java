package com.melnetro.cpf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search, autocomplete, settings, theme and zoom. */
@RunWith(RobolectricTestRunner.class)
public class BusquedaTest {

	static ActivityController<buscar> abrirBuscar(main app) {
		app.findViewById(R.id.mainotroboton).performClick();
		// setup runs the whole lifecycle, so the law checkboxes exist when the test reads them.
		return Robolectric.buildActivity(buscar.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	/** Types the phrase, chooses word or whole-phrase search and presses the search button. */
	static Intent buscar(buscar b, String frase, boolean completa) {
		((TextView) b.findViewById(R.id.buscartxtfrase)).setText(frase);
		((CheckBox) b.findViewById(R.id.buscarchkfrasecompleta)).setChecked(completa);
		b.findViewById(R.id.buscarbtniniciar).performClick();
		// A refused search starts no activity, so the result is null.
		return shadowOf(b).getNextStartedActivity();
	}

	static ListView resultados(Intent i) {
		// Ayuda.abrir asserts that the adapter is empty before the activity shows, so results must
		// reach the list only on the UI thread.
		return Ayuda.abrir(i, rdosbuscar.class, "busquedaenbackground").getListView();
	}

	static String leyDe(ListView l, int fila) {
		return ((TextView) l.getChildAt(fila).findViewById(R.id.miniarttxtley)).getText().toString();
	}

	static CheckBox casilla(buscar b, int i) {
		return (CheckBox) ((LinearLayout) b.findViewById(R.id.leyeschecks)).getChildAt(i);
	}

	@Test
	public void buscarPalabrasSinPalabrasVaciasYAbrirUnResultado() {
		buscar b = abrirBuscar(Ayuda.arrancar().get()).get();
		// This mainly runs the main looper for 100 ms, so posted layout work gives the law scroll
		// view its height.
		Ayuda.esperar("");
		assertTrue(b.findViewById(R.id.Scrollleyes).getHeight() > 0);
		assertEquals("Todo", casilla(b, 0).getText().toString());
		assertEquals("CPF", casilla(b, 1).getText().toString());
		assertFalse(casilla(b, 2).isEnabled());

		Intent i = buscar(b, "robo de", false);
		// From "robo de" the stop word "de" in variables.palno is dropped, and each remaining word
		// is sent as typed and in upper case.
		assertArrayEquals(new String[] { "robo", "ROBO" }, i.getStringArrayExtra("frase"));
		assertArrayEquals(new String[] { "CPF", "CFPP" }, i.getStringArrayExtra("leyes"));
		ListView l = resultados(i);
		assertEquals(2, l.getCount());
		assertEquals("CFPP", leyDe(l, 1));
		// Row 1 is CFPP's Artículo 2o.
		assertEquals("Artículo 2o", ((TextView) l.getChildAt(1).findViewById(R.id.miniarttxtart)).getText().toString());

		shadowOf(l).performItemClick(1);
		Intent v = shadowOf((rdosbuscar) l.getContext()).getNextStartedActivity();
		// Ids 4 and 8 fall in CPF's range 1–5 and CFPP's range 6–8, so the viewer pages through
		// the results only, not through a whole law.
		assertArrayEquals(new String[] { "4", "8" }, v.getStringArrayExtra("lista"));
		verart art = Robolectric.buildActivity(verart.class, v).setup().get();
		assertTrue(shadowOf((WebView) art.findViewById(R.id.verartwvcontenido)).getLastLoadDataWithBaseURL().data
				.contains("la b&#250;squeda de las pruebas del robo"));
	}

	@Test
	public void salirDuranteLaBusquedaCierraSuDialogo() {
		buscar b = abrirBuscar(Ayuda.arrancar().get()).get();
		ActivityController<rdosbuscar> c = Robolectric.buildActivity(rdosbuscar.class, buscar(b, "robo", false)).create().start().resume();
		Dialog progreso = ShadowDialog.getLatestDialog();
		assertTrue(progreso.isShowing());
		// Destroying the results screen while the search runs is expected to close its progress
		// dialog.
		c.pause().stop().destroy();
		assertFalse(progreso.isShowing());
		// The test waits for the search thread so that it does not run into the next test.
		Ayuda.esperar("busquedaenbackground");
	}

	@Test
	public void fraseCompletaYAcentos() {
		buscar b = abrirBuscar(Ayuda.arrancar().get()).get();
		// As a whole phrase, "daño en propiedad" finds one article and "robo en propiedad" finds
		// none; as separate words the latter finds two.
		assertEquals(1, resultados(buscar(b, "daño en propiedad", true)).getCount());
		assertEquals(0, resultados(buscar(b, "robo en propiedad", true)).getCount());
		assertEquals(2, resultados(buscar(b, "robo en propiedad", false)).getCount());
		// The accented "Búsqueda" finds the CFPP row, whose stored text writes the ú as &#250;.
		ListView l = resultados(buscar(b, "Búsqueda", false));
		assertEquals(1, l.getCount());
		assertEquals("CFPP", leyDe(l, 0));
	}

	@Test
	public void filtroDeLeyesYBusquedasRechazadas() {
		buscar b = abrirBuscar(Ayuda.arrancar().get()).get();
		// A phrase of blanks is refused with a toast, and no Intent is started.
		assertNull(buscar(b, "   ", false));
		assertEquals("El contenido de la búsqueda no puede estar en blanco, por favor verificar",
				ShadowToast.getTextOfLatestToast());

		casilla(b, 0).setChecked(false);
		assertTrue(casilla(b, 2).isEnabled());
		casilla(b, 2).setChecked(false);
		Intent i = buscar(b, "robo", false);
		// With CFPP unchecked, only "CPF" is sent.
		assertArrayEquals(new String[] { "CPF" }, i.getStringArrayExtra("leyes"));
		ListView l = resultados(i);
		assertEquals(1, l.getCount());
		assertEquals("CPF", leyDe(l, 0));

		casilla(b, 1).setChecked(false);
		// With no law checked, the search is refused.
		assertNull(buscar(b, "robo", false));
		assertEquals("Se tiene que seleccionar por lo menos una ley.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autocompletarGuardaCadaFraseUnaVezYLaOfrece() {
		ActivityController<buscar> c = abrirBuscar(Ayuda.arrancar().get());
		buscar(c.get(), "robo", false);
		buscar(c.get(), "robo", false);
		buscar(c.get(), "daño", false);
		// pause and resume reload the suggestions; "robo", searched twice, is stored once, and
		// entries keep the order of first use.
		c.pause().resume();
		AutoCompleteTextView frase = (AutoCompleteTextView) c.get().findViewById(R.id.buscartxtfrase);
		assertEquals(2, frase.getAdapter().getCount());
		assertEquals("robo", frase.getAdapter().getItem(0));
		assertEquals("daño", frase.getAdapter().getItem(1));
	}

	@Test
	public void configuracionDeAutocompletado() {
		main app = Ayuda.arrancar().get();
		app.findViewById(R.id.mainbtnconfig).performClick();
		config cfg = Ayuda.seguir(app, config.class, null);
		CheckBoxPreference auto = (CheckBoxPreference) cfg.findPreference("onoffautocomp");
		Preference borrar = cfg.findPreference("borrarautoc");
		assertTrue(auto.isChecked());
		// Autocomplete is on by default, and its delete entry is disabled while nothing is stored.
		assertFalse(borrar.isEnabled());

		buscar(abrirBuscar(app).get(), "robo", false);
		// A new config reads the stored phrase, so the delete entry becomes enabled.
		cfg = Robolectric.buildActivity(config.class).setup().get();
		borrar = cfg.findPreference("borrarautoc");
		assertTrue(borrar.isEnabled());
		// In the settings list, position 0 is the switch, 1 deletes suggestions and 2 opens the
		// theme.
		shadowOf(cfg.getListView()).performItemClick(1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Realmente deseas eliminar las entradas de autocompletado de búsqueda?", shadowOf(d).getMessage());
		Ayuda.pulsar(d, AlertDialog.BUTTON_POSITIVE);
		assertFalse(borrar.isEnabled());
		// Confirming the deletion removes the autocompletar.db file itself, not just its rows.
		assertFalse(cfg.getDatabasePath("autocompletar.db").exists());

		// Switched off, the setting is kept over a restart and nothing more is saved.
		shadowOf(cfg.getListView()).performItemClick(0);
		app = Ayuda.arrancar().get();
		assertFalse(variables.autocompletar);
		buscar(abrirBuscar(app).get(), "robo", false);
		assertFalse(cfg.getDatabasePath("autocompletar.db").exists());

		shadowOf(cfg.getListView()).performItemClick(2);
		assertEquals(tema.class.getName(), shadowOf(cfg).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void temaYZoomSeGuardanYSirvenTrasReiniciar() {
		main app = Ayuda.arrancar().get();
		tema t = Robolectric.buildActivity(tema.class).setup().get();
		Spinner estilos = (Spinner) t.findViewById(R.id.temaspinner);
		Spinner zooms = (Spinner) t.findViewById(R.id.zoomspinner);
		// Five styles are offered; position 3 is "Nocturno" and zoom position 3 is "150%".
		assertEquals(5, estilos.getCount());
		estilos.setSelection(3);
		zooms.setSelection(3);
		// The spinners report selections through the main looper, so the preview and
		// variables.zoom update only after it runs.
		Ayuda.esperar("");
		String nocturno = app.getString(R.string.temanocturno);
		assertTrue(shadowOf((WebView) t.findViewById(R.id.preview)).getLastLoadDataWithBaseURL().data.contains(nocturno));
		assertEquals(150, variables.zoom);

		app = Ayuda.arrancar().get();
		// arrancar resets estilohtml to null and zoom to 100, so these values must come from
		// storage.
		assertEquals(nocturno, variables.estilohtml);
		assertEquals(150, variables.zoom);
		verart v = LeyesTest.abrirArticulo(app, 0, 1);
		assertTrue(LeyesTest.pagina(v).contains(nocturno));
		t = Robolectric.buildActivity(tema.class).setup().get();
		assertEquals("Nocturno", ((Spinner) t.findViewById(R.id.temaspinner)).getSelectedItem());
		assertEquals("150%", ((Spinner) t.findViewById(R.id.zoomspinner)).getSelectedItem());
	}
}
