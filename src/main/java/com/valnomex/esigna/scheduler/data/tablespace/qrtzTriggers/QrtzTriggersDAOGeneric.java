/*
 * Data access for the QrtzTriggers table, keyed by trigger name and group: the constructor loads
 * named SQL statements from QrtzTriggers.xml, and each method binds an Object array to one
 * statement by key. Writes open the shared connection with stablishConnection, run the statement,
 * and close the connection, statement and result set in finally. Single-row reads go through
 * getGenericRecord. Multi-row reads go through getPageRecords and copy the returned Vector into a
 * typed array. Failures are rethrown as DAOSysException carrying only the original message.
 */
package com.valnomex.esigna.scheduler.data.tablespace.qrtzTriggers;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class QrtzTriggersDAOGeneric extends daoGeneric
{
	// SQL Statements
	private static final boolean TRACE = false;
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_RECORD_BY_TNAME = "GET_RECORD_BY_TNAME";
	private static final String XML_GET_SA_OF_SERVICE = "GET_SA_OF_SERVICE";
	private static final String XML_GET_CA_DISP_SERVICES = "GET_CA_DISP_SERVICES";

	// Table Name
	private static final String TABLE_NAME = "QrtzTriggers";

	/*
	 * Constructors
	 */
	public QrtzTriggersDAOGeneric(String pDatabase) throws DAOSysException
	{
		try
		{
			// The resource name is relative, so it is resolved in this class's package.
			final InputStream is = QrtzTriggersDAOGeneric.class
					.getResourceAsStream(TABLE_NAME + ".xml");

			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		}
		catch (final Exception exception)
		{
			throw new DAOSysException(exception.getMessage());
		}
	}

	public QrtzTriggers insertRecord(QrtzTriggers x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();

			// Binds the sixteen columns in fieldNames order; caname is never sent.
			final Object[] parameterValues = x.getParameterValues();

			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

			statement.execute();
		}
		catch (final Exception exception)
		{
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return x;
	}

	/**
	 * Retorna un registro en base a su llave.
	 * @param TRIGGER_NAME trigger_name
	 * @param TRIGGER_GROUP trigger_group
	 * @return QrtzTriggers 
	 * @throws DAOSysException
	 */
	public QrtzTriggers getRecord(String TRIGGER_NAME, String TRIGGER_GROUP) throws DAOSysException
	{
		try
		{
			// The name comes before the group, so the order must match the placeholders of
			// GET_RECORD.
			final Object[] parameterValues = { TRIGGER_NAME, TRIGGER_GROUP };

			final QrtzTriggers e = (QrtzTriggers) getGenericRecord(XML_GET_RECORD, parameterValues,
					QrtzTriggers.class.getName());

			return e;
		}
		catch (final Exception exception)
		{
			exception.printStackTrace();
			// Any failure, not only an SQL error, is printed and reported with the "SQLException:"
			// prefix.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Retorna los registros con el nombre de trigger indicado.
	 * @param triggerName trigger_name
	 * @return QrtzTriggers[]
	 * @throws DAOSysException
	 */
	public QrtzTriggers[] getRecorsByTriggerName(String triggerName)
	{
		try
		{
			final Object[] parameterValues = { triggerName };

			// This method has no throws clause yet throws DAOSysException, which compiles only
			// because that exception is unchecked.
			final Vector its = getPageRecords(XML_GET_RECORD_BY_TNAME, parameterValues,
					QrtzTriggers.class.getName());

			// The array is sized to the Vector, so toArray fills it exactly; an empty result gives
			// a zero-length array, not null.
			final QrtzTriggers[] rtn = new QrtzTriggers[its.size()];

			its.toArray(rtn);

			return rtn;
		}
		catch (final Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Recupera los servicios automáticos de un servicio.
	 * @param idService - Id del servicio
	 * @return Listado de servicios automáticos.
	 */
	public QrtzTriggers[] getAutServicesOfService(Integer idService)
	{
		try
		{
			final Object[] parameterValues = { idService };

			// Uses the same Vector-to-array conversion as getRecorsByTriggerName, with the service
			// id as the only parameter.
			final Vector its = getPageRecords(XML_GET_SA_OF_SERVICE, parameterValues,
					QrtzTriggers.class.getName());

			final QrtzTriggers[] rtn = new QrtzTriggers[its.size()];

			its.toArray(rtn);

			return rtn;
		}
		catch (final Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Obtiene los servicios disponibles para una CA.
	 * @param triggerName - Nombre del trigger
	 * @param idService - Id del servicio
	 * @return Listado de servicios disponibles.
	 */
	public QrtzTriggers[] getDispServices(String triggerName, Integer idService)
	{
		try
		{
			// Trigger name comes first and service id second, as positional parameters of
			// GET_CA_DISP_SERVICES.
			final Object[] parameterValues = { triggerName, idService };

			final Vector its = getPageRecords(XML_GET_CA_DISP_SERVICES, parameterValues,
					QrtzTriggers.class.getName());

			final QrtzTriggers[] rtn = new QrtzTriggers[its.size()];

			its.toArray(rtn);

			return rtn;
		}
		catch (final Exception exception)
		{
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public QrtzTriggers updateRecord(QrtzTriggers x) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();
			Object[] parameterValues;
			// The fourteen data columns come first and the two key columns last, unlike
			// getParameterValues, which starts with the keys. The order must follow the
			// placeholders of UPD_RECORD, and caname is not written.
			parameterValues = new Object[] { x.getJOB_NAME(), x.getJOB_GROUP(), x.getIS_VOLATILE(),
					x.getDESCRIPTION(), x.getNEXT_FIRE_TIME(), x.getPREV_FIRE_TIME(),
					x.getPRIORITY(), x.getTRIGGER_STATE(), x.getTRIGGER_TYPE(), x.getSTART_TIME(),
					x.getEND_TIME(), x.getCALENDAR_NAME(), x.getMISFIRE_INSTR(), x.getJOB_DATA(),
					x.getTRIGGER_NAME(), x.getTRIGGER_GROUP() };

			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);

			statement.execute();
		}
		catch (final Exception exception)
		{
			throw new DAOSysException("Exception: " + exception.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}

		return x;
	}

	public void deleteRecord(String TRIGGER_NAME, String TRIGGER_GROUP) throws DAOSysException
	{
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try
		{
			stablishConnection();

			Object[] parameterValues;
			parameterValues = new Object[] { TRIGGER_NAME, TRIGGER_GROUP };

			statement = buildSQLStatement(dbConnection, XML_DEL_RECORD, parameterValues);

			statement.execute();
		}
		catch (final SQLException exception)
		{
			// SQL errors are rethrown without a printed trace, while other failures are printed
			// first; both lose their cause.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, statement, resultSet);
		}
	}
}
