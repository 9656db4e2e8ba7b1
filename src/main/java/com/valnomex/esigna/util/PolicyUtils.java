package com.valnomex.esigna.util;

import com.valnomex.esigna.crypto.CryptoUtils;

/** Signature policy helpers. */
public class PolicyUtils {

	/**
	 * The digest a signature carries in its SigPolicyHash for the given policy document: SHA-1,
	 * as Base64 text. Null when there is no document.
	 */
	public static String getSignaturePolicyDigest(byte[] policyDocument) {
		if (policyDocument == null) {
			return null;
		}
		return java.util.Base64.getEncoder().encodeToString(CryptoUtils.digest(policyDocument, "SHA-1"));
	}
}
