/*
 * Stands in for the Entrust Java Toolkit (proprietary), whose CAPI classes reach the Windows
 * certificate store through a native library. That store is not here: opening it or loading the
 * library fails, and the callers report the Windows store as unavailable.
 */
package com.entrust.toolkit;

public class JniInitializer {

	public static void initializeCapi(String libraryPath) throws Exception {
		throw new UnsupportedOperationException("La libreria CAPI de Entrust no esta instalada en " + libraryPath);
	}
}
