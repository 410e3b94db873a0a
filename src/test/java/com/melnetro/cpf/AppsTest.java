/*
 * Runs the app's launch under Robolectric against a local HTTP server bound to the port in
 * R.string.infoAppPage, so the app's apps-info request reaches data that each test controls.
 * servir writes tab-separated app lines to a temporary file and starts ServidorApps on it, while
 * servirTexto serves one fixed body instead. parar stops whichever server the test started after
 * every test. arrancarYContestarAviso launches main and answers the notice dialog that each launch
 * opens, so the next latest dialog is whatever main shows after it, either the new-apps offer or
 * the rating invitation. totales joins the three counters of actualizacion into one string, such
 * as "2 2 0".
 */
package com.melnetro.cpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import servidor.ServidorApps;

/** The notice dialog, the maker's apps from its apps-info server, and the rating invitation. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	/**
	 * A fresh folder for each test holds the served data file, and JUnit deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * Holds the current test's server so parar can stop it; it stays null in tests that serve
	 * nothing, such as the notice and rating tests.
	 */
	private HttpServer servidor;

	@After
	public void parar() {
		// stop(0) frees the port at once, so the next test, or the second half of the md5 test,
		// can bind the same port again.
		if (servidor != null)
			servidor.stop(0);
	}

	/**
	 * Taking the port from the resource URL keeps the test server and the app's request on the
	 * same port without repeating a number here.
	 */
	static int puerto() throws Exception {
		return new URL(RuntimeEnvironment.getApplication().getString(R.string.infoAppPage)).getPort();
	}

	/** Starts the server stand-in with these apps, one a line, tab separated. */
	File servir(String... apps) throws Exception {
		File datos = carpeta.newFile();
		escribir(datos, apps);
		// The returned file can be rewritten while the server runs;
		// unaVersionMayorSeMarcaActualizada relies on a later launch seeing the new lines.
		servidor = ServidorApps.iniciar(puerto(), datos.getPath());
		return datos;
	}

	static void escribir(File datos, String... apps) throws Exception {
		// Lines are joined by "\n" with no trailing newline, and written as UTF-8 so names such as
		// "Código" keep their accent.
		Files.write(datos.toPath(), String.join("\n", apps).getBytes(StandardCharsets.UTF_8));
	}

	/** Serves this exact body, as a server whose reply was spoilt on the way would. */
	void servirTexto(final String cuerpo) throws Exception {
		// Binds only to localhost; a backlog of 0 lets the system pick its default.
		servidor = HttpServer.create(new InetSocketAddress("localhost", puerto()), 0);
		servidor.createContext("/", h -> {
			byte[] b = cuerpo.getBytes(StandardCharsets.UTF_8);
			// The length sent is the byte count, not the character count, because "ó" takes two
			// bytes in UTF-8.
			h.sendResponseHeaders(200, b.length);
			try (OutputStream o = h.getResponseBody()) {
				o.write(b);
			}
		});
		servidor.start();
	}

	static String mensaje() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Starts main and answers its notice dialog; returns main. */
	static main arrancarYContestarAviso(int boton) {
		main app = Ayuda.arrancar().get();
		// Pressing a button dismisses the notice, so a later getLatestAlertDialog sees the next
		// dialog that main opened.
		Ayuda.pulsar(ShadowAlertDialog.getLatestAlertDialog(), boton);
		return app;
	}

	/** The total, new and updated counts that actualizacion shows. */
	static String totales(actualizacion a) {
		View v = a.getWindow().getDecorView();
		// The result reads "total new updated"; for example "2 0 1" means two apps, none new and
		// one updated.
		return LeyesTest.texto(v, R.id.txttotal) + " " + LeyesTest.texto(v, R.id.txtnuevas) + " " + LeyesTest.texto(v, R.id.txtactualizadas);
	}

	/**
	 * The fields are name, version, version code, download URL and description, in that order and
	 * tab separated, matching the fields of app.
	 */
	static final String LFT = "Ley Federal del Trabajo\t2.1\t21\thttp://descargas.example/lft\tLa ley laboral.";
	static final String CFF = "Código Fiscal de la Federación\t1.4\t14\thttp://descargas.example/cff\tEl código fiscal.";

	@Test
	public void appsNuevasSeGuardanSeOfrecenYSeMuestran() throws Exception {
		servir(LFT, CFF);
		main app = arrancarYContestarAviso(AlertDialog.BUTTON_NEGATIVE);
		// Two apps not yet stored make main offer to show them once the notice is dismissed.
		assertEquals("Se han encontrado nuevas aplicaciones. ¿Desea verlas?", mensaje());
		Ayuda.pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

		Intent i = shadowOf(app).getNextStartedActivity();
		ActivityController<actualizacion> c = Robolectric.buildActivity(actualizacion.class, i).setup();
		// actualizacion fills its list on the thread "llenadodeapps", so the rows exist only after
		// waiting for it.
		Ayuda.esperar("llenadodeapps");
		actualizacion act = c.get();
		assertEquals("2 2 0", totales(act));
		ListView l = act.getListView();
		assertEquals("Nueva", LeyesTest.texto(l.getChildAt(0), R.id.txtElemActTipo));
		assertEquals("Ley Federal del Trabajo", LeyesTest.texto(l.getChildAt(0), R.id.txtElemActNombre));
		assertEquals("2.1", LeyesTest.texto(l.getChildAt(0), R.id.txtElemActVersion));
		assertEquals("El código fiscal.", LeyesTest.texto(l.getChildAt(1), R.id.txtElemActDescripcion));

		// Row 1 is CFF, so the click is expected to open CFF's download URL in a viewer.
		shadowOf(l).performItemClick(1);
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://descargas.example/cff", web.getDataString());

		c.destroy();
		act = Robolectric.buildActivity(actualizacion.class).setup().get();
		// Opening the list once stores both apps as seen, so a new actualizacion still counts 2 in
		// total but 0 new.
		assertEquals("2 0 0", totales(act));
	}

	@Test
	public void unaVersionMayorSeMarcaActualizada() throws Exception {
		File datos = servir(LFT, CFF);
		arrancarYContestarAviso(AlertDialog.BUTTON_NEGATIVE);
		// Showing and closing actualizacion once marks both apps as seen, so that on the next
		// launch only the changed app counts.
		Robolectric.buildActivity(actualizacion.class).setup().destroy();
		// Only CFF changes: version "1.4" becomes "1.5" and version code 14 becomes 15, while LFT
		// stays identical.
		escribir(datos, LFT, CFF.replace("\t14\t", "\t15\t").replace("\t1.4\t", "\t1.5\t"));
		main app = arrancarYContestarAviso(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Se han encontrado nuevas aplicaciones. ¿Desea verlas?", mensaje());

		app.findViewById(R.id.mainbtnapps).performClick();
		actualizacion act = Ayuda.seguir(app, actualizacion.class, "llenadodeapps");
		assertEquals("2 0 1", totales(act));
		ListView l = act.getListView();
		// LFT is unchanged and already seen, so its type column is empty.
		assertEquals("", LeyesTest.texto(l.getChildAt(0), R.id.txtElemActTipo));
		assertEquals("Actualizada", LeyesTest.texto(l.getChildAt(1), R.id.txtElemActTipo));
		assertEquals("1.5", LeyesTest.texto(l.getChildAt(1), R.id.txtElemActVersion));
	}

	@Test
	public void respuestaConMd5QueNoCoincideNoGuardaNada() throws Exception {
		// main is started once first only to get calcularMD5 for building the reply.
		main app = Ayuda.arrancar().get();
		String cabecera = "Aplicaciones";
		// The inner part is the header, then the LFT line with its tabs turned into 'µ', then the
		// header's md5, all joined by "«"; the body sent is the md5 of that inner part, then "¬",
		// then the inner part itself.
		String interior = cabecera + "«" + LFT.replace('\t', 'µ') + "«" + app.calcularMD5(cabecera);
		// First case: the outer checksum is taken over the inner part plus a space, so it cannot
		// match what is served.
		servirTexto(app.calcularMD5(interior + " ") + "¬" + interior);
		app = Ayuda.arrancar().get();
		// No dbapps.db means the reply was discarded before anything was stored.
		assertFalse(app.getDatabasePath("dbapps.db").exists());
		parar();

		// Second case: the outer checksum now matches, but the inner checksum covers the header
		// plus a space.
		interior = cabecera + "«" + LFT.replace('\t', 'µ') + "«" + app.calcularMD5(cabecera + " ");
		servirTexto(app.calcularMD5(interior) + "¬" + interior);
		app = Ayuda.arrancar().get();
		assertFalse(app.getDatabasePath("dbapps.db").exists());
	}

	@Test
	public void avisoAbreLaPaginaQueNombra() {
		// The positive button of the notice is expected to open the page that the notice names.
		main app = arrancarYContestarAviso(AlertDialog.BUTTON_POSITIVE);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://descargas.example/", web.getDataString());
	}

	@Test
	public void invitacionACalificarCadaQuintoArranqueHastaQueSeAcepta() {
		// Fifteen launches, with preferences kept between them; the invitation is expected only on
		// the 5th and 10th: declining on the 5th brings it back on the 10th, and accepting on the
		// 10th stops it through the 15th.
		for (int vez = 1; vez <= 15; vez++) {
			main app = arrancarYContestarAviso(AlertDialog.BUTTON_NEGATIVE);
			boolean invita = mensaje().startsWith("Esperamos que la actual aplicación le sea de utilidad.");
			assertEquals("arranque " + vez, vez == 5 || vez == 10, invita);
			if (vez == 5)
				Ayuda.pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
			if (vez == 10) {
				Ayuda.pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
				Intent market = shadowOf(app).getNextStartedActivity();
				assertEquals(app.getString(R.string.appurl), market.getDataString());
				// Accepting starts exactly one activity, the store page in R.string.appurl.
				assertNull(shadowOf(app).getNextStartedActivity());
			}
		}
	}
}
