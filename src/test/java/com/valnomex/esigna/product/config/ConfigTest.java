package com.valnomex.esigna.product.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.desktop.writer.app.GestionaProperties;

/**
 * Product start-up configuration: the installed conf folder is copied to the user's folder, the product settings
 * are read from it (language, updates, revocation check), and so are the writer settings.
 */
class ConfigTest {

	@Test
	void installedConfigurationBecomesTheUsers() throws Exception {
		File conf = TestInstall.userConf();
		Config.initConfFile(false, false);

		assertEquals(System.getProperty("pname"), eSignaConst.PNAME);
		assertTrue(new File(conf, "Signa.properties").isFile());
		assertTrue(new File(conf, "SendConfig.properties").isFile());
		assertEquals(new File(conf, "esigna.properties").getPath(), ProductProperties.getPropertiesPath());
		assertEquals("es_ES", ProductProperties.getLanguage());
		assertTrue(ProductProperties.isUpdateAskQuestion());
		assertTrue(ProductProperties.isRevocationCheckActivated());
		assertFalse(ProductProperties.isProxyActivated());
		assertFalse(Config.isTslTrustMechanism());

		// The writer settings are read from the user's copy as soon as they are asked for.
		assertEquals("localhost", GestionaProperties.getSmtpServer());
		assertEquals("25", GestionaProperties.getSmtpPort());
		assertEquals("false", GestionaProperties.getComprobacionCRL());
	}
}
