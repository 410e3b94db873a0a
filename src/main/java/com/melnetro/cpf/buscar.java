package com.melnetro.cpf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class buscar extends Activity {

	private AdView ad;
	
	@Override
	public void onResume(){
		cargarautocompletar();
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buscar);
        
		this.setTitle("Buscar texto en la ley");
		cargarLeyes(); //cargo todas las leyes en checboxes
		
		CheckBox todo = (CheckBox) findViewById(R.id.buscarchktodo);
		todo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						LinearLayout checks = (LinearLayout) findViewById(R.id.leyeschecks);
						for (int i = 0; i < checks.getChildCount(); i++) {
							CheckBox ch = (CheckBox) checks.getChildAt(i);
							if(!ch.getText().equals("Todo"))
								checks.getChildAt(i).setEnabled(!isChecked);
						}						
					} catch (Exception e) {
					}
			}
		});
		
		Button busc = (Button) findViewById(R.id.buscarbtniniciar);
		busc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iniciarBusqueda();
			}
		});
		
		mostrarAddMob();
	}
	
	private void mostrarAddMob()
	{
		ad = new AdView(this);
		ad.setAdSize(AdSize.BANNER);
		ad.setAdUnitId(getResources().getString(R.string.idpub));
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.buscarpub);
	    RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    layout.addView(ad);
	    ad.setLayoutParams(par);
		AdRequest adReq = new AdRequest.Builder().build();
		ad.loadAd(adReq);
	}
	
	@Override
	public void onDestroy() {
	    
		// ad is created in onCreate through mostrarAddMob, so it is set by the time this runs.
		ad.destroy();
	    super.onDestroy();
	}
	
	/**
	 * With zero or one law, the chooser and its label are hidden. Otherwise each abbreviation gets
	 * a checkbox that starts checked and disabled.
	 */
	private void cargarLeyes()
	{
		String[] leyes = darLeyes();
		if(leyes.length<2) //no hay varias leyes entre las que elegir
		{
			ScrollView s=(ScrollView) findViewById(R.id.Scrollleyes);
	    	s.setVisibility(View.GONE);
	    	TextView t = (TextView) findViewById(R.id.buscarenlbl);
	    	t.setVisibility(View.GONE);
		}
		else
		{
			LinearLayout checks = (LinearLayout) findViewById(R.id.leyeschecks);
			for (String ley : leyes) 
			{
				CheckBox ch = new CheckBox(getApplicationContext());
				ch.setText(ley);
				ch.setEnabled(false);
				ch.setChecked(true);
				checks.addView(ch);
			}
		}
	}
	
	/**
	 * Reads the abreviatura column of every row of leyes, opening and closing the database on each
	 * call; an empty table gives an empty array.
	 */
	private String[] darLeyes()
	{
		SQLiteDatabase basedatos = this.openOrCreateDatabase(getResources().getString(R.string.dbname),SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor c = basedatos.query("leyes", null, null, null, null, null, null);
		c.moveToFirst();
		String[] resultado = new String[c.getCount()];
		int colname = c.getColumnIndex("abreviatura");
		for (int i = 0; i < c.getCount(); i++)
		{
			resultado[i]=c.getString(colname);
			c.moveToNext();
		}
		c.close();
		basedatos.close();
		return resultado;
	}
	
	private void iniciarBusqueda()
	{
		TextView frase=(TextView) findViewById(R.id.buscartxtfrase);
		CheckBox completa = (CheckBox) findViewById(R.id.buscarchkfrasecompleta);
		LinearLayout l=(LinearLayout) findViewById(R.id.leyeschecks);
		if(frase.getText().toString().trim().equals(""))
		{
			Toast.makeText(getApplicationContext(), "El contenido de la búsqueda no puede estar en blanco, por favor verificar", Toast.LENGTH_LONG).show();
			frase.requestFocus();
		}
		else
		{
			// The phrase is saved before the law check, so it is kept even when the search stops
			// for lack of a selected law.
			agregartextoautocompletar(frase.getText().toString());
			List<String> enLeyes = new ArrayList<String>();
			if(darLeyes().length>1)
			{
				for(int i=0;i<l.getChildCount();i++)
				{
					CheckBox ch=(CheckBox) l.getChildAt(i);
					if(ch.isChecked())
					{
						enLeyes.add(ch.getText().toString());
					}
				}
				if(enLeyes.isEmpty())
				{
					Toast.makeText(getApplicationContext(), "Se tiene que seleccionar por lo menos una ley.", Toast.LENGTH_LONG).show();
					return;
				}
			}
			CheckBox ch = (CheckBox)findViewById(R.id.buscarchktodo);
			String[] leyes;
			if(darLeyes().length==1)
				leyes=darLeyes();
			else if(ch.isChecked()) /// selecciono todo
				leyes = darLeyes();
			else
			{
				leyes = new String[enLeyes.size()];
				for(int i=0;i<enLeyes.size();i++)
				{
					if(!enLeyes.get(i).equals(null))
					{
						leyes[i]=enLeyes.get(i);
					}
				}
			}
			String[] fr;
			// Word mode example: "Pago  renta" splits into "Pago", "" and "renta". The blank is
			// dropped by utilizarP, giving fr = pago, PAGO, renta, RENTA, each HTML-encoded.
			// Whole-phrase mode puts the upper-case form first instead.
			if(!completa.isChecked()) //pasar las palabras del texto a html
			{
				String[] tmp =frase.getText().toString().split(" ");
				List<String> tmp2 = new ArrayList<String>();
				for(String s:tmp)
				{
					if(utilizarP(s))
						tmp2.add(s);
				}
				fr = new String[tmp2.size()*2];
				for (int i = 0; i < tmp2.size(); i++)
				{
					fr[i*2] = variables.stringToHTMLString(tmp2.get(i).toLowerCase());
					fr[(i*2)+1] = variables.stringToHTMLString(tmp2.get(i).toUpperCase());
				}
			}
			else
				fr = new String[]{variables.stringToHTMLString(frase.getText().toString().toUpperCase()),variables.stringToHTMLString(frase.getText().toString().toLowerCase())}; //paso a html
			Intent in = new Intent(getApplicationContext(),rdosbuscar.class);
			in.putExtra("frase", fr);
			in.putExtra("leyes", leyes);
			// The raw typed text is passed alongside the encoded terms.
			in.putExtra("frasecompleta", frase.getText().toString());
			// A failure to start the results screen is ignored.
			try {
				startActivity(in);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Rejects blank words and words exactly equal, case-sensitively, to an entry of
	 * variables.palno.
	 */
	private boolean utilizarP(String p)
	{
		boolean resultado=true;
		if(!p.trim().equals(""))
		{
			for (String s:variables.palno) {
				if(p.equals(s))//si coincide es una palabra que no quiero buscar
					return false;
			}
		}
		else
			resultado = false;
		return resultado;
	}
	
	/**
	 * Creates the table if needed and inserts the phrase only when no identical valor exists. The
	 * match is exact, so "Renta" and "renta" are stored separately.
	 */
	private void agregartextoautocompletar(String t)
	{
		if(variables.autocompletar)
		{
			String[] args = {t};
			SQLiteDatabase autocomp = this.openOrCreateDatabase( getResources().getString(R.string.dbautocomp),  SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String cmdCreate = "CREATE TABLE IF NOT EXISTS autocompletar (id INTEGER PRIMARY KEY AUTOINCREMENT, valor TEXT)";
			String cmdInsert = "INSERT INTO autocompletar (valor) VALUES (?)";
			String cmdSelect = "SELECT valor FROM autocompletar WHERE valor = ?";
			autocomp.execSQL(cmdCreate);
			Cursor c = autocomp.rawQuery(cmdSelect, args);
			int existentes = c.getCount();
			c.close();
			if (existentes > 0)
				autocomp.close();
			else{
				autocomp.execSQL(cmdInsert, args);
				autocomp.close();
			}
		}
	}
	
	/**
	 * Creates the table first, so a missing or newly created database returns an empty array
	 * rather than failing.
	 */
	private String[] darautocompletar()
	{
		SQLiteDatabase autocomp = this.openOrCreateDatabase( getResources().getString(R.string.dbautocomp),  SQLiteDatabase.CREATE_IF_NECESSARY, null);
		String cmdCreate = "CREATE TABLE IF NOT EXISTS autocompletar (id INTEGER PRIMARY KEY AUTOINCREMENT, valor TEXT)";
		String cmdSelect = "SELECT valor FROM autocompletar";
		autocomp.execSQL(cmdCreate);
		Cursor c = autocomp.rawQuery(cmdSelect, null);
		c.moveToFirst();
		String[] resultado = new String[c.getCount()];
		int i=0;
		while (!c.isAfterLast())
		{
			resultado[i] = c.getString(0);
			c.moveToNext();
			i++;
		}
		
		c.close();
		autocomp.close();
		return resultado;
	}
	
	/**
	 * When autocompletion is off, any adapter set by an earlier resume is left in place.
	 */
	private void cargarautocompletar()
	{
		if(variables.autocompletar)
		{
			String[] datos = darautocompletar();
			ArrayAdapter<String> s = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, datos);
			AutoCompleteTextView t = (AutoCompleteTextView) findViewById(R.id.buscartxtfrase);
			t.setAdapter(s);
		}
	}
}
