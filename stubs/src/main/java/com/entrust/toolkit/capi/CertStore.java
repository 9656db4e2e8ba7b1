/*
 * Stands in for the Entrust Java Toolkit (proprietary), whose CAPI classes reach the Windows
 * certificate store through a native library. That store is not here: opening it or loading the
 * library fails, and the callers report the Windows store as unavailable.
 */
package com.entrust.toolkit.capi;

public class CertStore {

	public static CertStore openStore(int provType, int encoding, Object provider, int flags, String name) {
		throw new UnsupportedOperationException("El almacen de certificados de Windows (" + name + ") no esta disponible");
	}

	public CertContext enumCertificatesInStore(CertContext previous) {
		return null;
	}
}
