package com.valnomex.esigna.signer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Properties;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.junit.jupiter.api.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.crypto.signature.Loader;
import com.valnomex.esigna.api.crypto.signature.SignatureID;
import com.valnomex.esigna.api.gui.framework.HostFrame;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.crypto.tsp.authorities.TSPAuthorities;
import com.valnomex.esigna.crypto.tsp.authorities.TimeStampConfig;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.product.config.TestInstall;
import com.valnomex.esigna.stubs.pki.TimeStampAuthorityServer;

/**
 * The signing engine signs a file with the settings of Signa.properties and a PKCS#12 key, a PDF with
 * the time stamp of the authority the settings name (the TSA stand-in). Signing is
 * behind the licence gate of ESign: the engine's run begins behind it (the library's licence data counts
 * as loaded; none is made), and without it the engine reports bad licence data and writes nothing.
 */
class SignFilePropertiesTest {

	static final String PASSWORD = "clave";

	/** The fingerprint ESign's signing step compares with what the loaded licence data leaves in Loader.cad. */
	static final String LOADED = "\nNkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6\nQjE=\n";

	/**
	 * Marks the library's licence data as loaded, as ESign's constructor and a verified licence leave it
	 * (test code only; no licence is made), or as not loaded.
	 */
	static void licenceDataLoaded(boolean loaded) throws Exception {
		Field f = Loader.class.getDeclaredField("initialized");
		f.setAccessible(true);
		f.set(null, loaded);
		Loader.cad = loaded ? LOADED : "";
	}

	/** The signer's PKCS#12 file, and the library's trust store (trust-config's jkstslpath under user.dir) holding its CA. */
	static final Path INSTALL;

	static {
		try {
			TestCA ca = new TestCA("CN=Signer CA,O=Security,C=ES");
			KeyPair keys = TestCA.rsa();
			X509Certificate cert = ca.issue(keys, "CN=Firmante Prueba,SERIALNUMBER=12345678Z,O=Security,C=ES");
			INSTALL = Files.createTempDirectory("firma");
			CryptoUtils.installBCProvider();
			KeyStore p12 = KeyStore.getInstance("PKCS12", "BC");
			p12.load(null, null);
			p12.setKeyEntry("firmante", keys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { cert, ca.cert });
			try (OutputStream out = Files.newOutputStream(INSTALL.resolve("firmante.p12"))) {
				p12.store(out, PASSWORD.toCharArray());
			}
			KeyStore trusted = KeyStore.getInstance("JKS");
			trusted.load(null, null);
			trusted.setCertificateEntry("ca", ca.cert);
			try (OutputStream out = Files.newOutputStream(Files.createDirectories(INSTALL.resolve("009_tsl/conf")).resolve("tsl-certs.jks"))) {
				trusted.store(out, "123456".toCharArray());
			}
			TestInstall.INSTALL.toFile();
			Config.initConfFile(false, false);
			System.setProperty("user.dir", INSTALL.toString());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The shipped Signa.properties, set to sign with the PKCS#12 file into an output folder. */
	static Properties settings(Path dir, String format) throws Exception {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(TestInstall.INSTALL.resolve("conf/Signa.properties").toFile())) {
			props.load(in);
		}
		props.setProperty("formato_firmaCA", format);
		props.setProperty("tipo_certificado", "3");
		props.setProperty("ruta_certP12", INSTALL.resolve("firmante.p12").toString());
		props.setProperty("guardar_pass", "true");
		props.setProperty("tipo_ubicacion", "2");
		props.setProperty("ruta_directorio", Files.createDirectories(dir.resolve("firmados")).toString());
		props.setProperty("mostrar_archivo", "false");
		props.setProperty("mostrar_panel", "false");
		props.setProperty("checksignercert", "true");
		eSignaConst.SIGNPWD = PASSWORD;
		return props;
	}

	/** The option pane the engine shows, once it shows. */
	static JOptionPane question() throws InterruptedException {
		for (int i = 0; i < 1200; i++) {
			for (Window window : Window.getWindows()) {
				JOptionPane pane = window.isShowing() ? SwingDriver.find(window, JOptionPane.class, null) : null;
				if (pane != null) {
					return pane;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No se muestra la pregunta");
	}

	static void answer(JOptionPane pane) throws Exception {
		SwingUtilities.invokeAndWait(SwingDriver.find(pane, JButton.class, null)::doClick);
		while (pane.isShowing()) {
			Thread.sleep(20);
		}
	}

	static Path document(Path dir) throws Exception {
		return Files.write(dir.resolve("documento.txt"), "Documento de prueba".getBytes(StandardCharsets.UTF_8));
	}

	/** Signs the file with the settings as the user answers the engine's questions; the signed file, verified. */
	static EVerify signed(Properties settings, Path file) throws Throwable {
		SignFileProperties engine = new SignFileProperties(new HostFrame(), null, settings);
		Future<SignFileResult> signing = SwingDriver.async(() -> {
			try {
				return engine.signFile(file.toString());
			} catch (Throwable t) {
				throw new IllegalStateException(t);
			}
		});
		// the test CA publishes no revocation service: the user confirms signing without that check
		answer(question());
		// then it tells the file is signed
		JOptionPane told = question();
		assertTrue(String.valueOf(told.getMessage()).contains(file.getFileName().toString()));
		answer(told);
		SignFileResult result = signing.get(60, TimeUnit.SECONDS);

		assertEquals(1, result.getSignatureResult(), result.getErrorMessage());
		byte[] signed = Files.readAllBytes(Path.of(result.getSignedFile()));
		EVerify verifier = EVerifyFormatterFactory.getFormatter(signed);
		verifier.verify(signed);
		assertEquals(1, ((SignatureID) verifier.getSignatures().get(0)).getIntegridad());
		return verifier;
	}

	@Test
	void fileSignedWithPkcs12AndVerified() throws Throwable {
		licenceDataLoaded(true);
		Path dir = Files.createTempDirectory("firma");
		signed(settings(dir, "pkcs7"), document(dir));
	}

	@Test
	void xmlSignedWithXadesAndVerified() throws Throwable {
		licenceDataLoaded(true);
		Path dir = Files.createTempDirectory("firma");
		signed(settings(dir, "xades"), Files.write(dir.resolve("documento.xml"), "<a>Documento de prueba</a>".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void pdfSignedWithTheAuthorityTimeStamp() throws Throwable {
		licenceDataLoaded(true);
		TestCA ca = new TestCA("CN=TSA Root,O=Security,C=ES");
		KeyPair keys = TestCA.rsa();
		TimeStampAuthorityServer tsa = new TimeStampAuthorityServer(keys.getPrivate(), ca.issue(keys, "CN=Sellado,O=Security,C=ES",
				Extension.extendedKeyUsage, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping)), "1.3.6.1.4.1.99999.4", ca.cert);
		try {
			TimeStampConfig config = new TimeStampConfig();
			config.setName(TSPAuthorities.TSP_AUT_CAMERFIRMA);
			config.setUrl(tsa.getUrl());
			config.setPolicy("1.3.6.1.4.1.99999.4");
			config.setAuthType("0");
			TSPAuthorities.registerTimeStampAuthority(config);
			Path dir = Files.createTempDirectory("firma");
			Properties settings = settings(dir, "pkcs7");
			settings.setProperty("formato_firmaPDF", "pdf");
			settings.setProperty("sello_tiempo", "true");
			settings.setProperty("autority_timestamp", TSPAuthorities.TSP_AUT_CAMERFIRMA);
			Path pdf = dir.resolve("documento.pdf");
			Document document = new Document();
			try (OutputStream out = Files.newOutputStream(pdf)) {
				PdfWriter.getInstance(document, out);
				document.open();
				document.add(new Paragraph("Documento de prueba"));
				document.close();
			}

			EVerify verifier = signed(settings, pdf);

			assertEquals("PADES", verifier.getTipoFirma());
			assertEquals(1, ((SignatureID) verifier.getSignatures().get(0)).getTimeStamp().getIntegridad());
		} finally {
			tsa.stop();
		}
	}

	@Test
	void batchWithoutPdfFormatMarksEveryFile() throws Throwable {
		Path dir = Files.createTempDirectory("firma");
		Properties settings = settings(dir, "pkcs7");
		settings.setProperty("formato_firmaPDF", "");
		Path other = Files.write(dir.resolve("otro.txt"), "Otro documento".getBytes(StandardCharsets.UTF_8));

		SignFileResult[] results = new SignFileProperties(new HostFrame(), null, settings)
				.signFolder(java.util.Arrays.asList(document(dir).toString(), other.toString()));

		assertEquals(-2, results[0].getSignatureResult());
		assertEquals(-2, results[1].getSignatureResult());
	}

	@Test
	void licenceGateRefuses() throws Throwable {
		licenceDataLoaded(false);
		Path dir = Files.createTempDirectory("firma");
		SignFileProperties engine = new SignFileProperties(new HostFrame(), null, settings(dir, "pkcs7"));

		SignFileResult result = engine.signFolder(java.util.Arrays.asList(document(dir).toString()))[0];

		assertTrue(String.valueOf(result.getErrorMessage()).contains("licencia"), result.getErrorMessage());
		assertEquals(0, dir.resolve("firmados").toFile().list().length);
	}
}
