package com.valnomex.esigna.acl.data.tablespace.organizatiogroup;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Model kept as a map from lowercase field name to value. Only the names in fieldNames are
 * returned as statement parameters; other keys, such as ref, the admin names or parentname, are
 * read through their getters only.
 */
public class OrganizationGroup implements DAOModel, Serializable
{
	protected final static String ID_ORG_GRP	= "idorganizationgroup";
	protected final static String ID_ORG		= "idorganization";
	protected final static String ID_GRP_TYPE	= "idgrouptype";
	protected final static String NAME			= "name";
	protected final static String FOLDER		= "folder";
	protected final static String PARENT		= "parent";
	protected final static String DESC			= "description";
	protected final static String FECALTA		= "fecalta";
	protected final static String DN			= "dn";
	protected final static String REF			= "ref";
	protected final static String REF_GT		= "ref_gt";
	protected final static String ADMIN_NAME	= "adname";
	protected final static String ADMIN_SURN	= "adsurname";
	protected final static String PARENTNAME	= "parentname";
	protected final static String NAMETYPE		= "nametype";
	protected final static String ROL_NAME		= "rolname";
	protected final static String IDUSER		= "iduser";
	protected final static String CODIGO		= "codigo";


	/**
	 * This order is the parameter order of getParameterValues. REF and the display-only fields are
	 * left out, so they never reach a statement built from it.
	 */
	private String[] fieldNames                 = {ID_ORG_GRP, ID_ORG, ID_GRP_TYPE, NAME, FOLDER, PARENT, DESC, FECALTA, DN };
	private HashMap  fields                     = new HashMap();
	/**
	 * Creates an organization group
	 */
	public OrganizationGroup()
	{
	}

	/**
	 * REF is not set here, so getRef returns null for objects built with this constructor.
	 */
	public OrganizationGroup( Integer idOrgGroup, Integer idorg, Integer idgrouptype, String name, Integer folder,
						      Integer parent, String desc, Date fecAlt, String dn )
	{
		this.setFieldValue( ID_ORG_GRP, idOrgGroup );
		this.setFieldValue( ID_ORG, idorg );
		this.setFieldValue( ID_GRP_TYPE, idgrouptype );
		this.setFieldValue( NAME, name );
		this.setFieldValue( FOLDER, folder );
		this.setFieldValue( PARENT, parent );
		this.setFieldValue( DESC, desc );
		this.setFieldValue( FECALTA, fecAlt );
		this.setFieldValue( DN, dn );
	}

	/**
	 * Constructor
	 *
	 * @param idOrgGroup
	 *            Organization group id
	 */
	public OrganizationGroup( Integer idOrgGroup )
	{
		this.setFieldValue( ID_ORG_GRP, idOrgGroup );
	}

	/**
	 * Constructor 2
	 */
	public OrganizationGroup( Integer idOrgGroup, Integer idorg, Integer idgrouptype, String name, Integer folder,
		    Integer parent, String desc, Date fecAlt, String dn, String ref )
	{
		this.setFieldValue( ID_ORG_GRP, idOrgGroup );
		this.setFieldValue( ID_ORG, idorg );
		this.setFieldValue( ID_GRP_TYPE, idgrouptype );
		this.setFieldValue( NAME, name );
		this.setFieldValue( FOLDER, folder );
		this.setFieldValue( PARENT, parent );
		this.setFieldValue( DESC, desc );
		this.setFieldValue( FECALTA, fecAlt );
		this.setFieldValue( DN, dn );
		this.setFieldValue( REF, ref );
	}

	/**
	 * @see OrganizationGroup#getParameterValues()
	 */
	public Object[] getParameterValues()
	{
	    Object[] values = new Object[ fieldNames.length ];
	    for( int i=0; i < fieldNames.length; i++ ){
	      // Keys are stored lowercase, so the lookup lowercases as well. A field that was never
	      // set yields null in its slot.
	      values[i]= fields.get( fieldNames[i].toLowerCase() );
	    }
	    return values;
	}

	/**
	 * @param name
	 *            Field name
	 * @param value
	 *            Field value
	 */
	public void setFieldValue( String name, Object value )
	{
	    // Names are lowercased so that any spelling of a field name maps to one entry. A null name
	    // throws NullPointerException.
	    fields.remove( name.toLowerCase() );
	    fields.put( name.toLowerCase(), value );
	}

	  /**
	   * Returns the organization group id
	   *
	   * @return Organization group id
	   */
	  public Integer getIdOrgGrp()
	  {
	     // The constants are already lowercase, so direct lookups match the keys that
	     // setFieldValue stores.
	     return (Integer)fields.get( ID_ORG_GRP );
	  }

	  /**
	   * Returns the organization id
	   *
	   * @return Organization id
	   */
	  public Integer getIdOrg()
	  {
	     return (Integer)fields.get( ID_ORG );
	  }


	  /**
	   * Returns the organization group type id
	   *
	   * @return Organization group type id
	   */
	  public Integer getIdGrpType()
	  {
	     return (Integer)fields.get( ID_GRP_TYPE );
	  }

	  /**
	   * Returns the organization group name
	   *
	   * @return Organization group name
	   */
	  public String getName()
	  {
	     return (String)fields.get( NAME );
	  }
	
	  /**
	   * Returns the organization group folder
	   *
	   * @return Organization folder
	   */
	  public Integer getFolder()
	  {
	     return (Integer)fields.get( FOLDER );
	  }
	  
	  public String getFolderString()
	  {
		  // Only the value 1 gives "Si"; null or any other number gives "No".
		  if( (this.getFolder() != null) && (this.getFolder().intValue() == 1) ){
	    	  	return "Si";
	      }
		  else
		  {
			  return "No";
		  }
	  }

	  public String getAdminName()
	  {
		  String adsurname = (String)fields.get( ADMIN_SURN );
		  String adname = (String)fields.get( ADMIN_NAME );
	     // A part that was never set shows as the text "null". For example, with only the name
	     // set, the result starts with "null, ".
	     return adsurname + ", " + adname;
	  }
	
	  /**
	   * Returns the organization group parent
	   *
	   * @return Organization group parent
	   */
	  public Integer getParent()
	  {
	     return (Integer)fields.get( PARENT );
	  }

	  /**
	   * Returns the organization group description
	   *
	   * @return Organization group description
	   */
	  public String getDesc()
	  {
	     return (String)fields.get( DESC );
	  }

	  /**
	   * Returns the organization group recording date
	   *
	   * @return Organization group recording date
	   */
	  public Date getFecAlta()
	  {
	     return (Date)fields.get( FECALTA );
	  }

	  /**
	   * Returns the organization group DN
	   *
	   * @return Organization group DN
	   */
	  public String getDn()
	  {
	     return (String)fields.get( DN );
	  }

	  /**
	   * Returns the organization group ref
	   *
	   * @return Organization group ref
	   */
	  public String getRef()
	  {
	     return (String)fields.get( REF );
	  }

	  /**
	   * Returns the organization group ref_gt
	   *
	   * @return Organization group ref_gt
	   */
	  public String getRef_gT()
	  {
	     return (String)fields.get( REF_GT );
	  }

	  /**
	   * Returns user formatted recording date
	   *
	   * @return Formatted string representation for recording date
	   */
	  public String getFormattedFecAlta()
	  {
	    // Any exception from the cast or the formatter produces an empty string and does not
	    // propagate.
	    try
	    {
	      Date d = (Date)fields.get( FECALTA );
	      return AppFormatter.formatDatetime( d );
	    }
	    catch ( Exception e )
	    {
	      return "";
	    }
	  }

	  /**
	   * Returns user formatted name
	   */
	  public String getFormattedName()
	  {
	    String str = (String)fields.get( NAME );
	    // Names longer than 50 characters are cut to 49 plus "...", which gives 52 characters. A
	    // name of exactly 50 is kept whole. A null name throws NullPointerException here.
	    if( str.length() > 50 )
	    {
	      str = str.substring( 0, 49 ) + "...";
	    }
	    return str;
	  }

	  public String getParentName()
	  {
	     return (String)fields.get( PARENTNAME );
	  }

	  public String getNameType()
	  {
	     return (String)fields.get( NAMETYPE );
	  }

	public String getRolName() {return(String) fields.get(ROL_NAME);	}

	public Integer getIduser() {return(Integer) fields.get(IDUSER);	}

	public String getCodigo() {return(String) fields.get(CODIGO);}
}
