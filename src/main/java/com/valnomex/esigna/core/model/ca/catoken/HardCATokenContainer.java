package com.valnomex.esigna.core.model.ca.catoken;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A hardware security module reached through PKCS#11 (SunPKCS11): settings {@code library}
 * (the module), {@code slot}, {@code keylabel} (the key to use, all keys when absent) and
 * {@code pin}. Its provider is named "ERACOM." followed by the slot.
 */
public class HardCATokenContainer {

	private final Map data;
	private KeyStore keystore;
	private final List<String> labels = new ArrayList<String>();

	public HardCATokenContainer(Map data) {
		this.data = data;
	}

	public String getProvider() {
		return "ERACOM." + data.get("slot");
	}

	/** Logs in to the module with the PIN and reads its keys. */
	public void activate(String pin) throws Exception {
		Provider base = Security.getProvider("SunPKCS11");
		Provider p = base.configure("--name=" + getProvider().replace('.', '-') + "\nlibrary=" + data.get("library") + "\nslot=" + data.get("slot") + "\n");
		if (Security.getProvider(p.getName()) == null) {
			Security.addProvider(p);
		}
		keystore = KeyStore.getInstance("PKCS11", p);
		keystore.load(null, pin == null ? null : pin.toCharArray());
		labels.clear();
		Object keyLabel = data.get("keylabel");
		for (String alias : Collections.list(keystore.aliases())) {
			if (keystore.isKeyEntry(alias) && (keyLabel == null || keyLabel.equals(alias))) {
				labels.add(alias);
			}
		}
	}

	private KeyStore keystore() throws Exception {
		if (keystore == null) {
			activate((String) data.get("pin"));
		}
		return keystore;
	}

	public Vector getLabels() {
		return new Vector(labels);
	}

	public PrivateKey getPrivateKey(int index) throws Exception {
		return (PrivateKey) keystore().getKey(labels.get(index), null);
	}

	public X509Certificate getCertificate(int index) throws Exception {
		return (X509Certificate) keystore().getCertificate(labels.get(index));
	}

	/** The certificates of the keys, from the given index on. */
	public Vector getCertificates(int from) throws Exception {
		Vector certs = new Vector();
		keystore();
		for (int i = from; i < labels.size(); i++) {
			certs.add(getCertificate(i));
		}
		return certs;
	}
}
