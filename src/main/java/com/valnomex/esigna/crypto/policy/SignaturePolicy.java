package com.valnomex.esigna.crypto.policy;

import com.valnomex.esigna.api.config.PropertiesManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * A named signature policy, read from {@code <name>.properties} next to
 * {@code api.config.PropertiesManager}: keys {@code policyid}, {@code description},
 * {@code digestvalue} (Base64), {@code digestalgorithm} and {@code role}.
 */
public class SignaturePolicy {

	private final Properties values;

	private SignaturePolicy(Properties values) {
		this.values = values;
	}

	/** The policy of that name, or null when there is no such policy file. */
	public static SignaturePolicy getInstance(String name) throws Exception {
		if (name == null) {
			return null;
		}
		try (InputStream in = PropertiesManager.class.getResourceAsStream(name + ".properties")) {
			if (in == null) {
				return null;
			}
			Properties p = new Properties();
			p.load(in);
			return new SignaturePolicy(p);
		}
	}

	public String getSignaturePolicyId() {
		return values.getProperty("policyid");
	}

	public String getSignaturePolicyDescription() {
		return values.getProperty("description");
	}

	public String getSignaturePolicyDigestvalue() {
		return values.getProperty("digestvalue");
	}

	public String getSignaturePolicyDigestAlgorithm() {
		return values.getProperty("digestalgorithm");
	}

	public String getRole() {
		return values.getProperty("role");
	}
}
