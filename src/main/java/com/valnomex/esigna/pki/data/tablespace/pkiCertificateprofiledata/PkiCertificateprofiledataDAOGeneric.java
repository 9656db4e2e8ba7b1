package com.valnomex.esigna.pki.data.tablespace.pkiCertificateprofiledata;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.sql.SQLException;

/**
 * Clase Generica DAO.
 *
 *
 */
public class PkiCertificateprofiledataDAOGeneric
    extends daoGeneric {
    /** Flag para triggers debugging. */
    private static final boolean TRACE = false;

    //xml tags
    private static final String XML_AUTOINC_ID = "AUTINC_ID";
    /**
     * Keys of the statements loaded from PkiCertificateprofiledata.xml. Each must match an entry
     * name there exactly.
     */
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";

    /** Nombre de la tabla. */
    private static final String TABLE_NAME = "PkiCertificateprofiledata";

    /**
     * Constructor.
     *
     * @param pDatabase
     *             base de datos a usar.
     *
     * @throws DAOSysException
     *             si no se pudieron cargar las sentencias SQL.
     */
    public PkiCertificateprofiledataDAOGeneric(String pDatabase)
        throws DAOSysException {
        try {
            // Resolved relative to this class's package, so PkiCertificateprofiledata.xml must sit
            // beside it. getResourceAsStream returns null when the resource is absent.
            java.io.InputStream is = PkiCertificateprofiledataDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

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
    public PkiCertificateprofiledata insertRecord(PkiCertificateprofiledata x)
        throws DAOSysException {
        java.sql.ResultSet rs = null;
        java.sql.PreparedStatement ps = null;

        try {
            // Must come before getMAXRecord. That method uses this.dbConnection without opening
            // it, and it closes only its own statement and result set.
            stablishConnection();
            //Se le coloca un ID a la entidad.
            x.setFieldValue(PkiCertificateprofiledata.FLD_CERTIFICATEPROFILEID,
                getMAXRecord());

            // The certificateprofileid set by the caller has just been replaced. The seven values
            // follow fieldNames order, which INS_RECORD's placeholders must match.
            Object[] params = x.getParameterValues();
            ps = buildSQLStatement(this.dbConnection, XML_INS_RECORD, params);

            ps.execute();
        } catch (Exception e) {
            throw new DAOSysException("Exception: " + e.getMessage());
        } finally {
            // Runs on success and failure alike. rs is never assigned and is passed as null.
            closeAll(this.dbConnection, ps, rs);
        }

        // The same instance that was passed in, now carrying the assigned certificateprofileid.
        return (x);
    }

    /**
     * Obtiene el MAXIMO ID-PK en la tabla.
     *
     * @return Identificador de Clave Primaria.
     */
    private Integer getMAXRecord() {
        // The first column of the AUTINC_ID result becomes the new key as it is. A 0 (also what
        // getInt gives for SQL NULL) or no row at all becomes 1, so an empty result gives id 1.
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
     * @param certificateProfileId
     *             id-pk .
     *
     * @return Entidad.
     *
     * @throws DAOSysException
     *             Si algo fallo.
     */
    public PkiCertificateprofiledata getRecord(java.lang.Integer certificateProfileId)
        throws DAOSysException {
        try {
            Object[] params = {certificateProfileId};

            return (PkiCertificateprofiledata) getGenericRecord(XML_GET_RECORD,
                params, PkiCertificateprofiledata.class.getName());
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
    public PkiCertificateprofiledata updateRecord(PkiCertificateprofiledata x)
        throws DAOSysException {
        java.sql.ResultSet rs = null;
        java.sql.PreparedStatement ps = null;

        try {
            stablishConnection();

            // Non-key fields in fieldNames order, with certificateProfileId moved last. This must
            // match UPD_RECORD's placeholders and differs from the insert order.
            Object[] params = {
                x.getCAId(), x.getRaid(), x.getCertificateProfileName(),
                x.getData(), x.getMarkedAsRecoverable(), x.getMarkedAsAuth(),
                x.getCertificateProfileId()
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
     * @param certificateProfileId
     *             id-pk .
     *
     * @throws DAOSysException
     *             Si algo fallo.
     */
    public void deleteRecord(java.lang.Integer certificateProfileId)
        throws DAOSysException {
        java.sql.ResultSet rs = null;
        java.sql.PreparedStatement ps = null;

        try {
            stablishConnection();

            Object[] params = {certificateProfileId};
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
