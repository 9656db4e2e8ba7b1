package com.valnomex.esigna.crypto.certificate;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.KeystoreResourceException;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

/**
 * The certificate authorities the library trusts: those of the TSL trust store
 * ({@code trust-config} property {@code jkstslpath}, file {@code tsl-certs.jks}) and those of the
 * Java runtime's {@code cacerts}. Builds certification chains from them.
 */
public class KeystoreManager {

	private static final LogToolbox log = LogToolbox.createLogInstance(KeystoreManager.class.getName());

	private final List<X509Certificate> authorities = new ArrayList<X509Certificate>();

	public KeystoreManager() {
		String tslPath = PropertiesManager.getProperty("trust-config", "jkstslpath");
		if (tslPath != null) {
			File store = new File(tslPath, "tsl-certs.jks");
			if (!store.isAbsolute()) {
				store = new File(System.getProperty("user.dir"), store.getPath());
			}
			load(store, "JKS", "123456");
		}
		load(new File(System.getProperty("java.home"), "lib/security/cacerts"), KeyStore.getDefaultType(), "changeit");
	}

	private void load(File file, String type, String password) {
		if (!file.isFile()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			KeyStore ks = KeyStore.getInstance(type);
			ks.load(in, password.toCharArray());
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
				Certificate c = ks.getCertificate(e.nextElement());
				if (c instanceof X509Certificate) {
					authorities.add((X509Certificate) c);
				}
			}
		} catch (Exception e) {
			log.error("No se ha podido cargar el almacen de confianza " + file + ": " + e.getMessage());
		}
	}

	/** The trusted certificate that issued {@code cert} (name and signature match). */
	public X509Certificate getCACertificate(X509Certificate cert) throws KeyStoreException {
		for (X509Certificate ca : authorities) {
			if (ca.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
				try {
					cert.verify(ca.getPublicKey());
					return ca;
				} catch (Exception e) {
					// same name, another key: keep looking
				}
			}
		}
		throw new KeyStoreException("No se ha encontrado la autoridad emisora de " + cert.getSubjectX500Principal());
	}

	/**
	 * The chain of {@code cert}: the certificate itself followed by its trusted issuers up to a
	 * self-signed root. Null when an issuer is not among the trusted authorities.
	 *
	 * @throws KeystoreResourceException when no trust store could be read
	 */
	public Collection getCertificateChain(X509Certificate cert) throws KeystoreResourceException {
		if (authorities.isEmpty()) {
			throw new KeystoreResourceException("No se ha podido leer ningun almacen de confianza");
		}
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		X509Certificate current = cert;
		chain.add(current);
		while (!current.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
			try {
				current = getCACertificate(current);
			} catch (KeyStoreException e) {
				return null;
			}
			if (chain.contains(current)) {
				return null;
			}
			chain.add(current);
		}
		return chain;
	}
}
