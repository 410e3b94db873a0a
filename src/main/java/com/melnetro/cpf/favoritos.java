/*
 * Lists the user's saved favourites from their own SQLite database and lets the user open, rename
 * or delete each one by tapping it or through a context menu. Each reload swaps in a new empty
 * list and adapter, reads every favoritos row on a background thread into favsleidos, then posts
 * ponerFavoritos to the main thread. ponerFavoritos copies those rows into the adapter's list,
 * refreshes the screen and closes the progress dialog. Rename and delete write straight to the
 * database and then reload the whole list. Opening a favourite looks up the matching article id in
 * the main law database and starts verart with it.
 */
package com.melnetro.cpf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class favoritos extends ListActivity {

	/**
	 * llenarFavoritos reads the id as column 0 of SELECT *, so id must stay the first column here.
	 */
	String cmdCreate = "CREATE TABLE IF NOT EXISTS favoritos (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, ley TEXT, art TEXT)";
	String cmdInsert = "INSERT INTO favoritos (nombre, ley, art) VALUES (?, ?, ?)";
	String cmdSelect = "SELECT nombre FROM autocompletar WHERE valor = ?";
	String cmdSelectAll = "SELECT * FROM favoritos";

	private Runnable llenar;
	private favsAdapter favoritoadapter;
	/**
	 * Shown by actualizar and dismissed by ponerFavoritos once the rows are on screen.
	 */
	private ProgressDialog progreso = null;
	/**
	 * favsarray backs the adapter and is changed only on the main thread. favsleidos is filled by
	 * the worker thread and handed over when the read is done.
	 */
	private ArrayList<favorito> favsarray = null;
	private ArrayList<favorito> favsleidos = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favoritos);
		// The table has to exist before the background load queries it.
		crearDBfavs();
		setTitle("Favoritos");
		actualizar();
		// A long press on a row opens the favsmenu context menu, which onContextItemSelected
		// handles.
		registerForContextMenu(getListView());
	}

	/**
	 * Reloads from scratch. Because the list and adapter are new, ponerFavoritos appends to an
	 * empty list, so rows from an earlier load are never doubled.
	 */
	private void actualizar() {

		favsarray = new ArrayList<favorito>();
		favoritoadapter = new favsAdapter(this, R.layout.favorito, favsarray);
		setListAdapter(favoritoadapter);
		llenar = new Runnable() {
			@Override
			public void run() {
				llenarFavoritos();
			}
		};

		// ponerFavoritos is queued to the main thread, which stays busy in this method until show
		// returns, so progreso is already set when ponerFavoritos dismisses it.
		Thread t = new Thread(null, llenar, "llenadodefavoritos");
		t.start();

		progreso = ProgressDialog.show(this, "Por favor espera...",
				"Cargando Favoritos...", true);

	}

	@Override
	public void onDestroy() {
		// A load still running leaves its progress dialog open; it is released with the screen.
		progreso.dismiss();
		super.onDestroy();
	}

	/**
	 * IF NOT EXISTS makes repeated calls harmless; any error from the statement is swallowed.
	 */
	private void crearDBfavs() {

		SQLiteDatabase dbfavs = openOrCreateDatabase(getResources().getString(
				R.string.dbfavs), SQLiteDatabase.CREATE_IF_NECESSARY
				| SQLiteDatabase.OPEN_READWRITE, null);
		try {
			dbfavs.execSQL(cmdCreate);
		} catch (Exception e) {
		}

		dbfavs.close();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// The list position is used directly as the index into favsarray.
		abrirarticulo(position);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favsmenu, menu);
		menu.setHeaderIcon(android.R.drawable.ic_media_play)
				.setHeaderTitle("");
	}

	@Override
	public boolean onContextItemSelected(MenuItem Item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// If the menu info is not adapter info, returning false leaves the item to other
			// handlers.
			info = (AdapterView.AdapterContextMenuInfo) Item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		// For an ArrayAdapter the item id equals the position, so ind indexes favsarray; a long
		// press on the third row gives 2.
		final long ind = getListAdapter().getItemId(info.position);

		switch (Item.getItemId()) {
		case R.id.abrirfav:
			abrirarticulo((int) ind);
			break;
		case R.id.modiffav:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			final EditText input = new EditText(this);
			alert.setView(input);
			alert.setTitle("Ingresa el nuevo nombre");

			DialogInterface.OnClickListener guardar = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The name is trimmed, so entering "  Renta " checks for and stores "Renta".
					String value = input.getText().toString().trim();
					// The name must match exactly. When it is rejected, the dialog still closes
					// and only the toast is shown.
					boolean existe = existefavorito(value);
					if (existe) {
						Toast.makeText(getApplicationContext(),
								"ya existe un favorito con ese nombre",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// actualizar
						String indice = favsarray.get((int) ind).getIndice();
						cambiarNombre(indice, value);
						actualizar();
					}

				}

			};

			alert.setPositiveButton("Aceptar", guardar);
			alert.setNegativeButton("Cancelar",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			alert.show();
			break;
		case R.id.delfav:

			// Deletes by database id, then reloads so the row leaves the screen.
			String indexdel = favsarray.get((int) ind).getIndice();
			eliminarFavorito(indexdel);
			actualizar();

			break;

		}

		return true;
	}

	/**
	 * Sets a new name on the row whose id matches; if no row matches, nothing changes. Values are
	 * bound, so quotes in the name cannot break the statement.
	 */
	protected void cambiarNombre(String index, String value) {
		String cmdUpdate = "UPDATE favoritos SET nombre = ? WHERE id = ?";
		String[] args = { value, index };
		SQLiteDatabase dbfavs = openOrCreateDatabase(getResources().getString(
				R.string.dbfavs), SQLiteDatabase.CREATE_IF_NECESSARY
				| SQLiteDatabase.OPEN_READWRITE, null);
		dbfavs.execSQL(cmdUpdate, args);
		dbfavs.close();
	}

	/**
	 * Returns true when one or more favourites already have exactly this name. The table is
	 * created first so that the query cannot fail on a fresh database.
	 */
	private boolean existefavorito(String nombre) {
		String cmdCreate = "CREATE TABLE IF NOT EXISTS favoritos (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, ley TEXT, art TEXT)";
		String cmdSelect = "SELECT nombre FROM favoritos WHERE nombre = ?";
		String[] args = { nombre };

		SQLiteDatabase dbfavs = openOrCreateDatabase(getResources().getString(
				R.string.dbfavs), SQLiteDatabase.CREATE_IF_NECESSARY
				| SQLiteDatabase.OPEN_READWRITE, null);
		dbfavs.execSQL(cmdCreate);
		dbfavs.close();
		dbfavs = openOrCreateDatabase(getResources().getString(R.string.dbfavs),
				SQLiteDatabase.CREATE_IF_NECESSARY
						| SQLiteDatabase.OPEN_READWRITE, null);

		Cursor c = dbfavs.rawQuery(cmdSelect, args);
		boolean resultado;
		if (c.getCount() > 0) {
			resultado = true;
		} else {
			resultado = false;
		}
		c.close();
		dbfavs.close();
		return resultado;

	}

	private void eliminarFavorito(String indexdel) {
		String comando = "DELETE FROM favoritos WHERE id = ?";
		String[] args = { indexdel };
		SQLiteDatabase dbfavs = openOrCreateDatabase(getResources().getString(
				R.string.dbfavs), SQLiteDatabase.CREATE_IF_NECESSARY
				| SQLiteDatabase.OPEN_READWRITE, null);
		dbfavs.execSQL(comando, args);
		dbfavs.close();

	}

	private void abrirarticulo(int index) {

		// index must be a valid position in favsarray, as it is for a tapped or long-pressed row.
		String ley = favsarray.get(index).getLey();

		String art = favsarray.get(index).getArtículo();

		// The result is "" when no article matches; verart is started anyway.
		String indice = darIndiceArt(art, ley);

		// verart gets a one-element list, starts at position "0" and is told that this is not a
		// search.
		String[] listaindexes = { indice };
		Intent in = new Intent(this, verart.class);
		in.putExtra("lista", listaindexes);
		in.putExtra("index", "0");
		in.putExtra("busqueda", false);

		startActivity(in);

	}

	/**
	 * Joins arts to leyes on the law id and matches the article name and law abbreviation. Returns
	 * the first match's arts._id as text. With no match, getString on the empty cursor throws, the
	 * catch swallows it, and "" is returned.
	 */
	private String darIndiceArt(String art, String abrley) {

		String resultado = "";

		String[] args = { art, abrley };
		SQLiteDatabase basedatos = openOrCreateDatabase(
				getResources().getString(R.string.dbname),
				SQLiteDatabase.CREATE_IF_NECESSARY
						| SQLiteDatabase.OPEN_READWRITE, null);
		String consulta = "select arts._id as idarts, leyes.nombre as nombreley, arts.nombre as nombreart, arts.contenido as contenido, abreviatura, leyes._id as idleyes, arts.idley as idleyesarts from arts, leyes where idleyesarts=idleyes AND nombreart = ? AND abreviatura = ?";
		Cursor c = basedatos.rawQuery(consulta, args);

		c.moveToFirst();
		try {
			resultado = c.getString(0);
		} catch (Exception e) {
		}

		c.close();
		basedatos.close();
		return resultado;

	}

	/**
	 * Runs on the worker thread started by actualizar.
	 */
	public void llenarFavoritos() {

		SQLiteDatabase favdb = openOrCreateDatabase(getResources().getString(
				R.string.dbfavs), SQLiteDatabase.CREATE_IF_NECESSARY
				| SQLiteDatabase.OPEN_READWRITE, null);
		Cursor f = favdb.rawQuery(cmdSelectAll, null);
		// The list is created even when the table is empty, so ponerFavoritos always has one to
		// copy.
		favsleidos = new ArrayList<favorito>();
		if (f.getCount() > 0) {

			try {
				f.moveToFirst();
				int colnombre = f.getColumnIndex("nombre");
				int colley = f.getColumnIndex("ley");
				int colart = f.getColumnIndex("art");
				// Iterate over each row.
				while (!f.isAfterLast()) {
					favorito fav = new favorito();
					fav.setArtículo(f.getString(colart));
					fav.setNombre(f.getString(colnombre));
					fav.setLey(f.getString(colley));
					// Column 0 is the row id, which is later used for rename, delete and the row's
					// view tag.
					fav.setIndice(f.getString(0));

					favsleidos.add(fav);
					f.moveToNext();
				}
			} catch (Exception e) {
			}

		}
		f.close();
		favdb.close();
		// The adapter and its list may only be touched on the main thread, so the rows read here are
		// handed to ponerFavoritos rather than added here.
		runOnUiThread(ponerFavoritos);

	}

	private Runnable ponerFavoritos = new Runnable() {
		@Override
		public void run() {

			favsarray.addAll(favsleidos);
			favoritoadapter.notifyDataSetChanged();
			// The empty-list message is cleared or set after every load.
			TextView t = (TextView) findViewById(R.id.emptyfavs);
			if (favsarray.size() > 0) {
				t.setText("");
			} else {
				t.setText("Lista de favoritos vacía");
			}
			progreso.dismiss();
		}
	};

	/**
	 * Builds each row from the same list that the activity changes, so notifyDataSetChanged shows
	 * additions.
	 */
	public class favsAdapter extends ArrayAdapter<favorito> {

		private ArrayList<favorito> favs;

		public favsAdapter(Context context, int textViewResourceId,
				ArrayList<favorito> objects) {
			super(context, textViewResourceId, objects);
			this.favs = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row view is reused and only its texts are replaced.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.favorito, null);
			}
			favorito f = favs.get(position);
			if (f != null) {
				TextView l = (TextView) v.findViewById(R.id.txtfavoritoley);
				TextView a = (TextView) v.findViewById(R.id.txtfavoritoart);
				TextView n = (TextView) v.findViewById(R.id.txtfavoritonombre);
				TextView in = (TextView) v.findViewById(R.id.txtfavoritoindex);

				if (a != null) {
					// html2text strips markup, then drops one trailing '-' and then one trailing
					// '.'.
					a.setText(funciones.html2text(f.getArtículo()));
				}
				if (l != null) {
					l.setText(f.getLey());
				}
				if (n != null) {
					n.setText(f.getNombre());
				}

				if (in != null) {
					in.setText(f.getIndice());
				}
				// The tag holds the favourite's database id.
				v.setTag(f.getIndice());
			}
			return v;
		}
	}

}
