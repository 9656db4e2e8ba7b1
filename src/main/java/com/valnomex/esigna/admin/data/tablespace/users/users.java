/*
 * Holds one user row as a map of lower-cased column names to values, for the DAO layer and the
 * session layer to share. Each constructor fills a different subset of columns. Setters write
 * through setFieldValue, and most getters read the map and cast the result. getParameterValues
 * turns the map into an ordered array that follows the sixteen names in fieldNames. Some getters
 * build display text instead: yes/no labels, formatted dates, joined names or fixed default
 * labels.
 */
package com.valnomex.esigna.admin.data.tablespace.users;

import com.valnomex.esigna.api.admin.UserSessionInfo;
import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Every column lives in the one fields map, so a key that no constructor or setter has stored
 * reads back as null.
 */
public class users implements UserSessionInfo, DAOModel, Serializable
{
	/**
	 * Kept outside the map, so it is never part of getParameterValues; it starts as "es" until
	 * setLocale changes it.
	 */
	public String locale = "es";
	
	//clave de los diferentes estados de activacion de un usuario
	public static int USER_NOT_ACTIVE = 0;
	/**
	 * getFormattedActive compares the active column with the literal 1, the same number as
	 * USER_ACTIVE.
	 */
	public static int USER_ACTIVE = 1;
	public static int USER_VALIDATED = 2;
	
	/**
	 * Nombres de campos en base de datos
	 */
	protected static final String ID_USER = "iduser";
	/**
	 * Each key here is lower-case except idPass, and that matters: setFieldValue lower-cases keys
	 * on write, but most getters look up the constant exactly as written.
	 */
	protected static final String idusertype = "idusertype";
	protected static final String idclientAccounts = "idclientaccounts";
	protected static final String NAME = "name";
	protected static final String SURNAME = "surname";
	protected static final String cerX509B64 = "cerx509b64";
	protected static final String email = "email";
	protected static final String pathphoto = "pathphoto";
	protected static final String idorganization = "idorganization";
	protected static final String active = "active";
	protected static final String fecBaja = "fecbaja";
	protected static final String idpais = "idpais";
	protected static final String NIF = "nif";
	protected static final String Departamento = "departamento";
	protected static final String revocado = "revocado";
	protected static final String fecAlta = "fecalta";
	protected static final String ID_ADDRESS = "idaddress";
	protected static final String orgName = "orgname";
	protected static final String orgActive = "orgactive";
	protected static final String orgCif = "orgcif";
	protected static final String GROUPNAME = "groupname";
	protected static final String ID_ORG_GROUP = "idorganizationgroup";
	protected static final String PERMISO = "rolname";
	protected static final String ID_ROL = "idrol";
	protected static final String ID_STATE = "idstate";
	/**
	 * Stored under "idpassword" because setFieldValue lower-cases it, which is why getidPassword
	 * lower-cases before reading.
	 */
	protected static final String idPass = "idPassword";
	protected static final String REGISTRADO = "registrado";
	protected static final String SIGN_DESATEND = "signdesatend";
	protected static final String telefono = "telefono";
	
	
	
	// Firma en la nube.
	protected static final String pathfirma = "pathfirma";
	/**
	 * No constructor sets these cloud-signature columns; they are filled only through their
	 * setters or setFieldValue.
	 */
	protected static final String idFirm = "idfirm";
	protected static final String codeUsu = "codeusu";
	protected static final String codeCon = "codecon";
	protected static final String date_ini = "date_ini";
	protected static final String date_end = "date_end";
	protected static final String hourday = "hourday";
	protected static final String hourweek = "hourweek";
	protected static final String hourmonth = "hourmonth";
	protected static final String hoursadic = "hoursadic";
	protected static final String daysout = "daysout";
	protected static final String empresa = "empresa";
	protected static final String disp = "disp";
	protected static final String dias = "dias";
	protected static final String category = "category";
	protected static final String vinculado = "vinculado";

	
	/**
	 * Fields names
	 */
	private String fieldNames[] = { 
			ID_USER, 
			ID_ADDRESS,
			idusertype,
			idclientAccounts,
			NAME,			
			SURNAME,
			cerX509B64,
			email,
			pathphoto,
			idorganization,
			active,
			idpais,
			NIF,
			Departamento,
			revocado,
			fecAlta};
	/**
	 * Parameter values
	 */
	private HashMap<String,Object> fields;
	
	/**
	 * These directory-style attributes are reached only through their own setters and getters, and
	 * none of them is in fieldNames.
	 */
	protected static final String aduo = "aduo";
	protected static final String adcompany = "adcompany";
	protected static final String adjob = "adjob";
	protected static final String admail = "admail";
	protected static final String addepartment = "addepartment";
	protected static final String adname = "adname";
	/**
	 * An instance field rather than a constant, so getRef, setRef and the nineteen-argument
	 * constructor all resolve the key through this.ref, whose value is "ref".
	 */
	protected String ref = "ref";
	
	/**
	 * Empty constructor
	 */
	public users()
	{		
		super();
		// Starts with an empty map, so every getter returns null here except getIdState,
		// getPermiso and the formatted ones, which have defaults.
		fields = new HashMap();
	}

	//Case local users
	public users(Integer iduser, String name, String surname,
			String cerX509B64, String email, String pathphoto,
			Integer idorganization, Integer active) 
	{
		super();		
		fields = new HashMap();
		this.setFieldValue(ID_USER,iduser);
		// The local-user constructors store address id 0 instead of taking it as an argument.
		this.setFieldValue(ID_ADDRESS,new Integer(0));
		this.setFieldValue(NAME,name);
		this.setFieldValue(SURNAME,surname);
		this.setFieldValue(users.cerX509B64,cerX509B64);
		this.setFieldValue(users.email,email);
		this.setFieldValue(users.pathphoto,pathphoto);
		this.setFieldValue(users.idorganization,idorganization);
		this.setFieldValue(users.active,active);
	}

	//Case remote users
	public users(Integer  idclientAccounts,
			Integer idusertype,  
			Integer idorganization, 				
			String name, 			
			String departamento,		
			String email,  	
			Integer active) 
	{
		super();
		fields = new HashMap();
		// No iduser is stored for remote users, so getiduser returns null until setiduser is
		// called.
		this.setFieldValue(users.idclientAccounts,idclientAccounts);
		this.setFieldValue(users.idusertype,idusertype);
		this.setFieldValue(users.idorganization,idorganization);
		this.setFieldValue(NAME,name);		
		this.setFieldValue(Departamento,departamento);
		this.setFieldValue(users.email,email);
		this.setFieldValue(users.active,active);
	}
	
	/**
	 * Complete user, including tablespace flags and data
	 */
	public users(Integer iduser,  Integer idAddress, Integer idusertype, 
			Integer idclientAccounts, String name, String surname,
			String cerX509B64, String email, String pathphoto,
			Integer idorganization, Integer active, Date fecBaja,
			Date fecAlta, String idpais, String NIF, String Departamento, Integer revocado, Integer idorganizationgroup) 
	{
		super();
		
		fields = new HashMap();
		this.setFieldValue(ID_USER,iduser);
		this.setFieldValue(ID_ADDRESS,idAddress);
		this.setFieldValue(users.idusertype,idusertype);
		this.setFieldValue(users.idclientAccounts,idclientAccounts);
		this.setFieldValue(users.NAME,name);		
		this.setFieldValue(SURNAME,surname);
		this.setFieldValue(users.cerX509B64,cerX509B64);
		this.setFieldValue(users.email,email);
		this.setFieldValue(users.pathphoto,pathphoto);
		this.setFieldValue(users.idorganization,idorganization);
		this.setFieldValue(users.active,active);
		this.setFieldValue(users.fecBaja,fecBaja);
		this.setFieldValue(users.fecAlta,fecAlta);
		this.setFieldValue(users.idpais,idpais);
		this.setFieldValue(users.NIF,NIF);
		this.setFieldValue(users.Departamento,Departamento);
		this.setFieldValue(users.revocado,revocado);
		// This constructor is the only one that stores the organization group id, which
		// getIdOrgGroup reads.
		this.setFieldValue(users.ID_ORG_GROUP,idorganizationgroup);
	}
	
	/**
	 * Complete user, including tablespace flags and data
	 */
	public users(Integer iduser, String name, String surname,
			String cerX509B64, String email, String pathphoto,
			Integer idorganization, Integer active, String idpais, String NIF, String Departamento) 
	{
		super();
		fields = new HashMap();
		this.setFieldValue(ID_USER,iduser);
		this.setFieldValue(ID_ADDRESS,new Integer(0));
		this.setFieldValue(NAME,name);
		this.setFieldValue(SURNAME,surname);
		this.setFieldValue(users.cerX509B64,cerX509B64);
		this.setFieldValue(users.email,email);
		this.setFieldValue(users.pathphoto,pathphoto);
		this.setFieldValue(users.idorganization,idorganization);
		this.setFieldValue(users.active,active);
		this.setFieldValue(users.idpais,idpais);
		this.setFieldValue(users.NIF,NIF);
		this.setFieldValue(users.Departamento,Departamento);
		
	}
	
	/**
	 * Complete user, including tablespace flags and data
	 */
	public users(Integer iduser,  Integer idAddress, Integer idusertype, 
			Integer idclientAccounts, String name, String surname,
			String cerX509B64, String email, String pathphoto,
			Integer idorganization, Integer active, Date fecBaja, 
			String idpais, String NIF, String Departamento, Integer revocado) 
	{
		super();
				
		fields = new HashMap();
		this.setFieldValue(ID_USER,iduser);
		this.setFieldValue(ID_ADDRESS,idAddress);
		this.setFieldValue(users.idusertype,idusertype);
		this.setFieldValue(users.idclientAccounts,idclientAccounts);
		this.setFieldValue(users.NAME,name);
		this.setFieldValue(SURNAME,surname);
		this.setFieldValue(users.cerX509B64,cerX509B64);
		this.setFieldValue(users.email,email);
		this.setFieldValue(users.pathphoto,pathphoto);
		this.setFieldValue(users.idorganization,idorganization);
		this.setFieldValue(users.active,active);
		this.setFieldValue(users.fecBaja,fecBaja);
		this.setFieldValue(users.idpais,idpais);
		this.setFieldValue(users.NIF,NIF);
		this.setFieldValue(users.Departamento,Departamento);
		this.setFieldValue(users.revocado,revocado);
		
	}
	/**
	 * Complete user, including tablespace flags and data
	 */
	public users(Integer iduser, Integer idAddress, Integer idusertype,
			Integer idclientAccounts, String name, String surname,
			String cerX509B64, String email, String pathphoto,
			Integer idorganization, Integer active,Date fecBaja,
			Date fecAlta, String idpais, String NIF, String Departamento,
			Integer revocado, String ref, String telefono2) 
	{
		super();
		fields = new HashMap();
		this.setFieldValue(ID_USER,iduser);
		this.setFieldValue(ID_ADDRESS,idAddress);
		this.setFieldValue(users.idusertype,idusertype);
		this.setFieldValue(users.idclientAccounts,idclientAccounts);
		this.setFieldValue(users.NAME,name);
		this.setFieldValue(SURNAME,surname);
		this.setFieldValue(users.cerX509B64,cerX509B64);
		this.setFieldValue(users.email,email);
		this.setFieldValue(users.pathphoto,pathphoto);
		this.setFieldValue(users.idorganization,idorganization);
		this.setFieldValue(users.active,active);
		this.setFieldValue(users.fecBaja,fecBaja);
		this.setFieldValue(users.fecAlta,fecAlta);
		this.setFieldValue(users.idpais,idpais);
		this.setFieldValue(users.NIF,NIF);
		this.setFieldValue(users.Departamento,Departamento);
		this.setFieldValue(users.revocado,revocado);
		// The ref and telefono columns are set only in this constructor; other paths use setRef
		// and settelefono.
		this.setFieldValue(this.ref, ref);
		this.setFieldValue(users.telefono, telefono2);
		
	} 
	/**
	 * Complete user, including tablespace flags and data
	 */
	public users(Integer iduser, String name, String surname,
			String cerX509B64, String email, String pathphoto,
			Integer idorganization, Integer active, String idpais, 
			String NIF, String departamento, Integer revocado) 
	{
		super();
		fields = new HashMap();
		this.setFieldValue(ID_USER,iduser);
		this.setFieldValue(ID_ADDRESS,new Integer(0));
		this.setFieldValue(NAME,name);
		this.setFieldValue(SURNAME,surname);
		this.setFieldValue(users.cerX509B64,cerX509B64);
		this.setFieldValue(users.email,email);
		this.setFieldValue(users.pathphoto,pathphoto);
		this.setFieldValue(users.idorganization,idorganization);
		this.setFieldValue(users.active,active);
		this.setFieldValue(users.idpais,idpais);
		this.setFieldValue(users.NIF,NIF);
		this.setFieldValue(users.Departamento,departamento);
		this.setFieldValue(users.revocado,revocado);
		
	}
	/**
	 * Constructor for invited users, with minimal data
	 * @param idclientAccounts
	 * @param name
	 * @param email
	 * @param active
	 */
	public users(Integer idclientAccounts, String name,
			String email, Integer active) 
		{
			super();
			fields = new HashMap();
			// Invited users get fixed address, user type, organization and country values; the
			// numbers are stored as given.
			this.setFieldValue(ID_ADDRESS,new Integer(5));
			this.setFieldValue(users.idusertype,new Integer(4));
			this.setFieldValue(users.idclientAccounts,idclientAccounts);
			this.setFieldValue(users.NAME,name);
			this.setFieldValue(SURNAME,null);
			this.setFieldValue(users.cerX509B64,null);
			this.setFieldValue(users.email,email);
			this.setFieldValue(users.pathphoto,null);
			this.setFieldValue(users.idorganization,new Integer(3));
			// This value is replaced at the last line of the constructor, so the stored active
			// value is always the active argument.
			this.setFieldValue(users.active,new Integer(1));
			this.setFieldValue(users.idpais,"ES");
			this.setFieldValue(users.NIF,null);
			this.setFieldValue(users.Departamento,null);
			this.setFieldValue(users.revocado,null);
			// The creation date is the moment of construction, taken from the clock via new
			// Date().
			this.setFieldValue(users.fecAlta, new Date());
			this.setFieldValue(users.active, active);
			
		}

	/**
	 * Reads the key exactly as given, without lower-casing, so callers must pass the lower-case
	 * column name.
	 */
	protected Object getFieldValue(String name)
	{
		return fields.get(name);
	}
	
	/**
	 * Gets the parameter values. Always in order
	 * @return An array of objetcs representing each of the parameter
	 * values in the order established by the field names list
	 */
	public Object[] getParameterValues()
	{
		// The array length and order follow fieldNames, so position j always matches
		// fieldNames[j], whatever the map holds.
		Object values[] = new Object[fieldNames.length];
		for (int j = 0; j < fieldNames.length; j++)
        {			
            // A name that was never stored gives null at its position rather than shortening the
            // array; fecBaja and the group id are not in fieldNames, so they are never included.
            values[j] = fields.get(fieldNames[j].toLowerCase());      
        }

		return values;
	}
	
	public void setFieldValue(String name,Object value)
	{
		// Lower-casing the key means names that differ only in case share one entry, and a later
		// write replaces an earlier one; null values are stored as entries too.
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(),value);
	}
		

	/**
	 * SETTERS
	 */

	public void setiduser(Integer iduser) {
		this.setFieldValue(ID_USER,iduser);
	}
	
	
	/**
	 * Protected, so only this class, its subclasses and its package can set the password id.
	 */
	protected void setidPass(Integer idPassw){
		this.setFieldValue(idPass,idPassw);
	}
	
	/**	 
	 * @param adUo the aduo to set
	 */
	public void setadUo(String aduo) {
		this.setFieldValue(users.aduo,aduo);
	}


	/**
	 * @param adCompany the adcompany to set
	 */
	public void setadCompany(String adcompany) {
		this.setFieldValue(users.adcompany,adcompany);
	}


	/**
	 * @param adDepartment the addepartment to set
	 */
	public void setadDepartment(String addepartment) {
		this.setFieldValue(users.addepartment,addepartment);
	}


	/**
	 * @param adJob the adjob to set
	 */
	public void setadJob(String adjob) {
		this.setFieldValue(users.adjob,adjob);
	}


	/**
	 * @param adMail the admail to set
	 */
	public void setadMail(String admail) {
		this.setFieldValue(users.admail,admail);
	}


	/**
	 * @param adName the adname to set
	 */
	public void setadName(String adname) {
		this.setFieldValue(users.adname,adname);
	}

	/**
	 * @param X509 the X509 to set
	 */
	public void setX509(String X509){
		// Writes the same certificate column that setRegistrado and getRegistrado use.
		this.setFieldValue(cerX509B64,X509);
	}
	
	/**
	 * set movil
	 */
	public void settelefono(String telefono){
		this.setFieldValue(users.telefono,telefono);
	}
	public Integer getiduser()
	{
		// Getters like this cast whatever was stored, so a value of another type under the key
		// throws ClassCastException on read.
		return (Integer)fields.get(ID_USER);
	}
	public Integer getIdAddress()
	{
		return (Integer)fields.get(ID_ADDRESS);
	}
	
	public Integer getidusertype()
	{
		return (Integer)fields.get(idusertype);
	}
	
	public Integer getidclientAccounts()
	{
		return (Integer)fields.get(idclientAccounts);
	}
	
	public Integer getrevocado()
	{
		return (Integer)fields.get(revocado);
	}
	
	public String getname()
	{
		return (String)fields.get(NAME);
	}
	public String gettelefono()
	{
		return (String)fields.get(telefono);
	}

	public String getsurname()
	{
		return (String)fields.get(SURNAME);
	}
	
	public Date getfecBaja()
	{
		return (Date)fields.get(fecBaja);
	}
	
	/**
	 * Gives the Date's own toString text, not the AppFormatter format, and null when no leave date
	 * is stored.
	 */
	public String getBaja(){
		Object baja = fields.get(fecBaja);
		return baja == null ? null : baja.toString();
	}
	
	public String getFormattedFecBaja(){
		 String value = "";
        try {
            Date d = (Date) fields.get(fecBaja);
            
            // Any exception from the cast or the formatter is caught, and the method returns ""
            // instead.
            value = AppFormatter.formatDatetime(d);
            return value;
        } catch (Exception ex) {
            return value;
        }
	}
	
	public String getidpais()
	{
		return (String)fields.get(idpais);
	}
	public String getNIF()
	{
		return (String)fields.get(NIF);
	}
	public String getDepartamento()
	{
		return (String)fields.get(Departamento);
	}

	public String getcerX509B64()
	{
		return (String)fields.get(cerX509B64);
	}
	public String getformatedcerX509B64(){
		String cert= (String)fields.get(cerX509B64);
		// Only CRLF pairs are removed: for example "AB\r\nCD" becomes "ABCD", while a lone "\n"
		// stays in place.
		cert = cert.replaceAll("\r\n", "");
		return cert;
		
	}
	public String getemail()
	{
		return (String)fields.get(email);
	}
	
	public String getpathphoto()
	{
		return (String)fields.get(pathphoto);
	}
	
	public Integer getidorganization()
	{
		return (Integer)fields.get(idorganization);
	}
	
	public Integer getactive()
	{
		return (Integer)fields.get(active);
	}
	
	/**
	 * Returns a primitive int, so the stored Integer is unboxed.
	 */
	public int gettype() {
		return (Integer)fields.get(idusertype);
	}
	
	public Date getfecAlta()
	{
		return (Date)fields.get(fecAlta);
	}
	
	/**
	 * SETTER fecha de alta
	 * @param fecha
	 */
	public void setfecAlta(Date fecha)
	{
		this.setFieldValue(fecAlta, fecha);
	}
	
	/**
	 * SETTER fecha de baja
	 * @param fecha
	 */
	public void setfecBaja(Date fecha)
	{
		this.setFieldValue(fecBaja, fecha);
	}
	
	public String getFormattedFecAlta(){
		 String value = "";
	        try {
	            Date d = (Date) fields.get(fecAlta);
	            
	            // Like getFormattedFecBaja, any exception falls back to "".
	            value = AppFormatter.formatDatetime(d);
	            return value;
	        } catch (Exception ex) {
	            return value;
	        }
	}
	
	public String getFormattedActive(){
		try{
			// Gives "Sí" only when active is exactly 1; null, 0, 2 or any other value gives "No".
			if((getactive() != null) && (getactive().intValue() ==1))
			{
				return "S\u00ED"; 
			}
		} catch (Exception ex) {}
		return "No";
	}
	
	/**
	 * No constructor stores the organization, group, role or state columns read below; they arrive
	 * only through setFieldValue.
	 */
	public String getorgname(){
		return (String)fields.get(orgName);
	}
	
	public String getorgcif(){
		return (String)fields.get(orgCif);
	}
	
	/**
	 * Reads the organization's active flag (orgactive), not the user's own active column.
	 */
	public Integer geteactive(){
		return (Integer)fields.get(orgActive);
	}
	
	/**
	 * Builds the full name as "surname, name", skipping empty parts
	 * @return The person's full name
	 */
	public String getFullName() {
		String cn = "";

		// Surname and name are trimmed, and blank parts are skipped: surname " B " with name "A"
		// gives "B, A", name alone gives "A", and both blank gives "".
		if ((getsurname() != null) && (!getsurname().trim().equals("")))
			cn = getsurname().trim();
		if ((getname() != null) && (!getname().trim().equals("")))
			if (!cn.equals(""))
				cn += ", " + getname().trim();
			else
				cn = getname().trim();
		return cn;
	}
	
	public String getFormattedFullName() 
	{
		try {
			// Unlike getFullName, this puts the name first, does not trim, and returns null if
			// either part is null: "A" and "B" give "A B".
			if (getname() == null || getsurname() == null) {
				return null;
			}
			return getname() + " " + getsurname();
		} catch (Exception ex) {
			return "";
		}
	}
	
	public String getDepFullName() 
	{
		String rtn = getFullName();
		
		// The department is added only when the full name is not empty: department "D" with full
		// name "B, A" gives "D - B, A", while an empty full name stays "".
		if (!rtn.equals("") && getDepartamento() != null && !getDepartamento().equals("")) 
		{
			rtn = getDepartamento() + " - " + getFullName();
		}
		
		return rtn;
	}

	
	public String getFormattedCreationDate() 
	{
		String val = "";
		
		Date d = (Date) fields.get(users.fecAlta);

		// A missing creation date gives "" without calling the formatter; unlike
		// getFormattedFecAlta, an exception from the formatter is not caught here.
		if(d == null) 
		{
			return val;
		}
		
		return AppFormatter.formatDatetime(d);
	}
	
	public Integer getIdOrgGroup()
	{
		return (Integer)fields.get(ID_ORG_GROUP);
	}
	
	public String getGroupName(){
		return (String)fields.get(GROUPNAME);
	}
	
	public String getPermiso()
	{
		// With no role name stored, the fixed label "Sin permisos." is returned instead of null.
		if(fields.get(PERMISO) != null)
		{
			return (String)fields.get(PERMISO);	
		}else
		{
			return "Sin permisos."; 
		}				
	}
	
	public Integer getIdState(){
		Integer rr = (Integer) fields.get(ID_STATE);
		// A missing state reads as 0, so callers never get null from this getter.
		if (rr == null){
			return new Integer(0);
		}else {
			return rr;
		}
	}
	
	public Integer getIdRol(){
		return (Integer)fields.get(ID_ROL);
	}
	
	public String getRol(){
		String rolName = "";
		Integer rol = (Integer)fields.get(ID_ROL);
		// Maps role id 4 to "Maestro" and 5 to "Usuario"; every other id falls to "Sin permiso".
		switch (rol) {
		case 4:
			rolName="Maestro";
			break;
		case 5:
			rolName="Usuario";
			break;	
		default:
			rolName="Sin permiso";
			break;
		}
		return rolName;
	}
	
	public Integer getidPassword() {
	  // keys are stored lower-cased by setFieldValue
	  return (Integer)fields.get(idPass.toLowerCase());
	}
	
	
	public String getRef(){
		return (String)fields.get(this.ref);				
	}

	/**
	 * Only 10 and 11 map to a label; every other value, null included, yields "".
	 */
	public String getInvitado() {
		String result ="";
		// Calling equals on the constant means a null revocado value simply fails both tests.
		if(new Integer("10").equals(getrevocado())){
			result = "noactivo";
		} else if(new Integer("11").equals(getrevocado())){
			result = "activo";
		}
		return result;
	}

	/**
	 * @return the aduo
	 */
	public String getadUo() {
		return (String)fields.get(aduo);
	}


	/**
	 * @return the adCompany
	 */
	public String getadCompany() {
		return (String)fields.get(adcompany);
	}


	/**
	 * @return the adDepartment
	 */
	public String getadDepartment() {
		return (String)fields.get(addepartment);
	}


	/**
	 * @return the adJob
	 */
	public String getadJob() {
		return (String)fields.get(adjob);
	}


	/**
	 * @return the adMail
	 */
	public String getadMail() {
		return (String)fields.get(admail);
	}


	/**
	 * @return the adname
	 */
	public String getadName() {
		return (String)fields.get(adname);
	}

	/**
	 * Read as an Integer; no setter here writes it, so it comes only from setFieldValue.
	 */
	public Integer getSigndesatend(){
		return (Integer)fields.get(SIGN_DESATEND);
	}
	
	/**
	 * @param value
	 */
	public void setDepartamento(String value) 
	{
		this.setFieldValue(Departamento, value);
	}

	/**
	 * @param value
	 */
	public void setName(String value)
	{
		this.setFieldValue(NAME, value);
	}
	
	/**
	 * @param value
	 */
	public void setRef(String value)
	{
		this.setFieldValue(this.ref, value);
	}
	
	
	/**
	 * @param value
	 */
	public void setSurname(String value) 
	{
		this.setFieldValue(SURNAME, value);
	}
	
	/**
	 * @param value
	 */
	public void setEmail(String value)
	{
		this.setFieldValue(email, value);				
	}
	
	/**
	 * @param value
	 */
	public void setPhotoPath(String value)
	{
		this.setFieldValue(pathphoto, value);				
	}
	
	
	/**
	 * @param value
	 */
	public void setNIF(String value)
	{
		this.setFieldValue(users.NIF, value);
	}
	
	/**
	 * @param value
	 */
	public void setRegistrado(String value)
	{
		// The registration flag shares the certificate column, so setting it also changes
		// getcerX509B64 and getformatedcerX509B64.
		this.setFieldValue(users.cerX509B64, value);
	}
	
	public String getRegistrado()
	{
		String aux= null;
		aux = (String)fields.get(users.cerX509B64);
		// A certificate that is stored and not empty counts as registered ("Sí"); null or "" gives
		// "No".
		if((aux != null) && !aux.equals(""))
			return "S\u00ED";
		else 
			return "No";
	}
	
	public void setLocale(String locale) 
	{
		// The locale is kept apart from the column map and has no effect on getParameterValues.
		this.locale = locale;
	}
	
	public String getLocale()
	{
		return locale;
	}

	public void setRevocado(Integer valorRevocado)
	{
		this.setFieldValue(revocado, valorRevocado);
	}
	
	
	/** SETTER Y GETTERS FIRMA EN LA NUBE. */
	
	public String getpathfirma()
	{
		return (String)fields.get(pathfirma);
	}
	
	public void setpathfirma(String value) {
		this.setFieldValue(pathfirma, value);
	}
	
	public Integer getIdfirm(){
		return (Integer)fields.get(idFirm);
	}
	
	public String getCodeUsu(){
		return (String)fields.get(codeUsu);
	}
	
	public void setCodeUsu(String value){
		this.setFieldValue(codeUsu, value);
	}
	
	public String getCodeCon(){
		return (String)fields.get(codeCon);
	}
	
	public void setCodeCon(String value){
		this.setFieldValue(codeCon, value);
	}
	
	public Date getDate_ini(){		
		return (Date)fields.get(date_ini);				
	}
	
	public void setDate_ini(Date value){
		this.setFieldValue(date_ini, value);
	}

	public Date getDate_end(){		
		return (Date)fields.get(date_end);		
	}
	
	public void setDate_end(Date value){
		this.setFieldValue(date_end, value);
	}
	
	public Float getHourday(){
		Float rtn;
		
		if(fields.get(hourday) != null) {
			// The value goes through toString before parsing, so the autoboxed Float from
			// setHourday, a Double or a numeric string all work: a stored 7.5 gives 7.5f. A
			// non-numeric string throws NumberFormatException.
			rtn = Float.parseFloat(fields.get(hourday).toString());
		} else {
			rtn = null;
		}
		
		return rtn;
	}
	
	public void setHourday(float value){
		// The primitive float is autoboxed to a Float before it is stored, which getHourday reads
		// back through toString.
		this.setFieldValue(hourday, value);
	}

	public Float getHourweek(){
		Float rtn;
		
		if(fields.get(hourweek) != null) {
			rtn = Float.parseFloat(fields.get(hourweek).toString());
		} else {
			rtn = null;
		}
		
		return rtn;
	}
	
	public void setHourweek(float value){
		this.setFieldValue(hourweek, value);
	}

	public Float getHourmonth(){
		Float rtn;
		
		if(fields.get(hourmonth) != null) {
			rtn = Float.parseFloat(fields.get(hourmonth).toString());
		} else {
			rtn = null;
		}
		
		return rtn;	
	}
	
	public void setHourmonth(float value){
		this.setFieldValue(hourmonth, value);
	}

	/**
	 * Unlike the three hour getters above, this one casts directly, so the stored value must
	 * already be an Integer.
	 */
	public Integer getHoursadic(){
		return (Integer)fields.get(hoursadic);
	}
	
	public void setHoursadic(Integer value){
		this.setFieldValue(hoursadic, value);
	}

	public Integer getDaysout(){
		return (Integer)fields.get(daysout);
	}
	
	public void setDaysout(Integer value){
		this.setFieldValue(daysout, value);
	}

	public String getEmpresa(){
		return (String)fields.get(empresa);		
	}
	
	public void setEmpresa(String value){
		this.setFieldValue(empresa, value);
	}

	public String getDisp(){
		return (String)fields.get(disp);				
	}
	
	public void setDisp(String value){
		this.setFieldValue(disp, value);
	}

	public String getDias(){
		return (String)fields.get(dias);
	}
	
	public void setDias(String value){
		this.setFieldValue(dias, value);
	}

	public String getCategory(){
		return (String)fields.get(category);
	}
	
	public void setCategory(String value){
		this.setFieldValue(category, value);
	}

	/**
	 * Read as an Integer, so the value stored through setVinculado or setFieldValue must be an
	 * Integer or null.
	 */
	public Integer getVinculado(){
		return (Integer)fields.get(vinculado);
	}
	
	public void setVinculado(Integer value){
		this.setFieldValue(vinculado, value);
	}
	
}
