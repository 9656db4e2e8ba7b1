/*
 * Stands in for the Entrust Java Toolkit (proprietary), whose CAPI classes reach the Windows
 * certificate store through a native library. That store is not here: opening it or loading the
 * library fails, and the callers report the Windows store as unavailable.
 */
package com.entrust.toolkit.capi;

public class CryptKeyProvInfo {

	private final String providerName;

	public CryptKeyProvInfo(String providerName) {
		this.providerName = providerName;
	}

	public String getProviderName() {
		return providerName;
	}
}
