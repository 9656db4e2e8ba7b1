/*
 * Reads, inserts, updates and deletes CuentaAddress rows using named SQL statements loaded from
 * CuentaAddress.xml beside this class. Reads go through getGenericRecord, and the result is cast
 * to CuentaAddress. Each write calls stablishConnection and builds a statement on the inherited
 * dbConnection from a statement key and an Object[] of parameters. It then executes the statement
 * and closes the connection and statement in finally. The parameter arrays are positional, so
 * their order must follow the placeholders of each named statement.
 */
package com.valnomex.esigna.factura.data.tablespace.cuentasAddress;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CuentaAddressDAOGeneric extends daoGeneric {

	// Attributes ---------------------------------------------
	// ~ Static fields/initializers =======================================
	private static final boolean TRACE = false;

	private static final String XML_INS_RECORD =
			"INS_RECORD";
	private static final String XML_GET_RECORD =
			"GET_RECORD";
	private static final String XML_UPD_RECORD =
			"UPD_RECORD";
	private static final String XML_DEL_RECORD =
			"DEL_RECORD";

	private static final String XML_GET_RECORD_BY_IDADDRESS =
			"GET_RECORD_BY_IDADDRESS";

	private static final String TABLE_NAME = "CuentaAddress";

	// Constructor --------------------------------------------
	public CuentaAddressDAOGeneric(String pDatabase)
	throws DAOSysException{

		try {
			// getResourceAsStream resolves the name relative to this class's package. Any failure
			// here, including one in loadSQLStatements, is rethrown as a DAOSysException that
			// carries only the original message.
			final InputStream is = CuentaAddressDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);

		} catch(Exception x) {
			throw new DAOSysException(x.getMessage());
		}
	}

	// Methods ------------------------------------------------

	public CuentaAddress getRecord(String codentidad, Integer idorganization, String codsucursal)
	throws DAOSysException {

		Object[] parameterValues = null;
		try {
			parameterValues = new Object[]{codentidad, idorganization, codsucursal};

			// The key is the composite of entity code, organization id and branch code, in that
			// order. The class name tells the base class what type of record to return.
			Object obj = getGenericRecord(XML_GET_RECORD, parameterValues,
					CuentaAddress.class.getName());
			return (CuentaAddress)obj;

		} catch (Exception x) {
			x.printStackTrace();
			throw new DAOSysException("SQLException: " + x.getMessage());
		}
		finally{
			parameterValues = null;
		}
	}

	/**
	 *  METHOD:CuentaAddressDAOGeneric().deleteCuentasAddress
	 *  This method deletes one CuentaAddress.
	 *
	 *  @param codEntidad String
	 *  @param idOrganization Integer
	 *  @param codSucursal
	 *
	 *  @return boolean
	 */
	public boolean deleteCuentasAddress(String codEntidad, Integer idOrganization, String codSucursal){
		// rtn ends up false only when a non-SQL exception is printed and swallowed. An
		// SQLException is rethrown as DAOSysException, so in that case the caller gets an
		// exception rather than false.
		boolean rtn = true;

		final Object[] parameterValues;
		PreparedStatement delStmt = null;
		parameterValues = new Object[]{codEntidad, idOrganization, codSucursal};
		try {
			stablishConnection();
			delStmt = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			delStmt.execute();
		}
		catch (SQLException x) {
			rtn = false;
			throw new DAOSysException("SQLException: " + x.getMessage());
		}
		catch(Exception x){
			rtn = false;
			x.printStackTrace();
		}
		finally{
			// This runs on success and on every failure, so the connection opened by
			// stablishConnection is released even when the delete throws.
			super.closeAll(super.dbConnection, delStmt, (ResultSet) null);
		}
		return (rtn);
	}
	/**
	 * METHOD: CuentaAddressDAOGeneric.updateRecord.
	 * Updates the address id of an existing CuentaAddress.
	 * @param cta CuentaAddress
	 * @return CuentaAddress
	 * @throws DAOSysException
	 */
	public CuentaAddress updateRecord(CuentaAddress cta)
	throws DAOSysException {
		Object[] parameterValues;
		PreparedStatement updStmt = null;
		ResultSet rs = null;

		try {
			stablishConnection();
			// The new address id comes first and the three key columns follow, unlike
			// getParameterValues, which puts idaddress last. The same object is returned
			// unchanged.
			parameterValues = new Object[]{	cta.getIdAddress(),
					cta.getCodEntidad(),
					cta.getIdOrganization(),
					cta.getCodSucursal()};
			updStmt = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			updStmt.execute();
		}
		catch (SQLException x) {
			throw new DAOSysException("SQLException: " + x.getMessage());
		}
		catch(Exception x){
			x.printStackTrace();
			throw new DAOSysException("Exception: " + x.getMessage());
		}
		finally{
			super.closeAll(super.dbConnection, updStmt, rs);
		}
		return cta;
	}

	/**
	 * METHOD: CuentaAddressDAOGeneric.insertRecord
	 * This method inserts one record in CuentaAddress table.
	 * 
	 * @param cta CuentaAddress
	 * @return CuentaAddress
	 * @throws DAOSysException
	 */
	public CuentaAddress insertRecord(CuentaAddress cta)
	throws DAOSysException {

		Object[] parameterValues; // the Query Params values
		PreparedStatement insStmt = null;
		ResultSet rs = null;
		try {
			stablishConnection();
			// getParameterValues yields codentidad, idorganization, codsucursal and idaddress in
			// that order, so INS_RECORD must bind its columns in that sequence.
			parameterValues = cta.getParameterValues();
			// Buid the sql statements with the string
			insStmt = buildSQLStatement(dbConnection, XML_INS_RECORD,
					parameterValues);

			insStmt.execute();    // Set Execution
		}
		catch (SQLException sqlx) {
			throw new DAOSysException("SQLException: " + sqlx.getMessage());
		}
		catch(Exception x){
			x.printStackTrace();
			throw new DAOSysException("Exception: " + x.getMessage());
		}
		finally {
			super.closeAll(super.dbConnection, insStmt, rs);
		}
		return cta;
	}

	public CuentaAddress getRecordByIdAddress(Integer idAddress, Integer idOrganization)
	throws DAOSysException {

		CuentaAddress rtn = null;
		Object[] parameterValues = null;
		try {
			// Looks up by address id within one organization, passing the address id first and the
			// organization id second.
			parameterValues = new Object[]{idAddress, idOrganization};

			Object obj = getGenericRecord(XML_GET_RECORD_BY_IDADDRESS,
					parameterValues, CuentaAddress.class.getName());
			rtn=(CuentaAddress)obj;

		} catch (Exception x) {
			x.printStackTrace();
			throw new DAOSysException("SQLException: " + x.getMessage());
		}
		finally{
			parameterValues = null;
		}
		return rtn;
	}

}
