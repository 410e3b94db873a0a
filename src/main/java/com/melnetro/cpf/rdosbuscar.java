/*
 * Runs a keyword search over the local articles database and lists each match with its law
 * abbreviation, an icon, the article name and a short preview of its content. onCreate reads the
 * words, the abbreviations and the full phrase from the intent extras, adds an ad banner, starts
 * realizarbusqueda on a worker thread and shows a progress dialog that cannot be cancelled.
 * realizarbusqueda builds a query with placeholders, collects rdo objects into rdosleidos and
 * posts ponerResultados. That runnable copies them into the adapter's list and closes the dialog.
 * Tapping a row opens verart with the row's position and the index of every listed result.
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

/**
 * Shows articles whose content matches any search word, limited to the chosen law abbreviations.
 * The rows are read on a background thread and reach the list on the UI thread.
 */
public class rdosbuscar extends ListActivity{
	/**
	 * Whole phrase as typed, used only in the title.
	 */
	private String fraseCompleta;
	/**
	 * Individual search words; each one becomes a LIKE placeholder and is wrapped in % when bound.
	 */
	private String[] frase;
	/**
	 * Law abbreviations the search is limited to; each one becomes an exact-match placeholder.
	 */
	private String[] enLeyes;
	private Bundle b;
	private ProgressDialog progreso = null;
	private rdoAdapter rdosadapter;
	/**
	 * The list the adapter shows; it is only changed on the UI thread, by ponerResultados.
	 */
	private ArrayList<rdo> rdosarray = null;
	/**
	 * Rows collected by the worker thread before they are handed to the UI thread.
	 */
	private ArrayList<rdo> rdosleidos = new ArrayList<rdo>();
	private Runnable busqueda;
	private AdView ad;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdosbusqueda);
        rdosarray = new ArrayList<rdo>();
        // The adapter holds the same list object that ponerResultados fills on the UI thread, so
        // notifyDataSetChanged then shows the rows that were added.
        this.rdosadapter = new rdoAdapter(this, R.layout.miniart, rdosarray);
        setListAdapter(this.rdosadapter);
        // The extras must carry both string arrays, because realizarbusqueda reads their lengths
        // to size the query.
        b = getIntent().getExtras();
        frase = b.getStringArray("frase");
        enLeyes = b.getStringArray("leyes");
        fraseCompleta = b.getString("frasecompleta");
        setTitle("Resultados de buscar: " + fraseCompleta);
        mostrarAddMob();
		busqueda = new Runnable(){
            public void run() {
                   realizarbusqueda();
                   }};
       // Starting the thread before the dialog exists still works: ponerResultados is posted to
       // the UI thread, so it cannot run until onCreate has returned and progreso is set.
       Thread t = new Thread(null, busqueda, "busquedaenbackground");
       t.start();
       progreso = ProgressDialog.show(rdosbuscar.this,    
               "Por favor espera...", "Realizando b\u00FAsqueda...", true);
    }
    
       /**
        * The position is sent on as a string and lines up with listaindexes in abrirarticulo,
        * because both follow the order of rdosarray.
        */
       protected void onListItemClick(ListView l,  View v, int position, long id) {
    	String index = String.valueOf(position);
    	if(index != null){
    		abrirarticulo(index);
    	}
    }
       
    /**
     * Creates a banner in code, pins it to the top centre of the rdospub layout and requests an
     * ad, using the unit id from the idpub string resource.
     */
    private void mostrarAddMob(){
    	ad = new AdView(this);
    	
    	// Establecemos el tamaño
    	ad.setAdSize(AdSize.BANNER);
    	
    	// Establecemos el ID
    	ad.setAdUnitId(getResources().getString(R.string.idpub));
    	
    	// Obtenemos el layout
    	RelativeLayout layout = (RelativeLayout)findViewById(R.id.rdospub);
    	
    	RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT ,
    		RelativeLayout.LayoutParams.WRAP_CONTENT);
    	par.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	par.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	layout.addView(ad);
    	ad.setLayoutParams(par);
    	
    	// Cargamos el anuncio
    	ad.loadAd(new AdRequest.Builder().build());   
    	
}
    @Override
    public void onDestroy()
    {
    	// The banner and a search's progress dialog are released before the activity is torn down.
    	ad.destroy();
    	progreso.dismiss();
    	
    	super.onDestroy();
}
    
    /**
     * Sends verart the index of every shown result in list order, plus the tapped position, and
     * marks the launch as a search. For results with indexes 12, 40 and 7 and a tap on the second
     * row, verart gets lista {"12","40","7"} and index "1".
     */
    private void abrirarticulo(String index) {
    	String[] listaindexes = new String[this.rdosarray.size()];
    	for(int i=0;i<this.rdosarray.size();i++){
    		if(!this.rdosarray.get(i).equals(null)){
    			listaindexes[i] = this.rdosarray.get(i).getIndex();
    		}	
    	}
    	Intent in = new Intent(rdosbuscar.this, verart.class);
    	in.putExtra("lista", listaindexes);
    	in.putExtra("index", index);
    	in.putExtra("busqueda", true);
    	startActivity(in);
	}

	private Runnable ponerResultados = new Runnable() {
    	public void run(){
    		// Called through runOnUiThread, because the adapter and the dialog may only be touched
    		// on the UI thread: the rows read by realizarbusqueda reach the adapter's list here.
    		if (rdosleidos.size() > 0){
    			for(rdo rtemp : rdosleidos){
    				if(!rtemp.equals(null)) rdosarray.add(rtemp);
    			}
    			
     		}
    		// This runs even when nothing matched, so the empty list is redrawn and the dialog
    		// still closes.
    		rdosadapter.notifyDataSetChanged();
    		progreso.dismiss();
    	}
    };
    
	/**
	 * Runs on the worker thread. It joins arts to leyes through the idleyesarts and idleyes
	 * aliases and binds the words and the abbreviations as ? arguments, in that order.
	 */
	private void realizarbusqueda(){
    	SQLiteDatabase basedatos = openOrCreateDatabase(getResources().getString(R.string.dbname),SQLiteDatabase.CREATE_IF_NECESSARY, null);
    	String consulta = "select arts._id as idarts, leyes.nombre as nombreley, arts.nombre as nombreart, arts.contenido as contenido, abreviatura, leyes._id as idleyes, arts.idley as idleyesarts from arts, leyes where idleyesarts=idleyes AND ( ";
		String wherefrase = "";
		// The arguments hold the words wrapped in % first, then the abbreviations, in the same
		// order as the placeholders. Words {"robo","arma"} with laws {"CPF"} give
		// {"%robo%","%arma%","CPF"}.
		String[] frase2 = new String[frase.length+enLeyes.length];
        //ponemos los signos de % a los elementos dentro de la palabra (no aplica para las leyes)
		int i;
		for(i=0;i<frase.length;i++){
        	frase2[i] = "%" + frase[i] + "%";
        }
        
        // i carries on from frase.length, so the abbreviations fill the tail of frase2.
        for(int j=0;j<enLeyes.length;j++){
        	frase2[i] = enLeyes[j];
        	i++;
        }
		
		// For two words this adds "contenido LIKE ? OR contenido LIKE ? "; the opening parenthesis
		// is already at the end of consulta.
		for(int j=0;j<frase.length;j++){
			wherefrase += "contenido LIKE ? ";
			if(frase.length > 1 && j != frase.length - 1){
    			wherefrase += "OR ";
    		}
    	}
    	wherefrase += ")";
    	
        // The two groups are joined with AND, so a row must match at least one word and at least
        // one abbreviation. For {"CPF","LPF"} this adds " AND (abreviatura = ? OR abreviatura = ?
        // )".
        wherefrase += " AND (";
    	for(int j=0;j<enLeyes.length;j++){
        		wherefrase += "abreviatura = ? ";
    		if(enLeyes.length > 1 && j != enLeyes.length - 1){
    			wherefrase += "OR ";
    		}
    	}
    	wherefrase += ")";
    	
    	
    	consulta += wherefrase;
   		
        Cursor c = basedatos.rawQuery(consulta, frase2);
        c.moveToFirst();
        while(!c.isAfterLast()){
        	// A row that throws, such as one with null content, is skipped instead of ending the
        	// loop.
        	try{
	        	rdo r = new rdo();
	        	// Columns are read by position (0 is arts._id, 2 is the article name, 3 is the
	        	// content, 4 is abreviatura), so reordering the select list would shift them.
	        	r.setIndex(c.getString(0));
	        	r.setLey(c.getString(4));
	        	r.setArt(c.getString(2));
	        	// The preview keeps at most the first 99 characters. Math.min stops substring from
	        	// failing on shorter content, so a 40-character text stays 40 long.
	        	r.setDescripcion(c.getString(3).substring(0, Math.min(c.getString(3).length(), 99)));
	        	rdosleidos.add(r);
        	} catch (Exception e) {
			}
        	// avanzar aunque la fila falle, para no quedarse en la misma fila
        	c.moveToNext();
        }
        c.close();
        basedatos.close();
        // Posted only after the cursor and the database are closed, so the UI work never overlaps
        // database use.
        runOnUiThread(ponerResultados);
	}
    
	/**
	 * Fills one miniart row per result from the rdo at that position. Rdos is the list given to
	 * super, which is rdosarray.
	 */
	public class rdoAdapter extends ArrayAdapter<rdo>{
    	private ArrayList<rdo> Rdos;
    	
    	public rdoAdapter(Context context, int textViewResourceId, ArrayList<rdo> rdos) {
			super(context, textViewResourceId, rdos);
			this.Rdos = rdos;
		}
    			
		public View getView(int position, View convertView, ViewGroup parent){
			
			View v = convertView;
			// A recycled row is reused as it is; a new row is inflated only when convertView is
			// null.
			if(v == null){
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.miniart, null);
			}
			rdo r = Rdos.get(position);
			if(r != null){
				TextView l = (TextView) v.findViewById(R.id.miniarttxtley);
				TextView a = (TextView) v.findViewById(R.id.miniarttxtart);
				TextView d = (TextView) v.findViewById(R.id.miniarttxtdescripcion);
				ImageView im = (ImageView) v.findViewById(R.id.imgminiartimagen);
				TextView view = (TextView) v.findViewById(R.id.miniarttxtindex);
				// Each view is checked for null, so a layout that lacks one of these ids still
				// fills the others.
				if(a != null){
					a.setText(funciones.html2text(r.getArt()));
				}
				if(l != null){
					l.setText(r.getLey());
				}
				if(d != null){
					d.setText(funciones.html2text(r.getDescripcion()));
				}
				if(im != null){					
					// The abbreviation is upper-cased before the lookup, so "cpf" and "CPF" get
					// the same icon.
					im.setImageDrawable(darIcono(r.getLey().toUpperCase()));
				}
				// The row's tag holds the article index.
				v.setTag(r.getIndex());
			}
			return v;
		}
    }
    
    /**
     * Maps a law abbreviation to its drawable by exact, case-sensitive match. Any value not
     * listed, including an empty one, falls back to the generic icon, which is also what "ICON"
     * returns.
     */
    public Drawable darIcono(String l){
        if(l.equals("CFPP")){
            return getResources().getDrawable(R.drawable.cfpp);
        }
        if(l.equals("CPEUM")){
            return getResources().getDrawable(R.drawable.cpeum);
        }
        if(l.equals("CPF")){
            return getResources().getDrawable(R.drawable.cpf);
        }
        if(l.equals("ICON")){
            return getResources().getDrawable(R.drawable.icon);
        }
        if(l.equals("LCNDH")){
            return getResources().getDrawable(R.drawable.lcndh);
        }
        if(l.equals("LFAFE")){
            return getResources().getDrawable(R.drawable.lfafe);
        }
        if(l.equals("LFCDO")){
            return getResources().getDrawable(R.drawable.lfcdo);
        }
        if(l.equals("LFDP")){
            return getResources().getDrawable(R.drawable.lfdp);
        }
        if(l.equals("LFEBSP")){
            return getResources().getDrawable(R.drawable.lfebsp);
        }
        if(l.equals("LFED")){
            return getResources().getDrawable(R.drawable.lfed);
        }
        if(l.equals("LFPST")){
            return getResources().getDrawable(R.drawable.lfpst);
        }
        if(l.equals("LFSP")){
            return getResources().getDrawable(R.drawable.lfsp);
        }
        if(l.equals("LGPDS")){
            return getResources().getDrawable(R.drawable.lgpds);
        }
        if(l.equals("LGSNSP")){
            return getResources().getDrawable(R.drawable.lgsnsp);
        }
        if(l.equals("LNMRS")){
            return getResources().getDrawable(R.drawable.lnmrs);
        }
        if(l.equals("LOPGR")){
            return getResources().getDrawable(R.drawable.lopgr);
        }
        if(l.equals("LPF")){
            return getResources().getDrawable(R.drawable.lpf);
        }
        if(l.equals("LPSTP")){
            return getResources().getDrawable(R.drawable.lpstp);
        }
        if(l.equals("LSN")){
            return getResources().getDrawable(R.drawable.lsn);
        }
        if(l.equals("LTMI")){
            return getResources().getDrawable(R.drawable.ltmi);
        }
        if(l.equals("RLFAFE")){
            return getResources().getDrawable(R.drawable.rlfafe);
        }
        if(l.equals("RLFEBSP")){
            return getResources().getDrawable(R.drawable.rlfebsp);
        }
        if(l.equals("RLOPGR")){
            return getResources().getDrawable(R.drawable.rlopgr);
        }
        if(l.equals("RLPF")){
            return getResources().getDrawable(R.drawable.rlpf);
        }
        if(l.equals("RLPSTP")){
            return getResources().getDrawable(R.drawable.rlpstp);
        }
        return getResources().getDrawable(R.drawable.icon);
    }
    
}
