/*
 * Asks a remote SOAP service, through Apache Axis, whether an application version is the latest
 * and what the newer version is. The endpoint parts are read once from the application properties
 * when the class loads. Each query rebuilds the URL as server:port/path/name into the shared
 * static WS field, then sends the application id and version set through the constructor or the
 * setters. A failed call is printed and the method returns its default: true for the check, an
 * empty string for the new version.
 */
package com.valnomex.esigna.update;

import com.valnomex.esigna.api.config.PropertiesManager;

public class Update implements UpdateInt
{
      private String aplicacion;
    private String vers;
    private static String server;
    private static String port;
    private static String path;
    private static String wservice;
    /**
     * Runs once at class load, so property changes made later are not seen by any query.
     */
    static
    {
        server = PropertiesManager.getProperty("application", "serverWS", null, false);
        port = PropertiesManager.getProperty("application", "portWS", null, false);
        path = PropertiesManager.getProperty("application", "pathWS", null, false);
        wservice = PropertiesManager.getProperty("application", "nameWS", null, false);
    }
    /**
     * Shared by all instances and overwritten by each query, so it only holds the last URL built.
     */
    private static String WS = "" ; 

    public Update()
    {

    }

    public Update(String aplicacion,String vers){
        this.aplicacion=aplicacion;
        this.vers=vers;
    }

    public Boolean isLatestVersion() throws Exception {
        // Kept when the call throws, so a failed check reports the version as the latest.
        Boolean rtn = true ;
        try
        {
            WS = server + ":" + port + "/" + path + "/" + wservice;
            org.apache.axis.client.Service service = new org.apache.axis.client.Service();

            org.apache.axis.client.Call call = (org.apache.axis.client.Call) service.createCall();

            call.setTargetEndpointAddress( new java.net.URL(WS) );
            call.setOperationName( "isLatestVersion" );
            // Parameter names and order must match the remote operation; invoke passes aplicacion
            // then vers in this same order.
            call.addParameter("aplicacion",org.apache.axis.Constants.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
            call.addParameter("version",org.apache.axis.Constants.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
            call.setReturnType( org.apache.axis.Constants.XSD_BOOLEAN );

            //invoke the call on the remote service
            rtn = (Boolean)call.invoke(new Object[] { aplicacion,vers } );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rtn;
    }

    public String getNewVersion() throws Exception {
        // Returned unchanged when the call throws.
        String rtn = "" ;
        try
        {
            WS = server + ":" + port + "/" + path + "/" + wservice;
            org.apache.axis.client.Service service = new org.apache.axis.client.Service();

            org.apache.axis.client.Call call = (org.apache.axis.client.Call) service.createCall();

            call.setTargetEndpointAddress( new java.net.URL(WS) );
            call.setOperationName( "getNewVersion" );
            call.addParameter("aplicacion",org.apache.axis.Constants.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
            call.addParameter("version",org.apache.axis.Constants.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
            call.setReturnType( org.apache.axis.Constants.XSD_STRING );

            //invoke the call on the remote service
            rtn = (String)call.invoke(new Object[] { aplicacion,vers } );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rtn;
    }

    public void setApplication(String applicationID) {
        this.aplicacion = applicationID;
    }

    public void setVersion(String version) {
        this.vers=version;
    }

}
