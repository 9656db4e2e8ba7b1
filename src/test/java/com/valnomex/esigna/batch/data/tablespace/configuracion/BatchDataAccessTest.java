/*
 * Runs against the live database named by the dbSystem property, through the DAOs for the batch
 * signer's settings, its audit, its events, the platform settings and the applications. The first
 * test assumes freshly seeded settings and an empty audit table, because it checks the seeded
 * queue name and exact row counts. The second test checks that each DAO's connection field is
 * closed after a single read, and the third that a filter on a missing column yields null.
 */
package com.valnomex.esigna.batch.data.tablespace.configuracion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.batch.data.tablespace.auditoria.auditoria;
import com.valnomex.esigna.batch.data.tablespace.auditoria.auditoriaDAOGeneric;
import com.valnomex.esigna.batch.data.tablespace.eventos.eventosDAOGeneric;
import com.valnomex.esigna.consum.data.tablespace.Platform_configuracion.configuration;
import com.valnomex.esigna.consum.data.tablespace.Platform_configuracion.configurationDAOGeneric;
import com.valnomex.esigna.consum.data.tablespace.aplicacion.aplicacionDAOGeneric;

/**
 * The batch signer's settings and audit, and the platform settings, on the database of the schema
 * script (MariaDB, see README).
 */
class BatchDataAccessTest {

	static final String DB = PropertiesManager.getProperty("server", "dbSystem");

	@Test
	void signerSettingsAreSavedAndAuditIsFiltered() {
		configuracionDAOGeneric settings = new configuracionDAOGeneric(DB);
		configuracion seeded = settings.getConfiguracion();
		// The seeded settings name the queue firma.
		assertEquals("firma", seeded.getNombreCola());
		// The arguments are positional, and the assertions below pin where several of them land:
		// the third string becomes the monitored folder, 30 the interval, .xsig the extension, and
		// the final 7 the watcher history.
		settings.saveConfiguration(seeded, "cola", "/firmados", "/entrada", 4, 30, ".xsig", 1, 10, 0, 600,
				"http://localhost/ws", ".tmp", 1, 7);
		configuracion saved = settings.getConfiguracion();
		assertEquals("/entrada", saved.getDirMonitorized());
		assertEquals(Integer.valueOf(30), saved.getInterval());
		assertEquals(".xsig", saved.getExtension());
		assertEquals(Integer.valueOf(1), saved.getSaveAuditoria());
		assertEquals(Integer.valueOf(7), saved.getWatcherHistoric());

		configurationDAOGeneric platform = new configurationDAOGeneric(DB);
		// Platform settings are saved from one object, and each getConfiguracion call below reads
		// them back.
		platform.saveConfiguration(new configuration("/maestros", "/app", "/usr", "/in", "/out", "ejemplo.es", "http://ws"));
		assertEquals("ejemplo.es", platform.getConfiguracion().getDominio());
		assertEquals("/out", platform.getConfiguracion().getDirSalida());

		auditoriaDAOGeneric audit = new auditoriaDAOGeneric(DB);
		// Two audit rows, each with a description and a type.
		audit.insertBlob("lote de prueba", "PKCS7");
		audit.insertBlob("segundo lote", "PKCS7");
		auditoria[] all = audit.getAuditoria();
		assertEquals(2, all.length);
		FilterDefinition byText = new FilterDefinition();
		// MOD_LIKE uses the value as a LIKE pattern, so segundo% matches only the second row.
		byText.addFilter("descripcion", FilterDefinition.MOD_LIKE, "segundo%");
		auditoria[] found = audit.getFilteredRecords(byText);
		assertEquals(1, found.length);
		// The guid of the filtered row fetches that same row again.
		assertEquals("segundo lote", audit.getRecord(found[0].getguid()).getdescription());
		// Rows inserted through insertBlob do not count as signed files.
		assertEquals(0, audit.getSignedFiles().length);
		audit.insertBlob("lote al 50%", "PKCS7");
		FilterDefinition byEqualText = new FilterDefinition();
		// With MOD_EQUAL the percent sign is compared as written, so only the row with that exact
		// text matches out of the three.
		byEqualText.addFilter("descripcion", FilterDefinition.MOD_EQUAL, "lote al 50%");
		assertEquals(1, audit.getFilteredRecords(byEqualText).length);
	}

	@Test
	void aReadGivesItsConnectionBack() throws Exception {
		configuracionDAOGeneric settings = new configuracionDAOGeneric(DB);
		settings.getConfiguracion();
		eventosDAOGeneric events = new eventosDAOGeneric(DB);
		// Each lookup uses a key that does not exist, so the connection must be given back on the
		// empty-result path as well.
		events.getRecord("sin-evento");
		auditoriaDAOGeneric audit = new auditoriaDAOGeneric(DB);
		audit.getRecord("sin-lote");
		configurationDAOGeneric platform = new configurationDAOGeneric(DB);
		platform.getConfiguracion();
		aplicacionDAOGeneric applications = new aplicacionDAOGeneric(DB);
		applications.getAplication("sin-aplicacion");
		for (daoGeneric dao : new daoGeneric[] { settings, events, audit, platform, applications }) {
			// dbConnection is the field in which daoGeneric holds its connection; after a read it
			// must be closed.
			assertTrue(dao.dbConnection.isClosed());
		}
	}

	@Test
	void aFilterOnAnUnknownColumnGivesNoList() {
		FilterDefinition wrong = new FilterDefinition();
		wrong.addFilter("sin_columna", FilterDefinition.MOD_EQUAL, "x");
		// The unknown column makes the query fail, and the DAO returns null rather than an empty
		// array or an exception.
		assertNull(new auditoriaDAOGeneric(DB).getFilteredRecords(wrong));
	}
}
