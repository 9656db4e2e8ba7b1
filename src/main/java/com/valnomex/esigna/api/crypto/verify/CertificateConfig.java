/*
 * Holds process-wide static settings (issuer name, organization, unit, enabled flag, policy id,
 * license hash) and runs a one-time load that checks a bundled PKCS#7 block before reading a
 * second embedded resource. loadCertificates opens the first of two candidate resources that
 * exists, parses it as PKCS7, requires exactly three certificates and compares the Base64 text of
 * the first certificate's subject with a fixed value. It then calls loadEmbeddedData, which
 * decodes another resource into decodedData and calls CertificateChecker.verifyIntegrity. The
 * initialized flag is set only after both steps return without throwing, so a failed load can be
 * retried.
 */
package com.valnomex.esigna.api.crypto.verify;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.lcg.LicenseState;

import lombok.SneakyThrows;
import sun.security.pkcs.PKCS7;

// Esta clase carga los identificadores de certificado autorizados.
public final class CertificateConfig {
	/**
	 * Set by loadEmbeddedData to the Base64-decoded bytes of the embedded resource; stays null
	 * until that step runs.
	 */
	public static byte[] decodedData = null;
	
	public static String issuerName = "";
	public static String issuerOrganization = "";
	public static String issuerUnit = "";
	
	public static String enabledFlag = "false";
	public static String policyId = "";
	
	/**
	 * XmlSignatureVerifier.verifySignature turns null into an empty string and then compares this
	 * value with a fixed string.
	 */
	public static String licenseHash = "";
	
	public static String revision;
	public static String sessionId;
	public static String appName;

	/**
	 * Set only at the end of loadCertificates, after the chain check and loadEmbeddedData both
	 * succeed.
	 */
	private static boolean initialized = false;

	private CertificateConfig() {
	}

	/**
	 * SneakyThrows lets the checked CertificateException and IOException leave without a throws
	 * clause.
	 */
	@SneakyThrows
	static void loadCertificates() {
		if (!initialized) {
			InputStream certificate = null;
			try {
				certificate = CertificateConfig.class
						.getResourceAsStream(new String(BinaryUtil
								.decodeBase64("L01FVEEtSU5GL0lOREVOT1ZBLkRTQQ==")));

				// Fall back to the second resource
				if (certificate == null) {
					certificate = CertificateConfig.class
							.getResourceAsStream(new String(BinaryUtil.decodeBase64("L01FVEEtSU5GL0lOREVOT1ZBLlJTQQ==")));
				}

				if (certificate == null) {
					// Every failure in this class throws the same encoded message, so the text
					// does not show which check failed.
					throw new CertificateException(new String(BinaryUtil.decodeBase64("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")));
				}

				// The buffer is sized from available(), and the loop reads that many single bytes.
				byte[] certData = new byte[certificate.available()];

				for (int i = 0, certsize = certificate.available(); i < certsize; i++) {
					certData[i] = (byte) certificate.read();
				}

				PKCS7 mess = new PKCS7(certData);

				// LicenseState gets the stage marker "::L" before the chain is read, and "::L1"
				// once the subject check passes.
				LicenseState.setMessage(CertificateConfig.class.getName() + "::L");
				
				// Load certificate chain
				final X509Certificate[] certs = mess.getCertificates();

				// Should only contain 3 certificates in chain
				if (certs.length != 3) {
					throw new CertificateException(new String(BinaryUtil.decodeBase64("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")));
				}

				// Get Subject for top level certificate
				String subjects = BinaryUtil.encodeBase64Text(certs[0].getSubjectDN().getName().getBytes());

				// The subject DN is Base64-encoded and compared with a constant built from two
				// encoded halves, each followed by the platform line separator, so the encoder's
				// line breaks must fall in the same places.
				if (!subjects.equals(new StringBuilder("Q049Q2hhbWJlcnMgb2YgQ29tbWVyY2UgUm9vdCwgT1U9aHR0cDovL3d3dy5jaGFtYmVyc2lnbi5v").append(System.getProperty("line.separator")).append("cmcsIE89QUMgQ2FtZXJmaXJtYSBTQSBDSUYgQTgyNzQzMjg3LCBDPUVV").append(System.getProperty("line.separator")).toString())) {
					throw new CertificateException(new String(BinaryUtil.decodeBase64("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")));
				}
				LicenseState.setMessage(new StringBuilder().append(CertificateConfig.class.getName()).append("::L").append("1").toString());
			} catch (Exception cex) {
				throw cex;
			} finally {
				if (certificate != null) {
					certificate.close();
				}
			}
			
			// Runs only after the chain check passed and the first stream is closed.
			loadEmbeddedData();
			initialized = true;
		}
	}

	@SneakyThrows
	private static void loadEmbeddedData() {
		InputStream certificate = null;
		try {
			certificate = CertificateConfig.class
					.getResourceAsStream(new String(BinaryUtil.decodeBase64("L2NvbS95d29ya3MveWd1YXJkL29iZi9jbGFzc2ZpbGUvcHVudG8uZ2lm")));
			// Marker "::Lt" is set before the null check, and "::Lt2" after decoding succeeds.
			LicenseState.setMessage(new StringBuilder().append(CertificateConfig.class.getName()).append("::L").append('t').toString());
			if (certificate == null) {
				throw new CertificateException(new String(BinaryUtil.decodeBase64("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")));
			}

			byte[] certData = new byte[certificate.available()];

			for (int i = 0, certsize = certificate.available(); i < certsize; i++) {
				certData[i] = (byte) certificate.read();
			}

			// The resource is read as Base64 text with the platform default charset and decoded
			// into the shared field.
			decodedData = BinaryUtil.decodeBase64(new String(certData));
			LicenseState.setMessage(new StringBuilder().append(CertificateConfig.class.getName()).append("::L").append('t').append("2").toString());
			// Runs after decodedData is assigned, so the check can use it.
			CertificateChecker.verifyIntegrity();
		} catch (Exception cex) {
			throw cex;
		} finally {
			if (certificate != null) {
				certificate.close();
			}
		}
	}

	/**
	 * Thin Base64 helpers that XmlSignatureVerifier uses to build its error messages.
	 */
	public static byte[] toBytes(String value) {
		return BinaryUtil.decodeBase64(value);
	}

	public static String toText(byte[] value) {
		return BinaryUtil.encodeBase64Text(value);
	}
}
