/*
 * Reads and writes contract rows through SQL statements loaded by key from a resource in the
 * constructor. Single-row reads go through getGenericRecord and list reads through getPageRecords,
 * both given the Contrato class name. Writes open the inherited connection with
 * stablishConnection, build a statement from a key and an ordered parameter array, execute it, and
 * close everything in finally. insertRecord first obtains a new id from getMAXRecord on that same
 * open connection. Failures are mostly rethrown as DAOSysException carrying the original message.
 */
package com.valnomex.esigna.admin.data.tablespace.contrato;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class ContratoDAOGeneric extends daoGeneric {
	
	private static final String TABLE_NAME = "Contrato";

	private static final boolean TRACE = false;

	private static final String 
	XML_INS_RECORD="INS_RECORD";
	
	private static final String
	XML_UPD_RECORD="UPD_RECORD";
	
	private static final String
	XML_DEL_RECORD="DEL_RECORD";

	private static final String 
	XML_GET_RECORD = "GET_RECORD";
	
	
	private static final String
	XML_AUTOINC_ID="AUTINC_ID";
	
	private static final String
	XML_GET_CONTRATO_USER = "GET_CONTRATO_USER";
	
	private static final String
	XML_GET_CONTRATO_ALTA="GET_CONTRATO_ALTA";
	
	private static final String
	XML_GET_USERS_WITH_CONTRATO="GET_USERS_WITH_CONTRATO";
	
	
	public ContratoDAOGeneric (String pDatabase) 
	    throws DAOSysException 
	{
	    try {
	      // The resource name is relative, so Contrato.xml is looked up in this class's package.
	      // Loading failures become DAOSysException with only the message.
	      InputStream is = ContratoDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
	      super.mDatabase = pDatabase;
	      super.loadSQLStatements(is);
	    }
	    catch(Exception exception) {
	      throw new DAOSysException(exception.getMessage());
	    }
	  }

	public Contrato getRecord(Integer idContrato)throws DAOSysException
	{
		try {
			
			Object[] parameterValues = new Object[1];
			parameterValues[0] = idContrato;
			// The cast relies on getGenericRecord creating the class named by its third argument.
			return (Contrato) getGenericRecord(XML_GET_RECORD, parameterValues, Contrato.class.getName());
			
		}
		catch (Exception exception) {
			
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	public Contrato getContratoAlta(Integer idUser)throws DAOSysException
	{
		try {
			
			Object[] parameterValues = new Object[1];
			parameterValues[0] = idUser;
			// Uses the same lookup pattern, but the single parameter is a user id for the
			// GET_CONTRATO_ALTA statement.
			return (Contrato) getGenericRecord(XML_GET_CONTRATO_ALTA, parameterValues, Contrato.class.getName());
			
		}
		catch (Exception exception) {
			
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
    public Contrato insertRecord(Contrato c) throws DAOSysException {
    	
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        
        try {
            stablishConnection();
            // This must follow stablishConnection, because getMAXRecord builds its query on
            // dbConnection. The id is set before getParameterValues so that the first slot carries
            // it.
            c.setFieldValue(Contrato.IDCONTRATO, getMAXRecord());
            Object[] parameterValues = c.getParameterValues();
            statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
            statement.execute();
           }
        catch(SQLException exception) {
        
            throw new DAOSysException("SQLException: "+exception.getMessage());
          }
        catch(Exception ex){
          ex.printStackTrace();
          throw new DAOSysException("Exception: "+ex.getMessage());
        }

        finally {
          closeAll(dbConnection, statement, resultSet);
        }
        // c is returned carrying the assigned id.
        return c;
      }
	
	
	  public Contrato updateRecord(Contrato c)
			    throws DAOSysException
			  {
			    
			    ResultSet resultSet = null;
			    PreparedStatement statement = null;
			    // One timestamp is taken per call and sent as the fecmod value.
			    Date actualfec=new Date();

			    try {
			      stablishConnection();
			      // The order is not that of getParameterValues: every field but the id comes
			      // first, with fecmod replaced by actualfec, and idcontrato comes last. The day
			      // getters send zero instead of null.
			      Object[] parameterValues = {
			      c.getIdContratoType(),
			      c.getIdUser(),
			      c.getFecAlta(),
			      c.getFecBaja(),
			      actualfec,
			      c.getFecIni(),
			      c.getFecFin(),
			      c.getIdCatProf(),
			      c.getDiasDisp(),
			      c.getLunes(),
			      c.getMartes(),
			      c.getMiercoles(),
			      c.getJueves(),
			      c.getViernes(),
			      c.getSabado(),
			      c.getDomingo(),
			      c.getHorasSemana(),
			      c.getRemuneracion(),
			      c.getIdContrato()};
			      statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			      statement.execute();
			    }
			    catch(SQLException exception) {
			      if(TRACE)
			        exception.printStackTrace();
			      throw new DAOSysException("SQLException: "+exception.getMessage());
			    }
			    catch(Exception ex) {
						ex.printStackTrace();
						throw new DAOSysException("Exception: "+ex.getMessage());
			    }

			    finally {
			      closeAll(dbConnection, statement, resultSet);
			    }
			    return c;
			  }
	  
	  /**
	   * There is no throws clause, yet the method throws DAOSysException, which the compiler only
	   * allows if that exception is unchecked. It returns true after execute; a non-SQL exception
	   * is printed and gives false.
	   */
	  public boolean deleteContrato(Integer idContrato) {
		  
		  ResultSet resultSet = null;
		  PreparedStatement statement = null;
		  Object[] parameterValues = {idContrato};
		  boolean rtn=false;
		  
		  try{
			  stablishConnection();
			  statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, 
					    parameterValues);
			  statement.execute();
			  rtn=true;
		  }
		  catch (SQLException exception) {
		      if(TRACE)
		        exception.printStackTrace();
		      rtn = false;
		      throw new DAOSysException("SQLException: "+exception.getMessage());
		    }
		    catch(Exception ex) {
					ex.printStackTrace();

		    }
		    finally {
		      closeAll(dbConnection, statement, resultSet);
		    }

		    
		    return rtn;
	  }
	
	/**
	 * Runs the AUTINC_ID query with no parameters and uses the first column of the first row as
	 * the new id. A result of 0 becomes 1, so 0 gives 1 and 42 gives 42; with no row the method
	 * returns 1.
	 */
	private Integer getMAXRecord(){
	    
		    ResultSet resultSet = null;
		    PreparedStatement statement = null;
		    int resultado=0;
		    try {
		     
		      
		      statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
		      resultSet = statement.executeQuery();
		      
		      if (resultSet.first()){
		    	resultado=resultSet.getInt(1);
		    	if (resultado==0)resultado=1;
		      	return new Integer(resultado);
		      }
		      
		    }
		    catch(SQLException exception) {
		      throw new DAOSysException("SQLException: " +
		                                    exception.getMessage());
		    }

		    finally {
		      // Only the statement and result set are closed; the connection stays open for the
		      // insert that called this method.
		      closeAll(statement, resultSet);
		    }

		    return new Integer(1);
		  }
	
	public Contrato [] getContratoUser(Integer idUser)
    throws DAOSysException
    {
			
 try  
 {
 	Object [] parameterValues;
 	parameterValues = new Object[] {idUser};
	// The Vector of rows from getPageRecords is copied into a typed array of the same size, so no
	// match gives a zero-length array.
	Vector avs = getPageRecords(XML_GET_CONTRATO_USER, parameterValues, Contrato.class.getName());
	Contrato [] rtn = new Contrato[avs.size()];
	avs.toArray(rtn);
	
    return rtn;
   }
			catch (Exception exception)
			{
				exception.printStackTrace();
				throw new DAOSysException("SQLException: " + exception.getMessage());
			}
	  }
	
public Contrato [] getUserwithContrato(Integer idOrg)
    throws DAOSysException
    {
			
 try  
 {
 	Object [] parameterValues;
 	parameterValues = new Object[] {idOrg};
	// Uses the same conversion as getContratoUser, with an organisation id as the only parameter.
	Vector avs = getPageRecords(XML_GET_USERS_WITH_CONTRATO, parameterValues, Contrato.class.getName());
	Contrato [] rtn = new Contrato[avs.size()];
	avs.toArray(rtn);
	
    return rtn;
   }
			catch (Exception exception)
			{
				exception.printStackTrace();
				throw new DAOSysException("SQLException: " + exception.getMessage());
			}
	  }
	}
