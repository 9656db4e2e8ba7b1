/*
 * Reads and writes DirectoryOrganization rows through named SQL statements loaded from a
 * DirectoryOrganization.xml resource beside this class, using the daoGeneric base to build
 * statements, map rows and close resources. An insert opens the shared dbConnection first, then
 * getMAXRecord reuses it to pick the new id, and the insert runs on that same connection, which is
 * closed only at the end. Every failure surfaces as a DAOSysException carrying the original
 * message.
 */
package com.valnomex.esigna.admin.data.tablespace.directoryOrganization;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class DirectoryOrganizationDAOGeneric extends daoGeneric
{
    private static final boolean TRACE = false;
    
    //Definicion de las sentencias SQL como constantes
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_AUTOINC_ID = "AUTINC_ID";
    private static final String XML_GET_RECORD_BY_NAME = "GET_RECORD_BY_NAME";
    
    private static final String TABLE_NAME = "DirectoryOrganization";

    public DirectoryOrganizationDAOGeneric(String pDatabase) throws DAOSysException 
    {
        try {
            InputStream is = DirectoryOrganizationDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            super.mDatabase = pDatabase;
            // mDatabase is set before the statements are loaded, and any exception here is
            // rethrown as DAOSysException keeping only its message, so the original stack trace is
            // lost.
            super.loadSQLStatements(is);
        } catch (Exception exception) {
            throw new DAOSysException(exception.getMessage());
        }
    }
    
    /**
     * Obtiene el DirectoryOrganization del id indicado
     * @param idOrgDirectory id del DirectoryOrganization a buscar
     * @return DirectoryOrganization obtenido
     * @throws com.valnomex.esigna.api.data.exceptions.DAOSysException Una excepcion si ocurre un error
     */
    public DirectoryOrganization getRecord(Integer idOrgDirectory) throws DAOSysException
    {
        try 
        {
            Object parameterValues[] = new Object[]{idOrgDirectory};
            
            return (DirectoryOrganization) getGenericRecord(XML_GET_RECORD,parameterValues,DirectoryOrganization.class.getName());
        } catch (Exception exception) {
            exception.printStackTrace();
            // Whatever fails, the message is prefixed with "SQLException: ", even when the cause
            // was not SQL.
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } 
    }
    public DirectoryOrganization insertRecord(DirectoryOrganization dOrg) throws DAOSysException
    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            // The connection must be open before getMAXRecord, which builds its query on
            // dbConnection without opening it. The id is then stored under
            // "iddirectoryOrganization", which setFieldValue lowercases to the ID_ORG_DIRECTORY
            // key, so it replaces any id the caller set and lands first in getParameterValues.
            stablishConnection();
            
            //Obtener el identificador unico
            dOrg.setFieldValue("iddirectoryOrganization", getMAXRecord());
            
            //Insertar el DirectoryOrganization
            Object parameterValues[] = dOrg.getParameterValues();
            // Parameters follow fieldNames order (id, idorganization, cif, name, idmainaddress),
            // which the INS_RECORD placeholders must match.
            statement = buildSQLStatement(dbConnection,XML_INS_RECORD,parameterValues);
            statement.execute();
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch (Exception ex){
            ex.printStackTrace();
            // A DAOSysException from getMAXRecord ends up here as well, since it is not a
            // SQLException, and is rewrapped with an "Exception: " prefix.
            throw new DAOSysException("Exception: " + ex.getMessage());
        } finally {
            closeAll(dbConnection,statement,resultSet);
        }
        
        return dOrg;
    }
    
    public DirectoryOrganization updateRecord(DirectoryOrganization dOrg) throws DAOSysException
    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try 
        {
            stablishConnection();
            
            // The id goes last, after the four data columns, so UPD_RECORD must take it as its
            // final placeholder; the address fields are not sent.
            Object parameterValues[] = new Object[]{
                dOrg.getIdOrg(),dOrg.getCif(),dOrg.getName(),dOrg.getIdMainAddress()
                ,dOrg.getIdOrgDirectory()
            };
            statement = buildSQLStatement(dbConnection,XML_UPD_RECORD,parameterValues);
            statement.execute();
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch (Exception ex){
            ex.printStackTrace();
            throw new DAOSysException("Exception: " + ex.getMessage());
        }
        finally 
        {
            closeAll(dbConnection,statement,resultSet);
        }
        
        return dOrg;
    }
    
    private Integer getMAXRecord()
    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            statement = buildSQLStatement(dbConnection,XML_AUTOINC_ID,null);
            
            resultSet = statement.executeQuery();
            if
                (resultSet.first())
            {
                int resultado = resultSet.getInt(1);
                // A first-column value of 0 and an empty result both give 1, so the id is at least
                // 1; a result of 7 gives the id 7. No increment happens here, so any step past the
                // current maximum has to come from the AUTINC_ID statement.
                if (resultado==0) resultado=1;
                return new Integer(resultado);
            }
            return new Integer(1);
        } catch (SQLException exception) {
            // DAOSysException is unchecked, as it is thrown from this method, which has no throws
            // clause.
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } finally {
            // Only the statement and result set are closed here; the connection stays open for the
            // insert that follows.
            closeAll(statement,resultSet);
        }
    }

    public DirectoryOrganization[] getRecordByName(Integer idOrganization, DirectoryOrganization dorg) throws DAOSysException {
        try {
            // The name gets a trailing %, so "Acme" becomes "Acme%" as a SQL LIKE prefix pattern;
            // a null name becomes "null%".
            Object parameterValues[] = new Object[]{idOrganization,dorg.getName()+"%"};
           
            Vector avs = getPageRecords(XML_GET_RECORD_BY_NAME,parameterValues,DirectoryOrganization.class.getName());
            
            // An empty Vector gives an empty array, not null.
            DirectoryOrganization[] rtn = new DirectoryOrganization[avs.size()];
            
            avs.toArray(rtn);
            
            return rtn;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
      
 
}
