/*
 * Keeps the product's settings in one static Properties map that every method shares. initialize
 * reads the file at a given path into that map and remembers the path. The getters read keys from
 * the map, the setters write string values back, and saveProperties writes the whole map to disk.
 * initialize must run before any setter or saveProperties, because those use the map with no null
 * guard. The getters instead catch the failure, log it and return their default. Boolean settings
 * are stored as the text true or false and read back with Boolean.valueOf, so only a
 * case-insensitive true counts as set.
 */
package com.valnomex.esigna.product.config;

import com.valnomex.esigna.api.gui.framework.ESignaApplicationException;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Clase para recuperar los datos de forma acontinua. Se recuperan desde el fichero properties
 */
public class ProductProperties {

	/**
	 * Keys looked up in the loaded map; the value under LANG is also passed to LanguageFactory
	 * during initialize.
	 */
	public final static String LANG = "language";
	public final static String LANGCAS = "lang_Castellano";
	public final static String LANGCAT = "lang_Català";
	public final static String LANGENG = "lang_English";

	public final static String ASK_UPDATE = "preg_update";
	public final static String AUTOMATIC_UPDATES = "update";
	public final static String IMPR = "impCabeceras";
	public final static String ACTIVATE_PROXY = "act_proxy";
	public final static String PROXY_CONF_MANUAL = "proxy_conf_manual";
	public final static String PROXY_CONF_AUTOMATIC = "proxy_conf_automatic";
	public final static String PROXY_HOST = "proxy";
	public final static String PROXY_PORT = "puerto";
	/**
	 * Holds a file name rather than a map key.
	 */
	public final static String FICH = "esigna.properties";
	public final static String VERIFYREVOCATION = "verifyCRL";

	public final static String APPLY_TEMPLATE = "xsl";
	public final static String TEMPLATE_PATH = "xslpath";
	public final static String APPLY_TEMPLATE_ALWAYS = "templatealways";

	public static String ACTIVATE_LDAP_AUTH = "ldap";

	public static String LDAP_USER = "user";

	public static String LDAP_PASSWORD = "password";

	public final static String PROXY_USER = "proxy_user";
	public final static String PROXY_PASSWORD = "proxy_password";
	public final static String PROXY_EXCEPTIONS = "proxy_exceptions";

	/**
	 * The single map that all getters and setters share. It stays null until initialize creates
	 * it, and each initialize replaces it with a fresh map, which drops any setter changes that
	 * were not saved.
	 */
	protected static Properties productProperties;
	/**
	 * Path from the last initialize call, stored even if the read then fails; saveProperties falls
	 * back to it and getPropertiesPath returns it.
	 */
	protected static String propertiesPath = "";

	/** Instancia del log de la clase. */
	private static final LogToolbox log = LogToolbox.createLogInstance(ProductProperties.class.getName());

	/**
	 * Inicialización del fichero de configuración del producto. Se recuperan los valores de configuración necesarios para el funcionamiento
	 * de la aplicación
	 * 
	 * @throws ESignaApplicationException
	 *             Si existe algún error durante la inicialización y recuperación de las propiedades.
	 */
	public static boolean initialize(final String propertiesPath) throws ESignaApplicationException {

		// Declaración de variables
		FileInputStream configurationFileStream = null;
		// Only ever set to true, because any failure is rethrown as ESignaApplicationException; a
		// normal return therefore means the file was read.
		boolean initialized = false;

		// The path is stored before the file is opened, so even a failed call changes what
		// saveProperties and getPropertiesPath use. A missing file fails at the open, before the
		// map is replaced. A read error inside load leaves a new, partly filled map in place.
		try {

			// Path al fichero properties
			ProductProperties.propertiesPath = propertiesPath;

			// Obtenemos el fichero de propiedades
			configurationFileStream = new FileInputStream(new File(ProductProperties.propertiesPath));

			// Cargar las propiedades
			productProperties = new Properties();
			// Properties.load reads key=value lines as ISO 8859-1, and a repeated key overwrites
			// the earlier value, so the last occurrence in the file wins.
			productProperties.load(configurationFileStream);

			// Definimos el idioma
			new LanguageFactory(ProductProperties.productProperties.getProperty(ProductProperties.LANG));

			// Cerrar el stream de fichero
			configurationFileStream.close();
			initialized = true;

		} catch (final Exception ex) {
			// Every exception, including one raised while building the LanguageFactory, is wrapped
			// with its cause attached; callers never see a false return.
			throw new ESignaApplicationException("[initialize], Error inicializando fichero de configuración de la aplicación.", ex);
		} finally {
			// Closes the stream when load or LanguageFactory failed. After a normal run it is
			// already closed, and closing a FileInputStream a second time has no effect.
			if (configurationFileStream != null) {
				try {
					configurationFileStream.close();
				} catch (final Exception closeEx) {
					// Nothing more can be done if closing fails here.
				}
			}
			configurationFileStream = null;
		}

		return initialized;
	}

	/**
	 * [saveProperties], Salva las propiedades y devuelve el resultado
	 * 
	 * @return boolean
	 */
	public static boolean saveProperties(String path) throws ESignaApplicationException {

		// Declaración de variables
		boolean saved = false;
		FileOutputStream configurationFileStream = null;

		try {

			// Determinamos el path donde guardar las propiedades
			String pathToSave;
			// A null or empty path saves back to the file last given to initialize. Any other path
			// writes a new file there without changing propertiesPath.
			if (path == null || path.equals("")) {
				pathToSave = propertiesPath;
			} else {
				pathToSave = path;
			}
			// FileOutputStream creates or truncates the target before anything is written, so a
			// failure in store leaves that file empty or partial. store rewrites the whole map, so
			// comments and key order from the file that was read are not kept. If initialize never
			// ran, store throws NullPointerException, which is wrapped below.
			configurationFileStream = new FileOutputStream(new File(pathToSave));

			// Salvamos las propiedades
			productProperties.store(configurationFileStream, "");

			// Cerrar el stream de fichero
			configurationFileStream.close();
			saved = true;

		} catch (final Exception ex) {
			// As in initialize, every failure is rethrown, so a normal return always yields true.
			throw new ESignaApplicationException("[saveProperties], Error guardando fichero de configuración de la aplicación.", ex);
		} finally {
			if (configurationFileStream != null) {
				try {
					configurationFileStream.close();
				} catch (final Exception closeEx) {
					// Nothing more can be done if closing fails here.
				}
			}
			configurationFileStream = null;
		}

		return saved;
	}

	/**
	 * A missing key and an unloaded map both give false: Boolean.valueOf(null) is false, and the
	 * NullPointerException from a null map is caught and logged. The other boolean getters below
	 * follow the same pattern.
	 */
	public static boolean isApplyTemplate() {
		boolean applyTemplate = false;
		try {
			applyTemplate = Boolean.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.APPLY_TEMPLATE));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.APPLY_TEMPLATE, ex);
		}
		return applyTemplate;
	}

	/**
	 * Setters store the text true or false in memory only; nothing reaches disk until
	 * saveProperties. Like every setter here, this throws NullPointerException if initialize has
	 * not run.
	 */
	public static void setApplyTemplate(boolean applyTemplate) {
		ProductProperties.productProperties.put(ProductProperties.APPLY_TEMPLATE, String.valueOf(applyTemplate));
	}

	public static boolean isApplyTemplateAlways() {
		boolean applyTemplateAlways = false;
		try {
			applyTemplateAlways = Boolean.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.APPLY_TEMPLATE_ALWAYS));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.APPLY_TEMPLATE_ALWAYS, ex);
		}
		return applyTemplateAlways;
	}

	public static void setApplyTemplateAlways(boolean applyTemplateAlways) {
		ProductProperties.productProperties.put(ProductProperties.APPLY_TEMPLATE_ALWAYS, String.valueOf(applyTemplateAlways));
	}

	/**
	 * A missing key gives an empty string. Only an unloaded map makes this return null, after
	 * logging.
	 */
	public static String getTemplatePath() {
		String templatePath = null;
		try {
			templatePath = String
					.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.TEMPLATE_PATH) == null ? "" : ProductProperties.productProperties
							.getProperty(ProductProperties.TEMPLATE_PATH));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.TEMPLATE_PATH, ex);
		}
		return templatePath;
	}

	/**
	 * Properties rejects null values, so setTemplatePath(null) throws NullPointerException; the
	 * same holds for the other string setters.
	 */
	public static void setTemplatePath(String templatePath) {
		ProductProperties.productProperties.put(ProductProperties.TEMPLATE_PATH, templatePath);
	}

	public static boolean isProxyActivated() {
		boolean activateProxy = false;
		try {
			activateProxy = Boolean.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.ACTIVATE_PROXY));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.ACTIVATE_PROXY, ex);
		}
		return activateProxy;
	}

	public static void setProxyActivated(boolean activateProxy) {
		ProductProperties.productProperties.put(ProductProperties.ACTIVATE_PROXY, String.valueOf(activateProxy));
	}

	public static String getProxyHost() {
		String proxyUrl = null;
		try {
			proxyUrl = String.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.PROXY_HOST) == null ? ""
					: ProductProperties.productProperties.getProperty(ProductProperties.PROXY_HOST));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.PROXY_HOST, ex);
		}
		return proxyUrl;
	}

	public static void setProxyHost(String proxyUrl) {
		ProductProperties.productProperties.put(ProductProperties.PROXY_HOST, proxyUrl);
	}

	/**
	 * Unlike getProxyHost, there is no null check. A missing key passes null to
	 * String.valueOf(Object), which returns the text "null", so a caller parsing the port receives
	 * "null" rather than an empty string.
	 */
	public static String getProxyPort() {
		String proxyPort = null;
		try {
			proxyPort = String.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.PROXY_PORT));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.PROXY_PORT, ex);
		}
		return proxyPort;
	}

	public static void setProxyPort(String proxyPort) {
		ProductProperties.productProperties.put(ProductProperties.PROXY_PORT, proxyPort);
	}

	/**
	 * Defaults to true, not false, because the key is only parsed when present. isProxyConfManual
	 * does the same, so a file holding neither key reports both the automatic and the manual mode
	 * as on.
	 */
	public static boolean isProxyConfAutomatic() {
		boolean activateProxyAutomatic = true;
		try {
			if (ProductProperties.productProperties.getProperty(ProductProperties.PROXY_CONF_AUTOMATIC) != null) {
				activateProxyAutomatic = Boolean.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.PROXY_CONF_AUTOMATIC));
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.PROXY_CONF_AUTOMATIC, ex);
		}
		return activateProxyAutomatic;
	}

	public static void setProxyConfAutomatic(boolean activateProxyConfAutomatic) {
		ProductProperties.productProperties.put(ProductProperties.PROXY_CONF_AUTOMATIC, String.valueOf(activateProxyConfAutomatic));
	}

	public static boolean isProxyConfManual() {
		boolean activateProxyManual = true;
		try {
			if (ProductProperties.productProperties.getProperty(ProductProperties.PROXY_CONF_MANUAL) != null) {
				activateProxyManual = Boolean.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.PROXY_CONF_MANUAL));
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.PROXY_CONF_MANUAL, ex);
		}
		return activateProxyManual;
	}

	public static void setProxyConfManual(boolean activateProxyConfManual) {
		ProductProperties.productProperties.put(ProductProperties.PROXY_CONF_MANUAL, String.valueOf(activateProxyConfManual));
	}

	public static boolean isAutomaticUpdatesEnabled() {
		boolean automaticUpdates = false;
		try {
			automaticUpdates = Boolean.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.AUTOMATIC_UPDATES));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.AUTOMATIC_UPDATES, ex);
		}
		return automaticUpdates;
	}

	public static void setAutomaticUpdates(boolean automaticUpdates) {
		ProductProperties.productProperties.put(ProductProperties.AUTOMATIC_UPDATES, String.valueOf(automaticUpdates));
	}

	/**
	 * As with getProxyPort, a missing key returns the text "null", while an unloaded map returns a
	 * real null.
	 */
	public static String getLanguage() {
		String language = null;
		try {
			language = String.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.LANG));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.LANG, ex);
		}
		return language;
	}

	/**
	 * Only changes the stored value. LanguageFactory is called only from initialize, so this
	 * change reaches it only through a later initialize of a saved file.
	 */
	public static void setLanguage(String language) {
		ProductProperties.productProperties.put(ProductProperties.LANG, language);
	}

	/**
	 * Backed by the IMPR key rather than a key named after the method.
	 */
	public static boolean isScriptXActivated() {
		boolean isScriptXActivated = false;
		try {
			isScriptXActivated = Boolean.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.IMPR));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.IMPR, ex);
		}
		return isScriptXActivated;
	}

	public static void setScriptXActivated(boolean activate) {
		ProductProperties.productProperties.put(ProductProperties.IMPR, String.valueOf(activate));
	}

	public static boolean isRevocationCheckActivated() {
		boolean isRevocationCheckActivated = false;
		try {
			isRevocationCheckActivated = Boolean.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.VERIFYREVOCATION));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.VERIFYREVOCATION, ex);
		}
		return isRevocationCheckActivated;
	}

	public static void setRevocationCheckActivated(boolean activate) {
		ProductProperties.productProperties.put(ProductProperties.VERIFYREVOCATION, String.valueOf(activate));
	}

	public static boolean isLDAPActivated() {
		boolean isLDAPActivated = false;
		try {
			isLDAPActivated = Boolean.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.ACTIVATE_LDAP_AUTH));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.ACTIVATE_LDAP_AUTH, ex);
		}
		return isLDAPActivated;
	}

	public static void setLDAPActivated(boolean activate) {
		ProductProperties.productProperties.put(ProductProperties.ACTIVATE_LDAP_AUTH, String.valueOf(activate));
	}

	/**
	 * A missing key gives an empty string. The key name is read from the non-final LDAP_USER field
	 * at each call.
	 */
	public static String getLDAPUser() {
		String ldapUser = null;
		try {
			ldapUser = String.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.LDAP_USER) == null ? ""
					: ProductProperties.productProperties.getProperty(ProductProperties.LDAP_USER));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.LDAP_USER, ex);
		}
		return ldapUser;
	}

	public static void setLDAPUser(String ldapUser) {
		ProductProperties.productProperties.put(ProductProperties.LDAP_USER, ldapUser);
	}

	/**
	 * Same lookup as getLDAPUser, using the LDAP_PASSWORD field as the key; a missing key gives an
	 * empty string.
	 */
	public static String getLDAPPassword() {
		String ldapPassword = null;
		try {
			ldapPassword = String.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.LDAP_PASSWORD) == null ? ""
					: ProductProperties.productProperties.getProperty(ProductProperties.LDAP_PASSWORD));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.LDAP_PASSWORD, ex);
		}
		return ldapPassword;
	}

	public static void setLDAPPassword(String ldapPassword) {
		ProductProperties.productProperties.put(ProductProperties.LDAP_PASSWORD, ldapPassword);
	}

	public static void setUpdateAskQuestion(boolean selected) {
		ProductProperties.productProperties.put(ProductProperties.ASK_UPDATE, String.valueOf(selected));
	}

	/**
	 * Reads ASK_UPDATE, not AUTOMATIC_UPDATES, despite the local variable's name; a missing key
	 * gives false.
	 */
	public static boolean isUpdateAskQuestion() {
		boolean automaticUpdates = false;
		try {
			automaticUpdates = Boolean.valueOf(ProductProperties.productProperties.getProperty(ProductProperties.ASK_UPDATE));
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.ASK_UPDATE, ex);
		}
		return automaticUpdates;
	}

	/**
	 * Returns an empty string before any initialize call; after that, the last path passed in,
	 * whether or not that call succeeded.
	 */
	public static String getPropertiesPath() {
		return (ProductProperties.propertiesPath);
	}

	/**
	 * Returns the stored value, or an empty string when absent. No String.valueOf is needed
	 * because both branches are already strings.
	 */
	public static String getProxyUser() {
		String proxyuser = null;
		try {
			proxyuser = ProductProperties.productProperties.getProperty(ProductProperties.PROXY_USER) != null ? ProductProperties.productProperties
					.getProperty(ProductProperties.PROXY_USER) : "";
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.PROXY_USER, ex);
		}
		return proxyuser;
	}

	public static void setProxyUser(String proxyuser) {
		ProductProperties.productProperties.put(ProductProperties.PROXY_USER, proxyuser);
	}

	public static String getProxyPassword() {
		String proxyPassword = null;
		try {
			proxyPassword = ProductProperties.productProperties.getProperty(ProductProperties.PROXY_PASSWORD) != null ? ProductProperties.productProperties
					.getProperty(ProductProperties.PROXY_PASSWORD) : "";
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.PROXY_PASSWORD, ex);
		}
		return proxyPassword;
	}

	public static void setProxyPassword(String proxyPassword) {
		ProductProperties.productProperties.put(ProductProperties.PROXY_PASSWORD, proxyPassword);
	}

	/**
	 * Returns the value as one raw string, or an empty string when absent; this class does not
	 * split it into separate entries.
	 */
	public static String getProxyExceptions() {
		String proxyExceptions = null;
		try {
			proxyExceptions = ProductProperties.productProperties.getProperty(ProductProperties.PROXY_EXCEPTIONS) != null ? ProductProperties.productProperties
					.getProperty(ProductProperties.PROXY_EXCEPTIONS) : "";
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar propiedad : " + ProductProperties.PROXY_EXCEPTIONS, ex);
		}
		return proxyExceptions;
	}

	public static void setProxyExceptions(String proxyExceptions) {
		ProductProperties.productProperties.put(ProductProperties.PROXY_EXCEPTIONS, proxyExceptions);
	}

}
