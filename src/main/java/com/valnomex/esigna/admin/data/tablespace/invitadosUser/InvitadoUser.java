/*
 * Holds one InvitadoUser row as a map from lowercase column name to value, and also answers as the
 * session user through UserSessionInfo getters that read that map. Activity and organization come
 * back as fixed values.
 */
package com.valnomex.esigna.admin.data.tablespace.invitadosUser;

import com.valnomex.esigna.api.admin.UserSessionInfo;
import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

public class InvitadoUser implements UserSessionInfo, DAOModel
{
    /**
     * Public and kept outside fields, so it is never sent to the database; it defaults to "es".
     */
    public String locale = "es";
    
    protected static final String ID = "idinvitado";
    protected static final String USERTYPE = "idusertype";
    protected static final String IDUSER = "iduser";
    protected static final String NAME = "name";
    
    /**
     * Nombre de los campos del ResultSet
     */
    private String[] fieldNames = {ID,USERTYPE,IDUSER,NAME};
    
    /**
     * Campos del InvitadoUser
     */
    private HashMap fields = new HashMap();
    
    public InvitadoUser() {
        
    }
    
    public InvitadoUser(Integer idInvitado, Integer idUserType, Integer idUser, String name) {
        setFieldValue(ID,idInvitado);
        setFieldValue(USERTYPE,idUserType);
        setFieldValue(IDUSER,idUser);
        setFieldValue(NAME,name);
    }
    
    /**
     * Obtiene los valores de los campos del InvitadoUser de la clase
     * @return Object[] con los valores del InvitadoUser de esta clase
     */
    public Object[] getParameterValues() {
        Object[] values = new Object[this.fieldNames.length];
        for (int i=0;i<fieldNames.length;i++) {
            values[i] = this.fields.get(this.fieldNames[i].toLowerCase());
        }
        return values;
    }
    
    public void setFieldValue(String name, Object value) {
        this.fields.remove(name.toLowerCase());
        this.fields.put(name.toLowerCase(),value);
    }
    
    public Integer getiduser() {
        // Returns the idinvitado value, not iduser; iduser is read through getidUserMaster.
        return (Integer)this.fields.get(ID);
    }
    
    public int gettype() {
        // Unboxes the value, so it throws NullPointerException when idusertype was never set.
        return ((Integer)this.fields.get(USERTYPE)).intValue();
    }
    
    public Integer getidUserMaster()  {
        return (Integer) this.fields.get(IDUSER);
    }
    
    public String getname() {
        return (String) this.fields.get(NAME);
    }
    
    public Integer getactive() {
        // Always 1, just as getidorganization always returns null, whatever the stored fields
        // hold.
        return new Integer(1);
    }
    
    public Integer getidorganization() {
        return null;
    }
    
    public void setId(Integer id) {
        setFieldValue(ID,id);
    }
    
    public void setLocale(String locale){
         this.locale = locale;
     }
     
     public String getLocale(){
         return this.locale;
     }
}
