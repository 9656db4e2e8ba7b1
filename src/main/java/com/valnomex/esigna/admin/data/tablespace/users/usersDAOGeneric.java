package com.valnomex.esigna.admin.data.tablespace.users;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Document;

public class usersDAOGeneric extends daoGeneric
{
    /** <code>TRACE = false</code> */
    private static final boolean TRACE = false;
    /** XML_GET_USER = "GET_USER" */
    private static final String XML_GET_USER = "GET_USER";
    /** XML_GET_ACTIVEDIRECTORY_USER = "GET_ACTIVEDIRECTORY_USER" */
    private static final String XML_GET_ACTIVEDIRECTORY_USER = "GET_ACTIVEDIRECTORY_USER";

    /**
     * Each of these constants is the id of a statement in users.xml, which the constructor loads.
     * A renamed value must match an entry there, or buildSQLStatement will not find the SQL.
     */
    private static final String XML_GET_ALL_USERS = "GET_ALL_USERS";
    private static final String XML_GET_ALL_USERS_COMBO = "GET_ALL_USERS_COMBO";
    private static final String XML_GET_USER_X509 = "GET_USER_X509";
    private static final String XML_GET_ACTIVE_USER = "GET_ACTIVE_USER";
    private static final String XML_GET_ORGANIZATION_USERS = "GET_ORGANIZATION_USERS";
    private static final String XML_GET_ALL_STATE_ORGANIZATION_USERS = "GET_ALL_STATE_ORGANIZATION_USERS";
    private static final String XML_GET_ORGANIZATION_USERS_ORDERBY_NAME = "GET_ORGANIZATION_USERS_ORDERBY_NAME";
    private static final String XML_GET_ORGANIZATION_USERS_SIGNDESATEND = "GET_ORGANIZATION_USERS_SIGNDESATEND";
    private static final String XML_GET_ORGANIZATION_USERS_DOC = "GET_ORGANIZATION_USERS_DOC";
    private static final String XML_GET_USER_X509_ORG = "GET_USER_X509_ORG";
    private static final String XML_GET_USER_ORG_BY_X509_ORG = "GET_USER_ORG_BY_X509_ORG";
    private static final String XML_DEL_USER = "DEL_USER";
    private static final String XML_INS_USER = "INS_USER";
	private static final String XML_INS_USER2 = "INS_USER2";
    /** XML_INS_USER_PASS = "INS_USER_PASS" */
    private static final String XML_INS_USER_PASS = "INS_USER_PASS";
    private static final String XML_UPD_USER = "UPD_USER";
	private static final String XML_UPD_USER_DATA = "UPD_USER_DATA";
    private static final String XML_AUT_USER = "AUT_USER";
    private static final String XML_GET_INACTIVE_USERS = "GET_INACTIVE_USERS";
    private static final String XML_GET_INACTIVE_USERS_WITH_FIELD_CERTX509 = "GET_INACTIVE_USERS_WITH_FIELD_CERTX509";
     /** <code>GET_INACTIVE_USERS_ORGANIZATION = "GET_INACTIVE_USERS_ORGANIZATION"</code> */
    private static final String GET_INACTIVE_USERS_ORGANIZATION = "GET_INACTIVE_USERS_ORGANIZATION";
    private static final String GET_NON_INACTIVE_USERS_ORGANIZATION = "GET_NON_INACTIVE_USERS_ORGANIZATION";
    private static final String XML_UPD_ACTIVATE_USER = "UPD_ACTIVATE_USER";
    private static final String XML_UPD_IDCA_USER = "UPD_IDCA_USER";
    private static final String XML_GET_USERS_OF_GROUP = "GET_USERS_OF_GROUP";
    private static final String XML_GET_USERS_OF_NON_GROUP = "GET_USERS_OF_NON_GROUP";
    private static final String XML_GET_USER_BY_CACC = "GET_USER_BY_CACC";
    private static final String XML_GET_VIDEO_USERS = "GET_VIDEO_USERS";
    private static final String XML_GET_MY_VIDEO_MASTERS = "GET_MY_VIDEO_MASTERS";
    private static final String XML_GET_MY_NON_VIDEO_MASTERS = "GET_MY_NON_VIDEO_MASTERS";
    private static final String XML_GET_ACTIVE_CLIENTS = "GET_ACTIVE_CLIENTS";
    private static final String XML_GET_USER_BY_NIF_MAIL = "GET_USER_BY_NIF_MAIL";
    private static final String XML_GET_USER_BY_MAIL = "GET_USER_BY_MAIL";
    /** <code>XML_GET_USER_BY_IDPASS = "GET_USER_BY_IDPASS"</code> */
    private static final String XML_GET_USER_BY_IDPASS = "GET_USER_BY_IDPASS";
    /**
     * XML_GET_USER_BY_NIF holds this same key "GET_USERS_BY_NIF", so getRecordByNIF and
     * getUsersByNif run the same statement. The first keeps only the last row and the second
     * returns all of them.
     */
    private static final String XML_GET_USERS_BY_NIF = "GET_USERS_BY_NIF";
    private static final String XML_GET_IDORGANIZATIONGROUP_BY_IDUSER = "GET_IDORGANIZATIONGROUP_BY_IDUSER";
    /** <code>GET_ORGANIZATION_USERS_BY_ROL = "GET_ORGANIZATION_USERS_BY_ROL"</code>
     *  obtiene los usuarios con roles en cuetiones de proyectos */
    private static final String XML_GET_ORGANIZATION_USERS_BY_ROL = "GET_ORGANIZATION_USERS_BY_ROL";
    /** XML_GET_USER_CONCEJAL = "GET_USER_CONCEJAL"; */
    private static final String XML_GET_USER_CONCEJAL = "GET_USER_CONCEJAL";
    /** <code>XML_GET_USER_TEL = "GET_USER_TEL"</code> */
    private static final String XML_GET_USER_TEL = "GET_USER_TEL";
    /** XML_GET_USER_CLIENTACCOUNT = "GET_USER_CLIENTACCOUNT" */
    private static final String XML_GET_USER_CLIENTACCOUNT = "GET_USER_CLIENTACCOUNT";
    /** XML_GET_USER_BY_FILTER_SURNAME */
    private static final String XML_GET_USER_BY_FILTER_SURNAME = "GET_USER_BY_FILTER_SURNAME";
    /** XML_GET_USER_BY_FILTER */
    private static final String XML_GET_USER_BY_FILTER = "GET_USER_BY_FILTER";
    /** XML_GET_ALL_USERS_APELLIDO = "GET_ALL_USERS_APELLIDO" */
    private static final String XML_GET_ALL_USERS_APELLIDO = "GET_ALL_USERS_APELLIDO";

    /** XML_GET_USERS_OF_ROL = "GET_USERS_OF_ROL" */
    private static final String XML_GET_USERS_OF_ROL = "GET_USERS_OF_ROL";
    /** GET_USERS_OF_ROL_ACTIVE = "GET_USERS_OF_ROL_ACTIVE" */
    private static final String XML_GET_USERS_OF_ROL_ACTIVE = "GET_USERS_OF_ROL_ACTIVE";
    /** XML_GET_NON_USERS_OF_ROL = "GET_NON_USERS_OF_ROL" */
    private static final String XML_GET_NON_USERS_OF_ROL = "GET_NON_USERS_OF_ROL";
    /** XML_GET_NON_USERS_OF_ROL_ACTIVE = "GET_NON_USERS_OF_ROL_ACTIVE" */
    private static final String XML_GET_NON_USERS_OF_ROL_ACTIVE = "GET_NON_USERS_OF_ROL_ACTIVE";
    /** XML_GET_USERS_OF_ORGGROUP = "GET_USERS_OF_ORGGROUP" */
    private static final String XML_GET_USERS_OF_ORGGROUP = "GET_USERS_OF_ORGGROUP";
    /** GET_USERS_OF_ORGGROUP_ACTIVE = "GET_USERS_OF_ORGGROUP_ACTIVE" */
    private static final String XML_GET_USERS_OF_ORGGROUP_ACTIVE = "GET_USERS_OF_ORGGROUP_ACTIVE";
    private static final String XML_GET_USERS_OF_ORG_WITH_ROL = "GET_USERS_OF_ORG_WITH_ROL";
    private static final String XML_GET_USERS_OF_ORG_WITH_IDGROUPTYPE = "GET_USERS_OF_ORG_WITH_IDGROUPTYPE";

    /** XML_GET_USERS_OF_NON_ORGGROUP = "GET_USERS_OF_NON_ORGGROUP" */
    private static final String XML_GET_USERS_OF_NON_ORGGROUP = "GET_USERS_OF_NON_ORGGROUP";
    /** GET_USERS_OF_NON_ORGGROUP_ACTIVE = "GET_USERS_OF_NON_ORGGROUP_ACTIVE" */
    private static final String XML_GET_USERS_OF_NON_ORGGROUP_ACTIVE = "GET_USERS_OF_NON_ORGGROUP_ACTIVE";
    /** XML_GET_USERS_ROL_EDITOR = "GET_USERS_ROL_EDITOR" */
    private static final String XML_GET_USERS_ROL_EDITOR = "GET_USERS_ROL_EDITOR";
    /** XML_GET_USERS_BY_SWIMLANE = "GET_USERS_BY_SWIMLANE" */
    private static final String XML_GET_USERS_BY_SWIMLANE = "GET_USERS_BY_SWIMLANE";
    /** XML_GET_USERS_EVAL_SEPIVA = "GET_USERS_EVAL_SEPIVA" XML_GET_USERS_DISP = "GET_USERS_DISP" */
    private static final String XML_GET_USERS_EVAL_SEPIVA = "GET_USERS_EVAL_SEPIVA", XML_GET_USERS_ASSIGNED = "GET_USERS_ASSIGNED", XML_GET_USERS_DISP = "GET_USERS_DISP", XML_GET_USERS_ROL_SEPIVA = "GET_USERS_ROL_SEPIVA";
    /** XML_UPD_MAIL_USER = "UPD_MAIL_USER" */
    private static final String XML_UPD_MAIL_USER = "UPD_MAIL_USER";
    /** XML_GET_FILTERED_USERS_SEPIVA = "GET_FILTERED_USERS_SEPIVA" */
    private static final String XML_GET_FILTERED_USERS_SEPIVA = "GET_FILTERED_USERS_SEPIVA";
    /** XML_GET_USER_ALL_FIELDS = "GET_USER_ALL_FIELDS" */
    private static final String XML_GET_USER_ALL_FIELDS = "GET_USER_ALL_FIELDS";
    /** XML_GET_USERS_OF_CA = "GET_USERS_OF_CA" */
    private static final String XML_GET_USERS_OF_CA = "GET_USERS_OF_CA";
    /** XML_GET_NON_USERS_OF_CA = "GET_NON_USERS_OF_CA" */
    private static final String XML_GET_NON_USERS_OF_CA = "GET_NON_USERS_OF_CA";
    /** XML_UPD_USER_ALL_FIELDS = "UPD_USER_ALL_FIELDS" */
    private static final String XML_UPD_USER_ALL_FIELDS = "UPD_USER_ALL_FIELDS";
    /** XML_GET_FILTERED_USERS_WEB = "GET_FILTERED_USERS_WEB" */
    private static final String XML_GET_FILTERED_USERS_WEB = "GET_FILTERED_USERS_WEB";
    /** XML_GET_USERS_IN_DOCCIPHER = "GET_USERS_IN_DOCCIPHER" */
    private static final String XML_GET_USERS_IN_DOCCIPHER = "GET_USERS_IN_DOCCIPHER";
    /** XML_GET_USERS_NOT_IN_DOCCIPHER = "GET_USERS_NOT_IN_DOCCIPHER" */
    private static final String XML_GET_USERS_NOT_IN_DOCCIPHER = "GET_USERS_NOT_IN_DOCCIPHER";
    /** XML_GET_ALL_ORGANIZATION_USERS = "GET_ALL_ORGANIZATION_USERS" */
    private static final String XML_GET_ALL_ORGANIZATION_USERS = "GET_ALL_ORGANIZATION_USERS";
    /** XML_GET_USER_BY_NIF = "GET_USERS_BY_NIF" */
    private static final String XML_GET_USER_BY_NIF = "GET_USERS_BY_NIF";
    /** XML_GET_USER_BY_ORG_NIF = "GET_USER_BY_ORG_NIF" */
    private static final String XML_GET_USER_BY_ORG_NIF = "GET_USER_BY_ORG_NIF";
    /** XML_GET_USER_ORG_BY_NIF = "GET_USER_ORG_BY_NIF" */
    private static final String XML_GET_USER_ORG_BY_NIF = "GET_USER_ORG_BY_NIF";
    /** XML_GET_USER_ORG_BY_NIF_AND_X509 = "GET_USER_ORG_BY_NIF_AND_X509" */
    private static final String XML_GET_USER_ORG_BY_NIF_AND_X509 = "GET_USER_ORG_BY_NIF_AND_X509";
    /** XML_GET_USER_ORG_BY_NIF_AND_ORG = "GET_USER_ORG_BY_NIF_AND_ORG" */
    private static final String XML_GET_USER_ORG_BY_NIF_AND_ORG = "GET_USER_ORG_BY_NIF_AND_ORG";
    /** XML_UPD_USER_WITH_FECALTA = "UPD_USER_WITH_FECALTA" */
    private static final String XML_UPD_USER_WITH_FECALTA = "UPD_USER_WITH_FECALTA";
    /** XML_GET_USERS_ACTORID = "GET_USERS_ACTORID" */
    private static final String XML_GET_USERS_ACTORID = "GET_USERS_ACTORID";
    /** XML_GET_USERS_ACTORID_ORD = "GET_USERS_ACTORID_ORD" */
    private static final String XML_GET_USERS_ACTORID_ORD = "GET_USERS_ACTORID_ORD";
    private static final String XML_INS_USERS_CRM = "INS_USERS_CRM";
    private static final String XML_GET_CRM_ACCESS = "GET_CRM_ACCESS";
    private static final String XML_GET_FUNCIONARIOS = "GET_FUNCIONARIOS";
    private static final String XML_GET_USER_BY_NIF_AND_ID = "GET_USER_BY_NIF_AND_ID";
    private static final String XML_GET_USERS_OF_AREA = "GET_USERS_OF_AREA";
    private static final String XML_GET_USERS_OF_NON_AREA = "GET_USERS_OF_NON_AREA";

   private static String XML_GET_USERS_BY_ROL_AND_IDORGGROUPS_OF_USER = "GET_USERS_BY_ROL_AND_IDORGGROUPS_OF_USER";
   /** <code>XML_GET_USERS_BY_ROL_AND_IDORGGROUPS_OF_USER_INCLUDING_HIMSELF</code> */
   private static String XML_GET_USERS_BY_ROL_AND_IDORGGROUPS_OF_USER_INCLUDING_HIMSELF =
            "GET_USERS_BY_ROL_AND_IDORGGROUPS_OF_USER_INCLUDING_HIMSELF";
   private static String XML_GET_USERS_BY_ROL_AND_GROUPTYPE_OF_PARENT = "GET_USERS_BY_ROL_AND_GROUPTYPE_OF_PARENT";
    private static String XML_GET_ACTIVE_USERS_BY_NIF = "GET_ACTIVE_USERS_BY_NIF";
        /** Tabla de usuarios */
    private static final  String TABLE_NAME="users";

    private static final String XML_GET_USERROL_BY_USER_IN_IDORGANIZATIONGROUP = "GET_USERROL_BY_USER_IN_IDORGANIZATIONGROUP";
    private static final String XML_GET_USERROL_BY_USER_IN_GROUPTYPE = "GET_USERROL_BY_USER_IN_GROUPTYPE";
    private static final String XML_GET_USER_BY_ID_AND_ROL = "GET_USER_BY_ID_AND_ROL";

    private static final String XML_GET_USER_BY_ID_AND_SERVICE_VIEW = "GET_USER_BY_ID_AND_SERVICE_VIEW";
    private static final String XML_GET_USER_BY_SERVICE_VIEW = "GET_USER_BY_SERVICE_VIEW";
    private static final String XML_GET_USER_BY_SERVICE = "GET_USER_BY_SERVICE";
    private static final String XML_GET_NON_USER_BY_SERVICE_VIEW = "GET_NON_USER_BY_SERVICE_VIEW";
    private static final String XML_GET_USER_RESP_CIRCUIT = "GET_USER_RESP_CIRCUIT";
    private static final String XML_GET_ALL_USERS_ADMIN_BY_ROL = "GET_ALL_USERS_ADMIN_BY_ROL";
    /** Este proceso es para incluir la REF al insertar un usuario */
    private static final String XML_INS_USER_WITH_REF = "INS_USER_WITH_REF";
    private static final String XML_UPD_USER_WITH_REF = "UPD_USER_WITH_REF";
    private static final String XML_GET_USERS_OF_ORG_WITH_IDORGGROUP_AND_IDROL = "GET_USERS_OF_ORG_WITH_IDORGGROUP_AND_IDROL";

	/**
	 * usersDAOGeneric constructor comment.
	 *
	 * @param pDatabase base de datos
	 * @exception DAOSysException the d a o sys exception
	 */
	public usersDAOGeneric(String pDatabase) throws DAOSysException
	{
		super();

		try
		{
			//stream al XML con el mapa de consultas
			InputStream sqlSentencesStreamXML = usersDAOGeneric.class.getResourceAsStream("users.xml");
			// The database name is set before the statements are loaded.
			this.mDatabase = pDatabase;

			loadSQLStatements(sqlSentencesStreamXML);


		}
		catch(Exception ex)
		{
			// Any failure, including a missing users.xml, is rethrown as DAOSysException carrying
			// only the original message.
			throw new DAOSysException(ex.getMessage());
		}
	}
	/**
	 * getRecordAllFields method comment.
	 * @param id id usuario
     * @return El usuario con todos sus campos
	 * @exception DAOSysException de sistema
	 */
	 public users getRecordAllFileds(int id) throws DAOSysException
	 {

		 Object oParams[] = { new Integer(id) } ;
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 users ua = null;

		try
		{
			stablishConnection();

			Vector vecRetValue = new Vector();

			ps = this.buildSQLStatement(this.dbConnection, XML_GET_USER_ALL_FIELDS, oParams);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = ps.getMetaData();

			vecRetValue = getRecords(rs, rsmd, users.class.getName());
			for (int i=0; i< vecRetValue.size(); i++)
			{
				ua = (users)vecRetValue.elementAt(i);
			}


		}
		catch (Exception se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
		return ua;
	 }
	 /**
	 * getRecord method comment.
	 * @param x509 Certificado del usuario
     * @return El usuario con sus campos principales
	 * @exception DAOSysException de sistema
	 */
	 public users getRecordbyX509(String x509) throws DAOSysException
	 {
		 // The line breaks are removed so a PEM-style multi-line certificate compares as one line.
		 // "\r\n" is removed first because removing "\n" first would leave stray "\r" characters.
		 // A null x509 throws NullPointerException before the try.
		 x509=x509.replaceAll("\r\n","");
		 x509=x509.replaceAll("\n","");
		Object oParams[] = {x509} ;

		try
		{
			users ua = (users)super.getGenericRecord(XML_GET_USER_X509, oParams,users.class.getName());

			return ua;
		}
		catch (DAOSysException se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}

	 }
	 /**
	 * getRecord method comment.
	 * @param x509 Certificado del usuario
     * @return quien tenga el x509
	 * @exception DAOSysException de sistema
	 */
		 public users[] getRecordsbyX509(String x509) throws DAOSysException
		 {
			 // The same CRLF-then-LF stripping as getRecordbyX509, so both methods query with an
			 // identical certificate string.
			 x509=x509.replaceAll("\r\n","");
			 x509=x509.replaceAll("\n","");
				Object oParams[] = {x509} ;

				try
				{
				 return getPageRecords(XML_GET_USER_X509,oParams);
				}
				catch (DAOSysException se)
				{
					throw new DAOSysException("SQLException: "+ se.getMessage());
				}

			 }
	 /**
	 * getRecord method comment.
	 * @param x509 Certificado del usuario
     * @return quien tenga el x509
	 * @exception DAOSysException de sistema
	 */
		 public users getActiveUserbyX509(String x509) throws DAOSysException
		 {
			 // The same CRLF-then-LF stripping as getRecordbyX509 before looking up the active
			 // user.
			 x509=x509.replaceAll("\r\n","");
			 x509=x509.replaceAll("\n","");
				Object oParams[] = {x509} ;
				try
				{
				return (users)super.getGenericRecord(XML_GET_ACTIVE_USER, oParams,users.class.getName());
				}
				catch (DAOSysException se)
				{
					throw new DAOSysException("SQLException: "+ se.getMessage());
				}

			 }
	 /**
	 * getRecord method comment.
	 * @param x509 Certificado del usuario
	 * @param org  organización en la que buscamos su X509
     * @return usuario con el x509 en  una organización
	 * @exception DAOSysException de sistema
	 */
		 public users getRecordbyX509InOrg(String x509,Integer org ) throws DAOSysException
		 {
				// Here the certificate is passed exactly as given, with no line breaks removed.
				// The organization comes first because the statement's placeholders are in that
				// order.
				Object oParams[] = {org,x509} ;

				try
				{
				 users ua = (users)super.getGenericRecord(XML_GET_USER_X509_ORG, oParams,users.class.getName());

					return ua;
				}
				catch (DAOSysException se)
				{
					throw new DAOSysException("SQLException: "+ se.getMessage());
				}

			 }
	 /**
	 * getRecord method comment.
	 * @param x509 Certificado del usuario
	 * @param org  organización en la que buscamos su X509
     * @return usuario con el x509 en  una organización
	 * @exception DAOSysException de sistema
	 */
		 public users getUserAndOrgdbyX509InOrg(String x509,Integer org ) throws DAOSysException
		 {
				// The organization comes first, before the certificate, to match the placeholder
				// order of GET_USER_ORG_BY_X509_ORG. The certificate is not stripped of line
				// breaks.
				Object oParams[] = {org,x509} ;

				try
				{
				 users ua = (users)super.getGenericRecord(XML_GET_USER_ORG_BY_X509_ORG, oParams,users.class.getName());

					return ua;
				}
				catch (DAOSysException se)
				{
					throw new DAOSysException("SQLException: "+ se.getMessage());
				}

			 }

    /**
	 * getRecord method comment.
	 * @param id id usuario
     * @return El usuario con sus campos principales
	 * @exception DAOSysException de sistema
	 */
	 public users getRecord(int id) throws DAOSysException
	 {
		 Object oParams[] = { new Integer(id) } ;
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 users ua = null;

		try
		{
			stablishConnection();

			Vector vecRetValue = new Vector();

			ps = this.buildSQLStatement(this.dbConnection, XML_GET_USER, oParams);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = ps.getMetaData();

			vecRetValue = getRecords(rs, rsmd, users.class.getName());
			for (int i=0; i< vecRetValue.size(); i++)
			{
				ua = (users)vecRetValue.elementAt(i);
			}


		}
		catch (Exception se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
		finally
		{
			closeAll(dbConnection,ps,rs);
		}
		return ua;
	 }

    /**
	 * getRecordTel method comment.
	 * @param id id usuario
     * @return El telefono usuario con sus campos principales
	 * @exception DAOSysException de sistema
	 */
     public users getRecordTel(Integer id) throws DAOSysException
     {
        Object oParams[] = { id } ;

		try
		{
			return (users) super.getGenericRecord(XML_GET_USER_TEL, oParams,users.class.getName());
		}
		catch (DAOSysException se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}

	 }

	 /**
	 * getRecord method comment.
	 * @param idUser id usuario
     * @return El usuario con sus campos principales
	 * @exception DAOSysException de sistema
	 */
	 public users getRecordClientAccount(int idUser) throws DAOSysException
	 {
		 Object parameterValues[] = { (new Integer(idUser)) } ;
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 users user = null;

		try
		{
			stablishConnection();

			Vector vecRetValue = new Vector();

			ps = this.buildSQLStatement(this.dbConnection, XML_GET_USER_CLIENTACCOUNT, parameterValues);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = ps.getMetaData();
			vecRetValue = getRecords(rs, rsmd, users.class.getName());
			for (int i=0; i< vecRetValue.size(); i++)
			{
				user = (users)vecRetValue.elementAt(i);
			}
		}
		catch (Exception se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
		return user;
	 }

     /**
      * obtiene los usuarios cuyo apellido empieza por la letra indicada
      * @param letra  <code>String</code>
      * @return Array de usuarios
      */
     public  users[] getRecordByFilterSurname(String  letra) throws DAOSysException
     {
         try
         {
            // A "%" is appended so the pattern matches surnames starting with letra, for example
            // "Ga" becomes "Ga%". A null letra throws NullPointerException, which is rewrapped.
            Object oParams[] = { letra.concat("%") };
            return getPageRecords(XML_GET_USER_BY_FILTER_SURNAME, oParams);
         }
         catch (Exception se)
         {
            se.printStackTrace();
            throw new DAOSysException("SQLException: "+ se.getMessage());
         }
     }

     /**
      * obtiene los usuarios que contiene en el nombre o apellido o email la cadena <code>letra</code> indicada
      * @param letra  <code>String </code>
      * @return <code>users</code> Array de usuarios
      */
     public  users[] getRecordByFilter(String  letra) throws DAOSysException
     {
         try
         {
            // The same string is bound to three placeholders, one per searched column. No wildcard
            // is added here.
            Object oParams[] = { letra, letra, letra };
            return getPageRecords(XML_GET_USER_BY_FILTER, oParams);
         }
         catch (Exception se)
         {
            se.printStackTrace();
            throw new DAOSysException("SQLException: "+ se.getMessage());
         }
     }

    /**
	 * getRecord method comment.
	 * @param id id usuario
     * @return El usuario del directorio activo
	 * @exception DAOSysException de sistema
	 */
	 public users getActiveDirectoryUser(int id) throws DAOSysException
	 {
		 Object oParams[] = { new Integer(id) } ;
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 users ua = null;

		try
		{
			stablishConnection();

			Vector vecRetValue = new Vector();

			ps = this.buildSQLStatement(this.dbConnection, XML_GET_ACTIVEDIRECTORY_USER, oParams);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = ps.getMetaData();

			vecRetValue = getRecords(rs, rsmd, users.class.getName());
			for (int i=0; i< vecRetValue.size(); i++)
			{
				ua = (users)vecRetValue.elementAt(i);
			}


		}
		catch (Exception se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
		return ua;
	 }

	 /**
	 * Devuelve un usuario con el identificador de cliente.
	 * @param idCliAcc Identificador de cliente
	 * @return El usuario
	 */
	public users getRecordByCacc(Integer idCliAcc)
	{
		 Object oParams[] = {idCliAcc};
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 users ua = null;
		try
		{
			stablishConnection();

			Vector vecRetValue = new Vector();

			ps = this.buildSQLStatement(this.dbConnection, XML_GET_USER_BY_CACC, oParams);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = ps.getMetaData();

			vecRetValue = getRecords(rs, rsmd, users.class.getName());
			for (int i=0; i< vecRetValue.size(); i++)
			{
				ua = (users)vecRetValue.elementAt(i);
			}
		}
		catch (Exception se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
		return ua;
	}

   	/**
   	 * Returns only the last row of GET_USERS_BY_NIF, or null. Use getUsersByNif to get all
   	 * matches.
   	 */
   	public users getRecordByNIF(String nif)
	{
		 Object oParams[] = {nif};
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 users ua = null;
		try
		{
			stablishConnection();

			Vector vecRetValue = new Vector();

			ps = this.buildSQLStatement(this.dbConnection, XML_GET_USER_BY_NIF, oParams);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = ps.getMetaData();

			vecRetValue = getRecords(rs, rsmd, users.class.getName());
			for (int i=0; i< vecRetValue.size(); i++)
			{
				ua = (users)vecRetValue.elementAt(i);
			}
		}
		catch (Exception se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
		finally
		{
			closeAll(dbConnection,ps,rs);
		}
		return ua;
	}

	/**
	 * The NIF is bound before the organization. The last row wins; null when none.
	 */
	public users getRecordByOrgNIF(String nif,Integer idorg)
	{
		 Object oParams[] = {nif,idorg};
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 users ua = null;
		try
		{
			stablishConnection();

			Vector vecRetValue = new Vector();

			ps = this.buildSQLStatement(this.dbConnection, XML_GET_USER_BY_ORG_NIF, oParams);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = ps.getMetaData();

			vecRetValue = getRecords(rs, rsmd, users.class.getName());
			for (int i=0; i< vecRetValue.size(); i++)
			{
				ua = (users)vecRetValue.elementAt(i);
			}
		}
		catch (Exception se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
		finally
		{
			closeAll(dbConnection,ps,rs);
		}
        return ua;
	}
    /**
	 * Devuelve los usuarios para un NIF. No importa la organización.
	 * @param nif El NIF del usuario
	 * @return Array de usuarios
	 */
    public users[] getUsersAndOrgByNif(String nif) throws DAOSysException
    {
        try
		{
			Object oParams[] = { nif };
			return getPageRecords(XML_GET_USER_ORG_BY_NIF, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
            throw new DAOSysException("SQLException: "+ se.getMessage());
		}
    }
    /**
	 * Devuelve los usuarios para un NIF y X509. No importa la organización.
	 * @param nif El NIF del usuario
     * @param X509 El X509 del usuario
	 * @return Array de usuarios
	 */
    public users[] getUsersByNifAndX509(String nif,String X509) throws DAOSysException
    {
        try
		{
			Object oParams[] = { nif,X509 };
			return getPageRecords(XML_GET_USER_ORG_BY_NIF_AND_X509, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
            throw new DAOSysException("SQLException: "+ se.getMessage());
		}
    }
    /** Devuelve el usuario para un NIF y en una organización dada
     * @param nif String
     * @param idorganization Integer
     * @return users
     * @throws DAOSysException
     */
    public users getUserAndOrgByNifAndOrg(String nif,Integer idorganization) throws DAOSysException
    {
        // Binds the NIF and then the organization. getGenericRecord returns a single record.
        try
		{
			Object oParams[] = { nif,idorganization };
			return (users) super.getGenericRecord(XML_GET_USER_ORG_BY_NIF_AND_ORG, oParams,users.class.getName());
		}
		catch (DAOSysException se)
		{
            throw new DAOSysException("SQLException: "+ se.getMessage());
		}
    }

    /**
     * The NIF is bound before the user id. The last row wins; null when none.
     */
    public users getRecordByNIFidUser(String nif,Integer iduser)
	{
		 Object oParams[] = {nif,iduser};
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 users ua = null;
		try
		{
			stablishConnection();

			Vector vecRetValue = new Vector();

			ps = this.buildSQLStatement(this.dbConnection, XML_GET_USER_BY_NIF_AND_ID, oParams);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = ps.getMetaData();

			vecRetValue = getRecords(rs, rsmd, users.class.getName());
			for (int i=0; i< vecRetValue.size(); i++)
			{
				ua = (users)vecRetValue.elementAt(i);
			}
		}
		catch (Exception se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
		finally
		{
			closeAll(dbConnection,ps,rs);
		}
        return ua;
	}
  	/**
  	 * Looks up by password id. The last row wins; null when none.
  	 */
  	public users getRecordByIdPass(Integer idPass)
	{
		 Object oParams[] = {idPass};
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 users ua = null;
		try
		{
			stablishConnection();

			Vector vecRetValue = new Vector();

			ps = this.buildSQLStatement(this.dbConnection, XML_GET_USER_BY_IDPASS, oParams);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = ps.getMetaData();

			vecRetValue = getRecords(rs, rsmd, users.class.getName());
			for (int i=0; i< vecRetValue.size(); i++)
			{
				ua = (users)vecRetValue.elementAt(i);
			}
		}
		catch (Exception se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
		finally
		{
			closeAll(dbConnection,ps,rs);
		}
		return ua;
	}
	public void deleteRecord(int id) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();

			// The id is bound as a String, not an Integer.
			String[] oParams = {(new Integer(id)).toString() };
			ps = this.buildSQLStatement(this.dbConnection, XML_DEL_USER, oParams);

			ps.execute();
		}
		catch (SQLException se)
		{
			throw new DAOSysException("SQLException: " + se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
		return;

	}
	/**
	 * insertRecord method comment.
	 * @param usr users
	 * @return users insertado
	 */
	public users insertRecord(users usr) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();

			// The id and fecalta are stored on usr before getParameterValues is called, so both
			// appear in the parameter array. Swapping these steps would send the old values.
			usr.setiduser(this.getMAXRecord());
			usr.setFieldValue("fecalta", new Date());

			Object oParams[] = usr.getParameterValues();
			ps = this.buildSQLStatement(this.dbConnection, XML_INS_USER, oParams);

			ps.execute();
		}
		catch (Exception se)
		{
			throw new DAOSysException("SQLException: " + se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
		return usr;

	}
	/**
	 * insertUser method comment.
	 * @param usr users
	 * @return users insertado
	 */
	public users insertUser(users usr) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();

			usr.setiduser(this.getMAXRecord());
			usr.setFieldValue("fecalta", new Date());

			// fecBaja is not among these values.
			Object oParams[] = {usr.getiduser(),usr.getIdAddress(),usr.getidusertype(),usr.getidclientAccounts(),usr.getname(),usr.getsurname(),
					usr.getcerX509B64(),usr.getemail(),usr.getpathphoto(),usr.getidorganization(),
					usr.getactive(),usr.getidpais(),usr.getNIF(),usr.getDepartamento(),usr.getrevocado(),usr.getfecAlta(),usr.gettelefono()};
			ps = this.buildSQLStatement(this.dbConnection, XML_INS_USER2, oParams);

			ps.execute();
		}
		catch (Exception se)
		{
			throw new DAOSysException("SQLException: " + se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
		return usr;

	}

    /**
	 * insertActiveDirectoryUser method comment.
	 * @param usr users
	 * @return users inserted
	 */
	public users insertActiveDirectoryUser(users usr) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();

			// iduser and idPassword each take their value from a separate run of the same AUT_USER
			// query. Nothing in this method writes between the two runs.
			usr.setiduser(this.getMAXRecord());
			usr.setFieldValue("idPassword", this.getMAXRecord());
			usr.setFieldValue("fecalta", new Date());

			Object oParams[] = usr.getParameterValues();
			ps = this.buildSQLStatement(this.dbConnection, XML_INS_USER_PASS, oParams);

			ps.execute();
		}
		catch (SQLException se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: " + se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
		return usr;

	}

	/**
	 * getMAXRecord method comment.
	 * @return Integer
	 */
	public Integer getMAXRecord()
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			ps = this.buildSQLStatement(this.dbConnection, XML_AUT_USER, null);
			rs = ps.executeQuery();
			// ResultSet.first() throws SQLException on a forward-only result set, so
			// buildSQLStatement must create a scrollable one for this to work.
			if (rs.first())
			{
				int iRetValue = rs.getInt(1);
				if (iRetValue ==0)
				{
					iRetValue = 1;
				}
				return new Integer(iRetValue);
			}
			return new Integer(1);
		}
		catch (SQLException se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
		finally
		{
			// The connection is left open on purpose, because the calling insert keeps using it
			// after this method returns.
			closeAll(ps, rs);
		}
	}

	/**
     * Modifica el usuario con REF
	 * @param usr users
	 */
	public void updateRecordWithREF(users usr)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
            stablishConnection();

			Object oParams[] = {usr.getname(),usr.getsurname(),usr.getemail(),usr.getpathphoto(),
                    usr.getactive(),usr.getNIF(),usr.getDepartamento(),usr.gettelefono(),usr.getRef(),usr.getfecAlta(),usr.getfecBaja(),usr.getiduser()};
			ps = this.buildSQLStatement(this.dbConnection, XML_UPD_USER_WITH_REF, oParams);
			ps.execute();
		}
		catch (SQLException se)
		{
			throw new DAOSysException("SQLException: " + se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}

    /**
	 * Update the state of a user.
	 * @param idUser Id user
	 * @param active State
	 */
	public void updateUserActive(Integer idUser, Integer active) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();

            // Deactivating (active == 0) stamps fecBaja with the current time. Any other value
            // writes null, which clears an earlier fecBaja. A null active throws
            // NullPointerException.
            Date fecBaja = null;
            if (active.intValue() == 0) fecBaja = new Date();
			Object oParams[] = {active, fecBaja, idUser};
			ps = this.buildSQLStatement(this.dbConnection, XML_UPD_ACTIVATE_USER, oParams);
			ps.execute();

		}
		catch (SQLException se)
		{
			throw new DAOSysException("SQLException: " + se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}

	}
    /**
     * Binds the account first and the user second.
     */
    public void updateIdClientAccount(Integer idUser, Integer idClientAccount) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			stablishConnection();
            Object oParams[] = {idClientAccount,idUser};
			ps = this.buildSQLStatement(this.dbConnection, XML_UPD_IDCA_USER, oParams);
			ps.execute();

		}
        catch (SQLException se)
		{
			throw new DAOSysException("SQLException:" + se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}

	}
    /**
     * The mail is bound before the user id.
     */
    public void updateMailUserSepiva(String mail, Integer idUser) throws DAOSysException
    {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
		{
			stablishConnection();
            Object oParams[] = {mail,idUser};
			ps = this.buildSQLStatement(this.dbConnection, XML_UPD_MAIL_USER, oParams);
			ps.execute();

		}
        catch (SQLException se)
		{
			throw new DAOSysException("SQLException:" + se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
    }
	/**
	 * Devuelve el identificador del grupo al que pertenece el usuario
	 * @param iduser Identificador del usuario
	 * @return El identificador del grupo, o 0 si no hay ninguno
	 */
	public Integer getIdorgroupByIduser(Integer iduser)
	{
		 Object oParams[] = {iduser};
		 ResultSet rs = null;
		 PreparedStatement ps = null;
		try
		{
			stablishConnection();

			ps = this.buildSQLStatement(this.dbConnection,XML_GET_IDORGANIZATIONGROUP_BY_IDUSER, oParams);
			rs = ps.executeQuery();
			// ResultSet.first() needs a scrollable result set. getInt returns 0 for SQL NULL, so a
			// NULL group and a missing row both come back as 0.
			if (rs.first())
			{
				int iRetValue = rs.getInt(1);
				return new Integer(iRetValue);
			}
			return new Integer(0);
		}
		catch (SQLException se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}


	}

	/**
	 * Modifica un usuario
	 * @param usr <code>users</code> usuario a modificar
	 */
	public void updateRecord(users usr) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			//obtenemos del XML los datos de conexión a la base de datos
			stablishConnection();

			// Twelve values with iduser last. This variant sends revocado but not fecAlta, fecBaja
			// or telefono.
			Object oParams[] = { usr.getname(),usr.getIdAddress(),usr.getsurname(),usr.getcerX509B64(),usr.getemail(),usr.getpathphoto(),usr.getidorganization(),usr.getactive(),usr.getNIF(),usr.getDepartamento(),usr.getrevocado(),usr.getiduser() };
			//montamos el preparedStatament con los parametros recogidos
			ps = this.buildSQLStatement(this.dbConnection, XML_UPD_USER, oParams);
			ps.execute();
		}
		catch (SQLException se)
		{
			throw new DAOSysException("SQLException: " + se.getMessage());
		}
		finally
		{
			closeAll(dbConnection,ps,rs);
		}

	}
	/**
	 * Modifica los datos de un usuario
	 * @param usr <code>users</code> usuario a modificar
	 */
	public void updateRecordData(users usr) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			//obtenemos del XML los datos de conexión a la base de datos
			stablishConnection();

			// The widest of the plain updates: it adds telefono, idclientAccounts, pathfirma and
			// fecBaja. iduser stays last.
			Object oParams[] = { usr.getname(),usr.getIdAddress(),usr.getsurname(),usr.getcerX509B64(),usr.getemail(),usr.getpathphoto(),usr.getidorganization(),usr.getactive(),usr.getNIF(),usr.getDepartamento(),usr.getrevocado(),usr.gettelefono(),usr.getidclientAccounts(),usr.getpathfirma(),usr.getfecBaja(),usr.getiduser() };
			//montamos el preparedStatament con los parametros recogidos
			ps = this.buildSQLStatement(this.dbConnection, XML_UPD_USER_DATA, oParams);
			ps.execute();
		}
		catch (SQLException se)
		{
			throw new DAOSysException("SQLException: " + se.getMessage());
		}
		finally
		{
			closeAll(dbConnection,ps,rs);
		}

	}
	/**
	 * Modifica todos los campos de un usuario
	 * @param usr <code>users</code> usuario a modificar
	 */
	public void updateRecordAllFileds(users usr) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try
		{
			//obtenemos del XML los datos de conexión a la base de datos
			stablishConnection();

			// Writes both fecAlta and fecBaja from the object, plus the type, account and country
			// columns. iduser is last.
			Object oParams[] = { usr.getname(),usr.getIdAddress(),usr.getidusertype(),usr.getidclientAccounts(),usr.getsurname(),usr.getcerX509B64(),usr.getemail(),usr.getpathphoto(),usr.getidorganization(),usr.getactive(),usr.getfecBaja(),usr.getidpais(),usr.getNIF(),usr.getDepartamento(),usr.getrevocado(),usr.getfecAlta(),usr.getiduser() };
			//montamos el preparedStatament con los parametros recogidos
			ps = this.buildSQLStatement(this.dbConnection, XML_UPD_USER_ALL_FIELDS, oParams);
			ps.execute();
		}
		catch (SQLException se)
		{
			throw new DAOSysException("SQLException: " + se.getMessage());
		}
		finally
		{
			closeAll(dbConnection,ps,rs);
		}

	}
	/**
	 * Returns every row for the NIF as an array, empty when there is none.
	 */
	public users[] getUsersByNif(String Nif) throws DAOSysException
	{
		try
		{
			Object oParams[] = { Nif };
			return getPageRecords(XML_GET_USERS_BY_NIF, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
    /** Devuelve el usuario activo con el nif indicado
     * @param nif String
     * @throws DAOSysException
     * @return users
     */
	public users getActiveUsersByNif(String nif) throws DAOSysException
	{
		try
		{
			Object oParams[] = { nif };
			return (users) super.getGenericRecord(XML_GET_ACTIVE_USERS_BY_NIF, oParams,users.class.getName());
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
	/**
	 * Modifica los campos del usuario pero le pasa como parametro un objeto Date para la fecha de alta
	 *
	 * @param usr <code>users</code> usuario a modificar
	 * @param FecAlta fecha de alta
	 */
	public void updateRecord(users usr,Date FecAlta) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			//obtenemos del XML los datos de conexión a la base de datos
			stablishConnection();

			// FecAlta is taken from the argument, not from usr. revocado is not sent.
			Object oParams[] = { usr.getname(),usr.getIdAddress(),usr.getsurname(),usr.getcerX509B64(),usr.getemail(),usr.getpathphoto(),usr.getidorganization(),usr.getactive(),usr.getNIF(),usr.getDepartamento(),FecAlta,usr.getiduser() };
			//montamos el preparedStatament con los parametros recogidos
			ps = this.buildSQLStatement(this.dbConnection, XML_UPD_USER_WITH_FECALTA, oParams);
			ps.execute();
		}
		catch (SQLException se)
		{
			throw new DAOSysException("SQLException: " + se.getMessage());
		}
		finally
		{
			closeAll(dbConnection,ps,rs);
		}

	}

	/**
	 * Obtiene los usuarios de una organización.
	 * @param idOrganization Identificador de la Organización
	 * @return Array de usuarios.
	 */
	public users[] getOrganizationUsers(int idOrganization) throws DAOSysException
	{
			Object oParams[] = { new Integer(idOrganization)} ;
		try
		{
			return getPageRecords(XML_GET_ORGANIZATION_USERS, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

	/**
	 * Obtiene los usuarios de una organización en cualquier estado.
	 * @param idOrganization Identificador de la Organización
	 * @return Array de usuarios.
	 */
	public users[] getAllStateOrganizationUsers(int idOrganization) throws DAOSysException
	{
		// Organization users in any state; an empty organization gives an empty array.
		Object oParams[] = null;
		try
		{
			oParams = new Object[] { new Integer(idOrganization) };
			return getPageRecords(XML_GET_ALL_STATE_ORGANIZATION_USERS, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

   	/**
	 * Obtiene los usuarios de una organización por orden alfabetico en el nombre y apellido.
	 * @param idOrganization Identificador de la Organización
	 * @return Array de usuarios.
	 */
	public users[] getOrganizationUsersOrderbyName(int idOrganization) throws DAOSysException
	{
			Object oParams[] = { new Integer(idOrganization)} ;
		try
		{
			return getPageRecords(XML_GET_ORGANIZATION_USERS_ORDERBY_NAME, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

	/**
	 * Obtiene los usuarios de una organización que tienen activa la firma desatendida.
	 * @param idOrganization Identificador de la Organización
	 * @return Array de usuarios.
	 */
	public users[] getOrganizationUsersBySignDesatendida(int idOrganization, int isDesatendida) throws DAOSysException
	{
			Object oParams[] = { new Integer(idOrganization), new Integer(isDesatendida)} ;
		try
		{
			return getPageRecords(XML_GET_ORGANIZATION_USERS_SIGNDESATEND, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

	/**
	 * Obtiene los usuarios de todas las organizaciones de rol CONCEJAL.
	 * @return Array de usuarios.
	 */
	public users[] getConcejalUsers() throws DAOSysException
	{
		try
		{
			return getPageRecords(XML_GET_USER_CONCEJAL, null);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
   	/**
	 * Obtiene todos los usuarios de una organización.
	 * @param idOrganization Identificador de la Organización
	 * @return Array de usuarios.
	 */
	public users[] getAllOrganizationUsers(int idOrganization) throws DAOSysException
	{
			Object oParams[] = { new Integer(idOrganization)} ;
		try
		{
			return getPageRecords(XML_GET_ALL_ORGANIZATION_USERS, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

    /**
	 * Obtiene los usuarios de una organización con rol.
	 * @param idOrganization Identificador de la Organización
	 * @return Array de usuarios.
	 */
	public users[] getOrganizationUsersByRol(int idOrganization) throws DAOSysException
	{
			Object oParams[] = { new Integer(idOrganization)} ;
		try
		{
			return getPageRecords(XML_GET_ORGANIZATION_USERS_BY_ROL, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

   	/**
   	 * Returns a DOM Document built by the superclass instead of users objects.
   	 */
   	public Document getOrganizationUsersXML(Integer idOrganization) throws DAOSysException
	{
		try
		{
	        Object oParams[] = { idOrganization} ;
			return super.toDocument(XML_GET_ORGANIZATION_USERS_DOC, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
            throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
	//////////////////////////////////Web///////////////////////////////////////////////////
	/** Obtiene los usuarios para el filtro
     * @param f <code>FilterDefinition</code>
     * @return <code>users</code>
     * */
    public users[] getFilteredUsersWeb(FilterDefinition f)
    {
        users[] usuarios = null;
        Vector vecProjects = null;
        try{
            vecProjects = super.getDirectRecords(XML_GET_FILTERED_USERS_WEB,f,users.class.getName());
            usuarios = new users[vecProjects.size()];
            vecProjects.toArray(usuarios);
            return usuarios;
        }
        catch(Exception e){
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }
    /////////////////////////////////Sepiva////////////////////////////////////////////////
    	/** Obtiene los usuarios sepiva para el filtro
     * @param f <code>FilterDefinition</code>
     * @return <code>users</code>
     * */
    public users[] getFilteredUsersSepiva(FilterDefinition f)
    {
        users[] u = null;
        Vector vecUsers = null;
        try{
            vecUsers = super.getDirectRecords(XML_GET_FILTERED_USERS_SEPIVA,f,users.class.getName());
            u = new users[vecUsers.size()];
            vecUsers.toArray(u);
            return u;
        }
        catch(Exception e){
            throw new DAOSysException("SQLException: " + e.getMessage());
        }					
    }
     /**
     * Obtiene los usuarios no activos y si la organización está validada se escogen los nuevos validados.
	 * @param idOrganization Identificador de la Organización
	 * @param validated Si la organización está validada.
	 * @return Array de usuarios.
	 */
	public users[] getOrganizationInactiveUsers(int idOrganization,boolean validated) throws DAOSysException
	{
        try{
            Integer act = new Integer(users.USER_NOT_ACTIVE);
            if(validated) act = new Integer(users.USER_VALIDATED);


			Object oParams[] = { new Integer(idOrganization),act} ;
            act = null;
			return getPageRecords(GET_INACTIVE_USERS_ORGANIZATION, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}


    /**
     * Devuelve los usuarios de la organización que no están inactivos
	 * @param idOrganization Identificador de la Organización
	 * @return Array de usuarios.
	 */
	public users[] getOrganizationNonInactiveUsers(int idOrganization) throws DAOSysException
	{
        try{
			Object oParams[] = { new Integer(idOrganization)} ;
			return getPageRecords(GET_NON_INACTIVE_USERS_ORGANIZATION, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

	/**
     * Obtiene los usuarios no activos y si la organización está validada se escogen los nuevos validados.
	 * @param idOrganization Identificador de la Organización
	 * @param validated Si la organización está validada.
	 * @return Array de usuarios.
	 */
	public users[] getOrganizationInactiveUsersWithFieldCertX509(int idOrganization,boolean validated) throws DAOSysException
	{
        try{
            Integer act = new Integer(users.USER_NOT_ACTIVE);
            if(validated) act = new Integer(users.USER_VALIDATED);


			Object oParams[] = { new Integer(idOrganization),act} ;
            act = null;
			return getPageRecords(XML_GET_INACTIVE_USERS_WITH_FIELD_CERTX509, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

    /**
     * Obtiene los usuarios no activos.
	 * @param idOrganization Identificador de la Organización
	 * @return Array de usuarios.
	 */
	public users[] getNewUsers(int idOrganization) throws DAOSysException
	{
        try{
			Object oParams[] = { new Integer(idOrganization)} ;
			return getPageRecords(XML_GET_INACTIVE_USERS, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

    /**
     * Obtiene los usuarios activos de todas las organizaciones para una determinada organización.
	 * @param idOrganization Identificador de la Organización
	 * @return Array de usuarios.
	 */
	public users[] getActiveClients(Integer idOrganization) throws DAOSysException
	{
        try{
			Object oParams[] = { idOrganization} ;
			return getPageRecords(XML_GET_ACTIVE_CLIENTS, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
	public users[] getUsersOrderByApellidos() throws DAOSysException
	{
        try
		{
			Object oParams[] = null;
			return getPageRecords(XML_GET_ALL_USERS_APELLIDO, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

	/**
     * Obtiene todos los usuarios.
	 * @return Array de usuarios.
	 */
	public users[] getAllUsers() throws DAOSysException
	{
        try{
			Object oParams[] = null;
			return getPageRecords(XML_GET_ALL_USERS, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

    /**
     * Obtiene todos los usuarios para el combo.
	 * @return Array de usuarios.
	 */
	public users[] getAllUsersCombo() throws DAOSysException
	{
        try{
			Object oParams[] = null;
			return getPageRecords(XML_GET_ALL_USERS_COMBO, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

   	/**
     * Obtiene los usuarios de un grupo.
	 * @param idOrganizationGroup Identificador del grupo
	 * @return Array de usuarios.
	 */
	public users[] getUsersOfGroup(Integer idOrganizationGroup) throws DAOSysException
	{
        try{
			Object oParams[] = {idOrganizationGroup};
			return getPageRecords(XML_GET_USERS_OF_GROUP, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

   	/**
     * Obtiene los usuarios de la organización que no están en un grupo.
	 * @param idOrganization Identificador de la Organización
	 * @param idOrgGroup Identificador del grupo
	 * @return Array de usuarios.
	 */
	public users[] getNonUsersOfGroup(Integer idOrganization, Integer idOrgGroup) throws DAOSysException
	{
        try{
			// Binds the organization and then the group to exclude.
			Object oParams[] = {idOrganization,idOrgGroup};
			return getPageRecords(XML_GET_USERS_OF_NON_GROUP, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
     /**
	 * getPageRecords method comment.
	 * @param idMethod String
	 * @param parameterValues Object[]
	 * @exception DAOSysException Dao systems exception
     * @return users[]
	 */
	private users[] getPageRecords(String idMethod, Object[] parameterValues) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			stablishConnection();

			//construimos la sentencia preparada con los parámetros asociados
			ps = this.buildSQLStatement(this.dbConnection, idMethod, parameterValues);

			rs = ps.executeQuery();

			ResultSetMetaData rsmd = ps.getMetaData();
			Vector vecDocuments = super.getRecords(rs, rsmd,users.class.getName());
			users[] invs = new users[vecDocuments.size()];
			vecDocuments.toArray(invs);
			return invs;
		}
		catch (SQLException se)
		{
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}

	/**
	 * Obtiene los usuarios de video de una organización.
	 * @param idOrganization Identificador de la Organización
	 * @param idUser Identificador del usuario
	 * @return Array de usuarios.
	 */
	public users[] getVideoUsers(Integer idOrganization, Integer idUser) throws DAOSysException
	{
		try
		{
			// Binds the organization and then the user.
			Object oParams[] = {idOrganization, idUser};
			return getPageRecords(XML_GET_VIDEO_USERS, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

	/**
	 * Obtiene los masters de video de un contacto.
	 * @param idContactoCacc Identificador del contacto
	 * @return Array de usuarios.
	 */
	public users[] getMyVideoMasters(Integer idContactoCacc) throws DAOSysException
	{
		try
		{
			Object oParams[] = {idContactoCacc};
			return getPageRecords(XML_GET_MY_VIDEO_MASTERS, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

	/**
	 * Obtiene los usuarios de la organización que no son masters de video de un contacto.
	 * @param idOrg Identificador de la Organización
	 * @param idContacto Identificador del contacto
	 * @return Array de usuarios.
	 */
	public users[] getMyNonVideoMasters(Integer idOrg, Integer idContacto) throws DAOSysException
	{
		try
		{
			// Binds the organization and then the contact.
			Object oParams[] = {idOrg, idContacto};
			return getPageRecords(XML_GET_MY_NON_VIDEO_MASTERS, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

   	/**
     * Obtiene el usuario para un determinado rol y grupo.
	 * @param idOrg Identificador de la Organización
     * @param idRol Identificador del rol
     * @param idOrgGroup Identificador del grupo
	 * @return users
	 */
	public users[] getUsersOfRol(Integer idOrg, Integer idRol, Integer idOrgGroup)
	{
        Vector vec = null;
        Object oParams[] = null;
        users[] rtn = null;
        try{
            Object oParams1[] = {idOrg,idRol,idOrgGroup};
			// This is the three-argument getPageRecords from the superclass, which returns a
			// Vector, not the private two-argument helper of this class.
			vec = getPageRecords(XML_GET_USERS_OF_ROL, oParams1, users.class.getName());
            rtn = new users[vec.size()];
            vec.toArray(rtn);
            return rtn;
		}
		catch (Exception se)
		{
            se.printStackTrace();
			// The finally block runs after the return value has been taken, so setting rtn to null
			// there does not change the array the caller receives.
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
        finally{
            vec = null;
            oParams = null;
            rtn = null;
        }
	}
	/**
     * Obtiene el usuario para un determinado rol y grupo.
	 * @param idOrg Identificador de la Organización
     * @param idRol Identificador del rol
     * @param idOrgGroup Identificador del grupo
	 * @return users
	 */
	public users[] getUsersOfRolActive(Integer idOrg, Integer idRol, Integer idOrgGroup)
	{
        Vector vec = null;
        Object oParams[] = null;
        users[] rtn = null;
        try{
            Object oParams1[] = {idOrg,idRol,idOrgGroup};
			// This is the three-argument getPageRecords from the superclass, which returns a
			// Vector; it is copied into a users array below.
			vec = getPageRecords(XML_GET_USERS_OF_ROL_ACTIVE, oParams1, users.class.getName());
            rtn = new users[vec.size()];
            vec.toArray(rtn);
            return rtn;
		}
		catch (Exception se)
		{
            se.printStackTrace();
			// The finally block runs after the return value has been taken, so setting rtn to null
			// there does not change the array the caller receives.
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
        finally{
            vec = null;
            oParams = null;
            rtn = null;
        }
	}

    /** Obtiene lo usuarios que noy dentro de un grupo con un rol
     * en una dada organización
     * @param idOrg Identificador de la organización
     * @param idRol Identificador del rol
     * @param idOrgGroup Identificador del grupo
     * @return  users
     */
    public users[] getNonUsersOfRol(Integer idOrg, Integer idRol, Integer idOrgGroup) throws DAOSysException
	{
        try{
            // idOrgGroup is bound twice, first and last, because the statement uses it in two
            // placeholders. The array order must follow the placeholder order in users.xml.
            Object oParams[] = {idOrgGroup,idOrg,idRol,idOrgGroup};
			return getPageRecords(XML_GET_NON_USERS_OF_ROL, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
      /** Obtiene lo usuarios que noy dentro de un grupo con un rol
     * en una dada organización
     * @param idOrg Identificador de la organización
     * @param idRol Identificador del rol
     * @param idOrgGroup Identificador del grupo
     * @return  users
     */
    public users[] getNonUsersOfRolActive(Integer idOrg, Integer idRol, Integer idOrgGroup) throws DAOSysException
	{
        try{
            // idOrgGroup is bound twice, first and last, matching the two placeholders of
            // GET_NON_USERS_OF_ROL_ACTIVE.
            Object oParams[] = {idOrgGroup,idOrg,idRol,idOrgGroup};
			return getPageRecords(XML_GET_NON_USERS_OF_ROL_ACTIVE, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
     public users[] getUsersOfOrgGroup(Integer idOrg,Integer idOrgGroup) throws DAOSysException
	{
      		try
		{

			Object oParams[] = {idOrg,idOrgGroup};
			return getPageRecords(XML_GET_USERS_OF_ORGGROUP, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}

	}
    public users[] getUsersOfOrgGroupActive(Integer idOrg,Integer idOrgGroup) throws DAOSysException
	{
      		try
		{

			Object oParams[] = {idOrg,idOrgGroup};
			return getPageRecords(XML_GET_USERS_OF_ORGGROUP_ACTIVE, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}

	}
    /** Obtiene los usuarios de una organización con rol específico*/
	public users[] getUsersOfOrgWithRol(Integer idOrg,Integer idrol) throws DAOSysException
	{
      		try
		{

			Object oParams[] = {idOrg,idrol};
			return getPageRecords(XML_GET_USERS_OF_ORG_WITH_ROL, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}

	}
    /**
     *
     * @param idOrg
     * @param idgrouptype Identificador del tipo de grupo en la organización
     * @return
     * @throws DAOSysException
     */
	public users[] getUsersOfOrgWithIdGrouptype(Integer idOrg, Integer idgrouptype) throws DAOSysException
	{
      		try
		{

			// The group type goes before the organization, reversing the parameter order of the
			// method, to match the statement's placeholders.
			Object oParams[] = {idgrouptype,idOrg};
			return getPageRecords(XML_GET_USERS_OF_ORG_WITH_IDGROUPTYPE, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}

	}


    public users[] getNonUsersOfOrgGroup(Integer idOrg,Integer idOrgGroup) throws DAOSysException
	{
        try
		{

			// idOrg is bound twice because the statement filters on the organization in two places
			// before the group.
			Object oParams[] = {idOrg,idOrg,idOrgGroup};
			return getPageRecords(XML_GET_USERS_OF_NON_ORGGROUP, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
    public users[] getNonUsersOfOrgGroupActive(Integer idOrg,Integer idOrgGroup) throws DAOSysException
	{
        try
		{

			// idOrg is bound twice, matching the placeholders of GET_USERS_OF_NON_ORGGROUP_ACTIVE.
			Object oParams[] = {idOrg,idOrg,idOrgGroup};
			return getPageRecords(XML_GET_USERS_OF_NON_ORGGROUP_ACTIVE, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
    public users[] getNonUsersOfArea(Integer idOrg,Integer idarea) throws DAOSysException
	{
        try
		{

			Object oParams[] = {idOrg,idarea};
			return getPageRecords(XML_GET_USERS_OF_NON_AREA, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}

	}
    public users[] getUsersOfArea(Integer idOrg,Integer idarea) throws DAOSysException
	{
      		try
		{

			Object oParams[] = {idOrg,idarea};
			return getPageRecords(XML_GET_USERS_OF_AREA, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}

	}
    /** Obtenemos los usuarios en un documento */
    public users[] getUsersINDocCipher(String DocCip) throws DAOSysException
    {
        try
		{

			Object oParams[] = {DocCip};
			return getPageRecords(XML_GET_USERS_IN_DOCCIPHER, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
    }
    /** Obtenemos los usuarios no en un documento */
    public users[] getUsersNOTINDocCipher(String DocCip) throws DAOSysException
    {
        try
		{

			Object oParams[] = {DocCip};
			return getPageRecords(XML_GET_USERS_NOT_IN_DOCCIPHER, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
    }
   	/**
     * Obtiene los usuarios para la edición del grafo.
	 * @param actorId Identificador del actor
	 * @param idOrg Identificador de la organización
	 * @return Array de usuarios.
	 */
	public users[] getUsersRolEditor(String actorId,Integer idOrg) throws DAOSysException
	{
        try{
			Object oParams[] = {actorId,idOrg};
			return getPageRecords(XML_GET_USERS_ROL_EDITOR, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}


    /**
     * Obtiene los usuarios de un swimlane de una definición.
	 * @param idDefinition Identificador de la definición
	 * @param swimlaneName Nombre del swimlane
	 * @return Array de usuarios.
	 */
	public users[] getUsersBySwimlane(Long idDefinition, String swimlaneName) throws DAOSysException
	{
        try{
			// idDefinition is a Long, unlike the Integer ids used elsewhere in this class.
			Object oParams[] = {idDefinition,swimlaneName};
			return getPageRecords(XML_GET_USERS_BY_SWIMLANE, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

    /**
     * Obtiene los usuarios de evaluación sepiva para un rol.
	 * @param idRol Identificador del rol
	 * @return Array de usuarios.
	 */
	public users[] getUsersEvalSepiva(Integer idRol) throws DAOSysException
	{
        try{
			Object oParams[] = {idRol};
			return getPageRecords(XML_GET_USERS_EVAL_SEPIVA, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
   /**
     * Obtiene los usuarios asignados de un proyecto.
	 * @param idUser Identificador del usuario
	 * @return Array de usuarios.
	 */
	public users[] getUsersAssigned(Integer idOrganization,Integer idProyecto, Integer idSectionType,Integer idUser) throws DAOSysException
	{
        try{
			// Four values in the order organization, project, section type, user.
			Object oParams[] = {idOrganization,idProyecto, idSectionType,idUser};
			return getPageRecords(XML_GET_USERS_ASSIGNED, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
  /**
     * Obtiene los usuarios disponibles para el usuario conectado en la sección X de un proyecto.
	 * @param idUser Identificador del usuario
	 * @return Array de usuarios.
	 */
	public users[] getUsersDisp(Integer idRol, Integer idProyecto, Integer idOrganization,Integer idSectionType,Integer idUser) throws DAOSysException
	{
        try{
			// Eight values for one statement: project, section type and user are each bound twice,
			// once after idRol and once after idOrganization. Keep both halves in sync when
			// changing the query.
			Object oParams[] = {idRol, idProyecto, idSectionType, idUser, idOrganization, idProyecto, idSectionType, idUser};
			return getPageRecords(XML_GET_USERS_DISP, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}
   	/**
	 * Obtiene los usuarios de Rol sepiva de una determinada organización.
	 * @param idOrganization
	 * @return Array de usuarios
	 */
	public users[] getUsersRolSepiva(int idOrganization) throws DAOSysException
	{
			Object oParams[] = { new Integer(idOrganization)} ;
		try
		{
			return getPageRecords(XML_GET_USERS_ROL_SEPIVA, oParams);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

    /** Obtiene los usuarios con un determinado mail y que
     * tengan el nif asignado
     * @param email El mail del usuario
     * @param nif El nif del usuario
     * @return users[]
     */
    public users[] getUsersByNifMail(String email, String nif) throws DAOSysException
    {
        try{
            Object oParams[] = {email,nif};
            return getPageRecords(XML_GET_USER_BY_NIF_MAIL, oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }
     /** Obtiene los usuarios con un determinado mail
     * @param email El mail del usuario
     * @return users[]
     */
    public users[] getUsersByMail(String email) throws DAOSysException
    {
        try{
            Object oParams[] = {email};
            return getPageRecords(XML_GET_USER_BY_MAIL, oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }
    public users[] getUsersOfAC(Integer caId) throws DAOSysException
    {
        try{
            Object oParams[] = {caId};
            return getPageRecords(XML_GET_USERS_OF_CA, oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }
    public users[] getNonUsersOfAC(Integer caId) throws DAOSysException
    {
        try{
            Object oParams[] = {caId};
            return getPageRecords(XML_GET_NON_USERS_OF_CA, oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

    /**
     * @param idActor <code>String</code> Nombre del usuario.
     * @return <code>users[]</code>.
     */
    public users[] getUsersActorId(String idActor) throws DAOSysException
    {
        try{
            Object oParams[] = {idActor};
            return getPageRecords(XML_GET_USERS_ACTORID, oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

    /**
     * @param idActor <code>String</code> Nombre del usuario.
     * @param orden <code>Integer</code> Orden.
     * @return <code>users[]</code>.
     */
    public users[] getUsersActorId_ORD(String idActor, Integer orden) throws DAOSysException
    {
        try{
            // The actor id is bound before the order value.
            Object oParams[] = {idActor,orden};
            return getPageRecords(XML_GET_USERS_ACTORID_ORD, oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

    /**
     * A new id is fetched only when iduser is null, so a caller-supplied id is kept. A
     * SQLException is rethrown; any other exception is printed and then rethrown as
     * DAOSysException.
     */
    public users insertUsersCRM(users ca) throws DAOSysException
    {
        ResultSet rs = null;
        PreparedStatement ps = null;

        try
        {
            stablishConnection();
            if (ca.getiduser() == null)
            {
                ca.setFieldValue("iduser", this.getMAXRecord());
            }

            Object oParams[] = ca.getParameterValues();
            ps = this.buildSQLStatement(this.dbConnection, XML_INS_USERS_CRM, oParams);
            ps.execute();
        }
        catch (SQLException se)
        {
            // ca is set to null before rethrowing. It only affects this local variable, because
            // the exception ends the method.
            ca = null;
            throw new DAOSysException("SQLException: " + se.getMessage());
        }catch(Exception e)
        {
            ca = null;
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
        finally
        {
            closeAll(dbConnection, ps, rs);
        }
        return ca;
    }
	    /**
     * insertUsersWithREF
	 * @param ca <code>users</code> usuario
	 * @return users creado
	 */
	public users insertUsersWithREF(users ca) throws DAOSysException
	{
        ResultSet rs = null;
        PreparedStatement ps = null;

        try
        {
            stablishConnection();
            if (ca.getiduser() == null)
            {
                ca.setFieldValue("iduser", this.getMAXRecord());
            }
            Object oParams[] = {ca.getiduser(),ca.getIdAddress(),ca.getidusertype(),ca.getidclientAccounts(),ca.getname(),ca.getsurname(),
                    ca.getcerX509B64(),ca.getemail(),ca.getpathphoto(),ca.getidorganization(),
                    ca.getactive(),ca.getfecBaja(),ca.getidpais(),ca.getNIF(),ca.getDepartamento(),ca.getrevocado(),ca.getfecAlta(),ca.gettelefono(),ca.getRef()};
            ps = this.buildSQLStatement(this.dbConnection, XML_INS_USER_WITH_REF, oParams);
            ps.execute();
        }
        catch (SQLException se)
        {
            ca = null;
            throw new DAOSysException("SQLException: " + se.getMessage());
        }catch(Exception e)
        {
            ca = null;
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
        finally
        {
            closeAll(dbConnection, ps, rs);
        }
        return ca;
    }

    public users getCrmAccess(Integer idclientaccount) throws DAOSysException
    {
        try
        {
            Object oParams[] = {idclientaccount};
            return (users) super.getGenericRecord(XML_GET_CRM_ACCESS, oParams,users.class.getName());
        }
        catch (DAOSysException se)
        {
            throw new DAOSysException("SQLException: " + se.getMessage());
        }
    }
        /**
     * Obtiene los funcionarios.
	 * @return Array de usuarios.
	 */
	public users[] getFuncionarios() throws DAOSysException
	{
		try
		{
			return getPageRecords(XML_GET_FUNCIONARIOS, null);
		}
		catch (Exception se)
		{
            se.printStackTrace();
			throw new DAOSysException("SQLException: "+ se.getMessage());
		}
	}

    /**
     * @param idrol <code>Integer</code>.
     * @return <code>users[]</code>
     */
    public users[] getUsersRolForUserIdorggroup(Integer idrol, Integer idUser) throws DAOSysException
    {
        try{
            // Binds the role and then the user to GET_USERROL_BY_USER_IN_IDORGANIZATIONGROUP.
            Object oParams[] = {idrol, idUser};
            return getPageRecords(XML_GET_USERROL_BY_USER_IN_IDORGANIZATIONGROUP,oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }

    }
    /**
     * @param idOrganization Id Organización.
     * @param idrol          Id Rol.
     * @param idUser         Id Usuario.
     * @return               Usuarios.
     */
    public users[] getUsersRolForUserIdorggroup(Integer idOrganization, Integer idrol, Integer idUser) throws DAOSysException
    {
        try{
            // Only the role and the user are bound; idOrganization is not passed to the statement.
            Object oParams[] = {idrol, idUser};
            return getPageRecords(XML_GET_USERROL_BY_USER_IN_IDORGANIZATIONGROUP,oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }

    }
    /**
     * @param idOrganization Id Organización.
     * @param idrol          Id Rol.
     * @param idUser
     * @return
     * @throws DAOSysException
     */
    public users[] getUsersRolForUserGrouptype(Integer idOrganization, Integer idrol, Integer idUser) throws DAOSysException
    {
        try{
            // The order is role, user, organization, regardless of the method's parameter order.
            Object oParams[] = {idrol,idUser,idOrganization};
            return getPageRecords(XML_GET_USERROL_BY_USER_IN_GROUPTYPE,oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

    /**
	 * getRecord method comment.
	 * @param idUser argument to search
     * @return El usuario con sus campos principales
	 * @exception DAOSysException de sistema
	 */
	 public users getRecord(Integer idUser)
	 {
         return this.getRecord(idUser.intValue());
	 }
    /**
     * @return <code>users</code> Rool del usuario
     */
    public users getUserByIdUserRol(Integer iduser,Integer idrol) throws DAOSysException
    {
        try
        {
           // The role is bound before the user, the reverse of the method's parameter order.
           Object oParams[] = {idrol, iduser};
           return (users)super.getGenericRecord(XML_GET_USER_BY_ID_AND_ROL,oParams,users.class.getName());
        }
        catch(DAOSysException e)
        {
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }


    /**
     * Binds user, service and view in that order.
     */
    public users getActivedUserByIdUserServiceView(Integer iduser,Integer service,Integer view) throws DAOSysException
    {
        try
        {
           Object oParams[] = {iduser, service, view};
           return (users)super.getGenericRecord(XML_GET_USER_BY_ID_AND_SERVICE_VIEW,oParams,users.class.getName());
        }
        catch(DAOSysException e)
        {
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

    /**
     * Binds service and then view.
     */
    public users[] getActivedUserByServiceView(Integer service,Integer view) throws DAOSysException
    {
        try
        {
           Object oParams[] = {service, view};
           return getPageRecords(XML_GET_USER_BY_SERVICE_VIEW,oParams);
        }
        catch(DAOSysException e)
        {
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

	public users[] getActivedUserByService(Integer service) throws DAOSysException
    {
        try
        {
           Object oParams[] = {service};
           return getPageRecords(XML_GET_USER_BY_SERVICE,oParams);
        }
        catch(DAOSysException e)
        {
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

    /**
     * Binds service and then view for the complement query.
     */
    public users[] getActivedNonUserByServiceView(Integer service, Integer view) throws DAOSysException
    {
        try
        {
           Object oParams[] = {service, view};
           return getPageRecords(XML_GET_NON_USER_BY_SERVICE_VIEW,oParams);
        }
        catch(DAOSysException e)
        {
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

    /**
     * Obtiene los usuarios con un rol en los grupos del usuario.
     * @param idrol Identificador del rol
     * @param idUser Identificador del usuario
     * @param idgrouptypeException Tipo de grupo excluido
     * @return users[]
     */
    public users[] getUsersByRolANDIdorggroupsOfUser(Integer idrol, Integer idUser, Integer idgrouptypeException) throws DAOSysException
    {
        try{
            // idUser is bound twice, second and last, around the excluded group type.
            Object oParams[] = {idrol, idUser, idgrouptypeException, idUser};
            return getPageRecords(XML_GET_USERS_BY_ROL_AND_IDORGGROUPS_OF_USER,oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

    /**
     * Obtiene los usuarios con un rol en los grupos del usuario, incluido él mismo.
     * @param idrol Identificador del rol
     * @param idUser Identificador del usuario
     * @param idgrouptypeException Tipo de grupo excluido
     * @return users[]
     */
    public users[] getUsersByRolANDIdorggroupsOfUserIncludingHimself(Integer idrol, Integer idUser, Integer idgrouptypeException) throws DAOSysException
    {
        try{
            // The same values as getUsersByRolANDIdorggroupsOfUser without the trailing idUser,
            // because this statement has one placeholder fewer.
            Object oParams[] = {idrol, idUser, idgrouptypeException};
            return getPageRecords(XML_GET_USERS_BY_ROL_AND_IDORGGROUPS_OF_USER_INCLUDING_HIMSELF,oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

    /**
     * Obtiene los usuarios con un rol en el grupo padre de un tipo de grupo.
     * @param idrol Identificador del rol
     * @param idgrouptype Identificador del tipo de grupo
     * @param idUser Identificador del usuario
     * @return users[]
     */
    public users[] getUsersByRolANDGrouptypeOfParent(Integer idrol, Integer idgrouptype, Integer idUser) throws DAOSysException
    {
        try{
            Object oParams[] = {idrol, idgrouptype, idUser};
            return getPageRecords(XML_GET_USERS_BY_ROL_AND_GROUPTYPE_OF_PARENT,oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }


    public users[] getUserRespCircuit(Integer idcircuit) throws DAOSysException
    {
        try{
            Object[] oParams = {idcircuit};
            return getPageRecords(XML_GET_USER_RESP_CIRCUIT,oParams);
        }catch(Exception e){
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }
    public users[] getUsersAdminByRol(Integer org) throws DAOSysException
    {
        try
        {
           Object oParams[] = {org};
           return getPageRecords(XML_GET_ALL_USERS_ADMIN_BY_ROL,oParams);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }
    /**
     *  Devuelve los usuarios directamente del grupo, añadiendo cuando se esté en el caso de que estemos consultando el grupo "puro" donde se añaden también
     * los usuarios de subgrupos, cuando el grupo y el subgrupo tienen el mismo nombre.
     * @param idOrg
     * @param idOrgGroup
     * @param idRol
     * @return
     */
    public users[] getUsersOfOrgWithIdOrgGroupAndRol(Integer idOrg,Integer idOrgGroup,Integer idRol)
    {
        // Binds the organization, then the group, then the role.
        try
        {
            Object oParams[] = {idOrg,idOrgGroup,idRol};
            return getPageRecords(XML_GET_USERS_OF_ORG_WITH_IDORGGROUP_AND_IDROL,oParams);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new DAOSysException("SQLException: " + ex.getMessage());
        }
    }




}
