/*
 * Takes one property through the database-backed store: delete, insert, read, change, mark and
 * delete again. PropertiesManager handles every change, while a DAO built for the configured
 * database system reads the row directly, confirming that the table itself changed and not only a
 * cached copy. The test deletes the record first so that a row left by an earlier run cannot break
 * the first null check.
 */
package com.valnomex.esigna.api.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.admin.data.tablespace.properties.Properties;
import com.valnomex.esigna.admin.data.tablespace.properties.PropertiesDAOGeneric;

/** Settings that no file holds come from the Properties table (MariaDB of the server settings). */
class PropertiesDatabaseTest {

	@Test
	void databaseHoldsWhatTheFilesLack() {
		// deleteRecord takes the key before the file name, while getProperty takes the file name
		// first.
		PropertiesManager.deleteRecord("saludo", "pruebasbd", "es");
		assertNull(PropertiesManager.getProperty("pruebasbd", "saludo", "es"));
		// The constructor arguments are file, locale, key, value and description, followed by 0.
		PropertiesManager.insertRecord(new Properties("pruebasbd", "es", "saludo", "hola", "texto de bienvenida", 0));
		// The lookup without a locale is expected to find the row stored under "es" too.
		assertEquals("hola", PropertiesManager.getProperty("pruebasbd", "saludo"));
		assertEquals("hola", PropertiesManager.getProperty("pruebasbd", "saludo", "es"));

		PropertiesManager.setProperty("buenos días", "pruebasbd", "saludo", "es");
		assertEquals("buenos días", PropertiesManager.getProperty("pruebasbd", "saludo", "es"));
		// The DAO is built for the database system named in the server file.
		PropertiesDAOGeneric dao = new PropertiesDAOGeneric(PropertiesManager.getProperty("server", "dbSystem"));
		assertEquals("buenos días", dao.getResultByFileLabelAndLocale("pruebasbd", "saludo", "es").getValor());

		PropertiesManager.updateConfig("saludo", "pruebasbd", "es", "1");
		// After updateConfig, the record must appear among the records listed for the client.
		assertTrue(Arrays.stream(new PropertiesManager().getAllRecordsForClient()).anyMatch(p -> "saludo".equals(p.getPropiedad())));

		PropertiesManager.deleteRecord("saludo", "pruebasbd", "es");
		// After deletion both the DAO and the manager return null, so the manager must not serve
		// the old value from a cache.
		assertNull(dao.getResultByFileLabelAndLocale("pruebasbd", "saludo", "es"));
		assertNull(PropertiesManager.getProperty("pruebasbd", "saludo", "es"));
	}
}
