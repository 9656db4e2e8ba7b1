/*
 * Reads and writes services, service views, view texts and role-to-view assignments. Each public
 * method packs its arguments into a positional Object array and passes it, with a statement key,
 * to the inherited daoGeneric helpers. The constructor loads the keyed SQL from the
 * ServiceAccess.xml resource, so it must succeed before any key can be used. Most list queries go
 * through getPageRecords, and single-row lookups go through getGenericRecord. Writes build the
 * keyed statement and execute it, returning nothing. Failures reach callers as DAOSysException,
 * which is unchecked because methods without a throws clause raise it.
 */
package com.valnomex.esigna.acl.data.tablespace.serviceAccess;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

public class ServiceAccessDAOGeneric extends daoGeneric{
	private static final boolean TRACE = false;

	/**
	 * Each key is passed to the inherited builders and must match a statement id in
	 * ServiceAccess.xml. The order of each method's parameter array must follow the placeholders
	 * of that statement, not the order of the Java signature.
	 */
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_GET_SERVICE_FILTERED_RECORDS = "GET_SERVICE_FILTERED_RECORDS";
	private static final String XML_GET_RECORD_FROM_VIEW = "GET_RECORD_FROM_VIEW";
	private static final String XML_INS_SV_ROL = "INS_SV_ROL";
	private static final String XML_INS_SER_VIEW = "INS_SER_VIEW";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_SERVICEVIEW_BY_SERVICE_AND_SERVICEVIEW = "GET_SERVICEVIEW_BY_SERVICE_AND_SERVICEVIEW";
	private static final String XML_DELETE_SER_VIEW_ROL = "DELETE_SER_VIEW_ROL";
	private static final String XML_INS_SER = "INS_SER";
	private static final String XML_INS_SER_ORG = "INS_SER_ORG";
	private static final String XML_INS_VIEWTEXT = "INS_VIEWTEXT";
	private static final String XML_GET_ID_SERVICE = "GET_ID_SERVICE";
	private static final String XML_GET_ID_SERVICE_ORG = "GET_ID_SERVICE_ORG";
	private static final String XML_GET_SERVICE_ORG = "GET_SERVICE_ORG";
	private static final String XML_GET_SERVICE_ORG_BY_PLATFORM_LANG = "GET_SERVICE_ORG_BY_PLATFORM_LANG";
	private static final String XML_GET_SERVICEVIEW_NAMES = "GET_SERVICEVIEW_NAMES";
	private static final String XML_GET_SERVICEVIEW_NAMES_BY_LANGUAGE = "GET_SERVICEVIEW_NAMES_BY_LANGUAGE";
	private static final String XML_DELETE_ROL_AT_SER_VIEW = "DELETE_ROL_AT_SER_VIEW";
	private static final String XML_GET_SER_VIEW_BY_DEF = "GET_SER_VIEW_BY_DEF";
	private static final String XML_GET_SERVICEVIEW = "GET_SERVICEVIEW";
	private static final String XML_GET_SERVICE_VIEW_ROL = "GET_SERVICE_VIEW_ROL";
	private static final String XML_GET_ROLUSERS_SERV_VIEW = "GET_ROLUSERS_SERV_VIEW";
	private static final String XML_GET_VIEW_ROL = "GET_VIEW_ROL";

	private static final String XML_DEL_SERV_VIEW_ROL_BY_ORGGROUP = "DEL_SERV_VIEW_ROL_BY_ORGGROUP";
	private static final String XML_DELETE_RECORD_BY_SERVICE_AND_VIEW = "DELETE_RECORD_BY_SERVICE_AND_VIEW";
	private static final String XML_DELETE_RECORDS_BY_IDORGANIZATIONGROUP = "DELETE_RECORDS_BY_IDORGANIZATIONGROUP";
	private static final String XML_GET_RECORDS_BY_IDSERVICEVIEW = "GET_RECORDS_BY_IDSERVICEVIEW";
	private static final String XML_GET_RECORDS_BY_IDSERVICEVIEW2 = "GET_RECORDS_BY_IDSERVICEVIEW2";
	private static final String XML_GET_SERVICE_VIEWS_ROL_BY_SWIMLANE = "GET_SERVICE_VIEWS_ROL_BY_SWIMLANE";
	private static final String XML_GET_SERVICEVIEW_LOCALE = "GET_SERVICEVIEW_LOCALE";
	
	private static final String XML_GET_ROL_CONTACT_PROVIDER = "GET_ROL_CONTACT_PROVIDER";
	private static final String XML_GET_SERVICEVIEW_BY_SERVICE = "GET_SERVICEVIEW_BY_SERVICE";
	private static final String XML_DELETE_SERVICE_VIEW = "DELETE_SERVICE_VIEW";
	private static final String XML_GET_NON_SERVICE_VIEWS_OF_USER = "GET_NON_SERVICE_VIEWS_OF_USER"; 
	private static final String XML_GET_SERVICEVIEWS_BY_ROLE = "GET_SERVICEVIEWS_BY_ROLE";
	private static final String XML_GET_SERVICEVIEW_BY_LANGUAGE = "GET_SERVICEVIEW_BY_LANGUAGE";
	private static final String XML_GET_USER_VIEW = "GET_USER_VIEW";
	private static final String XML_GET_PERMISSIONS_BY_SERV_VIEW_USER = "GET_PERMISSIONS_BY_SERV_VIEW_USER";
	private static final String XML_GET_SERVICEVIEW_ROL_2 = "GET_SERVICEVIEW_ROL_2";//obtiene un serviceview_rol por idRol, idServiceView, idService e idOrganizationGroup
	
	/**
	 * Base name of the XML resource; getResourceAsStream resolves ServiceAccess.xml relative to
	 * this class's package, so the file must sit in that package path on the classpath.
	 */
	private final static String TABLE_NAME = "ServiceAccess";
	/**
	 * Inicializar el objeto lee el fichero XML y almacena en memoria los querys.
	 * @param pDatabase
	 * @throws DAOSysException
	 */
	public ServiceAccessDAOGeneric(String pDatabase) throws DAOSysException {
		try
		{
			// getResourceAsStream returns null instead of throwing when the resource is missing,
			// so a missing file is only noticed through whatever loadSQLStatements does with that
			// null.
			InputStream	is  =  ServiceAccessDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		}
		catch(Exception e)
		{
			// Any failure, checked or unchecked, is rewrapped keeping only its message, so the
			// original exception type and stack trace do not reach the caller.
			throw new	DAOSysException(e.getMessage());
		}		

	}
	/**
	 * Hace el query obtener los registros.
	 * @param idioma
	 * @param idUser
	 * @param idOrg
	 * @return Un array de objetos ServiceAccess.
	 */
	public ServiceAccess[] getServices(String idioma,Integer idUser,Integer idOrg) {
		
		
		// Binding order differs from the signature: the statement receives language, organization,
		// then user, so getServices("es", 7, 3) binds "es", 3, 7.
		Object[] parameters = {idioma,idOrg,idUser};
		try{
			return getPageRecords(XML_GET_RECORD, parameters);
			
		}catch(Exception e){
			// getPageRecords already throws DAOSysException with this prefix and the catch wraps
			// it again, so a database error reaches callers as "SQLException: SQLException: ...".
			throw new DAOSysException("SQLException: " + e.getMessage());
		}

	}
	
	/**
	 * Hace el query obtener los registros filtrados por servicio.
	 * @param idioma
	 * @param idUser
	 * @param idOrg
	 * @param services
	 * @return Un array de objetos ServiceAccess.
	 */
	public ServiceAccess[] getServiceFilteredServices(String idioma,Integer idUser,Integer idOrg, Integer[] services) {
		ServiceAccess[] rtn = null;
		Object[] parameterValues = null;
		FilterDefinition fd = null;
		Vector vec = null;
		
		try{
			// As in getServices, the fixed parameters bind as language, organization, user, not in
			// signature order.
			parameterValues = new Object[]{idioma, idOrg, idUser};
			fd = new FilterDefinition();
			// The service ids are attached as a filter group on sv.idservice, and the order clause
			// sorts by sv.ord then sv.name ascending; getDirectRecords receives both together with
			// the fixed parameters.
			fd.addFilterGroup("sv.idservice", services);
			fd.setFilterOrderBy("sv.ord, sv.name","ASC");
						
			// Unlike the other list methods this goes through getDirectRecords, which takes the
			// filter definition and the target class name and hands back the mapped rows as a
			// Vector.
			vec = super.getDirectRecords(XML_GET_SERVICE_FILTERED_RECORDS, fd, ServiceAccess.class.getName(), parameterValues);
			// The Vector is copied into an array of exactly its size, so a query with no rows
			// yields an empty array rather than null.
			rtn = new ServiceAccess[vec.size()];
			vec.toArray(rtn);
			
		}catch(Exception e){
			// This method prints the trace before wrapping, which getServices and most other list
			// methods do not.
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}finally{
			parameterValues = null;
			fd = null;
			vec = null;
		}
		return rtn;			
	}
	/**
	 * Hace el query obtener los registros.
	 * @param idioma
	 * @param idUser
	 * @return Un array de objetos ServiceAccess.
	 */
	public ServiceAccess[] getServicesFromView(String idioma,Integer idUser) {
		ServiceAccess[] rtn = null;
		Object[] parameters = null;
		
		try{
			parameters = new Object[]{idioma,idUser};
			rtn = getPageRecords(XML_GET_RECORD_FROM_VIEW, parameters);
			
		}catch(Exception e){
			throw new DAOSysException("SQLException: " + e.getMessage());
		}finally{
			parameters = null;
		}
		return rtn;
	}
	
	/**
	 * Same binding as getServicesFromView, language then user, but runs GET_USER_VIEW; the two
	 * differ only in the statement key.
	 */
	public ServiceAccess[] getuserView(String idioma,Integer idUser) {
		ServiceAccess[] rtn = null;
		Object[] parameters = null;
		
		try{
			parameters = new Object[]{idioma,idUser};
			rtn = getPageRecords(XML_GET_USER_VIEW, parameters);
			
		}catch(Exception e){
			throw new DAOSysException("SQLException: " + e.getMessage());
		}finally{
			parameters = null;
		}
		return rtn;
		
	}
	/**
	 * Hace el query obtener los registros.
	 * @param idioma
	 * @param idorg
	 * @param idconprov
	 * @return Un array de objetos ServiceAccess.
	 */
	
	public ServiceAccess[] getServicesProvider(String idioma,Integer idorg,Integer idconprov) {
		
		// Binds in signature order: language, organization, then the contact/provider id.
		Object[] parameters = {idioma,idorg,idconprov};
		try{
			return getPageRecords(XML_GET_ROL_CONTACT_PROVIDER, parameters);
			
		}catch(Exception e){
			throw new DAOSysException("SQLException: " + e.getMessage());			
		}
	}
	
	/**
	 * Hace el query obtener los registros.
	 * @param idService
	 * @param idView
	 * @return Un array de objetos ServiceAccess.
	 */
	
	public ServiceAccess[] getServViewsRolUsers(Integer idService,Integer idView) {
		
		// Binds the service id then the view id to GET_ROLUSERS_SERV_VIEW.
		Object[] parameters = {idService,idView};
		try{
			return getPageRecords(XML_GET_ROLUSERS_SERV_VIEW, parameters);
			
		}catch(Exception e){
			throw new DAOSysException("SQLException: " + e.getMessage());			
		}
	}
	
	/**
	 * Hace el query obtener los registros.
	 * @param idView
	 * @return Un array de objetos ServiceAccess.
	 */
	
	public ServiceAccess[] getViewRols(Integer idView) {
		
		Object[] parameters = {idView};
		try{
			return getPageRecords(XML_GET_VIEW_ROL, parameters);
			
		}catch(Exception e){
			throw new DAOSysException("SQLException: " + e.getMessage());			
		}
	}
	
	
	
	
		/**
		 * Obtiene los servicios de una organizacion
		 * @param idOrg
		 * @return ServiceAccess[]
		 */
		public ServiceAccess[] getServicesByIdOrg(Integer idOrg)  {
			Object[] parameters = {idOrg};
			try{
				return getPageRecords(XML_GET_SERVICE_ORG, parameters);				
			}catch(Exception e){
				throw new DAOSysException("SQLException: " + e.getMessage());
			}
		}
		
		/**
		 * Obtiene los servicios de una organizacion en un idioma
		 * @param idOrg
		 * @param idioma
		 * @return ServiceAccess[]
		 */
		public ServiceAccess[] getServicesByIdOrgAndIdioma(Integer idOrg, String idioma)  {
			// Organization binds before language here, the reverse of getServices, because the
			// order must follow the placeholders of GET_SERVICE_ORG_BY_PLATFORM_LANG.
			Object[] parameters = {idOrg, idioma};
			try{
				return getPageRecords(XML_GET_SERVICE_ORG_BY_PLATFORM_LANG, parameters);				
			}catch(Exception e){
				throw new DAOSysException("SQLException: " + e.getMessage());
			}
		}

		/**
		 * Binds organization then user, with no language parameter.
		 */
		public ServiceAccess[] getServicesViewsRols(Integer idOrg,Integer idUser) {
			Object[] parameters = {idOrg,idUser};
			try{
				return getPageRecords(XML_GET_SERVICE_VIEW_ROL, parameters);
				
			}catch(Exception e){
				throw new DAOSysException("SQLException: " + e.getMessage());			
			}
		}
		
		public ServiceAccess[] getServicesViews(Integer idServ) {
			Object[] parameters = {idServ};
			try{
				return getPageRecords(XML_GET_SERVICEVIEW_NAMES, parameters);
				
			}catch(Exception e){
				throw new DAOSysException("SQLException: " + e.getMessage());			
			}
		}
		
		/**
		 * Same as getServicesViews, but with a language bound after the service id and a different
		 * statement key.
		 */
		public ServiceAccess[] getServicesViewsByLanguage(Integer idServ, String idioma) {
			Object[] parameters = {idServ, idioma};
			try{
				return getPageRecords(XML_GET_SERVICEVIEW_NAMES_BY_LANGUAGE, parameters);
				
			}catch(Exception e){
				throw new DAOSysException("SQLException: " + e.getMessage());			
			}
		}

	/**
	 * Takes the same single service id as getServicesViews but runs GET_SERVICEVIEW_BY_SERVICE, a
	 * separate statement.
	 */
	public ServiceAccess[] getServicesViewsByService(Integer idServ) {
			Object[] parameters = {idServ};
			try{
				return getPageRecords(XML_GET_SERVICEVIEW_BY_SERVICE, parameters);
				
			}catch(Exception e){
				throw new DAOSysException("SQLException: " + e.getMessage());			
			}
	}
		
	/**
	 * Shared path for most list queries. It opens the connection, builds the keyed statement with
	 * the given values, runs it and maps every row to a ServiceAccess. The rows are returned as an
	 * array, so no rows gives length zero.
	 */
	private  ServiceAccess[] getPageRecords(String idMethod, Object[] parameterValues) throws	DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement	pstmt = null;
		try
		{
			// stablishConnection prepares the inherited dbConnection field used on the next line.
			// closeAll in finally releases it on success and on failure, so each call opens and
			// closes its own connection.
			stablishConnection();
			pstmt = buildSQLStatement(this.dbConnection,idMethod, parameterValues);
			rs = pstmt.executeQuery();
			// Metadata is taken from the prepared statement, not the result set. It is passed with
			// the rows and the class name to getRecords, which returns one object per row in a
			// Vector.
			ResultSetMetaData rsmd = pstmt.getMetaData();
			Vector vecSM = super.getRecords(rs, rsmd, ServiceAccess.class.getName()	);
			ServiceAccess[]	sm = new ServiceAccess[vecSM.size()];
			vecSM.toArray(sm);
			return	sm;					
					
		}catch(SQLException	e){
			throw	new	DAOSysException("SQLException: " + e.getMessage());
		}finally{
			closeAll(dbConnection,	pstmt, rs);
		}
	}
	
		/**
		 * The view id is a String here, unlike the Integer ids elsewhere, and is bound exactly as
		 * given.
		 */
		public ServiceAccess[] getRecordsByIdserviceview(String idserviceview) throws DAOSysException {
			Object[] parameterValues = null;
			try{							
			parameterValues = new Object[] {idserviceview};
			return getPageRecords(XML_GET_RECORDS_BY_IDSERVICEVIEW, parameterValues);
				
			}catch(Exception e){
				throw new DAOSysException("SQLException: " + e.getMessage());
			}
		}
		
		/**
		 * Identical to getRecordsByIdserviceview except for the statement key.
		 */
		public ServiceAccess[] getRecordsByIdserviceview2(String idserviceview) throws DAOSysException {
			Object[] parameterValues = null;
			try{							
			parameterValues = new Object[] {idserviceview};
			return getPageRecords(XML_GET_RECORDS_BY_IDSERVICEVIEW2, parameterValues);
				
			}catch(Exception e){
				throw new DAOSysException("SQLException: " + e.getMessage());
			}
		}
		

		
		
		/**
		 * Single-row lookups pass the key, the parameters and the class name to getGenericRecord
		 * and cast the returned object to ServiceAccess. This class opens no connection itself for
		 * them.
		 */
		public	 ServiceAccess getIdService(Integer idService)	throws	DAOSysException	{				
			ServiceAccess	d=null;
			try{
				Object[] parameterValues = {idService};
				d =	(ServiceAccess)	super.getGenericRecord(XML_GET_ID_SERVICE, parameterValues,	ServiceAccess.class.getName());
				
			}catch(Exception e){
				e.printStackTrace();
				throw new DAOSysException("SQLException: " + e.getMessage());
			}
			return d;
		}
		
		public	 ServiceAccess getSerViewByDefinition(Integer definition,Integer idUser)	throws	DAOSysException	{				
			ServiceAccess	d=null;
			try{
				// User binds before definition, the reverse of the signature, so
				// getSerViewByDefinition(12, 5) binds 5, 12.
				Object[] parameterValues = {idUser,definition};
				d =	(ServiceAccess)	super.getGenericRecord(XML_GET_SER_VIEW_BY_DEF, parameterValues,	ServiceAccess.class.getName());
				
			}catch(Exception e){
				e.printStackTrace();
				throw new DAOSysException("SQLException: " + e.getMessage());
			}
			return d;
		}
		
		public	 ServiceAccess getIdServiceOrg(Integer idService,Integer idOrganization)	throws	DAOSysException	{				
			ServiceAccess	d=null;
			try{
				Object[] parameterValues = {idService,idOrganization};
				d =	(ServiceAccess)	super.getGenericRecord(XML_GET_ID_SERVICE_ORG, parameterValues,	ServiceAccess.class.getName());
				
			}catch(Exception e){
				e.printStackTrace();
				throw new DAOSysException("SQLException: " + e.getMessage());
			}
			return d;
		}
		
		public	 ServiceAccess getServiceView(Integer idService,Integer idServiceView)	throws	DAOSysException	{				
			ServiceAccess	d=null;
			try{
				Object[] parameterValues = {idService,idServiceView};
				d =	(ServiceAccess)	super.getGenericRecord(XML_GET_SERVICEVIEW, parameterValues,	ServiceAccess.class.getName());
				
			}catch(Exception e){
				e.printStackTrace();
				throw new DAOSysException("SQLException: " + e.getMessage());
			}
			return d;
		}	
		
		public	 ServiceAccess getServiceViewByLanguage(Integer idService,Integer idServiceView, String idioma)	throws	DAOSysException	{				
			ServiceAccess	d=null;
			try{
				// The language binds first, to the join on viewtext in GET_SERVICEVIEW_BY_LANGUAGE.
				Object[] parameterValues = {idioma, idService,idServiceView};
				d =	(ServiceAccess)	super.getGenericRecord(XML_GET_SERVICEVIEW_BY_LANGUAGE, parameterValues,	ServiceAccess.class.getName());
				
			}catch(Exception e){
				e.printStackTrace();
				throw new DAOSysException("SQLException: " + e.getMessage());
			}
			return d;
		}	
		
		/**
		 * Same two ids as the two-argument getServiceView, but a separate statement key.
		 */
		public	 ServiceAccess getServiceViewByIdServiceAndIdServiceView(Integer idService,Integer idServiceView)	throws	DAOSysException	{				
			ServiceAccess	d=null;
			try{
				Object[] parameterValues = {idService,idServiceView};
				d =	(ServiceAccess)	super.getGenericRecord(XML_GET_SERVICEVIEW_BY_SERVICE_AND_SERVICEVIEW, parameterValues,	ServiceAccess.class.getName());
				
			}catch(Exception e){
				e.printStackTrace();
				throw new DAOSysException("SQLException: " + e.getMessage());
			}
			return d;
		}	
		
		/**
		 * This three-argument overload of getServiceView binds the locale last, after the two ids,
		 * and runs GET_SERVICEVIEW_LOCALE, whereas getServiceViewByLanguage binds its language
		 * first.
		 */
		public	 ServiceAccess getServiceView(Integer idService,Integer idServiceView, String locale)	throws	DAOSysException	{				
			ServiceAccess	d=null;
			try{
				Object[] parameterValues = {idService,idServiceView, locale};
				d =	(ServiceAccess)	super.getGenericRecord(XML_GET_SERVICEVIEW_LOCALE, parameterValues,	ServiceAccess.class.getName());
				
			}catch(Exception e){
				e.printStackTrace();
				throw new DAOSysException("SQLException: " + e.getMessage());
			}
			return d;
		}
		
		
		/**
		 * Write methods build the keyed statement on the open connection and call execute,
		 * ignoring its boolean result and any update count, so affecting zero rows is not
		 * reported.
		 */
		public	 void	insertServViewRol(Integer idrol,Integer idServiceView,Integer idService,Integer idOrgGroup) throws DAOSysException{
			
			// rs is never assigned in the write methods; it is passed as null so closeAll gets the
			// same three arguments as in the queries.
			ResultSet rs = null;		

			PreparedStatement	pstmt = null;
			try
			{
				stablishConnection();				
				// Binds role, service view, service, organization group, the same order
				// deleteRolAtServiceView and getServiceViewRol use.
				Object[] parameterValues = {idrol,idServiceView,idService,idOrgGroup};				
				pstmt = buildSQLStatement(this.dbConnection, XML_INS_SV_ROL, parameterValues);
				pstmt.execute();
			}catch(Exception e){
				e.printStackTrace();				
				throw new DAOSysException("SQLException: " + e.getMessage());
			}finally{
				closeAll(dbConnection, pstmt, rs);								
			}
		}
		
		public	 void	insertServView(Integer idServiceView,Integer idService,String name,String url,Integer ord) throws DAOSysException{
			
			ResultSet rs = null;		

			PreparedStatement	pstmt = null;
			try
			{
				stablishConnection();				
				// The short overload pads definition, class and parent with null so both overloads
				// bind eight values to INS_SER_VIEW. For example, insertServView(4, 2, "x", "/u",
				// 1) binds 4, 2, "x", "/u", 1, null, null, null.
				Object[] parameterValues = {idServiceView,idService,name,url,ord, null, null, null};				
				pstmt = buildSQLStatement(this.dbConnection, XML_INS_SER_VIEW, parameterValues);
				pstmt.execute();
			}catch(Exception e){
				e.printStackTrace();				
				throw new DAOSysException("SQLException: " + e.getMessage());
			}finally{
				closeAll(dbConnection, pstmt, rs);								
			}
		}
		
		public	 void	insertServView(Integer idServiceView, Integer idService, String name, 
				String url, Integer ord, Integer definition, String theclass, Integer parent) throws DAOSysException{
			
			ResultSet rs = null;		

			PreparedStatement	pstmt = null;
			try
			{
				stablishConnection();				
				Object[] parameterValues = {idServiceView,idService,name,url,ord, definition, theclass, parent};				
				pstmt = buildSQLStatement(this.dbConnection, XML_INS_SER_VIEW, parameterValues);
				pstmt.execute();
			}catch(Exception e){
				e.printStackTrace();				
				throw new DAOSysException("SQLException: " + e.getMessage());
			}finally{
				closeAll(dbConnection, pstmt, rs);								
			}
		}
		
		public	 void	insertServ(Integer idService,String name) throws DAOSysException{
			
			ResultSet rs = null;		

			PreparedStatement	pstmt = null;
			try
			{
				stablishConnection();				
				Object[] parameterValues = {idService,name};				
				pstmt = buildSQLStatement(this.dbConnection, XML_INS_SER, parameterValues);
				pstmt.execute();
			}catch(Exception e){
				e.printStackTrace();				
				throw new DAOSysException("SQLException: " + e.getMessage());
			}finally{
				closeAll(dbConnection, pstmt, rs);								
			}
		}
		
		public	 void	insertServOrg(Integer idService,Integer idorg) throws DAOSysException{
			
			ResultSet rs = null;		

			PreparedStatement	pstmt = null;
			try
			{
				stablishConnection();				
				Object[] parameterValues = {idService,idorg};				
				pstmt = buildSQLStatement(this.dbConnection, XML_INS_SER_ORG, parameterValues);
				pstmt.execute();
			}catch(Exception e){
				e.printStackTrace();				
				throw new DAOSysException("SQLException: " + e.getMessage());
			}finally{
				closeAll(dbConnection, pstmt, rs);								
			}
		}
		
		public	 void	insertViewText(String idioma,Integer idservice,Integer idserviceview,String text) throws DAOSysException{
			
			ResultSet rs = null;		

			PreparedStatement	pstmt = null;
			try
			{
				stablishConnection();				
				// Language binds first, then the service and view ids, then the text.
				Object[] parameterValues = {idioma,idservice,idserviceview,text};				
				pstmt = buildSQLStatement(this.dbConnection, XML_INS_VIEWTEXT, parameterValues);
				pstmt.execute();
			}catch(Exception e){
				e.printStackTrace();				
				throw new DAOSysException("SQLException: " + e.getMessage());
			}finally{
				closeAll(dbConnection, pstmt, rs);								
			}
		}
		
		/**
		 * Deletes catch only SQLException and print nothing, unlike the inserts, which catch
		 * Exception and print the trace; other runtime failures reach the caller unwrapped.
		 */
		public	void deleteServiceViewRol(Integer idOrgGroup,Integer idRol)	throws	DAOSysException	{				
			ResultSet rs = null;		

			PreparedStatement	pstmt = null;
			try{
				stablishConnection();
				// Organization group binds before role, the reverse of the role-first order of
				// deleteRolAtServiceView.
				Object[] parameterValues = {idOrgGroup,idRol};
				pstmt = buildSQLStatement(dbConnection,XML_DELETE_SER_VIEW_ROL,	parameterValues);				
				pstmt.execute();
			}catch(SQLException	e){
				throw	new	DAOSysException("SQLException: " + e.getMessage());
			}finally{
				closeAll(dbConnection,	pstmt, rs);
			}		
		}
		public	void deleteRecordByServiceAndView(Integer idOrganizationGroup,Integer idService,Integer idServiceView)	throws	DAOSysException	{				
			ResultSet rs = null;		

			PreparedStatement	pstmt = null;
			try{
				stablishConnection();
				// Organization group first, then service, then view.
				Object[] parameterValues = {idOrganizationGroup,idService,idServiceView};
				pstmt = buildSQLStatement(dbConnection,XML_DELETE_RECORD_BY_SERVICE_AND_VIEW,	parameterValues);				
				pstmt.execute();
			}catch(SQLException	e){
				throw	new	DAOSysException("SQLException: " + e.getMessage());
			}finally{
				closeAll(dbConnection,	pstmt, rs);
			}		
		}
		
		public	void deleteServiceView(Integer idService,Integer idServiceView)	throws	DAOSysException	{				
			ResultSet rs = null;		

			PreparedStatement	pstmt = null;
			try{
				stablishConnection();
				Object[] parameterValues = {idService,idServiceView};
				pstmt = buildSQLStatement(dbConnection,XML_DELETE_SERVICE_VIEW,	parameterValues);				
				pstmt.execute();
			}catch(SQLException	e){
				throw	new	DAOSysException("SQLException: " + e.getMessage());
			}finally{
				closeAll(dbConnection,	pstmt, rs);
			}		
		}

	public void deleteRecordsByIdOrganizationGroup(Integer idOrganizationGroup) throws DAOSysException {
		ResultSet rs = null;
		PreparedStatement	pstmt = null;
		try{
			stablishConnection();
			Object[] parameterValues = {idOrganizationGroup};
			pstmt = buildSQLStatement(dbConnection,XML_DELETE_RECORDS_BY_IDORGANIZATIONGROUP,	parameterValues);
			pstmt.execute();
		}catch(SQLException	e){
			throw	new	DAOSysException("SQLException: " + e.getMessage());
		}finally{
			closeAll(dbConnection,	pstmt, rs);
		}
	}

	/**
	 * Takes the same single organization-group id as deleteRecordsByIdOrganizationGroup but runs
	 * DEL_SERV_VIEW_ROL_BY_ORGGROUP.
	 */
	public	void deleteServiceViewRolByOrgGroup(Integer idOrgGroup)	throws	DAOSysException	{
		ResultSet rs = null;
		PreparedStatement	pstmt = null;
		try{
			stablishConnection();
			Object[] parameterValues = {idOrgGroup};
			pstmt = buildSQLStatement(dbConnection,XML_DEL_SERV_VIEW_ROL_BY_ORGGROUP,	parameterValues);
			pstmt.execute();
		}catch(SQLException	e){
			throw	new	DAOSysException("SQLException: " + e.getMessage());
		}finally{
			closeAll(dbConnection,	pstmt, rs);
		}
	}
		
		public	void deleteRolAtServiceView(Integer idRol,Integer idView,Integer idService,Integer idOrgGroup)	throws	DAOSysException	{				
			ResultSet rs = null;		

			PreparedStatement	pstmt = null;
			try{
				stablishConnection();
				Object[] parameterValues = {idRol,idView,idService,idOrgGroup};
				pstmt = buildSQLStatement(dbConnection,XML_DELETE_ROL_AT_SER_VIEW,	parameterValues);				
				pstmt.execute();
			}catch(SQLException	e){
				throw	new	DAOSysException("SQLException: " + e.getMessage());
			}finally{
				closeAll(dbConnection,	pstmt, rs);
			}		
		}
		
	/**
	 * Binds the definition id, then the actor id string, to GET_SERVICE_VIEWS_ROL_BY_SWIMLANE.
	 */
	public ServiceAccess[] getServiceViewsRolBySwimlane(Integer definitionid,String actorid) throws	DAOSysException	{				

		Object[] parameterValues = null;
		try{							
			parameterValues = new Object[] {definitionid, actorid};
			return getPageRecords(XML_GET_SERVICE_VIEWS_ROL_BY_SWIMLANE, parameterValues);
		}catch(Exception e){
			throw new DAOSysException("SQLException: " + e.getMessage());
		}finally{
			parameterValues = null;
		}
	}
		
	/**
	 * Builds its SQL in code rather than from the XML: one query per user, joined by INTERSECT, so
	 * only views reachable by every listed user through their roles are returned.
	 */
	public ServiceAccess[] getServiceViewsOfUsers(Integer[] users) throws	DAOSysException{
		ResultSet rs = null;		

		PreparedStatement	pstmt = null;
		StringBuffer sqlStatement = null;
		Integer iduser = null;
		String sqlBase = null;
		
		try{
			// An empty array returns null, not an empty array, so callers must check for null; a
			// null array throws NullPointerException, which this catch does not handle.
			if (users.length <= 0) return null;			
			stablishConnection();
			sqlBase = new String("select distinct v.* from serviceview sv ");
			// The viewtext join is fixed to language 'es', and only views whose parent is null
			// qualify, whatever language the caller uses elsewhere.
			sqlBase += "inner join viewtext v on sv.idserviceview = v.idserviceview and sv.idservice = v.idservice and sv.parent is null and v.idioma = 'es'" ;
			sqlBase += "inner join serviceview_rol sr on sr.idservice = sv.idservice and sr.idserviceview = sv.idserviceview ";
			sqlBase += " inner join rol_users r on r.rol_idrol = sr.idrol and r.idorganizationgroup = sr.idorganizationgroup ";
						
			// Intersecta las vistas de cada usuario para quedarse con las comunes a todos
			sqlStatement= new StringBuffer("");
			// For users {3, 8, 9} the loop emits base plus "where r.iduser = 3 intersect ", base
			// plus "where r.iduser = 8 intersect ", then base plus "where r.iduser = 9". The
			// separator is added only while more than one user remains, so none trails the last
			// query.
			for (int i = 0;  i < users.length; i++){
				iduser = users[i];
				sqlStatement.append(sqlBase);
				sqlStatement.append("where r.iduser = ");
				// The Integer is appended as text. A null element appends the word null, and
				// r.iduser = null matches no row under SQL comparison rules, so the whole
				// intersection comes back empty.
				sqlStatement.append(iduser);
				if ((users.length - i) > 1)  sqlStatement.append(" intersect ");				
			}
			// The assembled text is prepared directly, with a scrollable read-only result set,
			// instead of going through buildSQLStatement; rows are then mapped exactly as in
			// getPageRecords.
			pstmt = this.dbConnection.prepareStatement(sqlStatement.toString(),ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = pstmt.getMetaData();
			Vector vecSM = super.getRecords(rs, rsmd, ServiceAccess.class.getName()	);
			ServiceAccess[]	sm = new ServiceAccess[vecSM.size()];
			vecSM.toArray(sm);
			return	sm;					

		}catch(SQLException	e){
			throw	new	DAOSysException("SQLException: " + e.getMessage());
		}finally{
			closeAll(dbConnection,	pstmt, rs);
		}		
	}
		
	public ServiceAccess[] getServiceViewsByRole(String language,Integer idRol, Integer idOrgGroup) throws	DAOSysException	{				

		Object[] parameterValues = null;
		try{							
			// Role and organization group bind before the language, although language comes first
			// in the signature.
			parameterValues = new Object[] {idRol, idOrgGroup, language};
			return getPageRecords(XML_GET_SERVICEVIEWS_BY_ROLE, parameterValues);
		}catch(Exception e){
			throw new DAOSysException("SQLException: " + e.getMessage());
		}finally{
			parameterValues = null;
		}
	}
		
	public ServiceAccess[] getNonServiceViewsOfUsers(Integer user, String language) throws	DAOSysException{
		
		Object[] parameterValues = null;
		try{							
			// The language is bound twice before the user, so GET_NON_SERVICE_VIEWS_OF_USER takes
			// three values; dropping one would shift the user into a language slot.
			parameterValues = new Object[] {language, language, user};
			return getPageRecords(XML_GET_NON_SERVICE_VIEWS_OF_USER, parameterValues);
		}catch(Exception e){
			throw new DAOSysException("SQLException: " + e.getMessage());
		}finally{
			parameterValues = null;
		}		
	}
		
	/**
	 * Unlike the other writes, this declares no exception and catches Exception, so any failure,
	 * including a null argument x, becomes DAOSysException.
	 */
	public void updateServiceView(ServiceAccess x) {
		
		ResultSet rs = null;		
		Object[] parameterValues = null;
		PreparedStatement	pstmt = null;
		try{
			stablishConnection();
			// The six field values come first and the two ids last, view id before service id, the
			// reverse of the service-then-view order the lookups use.
			parameterValues =new Object[]{x.getName(),x.getUrl(),x.getOrd(),
					x.getDefinition(),x.getWfClass(),x.getParent(),x.getIdSerView(),			
					x.getIdSer()};
				
				pstmt = buildSQLStatement(this.dbConnection, XML_UPD_RECORD, parameterValues);
				pstmt.execute();
		}catch(Exception e){
			throw new DAOSysException("SQLException: " + e.getMessage());
		}finally{
			
			parameterValues = null;		
			closeAll(dbConnection,	pstmt, rs);	
		}
		
	}
	
	
	/**
	 * Binds service, service view, then user, in signature order.
	 */
	public ServiceAccess[] getPermissionsByServViewUser(Integer idservice, Integer idserviceview, Integer iduser){
		ServiceAccess[] rtn = null;
		Object[] parameters = null;
		
		try{
			parameters = new Object[]{idservice, idserviceview,iduser};
			rtn = getPageRecords(XML_GET_PERMISSIONS_BY_SERV_VIEW_USER, parameters);
			
		}catch(Exception e){
			throw new DAOSysException("SQLException: " + e.getMessage());
		}finally{
			parameters = null;
		}
		return rtn;
	}
	
	/**
	 * Fetches one role assignment by role, view, service and organization group, bound in the same
	 * order insertServViewRol uses, through getGenericRecord cast to ServiceAccess.
	 */
	public ServiceAccess getServiceViewRol(Integer idrol, Integer idserviceview, Integer idservice
			, Integer idorganizationgroup){
		ServiceAccess[] rtn = null;
		Object[] parameters = null;
		
		try{
			parameters = new Object[]{idrol, idserviceview, idservice, idorganizationgroup};
			ServiceAccess	d =	(ServiceAccess)	super.getGenericRecord(XML_GET_SERVICEVIEW_ROL_2, parameters,
					ServiceAccess.class.getName());
			
			return d;
		}catch(Exception e){
			throw new DAOSysException("SQLException: " + e.getMessage());
		}finally{
			parameters = null;
		}
	}
	
	
}
