/*
 * Tests the article screen's actions by going from main to a law and then to an article through
 * LeyesTest.abrirArticulo, and by driving each action's dialog. menu hands a RoboMenu to the
 * activity's onCreateOptionsMenu and clicks an item found by its title, so each action is reached
 * through the options menu as well as through its button. nombrarFavorito, escribirNota and
 * guardar fill the most recently shown dialog and press its button. The dialog is returned so that
 * a test can check whether a refused entry kept it open. Favourites are read back through the
 * favoritos list, which fills on the thread "llenadodefavoritos".
 */
package com.melnetro.cpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Favourites, notes, save as TXT or HTML, copy and share, from the article screen. */
@RunWith(RobolectricTestRunner.class)
public class ArticuloTest {

	/**
	 * Saved files go to this folder, one per test, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	static void menu(verart v, String opcion) {
		RoboMenu menu = new RoboMenu(v);
		// The activity must inflate its options into the menu before any item can be found by its
		// title.
		v.onCreateOptionsMenu(menu);
		menu.findMenuItem(opcion).click();
	}

	static String texto(Dialog d, int id) {
		// Reads a TextView inside a custom dialog, such as its message or title line.
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Fills the add-favourite dialog that is open and presses its button. */
	static Dialog nombrarFavorito(String nombre) {
		// getLatestDialog returns the add-favourite dialog that the button or menu item just
		// opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtfavname)).setText(nombre);
		d.findViewById(R.id.btnaddfavnew).performClick();
		return d;
	}

	static favoritos abrirFavoritos(main app) {
		app.findViewById(R.id.mainbtnfavs).performClick();
		// favoritos loads its rows on "llenadodefavoritos", so seguir waits for that thread before
		// the list is read.
		return Ayuda.seguir(app, favoritos.class, "llenadodefavoritos");
	}

	/** Long-presses the row and chooses the option of the context menu that it opens. */
	static void menuDeFavorito(favoritos f, int fila, int opcion) {
		// A long press opens the context menu as an AlertDialog item list; in these tests index 0
		// opens, 1 renames and 2 deletes.
		f.getListView().getChildAt(fila).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(opcion);
		// Renaming or deleting reloads the list on its thread, so the wait keeps row positions
		// current for the next step.
		Ayuda.esperar("llenadodefavoritos");
	}

	@Test
	public void agregarFavoritoConNombreValido() {
		main app = Ayuda.arrancar().get();
		assertEquals("Lista de favoritos vacía", ((TextView) abrirFavoritos(app).findViewById(R.id.emptyfavs)).getText().toString());
		verart v = LeyesTest.abrirArticulo(app, 0, 1);
		v.findViewById(R.id.btnAddFav).performClick();
		// An empty name is refused: the message is shown and the dialog stays open.
		Dialog d = nombrarFavorito("");
		// The dialog's header shows the article's name and the law's abbreviation, "Artículo 1o"
		// and "CPF".
		assertEquals("Artículo 1o", texto(d, R.id.txtarticulofavnew));
		assertEquals("CPF", texto(d, R.id.txtleyfavnew));
		assertEquals("No se ha indicado nombre para el favorito", texto(d, R.id.txtfavnewmsg));
		assertTrue(d.isShowing());
		nombrarFavorito("Mi favorito");
		assertFalse(d.isShowing());

		menu(v, "Agregar Favorito");
		// The same name is refused a second time, even when the favourite is added through the
		// options menu.
		d = nombrarFavorito("Mi favorito");
		assertEquals("Ya existe un favorito con ese nombre. Por favor elige otro.", texto(d, R.id.txtfavnewmsg));
		assertTrue(d.isShowing());

		ListView l = abrirFavoritos(app).getListView();
		// Only one favourite is stored after the accepted name and the refused duplicate.
		assertEquals(1, l.getCount());
		assertEquals("Mi favorito", ((TextView) l.getChildAt(0).findViewById(R.id.txtfavoritonombre)).getText().toString());
		assertEquals("Artículo 1o", ((TextView) l.getChildAt(0).findViewById(R.id.txtfavoritoart)).getText().toString());
	}

	@Test
	public void menuDeFavoritosAbreRenombraYElimina() {
		main app = Ayuda.arrancar().get();
		// Law 1, row 2 is a CFPP article; its favourite "Pruebas" is added before "Aplicación" for
		// CPF's Artículo 1o.
		verart v = LeyesTest.abrirArticulo(app, 1, 2);
		v.findViewById(R.id.btnAddFav).performClick();
		nombrarFavorito("Pruebas");
		v = LeyesTest.abrirArticulo(app, 0, 1);
		v.findViewById(R.id.btnAddFav).performClick();
		nombrarFavorito("Aplicación");
		favoritos f = abrirFavoritos(app);

		menuDeFavorito(f, 0, 0);
		// The favourite at row 0 is expected to open the CFPP article, whose stored text holds
		// "b&#250;squeda".
		verart abierto = Ayuda.seguir(f, verart.class, null);
		assertTrue(LeyesTest.pagina(abierto).contains("la b&#250;squeda de las pruebas"));

		menuDeFavorito(f, 0, 1);
		AlertDialog nombre = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(nombre).getView()).setText("Aplicación");
		Ayuda.pulsar(nombre, AlertDialog.BUTTON_POSITIVE);
		assertEquals("ya existe un favorito con ese nombre", ShadowToast.getTextOfLatestToast());
		menuDeFavorito(f, 0, 1);
		nombre = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(nombre).getView()).setText("  Prueba  ");
		Ayuda.pulsar(nombre, AlertDialog.BUTTON_POSITIVE);
		Ayuda.esperar("llenadodefavoritos");
		ListView l = f.getListView();
		assertEquals("Prueba", ((TextView) l.getChildAt(0).findViewById(R.id.txtfavoritonombre)).getText().toString());

		menuDeFavorito(f, 0, 2);
		// After the first deletion the other favourite moves up to row 0, so deleting row 0 twice
		// empties the list.
		menuDeFavorito(f, 0, 2);
		assertEquals(0, f.getListView().getCount());
		assertEquals("Lista de favoritos vacía", ((TextView) f.findViewById(R.id.emptyfavs)).getText().toString());
	}

	/** Opens the note editor, writes the text and accepts. */
	static void escribirNota(String texto) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(texto);
		Ayuda.pulsar(d, AlertDialog.BUTTON_POSITIVE);
	}

	static int iconoEditar(verart v) {
		// getCreatedFromResId tells which drawable the button shows: editmini with no note,
		// editminiok with one.
		return shadowOf(((ImageButton) v.findViewById(R.id.btnEditar)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void notaSeAgregaCambiaYBorraConTextoVacio() {
		main app = Ayuda.arrancar().get();
		verart v = LeyesTest.abrirArticulo(app, 0, 1);
		assertEquals(R.drawable.editmini, iconoEditar(v));
		v.findViewById(R.id.btnEditar).performClick();
		// A note of spaces only is not kept, so the icon stays editmini.
		escribirNota("  ");
		assertEquals(R.drawable.editmini, iconoEditar(v));
		v.findViewById(R.id.btnEditar).performClick();
		escribirNota("Revisar con la reforma");
		assertEquals(R.drawable.editminiok, iconoEditar(v));

		v = LeyesTest.abrirArticulo(app, 0, 1);
		// The note persists: reopening the same article shows editminiok.
		assertEquals(R.drawable.editminiok, iconoEditar(v));
		menu(v, "Editar Nota");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Editing through the menu prefills the dialog with the saved text.
		assertEquals("Revisar con la reforma", ((EditText) shadowOf(d).getView()).getText().toString());
		escribirNota("Otra nota");
		v.findViewById(R.id.btnEditar).performClick();
		assertEquals("Otra nota", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		// Saving empty text deletes the note, and the icon reverts.
		escribirNota("");
		assertEquals(R.drawable.editmini, iconoEditar(v));
		v.findViewById(R.id.btnSiguiente).performClick();
		// The next article has no note of its own, so the icon shows editmini for it.
		assertEquals(R.drawable.editmini, iconoEditar(v));
	}

	/** Opens the save dialog of that type and saves under that name in the test's folder. */
	static Dialog guardar(verart v, String tipo, String nombre, File carpeta) {
		menu(v, "Guardar " + tipo);
		Dialog d = ShadowDialog.getLatestDialog();
		// With a null name the dialog keeps the name it suggests, which the HTML case checks.
		if (nombre != null)
			((EditText) d.findViewById(R.id.nombrearchivo)).setText(nombre);
		((TextView) d.findViewById(R.id.saveruta)).setText(carpeta.getPath() + "/");
		d.findViewById(R.id.oksave).performClick();
		return d;
	}

	@Test
	public void guardarComoTxtYHtml() throws Exception {
		verart v = LeyesTest.abrirArticulo(Ayuda.arrancar().get(), 0, 1);
		File dir = carpeta.getRoot();
		assertFalse(guardar(v, "TXT", "articulo", dir).isShowing());
		// A name without an extension gets ".TXT" in upper case: "articulo" becomes
		// "articulo.TXT"; the text holds plain accented letters, not entities.
		String txt = new String(Files.readAllBytes(new File(dir, "articulo.TXT").toPath()), StandardCharsets.UTF_8);
		assertTrue(txt.startsWith("Artículo 1o.- Este código de muestra se aplicará"));

		Dialog d = guardar(v, "HTML", null, dir);
		assertEquals("Guardar archivo como HTML", texto(d, R.id.txtsavetitulo));
		assertFalse(d.isShowing());
		// The suggested HTML name is the law abbreviation, "-" and the article name: "CPF-Artículo
		// 1o.html".
		File html = new File(dir, "CPF-Artículo 1o.html");
		// The saved HTML is exactly the page that the WebView loaded.
		assertEquals(LeyesTest.pagina(v), new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void guardarRechazaNombreVacioYArchivoExistente() throws Exception {
		verart v = LeyesTest.abrirArticulo(Ayuda.arrancar().get(), 0, 1);
		File dir = carpeta.getRoot();
		// A name of blanks is refused with a toast, and the dialog stays open.
		assertTrue(guardar(v, "TXT", "  ", dir).isShowing());
		assertEquals("El nombre no puede quedar en blanco, por favor corregir.", ShadowToast.getTextOfLatestToast());
		guardar(v, "TXT", "nota.txt", dir);
		// A name that already has ".txt" is kept as it is, with no ".TXT" added.
		assertTrue(new File(dir, "nota.txt").exists());
		Dialog d = guardar(v, "TXT", "nota.txt", dir);
		assertTrue(d.isShowing());
		// An existing file is refused with a message inside the dialog rather than a toast.
		assertEquals("El archivo nota.txt ya existe, por favor elegir otro nombre", texto(d, R.id.msgsave));
		// After a refusal the next name is tried again.
		((EditText) d.findViewById(R.id.nombrearchivo)).setText("otra");
		d.findViewById(R.id.oksave).performClick();
		assertFalse(d.isShowing());
		assertTrue(new File(dir, "otra.TXT").exists());
	}

	@Test
	public void copiarYEnviar() {
		verart v = LeyesTest.abrirArticulo(Ayuda.arrancar().get(), 0, 1);
		menu(v, "Copiar Art.");
		ClipboardManager portapapeles = (ClipboardManager) v.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is the article content alone, without the "Artículo 1o.- " heading that
		// sharing adds.
		String plano = portapapeles.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(plano.startsWith("Este código de muestra se aplicará en toda la República"));
		assertEquals("Contenido copiado al portapapeles", ShadowToast.getTextOfLatestToast());

		menu(v, "Enviar a ...");
		Intent selector = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
		Intent enviar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		// The subject is built like the HTML file name, and the body is the heading, ".- " and the
		// copied plain text.
		assertEquals("CPF-Artículo 1o", enviar.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Artículo 1o.- " + plano, enviar.getStringExtra(Intent.EXTRA_TEXT));
	}
}
