/*
 * Holds one role row as a map from lowercase column names to values, filled by the constructors or
 * by setFieldValue and read back through typed getters. The int constants are role ids from more
 * than one role table, and the string constants are the column keys. Only four columns, in a fixed
 * order, are exported by getParameterValues; the others are stored and read but never exported.
 */
package com.valnomex.esigna.acl.data.tablespace.rol;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

public class Rol implements DAOModel
{
	/**
	 * Stands apart from the numbered role ids below, which run from 1 to 13.
	 */
	public static final int ID_ROL_SUPERADMIN           = 100;

    // constantes tabla rol
    public static final int ID_ROL_ADMIN_ESIGNA         = 1;
    public static final int ID_ROL_ADMIN_OF_GROUP       = 2;
    public static final int ID_ROL_READER_OF_GROUP      = 3;
    public static final int ID_ROL_MASTER_OF_VIDEO      = 4;
    public static final int ID_ROL_USER_OF_VIDEO        = 5;
    public static final int ID_ROL_JUNIOR_PROGRAMMER    = 6;
    public static final int ID_ROL_SENIOR_PROGRAMMER    = 7;
    public static final int ID_ROL_ANALIST_PROGRAMMER   = 8;
    public static final int ID_ROL_DIR_PROJECTS         = 9;
    public static final int ID_ROL_SYSTEM_ANALIST       = 10;
    public static final int ID_ROL_ADMIN_EMPRESAS       = 11;
    public static final int ID_ROL_ADMIN_ORGANIZACION   = 12;
    public static final int ID_ROL_ADMIN_LECTOR         = 13;

    // constantes tabla rol SEPIVA
    public static final int ID_ROL_ADMIN_SEPIVA     = 3;
    /**
     * These ids reuse numbers from the set above, for example 5 is also ID_ROL_USER_OF_VIDEO, so
     * an id has meaning only together with the table it came from.
     */
    public static final int ID_ROL_EVAL_TECNIC      = 5;
    public static final int ID_ROL_EVAL_COMERCIAL   = 7;
    public static final int ID_ROL_EVAL_NOEMI       = 8;

    /**
     * The same reuse holds here: 3 equals ID_ROL_READER_OF_GROUP, 2 equals ID_ROL_ADMIN_OF_GROUP
     * and 4 equals ID_ROL_MASTER_OF_VIDEO.
     */
    public final static int ID_ROL_CLIENT   = 3;
    public final static int ID_ROL_PUBLICADOR   = 2;
    public final static int ID_ROL_EMPLEADO   = 4;

    public final static int ID_ROL_ADMIN_OF_DEP   		= 22;
    public final static int ID_ROL_READER_OF_DEP   		= 20;

    /**
     * Every key is already lowercase, so the getters can pass them straight to the map, which
     * setFieldValue fills only under lowercased names.
     */
    protected final static String ID_ORG_GRP	= "idorganizationgroup";
	protected final static String ID_ROL		= "idrol";
    protected final static String NAME			= "name";
    protected final static String ROL_IDROL	    = "rol_idrol";
    protected final static String ID_GRP_TYP	= "idgrouptype";
    protected final static String ROL_NAME	    = "rolname";
    protected final static String ROL_TYPE_NAME	= "roltype";
    protected final static String GROUP_NAME	= "groupname";
	protected final static String FLD_UNICO   	= "unico";
    protected final static String FLD_IDUSER    = "iduser";
    protected final static String ID            = "id";
    protected final static String REF			= "ref";


    /**
     * Order of the values returned by getParameterValues.
     */
    private String[] fieldNames                 = { ID_ORG_GRP, ID_ROL, NAME, ID};
    private HashMap  fields                     = new HashMap();

	/**
	 * No constructor sets this key, so getRolRaid returns null until setFieldValue stores a value
	 * under it.
	 */
	protected final static String FLD_RAID  	= "raid";

    /**
     * Creates a Rol <br>
     */
    public Rol()
    {
    }


    /**
     * Constructor
     *
     * @param rolname
     *            Rol name
     */
    public Rol(String rolname )
    {
      	this.setFieldValue( ROL_NAME, rolname );
    }

  	public Rol( Integer idOrgGroup, Integer idrol, String name )
    {
      	this.setFieldValue( ID_ORG_GRP, idOrgGroup );
    	this.setFieldValue( ID_ROL, idrol );
    	this.setFieldValue( NAME, name );
    }

	public Rol( Integer idorgg, Integer idrol, String name, Integer unico )
    {
  	  this.setFieldValue( ID_ORG_GRP, idorgg );
  	  this.setFieldValue( ID_ROL, idrol );
  	  this.setFieldValue( NAME, name );
	  this.setFieldValue( FLD_UNICO, unico );
    }

    /**
     * unico and iduser are stored but are not in fieldNames, so getParameterValues leaves them
     * out.
     */
    public Rol( Integer idorgg, Integer idrol, String name, Integer unico, Integer iduser )
    {
  	  this.setFieldValue( ID_ORG_GRP, idorgg );
  	  this.setFieldValue( ID_ROL, idrol );
  	  this.setFieldValue( NAME, name );
	  this.setFieldValue( FLD_UNICO, unico );
	  this.setFieldValue( FLD_IDUSER, iduser);
    }


    /**
     * Builds a new array on each call and puts null for any column never set; for example, Rol(7,
     * 2, "x") gives {7, 2, "x", null}.
     */
    public Object[] getParameterValues()
    {
        Object[] values = new Object[ fieldNames.length ];
        for( int i=0; i < fieldNames.length; i++ ){
          values[i]=fields.get( fieldNames[i].toLowerCase() );
        }
        return values;
    }

    /**
     * Lowercasing makes setFieldValue("IDROL", 5) and setFieldValue("idrol", 5) write the same
     * entry, and a later value replaces an earlier one; a null name throws NullPointerException.
     */
    public void setFieldValue( String name, Object value )
    {
        fields.remove( name.toLowerCase() );
        fields.put( name.toLowerCase(), value );
    }


    /**
     * Each getter casts the stored object, so an absent key returns null and a value of another
     * type throws ClassCastException.
     */
    public Integer getIdOrgGroup()
    {
       return (Integer)fields.get( ID_ORG_GRP );
    }

    public Integer getIdRol()
    {
       return (Integer)fields.get( ID_ROL );
    }

    public String getName()
    {
       return (String)fields.get(NAME);
    }

    public Integer getRolRaid()
    {
       return (Integer)fields.get(FLD_RAID);
    }

    public Integer getRolIdRol()
    {
       return (Integer)fields.get(ROL_IDROL);
    }

    public Integer getIdGrpTyp()
    {
       return (Integer)fields.get(ID_GRP_TYP);
    }

    public String getRolName()
    {
       return (String)fields.get(ROL_NAME);
    }

    public String getRolTypeName()
    {
       return (String)fields.get(ROL_TYPE_NAME);
    }

    public String getGroupName() { return(String) fields.get(GROUP_NAME); }

  public Integer getUnico()
  {
    return (Integer)fields.get(FLD_UNICO);
  }

  public Integer getIdUser()
  {
    return (Integer)fields.get(FLD_IDUSER);
  }

    public Integer getId() { return (Integer) fields.get(ID);}

    public String getRef() { return(String) fields.get(REF);}
}
