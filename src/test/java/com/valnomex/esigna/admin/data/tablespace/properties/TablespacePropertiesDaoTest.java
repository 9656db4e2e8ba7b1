/*
 * Tests the settings DAOs against the configured database: rows are written with
 * PropertiesDAOGeneric and read back with TablespacePropertiesDao or with the same generic DAO.
 * Each test deletes its rows in a finally block, so a failed assertion does not leave keys behind
 * that would clash with the next insert.
 */
package com.valnomex.esigna.admin.data.tablespace.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;

/**
 * 001's settings DAO (GenericDao, DaoXmlHandler, ConnectionManager, MysqlConnector) on the database of the
 * schema script (MariaDB, see README).
 */
class TablespacePropertiesDaoTest {

	static final String DB = PropertiesManager.getProperty("server", "dbSystem");

	@Test
	void settingIsFoundByFileKeyAndLocale() {
		PropertiesDAOGeneric writer = new PropertiesDAOGeneric(DB);
		// The two rows share the file and key and differ only in locale, which is the case the
		// three lookups below tell apart.
		writer.insertRecord(new Properties("prueba001", "es", "saludo", "hola", null, 0));
		writer.insertRecord(new Properties("prueba001", "ca", "saludo", "bon dia", null, 0));
		try {
			TablespacePropertiesDao dao = new TablespacePropertiesDao(DB);
			assertEquals("bon dia", dao.findByFileKeyAndLocale("prueba001", "saludo", "ca").getValor());
			// without a locale the first row in locale order is returned
			assertEquals("ca", dao.findByFileAndKey("prueba001", "saludo").getIdioma());
			// A locale with no row gives null instead of falling back to another locale.
			assertNull(dao.findByFileKeyAndLocale("prueba001", "saludo", "en"));
		} finally {
			writer.deleteRecord("prueba001", "saludo", "es");
			writer.deleteRecord("prueba001", "saludo", "ca");
		}
	}

	@Test
	void increaseCountAddsOneAndKeepsTheValue() {
		PropertiesDAOGeneric dao = new PropertiesDAOGeneric(DB);
		Properties p = dao.insertRecord(new Properties("prueba001", "es", "contado", "hola", null, 0));
		try {
			// The returned p is passed back, so the count rises on the row that was inserted with
			// 0, giving 1 while the value stays the same.
			dao.updateRecordIncreaseCount(p);
			Properties read = dao.getResultByFileLabelAndLocale("prueba001", "contado", "es");
			assertEquals(1, read.getContador());
			assertEquals("hola", read.getValor());
		} finally {
			dao.deleteRecord("prueba001", "contado", "es");
		}
	}
}
