/*
 * Lists every law in the local SQLite database, each with its icon and last-change date, under a
 * banner ad. onCreate starts a worker thread that reads the whole leyes table into four-field
 * string arrays while a progress dialog shows. llenaradapter then fills the adapter on the UI
 * thread and closes the dialog. Tapping a row opens listadoarts with that law's id in the
 * 'indexley' extra.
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

public class listadoleyes extends ListActivity {
    private ProgressDialog progreso = null;
    private leyesadapter leyadapter;
    /**
     * Each entry is {name, id, abbreviation, date}. The worker thread replaces this field with the
     * loaded list, while the adapter keeps the list created in onCreate.
     */
    private ArrayList<String[]> leyesarray = null;
    private Runnable llenar;
    private AdView ad;
    
    
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.listadoleyes);
        leyesarray = new ArrayList<String[]>();
        this.leyadapter = new leyesadapter(this,R.layout.elementolistadoley,leyesarray);
        this.setListAdapter(this.leyadapter);
		setTitle(getResources().getString(R.string.app_name)+" - Contenido");
		mostrarAddMob();
        llenar = new Runnable() {
            public void run() {
              llenarlistado();
            }
        };
        // The database read runs here so the UI thread stays free to draw.
        Thread t = new Thread(null,llenar,"llenadodeleyes");
        t.start();
        // Assigned after the thread starts. This still comes before any dismiss, because
        // llenaradapter is posted to the UI thread and runs only after onCreate returns.
        progreso = ProgressDialog.show(this,"Por favor espera...","Cargando Leyes",true);
	
	}
    /**
     * Same banner setup as in listadoarts, placed at the top centre of the leyespub
     * RelativeLayout.
     */
    private void mostrarAddMob(){
		ad = new AdView(this);
	    ad.setAdSize(AdSize.BANNER);
	    ad.setAdUnitId(getResources().getString(R.string.idpub));

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.leyespub);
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
        // Also closes the dialog if the screen is destroyed while loading.
        ad.destroy();
        progreso.dismiss();
     super.onDestroy();
     }
    
    /**
     * No catch is needed here: darLeyesListado handles its own errors and always returns a list,
     * so llenaradapter is always posted and the dialog closes.
     */
    private void llenarlistado(){
    	leyesarray = darLeyesListado();
			runOnUiThread(llenaradapter);
    }
    /**
     * Reads every row of leyes with no filter or ordering, so the list follows the order in which
     * the table returns its rows. Columns are looked up by name, so their position in the table
     * does not matter.
     */
    private ArrayList<String[]> darLeyesListado(){
    	String nombreley = "nombre";
    	String indexley = "_id";
    	String abreviatura = "abreviatura";
    	String fecha = "fecha";
    	String emision = "emision";
    	ArrayList<String[]> leyesarray2 = new ArrayList<String[]>();
    	SQLiteDatabase basedatos = null;
    	Cursor c = null;
    	try{
    		basedatos = this.openOrCreateDatabase(this.getResources().getString(R.string.dbname), SQLiteDatabase.CREATE_IF_NECESSARY, null);
    		c = basedatos.query("leyes", null, null,null,null,null, null);
    		int colindex = c.getColumnIndex(indexley);
    		int colnombreley = c.getColumnIndex(nombreley);
    		int colabreviatura = c.getColumnIndex(abreviatura);
    		int colfecha = c.getColumnIndex(fecha);
    		int colemision = c.getColumnIndex(emision);
    		c.moveToFirst();
    		while (!c.isAfterLast()){
    			// Slots are 0 for the name, 1 for the id, 2 for the abbreviation (the icon key)
    			// and 3 for the date shown as the last modification.
    			String[] linea = new String[4];
    			linea[0] = c.getString(colnombreley);
    			linea[1] = c.getString(colindex);
    			linea[2] = c.getString(colabreviatura);
    			String auxfecha = c.getString(colfecha);
    			// A law never amended stores 'Sin reforma' as its date. Its emission column is
    			// shown instead, so linea[3] takes that text.
    			if(auxfecha.equals("Sin reforma"))
    				auxfecha = c.getString(colemision);
    			
    			linea[3] = auxfecha;
    			leyesarray2.add(linea);
    			c.moveToNext();
    		}
    		// Closed here when every row was read; the finally block then sees it closed and skips
    		// it.
    		c.close();
    	}catch (Exception e){
    		// on error, return whatever was read so far
    	}finally{
    		// These checks cover a failure at any point, including before the database or cursor
    		// existed.
    		if(c != null && !c.isClosed()) c.close();
    		if(basedatos != null && basedatos.isOpen()) basedatos.close();
    	}
		return leyesarray2;
    			
    
	}
    /**
     * Runs on the UI thread. It copies loaded rows into the adapter's own list and refreshes the
     * view only when something was read, but it always closes the dialog.
     */
    private Runnable llenaradapter = new Runnable() {
        public void run() {
        	if(leyesarray != null && leyesarray.size()> 0){
	            leyadapter.notifyDataSetChanged();
	        	for(String[] i : leyesarray)
	        		leyadapter.add(i);
	        	leyadapter.notifyDataSetChanged();
        	}
        	progreso.dismiss();
        }
    };
	/**
	 * The tag is the law id that getView sets; a row without one opens nothing.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	String indexley = (String) v.getTag();
    	if(indexley != null) {
    		abrirley(indexley);
    	}
    	
	}
    /**
     * Row adapter that reuses recycled rows or inflates elementolistadoley and fills name, date
     * and icon from one String[] entry.
     */
    public class leyesadapter extends ArrayAdapter<String[]>{
    	private ArrayList<String[]> leyes;
    	public leyesadapter(Context context, int textViewResourceId,ArrayList<String[]> objects) {
			super(context, textViewResourceId, objects);
			this.leyes = objects;
		}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent){
    		View v = convertView;
    		if(v == null){
    			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = vi.inflate(R.layout.elementolistadoley, null);
    		}
    		String[] r = leyes.get(position);
    		if(r != null){
    			TextView n = (TextView) v.findViewById(R.id.elementolistadoleytxtnombreley);
    			TextView m = (TextView) v.findViewById(R.id.ultimamodif);
    			ImageView i = (ImageView) v.findViewById(R.id.elementolistadoleyicono);
    			if(n != null) n.setText(r[0]);
    			// r[3] is the last-amendment date, or the emission date for a law never amended.
    			if(m != null) m.setText("Última Modificación: " + r[3]);
   				if (i != null) i.setImageDrawable(darIcono(r[2]));
   				// onListItemClick reads this id to choose the law to open.
   				v.setTag(r[1]);
    		}
    		return v;
    	}
    }
    /**
     * The 'indexley' key must match the one listadoarts.onCreate reads.
     */
    private void abrirley(String indexLey){
    	Intent in = new Intent(this, listadoarts.class);
    	in.putExtra("indexley", indexLey);
		startActivity(in);
    }
    /**
     * Same abbreviation-to-icon table as listadoarts, keyed here on slot 2 of each row. Unknown
     * codes get the generic icon.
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
