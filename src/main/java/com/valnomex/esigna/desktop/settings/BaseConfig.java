/*
 * Loads one key-value configuration file into a static property set shared by this class and its
 * subclasses, and exposes static getters over it. Constructing an instance picks the config
 * directory from InitConfig, then loads the file, or creates a new one if loading throws anything.
 * The getters only read the shared properties, so they see stored values only after some instance
 * has been constructed.
 */
package com.valnomex.esigna.desktop.settings;

import com.valnomex.esigna.api.config.SConfigProperties;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.setup.config.InitConfig;

import java.io.File;

/**
 * Base class to manage application configuration.
 */
public class BaseConfig {
	
	private static final EsignaLogger LOG = EsignaLogger.getLogger2(BaseConfig.class.getName());

	/**
	 * Holds just the bare name until a constructor finds a config directory; it then holds the
	 * full path.
	 */
	private static String configFileName = "wenc";
	protected static SConfigProperties properties = new SConfigProperties();

	public BaseConfig() {
		String configDir = (InitConfig.detectOldInstall ? InitConfig.getConfDir() : InitConfig.getInstallConfDir());
		if (configDir != null) {
			configFileName = configDir + File.separator + "wenc";
			LOG.debug("Fichero de configuraci\u00f3n: " + configFileName);
			try {
				properties.load(configFileName);
			} catch (Exception e) {
				LOG.warn("Fichero de configuraci\u00f3n no existe. Creamos uno nuevo");
				properties.NewFile(configFileName);
			}
		}
	}

	public static String getPkcs12() {
		return properties.getProperty("PKCS12");
	}

	public static String getUserCertificate() {
		return properties.getProperty("usercertificate");
	}

	public static String getP12Bytes() {
		return properties.getProperty("p12.bytes");
	}

	public static String getP11B64() {
		return properties.getProperty("p11.b64");
	}

	public static String getUserPassword() {
		return properties.getProperty("userpassword");
	}

	public static String getSmtpServer() {
		return properties.getProperty("smtpserver");
	}

	public static String getSmtpPort() {
		return properties.getProperty("smtpport");
	}

}
