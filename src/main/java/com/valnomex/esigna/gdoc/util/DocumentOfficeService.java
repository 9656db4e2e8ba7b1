package com.valnomex.esigna.gdoc.util;

import java.io.IOException;

public class DocumentOfficeService {

	private static final com.valnomex.esigna.api.util.LogToolbox log = com.valnomex.esigna.api.util.LogToolbox.createLogInstance(DocumentOfficeService.class
			.getName());

	/**
	 * Builds the marker map by pairing each entry of marcas with the datos entry at the same
	 * index. Null arrays or unequal lengths give an empty map, and nothing is thrown.
	 */
	public static java.util.HashMap getDataMarkers(String[] marcas, String[] datos) {
		java.util.HashMap markers = new java.util.HashMap();
		try {
			// Validaciones
			if (marcas == null || datos == null || marcas.length != datos.length) {
				throw new Exception("Distintos tamaños entre marcas y datos");
			}

			for (int i = 0; i < marcas.length; i++) {
				com.valnomex.esigna.api.office.webservice.OfficeUtils.addOfficeMarker(markers, marcas[i], datos[i]);
			}

		} catch (Exception e) {
			log.errorWithTrace("getDatosCircuit", e);
			// This reset discards any markers added before the failure, so a caller gets either
			// every pair or none.
			markers = new java.util.HashMap();
		}

		return markers;
	}

	public static byte[] getBytesFileWSOfficeServiceFromPath(String templatesPath, String strPlantilla, String strMap, java.util.Locale idioma) {
		String url = com.valnomex.esigna.api.config.PropertiesManager.getProperty("server", "wsOfficeService");
		return getBytesFileWSOfficeServiceFromPath(templatesPath, strPlantilla, strMap, idioma, url);
	}

	/**
	 * Returns null on any failure, such as a null path, an unreadable template or a service error.
	 * Exceptions are only logged at debug level.
	 */
	public static byte[] getBytesFileWSOfficeServiceFromPath(String templatesPath, String strPlantilla, String strMap, java.util.Locale idioma,
			String wsOfficeService) {
		byte[] retorno = null;
		java.io.File plantilla = null;
		String initPath = null;
		try {
			initPath = templatesPath.concat(java.io.File.separator);

			if (wsOfficeService == null || wsOfficeService.equals(""))
				wsOfficeService = com.valnomex.esigna.api.config.PropertiesManager.getProperty("server", "wsOfficeService");

			if (idioma != null) {
				// The localized template name is tried first: "acta.doc" with locale es_ES becomes
				// "acta_es_ES.doc". Every ".doc" in the name is replaced, so "acta.docx" becomes
				// "acta_es_ES.docx".
				plantilla = new java.io.File(initPath.concat(strPlantilla.replace(".doc", "_" + idioma.toString() + ".doc")));
			}

			// en caso de que el archivo no exista (doc bicultural) cogemos la plantilla principal del documento
			if (plantilla == null || !plantilla.exists()) {
				plantilla = new java.io.File(initPath.concat(strPlantilla));
			}
			retorno = getBytesFileWSOfficeServiceFromFile(plantilla, strMap, wsOfficeService);
		} catch (Exception ex) {
			log.debugWithTrace("getBytesFileWSOfficeServiceFromPath", ex);
		} finally {
			initPath = null;
		}
		return retorno;
	}

	public static byte[] getBytesFileWSOfficeServiceFromFile(java.io.File plantilla, String strMap, String urlwsoffice) {
		byte[] retorno = null;
		byte[] initDoc = null;
		com.valnomex.esigna.api.office.webservice.OfficeAutomation officeWS = null;
		String b64Fich = null;
		try {
			initDoc = com.valnomex.esigna.api.util.Conversions.getBytesFromInputStream(new java.io.FileInputStream(plantilla));

			if (urlwsoffice == null || urlwsoffice.equals(""))
				urlwsoffice = com.valnomex.esigna.api.config.PropertiesManager.getProperty("server", "wsOfficeService");

			// Validación para poner la url
			if (urlwsoffice == null || urlwsoffice.equals(""))
				throw new Exception("No está configurada property wsOfficeService en server.properties");

			officeWS = new com.valnomex.esigna.api.office.webservice.OfficeAutomation(new java.net.URL(urlwsoffice));
			// The marker map travels as bytes in the fixed charset from getEncodeWsOfficeService.
			b64Fich = officeWS.ProcessDoc(initDoc, strMap.getBytes(getEncodeWsOfficeService()));

			// Precheck errores
			if (b64Fich.indexOf("ERROR#") != -1) {
				throw new Exception("Error procesando documento: " + b64Fich);
			}

			retorno = com.valnomex.esigna.api.util.Conversions.base64ToBytes(b64Fich);
		} catch (Exception ex) {
			log.debugWithTrace("getBytesFileWSOfficeServiceFromFile", ex);
		} finally {

			b64Fich = null;
			initDoc = null;
			officeWS = null;
		}
		return retorno;
	}

	private static String getEncodeWsOfficeService() {
		return "UTF-8";
	}

	/**
	 * Convierte el documento a Pdf (o devuelve el mismo documento si ya es .pdf) mediante el WebService que haya configurado en server.properties.
	 */
	public static byte[] convertToPdf(byte[] documento) throws Exception {
		String urlwsoffice = com.valnomex.esigna.api.config.PropertiesManager.getProperty("server", "wsOfficeService");
		return convertToPdf(urlwsoffice, documento);
	}

	/**
	 * Convierte el documento a Pdf (o devuelve el mismo documento si ya es .pdf) mediante el WebService que se ha especificado como parámetro.
	 */
	public static byte[] convertToPdf(String urlwsoffice, byte[] documento) throws Exception {
		// The input is the default result, so null, empty, already-PDF or failed conversions all
		// return the input unchanged. A missing service URL is also caught here and does not reach
		// the caller.
		byte[] retorno = documento;
		com.valnomex.esigna.api.office.webservice.OfficeAutomation officeaut = null;
		String b64File = null;
		try {
			if (documento != null && documento.length > 0) {

				// Validación para poner la url
				if (urlwsoffice == null || urlwsoffice.equals(""))
					urlwsoffice = com.valnomex.esigna.api.config.PropertiesManager.getProperty("server", "wsOfficeService");

				// Validación para poner la url
				if (urlwsoffice == null || urlwsoffice.equals(""))
					throw new Exception("No está configurada property wsOfficeService en server.properties");

				if (!isMimeType(documento, "application/pdf")) {
					officeaut = new com.valnomex.esigna.api.office.webservice.OfficeAutomation(new java.net.URL(urlwsoffice));
					b64File = officeaut.GeneratePDF(documento);

					// Decodificar en base64
					retorno = com.valnomex.esigna.util.Base64.decode(b64File);
				}
			}
		} catch (Exception e) {
			log.debugWithTrace("convertToPdf", e);
		}
		return retorno;
	}

	/**
	 * Convierte el documento a Pdf (o devuelve el mismo documento si ya es .pdf) mediante el WebService que haya configurado en server.properties.
	 */
	public static javax.activation.DataHandler convertToPdf(javax.activation.DataHandler documento) throws Exception {
		String urlwsoffice = com.valnomex.esigna.api.config.PropertiesManager.getProperty("server", "wsOfficeService");
		return convertToPdf(urlwsoffice, documento);
	}

	/**
	 * Convierte el documento a Pdf (o devuelve el mismo documento si ya es .pdf) mediante el WebService que se ha especificado como parámetro.
	 */
	public static javax.activation.DataHandler convertToPdf(String urlwsoffice, javax.activation.DataHandler documento) throws Exception {
		// The URL is validated before the null check on documento. With no URL configured and a
		// null document, the failure is logged and null is returned.
		javax.activation.DataHandler retorno = documento;
		com.valnomex.esigna.api.office.webservice.OfficeAutomation officeaut = null;
		try {
			// Validación para poner la url
			if (urlwsoffice == null || urlwsoffice.equals(""))
				urlwsoffice = com.valnomex.esigna.api.config.PropertiesManager.getProperty("server", "wsOfficeService");

			// Validación para poner la url
			if (urlwsoffice == null || urlwsoffice.equals(""))
				throw new Exception("No está configurada property wsOfficeService en server.properties");

			if (documento != null) {
				// The MIME type is read from a new stream of the handler. Any type containing
				// "/pdf" counts as PDF and is returned unconverted.
				String mime = getMimeType(retorno.getInputStream());

				if (!mime.contains("/pdf")) {
					officeaut = new com.valnomex.esigna.api.office.webservice.OfficeAutomation(new java.net.URL(urlwsoffice));
					retorno = officeaut.GeneratePDFDh(documento);
				}
			}
		} catch (Exception e) {
			log.debugWithTrace("convertToPdf", e);
		}
		return retorno;
	}

	/**
	 * Convierte el documento pasado como File a Pdf mediante el WebService especificado
	 */
	public static byte[] convertToPdf(java.io.File f, String urlwsoffice) {
		byte[] retorno = null;
		try {
			retorno = com.valnomex.esigna.api.util.Conversions.getBytesFromFile(f);

			// Validación para poner la url
			if (urlwsoffice == null || urlwsoffice.equals(""))
				urlwsoffice = com.valnomex.esigna.api.config.PropertiesManager.getProperty("server", "wsOfficeService");

			// Validación para poner la url
			if (urlwsoffice == null || urlwsoffice.equals(""))
				throw new Exception("No está configurada property wsOfficeService en server.properties");

			if (!isMimeType(retorno, "application/pdf")) {
				Convert(urlwsoffice, f.getAbsolutePath());
			}

			String ruta = f.getAbsolutePath().concat(".pdf");
			f = new java.io.File(ruta);

			retorno = com.valnomex.esigna.api.util.Conversions.getBytesFromFile(f);
			// The generated PDF is removed so that only the original file stays on disk.
			f.delete();
		} catch (Exception e) {
			log.debugWithTrace("convertToPdf", e);
		}
		return retorno;
	}

	/**
	 * Comprueba si el Mime-Type del documento coincide con el indicado.
	 */
	public static boolean isMimeType(byte[] documento, String mimetype) throws IOException {
		return com.valnomex.esigna.api.util.MimeToolbox.mimeTypeMatches(documento, mimetype);
	}

	/**
	 * Mira el Mime-Type del archivo.
	 */
	public static String getMimeType(java.io.InputStream file) throws IOException {
		return com.valnomex.esigna.api.util.MimeToolbox.getMimeType(file);
	}

	/**
	 * Convierte el fichero a Pdf y lo guarda junto al original con la extensión .pdf añadida.
	 */
	private static void Convert(String urlwsoffice, String fichero_a_convertir) throws Exception {
		byte[] documento = null;
		com.valnomex.esigna.api.office.webservice.OfficeAutomation officeaut = null;
		String b64File = null;

		try {
			documento = com.valnomex.esigna.api.util.Conversions.getBytesFromInputStream(new java.io.FileInputStream(new java.io.File(
					fichero_a_convertir)));
			if (documento != null && documento.length > 0) {
				officeaut = new com.valnomex.esigna.api.office.webservice.OfficeAutomation(new java.net.URL(urlwsoffice));
				b64File = officeaut.GeneratePDF(documento);
				com.valnomex.esigna.util.Base64.decodeToFile(b64File, fichero_a_convertir.concat(".pdf"));
			}
		} finally {
			documento = null;
		}
	}

}
