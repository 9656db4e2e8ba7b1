/*
 * Abstract serializable base; initializeDocument calls Loader.loadCertificates every time, without
 * the isInitialized check that padData makes.
 */
package com.valnomex.esigna.api.crypto.signature;

import java.io.Serializable;

public abstract class ESignFactory
    implements Serializable {

	public void initializeDocument() throws Throwable {
        Loader.loadCertificates();      
	}

}
