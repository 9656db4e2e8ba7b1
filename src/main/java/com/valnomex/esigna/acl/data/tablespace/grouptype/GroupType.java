/*
 * Holds one group type row as a map from lowercased field alias to value, filled by the
 * constructors or setFieldValue and read back by typed getters. getParameterValues returns only
 * the six aliases in fieldNames, in the order idgrouptype, idorganization, name, parent,
 * description, fecalta; ref, tipo, parentname, idorganizationgroup, folder and dn have getters but
 * are never part of that array. No constructor sets tipo, parentname, idorganizationgroup, folder
 * or dn, so they read null until setFieldValue stores them. Two helpers turn the date and the
 * folder flag into display text.
 */
package com.valnomex.esigna.acl.data.tablespace.grouptype;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;
import java.util.HashMap;

public class GroupType implements DAOModel{

    //static final Integer tipo
    public final static Integer ID_TYPE_DEPARTAMENTO = new Integer(1);
    public final static Integer ID_TYPE_GENERAL      = new Integer(2);
    public final static Integer ID_TYPE_AREA         = new Integer(3);
    public final static Integer ID_TYPE_DIVISION     = new Integer(4);
    public final static Integer ID_TYPE_PROYECTO     = new Integer(5);
    public final static Integer ID_TYPE_CARPETAS     = new Integer(6);
    
    //alis to fields
    protected final static String ID_GRP_TYPE   = "idgrouptype";
    protected final static String ID_ORG   = "idorganization";
    protected final static String NAME     = "name";
    protected final static String TIPO     = "tipo";
    protected final static String PARENT   = "parent";
    protected final static String DESCRIPTION  = "description";
    protected final static String FECALTA  = "fecalta";
    protected final static String PARENTNAME  = "parentname";
    protected final static String ID_ORG_GRP  = "idorganizationgroup";
    protected final static String FOLDER  = "folder";
    protected final static String DN = "dn";
    protected final static String REF = "ref";

    //fields names including from HQL caluse
    private String[] fieldNames = {
    ID_GRP_TYPE,
    ID_ORG,
    NAME,
    PARENT,
    DESCRIPTION,
    FECALTA
    };

    //values of fields
    private HashMap fields = new HashMap();

    public GroupType()
    {

    }

    public GroupType(Integer idgrouptype,Integer idorganization,String name,Integer parent,String description,Date fecalta)
    {
        setFieldValue(ID_GRP_TYPE,idgrouptype);
        setFieldValue(ID_ORG,idorganization);
        setFieldValue(NAME,name);
        setFieldValue(PARENT,parent);
        setFieldValue(DESCRIPTION,description);
        setFieldValue(FECALTA,fecalta);
    }
    
    public GroupType(Integer idgrouptype,Integer idorganization,String name,Integer parent,String description,Date fecalta,String ref)
    {
        setFieldValue(ID_GRP_TYPE,idgrouptype);
        setFieldValue(ID_ORG,idorganization);
        setFieldValue(NAME,name);
        setFieldValue(PARENT,parent);
        setFieldValue(DESCRIPTION,description);
        setFieldValue(FECALTA,fecalta);
        // ref is stored but is missing from fieldNames, so getParameterValues does not return it.
        setFieldValue(REF,ref);
    }

    public Object[] getParameterValues()
    {
        Object[] values = new Object[fieldNames.length];

        for(int i=0; i<fieldNames.length; i++)
        {
            // fieldNames entries are already lowercase, so lowercasing here matches the keys that
            // setFieldValue stores.
            values[i] = fields.get(fieldNames[i].toLowerCase());
        }
        return values;
    }

    public void setFieldValue(String name, Object value )
    {
        // Lowercasing makes keys case-insensitive: setFieldValue("Name", "x") replaces the entry
        // read by getName, since every alias constant is already lowercase and the getters look it
        // up unchanged.
        fields.remove(name.toLowerCase());
        fields.put(name.toLowerCase(),value);
    }

     public Integer getIdGrpType()
    {
        return (Integer)fields.get(ID_GRP_TYPE);
    }

     public Integer getIdOrg()
    {
        return (Integer)fields.get(ID_ORG);
    }

    public String getName()
    {
        return (String)fields.get(NAME);
    }

    public String getTipo()
    {
        // The value is read as a String, so a value stored under tipo must be a String or the cast
        // throws.
        return (String)fields.get(TIPO);
    }

    public Integer getParent()
    {
        return (Integer)fields.get(PARENT);
    }


    public String getDesc()
    {
        return (String)fields.get(DESCRIPTION);
    }

     public Date getFecAlta()
    {
        return (Date)fields.get(FECALTA);
    }
    
    public String getRef()
    {
        return (String)fields.get(REF);
    }

    public String getFormattedFecAlta()
    {
        try
        {
            Date d= (Date)fields.get(FECALTA);
            // Any exception, including a ClassCastException from a non-Date value, is caught and
            // turned into an empty string.
            return AppFormatter.formatDatetime(d);
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public String getParentName()
    {
        return (String)fields.get(PARENTNAME);
    }

    public Integer getIdOrgGrp()
    {
       return (Integer)fields.get(ID_ORG_GRP);
    }

    public Integer getFolder()
    {
        return (Integer)fields.get(FOLDER);
    }

    public String getFolderString()
    {
        // Only a folder value of exactly 1 gives "Si"; null, 0 or 2 all give "No".
        if(getFolder()!=null && getFolder().intValue()==1)
          return "Si";
        
        return "No";
    }

    public String getDn()
    {
        return (String)fields.get(DN);
    }
}
