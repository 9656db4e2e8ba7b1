/*
 * Reads a single version row by application and version through the GET_VERSION statement, which
 * is loaded from version.xml beside this class. Failures are wrapped in DAOSysException.
 */
package com.valnomex.esigna.update.data.tablespace.version;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;

/**
 * Class Definition for version
 */
public class versionDAOGeneric extends daoGeneric{


	private static final String XML_GET_VERSION = "GET_VERSION";



	private static final String TABLE_NAME = "version";

	public versionDAOGeneric(String pDatabase) throws DAOSysException{
		try{
			// The database name is stored before the statements load. A missing resource or a load
			// error surfaces as DAOSysException with the original message.
			this.mDatabase = pDatabase;

			InputStream is = versionDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.loadSQLStatements(is);
		}catch (Exception exception){
			throw new DAOSysException(exception.getMessage());
		}
	}


	/**
	 * Get a version record
	 */
	public version getVersion(String aplicacion, String vers) throws DAOSysException{


		try{
			// Binds aplicacion first, then vers, and the generic layer builds a version object
			// from the row.
			Object[] parameterValues = {aplicacion, vers};
			return (version) getGenericRecord(XML_GET_VERSION,parameterValues,version.class.getName());

		}catch (Exception exception){
			exception.printStackTrace();
			throw new DAOSysException("SQLException: "+ exception.getMessage());
		}
	}


}
