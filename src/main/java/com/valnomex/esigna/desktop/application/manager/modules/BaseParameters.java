package com.valnomex.esigna.desktop.application.manager.modules;

import java.util.HashMap;

/**
 * Holds parameter keys shared by all modules.
 */
public class BaseParameters
{
	// parametro generico con el locale por defecto del servidor
	public final static String PARAM_SERVER_DEFAULT_LOCALE = "serverdefaultlocale";

	// parametro generico para la ejecucion del modulo como otra aplicacion
	public final static String PARAM_LAUNCH_MODULE_AS_PROCESS = "launchasprocess";

	// parametro generico para el reinicio automatico de la aplicacion al finalizar la ejecucion del modulo
	public final static String PARAM_RESTART_APPLICATION_AFTER_EXECUTION = "restartappafterexecution";

	/**
	 * Values are read back as Strings and parsed with Boolean.valueOf.
	 */
	protected HashMap<String, Object> parameters;

	public BaseParameters()
	{
		this.parameters = new HashMap<String, Object>();
	}

}
