/*
 * Data access for the ClientCentres table. The constructor loads named SQL statements from the
 * ClientCentres.xml resource. Each method then picks one by key, builds a positional parameter
 * array and hands both to inherited helpers (buildSQLStatement, getGenericRecord, getPageRecords,
 * getDirectRecords). Write methods open the shared dbConnection with stablishConnection, execute,
 * and close it in finally. insertRecord first assigns idcentro and only then snapshots the model's
 * ten values, so the two steps cannot be swapped. Most failures surface as DAOSysException, but
 * getFilteredClientCentres returns null instead.
 */
package com.valnomex.esigna.clients.data.tablespace.clientCentres;

import com.valnomex.esigna.admin.data.tablespace.address.Address;
import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * DAO de la tabla ClientCentres.
 *
 */
public class ClientCentresDAOGeneric extends daoGeneric  {

	private static final boolean TRACE = false;
	
	/**
	 * Keys passed to the inherited helpers to select a statement loaded from the XML resource.
	 */
	private static final String XML_AUTOINC_ID 						 	 	= "AUTINC_ID";
	private static final String XML_INS_RECORD 							 	= "INS_RECORD";
	private static final String XML_UPD_RECORD 							 	= "UPD_RECORD";
	private static final String XML_GET_RECORD 							 	= "GET_RECORD";
	private static final String XML_GET_RECORD_BY_UID					 	= "GET_RECORD_BY_UID";
	private static final String XML_GET_RECORD_BY_UID_PROVIDER				= "GET_RECORD_BY_UID_PROVIDER";
	private static final String XML_GET_RECORD_BY_UID_PROVIDER_LUPA			= "GET_RECORD_BY_UID_PROVIDER_LUPA";
	private static final String XML_GET_RECORD_BY_CODE					 	= "GET_RECORD_BY_CODE";
	private static final String XML_GET_RECORD_BY_ADDRESS					= "GET_RECORD_BY_ADDRESS";
	private static final String XML_DEL_RECORD 							 	= "DEL_RECORD";
	private static final String XML_EXISTS_CODE_CENT 						= "EXISTS_CODE_CENT";
	private static final String XML_GET_FILTERED_CLIENTS_CENTRES = "GET_FILTERED_CLIENTS_CENTRES";
	
	private static final String XML_GET_ALL_RECORDS				  =  "GET_ALL_RECORDS";	

	/**
	 * Used to form the resource name "ClientCentres.xml", which Class.getResourceAsStream resolves
	 * relative to this class's package.
	 */
	private static final String TABLE_NAME = "ClientCentres";

	/**
	 * Creates a new <code>ClientCentresDAOGeneric</code>
	 * object for the specified database.
	 * 
	 * @param database
	 * 		The database.
	  
	 */
	public ClientCentresDAOGeneric(String database) 
			throws DAOSysException {
		super();
		
		try {
			// Constroi o caminho e o nome do XML com as SELECTS SQL.
			StringBuilder sb = new StringBuilder(TABLE_NAME);
			sb.append(".xml");
			
			InputStream is = ClientCentresDAOGeneric.class.getResourceAsStream(sb.toString());
			// mDatabase is set before loading and is read later by insertRecord to choose how the
			// new idcentro is computed.
			super.mDatabase = database;
			super.loadSQLStatements(is);
		}
		catch (Exception e) {
			// Any loading failure, including a missing resource, is rethrown with only its
			// message; the cause and stack trace are not kept.
			throw new DAOSysException(e.getMessage());
		}		
		
	}	
	
	public ClientCentres insertRecord(ClientCentres x)
			throws DAOSysException {
		
		ResultSet rs					= null;
		PreparedStatement pstmt			= null;
		Object[] parameterValues		= null;
		
		
		try {
			stablishConnection();
			
			//Si la base de datos no es Oracle setea el id de forma automatica sino calcula el maximo de la bd
			if (!mDatabase.equals("oracle")){
				// The comparison is exact and case-sensitive, so only the literal "oracle" takes
				// the private getMAXRecord path; a null mDatabase throws here and is wrapped
				// below.
				x.setFieldValue(ClientCentres.FLD_IDCENTRO, getMAXRecord(ClientCentres.class.getName()));	
			}else{
				x.setFieldValue(ClientCentres.FLD_IDCENTRO, getMAXRecord());
			}
			
			// Must follow the id assignment because the array is a snapshot of the fields. Its
			// order is idaddress, idclient, idorganization, idcentro, name, codcentro,
			// idcontactresp, fecha_baja, descripcion, rolcentro, so the new id lands at index 3.
			parameterValues = x.getParameterValues();
			pstmt 	= buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			
			pstmt.execute();
			
		} catch(Exception e) {
			
			e.printStackTrace();
			throw new DAOSysException("Exception: " + e.getMessage());
			
		} finally {
			// rs is never assigned in this method, so closeAll receives null for it.
			closeAll(dbConnection,pstmt, rs);			
		}
		
		// Returns the same instance that was passed in, now carrying the generated idcentro.
		return x;
	}	
	

	public ClientCentres getRecord(String idclient, Integer idorganization, Integer idcentro)
		throws DAOSysException {	
		
		Object[] parameterValues 		= null;
		
		try{
			
			// The key is the triple idclient, idorganization, idcentro, in the same order as
			// deleteRecord and the tail of updateRecord.
			parameterValues = new Object[] {idclient, idorganization, idcentro};
			
			return (ClientCentres) getGenericRecord(
					XML_GET_RECORD, parameterValues, ClientCentres.class.getName());
			
		} catch (Exception e) {
			
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());

		} 
		
	}	
	
	public ClientCentres getRecordByCode(String idclient, Integer idorganization, String code)
				throws DAOSysException {
	
		ClientCentres rtn	= null;
		Object[] parameterValues 		= null;
		
		try{
			
			parameterValues = new Object[] {idclient, idorganization, code};
			
			rtn = 
				(ClientCentres) getGenericRecord(
						XML_GET_RECORD_BY_CODE, parameterValues, ClientCentres.class.getName());
			
			return rtn;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());

		} finally{
			// These assignments run after the return value has been taken, so the caller still
			// receives the record.
			rtn				= null;
			parameterValues = null;
		}
	}	

	/**
	 * @return ClientCentres
	 */

	public ClientCentres getRecordByAddress(String idclient, Integer idorganization, Address address)
				throws DAOSysException {
	
		ClientCentres rtn	= null;
		Object[] parameterValues 		= null;
		
		try{
			
			// A null address throws NullPointerException here, which the catch rethrows as
			// DAOSysException. The eight values follow the order client, organization, name, cp,
			// loc, prov, reg, pais.
			parameterValues = new Object[] {idclient, idorganization, address.getAddName(), address.getCp(), 
					address.getLoc(), address.getProv(), address.getReg(), address.getPais()};
			
			rtn = 
				(ClientCentres) getGenericRecord(
						XML_GET_RECORD_BY_ADDRESS, parameterValues, ClientCentres.class.getName());
			
			return rtn;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());

		} finally{
			rtn				= null;
			parameterValues = null;
		}
	}	
	
	public ClientCentres[] getRecordByUID(String guid)
		throws DAOSysException {	
		
		Object[] parameterValues 	= null;
		
		try {
			parameterValues = new Object[] { guid };
			
			Vector vec = getPageRecords(XML_GET_RECORD_BY_UID, parameterValues, ClientCentres.class.getName());
			
			// An empty result gives a zero-length array. Because the array is sized exactly,
			// toArray fills it rather than allocating a new one.
			ClientCentres[] rtn = new ClientCentres[vec.size()];
			vec.toArray(rtn);
			return rtn;
			
		} catch(Exception e) {
				
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());

		} 
	}	
	
	public ClientCentres[] getRecordByUIDProvider(String guid)
		throws DAOSysException {	
		
		ClientCentres[] rtn			= null;
		Object[] parameterValues 	= null;
		Vector vec					= null;
		
		try {
			parameterValues = new Object[] { guid };
			
			vec = getPageRecords(XML_GET_RECORD_BY_UID_PROVIDER, parameterValues, ClientCentres.class.getName());
			
			rtn = new ClientCentres[vec.size()];
			vec.toArray(rtn);
			
			return rtn;
			
		} catch(Exception e) {
				
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());

		}  finally {
			rtn				= null;
			parameterValues	= null;
			vec				= null;
		}
	}	
	
	
	public ClientCentres[] getRecordByUIDProviderLupa(String guid, Integer circuitFilter)
		throws DAOSysException {	
		
		ClientCentres[] rtn			= null;
		Object[] parameterValues 	= null;
		Vector vec					= null;
		
		try {
			// circuitFilter is bound twice, so two placeholders in the statement receive the same
			// value.
			parameterValues = new Object[] { guid, circuitFilter, circuitFilter };
			
			vec = getPageRecords(XML_GET_RECORD_BY_UID_PROVIDER_LUPA, parameterValues, ClientCentres.class.getName());
			
			rtn = new ClientCentres[vec.size()];
			vec.toArray(rtn);
			
			return rtn;
			
		} catch(Exception e) {
				
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());

		}  finally {
			rtn				= null;
			parameterValues	= null;
			vec				= null;
		}
	}	
	
	/**
	 * Recupera todos los Clientes Centre.
	 * 
	 * @return
	 * 		Un array de <code>ClientCentres</code> que representan
	 * 		los Clientes Centre.
	 * 
	 
	 * @throws DAOSysException
	 */	
	public ClientCentres[] getAllRecords() {
		
		try {
			
			// A null parameter array means the statement takes no values. getAllRecords declares
			// no throws clause yet throws DAOSysException, which compiles only because that
			// exception is unchecked.
			Vector vec = 
				getPageRecords(XML_GET_ALL_RECORDS, null, ClientCentres.class.getName());
		
			ClientCentres[] rtn = new ClientCentres[vec.size()];
			vec.toArray(rtn);
			return rtn;
			
		} catch(Exception e) {
		
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());

		}
	}
	

	public ClientCentres updateRecord(ClientCentres x) 
			throws DAOSysException {
		
		ResultSet rs					= null;
		PreparedStatement pstmt		    = null;
		Object[] parameterValues		= null;
		
		try {
			
			stablishConnection();
			
			// Recupera os valores dos parametros.
			parameterValues = new Object[] {
					x.getIdaddress(),
					x.getName(),
					x.getCodcentro(),
					x.getIdcontactresp(),
					x.getFechaBaja(),
					x.getDesc_centre(),
					x.getRolcentro(),
					x.getIdclient(),
					x.getIdorganization(),
					x.getIdcentro()
										
			};
			
			// This order differs from getParameterValues: the seven updatable values come first
			// and the key triple idclient, idorganization, idcentro comes last.
			pstmt 	= buildSQLStatement(dbConnection,XML_UPD_RECORD, parameterValues);
			pstmt.execute();
			
		} catch(Exception e) {
			
			// Unlike the other methods, this one does not print the stack trace before wrapping.
			throw new DAOSysException("Exception: " + e.getMessage());
			
		} finally {
			closeAll(dbConnection, pstmt,rs);			
		}
			
		return x;
	}
	
	/**
	 * Borra un registro de la tabla.
	 * 
	 * @param idclient
	 * 		id Client.
	 * @param idorganization
	 * 		id Organization.
	 * @param idcentro
	 * 		id Centro.
	 * 
	 * @throws DAOSysException
	 */
	public void deleteRecord(String idclient, Integer idorganization, Integer idcentro)
		throws DAOSysException {
		
		ResultSet rs 			= null;
		PreparedStatement pstmt = null;
		Object[] parameterValues	= null;
		
		try {
			
			stablishConnection();
			
			parameterValues = new Object[] {
					idclient,
					idorganization,
					idcentro					
				};
			
			pstmt = buildSQLStatement(
					dbConnection, XML_DEL_RECORD, parameterValues);
			
			pstmt.execute();
			
		} catch (SQLException e) {
			// An SQLException gets the "SQLException:" prefix, while any other exception is
			// printed and gets "Exception:".
			throw new DAOSysException("SQLException: " + e.getMessage());

		} catch(Exception ex){
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, pstmt, rs);
		}
	}
	

	public ClientCentres[] getFilteredClientCentres(FilterDefinition f) {
		
		ClientCentres[] centres = null;
		Vector vecClientCentres = null;
		
		try {
			// On any failure this method prints the trace and returns null rather than throwing,
			// so callers must tell null apart from an empty array.
			vecClientCentres = super.getDirectRecords(XML_GET_FILTERED_CLIENTS_CENTRES, f, ClientCentres.class.getName());
		
			centres = new ClientCentres[vecClientCentres.size()];
			vecClientCentres.toArray(centres);
			
			return centres;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		
		
	}
	
	/**
	 * Comprueba si existe el codigo de centro; sin resultado se considera existente.
	 * 
	 * @param uid
	 * @param codcentro
	 */
	public boolean exitsCodeCent(String uid, String codcentro) {
		
		ResultSet rs					= null;
		PreparedStatement pstmt			= null;
		int resultado					= 0;
		
		Object[] parameterValues = new Object[] {
				uid, codcentro
		};
		
		try{
			stablishConnection();
			pstmt = buildSQLStatement(dbConnection, XML_EXISTS_CODE_CENT, parameterValues);
			rs = pstmt.executeQuery();
			// The first column is read as a count. For example, 2 returns true and 0 returns
			// false.
			if(rs.first()){
				resultado = rs.getInt(1);
				if(resultado != 0){
					return true;
				}
				return false;
			}else{
				return true;
			} 
		} catch(SQLException e) {
			// Only SQLException is wrapped here; runtime exceptions propagate unchanged, and the
			// connection is closed in every case.
			throw new DAOSysException("SQLException: " + e.getMessage());
		} finally {
			closeAll(dbConnection, pstmt, rs);
		}
	}
	
	
	/**
	 * Calcula el siguiente id de centro; devuelve 1 si no hay resultado o es 0.
	 */
	private Integer getMAXRecord(){
		int resultado					= 0;
		ResultSet rs					= null;
		PreparedStatement pstmt			= null;
				
		try{
			
			// Uses dbConnection without calling stablishConnection, so it depends on insertRecord
			// having opened the connection first.
			pstmt = buildSQLStatement(dbConnection, XML_AUTOINC_ID,null);
			rs = pstmt.executeQuery();
			
			if(rs.first()){
				resultado = rs.getInt(1);
				// Traced: a value of 7 returns 7, a value of 0 returns 1, and no row (the else
				// branch) also returns 1.
				if(resultado == 0){
					resultado = 1;
				}
				return resultado;
			}else{
				resultado = 1;
				return resultado;
			} 
		} catch(SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
			
		} finally {
			// Only the statement and result set are closed, leaving the connection open for
			// insertRecord to run its insert.
			closeAll(pstmt,rs);
		}
		
	}
}
