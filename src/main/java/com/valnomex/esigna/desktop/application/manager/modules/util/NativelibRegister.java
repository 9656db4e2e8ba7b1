/*
 * Loads a native library by name with System.loadLibrary and logs any failure with its trace
 * instead of passing it on.
 */
package com.valnomex.esigna.desktop.application.manager.modules.util;

import com.valnomex.esigna.api.util.LogToolbox;

public class NativelibRegister {
	/**
	 * Log Toolbox
	 */
	private static LogToolbox log = LogToolbox.createLogInstance(NativelibRegister.class.getName());

	
	public static void registerNativeLib(String nativeLibName){
		try{
			System.loadLibrary(nativeLibName);	
		}catch (Throwable th) {
			// Throwable covers UnsatisfiedLinkError, which is an Error.
			log.errorWithTrace("Error al cargar libreria nativa : " + nativeLibName, th);
		}
		
	}
}
