package com.melnetro.cpf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: start the app as the launcher does, wait for its worker threads, follow its Intents. */
class Ayuda {

	/** Starts main as the launcher does, in a new process: the static state starts afresh, as Robolectric keeps it between tests. */
	static ActivityController<main> arrancar() {
		variables.autocompletar = true;
		variables.estilohtml = null;
		variables.nombreEstilo = "Normal";
		variables.zoom = 100;
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.melnetro.cpf", "com.melnetro.cpf.main");
		ActivityController<main> c = Robolectric.buildActivity(main.class, lanzador).setup();
		esperar("reciente");
		return c;
	}

	/** Joins the app's worker threads of that name, then runs what they posted to the UI thread. */
	static void esperar(String hilo) {
		unir(hilo);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Joins the app's worker threads of that name; what they posted to the UI thread waits. */
	static void unir(String hilo) {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals(hilo))
				try {
					t.join(20000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
	}

	/** Presses a dialog button; the dialog delivers the click through the main looper. */
	static void pulsar(AlertDialog d, int boton) {
		d.getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one asked for, after checking it is the expected one. */
	static <T extends Activity> T seguir(Activity desde, Class<T> clase, String hilo) {
		Intent i = shadowOf(desde).getNextStartedActivity();
		assertEquals(clase.getName(), i.getComponent().getClassName());
		return abrir(i, clase, hilo);
	}

	/**
	 * Starts the activity; with a worker thread that fills its list, the thread ends before the
	 * activity shows, and what it read must reach the list's adapter on the UI thread only.
	 */
	static <T extends Activity> T abrir(Intent i, Class<T> clase, String hilo) {
		ActivityController<T> c = Robolectric.buildActivity(clase, i).create();
		if (hilo != null) {
			unir(hilo);
			assertEquals(0, ((ListActivity) c.get()).getListAdapter().getCount());
		}
		T a = c.start().postCreate(null).resume().visible().topActivityResumed(true).get();
		if (hilo != null)
			esperar(hilo);
		return a;
	}
}
