package com.valnomex.esigna.api.util;

/**
 * Descifrado de los valores cifrados de la configuracion (contraseñas de base de datos).
 */
public class CryptoToolbox {

	/**
	 * Descifra un valor cifrado con el esquema de la configuracion ({@link StringToolbox#Encrypt}).
	 * 
	 * @param value valor cifrado
	 * @return valor en claro
	 */
	public static String Decrypt(String value) {
		return StringToolbox.Decrypt(value);
	}
}
