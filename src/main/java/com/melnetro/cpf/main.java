/*
 * Starts the app's main screen and prepares its data before the user reaches the other screens.
 * onCreate runs a fixed sequence: it loads stored display preferences into the static fields of
 * variables, extracts the bundled law database from assets when its stored version differs from
 * the app version, and wires the menu buttons. It then starts a background thread that downloads
 * an app list, checks it with two MD5 comparisons and merges it into the apps table of dbapps.db.
 * Last, it shows a notice dialog and a banner ad. Answering the notice chains into the new-apps
 * prompt and then the rating invitation. Every database helper opens its own connection and closes
 * it before returning, and all preference reads and writes go to the "preferencias" file.
 */
package com.melnetro.cpf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class main extends Activity {
	/* DATOS DE LAS APPS */
	private static String APPS_NOMBRETABLA		= "apps";
	private static String APPS_ID				= "appid";
	private static String APPS_NOMBRE			= "appnombre";
	private static String APPS_VERSION			= "appversion";
	private static String APPS_VERSIONCODE		= "appcode";
	private static String APPS_URL				= "appurl";
	private static String APPS_DESCRIPCION		= "appdescripcion";
	private static String APPS_STATUS			= "appstatus";
	private static String APPS_TIPO				= "apptipo";
	
	/**
	 * Column order here fixes the positional reads in darApp and darAppsNuevas: index 0 is appid,
	 * then 1 name, 2 version, 3 version code, 4 URL, 5 description and 6 status. IF NOT EXISTS
	 * makes repeated runs harmless, so crearTablaApps can call this before every merge.
	 */
	private static String CMC_CREATE_APPS =
        "CREATE TABLE IF NOT EXISTS " + APPS_NOMBRETABLA + " (" +
        		APPS_ID				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        		APPS_NOMBRE			+ " TEXT, " +
        		APPS_VERSION		+ " TEXT, " +
        		APPS_VERSIONCODE	+ " TEXT, " +
        		APPS_URL			+ " TEXT, " +
        		APPS_DESCRIPCION	+ " TEXT, " +
        		APPS_STATUS			+ " TEXT, " +
        		APPS_TIPO			+ " TEXT); "  ;
	
	AdView ad;
	ProgressDialog dbprogress = null;	
	Runnable dbrun,inforeciente;
	
	/**
	 * Preference key holding the id of the last article read; darultimoleido falls back to "1"
	 * when it is absent.
	 */
	final String ultimoname = "ULTIMOLEIDO";
	final String temaname = "TEMAHTML";
	final boolean checkar = false;
	
	/**
	 * Built by mostrarAct over the list of new or updated apps.
	 */
	appsadapter appAd = null;
	ArrayList<app> apparr = null;
	int usado = 0;
	
	
	/**
	 * Order matters: setvariables must fill the static preference values before any screen reads
	 * them, and the database check runs before the buttons can open screens that query the
	 * database.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p);
        
		setvariables();
				
		// AlertDialog.show does not block, so the rest of onCreate still runs after a failed
		// extraction; only pressing the dialog's button finishes the activity.
		if(!dbchecar())
		{
	        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);				
		    dialogo1.setMessage("La ley no ha podido ser actualizada, por favor verifica que tienes al menos " 
		    + getResources().getString(R.string.tamdb) + " de espacio en el dispositivo.");
		    dialogo1.setPositiveButton("Aceptar", new android.content.DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialogo1, int id) {
			    	cerrar();
			    }
		    });
		    dialogo1.show();       
		}
		
		agregarListeners();
		
		// The download and merge run on a separate thread named "reciente" so network I/O stays
		// off the UI thread. That thread writes dbapps.db, and the UI thread may read the same
		// database later.
		inforeciente = new Runnable(){
               public void run() {
            	   cargarInfoFromWeb();
               }
		};
		
		Thread t = new Thread(null, inforeciente, "reciente");
		t.start();
	
	
		// The notice dialog comes first; its buttons are what lead on to mostrarNuevasApps.
		mostrarPub();
		mostrarAddMob();
	}
	
	/**
	 * Reads whatever new or updated rows the table holds when the notice is answered, which may be
	 * before or after the background download has finished.
	 */
	private void mostrarNuevasApps()
	{
		List<app> apps = darAppsNuevas();
		if (apps.size() > 0)
		{
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    switch (which){
	                case DialogInterface.BUTTON_POSITIVE:
	                    Log.i("abrir","click en si");
	                    // The positive button opens the actualizacion screen; the negative one
	                    // only logs.
	                    Intent intcont = new Intent(main.this, actualizacion.class);
	                    startActivity(intcont);
	                    break;
	
	                case DialogInterface.BUTTON_NEGATIVE:
	                    //No button clicked
	                	Log.i("abrir","click en no");
	                    break;
                    }
                }
            };
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Se han encontrado nuevas aplicaciones. "
            + "\u00BFDesea verlas?").setPositiveButton(
            "Sí", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show();	
		}
		
		// show returns at once, so this runs right after the prompt appears, not after it is
		// answered. Both dialogs can therefore be on screen together.
		invitarComentario();
	}
	
	/**
	 * Counts calls in the "veces" preference, which starts at "1", and offers the rating dialog
	 * when the count is a multiple of 5. For example, on the first call 1 % 5 = 1, so no dialog
	 * appears and "2" is stored. When "5" is stored, 5 % 5 = 0, so the dialog appears and "6" is
	 * stored.
	 */
	private void invitarComentario()
	{
		String comentado = "0";
		final SharedPreferences prefs = getSharedPreferences("preferencias", MODE_PRIVATE);
		if(prefs.contains("comentado"))
			comentado = prefs.getString("comentado", "0");
		
		Log.i("DEBUG COM", "Comentado: " + comentado);
		
		if(!comentado.equals("1"))
		{
			String veces = "1";
			if(prefs.contains("veces"))
				veces = prefs.getString("veces", "1");
			
			Log.i("DEBUG COM", "Veces: " + veces + " Comentado: " + comentado);
			
			// Both values are stored as strings, so they are parsed here and written back with
			// String.valueOf.
			int vecesi = Integer.valueOf(veces);				
			
			int residuo = vecesi % 5; 
							
			if(residuo == 0)
			{
	            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int which) 
	                {
	                    switch (which){
		                case DialogInterface.BUTTON_POSITIVE:
		            		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.appurl)));
		            		startActivity(browserIntent);
		            		
		            		// Only the positive answer sets "comentado" to "1". After that the
		            		// outer check skips both the prompt and the counter on every later
		            		// call.
		            		SharedPreferences.Editor prefseditor = prefs.edit();
		            		prefseditor.putString("comentado", "1");
		            		prefseditor.commit();
		            		break;
		
		                case DialogInterface.BUTTON_NEGATIVE:
		                    //No button clicked
		                	Log.i("abrir","click en no");
		                    break;
	                    }
	                }
	            };
	            
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setMessage("Esperamos que la actual aplicación le sea de utilidad."
	            		+ "\nEn caso de ser así le invitamos a califique a la aplicación en Google Play."
	            		+ "\n\u00BFDesea comentar ahora?").setPositiveButton(
	            "Sí", dialogClickListener)
	            .setNegativeButton("No", dialogClickListener).show();				
			}
			
			// Runs on every call while the app has not been rated, whether or not the dialog was
			// shown.
			String vecess = String.valueOf(vecesi+1);
			
    		SharedPreferences.Editor prefseditor = prefs.edit();
    		prefseditor.putString("veces", vecess);
    		prefseditor.commit();
		}
		
		
	}
	
	/**
	 * Builds the request from the infoAppPage resource plus app and v query parameters, then saves
	 * the response to appPath + "files/appsinfo". Only a successful download that parses into at
	 * least one app reaches the database, so a failed or empty result leaves the table as it was.
	 */
	private void cargarInfoFromWeb()
	{
		String destino = getResources().getString(R.string.appPath) + "files/appsinfo";			
		if(hayConexion())
		{
			if(descargarArchivo(getResources().getString(R.string.infoAppPage) + "?app=" + getResources().getString(R.string.abr) + 
					"&v=" + getResources().getString(R.string.app_ver), destino))
			{
				List<app> apps = procesarArchivo(destino);				
				if(apps.size()>0)
					guardarAppsToDB(apps);
			}	
		}	
	}

	/**
	 * Accepts a payload laid out as: MD5 hex of the body, "¬", the body. The body splits on "«"
	 * into three parts: a block, the app list, and the MD5 of that block. Apps are separated by
	 * "»" and their fields by "µ". Any failed check returns an empty list.
	 */
	private List<app> procesarArchivo(String destino)
	{
		List<app> resultado = new ArrayList<app>();
		String datos = main.leerArchivo(destino);
		Log.i("LEER", "1");
		
		//Separador menor
		String SEPARADORMENOR = "µ";
		//Separador medio
		String SEPARADORMEDIO = "»";
		//Separador mayor
		String SEPARADORMAYOR = "«";
		//MD5 al inicio
		String SEPARADORMD5 	= "¬";
		Log.i("LEER", "2");
		
		// split takes a regular expression, but none of these separator characters has a special
		// meaning there, so they match literally. Trailing empty pieces are dropped: "h¬b" and
		// "h¬b¬" both give two parts, while "h¬b¬x" gives three. Only the first two parts are
		// used.
		String[] md5 = datos.split(SEPARADORMD5);
		if(md5.length == 3 || md5.length == 2)
		{
			Log.i("LEER", "3");
			Log.i("md5", md5[0]);
			Log.i("original", md5[1]);
			Log.i("calculo", calcularMD5(md5[1]));
			// The whole body must hash to the leading value, compared as lowercase hex from
			// calcularMD5.
			if(md5[0].equals(calcularMD5(md5[1])))
			{
				Log.i("LEER", "3.1");
				Log.i("LEER", calcularMD5(md5[1]));
				String[] partes = md5[1].split(SEPARADORMAYOR);
				Log.i("LEER", "4");
				Log.i("LEER", String.valueOf(partes.length));
				Log.i("LEER", partes[0]);
				Log.i("LEER", partes[1]);
				Log.i("LEER", partes[2]);
				Log.i("MD5",calcularMD5(partes[0]));
				Log.i("LEER", "5");
				Log.i("LEER",partes[1]);
				Log.i("COMPARA",String.valueOf(partes[2].equals(calcularMD5(partes[0]))));
				// A second check: the third part must be the MD5 of the first part.
				if(partes[2].equals(calcularMD5(partes[0])))
				{
					Log.i("LEER", "6");
					Log.i("LEER", partes[1]);
					if(!partes[1].trim().equals(""))
					{
						Log.i("LEER", "ANTES DE SEPARAR PARTES");
						String[] apps = partes[1].split(SEPARADORMEDIO);
						Log.i("LEER", "DESPUES DE SEPARAR PARTES");
						for(String a : apps)
						{
							Log.i("LEER", a);
							if(!a.trim().equals(""))
							{
								// Only entries with exactly five fields (name, version, version
								// code, URL, description) become app objects. Other entries are
								// skipped without error.
								String[] ap = a.split(SEPARADORMENOR);
								if(ap.length == 5)
								{
									app Apl = new app();
									Apl.setNombre(ap[0]);
									Apl.setVersion(ap[1]);
									Apl.setCodigoversion(ap[2]);							
									Apl.setUrl(ap[3]);							
									Apl.setDescripcion(ap[4]);							
									resultado.add(Apl);							
								}
							}
						}
						
						return resultado;
					}
				}
			}
		}
		
			
		
		return resultado;
	}
	
	/**
	 * Merges downloaded apps by name. Unknown names are inserted with status "0", names with a
	 * higher version code are rewritten with status "2", and all others are left unchanged,
	 * keeping their old status. darAppsNuevas selects rows by these two status values.
	 */
	private void guardarAppsToDB(List<app> lista)
	{
		crearTablaApps();
		Log.i("DEP-DB", "1");
		for(app a : lista)
		{			
			Log.i("DEP-DB", "2");
			int index = existeApp(a);
			Log.i("DEP-DB", "3");
			// For example, a stored code of "12" and a downloaded "15" give 12 < 15, so the row is
			// rewritten. Equal codes leave the row untouched.
			if(index > -1)
			{
				Log.i("DEP-DB", "4");
				//ACTUALIZACION
				if(appActualizada(a, index))
				{
					Log.i("DEP-DB", "5");
					a.setStatus("2");
					Log.i("DEP-DB", "5A");
					modificarApp(a, index);
				}				
			}
			else
			{
				// A name not found in the table is a new app.
				Log.i("DEP-DB", "6");
				//NUEVA APLICACION
				a.setStatus("0");
				Log.i("DEP-DB", "6A");
				agregarApp(a);
			}
		}
		
	}
	
	/**
	 * The NULL id lets the AUTOINCREMENT key assign the next appid, and apptipo is fixed at 0. The
	 * other values are bound as parameters, so quotes in them need no escaping. A failure is only
	 * logged, and the app is not stored.
	 */
	private void agregarApp(app a)
	{
		try
		{
			Log.i("DEP-DB", "7");
			SQLiteDatabase dbapps = openOrCreateDatabase("dbapps.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			Log.i("DEP-DB", "8");
	        String cmd = "INSERT INTO "+ APPS_NOMBRETABLA + " ("
	        			+ APPS_ID + 				", "
	        			+ APPS_NOMBRE + 			", "
	        			+ APPS_VERSION + 			", "
	        			+ APPS_VERSIONCODE + 		", "
	        			+ APPS_URL + 				", "
	        			+ APPS_DESCRIPCION + 		", "
	        			+ APPS_STATUS + 			", "
	        			+ APPS_TIPO + ") VALUES ("
	        			+ "NULL," 					//ID
	        			+ "?," 						//NOMBRE
	        			+ "?," 						//VERSION
	        			+ "?," 						//VERSIONCODE
	        			+ "?," 						//URL
	        			+ "?,"	 					//DESCRIPCION
	        			+ "?," 						//STATUS
	        			+ "0) " ;					//TIPO
	        String[] param = { 
	        		a.getNombre(),
	        		a.getVersion(),
	        		a.getCodigoversion(),
	        		a.getUrl(),
	        		a.getDescripcion(),
	        		a.getStatus()
	        };
	        dbapps.execSQL(cmd, param);
	        dbapps.close();
		}
		catch(Exception e)
		{
			Log.i("DEP-DB", e.getMessage());
		}
        
	}
	
	/**
	 * Overwrites every field of the row whose appid equals index, resets apptipo to 0, and logs
	 * any failure.
	 */
	private void modificarApp(app a, int index)
	{
		try
		{
			SQLiteDatabase dbapps = openOrCreateDatabase("dbapps.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
	        String cmd = "UPDATE " 		+ APPS_NOMBRETABLA 	+ " SET "
	        			+ APPS_NOMBRE 	+ " = ?, "
	        			+ APPS_VERSION 	+ " = ?, "
	        			+ APPS_VERSIONCODE 	+ " = ?, "
	        			+ APPS_URL 		+ " = ?, "
	        			+ APPS_DESCRIPCION 	+ " = ?, "
	        			+ APPS_STATUS 	+ " = ?, "
	        			+ APPS_TIPO 	+ "=0 " +
	        			"WHERE " + APPS_ID 	+ " = ?" ;	
	        String[] param = { 
	        		a.getNombre(),
	        		a.getVersion(),
	        		a.getCodigoversion(),
	        		a.getUrl(),
	        		a.getDescripcion(),
	        		a.getStatus(), 
	        		String.valueOf(index)
	        };
	        dbapps.execSQL(cmd, param);
	        dbapps.close();
		}
		catch(Exception e)
		{
			Log.i("DEP-DB", e.getMessage());
		}
        
	}
	
	/**
	 * Compares version codes as integers, so "9" against "10" counts as an update; a string
	 * comparison would have ordered them the other way.
	 */
	private boolean appActualizada(app a, int index)
	{
		boolean resultado = false;
		
		app vieja = darApp(index);
		
		if(Integer.parseInt(vieja.getCodigoversion()) < Integer.parseInt(a.getCodigoversion()))
			resultado = true;
		
		return resultado;
	}
	
	/**
	 * Reads the row by column position. If the query or read fails, the error is logged and the
	 * blank app created at the start is returned.
	 */
	private app darApp(int index)
	{
		app resultado = new app();
		try
		{
			SQLiteDatabase dbapps = openOrCreateDatabase("dbapps.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String cmd = "SELECT * FROM " + APPS_NOMBRETABLA + " WHERE " + APPS_ID + " = ?";
			
			String[] param = { String.valueOf(index) };
			Cursor c = dbapps.rawQuery(cmd, param);
			
			
			c.moveToFirst();			
			resultado = new app();
			resultado.setNombre(c.getString(1));
			resultado.setVersion(c.getString(2));
			resultado.setCodigoversion(c.getString(3));
			resultado.setUrl(c.getString(4));
			resultado.setDescripcion(c.getString(5));
			resultado.setStatus(c.getString(6));

			c.close();
			dbapps.close();
		}
		catch(Exception e)
		{
			Log.i("DEP-DB", e.getMessage());
		}	
		
		return resultado;
		
	}
	
	/**
	 * Looks up by exact name and returns the appid (column 0) of the first match, or -1 when there
	 * is no match or the query fails.
	 */
	private int existeApp(app a)
	{
		int resultado = -1;
		try
		{
			SQLiteDatabase dbapps = openOrCreateDatabase("dbapps.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String cmd = "SELECT * FROM " + APPS_NOMBRETABLA + " WHERE " + APPS_NOMBRE + " = ?";
			String[] param = { a.getNombre() };
			Cursor c = dbapps.rawQuery(cmd, param);
			
			c.moveToFirst();
			if(c.getCount() > 0)
			{				
				resultado = c.getInt(0);
			}
			c.close();
			dbapps.close();
			
			Log.i("DEP-SEL", a.getNombre() + " Index " + resultado);
		}
		catch(Exception e)
		{
			Log.i("DEP-DB", e.getMessage());
		}	
		
		return resultado;
	}
	
	private void crearTablaApps()
    {
    	try 
    	{
    		SQLiteDatabase dbapps = openOrCreateDatabase("dbapps.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);	        
	        
    		dbapps.execSQL(CMC_CREATE_APPS);
    		
    		dbapps.close();
    	}
    	catch(Exception e) 
    	{
    		Log.i("DEP-DB", e.getMessage());
    	}
    }
	
	/**
	 * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex digits. The 0x10 check pads
	 * small bytes: byte 0x0A gives "0a", and byte -1 is masked to 255 and gives "ff".
	 */
	public String calcularMD5(String string) 
	{  
	    byte[] hash; 
	    
	    try 
	    {  
	        hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));  
	    } 
	    catch (NoSuchAlgorithmException e) 
	    {  
	        throw new RuntimeException("Huh, MD5 should be supported?", e);  
	    } 
	    catch (UnsupportedEncodingException e) 
	    {  
	        throw new RuntimeException("Huh, UTF-8 should be supported?", e);  
	    }  

	    StringBuilder hex = new StringBuilder(hash.length * 2);  
	    
	    for (byte b : hash) 
	    {  
	        if ((b & 0xFF) < 0x10) hex.append("0");  
	        hex.append(Integer.toHexString(b & 0xFF));  
	    }  
	    
	    return hex.toString();  
	} 
	
	/**
	 * Sizes a buffer from the file length, fills it with a single read, and decodes it with the
	 * platform default charset. Exceptions inside the try are ignored.
	 */
	public static String leerArchivo(String Archivo)
	{
		byte [] bytes = null;
		Log.i("DEBUGGTM", "15");
		try
		{
			Log.i("DEBUGGTM", "16");
			File abrir = new File(Archivo);
			
			int tamdatos = (int) abrir.length();
				
			bytes = new byte[tamdatos];
			Log.i("DEBUGGTM", "17");
			FileInputStream fis = new FileInputStream(abrir);
			DataInputStream dinp = new DataInputStream(fis);
			Log.i("DEBUGGTM", "18");
			dinp.read(bytes);
			Log.i("DEBUGGTM", "19");
			dinp.close();
		}
		catch(Exception e)
		{
		}
		Log.i("DEBUGGTM", "20");
		
		String resultado = new String(bytes);
		return resultado;		
	}	
	
	/**
	 * Returns true only when the whole transfer finishes without an exception. If destino is an
	 * existing directory, the URL's query string becomes the file name inside it; otherwise
	 * destino itself is the target file.
	 */
	private boolean descargarArchivo(String urlOrigen, String destino)
	{
		boolean resultado = true;
		InputStream is = null;
		FileOutputStream fos = null;
		Log.i("DEBUGGTM", "6");
		try
		{
			Log.i("DEBUGGTM", "7");
			URL url = new URL(urlOrigen);
			File dirDestino = new File(destino);
			Log.i("DEBUGGTM", "8");
			String rutafinal = "";
			if(dirDestino.isDirectory())
			{
				if (!destino.endsWith("/")) {
					rutafinal = destino + "/" + url.getQuery(); 
				} else {
					rutafinal = destino + url.getQuery();
				}
				
			}
			else
				rutafinal = dirDestino.getAbsolutePath();
			
			Log.i("DEBUGGTM", "9");
			File f2 = new File(rutafinal);
			File fdir = new File(f2.getParent());
	        if(!fdir.exists())
			{
				fdir.mkdirs();
			}
	        // Any earlier copy is deleted first, and missing parent directories are created, so
	        // the new download fully replaces it.
	        if(f2.exists())
	        	f2.delete();
	        
			
			Log.i("DEBUGGTM", "10");
			URLConnection urlCon = url.openConnection();
			is = urlCon.getInputStream();
			fos = new FileOutputStream(rutafinal);
			Log.i("DEBUGGTM", "11");
			byte[] array = new byte[1000]; // buffer temporal de lectura.      
		    //Descargarmos el archivo
			int leido = is.read(array);
			Log.i("DEBUGGTM", "12");
			// Copies in 1000-byte chunks and stops when read returns -1 at end of stream, or 0.
			while (leido > 0) {       
				fos.write(array, 0, leido);       
				leido = is.read(array);       
			}
			Log.i("DEBUGGTM", "13");
			is.close();       
			fos.close();
		}
		catch(Exception e)
		{
			// A failed download is not parsed: the streams are closed and false is returned.
			resultado = false;
			try
			{
				if (is != null) is.close();
				if (fos != null) fos.close();
			}
			catch(IOException e2){}
			Log.i("DEBUGGTM", e.getMessage());
		}	
		Log.i("DEBUGGTM", "14");
		return resultado;
	}
	
	/**
	 * True only when there is an active network that reports itself both connected and available.
	 * A missing network or any exception gives false.
	 */
	private boolean hayConexion(){
		Log.i("DEBUGGTM", "1");
		boolean resultado = false;
		try
		{
			Log.i("DEBUGGTM", "2");
			ConnectivityManager conMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
			Log.i("DEBUGGTM", "3");
			if (networkInfo == null) {
				resultado = false;
			} else {
				if (!networkInfo.isConnected())
					resultado = false;
				else
					if (!networkInfo.isAvailable())
						resultado = false;
					else
					{
						Log.i("DEBUGGTM", "4");
						resultado = true;
					}
			}
		}
		catch(Exception e){}
		
		return resultado;
	}
	
	
	/**
	 * Shows the new or updated apps in a dialog through appsadapter; Aceptar only closes it.
	 */
	private void mostrarAct() 
	{
		List<app> apps = darAppsNuevas();
		appAd = new appsadapter(this, R.layout.elementoactualizacion, apps);

		if (apps.size() > 0)
		{
			AlertDialog.Builder act = new AlertDialog.Builder(this);
			
	        View v = LayoutInflater.from(this).inflate(R.layout.actualizaciones, null);		        
	        act.setView(v);	
	        
	        act.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //DO NOTHING
                }
	        });		        
	        appAd.notifyDataSetChanged();
            for (app p: apps) 
            {
            	appAd.add(p);
            }		        
            appAd.notifyDataSetChanged();		            		            		            
            
            Dialog d = act.create();
            d.show();
            // Applied after show, once the dialog window exists. It stretches the width to the
            // screen and keeps the height the dialog already has.
            d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, d.getWindow().getAttributes().height);
		}
	}
	
	/**
	 * Collects rows with status 0 (new) or 2 (updated) in query order. Errors are swallowed and
	 * give whatever was collected so far, which can be an empty list.
	 */
	private List<app> darAppsNuevas()
	{
		List<app> resultado = new ArrayList<app>();
		
		try
		{
			SQLiteDatabase dbapps = openOrCreateDatabase("dbapps.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String cmd = "SELECT * FROM " + APPS_NOMBRETABLA + " WHERE " 
			+ APPS_STATUS + " = 0 OR " + APPS_STATUS + " = 2 ";
			String[] param = {};
			Cursor c = dbapps.rawQuery(cmd, param);
			
			
			c.moveToFirst();
			while(!c.isAfterLast())
			{
				app ap = new app();
				ap.setNombre(c.getString(1));
				ap.setVersion(c.getString(2));
				ap.setCodigoversion(c.getString(3));
				ap.setUrl(c.getString(4));
				ap.setDescripcion(c.getString(5));
				ap.setStatus(c.getString(6));
				resultado.add(ap);
				c.moveToNext();
			}
			c.close();
			dbapps.close();
			
			
		}
		catch(Exception e) 
    	{
    		
    	}		
		
		return resultado;
	}
		
	private enum TIPOApp
	{
		NUEVA,
		ACTUALIZADA
	}
	
	/**
	 * Fills each row of the updates list from the app at that position.
	 */
	public class appsadapter extends ArrayAdapter<app> 
	{
        private List<app> apps;

        public appsadapter(Context context, int textViewResourceId, List<app> artsarray) 
        {
                super(context, textViewResourceId, artsarray);
                this.apps = artsarray;                
        }

		public View getView(int position, View convertView, ViewGroup parent)
		{
	        View v = convertView;
	        // Reuses a recycled row view when the list supplies one and inflates a new row only
	        // otherwise.
	        if (v == null) 
	        {
	        	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	v = vi.inflate(R.layout.elementoactualizacion, null);	                
	        }
	        
	        
	        app a = apps.get(position);
	        	        	
	        if (a != null) 
	        {
	        	TextView n = (TextView) v.findViewById(R.id.txtElemActNombre);
	        	TextView t = (TextView) v.findViewById(R.id.txtElemActTipo);
	        	TextView d = (TextView) v.findViewById(R.id.txtElemActDescripcion);
	        	TextView ver = (TextView) v.findViewById(R.id.txtElemActVersion);
	            
	        	if (n != null) {
		        	n.setText(a.getNombre());
	            }
	        	
	        	if(ver != null)
	        	{
	        		ver.setText(a.getVersion());
	        	}
	        	
	            if(t != null)
	            {
            	    String text = "";
	            	t.setText(text);	            	
	            }
	            
	            if(d != null)
	            {
	            	d.setText(a.getDescripcion());
	            }
	           
	            // Stores the app's URL on the row view as its tag.
	            v.setTag(a.getUrl());	            
	        }
	        
	        return v;
		}
   }
	
	/**
	 * Creates a banner AdView from the idpub resource and places it at the bottom center of the
	 * principal layout.
	 */
	private void mostrarAddMob()
	{
        ad = new AdView(this);
        ad.setAdSize(AdSize.BANNER);
        ad.setAdUnitId(getResources().getString(R.string.idpub));
        
        
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.principal);
        
        RelativeLayout.LayoutParams par =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        par.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        layout.addView(ad);
               
        // The layout parameters are set after addView so that the RelativeLayout rules apply to
        // the view in its parent.
        ad.setLayoutParams(par);

        ad.loadAd(new AdRequest.Builder().build());
	}
	
	
    /**
     * Releases the AdView created in mostrarAddMob.
     */
    @Override
    public void onDestroy() {
        
    	ad.destroy();
        
    	super.onDestroy();
        
    }
	
	
	 /**
	  * Builds the notice dialog from publayout. A header image is sized to the screen width, the
	  * layout's web button is hidden, and the dialog's own Sí and No buttons are used instead.
	  */
	 private void mostrarPub() 
	 {
        AlertDialog.Builder pub = new AlertDialog.Builder(this);
				        
        View v = LayoutInflater.from(this).inflate(R.layout.publayout, null);		        
        
        int ancho = darAncho();
        
        ImageView im = new ImageView(getApplicationContext());
        im.setMinimumWidth(ancho);

        LinearLayout l = (LinearLayout) v.findViewById(R.id.encabezado);
 
        
        l.addView(im);
		
        TextView info = (TextView) v.findViewById(R.id.infopub);
        
        TextView importantestxt = (TextView) v.findViewById(R.id.txt_importantes);
        importantestxt.setTextColor(Color.RED);
        
        String txt = "Esta aplicación YA NO ESTÁ RECIBIENDO ACTUALIZACIONES, te recomendamos descargar nuestra nueva aplicación "
        		   + "MOVILEY, con ella podrás descargar y acceder a todas las disposiciónes federales completamente GRATIS, "
        		   + "próximamente también las disposiciones locales de cada uno de los estados de la República Mexicana.\n\n"
        		   + "Visita nuestra página web:\n\nhttp://descargas.example/\n\n\u00BFDeseas ir la página web ahora?"; 
        
        Button btnWeb =  (Button) v.findViewById(R.id.btnWebSite);
        btnWeb.setVisibility(View.GONE);
        
        // Both buttons continue to mostrarNuevasApps, and Sí first opens the web page. The dialog
        // is cancelable, so dismissing it with Back runs neither branch and the new-apps prompt is
        // not shown.
        DialogInterface.OnClickListener di = new DialogInterface.OnClickListener(){
             public void onClick(DialogInterface dialog, int which){
                
                 if(which == DialogInterface.BUTTON_POSITIVE)
                 {
                 	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://descargas.example/"));
                 	startActivity(browserIntent);
                	 
                	 mostrarNuevasApps();
                 }
                 else
                	 mostrarNuevasApps();
             }
        };
		

		info.setText(txt);
		
        
        pub.setView(v);
        pub.setCancelable(true);
        
        pub.setPositiveButton("Sí", di);
        pub.setNegativeButton("No", di);
        		        
		
        Dialog d = pub.create();
        d.show();
        d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, d.getWindow().getAttributes().height);
	}
	 	 
	 
	 /**
	  * Width in pixels of the default display, read through the deprecated Display API.
	  */
	 @SuppressWarnings("deprecation")
	 private int darAncho()
	 {
		 Display display = getWindowManager().getDefaultDisplay(); 
		 return display.getWidth();
	 }
	 
	 @SuppressWarnings("deprecation")
	 private int darAlto()
	 {
		 Display display = getWindowManager().getDefaultDisplay(); 
		 return display.getHeight();
	 }
	 
	 /**
	  * Copies stored preferences into the static fields of variables.
	  */
	 private void setvariables()
	 {
		 //AUTOCOMPLETAR
		 final SharedPreferences prefs = getSharedPreferences("preferencias", MODE_PRIVATE);
		 // Each value is replaced only when its key is stored; otherwise the static field keeps
		 // its current value.
		 if(prefs.contains(variables.autocompletarname))
			 variables.autocompletar = prefs.getBoolean(variables.autocompletarname, true);
		 
		 //TEMA
		 String nombre = "";
		 if(prefs.contains("temaestilo"))
			 nombre = prefs.getString("temaestilo", "Normal");
		 else
			 nombre = "Normal";
		 
		 // Maps the stored theme name to a style string resource. For example, "Gris" selects
		 // temagris, and any unknown name falls back to temanormal.
		 if(nombre.equals("Normal"))
			 variables.estilohtml = getResources().getString(R.string.temanormal);
		 else if(nombre.equals("Gris"))
			 variables.estilohtml = getResources().getString(R.string.temagris);
		 else if(nombre.equals("Alto Contraste"))
			 variables.estilohtml = getResources().getString(R.string.temaaltocontraste);
		 else if(nombre.equals("Nocturno"))
			 variables.estilohtml = getResources().getString(R.string.temanocturno);
		 else if(nombre.equals("Antiguo"))
			 variables.estilohtml = getResources().getString(R.string.temaantiguo);
		 else 
			 variables.estilohtml = getResources().getString(R.string.temanormal);			
		 
		 //ZOOM
		 if(prefs.contains("zoomestilo"))
			 variables.zoom = prefs.getInt("zoomestilo", 100);
		 
	 }
	 
	 private void cerrar()
	 {
		 this.finish();
	 }
	 
	 /**
	  * True when the database is current or was extracted without an I/O error.
	  */
	 private boolean dbchecar()
	 {
		 return descomprimirdb();
	 }
	 
	 private void agregarListeners()
	 {
		 ImageButton btnbuscar = (ImageButton) findViewById(R.id.mainotroboton);
		 btnbuscar.setOnClickListener(new View.OnClickListener() 
		 {
			public void onClick(View v) {
				abrirbuscar();				
			}
		 });
		 
		 ImageButton btnApps = (ImageButton) findViewById(R.id.mainbtnapps);
		 btnApps.setOnClickListener(new View.OnClickListener() 
		 {
			public void onClick(View v) {
				Intent intcont = new Intent(main.this, actualizacion.class);
                startActivity(intcont);			
			}
		 });
		 
		 // Reopens the last article read. For example, if its law has article ids [40, 41, 42] and
		 // "41" was read last, the loop turns ind into position "1". verart receives that position
		 // and the full id list, with guardar set to true.
		 ImageButton bcont = (ImageButton) findViewById(R.id.mainbtncontinuar);
		 bcont.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String ind = darultimoleido();
				
				String indices[] = darindexesley(ind); 
				
				// Convierte el id del articulo en su posicion dentro de la ley
				for(int i=0;i<indices.length;i++)
				{
					if(indices[i].equals(String.valueOf(ind)))
					{
						ind = String.valueOf(i);
						break;
					}
				}
				
				
				
				Intent intcont = new Intent(main.this, verart.class);
                intcont.putExtra("index", ind);
                intcont.putExtra("lista", indices);
                intcont.putExtra("guardar", true);
                startActivity(intcont);
			}
		 });
		 
		 ImageButton bver = (ImageButton) findViewById(R.id.mainbtnverley);
		 bver.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent in = new Intent(main.this, listadoleyes.class);
                startActivity(in);
				
			}
		 });
		 
		 ImageButton btninfo = (ImageButton) findViewById(R.id.mainbtninfo);
		 btninfo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                Intent info = new Intent(main.this, informacion.class);
                startActivity(info);
				
			}
		 });
		 
		 
		 ImageButton btnconfig = (ImageButton) findViewById(R.id.mainbtnconfig);
		 btnconfig.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                Intent i = new Intent(main.this, config.class);
                startActivity(i);
				
			}
		 });		 		 	 
		 
		 ImageButton btnfav = (ImageButton) findViewById(R.id.mainbtnfavs);
		 btnfav.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                Intent favs = new Intent(main.this, favoritos.class);
                startActivity(favs);
				
			}
		 });
		 
		 
	 }
	 
	 
	 
	 /**
	  * Takes the idley of the article with the given _id, then returns the ids (column 0) of every
	  * article with that idley, in cursor order.
	  */
	 private String[] darindexesley(String ind)
	 {
		 SQLiteDatabase basedatos = openOrCreateDatabase(getResources().getString(R.string.dbname),SQLiteDatabase.CREATE_IF_NECESSARY , null);
		 String consulta1 = "select * from arts where _id = ?";
		 String consulta2 = "SELECT * FROM arts WHERE idley = ?";		 
		 
		 String[] args1 = {ind};
		 
		 Cursor c1 = basedatos.rawQuery(consulta1, args1);
		 c1.moveToFirst();		 
		 
		 int colindex = c1.getColumnIndex("idley");	 
		 String[] indiceley = {c1.getString(colindex)};
		 
		 c1.close();
		 
		 Cursor c2 = basedatos.rawQuery(consulta2, indiceley);
		 
		 
		 // The array length equals the row count, so each row fills exactly one slot.
		 String[] resultado = new String[c2.getCount()];
		 int i = 0;
		 c2.moveToFirst();
		 while(!c2.isAfterLast())
		 {
			 resultado[i] = String.valueOf(c2.getInt(0));
			 c2.moveToNext();
			 i++;
		 }
		 
		 c2.close();
		 basedatos.close();
		 
		 return resultado;
	 }
	 
	 /**
	  * Returns the stored id of the last article read, or "1" when none is stored.
	  */
	 protected String darultimoleido()
	 {
		 String resultado = "1";
		 final SharedPreferences prefs = getSharedPreferences("preferencias", MODE_PRIVATE);
		 
		 if(prefs.contains(ultimoname))			 
			 resultado = prefs.getString(ultimoname, "1");		
		 		 
		 return resultado;
	 }
	 
	 private void abrirbuscar()
	 {
		 Intent i = new Intent(this.getApplicationContext(), buscar.class);
		 startActivity(i); 
		 
	 }
	 
	 /**
	  * Skips extraction when the trimmed app version equals the version stored in the database.
	  * Otherwise it unpacks every entry of the data.dbz asset into the database directory and
	  * returns false if an IOException stops it.
	  */
	 public boolean descomprimirdb()
	 {
		  boolean resultado = true;
		  ZipInputStream zip = null;
		  BufferedOutputStream bos = null;
		  try 
		  {
			  String verapp = getResources().getString(R.string.app_ver).trim();
			  String verdb = darVersionDB().trim();
			  // The bundled database is extracted only when the installed one is of another version.
			  if (verapp.equals(verdb))
				  return resultado;
			  
			  // Entries are written next to the database file, in its parent directory, which is
			  // created when missing.
			  String dirdestino = getDatabasePath(getResources().getString(R.string.dbname)).getParent();
			  final int BUFFER = 2048;
			  
			  File file = new File(dirdestino);
		      
		      if (!file.exists()) {
		          file.mkdirs();
		      }
		 
		      zip = new ZipInputStream(getAssets().open("data.dbz"));
		      ZipEntry entry = zip.getNextEntry();
		      while (entry != null) {
		          String innerFileName = dirdestino + File.separator
		                  + entry.getName();
		          File innerFile = new File(innerFileName);
		          // An existing file of the same name is deleted so that the extracted copy
		          // replaces it.
		          if (innerFile.exists()) {
		        	  innerFile.delete();
		          }
		          
		          if (!entry.isDirectory()) {

		              FileOutputStream fos = new FileOutputStream(innerFileName);
		              bos = new BufferedOutputStream(fos, BUFFER);
		              byte[] buffer = new byte[BUFFER];
		              int count;
			 
		              // Copies each entry in 2048-byte blocks until read returns -1 at the end of
		              // that entry.
		              while ((count = zip.read(buffer, 0, BUFFER)) != -1) {
		                  bos.write(buffer, 0, count);
		              }
			 
		              bos.flush();
			    	  bos.close();
		          } 
		          else {
			          innerFile.mkdirs();
			      }
		          zip.closeEntry();
		          entry = zip.getNextEntry();
		      }
			  zip.close();
		  } 
		  catch (IOException e) 
		  {
			  e.printStackTrace();
			  resultado = false;
			  // The streams still open are closed; closing a closed one does nothing.
			  try
			  {
				  if (zip != null) zip.close();
				  if (bos != null) bos.close();
			  }
			  catch (IOException e2) {}
		  }
		  return resultado;  
	  }
	 
	 /**
	  * Reads the version column from the first row of dbdatos. Any failure, such as a missing
	  * table, leaves the empty default, so descomprimirdb treats the database as another version
	  * whenever the app version is not blank.
	  */
	 private String darVersionDB()
	 {
		 String resultado = "";
		 try
		 {
			 String cmd = "SELECT version FROM dbdatos;";
			 SQLiteDatabase db = openOrCreateDatabase(getResources().getString(R.string.dbfile), SQLiteDatabase.CREATE_IF_NECESSARY, null);
			 Cursor c = db.rawQuery(cmd, null);
			 c.moveToFirst();			 
			 resultado = c.getString(0);
			 c.close();
			 db.close();
		}
		 catch(Exception e){}
		return resultado;
	}
}
