package com.valnomex.esigna.setup.config;

import com.valnomex.esigna.api.gui.config.ConfigurationException;
import com.valnomex.esigna.api.i18n.MessageBundles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Clase para manejar la configuración de usuario de esigna.properties
 *
 *
 */
public final class ConfigProperties {
	/** Clave del tipo de dato para ldap */
	private static String ldapKey   = "ldap";
	/** Clave del tipo de dato para usuario */
	private static String userKey   = "user";
	/** Clave del tipo de dato para la contraseña */
	private static String passwordKey   = "password";

	/**
	 * Stays null until load2 succeeds. Setters then throw NullPointerException. Getters catch it
	 * and return their default (false or null).
	 */
	private static Properties properties;

	/** Ruta del fichero de configuración */
	private static String configPath ="";


	/**
	 * configPath is assigned before the file is opened, so save targets it even if loading fails.
	 * The whole property set is replaced, and the "language" value, possibly null, is passed to
	 * MessageBundles. Any failure becomes a ConfigurationException.
	 */
	public static boolean load2(String filePath) throws ConfigurationException{

		FileInputStream fis = null;
		try {
			configPath =  filePath;
			fis=new FileInputStream(new File(configPath));
			properties=new Properties();
			properties.load(fis);

			// Idioma de configPath
			new MessageBundles((properties.getProperty("language")));

			fis.close();
		} catch (Exception e) {
			throw new ConfigurationException("[initialize], Error inicializando fichero de configuración de la aplicación.", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// ya cerrado o no se puede cerrar
				}
			}
		}
		return true;
	}

	/**
	 * Writes the whole in-memory set to the last path given to load2. propertyType does not affect
	 * the output. Setter changes are lost unless this is called.
	 */
	public static boolean save(String propertyType) throws ConfigurationException{
		FileOutputStream os = null;

		try {
			String propPath = configPath;

			os = new FileOutputStream(new File(propPath));
			properties.store(os, "");
			os.close();
		} catch (Exception e) {
			throw new ConfigurationException("[saveProperties], Error guardando fichero de configuración de la aplicación.", e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					// ya cerrado o no se puede cerrar
				}
			}
		}
		return true;
	}

	/////////////////////////////////////////////////////////////////////////
	///////////////////////// CONFIGURACION PROPERTIES///////////////////////
	/////////////////////////////////////////////////////////////////////////


	/**
	 * @return the xsl
	 */
	public static boolean isXsl() {
		boolean boolValue=false;
		try {
			// Boolean.valueOf is true only for "true" in any case. A missing key or any other text
			// gives false.
			boolValue=Boolean.valueOf(properties.getProperty("xsl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boolValue;
	}

	/**
	 * @param xsl the xsl to set
	 */
	public static void setXsl(boolean xsl) {
       // Changes memory only. Call save to persist.
       properties.put("xsl", String.valueOf(xsl));
	}


	/**
	 * @return the templatealways
	 */
	public static boolean isTemplateAlways() {
		boolean boolValue=false;
		try {
			boolValue=Boolean.valueOf(properties.getProperty("templatealways"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boolValue;
	}


	/**
	 * @param templatealways the templatealways to set
	 */
	public static void setTemplateAlways(boolean templatealways) {
		properties.put("templatealways", String.valueOf(templatealways));
	}

	/**
	 * @return the xslPath
	 */
	public static String getXslPath() {
		String charValue=null;
		try {
			// A missing key returns "" rather than null.
			charValue= String.valueOf(properties.getProperty("xslpath")==null ? "" :	properties.getProperty("xslpath"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return charValue;
	}


	/**
	 * @param xslPath the xslPath to set
	 */
	public static void setXslPath(String xslPath) {
		// Properties rejects null values, so passing null throws NullPointerException.
		properties.put("xslpath", xslPath);
	}


	/**
	 * @return the actProxy
	 */
	public static boolean isActProxy() {
		boolean boolValue=false;
		try {
			boolValue=Boolean.valueOf(properties.getProperty("act_proxy"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boolValue;
	}


	/**
	 * @param actProxy the actProxy to set
	 */
	public static void setActProxy(boolean actProxy) {
		properties.put("act_proxy", String.valueOf(actProxy));
	}


	/**
	 * @return the proxy
	 */
	public static String getProxy() {
		String charValue=null;
		try {
			charValue= String.valueOf(properties.getProperty("proxy")==null? "" : properties.getProperty("proxy"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return charValue;
	}


	/**
	 * @param proxy the proxy to set
	 */
	public static void setProxy(String proxy) {
        properties.put("proxy", proxy);
	}


	/**
	 * @return the port
	 */
	public static String getPort() {
		String charValue=null;
		try {
			// A missing key returns the text "null", because String.valueOf of a null reference
			// gives "null".
			charValue= String.valueOf(properties.getProperty("puerto"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return charValue;
	}


	/**
	 * @param port the port to set
	 */
	public static void setPort(String port) {
		properties.put("puerto", port);
	}


	/**
	 * @return the language
	 */
	public static String getLanguage() {
		String charValue=null;
		try {
			// As with the port, a missing language returns the text "null".
			charValue=String.valueOf(properties.getProperty("language"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return charValue;
	}


	/**
	 * @param language the language to set
	 */
	public static void setLanguage(String language) {
		properties.put("language", language);
	}


	/**
	 * @return the importHeaders
	 */
	public static boolean isImportHeaders() {
		boolean boolValue=false;
		try {
			boolValue=Boolean.valueOf(properties.getProperty("impCabeceras"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boolValue;
	}

	/**
	 * @param importHeaders the importHeaders to set
	 */
	public static void setImportHeaders(boolean importHeaders) {
		properties.put("impCabeceras", String.valueOf(importHeaders));
	}

	/**
	 * @return the verifyCRL
	 */
	public static boolean isVerifyCrl() {
		boolean boolValue=false;
		try {
			boolValue=Boolean.valueOf(properties.getProperty("verifyCRL"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boolValue;
	}
	/**
	 * @param verifyCRL the verifyCRL to set
	 */
	public static void setVerifyCrl(boolean verifyCRL) {
		properties.put("verifyCRL", String.valueOf(verifyCRL));
	}

	/**
	 * @return the ldap
	 */
	public static boolean isLdap() {
		boolean boolValue=false;
		try {
			boolValue=Boolean.valueOf(properties.getProperty(ldapKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boolValue;
	}
	/**
	 * @param ldap the ldap to set
	 */
	public static void setLdap(boolean ldap) {
		properties.put(ldapKey, String.valueOf(ldap));
	}

	/**
	 * @return the user
	 */
	public static String getUser() {
		String charValue=null;
		try {
			charValue=String.valueOf(properties.getProperty(userKey)==null ? "" : properties.getProperty(userKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return charValue;
	}
	/**
	 * @param user the user to set
	 */
	public static void setUser(String user) {
		properties.put(userKey, user);
	}
	/**
	 * @return the password
	 */
	public static String getPassword() {
		String charValue=null;
		try {
			charValue=String.valueOf(properties.getProperty(passwordKey)==null? "" : properties.getProperty(passwordKey));;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return charValue;
	}
	/**
	 * @param password the password to set
	 */
	public static void setPassword(String password) {
		properties.put(passwordKey, password);
	}

	public static void  setPregUpdate(boolean b) {
		properties.put("preg_update", String.valueOf(b));
	}

	public static boolean isPregUpdate() {
		boolean boolValue=false;
		try {
			boolValue=Boolean.valueOf(properties.getProperty("preg_update"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boolValue;
	}
}
