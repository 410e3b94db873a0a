/*
 * Plain holder for a favourite: index, name, law and article, each a String with a getter and
 * setter and no checks.
 */
package com.melnetro.cpf;

public class favorito {
	private String Indice;
	private String Nombre;
	private String Ley;
	private String Artículo;
	public String getIndice() {
		return Indice;
	}
	public void setIndice(String indice) {
		Indice = indice;
	}
	public String getNombre() {
		return Nombre;
	}
	public void setNombre(String nombre) {
		Nombre = nombre;
	}
	public String getLey() {
		return Ley;
	}
	public void setLey(String ley) {
		Ley = ley;
	}
	public String getArtículo() {
		return Artículo;
	}
	public void setArtículo(String artículo) {
		Artículo = artículo;
	}
	
}
