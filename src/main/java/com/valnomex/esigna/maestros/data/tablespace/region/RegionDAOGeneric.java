package com.valnomex.esigna.maestros.data.tablespace.region;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class RegionDAOGeneric extends daoGeneric {

  private static final boolean TRACE = false;


  // Constantes para definir las referencias a los sentencias en el XML
  private static final String XML_SEL_REGIONS = "SEL_REGIONS";
  private static final String XML_INS_REGION = "INS_REGION";
  private static final String XML_GET_REGION_BY_ID = "GET_REGION_BY_ID";
  private static final String XML_GET_REGION_BY_REGIONNAME = "GET_REGION_BY_REGIONNAME";
  private static final String XML_GET_REGION_BY_LIKE_REGIONNAME = "GET_REGION_BY_LIKE_REGIONNAME";
  private static final String XML_GET_IDREGION_BY_REGIONNAME = "GET_IDREGION_BY_REGIONNAME";
  private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";  
  private static final String XML_GET_ALL_REGIONS = "GET_ALL_REGIONS";  

  // Nombre del fichero con las sentencias SQL
  private static final String TABLE_NAME = "Region";

  // Constructor
  public RegionDAOGeneric(String pDatabase) throws DAOSysException {

  // Cargar todas las instrucciones SQL
  try {
      InputStream is = RegionDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
      super.mDatabase = pDatabase;
      super.loadSQLStatements(is);
    } catch (Exception exception) {
    	exception.printStackTrace();
      throw new DAOSysException(exception.getMessage());
    }
  }

  /**
   * Paged read through getPageRecords. No rows gives a zero-length array, and any failure becomes
   * DAOSysException.
   */
  public Region[] getAllRecords() throws DAOSysException {
	    try {
	      Vector vec = getPageRecords(XML_GET_ALL_RECORDS,null,
	                                          Region.class.getName());
	      Region[] rtn = new Region[vec.size()];
	      vec.toArray(rtn);
	      return rtn;
	    }
	    catch (Exception ex) {
	      ex.printStackTrace();
	      throw new DAOSysException("SQLException: " + ex.getMessage());
	    }

  }    
  
	/**
	 * Every exception reaches the caller as DAOSysException. No rows gives an empty array, never
	 * null.
	 */
	public Region[] getAllRegions() throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			// Establecer la conexión con la base de datos
			stablishConnection();

			// Ejecutar la sentencia SQL
			statement = buildSQLStatement(dbConnection, XML_GET_ALL_REGIONS, null);
			resultSet = statement.executeQuery();

			// first() requires a scrollable result set. On a forward-only one JDBC throws
			// SQLException.
			if (!resultSet.first())
				// No se encontraron registros en la tabla
				return new Region[0];
			else {
				// Mapear los registros del ResultSet a objetos del tipo Region
				Vector vec = this.getRecords(resultSet, statement.getMetaData(),
						Region.class.getName());
				Region[] provincias = new Region[vec.size()];
				for (int i = 0; i < vec.size(); i++)
					provincias[i] = (Region) vec.get(i);

				return provincias;
			}
		}// end try
		catch (java.sql.SQLException exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

	}
  
  /**
   * Like the no-argument overload, every exception becomes DAOSysException. No rows gives an
   * empty array.
   */
  public Region[] getAllRegions(String pais) throws DAOSysException {
	    ResultSet resultSet = null;
	    PreparedStatement statement = null;
	    Object[] parameterValues = { pais };

	    try {
	      	// Establecer la conexión con la base de datos
	      	stablishConnection();
	      
	      	// Ejecutar la sentencia SQL
	      	statement = buildSQLStatement(dbConnection, XML_SEL_REGIONS, parameterValues);
	      	resultSet = statement.executeQuery();

		      if (!resultSet.first())
		    	  // No se encontraron registros en la tabla
		          return new Region[0];
		      else {
		    	  // Mapear los registros del ResultSet a objetos del tipo Region
		      	Vector vec = this.getRecords(resultSet, statement.getMetaData(), Region.class.getName());
		      	Region[] provincias = new Region[vec.size()];
		      	for (int i=0; i < vec.size(); i++)
		      		provincias[i] = (Region)vec.get(i);
		      	
		      	return provincias;	      	
		      }
	    } catch (java.sql.SQLException exception) {
	    	exception.printStackTrace();
	    	throw new DAOSysException("SQLException: " + exception.getMessage());
	    } catch (Exception ex) {
    	ex.printStackTrace();    	
    	throw new DAOSysException("Exception: " + ex.getMessage());
    } finally {
    	closeAll(dbConnection, statement, resultSet);
    }
}
  
  /**
   * The given index (the country) and the region name are bound, in that order. The region's id
   * is not sent. Every exception becomes DAOSysException.
   */
  public void insertRegion(Region reg, String index)
  {
	    ResultSet resultSet = null;
	    PreparedStatement statement = null;
	    
	    try {
	      // Establecer la conexión con la base de datos
	      stablishConnection();

	      // Ejecutar la sentencia SQL -> Parametros: índice, nombre
	  	  Object[] parameterValues;
	  		  parameterValues = new Object[]{index, reg.getName()};

	      statement = buildSQLStatement(dbConnection, XML_INS_REGION, parameterValues);
	      statement.execute();
	    } catch (java.sql.SQLException exception) {
	    	throw new DAOSysException("SQLException: " + exception.getMessage());
	    } catch (Exception ex) {
	    	ex.printStackTrace();    	
	    	throw new DAOSysException("Exception: " + ex.getMessage());
	    } finally {
	    	closeAll(dbConnection, statement, resultSet);
	    }
	    
  }

  /**
   * Returns null when getGenericRecord yields no record. Any exception becomes DAOSysException.
   */
  public Region getRecordById (Integer idregion) throws DAOSysException {

	    try {
	      Object[] parameterValues = { idregion };
	      Region e = (Region) getGenericRecord(XML_GET_REGION_BY_ID,parameterValues,
	                                                    Region.class.getName());
	      if (e == null)
	    	  return null;
	      else
	    	  return e;
	    }
	    catch (Exception exception) {
	      exception.printStackTrace();
	      throw new DAOSysException("SQLException: " + exception.getMessage());
	    }    
  }
  
  public Region getRecordByRegionName(String regionName) throws DAOSysException {

	    try {
	      Object[] parameterValues = { regionName };
	      Region e = (Region) getGenericRecord(XML_GET_REGION_BY_REGIONNAME,parameterValues,
	                                                    Region.class.getName());
	      if (e == null)
	    	  return null;
	      else
	    	  return e;
	    }
	    catch (Exception exception) {
	      exception.printStackTrace();
	      throw new DAOSysException("SQLException: " + exception.getMessage());
	    }    
}
  /**
   * Returns a whole Region, not an id. Callers read the id with getId, which throws
   * ClassCastException unless the mapped value is an Integer.
   */
  public Region getIDRegionByRegionName(String regionName) throws DAOSysException {

	    try {
	      Object[] parameterValues = { regionName };
	      Region re = (Region) getGenericRecord(XML_GET_IDREGION_BY_REGIONNAME,parameterValues,
	    		  										Region.class.getName());
	      if (re == null)
	    	  return null;
	      else
	    	  return re;        
	    }
	    catch (Exception exception) {
	      exception.printStackTrace();
	      throw new DAOSysException("SQLException: " + exception.getMessage());
	    }    
  }
  
  /**
   * Like the other lookups, returns at most one Region, whichever record getGenericRecord yields.
   */
  public Region getRecordByLikeRegionName(String regionName) throws DAOSysException {

	    try {
	      Object[] parameterValues = { regionName };
	      Region e = (Region) getGenericRecord(XML_GET_REGION_BY_LIKE_REGIONNAME,parameterValues,
	                                                    Region.class.getName());
	      if (e == null)
	    	  return null;
	      else
	    	  return e;
	    }
	    catch (Exception exception) {
	      exception.printStackTrace();
	      throw new DAOSysException("SQLException: " + exception.getMessage());
	    }    
}  
  
}
