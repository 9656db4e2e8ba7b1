/*
 * Reads and writes attachment rows through named SQL statements that the constructor loads from an
 * Attached.xml resource, handing them to inherited daoGeneric helpers. Writes open the inherited
 * connection with stablishConnection, build a statement from positional arguments and close
 * everything in finally; reads pass a statement name and the Attached class name so the helpers
 * build Attached objects, which are copied into a typed array. Inserts pick the new key with a
 * separate query on the same open connection before building the insert. Every failure reaches the
 * caller as DAOSysException, which is unchecked since several methods throw it without declaring
 * it.
 */
package com.valnomex.esigna.factura.data.tablespace.attached;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class AttachedDAOGeneric extends daoGeneric {

    private final static boolean TRACE = false;

    /**
     * Names the query whose first column gives the key for a new row.
     */
    private static final String XML_AUTOINC_ID = "AUTINC_ID";

    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_INS_RECORD_PROVIDER = "INS_RECORD_PROVIDER";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_UPD_RECORD_PROVIDER = "UPD_RECORD_PROVIDER";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_ATTACHED_BY_IDDOCINVOICE = "GET_ATTACHED_BY_IDDOCINVOICE";
    private static final String XML_GET_FILTERED_ATTACHED_BY_IDDOCINVOICE = "GET_FILTERED_ATTACHED_BY_IDDOCINVOICE";
    // Provider inv ones
    private static final String XML_GET_ATTACHED_BY_IDDOCINVOICE_PROVIDER = "GET_ATTACHED_BY_IDDOCINVOICE_PROVIDER";
    private static final String XML_GET_FILTERED_ATTACHED_BY_IDDOCINVOICE_PROVIDER = "GET_FILTERED_ATTACHED_BY_IDDOCINVOICE_PROVIDER";

    // Attached ones
    private static final String XML_GET_ATTACHED_BY_IDDOCATTACHED = "GET_ATTACHED_BY_IDDOCATTACHED";
    private static final String XML_DEL_RECORD_BY_DOCATTACHED = "DEL_RECORD_BY_DOCATTACHED";

    // Get all
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

    private static final String TABLE_NAME = "Attached";


    public AttachedDAOGeneric(String pDatabase) throws DAOSysException {
        try {

            // Resolved relative to this class's package, so the file must sit beside the class on
            // the classpath.
            InputStream is = AttachedDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

            // mDatabase is set before loadSQLStatements runs, and a failure in either step is
            // rethrown as DAOSysException carrying only the original message.
            mDatabase = pDatabase;

            loadSQLStatements(is);

        } catch (Exception e) {
            throw new DAOSysException(e.getMessage());
        }
    }


    public Attached insertRecord(Attached entity) throws DAOSysException {

        ResultSet rs = null;
        PreparedStatement statement = null;

        try {
            // Must come first: getMAXRecord runs on dbConnection and does not open one itself.
            stablishConnection();

            // Set the key field value
            entity.setFieldValue(entity.FLD_IDATTACHED, getMAXRecord());

            // The entity now holds the new key, so the first parameter of INS_RECORD is that key,
            // followed by the rest of fieldNames in order.
            Object[] args = entity.getParameterValues();

            // Build an SQL statement.
            statement = buildSQLStatement(dbConnection, XML_INS_RECORD, args);

            statement.execute();

        } catch (Exception e) {
            // The stack trace is printed before wrapping, because the wrapper keeps only the
            // message.
            e.printStackTrace();
            throw new DAOSysException("Exception: " + e.getMessage());

        } finally {

            // Closes the connection opened above on success or failure; the entity is returned
            // with its key set, having been changed in place.
            closeAll(dbConnection, statement, rs);
        }

        return entity;
    }


    public Attached insertRecordProvider(Attached entity) throws DAOSysException {

        ResultSet rs = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();

            // Set the key field value
            entity.setFieldValue(entity.FLD_IDATTACHED, getMAXRecord());

            // Uses the nine-column list, so INS_RECORD_PROVIDER must take iddocversion and type
            // after fecha_alta.
            Object[] args = entity.getParameterValuesProvider();

            // Build an SQL statement.
            statement = buildSQLStatement(dbConnection, XML_INS_RECORD_PROVIDER, args);

            statement.execute();

        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("Exception: " + e.getMessage());

        } finally {

            closeAll(dbConnection, statement, rs);
        }

        return entity;
    }


    /**
     * Runs on the already open dbConnection and closes only its own statement and result set, so
     * the caller keeps the connection for the insert that follows.
     */
    private Integer getMAXRecord() {
        ResultSet rs = null;
        PreparedStatement statement = null;

        try {

            // Build an SQL statement.
            statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);

            // Execute query
            rs = statement.executeQuery();

            if (rs.first()) {
                int resultado = rs.getInt(1);
                // A zero from the query, or no row at all, becomes 1, and getInt also reads SQL
                // NULL as 0; e.g. a result of 0 gives key 1, a result of 7 gives key 7.
                if (resultado == 0)
                    resultado = 1;
                return new Integer(resultado);
            } else {
                return new Integer(1);
            }
        } catch (SQLException e) {
            // Thrown without a throws clause, which compiles only because DAOSysException is
            // unchecked.
            throw new DAOSysException("SQLException: " + e.getMessage());

        } finally {
            closeAll(statement, rs);
        }

    }


    public Attached getRecord(Integer idattached) throws DAOSysException {
        try {

            Object[] args = new Object[] {
                                          idattached
            };
            // getGenericRecord builds the object from the class name given, so the cast holds as
            // long as that name is Attached.
            Attached tt = (Attached) getGenericRecord(XML_GET_RECORD, args, Attached.class.getName());

            return tt;

        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());

        }

    }


    public Attached[] getAllRecords() {
        try {
            // No arguments are passed, so GET_ALL_RECORDS must take no parameters.
            Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, Attached.class.getName());

            Attached[] rtn = new Attached[vec.size()];
            // toArray fills the presized array in Vector order; an empty result gives an empty
            // array, not null.
            vec.toArray(rtn);

            return rtn;

        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());

        }
    }


    /**
     * Binds the document id as the single argument of GET_ATTACHED_BY_IDDOCINVOICE and returns
     * every row the helper collects, as Attached objects.
     */
    public Attached[] getAttachedByIddocinvoice(Integer iddoc) {
        try {

            Object[] args = new Object[] {
                                          iddoc
            };
            Vector vec = getPageRecords(XML_GET_ATTACHED_BY_IDDOCINVOICE, args, Attached.class.getName());

            Attached[] rtn = new Attached[vec.size()];
            vec.toArray(rtn);

            return rtn;

        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());

        }
    }


    /**
     * Same as getAttachedByIddocinvoice but with the provider statement.
     */
    public Attached[] getAttachedByIddocinvoiceProvider(Integer iddoc) {

        // return value
        Attached[] rtn = null;

        // arguments
        Object[] args = null;

        // final vector
        Vector vec = null;

        try {

            // Arguments
            args = new Object[] { iddoc };

            // Vector
            vec = getPageRecords(XML_GET_ATTACHED_BY_IDDOCINVOICE_PROVIDER, args, Attached.class.getName());

            // rtn
            rtn = new Attached[vec.size()];
            vec.toArray(rtn);

            return rtn;

        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());

        }
    }


    /**
     * Returns a single object rather than an array, through getGenericRecord, for the id bound to
     * GET_ATTACHED_BY_IDDOCATTACHED.
     */
    public Attached getAttachedByIddocattached(Integer iddoc) {
        try {

            Object[] args = new Object[] {
                                          iddoc
            };
            Attached tt = (Attached) getGenericRecord(XML_GET_ATTACHED_BY_IDDOCATTACHED, args, Attached.class.getName());

            return tt;

        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());

        }
    }


    public Attached updateRecord(Attached entity) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();

            // The key goes last, after the six data columns, so UPD_RECORD must place the key
            // parameter after them; getTamanyo throws if no size is set, which surfaces here as
            // DAOSysException.
            Object[] args = new Object[] {
                                          entity.getIddocument(), entity.getNombre_fichero(), entity.getFinalpath(), entity.getDescription(), entity.getTamanyo(),
                                          entity.getFecha_alta(), entity.getIdattached()
            };

            // Build an SQL statement.
            statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, args);

            statement.execute();

        } catch (Exception e) {
            throw new DAOSysException("Exception: " + e.getMessage());

        } finally {
            closeAll(dbConnection, statement, rs);
        }

        return entity;
    }


    public Attached updateRecordProvider(Attached entity) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();

            // Same order as updateRecord, with iddocversion and type placed before the key.
            Object[] args = new Object[] {
                                          entity.getIddocument(), entity.getNombre_fichero(), entity.getFinalpath(), entity.getDescription(), entity.getTamanyo(),
                                          entity.getFecha_alta(), entity.getIddocversion(), entity.getType(), entity.getIdattached()
            };

            // Build an SQL statement.
            statement = buildSQLStatement(dbConnection, XML_UPD_RECORD_PROVIDER, args);

            statement.execute();

        } catch (Exception e) {
            throw new DAOSysException("Exception: " + e.getMessage());

        } finally {
            closeAll(dbConnection, statement, rs);
        }

        return entity;
    }


    public void deleteRecord(Integer idattached) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();


            Object[] args = new Object[] {
                                          idattached
            };

            // The return value of execute is ignored, so the method does not report how many rows
            // were removed.
            statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, args);

            statement.execute();

        } catch (SQLException e) {
            // Both SQLException and any other exception reach the caller as DAOSysException.
            throw new DAOSysException("SQLException: " + e.getMessage());

        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("Exception: " + e.getMessage());

        } finally {
            closeAll(dbConnection, statement, rs);
        }
    }


    public void deleteRecordByiddocument(Integer iddocattached) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();


            Object[] args = new Object[] {
                                          iddocattached
            };

            // Uses DEL_RECORD_BY_DOCATTACHED rather than DEL_RECORD, so which rows go depends on
            // that statement, bound to the single id given.
            statement = buildSQLStatement(dbConnection, XML_DEL_RECORD_BY_DOCATTACHED, args);

            statement.execute();

        } catch (SQLException e) {
            throw new DAOSysException("SQLException: " + e.getMessage());

        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("Exception: " + e.getMessage());

        } finally {
            closeAll(dbConnection, statement, rs);
        }
    }


    public Attached[] getFilteredAttachedByIddocinvoice(FilterDefinition f) {
        try {

            // Passes the FilterDefinition to getDirectRecords in place of a positional argument
            // array, unlike the unfiltered lookups that use getPageRecords.
            Vector v = super.getDirectRecords(XML_GET_FILTERED_ATTACHED_BY_IDDOCINVOICE, f, Attached.class.getName());

            Attached[] rtn = new Attached[v.size()];
            v.toArray(rtn);

            return rtn;

        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());

        }
    }


    public Attached[] getFilteredAttachedByIddocinvoiceProvider(FilterDefinition f) {

        // return value
        Attached[] rtn = null;

        // final vector
        Vector vec = null;

        try {

            // Vector
            vec = super.getDirectRecords(XML_GET_FILTERED_ATTACHED_BY_IDDOCINVOICE_PROVIDER, f, Attached.class.getName());

            // rtn
            rtn = new Attached[vec.size()];
            vec.toArray(rtn);

            return rtn;

        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());

        }
    }
}
