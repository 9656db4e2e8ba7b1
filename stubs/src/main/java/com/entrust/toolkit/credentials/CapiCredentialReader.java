/*
 * Stands in for the Entrust Java Toolkit (proprietary), whose CAPI classes reach the Windows
 * certificate store through a native library. That store is not here: opening it or loading the
 * library fails, and the callers report the Windows store as unavailable.
 */
package com.entrust.toolkit.credentials;

public class CapiCredentialReader {

	private final CapiIdentity identity;

	public CapiCredentialReader(CapiIdentity identity) {
		this.identity = identity;
	}

	public void read() {
		if (identity == null) {
			throw new IllegalStateException("No se ha encontrado la identidad en el almacen de Windows");
		}
	}
}
