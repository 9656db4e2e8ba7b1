/*
 * Reads every row of the format table and returns them as EfacFormat objects. The constructor
 * loads named SQL text from an XML resource and records the database name, so it must run before
 * any query. getFacFormats then opens a connection, builds the statement registered as
 * SEL_FORMATS, and turns each result row into an EfacFormat by class name through getRecords. The
 * finally block closes the connection, statement and result set whether the query succeeds or
 * throws.
 */
package com.valnomex.esigna.factura.data.tablespace.efacformat;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class EfacFormatDAOGeneric extends daoGeneric
{

   private final static boolean TRACE = false;
   // Atributos
   private final static String XML_SEL_FOR = "SEL_FORMATS"; // Nombre del sql en el .xml
   private final static String TABLE_NAME = "EfacFormat";

   /**
    * Constructor. Carga las sentencias SQL del fichero .xml de la tabla
    */
   public EfacFormatDAOGeneric(String pDatabase) throws DAOSysException
   {
      try
      {

         // A relative resource name resolves against this class's package, so EfacFormat.xml must
         // sit in the same package on the classpath.
         InputStream is = EfacFormatDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
         super.mDatabase = pDatabase;

         super.loadSQLStatements(is);
      }
      catch(Exception e)
      {throw new DAOSysException(e.getMessage());}
   }

   /** Retrieve all Formats */
   public EfacFormat[] getFacFormats() throws DAOSysException
   {
      ResultSet rSet = null;
      PreparedStatement pstmt = null;

      try
      {
         stablishConnection();

         pstmt = buildSQLStatement(dbConnection, XML_SEL_FOR, null);

         rSet = pstmt.executeQuery();

         // first() both tests for a row and positions the cursor on it; an empty table gives a
         // zero-length array rather than null.
         if(rSet.first())
         {
            // The vector's entries are cast to EfacFormat below, so the class name passed here
            // must name that class.
            Vector vec = getRecords(rSet,pstmt.getMetaData(), EfacFormat.class.getName());

            EfacFormat [] eFf = new EfacFormat[vec.size()];
            for(int i = 0; i < vec.size(); i++)
               eFf[i] = (EfacFormat)vec.get(i);

            return eFf;
         }
         else
            return (new EfacFormat[0]);
      }
      catch(SQLException e)
      {
         // SQL errors reach the caller as DAOSysException. Any other exception is printed and
         // also rethrown as DAOSysException below.
         e.printStackTrace();
         throw new DAOSysException("SQLException: " + e.getMessage());
      } catch(Exception ex){ex.printStackTrace(); throw new DAOSysException("Exception: " + ex.getMessage());} finally{closeAll(dbConnection, pstmt, rSet);}
   }
}
