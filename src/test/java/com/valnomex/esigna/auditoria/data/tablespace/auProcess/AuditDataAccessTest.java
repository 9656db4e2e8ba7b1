/*
 * Runs against the live database named by the dbSystem server property, inserting audit rows for
 * organisation 40 and one error report. The first test checks exact counts, so it assumes
 * organisation 40 has no audit rows when it starts; at the end it deletes its audit rows by
 * organisation, while the error report row stays in place. The second test needs the identifier
 * column to reject a 300-character value.
 */
package com.valnomex.esigna.auditoria.data.tablespace.auProcess;

import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.error.data.tablespace.errorReport.ErrorReport;
import com.valnomex.esigna.error.data.tablespace.errorReport.ErrorReportDAOGeneric;

/**
 * The action audit of an organisation and the error reports of the clients on the database of the
 * schema script (MariaDB, see README).
 */
class AuditDataAccessTest {

	/**
	 * Read once when the class loads; every DAO in the tests is built from this name.
	 */
	static final String DB = PropertiesManager.getProperty("server", "dbSystem");
	static final Integer ORG = 40;

	@Test
	void actionsOfAnOrganisationAreAudited() {
		AuProcessDAOGeneric audit = new AuProcessDAOGeneric(DB);
		// The id is null on input; insertRecord returns the record carrying the id the database
		// assigned.
		AuProcess first = audit.insertRecord(new AuProcess(null, 1, ORG, 5, 2, new Date(), "Factura firmada", "F-2024-1"));
		AuProcess second = audit.insertRecord(new AuProcess(null, 1, ORG, 5, 3, new Date(), "Factura enviada", "F-2024-1"));
		// Ids come out consecutive: the second insert gets the first id plus one.
		assertEquals(first.getIdproceso() + 1, second.getIdproceso().intValue());
		assertEquals(2, audit.getRecordsByIdorg(ORG).length);
		assertEquals(2, audit.getAllRecordsByIdentificador("F-2024-1").length);
		// A lookup by the second id returns log event 3, the value given to the second insert.
		assertEquals(Integer.valueOf(3), audit.getRecord(second.getIdproceso()).getIdlogevent());

		assertNotNull(new ErrorReportDAOGeneric(DB).insertRecord(new ErrorReport(null, ORG, 1, "Linux", "17", new Date(), "trace")).getId());

		// Deleting by organisation removes both rows, and a later lookup by a deleted id gives
		// null.
		audit.deleteRecordByIdorg(ORG);
		assertEquals(0, audit.getRecordsByIdorg(ORG).length);
		assertNull(audit.getRecord(first.getIdproceso()));
	}

	@Test
	void anIdentifierThatDoesNotFitIsRefused() {
		// A 300-character identifier does not fit its column, and the DAO reports this as
		// DAOSysException.
		assertThrows(DAOSysException.class, () -> new AuProcessDAOGeneric(DB)
				.insertRecord(new AuProcess(null, 1, ORG, 5, 2, new Date(), "Factura", "F".repeat(300))));
	}
}
