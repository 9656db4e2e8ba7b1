package com.valnomex.esigna.admin.data.tablespace.auditoriaAcceso;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * DAO for the auditoriaAcceso table. The SQL text comes from the XML statement names below, so the
 * constants must match the names in that file.
 */
public class auditoriaAccesoDAOGeneric extends daoGeneric
{
    private static final boolean TRACE = false;

    /** Constantes de los nombres de los Statements del XML*/
    private static final String XML_INS_RECORD = "INS_RECORD";
    private static final String XML_UPD_RECORD = "UPD_RECORD";
    private static final String XML_DEL_RECORD = "DEL_RECORD";
    private static final String XML_GET_RECORD = "GET_RECORD";


//  Nombre de la tabla con la que trabaja esta clase (usado internamente para el XML)
    private static final String TABLE_NAME = "auditoriaAcceso";

    /**
     * Constructor, carga el archivo XML adecuado para la aplicacion.
     *
     * @throws DAOSysException    Si ocurre algun error al cargar el XML,
     *                            ocurre una excepcion DAOSysException.
     */
    public auditoriaAccesoDAOGeneric(String pDatabase) throws DAOSysException
    {
        try
        {
            // The resource is resolved relative to this class's package, so the file is
            // auditoriaAcceso.xml next to this class.
            InputStream is = auditoriaAccesoDAOGeneric.class.getResourceAsStream( TABLE_NAME + ".xml" );
            super.mDatabase = pDatabase;
            super.loadSQLStatements( is );
        }
        catch ( Exception e )
        {
            // Any load failure is rethrown with only its message. The original exception and stack
            // trace are not kept.
            throw new DAOSysException( e.getMessage() );
        }
    }


    /**
     * Obtiene un registro de auditoria de acceso.
     *
     * @param iduser  parametro con el que se busca el registro.
     * @return registro encontrado en la tabla auditoriaAcceso
     *
     * @throws DAOSysException    Si ocurre algun error al ejecutar una
     *                            instruccion SQL, ocurre una excepcion
     *                            DAOSysException.
     */
    public auditoriaAcceso getRecord( Integer iduser ) throws DAOSysException
    {
        try
        {
            Object bindValues[] = new Object[]{ iduser };
            // The class name tells the generic loader which model to build, and the result is cast
            // back to that type.
            return (auditoriaAcceso)getGenericRecord(XML_GET_RECORD, bindValues, auditoriaAcceso.class.getName());
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            // Every failure gets the "SQLException: " prefix, whatever its actual type.
            throw new DAOSysException( "SQLException: " + e.getMessage() );
        }
    }


    /**
     * Este metodo es usado para la insercion de un objeto de tipo  auditoriaAcceso
     * @param auditor Objecto  auditoriaAcceso que se quiere insertar
     * @return Objeto de tipo  auditoriaAcceso insertado
     * @throws DAOSysException En caso de un DAOSysException
     */
    public auditoriaAcceso insertRecord( auditoriaAcceso auditor ) throws DAOSysException
    {
        ResultSet rst_id = null;
        PreparedStatement stmt = null;

        try
        {
            stablishConnection();


            // The bind order comes from auditor's fieldNames (iduser, cerx509b64, fec_solicitud)
            // and must match the INS_RECORD placeholders.
            Object[] bindValues = auditor.getParameterValues();

            stmt = buildSQLStatement( dbConnection, XML_INS_RECORD, bindValues );

            stmt.execute();
        }
        catch ( Exception e )
        {
            throw new DAOSysException( "Exception: " + e.getMessage() );
        }
        finally
        {
            // Runs on success and on failure, so the inherited dbConnection is released either
            // way.
            closeAll( dbConnection, stmt, rst_id );
        }

        return auditor;
    }

    /**
     * Este metodo es usado para la modificacion un objeto de tipo  auditoriaAcceso
     * @param auditor Objeto  auditoriaAcceso que se quiere actualizar.
     * @return  auditoriaAcceso modificado
     * @throws DAOSysException En caso de un DAOSysException
     */
    public auditoriaAcceso updateRecord( auditoriaAcceso auditor ) throws DAOSysException
    {
        ResultSet rst_id = null;
        PreparedStatement stmt = null;
        try
        {
            stablishConnection();
            // The order is built by hand here and must match the UPD_RECORD placeholders.
            Object bindValues[] = new Object[3];
            bindValues[0] = auditor.getiduser();
            bindValues[1] = auditor.getcerx509b64();
            bindValues[2] = auditor.getfec_solicitud();

            stmt = buildSQLStatement( dbConnection, XML_UPD_RECORD, bindValues );
            stmt.execute();

        }
        catch ( Exception e )
        {
            throw new DAOSysException( "Exception: " + e.getMessage() );
        }
        finally
        {
            closeAll( dbConnection, stmt, rst_id );
        }


        return auditor;
    }

    /**
     * Elimina un registro de la base de datos.
     *
     * @param iduser Id del registro a eliminar.
     *
     * @return true, si fue eliminado.
     * @throws DAOSysException Si hay un error en la base de datos.
     */
    public boolean deleteRecord( Integer iduser )
    {
        PreparedStatement stmt = null;
        Object bindValues[] = new Object[]{ iduser };

        boolean rtn;

        // The method returns true only when execute completes. Any failure is thrown as
        // DAOSysException, so the caller gets no false result.
        try
        {
            stablishConnection();
            stmt = buildSQLStatement( dbConnection, XML_DEL_RECORD, bindValues );
            stmt.execute();
            rtn = true;
        }
        catch ( Exception e )
        {
            rtn = false;
            throw new DAOSysException( "Exception: " + e.getMessage() );
        }
        finally
        {
            closeAll( dbConnection, stmt, null );
        }

        return rtn;
    }


}
