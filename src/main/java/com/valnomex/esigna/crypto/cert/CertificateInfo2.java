package com.valnomex.esigna.crypto.cert;

import com.valnomex.esigna.api.util.DateUtils;
import com.valnomex.esigna.api.util.EsignaLogger;

import java.security.cert.X509Certificate;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * A class to obtain some useful information from an
 * x509 certificate.
 */
public class CertificateInfo2 {
	private X509Certificate certificate = null;
	private String subject = "";
	private boolean[] keyUsage = null;
	private List extendedKeyUsages = null;

	private final static EsignaLogger logger = EsignaLogger.getLogger2(CertificateInfo2.class.getName());
	/**
	 * This instance has no certificate. getDescription and getIdentifier return "", while the
	 * other getters dereference the null certificate.
	 */
	public CertificateInfo2() {
		super();
	}

	/**
	 * Create CertificateInfo from java.security.X509Certificate
	 *
	 * @param certificate a <code>X509Certificate</code> instance
	 */
	public CertificateInfo2(X509Certificate certificate) {
		super();

		this.certificate = certificate;
		// The subject is cached in RFC 1779 form, which extractDnField parses for getDescription
		// and getIdentifier.
		this.subject = getSubject();
		getIssuer();

		// getKeyUsage returns null when the extension is absent, and then every key usage check
		// below returns false. Indices follow the X.509 KeyUsage bit order, from 0
		// digitalSignature to 8 decipherOnly.
		keyUsage = certificate.getKeyUsage();

		initExtKeyUsages();
	}

	/**
	 * @return subject of the certificate
	 */
	public final String getSubject() {
		// RFC 1779 output writes attribute types that have no keyword as "OID." plus the dotted
		// number. That is why the field names searched below carry that prefix.
		return certificate.getSubjectX500Principal().getName(X500Principal.RFC1779);
	}

	/**
	 * @return issuer of the certificate
	 */
	public final String getIssuer() {
		return certificate.getIssuerX500Principal().getName(X500Principal.RFC1779);
	}

	/**
	 * @return serial number of the certificate
	 */
	public final String getSerialNumber() {
		return certificate.getSerialNumber().toString();
	}

	/**
	 * Obtiene la fecha "notBefore" del certificado.
	 *
	 * @return notBefore
	 */
	public final String getNotBefore() {
		return DateUtils.formatDate(certificate.getNotBefore(), DateUtils.dateTimeFormat);
	}

	/**
	 * Obtiene la fecha "notAfter" del certificado.
	 *
	 * @return notAfter
	 */
	public final String getNotAfter() {
		return DateUtils.formatDate(certificate.getNotAfter(), DateUtils.dateTimeFormat);
	}

	

	/**
	 * @return true if <code>certificate</code> is allowed to create
	 *         digital signatures
	 */
	public final boolean isDigitalSignature() {
		boolean retValue = false;

		if (keyUsage != null && keyUsage[0]) {
			retValue = true;
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> is allowed to be used to
	 *         enforce non-repudiation
	 */
	public final boolean isNonRepudiation() {
		boolean retValue = false;

		if (keyUsage != null && keyUsage[1]) {
			retValue = true;
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> is allowed to encipher keys
	 *         for confidentiality
	 */
	public final boolean isKeyEncipherment() {
		boolean retValue = false;

		if (keyUsage != null && keyUsage[2]) {
			retValue = true;
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> is allowed to encipher data
	 *         for confidentiality directly by the public key
	 */
	public final boolean isDataEncipherment() {
		boolean retValue = false;

		if (keyUsage != null && keyUsage[3]) {
			retValue = true;
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> is allowed to be used to
	 *         determine key to be used to encrypt another key
	 */
	public final boolean isKeyAgreement() {
		boolean retValue = false;

		if (keyUsage != null && keyUsage[4]) {
			retValue = true;
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> is allowed to verify
	 *         signatures on certificates
	 */
	public final boolean isKeyCertSign() {
		boolean retValue = false;

		if (keyUsage != null && keyUsage[5]) {
			retValue = true;
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> is allowed to verify signatures on
	 *         certificate revocation lists
	 */
	public final boolean isCrlSign() {
		boolean retValue = false;

		if (keyUsage != null && keyUsage[6]) {
			retValue = true;
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> is allowed to encipher only
	 *         during key agreement
	 */
	public final boolean isEncipherOnly() {
		boolean retValue = false;

		if (keyUsage != null && keyUsage[7]) {
			retValue = true;
		}

		return retValue;
	}

	/**
	 * Return true if <code>certificate</code> is allowed to decipher only
	 * during key agreement
	 */
	public final boolean isDecipherOnly() {
		boolean retValue = false;

		if (keyUsage != null && keyUsage[8]) {
			retValue = true;
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> can be used to authenticate a client
	 */
	public final boolean isClientAuth() {
		boolean retValue = false;

		if (extendedKeyUsages != null) {
			// The list holds dotted OID strings, so matching is by exact string.
			retValue = extendedKeyUsages.contains("1.3.6.1.5.5.7.3.2");
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> can be used to authenticate a server
	 */
	public final boolean isServerAuth() {
		boolean retValue = false;

		if (extendedKeyUsages != null) {
			retValue = extendedKeyUsages.contains("1.3.6.1.5.5.7.3.1");
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> can be used to sign code
	 */
	public final boolean isCodeSigning() {
		boolean retValue = false;

		if (extendedKeyUsages != null) {
			retValue = extendedKeyUsages.contains("1.3.6.1.5.5.7.3.3");
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> can be used for Email protection
	 */
	public final boolean isEmailProtection() {
		boolean retValue = false;

		if (extendedKeyUsages != null) {
			retValue = extendedKeyUsages.contains("1.3.6.1.5.5.7.3.4");
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> can be used to TS issuing
	 */
	public final boolean isTimeStamping() {
		boolean retValue = false;

		if (extendedKeyUsages != null) {
			retValue = extendedKeyUsages.contains("1.3.6.1.5.5.7.3.8");
		}

		return retValue;
	}

	/**
	 * @return true if <code>certificate</code> can be used to Ocsp Signing
	 */
	public final boolean isOcspSigning() {
		boolean retValue = false;

		if (extendedKeyUsages != null) {
			retValue = extendedKeyUsages.contains("1.3.6.1.5.5.7.3.9");
		}

		return retValue;
	}

	/**
	 * Devuelve el campo descripción del subject del certificado.
	 * 
	 * @return OID 2.5.4.13
	 */
	public final String getDescription() {
		String retValue = "";

		if (certificate != null) {
			retValue = extractDnField(this.subject, "OID.2.5.4.13");
		}

		return retValue;
	}

	/**
	 * Devuelve el campo identificador del subject del certificado.
	 * 
	 * @return OID 1.3.6.1.4.1.17326.30.3
	 */
	public final String getIdentifier() {
		String retValue = "";

		if (certificate != null) {
			retValue = extractDnField(this.subject, "OID.1.3.6.1.4.1.17326.30.3");
		}

		return retValue;
	}

	
	/**
	 * Extract the value from a subject or issuer string
	 *
	 * @param dn the DN string where to extract the field
	 * @param fieldName the name of the desired field to be found
	 * @return the value of the field
	 */
	protected static String extractDnField(String dn, String fieldName) {
		// Returns "" when the field is absent. A null dn throws NullPointerException.
		String retValue = "";
		boolean found = false;
		int cursor = 0;

		while (!found) {
			// Matches "fieldName=" only at index 0 or right after ',' or ' '. So "CN" does not
			// match inside "XCN=v", and the search moves on one character.
			cursor = dn.indexOf(fieldName + "=", cursor);
			if (cursor == -1) {
				// No field, do not seek anymore
				found = true;
			} else
				if (cursor > 0) {
					String previous = dn.substring(cursor - 1, cursor);
					if (previous.equals(",") || previous.equals(" ")) {
						// Field start, found
						found = true;
					} else {
						// Incomplete field name, advance
						cursor++;
					}
				} else {
					// Field start (Index = 0), found
					found = true;
				}
		}

		if (cursor == -1) {
			// Field not found
		} else {
			// The value runs from after "fieldName=" to the first comma outside double quotes and not
			// preceded by '\', or to the end. For "CN=a\,b,O=x" and "CN" the result is "a\,b"; the
			// escape is kept. The quotes of a quoted value are dropped.
			String workString = dn.substring(cursor + fieldName.length() + 1);
			char[] fieldArray = workString.toCharArray();
			int index = 0;
			boolean quoted = false;
			for (index = 0; index < fieldArray.length; index++) {
				if (fieldArray[index] == '"' && (index == 0 || fieldArray[index - 1] != '\\')) {
					quoted = !quoted;
				} else if (!quoted && fieldArray[index] == ',' && (index > 0 && fieldArray[index - 1] != '\\')) {
					// Separator or end
					break;
				}
			}
			retValue = workString.substring(0, index);
			if (retValue.length() > 1 && retValue.startsWith("\"") && retValue.endsWith("\"")) {
				retValue = retValue.substring(1, retValue.length() - 1);
			}
		}

		return retValue;
	}

	/**
	 * getExtendedKeyUsage returns null when the extension is absent and throws when it cannot be
	 * decoded. Either way the list stays null and every extended usage check returns false.
	 */
	private void initExtKeyUsages() {
		try {
			extendedKeyUsages = certificate.getExtendedKeyUsage();
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("[initExtKeyUsages] Error recuperando campo de usos extendidos de un certificado.", e);
			}
		}
	}
}
