/*
 * Reads and writes tariff rows through SQL statements that are looked up by key from a Tarifa.xml
 * resource loaded at construction. Each public method opens the connection, builds a statement
 * from a key and its parameters, runs it and closes everything in finally. Query methods map rows
 * into Tarifa objects or a single name string. insertRecord needs the open connection before it
 * calls getMAXRecord for the new id, since that helper shares dbConnection. Failures are wrapped
 * in DAOSysException carrying the original message.
 */
package com.valnomex.esigna.ocsp.data.tablespace.tarifa;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class TarifaDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	/**
	 * Keys of the SQL statements defined in Tarifa.xml; each must match an entry there.
	 */
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_GET_RECORD_BY_CODE = "GET_RECORD_BY_CODE";
	private static final String XML_AUTOINC_ID = "AUTINC_ID";

	private static final String XML_ALL_RECORDS = "ALL_RECORDS";
	private static final String XML_CODE_TARIFA = "CODE_TARIFA";
    private static final String XML_ACTIVE_RECORDS = "ACTIVE_RECORDS";

	/**
	 * Also names the resource file, giving "Tarifa.xml" next to this class.
	 */
	private static final String TABLE_NAME = "Tarifa";

	public TarifaDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			InputStream is = TarifaDAOGeneric.class
					.getResourceAsStream(TABLE_NAME + ".xml");
			// mDatabase is assigned before the statements are loaded.
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}

	public Tarifa getRecord(Integer idTarifa)
			throws DAOSysException {
		try {
			Object[] parameterValues = { idTarifa };
			// The result is cast to Tarifa, so the generic reader is given Tarifa's class name to
			// build instances of that type.
			Tarifa t = (Tarifa) this.getGenericRecord(XML_GET_RECORD,
					parameterValues, Tarifa.class.getName());
			return t;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	public Tarifa getRecordByCode(String code)
			throws DAOSysException {
		try {
			Object[] parameterValues = { code };
			Tarifa t = (Tarifa) this.getGenericRecord(XML_GET_RECORD_BY_CODE,
					parameterValues, Tarifa.class.getName());
			return t;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	// Devuelve el nombre de la tarifa asignada al ca dado
		public String getTarifaName(Integer codt)
				throws DAOSysException {
			// Returns "--" both when no row matches and when the first column of the first row is
			// null or empty.
			String resultado;
			ResultSet resultSet = null;
			PreparedStatement statement = null;
			try {
				this.stablishConnection();
				Object[] parameterValues = { codt };
				statement = this.buildSQLStatement(this.dbConnection,
						XML_CODE_TARIFA, parameterValues);
				resultSet = statement.executeQuery();
				if (resultSet.first()) {
					resultado = resultSet.getString(1);
					if (resultado==null || resultado.equals("")) { resultado = "--";}
					return resultado;
				} else {
					return "--";
				}

			} catch (Exception exception) {
				exception.printStackTrace();
				throw new DAOSysException("SQLException: " + exception.getMessage());
			} finally {
				closeAll(this.dbConnection, statement, resultSet);
			}

		}

	public Tarifa[] getAllRecords()
			throws DAOSysException {
		try {
			// No parameters are passed, so the statement must take none; the Vector is copied into
			// a typed array of the same size.
			Vector vec = this.getPageRecords(XML_ALL_RECORDS, null, Tarifa.class
					.getName());
			Tarifa[] rtn = new Tarifa[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public Tarifa[] getActiveRecords()
            throws DAOSysException {

        try {

            Vector vec = this.getPageRecords(XML_ACTIVE_RECORDS,  null, Tarifa.class.getName());
            Tarifa[] rtn = new Tarifa[vec.size()];
            vec.toArray(rtn);

            return rtn;

        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

	public Tarifa insertRecord(Tarifa t) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			this.stablishConnection();
			// Needs the connection opened above, because getMAXRecord builds its query on
			// dbConnection; the id is written into the caller's object, which is then returned.
			t.setFieldValue(t.IDTARIFA, this.getMAXRecord());
			// Values follow fieldNames order, with the new id first and baja_date last.
			Object[] parameterValues = t.getParameterValues();
			statement = this.buildSQLStatement(this.dbConnection,
					XML_INS_RECORD, parameterValues);

			statement.execute();
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(this.dbConnection, statement, resultSet);
		}
		return t;

	}

	public Tarifa updateRecord(Tarifa t) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			this.stablishConnection();
			// This order differs from insert: the id comes last, after the baja date, so the
			// UPD_RECORD placeholders must match this list.
			Object[] parameterValues = {
					t.getCodigo(),
					t.getPrecioAlta(),
					t.getPrecioUnidad(),
					t.getNumeroSolicitudes(),
					t.getPrecioBono(),
					t.getVigenciaHasta(),
					t.getPrecioCupoRebasado(),
					t.getDescuento(),
					t.getDescuentoHasta(),
					t.getMetodoPago(),
					t.getFechaBaja(),
					t.getIdtarifa() };
			statement = this.buildSQLStatement(this.dbConnection,
					XML_UPD_RECORD, parameterValues);
			statement.execute();
		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(this.dbConnection, statement, resultSet);
		}
		return t;
	}

	/**
	 * Returns true once the statement runs; a failure is reported as DAOSysException rather than a
	 * false result.
	 */
	public boolean deleteTarifa(Integer idTarifa) {
		boolean rtn;
		PreparedStatement statement = null;
		Object[] parameterValues = { idTarifa };
		try {
			this.stablishConnection();
			statement = this.buildSQLStatement(this.dbConnection,
					XML_DEL_RECORD, parameterValues);
			statement.execute();
			rtn = true;
		} catch (Exception exception) {
			rtn = false;
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(this.dbConnection, statement, (ResultSet) null);
		}

		return rtn;

	}

	/**
	 * Uses the connection already opened by the caller and closes only its own statement and
	 * result set, so insertRecord can still use the connection afterwards.
	 */
	private Integer getMAXRecord() {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			statement = this.buildSQLStatement(this.dbConnection,
					XML_AUTOINC_ID, null);
			resultSet = statement.executeQuery();
			// Takes the first column of the first row; a value of 0 or an empty result both give
			// 1, while 7 gives 7.
			if (resultSet.first()) {
				int resultado = resultSet.getInt(1);
				if (resultado == 0) {
					resultado = 1;
				}
				return new Integer(resultado);
			} else {
				return new Integer(1);
			}

		} catch (Exception exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(statement, resultSet);
		}

	}

}
