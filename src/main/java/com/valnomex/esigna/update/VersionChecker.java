package com.valnomex.esigna.update;

import com.valnomex.esigna.api.config.PropertiesManager;

/**
 * Comprueba la versi&oacute;n con la actual del servidor WebService.
 */
public final class VersionChecker {

    /** Path al servicio de actualizaci&oacute;n. */
    private static String servicePath;

    /** Nombre del servicio de actualizaci&oacute;n. */
    private static String serviceName;

    /** Servidor donde se aloja el servicio. **/
    private static String serverHost;

    /** Puerto del servidor donde se aloja el servicio. **/
    private static String servicePort;

    /** Nombre de la aplicaci&oacute;n. */
    private static String appName;

    /** Versi&oacute;n de la aplicaci&oacute;n. */
    private static String appVersion;
    
    /** URL del servicio WS del servidor. */
    private static String endpointUrl = "";

    /**
     * Constructor. Lee la configuraci&oacute;n del servicio.
     * 
     * @param applicationName
     *            Nombre de la aplicaci&oacute;n
     * @param appVer
     *            Versi&oacute;n de la aplicaci&oacute;n
     */
    public VersionChecker(String applicationName, String appVer) {
        // These fields are static, so each new instance replaces the configuration used by every
        // caller, including the static isLatestVersion.
        appName = applicationName;
        appVersion = appVer;
        serverHost = PropertiesManager.getProperty("application", "serverWS", null, false);
        servicePort = PropertiesManager.getProperty("application", "portWS", null, false);
        servicePath = PropertiesManager.getProperty("application", "pathWS", null, false);
        serviceName = PropertiesManager.getProperty("application", "nameWS", null, false);
    }

    /**
     * Comprueba el &uacute;ltimo n&uacute;mero de la versi&oacute;n de esta aplicaci&oacute;n.
     * 
     * @return <code>true</code> si es la &uacute;ltima versi&oacute;n de la aplicaci&oacute;n,
     *         <code>false</code> si no.
     */
    public static Boolean isLatestVersion() {
        // Defaults to true, so any failure, such as missing configuration, a malformed URL or an
        // unreachable server, reports the installed version as the latest.
        Boolean result = true;

        // Creamos el cliente de SOAP. Usamos la biblioteca Axis.
        try {
            endpointUrl = serverHost + ":" + servicePort + "/" + servicePath + "/" + serviceName;
            org.apache.axis.client.Service service = new org.apache.axis.client.Service();
            org.apache.axis.client.Call call1 = (org.apache.axis.client.Call) service.createCall();
            call1.setTargetEndpointAddress(new java.net.URL(endpointUrl));
            call1.setOperationName("isLatestVersion");

            // Inicializa los parámetros necesarios
            call1.addParameter("aplicacion", org.apache.axis.Constants.XSD_STRING,
                    javax.xml.rpc.ParameterMode.IN);
            // The values passed to invoke must follow the order in which the parameters are added
            // here.
            call1.addParameter("version", org.apache.axis.Constants.XSD_STRING,
                    javax.xml.rpc.ParameterMode.IN);
            call1.setReturnType(org.apache.axis.Constants.XSD_BOOLEAN);
            // Realiza la llamada al método registrado
            result = (Boolean) call1.invoke(new Object[] { appName, appVersion });
        } catch (Exception e) {
            // Procesa el error en caso de ocurrir
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Consulta la última versión de esta aplicación.
     * 
     * @return Cadena con la versión; cadena vacía si hay algún error en la conexión.
     */
    public final String getNewVersion() {
        // Stays empty when the call fails; the error is only printed.
        String newVersion = "";
        // Creamos el cliente de SOAP. Usamos la biblioteca Axis.
        try {
            endpointUrl = serverHost + ":" + servicePort + "/" + servicePath + "/" + serviceName;
            org.apache.axis.client.Service service = new org.apache.axis.client.Service();
            org.apache.axis.client.Call call1 = (org.apache.axis.client.Call) service.createCall();
            call1.setTargetEndpointAddress(new java.net.URL(endpointUrl));
            call1.setOperationName("getNewVersion");

            // Inicializa los parámetros necesarios
            call1.addParameter("aplicacion", org.apache.axis.Constants.XSD_STRING,
                    javax.xml.rpc.ParameterMode.IN);
            call1.addParameter("version", org.apache.axis.Constants.XSD_STRING,
                    javax.xml.rpc.ParameterMode.IN);
            call1.setReturnType(org.apache.axis.Constants.XSD_STRING);
            // Realiza la llamada al método registrado
            newVersion = (String) call1.invoke(new Object[] { appName, appVersion });
        } catch (Exception e) {
            // Procesa el error en caso de ocurrir
            e.printStackTrace();
        }

        return newVersion;
    }
}
