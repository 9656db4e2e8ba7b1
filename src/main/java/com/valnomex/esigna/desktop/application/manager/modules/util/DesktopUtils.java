package com.valnomex.esigna.desktop.application.manager.modules.util;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public class DesktopUtils {

	// Constantes de la aplicación
	public static final String DESKTOP_FOLDER = "eSignaDesktop";

	// Acción check para ver en estado del módulo
	public static final String CHECK_ELINK_ACTION = "check";

	public static final String ELINK_PROTOCOL = "esigna";

	/**
	 * This is not final. The static block below overwrites it with the system line separator, and
	 * "\n" stays only if that lookup throws.
	 */
	public static String LINE_SEPARATOR = "\n";

	// Códigos de errores internos
	public static final String DESKTOP_NULL_PARAMS_ERROR = "DESK_001";
	public static final String DESKTOP_NULL_SERVER_REQUEST_RECOVER_ERROR = "DESK_002";
	public static final String DESKTOP_MODULE_NOT_FOUND_ERROR = "DESK_003";
	public static final String DESKTOP_NULL_ACTION_ELINK_PARAM_ERROR = "DESK_004";
	public static final String DESKTOP_ELINK_PARSE_ERROR = "DESK_005";
	public static final String DESKTOP_EMPTY_ELINK_ERROR = "DESK_006";
	public static final String DESKTOP_SERVER_SOCKET_NOTIFIER_ERROR = "DESK_007";
	public static final String DESKTOP_SERVER_POLLING_NOTIFIER_ERROR = "DESK_008";
	public static final String DESKTOP_SERVICE_CONNECTION_ERROR = "DESK_009";
	public static final String DESKTOP_EXPIRED_TOKEN_ERROR = "DESK_010";
	public static final String DESKTOP_PARSE_GENERAL_ERROR = "DESK_011";
	public static final String DESKTOP_APP_SOCKET_ERROR = "DESK_012";

	/**
	 * Must be declared before the static block, because static initializers run in textual order
	 * and the catch there uses log.
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(DesktopUtils.class.getName());

	// Inicializamos el separador de líneas
	static {
		try {
			LINE_SEPARATOR = System.getProperty("line.separator");
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad de sistema line.separator ", ex);
		}
	}

	/**
	 * Contruye un mensaje de error a partir de un resource bundle
	 * 
	 * @param bundle
	 * @param errorMessages
	 * @return Mensaje de error formateado
	 */
	public static String getFormatedMessageError(ResourceBundle bundle, String... errorMessages) {
		// Each message is preceded by LINE_SEPARATOR, and the last one is wrapped as the bundle's
		// "error.code" label plus " [ code ]". For ("Fallo", "DESK_003") the result is
		// sep+"Fallo"+sep+label+" [ DESK_003 ]". Null or empty input gives "".
		String formattedError = "";

		try {
			if (errorMessages != null) {
				int size = 0;

				for (String errorMessage : errorMessages) {
					if (size == errorMessages.length - 1) {
						formattedError += LINE_SEPARATOR + bundle.getString("error.code") + " [ " + errorMessage + " ]";
					} else {
						formattedError += LINE_SEPARATOR + errorMessage;
					}

					size++;
				}
			}
		} catch (Exception ex) {
			// If the bundle is null or lacks "error.code", the text built so far is returned.
			log.errorWithTrace("Error al formatear error : " + formattedError, ex);
		}

		return formattedError;
	}

	/**
	 * Applies SHA-1 over the URL's bytes in the platform charset and encodes the result as
	 * URL-safe Base64 without padding, so 20 digest bytes give a 27-character id. A null url gives
	 * null.
	 */
	public static String buildId(String url) {
		String environmentId = null;

		try {
			// Creamos un objeto SHA-1
			MessageDigest digest = MessageDigest.getInstance("SHA-1");

			// Resumimos el host
			byte[] digestData = digest.digest(url.getBytes());

			// Codificamos en base64
			environmentId = Base64.encodeBase64URLSafeString(digestData);
		} catch (Exception ex) {
			log.errorWithTrace("Error al construir id para entorno : " + url, ex);
		}

		return environmentId;
	}

	/**
	 * Chequea la integridad de datos que han sido transmitidos a anvés de la
	 * red.
	 * 
	 * @param dataToCheck
	 *            Datos a chequear
	 * @return Devuelve una cadena con el checkSum o <b>NULL</b> si no se pudo
	 *         calcular.
	 */
	public static String getCheckSum(byte[] dataToCheck) {
		// The Adler32 value is returned in lowercase hex without leading zeros, up to 8
		// characters. An empty array gives "1" and a null array gives null.
		String checkSum = null;

		try {
			// Checksum para verificar integridad de los datos
			java.util.zip.Adler32 checksum = new java.util.zip.Adler32();

			// Asignamos bytes a chequear para calcular el checksum
			checksum.update(dataToCheck);

			// Obtenemos valor del CheckSum
			checkSum = Long.toHexString(checksum.getValue());
		} catch (Exception ex) {
			log.errorWithTrace("Error to calculate data checksum", ex);
		}

		return checkSum;
	}

	/**
	 * Transforma la cadena elementos a ignorar por el proxy del formato del
	 * sistema operativo Windows al formato que necesita el objeto proxy de
	 * Java.
	 * 
	 * <ul>
	 * <li>Windows : <b>*.domain.org;192.168...*</b></li>
	 * <li>Java : <b>*.domain.org|192.168...*</b></li>
	 * </ul>
	 * 
	 * 
	 * @param nonProxyHostsExceptions
	 * @return Cadena en formato Java
	 */
	public static String parseNonProxyHosts(String nonProxyHostsExceptions) {
		// Both arguments are regular expressions. ";" is escaped in the pattern and "|" in the
		// replacement, so "|" is inserted literally. A null argument throws.
		return nonProxyHostsExceptions.replaceAll("\\;", "\\|");
	}

	public static ResponseBean printConnection(URL url) {
		ResponseBean response = null;

		try {
			response = new ResponseBean();
			// Stays -1 when the connection or status read fails before a code is obtained.
			response.code = -1;

			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			response.code = httpURLConnection.getResponseCode();

			StringBuilder builder = new StringBuilder();

			builder.append(httpURLConnection.getResponseCode()).append(" ").append(httpURLConnection.getResponseMessage()).append("\n");

			// Volcamos las cabeceras de la respuesta
			Map<String, List<String>> map = httpURLConnection.getHeaderFields();

			for (final Map.Entry<String, List<String>> entry : map.entrySet()) {
				// The status line is reported under a null key, so it is skipped here; it was
				// already appended above.
				if (entry.getKey() == null)
					continue;
				builder.append(entry.getKey()).append(": ");

				List<String> headerValues = entry.getValue();
				Iterator<String> it = headerValues.iterator();
				if (it.hasNext()) {
					builder.append(it.next());

					while (it.hasNext()) {
						builder.append(", ").append(it.next());
					}
				}

				builder.append("\n");
			}

			response.header = builder.toString();

			log.error("Header : " + builder);

			log.error("Http resp : " + httpURLConnection.getResponseCode());

			InputStream respIn = null;
			String responseDump = "";

			try {
				// getInputStream throws for HTTP error statuses, and the body is then read from
				// the error stream instead.
				respIn = httpURLConnection.getInputStream();
				byte[] buf = Conversions.getBytesFromInputStream(respIn);

				if (buf != null) {
					// Decoded with the platform default charset.
					responseDump = new String(buf);
					log.error("Body : " + responseDump);
					response.body = responseDump;
				} else {
					log.error("body empty");
				}
			} catch (Exception e) {
				// Si falla la lectura, intentamos leer el stream de error
				respIn = httpURLConnection.getErrorStream();

				// With no error stream, the exception is rethrown to the outer catch, which logs
				// it; the partly filled bean is still returned.
				if (respIn == null) {
					httpURLConnection.disconnect();
					log.error("Error al recuperar errorStream de la peticion http");

					throw e;
				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int rd;

				while ((rd = respIn.read(buf, 0, 1024)) != -1) {
					bos.write(buf, 0, rd);
				}

				bos.flush();
				buf = bos.toByteArray();

				responseDump = new String(buf);
				response.body = responseDump;
				log.error("Error on recovering http response : " + responseDump);

				respIn.close();
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error on http request", ex);
		}

		return response;
	}

	public static final class ResponseBean {
		public Integer code;
		public String header;
		public String body;
	}

	/**
	 * Open a url in the system default web browser
	 * 
	 * @param uri
	 */
	public static void openWebpage(URI uri) {
		// Does nothing when there is no desktop or browsing is unsupported, for example on
		// headless systems.
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
			try {
				desktop.browse(uri);
			} catch (Exception e) {
				log.errorWithTrace("Error when openning uri : " + uri, e);
			}
		}
	}

	/**
	 * Open a url in the system default web browser
	 * 
	 * @param url
	 */
	public static void openWebpage(URL url) {
		try {
			// toURI fails for URLs that are not valid URIs, such as ones with unescaped spaces;
			// the failure is logged and no browser opens.
			openWebpage(url.toURI());
		} catch (URISyntaxException e) {
			log.errorWithTrace("Error when openning url : " + url, e);
		}
	}

	/**
	 * Imprime las propiedades del sistema para fines de depuración
	 */
	public static void printSystemProperties() {
		try {
			Properties sysProperties = System.getProperties();
			Set<Map.Entry<Object, Object>> entries = sysProperties.entrySet();
			Iterator<Map.Entry<Object, Object>> entryIt = entries.iterator();
			StringBuffer strBuffer = new StringBuffer();

			while (entryIt.hasNext()) {
				Map.Entry<Object, Object> entry = entryIt.next();

				strBuffer.append(entry.getKey()).append('=').append(entry.getValue()).append(LINE_SEPARATOR);
			}

			log.debug("Propiedades de sistema : ");
			log.debug(strBuffer.toString());
		} catch (Exception ex) {
			log.errorWithTrace("Error, printing system properties", ex);
		}
	}

}
