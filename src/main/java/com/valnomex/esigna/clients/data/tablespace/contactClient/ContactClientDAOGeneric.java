package com.valnomex.esigna.clients.data.tablespace.contactClient;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Data access for ContactClient rows. The SQL is loaded by key from ContactClient.xml in this
 * class's package.
 */
public class ContactClientDAOGeneric extends daoGeneric {

  private static final boolean TRACE = false;

  // Insert operation
  private static final String XML_INS_RECORD = "INS_RECORD";

  // Update operation
  private static final String XML_UPD_RECORD = "UPD_RECORD";

  // Get operation
  private static final String XML_GET_RECORD = "GET_RECORD";

  // Delete operation
  private static final String XML_DEL_RECORD = "DEL_RECORD";

  // Get all operation
  private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

  private static final String XML_GET_IDORG_BY_IDCONTACT =
    "GET_IDORG_BY_IDCONTACT";

  private static final String
  TABLE_NAME = "ContactClient";
  
  public ContactClientDAOGeneric(String pDatabase) throws DAOSysException
  {
    super();

    try
    {

      // The resource is resolved relative to this class. Any failure while loading is rethrown
      // carrying only the original message.
      InputStream is = ContactClientDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
      this.mDatabase = pDatabase;
      this.loadSQLStatements(is);
    }
    catch (Exception exception)
    {
      throw new DAOSysException((exception.getMessage()));
    }
  }

  public ContactClient insertRecord(ContactClient x) throws DAOSysException
  {
    ResultSet resultSet = null;
    PreparedStatement statement = null;

    try
    {
      
    // Acceso a la base de datos.
      this.stablishConnection();

      // Indicio de la posicion del campo dentro de la sentencia SQL.
      Object[] parameterValues = x.getParameterValues();

      // Binds guid then idcontact, in the order of ContactClient.getParameterValues, which must
      // match the placeholders of INS_RECORD.
      statement = buildSQLStatement(dbConnection,
                                    XML_INS_RECORD,
                                    parameterValues);
      statement.execute();
    }

    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new DAOSysException("Exception: " + exception.getMessage());
    }
    finally
    {
      closeAll(dbConnection, statement, resultSet);
    }

    return x;
  }

  public ContactClient getRecord(String guid,
                                 Integer idcontact) throws DAOSysException
  {
    try
    {
      // The order guid, idcontact must match the placeholders of GET_RECORD. deleteRecord binds
      // DEL_RECORD in the same order.
      Object[] parameterValues = new Object[]
                                 {guid, idcontact};
      ContactClient e = (ContactClient)getGenericRecord(XML_GET_RECORD,
          parameterValues, ContactClient.class.getName());

      return e;

    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new DAOSysException("SQLException: " + exception.getMessage());
    }
  }

  public ContactClient[] getAllRecords()
  {
    try
    { 
    Vector vec = getPageRecords(XML_GET_ALL_RECORDS,
                                  null,
                                  ContactClient.class.getName());

    ContactClient rtn[] = new ContactClient[vec.size()];
    vec.toArray(rtn);

    return rtn;
    }
    catch (Exception exception)
    {
    exception.printStackTrace();
    throw new DAOSysException("SQLException: " + exception.getMessage());
    }
  }

  public ContactClient updateRecord(ContactClient x) throws DAOSysException
  {
    ResultSet resultSet = null;
    PreparedStatement statement = null;
    
    try
    {
      
    // Acceso a la base de datos.
      this.stablishConnection();

      // Indicio de la posicion del campo dentro de la sentencia SQL.
      Object[] parameterValues = new Object[]
      {
      // New values
      x.getGuid(), x.getIdcontact()
      };

      // Se almacenan en la SQL las distintas variables.
      statement = buildSQLStatement(dbConnection,
    		                        XML_UPD_RECORD,
                                    parameterValues);
      statement.execute();
    }

    catch (Exception exception)
    {
      throw new DAOSysException("Exception: " + exception.getMessage());
    }
    finally
    {
      closeAll(dbConnection, statement, resultSet);
    }
    return x;
  }

  public void deleteRecord(String guid,
                           Integer idcontact) throws DAOSysException
  {
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    
    // An SQLException is rethrown. Any other exception is printed and then rethrown as a
    // DAOSysException.
    try
    {
      // Acceso a la base de datos
      this.stablishConnection();

      // Indicio de la posicion del campo dentro de la sentencia SQL.
      Object[] parameterValues = new Object[]
      {guid, idcontact};

      // Se almacenan en la SQL las distintas variables.
      statement = buildSQLStatement(dbConnection,
                                    XML_DEL_RECORD,
                                    parameterValues);
      statement.execute();

    }

    catch (SQLException exception)
    {
      throw new DAOSysException("SQLException: " + exception.getMessage());
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new DAOSysException("Exception: " + ex.getMessage());
    }
    finally
    {
      closeAll(dbConnection, statement, resultSet);
    }
  }
  
  /**
   * Devuelve el valor de la primera columna de la consulta para el idcontact
   * indicado, o null si no hay filas.
   * @param idcontact
   * @return Integer
   */
  public Integer getIdorgByIdcontact(Integer idcontact) {
      ResultSet resultSet = null;
      PreparedStatement statement = null;
      Integer idContactClient = null;
      Object[] parameterValues = new Object[] { idcontact };

      try {
          // Stablish connection
          this.stablishConnection();
          // Running the XML config querys
          statement = buildSQLStatement(dbConnection,
                                        XML_GET_IDORG_BY_IDCONTACT,
                                        parameterValues);

          resultSet = statement.executeQuery();
          // first() returns false when there is no row, which leaves the result null. Any rows
          // after the first are ignored.
          if (resultSet.first()) {
              // getInt returns 0 for an SQL NULL, so a row whose first column is null yields 0
              // rather than null.
              idContactClient = resultSet.getInt(1);
          }

      } catch (SQLException exception) {
          throw new DAOSysException("SQLException: " + exception.getMessage());
      } catch (Exception ex) {
          // Exceptions other than SQLException are printed and rethrown as a DAOSysException.
          ex.printStackTrace();
          throw new DAOSysException("Exception: " + ex.getMessage());
      } finally {

          closeAll(dbConnection, statement, resultSet);
      }
      return idContactClient;
  }
  
  
}
