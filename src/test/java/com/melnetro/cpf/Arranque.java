package com.melnetro.cpf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.net.URL;

import servidor.ServidorApps;

/**
 * Starts the app as the launcher does (mvn -q test -Dtest=Arranque), with the apps-info server
 * stand-in of stubs/ on the port that R.string.infoAppPage names, and writes pictures of the main
 * window and of the notice dialog to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		int puerto = new URL(RuntimeEnvironment.getApplication().getString(R.string.infoAppPage)).getPort();
		HttpServer servidor = ServidorApps.iniciar(puerto, "stubs/apps.txt");
		main app = Ayuda.arrancar().get();
		servidor.stop(0);
		foto(app.getWindow().getDecorView(), "target/principal.png");
		Dialog aviso = ShadowDialog.getLatestDialog();
		foto(aviso.getWindow().getDecorView(), "target/aviso.png");
		System.out.println("main: " + app.getTitle() + "; aviso abierto: " + aviso.isShowing()
				+ "; fotos en target/principal.png y target/aviso.png");
	}

	private static void foto(View v, String archivo) throws Exception {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream f = new FileOutputStream(archivo)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
	}
}
