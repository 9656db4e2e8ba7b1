/*
 * Reads and writes Procedimiento rows through named SQL statements that the constructor loads from
 * the Procedimiento.xml resource beside this class. Each method picks a statement by key and binds
 * either an Object[] in placeholder order or a FilterDefinition. Inherited helpers then run the
 * statement and map rows to Procedimiento objects; list results arrive as a Vector and are copied
 * into a typed array. insertRecord and updateRecord open the inherited dbConnection themselves and
 * close it in finally, and insertRecord must open it before calling getMAXRecord, which reuses
 * that connection. Errors reach the caller as DAOSysException, except in getAllProcsFiltered,
 * which returns null.
 */
package com.valnomex.esigna.contracts.data.tablespace.procedimiento;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.contracts.data.tablespace.concurso.Procedimiento;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ProcedimientoDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;

    /**
     * Keys of the SQL statements in Procedimiento.xml; the string value, not the constant name, is
     * what the resource must define.
     */
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_MY_PROC = "GET_MY_PROC";
    private static final String XML_GET_MY_PROC_INTERV = "GET_MY_PROC_INTERV";
    private static final String XML_GET_DEP_PROC = "GET_DEP_PROC";
    private static final String XML_GET_ALL_PROC = "GET_ALL_PROC";
    private static final String XML_AUTOINC_ID = "AUTOINC_ID";
    private static final String XML_GET_RECORD_BY_IDPROCESS = "GET_RECORD_BY_IDPROCESS";
    /**
     * The key differs from the constant's name; lookups use GET_ALL_PROC_FILTERED.
     */
    private static final String XML_GET_FILTER_PROC = "GET_ALL_PROC_FILTERED";
    private static final String XML_GET_REPORT_PROC = "GET_REPORT_PROC";

    /**
     * Base name of the statements resource; getResourceAsStream resolves Procedimiento.xml
     * relative to this class's package.
     */
    private static final String TABLE_NAME = "Procedimiento";


    public ProcedimientoDAOGeneric(String pDatabase) throws DAOSysException {

        try {

            InputStream is = ProcedimientoDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            // mDatabase is set before loadSQLStatements runs; any failure becomes a
            // DAOSysException carrying only the original message.
            super.mDatabase = pDatabase;

            super.loadSQLStatements(is);
        } catch (Exception exception) {
            throw new DAOSysException(exception.getMessage());
        }
    }

    public Procedimiento getRecord(Integer idProc) throws DAOSysException {

        try {

            Object[] parameterValues = new Object[]{idProc};

            // getGenericRecord builds an instance of the class named by the last argument from the
            // GET_RECORD row, so the cast to Procedimiento matches it; any error is printed and
            // rethrown as DAOSysException.
            Procedimiento p = (Procedimiento) getGenericRecord(XML_GET_RECORD, parameterValues, Procedimiento.class.getName());

            return p;
        }
        catch (Exception exception) {

            exception.printStackTrace();
            throw new DAOSysException("SQLException: " +
                    exception.getMessage());


        }
    }

    public Procedimiento getRecordByIdProcess(Integer idProcess) throws DAOSysException {

        try {

            Object[] parameterValues = new Object[]{idProcess};

            // Same lookup as getRecord but keyed by the process id through
            // GET_RECORD_BY_IDPROCESS.
            Procedimiento p = (Procedimiento) getGenericRecord(XML_GET_RECORD_BY_IDPROCESS, parameterValues, Procedimiento.class.getName());

            return p;
        }
        catch (Exception exception) {

            exception.printStackTrace();
            throw new DAOSysException("SQLException: " +
                    exception.getMessage());


        }
    }

    public Procedimiento insertRecord(Procedimiento p) throws DAOSysException {

        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            // The connection must be open before getMAXRecord, which builds its query on
            // dbConnection and leaves it open for the insert that follows.
            stablishConnection();

            // The new id is whatever AUTOINC_ID returns, raised to 1 when it is 0; it is written
            // into p, so the caller gets the assigned idProc back in the returned object.
            p.setFieldValue("idProc", getMAXRecord());

            // Parameter order comes from Procedimiento.getParameterValues and must match the
            // placeholders of INS_RECORD.
            Object[] parameterValues = p.getParameterValues();

            statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

            statement.execute();
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
            catch (Exception ex)  {

            // A DAOSysException thrown by getMAXRecord lands here and is printed and wrapped
            // again, so its message gains a second "SQLException: " prefix.
            ex.printStackTrace();
            throw new DAOSysException("SQLException: " + ex.getMessage());
        }
        finally {
            // Runs on success and failure alike, closing the connection opened by
            // stablishConnection along with the statement; resultSet is never assigned here and is
            // passed as null.
            closeAll(dbConnection, statement, resultSet);
        }
        return p;
    }

    public Procedimiento updateRecord(Procedimiento p) throws DAOSysException {

        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();
            // Seven data fields followed by idProc; this order must match the placeholders of
            // UPD_RECORD, with idProc last.
            Object[] parameterValues = new Object[]{
                    p.getIdUser(),
                    p.getIdprocess(),
                    p.getFecSol(),
                    p.getTitle(),
                    p.getProveedor(),
                    p.getIsContest(),
                    p.getPrecio(),
                    p.getIdProc()};

            statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);

            statement.execute();
        } catch (SQLException exception) {

            throw new DAOSysException("SQLException: " +
                    exception.getMessage());
        }
            catch (Exception ex)  {

            // Non-SQL failures are printed before being wrapped, while SQLExceptions in the branch
            // above are wrapped without printing.
            ex.printStackTrace();
            throw new DAOSysException("SQLException: " + ex.getMessage());
        }
        finally {
            closeAll(dbConnection, statement, resultSet);
        }
        return p;
    }

    /**
     * Reads the next id from AUTOINC_ID on the already open dbConnection. Example: first column 42
     * gives 42; 0, or SQL NULL which getInt reads as 0, gives 1; no row at all also gives 1.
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

            // DAOSysException is thrown here and from methods without a throws clause, so it is
            // unchecked; insertRecord catches it as a plain Exception.
            throw new DAOSysException("SQLException: " +
                    exception.getMessage());
        }
        finally {
            // Only the statement and result set are closed; the connection belongs to the caller
            // and stays open.
            closeAll(statement, resultSet);
        }


    }

    /**
     * Binds idUser then definition to GET_MY_PROC; no connection is opened here, the inherited
     * getPageRecords runs the query.
     */
    public Procedimiento[] getMyProcs(Integer idUser, Long definition) {


        try {

            Object[] parameterValues = new Object[]{idUser, definition};

            Vector procs = getPageRecords(XML_GET_MY_PROC, parameterValues, Procedimiento.class.getName());
            // A Vector of n rows becomes an array of length n, so no rows gives an empty array
            // rather than null.
            Procedimiento[] rtn = new Procedimiento[procs.size()];

            procs.toArray(rtn);

            return rtn;

        } catch (Exception exception) {

            exception.printStackTrace();
            throw new DAOSysException("SQLException: " +
                    exception.getMessage());

        }


    }
    
    /**
     * Same as getMyProcs but with the GET_MY_PROC_INTERV statement and the same two parameters in
     * the same order.
     */
    public Procedimiento[] getMyProcsInterv(Integer idUser, Long definition) {


        try {

            Object[] parameterValues = new Object[]{idUser, definition};

            Vector procs = getPageRecords(XML_GET_MY_PROC_INTERV, parameterValues, Procedimiento.class.getName());
            Procedimiento[] rtn = new Procedimiento[procs.size()];

            procs.toArray(rtn);

            return rtn;

        } catch (Exception exception) {

            exception.printStackTrace();
            throw new DAOSysException("SQLException: " +
                    exception.getMessage());

        }


    }

    /**
     * Same shape as getMyProcs, using GET_DEP_PROC.
     */
    public Procedimiento[] getDepProcs(Integer idUser, Long definition) {


        try {

            Object[] parameterValues = new Object[]{idUser, definition};

            Vector procs = getPageRecords(XML_GET_DEP_PROC, parameterValues, Procedimiento.class.getName());
            Procedimiento[] rtn = new Procedimiento[procs.size()];

            procs.toArray(rtn);

            return rtn;

        } catch (Exception exception) {

            exception.printStackTrace();
            throw new DAOSysException("SQLException: " +
                    exception.getMessage());

        }


    }

    /**
     * Binds only definition, with no user filter, to GET_ALL_PROC.
     */
    public Procedimiento[] getAllProcs(Long definition) {


        try {

            Object[] parameterValues = new Object[]{definition};

            Vector procs = getPageRecords(XML_GET_ALL_PROC, parameterValues, Procedimiento.class.getName());
            Procedimiento[] rtn = new Procedimiento[procs.size()];

            procs.toArray(rtn);

            return rtn;

        }catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());

        }
    }

    /**
     * getDirectRecords takes the FilterDefinition instead of positional parameters; unlike the
     * list methods above, errors are wrapped without printing a stack trace.
     */
    public Procedimiento[] getReportProc(FilterDefinition f) throws DAOSysException {

         try {

             Vector procs = super.getDirectRecords(XML_GET_REPORT_PROC, f, Procedimiento.class.getName());

             Procedimiento[] rtn = new Procedimiento[procs.size()];

             procs.toArray(rtn);

             return rtn;

         }catch (Exception exception) {
          throw new DAOSysException("SQLException: " + exception.getMessage());

         }
    }    

    /**
     * Any failure returns null rather than throwing, so callers must tell null (error) apart from
     * an empty array (no rows).
     */
    public Procedimiento[] getAllProcsFiltered( FilterDefinition f) {
        Procedimiento[] invs = null;
        Vector vecIvoices = null;
        try {
            vecIvoices = super.getDirectRecords(XML_GET_FILTER_PROC, f, Procedimiento.class.getName());
            invs = new Procedimiento[vecIvoices.size()];
            vecIvoices.toArray(invs);
        } catch (Exception e) {
            return null;
        }
        return invs;
    }

}
