package com.valnomex.esigna.tariff.data.tablespace.aspTarifaPaquete;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.tariff.data.tablespace.aspPaquete.AspPaquete;
import com.valnomex.esigna.tariff.data.tablespace.aspTarifa.AspTarifa;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * DAO for the AspTarifaPaquete table. The SQL statements are loaded from the
 * AspTarifaPaquete.xml resource placed next to this class.
 */

public class AspTarifaPaqueteDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	/**
	 * Keys of statements in AspTarifaPaquete.xml. Each string must match an element name there.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_GET_RECORD_PAQUET = "GET_RECORD_PAQUET";
	private static final String XML_GET_RECORDS_PAQUETES_TARIFA = "GET_RECORDS_PAQUETES_TARIFA";
	private static final String XML_GET_RECORD_FROM_PAQUET = "GET_RECORD_FROM_PAQUET";
	private static final String XML_DEL_RECORD= "DEL_RECORD";
	private static final String XML_DEL_RECORD_PAQUET= "DEL_RECORD_PAQUET";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

	private static final String TABLE_NAME="AspTarifaPaquete";

    /**
     * Creates a new AspTarifaPaqueteDAOGeneric instance.
     *
     * @param pDatabase a <code>String</code> naming the database to use.
     * @exception DAOSysException
     */
	public AspTarifaPaqueteDAOGeneric(String pDatabase) throws DAOSysException {
		// A resource or loading failure is rethrown as DAOSysException with only the message text.
		try {
			InputStream is =
				AspTarifaPaqueteDAOGeneric.class.getResourceAsStream(TABLE_NAME+".xml");
		    	super.mDatabase = pDatabase;
	    		super.loadSQLStatements(is);
		} catch (Exception e) {
			throw new DAOSysException(e.getMessage());}
	} // end Constructor

    /**
     * Inserts the parameter <code>AspTarifaPaquete</code> instance into the database source.
     *
     * @param x a <code>AspTarifaPaquete</code> instance containing the data record to add.
     * @return the same <code>AspTarifaPaquete</code>
     * @exception DAOSysException
     */
	public AspTarifaPaquete insertRecord(AspTarifaPaquete x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		Object[] parameterValues;
		try {
			stablishConnection();
			// No id is generated here. Both key values come from the caller, in fieldNames order.
			parameterValues = x.getParameterValues();

			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: "+e.getMessage());
		} finally {
			// This closes the connection opened by stablishConnection for this call.
			closeAll(dbConnection,statement,resultSet);
		}

		return x;

	} // end insertRecord

    /**
     * Gets the information concerning a specific AspTarifaPaquete element.
     * @param idpaquete identificador del paquete.
     * @param idtarifa identificador de la tarifa.
     * @return the matching <code>AspTarifaPaquete</code>
     */
    public AspTarifaPaquete getRecord(Integer idpaquete,Integer idtarifa) throws DAOSysException {
    	// The parameter order idpaquete, idtarifa must match the placeholders in GET_RECORD.
    	Object[] parameterValues;
    	try {
	    	    parameterValues = new Object[]{idpaquete,idtarifa};
		        return (AspTarifaPaquete)getGenericRecord(XML_GET_RECORD, parameterValues, AspTarifaPaquete.class.getName());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: "+e.getMessage());
		}
    }

	/**
	 * Retorna una lista de registros de tarifas que cuelgan de este paquete
	 * @param idpaquete identificador del paquete.
	 * @return <code>AspTarifa[]</code> objeto
	 */

	public AspTarifa[] getRecordPaquet(Integer idpaquete) throws DAOSysException {
		Object[] parameterValues;
		Vector vec;
	    try{
			parameterValues = new Object[]{idpaquete};
			vec = getPageRecords(XML_GET_RECORD_PAQUET, parameterValues, AspTarifa.class.getName());
			AspTarifa[] rtn = new AspTarifa[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: "+e.getMessage());
		}
	} // end getRecordPaquet

   /**
    * Gets the packages linked to the given tariff, mapped to AspPaquete.
    */
   public AspPaquete[] getRecordsPaquetesTarifa(Integer idTarifa) throws DAOSysException{
		Vector vec = null;
		Object[] parameterValues = null;
		AspPaquete[] rtn = null;

		try {
			parameterValues = new Object[]{idTarifa};
			vec = getPageRecords( XML_GET_RECORDS_PAQUETES_TARIFA, parameterValues, AspPaquete.class.getName() );
			rtn = new AspPaquete[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: "+e.getMessage());
		}finally {
    	    vec = null;
		    parameterValues = null;
		    rtn = null;
		}
	}

	/**
	 * Gets the single AspTarifa row that GET_RECORD_FROM_PAQUET returns for the given package.
	 */
	public AspTarifa getRecordFromPaquet(Integer idpaquete) throws DAOSysException {
    	Object[] parameterValues;
    	try {
	        parameterValues = new Object[]{idpaquete};
	        return (AspTarifa)getGenericRecord(XML_GET_RECORD_FROM_PAQUET, parameterValues, AspTarifa.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: "+e.getMessage());
		}
    }    

	/**
	 * Gets all records contained in the AspTarifaPaquete table.
	 * @return <code>AspTarifaPaquete</code> vector.
	 */
	public AspTarifaPaquete[] getAllRecords() {
        try {
		 Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, AspTarifaPaquete.class.getName());
         AspTarifaPaquete[] rtn = new AspTarifaPaquete[vec.size()];
	     vec.toArray(rtn);
		 return rtn;
		 } catch (Exception e) {
			 e.printStackTrace();
			 throw new DAOSysException("SQLException: "+e.getMessage());
		 }
	}

    /**
     * Updates the parameter <code>AspTarifaPaquete</code> instance in the
     * database source.
     *
     * @param x a <code>AspTarifaPaquete</code> instance containing the data record to update.
     * @return the same <code>AspTarifaPaquete</code>
     * @exception DAOSysException
     */
        public AspTarifaPaquete updateRecord(AspTarifaPaquete x) throws DAOSysException {
			ResultSet resultSet = null;
		    PreparedStatement statement = null;
			Object[] parameterValues;

    		try {
        		stablishConnection();
	    	    // Only the two identifiers are passed, in the order idpaquete, idtarifa, which
	    	    // UPD_RECORD must expect.
	    	    parameterValues = new Object[]{x.getIdpaquete(),x.getIdtarifa()};
		        statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
	    	    statement.execute();
    		} catch (Exception e) {
	            throw new DAOSysException("Exception: "+e.getMessage());
    		} finally {
    			closeAll(dbConnection,statement,resultSet);
    		}
    		return x;
        } // end updateRecord

    /**
     * Deletes the information concerning a specific AspTarifaPaquete element.
     *
     * @param idpaquete identificador del paquete.
     * @param idtarifa identificador de la tarifa.
     * @exception DAOSysException
     */
		public void deleteRecord(Integer idpaquete, Integer idtarifa) throws DAOSysException {
   	     	ResultSet resultSet = null;
    		PreparedStatement statement = null;
			Object[] parameterValues;

			 // SQLException is rethrown directly. Any other exception is printed and rethrown
			 // as DAOSysException.
			 try {
				 stablishConnection();
				 parameterValues = new Object[]{idpaquete,idtarifa};
				 statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
				 statement.execute();
			 } catch (SQLException e) {
			     throw new DAOSysException("SQLException: "+e.getMessage());
			 } catch (Exception ex){
				 ex.printStackTrace();
				 throw new DAOSysException("Exception: "+ex.getMessage());
			 }finally {
				 closeAll(dbConnection,statement,resultSet);
			}
		} // end deleteRecord

    /**
     * Deletes all AspTarifaPaquete elements of a package.
     *
     * @param idpaquete identificador del paquete.
     * @exception DAOSysException
     */
		public void deleteRecordPaquet(Integer idpaquete) throws DAOSysException {
			ResultSet resultSet = null;
		    PreparedStatement statement = null;
		    Object[] parameterValues;
			// As in deleteRecord, every exception reaches the caller as DAOSysException.
			try	{
				stablishConnection();
				parameterValues = new Object[]{idpaquete};
				statement = buildSQLStatement(dbConnection, XML_DEL_RECORD_PAQUET, parameterValues);
				statement.execute();
			} catch (SQLException e) {
			    throw new DAOSysException("SQLException: "+e.getMessage());
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new DAOSysException("Exception: "+ex.getMessage());
			} finally {
				closeAll(dbConnection,statement,resultSet);
			}
		} // end deleteRecordPaquet
}
