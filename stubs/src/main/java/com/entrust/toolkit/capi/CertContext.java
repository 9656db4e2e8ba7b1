/*
 * Stands in for the Entrust Java Toolkit (proprietary), whose CAPI classes reach the Windows
 * certificate store through a native library. That store is not here: opening it or loading the
 * library fails, and the callers report the Windows store as unavailable.
 */
package com.entrust.toolkit.capi;

public class CertContext {

	private final byte[] certBytes;

	public CertContext(byte[] certBytes) {
		this.certBytes = certBytes;
	}

	public byte[] getCertBytes() {
		return certBytes;
	}

	public Object getCertificateProperty(int propertyId) {
		return null;
	}
}
