/*
 * Walks one access-control chain from start to finish against the configured database: a group
 * type, a group with two users, a role that is activated in that group and granted to both users,
 * and a service whose view is opened to the role. Each step asserts what the DAOs read back. The
 * role is then taken from one user, and that user's menu is shown to be empty. The teardown
 * deletes rows in reverse dependency order (view-role links, view, role users, role, master role,
 * group members, group, type), so each row goes before the rows it points to.
 */
package com.valnomex.esigna.acl.data.tablespace.rol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.acl.data.tablespace.grouptype.GroupType;
import com.valnomex.esigna.acl.data.tablespace.grouptype.GroupTypeDAOGeneric;
import com.valnomex.esigna.acl.data.tablespace.organizatiogroup.OrganizationGroup;
import com.valnomex.esigna.acl.data.tablespace.organizatiogroup.OrganizationGroupDAOGeneric;
import com.valnomex.esigna.acl.data.tablespace.serviceAccess.ServiceAccess;
import com.valnomex.esigna.acl.data.tablespace.serviceAccess.ServiceAccessDAOGeneric;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

/**
 * Groups, roles and the service views a role opens, on the database of the schema script (MariaDB,
 * see README).
 */
class AccessControlDataAccessTest {

	/**
	 * The database name is read from the "server" settings section, and every DAO in the test is
	 * built on it.
	 */
	static final String DB = PropertiesManager.getProperty("server", "dbSystem");
	/**
	 * These fixed ids are used directly as foreign keys; nothing in the test creates an
	 * organisation or users for them.
	 */
	static final Integer ORG = 7, USER = 70, OTHER_USER = 71;

	@Test
	void aRoleOfAGroupOpensItsServiceViews() {
		GroupTypeDAOGeneric types = new GroupTypeDAOGeneric(DB);
		// insertRecord returns the stored type with its generated id, and that is how the test
		// learns idType.
		Integer idType = types.insertRecord(new GroupType(null, ORG, "Departamento", null, "Departamentos", new Date())).getIdGrpType();
		OrganizationGroupDAOGeneric groups = new OrganizationGroupDAOGeneric(DB);
		Integer idGroup = groups.insertOrgGroup(new OrganizationGroup(null, ORG, idType, "Secretaría", 0, null, "Secretaría general", new Date(), null))
				.getIdOrgGrp();
		groups.insertUsersOrgGroup(idGroup, USER);
		groups.insertUsersOrgGroup(idGroup, OTHER_USER);
		// getOrgGroupsOfUser filters by group type as well as by user, and index 0 relies on the
		// new group being the first match.
		assertEquals("Secretaría", groups.getOrgGroupsOfUser(USER, idType)[0].getName());

		RolDAOGeneric roles = new RolDAOGeneric(DB);
		// insertMaster_Rol returns the new master-role id as an int; insertRecord on the next line
		// then activates that role in the group.
		int idRol = roles.insertMaster_Rol(null, idType, "Firmante");
		roles.insertRecord(new Rol(idGroup, idRol, "Firmante"));
		roles.insertRolUsers(USER, idRol, idGroup);
		roles.insertRolUsers(OTHER_USER, idRol, idGroup);
		assertTrue(roles.userHasRol(idRol, idGroup, USER));
		// The two-argument overload of userHasRol returns the user's role id in the group rather
		// than a boolean.
		assertEquals(Integer.valueOf(idRol), roles.userHasRol(idGroup, USER));
		assertEquals("Firmante", roles.getRolesOnlyByIdUser(USER)[0].getName());
		// a role is activated once in a group
		assertThrows(DAOSysException.class, () -> roles.insertRecord(new Rol(idGroup, idRol, "Firmante")));

		ServiceAccessDAOGeneric services = new ServiceAccessDAOGeneric(DB);
		services.insertServ(90, "Registro");
		services.insertServOrg(90, ORG);
		// View 1 under service 90 is identified by this pair in insertViewText, insertServViewRol
		// and deleteServiceView.
		services.insertServView(1, 90, "Entrada", "/registro/entrada", 1);
		services.insertViewText("es", 90, 1, "Registro de entrada");
		services.insertViewText("ca", 90, 1, "Registre d'entrada");
		// a view is named in the language asked for
		assertEquals("Registre d'entrada", services.getServiceViewByLanguage(90, 1, "ca").getText());
		// Linking the view to the role in the group is what makes the view appear in getServices
		// for USER.
		services.insertServViewRol(idRol, 1, 90, idGroup);
		// The language is the first argument, so the text comes from the "es" row even though a
		// "ca" row also exists.
		ServiceAccess[] menu = services.getServices("es", USER, ORG);
		assertEquals(1, menu.length);
		assertEquals("Registro de entrada", menu[0].getText());
		assertEquals("/registro/entrada", menu[0].getUrl());
		// the views both users can open
		assertEquals("Registro de entrada", services.getServiceViewsOfUsers(new Integer[] { USER, OTHER_USER })[0].getText());

		// The three-argument delete removes only this role from USER, and OTHER_USER keeps it;
		// USER's menu is still empty because access comes only through the role.
		roles.deleteRolUsers(idGroup, USER, idRol);
		assertFalse(roles.userHasRol(idRol, idGroup, USER));
		assertEquals(0, services.getServices("es", USER, ORG).length);

		services.deleteServiceViewRolByOrgGroup(idGroup);
		services.deleteServiceView(90, 1);
		// The two-argument form clears OTHER_USER's remaining role link, which must happen before
		// the role itself is deleted.
		roles.deleteRolUsers(idGroup, OTHER_USER);
		roles.deleteRol(idGroup, idRol);
		roles.deleteMasterRolByGT(idType);
		groups.deleteUserOfGroup(idGroup, USER);
		groups.deleteUserOfGroup(idGroup, OTHER_USER);
		groups.deleteOrgGroup(idGroup);
		types.deleteGroupType(idType);
		// This runs after the type is gone and shows that the group lookup returns an empty array,
		// not null.
		assertEquals(0, groups.getOrgGroupsOfUser(USER, idType).length);
	}
}
