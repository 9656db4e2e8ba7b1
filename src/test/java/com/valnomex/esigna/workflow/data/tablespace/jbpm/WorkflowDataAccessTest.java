/*
 * Runs the workflow tables through their DAOs against the database named by the dbSystem server
 * setting: processes with their documents, due date configurations, delegations, and role to actor
 * links. Every test inserts its own rows and removes them where a delete exists. The due date
 * configuration table has no delete, so its ids come from the clock.
 */
package com.valnomex.esigna.workflow.data.tablespace.jbpm;

import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.data.tablespace.document.Document;
import com.valnomex.esigna.data.tablespace.document.DocumentDAOGeneric;
import com.valnomex.esigna.workflow.data.tablespace.duedateConf.DuedateConf;
import com.valnomex.esigna.workflow.data.tablespace.duedateConf.DuedateConfDAOGeneric;
import com.valnomex.esigna.workflow.data.tablespace.rolActorid.RolActorid;
import com.valnomex.esigna.workflow.data.tablespace.rolActorid.RolActoridDAOGeneric;
import com.valnomex.esigna.workflow.data.tablespace.wfDelegations.WfDelegations;
import com.valnomex.esigna.workflow.data.tablespace.wfDelegations.WfDelegationsDAOGeneric;

/**
 * Process bookkeeping, due dates and delegations on the database of the schema script (MariaDB, see
 * README).
 */
class WorkflowDataAccessTest {

	static final String DB = PropertiesManager.getProperty("server", "dbSystem");
	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
	 */
	static final long DAY = 24L * 3600 * 1000;

	@Test
	void aProcessGivesItsUserAccessToItsDocuments() {
		JbpmDAOGeneric processes = new JbpmDAOGeneric(DB);
		// The record made is for user 8 and process instance 4001; the insert returns it with its
		// new id.
		Jbpm process = processes.insertRecord(new Jbpm(null, 8, 4001, 30, null, 1));
		Integer id = process.getIdprocess();
		processes.updateSubject("Licencia de obra", id);
		processes.updateData("<datos/>", id);
		Jbpm found = processes.getRecordByIdProcess(id);
		assertEquals(Integer.valueOf(4001), found.getProcessinstance());
		assertEquals("Licencia de obra", found.getAsunto());
		assertEquals("<datos/>", found.getData());

		DocumentDAOGeneric documents = new DocumentDAOGeneric(DB);
		// The document is linked to the process by its id, which gives the process's user access
		// to it.
		Document doc = new Document(null, 8, "/store/8/licencia.pdf", "PDF", 1, new Date(), id);
		Integer idDoc = documents.insertRecord(doc).getidDocument();
		// User 8 owns the process and gets access; user 9 does not.
		assertTrue(processes.hasUserAccess(8, idDoc));
		assertFalse(processes.hasUserAccess(9, idDoc));

		// The document is deleted before the process it points to.
		documents.delete_by_iddoc(idDoc);
		processes.deleteRecord(id, 8);
		assertNull(processes.getRecordByIdProcess(id));
	}

	@Test
	void dueDatesAndDelegationsFollowTheirDates() {
		// the configuration table has no delete: a new id each run
		Integer idConf = (int) (System.currentTimeMillis() % 100000000);
		String definition = "d" + idConf;
		DuedateConfDAOGeneric dueDates = new DuedateConfDAOGeneric(DB);
		dueDates.insertRecord(new DuedateConf(idConf, definition, 1, 2, 10, 3, 1));
		dueDates.updateRecord(new DuedateConf(idConf, definition, 1, 2, 15, 3, 1));
		// After the update, the configuration for the start node carries 15 days instead of 10.
		assertEquals(Integer.valueOf(15), dueDates.getDuedateConfByInitNode(definition, 1)[0].getNdays());

		WfDelegationsDAOGeneric delegations = new WfDelegationsDAOGeneric(DB);
		Date now = new Date();
		// The delegation runs from a day ago to a day from now and is inserted with activo 0.
		WfDelegations d = delegations.insertRecord(new WfDelegations(null, 8, 30, "jefe", new Date(now.getTime() - DAY),
				new Date(now.getTime() + DAY), 0, 9, now));
		Integer id = d.getIddelegation();
		// An inactive delegation whose period holds now is listed to be activated.
		assertEquals(1, delegations.getRecordsToActive(now).length);
		String today = new SimpleDateFormat("dd/MM/yyyy").format(now);
		// Until it is activated, hasDelegations finds nothing for today's date as dd/MM/yyyy.
		assertNull(delegations.hasDelegations(8, 30, "jefe", today));
		delegations.updateActivo(1, id);
		assertEquals(id, delegations.hasDelegations(8, 30, "jefe", today).getIddelegation());
		assertEquals(1, delegations.getMyActiveDelegations(8).length);
		// Once active, it is no longer listed for activation.
		assertEquals(0, delegations.getRecordsToActive(now).length);

		delegations.deleteRecord(id);
		assertNull(delegations.getRecord(id));
	}

	@Test
	void aRoleIsGivenToAnActorOfAProcessDefinition() {
		RolActoridDAOGeneric actors = new RolActoridDAOGeneric(DB);
		actors.insertRecord(new RolActorid("tramitador", "Tramitador", 77, 3, 5, RolActorid.ACTORIDTYPE_DELEGATED));
		assertEquals(Integer.valueOf(RolActorid.ACTORIDTYPE_DELEGATED),
				actors.getRecord("tramitador", "Tramitador", 77, 3, 5).getActoridtype());
		actors.deleteRecord("tramitador", "Tramitador", 77, 3, 5);
	}

	@Test
	void aDueDateConfigurationCannotBeAddedTwice() {
		// Adding one keeps this id apart from the other due date test's id when both read the
		// clock in the same millisecond.
		Integer idConf = (int) (System.currentTimeMillis() % 100000000) + 1;
		DuedateConfDAOGeneric dueDates = new DuedateConfDAOGeneric(DB);
		dueDates.insertRecord(new DuedateConf(idConf, "twice", 1, 2, 10, 3, 1));
		// The second insert with the same id fails with DAOSysException.
		assertThrows(DAOSysException.class, () -> dueDates.insertRecord(new DuedateConf(idConf, "twice", 1, 2, 10, 3, 1)));
	}
}
