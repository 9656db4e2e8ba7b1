/*
 * Looks up an account in Active Directory over JNDI and copies its attributes into public fields
 * of the instance. Each search method first calls connect, which binds with the stored user and
 * password and stores the context in ctx. It then builds the search base from the dotted domain,
 * runs a subtree search and reads every returned attribute, matching each ID against attribute
 * names configured in the activeDirectory section of PropertiesManager. The context is closed in
 * finally, so each search opens its own connection, and callers read the results through the
 * getters afterwards.
 */
package com.valnomex.esigna.api.activeDirectory;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.LogToolbox;

import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/*
 * class al conect and acces to data in active directory
 * params:
 * 	- user
 *  - pass
 *  - url like "ldap://10.10.10.10:389"
 *  - domain
 */
public class ActiveDirectory {
	private String user;
	private String pass;
	private String url;
	private String domain;

	/**
	 * Login name of the operating-system account running the JVM, read in the constructor;
	 * SearchUser looks up this account, not the bind user.
	 */
	private String loged;
	/**
	 * Filled by the searches; each stays null when no matched entry has the configured attribute.
	 */
	public String name;
	public String company;
	public String job;
	public String department;
	public String uo;
	public String mail;
	public String uid;
	/**
	 * Set by connect on every search; the search methods close it before they return.
	 */
	public LdapContext ctx;
	private static final LogToolbox log = LogToolbox.createLogInstance(ActiveDirectory.class.getName());

	public ActiveDirectory(String user, String pass, String url, String domain) {
		try {
			// If reading the system property throws, the error is logged and the assignments below
			// never run, so every field stays null.
			loged = System.getProperty("user.name");
			this.user = user;
			this.pass = pass;
			this.url = url;
			this.domain = domain;
		} catch (Exception ex) {
			log.errorWithTrace("", ex);
		}
	}

	/**
	 * @return the loged
	 */
	public String getLoged() {
		return loged;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}

	public String getDepartment() {
		return department;
	}

	/**
	 * @return the job
	 */
	public String getJob() {
		return job;
	}

	/**
	 * @return the uo
	 */
	public String getOrganizationUnit() {
		return uo;
	}

	/**
	 * @return the mail
	 */
	public String getMail() {
		return mail;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/*
	 * escapes the special characters of a value used inside an LDAP search filter
	 */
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

	/*
	 * method to connect to active directory
	 */
	private int connect() throws Exception {
		Properties prop = null;
		int rtn = 0;
		try {
			// Preparo datos para conectar con Active Directory
			prop = new Properties();
			prop.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
			prop.put("java.naming.security.authentication", "simple");
			prop.put("java.naming.security.principal", this.user);
			prop.put("java.naming.security.credentials", this.pass);
			prop.put("java.naming.provider.url", this.url);
			prop.put("java.naming.referral", "follow");
			ctx = new InitialLdapContext(prop, null);
			prop = null;
		} catch (Exception ex) {
			rtn = 1;
			log.errorWithTrace("", ex);
		} finally {
			prop = null;
		}
		return rtn;
	}

	/**
	 * Returns 1 when the bind fails. Otherwise it returns 0 if no entry matches or the last
	 * matched entry had the configured job attribute, and 3 if that entry lacked it. Search errors
	 * are logged and the current code is returned.
	 */
	public int SearchUser() throws Exception {
		String unidadCorporativa = null;
		String domain = null;
		StringBuilder dc = null;
		String cn = null;
		NamingEnumeration rtn = null;
		int returnValue = 0;
		SearchControls ctls = new SearchControls();
		LdapContext ctx = null;
		try {
			returnValue = this.connect();
			ctx = this.ctx;
			if (returnValue == 0) {
				ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				domain = this.domain;
				// Turns the dotted domain into the search base, e.g. corp.example.com becomes
				// dc=corp,dc=example,dc=com, with no comma after the last part.
				String dom[] = domain.split("\\.");
				dc = new StringBuilder();
				for (int y = 0; y < dom.length; y++) {
					dc.append("dc=").append(dom[y]);
					if ((y + 1) != dom.length) {
						dc.append(',');
					}
				}
				cn = "(&(sAMAccountName=" + escapeFilterValue(loged) + "))";
				rtn = ctx.search(dc.toString(), cn, ctls);
				while (rtn.hasMore()) {
					SearchResult el = (SearchResult) rtn.next();
					Attributes atts = el.getAttributes();
					NamingEnumeration ids = atts.getIDs();
					// Each entry resets the code to 3, and finding the job attribute sets it back
					// to 0, so the result reflects the last entry read.
					returnValue = 3;
					while (ids.hasMore()) {
						String id = (String) ids.next();
						Attribute at = atts.get(id);
						if (at.getID().equals(PropertiesManager.getProperty("activeDirectory", "nombre_mostrar"))) {
							this.name = (String) at.get();
						}
						if (at.getID().equals(PropertiesManager.getProperty("activeDirectory", "company"))) {
							this.company = (String) at.get();
						}
						if (at.getID().equals(PropertiesManager.getProperty("activeDirectory", "cargo"))) {
							this.job = (String) at.get();
							returnValue = 0;
						}
						if (at.getID().equals(PropertiesManager.getProperty("activeDirectory", "departamento"))) {
							this.department = (String) at.get();
						}
						if (at.getID().equals("sAMAccountName")) {
							this.uid = (String) at.get();
						}
						if (at.getID().equals(PropertiesManager.getProperty("activeDirectory", "mail"))) {
							this.mail = (String) at.get();
						}
						if (at.getID().equals(PropertiesManager.getProperty("activeDirectory", "ou"))) {
							unidadCorporativa = (String) at.get();
							// Keeps one OU name. With two or more ,OU= parts,
							// CN=x,OU=Sales,OU=Staff,DC=c yields Sales, the second split piece.
							// With one, CN=x,OU=Sales,DC=c gives Sales,DC=c, which is cut at the
							// next comma to Sales. A value without ,OU= leaves uo unchanged.
							if (unidadCorporativa.indexOf(",OU=") != -1) {
								if (unidadCorporativa.indexOf(",OU=") != unidadCorporativa.lastIndexOf(",OU=")) {
									this.uo = unidadCorporativa.split(",OU=")[1];
								} else {
									this.uo = unidadCorporativa.split(",OU=")[1].split(",")[0];
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("", ex);
		} finally {
			// Closes the connection opened by connect whether or not the search succeeded.
			if (ctx != null) {
				ctx.close();
			}
			ctx = null;
			NamingEnumeration ids = null;
			SearchResult el = null;
			Attributes atts = null;
			Attribute at = null;
		}
		return returnValue;
	}
	
	/**
	 * Same flow and return codes as SearchUser, but it matches entries whose title equals the
	 * escaped cargo. With several matches, later entries overwrite only the attributes they carry,
	 * so the fields can mix values from different entries.
	 */
	public int SearchByJob(String cargo) throws Exception {
		String unidadCorporativa = null;
		String domain = null;
		StringBuilder dc = null;
		String cn = null;
		NamingEnumeration rtn = null;
		int returnValue = 0;
		SearchControls ctls = new SearchControls();
		LdapContext ctx = null;
		try {
			returnValue = this.connect();
			ctx = this.ctx;
			if (returnValue == 0) {
				ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				domain = this.domain;
				String dom[] = domain.split("\\.");
				dc = new StringBuilder();
				for (int y = 0; y < dom.length; y++) {
					dc.append("dc=").append(dom[y]);
					if ((y + 1) != dom.length) {
						dc.append(',');
					}
				}
				cn = "(&(title=" + escapeFilterValue(cargo) + "))";
				rtn = ctx.search(dc.toString(), cn, ctls);
				while (rtn.hasMore()) {
					SearchResult el = (SearchResult) rtn.next();
					Attributes atts = el.getAttributes();
					NamingEnumeration ids = atts.getIDs();
					returnValue = 3;
					while (ids.hasMore()) {
						String id = (String) ids.next();
						Attribute at = atts.get(id);
						if (at.getID().equals(PropertiesManager.getProperty("activeDirectory", "nombre_mostrar"))) {
							this.name = (String) at.get();
						}
						if (at.getID().equals(PropertiesManager.getProperty("activeDirectory", "company"))) {
							this.company = (String) at.get();
						}
						if (at.getID().equals(PropertiesManager.getProperty("activeDirectory", "cargo"))) {
							this.job = (String) at.get();
							returnValue = 0;
						}
						if (at.getID().equals(PropertiesManager.getProperty("activeDirectory", "departamento"))) {
							this.department = (String) at.get();
						}
						if (at.getID().equals("sAMAccountName")) {
							this.uid = (String) at.get();
						}
						if (at.getID().equals(PropertiesManager.getProperty("activeDirectory", "mail"))) {
							this.mail = (String) at.get();
						}
						if (at.getID().equals(PropertiesManager.getProperty("activeDirectory", "ou"))) {
							unidadCorporativa = (String) at.get();
							if (unidadCorporativa.indexOf(",OU=") != -1) {
								if (unidadCorporativa.indexOf(",OU=") != unidadCorporativa.lastIndexOf(",OU=")) {
									this.uo = unidadCorporativa.split(",OU=")[1];
								} else {
									this.uo = unidadCorporativa.split(",OU=")[1].split(",")[0];
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("", ex);
		} finally {
			if (ctx != null) {
				ctx.close();
			}
			ctx = null;
			NamingEnumeration ids = null;
			SearchResult el = null;
			Attributes atts = null;
			Attribute at = null;
		}
		return returnValue;
	}
}
