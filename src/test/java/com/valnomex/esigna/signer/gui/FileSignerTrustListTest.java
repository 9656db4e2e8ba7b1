/*
 * Checks the file signer against trust-service lists. The first test builds a temporary install
 * and publishes a signed list on a local TslHost. It writes a trust configuration naming that
 * list's address, switches the cached trust mechanism to tsl and runs the multi-user start. It
 * then signs a text document with a PKCS12 key twice. With the trust store deleted, the store is
 * rewritten and the result stops at the licence check. With a tampered list, the result carries
 * the trust-list error and no output file exists. The second test signs a PDF into a folder
 * already holding its name and checks the renamed output path. host() gives the signer a window to
 * work with.
 */
package com.valnomex.esigna.signer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.crypto.signature.Signer;
import com.valnomex.esigna.api.gui.exceptions.SignatureException2;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.tsl.manager.TSLManagerTest;
import com.valnomex.esigna.setup.config.InitConfig;
import com.valnomex.esigna.stubs.tsl.TslHost;

/**
 * With the trust mechanism set to the trust-service lists, the program verifies them at start-up
 * and the file signer downloads and verifies them again before each signature: a list that still
 * verifies rewrites the trust store and hands on to the signer (whose licence check stays in
 * force), a list altered since refuses the signature with the trust-list error.
 */
class FileSignerTrustListTest {

	/**
	 * Protects both the key entry and the keystore file, and is also put in AppInfo.logoText
	 * before signing.
	 */
	static final String PASSWORD = "clave";

	@Test
	void trustListIsVerifiedBeforeSigning() throws Throwable {
		Path install = Files.createTempDirectory("esigna-install");
		Path conf = Files.createDirectories(install.resolve("conf"));
		// Only esigna.properties is copied into the install; Signa.properties is loaded into a
		// Properties object handed straight to FileSigner.
		Files.copy(Paths.get("001_esigna", "conf", "esigna.properties"), conf.resolve("esigna.properties"));
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream("008_esigna/conf/Signa.properties")) {
			settings.load(in);
		}
		// System properties are JVM-wide, so these values stay in force for tests that run later
		// in the same JVM.
		System.setProperty("user.home", Files.createTempDirectory("esigna-home").toString());
		System.setProperty("user.dir", install.toString());
		System.setProperty("pname", "viewersp");

		// the lists published on the stand-in host, named by the shipped trust-config's folder under the install
		Path published = Files.createDirectories(install.resolve("publicadas"));
		byte[] list = TSLManagerTest.signedTrustList();
		Files.write(published.resolve("tsl.xml"), list);
		// Port 0 lets the host pick its port; getUrl gives the address written into the trust
		// configuration.
		TslHost publisher = new TslHost(published.toFile(), 0);
		Path tslFolder = Files.createDirectories(install.resolve(
				PropertiesManager.lookupProperty("trust-config", "trustconfigpath", null, false)));
		Files.write(tslFolder.resolve(InitConfig.tslConfigFileName), TSLManagerTest.trustConfig(publisher.getUrl("tsl.xml")));
		Path trustStore = install.resolve(PropertiesManager.lookupProperty("trust-config", "jkstslpath", null, false)).resolve("tsl-certs.jks");
		// an installation whose trust-config trusts the lists (the shipped one says "ylib")
		PropertiesManager.setPropertyInCache("trust-config", "trustmechanism", "tsl", null);
		try {
			// the multi-user start of the viewer application
			InitConfig.detectOldInstall = true;
			InitConfig.initialize(true, true);
			// True only once the start-up check of the published list has passed.
			assertTrue(InitConfig.isTslConfigured());

			CryptoUtils.installBCProvider();
			KeyStore p12 = KeyStore.getInstance("PKCS12", "BC");
			p12.load(null, null);
			// Signer certificate first, then the CA whose certificate the rebuilt trust store is
			// expected to hold.
			p12.setKeyEntry("firmante", Signer.KEYS.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { Signer.CERT, Signer.CA.cert });
			try (OutputStream out = Files.newOutputStream(install.resolve("firmante.p12"))) {
				p12.store(out, PASSWORD.toCharArray());
			}
			// These overrides change only this test's Properties object, not the shipped file.
			settings.setProperty("tipo_certificado", "3");
			settings.setProperty("ruta_certP12", install.resolve("firmante.p12").toString());
			settings.setProperty("guardar_pass", "true");
			settings.setProperty("mostrar_archivo", "false");
			AppInfo.logoText = PASSWORD;
			Path document = Files.write(install.resolve("documento.txt"), "Documento de prueba".getBytes(StandardCharsets.UTF_8));

			// With the store gone, finding the CA in it after signing shows the signing path wrote
			// it afresh.
			Files.delete(trustStore);
			SignerParams result = new FileSigner(host(), null, settings).signFile(document.toString());
			// Reaching the licence check means the trust-list step passed; result.message is shown
			// if the status differs.
			assertEquals(SignatureException2.codeFor(SignatureException2.LICENSE_CHECK_ERROR), result.status, result.message);
			assertNotNull(TSLManagerTest.trustStore(trustStore.toFile()).getCertificateAlias(Signer.CA.cert));

			// The tampered list replaces the signed one at the same address, with no restart of
			// the host.
			Files.write(published.resolve("tsl.xml"), TSLManagerTest.tamperedTrustList(list));
			result = new FileSigner(host(), null, settings).signFile(document.toString());
			assertEquals(SignatureException2.codeFor(SignatureException2.TRUST_LIST_ERROR), result.status, result.message);
			// No file at the output path, so the refusal comes before anything is written.
			assertFalse(Files.exists(Paths.get(result.outputPath)));
		} finally {
			publisher.stop();
		}
	}

	/** A PDF signed into a folder that already holds its name is written under the renamed name, renamed once. */
	@Test
	void aPdfSignedIntoAFolderHoldingItsNameIsRenamedOnce() throws Throwable {
		Path dir = Files.createTempDirectory("esigna-firma");
		Path out = Files.createDirectories(dir.resolve("firmados"));
		// A one-byte file already holds the document's name in the output folder, forcing the
		// rename.
		Files.write(out.resolve("documento.pdf"), new byte[] { 1 });
		// Only the output path is checked, not the status, so a bare PDF header is all the input
		// needs.
		Path document = Files.write(dir.resolve("documento.pdf"), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
		CryptoUtils.installBCProvider();
		KeyStore p12 = KeyStore.getInstance("PKCS12", "BC");
		p12.load(null, null);
		p12.setKeyEntry("firmante", Signer.KEYS.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { Signer.CERT, Signer.CA.cert });
		try (OutputStream o = Files.newOutputStream(dir.resolve("firmante.p12"))) {
			p12.store(o, PASSWORD.toCharArray());
		}
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream("008_esigna/conf/Signa.properties")) {
			settings.load(in);
		}
		settings.setProperty("tipo_certificado", "3");
		settings.setProperty("ruta_certP12", dir.resolve("firmante.p12").toString());
		settings.setProperty("guardar_pass", "true");
		settings.setProperty("mostrar_archivo", "false");
		settings.setProperty("tipo_ubicacion", "2");
		settings.setProperty("ruta_directorio", out.toString());
		settings.setProperty("formato_firmaPDF", "pdf");
		settings.setProperty("renombrarFicheroFirmadoPDF", "true");
		AppInfo.logoText = PASSWORD;
		SignerParams result = new FileSigner(host(), null, settings).signFile(document.toString());
		// The expected name is documento followed once by the WizardGUI.Pdf.Renamed text of the
		// MessagesGUI bundle.
		assertEquals(out.resolve("documento" + MessageBundles.getBundle("MessagesGUI").getString("WizardGUI.Pdf.Renamed")).toString(),
				result.outputPath);
	}

	/** The window the signing wizard hands the signer. */
	static PluginHost host() {
		JFrame frame = new JFrame();
		// getPanel and getWindow both hand out the one frame; translate returns its input
		// unchanged and the other methods do nothing.
		return new PluginHost() {
			public void setPanel(JPanel panel) {
			}

			public JPanel getPanel() {
				return (JPanel) frame.getContentPane();
			}

			public void refresh() {
			}

			public void setToolBar(JToolBar toolbar) {
			}

			public String translate(String txt) {
				return txt;
			}

			public Window getWindow() {
				return frame;
			}
		};
	}
}
