package com.valnomex.esigna.core.model.ca.catoken;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.Vector;

/**
 * A CA token on a hardware security module: set up from its properties ({@code slot},
 * {@code keylabel}, {@code pin}), it hands out the keys and certificates of its slot.
 */
public interface IHardCAToken {

	void init(Properties properties, String signaturealgorithm);

	void activate(String authorizationcode) throws CATokenAuthenticationFailedException, CATokenOfflineException;

	boolean deactivate();

	int getCATokenStatus();

	String getProvider();

	PrivateKey getPrivateKey(int purpose) throws CATokenOfflineException;

	PublicKey getPublicKey(int purpose) throws CATokenOfflineException;

	void setCertificate(X509Certificate certificate);

	X509Certificate getCertificate(int purpose) throws CATokenOfflineException;

	/** The certificates of the slot's keys; their labels are then in getLabels(), in the same order. */
	Vector getCertificates(int purpose) throws CATokenOfflineException;

	Vector getLabels();
}
