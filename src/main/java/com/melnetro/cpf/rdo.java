/*
 * Plain holder for one result entry: a law, an article, a description and an index, each a string
 * set through the constructor or the setters.
 */
package com.melnetro.cpf;

public class rdo {
	private String Ley;
	private String Art;
	private String Descripcion;
	private String Index;
	
	public rdo(){
		
	}
	/**
	 * Index is not taken here and stays null until setIndex is called.
	 */
	public rdo(String ley, String art, String descripcion ){
		this.Ley = ley;
		this.Art = art;
		this.Descripcion = descripcion;
		
	}
	
	public void setLey(String ley){
		this.Ley = ley;
	}
	
	public String getLey(){
		return Ley;
	}
	public void setArt(String art){
		this.Art = art;
	}
	
	public String getArt(){
		return Art;
	}
	public void setDescripcion(String descripcion){
		this.Descripcion = descripcion;
	}
	
	
	public String getDescripcion(){
		return Descripcion;
	}
	public void setIndex(String index){
		this.Index = index;
	}
	
	
	public String getIndex(){
		return Index;
	}
}
