/*
 * Exercises data access for users, organisations, contacts, addresses and regions against the
 * configured database. The main test follows an organisation and a user through insertion, lookup
 * by CIF, NIF and certificate, deactivation, update and deletion. The other tests each check one
 * lookup or insert path, and most of them clean up in finally blocks. Several tests use fixed ids
 * (organisations 990, 993 and 994, contact 880001, region 999) instead of generated ones, so they
 * expect no other rows with those ids.
 */
package com.valnomex.esigna.admin.data.tablespace.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.acl.data.tablespace.organizatiogroup.OrganizationGroupDAOGeneric;
import com.valnomex.esigna.acl.data.tablespace.rol.RolDAOGeneric;
import com.valnomex.esigna.admin.data.tablespace.address.Address;
import com.valnomex.esigna.admin.data.tablespace.address.AddressDAOGeneric;
import com.valnomex.esigna.admin.data.tablespace.contact.Contact;
import com.valnomex.esigna.admin.data.tablespace.contact.ContactDAOGeneric;
import com.valnomex.esigna.admin.data.tablespace.organizations.organizations;
import com.valnomex.esigna.admin.data.tablespace.organizations.organizationsDAOGeneric;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.maestros.data.tablespace.region.Region;
import com.valnomex.esigna.maestros.data.tablespace.region.RegionDAOGeneric;

/**
 * Users and organisations on the database of the schema script (MariaDB, see README).
 */
class UsersDataAccessTest {

	static final String DB = PropertiesManager.getProperty("server", "dbSystem");

	@Test
	void organisationAndUserAreFoundByCifAndCertificate() {
		organizationsDAOGeneric orgs = new organizationsDAOGeneric(DB);
		organizations org = orgs.insertRecord(new organizations(null, "Ayuntamiento de Prueba", "P0000001A", "ES", null));
		Integer idOrg = org.getidorganization();
		assertEquals("Ayuntamiento de Prueba", orgs.getOrgByCIF("P0000001A").getname());
		assertTrue(orgs.isActive("P0000001A"));
		// Deactivation makes isActive false and gives the organisation a non-null end date;
		// activateOrg makes it active again.
		orgs.desactivateOrg(idOrg, 0);
		assertFalse(orgs.isActive("P0000001A"));
		assertNotNull(orgs.getRecord(idOrg).getfecBaja());
		orgs.activateOrg(idOrg);
		assertTrue(orgs.isActive("P0000001A"));

		usersDAOGeneric dao = new usersDAOGeneric(DB);
		users user = dao.insertRecord(new users(null, null, 1, null, "Ana", "Gil", "MIIBcertAAA", "ana@example.org", null,
				idOrg, 1, null, null, "ES", "11111111H", "Registro", 0, null));
		Integer id = user.getiduser();
		assertNotNull(id);

		// a certificate that comes with line breaks is found without them
		users found = dao.getRecordbyX509("MIIBcert\r\nAAA");
		assertEquals(id, found.getiduser());
		assertEquals("Ayuntamiento de Prueba", found.getorgname());
		// Unlike getRecordbyX509, this lookup returns null once updateUserActive sets 0 further
		// down, so it only finds active users.
		assertEquals(id, dao.getActiveUserbyX509("MIIBcertAAA").getiduser());
		assertEquals(id, dao.getRecordbyX509InOrg("MIIBcertAAA", idOrg).getiduser());
		assertEquals(1, dao.getUsersByNif("11111111H").length);
		assertEquals(1, dao.getOrganizationUsers(idOrg).length);

		found.setName("Ana María");
		dao.updateRecord(found);
		assertEquals("Ana María", dao.getRecord(id.intValue()).getname());
		// After deactivation the user also drops out of getOrganizationUsers, so that list leaves
		// out inactive users.
		dao.updateUserActive(id, 0);
		assertNull(dao.getActiveUserbyX509("MIIBcertAAA"));
		assertEquals(0, dao.getOrganizationUsers(idOrg).length);

		dao.deleteRecord(id.intValue());
		// Looking up a certificate that no longer exists returns null; the lookup only throws when
		// two users match, as the last test shows.
		assertNull(dao.getRecordbyX509("MIIBcertAAA"));
		orgs.deleteRecord(idOrg.intValue());
		assertNull(orgs.getOrgByCIF("P0000001A"));
	}

	@Test
	void aContactInsertedWithItsOwnIdKeepsIt() {
		ContactDAOGeneric contacts = new ContactDAOGeneric(DB);
		// The contact carries its own id, 880001, and getContact finds it under that id, so
		// insertRecordCG keeps the id it is given.
		contacts.insertRecordCG(new Contact(880001, "Rosa", null, null, null, null, null, null, null, "rosa@example.org", null, null, "66666666Q", 12, null));
		try {
			Contact stored = contacts.getContact(880001);
			assertEquals("Rosa", stored.getNamecontact());
			assertEquals(Integer.valueOf(12), stored.getInvoice());
		} finally {
			contacts.deleteContact(880001);
		}
	}

	@Test
	void twoAddressesSyncedOneAfterTheOtherAreBothStored() {
		AddressDAOGeneric addresses = new AddressDAOGeneric(DB);
		Address first = new Address("Calle Mayor 1", "28001", "Madrid", 28, null, "ES", "g1", "I");
		Address second = new Address("Calle Mayor 2", "28001", "Madrid", 28, null, "ES", "g2", "I");
		try {
			// Each Address gets its id from insertRecordSync and reads it back through getId; two
			// calls in a row must store two distinct rows.
			addresses.insertRecordSync(first);
			addresses.insertRecordSync(second);
			assertEquals("Calle Mayor 1", addresses.getAddress(first.getId()).getAddName());
			assertEquals("Calle Mayor 2", addresses.getAddress(second.getId()).getAddName());
		} finally {
			addresses.deleteAddress(first.getId());
			addresses.deleteAddress(second.getId());
		}
	}

	@Test
	void anInvitedUserShowsItsCreationDate() {
		users invited = new users(null, "Invitado", "invitado@example.org", 1);
		// For a user built with four arguments, the formatted creation date equals
		// AppFormatter.formatDatetime of fecAlta, and getInvitado is an empty string.
		assertEquals(AppFormatter.formatDatetime(invited.getfecAlta()), invited.getFormattedCreationDate());
		assertEquals("", invited.getInvitado());
	}

	@Test
	void theUsersOfARoleAreLookedUpInTheGroupsOfTheUserGiven() {
		// The group and the role are never created as rows; the test links the users to these ids
		// directly.
		final Integer org = 990, group = 991, rol = 992;
		usersDAOGeneric dao = new usersDAOGeneric(DB);
		Integer clerk = dao.insertRecord(new users(null, null, 1, null, "Eva", "Ruiz", null, null, null, org, 1, null, null, "ES", "4", null, 0, null)).getiduser();
		Integer signer = dao.insertRecord(new users(null, null, 1, null, "Juan", "Sanz", null, null, null, org, 1, null, null, "ES", "5", null, 0, null)).getiduser();
		OrganizationGroupDAOGeneric groups = new OrganizationGroupDAOGeneric(DB);
		RolDAOGeneric roles = new RolDAOGeneric(DB);
		groups.insertUsersOrgGroup(group, clerk);
		roles.insertRolUsers(signer, rol, group);
		try {
			// The clerk belongs to group 991, and the signer holds role 992 in that group, so
			// asking for role 992 on behalf of the clerk returns the signer alone, because the
			// search goes through the clerk's groups.
			users[] found = dao.getUsersRolForUserIdorggroup(org, rol, clerk);
			assertEquals(1, found.length);
			assertEquals(signer, found[0].getiduser());
		} finally {
			roles.deleteRolUsers(group, signer, rol);
			groups.deleteUserOfGroup(group, clerk);
			dao.deleteRecord(clerk.intValue());
			dao.deleteRecord(signer.intValue());
		}
	}

	@Test
	void newUsersAreThoseOfTheOrganisationGiven() {
		usersDAOGeneric dao = new usersDAOGeneric(DB);
		// The two users are in different organisations, and getNewUsers(993) must return only the
		// one in 993.
		Integer mine = dao.insertRecord(new users(null, null, 1, null, "Luis", "Mora", null, null, null, 993, 0, null, null, "ES", "6", null, 0, null)).getiduser();
		Integer other = dao.insertRecord(new users(null, null, 1, null, "Sara", "Vega", null, null, null, 994, 0, null, null, "ES", "7", null, 0, null)).getiduser();
		try {
			users[] found = dao.getNewUsers(993);
			assertEquals(1, found.length);
			assertEquals(mine, found[0].getiduser());
		} finally {
			dao.deleteRecord(mine.intValue());
			dao.deleteRecord(other.intValue());
		}
	}

	@Test
	void aRegionIsAddedToTheCountryGiven() {
		RegionDAOGeneric regions = new RegionDAOGeneric(DB);
		// The region's own country "ES" is passed again as the second argument, and the lookup by
		// name shows it is stored under that country.
		regions.insertRegion(new Region(999, "ES", "Castilla-La Mancha"), "ES");
		assertEquals("ES", regions.getRecordByRegionName("Castilla-La Mancha").getIdcountry());
	}

	@Test
	void aCertificateOfTwoUsersIsRefused() {
		usersDAOGeneric dao = new usersDAOGeneric(DB);
		users a = dao.insertRecord(new users(null, null, 1, null, "A", "A", "MIIBtwice", null, null, 1, 1, null, null, "ES", "2", null, 0, null));
		users b = dao.insertRecord(new users(null, null, 1, null, "B", "B", "MIIBtwice", null, null, 1, 1, null, null, "ES", "3", null, 0, null));
		try {
			// When two users share a certificate, the single-record lookup throws DAOSysException,
			// while getRecordsbyX509 returns both users.
			assertThrows(DAOSysException.class, () -> dao.getRecordbyX509("MIIBtwice"));
			assertEquals(2, dao.getRecordsbyX509("MIIBtwice").length);
		} finally {
			dao.deleteRecord(a.getiduser().intValue());
			dao.deleteRecord(b.getiduser().intValue());
		}
	}
}
