package com.valnomex.esigna.api.constants;

/**
 * <p>
 * Clase que se utiliza para centralizar los elementos constantes en la
 * presentación.
 * </p>
 * 
 * @category Constants
 * 
 */
public final class AppInfo {

    /**
     * Mutable statics shared by the whole presentation; a change is seen by every caller.
     */
    public static String appName = "eSigna";
    public static String subtitle = "";
    public static String logoText = "";
    public static String module = "Gestión";
    public static String footer = "";
    public static String copyright= "";
}
