/*
 * Reads, inserts, updates and deletes InvitadoUser rows through named SQL statements loaded from
 * an InvitadoUser.xml resource beside this class, with the daoGeneric base building statements and
 * mapping rows. An insert opens dbConnection, lets getMAXRecord query the new id on it without
 * closing it, then runs the insert and closes everything. Lookups by name return arrays built from
 * the base class's Vector of rows. Failures surface as DAOSysException.
 */
package com.valnomex.esigna.admin.data.tablespace.invitadosUser;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class InvitadoUserDAOGeneric extends daoGeneric {
    private static final boolean TRACE = false;
    
    //Definicion de las sentencias SQL como constantes
    private static final String XML_GET_RECORD = "GET_RECORD";
    /**
     * Keys of the statements in the XML resource; each must exist there under exactly this name.
     */
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_AUTOINC_ID = "AUTINC_ID";
    private static final String XML_GET_RECORDS_BY_NAME = "GET_RECORDS_BY_NAME";
    
    private static final String TABLE_NAME = "InvitadoUser";
    
    public InvitadoUserDAOGeneric(String pDatabase) throws DAOSysException {
        try {
            InputStream is = InvitadoUserDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            super.mDatabase = pDatabase;
            // mDatabase is set before the statements are loaded, and any exception is rethrown as
            // DAOSysException keeping only its message.
            super.loadSQLStatements(is);
        } catch (Exception exception) {
            throw new DAOSysException(exception.getMessage());
        }
    }
    public InvitadoUser getRecord(Integer idInvitado) throws DAOSysException {
        try {
            Object parameterValues[] = new Object[]{idInvitado};
            
            return (InvitadoUser) getGenericRecord(XML_GET_RECORD,parameterValues,InvitadoUser.class.getName());
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    public InvitadoUser insertRecord(InvitadoUser iu) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            // Opened first because getMAXRecord builds its query on dbConnection without opening
            // it. The id then overwrites the idinvitado entry, and the parameters follow
            // InvitadoUser's fieldNames order: idinvitado, idusertype, iduser, name.
            stablishConnection();
            
            //Obtener el identificador unico
            iu.setFieldValue(InvitadoUser.ID, getMAXRecord());
            
            //Insertar el InvitadoUser
            Object parameterValues[] = iu.getParameterValues();
            statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
            statement.execute();
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            // Non-SQL failures, including a DAOSysException from getMAXRecord, are rewrapped with
            // only their message, unlike the prefixed SQLException case.
            throw new DAOSysException(ex.getMessage());
        } finally {
            closeAll(dbConnection,statement,resultSet);
        }
        
        return iu;
    }
    
    // Obtener invitados por nombre y el iduser maestro dado
    public InvitadoUser[] getRecordsByInvName(String name,Integer idMasterUSer) throws DAOSysException {
        try {
            // The name is passed as given, with no wildcard added, together with the master user
            // id; an empty Vector gives an empty array.
            Object[] parameterValues = new Object[] {name,idMasterUSer};
            Vector invs = getPageRecords(XML_GET_RECORDS_BY_NAME, parameterValues, InvitadoUser.class.getName());
            InvitadoUser[] rtn = new InvitadoUser[invs.size()];
            invs.toArray(rtn);
            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    public InvitadoUser updateRecord(InvitadoUser iu) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            stablishConnection();
            // gettype unboxes, so a missing idusertype throws NullPointerException, which the
            // catch below turns into a DAOSysException. idinvitado goes last, so UPD_RECORD must
            // take it as its final placeholder.
            Object parameterValues[] = new Object[] {new Integer(iu.gettype()),iu.getidUserMaster(),iu.getname(),iu.getiduser()};
            statement = buildSQLStatement(dbConnection,XML_UPD_RECORD,parameterValues);
            statement.execute();
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DAOSysException(ex.getMessage());
        } finally {
            closeAll(dbConnection,statement,resultSet);
        }
        return iu;
    }
    
    public void deleteRecord(InvitadoUser iu) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            stablishConnection();
            // getiduser returns idinvitado, so the row is removed by that id, not by the master
            // user id.
            Object parameterValues[] = new Object[] {iu.getiduser()};
            statement = buildSQLStatement(dbConnection,XML_DEL_RECORD,parameterValues);
            statement.execute();
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DAOSysException(ex.getMessage());
        } finally {
            closeAll(dbConnection,statement,resultSet);
        }
    }
    
    private Integer getMAXRecord() {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            statement = buildSQLStatement(dbConnection,XML_AUTOINC_ID,null);
            
            resultSet = statement.executeQuery();
            if
                (resultSet.first())
            {
                int resultado = resultSet.getInt(1);
                // A value of 0 and an empty result both give 1, so the id is never below 1; any
                // step past the current maximum has to come from the AUTINC_ID statement.
                if (resultado==0) resultado=1;
                return new Integer(resultado);
            }
            return new Integer(1);
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } finally {
            // Only the statement and result set are closed, leaving the connection open for the
            // insert in insertRecord.
            closeAll(statement,resultSet);
        }
    }
    
}
