package com.valnomex.esigna.api.i18n;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Holds one process-wide locale in a static field. Each constructor call replaces it for every
 * caller and also changes the JVM default locale. Until a constructor runs, getBundle falls back
 * to es_ES.
 */
public class MessageBundles {
 	
	/** <code>EsignaLogger</code> para trazas de depuración. */
	private static final EsignaLogger LOG = EsignaLogger.getLogger2(MessageBundles.class.getName());
	
	/** <code>DEFAULT_LOCALE</code>. */
	private static Locale DEFAULT_LOCALE = new Locale("es", "ES");
	
	/** Locale. */
	private static Locale locale = null;
	
	/** bundle. */
	private static ResourceBundle bundle;
	
	
	/**
	 * Constructor de MessageBundles.
	 */
	public MessageBundles() {
		String language = "es_ES";
		
		FileInputStream fis = null;
		
		try {
			
			// The "exepath" system property takes precedence over user.dir as the base folder for
			// conf/esigna.properties.
			String exePath = System.getProperty("exepath");
			
			if (exePath == null) {
				exePath = System.getProperty("user.dir");
			}
			
			String confPath = FileUtils.joinPaths(exePath, "conf");
			String iniPath = FileUtils.joinPaths(confPath, "esigna.properties");
			
			File iniFile = new File(iniPath);
			
			if (iniFile.exists()) {
				Properties bundleProps = new Properties();
				fis = new FileInputStream(iniPath);
				bundleProps.load(fis);
				
				// obtenemos el idioma configurado
				language = bundleProps.getProperty("language", language);
			}
		}
		catch (Exception e) {
			LOG.error(e);
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch (Exception e) {
					LOG.error2(e.getMessage(), e);
				}
			}
		}
		
		// The code splits on the last underscore, so "es_ES" gives language "es" and country "ES".
		// A value without an underscore is taken as a language code with no country.
		int sep = language.lastIndexOf('_');
		String language2 = sep < 0 ? language : language.substring(0, sep);
		String country = sep < 0 ? "" : language.substring(sep + 1, language.length());
		
		locale = new Locale(language2, country);
		
		// This sets the default for the whole JVM, not just for the bundles built here.
		Locale.setDefault(locale);
	}
	
	/**
	 * Constructor de MessageBundles.
	 * 
	 * @param language
	 */
	public MessageBundles(String language) {
		int sep = language.lastIndexOf('_');
		String language2 = sep < 0 ? language : language.substring(0, sep);
		String country = sep < 0 ? "" : language.substring(sep + 1, language.length());
		locale = new Locale(language2, country);
		
		Locale.setDefault(locale);
	}
	
	/**
	 * "Factory method" para obtener el bundle de idioma
	 * 
	 * @param baseName
	 * @return
	 */
	public static ResourceBundle getBundle(String baseName) {
		Locale currentLocale;
		// If no constructor has run yet, locale is still null and DEFAULT_LOCALE is used.
		if (locale != null) {
			currentLocale = locale;
		}
		else {
			currentLocale = DEFAULT_LOCALE;
		}
		
		bundle = ResourceBundle.getBundle(baseName, currentLocale);
		
		return bundle;
	}
	
	/**
	 * Carga el bundle de idioma indicado con el locale actual. Si no existe lanza
	 * MissingResourceException.
	 * 
	 * @param baseName
	 */
	public static void loadBundle(String baseName) {
		getBundle(baseName);
	}
	
}
