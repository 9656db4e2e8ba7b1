/*
 * Starts a TimeStampAuthorityServer whose certificate, issued by a test CA, allows time stamping,
 * registers it under the name panel-tsa, and gets a token for the digest of a short text. The
 * token file and a plain text file are each fed to TimeStampingVerifyPanel by setting its path
 * field and clicking its button on the event thread. The panel's private labels and text area are
 * then read by reflection to check the policy, the signer name and the error text.
 */
package com.valnomex.esigna.api.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.crypto.tsp.TSPGenerator;
import com.valnomex.esigna.crypto.tsp.authorities.TSPAuthorities;
import com.valnomex.esigna.crypto.tsp.authorities.TimeStampConfig;
import com.valnomex.esigna.stubs.pki.TimeStampAuthorityServer;

/**
 * The time-stamp check of the viewer: a time-stamp file issued by the TSA (its stand-in) shows its policy and
 * authority; a file that is no time stamp shows the processing error.
 */
class TimeStampingVerifyPanelTest {

	/**
	 * Reads a private field of the panel by the name it has in TimeStampingVerifyPanel.
	 */
	private static Object field(TimeStampingVerifyPanel panel, String name) throws Exception {
		Field f = TimeStampingVerifyPanel.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(panel);
	}

	private static void verify(TimeStampingVerifyPanel panel, Path file) throws Exception {
		// Both steps run on the event thread; a reflection failure there is rethrown unchecked,
		// since the Runnable cannot throw checked exceptions.
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) field(panel, "fieldVerify3")).setText(file.toString());
				((JButton) field(panel, "buttonSave4")).doClick();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	void timeStampFileIsChecked(@TempDir Path dir) throws Exception {
		TestCA ca = new TestCA("CN=TSA Root,O=Security,C=ES");
		KeyPair keys = TestCA.rsa();
		// The certificate carries the extended key usage for time stamping.
		X509Certificate cert = ca.issue(keys, "CN=Sellado,O=Security,C=ES", Extension.extendedKeyUsage,
				new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		// The server gets the key, the certificate, a policy OID and the CA certificate; the same
		// OID is set in the config and expected in the panel.
		TimeStampAuthorityServer tsa = new TimeStampAuthorityServer(keys.getPrivate(), cert, "1.3.6.1.4.1.99999.2", ca.cert);
		try {
			TimeStampConfig config = new TimeStampConfig();
			config.setName("panel-tsa");
			config.setUrl(tsa.getUrl());
			config.setPolicy("1.3.6.1.4.1.99999.2");
			config.setAuthType("0");
			TSPAuthorities.registerTimeStampAuthority(config);
			// The token covers the digest of the text under TSPGenerator's default algorithm,
			// requested through the registered name panel-tsa.
			byte[] digest = CryptoUtils.digest("acta".getBytes(StandardCharsets.UTF_8), TSPGenerator.defaultTimeStampDigestAlgorithm);
			Path token = Files.write(dir.resolve("acta.tsr"), new TSPGenerator("panel-tsa").generate(digest));
			Path notToken = Files.write(dir.resolve("acta.txt"), "no es un sello".getBytes(StandardCharsets.UTF_8));

			TimeStampingVerifyPanel panel = new TimeStampingVerifyPanel();
			verify(panel, token);
			assertEquals("1.3.6.1.4.1.99999.2", ((JLabel) field(panel, "txtPolicyOID")).getText());
			// trim drops any spaces around the signer's common name before comparing.
			assertEquals("Sellado", ((JLabel) field(panel, "txtSignerName")).getText().trim());

			verify(panel, notToken);
			String error = ((JTextArea) field(panel, "txbLicencia4")).getText();
			// The error must begin with the processing message and also ask to check that the file
			// is a stamp.
			assertTrue(error.startsWith("Error al procesar el archivo") && error.contains("Compruebe que es un sello"), error);
		} finally {
			tsa.stop();
		}
	}
}
