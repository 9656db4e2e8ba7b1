package com.valnomex.esigna.core.model.ca.catoken;

import com.valnomex.esigna.store.versioned.VersionedStore;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A CA token whose state is a versioned map of properties (the keystore, its password and the key
 * settings): it hands out the CA's keys by purpose and describes itself through a CATokenInfo.
 */
public abstract class CAToken extends VersionedStore {

	public abstract CATokenInfo getCATokenInfo();

	public abstract void updateCATokenInfo(CATokenInfo catokeninfo);

	public abstract void activate(String authorizationcode) throws CATokenAuthenticationFailedException, CATokenOfflineException;

	public abstract boolean deactivate();

	public abstract PrivateKey getPrivateKey(int purpose) throws CATokenOfflineException;

	public abstract PublicKey getPublicKey(int purpose) throws CATokenOfflineException;

	public abstract String getProvider();

	/** The version upgrade() brings the stored properties to. */
	public abstract float getLatestVersion();
}
