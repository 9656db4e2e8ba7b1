/*
 * Holds one configuration row as a map from column-name keys to values, so each typed getter reads
 * its key and casts the value, and each setter writes it through setFieldValue. getParameterValues
 * walks the fieldNames array and returns the values in that fixed order, which is how the DAO
 * obtains insert parameters. A key that was never set reads back as null; getOpenDoc alone turns
 * its stored text into a primitive boolean.
 */
package com.valnomex.esigna.eds.tablespace.edsConfig;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class EdsConfig implements DAOModel,Serializable{
	

	/**
	 * These keys index the fields map, and they are protected so the DAO in the same package can
	 * set FLD_ID directly.
	 */
	protected static final String FLD_ID = "id";
	protected static final String FLD_BUFFER = "buffer";
	protected static final String FLD_MAX_BYTEBLOCK = "max_byteblock";
	protected static final String FLD_URL_WEBSERVICE = "url_webservice";
	protected static final String FLD_IDREPOSITORY = "idrepository";
	protected static final String FLD_IDUSER = "iduser";
	protected static final String FLD_NOTICETIME = "noticetime";
	protected static final String FLD_OPENDOC = "opendoc";

	/**
	 * The order of this array fixes each value's position in getParameterValues, so reordering
	 * entries moves values to different positions in the array the DAO passes on.
	 */
	private String fieldNames[] = 
	{
			FLD_ID,
			FLD_BUFFER,
			FLD_MAX_BYTEBLOCK,
			FLD_URL_WEBSERVICE,
			FLD_IDREPOSITORY,
			FLD_IDUSER,
			FLD_NOTICETIME,
			FLD_OPENDOC
	};

	/**
	 * Raw map whose keys are the FLD_ constants; a getter cast fails with ClassCastException if
	 * setFieldValue stored a value of another type under its key.
	 */
	private HashMap fields = new HashMap();

	public EdsConfig() {
	}

	public EdsConfig(Integer idIn) {    
		setFieldValue(FLD_ID, idIn);
	}

	/**
	 * Noticetime is not among these arguments, so getNoticeTime returns null until setNoticeTime
	 * is called.
	 */
	public EdsConfig(Integer idIn
			,Integer bufferIn
			,Integer max_byteblockIn
			,String url_webserviceIn 		
			,String idrepositoryIn 		
			,String iduserIn 		
			,String opendocIn) {    
		setFieldValue(FLD_ID,idIn);
		setFieldValue(FLD_BUFFER,bufferIn);
		setFieldValue(FLD_MAX_BYTEBLOCK,max_byteblockIn);
		setFieldValue(FLD_URL_WEBSERVICE, url_webserviceIn);
		setFieldValue(FLD_IDREPOSITORY,idrepositoryIn);
		setFieldValue(FLD_IDUSER, iduserIn);
		setFieldValue(FLD_OPENDOC,opendocIn);
	}

	/**
	 * Builds an array as long as fieldNames, with null for each unset key; for example new
	 * EdsConfig(5) yields eight entries, 5 followed by seven nulls.
	 */
	public Object[] getParameterValues() {
		Object ret[] = new Object[fieldNames.length];
		for (int i=0;i < fieldNames.length; i++){
			ret[i] = fields.get(fieldNames[i]);
		}
		return ret;
	}  

	/**
	 * Replaces any earlier value for the key, and a null value is kept as an entry rather than
	 * removing the key.
	 */
	public void setFieldValue(String fieldName, Object value) {
		fields.remove(fieldName);
		fields.put(fieldName, value);
	}

	public Integer getId() {
		return (Integer) fields.get(FLD_ID);
	}

	public void setId(Integer value) {
		setFieldValue(FLD_ID, value);
	}  
	public Integer getBuffer() {
		return (Integer) fields.get(FLD_BUFFER);
	}
	public void setBuffer(Integer value) {
		setFieldValue(FLD_BUFFER, value);
	}  

	public Integer getMax_byteblock() {
		return (Integer) fields.get(FLD_MAX_BYTEBLOCK);
	}
	public void setMax_byteblock(Integer value) {
		setFieldValue(FLD_MAX_BYTEBLOCK, value);
	}        

	public String getUrl_webservice() {
		return (String) fields.get(FLD_URL_WEBSERVICE);
	}
	public void setUrl_webservice(String value) {
		setFieldValue(FLD_URL_WEBSERVICE, value);
	}        

	
	public String getIdRepository() {
		return (String) fields.get(FLD_IDREPOSITORY);
	}
	public void setIdRepository(String value) {
		setFieldValue(FLD_IDREPOSITORY, value);
	}
	
	public String getIdUser() {
		return (String) fields.get(FLD_IDUSER);
	}
	public void setIdUser(String value) {
		setFieldValue(FLD_IDUSER, value);
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any letter case, so a missing value or other
	 * text reads as false.
	 */
	public boolean getOpenDoc() {
		return Boolean.valueOf((String) fields.get(FLD_OPENDOC));
	}
	public void setOpenDoc(String value) {
		setFieldValue(FLD_OPENDOC, value);
	}
	
	public Integer getNoticeTime() {
		return (Integer) fields.get(FLD_NOTICETIME);
	}
	public void setNoticeTime(Integer value) {
		setFieldValue(FLD_NOTICETIME, value);
	}

}
