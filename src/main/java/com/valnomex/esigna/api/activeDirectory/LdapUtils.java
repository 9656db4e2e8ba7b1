/*
 * Wraps three LDAP operations against one host, port and protocol version using the
 * com.novell.ldap client: resolving a name@domain login to its distinguished name, checking group
 * membership, and reading a user's profile attributes. Each operation opens its own connection,
 * binds with the caller's credentials, makes one request and disconnects. The finally block also
 * disconnects on error paths. LDAP and encoding errors are logged and turned into a null, false or
 * partly filled result rather than thrown.
 */
package com.valnomex.esigna.api.activeDirectory;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.LogToolbox;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPSearchResults;

import java.io.UnsupportedEncodingException;

public class LdapUtils {

	/**
	 * Defaults used when a constructor does not set them: the standard LDAP port and protocol
	 * version 3.
	 */
	private int ldapPort = 389;
	private int ldapVersion = LDAPConnection.LDAP_V3;
	private String ldapHost;

	private static final LogToolbox log = LogToolbox.createLogInstance(LdapUtils.class.getName());

	/**
	 * @param ldapHost
	 */
	public LdapUtils(String ldapHost) {
		super();
		this.ldapHost = ldapHost;
	}

	/**
	 * @param ldapPort
	 * @param ldapVersion
	 */
	public LdapUtils(int ldapPort, int ldapVersion) {
		super();
		this.ldapPort = ldapPort;
		this.ldapVersion = ldapVersion;
	}

	/**
	 * @param ldapHost
	 * @param ldapPort
	 * @param ldapVersion
	 */
	public LdapUtils(String ldapHost, int ldapPort, int ldapVersion) {
		super();
		this.ldapHost = ldapHost;
		this.ldapPort = ldapPort;
		this.ldapVersion = ldapVersion;
	}

	// escapes the special characters of a value used inside an LDAP search filter
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String authenticate(String username, String password, String basednFormatted) throws LDAPException {
		String rtn = null;
		if (password.isEmpty() || username.indexOf('@') < 0) {
			return null;
		}
		LDAPConnection lc = new LDAPConnection();
		try {
			lc.connect(this.ldapHost, this.ldapPort);
			lc.bind(this.ldapVersion, username, password.getBytes("UTF8"));

			String logonName = username.substring(0, username.indexOf('@'));
			LDAPConnection connection = lc;
			LDAPSearchResults results = lc.search(basednFormatted, LDAPConnection.SCOPE_SUB,
					"(&(sAMAccountName=" + escapeFilterValue(logonName) + "))", new String[] { "distinguishedName" }, false);
			if (results.hasMore()) {
				LDAPEntry entry = results.next();
				rtn = entry.getDN();
			}
			lc.disconnect();
		} catch (LDAPException e) {
			log.errorWithTrace("", e);
		} catch (UnsupportedEncodingException e) {
			log.errorWithTrace("", e);
		} finally {
			// Disconnects only when an error left the connection open; on success the try block
			// has already closed it.
			if (lc != null && lc.isConnected()) {
				lc.disconnect();
			} // end if
			lc = null;
			String logonName = null;
			LDAPSearchResults results = null;
		} // end finally
		return rtn;
	}// end authenticate method

	/**
	 * Returns true if the conection is succesful and 'loginDN' is in the
	 * specified group
	 * 
	 * @param loginDN
	 *            The DistinguishedName of the user
	 * @param password
	 *            Plain password
	 * @param group
	 *            The LDAP group/attribute/value/whatever
	 */
	public boolean isInGroup(String loginDN, String password, String group) throws LDAPException {
		boolean rtn = false;
		if (password.isEmpty()) {
			return false;
		}
		LDAPConnection lc = new LDAPConnection();
		try {
			lc.connect(this.ldapHost, this.ldapPort);
			lc.bind(this.ldapVersion, loginDN, password.getBytes("UTF8"));
			// The server compares the entry's memberOf values with group; any error leaves the
			// result false.
			LDAPAttribute attr = new LDAPAttribute("memberOf", group);
			rtn = lc.compare(loginDN, attr);
			lc.disconnect();
		} catch (LDAPException e) {
			log.errorWithTrace("", e);
		} catch (UnsupportedEncodingException e) {
			log.errorWithTrace("", e);
		} finally {
			if (lc != null && lc.isConnected()) {
				lc.disconnect();
			} // end if
			lc = null;
			LDAPAttribute attr = null;
		} // end finally
		return rtn;
	}// end isInGroup method


	/**
	 * Binds as loginDN and reads that same entry. It copies givenName, sn, mail and the attribute
	 * named by the ldap dniFrom setting into a new userLdap. Attributes the entry lacks stay null,
	 * and after a logged error the object is returned with whatever was set before the failure.
	 */
	public userLdap getUserData(String loginDN, String password) throws LDAPException {
		userLdap rtn = new userLdap();
		LDAPConnection lc = new LDAPConnection();
		try {
			lc.connect(this.ldapHost, this.ldapPort);
			lc.bind(this.ldapVersion, loginDN, password.getBytes("UTF8"));
			LDAPEntry entry = lc.read(loginDN);
			if (entry.getAttribute("givenName") != null) {
				rtn.setName(entry.getAttribute("givenName").getStringValue());
			}
			if (entry.getAttribute("sn") != null) {
				rtn.setSurName(entry.getAttribute("sn").getStringValue());
			}
			if (entry.getAttribute("mail") != null) {
				rtn.setEmail(entry.getAttribute("mail").getStringValue());
			}
			
			String attrNif = PropertiesManager.getProperty("ldap", "dniFrom");
			if (entry.getAttribute(attrNif) != null) {
				String nif = entry.getAttribute(attrNif).getStringValue();
				rtn.setNif(nif);
			}
			lc.disconnect();
		} catch (LDAPException e) {
			log.errorWithTrace("", e);
		} catch (UnsupportedEncodingException e) {
			log.errorWithTrace("", e);
		} finally {
			if (lc != null && lc.isConnected()) {
				lc.disconnect();
			} // end if
			lc = null;
			LDAPEntry entry = null;
			String attrNif = null;
			String nif = null;
		} // end finally
		return rtn;
	}// end getUserData method

	/**
	 * Non-static inner holder for the fields read by getUserData, so each instance belongs to the
	 * LdapUtils that created it.
	 */
	public class userLdap {
		String name;
		String surname;
		String email;
		String nif;

		public String getEmail() {
			return this.email;
		}

		public String getName() {
			return this.name;
		}

		public String getSurname() {
			return this.surname;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setSurName(String surname) {
			this.surname = surname;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getNif() {
			return nif;
		}

		public void setNif(String nif) {
			this.nif = nif;
		}

	}
}
