package com.valnomex.esigna.admin.data.tablespace.clientAccount;

import com.valnomex.esigna.api.admin.UserSessionInfo;
import com.valnomex.esigna.api.data.DAOModel;

import java.util.Date;
import java.util.HashMap;

/**
 * A client account that serves both as session info and as a DAO model. Values are kept in a map
 * keyed by lowercased column name.
 */
public class ClientAccount implements UserSessionInfo, DAOModel
{

    /** ID de la cuenta del cliente */
    protected static final String ID = "idclientaccounts";

    /** Nombre de la cuenta del cliente */
    protected static final String USERNAME = "username";

    /** Password de la cuenta del cliente */
    protected static final String PWD = "pwd";

    /** Indica si el usuario esta activo */
    protected static final String ACTIVE = "active";

    protected static final String FECBAJA = "fecbaja";

    protected static final String USERTYPE = "idusertype";

    protected static final String UID = "guid";

    protected static final String IDACCION = "idaccion";

    protected static final String ORGANIZATION = "organization";
    
    /** Número de Documento Oficial del cliente */
    protected static final String CIF = "cif";
    
    
    protected static final String IDPADRON = "idpadron";
    
    
    protected static final String IDTERCERO = "idtercero";

    /** Nombres de los campos de la tabla */
    private String[] fieldNames =
    {
    ID, USERNAME, PWD, ACTIVE, FECBAJA, USERTYPE
    };

    /** Valores de la entidad */
    private HashMap fields = new HashMap();

    /**
     * Constructor por Defecto
     * 
     */
    public ClientAccount()
    {

    }

    /**
     * Constructor para la consulta del id
     */
    public ClientAccount( Integer idClientAccount )
    {
        setFieldValue( ID, idClientAccount );
    }

    /**
     * Constructor interno usado desde el ResultSet
     */
    public ClientAccount( Integer idClientAccount, String username, String pwd, Integer active, Date fecBaja,
            Integer idUserType )
    {
        setFieldValue( ID, idClientAccount );
        setFieldValue( USERNAME, username );
        setFieldValue( PWD, pwd );
        setFieldValue( ACTIVE, active );
        setFieldValue( FECBAJA, fecBaja );
        setFieldValue( USERTYPE, idUserType );
    }

    /**
     * Constructor intero desde el ResultSet con el uid
     */
    
    
    
    public ClientAccount( Integer idClientAccount, String username, String pwd, Integer active, Date fecBaja,
            Integer idUserType, String guid, String idAccion)
    {

        // The guid and idAccion values are stored but are not in fieldNames, so getParameterValues
        // does not emit them.
        setFieldValue( ID, idClientAccount );       //#1
        setFieldValue( USERNAME, username );        //#2
        setFieldValue( PWD, pwd );                  //#3
        setFieldValue( ACTIVE, active );            //#4
        setFieldValue( FECBAJA, fecBaja );          //#5
        setFieldValue( USERTYPE, idUserType );      //#6
        setFieldValue( UID, guid );                 //#7
        setFieldValue( IDACCION, idAccion );        //#8

    }

    /**
     * Constructor interno usado desde el ResultSet
     */
    public ClientAccount( String username, String pwd )
    {
        setFieldValue( USERNAME, username );
        setFieldValue( PWD, pwd );
    }

    /**
     * Constructor interno usado desde el ResultSet para validacion de usuarios
     */
    public ClientAccount( String username, Integer active )
    {
        setFieldValue( USERNAME, username );
        setFieldValue( ACTIVE, active );

    }

    /** @return valores de los campos de la tabla. */
    public Object[] getParameterValues()
    {
        // Only the six fieldNames columns are emitted, in fixed order. For example,
        // ClientAccount("u","p") yields [null, "u", "p", null, null, null].
        Object values[] = new Object[fieldNames.length];
        for ( int i = 0; i < fieldNames.length; i++ )
        {
            values[i] = fields.get( fieldNames[i].toLowerCase() );
        }

        return values;
    }

    /** Establece el valor de los campos de la tabla */
    public void setFieldValue( String name, Object value )
    {
        // Keys are lowercased, so the constants must stay lowercase for the getters to find them.
        fields.remove( name.toLowerCase() );
        fields.put( name.toLowerCase(), value );
    }

    public Integer getiduser()
    {
        return (Integer) fields.get( ID );
    }

    public String getUsername()
    {
        return (String) fields.get( USERNAME );
    }

    public String getPassword()
    {

        return (String) fields.get( PWD );
    }

    public Integer getactive()
    {
        return (Integer) fields.get( ACTIVE );
    }

    public String getname()
    {
        return "";
    }

    public Integer getidorganization()
    {
        // No constructor here sets ORGANIZATION, so this is null unless setFieldValue was called
        // with it.
        return (Integer) fields.get( ORGANIZATION );
    }

    public int gettype()
    {
        // Unboxing to int throws NullPointerException when idusertype was never set, for example
        // after ClientAccount(Integer).
        return (Integer) fields.get( USERTYPE );
    }

    /**
     * Public and separate from fields, so it is neither counted by getSize nor emitted as a
     * parameter. It defaults to "es".
     */
    public String locale = "es";

    public Date getFecBaja()
    {
        return (Date) fields.get( FECBAJA );
    }

    public String getIdAccion()
    {
        return (String) fields.get( IDACCION );
    }

    /**
     * getUID and getguid read the same guid entry.
     */
    public String getUID()
    {
        return (String) fields.get( UID );
    }

    public String getguid()
    {
        return (String) fields.get( UID );
    }
    
    
    public String getCif()
    {
        return (String) fields.get( CIF );
    }

    public Integer getIdpadron()
    {
        return (Integer) fields.get( IDPADRON );
    }

    public void setIdpadron( Integer value )
    {
        setFieldValue( IDPADRON, value );
    }
    
    
    public Integer getIdtercero()
    {
        return (Integer) fields.get( IDTERCERO );
    }

    public void setIdtercero( Integer value )
    {
        setFieldValue( IDTERCERO, value );
    }

    /**
     * @return El tamano de campos llenos.
     */
    public int getSize()
    {
        // This counts keys that were set, including ones set to null. For example,
        // ClientAccount(Integer) gives 1 and the eight-argument constructor gives 8.
        return fields.size();
    }

    /**
     * @param id the id to set
     */
    public void setId( Integer id )
    {
        setFieldValue( ID, id );
    }

    public void setLocale( String locale )
    {
        this.locale = locale;
    }

    public String getLocale()
    {
        return locale;
    }

}
