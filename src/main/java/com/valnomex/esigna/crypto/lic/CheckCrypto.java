package com.valnomex.esigna.crypto.lic;

import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Clase para comprobar el correcto funcionamiento del componente de firma 
 * eSignaCrypto.
 *
 */
public class CheckCrypto {

	private static LogToolbox log = LogToolbox.createLogInstance(CheckCrypto.class.getName());
	
	/**
	 * Comprueba que el componente se ha podido instanciar y preparar para ser usado
	 * @param args No recibe argumentos para esta clase.
	 */
	public static void main(String[] args) {
		OutputStream output = System.out;
		boolean result = false;
		
		try {
			// Obtenemos el hostname de la máquina host
			InetAddress host = InetAddress.getLocalHost();
			String hostname = host.getHostName();
			
			if (hostname != null && !hostname.equals("")) {
				int index = hostname.indexOf('.');
				
				if (index > 0) {
					hostname = hostname.substring(0, index);
				}
			}
			
			log.error("El hostname a comprobar : " + hostname);
			
			output = System.out;
			
			// Activación de la librería eSignaCrypto
			new ESign();
			
		}
		catch (Throwable t) {
			log.errorWithTrace("Error al comprobar la licencia", t);
			result = true;
		}
		
		try {
			
			// Devolvemos la respuesta
			if (result) {
				output.write("RESULT:1".getBytes());
			} 
			else {
				output.write("RESULT:0".getBytes());
			}
			
		} 
		catch (Exception e) {
			log.errorWithTrace("Error al devolver respuesta : " + result, e);
		}
	}

}
