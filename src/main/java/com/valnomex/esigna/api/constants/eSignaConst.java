package com.valnomex.esigna.api.constants;

/**
 * Variables necesarias para el funcionamiento del esign
 */
public class eSignaConst {

	/**
	 * These are mutable statics shared across the JVM, so any assignment changes them for every
	 * caller.
	 */
	public static String MARCA = "eSigna";

	public static String PWD = "";

	public static String SIGNPWD = "";

	public static String PNAME = "Gestión";

	/** Identificador de aplicación (propiedad de sistema applicationId) */
	public static String APPID = "";

	/** Ruta del almacén PKCS#12 elegido por el usuario */
	public static String URLP12 = "";
	
	/** Ruta del almacén de certificados para el cliente ssl **/
	public static String ESIGNA_SSL_TRUSTSTORE_PATH = "";
	
	/** Contraseña del almacén de certificados para el cliente ssl **/
	public static String ESIGNA_SSL_TRUSTSTORE_PWD = "";
	
}
