/*
 * Runs the usersConfig SQL statements, which daoGeneric loads from a usersConfig.xml resource and
 * looks up by the keys declared below. Each write or query method opens the shared dbConnection
 * with stablishConnection, builds a PreparedStatement from a key and an ordered array of values,
 * and runs it. It then releases connection, statement and result set through closeAll in a finally
 * block. The get methods return a usersConfig from getGenericRecord, while getDefaultView reads
 * one text column directly. In every update the user id is the last value bound.
 */
package com.valnomex.esigna.admin.data.tablespace.usersConfig;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Data access object for the usersConfig table.
 */
public class usersConfigDAOGeneric extends daoGeneric {
   
   private static final boolean TRACE=false;
   
   /**
    * Keys naming statements inside usersConfig.xml; each data method below uses exactly one of
    * them.
    */
   private static final String XML_GET_USER_CONFIG = "GET_USER_CONFIG";
   private static final String XML_DEL_USER_CONFIG = "DEL_USER_CONFIG";
   private static final String XML_INS_USER_CONFIG = "INS_USER_CONFIG";
   private static final String XML_INS_USER_CONFIG_SIZE = "INS_USER_CONFIG_SIZE";
   private static final String XML_UPD_USER_CONFIG = "UPD_USER_CONFIG";
   private static final String XML_UPD_USER_CONFIG2 = "UPD_USER_CONFIG2";
   private static final String XML_UPD_USER_CONFIG_SRV_VIEW = "UPD_USER_CONFIG_SRV_VIEW";
   private static final String XML_UPD_USER_CONFIG_IDDOC = "UPD_USER_CONFIG_IDDOC";
   private static final String XML_UPD_USER_CONFIG_IDSHARE = "UPD_USER_CONFIG_IDSHARE";
   private static final String XML_UPD_USER_CONFIG_MAXSHARE = "UPD_USER_CONFIG_MAXSHARE";
   private static final String XML_UPD_USER_CONFIG_SIZESHARE = "UPD_USER_CONFIG_SIZESHARE";
   private static final String XML_GET_USER_MAXSHARE = "GET_USER_MAXSHARE";
   private static final String XML_GET_USER_IDDOC = "GET_USER_IDDOC";
   private static final String XML_GET_USER_SIZESHARE = "GET_USER_SIZESHARE";
   private static final String XML_GET_DEFAULT_VIEW ="GET_DEFAULT_VIEW";

   private static final String TABLE_NAME ="usersConfig";

	
	public usersConfigDAOGeneric (String pDatabase) throws DAOSysException{
		   try{
		      mDatabase = pDatabase;
		      // Resolves usersConfig.xml relative to this class's package; mDatabase is set before
		      // the statements are loaded.
		      java.io.InputStream is = usersConfigDAOGeneric.class.getResourceAsStream(new StringBuilder().append(TABLE_NAME).append(".xml").toString());
		      mDatabase = pDatabase;
		      super.loadSQLStatements(is);
		   }catch (java.lang.Exception exception){
		      throw new DAOSysException (exception.getMessage());
		   }
	}
	
	public usersConfig getRecord(Integer idUser) throws DAOSysException {
	      try  {
	         Object[] parameterValues ={idUser};
	         // getGenericRecord is given the bean's class name and its result is cast back to
	         // usersConfig; any failure is wrapped with its message only.
	         return (usersConfig)getGenericRecord (XML_GET_USER_CONFIG, parameterValues , usersConfig.class.getName());
	      }catch (java.lang.Exception exception)  { 
	      		throw new DAOSysException ("SQLException: " + exception.getMessage()); 
		  }
	 }
	
	public void deleteRecord(int idUser) throws DAOSysException {
		   ResultSet         resultSet    = null;
		   PreparedStatement statement = null;
		   try  {
		      stablishConnection();
		      // The id is bound as text, e.g. 42 becomes "42", unlike the other methods, which
		      // pass Integer objects.
		      String[] parameterValues ={new Integer(idUser).toString()};
		      statement = buildSQLStatement (dbConnection, XML_DEL_USER_CONFIG, parameterValues);
		      statement.execute();
		   }catch  (java.sql.SQLException exception) { 
			   throw new DAOSysException ("SQLException: " + exception.getMessage());
		   }
		   finally  {
		      // resultSet is never assigned here, so closeAll receives null for it.
		      closeAll (dbConnection, statement, resultSet);
		   }
	}


	public usersConfig insertRecord(usersConfig uc) throws DAOSysException {
		   ResultSet         resultSet    = null;
		   PreparedStatement statement = null;
		   try  {
		      stablishConnection();		      
		      // Seven values in the first seven fieldNames positions; getMaxSize substitutes its
		      // default when maxsize is unset, while an unset size is bound as null.
		      Object[] parameterValues ={	uc.getIdUser(),
		      							uc.getIdService(),
		      							uc.getIdServiceView(),
		      							uc.getMaxSize(),
		      							uc.getSize(),
		      							uc.getInline(),
		      							uc.getInitEstadillo()
		      							};
		      statement = buildSQLStatement(dbConnection, XML_INS_USER_CONFIG, parameterValues);
		      statement.execute();
		   }catch  (java.sql.SQLException exception) { 
			   // Only SQLException is wrapped; an unchecked exception leaves the method unchanged
			   // after closeAll runs.
			   throw new DAOSysException ("SQLException: " + exception.getMessage());
		   }
		   finally  {
		      closeAll (dbConnection, statement, resultSet);
		   }
		   return uc;
		} 
	
	public usersConfig insertRecordAll(usersConfig uc) throws DAOSysException {
		   ResultSet         resultSet    = null;
		   PreparedStatement statement = null;
		   try  {
		      stablishConnection();		      
		      // Adds maxshare and sizeshare after the seven insertRecord values; an unset maxshare
		      // is bound as getmaxShare's default and an unset sizeshare as null.
		      Object[] parameterValues ={	uc.getIdUser(),
		      							uc.getIdService(),
		      							uc.getIdServiceView(),
		      							uc.getMaxSize(),
		      							uc.getSize(),
		      							uc.getInline(),
		      							uc.getInitEstadillo(),
		      							uc.getmaxShare(),
		      							uc.getSizeShare()
		      							};
		      statement = buildSQLStatement(dbConnection, XML_INS_USER_CONFIG_SIZE, parameterValues);
		      statement.execute();
		   }catch  (java.sql.SQLException exception) { 
			   throw new DAOSysException ("SQLException: " + exception.getMessage());
		   }
		   finally  {
		      closeAll (dbConnection, statement, resultSet);
		   }
		   return uc;
		} 

	public void updateRecord(usersConfig uc) throws DAOSysException {
	      ResultSet       resultSet    = null;
	      PreparedStatement  statement = null;
	      try  {
	         stablishConnection();
	         // idUser moves to the last position, after the six other values, unlike insertRecord
	         // where it comes first.
	         Object[] parameterValues ={	uc.getIdService(),
	         							uc.getIdServiceView(),
	         							uc.getMaxSize(),
	         							uc.getSize(),
	         							uc.getInline(),
	         							uc.getInitEstadillo(),
	         							uc.getIdUser()
	         							};
	        statement=buildSQLStatement (dbConnection, XML_UPD_USER_CONFIG, parameterValues);
	        statement.execute();
	      }catch  (java.sql.SQLException exception) { throw new DAOSysException ("SQLException: " + exception.getMessage());}
	      finally  {
	      	closeAll (dbConnection, statement, resultSet);
		  }
	   }
	
	public void updateRecord2(Integer iduser, Integer idservice, Integer idserviceview) throws DAOSysException {
	      ResultSet       resultSet    = null;
	      PreparedStatement  statement = null;
	      try  {
	      	stablishConnection();
			// Argument order differs from the signature: iduser is sent last, after idservice and
			// idserviceview.
			Object [] parameterValues = {idservice, idserviceview, iduser};
	        statement = buildSQLStatement (dbConnection, XML_UPD_USER_CONFIG2, parameterValues);
	        statement.execute();
	      }
	      catch  (java.sql.SQLException exception) {
	      	throw new DAOSysException ("SQLException: " + exception.getMessage());
	      } finally  { 
	      	closeAll (dbConnection, statement, resultSet);
		  }
	}
	
	public void updateIddoc (Integer iddoc, Integer iduser) throws DAOSysException {
	      ResultSet       resultSet    = null;
	      PreparedStatement  statement = null;
	      try  {
	      	stablishConnection();
			// The new value first, then the user id; updateIdShare, updateMaxShare and
			// updateSizeShare keep the same two-value order.
			Object [] parameterValues = {iddoc, iduser};
	        statement = buildSQLStatement (dbConnection, XML_UPD_USER_CONFIG_IDDOC, parameterValues);
	        statement.execute();
	      }
	      catch  (java.sql.SQLException exception) {
	      	throw new DAOSysException ("SQLException: " + exception.getMessage());
	      } finally  { 
	      	closeAll (dbConnection, statement, resultSet);
		  }
	}
	
	public void updateIdShare (Integer idshare, Integer iduser) throws DAOSysException {
	      ResultSet       resultSet    = null;
	      PreparedStatement  statement = null;
	      try  {
	      	stablishConnection();
			Object [] parameterValues = {idshare, iduser};
	        statement = buildSQLStatement (dbConnection, XML_UPD_USER_CONFIG_IDSHARE, parameterValues);
	        statement.execute();
	      }
	      catch  (java.sql.SQLException exception) {
	      	throw new DAOSysException ("SQLException: " + exception.getMessage());
	      } finally  { 
	      	closeAll (dbConnection, statement, resultSet);
		  }
	}
	
public void updateMaxShare (Float maxShare, Integer iduser) throws DAOSysException {
	      ResultSet       resultSet    = null;
	      PreparedStatement  statement = null;
	      try  {
	      	stablishConnection();
			Object [] parameterValues = {maxShare, iduser};
	        statement = buildSQLStatement (dbConnection, XML_UPD_USER_CONFIG_MAXSHARE, parameterValues);
	        statement.execute();
	      }
	      catch  (java.sql.SQLException exception) {
	      	throw new DAOSysException ("SQLException: " + exception.getMessage());
	      } finally  { 
	      	closeAll (dbConnection, statement, resultSet);
		  }
	}

public void updateSizeShare (Float sizeShare, Integer iduser) throws DAOSysException {
	      ResultSet       resultSet    = null;
	      PreparedStatement  statement = null;
	      try  {
	      	stablishConnection();
			Object [] parameterValues = {sizeShare, iduser};
	        statement = buildSQLStatement (dbConnection, XML_UPD_USER_CONFIG_SIZESHARE, parameterValues);
	        statement.execute();
	      }
	      catch  (java.sql.SQLException exception) {
	      	throw new DAOSysException ("SQLException: " + exception.getMessage());
	      } finally  { 
	      	closeAll (dbConnection, statement, resultSet);
		  }
	}
	
	public void updateServiceViewConfig(usersConfig uc) throws DAOSysException {
			   ResultSet       resultSet    = null;
			   PreparedStatement  statement = null;
			   try  {
			      stablishConnection();
			      // Same three values, in the same order, as updateRecord2, but taken from a bean.
			      Object[] parameterValues ={	uc.getIdService(),
			      								uc.getIdServiceView(),
			      								uc.getIdUser()
			      								};
			      statement = buildSQLStatement(dbConnection, XML_UPD_USER_CONFIG_SRV_VIEW, parameterValues);
			      statement.execute();
			   }catch  (java.sql.SQLException exception) { 
				   throw new DAOSysException ("SQLException: " + exception.getMessage());
			   }
			   finally  {
			      closeAll (dbConnection, statement, resultSet);
			   }
			}
	
	
	public usersConfig getMaxShare(Integer idUser) throws DAOSysException {
	      try  {
	         Object[] parameterValues ={idUser};
	         // Returns the whole bean, not the number; callers read it through getmaxShare, which
	         // falls back to its default when maxshare is unset.
	         return (usersConfig)getGenericRecord (XML_GET_USER_MAXSHARE, parameterValues , usersConfig.class.getName());
	      }catch (java.lang.Exception exception)  { 
	      		throw new DAOSysException ("SQLException: " + exception.getMessage()); 
		  }
	 }

	public usersConfig getSizeShare(Integer idUser) throws DAOSysException {
	      try  {
	         Object[] parameterValues ={idUser};
	         // As in getMaxShare, the bean is returned; getSizeShare on it gives null when
	         // sizeshare is unset.
	         return (usersConfig)getGenericRecord (XML_GET_USER_SIZESHARE, parameterValues , usersConfig.class.getName());
	      }catch (java.lang.Exception exception)  { 
	      		throw new DAOSysException ("SQLException: " + exception.getMessage()); 
		  }
	 }
	
	public usersConfig getIddoc(Integer idUser) throws DAOSysException {
	      try  {
	         Object[] parameterValues ={idUser};
	         // The bean is returned as is; its getIddoc reads whatever value ended up under iddoc.
	         return (usersConfig)getGenericRecord (XML_GET_USER_IDDOC, parameterValues , usersConfig.class.getName());
	      }catch (java.lang.Exception exception)  { 
	      		throw new DAOSysException ("SQLException: " + exception.getMessage()); 
		  }
	 }
	
	public String getDefaultView(Integer idUser, String lang) throws DAOSysException {
	      ResultSet       resultSet    = null;
	      PreparedStatement  statement = null;
	      // Stays the empty string when the query yields no row.
	      String desc = "";
	      try  {
	         stablishConnection();
	         Object[] parameterValues ={idUser, lang};
	        statement=buildSQLStatement (dbConnection, XML_GET_DEFAULT_VIEW, parameterValues);
	        resultSet = statement.executeQuery();
	        // first() moves to the first row and returns false on an empty result, leaving desc
	        // empty; only the text column of that row is read.
	        if (resultSet.first()) desc = resultSet.getString("text");
	      }catch  (java.sql.SQLException exception) { throw new DAOSysException ("SQLException: " + exception.getMessage());}
	      finally  {
	      	// Runs both after desc is set and when an exception is thrown, so the connection is
	      	// released on both paths.
	      	closeAll (dbConnection, statement, resultSet);
		  }	
	     return desc;
	   }

	
}
