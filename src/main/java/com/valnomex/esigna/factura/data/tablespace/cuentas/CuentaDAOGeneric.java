/*
 * Reads and writes Cuenta rows through named SQL statements loaded from a Cuenta.xml resource when
 * the object is constructed. Lookups by id, by full account number, by organization, by provider,
 * by provider CIF, and by matching entity and branch all pass an ordered parameter array to the
 * inherited getGenericRecord or getPageRecords. Vector results are copied into typed arrays.
 * Insert, update and delete open the shared dbConnection with stablishConnection, execute one
 * statement and close everything in finally. An insert takes its new id from getMAXRecord on that
 * same open connection. Failures become DAOSysException, except in deleteCuenta, which returns
 * false for non-SQL failures.
 */
package com.valnomex.esigna.factura.data.tablespace.cuentas;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class CuentaDAOGeneric extends daoGeneric implements Serializable
{
	private static final boolean TRACE = false;

	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_GET_CUENTAS_ORG = "GET_CUENTAS_ORG";
	private static final String XML_GET_CUENTAS_ORG_PROVIDER = "GET_CUENTAS_ORG_PROVIDER";
	private static final String XML_GET_CUENTAS_ORG_PROVIDER_BY_CIF = "GET_CUENTAS_ORG_PROVIDER_BY_CIF";
	private static final String XML_GET_NUM_CUENTA = "GET_NUM_CUENTA";
	private static final String XML_GET_CUENTAS_WITH_THE_SAME_CUENTASADDRESS = "GET_CUENTAS_WITH_THE_SAME_CUENTASADDRESS";
	/* ----- XML File Reference ----- */
	private static final String TABLE_NAME = "Cuenta";

	public CuentaDAOGeneric(String pDatabase) throws DAOSysException
	{
		try
		{
			// The name is resolved relative to this class's package; any loading failure is
			// rethrown as a DAOSysException with only the original message.
			InputStream is = CuentaDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			mDatabase = pDatabase;
			loadSQLStatements(is);
		}
		catch (Exception exception)
		{
			throw new DAOSysException(exception.getMessage());
		}
	}

	public Cuenta getRecord(Integer idCuenta) throws DAOSysException
	{
		try
		{
			Object[] parameterValues =
			{
				idCuenta
			};

			// Every failure, SQL or not, is rethrown with a message prefixed "SQLException: ".
			Cuenta c = (Cuenta) getGenericRecord(XML_GET_RECORD, parameterValues, Cuenta.class.getName());

			return c;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public Cuenta getNumCuenta(String codEnt, String codSuc, String digCont, String numCuenta) throws DAOSysException
	{
		try
		{
			// The parts are bound in the order getFullNumCuenta joins them: entity, branch,
			// control digits, account number.
			Object[] parameterValues =
			{
					codEnt, codSuc, digCont, numCuenta
			};

			Cuenta c = (Cuenta) getGenericRecord(XML_GET_NUM_CUENTA, parameterValues, Cuenta.class.getName());

			return c;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public Cuenta[] getCuentasByIdOrg(Integer idOrg)
	{
		try
		{
			Object[] parameterValues =
			{
				idOrg
			};

			Vector cuentas = getPageRecords(XML_GET_CUENTAS_ORG, parameterValues, Cuenta.class.getName());
			// The array has the vector's size, so toArray fills it in place; no matches give a
			// zero-length array.
			Cuenta[] rtn = new Cuenta[cuentas.size()];
			cuentas.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public Cuenta[] getCuentasByProvider(Integer idprovider)
	{
		try
		{
			Object[] parameterValues =
			{
				idprovider
			};

			// Binds only the provider id and returns accounts in the order getPageRecords yields
			// them.
			Vector cuentas = getPageRecords(XML_GET_CUENTAS_ORG_PROVIDER, parameterValues, Cuenta.class.getName());
			Cuenta[] rtn = new Cuenta[cuentas.size()];
			cuentas.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public Cuenta[] getCuentasByProviderByCIF(Integer cif)
	{
		try
		{
			Object[] parameterValues =
			{
				cif
			};

			// The CIF is taken and bound as an Integer, exactly as passed in.
			Vector cuentas = getPageRecords(XML_GET_CUENTAS_ORG_PROVIDER_BY_CIF, parameterValues, Cuenta.class.getName());
			Cuenta[] rtn = new Cuenta[cuentas.size()];
			cuentas.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public Cuenta insertRecord(Cuenta c) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try
		{
			stablishConnection();

			/*
			 * Gets next available id and update record with new value.
			 */
			c.setFieldValue(Cuenta.IDCUENTA, getMAXRecord());

			// Nine values in Cuenta.fieldNames order, from idcuenta to fecalta; idprovider is not
			// among them.
			Object[] parameterValues = c.getParameterValues();

			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		}
		catch (SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return (c);
	}

	public Cuenta updateRecord(Cuenta c) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try
		{
			stablishConnection();

			// Binds the seven editable columns and then idcuenta last. fecalta is not included, so
			// an update never passes a new registration date.
			Object[] parameterValues =
			{
					c.getIdOrganization(), c.getAlias(), c.getBanco(), c.getCodEntidad(), c.getCodSucursal(), c.getDigControl(),
					c.getNumCuenta(), c.getIdCuenta()
			};

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		}
		catch (SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return (c);
	}

	/**
	 * Returns true once the statement executes. An SQLException is rethrown as DAOSysException, so
	 * false is returned only for other exceptions, which also print a stack trace.
	 */
	public boolean deleteCuenta(Integer idCuenta)
	{
		PreparedStatement statement = null;
		boolean rtn;
		Object[] parameterValues =
		{
			idCuenta
		};

		try
		{
			stablishConnection();

			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);
			statement.execute();

			rtn = true;
		}
		catch (SQLException exception)
		{
			rtn = false;
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			rtn = false;
		}
		finally
		{
			// The cast gives null the ResultSet type, so the call uses the same three-argument
			// closeAll as the other write methods.
			closeAll(dbConnection, statement, (ResultSet) null);
		}
		return rtn;
	}

	/**
	 * Runs AUTINC_ID on the already open dbConnection and takes the first column of the first row.
	 * A result of 12 gives 12, while 0, SQL NULL (read by getInt as 0) or no row all give 1. Only
	 * the statement and result set are closed; the caller closes the connection.
	 */
	private Integer getMAXRecord()
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			int resultado;

			statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);

			resultSet = statement.executeQuery();

			// Just one row expected
			if (resultSet.first())
			{
				resultado = resultSet.getInt(1);
				if (resultado == 0)
				{
					resultado = 1;
				}

				return new Integer(resultado);
			}
			else
			{
				return new Integer(1);
			}
		}
		catch (SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			closeAll(statement, resultSet);
		}
	}

	/**
	 * Obtiene las cuentas de una organización con la misma entidad y sucursal.
	 */
	public Cuenta[] getCuentasWithTheSameCuentasAddress(String coden, String codsuc, Integer idOrg)
	{
		try
		{
			// The binding order is entity, organization, branch, which differs from the argument
			// order coden, codsuc, idOrg, so the statement's placeholders follow this array.
			Object[] parameterValues =
			{
					coden, idOrg, codsuc
			};

			Vector cuentas = getPageRecords(XML_GET_CUENTAS_WITH_THE_SAME_CUENTASADDRESS, parameterValues, Cuenta.class.getName());
			Cuenta[] rtn = new Cuenta[cuentas.size()];
			cuentas.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			// Every failure, SQL or not, is rethrown with a message prefixed "SQLException: ".
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

}
