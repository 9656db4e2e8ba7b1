package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.gui.plugin.ModuleException;
import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Clase que sirve para cargar y ejecutar una librería nativa de comprobación.
 * 
 */
public class CSWrapper
{
	/* atributos estáticos */
	private static EsignaLogger logger = EsignaLogger.getCallerLogger();

	/**
	 * Método que carga la librería nativa.
	 * 
	 * @param dllPath
	 *            La ruta donde reside la librería.
	 */
	public CSWrapper(String dllPath) throws ModuleException
	{
		try
		{
			// System.load needs an absolute path. Link failures are Errors, not Exceptions, so
			// they go past this handler.
			System.load(dllPath);
		}
		catch (Exception e)
		{
			logger.error("[CSWrapper] Error cargando CSWrapper.", e);
			throw new ModuleException("[CSWrapper] Error cargando CSWrapper.", e);
		}
	}

	/**
	 * Método nativo de comprobación.
	 */
	private native int checkScriptX();

	/**
	 * Returns the native result, or 0 if an Exception is thrown, so callers cannot tell 0 from a
	 * failure.
	 */
	public final int checkScript()
	{
		try
		{
			logger.debug("[CSWrapper] antes de llamada nativa.");

			return this.checkScriptX();
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return 0;
		}
	}
}
