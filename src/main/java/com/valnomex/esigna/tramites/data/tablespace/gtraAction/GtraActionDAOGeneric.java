/*
 * Runs create, read, update and delete on action records through named SQL statements loaded from
 * GtraAction.xml, found next to this class. Each write opens a connection with stablishConnection,
 * binds an Object[] to a named statement with buildSQLStatement, executes it and closes everything
 * in finally. insertRecord must open its connection before calling getMAXRecord, which reuses
 * dbConnection and closes only its own statement and result set. Reads, updates and deletes
 * identify a record by idaction, idtramite and idinstitucion together, always bound in that order.
 * Reads return GtraAction objects built by getGenericRecord and getPageRecords from the class
 * name, and every failure is rethrown as DAOSysException.
 */
package com.valnomex.esigna.tramites.data.tablespace.gtraAction;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class GtraActionDAOGeneric extends daoGeneric {
   private static final boolean TRACE = false;
   private static final String XML_AUTOINC_ID = "AUTINC_ID";
   private static final String XML_INS_RECORD = "INS_RECORD";
   private static final String XML_UPD_RECORD = "UPD_RECORD";
   private static final String XML_GET_RECORD = "GET_RECORD";
   private static final String XML_DEL_RECORD = "DEL_RECORD";
   private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
   private static final String TABLE_NAME = "GtraAction";

   public GtraActionDAOGeneric(String pDatabase) throws DAOSysException {
      try {
         // Resolved relative to this class's package; any loading exception becomes a
         // DAOSysException with only the message.
         InputStream is = GtraActionDAOGeneric.class.getResourceAsStream("GtraAction" + ".xml");
         super.mDatabase = pDatabase;
         super.loadSQLStatements(is);
      } catch (Exception exception) {
         throw new DAOSysException(exception.getMessage());
      }
   }

   public GtraAction insertRecord(GtraAction x) throws DAOSysException {
      ResultSet resultSet = null;
      PreparedStatement statement = null;

      GtraAction result;
      try {
         this.stablishConnection();
         // Only idaction is replaced; idtramite and idinstitucion keep the caller's values, and x
         // is mutated and returned with the new idaction.
         x.setFieldValue("idaction", this.getMAXRecord());
         // Six values in fieldNames order, idaction through iduser, so INS_RECORD's placeholders
         // must match that order.
         Object[] parameterValues = x.getParameterValues();
         statement = this.buildSQLStatement(this.dbConnection, "INS_RECORD", parameterValues);
         statement.execute();
         result = x;
      } catch (Exception exception) {
         exception.printStackTrace();
         throw new DAOSysException("Exception: " + exception.getMessage());
      } finally {
         // Also closes the connection opened above, so each call opens its own.
         this.closeAll(this.dbConnection, statement, resultSet);
      }

      return result;
   }

   // Next id from the AUTINC_ID query; 1 when it yields no row or 0.
   private Integer getMAXRecord() {
      ResultSet resultSet = null;
      PreparedStatement statement = null;

      Integer nextId;
      try {
         // Runs on the connection insertRecord opened; this method never opens one.
         statement = this.buildSQLStatement(this.dbConnection, "AUTINC_ID", (Object[])null);
         resultSet = statement.executeQuery();
         if (resultSet.first()) {
            // JDBC getInt gives 0 for SQL NULL, so NULL and 0 both become 1, while e.g. 12 stays
            // 12.
            int resultado = resultSet.getInt(1);
            if (resultado == 0) {
               resultado = 1;
            }

            nextId = new Integer(resultado);
            return nextId;
         }

         nextId = new Integer(1);
      } catch (SQLException exception) {
         // Compiles without a throws clause, so DAOSysException is unchecked.
         throw new DAOSysException("SQLException: " + exception.getMessage());
      } finally {
         // Leaves the connection open so insertRecord can run INS_RECORD on it.
         this.closeAll(statement, resultSet);
      }

      return nextId;
   }

   public GtraAction getRecord(Integer idaction, Integer idtramite, Integer idinstitucion) throws DAOSysException {
      try {
         // Key order idaction, idtramite, idinstitucion must match GET_RECORD's placeholders.
         Object[] parameterValues = new Object[]{idaction, idtramite, idinstitucion};
         return (GtraAction)this.getGenericRecord("GET_RECORD", parameterValues, GtraAction.class.getName());
      } catch (Exception exception) {
         exception.printStackTrace();
         // Any failure, SQL or not, is reported with an "SQLException: " prefix.
         throw new DAOSysException("SQLException: " + exception.getMessage());
      }
   }

   public GtraAction[] getAllRecords() {
      try {
         Vector vec = this.getPageRecords("GET_ALL_RECORDS", (Object[])null, GtraAction.class.getName());
         // Copies into a typed array; no rows give a zero-length array.
         GtraAction[] rtn = new GtraAction[vec.size()];
         vec.toArray(rtn);
         return rtn;
      } catch (Exception exception) {
         exception.printStackTrace();
         throw new DAOSysException("SQLException: " + exception.getMessage());
      }
   }

   public GtraAction updateRecord(GtraAction x) throws DAOSysException {
      ResultSet resultSet = null;
      PreparedStatement statement = null;

      GtraAction result;
      try {
         this.stablishConnection();
         // The three changeable values come first and the three identifying values last, an order
         // unlike getParameterValues that UPD_RECORD's placeholders must follow.
         Object[] parameterValues = new Object[]{x.getIdtipoaccion(), x.getFecha(), x.getIduser(), x.getIdaction(), x.getIdtramite(), x.getIdinstitucion()};
         statement = this.buildSQLStatement(this.dbConnection, "UPD_RECORD", parameterValues);
         statement.execute();
         result = x;
      } catch (Exception exception) {
         // Unlike insertRecord, no stack trace is printed before rethrowing.
         throw new DAOSysException("Exception: " + exception.getMessage());
      } finally {
         this.closeAll(this.dbConnection, statement, resultSet);
      }

      return result;
   }

   public void deleteRecord(Integer idaction, Integer idtramite, Integer idinstitucion) throws DAOSysException {
      ResultSet resultSet = null;
      PreparedStatement statement = null;

      try {
         this.stablishConnection();
         // Same key order as getRecord; DEL_RECORD's placeholders must match it.
         Object[] parameterValues = new Object[]{idaction, idtramite, idinstitucion};
         statement = this.buildSQLStatement(this.dbConnection, "DEL_RECORD", parameterValues);
         statement.execute();
      } catch (SQLException exception) {
         throw new DAOSysException("SQLException: " + exception.getMessage());
      } catch (Exception ex) {
         // Only non-SQL failures print a stack trace; both kinds carry a different message prefix.
         ex.printStackTrace();
         throw new DAOSysException("Exception: " + ex.getMessage());
      } finally {
         this.closeAll(this.dbConnection, statement, resultSet);
      }

   }
}
