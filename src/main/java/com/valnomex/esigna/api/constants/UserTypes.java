package com.valnomex.esigna.api.constants;

/**
 * Esta clase contiene las diferentes constantes de los tipos de usuario que se manejan en el sistema.
 */
public class UserTypes {
	/** Usuario de eSigna */
	public static final int ESIGNA_USER = 1;
	/** Cuenta de cliente */ 
	public static final int CLIENT_ACCOUNT = 2;
	/** Constante que identifica un contacto de un proveedor */
	public static final int CONTACT_PROVIDER = 6;
}
