package com.valnomex.esigna.desktop.application;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.product.config.ProductProperties;

/**
 * Almacena los datos del entorno de la aplicaci&oacute;n de escritorio
 */
public class DesktopProductProperties extends ProductProperties {

	/**
	 * Propiedad que indica si se debe reestartar la aplicacion en vez de
	 * reescanear el puerto en el monitor de puertos.
	 */
	public static final String RESTART_APPLICATION_INSTEAD_REESCAN_PORT = "restartapplicationinsteadrescanport";

	/**
	 * Key holding "true" or "false", written by setLoadEnvironmentsOnInit and read by
	 * isLoadEnvironmentsOnInit.
	 */
	public static final String APPLICATION_LOAD_ENVIRONMENTS_ON_INIT = "loadenvironmentsoninit";

	/**
	 * Puerto inicial de la aplicacion.
	 */
	public static final String APPLICATION_INSTANCE_PORT = "instanceport";

	/**
	 * Ultimo puerto usado
	 */
	public static final String APPLICATION_LAST_KNOWN_PORT = "lastknownport";

	/**
	 * Puerto maximo para abrir instancia
	 */
	public static final String APPLICATION_INSTANCE_MAX_RANGE_PORT = "instancemaxrangeport";

	/**
	 * Propiedad que indica el tiempo de espera del puerto en el monitor
	 */
	public static final String APPLICATION_CHECK_IS_PORT_ALIVE_TIMEOUT = "checkportisalivetimeout";

	/**
	 * the LOG!!
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(DesktopProductProperties.class.getName());

	/**
	 * get Application Instance Port
	 * 
	 * @return port applicacion
	 */
	public static Integer getApplicationInstancePort(String defaultValue) {
		Integer port = null;
		try {
			// If the stored value or the default is missing or not an integer, the parse throws,
			// the error is logged and null is returned. Callers must handle a null port.
			port = Integer.valueOf(productProperties.getProperty(APPLICATION_INSTANCE_PORT, defaultValue));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar puerto de aplicacion", ex);
		}
		return port;
	}

	/**
	 * get Application last known port
	 * 
	 * @return port durante la ejecucion
	 */
	public static Integer getApplicationLastKnownPort() {
		Integer port = null;
		try {
			// A missing key returns null without logging. Only a value that is present but not an
			// integer is logged.
			String portStr = productProperties.getProperty(APPLICATION_LAST_KNOWN_PORT);
			if (portStr != null) {
				port = Integer.valueOf(portStr);
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar ultimo puerto usado de aplicacion", ex);
		}
		return port;
	}

	/**
	 * setApplicationLastKnownPort
	 * 
	 * @param port valor
	 */
	public static void setApplicationLastKnownPort(Integer port) {
		try {
			// A null port is stored as the text "null", so getApplicationLastKnownPort then logs a
			// parse error and returns null.
			productProperties.setProperty(APPLICATION_LAST_KNOWN_PORT, String.valueOf(port));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar ultimo puerto usado de aplicacion", ex);
		}

	}

	/**
	 * getApplicationInstanceMaxRangePort
	 * 
	 * @return max range del puerto
	 */
	public static Integer getApplicationInstanceMaxRangePort() {
		Integer port = null;
		try {
			// A missing key makes Integer.valueOf(null) throw NumberFormatException, which is
			// logged, and null is returned.
			port = Integer.valueOf(productProperties.getProperty(APPLICATION_INSTANCE_MAX_RANGE_PORT));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar puerto de aplicacion", ex);
		}
		return port;
	}

	/**
	 * setApplicationCheckIsPortAliveTimeOut
	 * 
	 * @param millis values
	 */
	public static void setApplicationCheckIsPortAliveTimeOut(Integer millis) {
		try {
			productProperties.setProperty(APPLICATION_CHECK_IS_PORT_ALIVE_TIMEOUT, String.valueOf(millis));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad timeout isalive", ex);
		}

	}

	/**
	 * getApplicationCheckIsPortAliveTimeOut
	 * 
	 * @return tiempo para el timeout isportalive
	 */
	public static Integer getApplicationCheckIsPortAliveTimeOut() {
		Integer millis = null;
		try {
			// Same as the other getters: a missing or non-numeric value is logged and gives null,
			// not a default.
			millis = Integer.valueOf(productProperties.getProperty(APPLICATION_CHECK_IS_PORT_ALIVE_TIMEOUT));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad timeout isalive", ex);
		}
		return millis;
	}

	/**
	 * is loadEnvironmentsOninit init
	 * 
	 * @param loadEnvironmentsOninit init load
	 */
	public static void setLoadEnvironmentsOnInit(Boolean loadEnvironmentsOninit) {
		try {
			// A null flag is stored as "false", so the stored value is always "true" or "false".
			if (loadEnvironmentsOninit == null) {
				loadEnvironmentsOninit = false;
			}
			productProperties.setProperty(APPLICATION_LOAD_ENVIRONMENTS_ON_INIT,
					String.valueOf(loadEnvironmentsOninit));
		} catch (Exception ex) {
			log.errorWithTrace("Error on recover propertie : " + APPLICATION_LOAD_ENVIRONMENTS_ON_INIT, ex);
		}

	}

	/**
	 * is load environments on init
	 * 
	 * @return true or false;
	 */
	public static boolean isLoadEnvironmentsOnInit() {
		boolean isloadedEnvironmentsOnInit = false;
		try {
			// Boolean.valueOf gives true only for "true" in any letter case. A missing key or any
			// other text gives false.
			isloadedEnvironmentsOnInit = Boolean
					.valueOf(productProperties.getProperty(APPLICATION_LOAD_ENVIRONMENTS_ON_INIT));
		} catch (Exception ex) {
			log.errorWithTrace("Error on recover propertie : " + APPLICATION_LOAD_ENVIRONMENTS_ON_INIT, ex);
		}
		return isloadedEnvironmentsOnInit;
	}
}
