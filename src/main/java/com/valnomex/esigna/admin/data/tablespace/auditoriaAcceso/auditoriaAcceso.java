package com.valnomex.esigna.admin.data.tablespace.auditoriaAcceso;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.Date;
import java.util.HashMap;

/**
 * Entity for one access-audit row. Values live in a map keyed by lowercased column name, so the
 * key constants must stay lowercase for the getters, which look them up unconverted.
 */
public class auditoriaAcceso implements DAOModel
{
    /** ID de la cuenta del cliente */
    protected static final String IDUSER = "iduser";

    /** Certificado X509 en Base64 */
    protected static final String CERX509B64 = "cerx509b64";

    /** Fecha de la solicitud */
    protected static final String FECHA_SOLICITUD = "fec_solicitud";

    /** Nombres de los campos de la tabla */
    private String[] fieldNames = { IDUSER, CERX509B64, FECHA_SOLICITUD
    				};

    /** Valores de la entidad */
    private HashMap fields = new HashMap();


    /**
     * Constructor por Defecto
     *
     */
    public auditoriaAcceso()
    {

    }

    /**
     * Contructor interno usado desde el ResultSet
     * @param iduser
     * @param cerx509b64
     * @param fec_solicitud
     */
    public auditoriaAcceso( Integer iduser,
                               String cerx509b64, Date fec_solicitud
                               )
    {

        // Puts the values in the same columns that getParameterValues later reads back in
        // fieldNames order.
        setFieldValue( IDUSER, iduser );
        setFieldValue( CERX509B64, cerx509b64 );
        setFieldValue( FECHA_SOLICITUD, fec_solicitud );

    }

    /** @return valores de los campos de la tabla. */
    public Object[] getParameterValues()
    {
        // The array follows fieldNames order (iduser, cerx509b64, fec_solicitud), which is the
        // positional bind order. Unset fields come out as null.
        Object values[] = new Object[ fieldNames.length ];
        for ( int i = 0; i < fieldNames.length; i++ )
        {
            values[i] = fields.get( fieldNames[i].toLowerCase() );
        }

        return values;
    }

    /** Establece el valor de los campos de la tabla */
    public void setFieldValue( String name, Object value )
    {
        // Keys are lowercased, so "IDUSER" and "iduser" refer to the same entry.
        fields.remove( name.toLowerCase() );
        fields.put( name.toLowerCase(), value );
    }

    public Integer getiduser()
    {
        return (Integer) fields.get( IDUSER );
    }

    public String getcerx509b64()
    {
        return (String) fields.get( CERX509B64 );
    }

    public Date getfec_solicitud()
    {
        return (Date) fields.get( FECHA_SOLICITUD );
    }

}
