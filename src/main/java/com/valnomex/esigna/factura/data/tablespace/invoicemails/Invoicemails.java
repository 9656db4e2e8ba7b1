package com.valnomex.esigna.factura.data.tablespace.invoicemails;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * DAO model for table invoicemails.
 */
public class Invoicemails implements DAOModel, Serializable {
	
	/**
	 * Column names, also the keys of the fields map. SQL values are bound in the order of
	 * fieldNames, not in the order these constants are declared.
	 */
	protected final static String FLD_IDCORREO = "idcorreo";
	protected final static String FLD_IDINVOICE = "idinvoice";
	protected final static String FLD_IDDOCUMENT = "iddocument";
	protected final static String FLD_DESTINATARIOS = "destinatarios";
	protected final static String FLD_ASUNTO = "asunto";
	protected final static String FLD_TEXTO = "texto";
	protected final static String FLD_DATE_SEND = "date_send";

	/** List of all the fields for this table. */
	private	String[] fieldNames = { FLD_IDCORREO, FLD_IDINVOICE, FLD_IDDOCUMENT, FLD_DATE_SEND, FLD_DESTINATARIOS, FLD_ASUNTO, FLD_TEXTO };
	
	/** Data container. */
	private HashMap fields = new HashMap();
	
	/**
	 * Every field starts unset, so each getter returns null until a value is assigned.
	 */
	public Invoicemails () {}
	
	/** Constructor with the primary key fields (for reading and deleting purposes)*/
	public Invoicemails (Integer idcorreo, String idinvoice, String iddocument) {
		// Only the three key fields are set; the other four come back as null from
		// getParameterValues.
		setFieldValue(FLD_IDCORREO, idcorreo);
		setFieldValue(FLD_IDINVOICE, idinvoice);
		setFieldValue(FLD_IDDOCUMENT, iddocument);
	}

	/** Constructor with all the fields available for this table. */
	public Invoicemails (
			Integer idcorreo
		, String idinvoice
		, String iddocument
		, java.util.Date date_send
		, String destinatarios
		, String asunto
		, String texto
		) {
		setFieldValue(FLD_IDCORREO, idcorreo);
		setFieldValue(FLD_IDINVOICE, idinvoice);
		setFieldValue(FLD_IDDOCUMENT, iddocument);
		setFieldValue(FLD_DATE_SEND, date_send);
		setFieldValue(FLD_DESTINATARIOS, destinatarios);
		setFieldValue(FLD_ASUNTO, asunto);
		setFieldValue(FLD_TEXTO, texto);
	}
	
	/**
	 * Returns values in fieldNames order: idcorreo, idinvoice, iddocument, date_send,
	 * destinatarios, asunto, texto. Any unset field gives null. The mssql insert drops element 0,
	 * so idcorreo must stay first.
	 */
	public Object[] getParameterValues() {
		Object[] values = new Object[fieldNames.length];
		
		for(int i = 0; i < fieldNames.length; i ++)
			values[i] = fields.get(fieldNames[i]);
		
		return values;
	}
	
	/**
	 * A null value is stored as a mapping, so its getter returns null just as for an unset field.
	 */
	public void setFieldValue(String name, Object value) {
		fields.remove(name);
		fields.put(name, value);
	}

	/** Get the value for field idcorreo */
	public Integer getIdcorreo() {
		return (Integer)fields.get(FLD_IDCORREO);
	}

	/** Update the value for field idcorreo */
	public void setIdcorreo(Integer value) {
		setFieldValue(FLD_IDCORREO, value);
	}

	/** Get the value for field idinvoice */
	public String getIdinvoice() {
		return (String)fields.get(FLD_IDINVOICE);
	}

	/** Update the value for field idinvoice */
	public void setIdinvoice(String value) {
		setFieldValue(FLD_IDINVOICE, value);
	}

	/** Get the value for field iddocument */
	public String getIddocument() {
		return (String)fields.get(FLD_IDDOCUMENT);
	}

	/** Update the value for field iddocument */
	public void setIddocument(String value) {
		setFieldValue(FLD_IDDOCUMENT, value);
	}

	/** Get the value for field destinatarios */
	public String getDestinatarios() {
		return (String)fields.get(FLD_DESTINATARIOS);
	}

	/** Update the value for field destinatarios */
	public void setDestinatarios(String value) {
		setFieldValue(FLD_DESTINATARIOS, value);
	}

	/** Get the value for field asunto */
	public String getAsunto() {
		return (String)fields.get(FLD_ASUNTO);
	}

	/** Update the value for field asunto */
	public void setAsunto(String value) {
		setFieldValue(FLD_ASUNTO, value);
	}

	/** Get the value for field texto */
	public String getTexto() {
		return (String)fields.get(FLD_TEXTO);
	}

	/** Update the value for field texto */
	public void setTexto(String value) {
		setFieldValue(FLD_TEXTO, value);
	}

	/** Get the value for field date_send */
	public java.util.Date getDateSend() {
		return (java.util.Date)fields.get(FLD_DATE_SEND);
	}

	/** Update the value for field date_send */
	public void setDateSend(java.util.Date value) {
		setFieldValue(FLD_DATE_SEND, value);
	}
	
	/**
	 * Devuelve la fecha formateada
	 * @return
	 */
	public String getFormatedDateSend() {
		// Any failure while casting or formatting the stored value gives an empty string instead
		// of an exception.
		try {
			java.util.Date d = (java.util.Date)fields.get(FLD_DATE_SEND);
	   		return AppFormatter.formatDatetime(d);
		} catch(Exception e) {
			return "";
		}
	}

	/**
	 * Devuelve el texto del asunto sustituyendo las etiquetas -#separador# y #separador# por texto legible
	 * @return
	 */
	public String getFormattedAsunto() {
		try {
			String asunto = (String)fields.get(FLD_ASUNTO);
			// "-#separador#" must be replaced first because it contains "#separador#"; in the
			// other order it would become "-; ". Example: "-#separador#a#separador#b" gives
			// "Correo ordinario (sin asunto); a; b".
			asunto = asunto.replaceAll("-#separador#", "Correo ordinario (sin asunto); "); 
			asunto = asunto.replaceAll("#separador#", "; ");
	   		return asunto;
		} catch(Exception e) {
			// A null subject ends up here through a NullPointerException, so the result is "".
			e.printStackTrace();
			return "";
		}
	}
	
    /**
     * To String method
     */
    public String toString() {
        StringBuffer rtn = null;
        StringBuffer rtnAux = null;

        try {
            rtn = new StringBuffer( "Invoicemails" );

            // Values are appended without separators, nulls print as "null", and date_send is left
            // out.
            rtn.append( getIdcorreo() );
            rtn.append( getIdinvoice() );
            rtn.append( getIddocument() );
            rtn.append( getDestinatarios() );
            rtn.append( getAsunto() );
            rtn.append( getTexto() );

            return( rtn.toString() );
        } finally {
            rtn = null;
            rtnAux = null;

        }
    }

}
