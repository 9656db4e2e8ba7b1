package com.valnomex.esigna.factura.data.tablespace.invoiceTypeTaxExemption;

import java.io.InputStream;
import java.util.Vector;

/**
 * Class to access to Database (CRUD).
 *
 * Using the parameters:
 *  class name: InvoiceTypeTaxExemption
 *  table name: InvoiceTypeTaxExemption
 *
 */
public class InvoiceTypeTaxExemptionDAOGeneric extends com.valnomex.esigna.api.data.daoGeneric {

  private static final boolean TRACE = false;

	private static final String XML_INS_RECORD					="INS_RECORD";
	private static final String XML_UPD_RECORD					="UPD_RECORD";
	private static final String XML_GET_RECORD					="GET_RECORD";
	private static final String XML_DEL_RECORD					="DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS			="GET_ALL_RECORDS";
	private static final String TABLE_NAME						="InvoiceTypeTaxExemption";

	/**
	* InvoiceTypeTaxExemptionDAOGeneric constructor.
	* @throws com.valnomex.esigna.api.data.exceptions.DAOSysException whn a data error occours.
	*/
	public InvoiceTypeTaxExemptionDAOGeneric( String pDatabase ) throws com.valnomex.esigna.api.data.exceptions.DAOSysException {
		try {
			// The SQL text is read from InvoiceTypeTaxExemption.xml in this class's package. If
			// that resource is absent, getResourceAsStream returns null.
			final InputStream is = InvoiceTypeTaxExemptionDAOGeneric.class.getResourceAsStream( TABLE_NAME + ".xml" );
			super.mDatabase = pDatabase;
			super.loadSQLStatements( is );
		} catch ( Exception exception ) {
			// Any failure while loading is rethrown as DAOSysException carrying only the original
			// message. The original exception and its stack trace are not kept.
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException( exception.getMessage() );
		}
	}

	/**
    * exeDML (Execute DML),  for the Database insert
	* @return InvoiceTypeTaxExemption the object  inserted
	* @exception com.valnomex.esigna.api.data.exceptions.DAOSysException On operation error
 	*/
	public InvoiceTypeTaxExemption insertRecord( InvoiceTypeTaxExemption x )
	throws com.valnomex.esigna.api.data.exceptions.DAOSysException {

		java.sql.ResultSet rsData = null;
		java.sql.PreparedStatement stmUpdate = null;

		try {
			stablishConnection();
			// These values follow the model's fieldNames order (id, idioma, descripcion), so the
			// INS_RECORD placeholders must follow that order too.
			Object[] mParameters = x.getParameterValues();
			stmUpdate = buildSQLStatement( dbConnection, XML_INS_RECORD, mParameters );
			stmUpdate.execute();

  	} catch ( Exception e ) {
			e.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("Exception: " + e.getMessage());
		} finally {
		// The connection and statement are closed after every call, whether it succeeds or fails.
		// rsData is always null here.
		closeAll(dbConnection, stmUpdate, rsData);
		}
		// Returns the same instance that was passed in; nothing produced by the database is read
		// back into it.
		return x;
	}

	/**
	* getRecord , executes a DML (select) statement
   	* @param Id  for retrieving the object
	* @return InvoiceTypeTaxExemption, the object requested
	* @exception com.valnomex.esigna.api.data.exceptions.DAOSysException On operation error
	*/
	public InvoiceTypeTaxExemption getRecord( java.lang.Integer Id ,java.lang.String idioma  )
	throws com.valnomex.esigna.api.data.exceptions.DAOSysException {

		try {
			// The key order, id then idioma, must match the GET_RECORD placeholders.
			Object[] mParameters =new Object[]{
			Id , idioma
			};
			return (InvoiceTypeTaxExemption) getGenericRecord( XML_GET_RECORD, mParameters,InvoiceTypeTaxExemption.class.getName() );
		} catch ( Exception exception ) {
			exception.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + exception.getMessage());
		}
	}

 	/**
	* getAllRecords , executes a DML (select *) statement
   	* @return an array with all records in the table
	* @exception com.valnomex.esigna.api.data.exceptions.DAOSysException On operation error
	*/
	public InvoiceTypeTaxExemption[] getAllRecords() {

		Vector vResults = null;
		InvoiceTypeTaxExemption [] reference = null;
		try {
			// No parameters are bound for GET_ALL_RECORDS.
			vResults = getPageRecords( XML_GET_ALL_RECORDS, null, InvoiceTypeTaxExemption.class.getName());
			// An empty result gives a zero-length array. Because the array is sized exactly,
			// toArray fills it in place.
			reference = new InvoiceTypeTaxExemption[ vResults.size() ];
			vResults.toArray( reference );
			return reference;
		} catch ( Exception exception ) {
			exception.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + exception.getMessage());
		} finally {
				vResults = null;
		}
	}

 	/**
	* UpdateRecord, executes a DML (update) statement
   	* @param x InvoiceTypeTaxExemption to update
	* @exception com.valnomex.esigna.api.data.exceptions.DAOSysException On operation error
	*/
	public InvoiceTypeTaxExemption updateRecord( InvoiceTypeTaxExemption x )
	throws com.valnomex.esigna.api.data.exceptions.DAOSysException {

		java.sql.ResultSet rsData = null;
		java.sql.PreparedStatement stmUpdate = null;

		try {
			stablishConnection();
			// Just update non-Key fields
		Object[ ] mParameters={x.getDescripcion(),x.getId(),x.getIdioma()};
			// Parameters go descripcion first, then the key values id and idioma, so UPD_RECORD
			// must put the changed value before the key condition. Only descripcion can change
			// through this method.
			stmUpdate = buildSQLStatement( dbConnection, XML_UPD_RECORD, mParameters);
			stmUpdate.execute();

 		} catch (Exception e) {
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("Exception: " + e.getMessage());
		} finally {
		closeAll(dbConnection, stmUpdate, rsData);
		}
		return x;
	}

 /**
 * deleteRecord
 * @param Id
 * @exception com.valnomex.esigna.api.data.exceptions.DAOSysException
 */
public void deleteRecord(java.lang.Integer Id ,java.lang.String idioma  )
  throws com.valnomex.esigna.api.data.exceptions.DAOSysException {
  java.sql.ResultSet rsData = null;
  java.sql.PreparedStatement stmUpdate = null;

  try {
	stablishConnection();
	// Uses the same key order as getRecord: id, then idioma.
	Object[ ] mParameters={Id
		, idioma};
	stmUpdate = buildSQLStatement(dbConnection, XML_DEL_RECORD, mParameters);
	stmUpdate.execute();
  } catch (java.sql.SQLException e) {
	throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
  } catch (Exception ex) {
  	ex.printStackTrace();
  	throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("Exception: " + ex.getMessage());
  } finally {
  	closeAll(dbConnection, stmUpdate, rsData);
  }

}




}
