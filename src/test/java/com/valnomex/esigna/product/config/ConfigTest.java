package com.valnomex.esigna.product.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.crypto.signature.Signer;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.crypto.tsl.manager.TSLManagerTest;
import com.valnomex.esigna.stubs.tsl.TslHost;
import com.valnomex.esigna.desktop.writer.app.GestionaProperties;

/**
 * Product start-up configuration: the installed conf folder is copied to the user's folder, the product settings
 * are read from it (language, updates, revocation check), and so are the writer settings; where trust-service
 * lists are the trust mechanism, the start verifies them and writes their trust store.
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

	@Test
	void aFirstStartKeepsTheViewerFolder() throws Exception {
		File conf = TestInstall.userConf();
		FileToolbox.deleteDir(conf);
		Config.initConfFile(false, false);
		assertTrue(new File(conf.getParentFile(), "viewer").isDirectory());
	}

	@Test
	void trustListsAreVerifiedAtStart() throws Throwable {
		Path install = TestInstall.INSTALL;
		Path published = Files.createDirectories(install.resolve("publicadas"));
		byte[] list = TSLManagerTest.signedTrustList();
		Files.write(published.resolve("tsl.xml"), list);
		TslHost publisher = new TslHost(published.toFile(), 0);
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", install.toString());
		Path tslFolder = Files.createDirectories(install.resolve(
				PropertiesManager.lookupProperty(Config.TRUSTCONFIG_PROPERTIES, "trustconfigpath", null, false)));
		Files.write(tslFolder.resolve(Config.TSL_CONFIG_FILE_NAME), TSLManagerTest.trustConfig(publisher.getUrl("tsl.xml")));
		PropertiesManager.setPropertyInCache(Config.TRUSTCONFIG_PROPERTIES, "trustmechanism", "tsl", null);
		try {
			Config.initConfFile(false, false);
			assertTrue(Config.isTslTrustMechanism());
			assertNotNull(TSLManagerTest.trustStore(install.resolve(PropertiesManager.lookupProperty(
					Config.TRUSTCONFIG_PROPERTIES, "jkstslpath", null, false)).resolve("tsl-certs.jks").toFile())
					.getCertificateAlias(Signer.CA.cert));

			// a list altered since it was signed turns the mechanism off
			Files.write(published.resolve("tsl.xml"), TSLManagerTest.tamperedTrustList(list));
			Config.initConfFile(false, false);
			assertFalse(Config.isTslTrustMechanism());
		} finally {
			PropertiesManager.setPropertyInCache(Config.TRUSTCONFIG_PROPERTIES, "trustmechanism", "ylib", null);
			System.setProperty("user.dir", userDir);
			publisher.stop();
		}
	}
}
