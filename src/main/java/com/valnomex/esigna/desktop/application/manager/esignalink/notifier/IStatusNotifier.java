/*
 * Contract for passing a token's new client status on, implemented by a server notifier and a
 * socket notifier.
 */
package com.valnomex.esigna.desktop.application.manager.esignalink.notifier;

import com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientStatus;

public interface IStatusNotifier {
	
	
	public void updateStatus(String token, ClientStatus status) throws Exception;

}
