/*
 * Reads and writes rows of the user table as IvcUsers objects, using named SQL statements loaded
 * from an IvcUsers.xml resource that sits beside the class. Writes open a connection with
 * stablishConnection, build a statement from the named SQL and a parameter array, execute it and
 * release resources in a finally block. Reads delegate to the inherited getGenericRecord and
 * getPageRecords, passing the IvcUsers class name so rows come back as that type. Every failure is
 * rethrown as DAOSysException carrying the original message.
 */
package com.valnomex.esigna.catalogo.data.tablespace.ivcUsers;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class IvcUsersDAOGeneric extends daoGeneric
{

    private static final boolean TRACE = false;
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_RECORD_BY_IDORG = "GET_RECORD_BY_IDORG";
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
    /**
     * Base name of the XML resource, which getResourceAsStream resolves relative to this class's
     * package.
     */
    private static final String TABLE_NAME = "IvcUsers";

    /** Creates a new instance of IvcUsersDAOGeneric, loading its SQL statements from the table's XML resource */
    public IvcUsersDAOGeneric(String pDatabase) throws DAOSysException
    {
        try
        {
            InputStream is = IvcUsersDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            // The database name is stored before the statements are loaded from the stream.
            super.mDatabase = pDatabase;
            super.loadSQLStatements(is);
        }
        catch (Exception exception)
        {
            // Only the message is kept; the original exception and its stack trace are not passed
            // on.
            throw new DAOSysException(exception.getMessage());
        }
    }

    public IvcUsers insertRecord(IvcUsers x) throws DAOSysException
    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Object[] parameterValues = null;
        try
        {
            stablishConnection();
            // The array follows IvcUsers.fieldNames with id_user first, so the INS_RECORD
            // statement has to list its columns in that order.
            parameterValues = x.getParameterValues();
            statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
            statement.execute();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw new DAOSysException("Exception: " + exception.getMessage());
        }
        finally
        {
            // Runs on success and on failure alike; resultSet is never assigned in this method, so
            // null is passed.
            closeAll(dbConnection, statement, resultSet);
        }
        // Returns the same object it was given; nothing from the database is copied into it.
        return x;
    }

    public IvcUsers getRecord(String Id_user) throws DAOSysException
    {
        IvcUsers record = null;
        Object[] parameterValues = null;

        try
        {
            parameterValues = new Object[]
            { Id_user };
            // The key is the only parameter; the inherited helper builds the row object from the
            // class name given, and the result is cast back to IvcUsers.
            record = (IvcUsers) getGenericRecord(XML_GET_RECORD, parameterValues, IvcUsers.class.getName());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return record;
    }

    public IvcUsers getRecordByIdorg(String idorg) throws DAOSysException
    {
        IvcUsers record = null;
        Object[] parameterValues = null;

        try
        {
            parameterValues = new Object[]
            { idorg };
            record = (IvcUsers) getGenericRecord(XML_GET_RECORD_BY_IDORG, parameterValues, IvcUsers.class.getName());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return record;
    }

    public IvcUsers[] getAllRecords()
    {
        IvcUsers[] rtn = null;
        Vector vec = null;

        try
        {
            // No parameters are passed; the returned Vector is copied into a typed array, so an
            // empty result gives an array of length zero.
            vec = getPageRecords(XML_GET_ALL_RECORDS, null, IvcUsers.class.getName());
            rtn = new IvcUsers[vec.size()];
            vec.toArray(rtn);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }

        return rtn;
    }

    public IvcUsers updateRecord(IvcUsers x) throws DAOSysException
    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {
            stablishConnection();

            // Unlike insert, the key goes last, after the fourteen other columns in fieldNames
            // order, so UPD_RECORD has to take id_user as its final parameter; changing this order
            // alone would bind values to the wrong columns.
            Object[] parameterValues = new Object[]
            { x.getClave(), x.getESigna_iduser(), x.getESigna_idorg(), x.getDbserver(), x.getDbuser(), x.getDbpwd(), x.getDbname(), x.getDbtype(), x.getActivo(), x.getBytes(), x.getFecAlta(), x.getFecFinContrato(), x.getObs(), x.getMaxCatalogs(), x.getId_user() };
            statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
            statement.execute();
        }
        catch (Exception exception)
        {
            throw new DAOSysException("Exception: " + exception.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
        return x;
    }

    public void deleteRecord(String Id_user) throws DAOSysException
    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {
            stablishConnection();
            Object[] parameterValues = new Object[]
            { Id_user };
            statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
            statement.execute();
        }
        catch (SQLException exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new DAOSysException("Exception: " + ex.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
    }

}
