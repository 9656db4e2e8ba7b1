package com.valnomex.esigna.crypto.afirma.ws.client.objects.util;

import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.crypto.afirma.ws.client.objects.AFirmaCertVerificationResult;

/**
 * Turns an @firma validation result into the certificate status codes of {@link EVerify}: code 0
 * valid, 1 not yet valid or expired, 2 revoked, anything else not trusted.
 */
public class AFirmaCertificateVerificationResultConversion {

	public static int getVerificationResult(AFirmaCertVerificationResult result) {
		String code = result == null ? null : result.getCode();
		if ("0".equals(code)) {
			return EVerify.CORRECTO;
		}
		if ("1".equals(code)) {
			return EVerify.EXPIRADO;
		}
		if ("2".equals(code)) {
			return EVerify.REVOCADOACTUAL;
		}
		return EVerify.NOCONFIAMOS;
	}
}
