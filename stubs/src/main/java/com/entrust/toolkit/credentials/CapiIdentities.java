/*
 * Stands in for the Entrust Java Toolkit (proprietary), whose CAPI classes reach the Windows
 * certificate store through a native library. That store is not here: opening it or loading the
 * library fails, and the callers report the Windows store as unavailable.
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.capi.CertStore;
import com.entrust.toolkit.capi.CertStoreProvType;

public class CapiIdentities {

	/** The identity whose certificate the filter accepts, from the Windows "My" store. */
	public static CapiIdentity findIdentity(CapiCertFilter filter) {
		CertStore.openStore(CertStoreProvType.CERT_STORE_PROV_SYSTEM, 0, null, 0, "My");
		return null;
	}
}
