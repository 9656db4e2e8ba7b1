package com.valnomex.esigna.maestros.data.tablespace.country;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class CountryDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	// Constantes para definir las referencias a los sentencias en el XML
	private static final String XML_SEL_COUNTRIES = "SEL_COUNTRIES";
	private static final String XML_SEL_COUNTRY_BY_ID = "SEL_COUNTRY_BY_ID";
	private static final String XML_SEL_ID_COUNTRY_BY_NAME = "SEL_ID_COUNTRY_BY_NAME";

	// Nombre del fichero con las sentencias SQL
	private static final String TABLE_NAME = "Country";

	// Constructor
	public CountryDAOGeneric(String pDatabase) throws DAOSysException {

		// Cargar todas las instrucciones SQL
		try {
			InputStream is = CountryDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}
	
	public Country[] getAllCountries() throws DAOSysException {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			// Establecer la conexión con la base de datos
			stablishConnection();

			// Ejecutar la sentencia SQL
			statement = buildSQLStatement(dbConnection, XML_SEL_COUNTRIES, null);
			resultSet = statement.executeQuery();

			// first() needs a scrollable result set. On a forward-only one JDBC throws
			// SQLException, which is rethrown as DAOSysException.
			if (!resultSet.first())
				// No se encontraron registros en la tabla
				return new Country[0];
			else {
				// Mapear los registros del ResultSet a objetos del tipo Country
				Vector vec = this.getRecords(resultSet, statement.getMetaData(), Country.class.getName());
				Country[] paises = new Country[vec.size()];
				for (int i = 0; i < vec.size(); i++)
					paises[i] = (Country) vec.get(i);

				return paises;
			}
		}// end try
		catch (java.sql.SQLException exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			// Any other exception is printed and rethrown as DAOSysException.
			// Callers always get an array, never null.
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}

	}		
	
	/**
	 * Returns the first matching row, or null when no row matches or a non-SQL exception occurs.
	 * SQL errors become DAOSysException.
	 */
	public Country getCountryByID(String cID) {
			
	    ResultSet resultSet = null;
	    PreparedStatement statement = null;
	    Object[] parameterValues = { cID };
	    try {

	      // Establecer la conexión con la base de datos
	      stablishConnection();

	      statement = buildSQLStatement(dbConnection, XML_SEL_COUNTRY_BY_ID, parameterValues);
	      resultSet = statement.executeQuery();

	      if (!resultSet.first())
	          return null;
	      else {

	      	Vector vec = this.getRecords(resultSet, statement.getMetaData(), Country.class.getName());
	      	Country elpais = (Country) vec.get(0);
	      	
	      	return elpais;

	      }
	    } catch (java.sql.SQLException exception) {
	      exception.printStackTrace();
	      throw new DAOSysException("SQLException: " + exception.getMessage());
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	return null;
	    } finally {
	    	closeAll(dbConnection, statement, resultSet);
	    }

	}		
	
	/**
	 * Same contract as getCountryByID, but returns only the id. SEL_ID_COUNTRY_BY_NAME must select
	 * the idcountry column, or getId returns null.
	 */
	public String getIDCountryByName(String cname) {
		
	    ResultSet resultSet = null;
	    PreparedStatement statement = null;
	    Object[] parameterValues = { cname };
	    try {

	      // Establecer la conexión con la base de datos
	      stablishConnection();

	      statement = buildSQLStatement(dbConnection, XML_SEL_ID_COUNTRY_BY_NAME, parameterValues);
	      resultSet = statement.executeQuery();

	      if (!resultSet.first())
	          return null;
	      else {

	      	Vector vec = this.getRecords(resultSet, statement.getMetaData(), Country.class.getName());
	      	Country elpais = (Country) vec.get(0);
	      	
	      	return elpais.getId();

	      }
	    } catch (java.sql.SQLException exception) {
	      exception.printStackTrace();
	      throw new DAOSysException("SQLException: " + exception.getMessage());
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	return null;
	    } finally {
	    	closeAll(dbConnection, statement, resultSet);
	    }

	}		

}
