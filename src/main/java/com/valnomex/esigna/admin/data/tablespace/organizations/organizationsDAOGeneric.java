/*
 * Reads and writes organizations rows through named SQL statements that the constructor loads from
 * organizations.xml beside this class. Each public call follows the same path: stablishConnection,
 * then buildSQLStatement with a statement key and a parameter array, then execute, then closeAll
 * in finally on dbConnection, the statement and the result set. The inherited getRecords, given
 * the class name, turns query results into organizations objects, returned as a single record
 * (null when there is no row) or as an array. Several methods throw DAOSysException without
 * declaring it, so it is unchecked, and the catch-all wrappers catch and rewrap it as well.
 */
package com.valnomex.esigna.admin.data.tablespace.organizations;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class organizationsDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;
	
	/**
	 * Keys of the statements loaded from organizations.xml; the parameter array passed with each
	 * key must match that statement's placeholders in order.
	 */
	private static final String XML_GET_ORGANIZATION						 = "GET_ORGANIZATION";
	private static final String XML_GET_ORGANIZATION_BY_CIF				 	 = "GET_ORGANIZATION_BY_CIF";
	private static final String XML_DEL_ORGANIZATION						 = "DEL_ORGANIZATION";
	private static final String XML_INS_ORGANIZATION						 = "INS_ORGANIZATION";
	private static final String XML_UPD_ORGANIZATION						 = "UPD_ORGANIZATION";
	private static final String XML_AUT_ORGANIZATION						 = "AUT_ORGANIZATION";
	private static final String XML_GET_ALL_ORGANIZATIONS				 	 = "GET_ALL_ORGANIZATIONS";
	private static final String XML_GET_ALL_ORGANIZAT					 	 = "GET_ALL_ORGANIZAT";
	private static final String XML_GET_ORGANIZATION_NAME					 = "GET_ORGANIZATION_NAME";
	private static final String XML_GET_ORGANIZATION_CIF					 = "GET_ORGANIZATION_CIF";
	private static final String XML_GET_ORGANIZATION_BY_IDADMIN			     = "GET_ORGANIZATION_BY_IDADMIN";
	private static final String XML_IS_ACTIVE							     = "IS_ACTIVE";
	private static final String XML_UPD_IDADMIN								 = "UPD_IDADMIN";
	private static final String XML_UPD_DATOSAD								 = "UPD_DATOSAD";
	private static final String XML_UPD_LOGO								 = "UPD_LOGO";
	private static final String XML_UPD_ACT_ORG								 = "UPD_ACT_ORG";
	private static final String XML_UPD_DESACTIVATE_ORG						 = "UPD_DESACTIVATE_ORG";
	private static final String XML_GET_ORGANIZATION_ACTIVE			 	 	 = "GET_ORGANIZATION_ACTIVE";

	
	private static final String TABLE_NAME							= "organizations";

	/**
	 * Any failure while loading becomes a DAOSysException that carries only the original message.
	 */
	public organizationsDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			InputStream is = organizationsDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			mDatabase = pDatabase;
			loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}		
	}
	
	public organizations getRecord(int idOrganization) throws DAOSysException {
		try {
			// The id goes in as a String here, whereas getRecord(Integer) binds an Integer to the
			// same statement.
			Object[] parameterValues = {new Integer(idOrganization).toString()};
			return getGenericRecord(XML_GET_ORGANIZATION, parameterValues);
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public organizations getOrgByCIF(String cif) throws DAOSysException {
		try {
			Object[] parameterValues = {cif};
			return getGenericRecord(XML_GET_ORGANIZATION_BY_CIF, parameterValues);
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	/**
	 * Runs the same lookup as getGenericRecord with GET_ORGANIZATION, but also catches non-SQL
	 * failures itself.
	 */
	public organizations getRecord(Integer idOrganization) throws DAOSysException {		
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = {idOrganization};
		
		try {
			stablishConnection();			
			statement = buildSQLStatement(dbConnection, XML_GET_ORGANIZATION, parameterValues);
			resultSet = statement.executeQuery();
			// first moves to the first row and returns false on an empty result, which is reported
			// as null rather than as an exception.
			if (!resultSet.first())
				return null;
			Vector vec = getRecords(resultSet, statement.getMetaData(), organizations.class.getName());
			return (organizations) vec.get(0);
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			// Non-SQL failures are printed and then reported as a DAOSysException.
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
	
	public organizations[] getAllRecords() throws DAOSysException {
		try {
			return getPageRecords(XML_GET_ALL_ORGANIZATIONS, null);
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public organizations[] getAllOrgs() throws DAOSysException {
		try {
			return getPageRecords(XML_GET_ALL_ORGANIZAT, null);
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public organizations[] getOrgsActive() throws DAOSysException {
		try {
			return getPageRecords(XML_GET_ORGANIZATION_ACTIVE, null);
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	/**
	 * There is no first() check here, so an empty result gives a zero-length array, never null.
	 * Only SQLException is wrapped; anything else from getRecords propagates, and the public
	 * callers wrap it.
	 */
	private organizations[] getPageRecords(String idMethod, Object[] parameterValues) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();			
			statement = buildSQLStatement(dbConnection, idMethod, parameterValues);
			resultSet = statement.executeQuery();
			ResultSetMetaData metadata = statement.getMetaData();
			Vector vecOrganizaciones = super.getRecords(resultSet, metadata, organizations.class.getName());
			// Sizing the array to the Vector lets toArray fill it in place and keeps the
			// organizations[] element type.
			organizations[] orgs = new organizations[vecOrganizaciones.size()];
			vecOrganizaciones.toArray(orgs);
			return orgs;
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
	
	/**
	 * Returns only the first mapped row; any further rows the statement yields are ignored.
	 */
	private organizations getGenericRecord(String idMethod, Object[] parameterValues) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();			
			statement = buildSQLStatement(dbConnection, idMethod, parameterValues);
			resultSet = statement.executeQuery();
			if (!resultSet.first())
				return null;
			Vector vec = getRecords(resultSet, statement.getMetaData(), organizations.class.getName());
			return (organizations) vec.get(0);
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
	
	/**
	 * The id is bound as a String, and the result of execute is not read.
	 */
	public void deleteRecord(int idOrganization) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		String[] parameterValues = {new Integer(idOrganization).toString()};
		
		try {
			stablishConnection();
			statement = buildSQLStatement(dbConnection, XML_DEL_ORGANIZATION, parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
	
	public organizations insertRecord(organizations organizationsClass) throws DAOSysException {	
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			// getMAXRecord also uses the connection opened here; it closes only its own statement
			// and result set.
			stablishConnection();
			
			// The id must be set before getParameterValues because it is the first value of the
			// insert; the caller's object is changed and returned with that id.
			organizationsClass.setidorganization(getMAXRecord());

			Object[] parameterValues = organizationsClass.getParameterValues();
		
			statement = buildSQLStatement(dbConnection, XML_INS_ORGANIZATION, parameterValues);
			statement.execute();
		}
		catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}
		
		return organizationsClass;
	}

	// Runs on the connection already opened by the caller and leaves it open.
	private Integer getMAXRecord(){
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {			
			statement = buildSQLStatement(dbConnection, XML_AUT_ORGANIZATION, null);
			resultSet = statement.executeQuery();
			// A 0 and an empty result both give 1; any other value is used as is, so for example
			// 42 stays 42.
			if (resultSet.first()) {
				int resultado = resultSet.getInt(1);
				if (resultado == 0)
					resultado = 1;
				
				return new Integer(resultado);
			}
			return new Integer(1);
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(statement, resultSet);
		}
	}
	
	/**
	 * Returns every row the name query yields, or an empty array when there are none.
	 */
	public organizations[] getOrgId(String name) throws DAOSysException {
		try {
			Object[] parameterValues = {name};
			return getPageRecords(XML_GET_ORGANIZATION_NAME, parameterValues);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public organizations[] getOrgIdfromCIF(String CIF) throws DAOSysException {
		try {
			Object[] parameterValues = {CIF};
			return getPageRecords(XML_GET_ORGANIZATION_CIF, parameterValues);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public organizations getOrganizationByIdadmin(Integer idAdmin) throws DAOSysException {
		Object[] parameterValues = null;
		
		try {
			parameterValues = new Object[1];
			parameterValues[0] = idAdmin;

			return getGenericRecord(XML_GET_ORGANIZATION_BY_IDADMIN, parameterValues);
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			parameterValues = null;
		}
	}
	
	/**
	 * Runs the IS_ACTIVE statement, the same one isActive uses, and returns its first row mapped
	 * to an organizations, or null when it yields none.
	 */
	public organizations getOrganizationByCif(String cif) throws DAOSysException {
		Object[] parameterValues = null;
		
		try {
			parameterValues = new Object[1];
			parameterValues[0] = cif;

			return getGenericRecord(XML_IS_ACTIVE, parameterValues);
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			parameterValues = null;
		}
	}
	
	public void updateRecord(organizations organizationsClass) throws DAOSysException {	
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();
			
			// Only name and cif are written, with the id last; no other field of the object is
			// sent.
			Object[] parameterValues = {organizationsClass.getname(), organizationsClass.getcif(), 
										organizationsClass.getidorganization()};

			statement = buildSQLStatement(dbConnection, XML_UPD_ORGANIZATION, parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}	
		
	}
	
	/**
	 * Only the admin id and the organization id are read from the object; any pf entry in its map
	 * is not sent.
	 */
	public void setIdAdmin(organizations organizationsClass) throws DAOSysException {	
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();
			
			// UPD_IDADMIN also serves updateAdPf: without a pf the stored one is kept.
			Object[] parameterValues = {organizationsClass.getidAdminUser(), null, organizationsClass.getidorganization()};
			statement = buildSQLStatement(dbConnection, XML_UPD_IDADMIN, parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}	
		
	}
	
	public void updateAdPf(organizations organizationsClass, Integer pf) throws DAOSysException {	
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();
			
			// pf may be null, which makes this the same call that setIdAdmin makes.
			Object[] parameterValues = {organizationsClass.getidAdminUser(), pf, organizationsClass.getidorganization()};
			statement = buildSQLStatement(dbConnection, XML_UPD_IDADMIN, parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}	
		
	}
	
	/**
	 * Declares no exception but can throw the unchecked DAOSysException on an SQL failure.
	 */
	public void updateDatosAd(Integer idcomp, Integer dirSoc, Integer dirEnv) {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();
			
			// The array order is dirEnv, dirSoc, idcomp rather than the argument order, so the
			// placeholders are bound with dirEnv first and idcomp last.
			Object[] parameterValues = {dirEnv, dirSoc, idcomp};
			statement = buildSQLStatement(dbConnection, XML_UPD_DATOSAD, parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}	
	}
	
	public void updateLogo(Integer idOrg, String pathLogo){
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();
			
			Object[] parameterValues = {pathLogo, idOrg};
			statement = buildSQLStatement(dbConnection, XML_UPD_LOGO, parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}	
		
		
	}
	
	public boolean isActive(String CIF){
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		Object[] parameterValues = {CIF};	
		
		try {
			stablishConnection();
			statement = buildSQLStatement(dbConnection, XML_IS_ACTIVE, parameterValues);
			resultSet = statement.executeQuery();
			// Any row from IS_ACTIVE means active; the content of the row is not read.
			if (!resultSet.first()){
				return false;
			}else{
				return true;
			}
			
		}catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
	
	public void activateOrg(Integer idorg){
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();
			Object[] parameterValues = {idorg};
			// Only the id is bound; unlike desactivateOrg, no date is passed.
			statement = buildSQLStatement(dbConnection, XML_UPD_ACT_ORG, parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
	
	public void desactivateOrg(Integer idorg, Integer active) throws DAOSysException {	
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		
		try {
			stablishConnection();
			
			// active must not be null, since it is unboxed here. A 0 stamps the current time, for
			// example {0, now, idorg}; any other value sends a null date, as in {1, null, idorg}.
			Date fecBaja = null;
			if(active.intValue() == 0){
				fecBaja = new Date();	
			}			
			Object[] parameterValues = {active, fecBaja, idorg};
			statement = buildSQLStatement(dbConnection, XML_UPD_DESACTIVATE_ORG, parameterValues);
			statement.execute();
		}
		catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}
}
