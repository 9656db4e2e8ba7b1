/*
 * Runs ActiveDirectory and LdapUtils against an in-memory LDAP server that is started once for the
 * whole class. The server holds two base DNs, has schema checking turned off, listens on a free
 * port, and has two user entries under the first base. An interceptor rewrites binds made with the
 * logged-on user's UPN to the DN of that user's entry. startDirectory sets the port and URL before
 * any test runs, and the server is shut down after all tests finish. One test adds entries under
 * the second base, and those entries remain for the rest of the class.
 */
package com.valnomex.esigna.api.activeDirectory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.SimpleBindRequest;

/** Directory look-ups against an in-memory LDAP server laid out as an Active Directory domain. */
class DirectoryTest {
	/**
	 * DN of the entry that the tests bind as and look up.
	 */
	private static final String ANA = "cn=Ana,ou=Ventas,dc=corp,dc=local";
	/** Ana is the user logged on this machine. */
	private static final String ANA_UPN = System.getProperty("user.name") + "@corp.local";
	private static InMemoryDirectoryServer server;
	private static String url;
	private static int port;

	@BeforeAll
	static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=corp,dc=local", "dc=mi-empresa,dc=local");
		// A null schema turns off schema checks, so attributes such as sAMAccountName and memberOf
		// are accepted without being defined.
		config.setSchema(null);
		// Port 0 lets the system pick a free port, which is read back after startListening.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		// Active Directory also takes user@domain as the bind name.
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
				SimpleBindRequest bind = request.getRequest();
				// Only a bind whose name equals ANA_UPN is rewritten, keeping its password; every
				// other bind passes through unchanged.
				if (bind.getBindDN().equals(ANA_UPN))
					request.setRequest(new SimpleBindRequest(ANA, bind.getPassword().getValue()));
			}
		});
		server = new InMemoryDirectoryServer(config);
		server.add("dn: dc=corp,dc=local", "objectClass: domain", "dc: corp");
		server.add("dn: ou=Ventas,dc=corp,dc=local", "objectClass: organizationalUnit", "ou: Ventas");
		// sAMAccountName is set to the OS user name, so the entry matches the logged-on user, as
		// the getUid assertion shows; memberOf is the attribute the isInGroup check below relies
		// on.
		server.add("dn: " + ANA, "objectClass: user", "cn: Ana", "sAMAccountName: " + System.getProperty("user.name"),
				"displayName: Ana García", "givenName: Ana", "sn: García", "company: Valnomex", "title: Directora",
				"department: Ventas", "mail: ana@corp.local", "employeeNumber: 12345678Z", "userPassword: secreto",
				"distinguishedName: CN=Ana,OU=Ventas,OU=Madrid,DC=corp,DC=local",
				"memberOf: cn=Firmantes,dc=corp,dc=local");
		server.add("dn: cn=Luis,ou=Ventas,dc=corp,dc=local", "objectClass: user", "cn: Luis", "sAMAccountName: luis",
				"displayName: Luis Pérez", "title: Contable", "department: Finanzas", "mail: luis@corp.local");
		server.startListening();
		port = server.getListenPort();
		url = "ldap://localhost:" + port;
	}

	@AfterAll
	static void stopDirectory() {
		// Passing true also closes any client connections that are still open.
		server.shutDown(true);
	}

	@Test
	void activeDirectoryFindsTheLoggedUserAndByJob() throws Exception {
		ActiveDirectory ad = new ActiveDirectory(ANA, "secreto", url, "corp.local");
		// SearchUser returns 0 on success, and with a wrong password, as at the end of the test,
		// it returns 1.
		assertEquals(0, ad.SearchUser());
		assertEquals("Ana García", ad.getName());
		assertEquals("Valnomex", ad.getCompany());
		assertEquals("Directora", ad.getJob());
		assertEquals("ana@corp.local", ad.getMail());
		assertEquals("Ventas", ad.getOrganizationUnit());
		assertEquals(System.getProperty("user.name"), ad.getUid());

		ActiveDirectory byJob = new ActiveDirectory(ANA, "secreto", url, "corp.local");
		// SearchByJob finds the entry whose title matches, here the second user, and fills the
		// same getters.
		assertEquals(0, byJob.SearchByJob("Contable"));
		assertEquals("Luis Pérez", byJob.getName());
		assertEquals("Finanzas", byJob.getDepartment());

		assertEquals(1, new ActiveDirectory(ANA, "otra", url, "corp.local").SearchUser());
	}

	@Test
	void activeDirectoryFindsTheUserOfADomainWithAHyphen() throws Exception {
		// Adds the base entry for the second naming context configured above, and the domain
		// "mi-empresa.local" must resolve to dc=mi-empresa,dc=local despite the hyphen.
		server.add("dn: dc=mi-empresa,dc=local", "objectClass: domain", "dc: mi-empresa");
		server.add("dn: cn=Eva,dc=mi-empresa,dc=local", "objectClass: user", "cn: Eva",
				"sAMAccountName: " + System.getProperty("user.name"), "displayName: Eva Gil", "title: Gerente");
		ActiveDirectory ad = new ActiveDirectory(ANA, "secreto", url, "mi-empresa.local");
		assertEquals(0, ad.SearchUser());
		assertEquals("Eva Gil", ad.getName());
	}

	@Test
	void ldapUtilsAuthenticatesAndReadsTheUser() throws Exception {
		LdapUtils ldap = new LdapUtils("localhost", port, 3);
		// The UPN bind is mapped to ANA by the interceptor, and authenticate returns that DN; a
		// wrong password gives null.
		assertEquals(ANA, ldap.authenticate(ANA_UPN, "secreto", "dc=corp,dc=local"));
		assertNull(ldap.authenticate(ANA_UPN, "otra", "dc=corp,dc=local"));
		// isInGroup is true for the group DN listed in memberOf and false for any other group.
		assertTrue(ldap.isInGroup(ANA, "secreto", "cn=Firmantes,dc=corp,dc=local"));
		assertFalse(ldap.isInGroup(ANA, "secreto", "cn=Administradores,dc=corp,dc=local"));
		// The user's name, surname, email and NIF come from the givenName, sn, mail and
		// employeeNumber attributes of the entry.
		LdapUtils.userLdap user = ldap.getUserData(ANA, "secreto");
		assertEquals("Ana", user.getName());
		assertEquals("García", user.getSurname());
		assertEquals("ana@corp.local", user.getEmail());
		assertEquals("12345678Z", user.getNif());
	}
}
