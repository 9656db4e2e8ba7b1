package com.valnomex.esigna.util;

import com.valnomex.esigna.api.util.LogToolbox;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Conexiones a las URLs que consulta la librería (CRL, OCSP, TSA, políticas de firma).
 * Usan el proxy de la configuración "crypto" cuando su propiedad useproxy vale "true".
 */
public class URLUtil {

	private static final LogToolbox log = LogToolbox.createLogInstance(URLUtil.class.getName());

	public static HttpURLConnection generateHttpConnection(URL url) throws IOException {
		return (HttpURLConnection) openConnection(url);
	}

	public static HttpsURLConnection generateHttpsConnection(URL url) throws IOException {
		return (HttpsURLConnection) openConnection(url);
	}

	/**
	 * Descarga el contenido de la URL http o https.
	 *
	 * @return los bytes del recurso, o null si no se ha podido obtener o la URL es de otro protocolo.
	 */
	public static byte[] getURLAsByteArray(String url) {
		try (InputStream in = generateHttpConnection(new URL(url)).getInputStream()) {
			return in.readAllBytes();
		} catch (Exception e) {
			log.errorWithTrace("No se ha podido obtener el recurso " + url, e);
			return null;
		}
	}

	private static URLConnection openConnection(URL url) throws IOException {
		if (ProxyConfigurator.isProxyConfigured() && ProxyConfigurator.checkProxyConfiguration()) {
			Proxy proxy = ProxyConfigurator.createProxy();
			if (proxy != null) {
				return url.openConnection(proxy);
			}
		}
		return url.openConnection();
	}
}
