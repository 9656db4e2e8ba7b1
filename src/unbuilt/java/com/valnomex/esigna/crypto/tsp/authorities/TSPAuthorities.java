/*
 * Maps a TSA source name to a numeric code held as a string, from "0" to "3". Null, empty and
 * unrecognised names all yield "0".
 */
package com.valnomex.esigna.crypto.tsp.authorities;

/**
 * Control de las autoridades TSA
 * 
 */
public class TSPAuthorities {
	/**
	 * Asigna un codigo a las fuentes TSA
	 */
	public static String getAuthorityCode(String tsasource){
		String codeTSA = "0";
		if(tsasource==null || tsasource.equals(""))
			return codeTSA;
		
		// Both sides are lowercased before comparing, so an upper-case spelling of a listed name
		// gets that name's code. One listed name maps explicitly to "0", the same result as an
		// unknown name.
		if(tsasource.toLowerCase().equals("camerfirma".toLowerCase()))
			codeTSA = "1";
		else if(tsasource.toLowerCase().equals("gse".toLowerCase()))
			codeTSA = "1";
		else if(tsasource.toLowerCase().equals("camerfirmaTSU1".toLowerCase()))
			codeTSA = "1";
		else if(tsasource.toLowerCase().equals("camerfirmaTSU2".toLowerCase()))
			codeTSA = "1";
		else if(tsasource.toLowerCase().equals("camerfirma_test".toLowerCase()))
			codeTSA = "1";
		else if(tsasource.toLowerCase().equals("accv".toLowerCase()))
			codeTSA = "0";
		else if(tsasource.toLowerCase().equals("accv_premium".toLowerCase()))
			codeTSA = "1";
		else if(tsasource.toLowerCase().equals("fnmt_ape".toLowerCase()))
			codeTSA = "2";
		else if(tsasource.toLowerCase().equals("fnmt".toLowerCase()))
			codeTSA = "2";
		else if(tsasource.toLowerCase().equals("tsarroba".toLowerCase()))
			codeTSA = "2";
		else if(tsasource.toLowerCase().equals("dummytsa".toLowerCase()))
			codeTSA = "1";
		else if(tsasource.toLowerCase().equals("certicamarapre".toLowerCase()))
			codeTSA = "3";
		else if(tsasource.toLowerCase().equals("certicamarapro".toLowerCase()))
			codeTSA = "3";
		
		// Still "0" here when no branch matched.
		return codeTSA;
		
	}
}
