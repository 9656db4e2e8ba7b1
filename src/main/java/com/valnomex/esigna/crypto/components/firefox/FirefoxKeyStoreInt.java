package com.valnomex.esigna.crypto.components.firefox;

import java.util.Map;

/**
 * Interface to represent all OS dependent behavior necessary for instance to
 * create a Key Store using PKCS#11 configuration of Mozilla Firefox to access
 * to external token devices.
 *
 */
public interface FirefoxKeyStoreInt
{
	/**
	 * Get firefox profile folder
	 *
	 * @return Firefox profile folder
	 */
	public String getFirefoxProfileFolder();

	/**
	 * Folder in which the NSS library is looked up. The Windows implementation ends it with a
	 * backslash, or returns null when the folder is not found.
	 */
	public String getNSSLibraryPath();

	public Map< String, NSSExternalModule> getNSSExternalTokenMap();

}
