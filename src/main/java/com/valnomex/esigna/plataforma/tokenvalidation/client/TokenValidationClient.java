/*
 * Validates a token or updates its status through a generated service stub, which each call builds
 * lazily on first use. The URL comes from the constructor or, if null, from the
 * "esigna"/"tvendpoint" property, and is stored back into endpoint.
 */
package com.valnomex.esigna.plataforma.tokenvalidation.client;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientRequest;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.TokenServiceService;

import java.net.URL;

public class TokenValidationClient {

    public static final String TOKEN_VALIDATION_SERVICE = "/TokenService?wsdl";
    private URL endpoint;
    /**
     * Stays null until the first successful initialize, then is reused by every later call.
     */
    private TokenServiceService service;
    
    private final static LogToolbox log = LogToolbox.createLogInstance(TokenValidationClient.class.getName());

    
    public TokenValidationClient(URL endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * A missing property or malformed URL is logged and rethrown, leaving service null so the next
     * call retries.
     */
    private void initialize() throws Exception{
        try {
            if (endpoint == null) {
                // Fall back to the configured endpoint when none was given
                String endpointStr = PropertiesManager.getProperty("esigna", "tvendpoint");
                if (endpointStr == null) {
                    throw new Exception("Error no se ha establecido endpoint");
                }
                endpoint = new URL(endpointStr);

            }
            service = new TokenServiceService(endpoint);
        } catch (Exception ex) {
            log.error("Error inicializar cliente TokenCheckClient", ex);
            throw ex;
        }
    }

    public ClientRequest validateTokenRequest(String token) throws Exception{

        if(service == null){
            initialize();
        }
        
        return service.getTokenServicePort().tokenRequestValidator(token);
    }
    
    public ClientRequest updateTokenStatus(String token, ClientRequest clientRequest) throws Exception {
        
        if(service == null){
            initialize();
        }
        
        ClientRequest serverClientrequest = service.getTokenServicePort().tokenUpdateStatus(token, clientRequest);
        
        return serverClientrequest;
    }

    public URL getEndpoint() {
        return endpoint;
    }

    /**
     * Has no effect once service is built, since initialize runs only while service is null.
     */
    public void setEndpoint(URL endpoint) {
        this.endpoint = endpoint;
    }
    
}
