/*
 * Covers property lookups by file name, key and locale; typed lookups that fall back to a default;
 * and per-entity configuration chosen from the RequestInfo bound to the current thread. The entity
 * test binds a request, checks the entity's own values and an in-cache override, then unbinds it
 * in a finally block. The checks after that block show that neither the entity value nor the
 * override leaks into the default configuration.
 */
package com.valnomex.esigna.api.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.web.model.RequestInfo;
import com.valnomex.esigna.api.web.model.ThreadRequestInfoManager;

class PropertiesManagerTest {

	@Test
	void readsPropertyFilesByNameAndLocale() {
		assertEquals("mysql", PropertiesManager.getProperty("server", "dbSystem"));
		// The same key gives a different pattern for "es" and "ca", and "ca_ES" is expected to
		// resolve to the "ca" value.
		assertEquals("d 'de' MMMM", PropertiesManager.getProperty("appFormatter", "formatDM", "es"));
		assertEquals("d MMMM", PropertiesManager.getProperty("appFormatter", "formatDM", "ca"));
		assertEquals("d MMMM", PropertiesManager.getProperty("appFormatter", "formatDM", "ca_ES", false));
		// With a null locale and arguments, the placeholders of the text are filled in order: 2,
		// then 5.
		assertEquals("Página 2 de 5", PropertiesManager.getProperty("textos", "paginas", null, new Object[] { 2, 5 }));
		// A missing file and a missing key both give null rather than an exception.
		assertNull(PropertiesManager.getProperty("noexiste", "clave", null, false));
		assertNull(PropertiesManager.getProperty("server", "noexiste", null, false));
	}

	@Test
	void typedLookupsFallBackToTheirDefault() {
		// The type of the default chooses how the stored text is read, and a key that is present
		// wins over its default.
		assertEquals(100, PropertiesManager.getPropertyOrDefault("threads", "poolSize", 1));
		assertTrue(PropertiesManager.getPropertyOrDefault("threads", "enabled", false));
		assertEquals(Boolean.FALSE, PropertiesManager.getPropertyOrDefault("server", "useDAOCache", Boolean.TRUE));
		assertEquals(10f, PropertiesManager.getPropertyOrDefault("server", "useDAOCache_debug_interval_seconds", 1f));
		assertEquals("mysql", PropertiesManager.getPropertyOrDefault("server", "dbSystem", "hsql"));
		// "mysql" does not read as an int, so the default of 7 comes back; with a null Float
		// default the result is null.
		assertEquals(7, PropertiesManager.getPropertyOrDefault("server", "dbSystem", 7));
		assertNull(PropertiesManager.getPropertyOrDefault("server", "dbSystem", (Float) null));
		assertEquals(3, PropertiesManager.getPropertyOrDefaultInt("server", "noexiste", 3));
		assertFalse(PropertiesManager.getPropertyOrDefaultBool("noexiste", "clave", Boolean.FALSE));
		// For this key the default "def" is expected, not a stored value.
		assertEquals("def", PropertiesManager.getPropertyOrDefault("server", "smtpusername", "def"));
		assertEquals("mysql", PropertiesManager.lookupProperty("server", "dbSystem", null, false));
	}

	@Test
	void entityOfTheRequestSelectsItsOwnFiles() {
		RequestInfo ri = new RequestInfo();
		ri.setEntityId("ent1");
		// The request info is bound to the current thread, so only lookups on this thread see
		// "ent1".
		ThreadRequestInfoManager.setRequestInfo(ri);
		try {
			assertEquals("ent1", PropertiesManager.getConfigBasePath());
			// The entity's own server file is expected to give "postgresql" where the default
			// files give "mysql".
			assertEquals("postgresql", PropertiesManager.getProperty("server", "dbSystem"));
			// The cache override is made while "ent1" is bound, and reads on the same thread
			// return it.
			PropertiesManager.setPropertyInCache("server", "dbSystem", "oracle", null);
			assertEquals("oracle", PropertiesManager.getProperty("server", "dbSystem"));
		} finally {
			// Unbinding in finally keeps a failed assertion from leaving "ent1" attached to the
			// thread for later tests.
			ThreadRequestInfoManager.setRequestInfo(null);
		}
		assertNull(PropertiesManager.getConfigBasePath());
		// The "oracle" override does not show here, so it belongs to the entity and not to the
		// default configuration.
		assertEquals("mysql", PropertiesManager.getProperty("server", "dbSystem"));
	}
}
