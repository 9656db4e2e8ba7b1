/*
 * Starts a LicenseServer on a free local port and points the licence request and generator WSDL
 * settings of the "service" cache at it. It then checks that LicenseClient.requestLicense fails
 * with a LicenseFileException carrying MSG_NO_PENDING_REQUEST. The server is stopped in finally,
 * so a failed assertion does not leave it listening.
 */
package com.valnomex.esigna.license.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.crypto.messages.ErrorMessages;
import com.valnomex.esigna.crypto.messages.license.exceptions.LicenseFileException;
import com.valnomex.esigna.license.server.LicenseServer;

/**
 * A licence request reaches the licence server stand-in, found through the "service" settings, and is refused.
 */
class LicenseClientTest {

	@Test
	void licenceRequestIsRefused() throws Exception {
		int port;
		// A socket on port 0 is opened and closed only to get a free port number for the server.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		LicenseServer server = new LicenseServer();
		String url = server.start(port, "/axis2/services");
		try {
			// Both settings point at the same server, and the path suffix picks the service whose
			// WSDL is read.
			PropertiesManager.setPropertyInCache("service", "licenseRequestServices", url + "/LicenseRequestService?wsdl", null);
			PropertiesManager.setPropertyInCache("service", "licenseGeneratorServices", url + "/LicenseGeneratorService?wsdl", null);
			LicenseClient client = new LicenseClient();
			LicenseFileException refused = assertThrows(LicenseFileException.class,
					() -> client.requestLicense("0001", LicenseClient.typeCodeA, "MIIBcertificado", null, null, null, null, false));
			// The exception carries the server's refusal as its message.
			assertEquals(ErrorMessages.MSG_NO_PENDING_REQUEST, refused.getMessage());
		} finally {
			server.stop();
		}
	}
}
