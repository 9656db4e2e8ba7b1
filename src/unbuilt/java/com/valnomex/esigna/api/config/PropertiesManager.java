package com.valnomex.esigna.api.config;

import com.valnomex.esigna.api.certificate.CertificateContext;
import com.valnomex.esigna.api.certificate.CertificateInfo;
import com.valnomex.esigna.api.util.AesCipher;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.WebAppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * @summary Esta es una clase centralizada de acceso a los ficheros de propieades.
 */
public class PropertiesManager {

	private static final EsignaLogger logger = EsignaLogger.getLogger2(PropertiesManager.class.getName());
	/**
	 * One Properties object serves every lookup and is cleared before each fresh load. It is only
	 * consistent while the class lock of the synchronized methods is held.
	 */
	private static Properties properties = new Properties();
	private static PropertiesInstanceAlone instance;

	/**
	 * Obtiene una propiedad en un entorno por defecto.
	 * 
	 * @param file -
	 *            nombre del fichero de propiedad sin la extensión .properties
	 * @param key -
	 *            clave de acceso a la propiedad.
	 * @return la cadena asociada a la propiedad o null si no encuentra ninguna.
	 */
	public synchronized static String getProperty(final String file, final String key) {
		return getPropertyForLocale(file, key, null);
	}

	/**
	 * Obtiene una propiedad. El parámetro locale no se tiene en cuenta: la
	 * búsqueda se hace sin configuración regional.
	 * 
	 * @param file -
	 *            nombre del fichero de propiedad sin la extensión .properties
	 * @param key -
	 *            clave de acceso a la propiedad.
	 * @param locale -
	 *            configuración regional de usuario (no se usa).
	 * @return la cadena asociada a la propiedad o null si no encuentra ninguna.
	 */
	public synchronized static String getPropertyForLocale(final String file, final String key, final String locale) {
		// Because locale is passed as null, cache keys made through here never have a locale part.
		return lookupProperty(file, key, null, true);
	}

	/**
	 * Busca una propiedad específica en el fichero y base de datos, incluyendo fallback.
	 * 
	 * @param file -
	 *            nombre del fichero de propiedad sin la extensión .properties
	 * @param key -
	 *            clave de acceso a la propiedad.
	 * @param locale -
	 *            configuración regional de usuario, o null por defecto.
	 * @param searchFallback -
	 *            si se permite el fallback en la búsqueda.
	 * @return la cadena asociada a la propiedad o null si no encuentra ninguna.
	 */
	public synchronized static String lookupProperty(final String file, final String key, final String locale, final boolean searchFallback) {
		String value = null;

		if (instance == null) {
			instance = PropertiesInstanceAlone.getInstance();
		}

		try {
			final String resourcePath = resolveResourcePath(file);
			// Keyed on the resolved path, not on the name the caller passed.
			final String cacheKey = PropertiesInstanceAlone.buildKey(resourcePath, key, locale);

			// Verificar caché
			boolean valueInCache = instance.hasValue(cacheKey);

			if (!valueInCache) {
				FileInputStream fis = null;

				try {
					// Under Tomcat, plain names and names under the config package are first read
					// from clientconfiguration.properties as file.key, e.g. server.dbSystem.
					if (System.getProperty("catalina.base") != null && (!file.contains("/") || file.toLowerCase().contains("com/valnomex/esigna/api/config/"))) {
						logger.debug("PropertiesManager - catalina.base es: " + System.getProperty("catalina.base"));
						final List<String> configPathParts = new ArrayList<>();
						configPathParts.add(System.getProperty("catalina.base"));
						configPathParts.add("configuration");
						configPathParts.add("clientconfiguration.properties");

						final String fallbackConfigPath = FileUtils.joinPaths(configPathParts);
						final File fallbackFile = new File(fallbackConfigPath);

						if (fallbackFile.exists()) {
							fis = new FileInputStream(fallbackFile);
							properties.clear();
							properties.load(fis);
							value = properties.getProperty(file.concat(".").concat(key));
						}
					}
				} catch (Exception e) {
					logger.error2("Error en acceso a clientconfig.properties", e);
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (final Exception e) {
						}
					}
				}

				if (value == null) {
					// For server.webAppBasePath, the web app root path takes precedence over the
					// properties file.
					if (file.equalsIgnoreCase("server") && key.equalsIgnoreCase("webAppBasePath")) {
						// lógica especial para obtener base path de web app
						final String webAppRootPath = WebAppUtils.getWebAppRootPath();
						if (webAppRootPath != null) {
							value = webAppRootPath;
						} else {
							try {
								properties.clear();
								// Null, blank, es and default all read the base file.
								if (locale != null && !locale.trim().equals("") && !locale.trim().equals("es") && !locale.trim().equals("default")) {
									loadAndClose(PropertiesManager.class.getResourceAsStream(resourcePath + "_" + locale.trim() + ".properties"));
								} else {
									loadAndClose(PropertiesManager.class.getResourceAsStream(resourcePath + ".properties"));
								}
								value = properties.getProperty(key);
							} catch (final Exception e) {
								logger.error("PropertiesManager :: - Error al leer fichero " + file + ".properties.", e);
							}
						}
					} else {
						try {
							properties.clear();
							// Lookup order: file_en_US, then file_en, then the base file. A
							// missing base file gives a null stream, load throws, and the
							// exception is logged with value left null.
							if (locale != null && !locale.trim().equals("") && !locale.trim().equals("es") && !locale.trim().equals("default")) {
								final InputStream localeStream = PropertiesManager.class.getResourceAsStream(resourcePath + "_" + locale.trim() + ".properties");
								if (localeStream != null) {
									loadAndClose(localeStream);
								} else if (locale != null && locale.contains("_")) {
									final InputStream shortLocaleStream = PropertiesManager.class.getResourceAsStream(resourcePath + ("_" + locale.split("_")[0]) + ".properties");
									if (shortLocaleStream != null) {
										loadAndClose(shortLocaleStream);
									} else {
										loadAndClose(PropertiesManager.class.getResourceAsStream(resourcePath + ".properties"));
									}
								} else {
									loadAndClose(PropertiesManager.class.getResourceAsStream(resourcePath + ".properties"));
								}
							} else {
								loadAndClose(PropertiesManager.class.getResourceAsStream(resourcePath + ".properties"));
							}
							value = properties.getProperty(key);

							// Loads on top of the entries already read, without clearing them, so
							// keys in the language file add to what was loaded before.
							if (value == null && locale != null && locale.contains("_")) {
								final InputStream shortLocaleStream = PropertiesManager.class.getResourceAsStream(resourcePath + ("_" + locale.split("_")[0]) + ".properties");
								if (shortLocaleStream != null) {
									loadAndClose(shortLocaleStream);
									value = properties.getProperty(key);
								}
							}

							// Last resort for any non-blank locale, including es, which already
							// read the base file.
							if (value == null && locale != null && !locale.trim().equals("")) {
								loadAndClose(PropertiesManager.class.getResourceAsStream(resourcePath + ".properties"));
								value = properties.getProperty(key);
							}
						} catch (final Exception e) {
							logger.error("PropertiesManager :: - Error al leer fichero " + file + ".properties.", e);
						}
					}

					// The database is consulted only when searchFallback is true. It is searched
					// with the full locale, then the language part, then no locale.
					if (searchFallback && value == null) {
						if (logger.isDebugEnabled()) {
							logger.debug("PropertiesManager :: - Propiedad " + file + "_" + key + " no encontrada en fichero.");
						}

						// Buscar en base de datos en caso de no encontrar la
						// propiedad
						value = PropertiesInstanceAlone.queryDatabase(file, key, locale);
						if (value == null && locale != null && !locale.trim().equals("")) {
							if (locale.contains("_")) {
								value = PropertiesInstanceAlone.queryDatabase(file, key, locale.split("_")[0]);
							}
							if (value == null) {
								value = PropertiesInstanceAlone.queryDatabase(file, key, null);
							}
						}
					}
				}

				// Decrypted before caching, so the cache holds the plain text. If decryption
				// fails, the value keeps its prefix.
				final boolean encrypted = value != null && value.startsWith("encrypted:");
				if (encrypted) {
					value = decrypt(value);
				}

				instance.setValue(cacheKey, value);
			} else {
				value = instance.getValue(cacheKey);
			}
		} catch (final Exception e) {
			logger.error("Excepción desconocida al consultar propiedad", e);
			value = null;
		}

		// Trimmed on every return, while the cache keeps the untrimmed value.
		if (value != null) {
			value = value.trim();
		}

		return value;
	}

	public static String getConfigBasePath() {
		String configBasePath = null;

		// Actualmente no se define ruta base: siempre devuelve null
		final CertificateInfo certificateInfo = CertificateContext.getInstance();
		if (certificateInfo != null) {
			configBasePath = null;
		}

		return configBasePath;
	}

	/**
	 * Resuelve la ruta completa del recurso según configuración base
	 */
	protected static String resolveResourcePath(final String file) {
		String resultPath = null;

		// entities and any name containing '/' are used as given. Other names get the base path
		// prefix when one exists.
		if (file.equalsIgnoreCase("entities") || file.contains("/")) {
			resultPath = file;
		} else {
			final String configBasePath = getConfigBasePath();
			if (configBasePath != null) {
				resultPath = configBasePath.concat("/").concat(file);
			} else {
				resultPath = file;
			}
		}

		return resultPath;
	}

	public static String getPropertyOrDefault(final String file, final String property, final String defVal) {
		String value;
		try {
			value = PropertiesManager.getProperty(file, property);
			if (value == null || value.trim().isEmpty()) {
				value = defVal;
			}
		} catch (final Exception e) {
			logger.error2("Error getProperty default String", e);
			value = defVal;
		}
		return value;
	}

	public static Integer getPropertyOrDefaultInt(final String file, final String property, final Integer defVal) {
		Integer value;
		try {
			final String readInt = PropertiesManager.getProperty(file, property);
			// Example: "+12" gives 12 and "1.5" gives the default. A value outside the int range
			// fails in Integer.valueOf and also gives the default.
			if (readInt == null || readInt.trim().isEmpty() || !readInt.matches("[+-]?[0-9]+")) {
				value = defVal;
			} else {
				value = Integer.valueOf(readInt);
			}
		} catch (final Exception e) {
			logger.error2("Error getPropertyOrDefault", e);
			value = defVal;
		}
		return value;
	}

	public static Boolean getPropertyOrDefaultBool(final String file, final String property, final Boolean defVal) {
		Boolean value;
		try {
			final String readInt = PropertiesManager.getProperty(file, property);
			if (readInt == null || readInt.trim().isEmpty()) {
				value = defVal;
			} else {
				// Any non-blank text other than true (any case) gives false, not the default.
				value = Boolean.valueOf(readInt.trim());
			}
		} catch (final Exception e) {
			logger.error2("Error getPropertyOrDefault", e);
			value = defVal;
		}
		return value;
	}

	private static void loadAndClose(final InputStream stream) throws IOException {
		try {
			properties.load(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	/**
	 * Desencripta un valor que lleva el prefijo "encrypted:"
	 */
	private static String decrypt(final String value) {
		// Returns the input unchanged when decryption throws.
		String result = value;
		try {
			result = AesCipher.decrypt(value.substring("encrypted:".length()));
		} catch (final Exception e) {
			// Mantener el valor codificado
		}
		return result;
	}
}
