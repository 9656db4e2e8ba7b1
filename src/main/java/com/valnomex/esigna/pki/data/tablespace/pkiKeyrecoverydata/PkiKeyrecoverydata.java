/*
 * Holds one key-recovery row as a map from lowercase column name to value, filled through
 * setFieldValue by the constructors and read back by typed getters. getParameterValues lays the
 * five values out in a fixed order (certsn, issuerdn, username, markedasrecoverable, keydata),
 * which is the positional order the DAO's insert statement receives.
 */
package com.valnomex.esigna.pki.data.tablespace.pkiKeyrecoverydata;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class PkiKeyrecoverydata implements DAOModel, Serializable {

	// Field names fixed
	protected static final String FLD_CERTSN = "certsn";
	protected static final String FLD_ISSUERDN = "issuerdn";
	protected static final String FLD_USERNAME = "username";
	protected static final String FLD_MARKEDASRECOVERABLE = "markedasrecoverable";
	protected static final String FLD_KEYDATA = "keydata";
	
	// Field names
	private String[] fieldNames = { "certsn", "issuerdn", "username", "markedasrecoverable", "keydata" };

	// Fields
	private HashMap fields = new HashMap();

	// Constructors
	
	public PkiKeyrecoverydata() {
	}

	// PK Constructor
	public PkiKeyrecoverydata(final String certSN, final String issuerDN) {
		setFieldValue(FLD_CERTSN, certSN);
		setFieldValue(FLD_ISSUERDN, issuerDN);
	}
	
	// Full Constructor
	public PkiKeyrecoverydata(final String certSN, final String issuerDN, final String username, final Integer markedAsRecoverable, final String keyData) {
		setFieldValue(FLD_CERTSN, certSN);
		setFieldValue(FLD_ISSUERDN, issuerDN);
		setFieldValue(FLD_USERNAME, username);
		setFieldValue(FLD_MARKEDASRECOVERABLE, markedAsRecoverable);
		setFieldValue(FLD_KEYDATA, keyData);
	}

	// Returns an object array with the internal table values
	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			// Keys are stored lowercased, so lowercasing here finds them; a column never set comes
			// out null, e.g. the two-argument constructor leaves the username, markedasrecoverable
			// and keydata slots null.
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}
		return values;
	}

	// Sets the specified value in the hash table
	public void setFieldValue(final String name, final Object value) {
		// Lowercasing the name makes "CertSN" and "certsn" address one entry, so the getters,
		// which look up the lowercase constants, see the value.
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}
	
	public String getCertSN() {
		return (String) fields.get(FLD_CERTSN);
	}
	
	public String getIssuerDN() {
		return (String) fields.get(FLD_ISSUERDN);
	}
	
	public String getUsername() {
		return (String) fields.get(FLD_USERNAME);
	}
	
	/**
	 * A value stored under this name that is not an Integer makes the cast throw
	 * ClassCastException.
	 */
	public Integer getMarkedAsRecoverable() {
		return (Integer) fields.get(FLD_MARKEDASRECOVERABLE);
	}
	
	public String getKeyData() {
		return (String) fields.get(FLD_KEYDATA);
	}
	
}
