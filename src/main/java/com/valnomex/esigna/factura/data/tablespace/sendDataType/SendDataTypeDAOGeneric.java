/*
 * Reads send data types through SQL text loaded by key from SendDataType.xml on the classpath
 * beside this class. The constructor must succeed first, because it sets the database name and
 * loads the statements that both lookups build from. Each lookup opens the inherited connection,
 * runs one query, maps the rows into SendDataType objects through getRecords, and closes the
 * connection, statement and result set in finally.
 */
package com.valnomex.esigna.factura.data.tablespace.sendDataType;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class SendDataTypeDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;

    /**
     * These are keys into the loaded XML, not SQL text.
     */
    private static final String XML_SEL_DAT = "SEL_DATATYPE";
    private static final String XML_SEL_DATBYID = "SEL_DATATYPE_ID";

    private static final String TABLE_NAME = "SendDataType";

    /**
     * SendDataTypeDAOGeneric class constructor
     *
     * @param pDatabase
     *            database name
     * @throws DAOSysException
     *             in case of load SQLStatements XML has an error
     */
    public SendDataTypeDAOGeneric(String pDatabase) throws DAOSysException {
	// Any failure while loading surfaces as DAOSysException carrying only the cause's message.
	try {
	    InputStream is = SendDataTypeDAOGeneric.class
		    .getResourceAsStream(TABLE_NAME + ".xml");
	    super.mDatabase = pDatabase;
	    // load sql statements from XML
	    super.loadSQLStatements(is);
	} catch (Exception e) {
	    throw new DAOSysException(e.getMessage());
	}
    }

    /**
     * Runs the query with no parameters; no rows give an empty array rather than null.
     */
    public SendDataType[] getDataTypes() throws DAOSysException {
	ResultSet resultSet = null;
	PreparedStatement statement = null;

	try {
	    stablishConnection();

	    // build statement
	    statement = buildSQLStatement(dbConnection, XML_SEL_DAT, null);
	    resultSet = statement.executeQuery();

	    if (resultSet.first()) {
		Vector vec = getRecords(
			resultSet,
			statement.getMetaData(),
			(SendDataType.class.getName()));

		SendDataType[] sDt = new SendDataType[vec.size()];
		for (int i = 0; i < vec.size(); i++) {
		    sDt[i] = (SendDataType) vec.get(i);
		}
		return sDt;

	    }
	    return new SendDataType[0];

	} catch (SQLException e) {
	    // SQL errors are printed and rethrown. Any other exception is printed and rethrown as
	    // DAOSysException.
	    e.printStackTrace();
	    throw new DAOSysException("SQLException: " + e.getMessage());
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new DAOSysException(e.getMessage());
	} finally {
	    // close all
	    closeAll(dbConnection, statement, resultSet);
	}
    }

    /**
     * Returns the first mapped row for the id, or null when nothing matches or a non-SQL failure
     * occurs; SQL errors become DAOSysException.
     */
    public SendDataType getSendDatTypeById(Integer idSend) {
	ResultSet resultSet = null;
	PreparedStatement statement = null;

	Object[] parameterValues = new Object[] { idSend };

	try {
	    stablishConnection();
	    // build statement
	    statement = buildSQLStatement(
		    dbConnection,
		    XML_SEL_DATBYID,
		    parameterValues);
	    resultSet = statement.executeQuery();

	    // An empty result returns null here instead of reaching vec.get(0).
	    if (!resultSet.first())
		return null;

	    Vector vec = getRecords(
		    resultSet,
		    statement.getMetaData(),
		    (SendDataType.class.getName()));
	    // Only the first mapped row is used, even if several match.
	    SendDataType send = (SendDataType) vec.get(0);

	    return send;
	} catch (SQLException e) {
	    throw new DAOSysException("SQLException: " + e.getMessage());
	} catch (Exception e) {

	    e.printStackTrace();
	    return null;

	} finally {
	    // close all
	    closeAll(dbConnection, statement, resultSet);
	}
    }
}
