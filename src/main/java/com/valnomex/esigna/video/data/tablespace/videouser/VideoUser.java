package com.valnomex.esigna.video.data.tablespace.videouser;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;
import java.util.HashMap;

/**
 * Esta clase modela el registro de un usuario activo de video almacenado en la base de datos.
 * 
 */
public class VideoUser implements DAOModel {
    // Atributos de la tabla que se mapea
    // GET USER GUEST ARGUMENT
    protected static final String IDUSUARIOSACTIVOS = "idusuariosactivos";

    protected static final String IDUSER = "iduser";

    protected static final String IDUSERTYPE = "idusertype";

    protected static final String IDUSERACTIVE = "iduseractive";

    protected static final String IDUSERACTIVETYPE = "iduseractivetype";

    protected static final String certX509B64 = "certx509b64";

    protected static final String autorizado = "autorizado";

    protected static final String timestamp = "timestamp";

    protected static final String CREATION_DATE = "creationDate";

    // GET USER GUEST RESULTS
    protected static final String name = "name";

    protected static final String surname = "surname";

    protected static final String email = "email";

    protected static final String idorganization = "idorganization";

    protected static final String idcontacto = "idcontacto";

    protected static final String contactname = "contactname";

    protected static final String contactsurname = "contactsurname";

    protected static final String contactemail = "contactemail";

    protected static final String activo = "activo";

    protected static final String idusuariosactivos = "idusuariosactivos";

    protected static final String tipo = "tipo";
    
    /**
     * Order here is the order of the prepared-statement parameters for insert and update, and only
     * these eight keys are sent; name, surname and the other result columns are read-only.
     */
    private String fieldNames[] = {   IDUSUARIOSACTIVOS,IDUSER,
                                      IDUSERTYPE,IDUSERACTIVE,
                                      IDUSERACTIVETYPE,certX509B64,
                                      autorizado,timestamp   };

    /**
     * Keys are column names in lower case; setFieldValue lowercases names, so the getters find
     * values only because the key constants are lower case.
     */
    private HashMap fields = new HashMap();

    /**
     * Constructor por defecto de la clase <code>VideoUser</code>
     */
    public VideoUser() {

    }

    /**
     * Constructor de la clase <code>VideoUser</code> con el identificador del registro
     * 
     */
    public VideoUser(Integer IDUSUARIOSACTIVOS) {

        // The parameter shadows the constant of the same name, so the key must be qualified with
        // the class.
        fields.put(VideoUser.IDUSUARIOSACTIVOS, IDUSUARIOSACTIVOS);
    }

    /**
     * Constructor de la clase <code>VideoUser</code> con todos los par&aacute;metros
     *  
     */
    public VideoUser(Integer IDUSUARIOSACTIVOS, Integer IDUSER, Integer IDUSERTYPE, Integer IDUSERACTIVE,
            Integer IDUSERACTIVETYPE, String certX509B64, Integer autorizado, Date timestamp) {

        fields.put(VideoUser.IDUSUARIOSACTIVOS, IDUSUARIOSACTIVOS);
        fields.put(VideoUser.IDUSER, IDUSER);
        fields.put(VideoUser.IDUSERTYPE, IDUSERTYPE);
        fields.put(VideoUser.IDUSERACTIVE, IDUSERACTIVE);
        fields.put(VideoUser.IDUSERACTIVETYPE, IDUSERACTIVETYPE);
        fields.put(VideoUser.certX509B64, certX509B64);
        fields.put(VideoUser.autorizado, autorizado);
        fields.put(VideoUser.timestamp, timestamp);
    }

    /**
     * Retorna los valores de los parametros de una consulta preparada, utilizando como indice la posicion de cada uno de
     * los atributos en el vector fieldNames. Para actualizar o insertar el orden sera el especificado en el fieldNames.
     * 
     * @return Object[] Lista con los atributos en forma de Objetos.
     */
    public Object[] getParameterValues() {
        Object[] values = new Object[fieldNames.length];

        for (int i = 0; i < fieldNames.length; i++) {
            // A key never set yields null, which is bound as the parameter value.
            values[i] = fields.get(fieldNames[i].toLowerCase());
        }

        return values;
    }

    /**
     * Permite actualizar el valor de un campo existente.
     * 
     * @param name Nombre del campo
     * @param value Valor del campo
     */
    public void setFieldValue(String name, Object value) {
        fields.remove(name.toLowerCase());
        fields.put(name.toLowerCase(), value);
    }

    public Integer getIdUsuariosActivos() {
        return (Integer) fields.get(IDUSUARIOSACTIVOS);
    }

    public Integer getIdUser() {
        return (Integer) fields.get(IDUSER);
    }

    public Integer getIdUserType() {
        return (Integer) fields.get(IDUSERTYPE);
    }

    public Integer getIdUserActive() {
        return (Integer) fields.get(IDUSERACTIVE);
    }

    public Integer getIdUserActiveType() {
        return (Integer) fields.get(IDUSERACTIVETYPE);
    }

    public String getCertX509B64() {
        return (String) fields.get(certX509B64);
    }

    public Integer getAutorizado() {
        return (Integer) fields.get(autorizado);
    }

    public Integer getActivo() {
        try {
            // The catch covers a value that is not an Integer and returns 0 then; an absent key
            // still returns null.
            return (Integer) fields.get(activo);
        } catch (Exception e) {
            return new Integer("0");
        }
    }

    public Date getTimeStamp() {
        return (Date) fields.get(timestamp);
    }

    public Integer getIdusuariosactivos() {
        try {
            // Same key string as IDUSUARIOSACTIVOS, so this reads the same value as
            // getIdUsuariosActivos.
            return (Integer) fields.get(idusuariosactivos);
        } catch (Exception e) {
            return new Integer("0");
        }
    }

    public String getName() {
        return (String) fields.get(name);
    }

    public String getSurname() {
        return (String) fields.get(surname);
    }

    public String getEmail() {
        return (String) fields.get(email);
    }

    public Integer getIdorganization() {
        return (Integer) fields.get(idorganization);
    }

    public Integer getIdcontacto() {
        return (Integer) fields.get(idcontacto);
    }

    public String getContactname() {
        return (String) fields.get(contactname);
    }

    public String getContactsurname() {
        return (String) fields.get(contactsurname);
    }

    public String getContactemail() {
        return (String) fields.get(contactemail);
    }

    public String getTipo() {
        return (String) fields.get(tipo);
    }

    /**
     * insertRecord calls this with the id from the AUTINC_ID query before building the insert
     * parameters.
     */
    public void setId(Integer id) {
        fields.remove(IDUSUARIOSACTIVOS);
        fields.put(IDUSUARIOSACTIVOS, id);
    }

    public void setIdUser(Integer iduser) {
        fields.remove(IDUSER);
        fields.put(IDUSER, iduser);
    }

    public String getFormattedCreationDate() {
        // creationDate is not in fieldNames, so it is read here but never sent on insert.
        Date d = (Date) fields.get(CREATION_DATE.toLowerCase());
        return AppFormatter.formatDatetime(d);
    }

}
