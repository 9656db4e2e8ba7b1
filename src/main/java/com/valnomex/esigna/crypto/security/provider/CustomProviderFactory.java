package com.valnomex.esigna.crypto.security.provider;

import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the custom key store provider from its settings (the {@code crypto} property
 * {@code customproviderdata}, "key=value" pairs separated by ";"): {@code providerclass} (a
 * {@link Provider} class), {@code providername} and {@code keystoretype}.
 */
public class CustomProviderFactory {

	public static HashMap toMap(String data) {
		HashMap map = new HashMap();
		if (data != null) {
			for (String pair : data.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
		return map;
	}

	public static CustomProviderInterface getInstance(Map data) {
		final String className = (String) data.get("providerclass");
		final String name = (String) data.get("providername");
		final String type = (String) data.get("keystoretype");
		return new CustomProviderInterface() {
			public String getProviderName() {
				return name;
			}

			public String getType() {
				return type;
			}

			public void initialize() throws Exception {
				if (Security.getProvider(name) == null && className != null) {
					Security.addProvider((Provider) Class.forName(className).getDeclaredConstructor().newInstance());
				}
			}
		};
	}
}
