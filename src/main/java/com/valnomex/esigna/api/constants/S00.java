package com.valnomex.esigna.api.constants;

/**
 * Clase que alberga las definiciones de las constantes más usadas.
 */

public class S00 {

	/** Código de servicio **/
    public static final String SERVICE = "00";
    
    /** Error: el usuario no tiene ningún visor ***/
    public static final int ERR_USER_NO_VIEWS = 22;
    
    /** Error: el certificado no está en la base de datos ***/
    public static final int ERR_CERT_NOT_DB = 14;
    
    /** Entorno en modo standalone */
    public static final int MODE_STANDALONE = 1;
    
    /** Entorno en modo aplicación */
    public static final int MODE_ASP = 2;
}
