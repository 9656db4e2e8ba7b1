package com.valnomex.esigna.admin.data.tablespace.contact;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.util.UniqueId;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Objeto de acceso a datos para la gestión de objetos "Contact".<br>
 * Hereda de la clase daoGeneric para conseguir una implementación por defecto de todos
 * los métodos básicos.<br>
 * Especializa la clase su funcionalidad con la ejecución de sentencias Sql mediante PreparedStatement;
 * con Sql parametrizadas contenidas en el fichero xml (Contact.xml).<br>
 */
public class ContactDAOGeneric extends daoGeneric
{

    /*******************************************************************************
     * ATRIBUTOS ESTÁTICOS DE LA CLASE
     ******************************************************************************/
    //Objeto para el tratamiento de traza
    protected static LogToolbox log = LogToolbox.createLogInstance();

    /*******************************************************************************
     * Identificadores de las sql para acceso a datos.
     ******************************************************************************/
    private static final String XML_INS_RECORD = "INS_RECORD"; //Sql de insercion de registro sobre "Contact".
    /**
     * Each value is a key for a statement loaded from Contact.xml. The string value, not the
     * constant name, must match the key in that file.
     */
    private static final String XML_INS_RECORD_CRM = "INS_RECORD_CRM"; //Sql de insercion de registro sobre "Contact" con invoice y catalogoprod.
    private static final String XML_UPD_RECORD = "UPD_RECORD"; //Sql de actualización de registro sobre "Contact".	
    private static final String XML_UPD_FECBAJA = "UPD_FECBAJA"; //Sql de actualización de la fecha de baja en contactos
    private static final String XML_DEL_RECORD = "DEL_RECORD"; //Sql de borrado de registro sobre "Contact".
    private static final String XML_SEL_CON = "SEL_CON";	//Sql de seleccion de registro de "Contact".
    private static final String XML_INS_RECORD_SYNC = "INS_RECORD_SYNC";  //Sql de insercion de registro de "Contact" desde datos sync.
    private static final String XML_UPD_RECORD_SYNC = "UPD_RECORD_SYNC";  //Sql de actualización de registro sobre "Contact" para datos Sync.
    private static final String XML_DEL_CONTACT_SYNC = "DEL_CONTACT_SYNC";  //Sql de borrado de registro de "Contact" para sync.
    /**
     * The key here is "SEL_CONTACT_TO_SYNC", which differs from the constant's own name.
     */
    private static final String XML_SEL_CONTACT_DATA_TO_SYNC = "SEL_CONTACT_TO_SYNC"; //Sql de obtención de registros pendientes de sync
    private static final String XML_GET_CONTACT_BY_GUID = "GET_CONTACT_BY_GUID";  //Sql de obtención registros por guid
    private static final String XML_GET_CONTACT_NIF_BY_GUID = "GET_CONTACT_NIF_BY_GUID";  //Sql de obtención del NIF de registros por guid
    private static final String XML_GET_CONTACT_BY_ORG = "GET_CONTACT_BY_ORG";  //Sql de obtención registros para la organización
    private static final String XML_GET_CONTACT_BY_EMAIL = "GET_CONTACT_BY_EMAIL";  //Sql de obtención registros para el email
    private static final String XML_GET_FILTERED_CONTACTS = "GET_FILTERED_CONTACTS";  //Sql de obtención registros filtrados
    private static final String XML_GET_CONTACT_BY_NIF = "GET_CONTACT_BY_NIF";  //Sql de obtención registros para el NIF
    private static final String XML_GET_CONTACT_BY_ID = "GET_CONTACT_BY_ID";  //Sql de obtención registros
    private static final String XML_GET_CONTACT_WITH_EMAIL = "GET_CONTACT_WITH_EMAIL";  //Sql de obtención registros con email
    private static final String XML_UPD_RECORD_GUID = "UPD_RECORD_GUID";  //Sql de actualización de registro sobre "Contact" con el Guid.
    private static final String XML_GET_CONTACT_BY_GUID_EMAIL = "GET_CONTACT_BY_GUID_EMAIL";


    /*******************************************************************************
     * Datos de la clase
     ******************************************************************************/

    /**
     * Nombre de la tabla.
     */
    private static final String TABLE_NAME = "Contact";
    private static final String XML_GET_CONTACT_CRM = "GET_CONTACT_CRM";
    private static final String XML_GET_CONTACT_GRP = "GET_CONTACT_GRP";
    private static final String XML_GET_NON_CONTACT_GRP = "GET_NON_CONTACT_GRP";
    /** Sql de actualización de registro de "Contact" */
    private static final String XML_FW_UPD_RECORD = "UPD_FW_RECORD";


    /*******************************************************************************
     * Constructores
     ******************************************************************************/

    /**
     * Constructor general.
     *
     * @param pDatabase DataBase
     * @throws DAOSysException si falla la carga de las sentencias
     */
    public ContactDAOGeneric(final String pDatabase) throws DAOSysException {
        try {
            // The relative name resolves against this class's package, so Contact.xml must sit
            // beside ContactDAOGeneric on the classpath. If it is absent, getResourceAsStream
            // returns null and that null is passed on to loadSQLStatements.
            final InputStream is = ContactDAOGeneric.class.
                    getResourceAsStream(TABLE_NAME + ".xml");
            super.mDatabase = pDatabase;
            super.loadSQLStatements(is);

        } catch (final Exception exception) {

            log.errorWithTrace(ContactDAOGeneric.class.getName(), exception);
            // Every failure, checked or not, ends as DAOSysException carrying only the original
            // message; the stack trace goes to the log alone.
            throw new DAOSysException(exception.getMessage());
        }
    }


    /*******************************************************************************
     * Metodos de acceso a base de datos
     ******************************************************************************/


    /**
     * Inserta un registro de Contact en la DB
     *
     * @param con Objeto Contact a insertar
     * @return Objeto Contact Insertado, con el valor del Id generado
     * @throws DAOSysException Excepcion
     */
    public Contact insertRecord(Contact con) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {

            // stablishConnection sets the dbConnection field that every method shares. The finally
            // block passes that same field to closeAll on every exit path, including when
            // DAOSysException is thrown.
            this.stablishConnection();

            //Genero un nuevo identificador de Contact.

            con.setFieldValue("idcontact", this.getMAXRecord());

            //Obtenemos los valores para los parámetros de la query.
            Object[] parameterValues = con.getParameterValues();

            //Dependiendo de la llamada se inserta uno u otro registro.
            if (con.getInvoice() == null && con.getCatalogo() == null) {
                //Construimos la sentencia
                statement = buildSQLStatement(this.dbConnection, XML_INS_RECORD, parameterValues);
                //Ejecutamos la sentencia
                statement.execute();
            } else {
                // insertRecordCrm generates another idcontact and overwrites the one set above, so
                // the returned contact carries the id it actually generated. It also calls
                // stablishConnection and closeAll itself. The finally below then passes
                // this.dbConnection to closeAll again, with a statement that is still null in this
                // branch.
                con = this.insertRecordCrm(con);
            }
        } catch (final SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            // Any other exception is logged and rethrown as DAOSysException, so the caller never
            // sees a failed insert as a successful one.
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, resultSet);
        }

        return con;
    }

    /**
     * Inserta un registro de Contact en la DB con el Id que ya trae
     *
     * @param con Objeto Contact a insertar
     * @return Objeto Contact Insertado
     * @throws DAOSysException Excepcion
     */
    public Contact insertRecordCG(Contact con) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {

            this.stablishConnection();

            //Obtenemos los valores para los parámetros de la query.
            Object[] parameterValues = con.getParameterValues();

            //Dependiendo de la llamada se inserta uno u otro registro.
            if (con.getInvoice() == null && con.getCatalogo() == null) {
                //Construimos la sentencia
                statement = buildSQLStatement(this.dbConnection, XML_INS_RECORD, parameterValues);
                //Ejecutamos la sentencia
                statement.execute();
            } else {
                // In this branch invoice and catalogo are appended and the id the contact brought
                // is kept.
                final Object[] crmValues = new Object[parameterValues.length + 2];
                System.arraycopy(parameterValues, 0, crmValues, 0, parameterValues.length);
                crmValues[parameterValues.length] = con.getInvoice();
                crmValues[parameterValues.length + 1] = con.getCatalogo();
                statement = buildSQLStatement(this.dbConnection, XML_INS_RECORD_CRM, crmValues);
                statement.execute();
            }
        } catch (final SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, resultSet);
        }

        return con;
    }


    /**
     * Inserta un registro de Contact en la DB
     *
     * @param con Objeto Contact a insertar
     * @return Objeto Contact Insertado, con el valor del Id generado
     * @throws DAOSysException Excepcion
     */
    public Contact insertRecordCrm(Contact con) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        ArrayList tempdyn = null;

        try {

            this.stablishConnection();

            //Genero un nuevo identificador de Contact.
            con.setFieldValue("idcontact", this.getMAXRecord());

            //Obtenemos los valores para los parámetros de la query.
            Object[] parameterValues = con.getParameterValues();

            //Creamos un arraylist dinámico para añadir los parametros del objeto contact y completar
            //la sentencia sql con el campo invoice y catalogoprod
            tempdyn = new ArrayList();

            // The copy is needed because the parameter array has a fixed length; the list allows
            // the two extra values to be appended.
            for (int i = 0; i < parameterValues.length; i++) {
                tempdyn.add(parameterValues[i]);
            }

            // invoice and catalogo are appended after the contact's own parameters, so they fill
            // the last two placeholders of INS_RECORD_CRM in that order. insertRecord routes here
            // when at least one of them is non-null, so the other may be null.
            tempdyn.add(con.getInvoice());
            tempdyn.add(con.getCatalogo());
            // The resulting Object[] is two elements longer than the one returned by
            // getParameterValues.
            parameterValues = tempdyn.toArray();

            //Construimos la sentencia
            statement = buildSQLStatement(this.dbConnection, XML_INS_RECORD_CRM, parameterValues);

            //Ejecutamos la sentencia
            statement.execute();


        } catch (final SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, resultSet);
        }

        return con;
    }


    /**
     * Actualiza un registro de Contact en la DB
     *
     * @param con Objeto Contact a actualizar
     * @return Objeto contact actualizado en la DB
     * @throws DAOSysException Excepcion
     */
    public Contact updateRecord(Contact con) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            this.stablishConnection();

            //Obtenemos los valores para los parámetros de la query.
            Object[] parameterValues = new Object[15];

            // Each array position is the placeholder position in UPD_RECORD: fifteen values, with
            // the id last. Adding or reordering a column means changing this array and the
            // statement in Contact.xml together.
            parameterValues[0] = con.getNamecontact();
            parameterValues[1] = con.getCargo();
            parameterValues[2] = con.getDep();
            parameterValues[3] = con.getTel();
            parameterValues[4] = con.getExt();
            parameterValues[5] = con.getMob();
            parameterValues[6] = con.getMobperson();
            parameterValues[7] = con.getFax();
            parameterValues[8] = con.getEmail();
            parameterValues[9] = con.getWeb();
            parameterValues[10] = con.getObservation();
            parameterValues[11] = con.getNif();
            parameterValues[12] = con.getInvoice();
            parameterValues[13] = con.getCatalogo();
            parameterValues[14] = con.getId();

            //Construimos la sentencia
            statement = buildSQLStatement(this.dbConnection, XML_UPD_RECORD, parameterValues);

            //Ejecutamos la sentencia
            statement.execute();
        } catch (final SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, resultSet);
        }

        return con;
    }
    /**
     * Actualiza un registro de Contact en la DB (FW)
     *
     * @param con Objeto Contact a actualizar
     * @return Objeto contact actualizado en la DB
     * @throws DAOSysException Excepcion
     */
    public Contact updateRecordFW(Contact con) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            this.stablishConnection();

            //Obtenemos los valores para los parámetros de la query.
            Object[] parameterValues = new Object[14];

            // Same layout as updateRecord but without catalogo: fourteen values, with invoice at
            // 12 and the id at 13, for UPD_FW_RECORD.
            parameterValues[0] = con.getNamecontact();
            parameterValues[1] = con.getCargo();
            parameterValues[2] = con.getDep();
            parameterValues[3] = con.getTel();
            parameterValues[4] = con.getExt();
            parameterValues[5] = con.getMob();
            parameterValues[6] = con.getMobperson();
            parameterValues[7] = con.getFax();
            parameterValues[8] = con.getEmail();
            parameterValues[9] = con.getWeb();
            parameterValues[10] = con.getObservation();
            parameterValues[11] = con.getNif();
            parameterValues[12] = con.getInvoice();
            parameterValues[13] = con.getId();

            //Construimos la sentencia
            statement = buildSQLStatement(this.dbConnection, XML_FW_UPD_RECORD, parameterValues);

            //Ejecutamos la sentencia
            statement.execute();
        } catch (final SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, resultSet);
        }

        return con;
    }


    /**
     * Actualiza la fecha de baja de un registro de Contact en la DB
     *
     * @param con Objeto Contact a actualizar
     * @return Objeto contact actualizado en la DB
     * @throws DAOSysException Excepcion
     */
    public Contact updateFecBaja(Contact con) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            this.stablishConnection();

            //Obtenemos los valores para los parámetros de la query.
            Object[] parameterValues = new Object[2];

            // Only getFechaBaja and the id are bound; this update ignores every other field of the
            // contact.
            parameterValues[0] = con.getFechaBaja();
            parameterValues[1] = con.getId();

            //Construimos la sentencia
            statement = buildSQLStatement(this.dbConnection, XML_UPD_FECBAJA, parameterValues);

            //Ejecutamos la sentencia
            statement.execute();
        } catch (final SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, resultSet);
        }

        return con;
    }

    /**
     * Actualiza un registro de Contact en la DB
     *
     * @param con Objeto Contact a actualizar
     * @return Objeto contact actualizado en la DB
     * @throws DAOSysException Excepcion
     */
    public Contact updateRecordGuid(Contact con) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            this.stablishConnection();

            //Obtenemos los valores para los parámetros de la query.
            Object[] parameterValues = new Object[14];

            // This layout leaves out mobperson and observation and adds UID and IdAccion before
            // invoice, with the id still last. updateRecordSync binds these same fourteen values
            // in the same order to a different statement.
            parameterValues[0] = con.getNamecontact();
            parameterValues[1] = con.getCargo();
            parameterValues[2] = con.getDep();
            parameterValues[3] = con.getTel();
            parameterValues[4] = con.getExt();
            parameterValues[5] = con.getMob();
            parameterValues[6] = con.getFax();
            parameterValues[7] = con.getEmail();
            parameterValues[8] = con.getWeb();
            parameterValues[9] = con.getNif();
            parameterValues[10] = con.getUID();
            parameterValues[11] = con.getIdAccion();
            parameterValues[12] = con.getInvoice();
            parameterValues[13] = con.getId();

            //Construimos la sentencia
            statement = buildSQLStatement(this.dbConnection, XML_UPD_RECORD_GUID, parameterValues);

            //Ejecutamos la sentencia
            statement.execute();
        } catch (final SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, resultSet);
        }

        return con;
    }


    /**
     * Genera un nuevo identificador de registro a partir de UniqueId
     *
     * @return Identificador en Integer
     */
    private Integer getMAXRecord() {
        // Builds the id from characters 2 to 10 (nine characters) of the decimal text of
        // UniqueId.getUniqueId2(). For example, the text "12345678901234" gives the slice
        // "345678901" and the id 345678901. Nine digits always fit in an Integer, whose maximum is
        // 2147483647, and any leading zeros in the slice are dropped by the parse.
        try {
            // If the text has fewer than 11 characters, substring throws
            // StringIndexOutOfBoundsException. A non-digit inside the slice makes the Integer
            // parse throw NumberFormatException. Both come out as DAOSysException.
            return new Integer(String.valueOf(
                    UniqueId.getUniqueId2()).substring(2, 11));

        } catch (final Exception exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());

        }
    }


    /**
     * Obtiene el contacto con ese id
     *
     * @param idCon ID del contact
     * @return Contact encontrado o null si no existe
     */
    public Contact getContact(final Integer idCon) {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        final Object[] parameterValues = new Object[1];
        parameterValues[0] = idCon;

        try {
            this.stablishConnection();

            // Creo las sentencias
            statement = buildSQLStatement(this.dbConnection, XML_SEL_CON, parameterValues);

            //Ejecuto la sentencia
            resultSet = statement.executeQuery();

            // first() moves to the first row and returns false on an empty result. JDBC allows it
            // only on a result set that is not forward-only; on a forward-only one the driver
            // throws SQLException, which surfaces here as DAOSysException.
            if (resultSet.first()) {

                final Vector vec = getRecords(resultSet, statement.getMetaData(), Contact.class.getName());
                // Only the first record is returned; any further rows that match the id are
                // discarded.
                return (Contact) vec.get(0);
            } else {
                return null;
            }
        } catch (final SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, resultSet);
        }
    }


    /**
     * Borra el contacto que pasamos por parámetro
     *
     * @param idContact Contact
     * @return true si se ha borrado
     */
    public boolean deleteContact(final Integer idContact) {
        PreparedStatement statement = null;
        final Object[] parameterValues = new Object[1];
        parameterValues[0] = idContact;
        boolean rtn;

        try {
            this.stablishConnection();

            //Construimos la sentencia
            statement = buildSQLStatement(this.dbConnection, XML_DEL_RECORD, parameterValues);
            //Ejecutamos la sentencia
            statement.execute();
            // True even when no contact had that id, because the affected-row count is not
            // checked.
            rtn = true;
        } catch (final SQLException exception) {
            rtn = false;
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            rtn = false;
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, null);
        }

        return rtn;
    }


    /**
     * Inserta un registro de Contact en la DB
     *
     * @param con Objeto Contact a insertar
     * @return Objeto Contact Insertado, con el valor del Id generado
     * @throws DAOSysException Excepcion
     */
    public Contact insertRecordSync(Contact con) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;


        try {
            this.stablishConnection();

            //Genero un nuevo identificador de Contact.
            con.setFieldValue("idcontact", this.getMAXRecord());

            //Obtenemos los valores para los parámetros de la query.
            Object[] parameterValues = new Object[14];

            // Here the id comes first rather than last, and it is the new value just assigned from
            // getMAXRecord. mobperson, observation, invoice and catalogo are not bound by this
            // insert.
            parameterValues[0] = con.getId();
            parameterValues[1] = con.getNamecontact();
            parameterValues[2] = con.getCargo();
            parameterValues[3] = con.getDep();
            parameterValues[4] = con.getTel();
            parameterValues[5] = con.getExt();
            parameterValues[6] = con.getMob();
            parameterValues[7] = con.getFax();
            parameterValues[8] = con.getEmail();
            parameterValues[9] = con.getWeb();
            parameterValues[10] = con.getNif();
            parameterValues[11] = con.getUID();
            parameterValues[12] = con.getIdAccion();
            // The last placeholder is always bound to the constant 1, whatever the contact holds.
            parameterValues[13] = new Integer(1);

            //Construimos la sentencia
            statement = buildSQLStatement(this.dbConnection, XML_INS_RECORD_SYNC, parameterValues);

            //Ejecutamos la sentencia
            statement.execute();


        } catch (final SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, resultSet);
        }

        return con;
    }


    /**
     * Actualiza un registro de Contact en la base de datos
     *
     * @param con Objeto Contact a actualizar
     * @return Objeto Contact actualizado en la base de datos.
     * @throws DAOSysException Excepcion
     */
    public Contact updateRecordSync(Contact con) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            this.stablishConnection();

            //Obtenemos los valores para los parámetros de la query.
            Object[] parameterValues = new Object[14];

            // Same fourteen values in the same order as updateRecordGuid, bound to
            // UPD_RECORD_SYNC.
            parameterValues[0] = con.getNamecontact();
            parameterValues[1] = con.getCargo();
            parameterValues[2] = con.getDep();
            parameterValues[3] = con.getTel();
            parameterValues[4] = con.getExt();
            parameterValues[5] = con.getMob();
            parameterValues[6] = con.getFax();
            parameterValues[7] = con.getEmail();
            parameterValues[8] = con.getWeb();
            parameterValues[9] = con.getNif();
            parameterValues[10] = con.getUID();
            parameterValues[11] = con.getIdAccion();
            parameterValues[12] = con.getInvoice();
            parameterValues[13] = con.getId();

            //Construimos la sentencia
            statement = buildSQLStatement(this.dbConnection, XML_UPD_RECORD_SYNC, parameterValues);

            //Ejecutamos la sentencia
            statement.execute();
        } catch (final SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, resultSet);
        }

        return con;
    }


    /**
     * Obtenemos los contactos que se han insertado/modificado
     *
     * @return array Contact[]
     */
    public Contact[] getContactDataToSync() {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        final Object[] parameterValues = new Object[2];
        // The literals "N" and "E" are always bound as the two parameters of SEL_CONTACT_TO_SYNC;
        // no caller can change them.
        parameterValues[0] = "N";
        parameterValues[1] = "E";

        try {
            this.stablishConnection();

            // Creo las sentencias
            statement = buildSQLStatement(this.dbConnection, XML_SEL_CONTACT_DATA_TO_SYNC, parameterValues);

            //Ejecuto la sentencia
            resultSet = statement.executeQuery();

            if (resultSet.first()) {

                final Vector vec = getRecords(resultSet, statement.getMetaData(), Contact.class.getName());
                final Contact[] cont = new Contact[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    cont[i] = (Contact) vec.get(i);
                }

                return cont;
            } else {
                // An empty result gives a zero-length array, never null.
                return new Contact[0];
            }
        } catch (final SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, resultSet);
        }
    }


    /**
     * Borramos los contactos marcados como borrados para sync
     *
     * @return true si se ha borrado
     */
    public boolean deleteContactDataSync() {
        PreparedStatement statement = null;
        final Object[] parameterValues = new Object[1];
        // "D" is always bound as the only parameter of DEL_CONTACT_SYNC.
        parameterValues[0] = "D";
        boolean rtn;

        try {
            this.stablishConnection();

            //Construimos la sentencia
            statement = buildSQLStatement(this.dbConnection, XML_DEL_CONTACT_SYNC, parameterValues);
            //Ejecutamos la sentencia
            statement.execute();
            // True means the statement ran, not that any row was deleted; the affected-row count
            // is not checked.
            rtn = true;
        } catch (final SQLException exception) {
            rtn = false;
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            rtn = false;
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, null);
        }

        return rtn;
    }


    /**
     * @param guid String
     * @return Contact[]
     */
    public Contact[] getContactByGuid(final String guid) {
        try {
            final Object[] parameterValues = new Object[1];
            parameterValues[0] = guid;
            final Vector vec = getPageRecords(XML_GET_CONTACT_BY_GUID, parameterValues, Contact.class.getName());

            // Sizing the array to vec.size() lets toArray fill it in place, and an empty result
            // gives a zero-length array. An element that is not a Contact makes toArray throw
            // ArrayStoreException, which is wrapped below.
            final Contact[] rtn = new Contact[vec.size()];
            vec.toArray(rtn);

            return rtn;
        } catch (final Exception exception) {
            // This finder prints the stack trace to standard error instead of writing it to log.
            // Every exception, SQL or not, is rethrown as DAOSysException.
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }


    /**
     * Obtiene el NIF de los contactos asociados a un guid
     *
     * @param guid String
     * @return Contact[]
     */
    public Contact[] getContactNifByGuid(final String guid) {
        try {
            final Object[] parameterValues = new Object[1];
            parameterValues[0] = guid;
            final Vector vec = getPageRecords(XML_GET_CONTACT_NIF_BY_GUID, parameterValues, Contact.class.getName());

            final Contact[] rtn = new Contact[vec.size()];
            vec.toArray(rtn);

            return rtn;
        } catch (final Exception exception) {
            // Every exception here is rethrown, so no failure is reported as an empty result.
            log.errorWithTrace(ContactDAOGeneric.class.getName(), exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }


    /**
     * @param NIF String
     * @return Contact[]
     */
    public Contact[] getContactByNIF(final String NIF) {
        try {
            final Object[] parameterValues = new Object[1];
            parameterValues[0] = NIF;
            final Vector vec = getPageRecords(XML_GET_CONTACT_BY_NIF, parameterValues, Contact.class.getName());

            final Contact[] rtn = new Contact[vec.size()];
            vec.toArray(rtn);

            return rtn;
        } catch (final Exception exception) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }


    /**
     * @param idcontact Integer
     * @return Contact[]
     */
    public Contact[] getContactById(final Integer idcontact) {
        try {
            final Object[] parameterValues = new Object[1];
            parameterValues[0] = idcontact;
            final Vector vec = getPageRecords(XML_GET_CONTACT_BY_ID, parameterValues, Contact.class.getName());

            final Contact[] rtn = new Contact[vec.size()];
            vec.toArray(rtn);

            return rtn;
        } catch (final Exception exception) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }


    /**
     * @param idOrg Organization
     * @return Contact[]
     */
    public Contact[] getContactByOrg(final String idOrg) {
        try {
            final Object[] parameterValues = new Object[1];
            parameterValues[0] = idOrg;
            final Vector vec = getPageRecords(XML_GET_CONTACT_BY_ORG, parameterValues, Contact.class.getName());

            final Contact[] rtn = new Contact[vec.size()];
            vec.toArray(rtn);

            return rtn;
        } catch (final Exception exception) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }


    /**
     * @param email Contact
     * @return Contact[]
     */
    public Contact[] getContactByEmail(final String email) {
        try {
            final Object[] parameterValues = new Object[1];
            parameterValues[0] = email;
            final Vector vec = getPageRecords(XML_GET_CONTACT_BY_EMAIL, parameterValues, Contact.class.getName());

            final Contact[] rtn = new Contact[vec.size()];
            vec.toArray(rtn);

            return rtn;
        } catch (final Exception exception) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }


    /**
     * Obtiene los contactos con email de la organización.
     *
     * @param idOrg Organization
     * @return Contact[]
     */
    public Contact[] getContactWithEmail(final String idOrg) {
        try {
            final Object[] parameterValues = new Object[1];
            parameterValues[0] = idOrg;
            final Vector vec = getPageRecords(XML_GET_CONTACT_WITH_EMAIL, parameterValues, Contact.class.getName());

            final Contact[] rtn = new Contact[vec.size()];
            vec.toArray(rtn);

            return rtn;
        } catch (final Exception exception) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }


    /**
     * @param f filterDefinition
     * @return Contact[]
     */
    public Contact[] getFilteredContacts(final FilterDefinition f) {
        // Both locals stay null when getDirectRecords fails, which is why the catch returns null.
        Contact[] contacts = null;
        Vector vecContacts = null;
        try {
            vecContacts = super.getDirectRecords(XML_GET_FILTERED_CONTACTS, f, Contact.class.getName());
            contacts = new Contact[vecContacts.size()];
            vecContacts.toArray(contacts);
            return contacts;

        } catch (final Exception e) {
            // Unlike the other finders, any failure here returns null instead of throwing. Callers
            // must check for null as well as for an empty array.
            log.errorWithTrace(ContactDAOGeneric.class.getName(), e);
            return null;
        }
    }

    /**
     * Returns the contacts selected by GET_CONTACT_CRM, with no parameter values bound. An empty
     * result gives a zero-length array, and any failure is rethrown as DAOSysException.
     */
    public Contact[] getContactCRM() throws DAOSysException {
        try {
            final Vector contactos = super.getPageRecords(XML_GET_CONTACT_CRM, null, Contact.class.getName());
            final Contact[] rtn = new Contact[contactos.size()];
            contactos.toArray(rtn);

            return rtn;
        } catch (final Exception exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    /**
     * Returns the contacts selected by GET_CONTACT_GRP for a project and a crm contact. Any
     * failure is rethrown as DAOSysException, and an empty result gives a zero-length array.
     */
    public Contact[] getContactsOfGroup(final String idproject, final String idcrmcontact) {
        try {
            final Object[] parameterValues = new Object[2];
            // idcrmcontact is bound first and idproject second, which is the reverse of the
            // method's argument order. The placeholders of GET_CONTACT_GRP must follow this
            // binding order, not the signature.
            parameterValues[0] = idcrmcontact;
            parameterValues[1] = idproject;
            final Vector contactos = super.getPageRecords(XML_GET_CONTACT_GRP, parameterValues, Contact.class.getName());
            final Contact[] rtn = new Contact[contactos.size()];
            contactos.toArray(rtn);

            return rtn;
        } catch (final Exception exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    /**
     * Counterpart of getContactsOfGroup using GET_NON_CONTACT_GRP, with the same parameter order
     * and the same error handling.
     */
    public Contact[] getNonContactsOfGroup(final String idproject, final String idcrmcontact) {
        try {
            final Object[] parameterValues = new Object[2];
            // Same reversed order as in getContactsOfGroup: idcrmcontact first, then idproject,
            // for GET_NON_CONTACT_GRP.
            parameterValues[0] = idcrmcontact;
            parameterValues[1] = idproject;
            final Vector contactos = super.getPageRecords(XML_GET_NON_CONTACT_GRP, parameterValues, Contact.class.getName());
            final Contact[] rtn = new Contact[contactos.size()];
            contactos.toArray(rtn);

            return rtn;
        } catch (final Exception exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    /**
     * Obtiene el contacto con un determinado guid y email
     *
     * @param guid  Guid del contacto
     * @param email String
     * @return Contacto o null si no existe
     */
    public Contact getContactByGuidAndEmail(final String guid, final String email) {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Object[] parameterValues = null;
        parameterValues = new Object[2];


        try {
            parameterValues[0] = guid;
            parameterValues[1] = email;

            this.stablishConnection();

            // Creo las sentencias
            statement = buildSQLStatement(this.dbConnection, XML_GET_CONTACT_BY_GUID_EMAIL, parameterValues);

            //Ejecuto la sentencia
            resultSet = statement.executeQuery();

            // As in getContact, only the first matching row is returned.
            if (resultSet.first()) {
                final Vector vec = getRecords(resultSet, statement.getMetaData(), Contact.class.getName());
                return (Contact) vec.get(0);
            } else {
                return null;
            }
        } catch (final SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } catch (final Exception ex) {
            log.errorWithTrace(ContactDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        } finally {
            //Nos aseguramos de liberar todos los recursos.
            closeAll(this.dbConnection, statement, resultSet);
            // Runs after the return value has already been chosen, so clearing the local array has
            // no effect on what is returned.
            parameterValues = null;
        }
    }


}
