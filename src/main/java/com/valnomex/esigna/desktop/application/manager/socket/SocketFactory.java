/*
 * Opens server sockets bound only to the loopback address, either plain or TLS. createServerSocket
 * chooses the path from the secure flag. The secure path reads a JKS keystore file into bytes and
 * builds a TLS context whose key and trust managers both come from that one keystore. The socket
 * is then created from that context's server socket factory.
 */
package com.valnomex.esigna.desktop.application.manager.socket;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Fabrica para Sockets Normales y Seguros
 *
 *
 */
public class SocketFactory {

	/**
	 * Loger
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(SocketFactory.class.getName());

	public static ServerSocket createServerSocket(int port, boolean secure, String keystorePath, String keystorePassword) throws Exception {
		if(secure){
			return createSecureSocket(port, keystorePath, keystorePassword);
		}else{
			return createNormalSocket(port);
		}
	}

	/**
	 * Crear Socket Seguro
	 * <br>Archivo de certificados jks
	 * @param keystorePath
	 * @return
	 * @throws Exception 
	 */
	private static ServerSocket createSecureSocket(int port, String keystorePath, String keystorePassword) throws Exception {
		byte [] keyStoreBytes = Conversions.getBytesFromFile(new File(keystorePath));
		ServerSocketFactory ssf = createSSLServerSocketFactoryImpl(keyStoreBytes, keystorePassword, "jks");
		// Loopback binding means only processes on the same machine can connect, and a backlog of
		// 0 lets the JDK pick its default queue length.
		return ssf.createServerSocket(port, 0, InetAddress.getLoopbackAddress());
	}

	private static ServerSocket createNormalSocket(int port) throws UnknownHostException, IOException {
		return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
	}

	/**
	 * Crear una factoria de Sockets seguros para establecimiento de conexiones encriptadas con SSL.
	 * <br>Se utiliza el algoritmo TLS para encriptar la informacion.
	 */
	private static SSLServerSocketFactory createSSLServerSocketFactoryImpl( byte [] keystoreBytes, String keystorePass, String keystoreType) throws Exception{
		SSLServerSocketFactory sslServerSocketFactory = null;

		try {
			// Establecer seguridad SSL
			KeyStore ks = KeyStore.getInstance(keystoreType);
			// The same password opens the keystore here and unlocks its private keys in the key
			// manager below.
			ks.load(new ByteArrayInputStream (keystoreBytes), keystorePass.toCharArray());

			SSLContext sslContext = SSLContext.getInstance("TLS");

			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, keystorePass.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

			// Trust material is taken from the same keystore that holds the server keys.
			tmf.init(ks);

			// A null SecureRandom makes the context use the platform's default randomness source.
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

			sslServerSocketFactory = sslContext.getServerSocketFactory();

			return sslServerSocketFactory;
		}
		catch (Exception ex) {
			log.errorWithTrace("Error inicializando sslServerSocketFactory", ex);
			// The exception is logged and rethrown, so callers still see the failure.
			throw ex;
		}
	}
}
