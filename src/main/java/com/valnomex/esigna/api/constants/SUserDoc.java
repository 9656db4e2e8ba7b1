package com.valnomex.esigna.api.constants;

/**
 * Clase que alberga las definiciones de las constantes de eSignaUserDoc.<br>
 * Para evitar solapamientos de códigos con otros servicios se ha
 * definido el número de servicio '04'
 */

public class SUserDoc {

    /** Código de servicio **/
    public static final String SERVICE = "04";

}
