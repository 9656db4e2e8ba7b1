/*
 * Forwards a token's status to the token validation service. Each update wraps the status in a new
 * client request and sends it through the injected client, and any exception from that call
 * reaches the caller.
 */
package com.valnomex.esigna.desktop.application.manager.esignalink.notifier;

import com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientRequest;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientStatus;
import com.valnomex.esigna.plataforma.tokenvalidation.client.TokenValidationClient;

public class ServerNotifier implements IStatusNotifier {
	
	private TokenValidationClient tokenValidationClient;
	
	public ServerNotifier(TokenValidationClient tokenValidationClient) {
		this.tokenValidationClient = tokenValidationClient;
	}

	@Override
	public void updateStatus(String token, ClientStatus status) throws Exception {
		ClientRequest request = new ClientRequest();
		request.setStatus(status);
		tokenValidationClient.updateTokenStatus(token, request);
	}

}
