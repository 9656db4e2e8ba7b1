/*
 * Runs as a thread that verifies the document at GenClass.getS3 through an EVerify formatter and
 * reads the signer certificate into a ClientCertificate. The certificate's CIF string is hashed
 * with SHA-512 and compared with GenClass.getCadenac. On a match the CIF is passed to
 * GenClass.setResult; otherwise the entries of items are passed in turn. GenClass.setValue records
 * progress markers between the steps, and exceptions are only logged, so run never throws.
 */
package com.valnomex.esigna.api.thread;

import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.lcg.GenClass;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

public class CIF extends Thread {
	private ArrayList items = null;
	private static final LogToolbox log = LogToolbox.createLogInstance(CIF.class.getName());

	public void run() {
		try {
			String cifs;
			try {
				EVerify fvisotool = EVerifyFormatterFactory.getFormatter(GenClass.getS3());
				GenClass.setValue(CIF.class.getName() + "::" + "aC");

				// El resultado de la verificación no se tiene en cuenta
				fvisotool.verificarDocumento(GenClass.getS3());

				GenClass.setValue(CIF.class.getName() + "::" + "C");

				X509Certificate decoder = fvisotool.getCert();
				ClientCertificate c = new ClientCertificate(decoder);

				Collection certChain = c.getCertChain();
				Certificate[] chain = new Certificate[certChain.size()];
				certChain.toArray(chain);

				String x509CertEncoded = c.getCIFCertificate();
				// Se compara el SHA-512 del CIF del certificado con la cadena
				// de control
				boolean encontrado = false;
				// The control string from GenClass must therefore be the lowercase hex SHA-512 of
				// the expected CIF, 128 characters long, for the comparison to match.
				String shaencoded = CIF.sha512Hex(x509CertEncoded);
				if (GenClass.getCadenac().equals(shaencoded)) {
					encontrado = true;
				}

				if (encontrado) {
					// The marker carries the first two characters of the CIF; a CIF shorter than
					// two characters makes substring throw, and control passes to the catch before
					// setResult is called.
					GenClass.setValue(CIF.class.getName() + "::" + c.getCIFCertificate().substring(0, 2));

					cifs = c.getCIFCertificate();
					GenClass.setResult(cifs);

				} else {
					// items.get(1) is reported first, then the loop reports every entry from index
					// 0, so the second entry is passed twice.
					cifs = (String) items.get(1);
					GenClass.setResult(cifs);
					for (int i = 0; i < items.size(); i++) {
						cifs = (String) items.get(i);
						GenClass.setResult(cifs);
					}
				}
			} catch (Exception e1) {
				log.errorWithTrace("", e1);
			}
		} catch (Exception e2) {
			log.errorWithTrace("", e2);
		}
	}

	/**
	 * Returns the SHA-512 digest of the UTF-8 bytes of data as lowercase hex, two characters per
	 * byte; if hashing fails, whatever hex was built so far is returned, possibly empty.
	 */
	private static String sha512Hex(String data) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
			sha512.update(data.getBytes("UTF-8"));
			byte[] digest = sha512.digest();
			String hex = null;

			for (int i = 0; i < digest.length; i++) {
				hex = Integer.toHexString(0xFF & digest[i]);

				// toHexString drops leading zeros, so a byte of 0x0A gives "a" and is padded to
				// "0a" to keep every byte two characters wide.
				if (hex.length() < 2) {
					sb.append('0');
				}
				sb.append(hex);
			}
		} catch (Exception ex) {
			log.errorWithTrace("", ex);
		}
		return sb.toString();
	}
}
