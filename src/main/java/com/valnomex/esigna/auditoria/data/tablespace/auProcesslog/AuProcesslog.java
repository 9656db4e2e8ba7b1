package com.valnomex.esigna.auditoria.data.tablespace.auProcesslog;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/** 
* AuProcesslog
* 
* Log de evento.
*/

public class AuProcesslog implements DAOModel, Serializable {

   /**
   * Nombres de los campos de la tabla AU_PROCESSLOG
   */
 
	protected static final String FLD_IDPROCESSLOG = "idprocesslog";

	protected static final String FLD_IDPROCESO = "idproceso";

	protected static final String FLD_IDLOGEVENT = "idlogevent";

	protected static final String FLD_CREATIONDATE = "creationdate";

	protected static final String FLD_COMMENT = "comment";
  
   /**
   * Nombres de los campos de la tabla AU_PROCESSLOG
   */  
   private String[] fieldNames = {
   		FLD_IDPROCESSLOG,
		FLD_IDPROCESO,
		FLD_IDLOGEVENT,
		FLD_CREATIONDATE,
		FLD_COMMENT };

  /**
   * Valores de los campos de la tabla AU_PROCESSLOG 
   */
   private HashMap fields = new HashMap();

  /**
   *	Constructor vacio
   */
   public AuProcesslog(){ }

  /**
   * Constructor con la clave primaria, 
   * establece el valor de idprocesslog
   */
   public AuProcesslog(Integer idprocesslog) {
    // Only the key is stored. Every other getter returns null until its field is set.
    setFieldValue(FLD_IDPROCESSLOG, idprocesslog);
   }

  /**
   * Constructor con todos los parametros de la clase, 
   * establece el valor de los campos de la instancia
   */
   public AuProcesslog(Integer idprocesslog, Integer idproceso, Integer idlogevent, java.util.Date creationdate, String comment) {
    setFieldValue(FLD_IDPROCESSLOG, idprocesslog);
    setFieldValue(FLD_IDPROCESO, idproceso);
    setFieldValue(FLD_IDLOGEVENT, idlogevent);
    setFieldValue(FLD_CREATIONDATE, creationdate);
    setFieldValue(FLD_COMMENT, comment);
  }

  /**
   * Retorna un vector con los valores de los campos, 
   * ordenados segun fieldNames[]
   * de esta forma es posible obtener un sql generico
   * para estas clases.
   */
   public Object[] getParameterValues() {
    // Slot i holds the value of fieldNames[i], so the order is idprocesslog, idproceso,
    // idlogevent, creationdate, comment. insertRecord binds this array to INS_RECORD as is, so
    // reordering fieldNames reorders the inserted columns. A field never set gives null in its
    // slot.
    Object[] values = new Object[fieldNames.length];
    for(int i=0;i<fieldNames.length; i++) {
       values[i] = fields.get(fieldNames[i]);
    }
    return values;
   }


  /**
   * Asigna el valor de un campo por su nombre,
   * reemplazando el valor anterior.
   */
   public void setFieldValue(String fieldname, Object value) {
    // A null value is stored under the key, so the getter returns null both for a field set to
    // null and for one never set.
    fields.remove(fieldname);
    fields.put(fieldname, value);
   }

   /**
   * Retorna el valor de  IDPROCESSLOG:
   */	
	public Integer getIdprocesslog() { 
		// The cast fails with ClassCastException if setFieldValue stored something other than an
		// Integer under this name.
		return (Integer)fields.get(FLD_IDPROCESSLOG); 
	}
	
	
   /**
   * Asigna el valor de  IDPROCESSLOG
   */ 	
	public void setIdprocesslog(Integer value) {
		setFieldValue(FLD_IDPROCESSLOG, value);
	}

   /**
   * Retorna el valor de  IDPROCESO:
   */	
	public Integer getIdproceso() { 
		return (Integer)fields.get(FLD_IDPROCESO); 
	}
	
	
   /**
   * Asigna el valor de  IDPROCESO
   */ 	
	public void setIdproceso(Integer value) {
		setFieldValue(FLD_IDPROCESO, value);
	}

   /**
   * Retorna el valor de  IDLOGEVENT:
   */	
	public Integer getIdlogevent() { 
		return (Integer)fields.get(FLD_IDLOGEVENT); 
	}
	
	
   /**
   * Asigna el valor de  IDLOGEVENT
   */ 	
	public void setIdlogevent(Integer value) {
		setFieldValue(FLD_IDLOGEVENT, value);
	}

   /**
   * Retorna el valor de  CREATIONDATE:
   */	
	public Date getCreationdate() { 
		return (Date)fields.get(FLD_CREATIONDATE); 
	}
	
	
   /**
   * Asigna el valor de  CREATIONDATE
   */ 	
	public void setCreationdate(Date value) {
		setFieldValue(FLD_CREATIONDATE, value);
	}

   /**
   * Retorna el valor de  COMMENT:
   */	
	public String getComment() { 
		return (String)fields.get(FLD_COMMENT); 
	}
	
	
   /**
   * Asigna el valor de  COMMENT
   */ 	
	public void setComment(String value) {
		setFieldValue(FLD_COMMENT, value);
	}

   /**
   * Retorna el valor formateado del campo creationdate
   */	
    public String getFormattedCreationdate() {
		String fieldValue = "";
		try {
     		// Any exception from the cast or from AppFormatter.formatDate is caught and turns into
     		// an empty string.
     		fieldValue = AppFormatter.formatDate( (java.util.Date)fields.get(FLD_CREATIONDATE) );
		}catch(Exception e) { fieldValue =""; };
	    return fieldValue;
	}		
	
  
  }//AuProcesslog
