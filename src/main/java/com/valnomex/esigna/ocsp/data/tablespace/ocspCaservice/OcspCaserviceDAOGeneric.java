/*
 * Runs named SQL statements from the OcspCaservice.xml resource against rows keyed by the pair
 * idca and idservice. Write methods call stablishConnection, build a statement on
 * super.dbConnection from a parameter array, execute it and call closeAll in finally. Reads go
 * through the inherited getGenericRecord and getPageRecords and copy the results into typed
 * arrays. Unlike the OcspCa DAO, insert takes both keys from the caller as given and generates
 * none. Failures are rethrown as DAOSysException carrying only the original message.
 */
package com.valnomex.esigna.ocsp.data.tablespace.ocspCaservice;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class OcspCaserviceDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_RECORD_BY_IDSERVICE = "GET_RECORD_BY_IDSERVICE";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

	private static final String TABLE_NAME = "OcspCaservice";

	public OcspCaserviceDAOGeneric(String pDatabase) throws DAOSysException {
		InputStream is = null;
		try	{
			is = OcspCaserviceDAOGeneric.class.getResourceAsStream(TABLE_NAME+".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		}
		catch(Exception e)	{
			// Any exception from loading the statements is rethrown with only its message kept,
			// not the cause.
			throw new DAOSysException(e.getMessage());
		}
		finally{
			try	{
				// A close IOException is printed, not thrown, so it does not replace the
				// constructor's own result.
				is.close();
			} catch (IOException ex)	{
				ex.printStackTrace();
			}
		}
	}

	/**
	* Inserta un registro.
	*/
	public OcspCaservice insertRecord(OcspCaservice x) throws DAOSysException	{
		ResultSet resultSet	= null;
		PreparedStatement ps = null;
		Object parameterValues[] = null;

		try
		{
			stablishConnection();

			// Both keys come from the caller in fieldNames order, idca then idservice; nothing
			// here checks that they are set, so unset keys are passed as null.
			parameterValues = x.getParameterValues();

			ps = buildSQLStatement(super.dbConnection, XML_INS_RECORD, parameterValues);
			ps.execute();

		}
		catch(Exception e)	{
			e.printStackTrace();
			throw new DAOSysException("Exception: "+e.getMessage());
		}
		finally {
			parameterValues = null;
			closeAll(super.dbConnection, ps, resultSet);
		}
		return x;
	}

	/**
	* Retorna un registro a partir de su llava primaria.
	*/
	public OcspCaservice getRecord(
		Integer idca, 
		Integer idservice
		)
		throws DAOSysException
	{
		Object parameterValues[] = null;
		OcspCaservice object = null;

		try	{
			// The key values go in the order idca then idservice, the same order deleteRecord
			// uses.
			parameterValues = new Object[]{
				idca, 
				idservice
				};
	    	object = (OcspCaservice)getGenericRecord(XML_GET_RECORD, parameterValues, OcspCaservice.class.getName() );
			return object;
		}
		catch(Exception e)	{
			e.printStackTrace();
			throw new DAOSysException("SQLException: "+e.getMessage());
		}
		finally {
			object = null;
			parameterValues = null;
		}
	}

	/**
	* Obtiene un conjunto de registros que cumplen con el query planteado.
	*/
	public OcspCaservice[] getRecordByIdservice(
		Integer idservice
		) 
		throws DAOSysException
	{
		Object parameterValues[] = null;
		Vector data = null;
		OcspCaservice[] myArray = null;

		try {
			parameterValues = new Object[]{idservice};
			// Several rows can share one idservice, so the result is an array; the Vector is
			// copied into an array of its exact size, and a zero-size result gives an empty array.
			data = this.getPageRecords(XML_GET_RECORD_BY_IDSERVICE, parameterValues, OcspCaservice.class.getName());
			myArray = new OcspCaservice[data.size()];
			data.toArray(myArray);
			return myArray;
		}
		catch(Exception e)	{
			e.printStackTrace();
			throw new DAOSysException("SQLException: "+e.getMessage());
		}
		finally {
			parameterValues = null;
			data = null;
			myArray = null;
		}
	}

	/**
	* Obtiene todos los registros al interior de la tabla.
	*/
	public OcspCaservice[] getAllRecords() {
		Vector data = null;
		OcspCaservice[] myArray = null;

		try {
			// Nothing is declared here, yet the unchecked DAOSysException can still reach callers.
			data = getPageRecords(XML_GET_ALL_RECORDS, null, OcspCaservice.class.getName());
			myArray = new OcspCaservice[data.size()];
			data.toArray(myArray);
			return myArray;
		}
		catch(Exception e)	{
			e.printStackTrace();
			throw new DAOSysException("SQLException: "+e.getMessage());
		}
		finally	{
			data = null;
			myArray = null;
		}
	}

	/**
	* actualiza un registro.
	*/
	public OcspCaservice updateRecord(OcspCaservice x) throws DAOSysException	{
		ResultSet resultSet	= null;
		PreparedStatement ps = null;
		Object parameterValues[] = null;

		try {
			stablishConnection();
			// Only the two key columns are sent, idca then idservice, in the same order as
			// getParameterValues.
			parameterValues = new Object[]{
			 	x.getIdca(),
			 	x.getIdservice()
			};
			ps = this.buildSQLStatement(super.dbConnection, XML_UPD_RECORD, parameterValues);
			ps.execute();
		}
		catch(Exception e)	{
			// Unlike insertRecord, the failure is wrapped without printing a stack trace.
			throw new DAOSysException("Exception: "+e.getMessage());
		}
		finally {
			parameterValues = null;
			closeAll(super.dbConnection, ps, resultSet);
		}
		return x;
	}

	/**
	* Elimina un registro a partir de su llave primaria.
	*/
	public void deleteRecord(
		Integer idca, 
		Integer idservice
		)
		throws DAOSysException
	{
		ResultSet resultSet	= null;
		PreparedStatement ps =null;
		Object parameterValues[] = null;

		try	{
			stablishConnection();
			parameterValues = new Object[]{
				idca, 
				idservice
				};
			ps = this.buildSQLStatement(super.dbConnection, XML_DEL_RECORD, parameterValues);
			ps.execute();
		}
		catch( SQLException e )	{
			// An SQLException is wrapped silently with the SQLException prefix; any other
			// exception is printed first and gets the Exception prefix.
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		catch( Exception e ) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		}
		finally {
			parameterValues = null;
			// closeAll receives the connection opened by stablishConnection and the statement,
			// whether execution succeeded or failed.
			closeAll(super.dbConnection, ps, resultSet);
		}
	}

}
