/*
 * Works against a live database chosen by the "dbSystem" property: documents are inserted, found
 * by id and path, and moved to a new path, then actions and per-user keys are attached to one of
 * them. Everything is deleted again, keys and actions before the documents. The last step checks
 * that a delete by path closes the DAO's connection. A second test expects a document type value
 * the database refuses to raise DAOSysException.
 */
package com.valnomex.esigna.data.tablespace.document;

import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.data.tablespace.action.Action;
import com.valnomex.esigna.data.tablespace.action.ActionDAOGeneric;
import com.valnomex.esigna.platform.data.tablespace.documentCip.DocumentCip;
import com.valnomex.esigna.platform.data.tablespace.documentCip.DocumentCipDAOGeneric;

/**
 * Documents, their actions and their per-user keys on the database of the schema script (MariaDB,
 * see README).
 */
class DocumentDataAccessTest {

	/**
	 * Every DAO here is built on the database named by this property.
	 */
	static final String DB = PropertiesManager.getProperty("server", "dbSystem");

	@Test
	void aDocumentKeepsItsActionsAndKeys() throws Exception {
		DocumentDAOGeneric documents = new DocumentDAOGeneric(DB);
		// ids come from the secuences table, one after the other
		Document doc = documents.insertRecord(new Document(null, 5, "/store/5/contrato.pdf", "PDF", 1, new Date()));
		Document copy = documents.insertRecord(new Document(null, 5, "/store/5/copia.pdf", "PDF", 1, new Date()));
		Integer id = doc.getidDocument();
		// The second insert gets the id right after the first.
		assertEquals(id + 1, copy.getidDocument().intValue());
		assertEquals("/store/5/contrato.pdf", documents.getRecord(id).getoriginPath());
		// Both documents share the "/store/5/" prefix for user 5, so a prefix search finds 2.
		assertEquals(2, documents.getDocsByStartPath(5, "/store/5/").length);
		documents.updateOriginPath_By_iddoc("/store/5/firmado.pdf", id);
		assertEquals(1, documents.getDocsByOriginPath("/store/5/firmado.pdf").length);

		ActionDAOGeneric actions = new ActionDAOGeneric(DB);
		// Action types go in as one-letter codes.
		actions.insertRecord(new Action(null, id, "D", "/store/5/firmado.pdf", 0, 5, null, new Date()));
		actions.insertRecord(new Action(null, id, "B", null, 0, 5, "ana@example.org", new Date()));
		Action[] history = actions.getRecordsbyDocument(id);
		assertEquals(2, history.length);
		// The first action of the history comes back with the text "Guardado en servidor" as its
		// type.
		assertEquals("Guardado en servidor", history[0].getActionType());
		assertEquals("ana@example.org", actions.getRecordByType(id, "B").getmailTo());

		DocumentCipDAOGeneric keys = new DocumentCipDAOGeneric(DB);
		keys.insertRecord(new DocumentCip(id, 5, 5, "KEY-OLD", new Date(), null, 0));
		// The key is replaced by matching its old value.
		keys.updateDocKey("KEY-OLD", "KEY-NEW");
		assertEquals("KEY-NEW", keys.getRecord(id, 5).getDocKey());

		// Keys and actions are removed before the document they point to.
		keys.delete_by_iddoc(id);
		for (Action a : actions.getRecordsbyDocument(id)) {
			actions.deleteRecord(a.getidAction().intValue());
		}
		documents.delete_by_iddoc(id);
		documents.delete_by_iddoc(copy.getidDocument());
		assertNull(documents.getRecord(id));
		assertNull(keys.getRecord(id, 5));
		assertEquals(0, actions.getRecordsbyDocument(id).length);
		// a delete by path gives its connection back
		documents.deleteDocument_by_path("/store/5/copia.pdf");
		assertTrue(documents.dbConnection.isClosed());
	}

	@Test
	void aDocumentTypeThatDoesNotFitIsRefused() {
		// The insert must fail on the database and surface as DAOSysException.
		assertThrows(DAOSysException.class, () -> new DocumentDAOGeneric(DB)
				.insertRecord(new Document(null, 5, "/store/5/otro.pdf", "PDF-XADES-EPES", 1, new Date())));
	}
}
