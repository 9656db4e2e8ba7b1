/*
 * Holds one user-document row as a map from lowercase column names to values, filled by the
 * constructors or through setFieldValue, and offers typed getters plus a few display formatters.
 * Only the id, document id, title and description columns leave the object through
 * getParameterValues, and UserDocumentDAOGeneric uses that array for its insert. The other columns
 * can be read here but are filled only through setFieldValue.
 */
package com.valnomex.esigna.documents.data.tablespace.userdocument;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.FileToolbox;

import java.util.Date;
import java.util.HashMap;

public class UserDocument implements DAOModel{
	
	protected static final String ID="iduserdocument"; 		
	protected static final String ID_DOCUMENT="iddocument";
	protected static final String TITLE="title";									
	protected static final String DESCRIPTION="description";
	protected static final String CREATION_DATE="creationdate";
	/**
	 * The key "finalpath" is read by both getFinalPath and getFileName.
	 */
	protected static final String ORIGIN_FILE="finalpath";
	protected static final String SUBJECT="subject";
	protected static final String BODY="body";
	/**
	 * getuserrel reads whatever is stored under the key "name".
	 */
	protected static final String userRel="name";
	protected static final String SEND_CIPHER="sendcipher";
	protected static final String FEC_BAJA="fecbaja";

	/**
	 * Sets both which values getParameterValues returns and their order, so adding or moving a
	 * name here shifts every placeholder of the statement that uses the array.
	 */
	private String[] fieldNames = { ID,ID_DOCUMENT,TITLE,DESCRIPTION};

	/**
	 * Keys are lowercase column names. After the four-argument constructor a key may hold null,
	 * which reads the same as an absent key.
	 */
	private HashMap           fields            = new HashMap();
	
	
	public UserDocument(){	
	}
	public UserDocument(Integer idUserDoc){
		fields.put(this.ID, idUserDoc);
	}
	
	public UserDocument(String title, String description){
		this(null, null, title, description);
	}
	
	public UserDocument(Integer idUserDoc, String title, String description){
		this(idUserDoc, null, title, description);
	}
	
	public UserDocument(Integer idUserDoc, Integer idDoc, String title, String description){
		fields.put(this.ID, idUserDoc);
		fields.put(this.ID_DOCUMENT, idDoc);
		fields.put(this.TITLE, title);
		fields.put(this.DESCRIPTION, description);
		
	}
	/**
	 * 
	 * @see com.valnomex.esigna.api.data.DAOModel#getParameterValues()
	 */
	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++){
			// The constants are already lowercase, but lowercasing keeps lookups matched to the
			// keys that setFieldValue stores.
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}
		return values;
	}
	/**
	 * 
	 * @see com.valnomex.esigna.api.data.DAOModel#setFieldValue(java.lang.String, java.lang.Object)
	 */
	public void setFieldValue(String name, Object value) {
		// Any casing of a column name, e.g. "TITLE", ends up under the same lowercase key that the
		// getters read.
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}

	public Integer getId(){
		return (Integer)fields.get(ID);
	}

	public Integer getIdDocument(){
		return (Integer)fields.get(ID_DOCUMENT);
	}

	public String getTitle(){
		return (String)fields.get(TITLE);
	}

	public String getDescription(){
		return (String) fields.get(this.DESCRIPTION);
	}
	
	public String getFinalPath(){
		return (String) fields.get(this.ORIGIN_FILE);
	}

	public Date getFecBaja(){
		return (Date)fields.get(FEC_BAJA);
	}

	public String getFormattedFecBaja(){
		String rtn = "";
		try {
			// If formatting throws, the stack trace is printed and the empty string is returned.
			rtn = AppFormatter.formatDatetime(this.getFecBaja());
		}catch (Exception e){
			e.printStackTrace();
		}
		return rtn;
	}
	
	public Integer getSendCipher(){
		return (Integer)fields.get(SEND_CIPHER);
	}

	public String getFormattedCipher(){
		String rtn = "No";
		// Yields "Sí" only when sendcipher holds exactly 1; null, 0 or any other value gives "No".
		if ( (this.getSendCipher() != null) && (this.getSendCipher().intValue() == 1) ){
			rtn = "S\u00ED";
		}
		return rtn;
	}	

	/**
	 * insertRecord calls this before getParameterValues, so the generated id fills the first
	 * insert parameter.
	 */
	public void setId(Integer id){
		fields.remove(ID);
		fields.put(ID, id);	
	}

	public void setIdDocument(Integer idDoc){
		fields.remove(ID_DOCUMENT);  // remover de udoc la referencia con el doc anterior para insertar referencia al nuevo doc
		fields.put(ID_DOCUMENT, idDoc); 
	}

	public String getFileName(){
		String fn = (String) fields.get(this.ORIGIN_FILE);
		return FileToolbox.getFileName(fn);
	}
	
	public Date getCreationDate(){
		return (Date)fields.get(this.CREATION_DATE);
	}

	public String getFormattedCreationDate(){
		
		Date d = (Date)fields.get(this.CREATION_DATE);
		// Unlike getFormattedFecBaja, any exception from the formatter reaches the caller.
		return AppFormatter.formatDatetime(d);
		
	}
	
	public String getsubject(){
		return (String)fields.get(this.SUBJECT);
	}

	public String getbody(){
		return (String)fields.get(this.BODY);
	}

	public String getuserrel(){
		return (String)fields.get(this.userRel);
	}


}
