package com.valnomex.esigna.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.valnomex.esigna.api.util.EsignaLogger;

public class UrlConnector {

	private final static EsignaLogger logger = EsignaLogger.getLogger2(UrlConnector.class
			.getName());

	/**
	 * Descarga el contenido de una URL http o https como array de bytes.
	 *
	 * @param url {@link String} con la direccion a descargar
	 * @return contenido descargado o <code>null</code> en caso de fallo
	 */
	public static byte[] fetchUrlBytes(String url) {

		byte[] urlAsByteArray = null;
		InputStream isr = null;
		int c;

		try {
			// This download opens the URL directly and does not go through ProxyConfig.
			URL oCertificate = new URL(url);

			// The downloaded bytes are copied as they are, without any charset conversion. Only http
			// and https addresses are downloaded: the cast refuses any other protocol.
			isr = new BufferedInputStream(((HttpURLConnection) oCertificate.openConnection()).getInputStream());
			ByteArrayOutputStream buf = new ByteArrayOutputStream();

			c = isr.read();
			while (c != -1) {
				buf.write(c);

				c = isr.read();
			}

			urlAsByteArray = buf.toByteArray();
		} catch (Exception e) {
			logger.error2("Error en getURLAsByteArray", e);
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException ioe) {
					logger.error2(
							"[getURLAsByteArray] Error cerrando manejador.",
							ioe);
				}
			}
		}

		return urlAsByteArray;
	}

	/**
	 * Genera una conexion HTTP, en caso de encontrar un proxy valido lo asigna a la conexion, en caso contrario genera
	 * la conexion sin el mismo.
	 *
	 * @param url {@link URL} con la direccion a conectar
	 * @return {@link HttpURLConnection} con la conexion creada
	 */
	public static HttpURLConnection openHttpConnection(URL url) {
		HttpURLConnection con = null;
		Proxy proxy = null;

		try {
			// Comprobamos si se ha encontrado configuracion autorizando el uso del proxy
			if (ProxyConfig.isProxyEnabled()) {
				// Comprobamos si se ha encontrado configuracion valida de proxy
				if (ProxyConfig.isProxyConfigured()) {
					proxy = ProxyConfig.createProxy();
					// A null proxy from createProxy, or a URL that is not HTTP, throws here and
					// the method returns null.
					con = (HttpURLConnection) url.openConnection(proxy);
				} else {
					con = (HttpURLConnection) url.openConnection();
				}
			} else {
				con = (HttpURLConnection) url.openConnection();
			}
		} catch (Exception e) {
			logger.error2("Error general durante la generación de la conexion HTTP ", e);
		}
		return con;
	}

	/**
	 * Genera una conexion HTTPS, en caso de encontrar un proxy valido lo asigna a la conexion, en caso contrario genera
	 * la conexion sin el mismo.
	 *
	 * @param url {@link URL} con la direccion a conectar
	 * @return {@link HttpsURLConnection} con la conexion creada
	 */
	public static HttpsURLConnection openHttpsConnection(URL url) {
		HttpsURLConnection con = null;
		Proxy proxy = null;

		try {
			// Comprobamos si se ha encontrado configuracion autorizando el uso del proxy
			if (ProxyConfig.isProxyEnabled()) {
				// Comprobamos si se ha encontrado configuracion valida de proxy
				if (ProxyConfig.isProxyConfigured()) {
					proxy = ProxyConfig.createProxy();
					// An http URL cannot be cast to HttpsURLConnection, so it also ends in a null
					// return.
					con = (HttpsURLConnection) url.openConnection(proxy);
				} else {
					con = (HttpsURLConnection) url.openConnection();
				}
			} else {
				con = (HttpsURLConnection) url.openConnection();
			}
		} catch (Exception e) {
			logger.error2("Error general durante la generación de la conexion HTTPS ", e);
		}
		return con;
	}
}
