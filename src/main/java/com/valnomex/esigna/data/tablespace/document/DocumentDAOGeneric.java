/*
 * Reads and writes Document rows through named SQL statements that the constructor loads from
 * Document.xml for one database vendor. Query methods put their arguments in an Object array, pass
 * it with a statement key to the inherited record helpers and copy the returned Vector into a
 * Document array. Write methods open dbConnection with stablishConnection, build and execute one
 * statement, and release resources in finally through closeAll. The insert variants first store a
 * new id in the model through a private lookup that reuses the open connection, then bind the
 * model's getParameterValues array.
 */
package com.valnomex.esigna.data.tablespace.document;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class DocumentDAOGeneric extends daoGeneric
{

    private final static boolean TRACE = false;
    /**
     * Keys naming statements in Document.xml; each method passes exactly one of them to the
     * inherited statement builders.
     */
    private final static String XML_GET_DOCUMENT = "GET_DOCUMENT";
    private final static String XML_DEL_DOCUMENT = "DEL_DOCUMENT";
    private final static String XML_INS_DOCUMENT = "INS_DOCUMENT";
    private final static String XML_UPD_DOCUMENT = "UPD_DOCUMENT";    
    private final static String XML_AUT_DOCUMENT = "AUT_DOCUMENT";
    private final static String XML_AUT_DOCUMENT_FG = "AUT_DOCUMENT_FG";
    private final static String XML_GET_DOCUMENTS_BY_PROCESS = "GET_DOCUMENTS_BY_PROCESS";
    private final static String XML_GET_DOCS_BY_PATH = "GET_DOCS_BY_PATH";
    private final static String XML_GET_DOCS_BY_STARTPATH = "GET_DOCS_BY_STARTPATH";
    private final static String XML_GET_DOCS_BY_ORIGINPATH = "GET_DOCS_BY_ORIGINPATH"; 
    private final static String XML_GET_DOCS_JUSTBY_STARTPATH = "GET_DOCS_JUSTBY_STARTPATH";
    private final static String XML_DELETE_BY_IDDOC = "DELETE_BY_IDDOC"; 
    private final static String XML_DELETE_BY_PATH = "DELETE_BY_PATH"; 
    private final static String XML_UPDATE_ORIGINPATH_BY_IDDOC = "UPDATE_ORIGINPATH_BY_IDDOC";
    /**
     * getResourceAsStream resolves the relative name Document.xml in this class's package.
     */
    private final static String TABLE_NAME = "Document";      
    
    /**
     * Loads the SQL statements of Document.xml for the given database vendor.
     * @param pDatabase database vendor
     */
    public DocumentDAOGeneric(String pDatabase) throws DAOSysException
    {
        InputStream is = null;
        try
        {
            is = DocumentDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
        	// mDatabase is set before loadSQLStatements runs, and insertRecord later compares it
        	// with the exact, case-sensitive string 'oracle'.
        	mDatabase = pDatabase;							
            loadSQLStatements(is);
        }
        catch(Exception exception)
        {
            // Any failure surfaces as a DAOSysException carrying only the original message, not
            // the cause.
            throw new DAOSysException(exception.getMessage());
        }                
    }
    
    public Document getRecord(Integer idDocument) throws DAOSysException
    {
        try
        {
            // Whatever the inherited helper returns is cast to Document, and every exception, SQL
            // or not, is rewrapped with an 'SQLException: ' prefix.
            Object[] parameterValues = {idDocument};
            return (Document)getGenericRecord(XML_GET_DOCUMENT,parameterValues, Document.class.getName());            
        }
        catch(Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
     
    /**
     * Gets the document list according to Process ID
     */
    public Document[] getDocumentsByProcessID(Integer idprocess) throws DAOSysException
    {
        Document[] rtn = null;
        try
        {
            Object[] parameterValues = new Object[1];
            parameterValues[0] = idprocess;
            // rtn has exactly the Vector's size, so toArray fills it in place; an empty Vector
            // gives an empty array.
            Vector docs = getPageRecords(XML_GET_DOCUMENTS_BY_PROCESS, parameterValues, Document.class.getName());         
            rtn = new Document[docs.size()];
            docs.toArray(rtn);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return rtn;
    }
    
    /**
     * Gets the document list of a user according to the document path
     * @param idUser
     * @param path
     */
    public Document[] getDocumentsByPath(Integer idUser, String path) throws DAOSysException
    {
        Document[] rtn = null;
        try
        {
            Object[] parameterValues = new Object[2];
            // Binds user id, then path; the path goes in unchanged, unlike in getDocsByStartPath.
            parameterValues[0] = idUser;
            parameterValues[1] = path;
            Vector docs = getPageRecords(XML_GET_DOCS_BY_PATH, parameterValues, Document.class.getName());         
            rtn = new Document[docs.size()];
            docs.toArray(rtn);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return rtn;
    }
    
    /**
     * Gets the document list of a user whose path starts with the given path
     * @param idUser
     * @param path
     */
    public Document[] getDocsByStartPath(Integer idUser, String path) throws DAOSysException
    {
        Document[] rtn = null;
        try
        {    
        	// The regex matches one backslash and the replacement writes two, so each backslash is
        	// doubled; with '%' (the SQL LIKE any-text wildcard) appended below, C:\docs is bound
        	// as C:\\docs%. A null path throws here and leaves as DAOSysException.
        	path = path.replaceAll("\\\\", "\\\\\\\\");
            Object[] parameterValues = new Object[2];
            parameterValues[0] = idUser;
            parameterValues[1] = path + "%";
            Vector docs = getPageRecords(XML_GET_DOCS_BY_STARTPATH, parameterValues, Document.class.getName());         
            rtn = new Document[docs.size()];
            docs.toArray(rtn);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return rtn;
    }
    
    /**
     * Gets the document list according to the original document path
     * @param path
     */
    public Document[] getDocsByOriginPath(String path) throws DAOSysException
    {
        Document[] rtn = null;
        try
        {    
            Object[] parameterValues = new Object[1];
            parameterValues[0] = path;
            Vector docs = getPageRecords(XML_GET_DOCS_BY_ORIGINPATH, parameterValues, Document.class.getName());         
            rtn = new Document[docs.size()];
            docs.toArray(rtn);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return rtn;
    }
    
    /**
     * Gets the document list according to the start of the document path
     * @param path
     */
    public Document[] getDocsJustByStartPath(String path) throws DAOSysException
    {
        Document[] rtn = null;
        try
        {    
            Object[] parameterValues = new Object[1];
            // Unlike getDocsByStartPath, no backslash doubling and no '%' are added; the path is
            // bound exactly as given.
            parameterValues[0] = path;
            Vector docs = getPageRecords(XML_GET_DOCS_JUSTBY_STARTPATH, parameterValues, Document.class.getName());         
            rtn = new Document[docs.size()];
            docs.toArray(rtn);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        return rtn;
    }
    
    public Document insertRecord(Document model) throws DAOSysException
    {        
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {    
            stablishConnection();
            
            // Any vendor other than exactly 'oracle' gets its id from the inherited
            // getMAXRecord(className) overload, and 'oracle' from the private AUT_DOCUMENT query.
            // The id goes into the model before getParameterValues, so it fills the first insert
            // parameter.
            if(!mDatabase.equals("oracle"))
            {
                
            	model.setFieldValue("iddocument",getMAXRecord(Document.class.getName()));
            }
            else
            {                            
            	model.setFieldValue("iddocument", getMAXRecord());
            }   
            Object[] parameterValues = model.getParameterValues();
            statement = buildSQLStatement(dbConnection,XML_INS_DOCUMENT,parameterValues);
            statement.execute();
        }    
        catch(SQLException exception)
        {
            // A SQLException is rethrown without rollback.
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch(Exception ex)
        {
            // Other exceptions, including the unchecked DAOSysException from getMAXRecord, are
            // swallowed after a rollback and the method returns null, so callers must check the
            // result.
            model = null;
            super.rollback();
            ex.printStackTrace();
        }
        finally
        {                
            // dbConnection is passed too, so the connection from stablishConnection is released
            // whichever way the try exits.
            closeAll(dbConnection, statement, resultSet);            
        }                
        return model;
    }
    
    public Document insertRecordFG(Document model) throws DAOSysException
    {        
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {    
            stablishConnection();
            
            // Takes the id from AUT_DOCUMENT_FG whatever the vendor.
            model.setFieldValue("iddocument", getMAXRecordFG());
            
            Object[] parameterValues = model.getParameterValues();
            statement = buildSQLStatement(dbConnection,XML_INS_DOCUMENT,parameterValues);
            statement.execute();
        }    
        catch(SQLException exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch(Exception ex)
        {
            super.rollback();
            ex.printStackTrace();
            // Unlike insertRecord, a non-SQL failure is rolled back and rethrown; a
            // DAOSysException from getMAXRecordFG gains a second 'SQLException: ' prefix.
            throw new DAOSysException("SQLException: " + ex.getMessage());
        }
        finally
        {                
            closeAll(dbConnection, statement, resultSet);            
        }                
        return model;
    }
    
    public Document insertRecordFW(Document model) throws DAOSysException
    {        
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {    
            stablishConnection();
            
            // Same steps and error handling as insertRecordFG.
            model.setFieldValue("iddocument", getMAXRecordFG());
            Object[] parameterValues = model.getParameterValues();
            statement = buildSQLStatement(dbConnection,XML_INS_DOCUMENT,parameterValues);
            statement.execute();
        }    
        catch(SQLException exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch(Exception ex)
        {
            super.rollback();
            ex.printStackTrace();
            throw new DAOSysException("SQLException: " + ex.getMessage());
        }
        finally
        {                
            closeAll(dbConnection, statement, resultSet);            
        }                
        return model;
    }
    
    public void delete_by_iddoc(Integer idDocument) throws DAOSysException
    {        
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {    
            stablishConnection();
            
            // DELETE_BY_IDDOC is a separate key from deleteRecord's DEL_DOCUMENT, though both bind
            // only the id.
            Object[] parameterValues = {idDocument};
            statement = buildSQLStatement(dbConnection,XML_DELETE_BY_IDDOC,parameterValues);
            statement.execute();
        }    
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new DAOSysException("SQLException: " + ex.getMessage());
        }        
        finally
        {                
            closeAll(dbConnection, statement, resultSet);            
        }                
    }
    
    public void deleteDocument_by_path(String path) throws DAOSysException
    {        
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {    
            stablishConnection();
            
            Object[] parameterValues = {path};
            statement = buildSQLStatement(dbConnection,XML_DELETE_BY_PATH,parameterValues);
            statement.execute();
        }    
        catch(Exception ex)
        {
        	ex.printStackTrace();
            throw new DAOSysException("SQLException: " + ex.getMessage());            
        }        
        finally
        {                
            closeAll(dbConnection, statement, resultSet);            
        }                
    }
    
    public void deleteRecord(Document x) throws DAOSysException
    {        
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {    
            stablishConnection();
            
            // Only the id is used; a null x throws inside the try and is rethrown as
            // DAOSysException.
            Object[] parameterValues = {x.getidDocument()};
            statement = buildSQLStatement(dbConnection,XML_DEL_DOCUMENT,parameterValues);
            statement.execute();
        }    
        catch(SQLException exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new DAOSysException("SQLException: " + ex.getMessage());
        }        
        finally
        {                
            closeAll(dbConnection, statement, resultSet);            
        }                
    }
        
    private Integer getMAXRecord()
    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {        
            // Uses the dbConnection the calling insert has already opened, so stablishConnection
            // must run first; closeAll below releases only statement and result set, leaving the
            // connection open for the insert.
            statement = buildSQLStatement(dbConnection, XML_AUT_DOCUMENT, null);
    		resultSet = statement.executeQuery();
            // An empty result gives 1, and so does 0; JDBC getInt reads SQL NULL as 0, so NULL
            // also becomes 1, while 42 is returned as 42.
            if(resultSet.first())
            {
                // a result of 0 is turned into 1
                int resultado = resultSet.getInt(1);
                
                if (resultado==0) resultado = 1;
                
                return new Integer(resultado);
            }
            else
                return new Integer(1);
			
		}
		catch(SQLException exception) 
		{
			// DAOSysException is thrown with no throws clause, so it is unchecked; insertRecord
			// catches it in its general Exception branch.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
        finally
        {            
            closeAll(statement,resultSet);    
        }        
    }
    
    private Integer getMAXRecordFG()
    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {        
            // Same as getMAXRecord with AUT_DOCUMENT_FG, including the rules that map 0, NULL and
            // an empty result to 1.
            statement = buildSQLStatement(dbConnection, XML_AUT_DOCUMENT_FG, null);
    		resultSet = statement.executeQuery();
            if(resultSet.first())
            {
                // a result of 0 is turned into 1
                int resultado = resultSet.getInt(1);
                
                if(resultado==0) resultado = 1;
                
                return new Integer(resultado);
            }
            else
                return new Integer(1);
			
		}
		catch(SQLException exception) 
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
        finally
        {            
            closeAll(statement,resultSet);    
        }        
    }    
    
    /**
     * Generic function for update information about table record 
     * that is get from the values received in the param
     */
    public void updateRecord(Document documentClass) throws DAOSysException
    {   
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {   
            stablishConnection();
            
            // Binds user, origin path, type, creation date, fecbaja and then the id; service
            // document, process id, size and parent are not written here.
            Object[] parameterValues = new Object[6]; 
            parameterValues[0] = documentClass.getidUser(); 
            parameterValues[1] = documentClass.getoriginPath();
            parameterValues[2] = documentClass.getidDocumentType();
            parameterValues[3] = documentClass.getcreationDate();
            parameterValues[4] = documentClass.getFecBaja();
            parameterValues[5] = documentClass.getidDocument(); 
            
            statement = buildSQLStatement(dbConnection, XML_UPD_DOCUMENT, parameterValues);
            statement.execute();
        }
		catch(SQLException exception) 
		{
			// Only SQLException is wrapped; unchecked exceptions pass through unchanged, and no
			// rollback is done.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} 
        finally
        {            
            closeAll(dbConnection, statement, resultSet);
        }
    }
    
    public void updateOriginPath_By_iddoc(String path, Integer iddoc) throws DAOSysException
    {   
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {   
            stablishConnection();
            
            Object[] parameterValues = new Object[2];             
            // New path first, document id second.
            parameterValues[0] = path;
            parameterValues[1] = iddoc;  
            
            statement = buildSQLStatement(dbConnection, XML_UPDATE_ORIGINPATH_BY_IDDOC, parameterValues);
            statement.execute();
        }
		catch(SQLException exception) 
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} 
        finally
        {            
            closeAll(dbConnection, statement, resultSet);
        }
    }
}
