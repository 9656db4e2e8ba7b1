/*
 * Reads and writes AspDiagnostic records. The constructor loads the SQL statements from the
 * AspDiagnostic.xml resource, and each method then names the statement it needs by key. Read
 * methods pass an ordered value array or a FilterDefinition to inherited helpers, which return
 * either a Vector of AspDiagnostic beans (copied into an array) or a single bean. Write methods
 * call stablishConnection, build a statement on the inherited dbConnection from a key and an
 * ordered value array, execute it, and release everything with closeAll in a finally block. Every
 * failure is rethrown as DAOSysException carrying only the original message.
 */
package com.valnomex.esigna.asp.data.tablespace.aspDiagnostic;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * Extends daoGeneric and uses its mDatabase, dbConnection and statement helpers; apart from the
 * constants, it declares no fields of its own.
 */
public class AspDiagnosticDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;
	/**
	 * Keys of the statements in AspDiagnostic.xml; methods pass only the key, so each string must
	 * match a name used in that file.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_PREALTA_RECORDS_BY_IDADMIN = "GET_PREALTA_RECORDS_BY_IDADMIN";
	private static final String XML_GET_REFUSE_RECORDS_BY_IDADMIN = "GET_REFUSE_RECORDS_BY_IDADMIN";
	private static final String XML_GET_VALIDATED_RECORDS = "GET_VALIDATED_RECORDS";
	private static final String XML_GET_RECORDS_BY_CIF = "GET_RECORDS_BY_CIF";
	private static final String XML_GET_RECORDS_BY_IDORG = "GET_RECORDS_BY_IDORG";
	private static final String XML_GET_ALL_RECORDS_NOMORG_NO_ACTV = "GET_ALL_RECORDS_NOMORG_NO_ACTV";
	/**
	 * Two separate keys; each is run through getDirectRecords with a FilterDefinition rather than
	 * a value array.
	 */
	private static final String XML_GET_FILTERED_DIAGNOSTICOS = "GET_FILTERED_DIAGNOSTICOS";
	private static final String XML_GET_FILTERED_DIAGNOSTICS = "GET_FILTERED_DIAGNOSTICS";
	private static final String XML_GET_DISTINCT_ADMIN = "GET_DISTINCT_ADMIN";
	private static final String XML_GET_CIF_BY_ADMIN = "GET_CIF_BY_ADMIN";
	private static final String XML_GET_CIF_BY_ADMIN_ACTIVE ="GET_CIF_BY_ADMIN_ACTIVE";
	private static final String XML_GET_CIF_BY_IDDIAG ="GET_CIF_BY_IDDIAG";
	private static final String XML_GET_VALIDATED_NOINVOICED = "GET_VALIDATED_NOINVOICED";
	private static final String XML_UPD_RECORD_FACT = "UPD_RECORD_FACT";
	private static final String XML_UPD_RECORD_EXP = "UPD_RECORD_EXP";
	private static final String XML_UPD_RECORD_EXP_NUMFACT = "UPD_RECORD_EXP_NUMFACT";
	private static final String XML_GET_DIAGNOSTIC = "GET_DIAGNOSTIC";

	/**
	 * Keys for the report queries, whose values are built by the report methods at the end of the
	 * class in a fixed order.
	 */
	private static final String XML_GET_REPORT_SOLICITUDES ="GET_REPORT_SOLICITUDES";
	private static final String XML_GET_SUBREPORT0_SERVICIOS = "GET_SUBREPORT0_SERVICIOS";
	private static final String XML_GET_SUBREPORT1_SERVICIOS = "GET_SUBREPORT1_SERVICIOS";
	private static final String XML_GET_SUBREPORT2_SERVICIOS = "GET_SUBREPORT2_SERVICIOS";

	//Nombre del bean
	private static final String TABLE_NAME = "AspDiagnostic";

	  /**
	   * With a relative name, Class.getResourceAsStream looks for AspDiagnostic.xml in this
	   * class's package, so the file must be packaged beside the class. Any exception thrown while
	   * loading becomes a DAOSysException that keeps only the message.
	   */
	  public AspDiagnosticDAOGeneric(String pDatabase) throws DAOSysException {
		  try {
			  InputStream is = AspDiagnosticDAOGeneric.class.getResourceAsStream(AspDiagnosticDAOGeneric.TABLE_NAME + ".xml");
			  super.mDatabase = pDatabase;
			  super.loadSQLStatements(is);
		  } catch (Exception exception) {
			  throw new DAOSysException(exception.getMessage());
		  }
	  }


	  /**
	   * Lists the rows for one admin id using the pre-alta statement; with no rows the result is a
	   * zero-length array, not null.
	   */
	  public AspDiagnostic[] getPreAltaRecordsByIdadmin(Integer idadmin) throws DAOSysException
	  {
		try{
				Object[] parameterValues = {idadmin};
				Vector vec = getPageRecords(AspDiagnosticDAOGeneric.XML_GET_PREALTA_RECORDS_BY_IDADMIN, parameterValues, AspDiagnostic.class.getName());
				AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
				// Because rtn is sized to vec.size(), toArray fills it in place, so the array
				// toArray returns is not needed.
				vec.toArray(rtn);
				return rtn;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			// The prefix reads "SQLException" whatever type was caught; the stack trace is
			// printed, then the cause is dropped.
			throw new DAOSysException( "SQLException: " + exception.getMessage() );
		}
	  }

	  /**
	   * Same shape as getPreAltaRecordsByIdadmin, using the refuse statement with the admin id as
	   * its only value.
	   */
	  public AspDiagnostic[] getRefuseRecordsByIdadmin(Integer idadmin) throws DAOSysException
	  {
		try{
				Object[] parameterValues = {idadmin};
				Vector vec = getPageRecords(AspDiagnosticDAOGeneric.XML_GET_REFUSE_RECORDS_BY_IDADMIN, parameterValues, AspDiagnostic.class.getName());
				AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
				vec.toArray(rtn);
				return rtn;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException( "SQLException: " + exception.getMessage() );
		}
	  }

	  /**
	   * Uses getDirectRecords instead of getPageRecords and hands it the FilterDefinition itself
	   * in place of a value array.
	   */
	  public AspDiagnostic[] getFilteredDiagnosticos(FilterDefinition f)
	  {
		try{
				Vector vec = getDirectRecords(AspDiagnosticDAOGeneric.XML_GET_FILTERED_DIAGNOSTICOS, f, AspDiagnostic.class.getName());
				AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
				vec.toArray(rtn);
				return rtn;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException( "SQLException: " + exception.getMessage() );
		}
	  }

	  /**
	   * Same as getFilteredDiagnosticos, but runs the GET_FILTERED_DIAGNOSTICS statement.
	   */
	  public AspDiagnostic[] getFilteredDiagnostics(FilterDefinition f)
	  {
		try{
				Vector vec = getDirectRecords(AspDiagnosticDAOGeneric.XML_GET_FILTERED_DIAGNOSTICS, f, AspDiagnostic.class.getName());
				AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
				vec.toArray(rtn);
				return rtn;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException( "SQLException: " + exception.getMessage() );
		}
	  }

	  /**
	   * Looks up one diagnostic by CIF through getGenericRecord; what comes back when several rows
	   * or none match depends on that helper.
	   */
	  public AspDiagnostic getRecordByCIF(String cif) throws DAOSysException
	  {
	    try {
		Object[] parameterValues = {cif};
	      return (AspDiagnostic)getGenericRecord(AspDiagnosticDAOGeneric.XML_GET_RECORDS_BY_CIF, parameterValues, AspDiagnostic.class.getName());
			}
		catch (Exception exception) {
					exception.printStackTrace();
					throw new DAOSysException( "SQLException: " + exception.getMessage() );
			}
	  }

	  /**
	   * Takes no values and passes an empty array, whereas getAllRecords passes null.
	   */
	  public AspDiagnostic[] getValidatedRecords() throws DAOSysException
	  {
		try{
				Object[] parameterValues = {};
				Vector vec = getPageRecords(AspDiagnosticDAOGeneric.XML_GET_VALIDATED_RECORDS, parameterValues, AspDiagnostic.class.getName());
				AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
				vec.toArray(rtn);
				return rtn;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException( "SQLException: " + exception.getMessage() );
		}
	  }



	  /**
	   * Inserts a new row after giving the bean an id from getMAXRecord, and returns the same bean
	   * with that id set.
	   */
	  public AspDiagnostic insertRecord(AspDiagnostic x) throws DAOSysException
	  {
	    ResultSet resultSet = null;
	    PreparedStatement statement = null;

	    try
	    {
		    stablishConnection();

		 //Obtener el id
		x.setFieldValue("iddiag", getMAXRecord( AspDiagnostic.class.getName()));

		    // The values are read from the bean only after iddiag has been set, so the computed id
		    // is part of the insert.
		    Object[] parameterValues = x.getParameterValues();
		    statement = buildSQLStatement(dbConnection, AspDiagnosticDAOGeneric.XML_INS_RECORD, parameterValues);
	      statement.execute();
	    }

	    catch (Exception exception)
	    {
	    	exception.printStackTrace();
	    	throw new DAOSysException( "Exception: " + exception.getMessage() );
	    }

	    finally
	    {
	      // closeAll runs on success and on failure; resultSet is never assigned in this method
	      // and stays null.
	      closeAll(dbConnection,statement,resultSet);
	    }

	    return x;
	  }

	  //Inserta el registro con el id que ya trae el bean, sin calcularlo.
	  public AspDiagnostic insertRecord2(AspDiagnostic x) throws DAOSysException
	  {
	   // The caller must have set iddiag beforehand; whatever id the bean holds is inserted
	   // unchanged.
	   Object[] parameterValues = null;
	    ResultSet resultSet = null;
	    PreparedStatement statement = null;

	    try
	    {
		    stablishConnection();

		    //Obtener parametros del bean a insertar
		    parameterValues = x.getParameterValues();
		    //Generar el statement de insercion
		    statement = buildSQLStatement(dbConnection, AspDiagnosticDAOGeneric.XML_INS_RECORD, parameterValues);
			//Ejecutar la insercion
	      statement.execute();
		}
		catch (Exception ex)
		{    ex.printStackTrace();
			throw new DAOSysException( "Exception: " + ex.getMessage() );
		}

		finally
	    {
		  closeAll(dbConnection, statement, resultSet);
		  // Setting parameterValues to null here only drops the local reference.
		  parameterValues=null;
	    }

	    return x;
	  }

	  /**
	   * Delegates to a three-argument getMAXRecord overload with zero and true, passing beanName
	   * through; insertRecord instead always uses AspDiagnostic's name.
	   */
	  public Integer getMAXRecord2(String beanName)
	  {
		  return super.getMAXRecord(Integer.valueOf(0), beanName, true);
	  }

	  /**
	   * Fetches one diagnostic by its iddiag through the GET_RECORD statement.
	   */
	  public AspDiagnostic getRecord(Integer iddiag) throws DAOSysException
	  {
		try
	    {
			Object[] parameterValues = {iddiag};
		    return (AspDiagnostic)getGenericRecord(AspDiagnosticDAOGeneric.XML_GET_RECORD, parameterValues, AspDiagnostic.class.getName());
	    }
	    catch(Exception exception)
	    {
	    	exception.printStackTrace();
	    	throw new DAOSysException( "SQLException: " + exception.getMessage() );
	    }
	  }

	  /**
	   * Returns every row of GET_ALL_RECORDS as an array, which is empty when there are none.
	   */
	  public AspDiagnostic[] getAllRecords()  {
		try
	    {
			Vector vec = getPageRecords(AspDiagnosticDAOGeneric.XML_GET_ALL_RECORDS, null, AspDiagnostic.class.getName());
			AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
			vec.toArray(rtn);
			return rtn;
	    }
	    catch (Exception exception) {
	    	exception.printStackTrace();
	    	throw new DAOSysException( "SQLException: " + exception.getMessage() );
	    }
	  }

	  /**
	   * Writes every field of the bean back to its row and returns the same bean, not a copy read
	   * back from the database.
	   */
	  public AspDiagnostic updateRecord(AspDiagnostic x) throws DAOSysException
	  {
	    ResultSet resultSet = null;
	    PreparedStatement statement = null;

	    try
	    {
		    stablishConnection();

		    // The array holds 41 values: 40 data fields in the order UPD_RECORD expects them, then
		    // iddiag last as the row key. Adding a column means changing this array and the
		    // statement together.
		    Object[] parameterValues = {x.getIdadmin(),x.getIdorg(),x.getIduser(),x.getEstado(),x.getChecklist(),x.getFecalta(),
				x.getFecmod(),x.getFecprocessed(),x.getFecactivation(),x.getFecRejectind(),x.getFecRejectchamber(),x.getComplete(),
				x.getActive(),x.getOrgname(),x.getOrgcif(),x.getOrgmail(),x.getIdaddress(), x.getIdsocialaddress(),x.getLogo(),x.getUsername(),
				x.getUsersurname(),x.getUsernif(),x.getUsercargo(),x.getUsermail(),x.getUsertel(),x.getUserfax(), x.getIdContrato(),x.getCCC(),x.getMotivos(),
				x.getCertEmitido(),x.getPago(),x.getContrato(),x.getAtencion(),x.getPyme(),x.getFecCgestion(),x.getExportado(),x.getFecexportado(),
				x.getFacturado(),x.getFecfacturado(),x.getNumfactura(),x.getIddiag()};

				statement = buildSQLStatement(dbConnection, AspDiagnosticDAOGeneric.XML_UPD_RECORD, parameterValues);
	      statement.execute();
		}
		catch (Exception exception)
		{
		    // Unlike most methods here, no stack trace is printed before the exception is
		    // rethrown.
		    throw new DAOSysException( "Exception: " + exception.getMessage() );
		}
		finally
	    {
		  closeAll(dbConnection,statement,resultSet);
	    }

	    return x;

	  }


	  /**
	   * Deletes the row with the given iddiag; the execute result is not checked, so an id that
	   * matches nothing goes unreported.
	   */
	  public void deleteRecord(Integer iddiag) throws DAOSysException
	  {
	    ResultSet resultSet = null;
        PreparedStatement statement = null;

	    try
		{
		    stablishConnection();

			Object[] parameterValues = {iddiag};

		    statement = buildSQLStatement(dbConnection, AspDiagnosticDAOGeneric.XML_DEL_RECORD, parameterValues);
	      statement.execute();
	    }
		catch (SQLException exception) {
			throw new DAOSysException( "SQLException: " + exception.getMessage() );
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DAOSysException( "Exception: " + e.getMessage() );
		}
		finally
		{
			closeAll(dbConnection,statement,resultSet);
		}
		return;
	  }

	  /**
	   * Devuelve todos los Diagnosticos ligados a una Organización
	   * @param idOrg Identificador de la Organización
	   * @return Diagnósticos, o null si no hay ninguno
	   */
	  public AspDiagnostic[] getRecordsByOrganization(Integer idOrg)
	  {
	  	try
	  	{
			Object[] parameterValues = {idOrg};
			Vector vec = getPageRecords(AspDiagnosticDAOGeneric.XML_GET_RECORDS_BY_IDORG, parameterValues, AspDiagnostic.class.getName() );
			// Comparing the boxed sizes amounts to testing vec.size() == 0, so callers must check
			// for null before reading the array length.
			if (new Integer(vec.size()).equals(new Integer(0)))
			{
				return null;
			}
			AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
			vec.toArray(rtn);
			return rtn;
	  	}
		catch (Exception exception) {
		  	exception.printStackTrace();
		  	throw new DAOSysException( "SQLException: " + exception.getMessage() );
		}
	  }

	  /**
	   * Runs the no-activation listing with a null value array; with no rows it returns an empty
	   * array, not null.
	   */
	  public AspDiagnostic[] getRecordsNoActivate()
	  {
	  	try
	  	{
			Object[] parameterValues = null;
			Vector vec = getPageRecords(AspDiagnosticDAOGeneric.XML_GET_ALL_RECORDS_NOMORG_NO_ACTV, parameterValues, AspDiagnostic.class.getName() );
			AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
			vec.toArray(rtn);
			return rtn;
	  	}
	  	catch(Exception exception)
	  	{
	  		exception.printStackTrace();
	  		throw new DAOSysException("SQLException: "+exception.getMessage());
	  	}
	  }

	  /**
	   * Takes no values and passes null to getPageRecords; the result is an empty array when there
	   * are no rows.
	   */
	  public AspDiagnostic[] getDistinctAdmin()
	  {
		try{
				Vector vec = getPageRecords(AspDiagnosticDAOGeneric.XML_GET_DISTINCT_ADMIN, null , AspDiagnostic.class.getName());
				AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
				vec.toArray(rtn);
				return rtn;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException( "SQLException: " + exception.getMessage() );
		}
	  }

	  /**
	   * Lists the CIF rows for one admin id as beans; the result is an empty array when there are
	   * none.
	   */
	  public AspDiagnostic[] getCifByAdmin(Integer idadmin) throws DAOSysException
	  {
		try{
				Object[] parameterValues = {idadmin};
				Vector vec = getPageRecords(AspDiagnosticDAOGeneric.XML_GET_CIF_BY_ADMIN, parameterValues, AspDiagnostic.class.getName());
				AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
				vec.toArray(rtn);
				return rtn;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException( "SQLException: " + exception.getMessage() );
		}
	  }

	  /**
	   * Same as getCifByAdmin, but runs the _ACTIVE statement.
	   */
	  public AspDiagnostic[] getCifByAdminActive(Integer idadmin) throws DAOSysException
	  {
		try{
				Object[] parameterValues = {idadmin};
				Vector vec = getPageRecords(AspDiagnosticDAOGeneric.XML_GET_CIF_BY_ADMIN_ACTIVE, parameterValues, AspDiagnostic.class.getName());
				AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
				vec.toArray(rtn);
				return rtn;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException( "SQLException: " + exception.getMessage() );
		}
	  }

	  /**
	   * Reads a single string column rather than a bean, so it builds and runs the statement
	   * itself instead of using the record helpers.
	   */
	  public String getCifByIddiag(Integer iddiag)throws DAOSysException{
		  String rtn =null;
		  ResultSet resultSet = null;
		    PreparedStatement statement = null;
		  	Object[] parameterValues=null;
		    try
		    {
			    stablishConnection();
			    parameterValues=new Object[]{iddiag};
			    statement = buildSQLStatement(dbConnection, AspDiagnosticDAOGeneric.XML_GET_CIF_BY_IDDIAG, parameterValues);
			    resultSet = statement.executeQuery();
			   	// JDBC allows first() only on a scrollable result set, so this depends on how
			   	// buildSQLStatement creates the statement. With several rows only the first CIF is
			   	// kept; with none the result is null.
			   	if (resultSet.first()){
			   		rtn =resultSet.getString(1);
			   	}

			   	else
			   		rtn=null;


			}
			catch (Exception ex)
			{    ex.printStackTrace();
				throw new DAOSysException( "SQLException: " +ex.getMessage() );
			}

			finally
		    {
			  closeAll(dbConnection,statement,resultSet);
			  parameterValues=null;
		    }


		  return rtn;
	  }

	  /**
	   * Takes no values and returns the validated, not-invoiced rows, or an empty array when there
	   * are none.
	   */
	  public AspDiagnostic[] getValidatedNoInvoiced() throws DAOSysException
	  {
		try{
				Object[] parameterValues = {};
				Vector vec = getPageRecords(AspDiagnosticDAOGeneric.XML_GET_VALIDATED_NOINVOICED, parameterValues, AspDiagnostic.class.getName());
				AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
				vec.toArray(rtn);
				return rtn;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException( "SQLException: " + exception.getMessage() );
		}
	  }

	  /**
	   * Sets the invoiced flag to 1 and the invoice date to now on row x. Any failure throws, so
	   * whenever the method returns, it returns true.
	   */
	  public boolean updateFacturado(Integer x) throws DAOSysException{
		    ResultSet resultSet = null;
		    PreparedStatement statement = null;
	    	boolean boo = false;

		    try
		    {
			    stablishConnection();

			    // The values are the flag, then the date, then the id; updateNoFacturado puts 0
			    // and null in the same two slots.
			    Object[] parameterValues = {1,new Date(),x};

			    // The literal key is the same string as XML_UPD_RECORD_FACT, so both name one
			    // statement.
			    statement = buildSQLStatement(dbConnection, "UPD_RECORD_FACT", parameterValues);
		      statement.execute();
		      boo = true;

			}
			catch (Exception exception)
			{
				boo = false;
			    throw new DAOSysException( "Exception: " + exception.getMessage() );
			}

			finally
		    {
			  closeAll(dbConnection,statement,resultSet);
		    }
	    	return boo;
	  }

	  /**
	   * Reverses updateFacturado by writing 0 and a null date through the same statement.
	   */
	  public boolean updateNoFacturado(Integer x) throws DAOSysException{
		    ResultSet resultSet = null;
		    PreparedStatement statement = null;
	    	boolean boo = false;

		    try
		    {
			    stablishConnection();

			    Object[] parameterValues = {0,null,x};

			    statement = buildSQLStatement(dbConnection, "UPD_RECORD_FACT", parameterValues);
		      statement.execute();
		      boo = true;

			}
			catch (Exception exception)
			{
				boo = false;
			    throw new DAOSysException( "Exception: " + exception.getMessage() );
			}

			finally
		    {
			  closeAll(dbConnection,statement,resultSet);
		    }
	    	return boo;
	  }

	  /**
	   * Stamps the export on row x with the current time, and also stores an invoice number when
	   * numfact is given.
	   */
	  public boolean updateExportado(Integer x, Integer numfact) throws DAOSysException{
	    ResultSet resultSet = null;
	    PreparedStatement statement = null;
	    Object[] parameterValues = null;
	    boolean boo = false;
	    Date fecha =  null;

	    try
	    {
		    stablishConnection();
		    // A single Date object fills both date slots, so the two stamped values are identical.
		    fecha = new Date();
			// For example, numfact null gives {fecha, fecha, x} for UPD_RECORD_EXP, while numfact
			// 7 gives {fecha, fecha, 7, x} for UPD_RECORD_EXP_NUMFACT. The array and the key must
			// change together, which is why both tests use the same condition.
			if (numfact==null)
		    	parameterValues = new Object[]{fecha,fecha,x};
			else
				parameterValues = new Object[]{fecha,fecha,numfact,x};

			if (numfact==null)
				statement = buildSQLStatement(dbConnection, XML_UPD_RECORD_EXP, parameterValues);
			else
				statement = buildSQLStatement(dbConnection, XML_UPD_RECORD_EXP_NUMFACT, parameterValues);

	      statement.execute();
	      boo = true;
		}
		catch (Exception exception)
		{
			boo = false;
		    throw new DAOSysException( "Exception: " + exception.getMessage() );
		}

		finally
	    {
		  closeAll(dbConnection,statement,resultSet);
	    }
    	return boo;
  }

	  /**
	   * Same lookup by iddiag as getRecord, but through the GET_DIAGNOSTIC statement.
	   */
	  public AspDiagnostic getDiagnostic(Integer iddiag) throws DAOSysException
	  {
	    try {
		Object[] parameterValues = {iddiag};
	      return (AspDiagnostic)getGenericRecord(XML_GET_DIAGNOSTIC, parameterValues, AspDiagnostic.class.getName());
			}
		catch (Exception exception) {
					exception.printStackTrace();
					throw new DAOSysException( "SQLException: " + exception.getMessage() );
			}
	  }

	  /**
	   * The start and end dates are passed on as strings, unchanged and in that order.
	   */
	  public AspDiagnostic[] getDataReportSolicitudes(String fecini, String fecfin) throws DAOSysException
	  {
		try{
				Object[] parameterValues = {fecini,fecfin};
				Vector vec = getPageRecords(XML_GET_REPORT_SOLICITUDES, parameterValues, AspDiagnostic.class.getName());
				AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
				vec.toArray(rtn);
				return rtn;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException( "SQLException: " + exception.getMessage() );
		}
	  }

	  public AspDiagnostic[] getDataSubReport0Servicios(String fecini,String fecfin,String camara,String validada)throws DAOSysException{
			try{
					// Five values in order: camara twice, validada, then fecini and fecfin.
					Object[] parameterValues = {camara,camara,validada,fecini,fecfin};
					Vector vec = getPageRecords(XML_GET_SUBREPORT0_SERVICIOS, parameterValues, AspDiagnostic.class.getName());
					AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
					vec.toArray(rtn);
					return rtn;
			}
			catch (Exception exception) {
				exception.printStackTrace();
				throw new DAOSysException( "SQLException: " + exception.getMessage() );
			}
	  }

	  public AspDiagnostic[] getDataSubReport1Servicios(String fecini,String fecfin,String camara,String validada)throws DAOSysException{
			try{
					// Seven values: the same five as subreport 0, followed by the date range
					// again.
					Object[] parameterValues = {camara,camara,validada,fecini,fecfin,fecini,fecfin};
					Vector vec = getPageRecords(XML_GET_SUBREPORT1_SERVICIOS, parameterValues, AspDiagnostic.class.getName());
					AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
					vec.toArray(rtn);
					return rtn;
			}
			catch (Exception exception) {
				exception.printStackTrace();
				throw new DAOSysException( "SQLException: " + exception.getMessage() );
			}
	  }

	  public AspDiagnostic[] getDataSubReport2Servicios(String fecini,String fecfin,String camara,String validada)throws DAOSysException{
			try{
					// Twelve values: the five-value block of subreport 0 twice, then the date
					// range once more; the statement's placeholders are filled in exactly this
					// order.
					Object[] parameterValues = {camara,camara,validada,fecini,fecfin,camara,camara,validada,fecini,fecfin,fecini,fecfin};
					Vector vec = getPageRecords(XML_GET_SUBREPORT2_SERVICIOS, parameterValues, AspDiagnostic.class.getName());
					AspDiagnostic[] rtn = new AspDiagnostic[vec.size()];
					vec.toArray(rtn);
					return rtn;
			}
			catch (Exception exception) {
				exception.printStackTrace();
				throw new DAOSysException( "SQLException: " + exception.getMessage() );
			}
	  }

}
