package com.valnomex.esigna.crypto.signature.PDF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import com.lowagie.text.xml.xmp.XmpSchema;

/**
 * XMP schema with the signer data a PDF signature carries in its metadata: signer name, NIF,
 * title, signing time and the number of the signature it belongs to.
 */
public class CryptoSignerXMPSchema extends XmpSchema {

	private static final long serialVersionUID = 1L;

	public static final String NAMESPACE = "xmlns:cryptosigner=\"http://www.valnomex.es/esigna/xmp/cryptosigner/1.0/\"";
	public static final String NAME_SIGNER = "cryptosigner:nameSigner";
	public static final String SIGNER_NIF = "cryptosigner:signerNif";
	public static final String SIGNER_TITLE = "cryptosigner:signerTitle";
	public static final String SIGNING_TIME = "cryptosigner:signingTime";
	public static final String SIGNATURE_NUMBER = "cryptosigner:signatureNumber";

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	public CryptoSignerXMPSchema() {
		super(NAMESPACE);
	}

	/**
	 * A schema holding the given values; keys are the field names without prefix
	 * ("nameSigner", "signerNif", "signerTitle", "signingTime", "signatureNumber").
	 */
	public static CryptoSignerXMPSchema getInstance(Map<String, String> values) {
		CryptoSignerXMPSchema schema = new CryptoSignerXMPSchema();
		for (String key : new String[] { NAME_SIGNER, SIGNER_NIF, SIGNER_TITLE, SIGNING_TIME, SIGNATURE_NUMBER }) {
			String value = values.get(key.substring(key.indexOf(':') + 1));
			if (value != null) {
				schema.setProperty(key, value);
			}
		}
		return schema;
	}

	public String getNameSigner() {
		return getProperty(NAME_SIGNER);
	}

	public String getSignerNif() {
		return getProperty(SIGNER_NIF);
	}

	public String getSignerTitle() {
		return getProperty(SIGNER_TITLE);
	}

	/** The signing time, or null when absent or unreadable. */
	public Date getSigningTime() {
		String value = getProperty(SIGNING_TIME);
		try {
			return value == null ? null : new SimpleDateFormat(DATE_FORMAT).parse(value);
		} catch (Exception e) {
			return null;
		}
	}

	public Integer getSignatureNumber() {
		String value = getProperty(SIGNATURE_NUMBER);
		return value == null ? null : Integer.valueOf(value);
	}

	public void addSignatureNumber(int number) {
		setProperty(SIGNATURE_NUMBER, String.valueOf(number));
	}
}
