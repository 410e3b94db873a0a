/*
 * Tests browsing the sample database of two laws: CPF holds ids 1–5 (heading, Artículos 1o–3o and
 * the transitory articles) and CFPP holds ids 6–8. abrirLey and abrirArticulo go from main to the
 * law list, then the article list, then verart, waiting for "llenadodeleyes" and "llenadodearts".
 * pagina reads the HTML last loaded into the article's WebView, and ultimoLeido reads the
 * preference ULTIMOLEIDO, which holds the id of the last article shown. deslizar sends a touch
 * swipe so that navigation can be checked by swiping as well as with buttons. Other test classes
 * reuse texto, pagina and abrirArticulo.
 */
package com.melnetro.cpf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Laws, articles, reading an article, continue reading, information. */
@RunWith(RobolectricTestRunner.class)
public class LeyesTest {

	static String texto(View fila, int id) {
		// Reads a TextView inside a list row or window by id; the other test classes use it too.
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	static String pagina(verart v) {
		// The data of the last loadDataWithBaseURL call is the full page, including the style in
		// variables.estilohtml.
		return shadowOf((WebView) v.findViewById(R.id.verartwvcontenido)).getLastLoadDataWithBaseURL().data;
	}

	static String ultimoLeido(main app) {
		// The value is null before any article has been read.
		return app.getSharedPreferences("preferencias", 0).getString("ULTIMOLEIDO", null);
	}

	/** Opens the law at that row of the laws list from main. */
	static listadoarts abrirLey(main app, int fila) {
		app.findViewById(R.id.mainbtnverley).performClick();
		listadoleyes leyes = Ayuda.seguir(app, listadoleyes.class, "llenadodeleyes");
		shadowOf(leyes.getListView()).performItemClick(fila);
		// Each list fills on its own thread, and seguir waits for that thread before the row is
		// clicked.
		return Ayuda.seguir(leyes, listadoarts.class, "llenadodearts");
	}

	static verart abrirArticulo(main app, int ley, int fila) {
		listadoarts arts = abrirLey(app, ley);
		shadowOf(arts.getListView()).performItemClick(fila);
		// No thread is named, because verart fills no list.
		return Ayuda.seguir(arts, verart.class, null);
	}

	/** A horizontal fling over the article, as a finger makes it. */
	static void deslizar(verart v, float desde, float hasta) {
		View w = v.findViewById(R.id.verartwvcontenido);
		long t = SystemClock.uptimeMillis();
		// Down, move and up events 20 ms apart at y = 100; going from a small x to a large one
		// moves to the previous article, and the reverse moves to the next.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, desde, 100, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (desde + hasta) / 2, 100, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, hasta, 100, 0));
	}

	@Test
	public void listaDeLeyesConIconoYUltimaModificacion() {
		main app = Ayuda.arrancar().get();
		app.findViewById(R.id.mainbtnverley).performClick();
		ListView lista = Ayuda.seguir(app, listadoleyes.class, "llenadodeleyes").getListView();
		assertEquals(2, lista.getCount());
		View cpf = lista.getChildAt(0), cfpp = lista.getChildAt(1);
		assertEquals("Código Penal Federal", texto(cpf, R.id.elementolistadoleytxtnombreley));
		// CPF shows its last reform date.
		assertEquals("Última Modificación: 07/06/2013", texto(cpf, R.id.ultimamodif));
		// "Sin reforma" shows the date of issue instead.
		assertEquals("Última Modificación: 30/08/1934", texto(cfpp, R.id.ultimamodif));
		ImageView icono = (ImageView) cfpp.findViewById(R.id.elementolistadoleyicono);
		assertEquals(R.drawable.cfpp, shadowOf(icono.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void articulosDeUnaLeyConVistaPreviaDe99Caracteres() {
		listadoarts arts = abrirLey(Ayuda.arrancar().get(), 0);
		ListView lista = arts.getListView();
		// Five rows: the heading, three articles and the transitory articles.
		assertEquals(5, lista.getCount());
		assertEquals("CÓDIGO PENAL FEDERAL", texto(lista.getChildAt(0), R.id.elementolistadoarttxtnombreart));
		assertEquals("Artículo 1o", texto(lista.getChildAt(1), R.id.elementolistadoarttxtnombreart));
		ImageView icono = (ImageView) lista.getChildAt(1).findViewById(R.id.elementolistadoartsicon);
		assertEquals(R.drawable.cpf, shadowOf(icono.getDrawable()).getCreatedFromResId());
		// The stored content of article 1o is longer than 99 characters: only its first 99 are kept.
		String previa = ((art) lista.getItemAtPosition(1)).getContenidoArt();
		// The preview is cut from the stored HTML, so each entity such as &#243; counts as several
		// of its 99 characters.
		assertEquals(99, previa.length());
		assertTrue(previa.startsWith("Este c&#243;digo de muestra se aplicar&#225; en toda la Rep&#250;blica"));
		// The row decodes the entities, so it shows the plain "código".
		assertTrue(texto(lista.getChildAt(1), R.id.elementolistadoartcont).startsWith("Este código de muestra"));
	}

	@Test
	public void unArticuloIlegibleCierraElDialogoDeCarga() {
		main app = Ayuda.arrancar().get();
		SQLiteDatabase db = app.openOrCreateDatabase(app.getString(R.string.dbname), 0, null);
		// _id 2 is CPF's Artículo 1o, list row 1, and a NULL content makes it unreadable.
		db.execSQL("UPDATE arts SET contenido = NULL WHERE _id = ?", new Object[] { 2 });
		db.close();
		// Loading the law fails on that article; the loading dialog closes all the same.
		abrirLey(app, 0);
		// The loading dialog is expected to close even when loading fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void leerArticuloConBotonesYGuardarUltimoLeido() {
		main app = Ayuda.arrancar().get();
		verart v = abrirArticulo(app, 0, 1);
		String html = pagina(v);
		assertTrue(html.contains(variables.estilohtml));
		assertTrue(html.contains("<b>Art&#237;culo 1o.-</b> Este c&#243;digo de muestra"));
		// Row 1 is _id 2, because row 0 is the heading with _id 1.
		assertEquals("2", ultimoLeido(app));

		v.findViewById(R.id.btnSiguiente).performClick();
		assertTrue(pagina(v).contains("<b>Art&#237;culo 2o.-</b>"));
		assertEquals("Artículo Siguiente", ShadowToast.getTextOfLatestToast());
		// Each step stores the new id: next is 3, last is 5 (the transitory articles) and first is
		// 1 (the heading).
		assertEquals("3", ultimoLeido(app));
		v.findViewById(R.id.btnAnterior).performClick();
		assertTrue(pagina(v).contains("<b>Art&#237;culo 1o.-</b>"));
		assertEquals("Artículo Anterior", ShadowToast.getTextOfLatestToast());
		v.findViewById(R.id.btnUltimo).performClick();
		assertTrue(pagina(v).contains("Primero.- Este c&#243;digo de muestra entra en vigor"));
		assertEquals("5", ultimoLeido(app));
		v.findViewById(R.id.btnInicio).performClick();
		assertTrue(pagina(v).contains("Libro primero, t&#237;tulo preliminar"));
		assertEquals("1", ultimoLeido(app));
	}

	@Test
	public void deslizarRecorreLaLeyYSeDetieneEnSusExtremos() {
		verart v = abrirArticulo(Ayuda.arrancar().get(), 0, 0);
		deslizar(v, 100, 300);
		// At the first entry, swiping toward the previous one is refused with a toast and the page
		// stays put.
		assertEquals("Este es el primer artículo", ShadowToast.getTextOfLatestToast());
		deslizar(v, 300, 100);
		assertEquals("Artículo Siguiente", ShadowToast.getTextOfLatestToast());
		assertTrue(pagina(v).contains("<b>Art&#237;culo 1o.-</b>"));
		deslizar(v, 300, 100);
		// Next and then previous return to Artículo 1o.
		deslizar(v, 100, 300);
		assertEquals("Artículo Anterior", ShadowToast.getTextOfLatestToast());
		assertTrue(pagina(v).contains("<b>Art&#237;culo 1o.-</b>"));
		v.findViewById(R.id.btnUltimo).performClick();
		deslizar(v, 300, 100);
		// At the last entry, swiping toward the next one is refused.
		assertEquals("Este es el último artículo", ShadowToast.getTextOfLatestToast());
		assertTrue(pagina(v).contains("entra en vigor"));
	}

	@Test
	public void primeraEntradaYTransitoriosSinNombre() {
		verart v = abrirArticulo(Ayuda.arrancar().get(), 0, 0);
		// The law's heading opens as the first entry of the list, without its name.
		assertFalse(pagina(v).contains("C&#211;DIGO PENAL FEDERAL"));
		v.findViewById(R.id.btnUltimo).performClick();
		assertFalse(pagina(v).contains("ART&#205;CULOS TRANSITORIOS"));
		v.findViewById(R.id.btnAnterior).performClick();
		// Previous from the last entry reaches Artículo 3o.
		assertTrue(pagina(v).contains("<b>Art&#237;culo 3o.-</b>"));
	}

	@Test
	public void continuarAbreElUltimoLeidoEnSuLugarDeLaLey() {
		main app = Ayuda.arrancar().get();
		// CFPP row 1 is id 7, the article after the heading with id 6.
		abrirArticulo(app, 1, 1);
		app.findViewById(R.id.mainbtncontinuar).performClick();
		Intent i = shadowOf(app).peekNextStartedActivity();
		// index is the position of the last read id within its law's ids: 7 is at position 1 of
		// {6, 7, 8}.
		assertEquals("1", i.getStringExtra("index"));
		assertArrayEquals(new String[] { "6", "7", "8" }, i.getStringArrayExtra("lista"));
		verart v = Ayuda.seguir(app, verart.class, null);
		assertTrue(pagina(v).contains("El procedimiento penal de muestra"));
		// The title joins the law's name and the article's name with " - ".
		assertEquals("Código Federal de Procedimientos Penales - Artículo 1o", v.getTitle().toString());
	}

	@Test
	public void continuarSinLecturaPreviaAbreElPrimerArticulo() {
		main app = Ayuda.arrancar().get();
		app.findViewById(R.id.mainbtncontinuar).performClick();
		Intent i = shadowOf(app).peekNextStartedActivity();
		// With no article read yet, continuing opens position 0 of the first law's ids, 1 to 5.
		assertEquals("0", i.getStringExtra("index"));
		assertArrayEquals(new String[] { "1", "2", "3", "4", "5" }, i.getStringArrayExtra("lista"));
	}

	@Test
	public void informacionConVersionLeyesYEnlaces() {
		main app = Ayuda.arrancar().get();
		app.findViewById(R.id.mainbtninfo).performClick();
		informacion info = Ayuda.seguir(app, informacion.class, null);
		assertEquals("Versión: 1.5", texto(info.getWindow().getDecorView(), R.id.versiontxt));
		LinearLayout abr = (LinearLayout) info.findViewById(R.id.abrlayout);
		assertEquals("CPF - Código Penal Federal.", ((TextView) abr.getChildAt(0)).getText().toString());
		LinearLayout leyes = (LinearLayout) info.findViewById(R.id.leyeslayout);
		// One line per law, with the same last reform dates that the law list shows.
		assertEquals("CPF - Última Mod.: 07/06/2013.", ((TextView) leyes.getChildAt(0)).getText().toString());
		assertEquals("CFPP - Última Mod.: 30/08/1934.", ((TextView) leyes.getChildAt(1)).getText().toString());

		// Pairs of view id and link resource; the icon and the label of each link must open the
		// same page.
		int[][] enlaces = { { R.id.facebtn, R.string.linkface }, { R.id.txtface, R.string.linkface },
				{ R.id.twitbut, R.string.linktwiter }, { R.id.txttwit, R.string.linktwiter },
				{ R.id.infoiconomarket, R.string.linkmarket }, { R.id.infotxtmarket, R.string.linkmarket } };
		for (int[] e : enlaces) {
			info.findViewById(e[0]).performClick();
			Intent i = shadowOf(info).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(info.getString(e[1]), i.getDataString());
		}
	}

	@Test
	public void infotabTieneLaPestanaInfo() {
		infotab tabs = Robolectric.buildActivity(infotab.class).setup().get();
		TabHost th = tabs.getTabHost();
		TabHost.TabSpec info = shadowOf(th).getSpecByTag("Información");
		// The tab with tag "Información" is labelled "Info" and shows informacion through an
		// Intent.
		assertEquals("Info", shadowOf(info).getIndicatorLabel());
		Intent i = shadowOf(info).getContentAsIntent();
		assertEquals(informacion.class.getName(), i.getComponent().getClassName());
	}
}
