package com.melnetro.cpf;

import android.app.Activity;
import android.text.Html;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class funciones extends Activity {

	public static void cargarConfiguracion() {

	}

	public boolean descomprimirdb() {
		boolean resultado = true;

		// Definir ruta donde se guarda la base de datos
		String basedirectory = "/data/data/com.melnetro.comfis/";
		File f = new File(basedirectory);
		String filename;
		ZipInputStream zin = null;
		BufferedOutputStream bos = null;

		if (!f.exists()) {
			f.mkdirs();
		}
		try {
			zin = new ZipInputStream(getAssets().open(
					"FISCAL.zip"));
			ZipEntry ze = zin.getNextEntry();

			while (ze != null) {

				filename = ze.getName();
				filename = basedirectory + File.separator + filename;
				File fi = new File(filename);
				// An existing file is removed so each entry is written fresh from the archive.
				if (fi.exists()) {
					// si existe lo elimina
					fi.delete();
				}

				// validamos si es un directorio o no
				// para crear la jerarquía de directorios correspondiente
				if (ze.isDirectory()) {
					fi.mkdirs();
				} else {
					// creamos un objeto FileOutputStream a partir del fichero
					FileOutputStream fos = new FileOutputStream(filename);
					bos = new BufferedOutputStream(fos,
							2048);
					byte[] buffer = new byte[2048];
					int count;
					// leemos del ZipInputStream y escribimos en el
					// FileOutputStream
					while ((count = zin.read(buffer, 0, 2048)) != -1) {
						bos.write(buffer, 0, count);
					}

					// cerramos el BufferedOutputStream
					bos.flush();
					bos.close();
				}
				// cerramos el entry
				zin.closeEntry();

				ze = zin.getNextEntry();
			}

			// cerramos los streams
			zin.close();
		} catch (IOException e) {
			// Any read or write error returns false, possibly after some entries were already
			// written. The streams still open are closed; closing a closed one does nothing.
			resultado = false;
			try {
				if (zin != null) zin.close();
				if (bos != null) bos.close();
			} catch (IOException e2) {
			}
		}
		return resultado;

	}

	public static CharSequence html2text(String artículo) {

		String resultado = Html.fromHtml(artículo).toString();

		// Strips at most one trailing "-" and then one trailing ".". For example "Artículo 5.-"
		// becomes "Artículo 5", while "5-." keeps its dash.
		if (resultado.endsWith("-")) {
			resultado = resultado.substring(0, resultado.length() - 1);
		}
		if (resultado.endsWith(".")) {
			resultado = resultado.substring(0, resultado.length() - 1);
		}

		return resultado;

	}

	public static boolean descomprirdb() {
		return true;
	}

	public static String darultimoleido() {

		return "0";
	}

}
