/*
 * Shows the articles of one law as a scrolling list with a banner ad above it. onCreate reads the
 * law id from the launching intent, then a worker thread runs the SQLite join in
 * dararticuloslistado while a progress dialog covers the screen. The result goes back to the UI
 * thread through llenaradapter, which fills the adapter and closes the dialog. artadapter draws
 * each row and tags it with the article id. A tap opens verart with the ids of every listed
 * article and the tapped position.
 */
package com.melnetro.cpf;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class listadoarts extends ListActivity {
    private ProgressDialog progreso = null;
    /**
     * The adapter is built over the list created in onCreate and keeps that list for its whole
     * life.
     */
    private artadapter artsadapter;
    /**
     * The worker thread later points this field at the freshly loaded list, so after loading it no
     * longer matches the adapter's list. llenaradapter copies the rows from this list into the
     * adapter.
     */
    private ArrayList<art> artsarray = null;
    private Runnable llenar;
    public Bundle b;
    /**
     * The law id from the 'indexley' extra, bound as the only parameter of the articles query.
     */
    private String indexLey;
    private AdView ad;
    
    
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.listadoarts);
        artsarray = new ArrayList<art>();
        this.artsadapter = new artadapter(this,R.layout.elementolistadoarts,artsarray);
        this.setListAdapter(this.artsadapter);
        // The launching intent must carry extras with an 'indexley' string; listadoleyes.abrirley
        // supplies it.
        b =this.getIntent().getExtras();
        indexLey = b.getString("indexley");
        mostrarAddMob();
        llenar = new Runnable() {
            public void run() {
              llenararraylist();
            }
        };
        // Loading runs off the UI thread so the database read does not block drawing.
        Thread t = new Thread(null,llenar,"llenadodearts");
        t.start();
        // progreso is assigned after the thread starts, yet llenaradapter cannot dismiss it before
        // it exists. llenaradapter is posted to the UI thread, which is still inside onCreate, so
        // the post only runs after onCreate returns.
        progreso = ProgressDialog.show(this,"Por favor espera...","Cargando Ley...",true);
	
	}
    
   
   /**
    * Builds a banner ad with the unit id from the idpub string resource. It pins the banner to the
    * top centre of the artspub RelativeLayout in this screen's layout, then requests an ad.
    */
   private void mostrarAddMob(){
			ad = new AdView(this);
		    ad.setAdUnitId(getResources().getString(R.string.idpub));
		    ad.setAdSize(AdSize.BANNER);
			
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.artspub);
			RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			par.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			par.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(ad);
			ad.setLayoutParams(par);
			ad.loadAd(new AdRequest.Builder().build());
	}
   @Override
    public void onDestroy() {
        // Frees the ad view and closes the dialog, which covers an activity that ends before
        // loading finishes.
        ad.destroy();
        progreso.dismiss();
     super.onDestroy();
     }
    
    /**
     * Runs on the worker thread. It replaces artsarray with the query result, then posts
     * llenaradapter because the adapter and the dialog may only be touched on the UI thread.
     */
    private void llenararraylist(){
    	try {
			this.artsarray = dararticuloslistado(this.indexLey);
		} catch (Exception e) {
			// On any failure a warning is logged and the list stays empty; llenaradapter is still
			// posted, so the progress dialog closes.
			Log.w("en llenararray",e.toString());
		}
		runOnUiThread(this.llenaradapter);
    }
    /**
     * Joins arts with leyes on the law id and keeps only the rows of the given law. Each row
     * becomes an art holding the article name, article id, law abbreviation (later the icon key)
     * and a shortened text. Columns are read by position, so the SELECT column order must not
     * change.
     */
    private ArrayList<art> dararticuloslistado(String indexLey){
		String consultalistadodeart = "SELECT arts.nombre as artsnombre, arts._id as idarts, abreviatura, contenido, leyes.nombre as nombreley, arts.idley as idley, leyes._id as idleyes FROM arts, leyes WHERE idley = idleyes AND idley=?;";

		ArrayList<art> artsarray2 = new ArrayList<art>();
    	// Opened on every call under the name in the dbname string resource, and closed in the
    	// finally block.
    	SQLiteDatabase basedatos = this.openOrCreateDatabase(this.getResources().getString(R.string.dbname), SQLiteDatabase.CREATE_IF_NECESSARY, null);
    	String[] param = {indexLey};
    	Cursor c = null;
    	try {
    		c = basedatos.rawQuery(consultalistadodeart, param);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			c.moveToFirst();
			while (!c.isAfterLast()){
				art a =new art();
				a.setNombreArt(c.getString(0));
				a.setIndexart(c.getString(1));
				a.setLeyart(c.getString(2));
				String contenidolimitado = c.getString(3);
				// Keeps at most the first 99 characters for the preview. A 250-character text
				// becomes characters 0 to 98, while a 40-character text stays whole.
				a.setContenidoArt(contenidolimitado.substring(0, Math.min(99, contenidolimitado.length())));
				artsarray2.add(a);
				c.moveToNext();
			}
    	} finally {
    		// Closed also when the query or a row fails.
    		if (c != null) c.close();
    		basedatos.close();
    	}
		return artsarray2;
	}
    /**
     * Runs on the UI thread. Each loaded article is added to the adapter, which appends it to the
     * list from onCreate that getView reads. When nothing was loaded the list stays empty, and in
     * every case the dialog is closed.
     */
    private Runnable llenaradapter = new Runnable() {
        public void run() {
        	if(artsarray != null && artsarray.size()> 0){
	            artsadapter.notifyDataSetChanged();
	        	for(art i : artsarray)
	        		artsadapter.add(i);
        	}
        	
    		artsadapter.notifyDataSetChanged();
        	progreso.dismiss();			
        }
    };
	/**
	 * The tag is the article id that getView sets, so a row without one opens nothing. The
	 * position is passed on rather than the id, and it indexes artsarray in the same order as the
	 * rows.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	String indexart = (String) v.getTag();
    	if(indexart != null) {
    		abrirart(position);
    	}        
	}
    /**
     * Row adapter that reuses a recycled row when one is offered and otherwise inflates
     * elementolistadoarts.
     */
    public class artadapter extends ArrayAdapter<art>{
    	private ArrayList<art> arts;
    	
    	public artadapter(Context context, int textViewResourceId,ArrayList<art> artsarray) {
			super(context, textViewResourceId, artsarray);
			this.arts = artsarray;
	    }
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent){
    		View v = convertView;
    		if(v == null){
    			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = vi.inflate(R.layout.elementolistadoarts, null);
    		}
    		art r = arts.get(position);
    		if(r != null){
    			TextView n = (TextView) v.findViewById(R.id.elementolistadoarttxtnombreart);
    			TextView c = (TextView) v.findViewById(R.id.elementolistadoartcont);
    			ImageView i = (ImageView) v.findViewById(R.id.elementolistadoartsicon);
    			// The name goes through funciones.html2text, while the shortened content on the
    			// next line is parsed with Html.fromHtml, so markup in it shows as formatting.
    			if(n != null) n.setText(funciones.html2text(r.getNombreArt()));
    			if(c != null) c.setText(Html.fromHtml(r.getContenidoArt()));
   				if (i != null){
   					// getLeyart holds the law abbreviation from the query's third column, which
   					// selects the icon.
   					i.setImageDrawable(darIcono(r.getLeyart()));
   				}
   				// onListItemClick reads this tag to decide whether the row can be opened.
   				v.setTag(r.getIndexart());
    		}
    		return v;
    	}
    }
    
    /**
     * Sends verart the ids of all articles in list order as 'lista', the tapped position as a
     * decimal string in 'index', and 'guardar' set to true. For example, with ids 5, 7 and 9 and
     * the second row tapped, lista is {"5","7","9"} and index is "1".
     */
    private void abrirart(int index){
    	Intent in = new Intent(this.getApplicationContext(), verart.class);
    	String[] listaindices = new String[artsarray.size()];
    	for(int i=0;i<artsarray.size();i++) listaindices[i] = artsarray.get(i).getIndexart();
    	in.putExtra("lista", listaindices);
    	in.putExtra("index", String.valueOf(index));
    	in.putExtra("guardar", true);
		
		startActivity(in);
    }
    /**
     * Maps a law abbreviation to its drawable by an exact, case-sensitive match. Any code not
     * listed, including one that differs only in case, falls through to the generic icon.
     */
    public Drawable darIcono(String l){
		if(l.equals("CFPP")) return getResources().getDrawable(R.drawable.cfpp);
		else if (l.equals("CPEUM")) return getResources().getDrawable(R.drawable.cpeum);
		else if (l.equals("CPF")) return getResources().getDrawable(R.drawable.cpf);
		else if (l.equals("ICON")) return getResources().getDrawable(R.drawable.icon);
		else if (l.equals("LCNDH")) return getResources().getDrawable(R.drawable.lcndh);
		else if (l.equals("LFAFE")) return getResources().getDrawable(R.drawable.lfafe);
		else if (l.equals("LFCDO")) return getResources().getDrawable(R.drawable.lfcdo);
		else if (l.equals("LFDP")) return getResources().getDrawable(R.drawable.lfdp);
		else if (l.equals("LFEBSP")) return getResources().getDrawable(R.drawable.lfebsp);
		else if (l.equals("LFED")) return getResources().getDrawable(R.drawable.lfed);
		else if (l.equals("LFPST")) return getResources().getDrawable(R.drawable.lfpst);
		else if (l.equals("LFSP")) return getResources().getDrawable(R.drawable.lfsp);
		else if (l.equals("LGPDS")) return getResources().getDrawable(R.drawable.lgpds);
		else if (l.equals("LGSNSP")) return getResources().getDrawable(R.drawable.lgsnsp);
		else if (l.equals("LNMRS")) return getResources().getDrawable(R.drawable.lnmrs);
		else if (l.equals("LOPGR")) return getResources().getDrawable(R.drawable.lopgr);
		else if (l.equals("LPF")) return getResources().getDrawable(R.drawable.lpf);
		else if (l.equals("LPSTP")) return getResources().getDrawable(R.drawable.lpstp);
		else if (l.equals("LSN")) return getResources().getDrawable(R.drawable.lsn);
		else if (l.equals("LTMI")) return getResources().getDrawable(R.drawable.ltmi);
		else if (l.equals("RLFAFE")) return getResources().getDrawable(R.drawable.rlfafe);
		else if (l.equals("RLFEBSP")) return getResources().getDrawable(R.drawable.rlfebsp);
		else if (l.equals("RLOPGR")) return getResources().getDrawable(R.drawable.rlopgr);
		else if (l.equals("RLPF")) return getResources().getDrawable(R.drawable.rlpf);
		else if (l.equals("RLPSTP")) return getResources().getDrawable(R.drawable.rlpstp);
		  return getResources().getDrawable(R.drawable.icon);
	}

    
	
}
