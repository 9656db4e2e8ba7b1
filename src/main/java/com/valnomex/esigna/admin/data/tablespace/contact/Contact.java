package com.valnomex.esigna.admin.data.tablespace.contact;

import com.valnomex.esigna.api.admin.UserSessionInfo;
import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;
import java.util.HashMap;

/**
 * Contact keeps its values in one map keyed by lowercase column names, and serves both as a DAO
 * model and as a session identity.
 */
public class Contact implements UserSessionInfo, DAOModel {

    /**
     * Public field that defaults to "es". Both setLocale and direct writes change what getLocale
     * returns.
     */
    public String locale = "es";

    protected static final String ID = "idcontact";
    protected static final String NAME = "name";
    protected static final String CARGO = "cargo";
    protected static final String DEP = "departament";
    protected static final String PHONE = "phonenumber";
    protected static final String EXT = "extension";
    protected static final String MOBILE = "mobilephone";
    protected static final String MOBILEPERSON = "mobileperson";
    protected static final String FAX = "fax";
    protected static final String EMAIL = "email";
    protected static final String WEB = "web";
    protected static final String OBSERVATION = "observation";
    protected static final String NIF = "nif";
    protected static final String FEC_BAJA = "fecha_baja";
    protected static final String UID = "guid";
    protected static final String IDACCION = "idaccion";
    protected static final String NAMECLIENT = "nameclient";
    protected static final String INVOICE = "invoice";
    protected static final String CATALOGO = "catalogo";
    protected static final String ACTIVE = "active";

    /**
     * The order of this array fixes the order of getParameterValues. guid, idaccion, fecha_baja,
     * invoice, catalogo, active and nameclient are not in it.
     */
    private String[] fieldNames = { ID, NAME, CARGO, DEP, PHONE, EXT, MOBILE, MOBILEPERSON,
                            FAX, EMAIL, WEB, OBSERVATION, NIF };

    /**
     * Values are stored untyped and each getter casts on read. Storing, for example, a String
     * under "idcontact" through setFieldValue makes getId throw ClassCastException.
     */
    private HashMap fields = new HashMap();

    public Contact() {}

    /**
     * Constructor.
     *
     * @param idcontact Id del contacto
     * @param name Nombre del contacto
     * @param cargo Cargo del contacto
     * @param dep Departamento del contacto
     * @param phn Telefono del tacto
     * @param ext Extension del contacto
     * @param mob Movil del contacto
     * @param fax Fax del contacto
     * @param email Email del contacto
     * @param web Pagina Web del contacto
     * @param nif NIF/CIF del contacto
     */
    public Contact(Integer idcontact, String name, String cargo, String dep, String phn, String ext, String mob, String fax, String email, String web, String nif) {
        setFieldValue(ID, idcontact);
        setFieldValue(NAME, name);
        setFieldValue(CARGO, cargo);
        setFieldValue(DEP, dep);
        setFieldValue(PHONE, phn);
        setFieldValue(EXT, ext);
        setFieldValue(MOBILE, mob);
        setFieldValue(FAX, fax);
        setFieldValue(EMAIL, email);
        setFieldValue(WEB, web);
        setFieldValue(NIF, nif);
    }

    /**
     * Constructor de Contact de los campos idcontact, name, cargo, departament, phonenumber, extension, mobilephone, mobileperson,
     * fax, email, web, observation, nif, invoice, catalogo.
     *
     * @param idcontact Id del contacto
     * @param name Nombre del contacto
     * @param cargo Cargo del contacto
     * @param dep Departamento del contacto
     * @param phn Telefono del tacto
     * @param ext Extension del contacto
     * @param mob Movil del contacto
     * @param mobperson Movil personal del contacto
     * @param fax Fax del contacto
     * @param email Email del contacto
     * @param web Pagina Web del contacto
     * @param observation Observacion del contacto
     * @param nif NIF/CIF del contacto
     * @param invoice Facutracion del contacto
     * @param catalogo Catalogo del contacto
     */
    public Contact(Integer idcontact, String name, String cargo, String dep, String phn, String ext, String mob, String mobperson, String fax, String email, String web, String observation, String nif, Integer invoice, Integer catalogo) {
        setFieldValue(ID, idcontact);
        setFieldValue(NAME, name);
        setFieldValue(CARGO, cargo);
        setFieldValue(DEP, dep);
        setFieldValue(PHONE, phn);
        setFieldValue(EXT, ext);
        setFieldValue(MOBILE, mob);
        setFieldValue(MOBILEPERSON, mobperson);
        setFieldValue(FAX, fax);
        setFieldValue(EMAIL, email);
        setFieldValue(WEB, web);
        setFieldValue(OBSERVATION, observation);
        setFieldValue(NIF, nif);
        setFieldValue(INVOICE, invoice);
        setFieldValue(CATALOGO, catalogo);
    }

    /**
     * Sets guid and idaccion, but leaves mobileperson, observation, invoice and catalogo out of
     * the map.
     */
    public Contact(Integer idcontact, String name, String cargo, String dep, String phn, String ext, String mob, String fax, String email, String web, String nif, String guid, String idaccion) {
        setFieldValue(ID, idcontact);
        setFieldValue(NAME, name);
        setFieldValue(CARGO, cargo);
        setFieldValue(DEP, dep);
        setFieldValue(PHONE, phn);
        setFieldValue(EXT, ext);
        setFieldValue(MOBILE, mob);
        setFieldValue(FAX, fax);
        setFieldValue(EMAIL, email);
        setFieldValue(WEB, web);
        setFieldValue(NIF, nif);
        setFieldValue(UID, guid);
        setFieldValue(IDACCION, idaccion);
    }

    /**
     * Returns 13 values in fieldNames order. A field that was never set gives null in its slot.
     */
    public Object[] getParameterValues() {
        Object[] values = new Object[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            values[i] = fields.get(fieldNames[i].toLowerCase());
        }
        return values;
    }

    /**
     * Keys are lowercased, so "EMAIL" and "email" reach the same entry. All constants are already
     * lowercase, so the getters find values set here.
     */
    public void setFieldValue(String key, Object value) {
        fields.remove(key.toLowerCase());
        fields.put(key.toLowerCase(), value);
    }

    public Integer getId() {
        return (Integer) fields.get(ID);
    }

    public String getNamecontact() {
        return (String) fields.get(NAME);
    }

    // Operaciones comunes
    public void setName(String name) {
        fields.put("name", name);
    }

    public String getCargo() {
        return (String) fields.get(CARGO);
    }

    public void setCargo(String cargo) {
        fields.put("cargo", cargo);
    }

    public String getDep() {
        return (String) fields.get(DEP);
    }

    public void setDep(String dep) {
        fields.put("departament", dep);
    }

    public String getTel() {
        return (String) fields.get(PHONE);
    }

    public void setPhone(String phone) {
        fields.put(PHONE, phone);
    }

    public String getExt() {
        return (String) fields.get(EXT);
    }

    public void setExt(String ext) {
        fields.put("extension", ext);
    }

    public String getMob() {
        return (String) fields.get(MOBILE);
    }

    public void setMobile(String mobile) {
        fields.put("mobilephone", mobile);
    }

    public String getMobperson() {
        return (String) fields.get(MOBILEPERSON);
    }

    public void setMobperson(String mobperson) {
        fields.put(MOBILEPERSON, mobperson);
    }

    public String getFax() {
        return (String) fields.get(FAX);
    }

    public void setFax(String fax) {
        fields.put("fax", fax);
    }

    public String getEmail() {
        return (String) fields.get(EMAIL);
    }

    public void setEmail(String email) {
        fields.put(EMAIL, email);
    }

    public String getWeb() {
        return (String) fields.get(WEB);
    }

    public void setWeb(String web) {
        fields.put(WEB, web);
    }

    public String getObservation() {
        return (String) fields.get(OBSERVATION);
    }

    public void setObservation(String observation) {
        fields.put(OBSERVATION, observation);
    }

    public String getNif() {
        return (String) fields.get(NIF);
    }

    public void setNif(String nif) {
        fields.put(NIF, nif);
    }

    public String getIdAccion() {
        return (String) fields.get(IDACCION);
    }

    public String getUID() {
        return (String) fields.get(UID);
    }

    public String getGuid() {
        return (String) fields.get(UID);
    }

    /**
     * Counts keys, including those the constructors stored with null values. The first constructor
     * always gives 11, even when every argument is null.
     */
    public int getSize() {
        return fields.size();
    }

    public String getNameclient() {
        return (String) fields.get(NAMECLIENT);
    }

    public Date getFechaBaja() {
        return (Date) fields.get(FEC_BAJA);
    }

    public void setFEC_BAJA(Date fecha_baja) {
        fields.put(FEC_BAJA, fecha_baja);
    }

    /**
     * Any exception while casting or formatting returns an empty string instead of propagating.
     */
    public String getFormattedFecBaja() {
        try {
            Date d = (Date) fields.get(FEC_BAJA);
            return AppFormatter.formatDate(d);
        } catch(Exception ex) {}
        return "";
    }

    public Integer getInvoice() {
        return (Integer) fields.get(INVOICE);
    }

    public void setInvoice(Integer inv) {
        fields.put(INVOICE, inv);
    }

    public Integer getCatalogo() {
        return (Integer) fields.get(CATALOGO);
    }

    /**
     * A field that is absent counts as empty. A value of only spaces counts as filled. cargo, dep,
     * mobileperson, observation and nif are not checked.
     */
    public boolean isEmpty() {
        if((getNamecontact() == null || getNamecontact().length() == 0)
        && (getTel() == null || getTel().length() == 0)
        && (getExt() == null || getExt().length() == 0)
        && (getMob() == null || getMob().length() == 0)
        && (getFax() == null || getFax().length() == 0)
        && (getEmail() == null || getEmail().length() == 0)
        && (getWeb() == null || getWeb().length() == 0)) return true;

        return false;
    }

    /**
     * The contact id also serves as the user id for the session interface.
     */
    public Integer getiduser() {
        return (Integer) fields.get(ID);
    }

    public String getname() {
        return (String) fields.get(NAME);
    }

    /**
     * Always null for a contact.
     */
    public Integer getidorganization() {
        return null;
    }

    public int gettype() {
        return 2;
    }

    public Integer getactive() {
        return (Integer) fields.get(ACTIVE);
    }

    public void setLocale(String locale) {
    	this.locale = locale;
    }

	@Override
	public String getLocale() {
		return this.locale;
	}


}
