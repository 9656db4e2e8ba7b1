/*
 * Stands in for the Entrust Java Toolkit (proprietary), whose CAPI classes reach the Windows
 * certificate store through a native library. That store is not here: opening it or loading the
 * library fails, and the callers report the Windows store as unavailable.
 */
package com.entrust.toolkit;

import com.entrust.toolkit.credentials.CapiCredentialReader;

import java.security.PrivateKey;

public class User {

	private boolean loggedIn;

	public void login(CapiCredentialReader reader, Object password) throws Exception {
		reader.read();
		loggedIn = true;
	}

	public PrivateKey getUserPrivateKey(iaik.x509.X509Certificate cert) throws Exception {
		if (!loggedIn) {
			throw new IllegalStateException("Usuario no identificado");
		}
		throw new UnsupportedOperationException("El almacen de Windows no esta disponible");
	}
}
