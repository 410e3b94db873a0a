/*
 * Shows one legal article at a time in a WebView and lets the user move through a list of article
 * ids by buttons or horizontal swipes. Each move changes the shared index actual and calls
 * actualizarTexto, which reloads the article from the main database into mostrar, rebuilds the
 * HTML kept in conthtml and requests ads. The notes, favourites, copy, share and save-to-file
 * actions all read mostrar, so they act on whichever article was last loaded. Notes and favourites
 * live in their own SQLite databases, opened and closed around each query.
 */
package com.melnetro.cpf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;

public class verart extends Activity {

	ImageButton btnInicio, btnAnterior, btnSiguiente, btnUltimo, btnAddFav,btnEditar;
	WebView cont;
	AdView ad;
	/**
	 * Set only when the launching intent carries "guardar"; it suppresses the article name on the
	 * first entry of the list.
	 */
	boolean isLista;
	
	/**
	 * Preference key under which the id of the article being read is stored.
	 */
	final String ultimoname="ULTIMOLEIDO";
	String cmdCreateTablasFav = "CREATE TABLE IF NOT EXISTS favoritos (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, ley TEXT, art TEXT)";
	String cmdInsertFav = "INSERT INTO favoritos (nombre, ley, art) VALUES (?, ?, ?)";

	/**
	 * Article ids passed in by the caller; actual indexes into this array and must stay within
	 * 0..length-1.
	 */
	String[] listaindexes = null;
	int actual = 0;
	Timer mostrarbtns = new Timer();
	
	/**
	 * vistos counts calls to actualizarTexto; an interstitial is requested whenever it is a
	 * multiple of cadaVistos.
	 */
	int cadaVistos=10,vistos=0;

	private View.OnTouchListener escuchagestos;
	private GestureDetector detectorgestos;
	/**
	 * HTML of the current article, rebuilt on every load and reused when saving as HTML.
	 */
	private String conthtml;
	/**
	 * Swipe limits in pixels and pixels per second, checked in gd.onFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
	
	/**
	 * Article currently displayed; null until the first actualizarTexto call in onCreate.
	 */
	art mostrar = null;
	private boolean guardarultimo;
	final Activity activity=this;
	
	/**
	 * Set when the chosen file name already exists, so the save step is skipped; the next press of
	 * the save button clears it again.
	 */
	boolean cancelguardar=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		detectorgestos = new GestureDetector(new gd());

		escuchagestos = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detectorgestos.onTouchEvent(event);
			}
		};

		setContentView(R.layout.verarticulo);

		Bundle b = this.getIntent().getExtras();

		listaindexes = b.getStringArray("lista");
		actual = Integer.parseInt(b.getString("index"));

		if (b.containsKey("guardar")) {
			isLista = true;
			ponerultimoleido();
			guardarultimo = true;
		}

		identificarViews();
		agregarListeners();
		cont.setOnTouchListener(escuchagestos);
		mostrarAddMob();
				
		actualizarTexto();
		setzoom();
		setdefaultzoom();

	}

	/**
	 * Builds a banner ad in code and places it at the bottom centre of the article layout.
	 */
	private void mostrarAddMob() {
		ad = new AdView(this);
		ad.setAdSize(AdSize.BANNER);
		ad.setAdUnitId(getResources().getString(R.string.idpub));

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.verartlayout);
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		par.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(ad);
		ad.setLayoutParams(par);
	}

	@Override
	public void onDestroy() {
		// The banner and the timer's thread are released before the activity itself is torn down.
		ad.destroy();
		mostrarbtns.cancel();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void setdefaultzoom() {
		cont.setInitialScale(variables.zoom);

	}

	/**
	 * Enables pinch and built-in zoom controls on the article WebView.
	 */
	private void setzoom() {
		WebSettings sets = cont.getSettings();
		sets.setSupportZoom(true);
		sets.setBuiltInZoomControls(true);
	}

	private void actualizarbotones() {
		final int maxindice = listaindexes.length;

		if (actual >= maxindice) {
			btnSiguiente.setEnabled(false);
			btnUltimo.setEnabled(false);
			btnAnterior.setEnabled(true);
			btnInicio.setEnabled(true);
		} else if (actual <= 0) {
			btnSiguiente.setEnabled(true);
			btnUltimo.setEnabled(true);
			btnAnterior.setEnabled(false);
			btnInicio.setEnabled(false);
		} else {
			btnSiguiente.setEnabled(true);
			btnUltimo.setEnabled(true);
			btnAnterior.setEnabled(true);
			btnInicio.setEnabled(true);
		}
		actualizarbotones();
	}

	/**
	 * Loads the article at listaindexes[actual], sets the window title to the law name and plain
	 * article name, and shows the article's HTML. The article name is left out for transitory
	 * articles and for the first entry when isLista is set. With cadaVistos at 10 and vistos
	 * starting at 0, an interstitial is requested on the 1st, 11th, 21st… load and shown as soon
	 * as it finishes loading.
	 */
	private void actualizarTexto() {
		Object acttemp = getLastNonConfigurationInstance();
		if (acttemp != null) {
			actual = (Integer) acttemp;
		}

		String indexactual = listaindexes[actual];

		mostrar = dararticulo(indexactual);
		final String tituloart = mostrar.getNombrePlano();
		this.setTitle(mostrar.getLeyart() + " - " + tituloart);
		String nombreArt = "";
		boolean estransitorio = mostrar.getNombrePlano().equals("ART\u00CDCULOS TRANSITORIOS");
		boolean esprimero = (actual == 0) && isLista;
		if (!estransitorio && !esprimero) {
			nombreArt = mostrar.getNombreArt();
		}

		// Contenido en html para mostrar en WebView
		// ------------------------------------------
		// -------------PARA EXPORTAR----------------

		// Guardando el html para guardar la pag despues.
		conthtml = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">"
				+ "<html><HEAD><META NAME=\"GENERATOR\" CONTENT=\""
				+ this.getResources().getString(R.string.app_name)
				+ " Ver. "
				+ this.getResources().getString(R.string.app_ver)
				+ "\">"
				+ "<title></title>"
				+ ((variables.estilohtml == null) ? "" : variables.estilohtml)
				+ "</HEAD><body></br></br>"
				+ nombreArt
				+ " "
				+ mostrar.getContenidoArt()
				+ "</br></br></br>"
				+ "</body></html>";

		// The assembled page is handed over with a base URL so the WebView renders it as normal
		// HTML in UTF-8.
		cont.loadDataWithBaseURL("same://anterior/", conthtml, "text/html",
				"utf-8", null);

		// Keeps the remembered last-read article in step with navigation when the activity was
		// opened with "guardar".
		if (guardarultimo) {
			ponerultimoleido();
		}

		actualizarBtnEdit();
		
		
		AdRequest adreq = new AdRequest.Builder().build();
		ad.loadAd(adreq);
			
		if(vistos % cadaVistos == 0){
			
			// Create the interstitial.
			final InterstitialAd iad = new InterstitialAd(getApplicationContext());
			iad.setAdUnitId(getResources().getString(R.string.idpub));

			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Begin loading your interstitial.
			iad.loadAd(adRequest); 

			iad.setAdListener(new AdListener() {
				// This method is called when the ad is loaded & ready to show
				@Override
				public void onAdLoaded() {
					iad.show();
				}
			});
			}
		vistos++;
	}

	/**
	 * Switches the edit button icon to show whether the current article already has a note; the
	 * table is created first because tieneNota queries it.
	 */
	private void actualizarBtnEdit(){
		
		creardbnotas();
		if(tieneNota()){
			btnEditar.setImageDrawable(getResources().getDrawable(R.drawable.editminiok));
		}else{
			btnEditar.setImageDrawable(getResources().getDrawable(R.drawable.editmini));
		}
	}
		
	/**
	 * A note is matched by law abbreviation plus article name, so the check depends on mostrar
	 * being loaded.
	 */
	private boolean tieneNota() {
		boolean resultado=false;
		final String cmdSelect="SELECT * FROM notas WHERE ley = ? AND art = ?";
		final String[] args={mostrar.getAbreviaturaLey(),mostrar.getNombreArt()};
		final SQLiteDatabase dbnotas=openOrCreateDatabase(getResources().getString(R.string.dbnotas),SQLiteDatabase.CREATE_IF_NECESSARY, null);
		final Cursor c=dbnotas.rawQuery(cmdSelect, args);
		if(c.getCount()>0){
			resultado=true;
		}
		c.close();
		dbnotas.close();
		return resultado;
	}

	private void agregarListeners() {
		// Both the favourite button and the menu item open the same dialog with the current
		// article's name and law abbreviation.
		btnAddFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogoAgregarFavorito(mostrar.getNombreArt(),
						mostrar.getAbreviaturaLey());
			}
		});

		btnAnterior.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each navigation button moves actual only when there is room in that direction,
				// so the index never leaves the list and no reload happens at either end.
				if (actual > 0) {
					actual--;
					actualizarTexto();
					Toast.makeText(verart.this, "Art\u00EDculo Anterior", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		btnInicio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actual > 0) {
					actual = 0;
					actualizarTexto();
				}
			}
		});
		btnSiguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actual < listaindexes.length - 1) {
					actual++;
					actualizarTexto();
					Toast.makeText(verart.this, "Art\u00EDculo Siguiente", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		btnUltimo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actual < listaindexes.length - 1) {
					actual = listaindexes.length - 1;
					actualizarTexto();
				}
			}
		});
		
		btnEditar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				mostrarAnotacion();
				
			}
						
		});
	}
	

	/**
	 * Opens a lined text box prefilled with the existing note, if any. On accept, an existing note
	 * is updated, or deleted when the text is blank; a new note is inserted only when the text is
	 * not blank. The edit icon is refreshed after either change.
	 */
	protected void mostrarAnotacion() {
		
		
		creardbnotas();
		
		final String textonota;
		
		if(existenota()){
			textonota=dartextonota();
		}else{
			textonota="";
		}
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);

		final LinedEditText input = new LinedEditText(this);
		input.setMinLines(4);
		input.setText(textonota);
		alert.setView(input);
		alert.setTitle("Ingresa el texto de la nota");
		alert.setPositiveButton("Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						String textonota=input.getText().toString().trim();
						
						if(existenota()){
							actualizarnota(textonota);
							actualizarBtnEdit();
						}else if(!textonota.equals("")){
							agregarnota(textonota);
							actualizarBtnEdit();
						}
					}
				});

		alert.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.	
						dialog.cancel();
					}
				});

		alert.show();
		
	}

	/**
	 * Inserts a new note row; passing null for _id lets SQLite assign the autoincrement key.
	 */
	protected void agregarnota(String textonota) {

		final String cmdSelect="INSERT INTO notas (_id, contenido, ley, art) VALUES(null, ?, ?, ?)";
		final String[] args={textonota,mostrar.getAbreviaturaLey(),mostrar.getNombreArt()};
		final SQLiteDatabase dbnotas=openOrCreateDatabase(getResources().getString(R.string.dbnotas),SQLiteDatabase.CREATE_IF_NECESSARY, null);
		dbnotas.execSQL(cmdSelect,args);
		dbnotas.close();
	}

	/**
	 * An empty text removes the note entirely instead of storing a blank one, so tieneNota and
	 * existenota report no note afterwards.
	 */
	protected void actualizarnota(String textonota) {
		
		final String cmdSelect="UPDATE notas SET contenido = ? WHERE ley = ? AND art = ?";
		final String cmdDelete="DELETE FROM notas WHERE ley = ? AND art = ?";
		final String[] args={textonota,mostrar.getAbreviaturaLey(),mostrar.getNombreArt()};
		final String[] argsdel={mostrar.getAbreviaturaLey(),mostrar.getNombreArt()};
		SQLiteDatabase dbnotas=openOrCreateDatabase(getResources().getString(R.string.dbnotas),SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		if(textonota.equals("")){
			dbnotas.execSQL(cmdDelete,argsdel);
		}else{
			dbnotas.execSQL(cmdSelect,args);
		}
		dbnotas.close();
	}

	/**
	 * Returns the content of the first matching note; callers check existenota first, since this
	 * reads the first row without testing whether one exists.
	 */
	private String dartextonota() {
		
		final String cmdSelect="SELECT * FROM notas WHERE ley = ? AND art = ?";
		final String[] args={mostrar.getAbreviaturaLey(),mostrar.getNombreArt()};
		final SQLiteDatabase dbnotas=openOrCreateDatabase(getResources().getString(R.string.dbnotas),SQLiteDatabase.CREATE_IF_NECESSARY, null);
		final Cursor c=dbnotas.rawQuery(cmdSelect,args);
		final int colcont=c.getColumnIndex("contenido");
		c.moveToFirst();
		final String resultado=c.getString(colcont);
		c.close();
		dbnotas.close();
		return resultado;
	}

	private boolean existenota() {
		
		final String cmdSelect="SELECT * FROM notas WHERE ley = ? AND art = ?";
		final String[] args={mostrar.getAbreviaturaLey(),mostrar.getNombreArt()};
		final SQLiteDatabase dbnotas=openOrCreateDatabase(getResources().getString(R.string.dbnotas),SQLiteDatabase.CREATE_IF_NECESSARY, null);
		final Cursor c=dbnotas.rawQuery(cmdSelect,args);
		boolean resultado;
		if(c.getCount()>0){
			resultado=true;
		}else{
			resultado=false;
		}
		c.close();
		dbnotas.close();
		return resultado;
	}

	/**
	 * Creates the notes table on first use; every note query relies on this having run at least
	 * once.
	 */
	private void creardbnotas() {
		final String cmdCreate="CREATE TABLE IF NOT EXISTS notas (_id INTEGER PRIMARY KEY AUTOINCREMENT, contenido TEXT, ley TEXT, art TEXT)";
		final SQLiteDatabase dbnotas=openOrCreateDatabase(getResources().getString(R.string.dbnotas),SQLiteDatabase.CREATE_IF_NECESSARY, null);
		dbnotas.execSQL(cmdCreate);
		dbnotas.close();
	}

	/**
	 * Shows a dialog where the user names a favourite for the given article and law. The name must
	 * be non-empty and not already used, otherwise a message is shown in the dialog and it stays
	 * open. Only a valid name inserts the row and closes the dialog.
	 */
	public void dialogoAgregarFavorito(final String art, final String ley) {

		final Dialog d = new Dialog(this);
		d.setContentView(R.layout.favnew);
		d.setCancelable(true);
		d.setTitle("Favoritos");
		TextView txtart = (TextView) d.findViewById(R.id.txtarticulofavnew);
		TextView txtley = (TextView) d.findViewById(R.id.txtleyfavnew);
		txtart.setText(funciones.html2text(art));
		txtley.setText(ley);
		final TextView msg = (TextView) d.findViewById(R.id.txtfavnewmsg);
		final LinearLayout l = (LinearLayout) d.findViewById(R.id.ancho);
		Display dis = getWindowManager().getDefaultDisplay();
		// Stretches the dialog content to the screen width minus 20 pixels.
		l.setMinimumWidth(dis.getWidth() - 20);
		Button btnok = (Button) d.findViewById(R.id.btnaddfavnew);

		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText txtnombre = (EditText) d.findViewById(R.id.txtfavname);
				if (txtnombre.getText().toString().equals("")) {
					msg.setText("No se ha indicado nombre para el favorito");
					txtnombre.requestFocus();
				} else if (existeFavorito(txtnombre.getText().toString())) {
					msg.setText("Ya existe un favorito con ese nombre. Por favor elige otro.");
					txtnombre.requestFocus();
				} else {
					agregarFavorito(txtnombre.getText().toString(), art, ley);
					d.dismiss();
				}
			}
		});

		d.show();
	}

	/**
	 * Does not create the favourites table itself; it runs only after existeFavorito, which
	 * creates it if needed.
	 */
	private void agregarFavorito(String nombre, String articulo, String ley) {

		final String cmdInsert = "INSERT INTO favoritos (nombre, ley, art) VALUES (?, ?, ?)";
		final String[] args = { nombre, ley, articulo };
		final SQLiteDatabase dbfavs = this.openOrCreateDatabase(
				getResources().getString(R.string.dbfavs), SQLiteDatabase.CREATE_IF_NECESSARY, null);
		dbfavs.execSQL(cmdInsert, args);
		dbfavs.close();
	}

	/**
	 * Ensures the favourites table exists, then checks whether any row already has this exact
	 * name.
	 */
	private boolean existeFavorito(String nombre) {

		final String cmdCreate = "CREATE TABLE IF NOT EXISTS favoritos (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, ley TEXT, art TEXT)";
		final String cmdSelect = "SELECT nombre FROM favoritos WHERE nombre = ?";
		final String[] args = { nombre };
		SQLiteDatabase dbfavs = this.openOrCreateDatabase(getResources()
				.getString(R.string.dbfavs), SQLiteDatabase.CREATE_IF_NECESSARY, null);
		dbfavs.execSQL(cmdCreate);
		dbfavs.close();
		dbfavs = this.openOrCreateDatabase(getResources().getString(
				R.string.dbfavs), SQLiteDatabase.CREATE_IF_NECESSARY, null);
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

	private void identificarViews() {
		btnInicio = (ImageButton) findViewById(R.id.btnInicio);
		btnAnterior = (ImageButton) findViewById(R.id.btnAnterior);
		btnEditar=(ImageButton)findViewById(R.id.btnEditar);
		btnSiguiente = (ImageButton) findViewById(R.id.btnSiguiente);
		btnUltimo = (ImageButton) findViewById(R.id.btnUltimo);
		btnAddFav=(ImageButton)findViewById(R.id.btnAddFav);
		cont = (WebView) findViewById(R.id.verartwvcontenido);

	}

	/**
	 * Stores the id at the current index under ULTIMOLEIDO and commits synchronously.
	 */
	private void ponerultimoleido() {
		String ind = listaindexes[actual];
		SharedPreferences prefs = getSharedPreferences("preferencias",
				MODE_PRIVATE);
		SharedPreferences.Editor prefseditor = prefs.edit();
		prefseditor.putString(ultimoname, ind);
		prefseditor.commit();
	}

	/**
	 * Joins arts with leyes to fetch one article by id. The positional reads follow the select
	 * list: 0 article id, 2 article name, 3 content, 4 abbreviation, 5 law id. The full law name
	 * is looked up separately with darNombreLey.
	 */
	private art dararticulo(String ind) {
		art resultado = new art();
		final String[] index = { ind };
		final String idart, idley, contenidoart, nombreart, abrev;

		SQLiteDatabase basedatos = openOrCreateDatabase(getResources()
				.getString(R.string.dbname), SQLiteDatabase.CREATE_IF_NECESSARY, null);
		final String comando = "select arts._id as idarts, leyes.nombre as nombreley, arts.nombre as nombreart, arts.contenido as contenido, abreviatura, leyes._id as idleyes, arts.idley as idleyesarts from arts, leyes where idleyesarts=idleyes AND idarts = ?";

		Cursor c = basedatos.rawQuery(comando, index);
		c.moveToFirst();

		contenidoart = c.getString(3);
		idart = c.getString(0);
		idley = c.getString(5);
		nombreart = c.getString(2);
		abrev=c.getString(4);

		c.close();
		basedatos.close();
		resultado.setNombreArt(nombreart);
		resultado.setLeyart(darNombreLey(idley));
		resultado.setContenidoArt(contenidoart);
		resultado.setIndexart(idart);
		resultado.setAbreviaturaLey(abrev);

		return resultado;
	}

	private String darNombreLey(String indice) {
		
		final String[] args = { indice };
		final SQLiteDatabase basedatos = openOrCreateDatabase(getResources()
				.getString(R.string.dbname), SQLiteDatabase.CREATE_IF_NECESSARY, null);

		// A null projection returns every column of leyes in table order, so index 1 is its second
		// column.
		final Cursor c = basedatos.query("leyes", null, "_id=?", args, null,
				null, null);

		c.moveToFirst();
		final String resultado = c.getString(1);
		c.close();
		basedatos.close();

		return resultado;
	}

	/**
	 * Turns horizontal flings into next or previous article navigation.
	 */
	class gd extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			System.out.println("in gesture recognizer !!!");
			try {
				// A fling with more than 250 px of vertical travel is treated as a scroll, not a
				// swipe.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// derecha a izquierda
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (actual >= listaindexes.length - 1) {
						Toast.makeText(verart.this,
								"Este es el \u00FAltimo art\u00EDculo", Toast.LENGTH_SHORT)
								.show();
					} else {
						actual++;
						actualizarTexto();
						Toast.makeText(verart.this, "Art\u00EDculo Siguiente",
								Toast.LENGTH_SHORT).show();
					}

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (actual <= 0) {
						Toast.makeText(verart.this,
								"Este es el primer art\u00EDculo", Toast.LENGTH_SHORT).show();
					} else {
						actual--;
						actualizarTexto();
						Toast.makeText(verart.this, "Art\u00EDculo Anterior", Toast.LENGTH_SHORT)
								.show();
					}

				}
			} catch (Exception e) {
			}
			// Returns false even after navigating, so the event is not reported as consumed.
			return false;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Guardar TXT")
				.setIcon(android.R.drawable.ic_menu_save)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								guardarArchivo("TXT");
								return true;
							}

						});
		menu.add("Guardar HTML")
		.setIcon(android.R.drawable.ic_menu_save)
		.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						guardarArchivo("HTML");
						return true;
					}

				});
		menu.add("Copiar Art.")
				.setIcon(android.R.drawable.ic_menu_set_as)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {

							@SuppressWarnings("deprecation")
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								// Copies the plain-text content without the article name, unlike
								// the share and TXT-save options.
								clipboard.setText(mostrar.getContenidoPlano());

								Toast.makeText(
										verart.this,
										"Contenido copiado al portapapeles",
										Toast.LENGTH_LONG).show();

								return true;
							}

						});
		menu
				.add("Agregar Favorito")
				.setIcon(android.R.drawable.ic_menu_add)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								dialogoAgregarFavorito(
										mostrar.getNombreArt(),
										mostrar.getAbreviaturaLey());
								return true;
							}

						});
		
		menu
		.add("Editar Nota")
		.setIcon(android.R.drawable.ic_menu_edit)
		.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						
						
						mostrarAnotacion();
						
						
						return true;
					}

				});
		
		menu
		.add("Enviar a ...")
		.setIcon(android.R.drawable.ic_menu_share)
		.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						
						Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						// The shared body is the plain name, ".- ", then the plain content; the
						// subject is the law abbreviation and the name.
						String shareBody = mostrar.getNombrePlano()+".- "+mostrar.getContenidoPlano();
						sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mostrar.getAbreviaturaLey()+"-"+mostrar.getNombrePlano());
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
						startActivity(Intent.createChooser(sharingIntent, "Enviar a: "));
						
						return true;
					}

				});
		

		return true;
	}

	/**
	 * Opens a save dialog whose file name defaults to abbreviation-name plus the lowercase
	 * extension. On confirm, the directory typed in the dialog is created if missing and the file
	 * is written there, unless a file with that name already exists.
	 */
	protected void guardarArchivo(final String tipo) {

		final Dialog d = new Dialog(verart.this);
		d.setContentView(R.layout.savefile);
		
		TextView titulo=(TextView)d.findViewById(R.id.txtsavetitulo);
		titulo.setText("Guardar archivo como "+tipo);
		
		final EditText nArchivo = (EditText) d.findViewById(R.id.nombrearchivo);
		final TextView rutaArchivo = (TextView) d.findViewById(R.id.saveruta);
		nArchivo.setText(mostrar.getAbreviaturaLey()+"-"+mostrar.getNombrePlano()+"."+tipo.toLowerCase());

		Button ok = (Button) d.findViewById(R.id.oksave);
		Button cancel = (Button) d.findViewById(R.id.cancelsave);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String nombre = nArchivo.getText().toString();
				// The file path is formed by plain concatenation of this text and the file name,
				// with no separator added.
				final String ruta = rutaArchivo.getText().toString();// No comprobado que ruta sea correcta
				String msg;
				
				if (nombre.trim().equals("")) {
					msg="El nombre no puede quedar en blanco, por favor corregir.";
					Toast.makeText(verart.this, msg, Toast.LENGTH_LONG).show();
				} else {
					final String rutacompleta;
					byte[] datos;
					String nombrecompleto=nombre;
					
					// The extension test is case-insensitive because tipo is uppercase: "ley.html"
					// is kept as is, while "ley" becomes "ley.HTML".
					if(!nombre.toUpperCase().trim().endsWith("."+tipo)){
						nombrecompleto=nombre.trim()+"."+tipo;
					}
					
					try {
						final File dirFile = new File(ruta);
						dirFile.mkdirs();
						
						 rutacompleta = ruta + nombrecompleto;
												
						File guardar = new File(rutacompleta);
						// An existing file is never overwritten; the dialog shows a message and
						// stays open.
						if(guardar.exists()){
							TextView msgsave =(TextView)d.findViewById(R.id.msgsave);
							
							msgsave.setText("El archivo "+nombrecompleto+" ya existe, por favor elegir otro nombre");
							cancelguardar=true;
						}
						
						if(!cancelguardar){
						
							//Guardando archivo html o TXT de acuerdo al tipo. 
							if(tipo.equals("HTML")){
								// HTML export writes the page exactly as shown; TXT writes the
								// plain name and content in the same format used for sharing. Both
								// use the platform default charset.
								datos=conthtml.getBytes();
							}else{
								datos=(mostrar.getNombrePlano()+".- "+mostrar.getContenidoPlano()).getBytes();
							}
							
							FileOutputStream fo = new FileOutputStream(guardar);
							DataOutputStream dout = new DataOutputStream(fo);
							
							try {
								// Bytes are written one at a time; closing fo in finally releases
								// the file even when a write fails.
								for (int i = 0; i < datos.length; i++) {
									dout.writeByte(datos[i]);
								}
							} finally {
								fo.close();
							}
							Toast.makeText(verart.this,"El archivo "+rutacompleta+" se ha guardado correctamente",Toast.LENGTH_LONG).show();
							d.dismiss();
						}else{
							cancelguardar=false;
						}
					} catch (Exception e) {
						msg="No se ha podido guardar el archivo. Verifique que la tarjeta este funcionando correctamente.";
						Toast.makeText(verart.this, msg, Toast.LENGTH_LONG).show();
						
					}
				}

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();

			}
		});

		d.show();

	}
	/**
	 * Note editor that draws a horizontal rule under every text line over a fixed background
	 * colour; both constructors set up the same paint and background.
	 */
	public static class LinedEditText extends EditText {
		private Rect mRect;
		private Paint mPaint;
		private int colorfondo=0xFFFFF48D;

		public LinedEditText(Context context) {
			super(context);
			mRect = new Rect();
			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(0x800000FF);
			
			setBackgroundColor(colorfondo);
								
		}

		public LinedEditText(Context context, AttributeSet attrs) {
			super(context, attrs);
			mRect = new Rect();
			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(0x800000FF);
			setBackgroundColor(colorfondo);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Each rule is drawn 1 px below the line's baseline, as returned by getLineBounds.
			// Calling super.onDraw afterwards paints the text on top of the rules.
			int count = getLineCount();
			Rect r = mRect;
			Paint paint = mPaint;
			for (int i = 0; i < count; i++) {
				int baseline = getLineBounds(i, r);
				canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1,
						paint);
			}
			super.onDraw(canvas);
		}
	}

}
