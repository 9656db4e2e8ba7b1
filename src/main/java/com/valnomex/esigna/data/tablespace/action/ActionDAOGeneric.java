/*
 * Data-access object for the Action table. The constructor loads named SQL statements from the
 * Action.xml resource next to this class. Each public method then picks one statement by its node
 * key and binds positional values, or, for the filtered query, a dynamic filter. Reads go through
 * getPageRecords, getDirectRecords or the inherited getGenericRecord, which map rows into Action
 * objects. Inserts draw a new key from getMAXRecord on the connection the caller already opened.
 * Every path that opens a connection closes it in a finally block.
 */
package com.valnomex.esigna.data.tablespace.action;

import com.valnomex.esigna.api.data.daoGeneric;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Implements simple CRUD operations for table Action.
 * The names of these operations may be changed by modifying the strings 
 * below containing the name of each XML node with the SQL query statement.
 */
public class ActionDAOGeneric extends daoGeneric
{
	private static final boolean TRACE = false;

	/**
	 * Each constant is the name of an XML node in Action.xml whose text is the SQL run for that
	 * operation, so a rename here must match the node name in that resource.
	 */
	private static final String XML_GET_ACTION =
		"GET_ACTION";
	private static final String XML_GET_ACTION_TYPE =
		"GET_ACTION_DOCUMENT_TYPE";
	private static final String XML_GET_ACTION_ALL =
		"GET_ACTION_DOCUMENT_ALL";
	private static final String XML_DEL_ACTION =
		"DEL_ACTION";
	private static final String XML_INS_ACTION =
		"INS_ACTION";
	private static final String XML_INS_ACTION_WEXT =
		"INS_ACTION_WEXT";
	private static final String XML_UPD_ACTION =
		"UPD_ACTION";
	private static final String XML_AUT_ACTION =
		"AUT_ACTION";
	private static final String XML_GET_ACTIONS_BYDOCUMENT =
		"GET_ACTION_DOCUMENT";
	private static final String XML_GET_GENERAL_ACTIONS =
		"GET_GENERAL_ACTIONS";
	private static final String XML_GET_IDDOC_BY_FINALPATH =
		"GET_IDDOC_BY_FINALPATH";
	private static final String XML_GET_ACTION_TO_DELETE_DOC =
		"GET_ACTION_TO_DELETE_DOC";
		
	private static final String XML_GET_ALL_ACTION_ORG =
		"GET_ALL_ACTION_ORG";
	private static final String XML_GET_ALL_ACTION_PROVIDER =
		"GET_ALL_ACTION_PROVIDER";
	/*
	** Obtener las acciones de provider en detalle
	*/
	private static final String XML_GET_ACTIONS_BYDOCUMENT_PROVIDER =
		"GET_ACTION_DOCUMENT_PROVIDER";
	
	private static final String XML_GET_ACTIONS_BYDOCUMENT_CONTACT_PROVIDER =
		"GET_ACTION_DOCUMENT_CONTACT_PROVIDER";
	
	
	private static final String XML_GET_ACTIONS_BYDOCUMENT_GESTION =
		"GET_ACTION_DOCUMENT_GESTION";
	
	private static final String TABLE_NAME =
		"Action";

	/**
	 * Any failure while reading or parsing the statements, including a missing resource, surfaces
	 * as a DAOSysException that carries only the original message. The database name is stored
	 * before loading so later inserts can branch on it.
	 */
	public ActionDAOGeneric(String pDatabase)
			throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
		    // The resource name is resolved relative to this class's package, so Action.xml must
		    // sit beside ActionDAOGeneric on the classpath.
		    InputStream is = com.valnomex.esigna.data.tablespace.action.ActionDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
		    mDatabase = pDatabase;
		    loadSQLStatements(is);
		}
		catch (Exception e)
		{
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException(e.getMessage()); 
		}
		
	}

	/**
	 * Obtiene las acciones por tipo y documento.
	 * 
	 * @param 	iddocs	String[]
	 * @param	type	String
	 * @return		Action[]
	 */
	public Action[] getRecords(String[] iddocs,String type)
		throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
			// A blank type becomes the SQL wildcard so the LIKE filter matches every action type;
			// for example, "  " becomes "%". A null type throws here and ends up wrapped like the
			// other errors.
			if (type.trim().equals(""))
				type="%";
			com.valnomex.esigna.api.data.FilterDefinition f=new com.valnomex.esigna.api.data.FilterDefinition();
			f.addFilter("idactiontype","LIKE",type);

			// Document ids arrive as strings and are parsed one by one. A non-numeric entry such
			// as "12a" throws NumberFormatException, which the catch below reports with the
			// "SQLException: " prefix even though no SQL ran.
			Integer[] ids=new Integer[iddocs.length];
			for (int i=0;i<iddocs.length;i++)
				ids[i]=Integer.valueOf(iddocs[i]);
			f.addFilterGroup("iddocument",ids);
			// The statement is built from the filter, not from positional arguments, so the
			// GENERAL_ACTIONS node must accept the idactiontype and iddocument conditions added
			// above.
			Action[] res=this.getDirectRecords(XML_GET_GENERAL_ACTIONS,f);
			
			return res;
		}
		catch (Exception e)
		{
            e.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage()); 
		}
	}
    //trae las acciones de un filtro directo.
	private Action[] getDirectRecords(String idMethod, com.valnomex.esigna.api.data.FilterDefinition f) throws com.valnomex.esigna.api.data.exceptions.DAOSysException
    {
        // Only SQLException is translated here; other runtime failures propagate as they are. The
        // finally block still releases the connection, statement and result set.
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        Vector vecActions = new Vector();

        try
        {
            stablishConnection();
            pstmt = buildDynSQLStatement(dbConnection, idMethod, f);
            rs = pstmt.executeQuery();
            // The inherited row mapper instantiates Action by class name for each row using the
            // statement's column metadata, so column names drive which fields are filled.
            vecActions = super.getRecords(rs, pstmt.getMetaData(), Action.class.getName());
            Action[] acciones = new Action[vecActions.size()];
            vecActions.toArray(acciones);
            return acciones;
        } catch (SQLException e) {
            throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
        }
        finally {
            closeAll(dbConnection, pstmt, rs);
        }
    }




	/**
	 * Obtiene una acción por su identificador.
	 * 
	 * @param	idAction	int
	 * @return			Action
	 */
	public Action getRecord(int idAction) throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
                // The single id fills the only placeholder of the GET_ACTION query.
                Object[] parameterValues={new Integer(idAction)};
                return (Action)getGenericRecord(XML_GET_ACTION,parameterValues,Action.class.getName());
		} catch (Exception e) {
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/************************************************************************
	 * Obtiene un registro por el path donde se almacenará el archivo.
	 * 
	 * @param 	finalPath	String
	 * @return	Action
	 */
	public Action getRecordByFinalPath(String finalPath) throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
			// The path string is bound as the lone parameter of the GET_IDDOC_BY_FINALPATH
			// statement.
			Object[] parameterValues={finalPath};
			return (Action)getGenericRecord(XML_GET_IDDOC_BY_FINALPATH,parameterValues,Action.class.getName()); 
		} 
		catch (Exception e) 
		{
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		}
	}
	/**
	 * Obtiene la acción de un documento por tipo de acción.
	 * 
	 * @return			Action
	 */
	public Action getRecordByType(Integer idDocument,String idActionType) throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
			// The binding order is document id first, then action type, and must follow the
			// placeholder order in the XML query.
			Object[] parameterValues={idDocument, idActionType};
			return (Action)getGenericRecord(XML_GET_ACTION_TYPE,parameterValues,Action.class.getName());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		}
	}
	public Action getRecordByIdDoc(Integer idDocument) throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
			// Unlike getRecordByType, no action type is bound; only the document id is passed to
			// GET_ACTION_DOCUMENT_ALL.
			Object[] parameterValues={idDocument};
			return (Action)getGenericRecord(XML_GET_ACTION_ALL,parameterValues,Action.class.getName());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Lists the actions of a document.
	 *
	 * @return				Action[]
	 */
	public Action[] getRecordsbyDocument(int idDocument) throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
			// The list queries share getPageRecords and differ only in which XML node they name.
			Object[] parameterValues={new Integer(idDocument)};
			return getPageRecords(XML_GET_ACTIONS_BYDOCUMENT,parameterValues);
		} catch (Exception e) {
			e.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Lists the contact provider actions of a document.
	 *
	 * @return				Action[]
	 */
	public Action[] getRecordsbyDocumentContactProvider(int idDocument) throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
			// The only difference from getRecordsbyDocument is the statement key.
			Object[] parameterValues={new Integer(idDocument)};
			return getPageRecords(XML_GET_ACTIONS_BYDOCUMENT_CONTACT_PROVIDER,parameterValues);
		} catch (Exception e) {
			e.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
/**
	 * Lists the management actions of a document.
	 *
	 * @return				Action[]
	 */
	public Action[] getRecordsbyDocumentFG(int idDocument) throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
			Object[] parameterValues={new Integer(idDocument)};
			return getPageRecords(XML_GET_ACTIONS_BYDOCUMENT_GESTION,parameterValues);
		} catch (Exception e) {
			e.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	
	/**
	 * Same pattern as the other per-document list methods, using the provider detail statement.
	 */
	public Action[] getRecordsbyDocumentProvider(int idDocument) throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
			Object[] parameterValues={new Integer(idDocument)};
			return getPageRecords(XML_GET_ACTIONS_BYDOCUMENT_PROVIDER,parameterValues);
		} catch (Exception e) {
			e.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	
	/**
	 * The single document id fills the only placeholder of GET_ACTION_TO_DELETE_DOC, and one row
	 * is returned as an Action.
	 */
	public Action getRecordToDeleteDoc(Integer idDocument) throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
			Object[] parameterValues={idDocument};
			return (Action)getGenericRecord(XML_GET_ACTION_TO_DELETE_DOC,parameterValues,Action.class.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + ex.getMessage());
		}
	}


	/************************************************************************
	 * deletes a record in the table based on the primary key value.
	 * 
	 * @param idAction		(primary key value)
	 * @return				void
	 */
	public void deleteRecord(int idAction)
		throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try
		{
			stablishConnection();
			// The id is passed as a one-element string array, the argument form this overload of
			// buildSQLStatement takes. For example, 7 is sent as "7".
			String[] args = { (new Integer(idAction)).toString()};
			pstmt = buildSQLStatement(dbConnection, XML_DEL_ACTION, args);
			// The result set variable is never assigned, so closeAll receives null for it.
			pstmt.execute();
		}
		catch (SQLException e) {
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		} finally {
			closeAll(dbConnection, pstmt, rs);
		}
	}

	/************************************************************************
	 * inserts a record in the table; on a non-SQL error the insert is rolled back
	 * and a DAOSysException is thrown.
	 * 
	 * @param actionsClass	Action
	 * @return				Action
	 */
	public Action insertRecordFG(Action actionsClass)
		throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try
		{
			stablishConnection();
			// The new key is set before getParameterValues is read, so the generated id is among
			// the values bound into INS_ACTION. The same object is returned with that id filled
			// in.
			actionsClass.setidAction(getMAXRecord());
			Object[] parameterValues=actionsClass.getParameterValues();
			
			pstmt = buildSQLStatement(dbConnection, XML_INS_ACTION, parameterValues);
			pstmt.execute();
		} catch (SQLException e) {
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		}catch(Exception ex)
		{
			// A DAOSysException thrown by getMAXRecord is not a SQLException, so it also lands
			// here. In that case the insert is rolled back and a DAOSysException is thrown.
			super.rollback();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("Exception: " + ex.getMessage());
		}finally {
			closeAll(dbConnection, pstmt, rs);
		}
		return actionsClass;
	}
	
	public Action insertRecord(Action action)
			throws com.valnomex.esigna.api.data.exceptions.DAOSysException
		{
			ResultSet rs = null;
			PreparedStatement pstmt = null;
			try
			{
				stablishConnection();
				/* Primero, validar si es Oracle */
				if (!mDatabase.equals("oracle"))
				{
					action.setFieldValue("idaction", getMAXRecord(Action.class.getName()));
				}
				else
					action.setFieldValue("idaction", getMAXRecord());
				Object[] parameterValues=action.getParameterValues();
				
				pstmt = buildSQLStatement(dbConnection, XML_INS_ACTION, parameterValues);
				pstmt.execute();
			} catch (Exception e) {
				action = null;
				e.printStackTrace();
				throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("Exception: " + e.getMessage());
			}finally {
				closeAll(dbConnection, pstmt, rs);
			}
			return action;
		}

	/************************************************************************
	 * inserts a record in the table using the INS_ACTION_WEXT statement.
	 * 
	 * @param action	Action
	 * @return				Action
	 */
	public Action insertRecordFW(Action action)
			throws com.valnomex.esigna.api.data.exceptions.DAOSysException
		{
			ResultSet rs = null;
			PreparedStatement pstmt = null;
			try
			{
				stablishConnection();
				// Unlike insertRecord, the key always comes from the AUT_ACTION query whatever the
				// database name, and the insert uses the INS_ACTION_WEXT node.
				action.setFieldValue("idaction", getMAXRecord());
				Object[] parameterValues=action.getParameterValues();
				
				pstmt = buildSQLStatement(dbConnection, XML_INS_ACTION_WEXT, parameterValues);
				pstmt.execute();
			} catch (Exception e) {
				e.printStackTrace();
				throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("Exception: " + e.getMessage());
			}finally {
				closeAll(dbConnection, pstmt, rs);
			}
			return action;
		}
	
	public Action[] getAllActionOrg(Integer idorg) throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
			Object[] parameterValues={idorg};
			return getPageRecords(XML_GET_ALL_ACTION_ORG,parameterValues);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + ex.getMessage());
		}
	}

	public Action[] getAllActionProvider(Integer idprovider, Integer idorg) throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		try
		{
			// The organisation id is bound twice because values are positional and the provider
			// statement expects it at two placeholders after the provider id.
			Object[] parameterValues={idprovider, idorg, idorg};
			return getPageRecords(XML_GET_ALL_ACTION_PROVIDER,parameterValues);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + ex.getMessage());
		}
	}
	
	
	
	
	
	
	/**
	 * This is the shared runner for fixed-parameter selects. It opens a connection, binds the
	 * values in array order, maps every row to an Action and closes everything in the finally
	 * block. An empty result yields a zero-length array rather than null.
	 */
	private  Action[] getPageRecords(
		String idMethod,
		Object[] parameterValues)
		throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Vector vecActions = new Vector();

		try
		{
			stablishConnection();
			pstmt = buildSQLStatement(dbConnection, idMethod, parameterValues);
			rs = pstmt.executeQuery();
			vecActions = super.getRecords(rs, pstmt.getMetaData(),Action.class.getName());
			Action[] acciones = new Action[vecActions.size()];
			vecActions.toArray(acciones);
			return acciones;
		} catch (SQLException e) {
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		}
		finally {
			closeAll(dbConnection, pstmt, rs);
		}
	}

	/************************************************************************
	 * retorna el valor autoincremental de la tabla, o 1 si la consulta no da valor.
	 * Usa la conexión ya abierta por el llamador.
	 *
	 * @return	Integer
	 */
	private Integer getMAXRecord()
	{
		// DAOSysException is thrown here without a throws clause, so it must be unchecked. That is
		// why callers' catch (Exception) blocks receive it.
		ResultSet rs = null;
		PreparedStatement pstmt = null;
	
		try
		{
			// This uses dbConnection without opening it, so the caller must call
			// stablishConnection first.
			pstmt = buildSQLStatement(dbConnection, XML_AUT_ACTION,null);
			rs = pstmt.executeQuery();
			// A missing row or a zero value both yield 1. For example, a query result of 42 gives
			// 42, and an empty table whose query returns NULL gives 1, because getInt reads SQL
			// NULL as 0.
			if (rs.first())
			{
				int resultado = rs.getInt(1);
				if (resultado == 0)
					resultado = 1;
				return (new Integer(resultado));
			}
			else
			{
				return (new Integer(1));
			}
		}
		catch (SQLException e)
		{
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			// Only the statement and result set are closed, leaving the caller's connection open
			// for the insert that follows.
			super.closeAll(pstmt, rs);
		}
	}
	/************************************************************************
	 * updates a record in the table based on the primary key value.
	 * 
	 * @param actionsClass	Action
	 * @return				void
	 */
	public void updateRecord(Action actionsClass)
		throws com.valnomex.esigna.api.data.exceptions.DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try
		{
			stablishConnection();
 // The order of these values must match the placeholders of UPD_ACTION. The data columns come
 // first and idAction last, so the key binds to the WHERE condition; reordering would update the
 // wrong columns or rows.
 Object[] args ={
		actionsClass.getidDocument(),
		actionsClass.getidActionType(),
		actionsClass.getfinalPath(),
		actionsClass.getcreationDate(),
		actionsClass.getidUser(),
		actionsClass.getmailTo(),
			actionsClass.getReaded(),
		actionsClass.getsubject(),
		actionsClass.getbody(),
		(actionsClass.getIdDestU()),
		(actionsClass.getIdSendU()),
 	actionsClass.getidAction()};
 // As in deleteRecord, only SQLException is wrapped. A null actionsClass raises a
 // NullPointerException that propagates unwrapped after closeAll runs.
 pstmt = buildSQLStatement(dbConnection, XML_UPD_ACTION, args);
 pstmt.execute();
		}
		catch (SQLException e)
		{
			throw new com.valnomex.esigna.api.data.exceptions.DAOSysException("SQLException: " + e.getMessage());
		}
	finally
	{
	closeAll(dbConnection,pstmt, rs);
	}
}
} // end class ActionDAOGeneric
