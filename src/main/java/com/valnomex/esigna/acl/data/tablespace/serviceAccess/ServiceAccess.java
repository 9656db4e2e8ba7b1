/*
 * Holds one row of service-view access data in a map keyed by lower-cased column name. It covers
 * the view, its service, the user, role and organisation, and a GWT flag. setFieldValue
 * lower-cases every key and the getters look up constants that are already lower-case, so a value
 * is found whatever case the caller used to store it. getParameterValues returns only the seven
 * columns in fieldNames, in that order. Several values, such as the user names, role and
 * organisation id, have getters but no setters and reach the object only through setFieldValue.
 */
package com.valnomex.esigna.acl.data.tablespace.serviceAccess;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

//----------------------------------------------------------------------------------------
//ServiceAccess -- Model class for ServiceAccess
//---------------------------------------------------------------------------------------
public class ServiceAccess implements DAOModel, Serializable
{
	public static final Integer USER_DOCUMENTS = new Integer(4);
	public static final Integer SORT_DOC_VIEW = new Integer(85);

	protected static final String ID_SV 		= "idserviceview";
	protected static final String ID_S 		= "idservice";
	protected static final String NAME 		= "name";
	protected static final String URL 		= "url";
	protected static final String URLGWT 		= "urlgwt";
	protected static final String ORD 			= "ord";
	protected static final String DEFINITION 	= "definition";	
	protected static final String CLASS 		= "class";
	protected static final String PARENT 		= "parent";
	protected static final String TEXT 		= "text";
	protected static final String ID_ORG 		= "idorganization";
	protected static final String NAME_SV 		= "nameserv";
	protected static final String NAME_VIEW 	= "nameview";
	protected static final String NAME_USER 	= "nameuser";
	protected static final String SURNAME_USER = "surnameuser";
	protected static final String NAME_ROL 	= "rolname";
	protected static final String ID_ROL		= "rol_idrol";
	protected static final String ID_USER		= "iduser";
	protected static final String ACTORNAME	= "actorname";
	protected static final String IS_GWT	    = "is_gwt";

	/**
	 * Sets the order of getParameterValues: idserviceview, idservice, name, url, ord, definition,
	 * class. Parent, text, urlgwt and the rest are stored but not returned.
	 */
	private String[] fieldNames 		= 
	{ 
			ID_SV,
			ID_S,
			NAME,
			URL,
			ORD,
			DEFINITION,
			CLASS,

	};

	/**
	 * Keys here are always lower-case, because the only writes go through setFieldValue.
	 */
	private HashMap fields =new HashMap();

	public ServiceAccess()
	{
		super();
	}

	public ServiceAccess(Integer ISV,
			Integer IS,
			String name,
			String url,
			Integer ord,
			Integer definition,
			String wfclass,
			Integer parent)
	{
		super();
		setFieldValue(ID_SV,ISV);
		setFieldValue(ID_S,IS);
		setFieldValue(NAME,name);
		setFieldValue(URL,url);
		setFieldValue(ORD,ord);
		setFieldValue(DEFINITION,definition);
		setFieldValue(CLASS,wfclass);
		setFieldValue(PARENT,parent);		
	}
	/**
	 * Same as the eight-argument constructor plus text, which that one leaves unset.
	 */
	public ServiceAccess(Integer ISV,
			Integer IS,
			String name,
			String url,
			Integer ord,
			String text,
			Integer definition,
			String wfclass,
			Integer parent)			
	{
		super();
		setFieldValue(ID_SV,ISV);
		setFieldValue(ID_S,IS);
		setFieldValue(NAME,name);
		setFieldValue(URL,url);
		setFieldValue(ORD,ord);
		setFieldValue(TEXT,text);
		setFieldValue(DEFINITION,definition);
		setFieldValue(CLASS,wfclass);
		setFieldValue(PARENT,parent);
	}

	/**
	 * Returns an array with the field values in the same order than 
	 * the query
	 * @return Object[] an array with the field values.
	 */
	public Object[]	getParameterValues()
	{
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++)
		{
			// The lower-casing here matches setFieldValue, so a value stored as "URL" is found
			// under "url".
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}
		return values;
	}


	public void setFieldValue(String name, Object value)
	{
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}
	public Integer getIdSerView()
	{
		return (Integer)fields.get(ID_SV);
	}
	public Integer getIdSer()
	{
		return (Integer)fields.get(ID_S);
	}
	public String getName()
	{
		return (String)fields.get(NAME);
	}
	public String getUrl()
	{
		return (String)fields.get(URL);
	}

	public void setUrl(String value)
	{
		setFieldValue(URL, value);	
	}

	public String getUrlGwt()
	{
		return (String)fields.get(URLGWT);
	}

	public void setUrlGwt(String value)
	{
		setFieldValue(URLGWT, value);	
	}

	public Integer getOrd()
	{
		return (Integer)fields.get(ORD);
	}
	public Integer getDefinition()
	{
		return (Integer)fields.get(DEFINITION);
	}
	public String getWfClass()
	{
		return (String)fields.get(CLASS);
	}	
	public Integer getParent()
	{
		return (Integer)fields.get(PARENT);
	}
	public String getText()
	{
		return (String)fields.get(TEXT);
	}	

	public String getNameServ()
	{
		return (String)fields.get(NAME_SV);
	}

	/**
	 * An unset name is concatenated as the text "null": with only nameserv "A" set, the result is
	 * "Servicio:A / Vista:null".
	 */
	public String getFormattedNameServView()
	{
		String nameServ = (String)fields.get(NAME_SV);
		String nameView = (String)fields.get(NAME_VIEW);

		return "Servicio:" + nameServ + " / Vista:" + nameView;
	}
	public String getNameView()
	{
		return (String)fields.get(NAME_VIEW);
	}
	public Integer getIdOrg()
	{
		return (Integer)fields.get(ID_ORG);
	}
	public String getNameUser()
	{
		return (String)fields.get(NAME_USER);
	}
	public String getSurnameUser()
	{
		return (String)fields.get(SURNAME_USER);
	}
	public String getNameRol()
	{
		return (String)fields.get(NAME_ROL);
	}
	public Integer getIdRol()
	{
		return (Integer)fields.get(ID_ROL);
	}
	public Integer getIdUser()
	{
		return (Integer)fields.get(ID_USER);
	}
	/**
	 * Builds "Surname, Name" from trimmed values and skips blank ones. (" S ", "N") gives "S, N",
	 * a blank surname gives ", N", and two blanks give an empty string.
	 */
	public String getFullName(){
		String cn = "";

		if(getSurnameUser()!=null && !getSurnameUser().trim().equals("")){
			cn=getSurnameUser().trim();
		}
		if(getNameUser()!=null && !getNameUser().trim().equals("")){		
			cn+=", "+getNameUser().trim();
		}
		return cn;
	}

    public String getActorName()
    {
        return (String)fields.get(ACTORNAME);
    }

    public boolean is_gwt()
    {
        // The stored value must be an Integer or the cast throws. Only the value 1 counts as true;
        // null or any other number gives false.
        Integer gwt = (Integer)fields.get(IS_GWT);
               
        if(gwt!=null && gwt.equals(new Integer(1)))
        {
            return true;
        }
        
        return false;
    }

}
