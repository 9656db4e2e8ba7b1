/*
 * Loads a native library and reads proxy host, port, user, password and exceptions from it as
 * strings; the library must be loaded by a constructor before any native getter is called.
 */
package com.valnomex.esigna.wrapper;

import java.io.File;

public class ProxyWrapper {

	private final static String PROXY_DLL = "ProxyWrapper.dll";

	public ProxyWrapper() {
		checkProxyDll();
	}
	
	/**
	 * System.load requires an absolute file path.
	 */
	public ProxyWrapper(String dllPath) {
		try {
			System.load(dllPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public native String getProxyHost();

	public native String getProxyPort();

	public native String getProxyUser();

	public native String getProxyPassword();

	public native String getProxyExceptions();

	// Loads the native library from the "lib" folder of the working directory
	private static void checkProxyDll() {
        try {
            // With working directory /app this gives /app/lib/ProxyWrapper.dll.
            String pDir = System.getProperty("user.dir") + File.separator + "lib" + File.separator + PROXY_DLL;
            System.load(pDir);
            // Reached only when the load returned without throwing.
            System.setProperty("loaded", "true");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
}
