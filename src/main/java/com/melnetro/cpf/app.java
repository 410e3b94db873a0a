package com.melnetro.cpf;

/**
 * Data holder for one of the maker's apps, as read from the apps-info server and dbapps.db. The
 * status is "0" for new, "1" for seen and "2" for updated.
 */
public class app {
	private String Nombre;
	private String Version;
	private String Codigoversion;
	private String Url;
	private String Descripcion;
	private String Status;
	public String getNombre() {
		return Nombre;
	}
	public void setNombre(String nombre) {
		Nombre = nombre;
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public String getCodigoversion() {
		return Codigoversion;
	}
	public void setCodigoversion(String codigoversion) {
		Codigoversion = codigoversion;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public String getDescripcion() {
		return Descripcion;
	}
	public void setDescripcion(String descripcion) {
		Descripcion = descripcion;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
}
