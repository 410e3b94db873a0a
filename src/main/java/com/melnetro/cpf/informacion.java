/*
 * Builds an information screen. It shows the app version, lists each law's abbreviation with its
 * name and then with its latest modification date, and makes image and text buttons open social
 * and store links in a browser. onCreate must look up the views before adding listeners and text,
 * because both use the fields that identificarviews sets. Each law list comes from the leyes table
 * of the main database, and each query opens and closes its own connection.
 */
package com.melnetro.cpf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class informacion extends Activity {
	/**
	 * Assigned by identificarviews; they are null until it runs.
	 */
	ImageButton twitbtn, facebtn;
	TextView versiontxt;
	LinearLayout info;
	private LinearLayout abrLayout;
	private LinearLayout leyesLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informacion);

		identificarviews();
		addlisteners();
		ponertexto();
	}

	private void addlisteners() {

		// Each link has an image button and a text button that open the same address.
		facebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				abrirweb(getResources().getString(R.string.linkface));

			}

		});

		twitbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				abrirweb(getResources().getString(R.string.linktwiter));

			}
		});

		ImageButton marketimg = (ImageButton) findViewById(R.id.infoiconomarket);
		Button txtmarket = (Button) findViewById(R.id.infotxtmarket);

		Button txtface = (Button) findViewById(R.id.txtface);
		Button txttwit = (Button) findViewById(R.id.txttwit);

		marketimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				abrirweb(getResources().getString(R.string.linkmarket));

			}
		});

		txtmarket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				abrirweb(getResources().getString(R.string.linkmarket));

			}
		});

		txtface.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				abrirweb(getResources().getString(R.string.linkface));

			}
		});

		txttwit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				abrirweb(getResources().getString(R.string.linktwiter));

			}
		});

	}

	protected void abrirweb(String url) {

		// Any app that handles ACTION_VIEW for the URL opens it. If none does, startActivity
		// throws ActivityNotFoundException.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);

	}

	private void identificarviews() {

		info = (LinearLayout) findViewById(R.id.infolayout);
		versiontxt = (TextView) findViewById(R.id.versiontxt);
		facebtn = (ImageButton) findViewById(R.id.facebtn);
		twitbtn = (ImageButton) findViewById(R.id.twitbut);
		abrLayout = (LinearLayout) findViewById(R.id.abrlayout);
		leyesLayout = (LinearLayout) findViewById(R.id.leyeslayout);

	}

	private void ponertexto() {

		ponerVersionApp();
		ponerTextoLeyes();
		ponerTextoVersionesLeyes();
	}

	private void ponerTextoVersionesLeyes() {

		TextView t = new TextView(this);
		List<String[]> leyes = darfullleyes();
		for (String[] s : leyes) {
			// s[1] holds emision and s[2] holds fecha. A law whose fecha is "Sin reforma" and
			// whose emision is X shows "<b>abbreviation</b> - Última Mod.: X." instead.
			if (s[2].equals("Sin reforma")) {
				s[2] = s[1];
			}
			String texto = "<b>" + s[0] + "</b> - Última Mod.: " + s[2] + ".";
			t = new TextView(this);
			t.setText(Html.fromHtml(texto));
			leyesLayout.addView(t);
		}
	}

	/**
	 * Each array is {abreviatura, emision, fecha}: column 2 is stored at index 1 and column 1 at
	 * index 2, which is the order ponerTextoVersionesLeyes expects. An empty table gives an empty
	 * list.
	 */
	private List<String[]> darfullleyes() {
		List<String[]> resultado = new ArrayList<String[]>();

		SQLiteDatabase basedatos = this.openOrCreateDatabase(
				getResources().getString(R.string.dbname),
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		String cmd = "SELECT abreviatura,fecha,emision, nombre FROM leyes;";

		Cursor c = basedatos.rawQuery(cmd, null);
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			String[] l = { c.getString(0), c.getString(2), c.getString(1) };
			resultado.add(l);
			c.moveToNext();
		}
		c.close();
		basedatos.close();
		return resultado;
	}

	private void ponerTextoLeyes() {
		List<String[]> leyes = darleyes();
		TextView abr, nom;
		for (String[] s : leyes) {

			abr = new TextView(this);
			abr.setText(Html.fromHtml("<b>" + s[0] + "</b> - " + s[1] + "."));
			abrLayout.addView(abr);

		}
		// One empty TextView is added to the info layout after the abbreviation list.
		nom = new TextView(this);

		info.addView(nom);
	}

	private List<String[]> darleyes() {
		SQLiteDatabase basedatos = this.openOrCreateDatabase(
				getResources().getString(R.string.dbname),
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		String cmd = "SELECT abreviatura, nombre FROM leyes;";

		Cursor c = basedatos.rawQuery(cmd, null);
		c.moveToFirst();

		List<String[]> resultado = new ArrayList<String[]>();
		for (int i = 0; i < c.getCount(); i++) {
			String[] l = { c.getString(0), c.getString(1) };
			resultado.add(l);
			c.moveToNext();
		}
		c.close();
		basedatos.close();
		return resultado;
	}

	private void ponerVersionApp() {

		// The version comes from a string resource, not from the database.
		String ver = "Versión: "
				+ getResources().getString(R.string.app_ver);
		versiontxt.setText(ver);

	}

	/**
	 * Returns the version column of the first dbdatos row in the database named by dbfile. The
	 * table needs at least one row, or getString throws.
	 */
	private String darVersion() {

		String cmd = "SELECT version FROM dbdatos;";
		SQLiteDatabase dbdatos = this.openOrCreateDatabase(getResources()
				.getString(R.string.dbfile),
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor c = dbdatos.rawQuery(cmd, null);
		c.moveToFirst();

		String resultado = c.getString(0);
		c.close();
		dbdatos.close();

		return resultado;
	}

}
