package com.valnomex.esigna.api.config;

import com.valnomex.esigna.admin.data.tablespace.properties.Properties;
import com.valnomex.esigna.admin.data.tablespace.properties.PropertiesDAOGeneric;
import com.valnomex.esigna.api.util.LogToolbox;

import java.util.HashMap;

/**
 * Gestión cache propiedades
 */
class PropertiesInstanceAlone
{
	private static PropertiesInstanceAlone instance;
	/**
	 * Values may be null because PropertiesManager stores misses as null, so containsKey, not a
	 * null get, decides whether a key is cached.
	 */
	private HashMap<String, String> cache = new HashMap<String, String>();
	public static int cacheQuery = 0;
	public static int query = 0;

	/**
	 * Evaluated during class initialisation through PropertiesManager.getProperty, which calls
	 * back into getInstance and may reach bdaValue before this field is assigned.
	 */
	public static String dbSystem = PropertiesManager.getProperty("server", "dbSystem");

	private static final LogToolbox log = LogToolbox.createLogInstance(PropertiesInstanceAlone.class.getName());

	public static PropertiesInstanceAlone getInstance()
	{
		if (instance == null)
			instance = new PropertiesInstanceAlone();

		return instance;
	}

	public void setCacheValue(String key, String valor)
	{
		cache.put(key, valor);
	}

	/**
	 * Busca valor propiedad en cache
	 * 
	 * @param fileName
	 *          Nombre del fichero que contiene la propiedad
	 * @param propName
	 *          Nombre de la propiedad
	 * @param locale
	 *          Idioma
	 * @param searchBBDD
	 *          Si se busca en bbdd cuando no está en cache
	 * @return Valor de la propiedad
	 */
	public String geCacheValue(String fileName, String propName, String locale, boolean searchBBDD)
	{
		String resultado = null;
		String formattedFileName = PropertiesManager.formatFileName(fileName);

		// Buscamos en cache
		String key = makeKey(formattedFileName, propName, locale);
		// A key stored with a null value counts as a hit, so the database is not consulted for it.
		if (cache.containsKey(key))
		{
			cacheQuery++;
			resultado = cache.get(key);
		}
		else
		{
			// The database is queried with the unformatted fileName, while the cache key uses the
			// entity-prefixed name.
			if (searchBBDD)
			{
				// Si no existe la buscamos en bbdd
				resultado = bdaValue(fileName, propName, locale);

				// Si está en bbdd la guardamos en cache
				if (resultado != null)
					cache.put(makeKey(formattedFileName, propName, locale), resultado);
			}
		}

		return resultado;
	}

	/**
	 * Busca propiedad en cache por clave completa
	 * 
	 * @param key
	 *          Clave completa de la propiedad
	 * @return Valor en cache
	 */
	public String getCacheValue(String key)
	{
		// Counted as a hit even when the key is absent.
		cacheQuery++;
		return cache.get(key);
	}

	/**
	 * Construye clave
	 * 
	 * @param fileName
	 *          Nombre del fichero que contiene la propiedad
	 * @param propName
	 *          Nombre de la propiedad
	 * @param lang
	 *          Idioma
	 * @return Cadena con clave propiedad
	 */
	public String makeKey(String fileName, String propName, String lang)
	{
		// Example: "e1/server", "dbSystem", null gives "e1/server&dbSystem"; with "en" it gives
		// "e1/server&dbSystem&en". An empty lang adds a trailing "&", which is a different key
		// from null.
		String resultado = fileName + "&" + propName;
		if (lang != null)
			resultado += "&" + lang;
		return resultado;
	}

	/**
	 * Consulta propiedad en BBDD
	 * 
	 * @param fileName
	 *          Nombre del fichero que contiene la propiedad
	 * @param propName
	 *          Nombre de la propiedad
	 * @param locale
	 *          Idioma
	 * @return Cadena con valor recuperado de bbdd
	 */
	protected String bdaValue(String fileName, String propName, String locale)
	{
		PropertiesDAOGeneric propdg = null;
		String res;
		Properties result = null;
		try
		{
			propdg = new PropertiesDAOGeneric(dbSystem);

			if (locale == null || locale.equals(""))
				result = propdg.getResultByFileAndLabel(fileName, propName);
			else
				result = propdg.getResultByFileLabelAndLocale(fileName, propName, locale);

			if (result != null)
				res = result.getValor();
			else res = null;
			query++;
		}
		catch (Exception e)
		{
			// Any DAO failure is reported as not found, and query is not incremented.
			if (log != null)
				log.errorWithTrace("", e);
			res = null;
		}
		finally
		{
			result = null;
			propdg = null;
		}

		return res;
	}

	/** Elimina un valor de la cache */
	public void delValue(String key)
	{
		try
		{
			cache.remove(key);
		}
		catch (Exception e)
		{
			log.errorWithTrace("", e);
		}
	}

	protected boolean isPropertyCached(String key)
	{
		return cache.containsKey(key);
	}
}
