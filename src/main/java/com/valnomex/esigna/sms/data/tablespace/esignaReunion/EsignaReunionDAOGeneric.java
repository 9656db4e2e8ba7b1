/*
 * Reads and writes meeting rows through SQL statements that the constructor loads by key from the
 * EsignaReunion.xml resource beside this class, using connection helpers inherited from
 * daoGeneric. Each write method opens the shared dbConnection with stablishConnection, builds a
 * prepared statement from a key and an argument array, executes it, and closes connection,
 * statement and result set in finally. Before inserting, it takes a new id from the AUTINC_ID
 * query on the same connection. Reads go through the inherited getGenericRecord and
 * getPageRecords, which receive the model class name, and any failure reaches the caller as
 * DAOSysException with the cause's message.
 */
package com.valnomex.esigna.sms.data.tablespace.esignaReunion;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class EsignaReunionDAOGeneric extends daoGeneric
{
    private static final boolean TRACE = false; 
    
    private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	
	private static final String TABLE_NAME = "EsignaReunion";
	
    public EsignaReunionDAOGeneric(String pDatabase) throws DAOSysException
    {    	
    	try
		{    
	    	// getResourceAsStream resolves the name relative to this class's package. The database
	    	// name is set before loadSQLStatements reads the stream, and any failure becomes
	    	// DAOSysException carrying only the message.
	    	InputStream is = EsignaReunionDAOGeneric.class.getResourceAsStream( TABLE_NAME + ".xml");
	        super.mDatabase = pDatabase;
			super.loadSQLStatements(is);		        
		}
		catch (Exception exception)
		{
		    throw new DAOSysException(exception.getMessage());
		}	    
    }

      	    	
	public EsignaReunion insertRecord(EsignaReunion x) throws DAOSysException
	{
        ResultSet resultSet = null;
        PreparedStatement stmt = null;
    	try
		{
    		// This must run before getMAXRecord, which builds its query on dbConnection and closes
    		// only its own statement and result set, leaving the connection open for the insert.
    		stablishConnection();

			x.setFieldValue(EsignaReunion.FLD_ID,getMAXRecord());
			// Nine values in the model's fieldNames order, id first; acta is not among them.
			Object[] parameterValues = x.getParameterValues();
			stmt = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			stmt.execute();
		}
		catch (Exception exception)
		{
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(dbConnection, stmt, resultSet);
		}    		
		return x;
	}
	
	/**
	 * Returns the first column of the AUTINC_ID query's first row, mapping 0 to 1 and giving 1
	 * when there is no row: 7 gives 7, 0 gives 1. It relies on dbConnection already being open.
	 */
	private Integer getMAXRecord()
	{
		ResultSet resultSet = null;
		PreparedStatement stmt = null;
		try 
		{
			stmt = buildSQLStatement(dbConnection,XML_AUTOINC_ID, null);
			resultSet = stmt.executeQuery();
			if (resultSet.first()) 
			{
				int resultado = resultSet.getInt(1);
				
				if(resultado == 0)
					resultado = 1;
				
				return new Integer(resultado); 
			}
		} 
		catch (SQLException exception) 
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} 
		finally 
		{
			closeAll(stmt, resultSet);
		}
		
		return new Integer(1);
	}

	
	
	public EsignaReunion getRecord(Integer id) throws DAOSysException
	{    	
		try
		{
		    Object[] parameterValues = new Object[] { id };
		    return (EsignaReunion) getGenericRecord(XML_GET_RECORD,parameterValues, EsignaReunion.class.getName());
		}
		catch (Exception exception)
		{
		    exception.printStackTrace();
		    throw new DAOSysException("SQLException: " + exception.getMessage());
		} 		
	}	
	
	public EsignaReunion[] getAllRecords() throws DAOSysException
	{
	    try
		{
		    Object[] parameterValues = new Object[]{};
		    Vector vector = getPageRecords(XML_GET_ALL_RECORDS,parameterValues, EsignaReunion.class.getName());        		    
		    // The array has length zero when the query returns no rows.
		    EsignaReunion[] rtn = new EsignaReunion[vector.size()];	    
		    vector.toArray(rtn);		    
		    return rtn;		    
		}
		catch (Exception exception)
		{
		    exception.printStackTrace();
		    throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}	
	
	public EsignaReunion updateRecord(EsignaReunion x) throws DAOSysException
	{
        ResultSet resultSet = null;
        PreparedStatement stmt = null;
		try
		{
		    stablishConnection();
		    // The order must match the UPD_RECORD placeholders: five values followed by the id.
		    // idlugar, idestado, iduserconv and fecalta are not sent, so this method cannot change
		    // them.
		    Object[] parameterValues = new Object[] 
			{
                x.getFecha(),
                x.getHora(),
                x.getLugar(),
	        	x.getActa(),
                x.getEstado(),
                x.getId()
		    };
            stmt = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
            stmt.execute();		    
		}
		catch (Exception exception)
		{
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(dbConnection, stmt, resultSet);			
		}    		
		// Returns the same object it received, unchanged.
		return x;
	}

	public void deleteRecord(Integer id) throws DAOSysException
	{
		ResultSet resultSet = null;
        PreparedStatement stmt = null;
		
		try
		{
		    stablishConnection();
		    Object[] parameterValues = new Object[] 
			{
                id
		    };
            stmt = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
            stmt.execute();            
		}
		catch (SQLException exception)
		{
		    throw new DAOSysException("SQLException: " + exception.getMessage());
		} 
		catch (Exception ex)
		{
			// Any other failure is printed and also reported to the caller as DAOSysException.
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, stmt, resultSet);			
		}    		
		
	}

}
