/*
 * Stand-in for the platform's TokenService SOAP server (service TokenServiceService, port
 * TokenServicePort), which is not part of this product. It runs on this machine: the clients find
 * it through the "esigna" setting "tvendpoint" (its address plus "?wsdl").
 */
package com.valnomex.esigna.plataforma.tokenvalidation.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;

import com.valnomex.esigna.plataforma.tokencheck.client.runtime.AppStatus;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientRequest;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientStatus;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.TokenService;

/**
 * Issues tokens, validates only the tokens it issued and keeps, per token, the last status a client
 * sent for it.
 */
@WebService(serviceName = "TokenServiceService", portName = "TokenServicePort",
        targetNamespace = "http://tokenvalidation.plataforma.esigna.valnomex.com/",
        endpointInterface = "com.valnomex.esigna.plataforma.tokencheck.client.runtime.TokenService")
public class TokenServiceServer implements TokenService {

    public static final String DEFAULT_ADDRESS = "http://localhost:8084/TokenService/TokenService";

    private final Map<String, ClientRequest> requests = new ConcurrentHashMap<String, ClientRequest>();
    private Endpoint endpoint;

    /** Publishes the service at the given http://localhost address; the WSDL is at address + "?wsdl". */
    public static TokenServiceServer start(String address) {
        TokenServiceServer server = new TokenServiceServer();
        server.endpoint = Endpoint.publish(address, server);
        return server;
    }

    public void stop() {
        endpoint.stop();
    }

    /** Issues a new token for a request of the given action on the given page. */
    public String issueToken(String action, String url) {
        ClientRequest request = new ClientRequest();
        request.setToken(UUID.randomUUID().toString());
        request.setAction(action);
        request.setUrl(url);
        ClientStatus status = new ClientStatus();
        status.setAppStatus(AppStatus.REQUESTED);
        request.setStatus(status);
        requests.put(request.getToken(), request);
        return request.getToken();
    }

    @Override
    public ClientRequest tokenRequestValidator(String token) {
        return issued(token);
    }

    @Override
    public ClientRequest tokenUpdateStatus(String token, ClientRequest clientRequest) {
        ClientRequest request = issued(token);
        if (clientRequest == null || clientRequest.getStatus() == null) {
            throw new WebServiceException("Falta el estado del token " + token);
        }
        request.setStatus(clientRequest.getStatus());
        return request;
    }

    private ClientRequest issued(String token) {
        ClientRequest request = token == null ? null : requests.get(token);
        if (request == null) {
            throw new WebServiceException("Token no emitido: " + token);
        }
        return request;
    }

    public static void main(String[] args) {
        String address = args.length > 0 ? args[0] : DEFAULT_ADDRESS;
        TokenServiceServer server = start(address);
        System.out.println("TokenService en " + address + "?wsdl, token emitido: " + server.issueToken("sign", "http://localhost/"));
    }
}
