package com.valnomex.esigna.crypto.signature.model.content;

import com.valnomex.esigna.api.util.Base64Decoder;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xades2.XadesUtils;

import java.util.ArrayList;

/**
 * Un objeto SignedContent contiene el algoritmo y el valor de resumen de un contenido firmado.
 * 
 */
@SuppressWarnings("all")
public class SignedContent {

	static {
		EsignaLogger.getLogger2(SignedContent.class.getName());
	}

	/**
	 * Algoritmo de resumen.
	 */
	private String content;

	/**
	 * Valor de resumen del contenido firmado.
	 */
	private String digest;

	/**
	 * Construye un contenido firmado vacío.
	 */
	public SignedContent() {
		new ArrayList();
	}

	/**
	 * Algoritmo de resumen.
	 * 
	 * @return El algoritmo.
	 */
	public final String getContent() {
		return content;
	}

	/**
	 * Algoritmo de resumen en la forma del tipo de firma indicado.
	 * 
	 * @param signatureType El tipo de firma ("xmldsig" o "cms").
	 * @return El algoritmo.
	 */
	public final String getDigestFor(String signatureType) {
		// content holds the digest algorithm name, not a digest; the result is that name in the
		// notation of the requested signature type.
		String digest = content;

		// A null type throws NullPointerException. Any other value, such as "pkcs7", returns the
		// algorithm name unchanged.
		if (signatureType.equals("xmldsig")) {
			digest = XadesUtils.toXmlDigestUri(digest);
		} else if (signatureType.equals("cms")) {
			digest = CryptoUtils.hashAlgorithmToOid(digest);
		}

		return digest;
	}

	/**
	 * Valor de resumen.
	 * 
	 * @return El resumen.
	 */
	public final String getDigest() {
		return digest;
	}

	/**
	 * Algoritmo de resumen.
	 * 
	 * @param algorithm El algoritmo.
	 */
	public final void setContent(String algorithm) {
		this.content = algorithm;
	}

	/**
	 * Valor de resumen.
	 * 
	 * @param digest El resumen.
	 */
	public final void setDigest(String digest) {
		this.digest = digest;
	}

	/**
	 * Genera un SignedContent a partir del algoritmo y contenido digestificado.
	 * 
	 * @param algorithm
	 * @param content
	 * @return
	 */
	public static SignedContent parse(String algorithm, byte[] content) {
		SignedContent ref = new SignedContent();
		// The algorithm name is kept as given, so getDigestFor later converts this same string.
		ref.setContent(algorithm);

		// content is the raw data, not a digest. It is hashed here with the given algorithm, and
		// the result is stored as Base64 text.
		byte[] digestBytes = CryptoUtils.computeDigest(content, algorithm);
		String digestText = Base64Decoder.encode(digestBytes);
		ref.setDigest(digestText);

		return ref;
	}
}
