package com.valnomex.esigna.desktop.application.manager.modules.util;

import com.valnomex.esigna.api.util.LogToolbox;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Utilidades para la lectura y consulta de ficheros JAR
 */
public class JarUtils {
	
	private static LogToolbox log = LogToolbox.createLogInstance(JarUtils.class.getName());
	
	/**
	 * Comprueba que el recurso buscado existe en los recursos del JAR suministrado
	 * 
	 * @param resource
	 * @param jarInputStream
	 * @return Bytes del recurso o <b>NULL</b> si no se encuentra
	 */
	public static byte[] checkResourceJar(String resource, InputStream jarInputStream) throws Throwable {
		
		ByteArrayOutputStream bout = null;
		byte[] resourceBytes = null;
		
		try {
			if(resource != null && jarInputStream != null) {				
		        // Closing jarStream also closes the caller's stream. Entries are scanned in order,
		        // and if several match, the last one's bytes are returned.
		        try (JarInputStream jarStream = new JarInputStream(jarInputStream)) {
		        JarEntry jentry;
		        
		        while ((jentry = jarStream.getNextJarEntry()) != null) {
		        	
		            // Names compare exactly and case-sensitively. The manifest is consumed by the
		            // JarInputStream constructor, so it is never matched here.
		            if (jentry.getName().equals(resource)) {
		        		resourceBytes = new byte[2048];
		        		bout = new ByteArrayOutputStream();		        		
		        		int count = -1;
		
		        		while ((count = jarStream.read(resourceBytes, 0, resourceBytes.length)) != -1) {
		        			bout.write(resourceBytes, 0, count);
		        		}
		
		        		resourceBytes = bout.toByteArray();
		            }
		        }
		
		        }
			}
			
	        return resourceBytes;
		} catch(Exception ex) {
			// Failures are logged at debug level and rethrown to the caller.
			log.debug("[checJar] El fichero no es un jar", ex);
			
			throw ex;
		}
	}

}
