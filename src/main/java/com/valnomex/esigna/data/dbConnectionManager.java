/*
 * Abstract base for the database managers: it stores the server, database and credentials from
 * setConnectionParameters, which subclasses read when opening, and holds the Connection that open
 * creates and close releases.
 */
package com.valnomex.esigna.data;

import java.sql.Connection;

public abstract class dbConnectionManager {

	// Propiedades
	protected String mServer;
	protected String mDatabase;
	protected String mUid;
	protected String mPwd;

	protected Connection mConnection;

	private String mLastError;

	public String getLastError() {
		return mLastError;
	}

	// Asigna los parametros de la conexion
	public void setConnectionParameters(String pServer, String pDatabase,
			String pUid, String pPwd) {
		mServer = pServer;
		mDatabase = pDatabase;
		mUid = pUid;
		mPwd = pPwd;
	}
	
	public abstract Connection getConnection();
	
	public abstract boolean open();
	
	public abstract boolean open(String dbName);
	
	public abstract void close();
}
