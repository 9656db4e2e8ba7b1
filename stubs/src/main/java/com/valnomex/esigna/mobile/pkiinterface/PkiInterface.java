/*
 * Stands in for the mobile PKI adapter library (NFC readers and the identity cards they reach),
 * a device layer that is not here. The factory finds no adapter on this machine, so NFC signing
 * reports UnsupportedAdapterException.
 */
package com.valnomex.esigna.mobile.pkiinterface;

import com.valnomex.esigna.mobile.pkiinterface.exception.NoPkiAdapterException;
import com.valnomex.esigna.mobile.pkiinterface.exception.PkiException;
import com.valnomex.esigna.mobile.pkiinterface.exception.UnsupportedAlgorithmException;

public interface PkiInterface {

	void init(String terminal) throws NoPkiAdapterException;

	void sign(SignatureRequest request) throws UnsupportedAlgorithmException, PkiException;
}
