/*
 * Holds one DirectoryOrganization row as a map from lowercase column name to value, filled through
 * the constructor or setFieldValue and read back through typed getters. getParameterValues turns
 * the five directory columns into an ordered array that the DAO passes as statement parameters.
 * The address columns can be stored and read, but they are never part of that array.
 */
package com.valnomex.esigna.admin.data.tablespace.directoryOrganization;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

public class DirectoryOrganization implements DAOModel
{
    //Nombres de los campos de la tabla DirectoryOrganization
    protected static final String ID_ORG_DIRECTORY = "iddirectoryorganization";
    protected static final String ID_ORG = "idorganization";
    protected static final String CIF = "cif";
    protected static final String NAME = "name";
    protected static final String ID_MAIN_ADD = "idmainaddress";
    
    /**
     * These address columns are not in fieldNames, so getParameterValues never sends them, and
     * their getters return null unless setFieldValue was called with these names.
     */
    protected static final String DOM_SOCIL = "addressname";
    protected static final String COD_POST = "cp";
    protected static final String LOCALI = "localidad";
    protected static final String PAIS = "idpais";
    protected static final String ID_ADDRESS="idaddress";
    
    
   
    /**
     * Nombre de los campos del ResultSet
     */
    private String[] fieldNames = {ID_ORG_DIRECTORY,ID_ORG,CIF,NAME,ID_MAIN_ADD};
    
    /**
     * Campos del DirectoryOrganization
     */
    private HashMap fields = new HashMap();
    
    public DirectoryOrganization() 
    {
    }
    
    public DirectoryOrganization(Integer idOrgDirectory,Integer idOrg,String cif, String name, Integer idmainadd) 
    {
        setFieldValue(ID_ORG_DIRECTORY,idOrgDirectory);
        setFieldValue(ID_ORG,idOrg);
        setFieldValue(CIF,cif);
        setFieldValue(NAME,name);
        setFieldValue(ID_MAIN_ADD,idmainadd);
    }
    
    /**
     * Obtiene los valores de los campos del DirectoryOrganization de la clase
     * @return Object[] con los valores del DirectoryOrganization de esta clase
     */
    public Object[] getParameterValues() 
    {
        // One slot per entry of fieldNames, in that order, which fixes the parameter order the
        // insert statement relies on; a column that was never set yields null.
        Object[] values = new Object[this.fieldNames.length];
        for (int i=0;i<fieldNames.length;i++) 
        {
           values[i] = this.fields.get(this.fieldNames[i].toLowerCase());
        }
        return values;
    }
    
    public void setFieldValue(String name, Object value) 
    {
        // Keys are lowercased so that "iddirectoryOrganization" and ID_ORG_DIRECTORY reach the
        // same entry, and a later call for the same column replaces the earlier value.
        this.fields.remove(name.toLowerCase());
        this.fields.put(name.toLowerCase(),value);
    }
    
    public void setIdMainAddress(Integer idMainAddress)
    {
       setFieldValue(ID_MAIN_ADD,idMainAddress);
    }
    
    public Integer getIdOrgDirectory()
    {
        // Reads by the constant directly, which works because every constant is already lowercase;
        // a value of another type stored under this key makes the cast throw ClassCastException.
        return (Integer) this.fields.get(ID_ORG_DIRECTORY);
    }
    
    public Integer getIdMainAddress()
    {
        return (Integer) this.fields.get(ID_MAIN_ADD);
    }
    
    public Integer getIdOrg()
    {
        return (Integer) this.fields.get(ID_ORG);
    }
    
    public String getCif()
    {
        return (String) this.fields.get(CIF);
    }
    
    public String getName()
    {
        return (String) this.fields.get(NAME);
    }
    
     public String getDomSocial()
    {
        return (String) this.fields.get(DOM_SOCIL);
    }
    
    public String getLocalidad()
    {
        return (String) this.fields.get(LOCALI);
    }
     public String getCodPostal()
    {
        return (String) this.fields.get(COD_POST);
    }
      public String getPais()
    {
        return (String) this.fields.get(PAIS);
    }
      public Integer getIdAddress()
    {
        return (Integer) this.fields.get(ID_ADDRESS);
    }

    
}
