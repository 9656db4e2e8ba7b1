/*
 * Holds one row of the user table as a map from column name to value, keyed by the FLD_ constants.
 * Every constructor and setter goes through setFieldValue, and every getter reads the same map and
 * casts to the column's type, so the map is the only per-row state. getParameterValues flattens
 * the map into an array ordered by fieldNames, and IvcUsersDAOGeneric.insertRecord sends that
 * array as its insert parameters. The two formatted getters turn the date columns into display
 * text.
 */
package com.valnomex.esigna.catalogo.data.tablespace.ivcUsers;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class IvcUsers implements DAOModel, Serializable
{

    protected static final String FLD_ID_USER = "id_user";
    protected static final String FLD_CLAVE = "clave";
    protected static final String FLD_ESIGNA_IDUSER = "esigna_iduser";
    protected static final String FLD_ESIGNA_IDORG = "esigna_idorg";
    protected static final String FLD_DBSERVER = "dbserver";
    protected static final String FLD_DBUSER = "dbuser";
    protected static final String FLD_DBPWD = "dbpwd";
    protected static final String FLD_DBNAME = "dbname";
    protected static final String FLD_DBTYPE = "dbtype";
    protected static final String FLD_ACTIVO = "activo";
    protected static final String FLD_BYTES = "bytes";
    protected static final String FLD_FECALTA = "fecalta";
    protected static final String FLD_FECFINCONTRATO = "fecfincontrato";
    protected static final String FLD_OBS = "obs";
    protected static final String FLD_MAXCATALOGS = "maxcatalogs";
    /**
     * Fixes the order of the array returned by getParameterValues, with id_user first and
     * maxcatalogs fifteenth; a new column is left out of that array unless its name is added here,
     * at the position the insert statement expects.
     */
    private String fieldNames[] =
    { FLD_ID_USER, FLD_CLAVE, FLD_ESIGNA_IDUSER, FLD_ESIGNA_IDORG, FLD_DBSERVER, FLD_DBUSER, FLD_DBPWD, FLD_DBNAME, FLD_DBTYPE, FLD_ACTIVO, FLD_BYTES, FLD_FECALTA, FLD_FECFINCONTRATO, FLD_OBS, FLD_MAXCATALOGS };
    /**
     * Column values by column name; a column that was never set has no entry and reads back as
     * null, and a null value is stored as an entry like any other.
     */
    private HashMap fields = new HashMap();

    /** Creates new instance of IvcUsers */
    public IvcUsers()
    {
    }

    /**
     * Sets only the key, so every other getter returns null until its column is set.
     */
    public IvcUsers(String Id_user)
    {
        this.setFieldValue(FLD_ID_USER, Id_user);
    }

    /**
     * Sets all fifteen columns in fieldNames order; null arguments are stored as null entries
     * rather than skipped.
     */
    public IvcUsers(String Id_user,
                    String clave,
                    Integer eSigna_iduser,
                    Integer eSigna_idorg,
                    String dbserver,
                    String dbuser,
                    String dbpwd,
                    String dbname,
                    String dbtype,
                    Integer activo,
                    Integer bytes,
                    Date fecAlta,
                    Date fecFinContrato,
                    String obs,
                    Integer maxCatalogs)
    {
        setFieldValue(FLD_ID_USER, Id_user);
        setFieldValue(FLD_CLAVE, clave);
        setFieldValue(FLD_ESIGNA_IDUSER, eSigna_iduser);
        setFieldValue(FLD_ESIGNA_IDORG, eSigna_idorg);
        setFieldValue(FLD_DBSERVER, dbserver);
        setFieldValue(FLD_DBUSER, dbuser);
        setFieldValue(FLD_DBPWD, dbpwd);
        setFieldValue(FLD_DBNAME, dbname);
        setFieldValue(FLD_DBTYPE, dbtype);
        setFieldValue(FLD_ACTIVO, activo);
        setFieldValue(FLD_BYTES, bytes);
        setFieldValue(FLD_FECALTA, fecAlta);
        setFieldValue(FLD_FECFINCONTRATO, fecFinContrato);
        setFieldValue(FLD_OBS, obs);
        setFieldValue(FLD_MAXCATALOGS, maxCatalogs);

    }

    /**
     * Builds a new array of length fieldNames.length, copying each column's value in fieldNames
     * order and leaving null for unset columns; for example new IvcUsers("u1") gives "u1" at index
     * 0 and null at indexes 1 to 14.
     */
    public Object[] getParameterValues()
    {
        Object[] values = new Object[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++)
            values[i] = this.fields.get(fieldNames[i]);
        return values;
    }

    /**
     * Replaces any existing value for name. The name is not checked against fieldNames, so a key
     * outside that list is stored but never reaches getParameterValues or any getter.
     */
    public void setFieldValue(String name, Object value)
    {

        this.fields.remove(name);
        this.fields.put(name, value);

    }

    /**
     * Like every getter here, this casts the stored object to the column type, so a value of
     * another type stored through setFieldValue raises ClassCastException when it is read.
     */
    public String getId_user()
    {
        return (String) this.fields.get(FLD_ID_USER);
    }

    public void setId_user(String value)
    {
        this.setFieldValue(FLD_ID_USER, value);
    }

    public String getClave()
    {
        return (String) this.fields.get(FLD_CLAVE);
    }

    public void setClave(String value)
    {
        this.setFieldValue(FLD_CLAVE, value);
    }

    public Integer getESigna_iduser()
    {
        return (Integer) this.fields.get(FLD_ESIGNA_IDUSER);
    }

    public void setESigna_iduser(Integer value)
    {
        this.setFieldValue(FLD_ESIGNA_IDUSER, value);
    }

    public Integer getESigna_idorg()
    {
        return (Integer) this.fields.get(FLD_ESIGNA_IDORG);
    }

    public void setESigna_idorg(Integer value)
    {
        this.setFieldValue(FLD_ESIGNA_IDORG, value);
    }

    public String getDbserver()
    {
        return (String) this.fields.get(FLD_DBSERVER);
    }

    public void setDbserver(String value)
    {
        this.setFieldValue(FLD_DBSERVER, value);
    }

    public String getDbuser()
    {
        return (String) this.fields.get(FLD_DBUSER);
    }

    public void setDbuser(String value)
    {
        this.setFieldValue(FLD_DBUSER, value);
    }

    public String getDbpwd()
    {
        return (String) this.fields.get(FLD_DBPWD);
    }

    public void setDbpwd(String value)
    {
        this.setFieldValue(FLD_DBPWD, value);
    }

    public String getDbname()
    {
        return (String) this.fields.get(FLD_DBNAME);
    }

    public void setDbname(String value)
    {
        this.setFieldValue(FLD_DBNAME, value);
    }

    public String getDbtype()
    {
        return (String) this.fields.get(FLD_DBTYPE);
    }

    public void setDbtype(String value)
    {
        this.setFieldValue(FLD_DBTYPE, value);
    }

    public Integer getActivo()
    {
        return (Integer) this.fields.get(FLD_ACTIVO);
    }

    public void setActivo(Integer value)
    {
        this.setFieldValue(FLD_ACTIVO, value);
    }

    public Integer getBytes()
    {
        return (Integer) this.fields.get(FLD_BYTES);
    }

    public void setBytes(Integer value)
    {
        this.setFieldValue(FLD_BYTES, value);
    }

    public Date getFecAlta()
    {
        return (Date) this.fields.get(FLD_FECALTA);
    }

    public void setFecAlta(Date value)
    {
        this.setFieldValue(FLD_FECALTA, value);
    }

    public Date getFecFinContrato()
    {
        return (Date) this.fields.get(FLD_FECFINCONTRATO);
    }

    public void setFecFinContrato(Date value)
    {
        this.setFieldValue(FLD_FECFINCONTRATO, value);
    }

    public String getObs()
    {
        return (String) this.fields.get(FLD_OBS);
    }

    public void setObs(String value)
    {
        this.setFieldValue(FLD_OBS, value);
    }

    public Integer getMaxCatalogs()
    {
        return (Integer) this.fields.get(FLD_MAXCATALOGS);
    }

    public void setMaxCatalogs(Integer value)
    {
        this.setFieldValue(FLD_MAXCATALOGS, value);
    }

    /**
     * Any exception while casting or formatting, such as a stored value that is not a Date, is
     * caught and yields an empty string instead of propagating.
     */
    public String getFormattedFecAlta()
    {
        try
        {
            Date d = (Date) this.fields.get(FLD_FECALTA);
            return AppFormatter.formatDate(d);
        }
        catch (Exception e)
        {
            return "";
        }

    }

    /**
     * Same catch-all contract as getFormattedFecAlta, applied to the contract end date column.
     */
    public String getFormattedFecFinContrato()
    {
        try
        {
            Date d = (Date) this.fields.get(FLD_FECFINCONTRATO);
            return AppFormatter.formatDate(d);
        }
        catch (Exception e)
        {
            return "";
        }

    }

}
