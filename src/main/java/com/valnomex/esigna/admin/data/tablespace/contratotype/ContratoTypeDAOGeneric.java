package com.valnomex.esigna.admin.data.tablespace.contratotype;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Funciones de lectura, actualización, borrado e inserción de la funcion
 * ContratoType
 */
public class ContratoTypeDAOGeneric extends daoGeneric {


	/** TRACE flag for testing purposes */
	private static final boolean TRACE                = false;

	/* SQL Statements */
	private static final String XML_INS_RECORD        = "INS_RECORD";
	private static final String XML_UPD_RECORD        = "UPD_RECORD";
	private static final String XML_DEL_RECORD        = "DEL_RECORD";
	private static final String XML_GET_RECORD        = "GET_RECORD";
	private static final String XML_AUTOINC_ID        = "AUTINC_ID";
	private static final String XML_GET_TYPES_ORG	  ="GET_TYPES_ORG";
	private static final String XML_GET_ALL_CATEGORIAS="GET_ALL_CATEGORIAS";


    //DEFINE SQL STATEMENTS FILENAME ASSOCIATED TO THIS DAO
    private static final String TABLE_NAME  = "ContratoType";


    /** 
     * daoGenericImpl constructor.
     * @param  pDatabase ContratoType database.
     * @exception com.valnomex.esigna.api.data.exceptions.DAOSysException Exception.
     */
    public ContratoTypeDAOGeneric(String pDatabase) throws DAOSysException {

     	// The statements file is looked up next to this class as ContratoType.xml; any failure
     	// while loading is rethrown as DAOSysException carrying only the original message.
     	try {
			//LOAD XML FILENAME SQL STATEMENTS
    		//Create an XML file with SQL Definition as the same as the class name
			InputStream is = ContratoTypeDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			//Indicate the database type
			super.mDatabase = pDatabase;
			//Load sql statements
			super.loadSQLStatements(is);

		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}


	public ContratoType getRecord(Integer idContratoType) throws DAOSysException {
		ContratoType c = null;

		try {
			/* Object Array filled with one element */
			Object[] parameterValues = {idContratoType};

			/* Search the contract type */
			c = (ContratoType) getGenericRecord(XML_GET_RECORD, parameterValues, ContratoType.class.getName());

		}

		catch (Exception exception) {
			// Every failure, SQL or not, is reported with the "SQLException: " prefix.
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

		return c;
	}


	public ContratoType insertRecord(ContratoType c) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;


		try {
			stablishConnection();

			/* Obtains the new identifier for the contrato Type */
			c.setFieldValue(ContratoType.IDCONTRATOTYPE, getMAXRecord());
			Object[] parameterValues = c.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();


		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}  
		catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException(ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return c;
	}

	public ContratoType updateRecord(ContratoType c) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			stablishConnection();
			// Update values are every field except the id, with the id last.
			Object[] parameterValues = {
					c.getIdOrganization(),
					c.getName(),
					c.getDuracion(),
					c.getIdcategoria(),
					c.getDiasMes(),
					c.getLaborable(),
					c.getIdContratoType()
			};
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();

		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException(ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return c;
	}

	/**
	 * Deletes the contracttype from the database given its identifier.
	 * 
	 * @param idContratoType contract type identifier.
	 * @return true, if the delete statement has been executed, and false otherwise.
	 */
	public boolean deleteContrato(Integer idContratoType) {
		boolean rtn = false;
		// Object Array filled with contratotype id

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		Object[] parameterValues = { idContratoType };
		
		// The method declares no throws clause, so DAOSysException must be unchecked. SQL errors
		// reach the caller as that exception; any other failure returns false.
		try {
			stablishConnection();
			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();
			rtn = true;
		} catch (SQLException exception) {
			rtn=false;
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

		catch (Exception ex) {
			rtn=false;
			ex.printStackTrace();
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

		return rtn;
	}


	
	/*
	 * Get the latest added Record
	 */

	private Integer getMAXRecord() {
		// Reads the first column of AUTINC_ID: 0 or no row gives 1, any other value is used as is,
		// e.g. 8 gives 8. It must run after stablishConnection, since it uses dbConnection.
		ResultSet resultSet = null;
		PreparedStatement statement = null;


		try {
			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
			resultSet = statement.executeQuery();

			if (resultSet.first()) {
				int resultado= resultSet.getInt(1);
				//Because our database table do not have any element associated.
				if (resultado==0)
					resultado=1;
				return new Integer(resultado);
			} else {
				return new Integer(1);
			}

		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			// Only the statement and result set are closed; the connection stays open for the
			// caller's insert.
			closeAll(statement, resultSet);
		}		

	}
	
	/**
	 * Returns the ContratoTypes related to the search, given an Organization id
	 * and a category group id.
	 * 
	 * @param idOrg organization identifier.
	 * @param idCatGroup category group identifier.
	 * @return list of the contratoTypes asociated to an organization
	 */
	public ContratoType[] getContratoTypesOrg(Integer idOrg,Integer idCatGroup) throws DAOSysException {
		ContratoType[] cs=null;
	
		try {
			
			/* Object Array filled with organization id and category group id */
			Object[] parameterValues = { idOrg, idCatGroup };	
			
			/* Contrato Types */
			Vector avs = getPageRecords(XML_GET_TYPES_ORG, parameterValues, ContratoType.class.getName());
		
			// Sized to the result so toArray fills this array; no rows yields an empty array, not
			// null.
			cs = new ContratoType[avs.size()];
			avs.toArray(cs);


		}

		catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}

		
		return cs;

	}
	
	public ContratoType[] getContratoTypesOrg(Integer idOrg) throws DAOSysException {
			// Without a category group, 10 is used.
			return getContratoTypesOrg(idOrg, new Integer(10));
	}
	
	public ContratoType [] getAllCategorias(Integer idOrg, Integer idCatGroup) throws DAOSysException{
		 ContratoType[] cst=null;
			
			try {
				
				/* Object Array filled with organization id and category group id */
				Object[] parameterValues = { idOrg, idCatGroup };	
				
				/* Contrato Types */
				Vector avs = getPageRecords(XML_GET_ALL_CATEGORIAS, parameterValues, ContratoType.class.getName());
			
				cst = new ContratoType[avs.size()];
				avs.toArray(cst);

			}

			catch (Exception exception) {
				exception.printStackTrace();
				throw new DAOSysException("SQLException: " + exception.getMessage());
			}

			
			return cst;
	}
	
	public ContratoType [] getAllCategorias(Integer idOrg) throws DAOSysException	{	
			// Without a category group, 10 is used, as in getContratoTypesOrg.
			return getAllCategorias(idOrg, new Integer(10));
	}
}
