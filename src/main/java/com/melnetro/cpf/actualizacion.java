/*
 * Lists the rows of the apps table in the local database dbapps.db, shows counts of new and
 * updated entries, and opens an entry's URL in a browser when its row is tapped. onCreate fills
 * the count labels on the main thread through ponerCuantas. It then starts a worker thread that
 * reads the rows again through darAppsNuevas and posts llenaradapter back to the UI thread, which
 * moves the rows into the adapter and closes the progress dialog. On destroy every row's status is
 * set to 1, so entries seen once stop counting as new or updated.
 */
package com.melnetro.cpf;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class actualizacion extends ListActivity {

	/**
	 * The SQL here uses only the table and status names; darAppsNuevas reads columns by position.
	 */
	private static String APPS_NOMBRETABLA = "apps";
	private static String APPS_ID="appid";
	private static String APPS_NOMBRE="appnombre";
	private static String APPS_VERSION="appversion";
	private static String APPS_VERSIONCODE="appcode";
	private static String APPS_URL="appurl";
	private static String APPS_DESCRIPCION="appdescripcion";
	private static String APPS_STATUS="appstatus";
	private static String APPS_TIPO="apptipo";
	
	/**
	 * NUEVA.ordinal() is 0, the status value that getView and ponerCuantas treat as new.
	 */
	private enum TIPOApp {
		NUEVA,ACTUALIZADA;
	}
	
	private ProgressDialog progreso = null;
	private AdView ad;
	/**
	 * The worker thread replaces this with a freshly read list. The adapter keeps the list created
	 * in onCreate, so llenaradapter copies the items across.
	 */
	private ArrayList<app> appsarray = null;
	private appadapter appsadapter;
	public Bundle b;
	private Runnable llenar;
	private String indexLey;
    /**
     * Runs on the UI thread and adds each newly read item to the adapter, whose add appends to the
     * list the adapter was built with. runOnUiThread is called from the worker thread, so this is
     * queued and runs only after onCreate has returned and progreso has been assigned. With no
     * rows it still dismisses the dialog.
     */
    private Runnable llenaradapter = new Runnable()
    {
            @Override
            public void run()
            {
                    
                    if(appsarray != null && appsarray.size() > 0){
                    	appsadapter.notifyDataSetChanged();
                            for(int i=0;i<appsarray.size();i++)
                    		appsadapter.add(appsarray.get(i));
                    }

                    appsadapter.notifyDataSetChanged();
                    progreso.dismiss();
            }
    };
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.actualizaciones);
		// Reads the database synchronously before the worker starts, so the table is read twice on
		// each creation.
		ponerCuantas();
		
		this.appsarray = new ArrayList<app>();
        this.appsadapter = new appadapter(this, R.layout.elementolistadoarts, appsarray);
        setListAdapter(this.appsadapter);
        
        llenar = new Runnable(){
        	@Override
        	public void run() {
        		llenararraylist();
        	}
        };
        Thread t = new Thread(null,llenar,"llenadodeapps");
    	t.start();
        progreso = ProgressDialog.show(this, "Por favor espera...", "Cargando Aplicaciones...", true);
        
	}
    
	/**
	 * Builds a banner with the ad unit id from R.string.idpub, pins it top-centre in the artspub
	 * layout and requests an ad.
	 */
	private void mostrarAddMob()
	{
		ad = new AdView(this);
		ad.setAdSize(AdSize.BANNER);
		ad.setAdUnitId(getResources().getString(R.string.idpub));
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.artspub);
	    RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    par.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    par.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    layout.addView(ad);
	    ad.setLayoutParams(par);
		AdRequest adReq = new AdRequest.Builder().build();
		ad.loadAd(adReq);
	}

	@Override
	public void onDestroy()
	{
		progreso.dismiss();
		super.onDestroy();
		setToVistas();
	}
	
	
	/**
	 * Sets status to 1 on every row. After one visit, ponerCuantas therefore counts zero new and
	 * zero updated, and getView shows blank labels. Database errors are only logged.
	 */
	private void setToVistas()
	{
		try {
			SQLiteDatabase dbapps = this.openOrCreateDatabase( "dbapps.db",  SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String cmd = "UPDATE " + APPS_NOMBRETABLA + " SET " + APPS_STATUS + "=1;";
			String[] param = new String[]{};
			dbapps.execSQL(cmd, param);
			dbapps.close();
		} catch (Exception e) {
			Log.i("DEP-DB", e.getMessage());
		}
	}
	
    /**
     * Inflates elementoactualizacion for each row, reusing convertView when given. The row's tag
     * carries the URL that onListItemClick opens.
     */
    public class appadapter extends ArrayAdapter<app> {
            
            private ArrayList<app> apps;
            
            public appadapter(Context context, int textViewResourceId, ArrayList<app> appsarray) {
                    super(context, textViewResourceId, appsarray);
                    this.apps = appsarray;
            }
            
            @Override public View getView(int position, View convertView, ViewGroup parent){
                    View v = convertView;
                    if (v == null) {
                            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            v = vi.inflate(R.layout.elementoactualizacion, null);
                    }
                    app a = apps.get(position);
                    if (a != null) {
                           
                            TextView n = (TextView) v.findViewById(R.id.txtElemActNombre);
                            TextView t = (TextView) v.findViewById(R.id.txtElemActTipo);
                            TextView d = (TextView) v.findViewById(R.id.txtElemActDescripcion);
                            TextView ver = (TextView) v.findViewById(R.id.txtElemActVersion);
                           
                            if (n != null) {
                                    n.setText(a.getNombre());                            
                            }
                            if (ver != null) {
                                ver.setText(a.getVersion());                            
                        }
                            if(t != null){
                            	// estado 0: nueva, 1: ya vista, 2: actualizada
                            	String text = "";
                            	// The status must parse as an integer or this throws
                            	// NumberFormatException. For example, "0" gives Nueva, "2" gives
                            	// Actualizada, and "1" or any other number leaves the label empty.
                            	int tipo = Integer.parseInt(a.getStatus());
                            	if (tipo == TIPOApp.NUEVA.ordinal())
									text = "Nueva";
								else if(tipo == 2)
									text = "Actualizada";
								t.setText(text);
                            }
                            if(d != null){
                            	d.setText(a.getDescripcion());
                            }
                            v.setTag(a.getUrl());
                    }
                    return v;
            }
    
    
    
            
    }
	
    /**
     * Runs on the worker thread. darAppsNuevas catches its own errors and returns an empty or
     * partial list, so the UI update is still posted and the dialog is closed.
     */
    private void llenararraylist()
    {
	    
    	
    		try {
    			appsarray=this.darAppsNuevas();
                    runOnUiThread(llenaradapter);
            } catch (Exception e) {
                    Log.w("en llenararray", e.getMessage());
            }
    	
    }

    /**
     * For rows with statuses 0, 0, 2 and 1 this shows total 4, new 2 and updated 1. A non-numeric
     * status throws here, on the main thread.
     */
    private void ponerCuantas()
    {
    		ArrayList<app> apps = darAppsNuevas();
    		int total=0, nuevas=0, act=0,status;
    		TextView txttotal = (TextView) findViewById(R.id.txttotal);
    		TextView txtnuevas = (TextView) findViewById(R.id.txtnuevas);
    		TextView txtact = (TextView) findViewById(R.id.txtactualizadas);
    		for (app a : apps) {
				total++;
				status = Integer.parseInt(a.getStatus());
				if( status == TIPOApp.NUEVA.ordinal()) //ps es nueva
					nuevas++;
				else if(status == 2)
					act++;
			}
    		txttotal.setText(String.valueOf(total));
    		txtnuevas.setText(String.valueOf(nuevas));
    		txtact.setText(String.valueOf(act));
    }
    
    /**
     * Returns every row, not only new ones, ordered by status so 0 comes before 1 and 2. Column 0
     * is skipped and columns 1 to 6 are read by position. An empty table yields an empty list; an
     * exception yields the rows read so far.
     */
    private ArrayList<app> darAppsNuevas()
    {
    	ArrayList<app> resultado=new ArrayList<app>();
    	try
    	{
	    	SQLiteDatabase dbapps = this.openOrCreateDatabase( "dbapps.db",  SQLiteDatabase.CREATE_IF_NECESSARY, null);
	    	String cmd = "SELECT * FROM "+ APPS_NOMBRETABLA + " ORDER BY " + APPS_STATUS;
	    	String[] param = new String[]{};
	    	Cursor c = dbapps.rawQuery(cmd,param);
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
    	catch (Exception e) {}
    	return resultado;
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The tag holds the URL set in getView; a row without a URL does nothing on tap.
    	String url = (String) v.getTag();
    	if(url != null)
    	{
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		startActivity(browserIntent);
    	}
    }
}
