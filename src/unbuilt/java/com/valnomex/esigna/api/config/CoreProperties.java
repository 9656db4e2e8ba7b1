package com.valnomex.esigna.api.config;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;

public class CoreProperties {
    // Nombre del archivo de configuración encriptado
    private static String configFile = "enc";
    /**
     * Shared by all instances; every constructor call reloads it from configFile.
     */
    private static SConfigProperties config = new SConfigProperties();
    private static final EsignaLogger logger = EsignaLogger.getLogger2(CoreProperties.class
            .getName());

    /**
     * Lee los datos del archivo de configuración
     */
    public CoreProperties() {
        // Failures are only logged. Until a load succeeds, every getter returns the empty string.
        try {
            config.loadConfig(configFile);
        } catch (Exception e) {
            logger.error2("[CoreProperties]Error cargando configuración.", e);
        }
    }

    /**
     * Retorna la ruta del certificado con el que se firma el documento
     * 
     * @param root
     *            identificador que se compara con el valor interno
     * @return la ruta del certificado a usar
     */
    public static String getP12Path(final String root) {

        String value = "";

        // A root equal to this fixed constant yields the literal INTERNO instead of the configured
        // path. A null root throws NullPointerException.
        if (root.equals("REVNTw==")) {
            value = "INTERNO";
        } else {
            value = config.getValue("p12");
        }

        return value;
    }

    /**
     * Retorna la clave de acceso al certificado
     * 
     * @param root
     *            identificador que se compara con el valor interno
     * @return clave de acceso al certificado
     */
    public static String getP12Password(final String root) {

        String value = "";

        // Same rule as getP12Path: the fixed constant yields INTERNO, anything else the configured
        // p12Pass.
        if (root.equals("REVNTw==")) {
            value = "INTERNO";
        } else {
            value = config.getValue("p12Pass");
        }

        return value;
    }

    /**
     * Retorna el número de facturas configurado
     * 
     * @return número de facturas
     */
    public static String getInvoiceCount() {

        return config.getValue("numfacturas");
    }

    public static String getFingerprintAC() {
        return config.getValue("FingerAC");
    }

    public static String getFingerprintChamber() {
        return config.getValue("FingerChamber");
    }

    public static String getLicense() {
        return config.getValue("license");
    }

    public static String getLicenseId() {
        return config.getValue("idlic");
    }

    public static String getPreLicense() {
        // Ruta base tomada de la propiedad de sistema exepath o, si falta, de user.dir
        String preLicense = config.getValue("prelic");
        String basePath = System.getProperty("exepath");

        // A value containing ':' is taken as already absolute and returned unchanged. Other values
        // are joined to the base path.
        if (preLicense != null && preLicense.indexOf(':') == -1) {
            if (basePath == null) {
                basePath = System.getProperty("user.dir");
            }

            if (basePath != null) {
                // Drops a trailing wrapper folder (any case) and the separator before it, e.g.
                // /opt/app/wrapper becomes /opt/app.
                if (basePath.toLowerCase().endsWith("wrapper")) {
                    basePath = basePath.substring(0, basePath.toLowerCase().lastIndexOf("wrapper")
                            - 1);
                }

                preLicense = FileUtils.joinPaths(basePath, preLicense);
            }
        }

        return preLicense;
    }
}
