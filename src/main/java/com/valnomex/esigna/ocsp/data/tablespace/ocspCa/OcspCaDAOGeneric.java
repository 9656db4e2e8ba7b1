/*
 * Provides insert, read, update and delete for OcspCa rows, each running a named SQL statement
 * loaded from the OcspCa.xml resource beside this class when the DAO is built. Write methods call
 * stablishConnection, build a statement on super.dbConnection from a parameter array, execute it
 * and call closeAll in finally. insertRecord first assigns the key through getMAXRecord, which
 * reuses that same connection and so must run after stablishConnection. Reads go through the
 * inherited getGenericRecord and getPageRecords. Failures are rethrown as DAOSysException carrying
 * only the original message.
 */
package com.valnomex.esigna.ocsp.data.tablespace.ocspCa;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class OcspCaDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

	private static final String TABLE_NAME = "OcspCa";

	public OcspCaDAOGeneric(String pDatabase) throws DAOSysException {
		InputStream is = null;
		try	{
			is = OcspCaDAOGeneric.class.getResourceAsStream(TABLE_NAME+".xml");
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
				// The null check covers a resource that was not found, and a close IOException is
				// printed rather than thrown, so it does not replace the constructor's own result.
				if (is != null) is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	* Inserta un registro.
	*/
	public OcspCa insertRecord(OcspCa x) throws DAOSysException	{
		ResultSet resultSet	= null;
		PreparedStatement ps = null;
		Object parameterValues[] = null;

		try
		{
			stablishConnection();

			// Any idca the caller set is overwritten, and the caller's object is changed in place,
			// so the returned x carries the new key.
			x.setFieldValue(OcspCa.FLD_IDCA, this.getMAXRecord());

			// Values are passed in OcspCa.fieldNames order, idca first and data2 last.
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
	* Retorna el identificador a asignar al nuevo registro (1 si la consulta no devuelve valor o devuelve 0).
	*/
	private Integer getMAXRecord()	{
		ResultSet resultSet	= null;
		PreparedStatement ps =null;

		try	{
			ps = buildSQLStatement(super.dbConnection, XML_AUTOINC_ID, null);

			resultSet = ps.executeQuery();
			if (resultSet.first())	{
				// getInt reads SQL NULL as 0, so a NULL result also becomes 1; any other value is
				// used unchanged, e.g. 7 gives 7.
				int resultado = resultSet.getInt(1);
				if (resultado == 0)	{
					resultado = 1;
				}
				return new Integer(resultado);
			}
			else	{
				return new Integer(1);
			}
		}
		catch( SQLException e )	{
			// DAOSysException is thrown without a throws clause, so it is unchecked; only
			// SQLException is converted here.
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally {
			// Only the statement and result set are closed; the connection stays open for
			// insertRecord, which passes it to closeAll.
			try {
				if (ps != null) ps.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			try {
				if (resultSet != null) resultSet.close();
			} catch (SQLException ex)	{
				ex.printStackTrace();
			}
		}
	}

	/**
	* Retorna un registro a partir de su llava primaria.
	*/
	public OcspCa getRecord(Integer idca) throws DAOSysException {
		Object parameterValues[] = null;
		OcspCa object = null;

		try	{
			parameterValues = new Object[]{idca};
			object = (OcspCa)getGenericRecord(XML_GET_RECORD, parameterValues, OcspCa.class.getName() );
			return object;
		}
		catch(Exception e)	{
			e.printStackTrace();
			throw new DAOSysException("SQLException: "+e.getMessage());
		}
		finally {
			parameterValues = null;
			object = null;
		}
	}

	/**
	* Obtiene todos los registros de la tabla.
	*/
	public OcspCa[] getAllRecords() {
		Vector data = null;
		OcspCa[] myArray = null;

		try {
			data = getPageRecords(XML_GET_ALL_RECORDS, null, OcspCa.class.getName());
			// The Vector is copied into an array of exactly its size, so a zero-size result gives
			// an empty array; although nothing is declared, the unchecked DAOSysException can
			// still reach callers.
			myArray = new OcspCa[data.size()];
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
	public OcspCa updateRecord(OcspCa x) throws DAOSysException	{
		ResultSet resultSet	= null;
		PreparedStatement ps = null;
		Object parameterValues[] = null;

		try {
			stablishConnection();
			// The thirteen non-key columns from cn to data2 come first and idca last, unlike
			// getParameterValues where idca leads; UPD_RECORD receives them in this order.
			parameterValues = new Object[]{
			 	x.getCn(),
			 	x.getCertificate(),
			 	x.getUso(),
			 	x.getConexion(),
			 	x.getTable(),
			 	x.getNamecolumnstatus(),
			 	x.getNamecolumnserial(),
			 	x.getRevocationstates(),
			 	x.getValidationstates(),
			 	x.getCrl1(),
			 	x.getCrl2(),
			 	x.getData1(),
			 	x.getData2(),
				x.getIdca()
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
		Integer idca
		)
		throws DAOSysException
	{
		ResultSet resultSet	= null;
		PreparedStatement ps =null;
		Object parameterValues[] = null;

		try	{
			stablishConnection();
			parameterValues = new Object[]{idca};
			ps = this.buildSQLStatement(super.dbConnection, XML_DEL_RECORD, parameterValues);
			ps.execute();
		}
		catch( SQLException e )	{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		catch( Exception e ) {
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
		}
		finally {
			parameterValues = null;
			closeAll(super.dbConnection, ps, resultSet);
		}
	}

}
