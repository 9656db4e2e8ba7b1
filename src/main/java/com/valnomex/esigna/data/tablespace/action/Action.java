/*
 * Holds one action record as a map from lowercase column names to values, for the data layer to
 * read and write. The single-letter ACTION_ constants, labelled by their trailing comments, name
 * kinds of user actions on documents. Constructors and setFieldValue fill the map, and
 * getParameterValues emits the thirteen persisted columns in a fixed order. Extra keys such as
 * username, description or the invoice data can be set by name and are only read back through
 * getters. The formatting getters turn the creation date, invoice serial and file path into
 * display text.
 */
package com.valnomex.esigna.data.tablespace.action;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.FileToolbox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Action implements DAOModel {
	/**
	 * Each code is a single letter and no letter is used twice, so a new code needs a letter that
	 * is not already taken.
	 */
	public static final String ACTION_SAVED_LOCAL = "A"; // El usuario ha salvado
														 // el fichero en local.
	public static final String ACTION_SENDED_MAIL = "B"; // El usuario ha mandado
														 // el fichero por mail.
	public static final String ACTION_SENDED2USER = "C"; // El usuario ha mandado a
														 // otro usuario.
	public static final String ACTION_SAVED_SERVER = "D"; // El usuario ha salvado
	// en el servidor.
	public static final String ACTION_SAVED_SERVER_NO_SIGNED = "E"; // El usuario
	// ha
	// salvado
	// en el servidor sin
	// firmarla
	public static final String ACTION_DOCUMENT_RECEIVED = "F"; // El usuario ha
	// recibido un
	// documento.
	public static final String ACTION_DOCUMENT_VERIFIED = "G"; // El usuario ha
	// verificado la
	// firma
	// digital
	public static final String ACTION_SIGNED_RECEIVED = "H"; // Lanza el usuario
	// para firmar un
	// documento.
	public static final String ACTION_DOCUMENT_COPY = "I"; // Crear copia de Factura
														   // Recibida.

	public static final String ACTION_CLIENT_ACCESS = "J"; // Identificarse en el
														   // servidor web.
	public static final String ACTION_FILE_ADJ_CIPHER = "K"; // Crear una copia de
	// Factura Cifrada enviada
	public static final String ACTION_RESENDED_MAIL = "L"; // Se reenvía por mail
	// el documento.
	public static final String ACTION_CORRECTIVE = "Q"; // Emite un correctivo de
														// la Factura seleccionada
	public static final String ACTION_REJECT_INVOICE = "R"; // Rechazo de factura
															// por parte del
															// cliente.

	
	
	public static final String ACTION_SAVED_SERVER_NO_SIGNED_PROVIDER = "M"; // El usuario
																	  // ha
																	  // salvado
																	  // en el
																	  // servidor
																	  // sin firmarla
																	  // a proveedor
	public static final String ACTION_SAVED_SERVER_PROVIDER = "N"; // El usuario ha
																	// salvado
																	//	en el servidor.
	public static final String ACTION_SIGNED_RECEIVED_PROVIDER = "O"; // Lanza el
																		// usuario
																		// para
																		// firmar
																		// un documento.
	public static final String ACTION_CORRECTIVE_PROVIDER = "S"; // Emite un
																	// correctivo de
																	// la Factura
																	// seleccionada
	public static final String ACTION_DELETE_PROVIDER= "T";
	public static final String ACTION_ATTACHED_DOCUMENT_RECEIVED_PROVIDER = "U";
	/**
	 * Keys are kept lowercase because setFieldValue lowercases every name, and the setters that
	 * call fields.put directly depend on these constants already being lowercase.
	 */
	protected static final String ID_ACTION = "idaction";
	protected static final String ID_USER = "iduser";
	protected static final String ID_DOC = "iddocument";
	protected static final String ID_ACTION_TYPE = "idactiontype";
	protected static final String PATH = "finalpath";
	protected static final String CREATION_DATE = "creationdate";
	protected static final String EMAIL = "mailto";
	protected static final String READED = "readed";
	protected static final String SUBJECT = "subject";
	protected static final String BODY = "body";
	protected static final String ID_DESTUSER = "iddestuser";
	protected static final String ID_SENDUSER = "idsenduser";
	protected static final String SEND_CIPHER = "sendcipher";
	protected static final String ACTION_TYPE = "actiontype";
	protected static final String USER_NAME = "username";
	protected static final String USER_SURNAME = "usersurname";
	protected static final String DESCRIPTION = "description";
	protected static final String NUM_INVOICE = "numinvoice";
	protected static final String IDINVOICE = "idinvoice";
	protected static final String INVOICE_SERIAL = "invoiceserial";

	/**
	 * Thirteen columns, from idaction to sendcipher, fix the positions in getParameterValues;
	 * actiontype, username, usersurname, description, numinvoice, idinvoice and invoiceserial are
	 * not included.
	 */
	private String[] fieldNames = { ID_ACTION, ID_DOC, ID_ACTION_TYPE, PATH,
			READED, ID_USER, EMAIL, CREATION_DATE, SUBJECT, BODY, ID_DESTUSER,
			ID_SENDUSER, SEND_CIPHER };

	private HashMap fields = new HashMap();

	public Action() {
		super();
	}

	/**
	 * Leaves subject, body, iddestuser, idsenduser and sendcipher unset, so those five parameter
	 * slots come out null.
	 */
	public Action(Integer idAction, Integer idDocument, String idActionType,
			String finalPath, Integer readed, Integer idUser, String mailTo,
			Date creationDate) {
		super();
		setFieldValue(ID_ACTION, idAction);
		setFieldValue(ID_DOC, idDocument);
		setFieldValue(ID_ACTION_TYPE, idActionType);
		setFieldValue(ID_USER, idUser);
		setFieldValue(PATH, finalPath);
		setFieldValue(EMAIL, mailTo);
		setFieldValue(READED, readed);
		setFieldValue(CREATION_DATE, creationDate);
	}

	public Action(Integer idAction, Integer idDocument, String idActionType,
			String finalPath, Integer readed, Integer idUser, String mailTo,
			Date creationDate, String subject, String body,
			Integer idDestUser, Integer idSendUser, Integer sendCipher) {
		super();
		setFieldValue(ID_ACTION, idAction);
		setFieldValue(ID_DOC, idDocument);
		setFieldValue(ID_ACTION_TYPE, idActionType);
		setFieldValue(ID_USER, idUser);
		setFieldValue(PATH, finalPath);
		setFieldValue(EMAIL, mailTo);
		setFieldValue(READED, readed);
		setFieldValue(CREATION_DATE, creationDate);
		setFieldValue(SUBJECT, subject);
		setFieldValue(BODY, body);
		setFieldValue(ID_DESTUSER, idDestUser);
		setFieldValue(ID_SENDUSER, idSendUser);
		setFieldValue(SEND_CIPHER, sendCipher);
	}

	public Object[] getParameterValues() {
		Object _values[] = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			// Lowercasing here matches setFieldValue, and keys that were never set give null
			// entries.
			_values[i] = fields.get(fieldNames[i].toLowerCase());
		}

		return _values;
	}

	/**
	 * Names are case-insensitive on write: setting "IdUser" stores the value under "iduser", where
	 * the getters look for it.
	 */
	public void setFieldValue(String name, Object value) {
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}

	protected void setidAction(Integer idAction) {
		setFieldValue(ID_ACTION, idAction);
	}

	public Integer getidAction() {
		return (Integer) fields.get(ID_ACTION);
	}

	public Integer getidDocument() {
		return (Integer) fields.get(ID_DOC);
	}

	public String getidActionType() {
		return (String) fields.get(ID_ACTION_TYPE);
	}

	public String getfinalPath() {
		return (String) fields.get(PATH);
	}

	public void setfinalPath(String fpath) {
		fields.put(PATH, fpath);
	}

	public Integer getReaded() {
		return (Integer) fields.get(READED);
	}

	public Integer getidUser() {
		return (Integer) fields.get(ID_USER);
	}

	public String getmailTo() {
		return (String) fields.get(EMAIL);
	}

	public Date getcreationDate() {
		return (Date) fields.get(CREATION_DATE);
	}

	public void setcreationDate(Date fecha) {
		fields.put(CREATION_DATE, fecha);
	}

	/**
	 * The yyyy pattern keeps only the four-digit year, and an empty string is returned when no
	 * date is stored.
	 */
	public String getFormattedYearCreationDate() {
		String dateformated = "";
		if (fields.get(CREATION_DATE) != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			dateformated = sdf.format((Date) fields.get(CREATION_DATE));

		} else {
			dateformated = String.valueOf("");
		}
		return dateformated;
	}

	public String getsubject() {
		return (String) fields.get(SUBJECT);
	}

	public String getbody() {
		return (String) fields.get(BODY);
	}
	
	public Integer getIdDestU(){
		return (Integer) fields.get(ID_DESTUSER);
	}
	
	public Integer getIdSendU(){
		return (Integer) fields.get(ID_SENDUSER);
	}
	
	/**
	 * Reads actiontype, a key separate from idactiontype that is not among the persisted
	 * fieldNames, so only a setFieldValue call can set it.
	 */
	public String getActionType() {
		return (String) fields.get(ACTION_TYPE);
	}	
	
	public String getUserName() {
		return (String) fields.get(USER_NAME);
	}

	public String getUserSurname() {
		return (String) fields
				.get(USER_SURNAME);
	}

	/**
	 * String concatenation writes a missing name or surname as the text null, with one space
	 * between the two parts.
	 */
	public String getUserFullname() {
		return ((String) fields.get(USER_NAME)) + " "
				+ ((String) fields.get(USER_SURNAME));
	}

	/**
	 * Retorna la descripción de la acción.
	 */
	public String getDescription() {
		return (String) fields.get(DESCRIPTION);
	}

	public String getInvoiceNum() {
		return (String) fields.get(NUM_INVOICE);
	}

	/**
	 * Get id Invoice
	 */
	public Integer getIdinvoice() {
		return (Integer) fields.get(IDINVOICE);
	}

	/**
	 * Get the InvoiceSerial
	 */
	public String getInvoiceSerial() {
		return (String) fields.get(INVOICE_SERIAL);
	}

	/**
	 * A missing serial gives the label "Sin Serie"; otherwise the stored serial is returned as it
	 * is.
	 */
	public String getFormattedSerialNumber(){
		String result = "";
		try {
			if(fields.get(INVOICE_SERIAL) == null){
				result = "Sin Serie";
			}else{
				result = getInvoiceSerial();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	/**
	 * Any exception from the cast or the formatter gives an empty string instead of propagating,
	 * and unlike ChEsuser nothing is printed.
	 */
	public String getFormattedCreationDate(){
		try {
			Date d = (Date) fields.get(CREATION_DATE);
			return AppFormatter.formatDatetime(d);
		} catch (Exception e) {
			return "";
		}
	}
	
	public String getFormattedCreationDateNOTime(){
		try {
			Date d = (Date) fields.get(CREATION_DATE);
			return AppFormatter.formatDate(d);
		} catch (Exception e) {
			return "";
		}
	}
	

	/**
	 * Only the file-name part of the stored path is returned, via FileToolbox, and an empty string
	 * is returned when no path is stored.
	 */
	public String getInvoiceFileName() {
		String pathfile = (String) fields.get(PATH);
		if (pathfile != null) {
			return FileToolbox.getFileName(pathfile);
		} else {
			return "";
		}
	}

}
