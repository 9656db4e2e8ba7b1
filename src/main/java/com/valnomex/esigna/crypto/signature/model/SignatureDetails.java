/*
 * Carries one signature envelope in a public field, null until assigned.
 */
package com.valnomex.esigna.crypto.signature.model;

import com.valnomex.esigna.crypto.document.structure.SignatureEnvelope;

public final class SignatureDetails {
	public SignatureEnvelope entry;
}
