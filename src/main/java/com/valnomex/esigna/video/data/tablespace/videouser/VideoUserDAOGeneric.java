package com.valnomex.esigna.video.data.tablespace.videouser;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * SQL text comes from the VideoUser.xml resource next to this class; each XML_ constant names one
 * statement in it.
 */
public class VideoUserDAOGeneric extends daoGeneric {

    /**
     * Define si se trazan los mensajes del proceso
     */
    private final static boolean TRACE = false;

    /**
     * Identificador del metodo que devuelve los invitados de un usuario
     */
    private static final String XML_GET_USER_GUEST = "GET_USER_GUEST";

    private static final String XML_GET_USER_CONTACTS = "GET_USER_CONTACTS";

    private static final String XML_GET_ACTIVE_USERS = "GET_ACTIVE_USERS";

    private static final String XML_GET_USER_COMPANY = "GET_USER_COMPANY";

    /**
     * Identificador del metodo que ingresa un registro
     */
    private static final String XML_INS_RECORD = "INS_RECORD";

    /**
     * Identificador del metodo que obtiene el identificador para un nuevo registro
     */
    private static final String XML_AUTOINC_ID = "AUTINC_ID";

    /**
     * Define el nombre del archivo donde se definen las sentencias SQL usadas por esta clase
     */
    private static final String TABLE_NAME = "VideoUser";

    /**
     * Contructor de la clase <Code>VideoUserDAOGeneric</code>
     * 
     * @param pDatabase
     * @throws DAOSysException
     */
    public VideoUserDAOGeneric(String pDatabase) throws DAOSysException {
        InputStream inputStream = null;

        try {
            // Cargamos el XML con las definiciones de acceso
            inputStream = VideoUserDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
            // The database name is set before the statements are loaded.
            super.mDatabase = pDatabase;
            super.loadSQLStatements(inputStream);
        } catch (Exception exception) {
            // Only the message is kept; the original exception is not attached.
            throw new DAOSysException(exception.getMessage());
        }
    }

    /**
     * <b>Metodo</b>: Obtiene la lista de invitados de un usuario
     * 
     * @param idUser Identifica el usuario
     * @return VideoUser[] Lista de usuarios obtenidos.
     */
    public VideoUser[] getUserGuests(Integer idUser) throws DAOSysException {
        try {
            Object[] parameterValues = {idUser};
            return getPageRecords(XML_GET_USER_GUEST, parameterValues);
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    /**
     * <b>Metodo</b>: Obtiene la lista de Contactos de un Usuario
     * 
     * @param idUser Identifica el usuario
     * @return VideoUser[] Lista de contactos obtenidos.
     */
    public VideoUser[] getUserContacts(Integer idUser) throws DAOSysException {
        try {
            // The same user id is bound twice, once for each placeholder in GET_USER_CONTACTS.
            Object[] parameterValues = {idUser,idUser};
            return getPageRecords(XML_GET_USER_CONTACTS, parameterValues);
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    /**
     * <b>Metodo</b>: Obtiene la lista de usuarios activos
     * 
     * @param idMasterUser Identifica el usuario master.
     * @return VideoUser[] Lista de usuarios obtenidos.
     */
    public VideoUser[] getActiveUsers(Integer idMasterUser) throws DAOSysException {
        try {
            Object[] parameterValues = { idMasterUser };
            return getPageRecords(XML_GET_ACTIVE_USERS, parameterValues);
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    /**
     * <b>Metodo</b>: Obtiene los usuarios de una organizaci&oacute;n
     * 
     * @param idUser Identifica el usuario
     * @param idorg Identifica idorganization
     * @return VideoUser[] Lista de usuarios obtenidos.
     */
    public VideoUser[] getUserCompany(Integer idUser,Integer idorg) throws DAOSysException {
        try {
            // Organization comes first, the reverse of the argument order, to match the
            // placeholders in GET_USER_COMPANY.
            Object[] parameterValues = {idorg,idUser};
            return getPageRecords(XML_GET_USER_COMPANY, parameterValues);
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    /**
     * Este metodo permite consultar los registros que cumplen con la condici&oacute;n definida en la base de datos, que
     * est&aacute; especificada en SQLStatements
     * 
     * @param idMethod String Identificador del m&eacute;todo que se desea ejecutar
     * @param parameterValues Object[] Valores de los parametros de la consulta
     * @return VideoUser[] Lista de usuarios
     * @throws DAOSysException Excepcion de base datos.
     */
    private VideoUser[] getPageRecords(String idMethod, Object[] parameterValues) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            // Opens dbConnection; the finally block closes it, so each query uses its own
            // connection.
            stablishConnection();

            // Definimos la instancia
            statement = buildSQLStatement(dbConnection, idMethod, parameterValues);

            resultSet = statement.executeQuery();
            ResultSetMetaData metadata = statement.getMetaData();

            // Obtenemos los registros
            Vector vecDocuments = super.getRecords(resultSet, metadata, VideoUser.class.getName());

            // Convertimos
            VideoUser[] udocs = new VideoUser[vecDocuments.size()];
            vecDocuments.toArray(udocs);

            return udocs;

        } catch (SQLException exception) {
            // Only SQLException is handled here; the public callers print and wrap anything else.
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } finally {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * Inserta un registro en la base de datos
     * 
     * @param model VideoUser Registro a insertar
     * @throws DAOSysException Excepci&oacute;n de la base de datos
     * @return VideoUser instancia recibida, con el identificador asignado
     */
    public VideoUser insertRecord(VideoUser model) throws DAOSysException {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try {
            stablishConnection();

            // Must run after stablishConnection, because getMAXRecord uses dbConnection and leaves
            // it open for the insert.
            model.setId(getMAXRecord());

            // Values follow VideoUser.fieldNames, so the INS_RECORD placeholders must be in that
            // order.
            Object[] parameterValues = model.getParameterValues();

            // Definimos la instancia
            statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

            statement.execute();

        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } 
        catch (Exception ex) {
            ex.printStackTrace();
            throw new DAOSysException("SQLException: " + ex.getMessage());
        }  
        finally {
            // Closes the connection opened above.
            closeAll(dbConnection, statement, resultSet);
        }

        return model;
    }
    
    /**
     * Obtiene el identificador para un nuevo registro; devuelve 1 si la consulta no da un valor distinto de cero.
     */
    private Integer getMAXRecord() { 
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        
        try {                      
            statement = buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
            
            resultSet = statement.executeQuery();
            
            // JDBC first() throws SQLException on a forward-only result set, so the AUTINC_ID
            // statement must yield a scrollable one.
            if(resultSet.first()){
                int resultado = resultSet.getInt(1);
                if (resultado == 0){
                    resultado = 1;
                }
                return new Integer (resultado);
            } else 
                return new Integer (1);
        } catch (SQLException exception) {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        } finally {
            closeAll(statement,resultSet);
        }
        
        
    }
    
}
