/*
 * Exercises the client tables through their DAOs against the database named in the server
 * properties. A client is inserted, looked up by CIF, name and guid, renamed, given a centre with
 * one contact, and then deleted. Each test removes the rows it inserted, children before parents,
 * so the fixed CIFs are free for the next run; a leftover row would make the next insert throw,
 * since a CIF is taken once per organisation.
 */
package com.valnomex.esigna.clients.data.tablespace.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.admin.data.tablespace.contact.Contact;
import com.valnomex.esigna.admin.data.tablespace.contact.ContactDAOGeneric;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.clients.data.tablespace.clientCentres.ClientCentres;
import com.valnomex.esigna.clients.data.tablespace.clientCentres.ClientCentresDAOGeneric;
import com.valnomex.esigna.clients.data.tablespace.clientCentresContact.ClientCentresContact;
import com.valnomex.esigna.clients.data.tablespace.clientCentresContact.ClientCentresContactDAOGeneric;

/**
 * Invoice clients, their centres and the contacts of a centre on the database of the schema script
 * (MariaDB, see README).
 */
class ClientDataAccessTest {

	/**
	 * Read once at class load; every DAO in the file is built on this same database setting.
	 */
	static final String DB = PropertiesManager.getProperty("server", "dbSystem");
	/**
	 * Organisation id shared by every row these tests insert, and the scope within which a CIF
	 * must be unique.
	 */
	static final Integer ORG = 14;

	@Test
	void aClientIsFoundByCifAndNameWithItsCentres() throws Exception {
		ClientDAOGeneric clients = new ClientDAOGeneric(DB);
		Client client = new Client(ORG, "B33333333", 0, 0, 0, null, 1, null, null, "Talleres Pérez", 30, 5, 0, "es");
		// Set before the insert so the guid is stored with the row; the last test finds a client
		// by its guid.
		client.setFieldValue("guid", "CLI-33");
		clients.insertRecord(client);
		assertEquals("Talleres Pérez", clients.getClient(ORG, "B33333333").getName());
		// consultCif gives false while the CIF is registered and true after the delete at the end,
		// so it tells whether the CIF is still free.
		assertFalse(clients.consultCif(client));
		Client byName = new Client();
		// Only part of the name is given, yet one client is expected back, so the search matches
		// within names rather than whole names.
		byName.setFieldValue("name", "Pérez");
		assertEquals(1, clients.getClientsByName(ORG, byName).length);
		// a CIF is registered once in an organisation
		assertThrows(DAOSysException.class, () -> clients.insertRecord(client));

		client.setFieldValue("name", "Talleres Pérez S.L.");
		clients.updateRecord(client);
		assertEquals("Talleres Pérez S.L.", clients.getClient(ORG, "B33333333").getName());

		ClientCentresDAOGeneric centres = new ClientCentresDAOGeneric(DB);
		// The id is passed as null and read from the returned record, so the insert hands back the
		// centre with its generated id.
		ClientCentres centre = centres.insertRecord(new ClientCentres(null, "B33333333", ORG, null, "Taller norte", "N01", null, null));
		Integer idCentre = centre.getIdcentro();
		assertEquals(idCentre, centres.getRecordByCode("B33333333", ORG, "N01").getIdcentro());

		ContactDAOGeneric contacts = new ContactDAOGeneric(DB);
		Integer idContact = contacts.insertRecord(new Contact(null, "Luis", "Jefe de taller", null, null, null, null, null, "luis@example.org",
				null, "22222222J")).getId();
		ClientCentresContactDAOGeneric centreContacts = new ClientCentresContactDAOGeneric(DB);
		centreContacts.insertRecord(new ClientCentresContact(idCentre, "B33333333", ORG, idContact));
		assertEquals("22222222J", centreContacts.getRecordsByCentre(idCentre)[0].getNif());

		// Rows go in the reverse order of creation: the centre-contact link first, then the
		// contact, the centre and last the client.
		centreContacts.deleteRecord(idCentre, "B33333333", ORG);
		contacts.deleteContact(idContact);
		centres.deleteRecord("B33333333", ORG, idCentre);
		assertTrue(clients.deleteClient("B33333333", ORG));
		// the delete gives its connection back
		assertTrue(clients.dbConnection.isClosed());
		assertNull(clients.getClient(ORG, "B33333333"));
		assertTrue(clients.consultCif(client));
	}

	@Test
	void aCentreBuiltWithAnEndDateGivesItAsADate() {
		Date day = new GregorianCalendar(2024, Calendar.AUGUST, 5).getTime();
		// formatDate turns the day into the text the constructor takes, and getFechaBaja must
		// parse it back into an equal Date; this holds because the day is at midnight and carries
		// no time.
		assertEquals(day, new ClientCentres(null, "B33333333", ORG, null, "Taller sur", "S01", null, AppFormatter.formatDate(day)).getFechaBaja());
	}

	@Test
	void theSecondClientOfOneDaoKeepsItsLanguageAndGuid() {
		ClientDAOGeneric clients = new ClientDAOGeneric(DB);
		Client first = new Client(ORG, "B44444444", 0, 0, 0, null, 1, null, null, "Primero", 30, 5, 0, "es");
		first.setFieldValue("guid", "CLI-44");
		clients.insertRecord(first);
		// A second insert on the same DAO, with a different language, checks that the second row
		// keeps its own values.
		Client second = new Client(ORG, "B55555555", 0, 0, 0, null, 1, null, null, "Segundo", 30, 5, 0, "ca");
		second.setFieldValue("guid", "CLI-55");
		clients.insertRecord(second);
		assertEquals("ca", clients.getClientsByGuid(ORG, "CLI-55").getLanguage());
		// Both rows are deleted so a rerun can insert the same CIFs without the duplicate error.
		clients.deleteClient("B44444444", ORG);
		clients.deleteClient("B55555555", ORG);
	}
}
