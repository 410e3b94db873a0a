/*
 * Lets the user choose a display theme and a zoom level for article text and previews both on a
 * sample article in a WebView. onCreate finds the views, attaches the spinner listeners, loads the
 * preview, reads the saved choices from the "preferencias" store into the shared variables class,
 * and then selects the matching spinner items. Selecting an item fires its listener. Each listener
 * updates variables, reloads the preview and writes both values back to preferences, so the parts
 * share state only through variables and SharedPreferences.
 */
package com.melnetro.cpf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class tema extends Activity {

    /**
     * Text of the last chosen zoom item with any trailing % removed; only seleccionZoom writes it.
     */
    public String zoomtexto;
    private WebView preview;
    private Spinner estilo;
    private Spinner zoom;
    private TextView txtselzoom;

    private Button btntemp;
    private static final FrameLayout.LayoutParams ZOOM_PARAMS =       new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    private String texto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tema);
        identificarviews();
        addListeners();
        agregarTexto();
        cargarDatos();
        setselecteditems();

    }

    /**
     * Copies the saved choices into variables, defaulting to "Normal" and 100 when a key has never
     * been saved. It does not rebuild estilohtml; setestiloenvar does that when the style spinner
     * fires.
     */
    private void cargarDatos(){
        SharedPreferences prefs = getSharedPreferences("preferencias",MODE_PRIVATE);
        if(prefs.contains("temaestilo")){
            variables.nombreEstilo = prefs.getString("temaestilo","1");
        }else{
            variables.nombreEstilo = "Normal";
        }

        if(prefs.contains("zoomestilo")){
            variables.zoom = prefs.getInt("zoomestilo", 100);
        }else{
            variables.zoom = 100;
        }
    }

    private void addListeners(){
        this.preview.setLongClickable(true);
        this.estilo.setOnItemSelectedListener(new seleccionEstilo());
        this.zoom.setOnItemSelectedListener(new seleccionZoom());

    }

    /**
     * Puts the current variables.estilohtml into the page head, so a theme change only shows once
     * estilohtml has been updated and this method runs again.
     */
    private void agregarTexto(){
        String datos = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><html><HEAD><title></title>" +
                variables.estilohtml +
                "<body><b id=arttitcss>Art&#237;culo 1o.-</b> Texto de prueba. Texto de prueba. Texto de prueba. Texto de prueba. <br/><br/>más texto de prueba más texto de prueba más texto de prueba más texto de prueba más texto de prueba más texto de prueba<br/></body></html>";
        preview.loadDataWithBaseURL("urlfalso://no existe",datos,"text/html", "utf-8", null);
    }

    private void identificarviews(){
        this.preview = (WebView)findViewById(R.id.preview);
        this.estilo = (Spinner)findViewById(R.id.temaspinner);
        this.zoom = (Spinner)findViewById(R.id.zoomspinner);
        this.txtselzoom = (TextView)findViewById(R.id.txtselzoom);
    }

    private void setzoomenvar(){

    }

    /**
     * Picks the CSS string resource for the style name, and any unknown name falls back to the
     * normal theme. "Gris" gives temagris, while an unlisted name such as "Sepia" gives
     * temanormal.
     */
    public void setestiloenvar(){
        if(variables.nombreEstilo.equals("Normal")){
            variables.estilohtml = getResources().getString(R.string.temanormal);
        }else{
            if(variables.nombreEstilo.equals("Gris")){
                variables.estilohtml = getResources().getString(R.string.temagris);
            }else{
                if(variables.nombreEstilo.equals("Alto Contraste")){
                    variables.estilohtml = getResources().getString(R.string.temaaltocontraste);
                }else{
                    if(variables.nombreEstilo.equals("Nocturno")){
                        variables.estilohtml = getResources().getString(R.string.temanocturno);
                    }else{
                        if(variables.nombreEstilo.equals("Antiguo")){
                            variables.estilohtml = getResources().getString(R.string.temaantiguo);
                        }else{
                            variables.estilohtml = getResources().getString(R.string.temanormal);
                        }
                    }
                }
            }
        }
    }

    /**
     * commit writes synchronously and saves both keys together, whichever spinner changed.
     */
    public void salvarDatos(){
        SharedPreferences prefs = getSharedPreferences("preferencias",MODE_PRIVATE);
        SharedPreferences.Editor prefseditor = prefs.edit();
        prefseditor.putInt("zoomestilo", variables.zoom);
        prefseditor.putString("temaestilo", variables.nombreEstilo);
        prefseditor.commit();
    }

    /**
     * Matches the saved values against the spinner labels, dropping a trailing % from zoom labels
     * so that "150%" compares as "150" with a zoom of 150. If no label matches, the spinner keeps
     * its default selection.
     */
    private void setselecteditems(){
        for(int i=0;i<this.zoom.getCount();i++){
            String texto = this.zoom.getItemAtPosition(i).toString();
            if(texto.endsWith("%")){
                texto = texto.substring(0, texto.length()-1);
            }
            if(texto.equals(String.valueOf(variables.zoom))){
                this.zoom.setSelection(i);
                break;
            }
        }
        for(int i=0;i<this.estilo.getCount();i++){
            String texto = this.estilo.getItemAtPosition(i).toString();
            if(texto.equals(variables.nombreEstilo)){
                this.estilo.setSelection(i);
                break;
            }
        }
    }

    public class seleccionEstilo implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
            // The item text is stored as the style name, so spinner labels must equal the names
            // setestiloenvar checks.
            variables.nombreEstilo = adapterView.getItemAtPosition(pos).toString();
            setestiloenvar();
            agregarTexto();
            salvarDatos();
        }

        @Override
        public void onNothingSelected(AdapterView adapterView) {

        }
    }

    public class seleccionZoom implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // The label must be a whole number, optionally followed by %, for parseInt; "125%"
            // gives 125, which the WebView takes as its initial scale in percent.
            zoomtexto = adapterView.getItemAtPosition(position).toString();
            if(zoomtexto.endsWith("%")){
                zoomtexto = zoomtexto.substring(0, zoomtexto.length()-1);
            }
            variables.zoom = Integer.parseInt(zoomtexto);
            // The scale is set before the page is reloaded, so the new content renders at that
            // scale.
            preview.setInitialScale(variables.zoom);

            agregarTexto();
            salvarDatos();
        }

        @Override
        public void onNothingSelected(AdapterView adapterView) {

        }
    }
}
