/*
 * Mutable global string holders with empty defaults; entidad holds the text "false", not a
 * boolean.
 */
package com.valnomex.esigna.api.crypto.signature;

public final class Constants {
	public static String CIF = "";
	public static String NIF = "";
	public static String CN = "";
	public static String id = "";
	
	public static String entidad = "false";
	
	private Constants(){}
}
