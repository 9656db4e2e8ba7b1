/*
 * Holds one diagnostic record as a map from column-name strings to values, with typed getters and
 * setters that store into and cast out of that map. The constructors fill a fixed set of keys.
 * getParameterValues reads the 41 keys listed in fieldNames back out in their listed order. Keys
 * outside that list, such as the report columns, location, organisation name, cif and admin name,
 * can be read through getters but never appear in that array. The getFormatted methods turn stored
 * dates, 0/1 flags, names and the checklist XML into display strings such as "Si"/"No" or state
 * labels.
 */
package com.valnomex.esigna.asp.data.tablespace.aspDiagnostic;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Every property lives only in the fields map, so a getter returns null for any key that was never
 * set, and a getter's cast requires the stored value to be of the type it casts to.
 */
public class AspDiagnostic implements DAOModel, Serializable {

    //constantes de carga y tipo de factura
    public static final int INVOICE_LOAD_MANUAL = 1;
    public static final int INVOICE_LOAD_IMPORT = 2;
    public static final int INVOICE_LOAD_GESTIONA = 3;

    public static final int INVOICE_TYPE_UBL = 1;
    public static final int INVOICE_TYPE_CABLIN = 2;

    /**
     * Each FLD_ constant is both a key of the fields map and, for those listed in fieldNames, a
     * slot in the parameter array; changing a string changes which map entry every getter and
     * setter uses.
     */
    protected static final String FLD_IDDIAG = "iddiag";
    protected static final String FLD_IDADMIN = "idadmin";
    protected static final String FLD_IDORG = "idorg";
    protected static final String FLD_IDUSER = "iduser";
    protected static final String FLD_ESTADO = "estado";
    protected static final String FLD_CHECKLIST = "checklist";
    protected static final String FLD_FECALTA = "fecalta";
    protected static final String FLD_FECACCESO = "fecacceso";
    protected static final String FLD_FECMOD = "fecmod";
    protected static final String FLD_FECPROCESSED = "fecprocessed";
    protected static final String FLD_FECACTIVATION = "fecactivation";
    protected static final String FLD_FECREJECTIND = "fecrejectind";
    protected static final String FLD_FECREJECTCHAMBER = "fecrejectchamber";
    protected static final String FLD_COMPLETE = "complete";
    protected static final String FLD_ACTIVE = "active";
    protected static final String FLD_ORGNAME = "orgname";
    protected static final String FLD_ORGCIF = "orgcif";
    protected static final String FLD_ORGMAIL = "orgmail";
    protected static final String FLD_IDADDRESS = "idaddress";
    protected static final String FLD_IDSOCIALADDRESS = "idsocialaddress";
    protected static final String FLD_LOGO = "logo";
    protected static final String FLD_USERNAME = "username";
    protected static final String FLD_USERSURNAME = "usersurname";
    protected static final String FLD_USERNIF = "usernif";
    protected static final String FLD_USERCARGO = "usercargo";
    protected static final String FLD_USERMAIL = "usermail";
    protected static final String FLD_USERTEL = "usertel";
    protected static final String FLD_USERFAX = "userfax";
    protected static final String FLD_IDCONTRATO = "idcontrato";
    protected static final String FLD_CCC = "ccc";
    protected static final String FLD_MOTIVOS = "motivos";
    protected static final String FLD_CERTEMITIDO = "certemitido";
    protected static final String FLD_PAGO = "pago";
    protected static final String FLD_CONTRATO = "contrato";
    protected static final String FLD_ATENCION = "atencion";
    protected static final String FLD_PYME = "pyme";
    protected static final String FLD_FECCGESTION = "feccgestion";

    protected static final String FLD_POBLACION = "poblacion";
    protected static final String FLD_PROVINCIA = "provincia";

    /**
     * This key is not in fieldNames, so it is only read through getEstadosol and never included in
     * getParameterValues.
     */
    protected static final String estadosol = "estadosol";//nombre del campo de la solicitud del diagnóstico

    // campo de la organizacion
    protected static final String FLD_NOMBRE = "name";
    protected static final String FLD_CIF = "cif";

    // campo del nombre del administrador 
    protected static final String FLD_ADMINNAME = "adminname";

    //campos pago a gestiona
    protected static final String FLD_EXPORTADO = "exportado";
    protected static final String FLD_FECEXPORTADO = "fecexportado";
    protected static final String FLD_FACTURADO = "facturado";
    protected static final String FLD_FECFACTURADO = "fecfacturado";
    protected static final String FLD_NUMFACTURA = "numfactura";

    //Campos para el informe de diagnosticos con paquetes
    protected static final String FLD_PAQUETE = "paquete";
    protected static final String FLD_ADDRESS = "direcc";
    protected static final String FLD_CP = "cp";
    protected static final String FLD_COUNTRY = "country";
    protected static final String FLD_DESCRIPCION = "descripcion";
    protected static final String FLD_TARIFA = "tarifa";
    protected static final String FLD_CANTIDAD = "cantidad";
    protected static final String FLD_UNIDAD = "unidad";
    protected static final String FLD_TIPOCONTRATO = "tipocontrato";
    protected static final String FLD_SUMTARIF = "sumtarif";
    
    //Campos para el informe de diagnosticos con gestiona aparte del anterior
    protected static final String FLD_TIPO="tipo";
    protected static final String FLD_FEC_FIN="fec_fin";

    /**
     * Fixes both which keys getParameterValues returns and their positions: index 0 is iddiag and
     * index 40 is numfactura. Inserting or reordering a name shifts every later value, and
     * FLD_FECACCESO, FLD_POBLACION and FLD_PROVINCIA are absent even though they have getters.
     */
    private String[] fieldNames = {
	FLD_IDDIAG, FLD_IDADMIN, FLD_IDORG, FLD_IDUSER, FLD_ESTADO,
	FLD_CHECKLIST, FLD_FECALTA, FLD_FECMOD, FLD_FECPROCESSED, FLD_FECACTIVATION,
	FLD_FECREJECTIND, FLD_FECREJECTCHAMBER, FLD_COMPLETE, FLD_ACTIVE, FLD_ORGNAME,
	FLD_ORGCIF, FLD_ORGMAIL, FLD_IDADDRESS, FLD_IDSOCIALADDRESS, FLD_LOGO,
	FLD_USERNAME, FLD_USERSURNAME, FLD_USERNIF, FLD_USERCARGO, FLD_USERMAIL,
	FLD_USERTEL, FLD_USERFAX, FLD_IDCONTRATO, FLD_CCC, FLD_MOTIVOS,
	FLD_CERTEMITIDO, FLD_PAGO, FLD_CONTRATO, FLD_ATENCION, FLD_PYME,FLD_FECCGESTION,
	FLD_EXPORTADO, FLD_FECEXPORTADO,FLD_FACTURADO, FLD_FECFACTURADO,FLD_NUMFACTURA
    };
    /**
     * Raw HashMap keyed by the FLD_ strings; it accepts null values, so setting a field to null
     * and never setting it look the same to every getter.
     */
    private HashMap fields = new HashMap();

    /**
     * Leaves the map empty, so every getter returns null and getParameterValues returns 41 nulls
     * until fields are set.
     */
    public AspDiagnostic() {

    }

    /**
     * Sets only the id; all other slots of getParameterValues stay null.
     */
    public AspDiagnostic(Integer iddiag) {
	setFieldValue(FLD_IDDIAG, iddiag);
    }

    /**
     * Fills 35 fields from arguments and defaults the gestion date to null and both export and
     * invoice flags to 0. The export date, invoice date and invoice number keys are left unset, so
     * their slots in getParameterValues come back null.
     */
    public AspDiagnostic(Integer iddiag, Integer idadmin, Integer idorg, Integer iduser, Integer estado,
	    String checklist, java.util.Date fecalta, java.util.Date fecmod, java.util.Date fecprocessed,
	    java.util.Date fecactivation, java.util.Date fecrejectind,
	    java.util.Date fecrejectchamber, Integer complete, Integer active, String orgname, String orgcif,
	    String orgmail, Integer idaddress, Integer idsocialaddress, String logo, String username,
	    String usersurname, String usernif, String usercargo, String usermail, String usertel,
	    String userfax, Integer idcontrato, String ccc, String motivos,
	    String certemitido, Integer pago, Integer contrato, java.util.Date atencion, Integer pyme) {
	setFieldValue(FLD_IDDIAG, iddiag);
	setFieldValue(FLD_IDADMIN, idadmin);
	setFieldValue(FLD_IDORG, idorg);
	setFieldValue(FLD_IDUSER, iduser);
	setFieldValue(FLD_ESTADO, estado);
	setFieldValue(FLD_CHECKLIST, checklist);
	setFieldValue(FLD_FECALTA, fecalta);
	setFieldValue(FLD_FECMOD, fecmod);
	setFieldValue(FLD_FECPROCESSED, fecprocessed);
	setFieldValue(FLD_FECACTIVATION, fecactivation);
	setFieldValue(FLD_FECREJECTIND, fecrejectind);
	setFieldValue(FLD_FECREJECTCHAMBER, fecrejectchamber);
	setFieldValue(FLD_COMPLETE, complete);
	setFieldValue(FLD_ACTIVE, active);
	setFieldValue(FLD_ORGNAME, orgname);
	setFieldValue(FLD_ORGCIF, orgcif);
	setFieldValue(FLD_ORGMAIL, orgmail);
	setFieldValue(FLD_IDADDRESS, idaddress);
	setFieldValue(FLD_IDSOCIALADDRESS, idsocialaddress);
	setFieldValue(FLD_LOGO, logo);
	setFieldValue(FLD_USERNAME, username);
	setFieldValue(FLD_USERSURNAME, usersurname);
	setFieldValue(FLD_USERNIF, usernif);
	setFieldValue(FLD_USERCARGO, usercargo);
	setFieldValue(FLD_USERMAIL, usermail);
	setFieldValue(FLD_USERTEL, usertel);
	setFieldValue(FLD_USERFAX, userfax);
	setFieldValue(FLD_IDCONTRATO, idcontrato);
	setFieldValue(FLD_CCC, ccc);
	setFieldValue(FLD_MOTIVOS, motivos);
	setFieldValue(FLD_CERTEMITIDO, certemitido);
	setFieldValue(FLD_PAGO, pago);
	setFieldValue(FLD_CONTRATO, contrato);
	setFieldValue(FLD_ATENCION, atencion);
	setFieldValue(FLD_PYME, pyme);
	// Stored explicitly as null so the key exists, although getters treat it the same as an absent
	// key.
	setFieldValue(FLD_FECCGESTION, null);
	// The literal 0 is autoboxed to Integer, which matches the Integer cast in getExportado and
	// getFacturado.
	setFieldValue(FLD_EXPORTADO, 0);
	setFieldValue(FLD_FACTURADO, 0);
    }

    /**
     * Same as the previous constructor except that the gestion date comes from the caller instead
     * of being null.
     */
    public AspDiagnostic(Integer iddiag, Integer idadmin, Integer idorg, Integer iduser, Integer estado,
	    String checklist, java.util.Date fecalta, java.util.Date fecmod, java.util.Date fecprocessed,
	    java.util.Date fecactivation, java.util.Date fecrejectind,
	    java.util.Date fecrejectchamber, Integer complete, Integer active, String orgname, String orgcif,
	    String orgmail, Integer idaddress, Integer idsocialaddress, String logo, String username,
	    String usersurname, String usernif, String usercargo, String usermail, String usertel,
	    String userfax, Integer idcontrato, String ccc, String motivos,
	    String certemitido, Integer pago, Integer contrato, java.util.Date atencion, Integer pyme,
	    java.util.Date feccgestion) {
	setFieldValue(FLD_IDDIAG, iddiag);
	setFieldValue(FLD_IDADMIN, idadmin);
	setFieldValue(FLD_IDORG, idorg);
	setFieldValue(FLD_IDUSER, iduser);
	setFieldValue(FLD_ESTADO, estado);
	setFieldValue(FLD_CHECKLIST, checklist);
	setFieldValue(FLD_FECALTA, fecalta);
	setFieldValue(FLD_FECMOD, fecmod);
	setFieldValue(FLD_FECPROCESSED, fecprocessed);
	setFieldValue(FLD_FECACTIVATION, fecactivation);
	setFieldValue(FLD_FECREJECTIND, fecrejectind);
	setFieldValue(FLD_FECREJECTCHAMBER, fecrejectchamber);
	setFieldValue(FLD_COMPLETE, complete);
	setFieldValue(FLD_ACTIVE, active);
	setFieldValue(FLD_ORGNAME, orgname);
	setFieldValue(FLD_ORGCIF, orgcif);
	setFieldValue(FLD_ORGMAIL, orgmail);
	setFieldValue(FLD_IDADDRESS, idaddress);
	setFieldValue(FLD_IDSOCIALADDRESS, idsocialaddress);
	setFieldValue(FLD_LOGO, logo);
	setFieldValue(FLD_USERNAME, username);
	setFieldValue(FLD_USERSURNAME, usersurname);
	setFieldValue(FLD_USERNIF, usernif);
	setFieldValue(FLD_USERCARGO, usercargo);
	setFieldValue(FLD_USERMAIL, usermail);
	setFieldValue(FLD_USERTEL, usertel);
	setFieldValue(FLD_USERFAX, userfax);
	setFieldValue(FLD_IDCONTRATO, idcontrato);
	setFieldValue(FLD_CCC, ccc);
	setFieldValue(FLD_MOTIVOS, motivos);
	setFieldValue(FLD_CERTEMITIDO, certemitido);
	setFieldValue(FLD_PAGO, pago);
	setFieldValue(FLD_CONTRATO, contrato);
	setFieldValue(FLD_ATENCION, atencion);
	setFieldValue(FLD_PYME, pyme);
	setFieldValue(FLD_FECCGESTION, feccgestion);
	setFieldValue(FLD_EXPORTADO, 0);
	setFieldValue(FLD_FACTURADO, 0);
    }

    /**
     * Only constructor that sets all 41 keys named in fieldNames, including the export and invoice
     * dates, the flags and the invoice number, so none of those slots is forced to null.
     */
    public AspDiagnostic(Integer iddiag, Integer idadmin, Integer idorg, Integer iduser, Integer estado,
	    String checklist, java.util.Date fecalta, java.util.Date fecmod, java.util.Date fecprocessed,
	    java.util.Date fecactivation, java.util.Date fecrejectind,
	    java.util.Date fecrejectchamber, Integer complete, Integer active, String orgname, String orgcif,
	    String orgmail, Integer idaddress, Integer idsocialaddress, String logo, String username,
	    String usersurname, String usernif, String usercargo, String usermail, String usertel,
	    String userfax, Integer idcontrato, String ccc, String motivos,
	    String certemitido, Integer pago, Integer contrato, java.util.Date atencion, Integer pyme,
	    java.util.Date feccgestion,Integer exportado,java.util.Date fecexp,Integer fact,java.util.Date fecfact, Integer numfactura) {
	setFieldValue(FLD_IDDIAG, iddiag);
	setFieldValue(FLD_IDADMIN, idadmin);
	setFieldValue(FLD_IDORG, idorg);
	setFieldValue(FLD_IDUSER, iduser);
	setFieldValue(FLD_ESTADO, estado);
	setFieldValue(FLD_CHECKLIST, checklist);
	setFieldValue(FLD_FECALTA, fecalta);
	setFieldValue(FLD_FECMOD, fecmod);
	setFieldValue(FLD_FECPROCESSED, fecprocessed);
	setFieldValue(FLD_FECACTIVATION, fecactivation);
	setFieldValue(FLD_FECREJECTIND, fecrejectind);
	setFieldValue(FLD_FECREJECTCHAMBER, fecrejectchamber);
	setFieldValue(FLD_COMPLETE, complete);
	setFieldValue(FLD_ACTIVE, active);
	setFieldValue(FLD_ORGNAME, orgname);
	setFieldValue(FLD_ORGCIF, orgcif);
	setFieldValue(FLD_ORGMAIL, orgmail);
	setFieldValue(FLD_IDADDRESS, idaddress);
	setFieldValue(FLD_IDSOCIALADDRESS, idsocialaddress);
	setFieldValue(FLD_LOGO, logo);
	setFieldValue(FLD_USERNAME, username);
	setFieldValue(FLD_USERSURNAME, usersurname);
	setFieldValue(FLD_USERNIF, usernif);
	setFieldValue(FLD_USERCARGO, usercargo);
	setFieldValue(FLD_USERMAIL, usermail);
	setFieldValue(FLD_USERTEL, usertel);
	setFieldValue(FLD_USERFAX, userfax);
	setFieldValue(FLD_IDCONTRATO, idcontrato);
	setFieldValue(FLD_CCC, ccc);
	setFieldValue(FLD_MOTIVOS, motivos);
	setFieldValue(FLD_CERTEMITIDO, certemitido);
	setFieldValue(FLD_PAGO, pago);
	setFieldValue(FLD_CONTRATO, contrato);
	setFieldValue(FLD_ATENCION, atencion);
	setFieldValue(FLD_PYME, pyme);
	setFieldValue(FLD_FECCGESTION, feccgestion);
	setFieldValue(FLD_EXPORTADO, exportado);
	setFieldValue(FLD_FECEXPORTADO, fecexp);
	setFieldValue(FLD_FACTURADO, fact);
	setFieldValue(FLD_FECFACTURADO, fecfact);
	setFieldValue(FLD_NUMFACTURA, numfactura);
    }

    @Override
    public Object[] getParameterValues() {
	// One slot per name in fieldNames, so the array length always equals fieldNames.length even
	// when the map holds fewer or more keys.
	Object[] values = new Object[fieldNames.length];
	for (int i = 0; i < fieldNames.length; i++) {
	    // A key missing from the map yields null here, with no error.
	    values[i] = fields.get(fieldNames[i]);
	}
	return values;
    }

    /**
     * Replaces any earlier value for the name. Any string key is accepted, including ones outside
     * the FLD_ constants, and no type is checked, so a wrong type only fails later in the matching
     * getter's cast.
     */
    public void setFieldValue(String name, Object value) {
	fields.remove(name);
	fields.put(name, value);
    }

    /**
     * Cast to String, so the value stored under estadosol must be a String or null.
     */
    public String getEstadosol() {
	return (String) fields.get(estadosol);
    }

    /**
     * Each getter below casts the raw map value; a value of a different type, for example a Long
     * stored under iddiag, throws ClassCastException at this point.
     */
    public Integer getIddiag() {
	return (Integer) fields.get(FLD_IDDIAG);
    }

    public void setIddiag(Integer value) {
	setFieldValue(FLD_IDDIAG, value);
    }

    public Integer getIdadmin() {
	return (Integer) fields.get(FLD_IDADMIN);
    }

    public void setIdadmin(Integer value) {
	setFieldValue(FLD_IDADMIN, value);
    }

    public Integer getIdorg() {
	return (Integer) fields.get(FLD_IDORG);
    }

    public void setIdorg(Integer value) {
	setFieldValue(FLD_IDORG, value);
    }

    public Integer getIduser() {
	return (Integer) fields.get(FLD_IDUSER);
    }

    public void setIduser(Integer value) {
	setFieldValue(FLD_IDUSER, value);
    }

    public Integer getEstado() {
	return (Integer) fields.get(FLD_ESTADO);
    }

    public void setEstado(Integer value) {
	setFieldValue(FLD_ESTADO, value);
    }

    public String getChecklist() {
	return (String) fields.get(FLD_CHECKLIST);
    }

    public void setChecklist(String value) {
	setFieldValue(FLD_CHECKLIST, value);
    }

    public java.util.Date getFecalta() {
	return (java.util.Date) fields.get(FLD_FECALTA);
    }

    public void setFecalta(java.util.Date value) {
	setFieldValue(FLD_FECALTA, value);
    }

    /**
     * fecacceso has a getter and setter, but it is not in fieldNames, so a value set here never
     * reaches getParameterValues.
     */
    public java.util.Date getFecacceso() {
	return (java.util.Date) fields.get(FLD_FECACCESO);
    }

    public void setFecacceso(java.util.Date value) {
	setFieldValue(FLD_FECACCESO, value);
    }

    public java.util.Date getFecmod() {
	return (java.util.Date) fields.get(FLD_FECMOD);
    }

    public void setFecmod(java.util.Date value) {
	setFieldValue(FLD_FECMOD, value);
    }

    public java.util.Date getFecprocessed() {
	return (java.util.Date) fields.get(FLD_FECPROCESSED);
    }

    public void setFecprocessed(java.util.Date value) {
	setFieldValue(FLD_FECPROCESSED, value);
    }

    public java.util.Date getFecactivation() {
	return (java.util.Date) fields.get(FLD_FECACTIVATION);
    }

    public void setFecactivation(java.util.Date value) {
	setFieldValue(FLD_FECACTIVATION, value);
    }

    public java.util.Date getFecRejectind() {
	return (java.util.Date) fields.get(FLD_FECREJECTIND);
    }

    public void setFecRejectind(java.util.Date value) {
	setFieldValue(FLD_FECREJECTIND, value);
    }

    public java.util.Date getFecRejectchamber() {
	return (java.util.Date) fields.get(FLD_FECREJECTCHAMBER);
    }

    public void setFecRejectchamber(java.util.Date value) {
	setFieldValue(FLD_FECREJECTCHAMBER, value);
    }

    public Integer getComplete() {
	return (Integer) fields.get(FLD_COMPLETE);
    }

    public void setComplete(Integer value) {
	setFieldValue(FLD_COMPLETE, value);
    }

    public Integer getActive() {
	return (Integer) fields.get(FLD_ACTIVE);
    }

    public void setActive(Integer value) {
	setFieldValue(FLD_ACTIVE, value);
    }

    public String getOrgname() {
	return (String) fields.get(FLD_ORGNAME);
    }

    public void setOrgname(String value) {
	setFieldValue(FLD_ORGNAME, value);
    }

    public String getOrgcif() {
	return (String) fields.get(FLD_ORGCIF);
    }

    public void setOrgcif(String value) {
	setFieldValue(FLD_ORGCIF, value);
    }

    public String getOrgmail() {
	return (String) fields.get(FLD_ORGMAIL);
    }

    public void setOrgmail(String value) {
	setFieldValue(FLD_ORGMAIL, value);
    }

    public Integer getIdaddress() {
	return (Integer) fields.get(FLD_IDADDRESS);
    }

    public void setIdaddress(Integer value) {
	setFieldValue(FLD_IDADDRESS, value);
    }

    public Integer getIdsocialaddress() {
	return (Integer) fields.get(FLD_IDSOCIALADDRESS);
    }

    public void setIdsocialaddress(Integer value) {
	setFieldValue(FLD_IDSOCIALADDRESS, value);
    }

    public String getLogo() {
	return (String) fields.get(FLD_LOGO);
    }

    public void setLogo(String value) {
	setFieldValue(FLD_LOGO, value);
    }

    public String getUsername() {
	return (String) fields.get(FLD_USERNAME);
    }

    public void setUsername(String value) {
	setFieldValue(FLD_USERNAME, value);
    }

    public String getUsersurname() {
	return (String) fields.get(FLD_USERSURNAME);
    }

    public void setUsersurname(String value) {
	setFieldValue(FLD_USERSURNAME, value);
    }

    public String getUsernif() {
	return (String) fields.get(FLD_USERNIF);
    }

    public void setUsernif(String value) {
	setFieldValue(FLD_USERNIF, value);
    }

    public String getUsercargo() {
	return (String) fields.get(FLD_USERCARGO);
    }

    public void setUsercargo(String value) {
	setFieldValue(FLD_USERCARGO, value);
    }

    public String getUsermail() {
	return (String) fields.get(FLD_USERMAIL);
    }

    public void setUsermail(String value) {
	setFieldValue(FLD_USERMAIL, value);
    }

    public String getUsertel() {
	return (String) fields.get(FLD_USERTEL);
    }

    public void setUsertel(String value) {
	setFieldValue(FLD_USERTEL, value);
    }

    public String getUserfax() {
	return (String) fields.get(FLD_USERFAX);
    }

    public void setUserfax(String value) {
	setFieldValue(FLD_USERFAX, value);
    }

    public Integer getIdContrato() {
	return (Integer) fields.get(FLD_IDCONTRATO);
    }

    public void setIdContrato(Integer value) {
	setFieldValue(FLD_IDCONTRATO, value);
    }

    public String getCCC() {
	return (String) fields.get(FLD_CCC);
    }

    public void setCCC(String value) {
	setFieldValue(FLD_CCC, value);
    }

    public String getMotivos() {
	return (String) fields.get(FLD_MOTIVOS);
    }

    public void setMotivos(String value) {
	setFieldValue(FLD_MOTIVOS, value);
    }

    /**
     * Same as fecacceso: stored and readable, but not part of the parameter array.
     */
    public String getPoblacion() {
	return (String) fields.get(FLD_POBLACION);
    }

    public void setPoblacion(String value) {
	setFieldValue(FLD_POBLACION, value);
    }

    /**
     * Has no setter; it is filled only through setFieldValue with FLD_PROVINCIA.
     */
    public String getProvincia() {
	return (String) fields.get(FLD_PROVINCIA);
    }

    public String getCertEmitido() {
	return (String) fields.get(FLD_CERTEMITIDO);
    }

    public void setCertEmitido(String value) {
	setFieldValue(FLD_CERTEMITIDO, value);
    }

    public Integer getPago() {
	return (Integer) fields.get(FLD_PAGO);
    }

    public void setPago(Integer value) {
	setFieldValue(FLD_PAGO, value);
    }

    public Integer getContrato() {
	return (Integer) fields.get(FLD_CONTRATO);
    }

    public void setContrato(Integer value) {
	setFieldValue(FLD_CONTRATO, value);
    }

    public java.util.Date getAtencion() {
	return (java.util.Date) fields.get(FLD_ATENCION);
    }

    public void setAtencion(java.util.Date value) {
	setFieldValue(FLD_ATENCION, value);
    }

    public java.util.Date getFecCgestion() {
	return (java.util.Date) fields.get(FLD_FECCGESTION);
    }

    public void setFecCgestion(java.util.Date value) {
	setFieldValue(FLD_FECCGESTION, value);
    }

    public Integer getPyme() {
	return (Integer) fields.get(FLD_PYME);
    }

    public void setPyme(Integer value) {
	setFieldValue(FLD_PYME, value);
    }
    
    public Integer getNumfactura() {
	return (Integer) fields.get(FLD_NUMFACTURA);
    }
    
    public void setNumfactura(Integer value) {
	setFieldValue(FLD_NUMFACTURA, value);
    }

    public Integer getExportado() {
	return (Integer) fields.get(FLD_EXPORTADO);
    }

    public void setExportado(Integer value) {
	setFieldValue(FLD_EXPORTADO, value);
    }

    public java.util.Date getFecexportado() {
	return (java.util.Date) fields.get(FLD_FECEXPORTADO);
    }

    public void setFecexportado(java.util.Date value) {
	setFieldValue(FLD_FECEXPORTADO, value);
    }
    
    public Integer getFacturado() {
	return (Integer) fields.get(FLD_FACTURADO);
    }
    
    public void setFacturado(Integer value){
        setFieldValue(FLD_FACTURADO, value);
    }
    
    public java.util.Date getFecfacturado(){
        return (java.util.Date) fields.get(FLD_FECFACTURADO);
    }
    
    public void setFecfacturado(java.util.Date value) {
	setFieldValue(FLD_FECFACTURADO, value);
    }
    
     //formateo para mostrar los campos que se obtienen de la consulta
    public String getFormattedName() {
	 // A missing first name or surname becomes an empty string so the concatenation never contains
	 // the text "null".
	 String nombre=this.getUsername();
         String apellidos=this.getUsersurname();
         if(nombre==null) nombre="";
         if(apellidos==null) apellidos="";
         // The separating space is always added, so a missing first name gives a leading space and
         // both missing give a single space.
         return nombre+" "+apellidos;
    }

    /**
     * Any exception, such as a ClassCastException from a non-Date value or a failure inside
     * AppFormatter.formatDate, is turned into an empty string. The other date formatters below
     * follow the same pattern for their own key.
     */
    public String getFormattedFecalta() {
	try {
	    java.util.Date d = (java.util.Date) fields.get(FLD_FECALTA);
	    return AppFormatter.formatDate(d);
	} catch (Exception e) {
	    return "";
	}
    }

    public String getFormattedFecacceso() {
	try {
	    java.util.Date d = (java.util.Date) fields.get(FLD_FECACCESO);
	    return AppFormatter.formatDate(d);
	} catch (Exception e) {
	    return "";
	}
    }

    public String getFormattedFecmod() {
	try {
	    java.util.Date d = (java.util.Date) fields.get(FLD_FECMOD);
	    return AppFormatter.formatDate(d);
	} catch (Exception e) {
	    return "";
	}
    }

    public String getFormattedFecprocessed() {
	try {
	    java.util.Date d = (java.util.Date) fields.get(FLD_FECPROCESSED);
	    return AppFormatter.formatDate(d);
	} catch (Exception e) {
	    return "";
	}
    }

    public String getFormattedFecactivation() {
	try {
	    java.util.Date d = (java.util.Date) fields.get(FLD_FECACTIVATION);
	    return AppFormatter.formatDate(d);
	} catch (Exception e) {
	    return "";
	}
    }

    public String getFormattedFecRejectind() {
	try {
	    java.util.Date d = (java.util.Date) fields.get(FLD_FECREJECTIND);
	    return AppFormatter.formatDate(d);
	} catch (Exception e) {
	    return "";
	}
    }

    public String getFormattedFecRejectchamber() {
	try {
	    java.util.Date d = (java.util.Date) fields.get(FLD_FECREJECTCHAMBER);
	    return AppFormatter.formatDate(d);
	} catch (Exception e) {
	    return "";
	}
    }

    /**
     * Formats the attention date stored under FLD_ATENCION.
     */
    public String getFormattedFecatencion() {
	try {
	    java.util.Date d = (java.util.Date) fields.get(FLD_ATENCION);
	    return AppFormatter.formatDate(d);
	} catch (Exception e) {
	    return "";
	}
    }
    
    public String getFormattedFecCgestion() {
	try {
	    java.util.Date d = (java.util.Date) fields.get(FLD_FECCGESTION);
	    return AppFormatter.formatDate(d);
	} catch (Exception e) {
	    return "";
	}
    }
    
    /**
     * Derives a progress label from the "paso" entry of the checklist, which is held as XML
     * written by java.beans.XMLEncoder for a HashMap.
     */
    public String getChechklistState() {
	String checklist = getChecklist();
	byte[] bytesxml = null;
	HashMap rtn = null;
	XMLDecoder decoder = null;
	// Starts as "" so that a null checklist or a decoding failure falls through to "SIN INICIAR".
	String paso = "";
	try {
	    if (checklist != null) {
		// The checklist string is encoded as UTF-8 bytes before decoding, so the XML must be valid
		// in that encoding.
		decoder = new XMLDecoder(new ByteArrayInputStream(checklist.getBytes("UTF-8")));
		// The decoded object must be a HashMap; any other root type raises ClassCastException,
		// which the catch below absorbs.
		rtn = (HashMap) decoder.readObject();
		// The step is expected as a String; a non-String value also lands in the catch, and paso
		// keeps the "" it had.
		paso = (String) rtn.get("paso");
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

	// Step "8" is the only value reported as finished.
	if (paso.equals("8")) {
	    return "FINALIZADO";
	}
	// Comparison is lexicographic, not numeric: "2" through "7" give SIN FINALIZAR, and so does
	// "10", because "10" sorts after "1" and before "7". "1", "9" and "" all fall to SIN INICIAR.
	if (paso.compareTo("1") > 0 && paso.compareTo("7") <= 0) {
	    return "SIN FINALIZAR";
	} else {
	    return "SIN INICIAR";
	}

    }

    /**
     * Read-only organisation name stored under the key "name", which is a different key from
     * orgname.
     */
    public String getNombre() {
	return (String) fields.get(FLD_NOMBRE);
    }

    public String getCif() {
	return (String) fields.get(FLD_CIF);
    }

    /**
     * Read-only; set only through setFieldValue with FLD_ADMINNAME.
     */
    public String getAdminname() {
	return (String) fields.get(FLD_ADMINNAME);
    }
    
    /**
     * Only an exact 1 yields "Si"; null, 0, 2 or any other value yields "No".
     */
    public String getFormattedPago() {
        if(getPago()!=null && getPago().intValue()==1) return "Si";
        else return "No";
    }
    
    /**
     * Access is inferred solely from an organisation id being present; its value is not checked.
     */
    public String getFormattedAccess() {
       if(this.getIdorg()!=null) return "Si";
       else return "No";
    }
    
    /**
     * Same rule as the payment flag: only 1 maps to "Si".
     */
    public String getFormattedPyme(){
        if(getPyme()!=null && getPyme().intValue()==1) return "Si";
        else return "No";
    }
    
    /**
     * Same rule as the payment flag: only 1 maps to "Si".
     */
    public String getFormattedContrato(){
        if(this.getContrato()!=null && this.getContrato().intValue()==1) return "Si";
        else return "No";
    }
    
    
    //GETTERS PARA EL INFORME DE DIAGNOSTICOS CON PAQUETES
     public String getPaquete() {
       // This and the following report getters read keys that no constructor sets, so they return
       // null unless setFieldValue filled them.
       return (String) fields.get(FLD_PAQUETE);
    }
     
     public String getAddress() {
       return (String) fields.get(FLD_ADDRESS);
    }
     
     public String getCp() {
       return (String) fields.get(FLD_CP);
    }
     
     public String getCountry() {
       return (String) fields.get(FLD_COUNTRY);
    } 
     
     public String getDescripcion() {
       return (String) fields.get(FLD_DESCRIPCION);
    } 
     
     public String getTarifa() {
       // String.valueOf accepts any stored type, for example a number, but an absent key returns
       // the four-letter text "null" rather than null or an empty string.
       return String.valueOf(fields.get(FLD_TARIFA));
    }
     
     public String getCantidad() {
       // Same String.valueOf behaviour as getTarifa: a missing quantity becomes the text "null".
       return String.valueOf(fields.get(FLD_CANTIDAD));
    }
     
     public String getUnidad() {
       return (String) fields.get(FLD_UNIDAD);
    }
     
     public String getTipocontrato() {
       return (String) fields.get(FLD_TIPOCONTRATO);
    }
     
     public Integer getTipo() {
       // Cast to Integer, so the value under FLD_TIPO must be an Integer or null.
       return (Integer) fields.get(FLD_TIPO);
    }
     
     public String getSumtarif() {
       // Same String.valueOf behaviour: a missing sum becomes the text "null".
       return String.valueOf(fields.get(FLD_SUMTARIF));
    }
     
     public java.util.Date getFec_fin(){
       return (java.util.Date) fields.get(FLD_FEC_FIN);
    }
    
  
     
     
     /**
      * A checklist that is not empty counts as present, even if it holds only whitespace or XML
      * without a step.
      */
     public String getChecklistExists(){
        if(getChecklist()!=null && !getChecklist().equals("")) return "Si";
        else return "No";
    }   
     
    //FORMATEO DE LOS CAMPOS FECHA TANTO FECEXP,FECFAC y FECMOD
    public String getFormattedFecexportado() {
	try {
	    java.util.Date d = (java.util.Date) fields.get(FLD_FECEXPORTADO);
	    return AppFormatter.formatDate(d);
	} catch (Exception e) {
	    return "";
	}
    }
    
     public String getFormattedFecfacturado() {
	try {
	    java.util.Date d = (java.util.Date) fields.get(FLD_FECFACTURADO);
	    return AppFormatter.formatDate(d);
	} catch (Exception e) {
	    return "";
	}
    }
     
    public String getFormattedExportado() {
        // When the export flag is 1, the export date is shown instead of "Si", so a missing or
        // unformattable date shows as an empty string rather than "No".
        if(getExportado()!=null && getExportado().intValue()==1) return getFormattedFecexportado();
        else return "No";
    }
    
    /**
     * Unlike the exported flag, the invoiced flag shows "Si" and not its date.
     */
    public String getFormattedFacturado() {
        if(getFacturado()!=null && getFacturado().intValue()==1) return "Si";
        else return "No";
    }
    
    /**
     * Same stored modification date as getFormattedFecmod, but formatted with the date-time
     * pattern that includes seconds.
     */
    public String getFormattedFecmodSeconds() {
	try {
	    java.util.Date d = (java.util.Date) fields.get(FLD_FECMOD);
	    // The two-argument formatDate overload takes the pattern constant; any failure here also
	    // becomes an empty string.
	    return AppFormatter.formatDate(d,AppFormatter.DATETIME_FORMAT_DMYHMS);
	} catch (Exception e) {
	    return "";
	}
    }
}
