/*
 * Keeps one record's four column values in a map keyed by column name, with typed getters and
 * setters that all go through setFieldValue. getParameterValues returns the values as an array in
 * the fixed order id, descrip, clase, active, which is the order callers bind to a statement. Any
 * column that was never set comes back as null.
 */
package com.valnomex.esigna.acl.data.tablespace.aclintegration;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class Aclintegration implements DAOModel,java.io.Serializable{

    //access to table fields
    protected static final String FLD_ID="id";
    protected static final String FLD_DESCRIP="descrip";
    protected static final String FLD_CLASE="clase";
    protected static final String FLD_ACTIVE="active";

    //fields names including from HQL caluse
    private String[] fieldNames = {
    "id",
    "descrip",
    "clase",
    "active"
    };

    //values of fields
    private HashMap fields = new HashMap();

    public Aclintegration(){}


    public Aclintegration(
     Integer id
    )
    {
        setFieldValue(FLD_ID,id);
    }

    public Aclintegration(
     Integer id
    ,String descrip
    ,String clase
    ,Integer active
    )
    {
        setFieldValue(FLD_ID,id);
        setFieldValue(FLD_DESCRIP,descrip);
        setFieldValue(FLD_CLASE,clase);
        setFieldValue(FLD_ACTIVE,active);
    }

    public Object[] getParameterValues() {

        Object[] values = new Object[fieldNames.length];

        for(int i=0; i<fieldNames.length; i++)
        {
            // Keys absent from the map give null here, so a record built with only an id yields
            // {id, null, null, null}.
            values[i] = fields.get(fieldNames[i]);
        }
        return values;
    }

    public void setFieldValue(String name,Object value )
    {
        fields.remove(name);
        // Keys are stored exactly as given, so a name that differs in case from the FLD_ constants
        // creates a separate entry that the getters and getParameterValues never read.
        fields.put(name,value);
    }

    public Integer getId()
    {
        // The cast throws ClassCastException if a value of another type was stored under this key
        // through setFieldValue.
        return (Integer)fields.get(FLD_ID);
    }

    public void setId(Integer value){
        setFieldValue(FLD_ID,value);
    }
    public String getDescrip()
    {
        return (String)fields.get(FLD_DESCRIP);
    }

    public void setDescrip(String value){
        setFieldValue(FLD_DESCRIP,value);
    }
    public String getClase()
    {
        return (String)fields.get(FLD_CLASE);
    }

    public void setClase(String value){
        setFieldValue(FLD_CLASE,value);
    }
    public Integer getActive()
    {
        return (Integer)fields.get(FLD_ACTIVE);
    }

    public void setActive(Integer value){
        setFieldValue(FLD_ACTIVE,value);
    }

    public String toString()
    {
        StringBuffer sb = null;
        try {
           sb = new StringBuffer("Aclintegration - [");
            sb.append(getId()).append(", ");
            sb.append(getDescrip()).append(", ");
            sb.append(getClase()).append(", ");
            sb.append(getActive()).append(']');
           return sb.toString();
        }
        finally {
           sb = null;
        }
   }

}
