/*
 * Reads and writes rows of the client table through named SQL statements that the constructor
 * loads from the Client.xml resource beside this class. Most methods follow one path: build an
 * Object[] whose order must match the placeholders of the chosen statement, call
 * stablishConnection, get a PreparedStatement from buildSQLStatement on the inherited
 * dbConnection, execute it, map rows into Client objects with the inherited getRecords, and
 * release everything with closeAll in a finally block. Insert and update check columnExist for the
 * language and guid columns and pick a statement variant, so one build serves tables with or
 * without those columns. Where a method catches SQLException it rethrows it as DAOSysException;
 * other failures are either rethrown, or printed and turned into null, false or an empty array,
 * depending on the method.
 */
package com.valnomex.esigna.clients.data.tablespace.client;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Connection handling, statement building, row mapping and schema checks come from daoGeneric,
 * together with the shared dbConnection field that every method here overwrites through
 * stablishConnection and closes in its own finally block. Because that field is shared per
 * instance, two calls running at the same time on one instance would use the same field.
 */
public class ClientDAOGeneric extends daoGeneric {
    private static final boolean TRACE = false;

    /**
     * Each XML_ constant is the identifier handed to buildSQLStatement, getGenericRecord,
     * getDirectRecords or the paging helpers to pick one of the statements loaded from Client.xml.
     * The string value is what gets looked up, not the constant name: XML_SELCLI_ALL looks up
     * "SEL_CLI_ALL", XML_SEL_CLIENT_DATA_SYNC looks up "SEL_CLIENTS_DATA_SYNC", and
     * XML_GET_ALL_CLIENT_CIF_IDTYPE looks up "GET_ALL_CIF_IDTYPE_CLIENTS".
     */
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_SEL_CIF = "SEL_CIF";
    private static final String XML_SEL_CIF_WEB = "SEL_CIF_WEB";
    private static final String XML_SEL_CLIENTS = "SEL_CLIENTS";
    private static final String XML_SEL_CLIENTS_CRM = "SEL_CLIENTS_CRM";
    private static final String XML_SEL_CLIENTS_CRM_2 = "SEL_CLIENTS_CRM_2";
    private static final String XML_SEL_CLIENTS_CRM_3 = "SEL_CLIENTS_CRM_3";
    private static final String XML_GET_ALL_CLIENT_BY_ORGANIZATION = "GET_ALL_CLIENT_BY_ORGANIZATION";
    private static final String XML_GET_ALL_CLIENT_BY_ORGANIZATION_CRM = "GET_ALL_CLIENT_BY_ORGANIZATION_CRM";
    private static final String XML_GET_CLIENT_BY_GUID = "GET_CLIENT_BY_GUID";
    private static final String XML_SEL_CLIENTS_DATA = "SEL_CLIENTS_DATA";
    private static final String XML_SELCLI_ALL = "SEL_CLI_ALL";
    private static final String XML_SELCLI_CIF = "SEL_CLI_CIF";
    private static final String XML_SELCLI_NAME = "SEL_CLI_NAME";
    private static final String XML_SELCLI_ALL_CRM = "SEL_CLI_ALL_CRM";
    private static final String XML_SELCLI_ALL_CRM_2 = "SEL_CLI_ALL_CRM_2";
    private static final String XML_SELCLI_ALL_CRM_3 = "SEL_CLI_ALL_CRM_3";
    private static final String XML_SELCLI_CIF_CRM = "SEL_CLI_CIF_CRM";
    private static final String XML_SELCLI_CIF_CRM_2 = "SEL_CLI_CIF_CRM_2";
    private static final String XML_SELCLI_CIF_CRM_3 = "SEL_CLI_CIF_CRM_3";
    private static final String XML_SELCLI_NAME_CRM = "SEL_CLI_NAME_CRM";
    private static final String XML_SELCLI_NAME_CRM_2 = "SEL_CLI_NAME_CRM_2";
    private static final String XML_SELCLI_NAME_CRM_3 = "SEL_CLI_NAME_CRM_3";
    private static final String XML_SEL_CLIENT = "SEL_CLIENT";
    private static final String XML_SEL_CIFANDNAME_FROM_CLIENT = "SEL_CIFANDNAME_FROM_CLIENT";
    private static final String XML_SEL_CLIENT_DATA = "SEL_CLIENT_DATA";
    private static final String XML_SEL_ACC_CLIENTS = "SEL_ACC_CLIENTS";
    private static final String XML_SEL_CLIENTS_ACCOUNT = "SEL_CLIENTS_ACCOUNT";
    private static final String XML_SEL_CLIENTS_ACCES_CONTACT = "SEL_CLIENTS_ACCES_CONTACT";
    private static final String XML_DEL_CLIENT = "DEL_CLIENT";
    private static final String XML_INS_RECORD_SYNC = "INS_RECORD_SYNC";
    private static final String XML_INS_RECORD_SYNC2 = "INS_RECORD_SYNC2";
    private static final String XML_INS_RECORD_SYNC2_WITH_LANG = "INS_RECORD_SYNC2_WITH_LANG";
    private static final String XML_UPD_RECORD_SYNC = "UPD_RECORD_SYNC";
    private static final String XML_UPD_RECORD_GUID = "UPD_RECORD_GUID";
    private static final String XML_UPD_RECORD_GUID_WITH_LANG = "UPD_RECORD_GUID_WITH_LANG";
    private static final String XML_SEL_CLIENT_SYNC = "SEL_CLIENT_SYNC";
    private static final String XML_SEL_CLIENT_DATA_SYNC = "SEL_CLIENTS_DATA_SYNC";
    private static final String XML_SEL_CLIENT_DATA_SYNC_GESTION = "SEL_CLIENTS_DATA_SYNC_GESTION";
    private static final String XML_SEL_CLIENT_DATA_TO_SYNC = "SEL_CLIENTS_DATA_TO_SYNC";
    private static final String XML_DEL_CLIENT_SYNC = "DEL_CLIENT_SYNC";
    private static final String XML_DEL_CLIENT_GUID = "DEL_CLIENT_GUID";
    private static final String XML_GET_FILTERED_CLIENTS = "GET_FILTERED_CLIENTS";
    private static final String XML_GET_FILTERED_ACCOUNTS = "GET_FILTERED_ACCOUNTS";
    private static final String XML_GET_RECORD_BY_IDCONTACT = "GET_RECORD_BY_IDCONTACT";
    private static final String XML_GET_CLIENT_BY_IDCONTACT2 = "GET_CLIENT_BY_IDCONTACT2";
    private static final String XML_GET_ALL_CRMS = "GET_ALL_CRMS";
    private static final String XML_GET_ALL_CLIENT_CIF_IDTYPE = "GET_ALL_CIF_IDTYPE_CLIENTS";
    private static final String XML_INS_RECORD_FW = "INS_RECORD_FW";

    /**
     * Only used to build the resource name, so "Client" plus ".xml" gives "Client.xml".
     */
    private static final String TABLE_NAME = "Client";

    /**
     * Constructor
     * 
     * @param pDatabase
     *            the full qualified database class to be used
     * @exception DAOSysException
     *                System exception
     */
    public ClientDAOGeneric(String pDatabase) throws DAOSysException {
        try {
            // A relative name passed to Class.getResourceAsStream resolves inside this class's
            // package, so Client.xml must sit in the same package directory on the classpath. A
            // missing resource yields a null stream rather than an exception at this point.
            InputStream is = ClientDAOGeneric.class
                    .getResourceAsStream(TABLE_NAME + ".xml");
            // The database class name is stored in the inherited field before the statements are
            // loaded, so the instance holds both once construction succeeds.
            mDatabase = pDatabase;
            loadSQLStatements(is);

        } catch (Exception exception) {
            // Any failure while loading, checked or unchecked, is rethrown as DAOSysException that
            // carries only the original message text, so the constructor either completes with
            // statements loaded or throws.
            throw new DAOSysException(exception.getMessage());
        }
    }

    /**
     * Insert client data
     * 
     * @param cli
     *            client
     * 
     * @throws DAOSysException
     *             Exception database
     */
    public Client insertRecord(Client cli) throws DAOSysException {
        // Picks the insert statement that fits the current table: the language variant if a
        // language column exists, else the guid variant if a guid column exists, else the plain
        // INS_RECORD statement. The caller gets back the same Client object it passed in; no
        // generated key or database value is copied into it.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Object[] parameterValues;

        try {
            // The connection opened here is used directly only by the plain branch; the two
            // delegates call stablishConnection again and close dbConnection in their own finally
            // blocks before this method's closeAll runs.
            stablishConnection();

            // Language is checked before guid, so a table with both columns always takes
            // insertRecordSync2WithLang, which binds language, fechaBaja, UID and status after the
            // base values.
            if (super.columnExist("client", "language")) {
                insertRecordSync2WithLang(cli);
            } else {
                if (super.columnExist("client", "guid")) {
                    insertRecordSync2(cli);
                } else {
                    // Prepare the query using the cust specific
                    parameterValues = cli.getParameterValues();

                    statement = buildSQLStatement(dbConnection,
                            XML_INS_RECORD, parameterValues);

                    // The boolean from execute() is not read; success here means only that no
                    // exception was thrown.
                    statement.execute();
                }
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            // DAOSysException is thrown from methods that declare no throws clause, so it is
            // unchecked and this catch also receives the DAOSysException thrown by the delegates;
            // it is printed and wrapped again, giving a message such as "Exception: SQLException :
            // ..." for a failed insertRecordSync2.
            ex.printStackTrace();
            cli = null;
            throw new DAOSysException("Exception: " + ex.getMessage());
        } finally {
            // Runs on success and on every failure path; resultSet is never assigned in this
            // method and stays null.
            closeAll(dbConnection, statement, resultSet);
        }

        return cli;
    }

    /**
     * Variant of insertRecord that ignores the language column: with a guid column it always
     * delegates to insertRecordSync2, and without one it uses INS_RECORD_FW, whose statement takes
     * one value more than INS_RECORD.
     */
    public Client insertRecordFW(Client cli) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Object[] parameterValues;
        ArrayList tempdyn = null;

        try {
            stablishConnection();

            // Only guid is checked here, so on a table that also has a language column the client
            // is still inserted through insertRecordSync2 without a language value.
            if (super.columnExist("client", "guid")) {
                insertRecordSync2(cli);
            } else {

                // Prepare the query using the cust specific
                parameterValues = cli.getParameterValues();
                // The base array is copied into a list so one more value can be appended; with n
                // base values the statement receives n + 1, the last being fechaBaja.
                tempdyn = new ArrayList();
                for (int i = 0; i < parameterValues.length; i++) {
                    tempdyn.add(parameterValues[i]);
                }
                tempdyn.add(cli.getFechaBaja());

                parameterValues = tempdyn.toArray();

                statement = buildSQLStatement(dbConnection,
                        XML_INS_RECORD_FW, parameterValues);

                statement.execute();
            }

        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            cli = null;
            throw new DAOSysException("Exception: " + ex.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return cli;
    }

    /**
     * Update client data
     * 
     * @param cli
     *            client
     * 
     * @throws DAOSysException
     *             Exception database
     */
    public Client updateRecord(Client cli) throws DAOSysException {
        // Chooses the update statement the same way insertRecord chooses the insert: language
        // column first, then guid, then the plain UPD_RECORD statement. Returns the object it was
        // given, unchanged.
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();

            if (super.columnExist("client", "language")) {
                // The delegates turn an SQLException into DAOSysException, and the generic catch
                // of this method rethrows it with a second prefix, as in insertRecord.
                updateRecordGuidWithLang(cli);
            } else if (super.columnExist("client", "guid")) {
                // Reached only when the table has a guid column but no language column.
                updateRecordGuid(cli);
            } else {

                // Preparar la query con los datos especificos de client
                Object[] parameterValues = {cli.getIdSendAdd(),
                        cli.getIdUserType(), cli.getIdPay().toString(),
                        cli.getIdSendData(), cli.getTipoCliente(),
                        cli.getIdContact(), cli.getIdAddress(),
                        cli.getName(), cli.getVenc().toString(),
                        cli.getPayDay().toString(),
                        cli.getVideo(), cli.getFtCon(), cli.getFtDate(),
                        cli.getFtAct(), cli.getFechaBaja(),
                        cli.getIdOrg(), cli.getCif(), };

                // The array built above binds idPay, venc and payDay as strings through
                // toString(), and ends with idOrg then cif; UPD_RECORD must expect its
                // placeholders in exactly that order, which differs from updateRecordGuid, where
                // cif comes before idOrg.
                statement = buildSQLStatement(dbConnection,
                        XML_UPD_RECORD, parameterValues);

                // The update count is not read, so an update that matches no row still returns
                // normally.
                statement.execute();
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception exception) {
            // Any non-SQL failure, including the NullPointerException from a null idPay, venc or
            // payDay, is printed and rethrown as DAOSysException.
            exception.printStackTrace();
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return cli; // Client ya viene con los datos correctos del objeto
        // insertado
    }

    /**
     * Update client data by guid
     * 
     * @param cli
     *            client
     * 
     * @throws DAOSysException
     *             Exception database
     */
    public Client updateRecordGuid(Client cli) throws DAOSysException {
        // Updates a client through UPD_RECORD_GUID without checking the schema; callers such as
        // updateRecord decide whether the guid column exists. Returns the object it was given.
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();

            // Preparar la query con los datos especificos de client
            Object[] parameterValues = {cli.getIdSendAdd(),
                    cli.getIdUserType(), cli.getIdPay().toString(),
                    cli.getIdSendData(), cli.getTipoCliente(),
                    cli.getIdContact(), cli.getIdAddress(),
                    cli.getName(), cli.getVenc().toString(),
                    cli.getPayDay().toString(), cli.getVideo(),
                    cli.getFtCon(), cli.getFtDate(), cli.getFtAct(),
                    cli.getFechaBaja(), cli.getCif(), cli.getIdOrg(),
                    cli.getGuid(), };

            // The last four values are fechaBaja, cif, idOrg and guid, in that order; idPay, venc
            // and payDay go through toString(), so a null in any of them raises
            // NullPointerException before the statement is built, which the generic catch prints
            // and rethrows as DAOSysException.
            statement = buildSQLStatement(dbConnection, XML_UPD_RECORD_GUID,
                    parameterValues);
            // Like the other updates, the number of rows changed is not checked.
            statement.execute();

        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return cli; // Client ya viene con los datos correctos del objeto
        // insertado
    }

    /**
     * Update client data by guid, including the language
     * 
     * @param cli
     *            client
     * 
     * @throws DAOSysException
     *             Exception database
     */
    public Client updateRecordGuidWithLang(Client cli) throws DAOSysException {
        // Same as updateRecordGuid but for tables with a language column, using
        // UPD_RECORD_GUID_WITH_LANG.
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();

            // Preparar la query con los datos especificos de client
            Object[] parameterValues = {cli.getIdSendAdd(),
                    cli.getIdUserType(), cli.getIdPay().toString(),
                    cli.getIdSendData(), cli.getTipoCliente(),
                    cli.getIdContact(), cli.getIdAddress(),
                    cli.getName(), cli.getVenc().toString(),
                    cli.getPayDay().toString(), cli.getVideo(),
                    cli.getLanguage(), cli.getFtCon(), cli.getFtDate(),
                    cli.getFtAct(), cli.getFechaBaja(), cli.getCif(),
                    cli.getIdOrg(), cli.getGuid(), };

            // Language is bound right after video and before ftCon, so the statement has one more
            // placeholder than UPD_RECORD_GUID and all later values move one place right; the
            // trailing cif, idOrg, guid order is kept.
            statement = buildSQLStatement(dbConnection,
                    XML_UPD_RECORD_GUID_WITH_LANG, parameterValues);
            statement.execute();

        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return cli; // Client ya viene con los datos correctos del objeto
        // insertado
    }

    /**
     * Obtener un recod de cliente
     * 
     * @param idOrg
     *            , cif
     * @return object client
     * @throws DAOSysException
     *             Exception database
     */
    public Client getRecord(Integer idOrg, String cif, Integer idIdClientType) {
        // Fetches one client through the inherited getGenericRecord, which maps the row into a
        // Client by class name. The parameters are bound as cif, idOrg, idIdClientType, which is
        // not the order of the method's own arguments, so GET_RECORD must expect cif first.
        try {
            Client e = null;
            Object[] parameterValues = { cif, idOrg, idIdClientType };
            e = (Client) getGenericRecord(XML_GET_RECORD, parameterValues,
                    Client.class.getName());
            return e;
        } catch (Exception exception) {
            // Every failure, including a non-SQL one or a DAOSysException raised inside
            // getGenericRecord, is printed and rethrown with the prefix "SQLException: ", so the
            // prefix does not prove the cause was an SQLException.
            exception.printStackTrace();
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        }
    }

    /**
     * Obtener un recod de cliente
     * 
     * @param idcontact
     * @return object client
     * @throws DAOSysException
     *             Exception database
     */
    public Client getRecordByIdcontact(Integer idcontact) {
        // Looks up one client by contact id through getGenericRecord with the single parameter
        // idcontact; failures are printed and rethrown as DAOSysException.
        Client e = null;
        try {

            Object[] parameterValues = { idcontact };
            e = (Client) getGenericRecord(XML_GET_RECORD_BY_IDCONTACT,
                    parameterValues, Client.class.getName());
            return e;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        }
    }

    /**
     * 
     * @param cli
     * @return false if the CIF already exists, true otherwise
     * @throws DAOSysException
     */
    public boolean consultCif(Client cli) {
        // Answers whether the client's CIF is still free in its organisation: true when the first
        // column of the first row is 0 or no row comes back, false otherwise. For example a first
        // column of 2 gives false, of 0 gives true.
        ResultSet resultSet = null;
        int resultado;
        PreparedStatement statement = null;

        // Built before the try block, so a null cli or a failure inside
        // Client.getParameterValues(cif, idOrg) propagates as is, with no connection opened yet.
        Object[] parameterValues = cli.getParameterValues(cli.getCif(),
                cli.getIdOrg());

        try {
            stablishConnection();

            statement = buildSQLStatement(dbConnection, XML_SEL_CIF,
                    parameterValues);

            resultSet = statement.executeQuery();
            // Under JDBC, first() needs a scrollable result set and throws SQLException on a
            // forward-only one; here it also serves as the emptiness test, and that SQLException
            // would surface as DAOSysException.
            if (resultSet.first()) {
                // The value is read with getInt, so a NULL in that column reads as 0 and the CIF
                // counts as free.
                resultado = resultSet.getInt(1);

                if (resultado != 0) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * 
     * @param cli
     * @return false if the CIF already exists, true otherwise
     * @throws DAOSysException
     */
    public boolean consultCifWeb(Client cli) {
        // Same check as consultCif but runs the SEL_CIF_WEB statement; the same outcomes apply:
        // false on a non-zero first column, true on 0 or no row.
        ResultSet resultSet = null;
        int resultado;
        PreparedStatement statement = null;

        Object[] parameterValues = cli.getParameterValues(cli.getCif(),
                cli.getIdOrg());

        try {
            stablishConnection();

            statement = buildSQLStatement(dbConnection, XML_SEL_CIF_WEB,
                    parameterValues);

            // Only SQLException is caught; any other runtime exception leaves the method unwrapped
            // after the finally block closes the connection.
            resultSet = statement.executeQuery();
            if (resultSet.first()) {
                resultado = resultSet.getInt(1);

                if (resultado != 0) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * 
     * @return all clients
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getClients(Integer idOrg) {
        // Uses the three-argument getPageRecords inherited from daoGeneric, which returns a
        // Vector, not the private two-argument helper below, which returns a Client array.
        try {
            Object[] parameterValues = { idOrg };

            Vector avs = getPageRecords(XML_SEL_CLIENTS, parameterValues,
                    Client.class.getName());

            // The array is sized to the Vector, so toArray fills it in place and no second array
            // is created; an empty result gives a zero-length array.
            Client[] rtn = new Client[avs.size()];

            avs.toArray(rtn);

            return rtn;

        } catch (Exception exception) {
            // Any failure is printed and rethrown with the "SQLException: " prefix, unlike the
            // name-search methods that fall back to here, which return an empty array on non-SQL
            // failures.
            exception.printStackTrace();
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        }
    }

    /**
     * 
     * @return all clients
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getClientsCRM(Integer idOrg) {
        // Same as getClients but with the SEL_CLIENTS_CRM statement; also the fallback of
        // getClientsByNameCRM when neither CIF nor name is given.
        try {

            Object[] parameterValues = { idOrg };

            Vector avs = getPageRecords(XML_SEL_CLIENTS_CRM, parameterValues,
                    Client.class.getName());

            Client[] rtn = new Client[avs.size()];

            avs.toArray(rtn);

            return rtn;

        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        }
    }

    /**
     * Lists clients of an organisation through SEL_CLIENTS_CRM_2; the fallback of
     * getClientsByNameCRM_2 when no search text is given.
     */
    public Client[] getClientsCRM_2(Integer idOrg) {
        try {
            Object[] parameterValues = { idOrg };

            Vector avs = getPageRecords(XML_SEL_CLIENTS_CRM_2,
                    parameterValues, Client.class.getName());

            Client[] rtn = new Client[avs.size()];

            avs.toArray(rtn);

            return rtn;

        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        }
    }

    /**
     * Lists clients of an organisation through SEL_CLIENTS_CRM_3; the fallback of
     * getClientsByNameCRM_3 when no search text is given.
     */
    public Client[] getClientsCRM_3(Integer idOrg) {
        try {
            Object[] parameterValues = { idOrg };

            Vector avs = getPageRecords(XML_SEL_CLIENTS_CRM_3,
                    parameterValues, Client.class.getName());

            Client[] rtn = new Client[avs.size()];

            avs.toArray(rtn);

            return rtn;

        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        }
    }

    /**
     * 
     * @return all clients
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getAllClientsOrg(Integer idOrg) {
        // Lists clients of one organisation with GET_ALL_CLIENT_BY_ORGANIZATION through the
        // inherited Vector-returning getPageRecords; empty results give a zero-length array.
        try {
            Object[] parameterValues = { idOrg };
            Vector avs = getPageRecords(XML_GET_ALL_CLIENT_BY_ORGANIZATION,
                    parameterValues, Client.class.getName());

            Client[] rtn = new Client[avs.size()];

            avs.toArray(rtn);
            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        }
    }

    /**
     * 
     * @return all clients
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getAllClientsOrgCrm(Integer idOrg) {
        // CRM counterpart of getAllClientsOrg using GET_ALL_CLIENT_BY_ORGANIZATION_CRM; same error
        // handling, printing and rethrowing as DAOSysException.
        try {
            Object[] parameterValues = { idOrg };
            Vector avs = getPageRecords(
                    XML_GET_ALL_CLIENT_BY_ORGANIZATION_CRM, parameterValues,
                    Client.class.getName());

            Client[] rtn = new Client[avs.size()];

            avs.toArray(rtn);

            return rtn;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        }
    }

    /**
     * get Client by guid
     * 
     * @return
     * @throws DAOSysException
     */
    public Client getClientsByGuid(Integer idOrg, String guid) {
        // Returns the first client matching organisation and guid, or null when nothing matches;
        // non-SQL failures also return null, so a caller cannot tell "not found" from a mapping
        // failure.
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        Vector vec;

        // Bound as idOrg then guid, so GET_CLIENT_BY_GUID must take the organisation first.
        Object[] parameterValues = { idOrg, guid };

        try {

            stablishConnection();

            statement = buildSQLStatement(dbConnection,
                    XML_GET_CLIENT_BY_GUID, parameterValues);

            resultSet = statement.executeQuery();

            if (resultSet.first()) {

                // Column metadata is read from the prepared statement, not from the result set,
                // and is passed with the result set to getRecords for mapping into Client objects.
                ResultSetMetaData metadata = statement.getMetaData();
                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                // Only the first mapped client is returned; further rows are ignored. If
                // getRecords gives back an empty Vector, get(0) throws an index exception, which
                // the generic catch turns into null.
                Client client = (Client) vec.get(0);

                return client;

            } else {
                return null;
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * XML_SEL_CLIENTS_DATA
     * 
     * @return all clients
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getClientsData(Integer idOrg) {
        // Lists client data for one organisation with SEL_CLIENTS_DATA, giving a zero-length array
        // both when no row is found and when a non-SQL exception occurs; only SQLException is
        // rethrown.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        Object[] parameterValues = { idOrg };

        try {
            stablishConnection();

            statement = buildSQLStatement(dbConnection,
                    XML_SEL_CLIENTS_DATA, parameterValues);

            resultSet = statement.executeQuery();
            if (resultSet.first()) {
                ResultSetMetaData metadata = statement.getMetaData();

                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                // Copies each element with a cast, so a non-Client element in the Vector would
                // raise ClassCastException, which the generic catch turns into an empty result.
                Client[] clientes = new Client[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    clientes[i] = (Client) vec.get(i);
                }

                return clientes;

            } else {
                return new Client[0];

            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            // After the stack trace is printed, execution leaves the catch, runs finally and
            // reaches the last return, so the caller sees an empty array instead of an exception.
            ex.printStackTrace();
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return new Client[0];
    }

    /**
     * Obtener lista de client con el nombre
     * 
     * @param cli
     * 
     * @return all clients by name
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getClientsByName(Integer idOrg, Client cli) {
        // Searches an organisation's clients by CIF prefix, name fragment, or both, and falls back
        // to the full list when neither is given. Empty strings count as absent.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        String consulta;
        Object[] parameterValues;

        // Branch choice, traced: cif "B12" and name "Ana" run SEL_CLI_ALL with idOrg, "B12%",
        // "%Ana%"; cif "B12" alone runs SEL_CLI_CIF with idOrg, "B12%"; name "Ana" alone runs
        // SEL_CLI_NAME with idOrg, "%Ana%". The CIF gets "%" only at the end, the name on both
        // sides. A null cli throws NullPointerException here, before any connection is opened.
        if (cli.getCif() != null && !cli.getCif().equals("")
                && cli.getName() != null && !cli.getName().equals("")) {
            consulta = XML_SELCLI_ALL;

            parameterValues = new Object[] { idOrg,
                    (cli.getCif() + "%"),
                    ("%" + cli.getName() + "%"), };
        } else if (cli.getCif() != null && !cli.getCif().equals("")
                && (cli.getName() == null || cli.getName().equals(""))) {
            consulta = XML_SELCLI_CIF;

            parameterValues = new Object[] { idOrg,
                    (cli.getCif() + "%"), };
        } else if ((cli.getCif() == null || cli.getCif().equals(""))
                && cli.getName() != null && !cli.getName().equals("")) {
            consulta = XML_SELCLI_NAME;

            parameterValues = new Object[] { idOrg,
                    ("%" + cli.getName() + "%"), };
        } else {
            // Returns the result of getClients directly, so on this path its error rule applies:
            // every failure is rethrown rather than turned into an empty array.
            return getClients(idOrg);
        }

        try {
            stablishConnection();

            statement = buildSQLStatement(dbConnection, consulta,
                    parameterValues);

            resultSet = statement.executeQuery();
            // An empty result set returns a new zero-length array without calling getRecords.
            if (resultSet.first()) {
                ResultSetMetaData metadata = statement.getMetaData();

                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                Client[] clientes = new Client[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    clientes[i] = (Client) vec.get(i);
                }

                return clientes;

            } else {
                return new Client[0];

            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            // Non-SQL failures fall through to the empty array returned at the end of the method.
            ex.printStackTrace();
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return new Client[0];
    }

    /**
     * Obtener lista de client con el nombre
     * 
     * @param cli
     * 
     * @return all clients by name
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getClientsByNameCRM(Integer idOrg, Client cli) {
        // CRM version of getClientsByName: same branch rule and the same "%" placement, using the
        // SEL_CLI_*_CRM statements, with getClientsCRM as the fallback when neither CIF nor name
        // is set.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        String consulta;
        Object[] parameterValues;

        if (cli.getCif() != null && !cli.getCif().equals("")
                && cli.getName() != null && !cli.getName().equals("")) {
            consulta = XML_SELCLI_ALL_CRM;

            parameterValues = new Object[] { idOrg,
                    (cli.getCif() + "%"),
                    ("%" + cli.getName() + "%"), };
        } else if (cli.getCif() != null && !cli.getCif().equals("")
                && (cli.getName() == null || cli.getName().equals(""))) {
            consulta = XML_SELCLI_CIF_CRM;

            parameterValues = new Object[] { idOrg,
                    (cli.getCif() + "%"), };
        } else if ((cli.getCif() == null || cli.getCif().equals(""))
                && cli.getName() != null && !cli.getName().equals("")) {
            consulta = XML_SELCLI_NAME_CRM;

            parameterValues = new Object[] { idOrg,
                    ("%" + cli.getName() + "%"), };
        } else {
            // The fallback is getClientsCRM, which rethrows every failure, so this path can throw
            // where the search paths would return an empty array.
            return getClientsCRM(idOrg);
        }

        try {
            stablishConnection();

            statement = buildSQLStatement(dbConnection, consulta,
                    parameterValues);

            resultSet = statement.executeQuery();
            if (resultSet.first()) {
                ResultSetMetaData metadata = statement.getMetaData();

                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                Client[] clientes = new Client[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    clientes[i] = (Client) vec.get(i);
                }

                return clientes;

            } else {
                return new Client[0];

            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return new Client[0];
    }

    /**
     * Obtener lista de client con el nombre
     * 
     * @param cli
     * 
     * @return all clients by name
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getClientsByNameCRM_2(Integer idOrg, Client cli) {
        // Second CRM search variant; it mirrors getClientsByNameCRM with the _CRM_2 statements and
        // falls back to getClientsCRM_2.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        String consulta;
        Object[] parameterValues;

        if (cli.getCif() != null && !cli.getCif().equals("")
                && cli.getName() != null && !cli.getName().equals("")) {
            consulta = XML_SELCLI_ALL_CRM_2;

            parameterValues = new Object[] { idOrg,
                    (cli.getCif() + "%"),
                    ("%" + cli.getName() + "%"), };
        } else if (cli.getCif() != null && !cli.getCif().equals("")
                && (cli.getName() == null || cli.getName().equals(""))) {
            consulta = XML_SELCLI_CIF_CRM_2;

            parameterValues = new Object[] { idOrg,
                    (cli.getCif() + "%"), };
        } else if ((cli.getCif() == null || cli.getCif().equals(""))
                && cli.getName() != null && !cli.getName().equals("")) {
            consulta = XML_SELCLI_NAME_CRM_2;

            parameterValues = new Object[] { idOrg,
                    ("%" + cli.getName() + "%"), };
        } else {
            // The fallback keeps the variant aligned: the _2 search falls back to the _2 full
            // list.
            return getClientsCRM_2(idOrg);
        }

        try {
            stablishConnection();

            statement = buildSQLStatement(dbConnection, consulta,
                    parameterValues);

            resultSet = statement.executeQuery();
            if (resultSet.first()) {
                ResultSetMetaData metadata = statement.getMetaData();

                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                Client[] clientes = new Client[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    clientes[i] = (Client) vec.get(i);
                }

                return clientes;

            } else {
                return new Client[0];

            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return new Client[0];
    }

    /**
     * Obtener lista de client con el nombre
     * 
     * @param cli
     * 
     * @return all clients by name
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getClientsByNameCRM_3(Integer idOrg, Client cli) {
        // Third CRM search variant; it mirrors getClientsByNameCRM with the _CRM_3 statements and
        // falls back to getClientsCRM_3.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        String consulta;
        Object[] parameterValues;

        if (cli.getCif() != null && !cli.getCif().equals("")
                && cli.getName() != null && !cli.getName().equals("")) {
            consulta = XML_SELCLI_ALL_CRM_3;

            parameterValues = new Object[] { idOrg,
                    (cli.getCif() + "%"),
                    ("%" + cli.getName() + "%"), };
        } else if (cli.getCif() != null && !cli.getCif().equals("")
                && (cli.getName() == null || cli.getName().equals(""))) {
            consulta = XML_SELCLI_CIF_CRM_3;

            parameterValues = new Object[] { idOrg,
                    (cli.getCif() + "%"), };
        } else if ((cli.getCif() == null || cli.getCif().equals(""))
                && cli.getName() != null && !cli.getName().equals("")) {
            consulta = XML_SELCLI_NAME_CRM_3;

            parameterValues = new Object[] { idOrg,
                    ("%" + cli.getName() + "%"), };
        } else {
            // The fallback keeps the variant aligned: the _3 search falls back to the _3 full
            // list.
            return getClientsCRM_3(idOrg);
        }

        try {
            stablishConnection();

            statement = buildSQLStatement(dbConnection, consulta,
                    parameterValues);

            resultSet = statement.executeQuery();
            if (resultSet.first()) {
                ResultSetMetaData metadata = statement.getMetaData();

                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                Client[] clientes = new Client[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    clientes[i] = (Client) vec.get(i);
                }

                return clientes;

            } else {
                return new Client[0];

            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return new Client[0];
    }

    /**
     * Obtener lista de client con CIF ,name y docroot
     * 
     * @return all clients by CIF,name and docroot
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getClientCifandNameandDocPath() {
        // Lists every client through SEL_CIFANDNAME_FROM_CLIENT without any parameter, so it is
        // not limited to one organisation.
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        Object[] parameterValues;

        parameterValues = new Object[] {};

        try {

            // Resolves to the private two-argument getPageRecords of this class, which opens,
            // executes, maps and closes on its own.
            Client[] clientes = getPageRecords(
                    XML_SEL_CIFANDNAME_FROM_CLIENT, parameterValues);

            return clientes;
        } catch (Exception exception) {
            // A DAOSysException already thrown by getPageRecords is wrapped again, so its message
            // becomes "SQLException: SQLException: ..." with the prefix repeated.
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

    }

    /**
     * Obtener datos de un client por ID org y CIF
     * 
     * @param idOrg
     * @param cif
     * 
     * @return client by ID
     * @throws DAOSysException
     *             Exception database
     */
    public Client getClient(Integer idOrg, String cif) {
        // Returns the first client for an organisation and CIF from SEL_CLIENT, or null when none
        // matches; non-SQL failures also yield null after a printed stack trace.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        // Bound as idOrg then cif, the reverse of deleteClient, which binds cif first.
        Object[] parameterValues = new Object[] { idOrg, cif, };

        try {
            stablishConnection();
            statement = buildSQLStatement(dbConnection, XML_SEL_CLIENT,
                    parameterValues);
            resultSet = statement.executeQuery();

            if (resultSet.first()) {

                ResultSetMetaData metadata = statement.getMetaData();
                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                return (Client) vec.get(0);

            } else {
                return null;
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * Obtener datos de un client por ID org y CIF
     * 
     * @param idOrg
     * @param cif
     * 
     * @return client by ID
     * @throws DAOSysException
     *             Exception database
     */
    public Client getClientData(Integer idOrg, String cif) {
        // Same lookup as getClient, organisation then CIF, but through SEL_CLIENT_DATA; the same
        // null rules apply for no row and for non-SQL failures.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        Object[] parameterValues = new Object[] { idOrg, cif, };

        try {
            stablishConnection();
            statement = buildSQLStatement(dbConnection,
                    XML_SEL_CLIENT_DATA, parameterValues);
            resultSet = statement.executeQuery();

            if (resultSet.first()) {

                ResultSetMetaData metadata = statement.getMetaData();
                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                return (Client) vec.get(0);

            } else {
                return null;
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * Obtener datos de un client de envio por la cuenta del cliente
     * 
     * @param idClientAccount
     * 
     * @return client by ID
     * @throws DAOSysException
     *             Exception database
     */
    public Client getClientSendData(Integer idClientAccount) {
        // Finds the client tied to a client account id through SEL_CLIENTS_ACCOUNT and returns the
        // first match or null.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        Object[] parameterValues = new Object[] { idClientAccount };

        try {
            stablishConnection();
            statement = buildSQLStatement(dbConnection,
                    XML_SEL_CLIENTS_ACCOUNT, parameterValues);
            resultSet = statement.executeQuery();

            if (resultSet.first()) {
                ResultSetMetaData metadata = statement.getMetaData();
                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                return (Client) vec.get(0);

            } else {
                return null;
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * Obtener datos de un client a partir del aceso
     * 
     * @param idcontact
     * 
     * @return client by ID
     * @throws DAOSysException
     *             Exception database
     */
    public Client getClientAccesCD(Integer idcontact) {
        // Finds the client reached from a contact id through SEL_CLIENTS_ACCES_CONTACT and returns
        // the first match or null.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        // The same contact id is bound twice, so the statement has two placeholders that both
        // receive it; changing the statement's placeholder count needs this array to change with
        // it.
        Object[] parameterValues = new Object[] { idcontact, idcontact };

        try {
            stablishConnection();
            statement = buildSQLStatement(dbConnection,
                    XML_SEL_CLIENTS_ACCES_CONTACT, parameterValues);
            resultSet = statement.executeQuery();

            if (resultSet.first()) {

                ResultSetMetaData metadata = statement.getMetaData();
                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                return (Client) vec.get(0);

            } else {
                return null;
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * get Filtered Clients
     * 
     * @param f
     *            FilterDefinition
     * @return
     */
    public Client[] getFilteredClients(FilterDefinition f) {
        // Runs GET_FILTERED_CLIENTS through the inherited getDirectRecords, which takes a
        // FilterDefinition instead of positional parameters. On any exception it prints the trace
        // and returns null, not an empty array, so callers must check for null.
        Client[] clientes = null;
        Vector vecClients = null;

        try {
            vecClients = super.getDirectRecords(XML_GET_FILTERED_CLIENTS, f,
                    Client.class.getName());

            // Sized from the Vector and filled by toArray; a null Vector from getDirectRecords
            // would throw here and end in the null return.
            clientes = new Client[vecClients.size()];
            vecClients.toArray(clientes);

            return clientes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get Filtered Accounts
     * 
     * @param f
     *            FilterDefinition
     * @return
     */
    public Client[] getFilteredAccounts(FilterDefinition f) {
        // Same flow as getFilteredClients with GET_FILTERED_ACCOUNTS; rows are still mapped into
        // Client objects, and any failure returns null.
        Client[] clientes = null;
        Vector vecClients = null;

        try {
            vecClients = super.getDirectRecords(XML_GET_FILTERED_ACCOUNTS, f,
                    Client.class.getName());

            clientes = new Client[vecClients.size()];
            vecClients.toArray(clientes);

            return clientes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Obtener lista de clientes con un users asignado
     * 
     * @param idOrg
     *            id de la organizacion
     * @return
     */
    public Client[] getAccesClients(Integer idOrg) {
        // Lists clients of an organisation through SEL_ACC_CLIENTS; an empty array comes back both
        // for no rows and for non-SQL failures, while SQLException is rethrown.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        Object[] parameterValues = { idOrg };

        try {
            stablishConnection();
            statement = buildSQLStatement(dbConnection,
                    XML_SEL_ACC_CLIENTS, parameterValues);

            resultSet = statement.executeQuery();

            if (resultSet.first()) {
                ResultSetMetaData metadata = statement.getMetaData();

                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                Client[] clientes = new Client[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    clientes[i] = (Client) vec.get(i);
                }
                return clientes;
            } else {
                return new Client[0];
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return new Client[0];
    }

    /**
     * 
     * @param cif
     *            client cif
     * @param idOrg
     *            id org
     * @return
     * @throws DAOSysException
     */
    public boolean deleteClient(String cif, Integer idOrg) {
        // Runs DEL_CLIENT for one CIF in one organisation. The return value only says the
        // statement ran without error: true even if no row matched, false after a non-SQL failure,
        // and an exception for SQLException.
        PreparedStatement statement = null;

        boolean rtn = false;

        // Bound as cif then idOrg, so DEL_CLIENT must expect the CIF first.
        Object[] parameterValues = { cif, idOrg };

        try {
            stablishConnection();
            statement = buildSQLStatement(dbConnection, XML_DEL_CLIENT,
                    parameterValues);
            // Neither the result flag nor the update count is read, so deleting a missing client
            // still sets rtn to true.
            statement.execute();

            rtn = true;
        } catch (SQLException exception) {
            rtn = false;

            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            rtn = false;
        } finally {
            // The cast fixes the third argument's type so the call resolves to the closeAll
            // variant taking a ResultSet.
            closeAll(dbConnection, statement, (ResultSet) null);
        }

        return rtn;
    }

    /**
     * Se inserta un nuevo cliente con m sincronizados
     * 
     * @param cli
     *            : xml del objeto
     * @return
     * @throws DAOSysException
     *             Exception database
     */
    public Client insertRecordSync(Client cli) throws DAOSysException {
        // Inserts with INS_RECORD_SYNC, appending three values after the base array: fechaBaja,
        // UID and status. With n base values the statement receives n + 3, so its placeholder
        // count must match.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Object[] parameterValues;
        ArrayList tempdyn = null;

        try {
            stablishConnection();

            // Prepare the query using the cust specific
            parameterValues = cli.getParameterValues();
            tempdyn = new ArrayList();
            for (int i = 0; i < parameterValues.length; i++) {
                tempdyn.add(parameterValues[i]);
            }
            tempdyn.add(cli.getFechaBaja());
            // Uses getUID, not getGuid, which the guid update statements bind.
            tempdyn.add(cli.getUID());
            tempdyn.add(cli.getStatus());

            parameterValues = tempdyn.toArray();

            statement = buildSQLStatement(dbConnection,
                    XML_INS_RECORD_SYNC, parameterValues);
            // As in the other inserts, the client is returned unchanged and nothing produced by
            // the database is read back.
            statement.execute();

        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return cli; // Client ya viene con los datos correctos del objeto
        // insertado
    }

    /**
     * Se inserta un nuevo cliente con m sincronizados
     * 
     * @param cli
     *            : xml del objeto
     * @return
     * @throws DAOSysException
     *             Exception database
     */
    public Client insertRecordSync2(Client cli) throws DAOSysException {
        // Same values and order as insertRecordSync (base values, then fechaBaja, UID, status) but
        // run with INS_RECORD_SYNC2; insertRecord and insertRecordFW call it when the table has a
        // guid column.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Object[] parameterValues;
        ArrayList tempdyn = null;

        try {
            stablishConnection();

            // Prepare the query using the cust specific
            parameterValues = cli.getParameterValues();
            tempdyn = new ArrayList();
            for (int i = 0; i < parameterValues.length; i++) {
                tempdyn.add(parameterValues[i]);
            }
            tempdyn.add(cli.getFechaBaja());
            tempdyn.add(cli.getUID());
            tempdyn.add(cli.getStatus());

            parameterValues = tempdyn.toArray();

            statement = buildSQLStatement(dbConnection,
                    XML_INS_RECORD_SYNC2, parameterValues);

            statement.execute();

        } catch (SQLException exception) {
            // Its SQLException message prefix is "SQLException :  " with extra spaces, which
            // differs from most other methods.
            throw new DAOSysException("SQLException :  "
                    + exception.getMessage());
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return cli; // Client ya viene con los datos correctos del objeto
        // insertado
    }

    /**
     * Se inserta un nuevo cliente con m sincronizados, incluyendo el idioma
     * 
     * @param cli
     *            : xml del objeto
     * @return
     * @throws DAOSysException
     *             Exception database
     */
    public Client insertRecordSync2WithLang(Client cli)
            throws DAOSysException {
        // Used by insertRecord when the table has a language column; it runs
        // INS_RECORD_SYNC2_WITH_LANG.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Object[] parameterValues;
        ArrayList tempdyn = null;

        try {
            stablishConnection();

            // Prepare the query using the cust specific
            parameterValues = cli.getParameterValues();
            tempdyn = new ArrayList();
            for (int i = 0; i < parameterValues.length; i++) {
                tempdyn.add(parameterValues[i]);
            }
            // Language comes before fechaBaja, UID and status, so with n base values the statement
            // receives n + 4 values, and language is at position n + 1.
            tempdyn.add(cli.getLanguage());
            tempdyn.add(cli.getFechaBaja());
            tempdyn.add(cli.getUID());
            tempdyn.add(cli.getStatus());

            parameterValues = tempdyn.toArray();

            statement = buildSQLStatement(dbConnection,
                    XML_INS_RECORD_SYNC2_WITH_LANG, parameterValues);

            statement.execute();

        } catch (SQLException exception) {
            throw new DAOSysException("SQLException :  "
                    + exception.getMessage());
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return cli; // Client ya viene con los datos correctos del objeto
        // insertado
    }

    /**
     * Actualizar datos de un cliente sin el CIF
     * 
     * @param cli
     *            client
     * @return
     * @throws DAOSysException
     *             Exception database
     */
    public Client updateRecordSync(Client cli) throws DAOSysException {
        // Updates through UPD_RECORD_SYNC and returns the object it received.
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();

            // Preparar la query con los datos especificos de client

            Object[] parameterValues = { cli.getIdSendAdd(),
                    cli.getIdUserType(), cli.getIdPay(),
                    cli.getIdSendData(), cli.getTipoCliente(),
                    cli.getIdContact(), cli.getIdAddress(),
                    cli.getName(), cli.getVenc(),
                    cli.getPayDay(), cli.getVideo(),
                    cli.getFtCon(), cli.getFtDate(), cli.getFtAct(),
                    cli.getFechaBaja(), cli.getUID(), cli.getStatus(),
                    cli.getIdOrg(), cli.getCif() };

            statement = buildSQLStatement(dbConnection,
                    XML_UPD_RECORD_SYNC, parameterValues);
            statement.execute();

        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("Exception: " + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }

        return cli; // Client ya viene con los datos correctos del objeto
        // insertado
    }

    /**
     * Obtener los datos de los clientes para sincronizar con los M
     * 
     * @return all clients sync
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getClientsDataSync(Integer idOrg) {
        // Lists client data of an organisation through SEL_CLIENTS_DATA_SYNC; a zero-length array
        // for no rows or non-SQL failures, DAOSysException for SQLException.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        Object[] parameterValues = { idOrg };

        try {
            stablishConnection();

            statement = buildSQLStatement(dbConnection,
                    XML_SEL_CLIENT_DATA_SYNC, parameterValues);

            resultSet = statement.executeQuery();

            if (resultSet.first()) {

                ResultSetMetaData metadata = statement.getMetaData();

                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                Client[] clientes = new Client[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    clientes[i] = (Client) vec.get(i);
                }
                return clientes;
            } else {
                return new Client[0];
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
        return new Client[0];
    }

    /**
     * Same flow as getClientsDataSync but with the statement identified as
     * SEL_CLIENTS_DATA_SYNC_GESTION.
     */
    public Client[] getClientsDataSyncFG(Integer idOrg) {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        Object[] parameterValues = { idOrg };

        try {
            stablishConnection();

            statement = buildSQLStatement(dbConnection,
                    XML_SEL_CLIENT_DATA_SYNC_GESTION, parameterValues);

            resultSet = statement.executeQuery();

            if (resultSet.first()) {

                ResultSetMetaData metadata = statement.getMetaData();

                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                Client[] clientes = new Client[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    clientes[i] = (Client) vec.get(i);
                }
                return clientes;
            } else {
                return new Client[0];
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
        return new Client[0];
    }

    /**
     * Obtener los datos de los conractos para sincronizar con los M
     * 
     * @return all clients sync
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getClientsDataToSync(Integer idOrg) {
        // Lists an organisation's clients through SEL_CLIENTS_DATA_TO_SYNC; same empty-array and
        // exception rules as getClientsDataSync.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        // The second and third values are the fixed strings "N" and "E"; callers cannot change
        // them, and the statement must take them after idOrg.
        Object[] parameterValues = { idOrg, "N", "E" };

        try {
            stablishConnection();

            statement = buildSQLStatement(dbConnection,
                    XML_SEL_CLIENT_DATA_TO_SYNC, parameterValues);

            resultSet = statement.executeQuery();

            if (resultSet.first()) {

                ResultSetMetaData metadata = statement.getMetaData();

                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                Client[] clientes = new Client[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    clientes[i] = (Client) vec.get(i);
                }
                return clientes;
            } else {
                return new Client[0];
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
        return new Client[0];
    }

    /**
     * Obtener un client by CIF
     * 
     * @param cif
     *            idOrg, cif
     * @return client
     * @throws DAOSysException
     *             Exception database
     */
    public Client getClientSync(Integer idOrg, String cif) {
        // Returns the first client for an organisation and CIF from SEL_CLIENT_SYNC, or null for
        // no row and for non-SQL failures.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Vector vec;

        Object[] parameterValues = new Object[] { idOrg, cif, };

        try {
            stablishConnection();
            statement = buildSQLStatement(dbConnection,
                    XML_SEL_CLIENT_SYNC, parameterValues);
            resultSet = statement.executeQuery();

            if (resultSet.first()) {

                ResultSetMetaData metadata = statement.getMetaData();
                vec = getRecords(resultSet, metadata,
                        Client.class.getName());

                Client cli = (Client) vec.get(0);

                return cli;

            } else {
                return null;
            }
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * Borrar lógicamente los client
     * 
     * @return true if the deletion was executed
     * @throws DAOSysException
     *             Exception database
     */
    public boolean deleteClientSync(Integer idOrg) {
        // Runs DEL_CLIENT_SYNC with only the organisation and the fixed string "D"; no client
        // identifier is passed. Returns true once the statement runs, whatever the row count.
        PreparedStatement statement = null;

        boolean rtn = false;

        Object[] parameterValues = { idOrg, "D" };

        try {
            stablishConnection();
            statement = buildSQLStatement(dbConnection,
                    XML_DEL_CLIENT_SYNC, parameterValues);
            statement.execute();

            rtn = true;
        } catch (SQLException exception) {
            rtn = false;

            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            rtn = false;
        } finally {
            closeAll(dbConnection, statement, (ResultSet) null);
        }

        return rtn;
    }

    /**
     * Borrar lógicamente los client by guid
     * 
     * @return true if the deletion was executed
     * @throws DAOSysException
     *             Exception database
     */
    public boolean deleteClientGuid(String guid, Integer idOrg) {
        // Runs DEL_CLIENT_GUID for one guid in one organisation, bound guid first then idOrg; true
        // means the statement ran, false follows a non-SQL failure, and SQLException is rethrown.
        PreparedStatement statement = null;

        boolean rtn = false;

        Object[] parameterValues = { guid, idOrg };

        try {
            stablishConnection();
            statement = buildSQLStatement(dbConnection,
                    XML_DEL_CLIENT_GUID, parameterValues);
            statement.execute();

            rtn = true;
        } catch (SQLException exception) {
            rtn = false;

            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            rtn = false;
        } finally {
            closeAll(dbConnection, statement, (ResultSet) null);
        }

        return rtn;
    }

    /**
     * 
     * @return all clients
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getAllClientsCIF_IDTYPE() throws DAOSysException {
        // Lists every client through GET_ALL_CIF_IDTYPE_CLIENTS with no parameter, using the
        // private two-argument getPageRecords.
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        Object[] parameterValues = new Object[] {};

        try {

            Client[] invs = getPageRecords(XML_GET_ALL_CLIENT_CIF_IDTYPE,
                    parameterValues);

            return invs;
        } catch (Exception exception) {
            // A DAOSysException from getPageRecords is wrapped again, so its message carries the
            // "SQLException: " prefix twice.
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * 
     * @return all crms clients
     * @throws DAOSysException
     *             Exception database
     */
    public Client[] getAllCrmClients() throws DAOSysException {
        // Lists rows of GET_ALL_CRMS with no parameter, mapped into Client objects by the private
        // getPageRecords.
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        Object[] parameterValues = new Object[] {};

        try {

            Client[] invs = getPageRecords(XML_GET_ALL_CRMS, parameterValues);

            return invs;
        } catch (Exception exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * Obtener una lista (paginada) de objetos Client
     * 
     * @param idMethod
     *            (XML Identificador del m)
     * @param parameterValues
     *            parameter values
     * @return Client[] arrays list of Client
     * @exception DAOSysException
     *                Database exception.
     */
    private Client[] getPageRecords(String idMethod, Object[] parameterValues)
            throws DAOSysException {
        // Private helper used by the methods that take no organisation: it opens the connection,
        // runs the statement, maps every row into Client objects and closes in finally. Unlike the
        // single-record methods it does not call first(), so an empty result simply gives a
        // zero-length array.
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();

            statement = buildSQLStatement(dbConnection, idMethod,
                    parameterValues);

            resultSet = statement.executeQuery();
            // Metadata from the prepared statement is what getRecords uses to map columns onto
            // Client.
            ResultSetMetaData metadata = statement.getMetaData();

            Vector vecDocuments = super.getRecords(resultSet, metadata,
                    Client.class.getName());
            Client[] invs = new Client[vecDocuments.size()];
            vecDocuments.toArray(invs);

            return invs;
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: "
                    + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * Obtener unicamente un cliente insertado anteriormente por appcrm exact al
     * cliente
     * 
     * @param idcontact
     * @return Client
     * @exception DAOSysException
     *                Database exception.
     */
    public Client getClientByIdcontact2(Integer idcontact)
            throws DAOSysException {
        // Returns the first client from GET_CLIENT_BY_IDCONTACT2 for a contact id, or null for no
        // row and for non-SQL failures; SQLException becomes DAOSysException.
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Object[] parameterValues = null;

        Client client = null;

        Vector vec;

        try {
            parameterValues = new Object[] { idcontact };

            stablishConnection();

            statement = buildSQLStatement(dbConnection,
                    XML_GET_CLIENT_BY_IDCONTACT2, parameterValues);

            resultSet = statement.executeQuery();

            if (resultSet.first()) {
                // Metadata is fetched inline from the statement; otherwise it follows the same
                // first-row-only mapping as getClient.
                vec = getRecords(resultSet, statement.getMetaData(),
                        Client.class.getName());

                client = (Client) vec.get(0);

                return client;
            } else {
                return null;
            }
        } catch (SQLException sqlException) {
            throw new DAOSysException("SQLException: "
                    + sqlException.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeAll(dbConnection, statement, resultSet);
            parameterValues = null;
        }
    }

}
