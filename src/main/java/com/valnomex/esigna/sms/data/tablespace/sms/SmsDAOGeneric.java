/*
 * Reads and writes SMS rows through SQL statements that the constructor loads by key from the
 * Sms.xml resource next to this class, using the daoGeneric connection helpers. Insert, update and
 * delete each open the shared dbConnection with stablishConnection, build a prepared statement
 * from a key and an argument array, execute it, and close connection, statement and result set in
 * finally. Before inserting, it assigns an id from the AUTINC_ID query on that same connection.
 * getRecord delegates to the inherited getGenericRecord with the Sms class name, and failures are
 * reported as DAOSysException carrying the cause's message.
 */
package com.valnomex.esigna.sms.data.tablespace.sms;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SmsDAOGeneric extends daoGeneric
{
    private static final boolean TRACE = false; 
    
    private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";	
	
	private static final String TABLE_NAME = "Sms";
	
    public SmsDAOGeneric(String pDatabase) throws DAOSysException
    {
    	try
		{
	    	// The database name is set before loadSQLStatements reads the stream. A failure there
	    	// surfaces as DAOSysException with only the message.
	    	InputStream is = SmsDAOGeneric.class.getResourceAsStream( TABLE_NAME + ".xml");
	        super.mDatabase = pDatabase;
			super.loadSQLStatements(is);			
		}
		catch (Exception exception)
		{
		    throw new DAOSysException(exception.getMessage());
		}
    }

      	    	
	public Sms insertRecord(Sms x) throws DAOSysException
	{
        ResultSet resultSet = null;
        PreparedStatement stmt = null;
		try
		{
		    stablishConnection();

			// getMAXRecord runs on the connection opened just above. The new id is written into
			// the caller's object, which is then returned.
			x.setFieldValue(Sms.FLD_ID,getMAXRecord());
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
	 * Although public, this uses dbConnection without opening it, so a caller must have called
	 * stablishConnection first. It closes its statement and result set but not the connection. For
	 * example, a first column of 12 gives 12, a 0 gives 1, and no row also gives 1.
	 */
	public Integer getMAXRecord()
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

	
	
	public Sms getRecord(Integer id) throws DAOSysException
	{    	
		try
		{
		    Object[] parameterValues = new Object[] { id };
		    return (Sms) getGenericRecord(XML_GET_RECORD,parameterValues, Sms.class.getName());
		}
		catch (Exception exception)
		{
		    exception.printStackTrace();
		    throw new DAOSysException("SQLException: " + exception.getMessage());
		} 		
	}	
	
	public Sms updateRecord(Sms x) throws DAOSysException
	{
        ResultSet resultSet = null;
        PreparedStatement stmt = null;
		try
		{
		    stablishConnection();
		    // Eleven values: the ten data columns in getter order, then the id last, matching the
		    // UPD_RECORD placeholders.
		    Object[] parameterValues = new Object[] 
			{
                x.getSMSFrom(),
	        	x.getSMSTo(),
	        	x.getSMSBody(),
	        	x.getSMSReceivedDate(),
	        	x.getSMSType(),
	        	x.getFecAlta(),
	        	x.getStatus(),
	        	x.getFecSend(),
	        	x.getResponse(),
	        	x.getSignedresponse(),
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
			// Any other failure is printed and also reaches the caller as DAOSysException.
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, stmt, resultSet);			
		}		
	}

}
