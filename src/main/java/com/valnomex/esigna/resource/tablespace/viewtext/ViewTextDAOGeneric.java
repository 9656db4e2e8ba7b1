/*
 * Reads and writes view text rows in the database named at construction, using SQL statements
 * loaded by key from the ViewText.xml resource. Query methods pack their arguments into an array,
 * pass it with a statement key and the ViewText class name to the inherited page reader, and copy
 * the resulting Vector into a ViewText array. Write methods set up a connection, build the keyed
 * statement on it, execute it and close everything in finally. Every failure is rethrown as
 * DAOSysException with an SQLException prefix in its message.
 */
package com.valnomex.esigna.resource.tablespace.viewtext;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ViewTextDAOGeneric extends daoGeneric {
	private static final boolean TRACE = false;
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_GET_RECORD_BY_SERVICE = "GET_RECORD_BY_SERVICE";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_ALL_RECORD = "GET_ALL_RECORD";
	private static final String XML_GET_ALL_VIEWTEXT = "GET_ALL_VIEWTEXT";
	private static final String XML_GET_SERVICEVIEW_BY_ROl = "GET_SERVICEVIEW_BY_ROl";
	private static final String XML_GET_SERVICEVIEW_NOT_HAS_ROl = "GET_SERVICEVIEW_NOT_HAS_ROl";
	private static final String XML_UPDATE_RECORD = "UPDATE_RECORD";
	private static final String XML_GET_NONVIEWTEXT_OF_USER = "GET_NONVIEWTEXT_OF_USER";
	private static final String TABLE_NAME = "ViewText";

	public ViewTextDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// The name is resolved relative to this class's package. The database name is set
			// before the statements are loaded, and any failure keeps only its message.
			InputStream is =  ViewTextDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception e) {
			throw new DAOSysException(e.getMessage());
		}
	}

	/**
	 * Metodo que retorna un ViewText apartir de su idioma, IdService e IdServiceView.
	 * @param idioma
	 * @param idservice
	 * @param idserviceview
	 * @return
	 * @throws DAOSysException
	 */
	public ViewText getRecord(String idioma,Integer idservice,Integer idserviceview) throws DAOSysException {			

		try{
			// Looks up a single row by language, service id and service view id, in that order.
			Object[] parameterValues = { idioma, idservice,idserviceview };
			return (ViewText)getGenericRecord(XML_GET_RECORD, parameterValues,ViewText.class.getName() );
		}
		catch (Exception e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}		
	}
	
	/**
	 * Metodo que lanza la consulta de los datos dados y regresa
	 * un array de ViewText
	 * */
	public ViewText[] getRecordByService(Integer idservice,Integer idserviceview) throws DAOSysException {
		try{
			// No language is passed, so the lookup uses service id and service view id alone.
			Object[] parameterValues = {  idservice,idserviceview };
			Vector vec = this.getPageRecords(XML_GET_RECORD_BY_SERVICE, parameterValues, ViewText.class.getName());

			ViewText[] rtn = new ViewText[vec.size()];			
			// rtn is sized to the row count, so toArray fills it in place; no rows give an empty
			// array.
			vec.toArray(rtn);
			return rtn;
		}
		catch (Exception e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Metodo que lanza la consulta de los datos dados y regresa
	 * un array de ViewText
	 * */
	public ViewText[] getAllRecord(String language) throws DAOSysException {
		try{
			Object[] parameterValues = { language };
			Vector vec = this.getPageRecords(XML_GET_ALL_RECORD, parameterValues, ViewText.class.getName());

			ViewText[] rtn = new ViewText[vec.size()];			
			vec.toArray(rtn);
			return rtn;
		}
		catch (Exception e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Metodo que lanza la consulta de los datos dados y regresa
	 * un array de ViewText
	 * */
	public ViewText[] getAllViewText(String language) throws DAOSysException {
		try{
			Object[] parameterValues = { language };
			Vector vec = this.getPageRecords(XML_GET_ALL_VIEWTEXT, parameterValues, ViewText.class.getName());

			ViewText[] rtn = new ViewText[vec.size()];			
			vec.toArray(rtn);
			return rtn;
		}
		catch (Exception e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Metodo que lanza la consulta de los datos dados y regresa
	 * un array de ViewText
	 * */
	public ViewText[] getServiceViewByRol(String language,Integer idrol,Integer idorgGroup) throws DAOSysException {
		try{
			// Language is passed last although it is the method's first argument; this array
			// order, not the method signature, is what the statement receives.
			Object[] parameterValues = { idrol,idorgGroup,language };
			Vector vec = this.getPageRecords(XML_GET_SERVICEVIEW_BY_ROl, parameterValues, ViewText.class.getName());

			ViewText[] rtn = new ViewText[vec.size()];			
			vec.toArray(rtn);
			return rtn;
		}
		catch (Exception e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Metodo que lanza la consulta de los datos dados y regresa
	 * un array de ViewText
	 * */
	public ViewText[] getServiceViewNotHasRol(String language,Integer idrol,Integer idorgGroup) throws DAOSysException {
		try{
			// Uses the same value order as getServiceViewByRol: role, organisation group, then
			// language.
			Object[] parameterValues = { idrol,idorgGroup,language };			
			Vector vec = this.getPageRecords(XML_GET_SERVICEVIEW_NOT_HAS_ROl, parameterValues, ViewText.class.getName());

			ViewText[] rtn = new ViewText[vec.size()];			
			vec.toArray(rtn);
			return rtn;
		}
		catch (Exception e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Inserta un viewText
	 */
	public void insertViewText(ViewText text) throws DAOSysException {
		
		ResultSet resultSet = null;
		PreparedStatement statement = null;												

		try {
			
			// The connection is set up first because the statement is then built on dbConnection.
			stablishConnection();
			// Takes the values in ViewText's column order: idioma, idservice, idserviceview, text.
			Object[] parameterValues = text.getParameterValues();
			
			statement = this.buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

			statement.execute();						
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		} finally {
			// Runs whether or not execute threw. resultSet is never assigned in this method, so it
			// is passed as null.
			closeAll(dbConnection, statement, resultSet);
		}

	}
	
	/**
	 * Edita un ViewText
	 */
	public ViewText updateRecord(ViewText r) throws DAOSysException {
		
		ResultSet resultSet = null;
		PreparedStatement statement = null;												

		try {
			
			stablishConnection();
			// The new text comes first and the key values follow as service, service view, then
			// language, an order different from the insert's.
			Object[] parameterValues = {r.getText(),r.getIdSer(),r.getISerView(),r.getIdioma()};			
			statement = this.buildSQLStatement(dbConnection, XML_UPDATE_RECORD, parameterValues);

			statement.execute();						
		} catch (SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
		 finally {
			closeAll(dbConnection, statement, resultSet);
		}

		// Returns the same object it was given, unchanged by the update.
		return r;
	}
	
	/**
	 * Elimina los ViewText de un IdService e IdServiceView
	 */
	public void deleteRecord(Integer idservice,Integer idserviceview) throws DAOSysException {
		
		ResultSet resultSet = null;
		PreparedStatement statement = null;												

		try {
			
			stablishConnection();
			// Only the service id and service view id are passed, with no language.
			Object[] parameterValues = {idservice,idserviceview};			
			statement = this.buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);

			statement.execute();						
		} catch (SQLException e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
		 finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return ;
	}
	
	/**
	 * Recibe un idioma, un org y un idusr y devuelve el conjunto de elementos ViewText que no tiene asociados
	 * el usuario
	 * */
	public ViewText[] getNonViewTextOfUser(String language,Integer idOrg,Integer idUser) throws DAOSysException {
		try{
			// Language comes first here, then organisation and user id, unlike the role queries.
			Object[] parameterValues = { language,idOrg,idUser };			
			Vector vec = this.getPageRecords(XML_GET_NONVIEWTEXT_OF_USER, parameterValues, ViewText.class.getName());

			ViewText[] rtn = new ViewText[vec.size()];			
			vec.toArray(rtn);
			return rtn;
		}
		catch (Exception e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
}
