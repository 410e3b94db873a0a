/*
 * Holds one law article as strings: its law, name, HTML content, index and the law's abbreviation.
 * It also derives plain-text versions of the name and content.
 */
package com.melnetro.cpf;

public class art {
	private String Leyart;
	private String NombreArt;
	private String ContenidoArt;
	private String Indexart;
	private String abreviaturaLey;
	
	/**
	 * Converts through funciones.html2text on every call with nothing cached, so a new name set by
	 * setNombreArt shows up immediately.
	 */
	public String getNombrePlano()
	{
		return funciones.html2text(this.getNombreArt()).toString();
	}
	
	public String getContenidoPlano()
	{
		return funciones.html2text(this.getContenidoArt()).toString();
	}
	
	public String getAbreviaturaLey() {
		return abreviaturaLey;
	}
	public void setAbreviaturaLey(String abreviaturaLey) {
		this.abreviaturaLey = abreviaturaLey;
	}
	public String getLeyart() {
		return Leyart;
	}
	public void setLeyart(String leyart) {
		Leyart = leyart;
	}
	public String getNombreArt() {
		return NombreArt;
	}
	public void setNombreArt(String nombreArt) {
		NombreArt = nombreArt;
	}
	public String getContenidoArt() {
		return ContenidoArt;
	}
	public void setContenidoArt(String contenidoArt) {
		ContenidoArt = contenidoArt;
	}
	public String getIndexart() {
		return Indexart;
	}
	public void setIndexart(String indexart) {
		Indexart = indexart;
	}
}
