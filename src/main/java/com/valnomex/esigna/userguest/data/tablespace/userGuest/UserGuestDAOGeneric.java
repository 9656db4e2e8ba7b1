/*
 * Reads and writes guest records through the inherited daoGeneric helpers, using named SQL
 * statements loaded at construction from the UserGuest.xml resource beside this class. Insert,
 * update and delete open a connection, build a prepared statement from a statement key and an
 * ordered parameter array, execute it, and close everything in finally. Lookups delegate to
 * getGenericRecord or getPageRecords, passing the UserGuest class name. Inserts take the new id
 * from an AUTINC_ID query that must run on the connection the insert has already opened.
 * DAOSysException is unchecked, since several methods throw it without declaring it.
 */
package com.valnomex.esigna.userguest.data.tablespace.userGuest;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class UserGuestDAOGeneric  extends daoGeneric {

	private static final boolean TRACE = false;

	/**
	 * These keys name the SQL statements read from UserGuest.xml and are handed to
	 * buildSQLStatement, getGenericRecord and getPageRecords.
	 */
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_RECORD_BY_IDUSER = "GET_RECORD_BY_IDUSER";
	private static final String XML_GET_RECORD_BY_IDUSER_IDORG = "GET_RECORD_BY_IDUSER_IDORG";
	private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

	private static final String TABLE_NAME = "UserGuest";

	/**
	 * @param pDatabase
	 * @throws DAOSysException
	 */
	public UserGuestDAOGeneric(String pDatabase)
	throws DAOSysException {
		super();

		try {
                // getResourceAsStream resolves the name relative to this class's package and
                // returns null when the resource is absent. Whatever loadSQLStatements then throws
                // is rewrapped, keeping only its message.
                InputStream is = UserGuestDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

                super.mDatabase = pDatabase;
                super.loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}

	/**
	 * @param x
	 * @return
	 */
	public UserGuest insertRecord(UserGuest x) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
			// This must come first, because getMAXRecord builds its statement on this.dbConnection
			// and does not open one itself.
			this.stablishConnection();

                        // Overwrites any id the caller set, mutating the passed object, which is
                        // also the return value. A DAOSysException from getMAXRecord is caught
                        // below and rewrapped, so its message reads "Exception: SQLException:
                        // ...".
                        x.setFieldValue(UserGuest.FLD_ID, getMAXRecord());
                        // The five values go in fieldNames order, so INS_RECORD receives id first
                        // and idorganization last.
                        Object parameterValues[] = x.getParameterValues();

                        statement = this.buildSQLStatement(this.dbConnection, XML_INS_RECORD, parameterValues);
                        statement.execute();
		} catch (Exception exception) {
                        exception.printStackTrace();
			throw new DAOSysException("Exception: " + exception.getMessage());
		} finally {
			// Closes the connection as well, so each insert opens and closes its own.
			this.closeAll(this.dbConnection, statement, resultSet);
		}

		return x;
	}

	private Integer getMAXRecord() {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {
                        statement = this.buildSQLStatement(this.dbConnection, XML_AUTOINC_ID, null);
                        resultSet = statement.executeQuery();

			// A result of 0 and an empty result both become 1. Any other value is used exactly as
			// the query returns it, with no increment here.
			if (resultSet.first()){
				int resultado = resultSet.getInt(1);
				if(resultado == 0){
					resultado = 1;
				}
				return new Integer(resultado);
			}else{
				return new Integer(1);
			}

		} catch(SQLException exception){
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally{
			// Closes only the statement and result set, leaving the connection open for the insert
			// that called this.
			this.closeAll(statement, resultSet);
		}
	}

	/**
	 * @param id
	 * @return
	 */
	public UserGuest getRecord (Integer id) throws DAOSysException {
            // Any exception, not only SQL ones, is printed and rewrapped with the "SQLException: "
            // prefix.
            try {
                Object parameterValues[] = {id};

                UserGuest e = (UserGuest)this.getGenericRecord(XML_GET_RECORD, parameterValues, UserGuest.class.getName());

                return e;
            } catch (Exception exception) {
                exception.printStackTrace();
                throw new DAOSysException("SQLException: " + exception.getMessage());
            }
	}

	/**
	 * @return
	 */
	public UserGuest[] getAllRecords ()  {
            try {
                Vector vec = this.getPageRecords(XML_GET_ALL_RECORDS, null, UserGuest.class.getName());

                // The array is sized to the Vector so toArray fills it in place. No rows give a
                // zero-length array.
                UserGuest rtn[] = new UserGuest[vec.size()];

                vec.toArray(rtn);

                return rtn;
            } catch (Exception exception) {
                exception.printStackTrace();
                throw new DAOSysException("SQLException: " + exception.getMessage());
            }
	}

	/**
	 * @param x
	 * @return
	 */
	public UserGuest updateRecord(UserGuest x) throws DAOSysException {
            ResultSet resultSet = null;
            PreparedStatement statement = null;

            try {
                this.stablishConnection();

                // This order differs from getParameterValues: the four data fields come first and
                // the id moves to the last slot.
                Object parameterValues[] = {x.getIduser(), x.getFecini(), x.getFecfin(),
                                            x.getIdOrganization(), x.getId()};

                statement = this.buildSQLStatement(this.dbConnection, XML_UPD_RECORD, parameterValues);
                statement.execute();
            } catch (Exception exception) {
                // Unlike insertRecord, the failure is not printed before it is rewrapped.
                throw new DAOSysException("Exception: " + exception.getMessage());
            } finally {
                this.closeAll(this.dbConnection, statement, resultSet);
            }

            return x;
	}

	/**
	 * 
	 * @param id
	 */
	public void deleteRecord(Integer id) throws DAOSysException {
            // SQLException becomes a DAOSysException. Any other exception is printed and then also
            // becomes a DAOSysException.
            ResultSet resultSet = null;
            PreparedStatement statement = null;

            try {
                this.stablishConnection();

                Object[] parameterValues ={id};

                // Runs DEL_RECORD with the id as its only parameter. resultSet is never assigned
                // and reaches closeAll as null.
                statement = this.buildSQLStatement(this.dbConnection,XML_DEL_RECORD,parameterValues);
                statement.execute();
            } catch (SQLException exception) {
                    throw new DAOSysException("SQLException: "+ exception.getMessage());
            } catch(Exception ex){
                    ex.printStackTrace();
                    throw new DAOSysException("Exception: " + ex.getMessage());
            } finally{
                    this.closeAll(this.dbConnection, statement, resultSet);
            }
	}

    /**
     * 
     * @param iduser
     * @param idorganization
     * @return
     */
    public UserGuest getRecordByIdUser(Integer iduser,
            Integer idorganization)  throws DAOSysException {
        try {
            // Selects by both user and organization through GET_RECORD_BY_IDUSER_IDORG. The
            // one-argument overload below uses a separate statement keyed on the user alone.
            Object parameterValues[] = {iduser, idorganization};

            UserGuest e = (UserGuest)this.getGenericRecord(XML_GET_RECORD_BY_IDUSER_IDORG,
                            parameterValues,UserGuest.class.getName());

            return e;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public UserGuest getRecordByIdUser(Integer iduser)  throws DAOSysException {
        try {
            Object parameterValues[] = {iduser};

            UserGuest e = (UserGuest)this.getGenericRecord(XML_GET_RECORD_BY_IDUSER,
                            parameterValues,UserGuest.class.getName());

            return e;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

}
