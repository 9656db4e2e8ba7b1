package com.valnomex.esigna.logon.data.tablespace.logonTicket;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

@SuppressWarnings({"unchecked","rawtypes","unused"})
public class LogonTicketDAOGeneric extends daoGeneric {

    private static final boolean TRACE = false;
    
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
    private static final String XML_GET_ALL_RECORDS_NOT_CLOSED = "GET_ALL_RECORDS_NOT_CLOSED";
    private static final String XML_GET_RECORD_NOT_CLOSED = "GET_RECORD_NOT_CLOSED";
    private static final String XML_GET_OPENTICKETS_OF_USER = "GET_OPENTICKETS_OF_USER";
    
    private static final String TABLE_NAME = "LogonTicket";
    
    // Statements come from LogonTicket.xml beside this class. Any failure is rethrown as
    // DAOSysException with only the original message.
    public LogonTicketDAOGeneric(String pDatabase) throws DAOSysException {
        try {
            // Obtain a stream pointing to the xml file that contains the sql sentences
            InputStream is = LogonTicketDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            
            //Load Database datasource
            super.mDatabase = pDatabase;
            
            // Load the predefined sql statements
            super.loadSQLStatements(is);
            
        } 
        catch (Exception exception) {
           throw new DAOSysException( exception.getMessage() );
        }
    }

    // No id is generated here, so idticket must already be set on x because it is sent as is.
    // INS_RECORD receives the four fieldNames values and no last-action date. Any exception, SQL
    // or not, is printed and rethrown as DAOSysException.
    public LogonTicket insertRecord( LogonTicket x) throws DAOSysException {
    	
        PreparedStatement sql = null;
        ResultSet resultSet = null;
       
        try {

            stablishConnection();
            
            // Get the parameter values from the ticket
            Object[] paramValues = x.getParameterValues();
            
            // Build de SQL statement
            sql = buildSQLStatement(dbConnection, XML_INS_RECORD, paramValues);
            
            // Execute the sql sentence
            sql.execute();
            
        } 
        catch (Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("Exception: " + exception.getMessage() );
        }
        finally {
           // Close resources
           this.closeAll( dbConnection, sql, resultSet );
        }
        return x;
    }

    // Every failure is rethrown with the "SQLException: " prefix, whatever its actual type.
    public LogonTicket getRecord(String idticket ) throws DAOSysException {
        try {
        	Object[] parameterValues = { idticket };
	        
            LogonTicket e = (LogonTicket) getGenericRecord( XML_GET_RECORD, parameterValues,
                                                        LogonTicket.class.getName() );
            return e;
        } 
        catch (Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage() );
        }
    }

    public LogonTicket[] getAllRecords( ) {
        try {
            // A null parameter array means the statement binds no values.
            Vector vec = getPageRecords( XML_GET_ALL_RECORDS, null,
            									 LogonTicket.class.getName() );
            // The array is sized to the Vector, so toArray fills it rather than allocating
            // another. An empty result gives a zero-length array, never null.
            LogonTicket[] rtn = new LogonTicket[vec.size()];
            vec.toArray(rtn);
            return rtn;
        }
        catch (Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage() );
        }
    }

    public LogonTicket[] getAllRecordsNotClosed( ) {
        try {
            Vector vec = getPageRecords( XML_GET_ALL_RECORDS_NOT_CLOSED, null,
                										LogonTicket.class.getName() );
            LogonTicket[] rtn = new LogonTicket[vec.size()];
            vec.toArray(rtn);
            return rtn;
        }
        catch (Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage() );
        }
    }
    
    public LogonTicket updateRecord(LogonTicket x) throws DAOSysException {

        PreparedStatement sql = null;
      
        ResultSet resultSet = null;
      
        try {
            // Get the DB connection
            stablishConnection();
            
            // Get the parameter values from the ticket
            Object[] paramValues = {
            							x.getIduser()
            						   ,x.getFhalta()
            						   ,x.getFhclose()
            						   ,x.getFhLastAction()
            						   
            						   //WHERE
            				           ,x.getIdticket()
            };
            
            // Build de SQL statement
            sql = buildSQLStatement(dbConnection, XML_UPD_RECORD, paramValues);
        
            // Execute the sql sentence
           	sql.execute();
        }
        catch (Exception exception) {
            // Exceptions are wrapped here but not printed.
            throw new DAOSysException("Exception: " + exception.getMessage() );
        }
        finally {
        	//Close resources
           this.closeAll( dbConnection, sql, resultSet );
        }
        
        return x;
    }
    
    
    // A missing row is not an error. SQLException is rethrown, and any other exception is printed
    // and rethrown as DAOSysException, so the caller can tell a failed delete from a
    // completed one.
    public void deleteRecord(String idticket ) throws DAOSysException {
    
        PreparedStatement sql = null;
        ResultSet resultSet = null;
      
        try {
        	
            // Get the DB connection
            stablishConnection();
            
            //Prepare the parameters for the SQL sentence.
            Object[] paramValues = { idticket };
            
            // Build de SQL statement
            sql = buildSQLStatement(dbConnection, XML_DEL_RECORD, paramValues);
            
            /*
             * No podemos hacer la comprobación de resultSet.first() ya que se trata de una sentencia de borrado
             * por lo que resultSet no tiene información de vuelta. Mejor hacemos un completion silencioso de la
             * sentencia si no lanza exception.
             */
                sql.execute();
            }
        catch (SQLException exception ) {
            throw new DAOSysException("SQLException: " + exception.getMessage() );
        }
        catch( Exception e){
           e.printStackTrace();
           throw new DAOSysException("Exception: " + e.getMessage() );
        }    
        finally {
           // Close resources
           this.closeAll( dbConnection, sql, resultSet );
        }
    }

    // Same lookup as getRecord but through GET_RECORD_NOT_CLOSED, so which tickets count as not
    // closed is decided by that XML statement.
    public LogonTicket getRecordNotClosed(String idticket ) throws DAOSysException {
        try {

        	Object[] parameterValues = { idticket };
            LogonTicket e = (LogonTicket) getGenericRecord( XML_GET_RECORD_NOT_CLOSED, parameterValues,
                                                        LogonTicket.class.getName() );
            return e;
        }catch (Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage() );
        }
    }
    
    //Devuelve los tickets abiertos del usuario.
    public LogonTicket[] getOpenTicketsOfUser(Integer idUser){
        try {
           
            // idUser is the only bound value, and a null is passed through to the statement.
            Object[] pValues = { idUser };
            Vector vec = getPageRecords( XML_GET_OPENTICKETS_OF_USER, pValues,
                                                                LogonTicket.class.getName() );
            LogonTicket[] rtn = new LogonTicket[vec.size()];
            vec.toArray(rtn);
            return rtn;
        }catch (Exception exception) {
        	exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage() );
        }
    }
}
