package com.valnomex.esigna.clients.data.tablespace.clientCentresCircuito;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * <p> Encapsula la lógica de acceso a datos básico de la tabla
 * clientcentrescircuito.</p>
 *
 */
public class ClientCentresCircuitoDAOGeneric
    extends daoGeneric {

    // Atributos
    private static final boolean TRACE = false;
    // Constantes ("PRIVATE")
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";
    private static final String XML_GET_RECORDS_BY_CLIENT_CENTRE =
        "GET_RECORDS_BY_CLIENT_CENTRE";
    private static final String XML_GET_RECORD_PREDETERMINADO_BY_CLIENT_CENTRE =
        "GET_RECORD_PREDETERMINADO_BY_CLIENT_CENTRE";
    private static final String XML_UPDATE_RECORD_PREDETERMINADO =
        "UPDATE_RECORD_PREDETERMINADO";
    private static final String TABLE_NAME = "ClientCentresCircuito";

    /**
     * Constructor, carga las sentencias que hay en el fichero xml en el
     * contenedor de objetos SQL.
     *
     * @param pDatabase nemo de la conexión que se usará para acceder a la base
     * de datos.
     * @exception DAOSysException cualquier error en la carga del fichero de
     * sentencias se transforma y relanza este tipo.
     */
    public ClientCentresCircuitoDAOGeneric(String pDatabase)
        throws DAOSysException {
        // The resource is looked up relative to this class's package, so ClientCentresCircuito.xml
        // must sit next to this class. Any failure is rethrown as DAOSysException carrying only
        // the message, without the original exception.
        try {
            String tableName = TABLE_NAME;
            // Load the SQL statements from the xml resource
            InputStream is = ClientCentresCircuitoDAOGeneric.class
                .getResourceAsStream(tableName + ".xml");
            super.mDatabase = pDatabase;
            super.loadSQLStatements(is);
        } catch (Exception e) {
            throw new DAOSysException(e.getMessage());
        }
    }

    /**
     * Inserta un registro.
     *
     * @param x valor a insertar.
     * @return el valor insertado.
     * @exception DAOSysException cualquier error producido por BBDD o por Java.
     */
    public ClientCentresCircuito insertRecord(ClientCentresCircuito x)
        throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement ppst = null;
        try {
            stablishConnection();
            // The values come in the model's fieldNames order, so the INS_RECORD statement must
            // take its seven parameters in that same order.
            Object[] values = x.getParameterValues();
            ppst = buildSQLStatement(
                this.dbConnection, XML_INS_RECORD, values);
            ppst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DAOSysException("Exception: " + ex.getMessage());
        } finally {
            // This runs whether execute succeeds or fails. rs is never assigned here, so closeAll
            // always receives null for it.
            closeAll(this.dbConnection, ppst, rs);
        }
        // The same instance passed in is returned unchanged. Nothing is read back from the
        // database after the insert.
        return x;
    }

    /**
     * Consulta un registro.
     *
     * @param idClient cliente de la compañía.
     * @param idOrganization identificador de la organizacion.
     * @param idCentro id del centro.
     * @param idCircuito id del circuito dentro del centro del cliente.
     * @param idOrgCircuito id del circuito dentro del centro de la
     * organización.
     * @return el registro encontrado.
     * @throws DAOSysException cualquier error de BBDD o de Java se encapsula en
     * este tipo de excepción.
     */
    public ClientCentresCircuito getRecord(String idClient,
                                           Integer idOrganization,
                                           Integer idCentro,
                                           Integer idCircuito,
                                           Integer idOrgCircuito)
        throws DAOSysException {
        try {
            // The key order is idClient, idOrganization, idCentro, idCircuito, idOrgCircuito. The
            // GET_RECORD statement must take its parameters in this order, and deleteRecord builds
            // the same five values in the same order.
            Object[] values = new Object[]{
                idClient,
                idOrganization,
                idCentro,
                idCircuito,
                idOrgCircuito
            };
            // The model class is passed by name to the base class. Any exception from the lookup
            // or the cast is printed and rethrown as DAOSysException.
            ClientCentresCircuito e = (ClientCentresCircuito) getGenericRecord(
                XML_GET_RECORD, values, ClientCentresCircuito.class.getName());
            return e;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DAOSysException("SQLException: " + ex.getMessage());
        }
    }

    /**
     * Consulta todos los registros.
     *
     * @return Lista de objetos de tipo ClientCentresCircuito.
     * @throws DAOSysException cualquier error de BBDD o de Java se encapsula en
     * este tipo de excepción.
     */
    public ClientCentresCircuito[] getAllRecords() {
        try {
            // A null value array means the GET_ALL_RECORDS statement gets no parameters.
            Vector vec = getPageRecords(
                XML_GET_ALL_RECORDS, null, ClientCentresCircuito.class.getName());
            // The array is sized from the vector, so an empty result gives a zero-length array
            // rather than null. A null vector raises NullPointerException here, which the catch
            // turns into DAOSysException.
            ClientCentresCircuito[] rtn = new ClientCentresCircuito[vec.size()];
            // Because the target array already has exactly the vector's size, toArray fills it in
            // place and its return value can be ignored.
            vec.toArray(rtn);
            return rtn;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DAOSysException("SQLException: " + ex.getMessage());
        }
    }

    /**
     * Consulta los registros de un centro de un cliente.
     *
     * @param idClient id del cliente.
     * @param idOrganization id de la organización asociada al cliente.
     * @param idCentro id del centro del cliente.
     * @return Lista de objetos de tipo ClientCentresCircuito.
     * @throws DAOSysException cualquier error de BBDD o de Java se encapsula en
     * este tipo de excepción.
     */
    public ClientCentresCircuito[] getRecordsByClientCentre(String idClient,
                                                            Integer idOrganization,
                                                            Integer idCentro) {
        ClientCentresCircuito[] rtn = null;
        Object[] values = null;
        Vector vec = null;
        try {
            // The parameter order is idClient, idOrganization, idCentro, and it must match
            // GET_RECORDS_BY_CLIENT_CENTRE.
            values = new Object[]{idClient, idOrganization, idCentro};
            vec = getPageRecords(XML_GET_RECORDS_BY_CLIENT_CENTRE,
                                 values, ClientCentresCircuito.class.getName());
            rtn = new ClientCentresCircuito[vec.size()];
            vec.toArray(rtn);
            return rtn;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DAOSysException("SQLException: " + ex.getMessage());
        } finally {
            // Clearing the locals here does not affect the array already returned.
            values = null;
            vec = null;
        }
    }

    /**
     * Consulta el registro predeterminado de un centro de un cliente.
     *
     * @param idClient id del cliente.
     * @param idorganization id de la organización asociada al cliente.
     * @param idcentro id del centro del cliente.
     * @return el circuito predeterminado del centro.
     * @throws DAOSysException cualquier error de BBDD o de Java se encapsula en
     * este tipo de excepción.
     */
    public ClientCentresCircuito getRecordPredeterminadoByClientCentre(
        String idClient,
        Integer idorganization,
        Integer idcentro) throws DAOSysException {
        ClientCentresCircuito rtn = null;
        Object[] values = null;
        try {
            // The same three keys, in the same order as getRecordsByClientCentre, are bound to
            // GET_RECORD_PREDETERMINADO_BY_CLIENT_CENTRE.
            values = new Object[]{idClient, idorganization, idcentro};
            rtn = (ClientCentresCircuito) getGenericRecord(
                XML_GET_RECORD_PREDETERMINADO_BY_CLIENT_CENTRE,
                values, ClientCentresCircuito.class.getName());
            return rtn;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DAOSysException("SQLException: " + ex.getMessage());
        } finally {
            values = null;
        }
    }

    /**
     * Actualiza un registro.
     *
     * @param x valor a actualizar.
     * @return el valor actualizado.
     * @exception DAOSysException cualquier error producido por BBDD o por Java.
     */
    public ClientCentresCircuito updateRecord(ClientCentresCircuito x)
        throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement ppst = null;
        try {
            stablishConnection();
            // This order differs from getParameterValues: the two data fields (namecircuito,
            // predeterminado) come first, followed by the five key fields. For that reason the
            // model's own array cannot be reused for UPD_RECORD.
            Object[] values = new Object[]{
                x.getNamecircuito(),
                x.getPredeterminado(),
                x.getIdclient(),
                x.getIdorganization(),
                x.getIdcentro(),
                x.getIdCircuito(),
                x.getIdorgcircuito()
            };
            ppst = buildSQLStatement(
                this.dbConnection, XML_UPD_RECORD, values);
            ppst.execute();
        } catch (Exception ex) {
            // Unlike insertRecord, no stack trace is printed here. Only the message is kept.
            throw new DAOSysException("Exception: " + ex.getMessage());
        } finally {
            closeAll(
                this.dbConnection, ppst, rs);
        }
        return x;
    }

    /**
     * Actualiza el valor de predeterminado del circuito indicado.
     *
     * @param idClient id del cliente.
     * @param idorganization id de la organización asociada al cliente.
     * @param idcentro id del centro del cliente.
     * @param idCircuito id del circuito a actualizar.
     * @param idorgcircuito id de la organización asociada al circuito.
     * @param predeterminado nuevo valor de predeterminado.
     * @throws DAOSysException cualquier error de BBDD o de Java se encapsula en
     * este tipo de excepción.
     */
    public void updateRecordPredeterminado(String idClient,
                                           Integer idorganization,
                                           Integer idcentro,
                                           Integer idCircuito,
                                           Integer idorgcircuito,
                                           Integer predeterminado)
        throws DAOSysException {
        Object[] values = null;
        PreparedStatement ppst = null;
        try {
            stablishConnection();
            // The new predeterminado value comes first, followed by the five key fields in the
            // same order as the other key lookups.
            values = new Object[]{
                predeterminado,
                idClient,
                idorganization,
                idcentro,
                idCircuito,
                idorgcircuito
            };
            ppst = buildSQLStatement(
                this.dbConnection, XML_UPDATE_RECORD_PREDETERMINADO, values);
            ppst.execute();
        } catch (Exception e) {
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            // No ResultSet is opened by this method, so null is passed for it.
            closeAll(this.dbConnection, ppst, null);
            values = null;
        }
    }

    /**
     * Da de baja un registro.
     *
     * @param idClient cliente de la compañía.
     * @param idOrganization identificador de la organizacion.
     * @param idCentro id del centro.
     * @param idCircuito id del circuito dentro del centro del cliente.
     * @param idOrgCircuito id del circuito dentro del centro de la
     * organización.
     * @throws DAOSysException cualquier error de BBDD o de Java se encapsula en
     * este tipo de excepción.
     */
    public void deleteRecord(String idClient,
                             Integer idOrganization,
                             Integer idCentro,
                             Integer idCircuito,
                             Integer idOrgCircuito) throws DAOSysException {
        ResultSet rs = null;
        PreparedStatement ppst = null;
        try {
            stablishConnection();
            Object[] values = new Object[]{
                idClient,
                idOrganization,
                idCentro,
                idCircuito,
                idOrgCircuito
            };
            ppst = buildSQLStatement(
                this.dbConnection, XML_DEL_RECORD, values);
            ppst.execute();
        } catch (SQLException e) {
            throw new DAOSysException("SQLException: " + e.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DAOSysException("Exception: " + ex.getMessage());
        } finally {
            closeAll(this.dbConnection, ppst, rs);
        }
    }
}
