/*
 * Holds one document-cipher row, storing its column values in the Jbpm superclass under lowercase
 * names and reading them back through typed getters. getParameterValues lays the values out as
 * iddocument, iduser, iduser_cipher, dockey, fecciphed, guid, orden, the order in which the DAO's
 * insert statement receives them.
 */
package com.valnomex.esigna.platform.data.tablespace.documentCip;

import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.workflow.data.tablespace.jbpm.Jbpm;

import java.util.Date;

public class DocumentCip extends Jbpm {

	private static final String ID_DOC = "iddocument";

	private static final String ID_USER = "iduser";

	private static final String ID_KEYCIP = "dockey";

	private static final String FEC_ALTA = "fecciphed";

	private static final String ID_USER_CIP = "iduser_cipher";
	
	private static final String GUID = "guid";
	private static final String ORDEN = "orden";

	private String[] fieldNames = { ID_DOC, ID_USER, ID_USER_CIP, ID_KEYCIP, FEC_ALTA, GUID, ORDEN };

	public DocumentCip() {
	}

	

	public DocumentCip(Integer idDoc, Integer iduser,Integer idusercip, String docKey, Date fecalta, String guid) {
		this();

		setFieldValue(ID_DOC, idDoc);
		setFieldValue(ID_USER, iduser);
		setFieldValue(ID_USER_CIP, idusercip);
		setFieldValue(FEC_ALTA, fecalta);
		setFieldValue(ID_KEYCIP, docKey);
		setFieldValue(GUID, guid);
	}
	
	public DocumentCip(Integer idDoc, Integer iduser,Integer idusercip, String docKey, Date fecalta) {
		this();

		setFieldValue(ID_DOC, idDoc);
		setFieldValue(ID_USER, iduser);
		setFieldValue(ID_USER_CIP, idusercip);
		setFieldValue(FEC_ALTA, fecalta);
		setFieldValue(ID_KEYCIP, docKey);
		// guid is stored explicitly as null here; orden is set only by the seven-argument
		// constructor below.
		setFieldValue(GUID, null);
	}

	public DocumentCip(Integer idDoc, Integer iduser,Integer idusercip, String docKey, Date fecalta, String guid, Integer orden) {
		this();

		setFieldValue(ID_DOC, idDoc);
		setFieldValue(ID_USER, iduser);
		setFieldValue(ID_USER_CIP, idusercip);
		setFieldValue(FEC_ALTA, fecalta);
		setFieldValue(ID_KEYCIP, docKey);
		setFieldValue(GUID, guid);
		setFieldValue(ORDEN, orden);
	}

	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			// Each slot index is the position in fieldNames, so reordering that array reorders the
			// values the insert statement receives.
			values[i] = super.getFieldValue(fieldNames[i].toLowerCase());
		}
		return values;
	}

	public void setFieldValue(String name, Object value) {
		// Names are lowercased before reaching the superclass, so the getters, which pass the
		// lowercase constants, find the same entries.
		super.setFieldValue(name.toLowerCase(), value);
	}

	public Integer getIdDocument() {
		return (Integer) super.getFieldValue(ID_DOC);
	}

	public Integer getIdUser() {
		return (Integer) super.getFieldValue(ID_USER);
	}

	public Integer getIdUserCipher() {
		return (Integer) super.getFieldValue(ID_USER_CIP);
	}

	public Date getFecAlta() {
		return (Date) super.getFieldValue(FEC_ALTA);
	}

	public String getDocKey() {
		return (String) super.getFieldValue(ID_KEYCIP);
	}

	public String getGuid() {
		return (String) super.getFieldValue(GUID);
	}

	public String getOrden() {
		// orden may be stored as an Integer
		Object val = super.getFieldValue(ORDEN);
		// Converting with toString turns an Integer 3 into "3", and a missing value stays null
		// rather than becoming the text "null".
		return val == null ? null : val.toString();
	}

	public String getFormattedFechaAlta() {
		try {
			Date d = (Date) super.getFieldValue(FEC_ALTA);
			return AppFormatter.formatDate(d);
		} catch (Exception e) {
			return "";
		}
	}
}
