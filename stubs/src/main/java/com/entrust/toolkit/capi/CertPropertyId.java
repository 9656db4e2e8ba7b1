/*
 * Stands in for the Entrust Java Toolkit (proprietary), whose CAPI classes reach the Windows
 * certificate store through a native library. That store is not here: opening it or loading the
 * library fails, and the callers report the Windows store as unavailable.
 */
package com.entrust.toolkit.capi;

public class CertPropertyId {

	public static final int CERT_KEY_PROV_INFO_PROP_ID = 2;
	public static final int CERT_FRIENDLY_NAME_PROP_ID = 11;
}
