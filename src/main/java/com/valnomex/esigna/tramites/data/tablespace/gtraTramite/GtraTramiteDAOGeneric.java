/*
 * Reads and writes procedure rows through named SQL statements loaded from the GtraTramite.xml
 * resource next to this class. Each method picks a statement key, binds its parameters in a fixed
 * order and hands the statement to helpers inherited from daoGeneric. Any failure is rethrown as
 * DAOSysException. insertRecord opens the shared dbConnection, has getMAXRecord read an id on that
 * same connection, writes the id into the record and then inserts. Single-row reads and listings
 * go through generic fetch helpers that build GtraTramite objects by class name.
 */
package com.valnomex.esigna.tramites.data.tablespace.gtraTramite;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Class Definition for GtraTramite
 */
public class GtraTramiteDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;

    /**
     * These keys name SQL statements in the XML resource. Each DAO method passes one of them to
     * buildSQLStatement or to a generic fetch helper.
     */
    private static final String XML_AUTOINC_ID = "AUTINC_ID";
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
    private static final String XML_GET_ALL_RECORDS_BY_IDINSTITUCION = "GET_ALL_RECORDS_BY_IDINSTITUCION";
    private static final String XML_GET_FILTERED_TRAMITES = "GET_FILTERED_TRAMITES";



    private static final String TABLE_NAME = "GtraTramite";

    /**
     * Reads GtraTramite.xml from this class's package on the classpath. Any failure, including one
     * inside loadSQLStatements, becomes a DAOSysException carrying only the original message.
     */
    public GtraTramiteDAOGeneric(String pDatabase) throws DAOSysException{

    	try {
            InputStream is = GtraTramiteDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            mDatabase = pDatabase;
            super.loadSQLStatements(is);
        } catch (Exception exception) {
            throw new DAOSysException(exception.getMessage());
        }

    }

    /**
     * Insert a record
     */
    public GtraTramite insertRecord(GtraTramite x) throws DAOSysException{

        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try{
        	// Opens dbConnection first because getMAXRecord builds its query on that same
        	// connection.
        	stablishConnection();

            // The id is overwritten here, so any idtramite the caller set is replaced by the value
            // from getMAXRecord before the insert.
            x.setFieldValue(GtraTramite.FLD_IDTRAMITE,getMAXRecord());

            // The nine values come in fieldNames order, which is the order the INS_RECORD
            // statement receives them.
            Object[] parameterValues = x.getParameterValues();

            statement = buildSQLStatement(dbConnection, GtraTramiteDAOGeneric.XML_INS_RECORD , parameterValues);

            statement.execute();

      	}catch (Exception exception){
            exception.printStackTrace();
            throw new DAOSysException("Exception: " + exception.getMessage());
      	}finally{
                // Hands the connection, statement and result set to closeAll on both success and
                // failure.
                closeAll(dbConnection,statement,resultSet);
        }

        return x;
    }

    /**
     * Get the next id for a new record (1 if none)
     */
    private Integer getMAXRecord(){
      ResultSet resultSet = null;
      PreparedStatement statement = null;

      try{

        // Uses dbConnection without opening it, so it must be called after stablishConnection, as
        // insertRecord does.
        statement =buildSQLStatement(dbConnection, GtraTramiteDAOGeneric.XML_AUTOINC_ID ,null);

        resultSet = statement.executeQuery();
        // Example: a result of 7 returns 7, while 0, an SQL NULL (which getInt reads as 0) or no
        // row at all returns 1.
        if (resultSet.first()){
           int resultado = resultSet.getInt(1);
           if (resultado==0) resultado= 1;
           return new Integer(resultado);
         }
         else
           return new Integer(1);

      }catch (SQLException exception){
        throw new DAOSysException("SQLException: "+ exception.getMessage());
      }finally{
        // Only the statement and result set are closed here, so the connection stays open for the
        // insert that follows.
        closeAll (statement,resultSet);
      }
    }

    /**
     * Get a record
     */
    public GtraTramite getRecord(Integer idtramite, Integer idinstitucion) throws DAOSysException{


        try{
            Object[] parameterValues = {idtramite,idinstitucion
            };

            // The class name tells the generic layer which model type to build. The parameters
            // bind idtramite first, then idinstitucion.
            GtraTramite e = (GtraTramite) getGenericRecord(GtraTramiteDAOGeneric.XML_GET_RECORD, parameterValues, GtraTramite.class.getName());

            return e;

        }catch (Exception exception){
            exception.printStackTrace();
            throw new DAOSysException("SQLException: "+ exception.getMessage());
        }

    }

    public GtraTramite[] getAllRecords(){

        try{
           Vector vec = getPageRecords(GtraTramiteDAOGeneric.XML_GET_ALL_RECORDS,null, GtraTramite.class.getName());

           // Sizing the array from the vector lets toArray fill it in place. When there are no
           // rows, the result is a zero-length array.
           GtraTramite[] rtn = new GtraTramite[vec.size()];
           vec.toArray(rtn);

           return rtn;
        }catch (Exception exception){
            exception.printStackTrace();
            throw new DAOSysException("SQLException: "+ exception.getMessage());
        }

    }

    public GtraTramite[] getAllRecordsByIdinstitucion(Integer idinstitucion){

        try{
          Object[] parameterValues = {idinstitucion};
           Vector vec = getPageRecords(GtraTramiteDAOGeneric.XML_GET_ALL_RECORDS_BY_IDINSTITUCION,parameterValues, GtraTramite.class.getName());

           GtraTramite[] rtn = new GtraTramite[vec.size()];
           vec.toArray(rtn);

           return rtn;
        }catch (Exception exception){
            exception.printStackTrace();
            throw new DAOSysException("SQLException: "+ exception.getMessage());
        }

    }
    
    public GtraTramite[] getFilteredTramites(FilterDefinition  f){

        try{
           // Unlike the listing methods, this one passes the filter object itself to
           // getDirectRecords instead of a parameter array.
           Vector vec = getDirectRecords (GtraTramiteDAOGeneric.XML_GET_FILTERED_TRAMITES,  f,  GtraTramite.class.getName());

           GtraTramite[] rtn = new GtraTramite[vec.size()];
           vec.toArray(rtn);

           return rtn;
        }catch (Exception exception){
            exception.printStackTrace();
            throw new DAOSysException("SQLException: "+ exception.getMessage());
        }

    }


    /**
     * Update a record
     */
    public GtraTramite updateRecord(GtraTramite x) throws DAOSysException{

        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try{
          stablishConnection();

          // The order differs from getParameterValues: the seven data columns come first and the
          // two key columns last, so UPD_RECORD must expect the keys at positions eight and nine.
          Object[] parameterValues = {
          x.getOrden(),
          x.getNombre(),
          x.getDescripcion(),
          x.getUrl(),
          x.getFecha_alta(),
          x.getFecha_publicacion(),
          x.getFecha_baja(),
          x.getIdtramite(),
          x.getIdinstitucion()
};

          statement =buildSQLStatement(dbConnection, GtraTramiteDAOGeneric.XML_UPD_RECORD , parameterValues);

          statement.execute();

        }catch (Exception exception){
          throw new DAOSysException("Exception: "+exception.getMessage());
        }finally{
          closeAll (dbConnection,statement,resultSet);
        }

        return x;

	  }

    /**
     * Delete a record
     */
    public void deleteRecord(Integer idtramite, Integer idinstitucion) throws DAOSysException{

        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try{
            stablishConnection();

            Object[] parameterValues = {idtramite,idinstitucion
};
          statement =buildSQLStatement(dbConnection, GtraTramiteDAOGeneric.XML_DEL_RECORD , parameterValues);
          statement.execute();

        }catch (SQLException exception){
          throw new DAOSysException("SQLException: "+ exception.getMessage());
        }catch (Exception ex) {
        	ex.printStackTrace();
        	throw new DAOSysException("Exception: "+ ex.getMessage());
		}finally{
          closeAll (dbConnection,statement,resultSet);
        }

    }


}
