package com.valnomex.esigna.factura.data.tablespace.sendData;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

/**
 * DAO for the SendData table. SQL text is looked up by key in SendData.xml, loaded from the
 * classpath next to this class. SQLException reaches callers as DAOSysException, and so does any
 * other failure of the inserts, the updates and getSendDataToSync; in the other lookups and
 * deletes other failures are printed and mapped to null or false.
 */
public class SendDataDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;

    private static int lastUID = 0;

    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_SEL_DAT = "SEL_DAT";
    private static final String XML_DEL_DAT = "DEL_DAT";
    private static final String XML_GET_CLIENT_SEND_DATA = "GET_CLIENT_SEND_DATA";
    private static final String XML_INS_RECORD_SYNC = "INS_RECORD_SYNC";
    private static final String XML_UPD_RECORD_SYNC = "UPD_RECORD_SYNC";
    private static final String XML_SEL_SEND_DATA_TO_SYNC = "SEL_SEND_DATA_TO_SYNC";
    private static final String XML_DEL_DAT_SYNC = "DEL_DAT_SYNC";
    private static final String XML_GET_SENDDATA_BY_ID = "GET_SENDDATA_BY_ID";

    private static final String TABLE_NAME = "SendData";

    /**
     * SendDataDAOGeneric class constructor
     *
     * @param pDatabase
     *            database name
     * @throws DAOSysException
     *             in case of load SQLStatements XML has an error
     */
    public SendDataDAOGeneric(String pDatabase) throws DAOSysException {
	try {
	    InputStream is = SendDataDAOGeneric.class
		    .getResourceAsStream(TABLE_NAME + ".xml");
	    // The database name is set before loading statements so it is in place for any later
	    // connection.
	    super.mDatabase = pDatabase;
	    // load sql statements from XML
	    super.loadSQLStatements(is);
	} catch (Exception e) {
	    // Any load failure, a missing resource included, surfaces with only the original message.
	    throw new DAOSysException(e.getMessage());
	}
    }

    /**
     * Generates a new id, then inserts. A non-SQL failure is printed and rethrown as
     * DAOSysException.
     */
    public SendData insertRecord(SendData sd) throws DAOSysException {
	ResultSet resultSet = null;
	PreparedStatement statement = null;

	try {
	    // get connection
	    stablishConnection();
	    // set generated id
	    sd.setFieldValue("idsendData", getMAXRecord());

	    // build statement
	    Object[] parameterValues = sd.getParameterValues();

	    // The id is set above before getParameterValues(), so the generated id is part of the
	    // bound values.
	    statement = buildSQLStatement(
		    dbConnection,
		    XML_INS_RECORD,
		    parameterValues);
	    // execute prepared statement
	    statement.execute();

	} catch (SQLException e) {
	    throw new DAOSysException("SQLException: " + e.getMessage());
	} catch (Exception e) {

	    e.printStackTrace();
	    throw new DAOSysException("Exception: " + e.getMessage());

	} finally {
	    // close all
	    closeAll(dbConnection, statement, resultSet);
	}
	return sd;
    }

    /**
     * Same insert statement as insertRecord, but no id is generated; sd must already carry its id.
     */
    public SendData insertRecordCG(SendData sd) throws DAOSysException {

	ResultSet resultSet = null;
	PreparedStatement statement = null;

	try {
	    // get connection
	    stablishConnection();

	    // build statement
	    Object[] parameterValues = sd.getParameterValues();
	    statement = buildSQLStatement(
		    dbConnection,
		    XML_INS_RECORD,
		    parameterValues);
	    // execute prepared statement
	    statement.execute();

	} catch (SQLException e) {
	    throw new DAOSysException("SQLException: " + e.getMessage());
	} catch (Exception e) {

	    e.printStackTrace();
	    throw new DAOSysException("Exception: " + e.getMessage());

	} finally {
	    // close all
	    closeAll(dbConnection, statement, resultSet);
	}
	return sd;
    }

    public SendData updateRecord(SendData sd) throws DAOSysException {
	ResultSet resultSet = null;
	PreparedStatement statement = null;

	try {
	    // get connection
	    stablishConnection();

	    // build statement
	    Object[] parameterValues = new Object[] { sd.getEfacFormat(),
		    sd.getIdEsigUser(), sd.getIdAdd(), sd.getIdSendDat(),
		    sd.getIdCliAcc(), sd.getEmail(), sd.getMonthDay(),
		    sd.getSendHour(), sd.getAttt(), sd.getId() };

	    // Values bind by position, so their order is tied to the UPD_RECORD text. The id comes
	    // last.
	    statement = buildSQLStatement(
		    dbConnection,
		    XML_UPD_RECORD,
		    parameterValues);
	    // execute prepared statement
	    statement.execute();

	} catch (SQLException e) {
	    throw new DAOSysException("SQLException: " + e.getMessage());
	} catch (Exception e) {

	    e.printStackTrace();
	    throw new DAOSysException("Exception: " + e.getMessage());

	} finally {
	    // close all
	    closeAll(dbConnection, statement, resultSet);
	}
	return sd;
    }

    /**
     * Derives an id from the clock in tenths of a second. For example, 1712345678912 ms / 100 =
     * "17123456789", and chars 2..10 give 123456789. Nine digits always fit in an Integer, and
     * leading zeros are dropped. Within this process, a value at or below the last one given is
     * replaced by the next value up.
     * A time string shorter than 11 chars throws and is rethrown as DAOSysException.
     */
    private Integer getMAXRecord() {
	try {

	    // get current time and divide by 100
	    String mil = String.valueOf(Calendar.getInstance().getTimeInMillis() / 100);
	    // take the 9 characters from index 2 as the id
	    Integer UID = new Integer(mil.substring(2, 11));
	    synchronized (SendDataDAOGeneric.class) {
		if (UID.intValue() <= lastUID)
		    UID = new Integer(lastUID + 1);
		lastUID = UID.intValue();
	    }
	    return UID;
	} catch (Exception e) {
	    throw new DAOSysException("SQLException: " + e.getMessage());
	}

    }

    public SendData getSendData(String id) {
	ResultSet resultSet = null;
	PreparedStatement statement = null;

	Object[] parameterValues = new Object[] { id };

	try {
	    stablishConnection();

	    // build statement
	    statement = buildSQLStatement(
		    dbConnection,
		    XML_SEL_DAT,
		    parameterValues);
	    resultSet = statement.executeQuery();

	    // first() needs a scrollable result set. No matching row gives null.
	    if (!resultSet.first())
		return null;

	    Vector vec = getRecords(resultSet, statement.getMetaData(), (SendData.class.getName()));
	    // Only the first mapped record is returned, even if more rows match.
	    SendData send = (SendData) vec.get(0);
	    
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

    public SendData getSendDataById(Integer idSendData)
	    throws DAOSysException {
	try {
	    Object[] parameterValues = { idSendData };

	    SendData sd = (SendData) getGenericRecord(
		    XML_GET_SENDDATA_BY_ID,
		    parameterValues,
		    (SendData.class.getName()));

	    return sd;
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new DAOSysException("SQLException: " + e.getMessage());
	}
    }

    // Obtiene los datos como cuenta, email, etc.
    public SendData getClientSendData(Integer idOrg, String cif) {
	ResultSet resultSet = null;
	PreparedStatement statement = null;

	// The cif is bound before idOrg, the reverse of the method's parameter order.
	Object[] parameterValues = new Object[] { cif, idOrg };

	try {
	    stablishConnection();
	    // build statement
	    statement = buildSQLStatement(
		    dbConnection,
		    XML_GET_CLIENT_SEND_DATA,
		    parameterValues);
	    resultSet = statement.executeQuery();

	    if (!resultSet.first())
		return null;

	    Vector vec = getRecords(resultSet, statement.getMetaData(), (SendData.class.getName()));
	    return (SendData) vec.get(0);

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

    public boolean deleteSendData(Integer idSendData) {
	PreparedStatement statement = null;

	Object[] parameterValues = new Object[] { idSendData };

	try {
	    // get connection
	    stablishConnection();

	    // build statement
	    statement = buildSQLStatement(
		    dbConnection,
		    XML_DEL_DAT,
		    parameterValues);

	    // Returns true once the statement runs, even if no row matched. false only on a non-SQL
	    // failure.
	    statement.execute();

	    return true;

	} catch (SQLException e) {
	    throw new DAOSysException("SQLException: " + e.getMessage());
	} catch (Exception e) {

	    e.printStackTrace();
	    return false;

	} finally {
	    // close all
	    closeAll(dbConnection, statement, null);
	}
    }

    /**
     * Like insertRecord, but also binds UID and idAccion in the 12-value order of INS_RECORD_SYNC.
     */
    public SendData insertRecordSync(SendData sd) throws DAOSysException {
	ResultSet resultSet = null;
	PreparedStatement statement = null;

	try {
	    // get connection
	    stablishConnection();
	    // set generated id
	    sd.setFieldValue("idsendData", getMAXRecord());
	    
	    // build statement
	    Object[] parameterValues = new Object[] { sd.getId(),
		    sd.getEfacFormat(), sd.getIdEsigUser(), sd.getIdAdd(),
		    sd.getIdSendDat(), sd.getIdCliAcc(), sd.getEmail(),
		    sd.getMonthDay(), sd.getSendHour(), sd.getAttt(),
		    sd.getUID(), sd.getIdAccion() };

	    statement = buildSQLStatement(
		    dbConnection,
		    XML_INS_RECORD_SYNC,
		    parameterValues);
	    // execute prepared statement
	    statement.execute();

	} catch (SQLException e) {
	    throw new DAOSysException("SQLException: " + e.getMessage());
	} catch (Exception e) {

	    e.printStackTrace();
	    throw new DAOSysException("Exception: " + e.getMessage());

	} finally {
	    // close all
	    closeAll(dbConnection, statement, resultSet);
	}
	return sd;
    }

    public SendData updateRecordSync(SendData sd) throws DAOSysException {
	ResultSet resultSet = null;
	PreparedStatement statement = null;

	try {
	    // get connection
	    stablishConnection();

	    // build statement
	    Object[] parameterValues = new Object[] { sd.getEfacFormat(),
		    sd.getIdEsigUser(), sd.getIdAdd(), sd.getIdSendDat(),
		    sd.getIdCliAcc(), sd.getEmail(), sd.getMonthDay(),
		    sd.getSendHour(), sd.getAttt(), sd.getUID(),
		    sd.getIdAccion(), sd.getId() };

	    // Same order as updateRecord, with UID and idAccion inserted before the trailing id.
	    statement = buildSQLStatement(
		    dbConnection,
		    XML_UPD_RECORD_SYNC,
		    parameterValues);
	    // execute prepared statement
	    statement.execute();

	} catch (SQLException e) {
	    throw new DAOSysException("SQLException: " + e.getMessage());
	} catch (Exception e) {

	    e.printStackTrace();
	    throw new DAOSysException("Exception: " + e.getMessage());

	} finally {
	    // close all
	    closeAll(dbConnection, statement, resultSet);
	}
	return sd;
    }

    public SendData[] getSendDataToSync() {
	ResultSet resultSet = null;
	PreparedStatement statement = null;

	// Both codes are bound as query parameters, in this order.
	Object[] parameterValues = new Object[] { "N", "E" };

	try {
	    stablishConnection();
	    // build statement
	    statement = buildSQLStatement(
		    dbConnection,
		    XML_SEL_SEND_DATA_TO_SYNC,
		    parameterValues);
	    resultSet = statement.executeQuery();

	    if (resultSet.first()) {
		Vector vec = getRecords(resultSet, statement.getMetaData(), (SendData.class.getName()));

		SendData[] send = new SendData[vec.size()];
		for (int i = 0; i < vec.size(); i++) {
		    send[i] = (SendData) vec.get(i);
		}

		return send;
	    }
	    // No rows give an empty array, never null.
	    return new SendData[0];

	} catch (SQLException e) {
	    throw new DAOSysException("SQLException: " + e.getMessage());
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new DAOSysException("Exception: " + e.getMessage());
	} finally {
	    // close all
	    closeAll(dbConnection, statement, resultSet);
	}
    }

    public boolean deleteSendDataSync() {
	PreparedStatement statement = null;

	// The single code bound to DEL_DAT_SYNC.
	Object[] parameterValues = new Object[] { "D" };

	try {
	    // get connection
	    stablishConnection();

	    // build statement
	    statement = buildSQLStatement(
		    dbConnection,
		    XML_DEL_DAT_SYNC,
		    parameterValues);

	    statement.execute();

	    return true;

	} catch (SQLException e) {
	    throw new DAOSysException("SQLException: " + e.getMessage());
	} catch (Exception e) {

	    e.printStackTrace();
	    return false;

	} finally {
	    // close all
	    closeAll(dbConnection, statement, null);
	}
    }

}
