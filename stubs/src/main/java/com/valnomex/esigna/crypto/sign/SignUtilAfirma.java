/*
 * Stands in for the client of the @firma signing platform, a government signing server that
 * cannot be had here. SignUtil hands signing to it only when the "crypto" property signengine
 * names @firma; this stand-in then refuses, so that setting reports an error instead of a
 * signature. The library's own engine (signengine=valnomex, the default) signs locally.
 */
package com.valnomex.esigna.crypto.sign;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.util.DataHandlerTempFile;

import java.io.File;
import java.io.InputStream;
import java.security.cert.X509Certificate;

import javax.activation.DataHandler;

class SignUtilAfirma {

	private static ESignFormatterException unavailable() {
		return new ESignFormatterException("El servicio de firma @firma no esta disponible: use signengine=valnomex");
	}

	static DataHandler signXadesEnvelopingAFirma(DataHandler data, X509Certificate cert, byte[] keystore, String password)
			throws ESignFormatterException {
		throw unavailable();
	}

	static DataHandlerTempFile signXadesEnvelopedAFirma(File content, File output, X509Certificate cert, byte[] keystore, String password)
			throws ESignFormatterException {
		throw unavailable();
	}

	static DataHandlerTempFile updateXadesSignatureToXL(InputStream signature) throws ESignFormatterException {
		throw unavailable();
	}
}
