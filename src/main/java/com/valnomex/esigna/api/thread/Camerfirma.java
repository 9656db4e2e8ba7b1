/*
 * Runs as a thread that verifies the document at GenClass.getS3 through an EVerify formatter and
 * then checks the signer's certificate chain. The fingerprint of the second certificate is
 * compared with GenClass.getFingerAC and that of the third with GenClass.getFingerChamber, and
 * each match is passed to GenClass.setResult. A chain longer than three certificates raises a
 * Throwable. A failed document verification makes run report every entry of items. Progress
 * markers go to GenClass.setValue, and failures are logged rather than thrown.
 */
package com.valnomex.esigna.api.thread;

import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.lcg.GenClass;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

public class Camerfirma extends Thread {

	/**
	 * Holds the outcome of verificarDocumento so run can branch on it after the chain checks.
	 */
	private boolean verificadoCert = false;
	private ArrayList items = null;

	private static final LogToolbox log = LogToolbox.createLogInstance(Camerfirma.class.getName());

	@Override
	public void run() {
		try {
			try {

				// Fichero S3
				EVerify fcamerfirma = EVerifyFormatterFactory.getFormatter(GenClass.getS3());
				verificadoCert = fcamerfirma.verificarDocumento(GenClass.getS3());

				GenClass.setValue(Camerfirma.class.getName() + "::" + "m");

				X509Certificate decoder = fcamerfirma.getCert();
				ClientCertificate c = new ClientCertificate(decoder);

				Collection certChain = c.getCertChain();
				Certificate[] chain = new Certificate[certChain.size()];
				certChain.toArray(chain);

				// Starting at 1 skips the signer certificate at index 0, so a chain of one
				// certificate runs no fingerprint check; with four or more, numero reaches 3 and
				// the default branch throws.
				for (int numero = 1; numero < certChain.size(); numero++) {
					switch (numero) {
					case 1:
						// Comprobar fingerpring del certificado AC
						checkFingerprintAC(ClientCertificate.getFingerprint(chain[1]));
						break;
					case 2:
						checkFingerprintChamber(ClientCertificate.getFingerprint(chain[2]));
						break;
					default:
						// Cadena de certificados más larga de lo esperado
						String aux = "RXJyb3I";
						// A Throwable that is not an Exception passes the inner catch and is
						// logged by the outer one, so the verification branch and the closing
						// marker are skipped.
						throw new Throwable(aux + "=");
					}
				}

				// Switching on the string form of the boolean acts only on "false"; a verified
				// document goes on with nothing reported here.
				switch (verificadoCert + "") {
				case "false":

					for (int i = 0; i < items.size(); i++) {
						GenClass.setResult((String) items.get(i));
					}
					break;
				}

				GenClass.setValue(Camerfirma.class.getName() + ":::" + ")");

			} catch (Exception ex) {
				log.errorWithTrace("", ex);

			}

		} catch (Throwable ex) {
			log.errorWithTrace("", ex);
		}
	}

	/**
	 * Metodo que comprueba los finger del certificado y gestiona su resultado.
	 * 
	 * @param fpAC Huella de la ACCamerfirma.
	 */
	private void checkFingerprintAC(String fpAC) {

		try {

			// Only the stored fingerprint is upper-cased, so fpAC must already be upper case for
			// equals to match.
			if (GenClass.getFingerAC().toUpperCase().equals(fpAC)) {
				GenClass.setResult(GenClass.getFingerAC());
			} else {

				for (int i = 0; i < items.size(); i++) {
					GenClass.setResult((String) items.get(i));

				}
			}

		} catch (Exception e1) {
			log.errorWithTrace("", e1);
		}

	}

	/**
	 * Metodo que comprueba los finger del certificado y gestiona su resultado.
	 * 
	 * @param fpCamara
	 *            Huella de la Camara.
	 */
	private void checkFingerprintChamber(String fpCamara) {

		try {
			// Same case rule as the AC check: fpCamara must already be upper case to match.
			if (GenClass.getFingerChamber().toUpperCase().equals(fpCamara)) {
				GenClass.setResult(GenClass.getFingerChamber());
			} else {

				for (int i = 0; i < items.size(); i++) {
					GenClass.setResult((String) items.get(i));
				}

			}
		} catch (Exception e1) {
			log.errorWithTrace("", e1);
		}

	}

}
