/*
 * Stores and reads counter rows through SQL statements that the daoGeneric base loads by key from
 * the AspContadores.xml resource beside this class. Writes open a connection with
 * stablishConnection, bind positional parameters to a named statement, execute it and release
 * everything in finally with closeAll. Inserts first ask getMAXRecord for the new id on that same
 * open connection, so that call must come after stablishConnection. Reads pass a statement key and
 * the AspContadores class name to base helpers that build the row objects, and list reads copy the
 * returned Vector into a typed array. Failures outside the constructor reach the caller as
 * DAOSysException.
 */
package com.valnomex.esigna.tariff.data.tablespace.aspContadores;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class AspContadoresDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;
    /**
     * Keys that name statements in the loaded XML resource.
     */
    private static final String XML_AUTOINC_ID = "AUTINC_ID";
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_DEL_RECORDS_BY_IDORG = "DEL_RECORDS_BY_IDORG";
    private static final String XML_GET_RECORDS_WARNING = "GET_RECORDS_WARNING";
    private static final String XML_GET_CONSUME_BY_IDORG = "GET_CONSUME_BY_IDORG";
    private static final String XML_GET_RECORD_BY_IDTIPOTARIFA_IDORG = "GET_RECORD_BY_IDTIPOTARIFA_IDORG";
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

    private static final String TABLE_NAME = "AspContadores";


    /**
     * getResourceAsStream resolves the name relative to this class's package and returns null when
     * the resource is absent. Errors while loading are only printed, so the object is still
     * constructed.
     */
    public AspContadoresDAOGeneric(String pDatabase) throws DAOSysException {
        try {
            InputStream is = AspContadoresDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            super.mDatabase = pDatabase;
            super.loadSQLStatements(is);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public AspContadores insertRecord(AspContadores x) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();

            // The id is set before getParameterValues runs because id is the first column of that
            // array; any id already on the object is overwritten.
            x.setFieldValue("id", getMAXRecord());           

            Object[] parameterValues = x.getParameterValues();

            // Parameters bind in the fieldNames order of AspContadores, using the stored objects
            // as they are, such as the BigDecimal counter and total.
            statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

            statement.execute();

        } catch (Exception exception) {

            exception.printStackTrace();
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
        // Returns the same object it received, now carrying the id that was inserted.
        return x;
    }

    /**
     * Reads the first column of the AUTINC_ID query on the connection the caller opened; a result
     * of 0, or no row at all, yields 1. It closes only its own statement and result set, leaving
     * the connection for insertRecord to use and then close.
     */
    private Integer getMAXRecord() {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
            resultSet = statement.executeQuery();
            if (resultSet.first()) {
                int resultado = resultSet.getInt(1);
                if (resultado == 0) {
                    resultado = 1;
                }
                return new Integer(resultado);
            } else {
                return new Integer(1);
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } finally {
            closeAll(statement, resultSet);
        }
    }

    /**
     * The base helper creates the AspContadores from the class name given; any failure is printed
     * and rethrown as DAOSysException.
     */
    public AspContadores getRecord(Integer Id) throws DAOSysException {
        AspContadores e = null;
        try {
            Object[] parameterValues = { Id };
            e = (AspContadores) getGenericRecord(XML_GET_RECORD, parameterValues, AspContadores.class.getName());
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return e;
    }

  public AspContadores getRecord(Integer idorganization, Integer idtipotarifa) throws DAOSysException {
        AspContadores e = null;
        try {
            // Parameters bind by position, organization first and tariff type second, so the
            // statement's placeholders must follow that order.
            Object[] parameterValues = { idorganization,idtipotarifa }; 
            e = (AspContadores) getGenericRecord(XML_GET_RECORD_BY_IDTIPOTARIFA_IDORG, parameterValues, AspContadores.class.getName());
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return e;
    }
    public AspContadores[] getRecordsByIdorg(Integer idorg) {
        try {
        Object[] parameterValues = { idorg };
        // Because the array is sized from the Vector, toArray fills it in place; an empty result
        // gives a zero-length array.
        Vector vec = getPageRecords(XML_GET_CONSUME_BY_IDORG, parameterValues, AspContadores.class.getName());
        AspContadores[] rtn = new AspContadores[vec.size()];
        vec.toArray(rtn);
              
        return rtn;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public AspContadores[] getAllRecords() {
        try {
        // The statement runs with no parameters.
        Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, AspContadores.class.getName());
        AspContadores[] rtn = new AspContadores[vec.size()];
        vec.toArray(rtn);
        return rtn;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    /**
     * Uses the same conversion as getRecordsByIdorg, running the warning statement for one
     * organization.
     */
    public AspContadores[] getRecordsWithWarnings(Integer idorg) {
        try {
        Object[] parameterValues = { idorg };
        Vector vec = getPageRecords(XML_GET_RECORDS_WARNING, parameterValues, AspContadores.class.getName());
        AspContadores[] rtn = new AspContadores[vec.size()];
        vec.toArray(rtn);
        return rtn;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public AspContadores updateRecord(AspContadores x) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();

            // The id goes last, after the seven data values, whereas the insert puts it first.
            // Counter and total are passed as Floats re-parsed by their getters, so an unset value
            // throws NumberFormatException, which is wrapped like any other failure but not
            // printed.
            Object[] parameterValues = { x.getIdtipotarifa(), x.getIdorganization(), x.getIdcamara(), x.getContador(), x.getTotal(), x.getFec_inicio(), x.getFec_fin(), x.getId() };

            statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);

            statement.execute();

        } catch (Exception exception) {

            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
        return x;
    }

    /**
     * Any failure reaches the caller as DAOSysException. Non-SQL exceptions are printed first.
     */
    public void deleteRecord(Integer Id) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            // Each call opens its own connection, and closeAll in finally releases it whether or
            // not the delete succeeds.
            stablishConnection();
            Object[] parameterValues = { Id };
            statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
            statement.execute();
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DAOSysException("Exception: " + ex.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

  /**
   * Removes every row of the organization. Any failure propagates as DAOSysException; non-SQL
   * exceptions are printed first.
   */
  public void deleteRecordsByIdOrg(Integer IdOrg) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();
            Object[] parameterValues = { IdOrg };
            statement = buildSQLStatement(dbConnection, XML_DEL_RECORDS_BY_IDORG, parameterValues);
            statement.execute();
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DAOSysException("Exception: " + ex.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

}
