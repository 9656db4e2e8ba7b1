/*
 * Runs ProxyConfig.createProxy and ProxyConfigurator.createProxy on proxy settings put in the
 * "crypto" property cache. Each must install a default Authenticator that answers proxy requests
 * with the configured user and password, and server requests with nothing.
 * Authenticator.requestPasswordAuthentication queries whichever default is installed. The default
 * authenticator and the cache are shared by the whole process, so clear() resets both after each
 * test.
 */
package com.valnomex.esigna.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.net.PasswordAuthentication;
import java.net.URL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.util.ProxyConfigurator;

class ProxyConfigTest {

	@AfterEach
	void clear() {
		Authenticator.setDefault(null);
		// Each key is set back to null, so later tests do not see these proxy values.
		for (String prop : new String[] { "proxyhost", "proxyport", "proxyauth", "proxyuser", "proxypass" })
			PropertiesManager.setPropertyInCache("crypto", prop, null, null);
	}

	/**
	 * Asks the installed default authenticator for credentials, as an https connection on port 443
	 * would, with the requestor type given by the caller.
	 */
	static PasswordAuthentication ask(RequestorType type) throws Exception {
		return Authenticator.requestPasswordAuthentication("servidor.example", null, 443, "https", "esigna", "basic",
				new URL("https://servidor.example/"), type);
	}

	@Test
	void proxyCredentialsGoOnlyToTheProxy() throws Exception {
		PropertiesManager.setPropertyInCache("crypto", "proxyhost", "localhost", null);
		PropertiesManager.setPropertyInCache("crypto", "proxyport", "3128", null);
		PropertiesManager.setPropertyInCache("crypto", "proxyauth", "true", null);
		PropertiesManager.setPropertyInCache("crypto", "proxyuser", "ana", null);
		PropertiesManager.setPropertyInCache("crypto", "proxypass", "secreto", null);

		// Both classes run in turn on the same settings, and each call replaces the default
		// authenticator.
		for (Runnable create : new Runnable[] { ProxyConfig::createProxy, ProxyConfigurator::createProxy }) {
			create.run();
			assertEquals("ana", ask(RequestorType.PROXY).getUserName());
			assertEquals("secreto", new String(ask(RequestorType.PROXY).getPassword()));
			// A server request gets null, so the proxy credentials are not handed to the target
			// host.
			assertNull(ask(RequestorType.SERVER));
		}

		// With the password removed, both still return a proxy. Each call must also replace the
		// earlier authenticator, since proxy requests now get null.
		PropertiesManager.setPropertyInCache("crypto", "proxypass", null, null);
		assertNotNull(ProxyConfigurator.createProxy());
		assertNull(ask(RequestorType.PROXY));
		assertNotNull(ProxyConfig.createProxy());
		assertNull(ask(RequestorType.PROXY));
	}
}
