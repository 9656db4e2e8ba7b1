/*
 * Reads and writes ChEs rows through named SQL statements that the constructor loads from the
 * ChEs.xml resource beside this class. insertRecord, updateRecord and deleteRecord open the
 * inherited dbConnection, bind an Object[] in placeholder order and close everything in finally.
 * insertRecord first takes a new ides from getMAXRecord on that same open connection. The read
 * methods pass a statement key and parameters to inherited helpers that return ChEs objects,
 * copied from a Vector into an array. Failures reach the caller as DAOSysException.
 */
package com.valnomex.esigna.controlhorario.data.tablespace.chEs;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ChEsDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;

    /**
     * The value is the key looked up in ChEs.xml; it is spelled AUTINC_ID, unlike the constant's
     * name.
     */
    private static final String XML_AUTOINC_ID = "AUTINC_ID";

    private static final String XML_INS_RECORD = "INS_RECORD";

    private static final String XML_UPD_RECORD = "UPD_RECORD";

    private static final String XML_GET_RECORD = "GET_RECORD";

    private static final String XML_DEL_RECORD = "DEL_RECORD";

    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

    private static final String XML_GET_ALL_ENTRADA_RECORDS = "GET_ALL_ENTRADA_RECORDS";
    private static final String XML_GET_ALL_SALIDA_RECORDS = "GET_ALL_SALIDA_RECORDS";

    private static final String TABLE_NAME = "ChEs";




    public ChEsDAOGeneric(String pDatabase) throws DAOSysException {


        try {

            InputStream is = ChEsDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            // mDatabase is set before the statements load; any failure becomes a DAOSysException
            // with only the original message.
            super.mDatabase = pDatabase;

            super.loadSQLStatements(is);
        } catch (Exception exception) {
            throw new DAOSysException(exception.getMessage());
        }
    }


    public ChEs insertRecord(ChEs rec) throws DAOSysException {

        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();

            // Must run before getParameterValues so the new ides is among the bound values; the
            // caller also sees the new id in the returned object.
            rec.setFieldValue (ChEs.FLD_IDES, getMAXRecord());

            Object[] parameterValues = rec.getParameterValues();

            // Binds ides, tipo, motivo and fechaes in the order of ChEs.fieldNames, which must
            // match INS_RECORD.
            statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

            statement.execute();


        }
        catch (Exception exception) {
            // All failures, including a DAOSysException from getMAXRecord, are printed and
            // rewrapped with an "Exception: " prefix.
            exception.printStackTrace();
            throw new DAOSysException("Exception: " +
                    exception.getMessage());
        }
        finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return rec;
    }


    /**
     * Uses the connection opened by insertRecord. The first column of the AUTINC_ID row is the id,
     * with 0 (or SQL NULL, read as 0) and an empty result both mapped to 1; for example 9 stays 9.
     */
    private Integer getMAXRecord() {


        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            statement =
                    buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);

            resultSet = statement.executeQuery();
            if (resultSet.first()) {
                int resultado = resultSet.getInt(1);
                if (resultado == 0)
                    resultado = 1;
                return new Integer(resultado);
            } else
                return new Integer(1);
        }
        catch (SQLException exception) {

            throw new DAOSysException("SQLException: " +
                    exception.getMessage());
        }
        finally {
            // Leaves the caller's connection open for the insert.
            closeAll(statement, resultSet);
        }


    }


    public ChEs getRecord(Integer pIdes) throws DAOSysException {

        try {

            Object[] parameterValues = new Object[]{pIdes};

            // The cast matches the class name passed to getGenericRecord, which builds the object
            // from the GET_RECORD row.
            ChEs rec = (ChEs) getGenericRecord(XML_GET_RECORD, parameterValues, ChEs.class.getName());

            return rec;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " +
                    exception.getMessage());


        }
    }



    public ChEs[] getAllRecords(){

        try {

            // No parameters are bound; a null array is passed for GET_ALL_RECORDS.
            Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, ChEs.class.getName());
            ChEs[] rtn = new ChEs[vec.size()];
            vec.toArray(rtn);

            return rtn;

        } catch (Exception exception) {

            exception.printStackTrace();
            throw new DAOSysException("SQLException: " +
                    exception.getMessage());

        }
    }


    public ChEs[] getAllEntradas(){

        try {

            // The fixed value "E" is the only bound parameter; getAllSalidas passes "S" to its own
            // statement in the same way.
            Object[] parameterValues = new Object[]{"E"};
            Vector vec = getPageRecords(XML_GET_ALL_ENTRADA_RECORDS, parameterValues, ChEs.class.getName());
            ChEs[] rtn = new ChEs[vec.size()];
            vec.toArray(rtn);

            return rtn;

        } catch (Exception exception) {

            exception.printStackTrace();
            throw new DAOSysException("SQLException: " +
                    exception.getMessage());

        }
    }

    public ChEs[] getAllSalidas(){

        try {

            Object[] parameterValues = new Object[]{"S"};
            Vector vec = getPageRecords(XML_GET_ALL_SALIDA_RECORDS, parameterValues, ChEs.class.getName());
            ChEs[] rtn = new ChEs[vec.size()];
            vec.toArray(rtn);

            return rtn;

        } catch (Exception exception) {

            exception.printStackTrace();
            throw new DAOSysException("SQLException: " +
                    exception.getMessage());

        }
    }


    public ChEs updateRecord(ChEs rec) throws DAOSysException {

        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();
            // tipo, motivo and fechaes followed by ides; the order must match UPD_RECORD's
            // placeholders and differs from getParameterValues, which puts ides first.
            Object[] parameterValues = new Object[]{

                    rec.getTipo (),
                    rec.getMotivo (),
                    rec.getFechaes (),
                    rec.getIdes ()};

            statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);

            statement.execute();
        }
        catch (Exception exception) {

            // Unlike insertRecord, failures here are wrapped without printing a stack trace.
            throw new DAOSysException("Exception: " +
                    exception.getMessage());
        }
        finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return rec;
    }

    /**
     * SQL errors become DAOSysException. Any other exception is printed and then rethrown as
     * DAOSysException.
     */
    public void deleteRecord (Integer pIdes) throws DAOSysException {

        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            // The connection opened here is closed in finally whether or not the delete succeeds.
            stablishConnection();
            Object[] parameterValues = new Object[]{pIdes};

            statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);

            statement.execute();
        } catch (SQLException exception) {

            throw new DAOSysException("SQLException: " +
                    exception.getMessage());
        }
            catch (Exception ex)  {

            ex.printStackTrace();
            throw new DAOSysException("Exception: " +
                    ex.getMessage());
        }
        finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }


}
