/*
 * Runs create, read, update and delete on the tariff-type table through named SQL statements
 * loaded from AspTipoTarifa.xml, found next to this class. Each write opens a connection with
 * stablishConnection, binds an Object[] to a named statement with buildSQLStatement, executes it
 * and closes everything in finally, so no connection outlives a call. insertRecord must open its
 * connection before calling getMAXRecord, because getMAXRecord runs on dbConnection without
 * opening one and leaves it open for the insert. Reads go through getGenericRecord and
 * getPageRecords, which are given the AspTipoTarifa class name so rows come back as that model.
 * Every failure is rethrown as DAOSysException.
 */
package com.valnomex.esigna.tariff.data.tablespace.aspTipo;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class AspTipoTarifaDAOGeneric extends daoGeneric {
   private static final boolean TRACE = false;
   private static final String XML_AUTOINC_ID = "AUTINC_ID";
   private static final String XML_INS_RECORD = "INS_RECORD";
   private static final String XML_UPD_RECORD = "UPD_RECORD";
   private static final String XML_GET_RECORD = "GET_RECORD";
   private static final String XML_DEL_RECORD = "DEL_RECORD";
   private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
   private static final String TABLE_NAME = "AspTipoTarifa";

   public AspTipoTarifaDAOGeneric(String pDatabase) throws DAOSysException {
      try {
         // The name is resolved relative to this class's package, so the XML file must sit beside
         // it; any exception while loading becomes a DAOSysException carrying only the message.
         InputStream is = AspTipoTarifaDAOGeneric.class.getResourceAsStream("AspTipoTarifa" + ".xml");
         super.mDatabase = pDatabase;
         super.loadSQLStatements(is);
      } catch (Exception exception) {
         throw new DAOSysException(exception.getMessage());
      }
   }

   public AspTipoTarifa insertRecord(AspTipoTarifa x) throws DAOSysException {
      ResultSet resultSet = null;
      PreparedStatement statement = null;

      AspTipoTarifa result;
      try {
         this.stablishConnection();
         // Any id the caller set is overwritten, and x itself is mutated and returned, so the
         // caller reads the assigned id from the object it passed in.
         x.setFieldValue("idtipo", this.getMAXRecord());
         // Binds idtipo then descripcion, so the placeholders in INS_RECORD must follow that
         // order.
         Object[] parameterValues = x.getParameterValues();
         statement = this.buildSQLStatement(this.dbConnection, "INS_RECORD", parameterValues);
         statement.execute();
         result = x;
      } catch (Exception exception) {
         exception.printStackTrace();
         throw new DAOSysException("Exception: " + exception.getMessage());
      } finally {
         // Closes the connection opened above as well, so every call opens its own.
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
         // Uses the connection insertRecord already opened; calling this first would leave nothing
         // opened for it.
         statement = this.buildSQLStatement(this.dbConnection, "AUTINC_ID", (Object[])null);
         resultSet = statement.executeQuery();
         if (resultSet.first()) {
            // JDBC getInt returns 0 for SQL NULL, so a NULL result and a real 0 both become 1,
            // while e.g. 7 stays 7.
            int resultado = resultSet.getInt(1);
            if (resultado == 0) {
               resultado = 1;
            }

            nextId = new Integer(resultado);
            return nextId;
         }

         nextId = new Integer(1);
      } catch (SQLException exception) {
         // No throws clause is needed here, so DAOSysException is unchecked.
         throw new DAOSysException("SQLException: " + exception.getMessage());
      } finally {
         // Closes only statement and result set; the connection stays open for the INS_RECORD that
         // follows in insertRecord.
         this.closeAll(statement, resultSet);
      }

      return nextId;
   }

   public AspTipoTarifa getRecord(Integer idtipo) throws DAOSysException {
      try {
         Object[] parameterValues = new Object[]{idtipo};
         // Every failure, SQL or not, is reported with an "SQLException: " prefix.
         return (AspTipoTarifa)this.getGenericRecord("GET_RECORD", parameterValues, AspTipoTarifa.class.getName());
      } catch (Exception exception) {
         exception.printStackTrace();
         throw new DAOSysException("SQLException: " + exception.getMessage());
      }
   }

   public AspTipoTarifa[] getAllRecords() {
      try {
         // Passes no parameters; a query returning no rows gives an empty Vector and so a
         // zero-length array.
         Vector vec = this.getPageRecords("GET_ALL_RECORDS", (Object[])null, AspTipoTarifa.class.getName());
         AspTipoTarifa[] rtn = new AspTipoTarifa[vec.size()];
         vec.toArray(rtn);
         return rtn;
      } catch (Exception exception) {
         exception.printStackTrace();
         throw new DAOSysException("SQLException: " + exception.getMessage());
      }
   }

   public AspTipoTarifa updateRecord(AspTipoTarifa x) throws DAOSysException {
      ResultSet resultSet = null;
      PreparedStatement statement = null;

      AspTipoTarifa result;
      try {
         this.stablishConnection();
         // Binds descripcion first and idtipo last, the reverse of getParameterValues, so
         // UPD_RECORD's placeholders must follow this order.
         Object[] parameterValues = new Object[]{x.getDescripcion(), x.getIdtipo()};
         statement = this.buildSQLStatement(this.dbConnection, "UPD_RECORD", parameterValues);
         statement.execute();
         result = x;
      } catch (Exception exception) {
         throw new DAOSysException("Exception: " + exception.getMessage());
      } finally {
         this.closeAll(this.dbConnection, statement, resultSet);
      }

      return result;
   }

   public void deleteRecord(Integer idtipo) throws DAOSysException {
      ResultSet resultSet = null;
      PreparedStatement statement = null;

      try {
         this.stablishConnection();
         Object[] parameterValues = new Object[]{idtipo};
         statement = this.buildSQLStatement(this.dbConnection, "DEL_RECORD", parameterValues);
         statement.execute();
      } catch (SQLException exception) {
         throw new DAOSysException("SQLException: " + exception.getMessage());
      } catch (Exception ex) {
         ex.printStackTrace();
         throw new DAOSysException("Exception: " + ex.getMessage());
      } finally {
         this.closeAll(this.dbConnection, statement, resultSet);
      }

   }
}
