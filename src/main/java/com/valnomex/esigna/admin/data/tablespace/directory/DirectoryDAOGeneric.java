package com.valnomex.esigna.admin.data.tablespace.directory;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Funciones de lectura, actualización e inserción de la funcion
 * Directory
 */
public class DirectoryDAOGeneric extends daoGeneric {

	/** TRACE flag for testing purposes */
	private static final boolean TRACE               = false;

	/* SQL Statements */
	private static final String XML_GET_RECORD               = "GET_RECORD";
	private static final String XML_GET_RECORD_BY_IDCACC     = "GET_RECORD_BY_IDCACC";
	private static final String XML_INS_RECORD               = "INS_RECORD";
	private static final String XML_UPD_RECORD               = "UPD_RECORD";
	private static final String XML_AUTOINC_ID               = "AUTINC_ID";
	private static final String XML_GET_MY_CONTACTS          = "GET_MY_CONTACTS";
	private static final String XML_GET_MY_NON_CONTACTS      = "GET_MY_NON_CONTACTS";
	private static final String XML_GET_NEW_ALUMNS           = "GET_NEW_ALUMNS";
	private static final String XML_GET_NEW_REQUESTS         = "GET_NEW_REQUESTS";
	private static final String XML_GET_ALL_CONTACTS         = "GET_ALL_CONTACTS";


	//DEFINE SQL STATEMENTS FILENAME ASSOCIATED TO THIS DAO
	private static final String TABLE_NAME  = "Directory";


	/** 
	 * daoGenericImpl constructor.
	 * @param  pDatabase Directory database.
	 * @exception com.valnomex.esigna.api.data.exceptions.DAOSysException Exception.
	 */
	public DirectoryDAOGeneric (String pDatabase) throws DAOSysException {

		// Directory.xml is looked up in this class's package; any failure while loading becomes
		// DAOSysException with only the original message.
		try {
			//LOAD XML FILENAME SQL STATEMENTS
			//Create an XML file with SQL Definition as the same as the class name
			InputStream is = DirectoryDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			//Indicate the database type
			super.mDatabase = pDatabase;
			//Load sql statements
			super.loadSQLStatements(is);

		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}

	/**
	 * Gets the contact object with the specified id
	 * @param idContact contact identifier
	 * @return the contact
	 * @throws DAOSysException if the query fails
	 */
	public Directory getRecord(Integer idContact) throws DAOSysException {
		Directory d = null;

		try {
			Object[] parameterValues = { idContact };

			d = (Directory) getGenericRecord(XML_GET_RECORD, parameterValues, Directory.class.getName());
		}

		catch (Exception exception) {
			exception.printStackTrace();
			// Every failure, SQL or not, is reported with the "SQLException: " prefix.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

		return d;
	}

	/**
	 * Gets the contact object with the specified idcacc 
	 * @param idCacc client account identifier
	 * @return the contact
	 * @throws DAOSysException if the query fails
	 */
	public Directory getRecordByIdCacc(Integer idCacc) throws DAOSysException {
		Directory d = null;

		try {
			Object[] parameterValues = { idCacc };

			// Looks up by client account id rather than by the record id; failures are converted
			// the same way as in getRecord.
			d = (Directory) getGenericRecord(XML_GET_RECORD_BY_IDCACC, parameterValues, Directory.class.getName());
		}

		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

		return d;
	}

	/**
	 * Returns all the contacts that are linked to some user in the org. If contact is an alumn then
	 * the contact list of his/her inscription user is also included in the result.
	 * 
	 * @param idUserType
	 * @param idUser
	 * @param idOrg
	 * @return Directory All the contacts that are linked to some user in the org
	 * @throws DAOSysException if the query fails
	 */

	public Directory[] getMyContacts(Integer idUserType, Integer idUser, Integer idOrg) throws DAOSysException {
		Directory[] ds = null;
		try {
			//Object Array filled with the three parameters
			Object[] parameterValues = { idUserType, idUser, idOrg };
			//Contact [] Vector
			Vector contacts = getPageRecords(XML_GET_MY_CONTACTS, parameterValues, Directory.class.getName());
			//Allocate directory array
			ds = new Directory[contacts.size()];
			contacts.toArray(ds);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		return ds;
	}

	/**
	 * Returns all the contacts of the organization.
	 * 
	 * @param idOrg
	 * @return Directory All the contacts of the org
	 * @throws DAOSysException if the query fails
	 */
	public Directory[] getAllContacts(Integer idOrg) throws DAOSysException {
		Directory[] ds = null;
		try {
			//Object Array filled with the organization id
			Object[] parameterValues = { idOrg };
			//Contact [] Vector
			Vector contacts = getPageRecords(XML_GET_ALL_CONTACTS, parameterValues, Directory.class.getName());
			//Allocate directory array
			ds = new Directory[contacts.size()];
			contacts.toArray(ds);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		return ds;
	}


	/**
	 * Returns all the contacts that aren't included into the attached link of the current teacher.
	 * If contact is an alumn then
	 * the contact list of his/her inscription user is also included in the result.
	 * 
	 * @param idOrg
	 * @param idUser
	 * @return Directory Contacts that aren't in rol and that belongs to current idorg relationship
	 * @throws DAOSysException if the query fails
	 */
	public Directory[] getMyNonContacts(Integer idOrg, Integer idUser) throws DAOSysException {
		Directory[] ds = null;
		try {
			//Object Array filled with the two parameters
			Object[] parameterValues = { idOrg, idUser};
			//Contact [] Vector
			Vector contacts = getPageRecords(XML_GET_MY_NON_CONTACTS, parameterValues, Directory.class.getName());
			//Allocate directory array
			ds = new Directory[contacts.size()];
			contacts.toArray(ds);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		return ds;
	}


	/**
	 * Returns all the alumns that are not included into a inscription user
	 * 
	 * @param idOrg
	 * @return Array of contacts that belong to alumns included into user candidates
	 * @throws DAOSysException if the query fails
	 */
	public Directory[] getNewAlumns(Integer idOrg) throws DAOSysException {
		Directory[] ds = null;
		try {
			//Object Array filled with the organization id
			Object[] parameterValues = { idOrg};
			//Contact [] Vector
			Vector alumns = getPageRecords(XML_GET_NEW_ALUMNS, parameterValues, Directory.class.getName());
			//Allocate directory array
			ds = new Directory[alumns.size()];
			alumns.toArray(ds);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		return ds;
	}


	/**
	 * Returns all the requests that are not included into a inscription user
	 * 
	 * @param idOrg
	 * @return Array of contacts that belong to alumns included into user candidates
	 * @throws DAOSysException if the query fails
	 */
	public Directory[] getNewRequests(Integer idOrg) throws DAOSysException {
		Directory[] ds = null;
		try {
			//Object Array filled with the organization id
			Object[] parameterValues = { idOrg};
			//Contact [] Vector
			Vector alumns = getPageRecords(XML_GET_NEW_REQUESTS, parameterValues, Directory.class.getName());
			//Allocate directory array
			ds = new Directory[alumns.size()];
			alumns.toArray(ds);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		return ds;
	}


	/**
	 * Inserts a new directory contact in the database.
	 * 
	 * @param d Directory
	 */
	public Directory insertRecord(Directory d) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;


		try {
			stablishConnection();
			//Set autoincrement value
			d.setFieldValue(Directory.ID_DIRECTORY, getMAXRecord());
			Object[] parameterValues = d.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();

		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}  
		catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return d;
	}

	/**
	 * Updates the directory data.
	 * 
	 * @param d Directory
	 */
	public Directory updateRecord(Directory d) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			// The update sends the id last, unlike the insert where it comes first, and INLINE is
			// not among its values.
			Object[] parameterValues = { d.getIdOrgDirectory(),
					d.getIdOrgGroup(),
					d.getIdUserType(),
					d.getIdCliAcc(),
					d.getIdContacto(),
					d.getIdDirectory()};
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();

		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return d;
	}

	/*
	 * Get the latest added Record
	 */

	private Integer getMAXRecord() {
		// Reads the first column of AUTINC_ID: 0 or no row gives 1, any other value is used as is,
		// e.g. 15 gives 15. It must run after stablishConnection, since it uses dbConnection.
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
			resultSet = statement.executeQuery();

			if (resultSet.first()) {
				int resultado= resultSet.getInt(1);
				//Because our database table do not have any element associated.
				if (resultado==0)
					resultado=1;
				return new Integer(resultado);
			} else {
				return new Integer(1);
			}

		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			// Only the statement and result set are closed; the connection stays open for the
			// insert, which closes it in its own finally.
			closeAll(statement, resultSet);
		}		
	}
}
