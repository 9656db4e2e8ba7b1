/*
 * Holds one seven-column row as a map from column name to value, behind typed getters and setters.
 * Constructors and setters write through setFieldValue. getParameterValues reads the map back in
 * fieldNames order for statement parameters, while getTax_code returns a translated code rather
 * than the stored one. The two numeric columns are stored as BigDecimal; the seven-argument
 * constructor converts them from strings.
 */
package com.valnomex.esigna.zfactLines.data.tablespace.zstrPosFact;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

public class ZstrPosFact implements DAOModel, Serializable {

	
	protected static final String FLD_CIF	= "cif";
	protected static final String FLD_EBELN	= "ebeln";
	protected static final String FLD_EBELP	= "ebelp";
	protected static final String FLD_TAX_CODE	= "tax_code";
	protected static final String FLD_CANTIDAD_LINEA	= "cantidad_linea";
	protected static final String FLD_IMPORTE_LINEA	= "importe_linea";
	protected static final String FLD_TEXTO_LINEA	= "texto_linea";
	

	/**
	 * This order fixes the parameter order used by insert, and it is why index 3 is the tax code
	 * that updateRecord reads.
	 */
	private String[] fieldNames = {FLD_CIF, FLD_EBELN, FLD_EBELP, FLD_TAX_CODE, FLD_CANTIDAD_LINEA, FLD_IMPORTE_LINEA, FLD_TEXTO_LINEA};

	private HashMap fields = new HashMap();
	
	
	public ZstrPosFact() {
	
	}

	/**
	 * Sets only these three columns; the rest read back as null.
	 */
	public ZstrPosFact(String cif, String ebeln, String ebelp) {
		this.setFieldValue(FLD_CIF, cif);
		this.setFieldValue(FLD_EBELN, ebeln);
		this.setFieldValue(FLD_EBELP, ebelp);
	}

	public ZstrPosFact(String cif, String ebeln, String ebelp, String tax_code, String cantidad_linea, String importe_linea, 
			String texto_linea) {
		this.setFieldValue(FLD_CIF, cif);
		this.setFieldValue(FLD_EBELN, ebeln);
		this.setFieldValue(FLD_EBELP, ebelp);
		this.setFieldValue(FLD_TAX_CODE, tax_code);
		// new BigDecimal throws NumberFormatException for text that is not a plain decimal number,
		// for example "12,5", while "12.50" becomes 12.50 with its scale of two kept.
		this.setFieldValue(FLD_CANTIDAD_LINEA, cantidad_linea == null ? null : new BigDecimal(cantidad_linea));
		this.setFieldValue(FLD_IMPORTE_LINEA, importe_linea == null ? null : new BigDecimal(importe_linea));
		this.setFieldValue(FLD_TEXTO_LINEA, texto_linea);
	}
	
	public Object[] getParameterValues() {
		Object[] values = new Object[this.fieldNames.length];
		for (int i=0; i<this.fieldNames.length; i++) {
			values[i] = this.fields.get(this.fieldNames[i]);
		}
	
		return values;
	}

	/**
	 * Replaces any earlier value under the name. The getters cast what they find, so a wrong type
	 * stored here surfaces as ClassCastException in the getter.
	 */
	public void setFieldValue(String name, Object value) {
		this.fields.remove(name);
		this.fields.put(name, value);
	}
	
	public String getCif() {
		return (String) this.fields.get(FLD_CIF);
	}

	public void setCif (String value) {
		this.setFieldValue(FLD_CIF, value);
	}

	public String getEbeln() {
		return (String) this.fields.get(FLD_EBELN);
	}

	public void setEbeln (String value) {
		this.setFieldValue(FLD_EBELN, value);
	}

	public String getEbelp() {
		return (String) this.fields.get(FLD_EBELP);
	}

	public void setEbelp (String value) {
		this.setFieldValue(FLD_EBELP, value);
	}

	public String getTax_code() {
		// Returns "0" for a null or unrecognised stored code; for example, a stored "S3" gives
		// "16" and "S7" gives "0".
		String rtn = "0";
		if((String) this.fields.get(FLD_TAX_CODE) != null){
			try{
				if(this.fields.get(FLD_TAX_CODE).equals("S0")){
					rtn = "0";
				}else if(this.fields.get(FLD_TAX_CODE).equals("S1")){
					rtn = "4";
				}else if(this.fields.get(FLD_TAX_CODE).equals("S2")){
					rtn = "7";
				}else if(this.fields.get(FLD_TAX_CODE).equals("S3")){
					rtn = "16";
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return rtn;
	}

	public void setTax_code (String value) {
		this.setFieldValue(FLD_TAX_CODE, value);
	}

	public BigDecimal getCantidad_linea() {
		return (BigDecimal) this.fields.get(FLD_CANTIDAD_LINEA);
	}

	public void setCantidad_linea (BigDecimal value) {
		this.setFieldValue(FLD_CANTIDAD_LINEA, value);
	}

	public BigDecimal getImporte_linea() {
		return (BigDecimal) this.fields.get(FLD_IMPORTE_LINEA);
	}

	public void setImporte_linea (BigDecimal value) {
		this.setFieldValue(FLD_IMPORTE_LINEA, value);
	}

	public String getTexto_linea() {
		return (String) this.fields.get(FLD_TEXTO_LINEA);
	}

	public void setTexto_linea (String value) {
		this.setFieldValue(FLD_TEXTO_LINEA, value);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = null;
		try {
			sb = new StringBuffer("ZstrPosFact - [");
			// StringBuffer.append writes "null" for any field that is unset.
			sb.append(this.getCif());
			sb.append(", ");
			sb.append(this.getEbeln());
			sb.append(", ");
			sb.append(this.getEbelp());
			sb.append(", ");
			// Shows the translated code from getTax_code, not the stored value.
			sb.append(this.getTax_code());
			sb.append(", ");
			sb.append(this.getCantidad_linea());
			sb.append(", ");
			sb.append(this.getImporte_linea());
			sb.append(", ");
			sb.append(this.getTexto_linea());
			sb.append(']');
			return sb.toString();
		}
		finally {
			sb = null;
		}
	}

}
