/*
 * Stands in for the Entrust Java Toolkit (proprietary), whose CAPI classes reach the Windows
 * certificate store through a native library. That store is not here: opening it or loading the
 * library fails, and the callers report the Windows store as unavailable.
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.capi.CertContext;
import com.entrust.toolkit.capi.CertStore;

public interface CapiCertFilter {

	boolean acceptCertificate(CertContext context, CertStore store);
}
