/*
 * Maps rows of the invoice table to Invoice objects and back, for a document-signing and invoicing
 * application. The constructor loads named statements from a resource file. Each method then packs
 * its arguments into an Object[] and runs one named statement. It does so either through an
 * inherited helper (getGenericRecord for one row, getPageRecords for a list, getDirectRecords with
 * a FilterDefinition, hasSomeRecord for a yes/no) or directly with stablishConnection,
 * buildSQLStatement and closeAll. Those direct paths share the inherited dbConnection field, so
 * stablishConnection must run before buildSQLStatement, and closeAll releases the connection
 * afterwards. Most failures are rewrapped as DAOSysException, while the filter methods report
 * failure by returning null.
 */
package com.valnomex.esigna.factura.data.tablespace.invoice;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Data access for the invoice table. Every SQL statement is looked up by an XML_ key in
 * invoice.xml, and values are bound by position. So each Object[] below must list its values in
 * the order the placeholders appear in that statement.
 */
public class InvoiceDAOGeneric extends daoGeneric implements Serializable{

	private static final boolean TRACE = false;

	/**
	 * These constants are lookup keys into invoice.xml, not SQL. Renaming a key means making the
	 * same change in that file.
	 */
	private static final String XML_GET_INVOICE = "GET_INVOICE";
	private static final String XML_GET_INVOICE_ALL = "GET_INVOICE_ALL";
	private static final String XML_GET_INVOICE_BY_DOC = "GET_INVOICE_BY_DOC";
	private static final String XML_GET_INVOICE_BY_DOC_LAST = "GET_INVOICE_BY_DOC_LAST";
	private static final String XML_GET_RECORD_BY_IDORG_AND_IDDOC = "GET_RECORD_BY_IDORG_AND_IDDOC";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_INS_RECORD_FG = "INS_RECORD_FG";
	private static final String XML_INS_RECORD_ALL = "INS_RECORD_ALL";
	private static final String XML_UPD_INVOICE_STATE = "UPD_INVOICE_STATE";
	private static final String XML_UPDATE_INVOICE_IDINSTANCIA_CIRCUITO_PROVIDER = "UPDATE_INVOICE_IDINSTANCIA_CIRCUITO_PROVIDER";
	private static final String XML_UPDATE_INVOICE_CENTRE_PROVIDER = "UPDATE_INVOICE_CENTRE_PROVIDER";

	/**
	 * The two NUM keys feed getNumNewInvoices and getNumSignInvoices, which read a single integer
	 * column. The neighbouring keys without NUM feed list methods that return Invoice arrays.
	 */
	private static final String XML_GET_NEW_INVOICE = "GET_NEW_INVOICE";
	private static final String XML_GET_NUM_NEW_INVOICE = "GET_NUM_NEW_INVOICE";
	private static final String XML_GET_SIGN_INVOICE = "GET_SIGN_INVOICE";
	private static final String XML_GET_NUM_SIGN_INVOICE = "GET_NUM_SIGN_INVOICE";
	private static final String XML_GET_SEND_INVOICE = "GET_SEND_INVOICE";
	private static final String XML_GET_ALL_INVOICE = "GET_ALL_INVOICE";
	private static final String XML_GET_ALL_INVOICE_BY_CLIENT = "GET_ALL_INVOICE_BY_CLIENT";
	private static final String XML_GET_NOT_SEND_INVOICE = "GET_NOT_SEND_INVOICE";
	private static final String XML_GET_RXD_INVOICE = "GET_RXD_INVOICE";
	private static final String XML_GET_RXD_INVOICE_BY_IDPROVIDER = "GET_RXD_INVOICE_BY_IDPROVIDER";
	private static final String XML_GET_CLIENT_INVOICE = "GET_CLIENT_INVOICE";
	private static final String XML_GET_CLIENT_CD_INVOICE = "GET_CLIENT_CD_INVOICE";
	/**
	 * These access keys are read in two different ways. The client checks need the first column to
	 * equal 1, while the user check only asks whether any row exists.
	 */
	private static final String XML_HAS_CLIENT_ACCESS = "HAS_CLIENT_ACCESS";
	private static final String XML_HAS_CLIENT_ACCESS_CD = "HAS_CLIENT_ACCESS_CD";
	private static final String XML_HAS_CLIENT_ACCESS_CD2 = "HAS_CLIENT_ACCESS_CD2";
	private static final String XML_HAS_USER_ACCESS = "HAS_USER_ACCESS";
	/**
	 * LAST_INVOICE_NUM and the two keys below it feed the methods that read one integer and return
	 * -1 when no row comes back.
	 */
	private static final String XML_LAST_INVOICE_NUM = "LAST_INVOICE_NUM";

	private static final String XML_GET_INVOICE_BY_NUM = "GET_INVOICE_BY_NUM";
	private static final String XML_GET_INVOICE_BY_SNUM = "GET_INVOICE_BY_SNUM";
	/**
	 * The key text is longer than the constant name, and invoice.xml must hold the longer text
	 * exactly as written.
	 */
	private static final String XML_GET_INVOICE_BY_SNUM_CG = "GET_INVOICE_BY_SNUM_SOLO_CAMERFACTURAGESTION";
	private static final String XML_GET_INVOICE_BY_SNUM_WITHOUT = "GET_INVOICE_BY_SNUM_WITHOUT";
	private static final String XML_GET_RECEIVED_INVOICE_BY_NUM = "GET_RECEIVED_INVOICE_BY_NUM";
	private static final String XML_GET_RECEIVED_INVOICE_BY_SNUM = "GET_RECEIVED_INVOICE_BY_SNUM";
	private static final String XML_GET_SENT_INVOICE_BY_SNUM = "GET_SENT_INVOICE_BY_SNUM";
	private static final String XML_GET_SENT_INVOICE_WITHOUT_SERIAL = "GET_SENT_INVOICE_WITHOUT_SERIAL";
	private static final String XML_GET_PREV_INV = "GET_PREV_INV";
	private static final String XML_GET_NEXT_INV = "GET_NEXT_INV";
	private static final String XML_GET_PREV_INV_WITH_SERIAL = "GET_PREV_INV_WITH_SERIAL";
	private static final String XML_GET_NEXT_INV_WITH_SERIAL = "GET_NEXT_INV_WITH_SERIAL";
	private static final String XML_GET_SEND_INVOICE_BY_CLIENT = "GET_SEND_INVOICE_BY_CLIENT";
	private static final String XML_LAST_INVOICE_NUM_BY_IDSERIAL = "LAST_INVOICE_NUM_BY_IDSERIAL";
	private static final String XML_LAST_INVOICE_NUM_WITHOUT_SERIAL = "LAST_INVOICE_NUM_WITHOUT_SERIAL";
	private static final String XML_GET_INVOICES_BY_SERIAL = "GET_INVOICES_BY_SERIAL";

	/**
	 * From here on, the provider keys usually take the provider id as an extra bound value. Where
	 * a method leaves it out, its own binding list shows this.
	 */
	private static final String XML_GET_NOT_SEND_INVOICE_PROVIDER = "GET_NOT_SEND_INVOICE_PROVIDER";
	private static final String XML_GET_SEND_INVOICE_PROVIDER = "GET_SEND_INVOICE_PROVIDER";

	private static final String XML_GET_INVOICE_BY_NUM_PROVIDER = "GET_INVOICE_BY_NUM_PROVIDER";
	private static final String XML_GET_INVOICE_BY_SNUM_PROVIDER = "GET_INVOICE_BY_SNUM_PROVIDER";
	private static final String XML_GET_PREV_INV_PROVIDER = "GET_PREV_INV_PROVIDER";
	private static final String XML_GET_PREV_INV_WITH_SERIAL_PROVIDER = "GET_PREV_INV_WITH_SERIAL_PROVIDER";
	private static final String XML_GET_NEXT_INV_PROVIDER = "GET_NEXT_INV_PROVIDER";
	private static final String XML_GET_NEXT_INV_WITH_SERIAL_PROVIDER = "GET_NEXT_INV_WITH_SERIAL_PROVIDER";
	private static final String XML_HAS_PROVIDER_ACCESS = "HAS_PROVIDER_ACCESS";
	private static final String XML_LAST_INVOICE_NUM_BY_IDSERIAL_PROVIDER = "LAST_INVOICE_NUM_BY_IDSERIAL_PROVIDER";
	private static final String XML_LAST_INVOICE_NUM_WITHOUT_SERIAL_PROVIDER = "LAST_INVOICE_NUM_WITHOUT_SERIAL_PROVIDER";
	private static final String XML_HAS_USER_ACCESS_PROVIDER = "HAS_USER_ACCESS_PROVIDER";
	
	//INICIO FILTROS 
	//FILTROS PROVIDER 
	private static final String XML_GET_FILTER_SEND_INV_PROVIDER = "GET_FILTER_SEND_INV_PROVIDER";
	private static final String XML_GET_RECTIFIED_INVOICE_PROVIDER = "GET_RECTIFIED_INVOICE_PROVIDER";
	private static final String XML_GET_RXD_INVOICE_PROVIDER = "GET_RXD_INVOICE_PROVIDER";
	private static final String XML_GET_FILTER_RECIBE_INV_PROVIDER = "GET_FILTER_RECIBE_INV_PROVIDER";
	

	/**
	 * The filter keys are passed to getDirectRecords together with a FilterDefinition, not with an
	 * Object[] of positional values.
	 */
	private static final String XML_GET_FILTER_NEW_INV = "GET_FILTER_NEW_INV";
	private static final String XML_GET_FILTER_NEW_INV_FG = "GET_FILTER_NEW_INV_FG";
	private static final String XML_GET_FILTER_SIGN_INV = "GET_FILTER_SIGN_INV";
	private static final String XML_GET_FILTER_SEND_INV = "GET_FILTER_SEND_INV";
	private static final String XML_GET_FILTER_RX_INV = "GET_FILTER_RX_INV";
	private static final String XML_GET_FILTER_ALL_INVOICE = "GET_FILTER_ALL_INVOICE";
	private static final String XML_GET_FILTER_ALL_INVOICE_PROVIDER = "GET_FILTER_ALL_INVOICE_PROVIDER";
	private static final String XML_GET_INVOICE_BY_ID_DOC = "GET_INVOICE_BY_ID_DOC";
	private static final String XML_GET_RECORDS_FOR_BACKUP = "GET_RECORDS_FOR_BACKUP";
	private static final String XML_GET_RXD_INVOICE_BY_FILENAME = "GET_RXD_INVOICE_BY_FILENAME";
	//FIN FILTROS

	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_UPD_RECORD_PROV = "UPD_RECORD_PROV";
	private static final String XML_UPD_RECORD_FG = "UPD_RECORD_FG";
	private static final String XML_UPD_RECORD_CENTER = "UPD_RECORD_CENTER";
	/**
	 * The key text DELETE_BY_IDINV differs from the constant name; deleteInvoice looks it up by
	 * this text.
	 */
	private static final String XML_DEL_RECORD = "DELETE_BY_IDINV";
	/**
	 * Used by setBaja, which binds a date first and the invoice id second.
	 */
	private static final String XML_SET_BAJA = "SET_BAJA";

	private static final String XML_UPD_RECTIFIED_NUMBER = "UPD_RECTIFIED_NUMBER";

	private static final String XML_GET_INVOICES_BY_SERIAL_PROV = "GET_INVOICES_BY_SERIAL_PROV";
	private static final String XML_GET_RECORD_BY_IDINSTANCIA_CIRCUITO_PROVIDER = "GET_RECORD_BY_IDINSTANCIA_CIRCUITO_PROVIDER";
	private static final String XML_GET_INVOICES_BY_CIF = "GET_INVOICES_BY_CIF";
	
	private static final String XML_UPDATE_INVOICE_IDANNOTATION_PROVIDER =  "UPDATE_INVOICE_IDANNOTATION_PROVIDER";
	private static final String XML_UPDATE_INVOICE_IDDOCVERSION_PROVIDER =  "UPDATE_INVOICE_IDDOCVERSION_PROVIDER";
	private static final String XML_ACEPTAR_INVOICE_PROVIDER_BY_IDDOCUMENT =  "ACEPTAR_INVOICE_PROVIDER_BY_IDDOCUMENT";
	private static final String XML_CANCELAR_INVOICE_PROVIDER_BY_IDDOCUMENT =  "CANCELAR_INVOICE_PROVIDER_BY_IDDOCUMENT";
	/**
	 * Read by getIdInvoiceByIdRectificativa, which takes the first column of the first row as an
	 * integer.
	 */
	private static final String XML_GET_IDINVOICE_BY_IDRECTIFICATIVA = "GET_IDINVOICE_BY_IDRECTIFICATIVA";
	private static final String XML_RESET_IDRECTIFICATIVA_BY_IDINVOICE = "RESET_IDRECTIFICATIVA_BY_IDINVOICE";
	private static final String XML_GET_RECORDS_BY_STATES_AND_DATERANGE_PROVIDER = "GET_RECORDS_BY_STATES_AND_DATERANGE_PROVIDER";
	private static final String XML_DELETE_INVOICE_BY_NUM_PROV_SERIAL = "DELETE_INVOICE_BY_NUM_PROV_SERIAL";
	private static final String XML_UPDATE_INVOICE_DATEANNOTATION_PROVIDER = "UPDATE_INVOICE_DATEANNOTATION_PROVIDER";
	
	private static final String XML_GET_FILTER_NEW_INV_PROVIDER = "GET_FILTER_NEW_INV_PROVIDER";
	
	/**
	 * The key text is spelled differently from the constant name. It must match invoice.xml
	 * exactly as written here.
	 */
	private static final String XML_AUTOINC_ID_FG = "AUTINC_ID_FG";
	/**
	 * Used only to build the resource name, so the statements file is always invoice.xml.
	 */
	private static final String TABLE_NAME = "invoice";

	/**
	 * Loads the statements for every XML_ key from invoice.xml, found on the classpath beside this
	 * class. Any failure, including a missing resource, is rethrown as DAOSysException with only
	 * the message kept.
	 */
	public InvoiceDAOGeneric(String pDatabase) throws DAOSysException {

		try{
			// insertRecord compares this value with "oracle" to choose how the next id is found,
			// so it has to be set before any insert runs.
			mDatabase = pDatabase;

			// A name without a leading slash resolves against this class's package. The file must
			// therefore sit in the same package directory on the classpath.
			InputStream is = InvoiceDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			// Every later method looks up its statement by key in what this call loads, so an
			// object is only usable once this call has succeeded.
			super.loadSQLStatements(is);

		}catch(Exception e){
			throw new DAOSysException(e.getMessage());
		}
	}

	/**
	 * Fetches one invoice by id through GET_INVOICE. getInvoiceById runs the same key with the
	 * same binding.
	 */
	public Invoice getRecord(Integer idInvoice) throws DAOSysException{
		Invoice doc;
		try {
			Object []	parameterValues = new Object[]{idInvoice};
			// The class name lets the inherited code build the row object, and the cast requires
			// that object to be an Invoice.
			doc = (Invoice)getGenericRecord(XML_GET_INVOICE,parameterValues,Invoice.class.getName());
		}
		catch (Exception exception) {
			// Every failure gets the "SQLException: " prefix, even a ClassCastException from the
			// cast above.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		return doc;
	}
	/**
	 * Takes the same single id as getRecord; only the statement key, GET_INVOICE_ALL, is
	 * different.
	 */
	public Invoice getRecordAll(Integer idInvoice) throws DAOSysException{
		Invoice doc;
		try {
			Object []	parameterValues = new Object[]{idInvoice};
			doc = (Invoice)getGenericRecord(XML_GET_INVOICE_ALL,parameterValues,Invoice.class.getName());
		}
		catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

		return doc;
	}
	
	/**
	 * idDoc is bound before idOrg, the reverse of getRecordByIdorgAndIddoc.
	 */
	public Invoice getInvoiceByIdDoc(Integer idDoc, Integer idOrg) throws DAOSysException{
		Invoice doc;
		try {
			Object []	parameterValues = new Object[]{idDoc,idOrg};
			doc = (Invoice)getGenericRecord(XML_GET_INVOICE_BY_ID_DOC,parameterValues,Invoice.class.getName());
		}
		catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

		return doc;
	}

	/**
	 * Looks the invoice up by its document id instead of its own id, with that id as the only
	 * bound value.
	 */
	public Invoice getRecordFromDocument(Integer idDocument) throws DAOSysException{
		Invoice doc;
		try {
			Object []	parameterValues = new Object[]{idDocument};
			doc = (Invoice)getGenericRecord(XML_GET_INVOICE_BY_DOC,parameterValues,Invoice.class.getName());
		}
		catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		return doc;
	}
	/**
	 * Same input as getRecordFromDocument. Which row counts as the last one for the document is
	 * decided by GET_INVOICE_BY_DOC_LAST.
	 */
	public Invoice getRecordFromDocumentLast(Integer idDocument) throws DAOSysException{
		Invoice doc;
		try {
			Object []	parameterValues = new Object[]{idDocument};
			doc = (Invoice)getGenericRecord(XML_GET_INVOICE_BY_DOC_LAST,parameterValues,Invoice.class.getName());
		}
		catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		
		return doc;
	}
	/**
	 * The organisation is bound first and the document second. The stack trace is printed before
	 * wrapping.
	 */
	public Invoice getRecordByIdorgAndIddoc(Integer idorganization, Integer iddocument) throws DAOSysException {
		Invoice rtn = null;
		Object[] parameterValues = null;

		try {
			parameterValues = new Object[] { idorganization, iddocument };
			rtn = (Invoice) getGenericRecord(XML_GET_RECORD_BY_IDORG_AND_IDDOC, parameterValues, Invoice.class.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			// Clearing the local reference does not affect the result: rtn is already assigned, or
			// an exception is already leaving the method.
			parameterValues = null;
		}
		return rtn;
	}

	/**
	 * Runs the inherited paged query and copies the Vector into a typed array. An empty result
	 * gives a zero-length array, not null.
	 */
	private Invoice[] getPageRecords(String idMethod, Object[] parameterValues) throws DAOSysException{

		// Calls the inherited three-argument overload and passes the class name, so the rows come
		// back as Invoice instances inside a raw Vector.
		Vector vecDocuments = super.getPageRecords(idMethod, parameterValues, Invoice.class.getName());
		Invoice invs[]  =  new Invoice[vecDocuments.size()];
		// The array is sized to match the Vector exactly, so toArray fills it in place and no
		// trailing null is written.
		vecDocuments.toArray(invs);
		return invs;

	}

	/**
	 * Lists new invoices for one organisation, with idOrg as the only bound value. Paging is
	 * handled by the inherited getPageRecords.
	 */
	public Invoice[] getNewInvoices(Integer idOrg) throws DAOSysException{

		try{
			Object []	parameterValues = new Object[]{idOrg};
			return getPageRecords(XML_GET_NEW_INVOICE, parameterValues);

		}catch(Exception e){
			// The trace is printed before wrapping, so the original stack is visible in the log
			// even though the new exception carries only the message.
			e.printStackTrace();
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Returns the first column of the first row of GET_NUM_NEW_INVOICE, or -1 when no row comes
	 * back. A SQL NULL in that column reads as 0 through getInt.
	 */
	public int getNumNewInvoices(Integer idOrg) throws DAOSysException{
		PreparedStatement 	statement = null;
		ResultSet 		resultSet = null;
		int num = -1;

		try {
			Object []	parameterValues = new Object[]{idOrg};
			// stablishConnection must come first, because buildSQLStatement on the next line takes
			// the dbConnection field that this call sets.
			stablishConnection();
			statement = buildSQLStatement(dbConnection,XML_GET_NUM_NEW_INVOICE,parameterValues);
			// The query returns a single count row. Only its first column is read below.
			resultSet = statement.executeQuery();
			// first() needs a scrollable result set. On a forward-only one, JDBC throws
			// SQLException, which is wrapped as DAOSysException below.
			if(resultSet.first()) {
				num = resultSet.getInt(1);
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException ("SQLException: " + exception.getMessage());
		}

		finally {
			// Runs whether the query succeeds or fails, so the connection is never left open by
			// this method.
			closeAll(dbConnection,statement,resultSet);
		}
		return num;		

	}

	/**
	 * Same contract as getNumNewInvoices for the sign count: -1 only when no row comes back.
	 */
	public int getNumSignInvoices(Integer idOrg) throws DAOSysException{
		// Mirrors getNumNewInvoices step for step; only the statement key differs.
		PreparedStatement 	statement = null;
		ResultSet 		resultSet = null;
		int num = -1;

		try {
			Object []	parameterValues = new Object[]{idOrg};
			stablishConnection();
			statement = buildSQLStatement(dbConnection,XML_GET_NUM_SIGN_INVOICE,parameterValues);
			resultSet = statement.executeQuery();
			// As in getNumNewInvoices, first() depends on buildSQLStatement returning a scrollable
			// result set.
			if(resultSet.first()) {
				num = resultSet.getInt(1);
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException ("SQLException: " + exception.getMessage());
		}

		finally {
			// Closes the connection on both the success path and the failure path.
			closeAll(dbConnection,statement,resultSet);
		}
		return num;		

	}
	/**
	 * Lists invoices waiting for signature for one organisation through GET_SIGN_INVOICE.
	 */
	public Invoice[] getSignInvoices(Integer idOrg) throws DAOSysException{

		try{
			Object []	parameterValues = new Object[]{idOrg};
			return getPageRecords(XML_GET_SIGN_INVOICE, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Lists every invoice of one organisation through GET_ALL_INVOICE, with idOrg as the only
	 * value.
	 */
	public Invoice[] getAllInvoices(Integer idOrg) throws DAOSysException{

		try{
			Object []	parameterValues = new Object[]{idOrg};
			return getPageRecords(XML_GET_ALL_INVOICE, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * idOrg is bound before cif.
	 */
	public Invoice[] getAllInvoicesByClient(Integer idOrg, String cif) throws DAOSysException{

		try{
			Object []	parameterValues = new Object[]{idOrg,cif};
			return getPageRecords(XML_GET_ALL_INVOICE_BY_CLIENT, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Uses the same statement and inputs as getRecord.
	 */
	public Invoice getInvoiceById(Integer idInvoice) throws DAOSysException{

		Invoice doc;
		try {
			Object []	parameterValues = new Object[]{idInvoice};
			doc = (Invoice)getGenericRecord(XML_GET_INVOICE,parameterValues,Invoice.class.getName());

		}
		catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		return doc;
	}
	/**
	 * Lists sent invoices of one organisation, with the same single binding as getNewInvoices.
	 */
	public Invoice[] getSendInvoices(Integer idOrg) throws DAOSysException{

		try{
			Object []	parameterValues = new Object[]{idOrg};
			return getPageRecords(XML_GET_SEND_INVOICE, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Here the CIF is bound before the organisation, the reverse of getAllInvoicesByClient. The
	 * order follows the statement's placeholders.
	 */
	public Invoice[] getSendInvoicesByClient(String clicif, Integer idorg)throws DAOSysException{

		try{
			Object []	parameterValues = new Object[]{clicif, idorg};
			return getPageRecords(XML_GET_SEND_INVOICE_BY_CLIENT, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}
	}
	/**
	 * Binds idOrg and then the file name. Matching on the name is done entirely by
	 * GET_RXD_INVOICE_BY_FILENAME.
	 */
	public Invoice[] getReceivedInvoicesByFileName(Integer idOrg, String filename) throws DAOSysException{
		Object []	parameterValues = null;

		try{
			parameterValues = new Object[]{idOrg,filename};
			return getPageRecords(XML_GET_RXD_INVOICE_BY_FILENAME, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}finally{
			// Clearing the local array in finally does not change what the try block returns.
			parameterValues = null;
		}

	}

	/**
	 * Uses the same key and the same two values as getNotSendInvoicesProvider, so both methods
	 * give the same rows for the same arguments.
	 */
	public Invoice[] getNewInvoicesProvider(Integer idOrg, Integer idprovider) throws DAOSysException{
		try{
			Object []	parameterValues = new Object[]{idOrg,idprovider};
			return getPageRecords(XML_GET_NOT_SEND_INVOICE_PROVIDER, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}
	}
	/**
	 * Sent invoices for an organisation and provider, bound in that order.
	 */
	public Invoice[] getSendInvoicesProvider(Integer idOrg, Integer idprovider) throws DAOSysException{
		try{
			Object []	parameterValues = new Object[]{idOrg,idprovider};
			return getPageRecords(XML_GET_SEND_INVOICE_PROVIDER, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}
	}
	/**
	 * Rectified invoices for an organisation and provider, bound with idOrg first.
	 */
	public Invoice[] getRectifiedInvoicesProvider(Integer idOrg, Integer idprovider) throws DAOSysException{
		try{
			Object []	parameterValues = new Object[]{idOrg,idprovider};
			return getPageRecords(XML_GET_RECTIFIED_INVOICE_PROVIDER, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}
	}

	
	/**
	 * Not-yet-sent invoices for one organisation; the provider variant below adds the provider id
	 * as a second value.
	 */
	public Invoice[] getNotSendInvoices(Integer idOrg) throws DAOSysException{

		try{
			Object []	parameterValues = new Object[]{idOrg};
			return getPageRecords(XML_GET_NOT_SEND_INVOICE, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	public Invoice[] getNotSendInvoicesProvider(Integer idOrg, Integer idprovider) throws DAOSysException{

		try{
			Object []	parameterValues = new Object[]{idOrg,idprovider};
			return getPageRecords(XML_GET_NOT_SEND_INVOICE_PROVIDER, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * The single value is the receiving (client) organisation, not the issuing one.
	 */
	public Invoice[] getRxdInvoices(Integer idClientOrg) throws DAOSysException{

		try{
			Object []	parameterValues = new Object[]{idClientOrg};
			return getPageRecords(XML_GET_RXD_INVOICE, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	/**
	 * Same single binding as getRxdInvoices, through the provider key GET_RXD_INVOICE_PROVIDER.
	 */
	public Invoice[] getRxdInvoicesProvider(Integer idClientOrg) throws DAOSysException{

		try{
			Object []	parameterValues = new Object[]{idClientOrg};
			return getPageRecords(XML_GET_RXD_INVOICE_PROVIDER, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Received invoices filtered only by provider id, with no organisation bound.
	 */
	public Invoice[] getRxdInvoicesByIdProvider(Integer idProvider) throws DAOSysException{

		try{
			Object []	parameterValues = new Object[]{idProvider};
			return getPageRecords(XML_GET_RXD_INVOICE_BY_IDPROVIDER, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Binds a client account id, which is a different key from the organisation ids used
	 * elsewhere.
	 */
	public Invoice[] getClientInvoices(Integer idClientAccount) throws DAOSysException{
		try{
			Object []	parameterValues = new Object[]{idClientAccount};
			return getPageRecords(XML_GET_CLIENT_INVOICE, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * The contact id is bound twice because GET_CLIENT_CD_INVOICE is called with two values here.
	 */
	public Invoice[] getClientCDInvoices(Integer icontact) throws DAOSysException{
		try{
			Object []	parameterValues = new Object[]{icontact,icontact};
			return getPageRecords(XML_GET_CLIENT_CD_INVOICE, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	/**
	 * Binds the guid to both places of the statement key used by the Integer overload.
	 */
	public Invoice[] getClientCDInvoices(String guid) throws DAOSysException{
		try{
			Object []	parameterValues = new Object[]{guid, guid};
			return getPageRecords(XML_GET_CLIENT_CD_INVOICE, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Returns true when at least one invoice has this CIF. A null cif gives false without touching
	 * the database. Query errors are not caught here and reach the caller as DAOSysException.
	 */
	public boolean getInvoicesByCIF(String cif)
	{
		if(cif != null){
			Object []	parameterValues = new Object[]{cif};
			// Only the length is used, yet every row on the page is still built into an Invoice.
			Invoice[] inv = getPageRecords(XML_GET_INVOICES_BY_CIF, parameterValues);
			// getPageRecords always returns an array, so in practice the length test is the one
			// that decides.
			if(inv == null || inv.length == 0)
				return false;
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * There is no throws clause, yet this method throws DAOSysException. That exception type must
	 * therefore be unchecked, and callers are not forced to handle it.
	 */
	public Invoice[] getInvoicesForBackup(FilterDefinition f)
	{
		Vector vec = null;
		try {
			vec = super.getDirectRecords(XML_GET_RECORDS_FOR_BACKUP, f, Invoice.class.getName());
			// A null Vector here would throw NullPointerException. That exception is caught below
			// and wrapped like any other failure.
			Invoice rtn [] = new Invoice[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} 
	}
	/**
	 * A null year becomes the current year from a default-zone Calendar. The same call made either
	 * side of the turn of the year can therefore return different rows.
	 */
	public Invoice[] getInvoiceByNumber(String iNum, Integer idOrg, Integer year) throws DAOSysException{

		try{
			// Example: with year null, the values bound are iNum, idOrg and the year read from the
			// calendar at call time, so ("15", 3, null) is sent as "15", 3 and that year.
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum,idOrg,year};
			return getPageRecords(XML_GET_INVOICE_BY_NUM, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Same defaulting of year, with the serial bound last.
	 */
	public Invoice[] getInvoiceByNumber(String iNum, Integer idOrg, Integer year, String serial) throws DAOSysException{

		try{
			// The same defaulting is repeated in each year-taking method, so each one reads the
			// calendar itself.
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum,idOrg,year,serial};
			return getPageRecords(XML_GET_INVOICE_BY_SNUM, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Binds the same four values in the same order as the serial overload of getInvoiceByNumber;
	 * only GET_INVOICE_BY_SNUM_CG differs.
	 */
	public Invoice[] getInvoiceByNumberCG(String iNum, Integer idOrg, Integer year, String serial) throws DAOSysException{

		try{
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum,idOrg,year,serial};
			return getPageRecords(XML_GET_INVOICE_BY_SNUM_CG, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Same four values again, run against GET_INVOICE_BY_SNUM_WITHOUT.
	 */
	public Invoice[] getInvoiceByNumberWithout(String iNum, Integer idOrg, Integer year, String serial) throws DAOSysException{

		try{
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum,idOrg,year,serial};
			return getPageRecords(XML_GET_INVOICE_BY_SNUM_WITHOUT, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	/**
	 * Received invoices by number. The cif is bound last, after idOrg and year.
	 */
	public Invoice[] getReceivedInvoiceByNumber(String iNum, Integer idOrg, Integer year, String cif) throws DAOSysException{
		Invoice [] rtn = null;
		Object[] parameterValues = null;
		try {
			// Autoboxing gives the same Integer value that new Integer gives in the other methods.
			if (year == null) year = Calendar.getInstance().get(Calendar.YEAR);
			parameterValues = new Object[]{iNum,idOrg,year,cif};
			rtn = getPageRecords(XML_GET_RECEIVED_INVOICE_BY_NUM, parameterValues);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}finally{
			parameterValues = null;
		}
		return rtn;
	}
	/**
	 * The serial sits between year and cif in the bound order.
	 */
	public Invoice[] getReceivedInvoiceByNumber(String iNum, Integer idOrg, Integer year,String serial, String cif) throws DAOSysException{
		Invoice [] rtn = null;
		Object[] parameterValues = null;
		try {
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			parameterValues = new Object[]{iNum,idOrg,year,serial,cif};
			rtn = getPageRecords(XML_GET_RECEIVED_INVOICE_BY_SNUM, parameterValues);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}finally{
			parameterValues = null;
		}
		return rtn;
	}
	/**
	 * Sent invoices without a serial. The bound order is iNum, idOrg, year, cif.
	 */
	public Invoice[] getSentInvoiceByNumber(String iNum, Integer idOrg, Integer year, String cif) throws DAOSysException{
		Invoice [] rtn = null;
		Object[] parameterValues = null;
		try {
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			parameterValues = new Object[]{iNum,idOrg,year,cif};
			rtn = getPageRecords(XML_GET_SENT_INVOICE_WITHOUT_SERIAL, parameterValues);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}finally{
			parameterValues = null;
		}
		return rtn;
	}
	/**
	 * Bound order is iNum, idOrg, year, serial, cif. This matches the serial overload of
	 * getReceivedInvoiceByNumber but uses the sent key.
	 */
	public Invoice[] getSentInvoiceByNumberSerial(String iNum, Integer idOrg, Integer year,String serial, String cif) throws DAOSysException{
		Invoice [] rtn = null;
		Object[] parameterValues = null;
		try {
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			parameterValues = new Object[]{iNum,idOrg,year, serial, cif};
			rtn = getPageRecords(XML_GET_SENT_INVOICE_BY_SNUM, parameterValues);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}finally{
			parameterValues = null;
		}
		return rtn;
	}
	
	/**
	 * serial is bound before idOrg, the reverse of most methods here, which put the organisation
	 * first.
	 */
	public Invoice[] getInvoicesBySerial(String serial, Integer idOrg)throws DAOSysException{
		try{ 
			Object []	parameterValues = new Object[]{serial,idOrg};
			return getPageRecords(XML_GET_INVOICES_BY_SERIAL, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	/**
	 * Binds serial and idOrg only.
	 */
	public Invoice[] getInvoicesBySerialProv(String serial, Integer idOrg,Integer idProv)throws DAOSysException{
		try{ 
			Object []	parameterValues = new Object[]{serial,idOrg};
			return getPageRecords(XML_GET_INVOICES_BY_SERIAL_PROV, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	/**
	 * Same shape as getInvoiceByNumber, with the provider id bound fourth where the serial
	 * overload puts the serial.
	 */
	public Invoice[] getInvoiceProviderByNumber(String iNum, Integer idOrg, Integer year, Integer idprovider) throws DAOSysException{

		try{
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum,idOrg,year,idprovider};
			return getPageRecords(XML_GET_INVOICE_BY_NUM_PROVIDER, parameterValues);

		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * iNum is an Integer here, unlike the String number taken by getInvoiceByNumber. Which invoice
	 * counts as previous is defined by GET_PREV_INV.
	 */
	public Invoice[] getPreviousInv(Integer iNum, Integer idOrg, Integer year) throws DAOSysException{
		try{ 	
			// Example: getPreviousInv(20, 3, null) binds 20, 3 and the current year. Rows on the
			// far side of the turn of the year are therefore not compared.
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum, idOrg, year};
			return getPageRecords(XML_GET_PREV_INV, parameterValues);
		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	/**
	 * Same inputs and year defaulting as getPreviousInv, using GET_NEXT_INV.
	 */
	public Invoice[] getNextInv(Integer iNum, Integer idOrg, Integer year) throws DAOSysException{
		try{ 
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum, idOrg, year};
			return getPageRecords(XML_GET_NEXT_INV, parameterValues);
		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	/**
	 * The serial goes fourth, after iNum, idOrg and year.
	 */
	public Invoice[] getPreviousInvWithSerial(Integer iNum, Integer idOrg, Integer year, String serial) throws DAOSysException{
		try{ 	
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum,idOrg,year,serial};
			return getPageRecords(XML_GET_PREV_INV_WITH_SERIAL, parameterValues);
		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	/**
	 * Same four values as getPreviousInvWithSerial, run through GET_NEXT_INV_WITH_SERIAL.
	 */
	public Invoice[] getNextInvWithSerial(Integer iNum, Integer idOrg, Integer year,String serial) throws DAOSysException{
		try{ 	
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum,idOrg,year,serial};
			return getPageRecords(XML_GET_NEXT_INV_WITH_SERIAL, parameterValues);
		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Returns true only when the first column of the first row is exactly 1. No row, 0, or any
	 * other value such as 2 gives false.
	 */
	public boolean hasClientAccess(Integer idAccount, Integer idDoc) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		boolean resultado = false;
		try {
			Object []	parameterValues = new Object[]{idAccount,idDoc};
			stablishConnection();
			// The statement must return the check as a number in its first column; a boolean or
			// text column would not give 1 through getInt.
			statement = buildSQLStatement(dbConnection,XML_HAS_CLIENT_ACCESS,parameterValues);
			resultSet = statement.executeQuery();
			if(resultSet.first()){
				int res = resultSet.getInt(1);
				if (res == 1){
					resultado = true; 
				}
			}
		}
		catch(SQLException e) {
			// The prefix tells SQL failures ("SQLException: ") apart from others ("Exception: ")
			// in the message the caller receives.
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}
		catch(Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}
		finally {
			// Closing here also covers the path where first() finds no row and the method returns
			// false.
			closeAll(dbConnection,statement,resultSet);
		}

		return resultado;
	}

	/**
	 * Binds idcontact twice and then idDoc, filling three placeholders. HAS_CLIENT_ACCESS_CD2
	 * takes the contact only once.
	 */
	public boolean hasClientAccessCD(Integer idcontact, Integer idDoc) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		boolean resultado = false;
		try {
			Object []	parameterValues = new Object[]{idcontact,idcontact,idDoc};
			stablishConnection();
			statement = buildSQLStatement(dbConnection,XML_HAS_CLIENT_ACCESS_CD,parameterValues);
			resultSet = statement.executeQuery();
			if(resultSet.first()){
				int res = resultSet.getInt(1);
				if (res == 1){
					resultado = true; 
				}
			}
		}
		catch(SQLException e) {
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}
		catch(Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}
		finally {
			closeAll(dbConnection,statement,resultSet);
		}

		return resultado;
	}
	/**
	 * Same exactly-1 rule as hasClientAccess, with the contact and the document each bound once.
	 */
	public boolean hasClientAccessCD2(Integer idcontact, Integer idDoc) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = null;
		boolean resultado = false;
		try {
			parameterValues = new Object[]{idcontact,idDoc};
			stablishConnection();
			statement = buildSQLStatement(dbConnection,XML_HAS_CLIENT_ACCESS_CD2,parameterValues);
			resultSet = statement.executeQuery();
			if(resultSet.first()){
				int res = resultSet.getInt(1);
				if (res == 1){
					resultado = true; 
				}
			}
		}
		catch(SQLException e) {
			throw new DAOSysException ("SQLException: " + e.getMessage());
		}
		catch(Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}
		finally {
			closeAll(dbConnection,statement,resultSet);
			// Clearing the array after closeAll does not affect the returned flag.
			parameterValues = null;
		}

		return resultado;
	}

	/**
	 * Returns true when HAS_USER_ACCESS finds any row. hasClientAccess, by contrast, needs a value
	 * of exactly 1.
	 */
	public boolean hasUserAccess(Integer idUser, Integer idDoc) throws DAOSysException{
		try {
			Object []	parameterValues = new Object[]{idUser,idDoc};
			return super.hasSomeRecord(XML_HAS_USER_ACCESS, parameterValues);
		}
		catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Same any-row rule as hasUserAccess, through the provider key.
	 */
	public boolean hasUserAccessProvider(Integer idUser, Integer idDoc) throws DAOSysException{
		try {
			Object []	parameterValues = new Object[]{idUser,idDoc};
			return super.hasSomeRecord(XML_HAS_USER_ACCESS_PROVIDER, parameterValues);
		}
		catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}
	}

	/**
	 * Returns the first column of LAST_INVOICE_NUM for the organisation and year, or -1 when no
	 * row comes back. A NULL in that row reads as 0.
	 */
	public int getLastInvoiceNumber(Integer idOrg, Integer year) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{idOrg, year};
			stablishConnection();
			statement = buildSQLStatement(dbConnection,XML_LAST_INVOICE_NUM,parameterValues);
			resultSet = statement.executeQuery();
			int res;
			// Example: a first row holding 41 returns 41, and an empty result returns -1.
			if(resultSet.first()){
				res = resultSet.getInt(1);
			}else{
				res = -1;
			}
			// Returning from inside try still runs the finally block, so the connection is closed
			// before the caller sees the number.
			return res;
		} catch(Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}

	}

	/**
	 * Same -1 and NULL-as-0 rules as the two-argument overload, through
	 * LAST_INVOICE_NUM_BY_IDSERIAL.
	 */
	public int getLastInvoiceNumber(Integer idOrg, Integer year, String serie) throws DAOSysException{
		ResultSet 		resultSet = null;
		PreparedStatement 	statement = null;

		try {
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			// serie is bound first, before idOrg and year, unlike the two-argument overload.
			Object []	parameterValues = new Object[]{serie, idOrg, year};
			stablishConnection();
			statement = buildSQLStatement(dbConnection,XML_LAST_INVOICE_NUM_BY_IDSERIAL,parameterValues);
			resultSet = statement.executeQuery();
			int res;
			if(resultSet.first()){
				res = resultSet.getInt(1);
			}else{
				res = -1;
			}
			return res;
		} catch(Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}

	}
	
	/**
	 * Same -1 rule, using the statement for invoices without a serial.
	 */
	public int getLastInvoiceNumberWithoutSerial(Integer idOrg, Integer year) throws DAOSysException{
		ResultSet 		resultSet = null;
		PreparedStatement 	statement = null;

		try {
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{idOrg, year};
			stablishConnection();
			statement = buildSQLStatement(dbConnection,XML_LAST_INVOICE_NUM_WITHOUT_SERIAL,parameterValues);
			resultSet = statement.executeQuery();
			int res;
			if(resultSet.first()){
				res = resultSet.getInt(1);
			}else{
				res = -1;
			}
			return res;
		} catch(Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}

	}

	/**
	 * Assigns a fresh idinvoice, then inserts the model. On success it returns the same model with
	 * its id set. On a non-SQL failure it rolls back and returns null. An SQLException is rethrown
	 * as DAOSysException. The connection is closed in every case.
	 */
	public Invoice insertRecord(Invoice model) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] trimmedParameterValues = null;

		try{
			// The id lookup below runs on the dbConnection field as it stands, so the connection
			// has to be opened before the branch.
			stablishConnection();
			// mDatabase must be non-null here. "oracle" uses the local id query; any other value
			// uses the inherited lookup keyed by the class name.
			if (!mDatabase.equals("oracle")){
				model.setFieldValue("idinvoice",getMAXRecord(Invoice.class.getName()));
			}else{
				model.setFieldValue("idinvoice",getMAXRecord());
			}

			// The id is set before the values are read so that it is among the bound parameters.
			Object[]	parameterValues = model.getParameterValues();

			// without the serial column the last parameter is left out
			if (super.columnExist("INVOICE", "INVOICESERIAL")){
				// columnExist is checked on every insert, so one build of this class serves
				// schemas both with and without the serial column.
				statement = buildSQLStatement(dbConnection,XML_INS_RECORD_ALL,parameterValues);
			}else{
				// Example: with 12 values only the first 11 are bound. INS_RECORD must therefore
				// have one placeholder fewer than INS_RECORD_ALL.
				trimmedParameterValues = new Object[parameterValues.length-1];
				System.arraycopy(parameterValues, 0, trimmedParameterValues, 0, parameterValues.length-1);
				statement = buildSQLStatement(dbConnection,XML_INS_RECORD,trimmedParameterValues);
			}
			// The boolean from execute is not read. Success is judged only by the absence of an
			// exception.
			statement.execute();
		}catch (SQLException exception) {
			// This path rethrows without calling rollback; only the generic branch below rolls
			// back.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}catch (Exception ex) {
			// Failure reaches the caller as a null return, not as an exception.
			model = null;
			ex.printStackTrace();
			// rollback runs before the finally block closes the connection, so it works on the
			// same connection the insert used.
			super.rollback();
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}
		return model;
	}

	/**
	 * Inserts with an explicit 11-value list whose order must match the placeholders of
	 * INS_RECORD_FG. Failure handling follows insertRecord.
	 */
	public Invoice insertRecordFG(Invoice model) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] trimmedParameterValues = null;

		try{
			stablishConnection();

			// The id is taken before the values are filled, so index 0 holds the new id.
			model.setId(getMAXRecord());
			Object[]	parameterValues = new Object[11];
							
			parameterValues[0]  = model.getId();
			parameterValues[1]  = model.getIdDocument();
			parameterValues[2]  = model.getInvoiceState();
			parameterValues[3]  = model.getIdOrganization();
			parameterValues[4]  = model.getCIF();
			parameterValues[5]  = model.getInvoiceYear();
			parameterValues[6]  = model.getInvoiceNum();
			parameterValues[7]  = model.getInvoiceDate();
			parameterValues[8]  = model.getSerialNumber();
			parameterValues[9]  = model.getDueDate();
			parameterValues[10] = model.getTotalAmmount();

			if (super.columnExist("invoice", "invoiceSerial")){
				// With the serial column present, all 11 values go to INS_RECORD_FG.
				statement = buildSQLStatement(dbConnection,XML_INS_RECORD_FG,parameterValues);
			}else{
				// Without the column, the element at index 10, the total amount, is dropped. The
				// remaining 10 values are bound to INS_RECORD.
				trimmedParameterValues = new Object[parameterValues.length-1];
				System.arraycopy(parameterValues, 0, trimmedParameterValues, 0, parameterValues.length-1);
				statement = buildSQLStatement(dbConnection,XML_INS_RECORD,trimmedParameterValues);
			}
			// A DAOSysException from getMAXRecord earlier in the try lands in the generic branch
			// below, giving a null return, not a thrown error.
			statement.execute();
		}catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}catch (Exception ex) {
			model = null;
			ex.printStackTrace();
			super.rollback();
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}
		return model;
	}
	/**
	 * Inserts like insertRecord but always through INS_RECORD_ALL, with no column check. Element
	 * 10 of the model's value list is replaced by the invoice centre before binding.
	 */
	public Invoice ºInvoiceCenter(Invoice model) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] trimmedParameterValues = null;

		try{
			stablishConnection();

			// Unlike insertRecord, the id here always comes from the local lookup, whatever
			// mDatabase holds.
			model.setId(getMAXRecord());
			Object[]	parameterValues = model.getParameterValues();

			// Needs at least 11 values. A shorter array throws ArrayIndexOutOfBoundsException,
			// which the generic catch turns into a rollback and a null return.
			parameterValues[10] = model.getInvoiceCenter();


			statement = buildSQLStatement(dbConnection,XML_INS_RECORD_ALL,parameterValues);

			statement.execute();
		}catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());

		}catch (Exception ex) {
			model = null;
			ex.printStackTrace();
			super.rollback();
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}
		return model;
	}

	/**
	 * The provider id is bound last, after iNum, idOrg and year.
	 */
	public Invoice[] getPreviousInvProvider(Integer iNum, Integer idOrg, Integer year,Integer idprovider) throws DAOSysException{
		try{ 	
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum,idOrg,year,idprovider};
			return getPageRecords(XML_GET_PREV_INV_PROVIDER, parameterValues);
		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * serial is fifth-to-last... bound fourth, and idprovider fifth, after iNum, idOrg and year.
	 */
	public Invoice[] getPreviousInvWithSerialProvider(Integer iNum, Integer idOrg, Integer year, String serial,Integer idprovider) throws DAOSysException{
		try{ 	
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum,idOrg,year,serial,idprovider};
			return getPageRecords(XML_GET_PREV_INV_WITH_SERIAL_PROVIDER, parameterValues);
		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Binds iNum, idOrg and year only.
	 */
	public Invoice[] getNextInvProvider(Integer iNum, Integer idOrg, Integer year,Integer idprovider) throws DAOSysException{
		try{ 
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum,idOrg,year};
			return getPageRecords(XML_GET_NEXT_INV_PROVIDER, parameterValues);
		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Binds five values, with idprovider last, through the serial provider key.
	 */
	public Invoice[] getNextInvWithSerialProvider(Integer iNum, Integer idOrg, Integer year,String serial,Integer idprovider) throws DAOSysException{
		try{ 	
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum,idOrg,year,serial,idprovider};
			return getPageRecords(XML_GET_NEXT_INV_WITH_SERIAL_PROVIDER, parameterValues);
		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Takes a String number, like getInvoiceByNumber. Bound order is iNum, idOrg, year, serial,
	 * idprovider.
	 */
	public Invoice[] getInvoiceByNumberProvider(String iNum, Integer idOrg, Integer year,String serial, Integer idprovider) throws DAOSysException{
		try{ 
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{iNum,idOrg,year,serial, idprovider};
			return getPageRecords(XML_GET_INVOICE_BY_SNUM_PROVIDER, parameterValues);
		}catch(Exception e){
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
		
	/**
	 * Returns true when HAS_PROVIDER_ACCESS finds any row for provider, organisation and document,
	 * bound in that order.
	 */
	public boolean hasProviderAccess(Integer idprovider,Integer idorg, Integer idDoc) throws DAOSysException{
		try {
			Object []	parameterValues = new Object[]{idprovider,idorg,idDoc};
			return super.hasSomeRecord(XML_HAS_PROVIDER_ACCESS, parameterValues);
		}
		catch (Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Same -1 rule as getLastInvoiceNumber. serie is bound first and idprovider last.
	 */
	public int getLastInvoiceNumberProvider(Integer idOrg, Integer year,String serie, Integer idprovider) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{serie, idOrg, year,idprovider};
			stablishConnection();
			statement = buildSQLStatement(dbConnection,XML_LAST_INVOICE_NUM_BY_IDSERIAL_PROVIDER,parameterValues);
			resultSet = statement.executeQuery();
			int res;
			if(resultSet.first()){
				res = resultSet.getInt(1);
			}else{
				res = -1;
			}
			return res;
		} catch(Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}
	}
	
	/**
	 * Provider variant of getLastInvoiceNumberWithoutSerial, bound as idOrg, year, idprovider,
	 * with the same -1 rule.
	 */
	public int getLastInvoiceNumberWithoutSerialProvider(Integer idOrg, Integer year, Integer idprovider) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			if (year == null) year = new Integer(Calendar.getInstance().get(Calendar.YEAR));
			Object []	parameterValues = new Object[]{idOrg, year, idprovider};
			stablishConnection();
			statement = buildSQLStatement(dbConnection,XML_LAST_INVOICE_NUM_WITHOUT_SERIAL_PROVIDER,parameterValues);
			resultSet = statement.executeQuery();
			int res;
			if(resultSet.first()){
				res = resultSet.getInt(1);
			}else{
				res = -1;
			}
			return res;
		} catch(Exception e) {
			throw new DAOSysException("Exception: " + e.getMessage());
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}

	}
	
	
	
	/**
	 * Returns the next invoice id from AUTINC_ID_FG, never below 1. A result of 0 and an empty
	 * result both give 1. This method uses dbConnection as it stands and closes only its own
	 * statement and result set. The caller must therefore have called stablishConnection first,
	 * and the connection stays open for the insert that follows.
	 */
	private Integer getMAXRecord(){

		ResultSet 		resultSet = null;
		PreparedStatement 	statement = null;

		try {

			// No parameter values are passed, so the statement is run exactly as loaded.
			statement = buildSQLStatement(dbConnection,XML_AUTOINC_ID_FG, null);
			resultSet = statement.executeQuery();
			if(resultSet.first()) {
				int resultado =  resultSet.getInt(1);
				// A 0 here also covers a SQL NULL, which getInt reads as 0. Numbering then starts
				// at 1.
				if (resultado == 0) resultado = 1;

				return new Integer(resultado);
			}else{
				return new Integer(1);
			}
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			// The connection is left open here because the caller's insert runs on it afterwards.
			closeAll(statement,resultSet);
		}

	}
	
	/**
	 * Updates the state of the invoice tied to a document, not to an invoice id. state is bound
	 * first, idDocument second. Only SQLException is wrapped; other runtime exceptions pass
	 * through. The connection is closed either way.
	 */
	public void updateInvoiceState(Integer idDocument,String state)throws DAOSysException{
		Object[] parameterValues =  null;
		PreparedStatement 	statement = null;

		try {
			stablishConnection();

			parameterValues = new Object[]{state,idDocument};
			// The statement is built and run on the connection opened just above.
			statement = buildSQLStatement(dbConnection,XML_UPD_INVOICE_STATE,parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			// No result set exists for an update, so null is passed in its place.
			closeAll(dbConnection, statement, null);
			parameterValues = null;
		}		
	}
	/**
	 * The circuit instance id is bound before idDocument, which is the key.
	 */
	public void updateInvoiceIdInstanciaCircuitoByIdDocumentProvider(Integer idDocument,Integer IdInstanciaCircuito)throws DAOSysException{
		Object[] parameterValues =  null;
		PreparedStatement 	statement = null;

		try {
			stablishConnection();

			parameterValues = new Object[]{IdInstanciaCircuito,idDocument};
			statement = buildSQLStatement(dbConnection,XML_UPDATE_INVOICE_IDINSTANCIA_CIRCUITO_PROVIDER,parameterValues);
			// The number of affected rows is not checked; a document with no invoice row completes
			// silently.
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, null);
			parameterValues = null;
		}		
	}
	/**
	 * idDocument is bound last, after the centre code and the two circuit ids.
	 */
	public void updateInoviceCentreByIdDocumentProvider(Integer idDocument, String codeCentre, Integer idCircuitoCentre, Integer idOrgCircuitoCentre)throws DAOSysException{
		Object[] parameterValues =  null;
		PreparedStatement 	statement = null;

		try {
			stablishConnection();

			parameterValues = new Object[]{codeCentre, idCircuitoCentre, idOrgCircuitoCentre, idDocument};
			statement = buildSQLStatement(dbConnection,XML_UPDATE_INVOICE_CENTRE_PROVIDER,parameterValues);
			// Four values, with the key last. A mismatch in placeholder count would only show up
			// at execution.
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, null);
			parameterValues = null;
		}		
	}
	/**
	 * idAnnotation first, idDocument last as the key.
	 */
	public void updateInoviceIdAnnotationByIdDocumentProvider(Integer idDocument, Integer idAnnotation)throws DAOSysException{
		Object[] parameterValues =  null;
		PreparedStatement 	statement = null;

		try {
			stablishConnection();

			parameterValues = new Object[]{idAnnotation,idDocument};
			statement = buildSQLStatement(dbConnection,XML_UPDATE_INVOICE_IDANNOTATION_PROVIDER,parameterValues);
			// Like the other update-by-document methods, only SQLException is wrapped.
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, null);
			parameterValues = null;
		}		
	}
	/**
	 * The registration date is bound before idDocument.
	 */
	public void updateInoviceDateAnnotationByIdDocumentProvider(Integer idDocument, Date fechaRegistro)throws DAOSysException{
		Object[] parameterValues =  null;
		PreparedStatement 	statement = null;

		try {
			stablishConnection();

			parameterValues = new Object[]{fechaRegistro, idDocument};
			statement = buildSQLStatement(dbConnection,XML_UPDATE_INVOICE_DATEANNOTATION_PROVIDER,parameterValues);
			// The Date is passed as a java.util.Date; how it is bound to the column is left to
			// buildSQLStatement.
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, null);
			parameterValues = null;
		}		
	}
	/**
	 * The version id is a String, bound before idDocument.
	 */
	public void updateInoviceIdDocumentversionByIdDocumentProvider(Integer idDocument,String idDocversion)throws DAOSysException{
		Object[] parameterValues =  null;
		PreparedStatement 	statement = null;

		try {
			stablishConnection();

			parameterValues = new Object[]{idDocversion,idDocument};
			statement = buildSQLStatement(dbConnection,XML_UPDATE_INVOICE_IDDOCVERSION_PROVIDER,parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, null);
			parameterValues = null;
		}		
	}
	//INICIO FILTROS 
	public Invoice[] getFilteredNewInvoices(FilterDefinition f){
		Invoice [] invs = null;
		Vector vecIvoices = null;
			try{
				// The caller's FilterDefinition is handed over as it is, so the caller is
				// responsible for its conditions and paging.
				vecIvoices = super.getDirectRecords(XML_GET_FILTER_NEW_INV, f, Invoice.class.getName());
				invs = new Invoice[vecIvoices.size()];
				vecIvoices.toArray(invs);
				return invs;
			}
		  catch (Exception e){
			e.printStackTrace();
			return null;
		}		
	}
	/**
	 * Same contract as getFilteredNewInvoices, through the provider key.
	 */
	public Invoice[] getFilteredNewInvoicesProvider(FilterDefinition f){
		Invoice [] invs = null;
		Vector vecIvoices = null;
			try{
				vecIvoices = super.getDirectRecords(XML_GET_FILTER_NEW_INV_PROVIDER, f, Invoice.class.getName());
				invs = new Invoice[vecIvoices.size()];
				vecIvoices.toArray(invs);
				return invs;
			}
		  catch (Exception e){
			e.printStackTrace();
			return null;
		}		
	}
	/**
	 * Same contract again, through GET_FILTER_NEW_INV_FG.
	 */
	public Invoice[] getFilteredNewInvoicesFG(FilterDefinition f){
		Invoice [] invs = null;
		Vector vecIvoices = null;
			try{
				vecIvoices = super.getDirectRecords(XML_GET_FILTER_NEW_INV_FG, f, Invoice.class.getName());
				invs = new Invoice[vecIvoices.size()];
				vecIvoices.toArray(invs);
				return invs;
			}
		  catch (Exception e){
			e.printStackTrace();
			return null;
		}		
	}
	
	/**
	 * Failures here are neither printed nor rethrown; a null return is the only sign of them.
	 */
	public Invoice[] getFilteredSignInvoices(FilterDefinition f){
		Invoice [] invs = null;
		Vector vecIvoices = null;
			try{
				vecIvoices = super.getDirectRecords(XML_GET_FILTER_SIGN_INV, f, Invoice.class.getName());
				invs = new Invoice[vecIvoices.size()];
				vecIvoices.toArray(invs);
				return invs;
			}
		  catch (Exception e){
			return null;
		}		
	}
	/**
	 * Like getFilteredSignInvoices, this prints nothing on failure; null is the only sign.
	 */
	public Invoice[] getFilteredSendInvoices(FilterDefinition f){
		Invoice [] invs = null;
		Vector vecIvoices = null;
			try{
				vecIvoices = super.getDirectRecords(XML_GET_FILTER_SEND_INV, f, Invoice.class.getName());
				invs = new Invoice[vecIvoices.size()];
				vecIvoices.toArray(invs);
				return invs;
			}
		  catch (Exception e){
			return null;
		}		
	}
	/**
	 * Unlike the plain send variant, this one prints the stack trace before returning null.
	 */
	public Invoice[] getFilteredSendInvoicesProvider(FilterDefinition f){
		Invoice [] invs = null;
		Vector vecIvoices = null;
			try{
				vecIvoices = super.getDirectRecords(XML_GET_FILTER_SEND_INV_PROVIDER, f, Invoice.class.getName());
				invs = new Invoice[vecIvoices.size()];
				vecIvoices.toArray(invs);
				return invs;
			}
		  catch (Exception e){
			e.printStackTrace();
			return null;
		}		
	}
	/**
	 * Failure is silent and returns null, as in getFilteredSignInvoices.
	 */
	public Invoice[] getFilteredRxInvoices(FilterDefinition f){
		Invoice [] invs = null;
		Vector vecIvoices = null;
			try{
				vecIvoices = super.getDirectRecords(XML_GET_FILTER_RX_INV, f, Invoice.class.getName());
				invs = new Invoice[vecIvoices.size()];
				vecIvoices.toArray(invs);
				return invs;
			}
		  catch (Exception e){
			return null;
		}		
	}
	/**
	 * Uses the GET_FILTER_RECIBE_INV_PROVIDER key; failure is silent and returns null.
	 */
	public Invoice[] getFilteredRxInvoicesProvider(FilterDefinition f){
		Invoice [] invs = null;
		Vector vecIvoices = null;
			try{
				vecIvoices = super.getDirectRecords(XML_GET_FILTER_RECIBE_INV_PROVIDER, f, Invoice.class.getName());
				invs = new Invoice[vecIvoices.size()];
				vecIvoices.toArray(invs);
				return invs;
			}
		  catch (Exception e){
			return null;
		}		
	}
	/**
	 * Silent on failure, returning null; a zero-length array means no match.
	 */
	public Invoice[] getFilteredAllInvoicesProvider(FilterDefinition f){
		Invoice [] invs = null;
		Vector vecIvoices = null;
			try{
				vecIvoices = super.getDirectRecords(XML_GET_FILTER_ALL_INVOICE_PROVIDER, f, Invoice.class.getName());
				invs = new Invoice[vecIvoices.size()];
				vecIvoices.toArray(invs);
				return invs;
			}
		  catch (Exception e){
			return null;
		}		
	}
	/**
	 * Same silent-null contract for the organisation-wide filter.
	 */
	public Invoice[] getFilteredAllInvoices(FilterDefinition f){
		Invoice [] invs = null;
		Vector vecIvoices = null;
			try{
				vecIvoices = super.getDirectRecords(XML_GET_FILTER_ALL_INVOICE, f, Invoice.class.getName());
				invs = new Invoice[vecIvoices.size()];
				vecIvoices.toArray(invs);
				return invs;
			}
		  catch (Exception e){
			return null;
		}		
	}
	//FIN FILTROS
	
	
	public void setBaja(Date fecha,Integer idinvoice){
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();

			Object []	parameterValues = new Object[]{fecha, idinvoice};
			statement = buildSQLStatement(dbConnection,XML_SET_BAJA,parameterValues);
			// As with the other writes, a missing invoice id is not reported, because the affected
			// row count is not read.
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}catch (Exception ex) {			
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
			
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}
	}
	/**
	 * Values are bound in UPD_RECORD placeholder order, with the invoice id last as the key.
	 * Any failure becomes DAOSysException; non-SQL failures are also printed.
	 */
	public Invoice updateRecord(Invoice inv) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();

			// Example: 16 values in all, so UPD_RECORD needs 16 placeholders, the last being the
			// id in its key condition.
			Object []	parameterValues = new Object[]{inv.getCIF(), inv.getIdOrganization(),inv.getInvoiceYear(),inv.getInvoiceNum(),
													   inv.getInvoiceCenter(), inv.getInvoiceDate(), inv.getInvoiceState(), inv.getSerialNumber(),
													   inv.getTotalAmmount(), inv.getDueDate(), inv.getIdProvider(), inv.getProviderCif(),
													   inv.getIdRectificativa(), inv.getOcr(), inv.getClientCentreCodcentre(), inv.getId()};
			statement = buildSQLStatement(dbConnection,XML_UPD_RECORD,parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());

		}catch (Exception ex) {			
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
			
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}
		// The same object is returned unchanged, whether or not a row was actually updated.
		return inv;
	}
	/**
	 * Extends updateRecord's list with the annotation and circuit fields: 23 values with the id
	 * last. The failure rules are the same.
	 */
	public Invoice updateRecordProv(Invoice inv) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			
			Object []	parameterValues = new Object[]{inv.getCIF(), inv.getIdOrganization(),inv.getInvoiceYear(),inv.getInvoiceNum(),
					inv.getInvoiceCenter(), inv.getInvoiceDate(), inv.getInvoiceState(), inv.getSerialNumber(),
					inv.getTotalAmmount(), inv.getDueDate(), inv.getIdProvider(), inv.getProviderCif(),
					inv.getIdRectificativa(), inv.getOcr(), inv.getClientCentreCodcentre(),inv.getIdannotation(),
					inv.getIdCircuito(),inv.getIdInstanciaCircuito(),inv.getIdOrganizationgroupCircuito(),
					inv.getMotivoCircuito(),inv.getIdannotationRec(),inv.getDateAnnotationRec(),inv.getId()};
			// The seven annotation and circuit values sit between the centre code and the id, so
			// the order in UPD_RECORD_PROV must match.
			statement = buildSQLStatement(dbConnection,XML_UPD_RECORD_PROV,parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());

		}catch (Exception ex) {			
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
			
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}
		return inv;
	}
	/**
	 * Binds 11 values, using getTotalAmmountFG for the amount and idDocument in fifth place. The
	 * id is last.
	 */
	public Invoice updateRecordFG(Invoice inv) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			
			stablishConnection();
			Object [] parameterValues = new Object[]{inv.getCIF(), inv.getIdOrganization(),inv.getInvoiceYear(),inv.getInvoiceNum(), inv.getIdDocument(),
					inv.getInvoiceDate(), inv.getInvoiceState(), inv.getSerialNumber(), inv.getTotalAmmountFG(), inv.getDueDate(), inv.getId()};
			
			// UPD_RECORD_FG must list idDocument fifth, where UPD_RECORD has the invoice centre.
			statement = buildSQLStatement(dbConnection,XML_UPD_RECORD_FG,parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());

		}catch (Exception ex) {			
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
			
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}
		return inv;
	}
	/**
	 * Binds 12 values to UPD_RECORD_CENTER, with ocr just before the id.
	 */
	public Invoice updateInvoiceCenter(Invoice inv) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			
			Object []	parameterValues = new Object[]{inv.getCIF(), inv.getIdOrganization(),inv.getInvoiceYear(),inv.getInvoiceNum(),
													   inv.getInvoiceCenter(), inv.getInvoiceDate(), inv.getInvoiceState(), inv.getSerialNumber(),
													   inv.getTotalAmmount(), inv.getDueDate(), inv.getOcr(), inv.getId()};
			// Twelve values, with ocr eleventh and the id twelfth.
			statement = buildSQLStatement(dbConnection,XML_UPD_RECORD_CENTER,parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());

		}catch (Exception ex) {			
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
			
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}
		return inv;
	}
	/**
	 * Binds the values of updateInvoiceCenter to UPD_RECORD_CENTER, using getTotalAmmountFG.
	 */
	public Invoice updateInvoiceCenterFG(Invoice inv) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			
			Object []	parameterValues = new Object[]{inv.getCIF(), inv.getIdOrganization(),inv.getInvoiceYear(),inv.getInvoiceNum(),
					inv.getInvoiceCenter(), inv.getInvoiceDate(), inv.getInvoiceState(), inv.getSerialNumber(),
					inv.getTotalAmmountFG(), inv.getDueDate(), inv.getOcr(), inv.getId()};
			// Shares UPD_RECORD_CENTER with updateInvoiceCenter; only the amount getter differs.
			statement = buildSQLStatement(dbConnection,XML_UPD_RECORD_CENTER,parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());

		}catch (Exception ex) {			
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
			
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}
		return inv;
	}

	
	
	/**
	 * Deletes by invoice id. Any failure, SQL or not, becomes DAOSysException.
	 */
	public void deleteInvoice(Integer idInvoice) throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			Object []	parameterValues = new Object[]{idInvoice};
			// Deletes exactly the rows that DELETE_BY_IDINV matches for this id; related rows
			// elsewhere are left to that statement.
			statement = buildSQLStatement(dbConnection,XML_DEL_RECORD,parameterValues);
			statement.execute();
		}
		catch (Exception ex) {	
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());			
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}
	}
	
	/**
	 * Returns true only when execute completes. Any failure is printed and reported as false,
	 * never thrown. Both ids are passed as strings.
	 */
	public boolean updateIdRectificativa(String idRectificativa, String idDocument){
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object []	parameterValues = null;
		boolean rtn = false;
		try {
			stablishConnection();
			parameterValues = new Object[]{idRectificativa,idDocument};
			statement = buildSQLStatement(dbConnection,XML_UPD_RECTIFIED_NUMBER,parameterValues);
			// rtn is set only after execute returns, so any exception leaves it false.
			statement.execute();
			rtn = true;
		} catch (Exception ex) {	
			ex.printStackTrace();
		}finally {
			closeAll(dbConnection,statement,resultSet);
			parameterValues = null;
		}
		return rtn;
	}

	/**
	 * Single-record lookup by circuit instance id. Unlike getRecordByIdorgAndIddoc, it prints no
	 * trace before wrapping.
	 */
	public Invoice getRecordByIdInstanciaCircuitoProvider(Integer idInstanciaCircuito) throws DAOSysException {
		Invoice rtn = null;
		Object[] parameterValues = null;
		
		try {
			parameterValues = new Object[] { idInstanciaCircuito};
			rtn = (Invoice) getGenericRecord(XML_GET_RECORD_BY_IDINSTANCIA_CIRCUITO_PROVIDER, parameterValues, Invoice.class.getName());
		} catch (Exception ex) {
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			parameterValues = null;
		}
		return rtn;
	}
	
	/**
	 * idInstanciaCircuito is bound first and idDocument second.
	 */
	public void aceptarInvoiceProviderByIdDocument(Integer idDocument,Integer idInstanciaCircuito)throws DAOSysException{
		Object[] parameterValues =  null;
		PreparedStatement 	statement = null;

		try {
			stablishConnection();
			parameterValues = new Object[]{idInstanciaCircuito,idDocument};
			// Two values, with the instance id first; only SQLException is wrapped.
			statement = buildSQLStatement(dbConnection,XML_ACEPTAR_INVOICE_PROVIDER_BY_IDDOCUMENT,parameterValues);	
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, null);
			parameterValues = null;
		}		
	}
	/**
	 * motivo is bound first and idDocument second.
	 */
	public void cancelarInvoiceProviderByIdDocument(Integer idDocument,String motivo)throws DAOSysException{
		Object[] parameterValues =  null;
		PreparedStatement 	statement = null;

		try {
			stablishConnection();
			parameterValues = new Object[]{motivo, idDocument};
			// The reason text is bound first, as a String.
			statement = buildSQLStatement(dbConnection,XML_CANCELAR_INVOICE_PROVIDER_BY_IDDOCUMENT,parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, null);
			parameterValues = null;
		}		
	}
	/**
	 * Returns null only when no row matches. A NULL column in a matched row reads as 0 through
	 * getInt and is returned as 0.
	 */
	public Integer getIdInvoiceByIdRectificativa(Integer idRectificativa){
		Integer rtn = null;
		Object[] parameterValues = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		try {
			stablishConnection();
			parameterValues = new Object[]{idRectificativa};
			statement = buildSQLStatement(dbConnection,XML_GET_IDINVOICE_BY_IDRECTIFICATIVA,parameterValues);	
			resultSet = statement.executeQuery();
			if (resultSet.first()){
				// Autoboxing turns the int into an Integer, so a NULL column comes back as 0, not
				// null.
				rtn = resultSet.getInt(1);
			}else{
				rtn = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException ("SQLException: " + ex.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
			parameterValues = null;
		}	
		return rtn;
	}

	/**
	 * Any failure, SQL or not, becomes DAOSysException after the stack trace is printed.
	 */
	public void resetIdRectificativaByIdInvoice(Integer idInvoice){
		Object[] parameterValues = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();
			parameterValues = new Object[]{idInvoice};
			statement = buildSQLStatement(dbConnection,XML_RESET_IDRECTIFICATIVA_BY_IDINVOICE,parameterValues);	
			// Only the invoice id is bound; which column is reset is fixed in the statement.
			statement.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException ("SQLException: " + ex.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, null);
			parameterValues = null;
		}	
	}
	/**
	 * Builds the filter in code: organisation equality, idinvoiceState within states, and
	 * invoiceDate formatted with "YYYYmmdd" between fecini and fecfin. The bounds are compared
	 * against that formatted value, so they must be strings in the same format.
	 */
	public Invoice[] getRecordsByStatesAndDateRangeProvider(Integer idorganization,String[] states,String fecini, String fecfin) throws DAOSysException{
		Invoice[] rtn = null;
		FilterDefinition fd = null;
		Vector vec = null;
		
		try {
			fd = new FilterDefinition();
			// The filters name columns with the prefix i., so they resolve only if
			// GET_RECORDS_BY_STATES_AND_DATERANGE_PROVIDER uses that alias for the invoice table.
			fd.addFilter("i.client_idorganization","=",idorganization);
			// Each entry of states becomes one allowed value of idinvoiceState in a single group.
			fd.addFilterGroup("i.idinvoiceState",states);
			fd.addFilterBetween(fd.getDateFormat("i.invoiceDate","YYYYmmdd"), fecini, fecfin);
			// The built filter, not an Object[], carries all three conditions into the inherited
			// query.
			vec = super.getDirectRecords(XML_GET_RECORDS_BY_STATES_AND_DATERANGE_PROVIDER, fd, Invoice.class.getName());
			rtn = new Invoice[vec.size()];
			// An empty match gives a zero-length array; a failure raises DAOSysException, never
			// null.
			vec.toArray(rtn);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}finally{
			fd = null;
			vec = null;
		}
		return rtn;
	}
	/**
	 * The delete is keyed by number, provider and serial, bound in that order. Any failure becomes
	 * DAOSysException.
	 */
	public void deleteInvoiceByNumAndProv(Integer numInvoice,Integer idProvider, String serial)throws DAOSysException{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();
			// numInvoice is an Integer here, while several lookups above take the number as a
			// String.
			Object []	parameterValues = new Object[]{numInvoice,idProvider,serial};
			statement = buildSQLStatement(dbConnection,XML_DELETE_INVOICE_BY_NUM_PROV_SERIAL,parameterValues);
			// A serial that matches nothing deletes no rows and raises no error.
			statement.execute();
		}
		catch (Exception ex) {	
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());			
		}finally {
			closeAll(dbConnection,statement,resultSet);
		}
	}
}
