package com.valnomex.esigna.admin.data.tablespace.usersOrganizationgroup;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Each method runs the SQL stored under its XML_ key in UsersOrganizationgroup.xml, loaded from
 * this class's package. Renaming a key breaks the lookup.
 */
public class UsersOrganizationgroupDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	private static final String XML_INS_RECORD						= "INS_RECORD";
	private static final String XML_UPD_RECORD 						= "UPD_RECORD";
	private static final String XML_GET_RECORD 						= "GET_RECORD";
	private static final String XML_DEL_RECORD 						= "DEL_RECORD";
	private static final String XML_GET_RECORD_BY_USER              = "GET_RECORD_BY_USER";
	private static final String XML_GET_ALL_RECORDS                 = "GET_ALL_RECORDS";
	private static final String XML_GET_ALL_BY_IDUSER 				= "GET_ALL_BY_IDUSER";
	private static final String XML_GET_RECORD_BY_USER_AND_ORG		= "GET_RECORD_BY_USER_AND_ORG";
	private static final String XML_GET_RECORD_BY_USER_AND_ORG_NAME	= "GET_RECORD_BY_USER_AND_ORG_NAME";
	
	private static final String TABLE_NAME = "UsersOrganizationgroup";
		
	// Constructor
	public UsersOrganizationgroupDAOGeneric(String pDatabase) throws DAOSysException {
		try {					
					
			// Cargar sentencias SQL desde el archivo de recursos XML
			InputStream is = UsersOrganizationgroupDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			// The database name is set before the statements are loaded. Any failure while loading
			// surfaces as a DAOSysException carrying only the original message.
			super.mDatabase = pDatabase;			
			super.loadSQLStatements(is);

		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}
	
	// insertRecord()
	public UsersOrganizationgroup insertRecord(UsersOrganizationgroup x)
			throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			//Establece la conexión a la base de datos
			stablishConnection();
			// Parameters follow the model's fieldNames order: idorganizationgroup, then iduser.
			Object[] parameterValues = x.getParameterValues();
			//Se ejecuta l statemente de insercion
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
			
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("Exception: " + exception.getMessage());

		} finally {
			// Runs on success and on failure, so the connection is always released. resultSet is
			// never assigned in this method.
			closeAll(dbConnection, statement, resultSet);
		}
		// Retorna el objeto
		return x;
	} // insertRecord()

	//getRecord()
	public UsersOrganizationgroup getRecord(Integer idorganizationgroup, Integer iduser) throws DAOSysException {

		try {
			// llenado de parametros necesarios para la ejecución del statement
			Object[] parameterValues = { idorganizationgroup, iduser };			
			// The parameter order must match the GET_RECORD placeholders: group id, then user id.
			UsersOrganizationgroup e = 
				(UsersOrganizationgroup) getGenericRecord(XML_GET_RECORD, parameterValues, UsersOrganizationgroup.class.getName());
			return e;		
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	} // getRecord()
	
	// getAllRecords()
	public UsersOrganizationgroup[] getAllRecords() {

		// DAOSysException is thrown here without a throws clause, so it is unchecked. An empty
		// result gives a zero-length array.
		try {
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null,
					UsersOrganizationgroup.class.getName());
			// Sized to the vector, so toArray fills this array instead of allocating another.
			UsersOrganizationgroup[] rtn = new UsersOrganizationgroup[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

	} // getAllRecords
	
	//get de todos los id organización de un usuario
	public UsersOrganizationgroup[] getIdorggroupByIduser(Integer iduser) {
		
		try {
			Object[] parameterValues = { iduser };
			Vector vec = getPageRecords(XML_GET_ALL_BY_IDUSER, parameterValues, UsersOrganizationgroup.class
					.getName());
			UsersOrganizationgroup[] rtn = new UsersOrganizationgroup[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		
	} // el get de todos los id organización de un usuario
		
	// update
	public UsersOrganizationgroup updateRecord(UsersOrganizationgroup  x)
			throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		// UPD_RECORD receives the same two values, in the same order, as the insert.
		try {
			// establece conexión con la base de datos
			stablishConnection();
			//paso de valores para la ejecución del statement
			Object[] parameterValues = { x.getIdorganizationgroup(), x.getIduser() };
			//Inicia el statement
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			//Se ejecuta el statement
			statement.execute();
		} catch (Exception exception) {
			throw new DAOSysException("Exception: " + exception.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return x;
	} // updateRecord()

	//delete
	public void deleteRecord(Integer idorganizationgroup, Integer iduser) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			// establece conexión con la base de datos
			stablishConnection();
			//paso de valores para la ejecución del statement
			Object[] parameterValues = {idorganizationgroup, iduser };
			//Inicia el statement
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD,	parameterValues);
			//Se ejecuta el statement
			statement.execute();
		} catch (SQLException exception) {
			// A SQLException reaches the caller. Any other exception is printed and also
			// reaches the caller.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	} // del RECORD
	
	public UsersOrganizationgroup getRecordByUser(Integer iduser) throws DAOSysException {

		try {
			// llenado de parametros necesarios para la ejecución del statement
			Object[] parameterValues = { iduser };
			UsersOrganizationgroup e = (UsersOrganizationgroup) getGenericRecord(
					XML_GET_RECORD_BY_USER, parameterValues, UsersOrganizationgroup.class.getName());

			return e;
			
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	} // el record de usuario
	
	/**
	 * The overload is picked by the static type of cod. An Integer selects
	 * GET_RECORD_BY_USER_AND_ORG, and a String selects the by-name query.
	 */
	public UsersOrganizationgroup[] getOrgInUser(Integer cod, Integer iduser) {

		try {		
			
			// Bound as iduser then cod, the reverse of the argument order. The statement's
			// placeholders must follow this order.
			Object[] parameterValues = { iduser, cod };
			Vector vec = getPageRecords(XML_GET_RECORD_BY_USER_AND_ORG, parameterValues, UsersOrganizationgroup.class
					.getName());
			UsersOrganizationgroup[] rtn = new UsersOrganizationgroup[vec.size()];
			vec.toArray(rtn);
			return rtn;
			
		} catch (Exception e) {	
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	} // lista de organizaciones exitentes en la organización recibida por parametro
	
	public UsersOrganizationgroup[] getOrgInUser(String cod, Integer iduser) {

		try {
			// Upper-cased and wrapped in %, so "sales" becomes "%SALES%", a LIKE-style pattern. A
			// null cod throws NullPointerException, which is rethrown as DAOSysException.
			Object[] parameterValues = { iduser, '%' + cod.toUpperCase() + '%' };			
			Vector vec = getPageRecords(XML_GET_RECORD_BY_USER_AND_ORG_NAME, parameterValues, UsersOrganizationgroup.class
					.getName());
			UsersOrganizationgroup[] rtn = new UsersOrganizationgroup[vec.size()];
			vec.toArray(rtn);
			return rtn;
			
		} catch (Exception e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	} // lista de organizaciones exitentes en la organización recibida por parametro

} // End UsersOrganizationgroupDAOGeneric
