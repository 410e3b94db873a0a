/*
 * Settings screen built from R.xml.prefs with three entries: an autocomplete toggle, clearing of
 * saved search phrases, and a theme choice that opens tema. The toggle updates both
 * variables.autocompletar, which buscar reads, and the boolean under variables.autocompletarname
 * in the preferencias SharedPreferences. identificarViews must run before addListeners and
 * setDefaultValores, which use the fields it sets.
 */
package com.melnetro.cpf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

import java.io.File;

public class config extends PreferenceActivity {

	private CheckBoxPreference autocomp;
	private Preference borrar;
	private Preference setTema;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		identificarViews();
		addListeners();
		setDefaultValores();
	}
	
	/**
	 * Shows the in-memory flag. Clearing is enabled only if the autocomplete database file that
	 * buscar writes exists.
	 */
	private void setDefaultValores()
	{
		autocomp.setChecked(variables.autocompletar);
		borrar.setEnabled(existeautocompletar());
	}
	
	/**
	 * The file disappears after clearing but is recreated whenever buscar resumes or searches with
	 * autocompletion on.
	 */
	private boolean existeautocompletar()
	{
		boolean resultado = false;
		File f=getDatabasePath(getResources().getString(R.string.dbautocomp));
		if(f.exists())
			resultado=true;
		return resultado;
	}
	
	private void addListeners()
	{
		borrar.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				borrarAutocompletado();
				return true;
			}
		});
		
		autocomp.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning true lets the CheckBoxPreference accept and keep the new state.
				boolean checked = (Boolean) newValue;
				setautocompletar(checked);
				return true;
			}
		});
		
		setTema.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent in = new Intent(config.this,tema.class);
				startActivity(in);
				return true;
			}
		});
	}
	
	/**
	 * commit writes synchronously, so the value is stored before this returns.
	 */
	protected void setautocompletar(boolean checked)
	{
		variables.autocompletar=checked;
		SharedPreferences prefs = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefseditor = prefs.edit();
		prefseditor.putBoolean(variables.autocompletarname, checked);
		prefseditor.commit();
	}

	protected void borrarAutocompletado()
	{
		AlertDialog.Builder d= new AlertDialog.Builder(this);
		d.setTitle("Autocompletado");
		d.setMessage("¿Realmente deseas eliminar las entradas de autocompletado de búsqueda?");
		d.setIcon(this.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
		d.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Removes the whole database file. The entry stays disabled until the screen is
				// rebuilt and finds the file again.
				deleteDatabase(getResources().getString(R.string.dbautocomp));
				borrar.setEnabled(false);
			}
		});
		d.setNegativeButton(getResources().getString(android.R.string.no), null);
		d.show();
	}
	
	private void identificarViews()
	{
		// These keys must match those in R.xml.prefs; the first one must be a CheckBoxPreference
		// for the cast.
		autocomp = (CheckBoxPreference) findPreference("onoffautocomp");
		borrar = findPreference("borrarautoc");
		setTema = findPreference("selecttema");
	}
}
