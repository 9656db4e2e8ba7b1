/*
 * Reads and writes process rows through named SQL statements loaded from the Procesos.xml resource
 * beside this class. Each write method opens the inherited connection, builds a prepared statement
 * from a statement name and an argument array, runs it and closes everything in a finally block.
 * Every failure reaches the caller as DAOSysException carrying only the original message.
 */
package com.valnomex.esigna.logging.data.tablespace.procesos;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ProcesosDAOGeneric extends daoGeneric
{

   /*** ProcesosDAOGeneric Variables ****/
   private static final boolean TRACE = false;

   /**
    * Statement names looked up in the XML resource that the constructor loads.
    */
   private static final String XML_AUTOINC_ID = "AUTINC_ID";

   private static final String XML_INS_RECORD = "INS_RECORD";

   private static final String XML_UPD_RECORD = "UPD_RECORD";

   private static final String XML_GET_RECORD = "GET_RECORD";

   private static final String XML_DEL_RECORD = "DEL_RECORD";

   private static final String TABLE_NAME = "Procesos";

   public ProcesosDAOGeneric(String pDatabase) throws DAOSysException
   {

      InputStream isXML = null;
      String sFile;
      try
      {
         sFile = TABLE_NAME + ".xml";

         // A relative name resolves against this class's package; a missing file gives null.
         isXML = ProcesosDAOGeneric.class.getResourceAsStream(sFile);

         super.mDatabase = pDatabase;
         super.loadSQLStatements(isXML);

      }
      catch (Exception ex)
      {
         throw new DAOSysException(ex.getMessage());
      }
   }

   /**
    * Assigns a fresh id, inserts the row and returns the same object now holding that id; any id
    * the caller set is overwritten.
    */
   public Procesos insertRecord(Procesos pProcesos) throws DAOSysException
   {
      ResultSet rs = null;
      PreparedStatement pstmt = null;
      try
      {

         // Must come first, because getMAXRecord runs on dbConnection without opening it.
         stablishConnection();

         pProcesos.setFieldValue(Procesos.FLD_IDPROCESO, getMAXRecord());

         // Parameters follow Procesos's field order, for example {12, 3, 5} for new id 12, user 3
         // and service 5.
         Object[] parameters = pProcesos.getParameterValues();
         pstmt = this.buildSQLStatement(dbConnection, XML_INS_RECORD,
            parameters);

         pstmt.execute();

      }
      catch (Exception e)
      {
         throw new DAOSysException("Exception: " + e.getMessage());
      }
      finally
      {
         this.closeAll(dbConnection, pstmt, rs);
      }

      return pProcesos;

   }

   /**
    * Id for a new record, read with the AUTINC_ID statement; 1 when the
    * query gives no row or 0.
    */
   private Integer getMAXRecord()
   {
      ResultSet rs = null;
      PreparedStatement pstmt = null;

      try
      {
         pstmt = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
         rs = pstmt.executeQuery();
         if (rs.first())
         {
            int aux = rs.getInt(1);
            // getInt reads SQL NULL as 0, so a NULL result also becomes 1; a result of 12 stays
            // 12.
            if (aux == 0)
               aux = 1;
            return new Integer(aux);
         }
         return new Integer(1);
      }
      catch (SQLException e)
      {
         throw new DAOSysException("SQLException: " + e.getMessage());
      }
      finally
      {
         // The connection is not passed here; insertRecord closes it in its own finally.
         this.closeAll(pstmt, rs);
      }

   }

   /**
    * Looks up one row by id with GET_RECORD and casts the result to Procesos; any exception is
    * printed and rethrown with an "SQLException: " prefix, whatever its type.
    */
   public Procesos getRecord(Integer pIdProceso) throws DAOSysException
   {
      try
      {
         Object[] parameters = new Object[1];
         parameters[0] = pIdProceso;

         Procesos log = (Procesos) getGenericRecord(XML_GET_RECORD, parameters,
            Procesos.class.getName());

         return log;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw new DAOSysException("SQLException: " + e.getMessage());
      }

   }


   /**
    * Writes iduser and idservice for the row whose id the object holds, and returns the same
    * object unchanged.
    */
   public Procesos updateRecord(Procesos pProcesos) throws DAOSysException
   {
      ResultSet rs = null;
      PreparedStatement pstmt = null;
      try
      {

         stablishConnection();

         // UPD_RECORD takes its parameters in this order: the two value columns first, the id
         // last, e.g. {3, 5, 12}.
         Object[] parameters = new Object[3];

         parameters[0] = pProcesos.getIduser();
         parameters[1] = pProcesos.getIdservice();
         parameters[2] = pProcesos.getIdproceso();

         pstmt = this.buildSQLStatement(dbConnection, XML_UPD_RECORD,
            parameters);
         pstmt.execute();

      }

      catch (Exception e)
      {
         throw new DAOSysException("Exception: " + e.getMessage());
      }
      finally
      {
         this.closeAll(dbConnection, pstmt, rs);
      }

      return pProcesos;

   }

   /**
    * Deletes the row with the given id using DEL_RECORD; the message prefix tells a SQLException
    * from any other exception.
    */
   public void deleteRecord(Integer pIdProceso) throws DAOSysException
   {

      ResultSet rs = null;
      PreparedStatement pstmt = null;

      try

      {
         stablishConnection();

         Object[] parameters = new Object[1];
         parameters[0] = pIdProceso;

         // Every exception reaches the caller as DAOSysException. Non-SQL exceptions are also
         // printed here.
         pstmt = this.buildSQLStatement(dbConnection, XML_DEL_RECORD,
            parameters);
         pstmt.execute();

      }
      catch (SQLException e)
      {
         throw new DAOSysException("SQLException: " + e.getMessage());
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw new DAOSysException("Exception: " + e.getMessage());
      }
      finally
      {
         this.closeAll(dbConnection, pstmt, rs);
      }

      return;
   }

}
