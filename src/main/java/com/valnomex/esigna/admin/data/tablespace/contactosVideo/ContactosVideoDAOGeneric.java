/*
 * Runs the stored statements for contact-video rows: a lookup by contact and user ids, an insert,
 * an update that sends active with the two ids, and two deletes. The statement texts are loaded by
 * key from a resource in the constructor. Each call then passes a key and an ordered parameter
 * array to the inherited helpers. Write methods open the inherited connection with
 * stablishConnection, build and execute a statement, and close everything in finally.
 * SQLExceptions become DAOSysException with the message prefixed by "SQLException: ".
 */
package com.valnomex.esigna.admin.data.tablespace.contactosVideo;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ContactosVideoDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	private static final String XML_GET_RECORD = "GET_RECORD";

	private static final String XML_INS_CONT_VIDEO = "INS_CONT_VIDEO";
	
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	
	private static final String XML_DEL_CONT_VIDEO = "DEL_CONT_VIDEO";

	private static final String XML_DEL_CONT_VIDEO_BY_CON = "DEL_CONT_VIDEO_BY_CON";
	
	private static final String TABLE_NAME = "ContactosVideo";

	public ContactosVideoDAOGeneric(String pDatabase) throws DAOSysException {
		
		try {
			// The relative name resolves against this class's package, so ContactosVideo.xml is
			// looked up beside the class. Any failure while loading is rethrown as DAOSysException
			// carrying only the message.
			InputStream is = ContactosVideoDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		}
		catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}


	public ContactosVideo getRecord(Integer idContact, Integer idUser) throws DAOSysException {
		
		try {
			Object[] parameterValues = { idContact, idUser };
			// getGenericRecord receives the model class name and the two ids in that order, and
			// its result is cast back to ContactosVideo.
			ContactosVideo cv = (ContactosVideo) getGenericRecord(XML_GET_RECORD, parameterValues, ContactosVideo.class.getName());
			return (cv);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public boolean insertRecord(ContactosVideo cv) throws DAOSysException {
		boolean rtn = false;
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();

			// The array order comes from ContactosVideo.fieldNames: idcontacto, iduser, active.
			Object[] parameterValues = cv.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_CONT_VIDEO, parameterValues);
			statement.execute();
			rtn = true;
		}
		catch (SQLException exception) {
			if (TRACE) {
				exception.printStackTrace();
			}
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return rtn;
	}

	
	public void deleteContVideo(ContactosVideo cv)
	throws DAOSysException {
	PreparedStatement statement = null;
	ResultSet resultSet = null;
	try {
		stablishConnection();
		// Only the contact and user ids are passed; the active value is not part of this delete.
		Object[] parameterValues = {cv.getIdContacto(), cv.getIdUser()};
		
				
		statement = buildSQLStatement(dbConnection, XML_DEL_CONT_VIDEO, parameterValues);
		statement.execute();
	}
	catch (SQLException exception) {
		if (TRACE) {
			exception.printStackTrace();
		}
		throw new DAOSysException("SQLException: " + exception.getMessage());
	}
	catch (Exception ex) {
		ex.printStackTrace();
		throw new DAOSysException(ex.getMessage());
	}
	finally {
		closeAll(dbConnection, statement, resultSet);
	}
}
	
	/**
	 * This overload passes the contact id alone, under its own statement key
	 * DEL_CONT_VIDEO_BY_CON.
	 */
	public void deleteContVideo(Integer idContacto)
	throws DAOSysException {
	PreparedStatement statement = null;
	ResultSet resultSet = null;
	try {
		stablishConnection();
		Object[] parameterValues = {idContacto};
		
				
		statement = buildSQLStatement(dbConnection, XML_DEL_CONT_VIDEO_BY_CON, parameterValues);
		statement.execute();
	}
	catch (SQLException exception) {
		if (TRACE) {
			exception.printStackTrace();
		}
		throw new DAOSysException("SQLException: " + exception.getMessage());
	}
	catch (Exception ex) {
		ex.printStackTrace();
		throw new DAOSysException(ex.getMessage());
	}
	finally {
		closeAll(dbConnection, statement, resultSet);
	}
}
	
	public ContactosVideo updateRecord(ContactosVideo cv)
			throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();
			// The order differs from getParameterValues: active comes first, then the contact and
			// user ids.
			Object[] parameterValues = { cv.getActive(), cv.getIdContacto(), cv.getIdUser() };
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			if (TRACE) {
				exception.printStackTrace();
			}
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException(ex.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}
		return cv;
	}
	
}
