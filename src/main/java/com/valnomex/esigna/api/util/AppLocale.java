/*
 * Holds the application's default Locale, es_ES, until a constructor call with a string such as
 * "ca_ES" replaces it in the shared static OTHER_IDIOMA, which every later getDefaultIdiona call
 * then returns.
 */
package com.valnomex.esigna.api.util;

import java.util.Locale;

public class AppLocale {
	
	public String idioma;
	public String localidad;
	// INIDOMAS Y PAISES
	public static final String CASTELLANO 	= "es_ES";
	public static final String CATALAN	= "ca_ES";
	private static Locale DEFAULT_IDIOMA = new Locale("es", "ES");
	private static Locale OTHER_IDIOMA = null;
	
	public AppLocale() {}
	
    /**
     * Splits at the last underscore. A string with no underscore makes substring throw.
     */
    public AppLocale(String idioma) {
    	String id 		= idioma.substring(0,idioma.lastIndexOf('_'));
    	String loc 		= idioma.substring(idioma.lastIndexOf('_')+1,idioma.length());
    	AppLocale.OTHER_IDIOMA = new Locale(id,loc);
    }
    
	public static Locale getDefaultIdiona(){
		Locale rtn = null;
		if (AppLocale.OTHER_IDIOMA != null)		
			rtn = AppLocale.OTHER_IDIOMA;
		else 
			rtn = AppLocale.DEFAULT_IDIOMA;
		return rtn;
	}
}
