package com.valnomex.esigna.admin.data.tablespace.address;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.util.UniqueId;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 *  <p>JDBC generic adapter for the Address table.</p>
 *  <p>(Table name: Address TABLE)</p> 
 */
public class AddressDAOGeneric extends daoGeneric {
    /**
     * Trace constant.
     */
    private static final boolean TRACE = false;
    
    /**
     * INS_RECORD
     */
    private static final String XML_INS_RECORD         = "INS_RECORD";
    
    /**
     * UPD_RECORD
     */
    private static final String XML_UPD_RECORD         = "UPD_RECORD";
    /**
     * UPD_RECORD_ALL
     */
    private static final String XML_UPD_RECORD_ALL     = "UPD_RECORD_ALL";
    
    /**
     * DEL_RECORD
     */
    private static final String XML_DEL_RECORD         = "DEL_RECORD";
    
    /**
     * AUTINC_ID2
     */
    private static final String XML_AUTOINC_ID2        = "AUTINC_ID2";
    
    /**
     * SEL_ADD
     */
    private static final String XML_SEL_ADD           = "SEL_ADD";
    
    /**
     * SEL_ADD_COUNTRY
     */
    private static final String XML_SEL_ADD_COUNTRY   = "SEL_ADD_COUNTRY";
    
    private static final String XML_GET_CUENTA_ADDRESS = "GET_CUENTA_ADDRESS";
    
    private static final String XML_GET_COMPLETE_CUENTA_ADDRESS = "GET_COMPLETE_CUENTA_ADDRESS";
    
    private static final String XML_GET_ADDRESS_BY_NAME = "GET_ADDRESS_BY_NAME";
    
    /**
     * SQL para Insertar registro SYNC
     */
    private static final String XML_INS_RECORD_SYNC     = "INS_RECORD_SYNC";
    
    /**
     * SQL para actualizar registro SYNC
     */
    private static final String XML_UPD_RECORD_SYNC     = "UPD_RECORD_SYNC";
    
    /**
     * SQL para borrar registro SYNC
     */
    private static final String XML_DEL_RECORD_SYNC     = "DEL_RECORD_SYNC";
    
    /**
     * SQL para seleccionar los datos a sincronizar
     */
    private static final String XML_SEL_ADRESS_DATA_TO_SYNC = "SEL_ADD_TO_SYNC";
    
    private static final String XML_GET_COMPLETE_RECORD = "GET_COMPLETE_RECORD";
    
    /**
     * Table name.
     */
    private static final String TABLE_NAME = "Address" ;

    /**
     * Constructor.
     *
     * @param String pDatabase
     * @throws DAOSysException
     */
    public AddressDAOGeneric(String pDatabase) throws DAOSysException {
        // mDatabase is set before loadSQLStatements, and insertRecord later branches on it.
        // Address.xml is looked up relative to this class's package.
        super();

        try {
            InputStream is =
                    AddressDAOGeneric.class.getResourceAsStream(new StringBuilder().append(TABLE_NAME).append(
                            ".xml").toString());

            mDatabase = pDatabase;

            super.loadSQLStatements(is);
        } catch (Exception ex) {
            // Only the message survives the wrapping; the original exception and its stack trace
            // are dropped.
            throw new DAOSysException(ex.getMessage());
        }
    }


    /**
     * Insert a register.
     *
     * @param Address
     * @return Address
     * @throws DAOSysException Error.
     */
    public Address insertRecordFG(Address pRet) throws DAOSysException
    {
        ResultSet          lRS = null;
        PreparedStatement  lPS = null;

        try {
                stablishConnection();

                // The connection must be open before getMAXRecord2 runs, because it reuses
                // dbConnection. A DAOSysException from it is not an SQLException, so it lands in
                // the generic catch below.
                pRet.setFieldValue("idaddress",getMAXRecord2());

                Object [] parameters = pRet.getParameterValues();
                
                lPS = buildSQLStatement(dbConnection, XML_INS_RECORD, parameters);
                 
                lPS.execute();
        } catch (SQLException pe) {
            throw (new DAOSysException("SQLException: " + pe.getMessage()));
        } catch (Exception pe) {
            // Non-SQL failures are printed and rethrown as DAOSysException.
            pe.printStackTrace();

            throw (new DAOSysException("Exception: " + pe.getMessage()));
        } finally {
            // The connection is closed even after getMAXRecord2 has closed its own statement, so
            // the id lookup and the insert share one connection.
            closeAll(dbConnection, lPS, lRS);
        }

        return pRet;
    }

  /**
   * Insert a register.
   *
   * @param Address
   * @return Address
   * @throws DAOSysException Error.
   */
  public Address insertRecord(Address pRet) throws DAOSysException
  {
      ResultSet         lRS = null;
      PreparedStatement lPS = null;

      try {
              stablishConnection();

              // Oracle takes the id from its own sequence query
              if (!mDatabase.equals("oracle")) {
                  // This is the one-argument overload, which takes the class name, not the private
                  // time-based getMAXRecord(). A null mDatabase throws here and is rethrown as
                  // DAOSysException.
                  pRet.setFieldValue("idaddress",getMAXRecord(Address.class.getName()));
                  } else {
                      pRet.setFieldValue("idaddress",getMAXRecord2());
                  }

    		  // The order of this array comes from Address.getParameterValues() and must match the
    		  // placeholders of INS_RECORD.
    		  Object [] parameters = pRet.getParameterValues();

              //TODO: Comprobar parametros de entrada

              lPS = buildSQLStatement(dbConnection, XML_INS_RECORD, parameters);
              lPS.execute();
      } catch (Exception pe) {
          pe.printStackTrace();

          throw (new DAOSysException("Exception: " + pe.getMessage()));
      } finally {
          closeAll(dbConnection, lPS, lRS);
      }

      return pRet;
  }

	/**
	 * Insert a register.
	 *
	 * @param Address
	 * @return Address
	 * @throws DAOSysException Error.
	 */
	public Address insertRecordCG(Address pRet) throws DAOSysException
	{
	  ResultSet         lRS = null;
	  PreparedStatement lPS = null;
	
	  try {
	          stablishConnection();
        
        // No id is assigned here, so pRet must already hold idaddress before INS_RECORD is built
        // from its parameter values.
        Object [] parameters = pRet.getParameterValues();
        
        //TODO: Comprobar parametros de entrada
        
        lPS = buildSQLStatement(dbConnection, XML_INS_RECORD, parameters);
        lPS.execute();
      } catch (Exception pe) {
          pe.printStackTrace();
    
      throw (new DAOSysException("Exception: " + pe.getMessage()));
	  } finally {
      closeAll(dbConnection, lPS, lRS);
	  }
	
    return pRet;
	}

  /**
   * Update a register.
   *
   * @param Address
   * @return Address
   * @throws DAOSysException Error.
   */
  public Address updateRecord(Address add) throws DAOSysException {
        //*****************
        // Declarations
        //*****************
        ResultSet         lRS = null;
        PreparedStatement lPS = null;

        try {
            //****************************
            // Opens a db connection
            //****************************
            stablishConnection();

            //***************************
            // Builds an update query
            //***************************
            Object[] lParameters = {
                                add.getAddName(), 
                                add.getCp(),
                                add.getLoc(), 
                                add.getPais(), 
                                add.getId()
                            };
            // Order must match the UPD_RECORD placeholders: name, postal code, locality, country,
            // then id. Province and region are not written here; updateRecordAll writes them.
            lPS = buildSQLStatement(dbConnection, XML_UPD_RECORD, lParameters);
            //*******************
            // Executes the query
            //*******************
            lPS.execute();
        } catch (SQLException pe) {
            throw (new DAOSysException("SQLException: " + pe.getMessage()));
        } catch (Exception pe) {
            pe.printStackTrace();

            throw (new DAOSysException("Exception: " + pe.getMessage()));
        } finally {
            closeAll(dbConnection, lPS, lRS);
        }

        return add;
    }

  /**
   * Update a register.
   *
   * @param Address
   * @return Address
   * @throws DAOSysException Error.
   */
  public Address updateRecordAll(Address add) throws DAOSysException {
        //*****************
        // Declarations
        //*****************
        ResultSet         lRS = null;
        PreparedStatement lPS = null;

        try {
            //****************************
            // Opens a db connection
            //****************************
            stablishConnection();

            //***************************
            // Builds an update query
            //***************************
            Object[] lParameters = {
                                add.getAddName(), 
                                add.getCp(),
                                add.getLoc(), 
                                add.getProv(),
                                add.getReg(),
                                add.getPais(), 
                                add.getId()
                            };
            // Same as UPD_RECORD, plus province and region between locality and country, with the
            // id still last.
            lPS = buildSQLStatement(dbConnection, XML_UPD_RECORD_ALL, lParameters);
            //*******************
            // Executes the query
            //*******************
            lPS.execute();
        } catch (SQLException pe) {
            throw (new DAOSysException("SQLException: " + pe.getMessage()));
        } catch (Exception pe) {
            pe.printStackTrace();

            throw (new DAOSysException("Exception: " + pe.getMessage()));
        } finally {
            closeAll(dbConnection, lPS, lRS);
        }

        return add;
    }

    /**
     * Builds an id from the current time (tenths of a second, digits 3 to 11).
     * @return Integer
     * @throws DAOSysException Error.
     *
     */
    private Integer getMAXRecord() {
        try {
           
           // Tenths of a second since the epoch. substring(2,11) keeps the nine digits at indices
           // 2 to 10, so 12345678901 gives "345678901". Nine digits always fit in an int. Two
           // calls within the same tenth of a second still give different ids.
           long secs = 
                 UniqueId.getUniqueId2();
           
           String las_secs = String.valueOf(secs);
           
           return new Integer((las_secs.substring(2,11)));
           
        } catch (Exception pe) {
       	   // DAOSysException is thrown here with no throws clause, so it is unchecked. A time
       	   // string shorter than 11 digits makes substring throw and ends up here.
       	   throw (new DAOSysException("SQLException: " + pe.getMessage()));
        }
    }


    /**
      * Return the next id given by the AUTINC_ID2 query (1 if none or zero).
      * @return Integer
      * @throws DAOSysException Error.
      *
      */

    private  Integer getMAXRecord2(){

    //*****************
    // Declarations
    //*****************
    ResultSet         lRS = null;
    PreparedStatement lPS = null;



    try {
        //*************************************
        // Builds the query for the next id
        //*************************************
        lPS = buildSQLStatement(dbConnection, XML_AUTOINC_ID2, null);
        //*****************
        // Executes query
        //*****************
        lRS = lPS.executeQuery();

        if (lRS.first()) {
            int res = lRS.getInt(1);
            // A zero from AUTINC_ID2 is mapped to 1, and so is an empty result, so 1 is the lowest
            // id returned.
            if (res==0)
            res=1;
            return (new Integer(res));
        } else {
            return new Integer(1);

        }
    } catch (Exception pe) {
        throw (new DAOSysException("SQLException: " + pe.getMessage()));
    } finally {
        closeAll(lPS, lRS);
    }

    }

  /**
     * Fetch a record from the database.
     *
     * @param idAd
     * @return Address
     */
    public Address getAddress(Integer idAd) {
        //*****************
        // Declarations
        //*****************
        ResultSet         lRS = null;
        PreparedStatement lPS = null;
        Address				finalRecord  = null;

        Vector records = null;

        Object[] parameters = {idAd};


        try {
            //****************************
            // Opens a db connection
            //****************************

            stablishConnection();

            //***************************************************************
            // Builds a query to get the Address with the given id
            //***************************************************************
            lPS = buildSQLStatement(dbConnection, XML_SEL_ADD, parameters);
            //****************
            // Executes query
            //***************
            lRS = lPS.executeQuery();




            // A query with no rows returns null without calling getRecords. Only the first record
            // is used, even if more rows match.
            if (!lRS.first()) {

                    finalRecord = null;
            } else {
                records =
                        getRecords(lRS, lPS.getMetaData(), Address.class.getName());

                    finalRecord = (Address) records.get(0);

            }
        } catch (SQLException pe) {
            throw (new DAOSysException("SQLException: " + pe.getMessage()));
        } catch (Exception pe) {
            pe.printStackTrace();
            // A non-SQL failure is rethrown as DAOSysException.
            finalRecord = null;
            throw (new DAOSysException("Exception: " + pe.getMessage()));
        } finally {
            closeAll(dbConnection, lPS, lRS);
        }

        return (finalRecord);
    }

    /**
     * Fetch a record from the database.
     *
     * @param idAd
     * @return Address
     */
    public Address getAddressWithCountry(Integer idAd) {
        //*****************
        // Declarations
        //*****************
        ResultSet         lRS = null;
        PreparedStatement lPS = null;
        Address				finalRecord  = null;

        Vector records = null;

        Object[] parameters = {idAd};


        try {
            //****************************
            // Opens a db connection
            //****************************

            stablishConnection();

            //***************************************************************
            // Builds a query to get the Address with the given id
            //***************************************************************
            lPS = buildSQLStatement(dbConnection, XML_SEL_ADD_COUNTRY, parameters);
            //****************
            // Executes query
            //***************
            lRS = lPS.executeQuery();




            if (!lRS.first()) {

                    finalRecord = null;
            } else {
                records =
                        getRecords(lRS, lPS.getMetaData(), Address.class.getName());

                    // Same behaviour as getAddress: null for no row, and only the first record is
                    // kept.
                    finalRecord = (Address) records.get(0);

            }
        } catch (SQLException pe) {
            throw (new DAOSysException("SQLException: " + pe.getMessage()));
        } catch (Exception pe) {
            pe.printStackTrace();
            finalRecord = null;
            throw (new DAOSysException("Exception: " + pe.getMessage()));
        } finally {
            closeAll(dbConnection, lPS, lRS);
        }

        return (finalRecord);
    }
    
    public Address getAddressByName(String addName) {
        //*****************
        // Declarations
        //*****************
        ResultSet         lRS = null;
        PreparedStatement lPS = null;
        Address             finalRecord  = null;

        Vector records = null;

        Object[] parameters = {addName};


        try {
            //****************************
            // Opens a db connection
            //****************************

            stablishConnection();

            //******************************************************************
            // Builds a query to get a Address assigned to the name received
            //******************************************************************
            lPS = buildSQLStatement(dbConnection, XML_GET_ADDRESS_BY_NAME, parameters);
            //************************
            // Executes the query
            //************************
            lRS = lPS.executeQuery();




            if (!lRS.first()) {

                    finalRecord = null;
            } else {
                records =
                        getRecords(lRS, lPS.getMetaData(), Address.class.getName());

                    // If several addresses share the name, only the first row is returned.
                    finalRecord = (Address) records.get(0);

            }
        } catch (SQLException pe) {
            throw (new DAOSysException("SQLException: " + pe.getMessage()));
        } catch (Exception pe) {
            pe.printStackTrace();
            finalRecord = null;
            throw (new DAOSysException("Exception: " + pe.getMessage()));
        } finally {
            closeAll(dbConnection, lPS, lRS);
        }

        return (finalRecord);
    }    
    
    
    
    /**
     * Delete a record.
     *
     * @param idAddress
     * @return true if deleted
     */
    public boolean deleteAddress(Integer idAddress) {
        PreparedStatement lPS = null;
        boolean rtn = true;

        Object[] parameters = new Object[1];

        parameters[0] = idAddress;

        try {
            stablishConnection();

            lPS =
                    buildSQLStatement(dbConnection, XML_DEL_RECORD,
                            parameters);

            lPS.execute();
        } catch (SQLException pe) {
            rtn = false;

            // The false set above is never returned on this path, because the exception leaves the
            // method.
            throw (new DAOSysException("SQLException: " + pe.getMessage()));
        } catch (Exception pe) {
            rtn = false;

            pe.printStackTrace();
        } finally {
            closeAll(dbConnection, lPS, null);
        }

           // True only means no exception reached this method. The statement's row count is not
           // checked, so deleting a missing id also returns true.
           return rtn;


    }

    /**
     * Devuelve una direccion por los codigos de cuenta
     *
     * @param accountCodEnt String Codigo de la entidad
     * @param accountCodSuc String Codigo de la sucursal
     * @param idco Integer Identificador de la organizacion
     *
     * @return Address
     * @throws DAOSysException
     */
    public Address getCuentaAddress(String accountCodEnt, String accountCodSuc, Integer idco) throws DAOSysException {
      Address c = null;
        try {

          Object[] parameters = {accountCodEnt,accountCodSuc,idco};
          // Bound in order: entity code, branch code, organization id. All failures are rethrown
          // as DAOSysException.
          c = (Address) getGenericRecord(XML_GET_CUENTA_ADDRESS, parameters, Address.class.getName());
        } catch (Exception pe) {
          pe.printStackTrace();
          throw (new DAOSysException("SQLException: " + pe.getMessage()));
        }
        return c;
      }

    
    
    
    /**
     * Devuelve una direccion completa por los codigos de cuenta
     *
     * @param accountCodEnt String Codigo de la entidad
     * @param accountCodSuc String Codigo de la sucursal
     * @param idco Integer Identificador de la organizacion
     *
     * @return Address
     * @throws DAOSysException
     */
    public Address getCompleteCuentaAddress(String accountCodEnt, String accountCodSuc, Integer idco) throws DAOSysException {
      Address c = null;
        try {

          Object[] parameters = {accountCodEnt,accountCodSuc,idco};
          // Same parameters and order as getCuentaAddress, but with the
          // GET_COMPLETE_CUENTA_ADDRESS statement.
          c = (Address) getGenericRecord(XML_GET_COMPLETE_CUENTA_ADDRESS, parameters, Address.class.getName());
        } catch (Exception pe) {
          pe.printStackTrace();
          throw (new DAOSysException("SQLException: " + pe.getMessage()));
        }
        return c;
      }    
    
    



    /**
     * Insert a register.
     *
     * @param Address
     * @return Address
     * @throws DAOSysException Error.
     */
    public Address insertRecordSync(Address add) throws DAOSysException {
        //*****************
        // Declarations
        //*****************
        ResultSet         lRS = null;
        PreparedStatement lPS = null;

        try {
            //****************************
            // Opens a db connection
            //****************************
            stablishConnection();

            //**********************************************
            // Sets the PK value to a time based id
            //**********************************************
            add.setFieldValue("idaddress",getMAXRecord());

            //***************************
            // Builds an insert query
            //***************************
            Object[] lParameters = {
                                add.getId(), 
                                add.getAddName(), 
                                add.getCp(), 
                                add.getLoc(),
                                add.getProv(),
                                add.getReg(), 
                                add.getPais(),
                                add.getUID(), 
                                add.getIdAccion()
                            };
            // Nine values in INS_RECORD_SYNC order. Unlike insertRecord, this always uses the
            // time-based id, whatever the database is.
            lPS = buildSQLStatement(dbConnection, XML_INS_RECORD_SYNC, lParameters);
             //*******************
            // Executes the query
            //*******************
            lPS.execute();
        } catch (SQLException pe) {
            throw (new DAOSysException("SQLException: " + pe.getMessage()));
        } catch (Exception pe) {
            pe.printStackTrace();

            throw (new DAOSysException("Exception: " + pe.getMessage()));
        } finally {
            closeAll(dbConnection, lPS, lRS);
        }

        return add;
    }


    public Address updateRecordSync(Address add) throws DAOSysException
    {
              ResultSet         lRS = null;
              PreparedStatement lPS = null;

              try {
                  //****************************
                  // Opens a db connection
                  //****************************
                  stablishConnection();

                  //***************************
                  // Builds an update query
                  //***************************
                  Object[] lParameters = {
                                      add.getAddName(), 
                                      add.getCp(),
                                      add.getLoc(), 
                                      add.getProv(),
                                      add.getReg(),
                                      add.getPais(), 
                                      add.getUID(), 
                                      add.getIdAccion(), 
                                      add.getId()
                                  };
                  // UID and action id come before the id, which stays last, as in the other update
                  // statements.
                  lPS = buildSQLStatement(dbConnection, XML_UPD_RECORD_SYNC, lParameters);
                  //*******************
                  // Executes the query
                  //*******************
                  lPS.execute();
              } catch (SQLException pe) {
                  throw (new DAOSysException("SQLException: " + pe.getMessage()));
              } catch (Exception pe) {
                  pe.printStackTrace();

                  throw (new DAOSysException("Exception: " + pe.getMessage()));
              } finally {
                  closeAll(dbConnection, lPS, lRS);
              }

              return add;
    }
      
    /**
     * Fetch the records pending synchronization.
     *
     * @return Address[]
     */
    public Address[] getAdressDataToSync() {
        //*****************
        // Declarations
        //*****************
        ResultSet         lRS = null;
        PreparedStatement lPS = null;
      
        Address[]          finalRecord  = null;
        Vector             records               = null;
   

        // These two codes are bound, in this order, to the placeholders of SEL_ADD_TO_SYNC.
        Object[] parameters = {"N","E"};

        try {
            //****************************
            // Opens a db connection
            //****************************
            stablishConnection();

            //**************************************************************************
            // Builds a query to get the Address registers to synchronize
            //**************************************************************************
            lPS = buildSQLStatement(dbConnection, XML_SEL_ADRESS_DATA_TO_SYNC, parameters);
            //****************
            // Executes query
            //***************
            lRS = lPS.executeQuery();
            
            if (!lRS.first()) {
                // No matching rows gives an empty array, not null.
                return new Address[0];
            } else {
                records = getRecords(lRS, lPS.getMetaData(), Address.class.getName());
                // The Vector is copied into a typed array so callers get Address[], with no cast
                // of their own.
                finalRecord = new Address[records.size()];
                for (int i = 0 ; i < records.size() ; i ++) {
                finalRecord[i] = (Address) records.get(i);
                }
            }
        } catch (SQLException pe) {
            throw (new DAOSysException("SQLException: " + pe.getMessage()));
        } catch (Exception pe) {
            pe.printStackTrace();
            throw (new DAOSysException("Exception: " + pe.getMessage()));
        } finally {
            closeAll(dbConnection, lPS, lRS);
        }

        return finalRecord ;
    }

  public boolean deleteAdressDataSync() {
      PreparedStatement lPS = null;
      boolean rtn = true;

      Object[] parameters = new Object[1];

      // This is the only value bound to DEL_RECORD_SYNC.
      parameters[0] = "D";
      try {
          stablishConnection();

          lPS = buildSQLStatement(dbConnection, XML_DEL_RECORD_SYNC,parameters);

          lPS.execute();
      } catch (SQLException pe) {
          rtn = false;

          throw (new DAOSysException("SQLException: " + pe.getMessage()));
      } catch (Exception pe) {
          rtn = false;

          pe.printStackTrace();
      } finally {
          closeAll(dbConnection, lPS, null);
      }

         return rtn;
     }

	/**
	 * Return the complete address with the given id.
	 *
	 * @return Address
	 * @throws DAOSysException Error.
	 */
	public Address getCompleteAddress(Integer idaddress) throws DAOSysException
	{
    Address rtn = null;
		Object [] parameters = null;
    
    try {
			parameters = new Object[1];
			parameters[0] = idaddress;
      // Any failure from getGenericRecord is printed and rethrown; the caller gets no partial
      // record.
      rtn = (Address) getGenericRecord(XML_GET_COMPLETE_RECORD, parameters, Address.class.getName());
    } catch (Exception pe) {
      pe.printStackTrace();
      throw (new DAOSysException("SQLException: " + pe.getMessage()));
    }	finally {
			parameters = null;
		}
    return rtn;
	}  
}
