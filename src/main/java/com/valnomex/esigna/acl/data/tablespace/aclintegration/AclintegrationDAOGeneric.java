/*
 * Reads and writes rows of the integration table using SQL statements loaded at construction from
 * an XML resource and looked up by key. Each write method opens the inherited connection, builds a
 * prepared statement from a key and a parameter array whose order must match that statement's
 * placeholders, executes it, and closes connection, statement and result set in finally.
 * insertRecord first assigns the id through getMAXRecord, which reuses the already opened
 * connection and leaves it open. Failures reach callers as DAOSysException, which is unchecked
 * because getAllRecords and getMAXRecord throw it without declaring it.
 */
package com.valnomex.esigna.acl.data.tablespace.aclintegration;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class AclintegrationDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;

    private static final String XML_AUTOINC_ID = "AUTINC_ID";
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

    private static final String TABLE_NAME = "Aclintegration";

    public AclintegrationDAOGeneric(String database) throws DAOSysException {
        try {
            // The resource name is relative, so it resolves to Aclintegration.xml in this class's
            // package directory on the classpath.
            InputStream is = com.valnomex.esigna.acl.data.tablespace.aclintegration.AclintegrationDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            super.mDatabase = database;
            //Load the statemnts of the XML file (HQLs statements)
            super.loadSQLStatements(is);
        } catch (Exception e) {
            // Only the message of the caught exception is kept; its type and stack trace are
            // dropped.
            throw new DAOSysException(e.getMessage());
        }
    }

    public Aclintegration insertRecord(Aclintegration x)
                                    throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement pStatement = null;
        try {
            stablishConnection() ;

            // This runs on the connection opened just above, so it must come after
            // stablishConnection; if the id query yields 7, the row is inserted with id 7.
            x.setFieldValue("id",this.getMAXRecord());

            //Invoke the generic method to create the stament with the parameter values, in this case order is important
            Object[] params = x.getParameterValues();

            // Parameters follow getParameterValues order (id, descrip, clase, active), and
            // INS_RECORD's placeholders must match that order.
            pStatement = buildSQLStatement(dbConnection, XML_INS_RECORD,params);

            //Insert de new record
            pStatement.execute();

            return x;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            closeAll(dbConnection,pStatement,rs);
        }
    }

    /**
     * Returns the max ID to be used
     */
    private Integer getMAXRecord()
    {
        ResultSet rs = null;
        PreparedStatement pStatement = null;
        try {
            //invoke the generic method to create the statement without parameters
            pStatement = buildSQLStatement(dbConnection, this.XML_AUTOINC_ID,null);
            //execute the statement
            rs = pStatement.executeQuery();

            //check whether a row was found
            if(rs.first())
            {
                //get the resultset
                int resultado=rs.getInt(1);

                //a zero result is treated as 1
                if(resultado==0) resultado=1;

                // getInt also returns 0 for SQL NULL, so a null column and a zero both give id 1;
                // any other value, say 42, is used as is.
                return new Integer(resultado);
            }
            else //return 1
                return new Integer(1);
        } catch (SQLException sql) {
            throw new DAOSysException("SQLException: " + sql.getMessage());
        } finally {
            // Only the statement and result set are closed here; the connection stays open for the
            // insert that follows in insertRecord.
            closeAll(pStatement,rs);
        }
    }


    public Aclintegration getRecord(Integer id)  throws DAOSysException {
        try {
            Object[] params = {id};
            return (Aclintegration) getGenericRecord(XML_GET_RECORD, params, Aclintegration.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }


    public Aclintegration[] getAllRecords() {
        try {
            // No parameters are bound, and an empty result gives a zero-length array rather than
            // null.
            Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, Aclintegration.class.getName());
            Aclintegration[] rtn = new Aclintegration[vec.size()];
            vec.toArray(rtn);
            return rtn;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

    public Aclintegration updateRecord(Aclintegration x) throws DAOSysException {

        ResultSet rs = null;
        PreparedStatement pStatement = null;
        try
        {
            stablishConnection() ;

            // Here id comes last, unlike in getParameterValues, so this order must match the
            // placeholders of UPD_RECORD.
            Object[] params = {
                x.getDescrip()
                ,x.getClase()
                ,x.getActive()
                ,x.getId()
            };


            pStatement = buildSQLStatement(dbConnection,XML_UPD_RECORD,params);
            pStatement.execute();

            return x;
        } catch (Exception e) {
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            closeAll(dbConnection,pStatement,rs);
        }
    }

    /**
     * SQLException and any other exception are printed or wrapped, and reach the caller as
     * DAOSysException.
     */
    public void deleteRecord(Integer id) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement pStatement = null;
        try {
            stablishConnection() ;
            Object[] params = {id};
            pStatement = buildSQLStatement(dbConnection,XML_DEL_RECORD,params);
            pStatement.execute();
        } catch (SQLException sql) {
            throw new DAOSysException("SQLException: " + sql.getMessage());
        } catch (Exception err) {
            err.printStackTrace();
            throw new DAOSysException("Exception: " + err.getMessage());
        } finally {
            closeAll(dbConnection,pStatement,rs);
        }
    }
}
