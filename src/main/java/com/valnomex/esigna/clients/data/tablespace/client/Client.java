/*
 * Models a client record as a HashMap of column values keyed by lowercase names, and implements
 * DAOModel for the data layer. Every constructor writes its arguments through setFieldValue, and
 * each getter reads one key back and casts it to the type the caller expects. getParameterValues
 * exports a fixed subset of sixteen columns in a fixed order. A few getters turn raw values into
 * display text: "Si"/"No" flags, the client type name, a "#"-joined account string decoded from
 * stored XML, and a send-format name looked up through two DAOs.
 */
package com.valnomex.esigna.clients.data.tablespace.client;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.factura.data.tablespace.sendData.SendData;
import com.valnomex.esigna.factura.data.tablespace.sendData.SendDataDAOGeneric;
import com.valnomex.esigna.factura.data.tablespace.sendDataType.SendDataType;
import com.valnomex.esigna.factura.data.tablespace.sendDataType.SendDataTypeDAOGeneric;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;

public class Client implements DAOModel {

    /**
     * Column names double as map keys; they are all lowercase already, so getters can pass them
     * straight to fields.get and still match the lowercased keys that setFieldValue stores.
     */
    protected static final String ID_ORG = "organizations_idorganization";
    protected static final String CIF = "cif";
    protected static final String ID_SEND_ADD = "idsendaddress";        //Int
    protected static final String ID_USER_TYPE = "idusertype";        //Int
    protected static final String ID_PAY = "idpaymentmethod";           //Int
    protected static final String ID_SEND = "idsenddata";               //Int
    protected static final String ID_TYPE_CLI = "idclienttype";         //Int -> 1 Activado 0 No activado
    protected static final String ID_CONTACT = "idcontact";             //Int
    protected static final String ID_ADD = "idmainaddress";             //Int
    protected static final String NAME = "name";
    protected static final String VENC = "vencimiento";                 //Int
    protected static final String PAYDAY = "paymentday";                //Int
    protected static final String VIDEO = "videoconferencia";
    protected static final String FT_CON = "ftcontractnumber";
    protected static final String FT_DATE = "ftdate";
    protected static final String FT_ACTIVE = "ftactive";               //Int -> 1 Activado 0 No tiene facturaTele
    public static final String FEC_BAJA = "fecha_baja";
    protected static final String CP = "cp";
    protected static final String LOCALIDAD = "localidad";
    protected static final String DIR = "addressname";

    protected static final String PAIS = "idpais";

    protected static final String ACC = "active";

    protected static final String E_MAIL = "email";
    protected static final String IDEFACFORMAT = "idefacformat";
    protected static final String IDACCION = "idaccion";
    protected static final String UID = "guid";

    //Provincias
    protected static final String FLD_IDPROVINCIA = "idprovincia";

    protected static final String LANG = "language";

    protected static final String E_MAILACCOUNT = "emailaccount";
    protected static final String PHONE = "phone";
    protected static final String CUENTAINV = "cuentainv";
    protected static final String FACFORMAT = "facformat";

    protected static final String O_PATH = "opath";

    /**
     * The order here fixes the slot order of getParameterValues, from organization id at index 0
     * to ftactive at index 15; language, email, format and fecha_baja are not in it and so are
     * never exported by that method.
     */
    private String[] fieldNames = {ID_ORG, CIF, ID_SEND_ADD, ID_USER_TYPE, ID_PAY,
            ID_SEND, ID_TYPE_CLI, ID_CONTACT, ID_ADD, NAME, VENC, PAYDAY,
            VIDEO, FT_CON, FT_DATE, FT_ACTIVE};

    /**
     * Holds every value of the record. A key set to null still counts as an entry, so getSize
     * reports keys written, not non-null values.
     */
    private HashMap fields;

    /**
     * Leaves the map empty, so each getter returns null, getSize returns 0 and getParameterValues
     * returns sixteen nulls until setFieldValue fills entries.
     */
    public Client() {
        this.fields = new HashMap();
    }

    /**
     * Chains to the thirteen-argument constructor with 0 for send address, user type and payment
     * method and null for venc, payday and video; that constructor then adds "" as contract
     * number, a null date and 0 as ftactive, and no language is stored.
     */
    public Client(Integer idOrg, String cif, Integer sendData, Integer typeClient,
            Integer contact, Integer add, String name) {
        this(idOrg, cif, new Integer("0"), new Integer("0"), new Integer("0"), sendData,
                typeClient, contact, add, name, null, null, null);
    }
    /**
     * Same defaults as the constructor above, but it goes through the language-taking chain, so
     * LANG is set as well.
     */
    public Client(Integer idOrg, String cif, Integer sendData, Integer typeClient,
            Integer contact, Integer add, String name, String language){
        this(idOrg, cif, new Integer("0"), new Integer("0"), new Integer("0"),sendData,typeClient, contact, add, name, null, null, null,language);
    }

    public Client(Integer idOrg, String cif, Integer idSendAdd, Integer idUserType,
            Integer idpay, Integer sendData, Integer typeClient, Integer contact,
            Integer add, String name, Integer venc, Integer payday, Integer video) {
        // Delegates to the sixteen-argument constructor, with an empty contract number, a null
        // date and ftactive 0, so getfactTel yields "No".
        this(idOrg, cif, idSendAdd, idUserType, idpay, sendData, typeClient, contact,
                add, name, venc, payday, video, "", null, new Integer("0"));
    }

    public Client(Integer idOrg, String cif, Integer idSendAdd, Integer idUserType,
            Integer idpay, Integer sendData, Integer typeClient, Integer contact,
            Integer add, String name, Integer venc, Integer payday, Integer video, String language) {
        this(idOrg, cif, idSendAdd, idUserType, idpay, sendData, typeClient, contact,
                add, name, venc, payday, video, language,"", null, new Integer("0"));
    }

    /**
     * Writes seventeen keys, including an explicit null for fecha_baja, so getSize returns 17 even
     * when many arguments are null.
     */
    public Client(Integer idOrg, String cif, Integer idSendAdd, Integer idUserType,
            Integer idpay, Integer sendData, Integer typeClient, Integer contact,
            Integer add, String name, Integer venc, Integer payday, Integer video,
            String ftcontractnumber, Date ftdate, Integer ftactive)
    {
        this.fields = new HashMap();
        this.setFieldValue(ID_ORG, idOrg);
        this.setFieldValue(CIF, cif);
        this.setFieldValue(ID_SEND_ADD, idSendAdd);
        this.setFieldValue(ID_USER_TYPE, idUserType);
        this.setFieldValue(ID_PAY, idpay);
        this.setFieldValue(ID_SEND, sendData);
        this.setFieldValue(ID_TYPE_CLI, typeClient);
        this.setFieldValue(ID_CONTACT, contact);
        this.setFieldValue(ID_ADD, add);
        this.setFieldValue(NAME, name);
        this.setFieldValue(VENC, venc);
        this.setFieldValue(PAYDAY, payday);
        this.setFieldValue(VIDEO, video);
        this.setFieldValue(FT_CON, ftcontractnumber);
        this.setFieldValue(FT_DATE, ftdate);
        this.setFieldValue(FT_ACTIVE, ftactive);
        this.setFieldValue(FEC_BAJA, null);
    }

    /**
     * Same as the constructor above plus LANG, for eighteen keys.
     */
    public Client(Integer idOrg, String cif, Integer idSendAdd, Integer idUserType,
            Integer idpay, Integer sendData, Integer typeClient, Integer contact,
            Integer add, String name, Integer venc, Integer payday, Integer video,
            String language,String ftcontractnumber, Date ftdate, Integer ftactive)
    {
        this.fields = new HashMap();
        this.setFieldValue(ID_ORG, idOrg);
        this.setFieldValue(CIF, cif);
        this.setFieldValue(ID_SEND_ADD, idSendAdd);
        this.setFieldValue(ID_USER_TYPE, idUserType);
        this.setFieldValue(ID_PAY, idpay);
        this.setFieldValue(ID_SEND, sendData);
        this.setFieldValue(ID_TYPE_CLI, typeClient);
        this.setFieldValue(ID_CONTACT, contact);
        this.setFieldValue(ID_ADD, add);
        this.setFieldValue(NAME, name);
        this.setFieldValue(VENC, venc);
        this.setFieldValue(PAYDAY, payday);
        this.setFieldValue(VIDEO, video);
        this.setFieldValue(LANG, language);
        this.setFieldValue(FT_CON, ftcontractnumber);
        this.setFieldValue(FT_DATE, ftdate);
        this.setFieldValue(FT_ACTIVE, ftactive);
        this.setFieldValue(FEC_BAJA, null);
    }

    /**
     * Also stores uid under "guid" and status under "idaccion". fecha_baja is set to new Date(0),
     * the epoch instant, rather than null, so getFechaBaja returns a non-null Date for records
     * built here.
     */
    public Client(Integer idOrg, String cif, Integer idSendAdd, Integer idUserType,
            Integer idpay, String uid, String status, Integer sendData, Integer typeClient, Integer contact,
            Integer add, String name, Integer venc, Integer payday, Integer video,
            String ftcontractnumber, Date ftdate, Integer ftactive)
    {
        this.fields = new HashMap();
        this.setFieldValue(ID_ORG, idOrg);
        this.setFieldValue(CIF, cif);
        this.setFieldValue(ID_SEND_ADD, idSendAdd);
        this.setFieldValue(ID_USER_TYPE, idUserType);
        this.setFieldValue(ID_PAY, idpay);
        this.setFieldValue(ID_SEND, sendData);
        this.setFieldValue(ID_TYPE_CLI, typeClient);
        this.setFieldValue(ID_CONTACT, contact);
        this.setFieldValue(ID_ADD, add);
        this.setFieldValue(NAME, name);
        this.setFieldValue(VENC, venc);
        this.setFieldValue(PAYDAY, payday);
        this.setFieldValue(VIDEO, video);
        this.setFieldValue(FT_CON, ftcontractnumber);
        this.setFieldValue(FT_DATE, ftdate);
        this.setFieldValue(FT_ACTIVE, ftactive);
        this.setFieldValue(FEC_BAJA, new Date(0));
        this.setFieldValue(UID, uid);
        this.setFieldValue(IDACCION, status);
    }
    /**
     * Adds email and the e-invoice format code to the base set and leaves fecha_baja null, giving
     * nineteen keys.
     */
    public Client(Integer idOrg, String cif, Integer idSendAdd, Integer idUserType,
            Integer idpay, Integer sendData, Integer typeClient, Integer contact,
             Integer add, String name, Integer venc, Integer payday, Integer video,
             String ftcontractnumber, Date ftdate, Integer ftactive,
             String email, String idefacformat)
     {
         this.fields = new HashMap();
         this.setFieldValue(ID_ORG, idOrg);
         this.setFieldValue(CIF, cif);
         this.setFieldValue(ID_SEND_ADD, idSendAdd);
         this.setFieldValue(ID_USER_TYPE, idUserType);
         this.setFieldValue(ID_PAY, idpay);
         this.setFieldValue(ID_SEND, sendData);
         this.setFieldValue(ID_TYPE_CLI, typeClient);
         this.setFieldValue(ID_CONTACT, contact);
         this.setFieldValue(ID_ADD, add);
         this.setFieldValue(NAME, name);
         this.setFieldValue(VENC, venc);
         this.setFieldValue(PAYDAY, payday);
         this.setFieldValue(VIDEO, video);
         this.setFieldValue(FT_CON, ftcontractnumber);
         this.setFieldValue(FT_DATE, ftdate);
         this.setFieldValue(FT_ACTIVE, ftactive);
         this.setFieldValue(E_MAIL, email);
         this.setFieldValue(IDEFACFORMAT, idefacformat);
         this.setFieldValue(FEC_BAJA, null);
     }
    /**
     * The caller chooses fecha_baja here; every other column matches the constructor above.
     */
    public Client(Integer idOrg, String cif, Integer idSendAdd, Integer idUserType,
           Integer idpay, Integer sendData, Integer typeClient, Integer contact,
            Integer add, String name, Integer venc, Integer payday, Integer video,
            String ftcontractnumber, Date ftdate, Integer ftactive,
            String email, String idefacformat, Date fecbaja)
    {
        this.fields = new HashMap();
        this.setFieldValue(ID_ORG, idOrg);
        this.setFieldValue(CIF, cif);
        this.setFieldValue(ID_SEND_ADD, idSendAdd);
        this.setFieldValue(ID_USER_TYPE, idUserType);
        this.setFieldValue(ID_PAY, idpay);
        this.setFieldValue(ID_SEND, sendData);
        this.setFieldValue(ID_TYPE_CLI, typeClient);
        this.setFieldValue(ID_CONTACT, contact);
        this.setFieldValue(ID_ADD, add);
        this.setFieldValue(NAME, name);
        this.setFieldValue(VENC, venc);
        this.setFieldValue(PAYDAY, payday);
        this.setFieldValue(VIDEO, video);
        this.setFieldValue(FT_CON, ftcontractnumber);
        this.setFieldValue(FT_DATE, ftdate);
        this.setFieldValue(FT_ACTIVE, ftactive);
        this.setFieldValue(E_MAIL, email);
        this.setFieldValue(IDEFACFORMAT, idefacformat);
        this.setFieldValue(FEC_BAJA, fecbaja);
    }

    /**
     * Builds a new array sized to fieldNames and fills each slot from the map. A column that was
     * never set comes back as null, so the array length is always sixteen.
     */
    public Object[] getParameterValues() {
        Object[] values = new Object[this.fieldNames.length];
        for (int i = 0; i < this.fieldNames.length; i++) {
            values[i] = fields.get(this.fieldNames[i].toLowerCase());
        }
        return values;
    }

    /**
     * Reads cif into slot 0 and organization id into slot 1 from this object's own map.
     */
    protected Object[] getParameterValues(String cif, Integer idOrg) {
        Object[] values = new Object[2];
        values[0] = this.fields.get(CIF);
        values[1] = this.fields.get(ID_ORG);
        return values;
    }

    /**
     * Lowercases the key on both the remove and the put, so "CIF" and "cif" address the same entry
     * and a later write replaces an earlier one.
     */
    public void setFieldValue(String name, Object value) {
        this.fields.remove(name.toLowerCase());
        this.fields.put(name.toLowerCase(), value);
    }

    public Integer getIdOrg() {
        return (Integer) this.fields.get(ID_ORG);
    }

    public String getCif() {
        return (String) this.fields.get(CIF);
    }

    public Integer getIdSendAdd() {
        return (Integer) this.fields.get(ID_SEND_ADD);
    }

    public Integer getIdUserType() {
        return (Integer) this.fields.get(ID_USER_TYPE);
    }

    public void setIdUserType(Integer value) {
        this.setFieldValue(ID_USER_TYPE, value);
    }

    public Integer getIdPay() {
        return (Integer) this.fields.get(ID_PAY);
    }

    public Integer getIdSendData() {
        return (Integer) this.fields.get(ID_SEND);
    }

    /**
     * Returns the raw type code; getTipoClienteName maps it to text.
     */
    public Integer getTipoCliente() {
        return (Integer) this.fields.get(ID_TYPE_CLI);
    }

    /**
     * 1 gives "ACTIVADO", 0 gives "NO ACTIVADO", and null or any other code gives "". The value
     * must be an Integer, or the cast throws.
     */
    public String getTipoClienteName() {
        String result = "";
        Integer type = (Integer) this.fields.get(ID_TYPE_CLI);
        if (new Integer("1").equals(type)) {
            result = "ACTIVADO";
        } else if (new Integer("0").equals(type)) {
            result = "NO ACTIVADO";
        }
        return result;
    }

    /**
     * Resolves the client's send-data id to a format name in two lookups, SendData by id and then
     * SendDataType by the id that record carries. Every miss and every exception yields "Sin
     * formato de envio", so callers always get a displayable string.
     */
    public String getFormattedSendData(){
        String result = "";
        // The database system name comes from the "server" properties and is passed to both DAO
        // constructors.
        String dbSystem = PropertiesManager.getProperty("server","dbSystem");
            SendDataDAOGeneric sdaog = null;
        SendDataTypeDAOGeneric sdtdaog = null;
        try{
            Integer idSendDATA = this.getIdSendData();
            if (idSendDATA!=null)
            {

                    sdaog = new SendDataDAOGeneric(dbSystem);
                    // The DAO takes the id as a string, so an id of 12 is looked up as "12".
                    SendData snddata = sdaog.getSendData(idSendDATA.toString());
                    if (snddata!=null)
                    {
                            // The id from the SendData record, not the client's own column,
                            // selects the SendDataType row.
                            Integer idsndtype = snddata.getIdSendDat();
                            sdtdaog = new SendDataTypeDAOGeneric(dbSystem);
                            SendDataType sndtype = sdtdaog.getSendDatTypeById(idsndtype);
                            if (sndtype!=null)
                            {
                                    result = sndtype.getName();
                            }
                            else
                            {
                                    result = "Sin formato de envio";
                            }
                    }
                    else
                    {
                            result = "Sin formato de envio";
                    }

            }
            else
            {
                result = "Sin formato de envio";
            }
        }
        catch(Exception ex)
        {
            // Exceptions are printed and replaced by the fallback text rather than passed to the
            // caller.
            result = "Sin formato de envio";
            ex.printStackTrace();
        }
        finally{
            sdaog = null;
            sdtdaog = null;
        }
        return result;
    }

    public Integer getIdContact() {
        return (Integer) this.fields.get(ID_CONTACT);
    }

    public Integer getIdAddress() {
        return (Integer) this.fields.get(ID_ADD);
    }

    public String getName() {
        return (String) this.fields.get(NAME);
    }

    public Integer getVenc() {
        return (Integer) this.fields.get(VENC);
    }

    public Integer getPayDay() {
        return (Integer) this.fields.get(PAYDAY);
    }

    public Integer getVideo() {
        return (Integer) this.fields.get(VIDEO);
    }

    public String getFtCon() {
        return (String) this.fields.get(FT_CON);
    }

    public String getEMail() {
        return (String) this.fields.get(E_MAIL);
    }

    public String getIdEFacFormat() {
        return (String) this.fields.get(IDEFACFORMAT);
    }

    public Date getFtDate() {
        return (Date) this.fields.get(FT_DATE);
    }

    public Integer getFtAct() {
        return (Integer) this.fields.get(FT_ACTIVE);
    }
    /**
     * Maps ftactive to display text: null gives "No", 1 gives "Si", and any other number, e.g. 0
     * or 2, gives "No". An exception such as a failed cast is printed and also gives "No".
     */
    public String getfactTel(){
        try{
            if(this.fields.get(FT_ACTIVE)==null){
                return "No";
            }
            else if(getFtAct().intValue()!=1){
                return "No";
            }
            else{
                return "Si";
            }
        }catch(Exception e){
            e.printStackTrace();
            return "No";
        }
    }

    /**
     * No constructor here sets cp, localidad, addressname, idpais or active; they only appear once
     * filled through setFieldValue.
     */
    public String getCp() {
        return (String) this.fields.get(CP);
    }

    public String getLoc() {
        return (String) this.fields.get(LOCALIDAD);
    }

    public String getDir() {
        return (String) this.fields.get(DIR);
    }

    /**
     * Reads the same payment-method key as getIdPay.
     */
    public Integer getfpag() {
        return (Integer) this.fields.get(ID_PAY);
    }

    public String getPais() {
        return (String) this.fields.get(PAIS);
    }

    /**
     * An "active" value of 1 gives "Si"; null or any other Integer gives "No". The cast sits
     * outside any try, so a non-Integer value throws to the caller.
     */
    public String getcuenta() {
        if (this.fields.get(ACC) != null) {
            if (((Integer) this.fields.get(ACC)).intValue() == 1) {
                return "Si";
            } else {
                return "No";
            }
        } else {
            return "No";
        }
    }

    /**
     * Returns the locality, or "" when it is null or empty, so callers never receive null.
     */
    public String getlocalidadPais() {
        String res = "";
        if (getLoc() != null && !getLoc().equals("")) {
            res = getLoc();
        }
        return res;
    }

    public Date getFechaBaja() {
        return (Date) this.fields.get(FEC_BAJA);
    }

    /**
     * Formats fecha_baja through AppFormatter. Any exception from the cast or the formatting
     * becomes "".
     */
    public String getFormattedFecBaja() {
        try {
            Date d = (Date) this.fields.get(FEC_BAJA);
            return AppFormatter.formatDate(d);
        } catch (Exception e) {
            return "";
        }

    }
    public String getStatus(){
        return (String)this.fields.get(IDACCION);
    }
    /**
     * getUID and getGuid read the same "guid" key and always return the same value.
     */
    public String getUID(){
        return (String)this.fields.get(UID);
    }
    public String getGuid(){
        return (String)this.fields.get(UID);
    }

    /**
     * Counts keys, including ones holding null; e.g. the sixteen-argument constructor gives 17.
     */
    public int getSize(){
        return fields.size();
    }

    public String getEmailaccount() {
        return (String) this.fields.get(E_MAILACCOUNT);
    }

    public String getPhone() {
        return (String) this.fields.get(PHONE);
    }

    public String getCuentacli() {
        return (String) this.fields.get(CUENTAINV);
    }

    /**
     * Turns the XML-encoded map in cuentainv into a "#"-terminated string chosen by its "tipo"
     * entry. It returns "" when cuentainv is null or the tipo is not recognised.
     */
    public String getCuentinv() {
        String cuenta = "";
        HashMap mapdev = null;
        if (this.getCuentacli() != null) {
            // The stored string is a java.beans XML document for a HashMap; its bytes use the
            // platform default charset.
            XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(this.getCuentacli().getBytes()));
            mapdev = (HashMap) decoder.readObject();
            decoder.close();

            if(mapdev!=null && !mapdev.equals("")){
                // The decoded map must contain a String "tipo", since equals is called on it
                // directly.
                String tipo = (String) mapdev.get("tipo");
                // For "otra", idCuenta 7 with codEnt "A", codSuc "B", digCont "C" and numCuenta
                // "D" gives "7#A#B#C#D#".
                if (tipo.equals("otra")) {
                    Integer idCuenta = (Integer) mapdev.get("idCuenta");
                    String codEnt = (String) mapdev.get("codEnt");
                    String codSuc = (String) mapdev.get("codSuc");
                    String digCont = (String) mapdev.get("digCont");
                    String numCuenta = (String) mapdev.get("numCuenta");
                    cuenta = idCuenta.toString()+"#"+codEnt+"#"+codSuc+"#"+digCont+"#"+numCuenta+"#";
                } else if(tipo.equals("cuenta")){
                    Integer idCuenta = (Integer) mapdev.get("idCuenta");
                    cuenta = idCuenta.toString() + "#";
                }else if(tipo.equals("diaspagare")){
                    String pagareDias = (String) mapdev.get("pagareDias");
                    cuenta = pagareDias + "#";
                }
            }
        }

        return cuenta;
    }

    /**
     * getFacFormat and getFacFormat2 read the same key with different casts; only the one matching
     * the stored type succeeds, the other throws ClassCastException.
     */
    public String getFacFormat() {
        return (String) this.fields.get(FACFORMAT);
    }

    public Integer getFacFormat2(){
        return (Integer)this.fields.get(FACFORMAT);
    }

    public String getOPath(){
        return (String)this.fields.get(O_PATH);
    }

    /**
     * setProvincia writes this same key, which no constructor sets.
     */
    public Integer getIdprovincia() {
        return (Integer) this.fields.get(FLD_IDPROVINCIA);
    }

    public void setProvincia(Integer value) {
        this.setFieldValue(FLD_IDPROVINCIA, value);
    }

    /**
     * Set only by the language-taking constructors or by setLanguage; otherwise it is null.
     */
    public String getLanguage() {
        return (String)this.fields.get(LANG);
    }

    public void setLanguage(String idioma){
        this.setFieldValue(LANG,idioma);
    }
}
