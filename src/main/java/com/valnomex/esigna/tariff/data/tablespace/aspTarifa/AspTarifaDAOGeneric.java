package com.valnomex.esigna.tariff.data.tablespace.aspTarifa;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * DAO for the AspTarifa table. The SQL statements are loaded from the
 * AspTarifa.xml resource placed next to this class.
 */

public class AspTarifaDAOGeneric extends daoGeneric {
	
	private static final boolean TRACE = false;

	/**
	 * These keys name statements in AspTarifa.xml. The string value must match, not the constant
	 * name: XML_AUTOINC_ID looks up AUTINC_ID.
	 */
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD= "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_TARIFF_BY_IDPAQUETE = "GET_TARIFF_BY_IDPAQUETE";
	private static final String XML_GET_ACTIVE_RECORDS = "GET_ACTIVE_RECORDS";
	private static final String XML_GET_ACTIVE_RECORDS_PUBLIC = "GET_ACTIVE_RECORDS_PUBLIC";
	private static final String XML_GET_ACTIVE_RECORDS_ONLY_TARIF = "GET_ACTIVE_RECORDS_ONLY_TARIF";
	
	private static final String XML_GET_FILTERED_RECORDS = "GET_FILTERED_RECORDS";
	private static final String XML_GET_TARIFF_WITHOUT_PAQUETE = "GET_TARIFF_WITHOUT_PAQUETE";
	
	private static final String XML_GET_TARIFF_BY_DIAGNOSTIC = "GET_TARIFF_BY_DIAGNOSTIC";
	
	private static final String TABLE_NAME="AspTarifa";
	
    /**
     * Creates a new AspTarifaDAOGeneric instance.
     *
     * @param pDatabase a <code>String</code> naming the database to use.
     * @exception DAOSysException
     */
	public AspTarifaDAOGeneric(String pDatabase) throws DAOSysException {
		// A resource or loading failure is rethrown as DAOSysException carrying only the message
		// text, so the original stack trace is not kept.
		try {
			InputStream  is =
				AspTarifaDAOGeneric.class.getResourceAsStream(TABLE_NAME+".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception e) {
			throw new DAOSysException(e.getMessage());}
	} // end Constructor

    /**
     * Inserts the parameter <code>AspTarifa</code> instance into the database source.
     *
     * @param x a <code>AspTarifa</code> instance containing the data record to add.
     * @return the inserted <code>AspTarifa</code> with its new identifier
     * @exception DAOSysException
     */
	public AspTarifa insertRecord(AspTarifa x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		Object[] parameterValues;

		try {
			stablishConnection();
	        // The id must be fetched after stablishConnection, because getMAXRecord runs on the
	        // connection already open and does not open its own. Any idtarifa set by the caller is
	        // overwritten.
	        x.setFieldValue("idtarifa", getMAXRecord());
			parameterValues = x.getParameterValues();

			// The placeholder order in INS_RECORD must follow the order of
			// AspTarifa.getParameterValues.
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("Exception: "+e.getMessage());
		} finally {
			// This closes the shared connection as well, so each public call opens a fresh one
			// through stablishConnection.
			closeAll(dbConnection,statement,resultSet);
		}

		return x;

	} // end insertRecord

	/**
	 * Gets the identifier for a new AspTarifa record, using the already open connection.
	 * @return the identifier, or 1 when the query returns no row or 0.
	 */
	private Integer getMAXRecord() {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		// The default id used when the query returns no row.
		int resultado = 1;
		try {
			statement = buildSQLStatement(dbConnection,XML_AUTOINC_ID, null);
			resultSet = statement.executeQuery();

			// first() works only on a result set that is not forward-only. A forward-only set
			// throws SQLException here, which is rethrown as DAOSysException.
			if(resultSet.first()) {
				resultado = resultSet.getInt(1);
				// getInt returns 0 for SQL NULL, so a NULL result also becomes 1. For example,
				// NULL or 0 gives 1, and 7 gives 7.
				if (resultado == 0)
				  resultado = 1;
				return new Integer(resultado);
			} else
				return new Integer(resultado);
		} catch (SQLException E) {
			// DAOSysException is thrown here and in methods without a throws clause, so it is
			// unchecked.
			throw new DAOSysException("SQLException: "+E.getMessage());
		} finally {
			// Only the statement and result set are closed here. The connection stays open for the
			// INSERT that insertRecord runs next.
			closeAll(statement,resultSet);
		}
	}


    /**
     * Gets the information concerning a specific AspTarifa element.
     *
     * @param idtarifa the identifier of the tariff.
     * @return the matching <code>AspTarifa</code>
     */
    public AspTarifa getRecord(Integer idtarifa) throws DAOSysException {
	Object[] parameterValues;
	try {
			parameterValues = new Object[]{idtarifa};
	        return (AspTarifa)getGenericRecord(XML_GET_RECORD, parameterValues, AspTarifa.class.getName());
	}
	catch (Exception e) {
		e.printStackTrace();
		throw new DAOSysException("SQLException: "+e.getMessage());
	}
    }

	/**
	 * Gets the tariffs returned by GET_TARIFF_BY_IDPAQUETE for the given package id.
	 */
	public AspTarifa[] getTariffsByIdpaquete(Integer idpaquete) {
		Object[] parameterValues;
		Vector vec;

		try {
			parameterValues = new Object[]{idpaquete};
			vec = getPageRecords(XML_GET_TARIFF_BY_IDPAQUETE, parameterValues, AspTarifa.class.getName());
			// An array sized to the vector is filled in place by toArray. An empty vector gives a
			// zero-length array, not null.
			AspTarifa[] rtn = new AspTarifa[vec.size()];
		    vec.toArray(rtn);
   	        return rtn;
		} catch (Exception e) {
			// Every failure, SQL or not, is rethrown with the "SQLException:" prefix.
			e.printStackTrace();
		    throw new DAOSysException("SQLException: "+e.getMessage());
		}
	}
	
	/**
	 * Gets the tariffs returned by GET_TARIFF_WITHOUT_PAQUETE for the given idtipotarifa.
	 */
	public AspTarifa[] getTariffsWhithoutPaquete(Integer idtipotarifa) {
		Object[] parameterValues;
		Vector vec;

		try {
			parameterValues = new Object[]{idtipotarifa};
			vec = getPageRecords(XML_GET_TARIFF_WITHOUT_PAQUETE, parameterValues, AspTarifa.class.getName());
			AspTarifa[] rtn = new AspTarifa[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
		    throw new DAOSysException("SQLException: "+e.getMessage());
		}
	}

	/**
	 * Gets all records contained in the AspTarifa table.
	 * @return <code>AspTarifa</code> vector.
	 */
	public AspTarifa[] getAllRecords() {
        try {
		 Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, AspTarifa.class.getName());
         AspTarifa[] rtn = new AspTarifa[vec.size()];
	     vec.toArray(rtn);
		 return rtn;
		 } catch (Exception e) {
			 e.printStackTrace();
		     throw new DAOSysException("SQLException: "+e.getMessage());
		 }
	}

    /**
	  * Gets all active records contained in the AspTarifa table.
	  * @return <code>AspTarifa</code> vector.
	  */
	    public AspTarifa[] getActiveRecords() {
	        try {
			 Vector vec = getPageRecords(XML_GET_ACTIVE_RECORDS, null, AspTarifa.class.getName());
	         AspTarifa[] rtn = new AspTarifa[vec.size()];
		     vec.toArray(rtn);
			 return rtn;
			 } catch (Exception e) {
				 e.printStackTrace();
			     throw new DAOSysException("SQLException: "+e.getMessage());
			 }
		}

	    /**
		 * Gets all active and published records contained in the AspTarifa table.
		 * @return <code>AspTarifa</code> vector.
		 */
		    public AspTarifa[] getActiveRecordsPublic() {
		        try {
				 Vector vec = getPageRecords(XML_GET_ACTIVE_RECORDS_PUBLIC, null, AspTarifa.class.getName());
		         AspTarifa[] rtn = new AspTarifa[vec.size()];
			     vec.toArray(rtn);
				 return rtn;
				 } catch (Exception e) {
					 e.printStackTrace();
				     throw new DAOSysException("SQLException: "+e.getMessage());
				 }
			}
		    
		    /**
			  * Gets the active records of the AspTarifa table that are plain tariffs.
			  * @return <code>AspTarifa</code> vector.
			  */
			    public AspTarifa[] getActiveRecordsOnlyTarif() {
			        try {
					 Vector vec = getPageRecords(XML_GET_ACTIVE_RECORDS_ONLY_TARIF, null, AspTarifa.class.getName());
			         AspTarifa[] rtn = new AspTarifa[vec.size()];
				     vec.toArray(rtn);
					 return rtn;
					 } catch (Exception e) {
						 e.printStackTrace();
					     throw new DAOSysException("SQLException: "+e.getMessage());
					 }
				}

    /**
     * Updates the parameter <code>AspTarifa</code> instance in the
     * database source.
     *
     * @param x a <code>AspTarifa</code> instance containing the data record to update.
     * @return the same <code>AspTarifa</code>
     * @exception DAOSysException
     */
        public AspTarifa updateRecord(AspTarifa x) throws DAOSysException {
			ResultSet resultSet = null;
		    PreparedStatement statement = null;
			Object[] parameterValues;

    		try {
    			stablishConnection();
   	    	    // The order must match the placeholders in UPD_RECORD. The nine data fields come
   	    	    // first and idtarifa comes last.
   	    	    parameterValues = new Object[]{
				    x.getTarifa(), x.getTipo(), x.getDescripcion(), x.getCantidad(), x.getUnidad(),
				    x.getCondiciones(), x.getFechaAlta(), x.getFechaBaja(), x.getPublicacion(), x.getIdtarifa()
	    	   	};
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
     * Gets the information concerning various AspTarifa elements.
     *
     * @param f a <code>FilterDefinition</code> containing the filter definition.
     * @return the matching <code>AspTarifa</code> records
     */
    public AspTarifa[] getFilteredRecords(FilterDefinition f) {
		try {
			// The filter is passed to getDirectRecords, not turned into a parameter array as in
			// the other queries.
			Vector vec = getDirectRecords(XML_GET_FILTERED_RECORDS, f, AspTarifa.class.getName());
			AspTarifa[] rtn = new AspTarifa[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
		    throw new DAOSysException("SQLException: "+e.getMessage());
		}
    } // end getFilteredRecords

    /**
     * Deletes the information concerning a specific AspTarifa element.
     *
     * @param idtarifa the identifier of the tariff to delete.
     */
		public void deleteRecord(Integer idtarifa) throws DAOSysException {
			ResultSet resultSet = null;
		    PreparedStatement statement = null;
		    Object[] parameterValues;
			// SQLException is rethrown. Any other exception is printed and then rethrown as
			// DAOSysException as well.
			try {
				stablishConnection();
				parameterValues = new Object[]{idtarifa};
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
	     * Gets the tariffs returned by GET_TARIFF_BY_DIAGNOSTIC for the given iddag.
	     */
	    public AspTarifa[] getTarifaByDiagnostic(Integer iddag) {
		 Object[] parameterValues = null;
	     Vector vec = null;
	     try {
	         parameterValues = new Object[]{iddag};
	         vec = getPageRecords(XML_GET_TARIFF_BY_DIAGNOSTIC, parameterValues, AspTarifa.class.getName());
	         AspTarifa[] rtn = new AspTarifa[vec.size()];
  	         vec.toArray(rtn);
	         return rtn;
	     } catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: "+e.getMessage());
	     } finally {
			parameterValues = null;
			vec = null;  
		}
    }  

}
