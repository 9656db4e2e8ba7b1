/*
 * Reads and writes UsersAccess rows through SQL statements that the inherited daoGeneric loads
 * from a UsersAccess.xml resource and looks up by key. Each write method opens the shared
 * dbConnection with stablishConnection, builds a PreparedStatement from a statement key and an
 * ordered value array, and executes it. It then releases connection, statement and result set in
 * closeAll within a finally block. Reads go through getGenericRecord and getPageRecords, which are
 * given the UsersAccess class name. Failures surface as DAOSysException carrying only the original
 * message.
 */
package com.valnomex.esigna.admin.data.tablespace.usersAccess;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Data access object for the UsersAccess table.
 */

public class UsersAccessDAOGeneric extends daoGeneric
{
   private static final boolean TRACE=false;

   private static final String XML_INS_RECORD ="INS_RECORD";
   private static final String XML_UPD_RECORD ="UPD_RECORD";
   private static final String XML_GET_RECORD ="GET_RECORD";
   private static final String XML_DEL_RECORD ="DEL_RECORD";
   private static final String XML_GET_ALL_RECORDS ="GET_ALL_RECORDS";
   private static final String TABLE_NAME ="UsersAccess";
   
   public UsersAccessDAOGeneric(String pDatabase) throws DAOSysException {
      try{
         // A relative resource name resolves against this class's package, so UsersAccess.xml has
         // to sit beside this class on the classpath; mDatabase is set before the statements are
         // loaded.
         java.io.InputStream is = UsersAccessDAOGeneric.class.getResourceAsStream(new StringBuilder().append(TABLE_NAME).append(".xml").toString());
		 super.mDatabase = pDatabase;
         super.loadSQLStatements(is);
      }catch (java.lang.Exception exception){
         throw new DAOSysException (exception.getMessage());
      }
   }   public UsersAccess insertRecord(UsersAccess x) throws DAOSysException {
      ResultSet       resultSet    = null;
      PreparedStatement  statement = null;
      try  {
      	stablishConnection();
		// Values come in fieldNames order: nif, cert_ca, idorg, fecha_alta, fecha_baja.
		Object [] parameterValues = x.getParameterValues();
        statement = buildSQLStatement (dbConnection, XML_INS_RECORD, parameterValues);
        statement.execute();
      }catch  (java.lang.Exception exception) { 
      		exception.printStackTrace();
         	throw new DAOSysException ("Exception: " + exception.getMessage());
	  }
      finally  {
         closeAll (dbConnection, statement, resultSet);
      }
      // Returns the argument unchanged; nothing read back from the database is copied into it.
      return x;
   }   public UsersAccess getRecord(String nif, String cert_ca, Integer idorg) throws DAOSysException {
      try  {
         // The three values are passed to GET_RECORD in this order: nif, cert_ca, idorg.
         Object [] parameterValues = {nif, cert_ca, idorg};
         return (UsersAccess) super.getGenericRecord (XML_GET_RECORD, parameterValues, UsersAccess.class.getName());
      }  catch  (java.lang.Exception exception) { 
      		exception.printStackTrace();
         	throw new DAOSysException ("SQLException: " + exception.getMessage()); 
	  }
   }

   public UsersAccess[] getAllRecords () {
      try  {
         java.util.Vector vec = super.getPageRecords (XML_GET_ALL_RECORDS,null, UsersAccess.class.getName());
         // Sized from the vector so toArray fills this array in place; no rows give an empty
         // array.
         UsersAccess[] rtn = new UsersAccess[vec.size()];
         vec.toArray(rtn);
         return rtn;
      }
      catch (java.lang.Exception exception) { 
      	exception.printStackTrace();
         throw new DAOSysException ("SQLException: " +exception.getMessage());
	  }

   }   public UsersAccess updateRecord(UsersAccess x) throws DAOSysException {
      ResultSet       resultSet    = null;
      PreparedStatement  statement = null;
      try  {
         stablishConnection();
         // The two dates are sent first and nif, cert_ca and idorg last, an order unlike
         // getParameterValues, so that array cannot stand in for this one.
         Object[] parameterValues ={x.getFecha_alta(),x.getFecha_baja(),x.getNif(),x.getCert_ca(),x.getIdorg()
         };
        statement=buildSQLStatement (dbConnection, XML_UPD_RECORD, parameterValues);
        statement.execute();
      }catch  (java.lang.Exception exception) { 
         throw new DAOSysException ("Exception: " + exception.getMessage());
	  }
      finally  { 
      	closeAll (dbConnection, statement, resultSet); 
	  }

      return x;
   }   public void deleteRecord(String nif, String cert_ca, Integer idorg) throws DAOSysException {

      ResultSet       resultSet    = null;
      PreparedStatement  statement = null;
      try  {
         stablishConnection();
         Object[] parameterValues ={nif, cert_ca, idorg
         };
		statement=buildSQLStatement (dbConnection, XML_DEL_RECORD, parameterValues);
        statement.execute();
      }catch  (java.sql.SQLException exception) { throw new DAOSysException ("SQLException: " + exception.getMessage());}
      catch (Exception ex){
      	// Non-SQL failures are printed before wrapping, while SQLExceptions in the catch above are
      	// wrapped without a stack trace.
      	ex.printStackTrace();
      	throw new DAOSysException ("Exception: " + ex.getMessage());
      }
      finally  { 
      	closeAll (dbConnection, statement, resultSet); 
	  }
   }
}
