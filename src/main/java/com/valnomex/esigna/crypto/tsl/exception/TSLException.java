package com.valnomex.esigna.crypto.tsl.exception;

/**
 * Excepcion especifica de la utilidad de TSL
 */
public class TSLException extends java.lang.Exception {

	/* Mensajes para las excepciones */
	private static String CANNOT_VERIFY_TSL;
	private static String CHECK_SIGNATURE_TSL;
	private static String SERVICE_UPDATE_TSL_ERROR;

	/**
	 * These texts are used as the message of TSLException(String, Throwable). fetchTslError and
	 * collectTslError have the same wording, so the text alone does not show which of the two
	 * steps failed.
	 */
	public static String fetchTslError = "Error al recoger la TSL";
	public static String collectTslError = "Error al recoger la TSL";
	public static String instantiateTslError = "Error al instanciar la TSL";
	public static String instantiateConfigFileError = "Error al instanciar el fichero de configuraci\u00f3n de TSL";
	public static String generateJksError = "Error al generar el jks a partir de la TSL";
	public static String loadTslResourceError = "Error al recuperar el TSL del recurso";
	public static String loadTslConfigResourceError = "Error al recuperar la configuraci\u00f3n del TSL del recurso";
	public static String listTslConfigError = "Error al recuperar el listado de TSLs proporcionadas en el fichero de configuraci\u00f3n";

	/* Nombres que usan el gestor de TSL y sus utilidades */
	public static String GET_TSLS_FROM_CONFIGURATION_FILE = listTslConfigError;
	public static String GENERATE_JKS_FROM_TSL = generateJksError;
	public static String LOAD_DOCUMENT_CONFIG_FROM_RESOURCE = loadTslConfigResourceError;
	public static String MALFORMED_TSL_URL = "URL de la TSL mal formada";
	public static String CANNOT_GET_TSL_FROM_URL = fetchTslError;

	/**
	 * Excepción propia de TSL
	 * 
	 * @param t
	 *            Throwable con la excepcion original que la causo
	 */
	public TSLException(Throwable t) {
		// With only a cause, getMessage() returns the cause's toString(), as Exception(Throwable)
		// defines.
		super(t);
	}

	/**
	 * Sobrecarga para que se pueda dar un mensaje en esta excepcion
	 * 
	 * @param message
	 *            Mensaje a parte
	 */
	public TSLException(String message) {
		super(message);
	}

	/**
	 * Sobrecarga para que se pueda dar un mensaje en esta excepcion y añadir el
	 * throwable
	 * 
	 * @param message
	 *            Mensaje a parte
	 * @param t
	 *            Throwable original que provoco esta excepcion
	 */
	public TSLException(String message, Throwable t) {
		super(message, t);
	}

}
