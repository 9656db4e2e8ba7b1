/*
 * Exercises the OCSP service, tariff and audit data access against the system database that the
 * server setting dbSystem names. The first test stores a service whose connection fields point at
 * that same database. It opens the service's database through DataBaseManager with those fields,
 * then writes and updates the service's configuration row there. It reads the update back through
 * OcspConfigurationDAOGeneric, so both access paths meet on one row keyed by the service id. The
 * other tests read tariffs and an audited request back through a filtered report, and check that a
 * wrong password keeps the responder database closed.
 */
package com.valnomex.esigna.ocsp.data.tablespace.ocspConfiguration;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.camerfirmaocsp.auditoria.Auditoria;
import com.valnomex.esigna.camerfirmaocsp.auditoria.AuditoriaDAOGeneric;
import com.valnomex.esigna.ocsp.data.tablespace.ocspService.OcspService;
import com.valnomex.esigna.ocsp.data.tablespace.ocspService.OcspServiceDAOGeneric;
import com.valnomex.esigna.ocsp.data.tablespace.tarifa.Tarifa;
import com.valnomex.esigna.ocsp.data.tablespace.tarifa.TarifaDAOGeneric;

/**
 * OCSP responder administration, its tariffs and its request audit on the database of the schema
 * script (MariaDB, see README).
 */
class OcspDataAccessTest {

	/**
	 * Settings section for the database; every DAO and property lookup in the class takes it, so
	 * all tests work on one database.
	 */
	static final String DB = PropertiesManager.getProperty("server", "dbSystem");

	@Test
	void aResponderKeepsItsConfigurationInItsOwnDatabase() throws Exception {
		OcspServiceDAOGeneric services = new OcspServiceDAOGeneric(DB);
		// the responder's database is the local one of the settings
		String server = PropertiesManager.getProperty(DB, "DB_server");
		String database = PropertiesManager.getProperty(DB, "DB_database");
		String user = PropertiesManager.getProperty(DB, "DB_user");
		String pass = PropertiesManager.getProperty(DB, "DB_password");
		// A null id is passed, so the id that every later step keys on comes from the record
		// insertRecord returns.
		OcspService service = services.insertRecord(new OcspService(null, "ocsp-pruebas", server, database, 0, user, pass, "http://localhost/ocsp"));
		assertEquals("ocsp-pruebas", services.getRecord(service.getIdservice()).getAlias());

		DataBaseManager responder = new DataBaseManager();
		// The connection fields come from the stored record, not from the local variables, so this
		// also checks that they were kept as given.
		assertTrue(responder.stablishConection(service.getDbserver(), service.getDbname(), service.getDbpuerto(), service.getDbuser(), service.getDbpass()));
		assertTrue(responder.insertData(service.getIdservice(), 1, "SHA-256", "SHA256withRSA", null, "/ocsp/ks.p12", 0, null, null, null, null, null));
		assertEquals("SHA-256", responder.getDataByIdService(service.getIdservice()).getDigestalg());
		// The update goes through the responder connection and is read below through the DAO on
		// DB; the two agree only because the service points at that same database.
		assertTrue(responder.updateData(service.getIdservice(), 1, "SHA-512", "SHA512withRSA", null, "/ocsp/ks.p12", 0, null, null, null, null, null));
		assertEquals("SHA-512", new OcspConfigurationDAOGeneric(DB).getRecord(service.getIdservice()).getDigestalg());

		// The configuration row is removed before its service; after both deletes each reader
		// returns null for the id.
		new OcspConfigurationDAOGeneric(DB).deleteRecord(service.getIdservice());
		services.deleteRecord(service.getIdservice());
		assertNull(services.getRecord(service.getIdservice()));
		assertNull(responder.getDataByIdService(service.getIdservice()));
	}

	@Test
	void tariffsAndAuditStatisticsReadBack() {
		TarifaDAOGeneric tariffs = new TarifaDAOGeneric(DB);
		// The third constructor value, 0.02, is what getPrecioUnidad returns after the lookup by
		// code.
		Tarifa t = tariffs.insertRecord(new Tarifa("OCSP-100", 50.0, 0.02, 100, 10.0, 12, 0.05, 0, 0, 1));
		assertEquals(Double.valueOf(0.02), tariffs.getRecordByCode("OCSP-100").getPrecioUnidad());

		// the audit has no delete: a client of its own each run
		String client = "C" + System.currentTimeMillis();
		AuditoriaDAOGeneric audit = new AuditoriaDAOGeneric(DB);
		Auditoria request = audit.insertRecord(new Auditoria("HTTP", "127.0.0.1", 1700000000000L, "req", client, "cert"));
		// The response time is 40 ms after the request time, since 1700000000040 - 1700000000000 =
		// 40, which is the average asserted below.
		request.setFieldValue("timeresponse", 1700000000040L);
		request.setFieldValue("responsetype", 0);
		audit.updateRecord(request);
		FilterDefinition byClient = new FilterDefinition();
		byClient.addFilter("cif", "=", client);
		// The filter is on this run's own client, so the report holds exactly one row for the one
		// request.
		Auditoria[] days = audit.getAuditoriaReportDia(byClient);
		assertEquals(1, days.length);
		assertEquals(Integer.valueOf(1), days[0].getReq());
		assertEquals(Integer.valueOf(40), days[0].getTiempo_medio());

		tariffs.deleteTarifa(t.getIdtarifa());
	}

	@Test
	void aResponderDatabaseWithAWrongPasswordIsNotOpened() {
		String server = PropertiesManager.getProperty(DB, "DB_server");
		String database = PropertiesManager.getProperty(DB, "DB_database");
		String user = PropertiesManager.getProperty(DB, "DB_user");
		// A wrong password is reported by stablishConection returning false, not by an exception.
		assertFalse(new DataBaseManager().stablishConection(server, database, 0, user, "not-the-password"));
	}
}
