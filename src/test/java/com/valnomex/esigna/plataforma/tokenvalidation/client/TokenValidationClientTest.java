/*
 * Starts one token service server for the whole class and points the client at its WSDL through
 * the cached esigna setting tvendpoint. The static server and client are then shared by every
 * test. Tokens the server issues validate with their action and a REQUESTED status. Tokens it
 * never issued fail with SOAP faults on both calls. A status sent with updateTokenStatus is what a
 * later validation returns. Each test issues its own token, so no test depends on another's
 * results.
 */
package com.valnomex.esigna.plataforma.tokenvalidation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;

import javax.xml.ws.soap.SOAPFaultException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.AppStatus;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientRequest;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientStatus;
import com.valnomex.esigna.plataforma.tokenvalidation.server.TokenServiceServer;

class TokenValidationClientTest {

    static TokenServiceServer server;
    static TokenValidationClient client;

    @BeforeAll
    static void startService() throws Exception {
        int port;
        // Port 0 lets the system choose a free port; the socket is closed again so the server can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String address = "http://localhost:" + port + "/TokenService/TokenService";
        // The same address is used to start the server and, with ?wsdl, as the client's setting.
        server = TokenServiceServer.start(address);
        // The client reads its endpoint from the esigna setting tvendpoint.
        PropertiesManager.setPropertyInCache("esigna", "tvendpoint", address + "?wsdl", null);
        // The endpoint setting is cached before the client is built.
        client = new TokenValidationClient(null);
    }

    @AfterAll
    static void stopService() {
        // Stops the shared server once every test has run.
        server.stop();
    }

    @Test
    void validatesIssuedToken() throws Exception {
        // The returned token string is the only handle to the issued request in the calls that
        // follow.
        String token = server.issueToken("sign", "http://portal.example.org/doc/1");

        ClientRequest request = client.validateTokenRequest(token);

        assertEquals(token, request.getToken());
        assertEquals("sign", request.getAction());
        // A token that has not been updated yet reports REQUESTED.
        assertEquals(AppStatus.REQUESTED, request.getStatus().getAppStatus());
    }

    @Test
    void refusesUnknownToken() {
        // Neither call gets a token the server issued, so each fails with a SOAP fault instead of
        // returning a request.
        assertThrows(SOAPFaultException.class, () -> client.validateTokenRequest("no-emitido"));
        assertThrows(SOAPFaultException.class, () -> client.updateTokenStatus("no-emitido", new ClientRequest()));
    }

    @Test
    void updatedStatusIsKeptForTheToken() throws Exception {
        String token = server.issueToken("sign", "http://portal.example.org/doc/2");
        ClientStatus status = new ClientStatus();
        status.setAppStatus(AppStatus.SUCCESS);
        status.setStatusCode(200);
        status.setStatusMessage("Documento firmado");
        // The serialized response is compared as an opaque string, character for character.
        status.setSerializedObjectResponse("PGZpcm1hLz4=");
        ClientRequest sent = new ClientRequest();
        sent.setStatus(status);

        client.updateTokenStatus(token, sent);

        // Reads the status back through validation, not through the update call, so it shows the
        // server kept what was sent.
        ClientStatus kept = client.validateTokenRequest(token).getStatus();
        assertEquals(AppStatus.SUCCESS, kept.getAppStatus());
        assertEquals(200, kept.getStatusCode());
        assertEquals("Documento firmado", kept.getStatusMessage());
        assertEquals("PGZpcm1hLz4=", kept.getSerializedObjectResponse());
    }
}
