package com.valnomex.esigna.pki.data.tablespace.pkiCadata;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.sql.SQLException;

/**
 * Clase Generica DAO.
 *
 *
 */
public class PkiCadataDAOGeneric
    extends daoGeneric {
    /** Flag para triggers debugging. */
    private static final boolean TRACE = false;

    //xml tags
    private static final String XML_AUTOINC_ID = "AUTINC_ID";
    /**
     * Keys of the statements loaded from PkiCadata.xml. Each must match an entry name there
     * exactly.
     */
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";

    /** Nombre de la tabla. */
    private static final String TABLE_NAME = "PkiCadata";

    /**
     * Constructor.
     *
     * @param pDatabase
     *             base de datos a usar.
     *
     * @throws DAOSysException
     *             si no se pudieron cargar las sentencias SQL.
     */
    public PkiCadataDAOGeneric(String pDatabase)
        throws DAOSysException {
        try {
            // Resolved relative to this class's package, so PkiCadata.xml must sit beside it.
            // getResourceAsStream returns null when the resource is absent.
            java.io.InputStream is = PkiCadataDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

            super.mDatabase = pDatabase;
            super.loadSQLStatements(is);
        } catch (Exception e) {
            // Any failure reaches the caller only as DAOSysException with the original message.
            // The cause is not attached.
            throw new DAOSysException(e.getMessage());
        }
    }

    /**
     * Inserta un registro en el repositorio.
     *
     * @param x
     *             entidad a insertar.
     *
     * @return la entidad insertada.
     *
     * @throws DAOSysException
     *             si algo fallo.
     */
    public PkiCadata insertRecord(PkiCadata x)
        throws DAOSysException {
        java.sql.ResultSet rs = null;
        java.sql.PreparedStatement ps = null;

        try {
            // Must come before getMAXRecord. That method uses this.dbConnection without opening it
            // and leaves the connection open for the insert.
            stablishConnection();
            //Se le coloca un ID a la entidad.
            x.setFieldValue(PkiCadata.FLD_CAID, getMAXRecord());

            // The caid set by the caller has just been replaced. The seven values follow
            // fieldNames order, which INS_RECORD's placeholders must match.
            Object[] params = x.getParameterValues();
            ps = buildSQLStatement(this.dbConnection, XML_INS_RECORD, params);

            ps.execute();
        } catch (Exception e) {
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            // Runs on success and failure alike. rs is never assigned and is passed as null.
            closeAll(this.dbConnection, ps, rs);
        }

        // The same instance that was passed in, now carrying the assigned caid.
        return (x);
    }

    /**
     * Obtiene el MAXIMO ID-PK en la tabla.
     *
     * @return Identificador de Clave Primaria.
     */
    private Integer getMAXRecord() {
        // The first column of the AUTINC_ID result becomes the new key as it is. A 0 (also what
        // getInt gives for SQL NULL) or an empty result becomes 1.
        java.sql.ResultSet rs = null;
        java.sql.PreparedStatement ps = null;
        int id = 0;

        try {
            ps = buildSQLStatement(this.dbConnection, XML_AUTOINC_ID, null);
            rs = ps.executeQuery();

            // first() needs a result set that allows positioning. A forward-only one throws
            // SQLException.
            if (rs.first()) {
                id = rs.getInt(1);

                if (id == 0) {
                    id = 1;
                }
            } else {
                //si no trae resultados se debe reservar el primer id: 1
                id = 1;
            }
        } catch (SQLException ex) {
            // No throws clause is needed, so DAOSysException is unchecked. insertRecord's catch
            // wraps it a second time.
            throw new DAOSysException("SQLException: " + ex.getMessage());
        } finally {
            closeAll(ps, rs);
        }

        return (new Integer(id));
    }

    /**
     * Obtener registro desde la llave primaria.
     *
     * @param cAId
     *             id-pk .
     *
     * @return Entidad.
     *
     * @throws DAOSysException
     *             Si algo fallo.
     */
    public PkiCadata getRecord(java.lang.Integer cAId)
        throws DAOSysException {
        try {
            Object[] params = {cAId};

            return (PkiCadata) getGenericRecord(XML_GET_RECORD, params,
                PkiCadata.class.getName());
        } catch (Exception e) {
            // Every failure, whatever its type, is printed and rethrown as DAOSysException.
            e.printStackTrace();
            throw new DAOSysException("SQLException: " + e.getMessage());
        }
    }

    /**
     * Actualizar el registro en la tabla.
     *
     * @param x
     *             Entidad (VO)
     *
     * @return VO.
     *
     * @throws DAOSysException
     *             si algo fallo.
     */
    public PkiCadata updateRecord(PkiCadata x)
        throws DAOSysException {
        java.sql.ResultSet rs = null;
        java.sql.PreparedStatement ps = null;

        try {
            stablishConnection();

            // Non-key fields in fieldNames order, with CAId moved last. This must match
            // UPD_RECORD's placeholders and differs from the insert order.
            Object[] params = {
                x.getName(), x.getSubjectDN(), x.getStatus(),
                x.getExpireTime(), x.getData(), x.getIdorganizationgroup(),
                x.getCAId()
            };

            ps = buildSQLStatement(this.dbConnection, XML_UPD_RECORD, params);

            ps.execute();
        } catch (Exception e) {
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            closeAll(this.dbConnection, ps, rs);
        }

        return (x);
    }

    /**
     * Eliminar el registro desde la llave primaria.
     *
     * @param cAId
     *             id-pk .
     *
     * @throws DAOSysException
     *             Si algo fallo.
     */
    public void deleteRecord(java.lang.Integer cAId)
        throws DAOSysException {
        java.sql.ResultSet rs = null;
        java.sql.PreparedStatement ps = null;

        try {
            stablishConnection();

            Object[] params = {cAId};
            ps = buildSQLStatement(this.dbConnection, XML_DEL_RECORD, params);

            ps.execute();
        } catch (SQLException e) {
            throw new DAOSysException("SQLException: " + e.getMessage());
        } catch (Exception e) {
            // Failures other than SQLException are printed and rethrown as DAOSysException.
            e.printStackTrace();
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            closeAll(this.dbConnection, ps, rs);
        }
    }
}
