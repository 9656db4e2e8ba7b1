package com.valnomex.esigna.util;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.LogToolbox;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;

public class ProxyConfigurator {

	private static final LogToolbox log = LogToolbox
			.createLogInstance(ProxyConfigurator.class.getName());

	/**
	 * Este metodo recupera la configuracion del proxy y verifica si el
	 * <b>esigna</b> debe acceder a internet a traves de un proxy o no.
	 * 
	 * estas son las propiedades :
	 * 
	 * <b>crypto.useproxy</b> : es una propiedad que especifica si se debe
	 * acceder a internet a traves de un proxy o no.
	 * 
	 * @return true si la propiedad useproxy vale "true"
	 */
	public static boolean isProxyConfigured() {
		boolean proxyCfgFlag = false;
		String proxyPropValue = null;
		try {

			// ---------------------------------------------------------------------------
			// 1. comprobar si se usa proxy
			// ---------------------------------------------------------------------------
			proxyPropValue = PropertiesManager
					.getProperty("crypto", "useproxy");
			if (proxyPropValue != null) {
				if (proxyPropValue.equals("true")) {
					proxyCfgFlag = true;
				}
			}

		} catch (Exception e) {
			log.errorWithTrace(
					"Error general durante la comprobacion de configuracion de proxy",
					e);
		}
		return proxyCfgFlag;
	}

	public static String getProxyUser() {
		String proxyUser = null;
		try {
			proxyUser = PropertiesManager.getProperty("crypto", "proxyuser");
		} catch (Exception e) {
			log.errorWithTrace(
					"Error general en la recuperacion del usuario de autenticacion del proxy",
					e);
		}
		return proxyUser;
	}

	public static String getProxyPassword() {
		String proxyPassword = null;
		try {
			proxyPassword = PropertiesManager.getProperty("crypto", "proxypass");
		} catch (Exception e) {
			log.errorWithTrace(
					"Error general en la recuperacion del password de autenticacion del proxy",
					e);
		}
		return proxyPassword;
	}

	public static boolean checkProxyConfiguration() {
		boolean proxyCfgFlag = false;
		String proxyHost = null;
		String proxyPort = null;
		String proxyAuth = null;
		String proxyUser = null;
		String proxyPassword = null;
		try {
			log.debug("Configurando proxy ...");

			// ---------------------------------------------------------------------------
			// 1. comprobar host y puerto
			// ---------------------------------------------------------------------------
			proxyHost = PropertiesManager.getProperty("crypto", "proxyhost");
			log.debug("proxy host: " + proxyHost);
			proxyPort = PropertiesManager.getProperty("crypto", "proxyport");
			log.debug("proxy port: " + proxyPort);
			if (proxyHost == null || proxyPort == null) {
				log.error("No se ha podido recuperar host o puerto del proxy");
			} else {
				// ---------------------------------------------------------------------------
				// 2. comprobar tipo de autenticacion
				// ---------------------------------------------------------------------------
				log.debug("Comprobamos el tipo de autenticacion con el proxy ...");
				proxyAuth = PropertiesManager.getProperty("crypto", "proxyauth");
				if (proxyAuth != null && proxyAuth.equals("true")) {
					// autenticacion necesaria
					proxyUser = getProxyUser(); // proxyuser
					proxyPassword = getProxyPassword(); // proxypass
					if (proxyUser == null || proxyPassword == null) {
						log.error("No se ha podido recuperar el usuario o password de autenticacion del proxy");
					} else {
						proxyCfgFlag = true;
					}
				} else {
					// se usa el proxy sin autenticacion
					log.debug("No se ha encontrado la propiedad proxyauth "
							+ "que permite establecer el tipo de autenticacion"
							+ " con el proxy. "
							+ "Asumimos no autenticacion");
					proxyCfgFlag = true;
				}
			}

		} catch (Exception e) {
			log.errorWithTrace(
					"Error general durante la comprobacion de configuracion del proxy ",
					e);
		}
		return proxyCfgFlag;
	}

	/**
	 * Crea un objeto Proxy usando los posibles parametros de configuracion
	 * 
	 * @return an object of class Proxy
	 */
	public static Proxy createProxy() {
		Proxy proxy = null;
		InetSocketAddress proxyAddr = null;
		String host = null;
		String port = null;
		String useproxy = null;
		try {
			host = PropertiesManager.getProperty("crypto", "proxyhost");
			port = PropertiesManager.getProperty("crypto", "proxyport");
			useproxy = PropertiesManager.getProperty("crypto", "proxyauth");
			proxyAddr = new InetSocketAddress(host, Integer.valueOf(port));
			if (useproxy != null) {
				if (useproxy.equals("true")) {
					Authenticator.setDefault(new Authenticator() {
						@Override
						protected final PasswordAuthentication getPasswordAuthentication() {
							// only the proxy gets the credentials, none without a password
							String proxyPassword = getProxyPassword();
							if (getRequestorType() != RequestorType.PROXY || proxyPassword == null) {
								return null;
							}
							return new PasswordAuthentication(
									getProxyUser(),
									proxyPassword.toCharArray());
						}
					});
				}
			}
			proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
		} catch (Exception e) {
			log.errorWithTrace(
					"Error general durante la creacion del proxy", e);
		}
		return proxy;

	}

}
