/*
 * Reads, inserts, updates and deletes IvcCatalogLevel rows through named SQL statements loaded at
 * construction from the IvcCatalogLevel.xml resource beside this class. Each method passes a
 * statement name and a parameter array to inherited daoGeneric helpers. Write methods open the
 * inherited dbConnection with stablishConnection, run one prepared statement and close it in
 * finally. Reads go through getGenericRecord or getPageRecords with the model's class name. Each
 * method catches failures and rethrows them as DAOSysException with only the original message.
 */
package com.valnomex.esigna.catalogo.data.tablespace.ivcCatalogLevel;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class IvcCatalogLevelDAOGeneric extends daoGeneric {

  private static final boolean TRACE = false;
  private static final String XML_INS_RECORD = "INS_RECORD";
  private static final String XML_UPD_RECORD = "UPD_RECORD";
  private static final String XML_GET_RECORD = "GET_RECORD";
  private static final String XML_DEL_RECORD = "DEL_RECORD";
  private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
	private static final String XML_GET_LEVEL_BY_PARENT = "GET_LEVEL_BY_PARENT";

  private static final String TABLE_NAME = "IvcCatalogLevel";
	
	public static final String CALOGO_LEVEL = "Catálogo";

  /**
   * The resource name is resolved relative to this class's package, and mDatabase is assigned
   * before loadSQLStatements runs. Any exception here becomes a DAOSysException.
   */
  public IvcCatalogLevelDAOGeneric(String pDatabase) throws DAOSysException {
    try{

      InputStream is = IvcCatalogLevelDAOGeneric.class.getResourceAsStream(TABLE_NAME+".xml");
      super.mDatabase = pDatabase;
      super.loadSQLStatements(is);
      
      
    }catch (Exception e) {
      throw new DAOSysException(e.getMessage());
    }
  }

  public IvcCatalogLevel insertRecord(IvcCatalogLevel x) throws DAOSysException {
    ResultSet rs = null;
    PreparedStatement ps = null;

    try {
      this.stablishConnection();
      // Values come in getParameterValues order: levelguid, parentlevelguid, id_catalog, then
      // campo01, campo01t through campo20, campo20t, 43 in all. INS_RECORD is fed them in that
      // order.
      Object [] valoresInsert=x.getParameterValues();
      ps = buildSQLStatement(dbConnection, XML_INS_RECORD, valoresInsert);
      ps.execute();
    } catch (Exception ex) {
    	ex.printStackTrace();
      throw new DAOSysException("Exception: " + ex.getMessage());
    } finally {
      closeAll(dbConnection, ps, rs);
    }
    // The same object is returned unchanged; nothing produced by the insert is read back.
    return x;
  }
  
  
  public IvcCatalogLevel getRecord(String levelGUID, String Id_catalog) throws DAOSysException {
    try {
      // Keys are given level GUID first, then catalog id, the reverse of getRecordsByParent.
      Object[] params = new Object[] {levelGUID, Id_catalog};
      return (IvcCatalogLevel) getGenericRecord(XML_GET_RECORD, params, IvcCatalogLevel.class.getName());
    } catch (Exception ex) {
    	ex.printStackTrace();
      throw new DAOSysException("SQLException: " + ex.getMessage());
    }
  }
  

  public IvcCatalogLevel[] getAllRecords() {
    try {
      // The Vector's elements are copied into a typed array, so an empty result gives a
      // zero-length array. DAOSysException is thrown here without a throws clause, which the
      // compiler allows only for an unchecked exception.
      Vector ptm = getPageRecords(XML_GET_ALL_RECORDS,null,IvcCatalogLevel.class.getName());
      IvcCatalogLevel[] ptms = new IvcCatalogLevel[ptm.size()];
      ptm.toArray(ptms);
      return ptms;
    } catch (Exception ex) {
    	ex.printStackTrace();
      throw new DAOSysException("SQLException: " + ex.getMessage());
    }
  }
  
  public IvcCatalogLevel getRecordsByParent(String idCatalog, String parentLevel) {
    try {
      Object [] parameters={idCatalog,parentLevel };
      // Returns one record through getGenericRecord, binding the catalog id before the parent
      // level GUID.
      return (IvcCatalogLevel) getGenericRecord(XML_GET_LEVEL_BY_PARENT, parameters, IvcCatalogLevel.class.getName());
      
    } catch (Exception ex) {
    	ex.printStackTrace();
      throw new DAOSysException("SQLException: " + ex.getMessage());
    }
  }

	public IvcCatalogLevel updateRecord(IvcCatalogLevel x) throws DAOSysException {
		ResultSet rs = null;
    PreparedStatement ps = null;

    try {
      this.stablishConnection();
      
      // Unlike insert, the parent GUID and the forty campo values come first, and the two keys,
      // levelGUID then id_catalog, come last. UPD_RECORD receives them in exactly this order.
      Object [] params = {x.getParentLevelGUID(), x.getCampo01(), x.getCampo01t(),
      		x.getCampo02(), x.getCampo02t(), x.getCampo03(), x.getCampo03t(),
      		x.getCampo04(), x.getCampo04t(), x.getCampo05(), x.getCampo05t(),
      		x.getCampo06(), x.getCampo06t(), x.getCampo07(), x.getCampo07t(),
      		x.getCampo08(), x.getCampo08t(), x.getCampo09(), x.getCampo09t(),
      		x.getCampo10(), x.getCampo10t(), x.getCampo11(), x.getCampo11t(),
      		x.getCampo12(), x.getCampo12t(), x.getCampo13(), x.getCampo13t(),
      		x.getCampo14(), x.getCampo14t(), x.getCampo15(), x.getCampo15t(),
      		x.getCampo16(), x.getCampo16t(), x.getCampo17(), x.getCampo17t(),
      		x.getCampo18(), x.getCampo18t(), x.getCampo19(), x.getCampo19t(),
      		x.getCampo20(), x.getCampo20t(), x.getLevelGUID(), x.getId_catalog()};
      
      ps = buildSQLStatement(dbConnection, XML_UPD_RECORD, params);
      ps.execute();
    } catch (Exception ex) {
      // Unlike insertRecord, no stack trace is printed before rethrowing.
      throw new DAOSysException("Exception: " + ex.getMessage());
    } finally {
      closeAll(dbConnection, ps, rs);
    }
    return x;
	}

	/**
	 * SQLException reaches the caller as DAOSysException. Any other exception is printed and
	 * also reaches the caller as DAOSysException.
	 */
	public void deleteRecord(String levelGUID, String Id_catalog) throws DAOSysException {
		ResultSet rs = null;
    PreparedStatement ps = null;
    try {
      this.stablishConnection();
      // Keys follow the same order as getRecord: level GUID, then catalog id.
      Object params[] = {levelGUID, Id_catalog};
      ps = buildSQLStatement(dbConnection, XML_DEL_RECORD, params);
      ps.execute();
    } catch (SQLException sqlex) {
      throw new DAOSysException("SQLException: " + sqlex.getMessage());
    } catch (Exception ex) {
    	ex.printStackTrace();
      throw new DAOSysException("Exception: " + ex.getMessage());
    } finally {
      closeAll(dbConnection, ps, rs);
    }
	}
}
