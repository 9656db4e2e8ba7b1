/*
 * Reads and writes AspSolicitud rows using named SQL statements loaded from an XML resource beside
 * the class, through connection, statement-building and listing helpers inherited from daoGeneric.
 * Insert, update and delete open dbConnection with stablishConnection, bind an Object array by
 * position into a named statement, execute it, and close connection, statement and result set in a
 * finally block. Reads pass the fully qualified AspSolicitud class name to the generic helpers and
 * cast what comes back to that model. A row is addressed by the triple idsolicitud, idcontrato,
 * idorganization, and insertRecord derives idsolicitud from a query scoped to the idcontrato and
 * idorganization pair.
 */
package com.valnomex.esigna.tariff.data.tablespace.aspSolicitud;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
* esigna Project
* 
*/
public class AspSolicitudDAOGeneric extends daoGeneric
{
    /** SQL Constants */
    private static final String XML_AUTOINC_ID	    = "AUTINC_ID";
    /**
     * Each constant is the name under which a statement is looked up among those loaded from the
     * XML, so it must match an entry in that resource.
     */
    private static final String XML_INS_RECORD	    = "INS_RECORD";
    private static final String XML_UPD_RECORD      = "UPD_RECORD";
    private static final String XML_GET_RECORD      = "GET_RECORD";
    private static final String XML_DEL_RECORD      = "DEL_RECORD";
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
    private static final String XML_GET_SOLICITUDES_BY_IDCAMARA   = "GET_SOLICITUDES_BY_IDCAMARA";
    private static final String XML_GET_ALL_SOLICITUDES = "GET_ALL_SOLICITUDES";

    /**
     * Also names the resource: the constructor loads TABLE_NAME + ".xml", which
     * Class.getResourceAsStream resolves relative to this class's package.
     */
    private static final String TABLE_NAME	= "AspSolicitud";        


    /**
     * Constructor de la clase 
     * @param pDatabase Nombre de la base de datos.
    */
    public AspSolicitudDAOGeneric(String pDatabase) throws DAOSysException  {
        InputStream is;
        try{
            // Load SQL Queries (.xml) into an InputStream...
            is = AspSolicitudDAOGeneric.class.getResourceAsStream(TABLE_NAME+".xml");
            // set the database name
            mDatabase = pDatabase;        
            // load the SQL statements from the XML InputStream
            loadSQLStatements(is);
        }catch(Exception e){
            // Only the message is kept; the original exception is not attached as the cause.
            throw new DAOSysException(e.getMessage());
        }
    }


    /**
     * Insertar un nuevo registro en la tabla AspSolicitud
     * 
     * @param x reg a insertar
     * @return el registro insertado, con su nuevo idsolicitud
     * @throws DAOSysException si hay error
     */
    public AspSolicitud insertRecord(AspSolicitud x) throws DAOSysException
    {
        ResultSet 		rs	= null;
        PreparedStatement 	st 	= null;
        Object[] parameterValues = null;  // Will hold the parameter values...

        try{
            // The connection must be open before getMAXRecord runs, because that method builds its
            // query on this same dbConnection and does not open one itself.
            stablishConnection();
            // fetch new Code/Id/PrimaryKey for this new record
            x.setIdsolicitud(getMAXRecord(x.getIdcontrato(),x.getIdorganization()));
            // get the parameter values and build the insert statement
            parameterValues = x.getParameterValues();
            // The array comes in fieldNames order, so INS_RECORD's placeholders must be, in order,
            // idsolicitud, idcontrato, idorganization, idtarifa, idoferta, the three dates, and
            // estado.
            st = buildSQLStatement(dbConnection,XML_INS_RECORD, parameterValues);
            // lets go and create the record...
            st.execute();
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            // The connection opened above is closed here whether or not the insert succeeded.
            closeAll(dbConnection, st, rs);
        }
        // Returns the same instance that was passed in, now holding the generated idsolicitud.
        return(x);
    }

    // buscar maximo de ese idcontrato
    private Integer getMAXRecord(Integer idcontrato, Integer idorganization)    {
        // Binds idcontrato and idorganization into AUTINC_ID and takes the first column of the
        // first row as the new idsolicitud. No row and a value of 0 both give 1, and JDBC getInt
        // reads SQL NULL as 0, so NULL also gives 1. For example, a result of 7 gives 7.
        ResultSet 			    rs	= null;
        PreparedStatement 		st 	= null;
        Object[] parameterValues = null;  // Will hold the parameter values...
        Integer resultado;

        try {
            parameterValues = new Object[2];
            parameterValues[0] = idcontrato;
            parameterValues[1] = idorganization;

            st = buildSQLStatement(dbConnection,XML_AUTOINC_ID,parameterValues);
            rs = st.executeQuery();

            if (rs.first()) {
                int auxAutoIncId = rs.getInt(1) ;
                if(auxAutoIncId==0){
                    auxAutoIncId=1;
                }
                resultado = new Integer(auxAutoIncId);
            } else {
                resultado = new Integer(1);
            }
        } catch (SQLException sqle) 	{
            throw new DAOSysException("SQLException: " + sqle.getMessage());
        } finally {
            // Only the statement and the result set are closed, which leaves dbConnection open for
            // the insert that follows.
            closeAll(st, rs);
            
        }
        return resultado;
    }

    /** @return object with that Pk */
    public AspSolicitud getRecord(Integer idsolicitud, Integer idcontrato, Integer idorganization) throws DAOSysException
    {
        AspSolicitud x;
        Object[] parameterValues = null;  
        parameterValues = new Object[3];

        try {
             // The order must match GET_RECORD's placeholders: idsolicitud, idcontrato, then
             // idorganization.
             parameterValues[0] = idsolicitud;
             parameterValues[1] = idcontrato;
             parameterValues[2] = idorganization;

            // This literal names the class the helper builds. If the model class is moved or
            // renamed, this literal and the ones below must change with it.
            x = (AspSolicitud) getGenericRecord(XML_GET_RECORD,parameterValues,"com.valnomex.esigna.tariff.data.tablespace.aspSolicitud.AspSolicitud");
        } catch (Exception exception){
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return(x);
    }

    /** 
     * todos los que hay
    */
    public AspSolicitud[] getAllRecords()
    {
        AspSolicitud[] rtn=null;

        try{
            // No parameters are bound. The Vector is copied into an array of its own size, so an
            // empty Vector gives a zero-length array.
            Vector vRtn = getPageRecords(XML_GET_ALL_RECORDS,null ,"com.valnomex.esigna.tariff.data.tablespace.aspSolicitud.AspSolicitud");
            rtn = new AspSolicitud[vRtn.size()];
            vRtn.toArray(rtn);
        }catch(Exception exception){
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return(rtn);
    }




    /** 
     * los de una camara (idcamara)
    */
    public AspSolicitud[] getRecordsByIdcamara(Integer idcamara)
    {
        AspSolicitud[] rtn=null;

        try{
            // idcamara is the only value bound into GET_SOLICITUDES_BY_IDCAMARA.
            Object[] parameterValues = {idcamara};
            Vector vRtn = getPageRecords(XML_GET_SOLICITUDES_BY_IDCAMARA,parameterValues ,"com.valnomex.esigna.tariff.data.tablespace.aspSolicitud.AspSolicitud");
            rtn = new AspSolicitud[vRtn.size()];
            vRtn.toArray(rtn);

        }catch(Exception exception){
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return(rtn);
    }

     /** todos los que hay. Utiliza la sentencia GET_ALL_SOLICITUDES */
    public AspSolicitud[] getAllSolicitudes()
    {
        AspSolicitud[] rtn=null;

        try{
            // Differs from getAllRecords only in the name of the statement it runs.
            Vector vRtn = getPageRecords(XML_GET_ALL_SOLICITUDES,null ,"com.valnomex.esigna.tariff.data.tablespace.aspSolicitud.AspSolicitud");
            rtn = new AspSolicitud[vRtn.size()];
            vRtn.toArray(rtn);
        }catch(Exception exception){
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return(rtn);
    }


    /** Actualizar un registro */
    public AspSolicitud updateRecord(AspSolicitud x) throws DAOSysException
    {
        ResultSet rs = null;
        PreparedStatement st = null;
        Object[] parameterValues = null;  // Will hold the parameter values...

        try {
            stablishConnection();

            // The six non-key values come first and the three key columns last, so UPD_RECORD must
            // take its placeholders in exactly this order. nombreorg and tariffdesc are never
            // written.
            parameterValues = new Object[9];
            parameterValues[0] = x.getIdtarifa();
            parameterValues[1] = x.getIdoferta();
            parameterValues[2] = x.getFecha_solicitud();
            parameterValues[3] = x.getFecha_activacion();
            parameterValues[4] = x.getFecha_rechazada();            
            parameterValues[5] = x.getEstado();

            parameterValues[6] = x.getIdsolicitud();
            parameterValues[7] = x.getIdcontrato();
            parameterValues[8] = x.getIdorganization();

            st = buildSQLStatement(dbConnection, XML_UPD_RECORD,parameterValues);
            st.execute();
        } catch (Exception exception) {
            // Unlike the other methods, this one does not print the failure before wrapping it.
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            closeAll(dbConnection, st, rs);
        }
        return(x);
    }
    
    
     
        

    /** Borrar un reg */
    public void deleteRecord(Integer idsolicitud,Integer idcontrato,Integer idorganization) throws DAOSysException
    {
        ResultSet rs = null;
        PreparedStatement st = null;
        Object[] parameterValues = null;  // Will hold the parameter values...

        try {
            stablishConnection();            
            parameterValues = new Object[3];
            // Uses the same key order as getRecord.
            parameterValues[0] = idsolicitud;
            parameterValues[1] = idcontrato;
            parameterValues[2] = idorganization;
            st = buildSQLStatement(dbConnection, XML_DEL_RECORD,parameterValues);
            st.execute();
        } catch (SQLException sqle) {
            throw new DAOSysException("SQLException: " + sqle.getMessage());
        } catch(Exception ex){
            ex.printStackTrace();
            throw new DAOSysException("Exception: " + ex.getMessage());
        } finally {
            closeAll(dbConnection, st, rs);
        }
    }


}
