package com.valnomex.esigna.desktop.application;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.manager.socket.SocketFactory;
import com.valnomex.esigna.product.config.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Esta clase es utiliza para comunicarnos con la pagina web despues de la
 * instalación.
 * <p>
 * La pagina web llama a la url http://localhost : puerto.
 * <p>
 * Y nosotros retornamos una respuesta para que sepa que todo está correcto.
 */
public class AfterInstallationController {
	
	private static int PORT = 49198;
	private static int SSL_PORT = 49199;
	private static int TIMEOUT = 10 * 1000;
	private static String trustorePath = Config.getResourcesPath() + File.separator + "truststore.jks";
	
	private static String trustorePassword =
			PropertiesManager.getPropertyOrDefault("trust-config", "ssltruststorepass", "MTIzNDU2Nzg=");
	
	private static final LogToolbox log = LogToolbox.createLogInstance(AfterInstallationController.class.getName());
	
	public static void notifyBrowser() {
		// escuchamos al navegador en el puerto normal y en el SSL
		notifyOnPort(PORT, false);
		notifyOnPort(SSL_PORT, true);
	}
	
	/**
	 * Este metodo abre un servidor en un puerto específico para esperar la
	 * señal del navegador y ahí retorna la señal de que todo va bien. Usamos un
	 * timeout en ms para que no nos quedemos esperando un navegador después de
	 * terminada la instalación.
	 * 
	 * @param port El puerto donde vamos a escuchar
	 * @param secure Si el servidor usa SSL
	 */
	private static void notifyOnPort(final int port, final boolean secure) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (ServerSocket socket = SocketFactory.createServerSocket(port, secure, trustorePath, trustorePassword)) {
					socket.setSoTimeout(TIMEOUT);
					try (Socket s = socket.accept(); OutputStream output = s.getOutputStream();) {
						writeResponse(output);
						Thread.sleep(500);
					}
				}
				catch (SocketTimeoutException e) {
					// ningún navegador se ha conectado a tiempo
				}
				catch (Exception ex) {
					log.errorWithTrace(
							"Error al notificar al navegador despues de la primera instalacion (Puerto: " + port + ")",
							ex);
				}
			}
			
		}).start();
	}
	
	/**
	 * Ahora nos devuele la señal al navegador.
	 * 
	 * @param stream La salida del socket cliente
	 * @throws IOException Si hay un errro
	 */
	private static void writeResponse(OutputStream stream) throws IOException {
		stream.write(String.format("HTTP/1.1 200 OK\nAccess-Control-Allow-Origin: *\n\n").getBytes());
	}
	
}
