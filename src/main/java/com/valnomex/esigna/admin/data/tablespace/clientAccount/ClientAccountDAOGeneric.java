/*
 * Reads and writes client-account rows through named SQL statements loaded from ClientAccount.xml
 * beside the class, turning rows into ClientAccount models through getGenericRecord, getRecords
 * and getPageRecords from daoGeneric. Write methods open the shared dbConnection with
 * stablishConnection, bind positional values taken from the model, execute, and close everything
 * in finally. getMAXRecord runs on the connection its caller already opened, so it must be called
 * after stablishConnection, and it leaves that connection open. The sync methods use separate
 * statements that also carry guid and idaccion. Most failures are rethrown as DAOSysException
 * carrying only the message, but a few methods turn non-SQL failures into a false or null result.
 */
package com.valnomex.esigna.admin.data.tablespace.clientAccount;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.util.UniqueId;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ClientAccountDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	private final static String XML_INS_RECORD = "INS_RECORD";
	private final static String XML_UPD_RECORD = "UPD_RECORD";
	private final static String XML_AUTOINC_ID = "AUTINC_ID";
	private final static String XML_SEL_CIF = "SEL_CIF";
	private final static String XML_SEL_CA = "SEL_CA";
	private final static String XML_GET_RECORD_BY_USERNAME = "GET_RECORD_BY_USERNAME";
	private final static String XML_GET_RECORD_BY_IDUS = "GET_RECORD_BY_IDUS";
	private final static String XML_GET_RECORD_BY_LOGIN = "GET_RECORD_BY_LOGIN";
	private final static String XML_GET_CLIENT_ACCOUNT_BY_LOGIN = "GET_CLIENT_ACCOUNT_BY_LOGIN";
	private final static String XML_GET_ACTIVEDIRECTORY_USER = "GET_ACTIVEDIRECTORY_USER";	
	private final static String XML_INS_RECORD_SYNC = "INS_RECORD_SYNC";
	private final static String XML_UPD_RECORD_SYNC = "UPD_RECORD_SYNC";
	private final static String XML_DEL_CLIACC_SYNC = "DEL_CLIACC_SYNC";
	private final static String XML_DEL_RECORD = "DEL_RECORD";
	private final static String XML_SEL_CLIACC_DATA_TO_SYNC = "SEL_SEND_CLIACC_TO_SYNC";
	private final static String TABLE_NAME = "ClientAccount";
	private final static String XML_INS_USER_CRM = "INS_USER_CRM";
	private final static String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private final static String XML_GET_ORGANIZATION_CLIENTS = "GET_ORGANIZATION_CLIENTS";

	public ClientAccountDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// The resource is resolved relative to this class's package, and any loading failure
			// becomes a DAOSysException with the original message only.
			InputStream is = ClientAccountDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception ex) {
			throw new DAOSysException(ex.getMessage());
		}
	}

	/**
	 * Obtiene un ClientAccount mediante su nombre de usuario.
	 * 
	 * @param username
	 *            Username
	 * @return ClientAccount encontrado.
	 * @throws DAOSysException
	 *             Exception
	 */
	public ClientAccount getRecordByUsername(String username) throws DAOSysException {
		Object[] parameterValues = null;

		try {
			parameterValues = new Object[] { username };
			// A single username is bound. Getting or reading the row is left to getGenericRecord,
			// and any failure, including a bad cast, is wrapped as DAOSysException.
			return (ClientAccount) getGenericRecord(XML_GET_RECORD_BY_USERNAME, parameterValues, ClientAccount.class.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	public ClientAccount getRecordByLogin(String username, String password) throws DAOSysException {
		Object[] parameterValues = null;
		ClientAccount doc = null;

		try {
			// Username first, then password, matching the two placeholders of GET_RECORD_BY_LOGIN.
			parameterValues = new Object[] { username, password };
			doc = (ClientAccount) getGenericRecord(XML_GET_RECORD_BY_LOGIN, parameterValues, ClientAccount.class.getName());
			return doc;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			// The return value has already been taken when finally clears these locals, so the
			// caller still receives the record.
			doc = null;
			parameterValues = null;
		}
	}
	
	public ClientAccount getClientWithAccountByLogin(String username, String password) throws DAOSysException {
		Object[] parameterValues = null;
		ClientAccount doc = null;

		try {
			parameterValues = new Object[] { username, password };
			// Same binding as getRecordByLogin, but the statement is GET_CLIENT_ACCOUNT_BY_LOGIN,
			// so the columns mapped onto the model can differ.
			doc = (ClientAccount) getGenericRecord(XML_GET_CLIENT_ACCOUNT_BY_LOGIN, parameterValues, ClientAccount.class.getName());
			return doc;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			doc = null;
			parameterValues = null;
		}
	}

	public ClientAccount getRecordByIdUser(Integer iduser) throws DAOSysException {
		ClientAccount ca = null;

		try {
			Object[] parameterValues = new Object[] { iduser };
			// Whatever getGenericRecord returns is passed through, and the only change is that
			// exceptions are wrapped.
			ca = (ClientAccount) getGenericRecord(XML_GET_RECORD_BY_IDUS, parameterValues, ClientAccount.class.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException:" + ex.getMessage());
		}

		return ca;
	}
	
	public ClientAccount getActiveDirectoryUser(Integer iduser) throws DAOSysException {
		ClientAccount ca = null;

		try {
			Object[] parameterValues = new Object[] { iduser };
			// Binds the same single id as getRecordByIdUser but runs GET_ACTIVEDIRECTORY_USER.
			ca = (ClientAccount) getGenericRecord(XML_GET_ACTIVEDIRECTORY_USER, parameterValues, ClientAccount.class.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException:" + ex.getMessage());
		}

		return ca;
	}

	/**
	 * Permite insertar un ClientAccount
	 * 
	 * @param ca
	 *            ClientAccount
	 * @return ClientAccount insertado
	 * @throws DAOSysException
	 *             Exception
	 */
	public ClientAccount insertRecord(ClientAccount ca) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = null;

		try {
			// The connection must be open before getMAXRecord runs, because that method uses
			// dbConnection without opening it.
			stablishConnection();
			if (ca.getiduser() == null){
				// setFieldValue lowercases the key, so "idclientAccounts" lands on the same
				// idclientaccounts entry that getiduser reads. A caller-supplied id is kept as it
				// is.
				ca.setFieldValue("idclientAccounts", getMAXRecord());
                        }
			// Six values come out in the model's fixed order: id, username, pwd, active, fecbaja,
			// idusertype.
			parameterValues = ca.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		} catch (SQLException sqle) {
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			// Running the close in finally releases the connection even when execute or id
			// generation fails.
			closeAll(dbConnection, statement, resultSet);
			parameterValues = null;
		}		
		return ca;

	}
        
        	/**
	 * Permite insertar un ClientAccount para el cliente generico
	 * 
	 * @param ca
	 *            ClientAccount
	 * @return ClientAccount insertado
	 * @throws DAOSysException
	 *             Exception
	 */
	public ClientAccount insertRecordCG(ClientAccount ca) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = null;

		try {
			stablishConnection();
			if (ca.getiduser() == null){ 
                        }
			parameterValues = ca.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		} catch (SQLException sqle) {
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
			parameterValues = null;
		}		
		return ca;

	}        

	/**
	 * Permite modificar un ClientAccount
	 * 
	 * @param ca
	 *            ClientAccount
	 * @return ClientAccount modificado
	 * @throws DAOSysException
	 *             Exception
	 */
	public ClientAccount updateRecord(ClientAccount ca) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = null;

		try {
			stablishConnection();
			// The id goes last, after the five updated columns, so UPD_RECORD must bind it as the
			// final placeholder. gettype unboxes idusertype, so an account without a type fails
			// here with NullPointerException, which is wrapped as DAOSysException.
			parameterValues = new Object[] { ca.getUsername(), ca.getPassword(), ca.getactive(),
					ca.getFecBaja(), ca.gettype(), ca.getiduser() };
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		} catch (SQLException sqle) {
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
			parameterValues = null;
		}
		return ca;	
	}

	/**
	 * Obtiene el siguiente ID para la tabla ClientAccount.
	 * 
	 * @return El ID obtenido, o 1 si la consulta no devuelve filas o
	 *         devuelve 0.
	 */
	private Integer getMAXRecord() {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			// AUTINC_ID takes no parameters and runs on the caller's open dbConnection.
			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
			resultSet = statement.executeQuery();

			if (resultSet.first()) {
                                int resultado=resultSet.getInt(1);
				// A zero from the query is raised to 1. For example, a result of 0 gives 1 and a
				// result of 42 gives 42.
				if (resultado == 0) {
					resultado = 1;		
				}
                                return new Integer(resultado);
			}

			// An empty result also yields 1.
			return new Integer(1);
		} catch (Exception ex) {
			// DAOSysException is thrown here without a throws clause, so it has to be an unchecked
			// exception.
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			// Only the statement and result set are closed, so the caller's connection stays
			// usable for its insert.
			closeAll(statement, resultSet);
		}
	}

	public boolean getCif(String uname) {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = new Object[] { uname };
		boolean rtn = false;

		try {
			stablishConnection();
			// SEL_CIF is run with the given name, and only the first column of the first row is
			// read as an int.
			statement = buildSQLStatement(dbConnection, XML_SEL_CIF, parameterValues);
			resultSet = statement.executeQuery();
			// Returns true only when that value is non-zero. With no rows or a zero value, the
			// result stays false.
			if (resultSet.first()) {
                            int resultado=resultSet.getInt(1);
                            if (resultado == 0) {
				rtn = false; 
                                }else{
                                rtn = true;
                            }
                        }
		} catch (SQLException sqle) {
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return rtn;
	}

        public ClientAccount getClientAcc(String id) {

 		ResultSet resultSet = null;
                PreparedStatement statement = null;
		Object[] parameterValues = new Object[]{id};
 
		try {
			stablishConnection();
			 statement = buildSQLStatement(dbConnection, XML_SEL_CA, parameterValues);
			
			 resultSet=statement.executeQuery();
                             // With no row the method returns null. Otherwise only the first
                             // mapped record is returned and any others are dropped.
                             if(!resultSet.first()){
                                return null;
                            }else{ 
                                Vector vec=getRecords(resultSet, statement.getMetaData(),
                        ClientAccount.class.getName());

                                ClientAccount ca =(ClientAccount)vec.get(0);
                            
                                return ca;
                             }
		} catch (SQLException sqle) {
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		} catch (Exception ex)	{
			ex.printStackTrace();	
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}

	public ClientAccount insertRecordSync(ClientAccount ca) throws DAOSysException {	

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = null;

		try {
			stablishConnection();
			// ID derivado de la hora actual
			ca.setFieldValue("idclientAccounts", new Integer(String.valueOf(UniqueId
					.getUniqueId2()).substring(2, 11)));
			// Eight values are bound in this order, with guid and idaccion after the type.
			// INS_RECORD_SYNC has to bind them in that order.
			parameterValues = new Object[] { ca.getiduser(), ca.getUsername(), ca.getPassword(),
					ca.getactive(), ca.getFecBaja(), new Integer(ca.gettype()), ca.getUID(), ca.getIdAccion() };
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD_SYNC, parameterValues);
			statement.execute();
		} catch (SQLException sqle) {
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally {			
			closeAll(dbConnection, statement, resultSet);
			parameterValues = null;
		}

		return ca;
	}
	
	public ClientAccount[] getAllRecords() {
		
		try {
			// null parameters run GET_ALL_RECORDS with no bound values, and the Vector is copied
			// into a typed array.
			Vector vec = getPageRecords(XML_GET_ALL_RECORDS, null, ClientAccount.class.getName());

			ClientAccount[] rtn = new ClientAccount[vec.size()];

			// toArray fills rtn in place because it is already exactly vec.size() long.
			vec.toArray(rtn);

			return rtn;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
		
	}
	
	public ClientAccount[] getOrganizationClients(Integer idorg){
		try {
			Object[] parameterValues = new Object[] { idorg };
			// The organization id is the only bound parameter. An empty result gives a zero-length
			// array.
			Vector vec = getPageRecords(XML_GET_ORGANIZATION_CLIENTS, parameterValues, ClientAccount.class.getName());

			ClientAccount[] rtn = new ClientAccount[vec.size()];

			vec.toArray(rtn);

			return rtn;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	public ClientAccount updateRecordSync(ClientAccount ca) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = null;

		try {
			stablishConnection();
			// The id comes last, after the guid and idaccion values, matching UPD_RECORD_SYNC. The
			// same NullPointerException as updateRecord happens when the type is unset.
			parameterValues = new Object[] { ca.getUsername(), ca.getPassword(), ca.getactive(),
					ca.getFecBaja(), new Integer(ca.gettype()), ca.getUID(), ca.getIdAccion(), ca.getiduser() };
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD_SYNC, parameterValues);
			statement.execute();
		} catch (SQLException sqle) {
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally { 
			closeAll(dbConnection, statement, resultSet);
		}
		return ca;
	}

	public ClientAccount[] getClientAccountDataToSync(){
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		// These two fixed values are bound in this order to the placeholders of
		// SEL_SEND_CLIACC_TO_SYNC.
		Object[] parameterValues = new Object[] { "N", "E" };

		try {
			stablishConnection();
			statement = buildSQLStatement(dbConnection, XML_SEL_CLIACC_DATA_TO_SYNC,
					parameterValues);
			resultSet = statement.executeQuery();
			// With no rows an empty array is returned, never null.
			if (resultSet.first()) {
				Vector vec = getRecords(resultSet, statement.getMetaData(),
						ClientAccount.class.getName());
				ClientAccount[] ca = new ClientAccount[vec.size()];
				for (int i = 0; i < vec.size(); i++) {
					ca[i] = (ClientAccount) vec.get(i);
				}
				return ca;
			} else
				return new ClientAccount[0];
		} catch (SQLException sqle) {
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();			
			throw new DAOSysException("SQLException: " + ex.getMessage());
		} finally { 
			closeAll(dbConnection, statement, resultSet);
		}
	}
        
	public boolean deleteClientAccount(Integer idClientAccount) {

		PreparedStatement statement = null;
		Object[] parameterValues = new Object[] { idClientAccount };
		boolean rtn = false;

		try {
			stablishConnection();
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();
			// true is set only after execute returns without an exception, and that does not
			// depend on how many rows were deleted.
			rtn = true;
		} catch (SQLException sqle) {
			rtn = false;
			// An SQLException propagates as DAOSysException, while any other exception is printed
			// and ends as false.
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			rtn = false;
		} finally { 
			closeAll(dbConnection, statement, null);
		}

		return rtn;
	}

	public boolean deleteClientAccountDataSync() {
		PreparedStatement statement = null;
		// The single fixed value is bound to DEL_CLIACC_SYNC. Failures are handled the same way as
		// in deleteClientAccount.
		Object[] parameterValues = new Object[] { "D" };
		boolean rtn = false;
		try {
			stablishConnection();
			statement = buildSQLStatement(dbConnection, XML_DEL_CLIACC_SYNC, parameterValues);
			statement.execute();
			rtn = true;
		} catch (SQLException sqle) {
			rtn = false;
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			rtn = false;
		} finally { 
			closeAll(dbConnection, statement, null);
		}

		return rtn;
	}
        public ClientAccount insertUserCRM(ClientAccount ca) throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = null;

		try {
			stablishConnection();
			// Only a new account, with no id, gets a generated id, active set to 1 and empty
			// fecbaja and idusertype. An account that already has an id is inserted with its own
			// values.
			if (ca.getiduser() == null){
				ca.setFieldValue("idclientaccounts", getMAXRecord());
                                ca.setFieldValue("active", new Integer(1));
                                ca.setFieldValue("fecbaja", null);
                                ca.setFieldValue("idusertype", null);
                        }
			// The same six-value order as insertRecord is bound, but to INS_USER_CRM.
			parameterValues = ca.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_USER_CRM, parameterValues);
			statement.execute();
		} catch (SQLException sqle) {
			ca = null;
			throw new DAOSysException("SQLException: " + sqle.getMessage());
		} catch (Exception ex) {
			// A non-SQL failure returns null instead of throwing, so callers must check the
			// result. An SQLException is still thrown.
			ca = null;
			ex.printStackTrace();
			return ca;
		} finally {
			closeAll(dbConnection, statement, resultSet);
			parameterValues = null;
		}		
		return ca;

	}        
}
