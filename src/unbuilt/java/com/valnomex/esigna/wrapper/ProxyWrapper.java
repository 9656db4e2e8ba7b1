/*
 * Unpacks a gzip-compressed native library bundled with the class into a folder under the user's
 * home, and loads it with System.load so the native proxy getters can run. A static block computes
 * the checksum of the bundled copy once, when the class loads. checkProxyDll compares that
 * checksum with the file on disk and rewrites the file when it is missing or different. It can
 * then ask a repository whether the library is current, and finally loads it.
 */
package com.valnomex.esigna.wrapper;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.desktop.application.manager.modules.util.DesktopUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Clase Proxy
 */
public class ProxyWrapper  {
		
	private static final String DOTDLL = ".dll";
	private static final String PROXYWRAPPER = "ProxyWrapper";
	private static final String PROXY_DLL = PROXYWRAPPER + DOTDLL;	
	
	/**
	 * Stays null when the resource can't be read or decompressed, which turns off the checksum
	 * comparison so an existing file is kept unchanged.
	 */
	private static String proxyWrapperCheckSum = null;
	
	private String dBaseURL;

	private static final LogToolbox log = LogToolbox.createLogInstance(ProxyWrapper.class.getName());
	
	static {		
		
		try (InputStream in = ProxyWrapper.class.getResourceAsStream("ProxyWrapper.gzip")) {
			byte[] proxyWrapperLibData = Conversions.decompress(in);
			if (proxyWrapperLibData != null) {
				proxyWrapperCheckSum = DesktopUtils.getCheckSum(proxyWrapperLibData);
			}			
		}  catch (Throwable t) {
			log.errorWithTrace("Error when loading proxyWrapper library", t);
		}		
	}
	
	public ProxyWrapper(String dBaseURL) {
		this.dBaseURL = dBaseURL;
	}
	   
	/**
	 * Like the other native getters, this needs the library loaded by checkProxyDll first, or the
	 * call throws UnsatisfiedLinkError.
	 */
	public native String getProxyHost();
	
	public native String getProxyPort();
	
	public native String getProxyUser();
	
	public native String getProxyPassword();
	
	public native String getProxyExceptions();
	
	
	/**
	 * Extraemos la librería nativa al directorio del usuario si falta o no coincide
	 * su checksum, y la cargamos
	 */
	public void checkProxyDll(String dBaseURL, boolean loadNativeLib)  {
		String userDir = System.getProperty("user.home");
		File proxyNativeLibFile;
		try {
			userDir += File.separator + ".esigna" + File.separator + "pkcs11";
			String pDir = userDir + File.separator + PROXY_DLL;
			// Starts true, so when no dBaseURL is given the library is loaded even if
			// loadNativeLib is false.
			boolean isUpdated = true;
			
			proxyNativeLibFile = new File(pDir);


			boolean updateByChecksum = false;
			if (proxyNativeLibFile.exists() && proxyWrapperCheckSum != null) {
				String actualCheckSum = DesktopUtils.getCheckSum(Conversions.getBytesFromFile(proxyNativeLibFile));
				if (actualCheckSum == null || !actualCheckSum.equals(proxyWrapperCheckSum)) {
					updateByChecksum = true;
				}
			}
			
			if (!proxyNativeLibFile.exists() || updateByChecksum) {
				log.debug("No existe " + proxyNativeLibFile.getAbsolutePath());
				if (!proxyNativeLibFile.getParentFile().exists()) { 
					proxyNativeLibFile.getParentFile().mkdirs();
				}
				try(InputStream in = ProxyWrapper.class.getResourceAsStream("ProxyWrapper.gzip")) {
					byte[] nativeLibData = Conversions.decompress(in);
					if (nativeLibData != null) {
						FileToolbox.saveToFile(proxyNativeLibFile.getAbsolutePath(), nativeLibData);
						log.debug("Guardamos " + proxyNativeLibFile.getAbsolutePath());
					} else {
						log.debug("Error al extraer " + PROXY_DLL);
					}
				}
			}								 

			// Uses the parameter, not the constructor-set field of the same name.
			if (dBaseURL != null && !dBaseURL.isEmpty()) {				
				isUpdated = CryptoUtils.checkUpdateNativeLibsRepositoryVersions(dBaseURL, new String[] {PROXYWRAPPER});

			}

			if (loadNativeLib || isUpdated) {
				System.load(pDir);
			}

		} catch (Throwable ex) {
            // Catching Throwable means a failed extraction, or an UnsatisfiedLinkError from
            // System.load, is logged and not passed to the caller.
            log.errorWithTrace("Error al cargar " + PROXY_DLL, ex);
		}	
	}	
	
}
