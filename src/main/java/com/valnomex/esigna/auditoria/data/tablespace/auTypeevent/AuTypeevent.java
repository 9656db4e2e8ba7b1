package com.valnomex.esigna.auditoria.data.tablespace.auTypeevent;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/** 
* AuTypeevent
* 
* Tipos de Eventos
*/

public class AuTypeevent implements DAOModel, Serializable {

   /**
   * Nombres de los campos de la tabla AU_TYPEEVENT
   */ 
	protected static final String FLD_IDTYPEEVENT = "idtypeevent";

	protected static final String FLD_DESCRIPCION = "descripcion";

	protected static final String FLD_MOSTRAR = "mostrar";
    
    /**
   * Nombres de los campos de la tabla AU_TYPEEVENT
   */  
   private String[] fieldNames = {
   		FLD_IDTYPEEVENT,
		FLD_DESCRIPCION,
		FLD_MOSTRAR };

  /**
   * Valores de los campos de la tabla AU_TYPEEVENT 
   */
   private HashMap fields = new HashMap();

  /**
   *	Constructor vacio
   */
    
   public AuTypeevent(){ }

  /**
   * Constructor con la clave primaria, 
   * establece el valor de idtypeevent
   */
   
   public AuTypeevent(Integer idtypeevent) {
    setFieldValue(FLD_IDTYPEEVENT, idtypeevent);
  }

   /**
    * mostrar stays unset here, so getMostrar returns null and the last slot of getParameterValues
    * is null.
    */
   public AuTypeevent(Integer idtypeevent, String descripcion) {
    setFieldValue(FLD_IDTYPEEVENT, idtypeevent);
    setFieldValue(FLD_DESCRIPCION, descripcion);
   }

   public AuTypeevent(Integer idtypeevent, String descripcion, Integer Mostrar) {
    setFieldValue(FLD_IDTYPEEVENT, idtypeevent);
    setFieldValue(FLD_DESCRIPCION, descripcion);
    setFieldValue(FLD_MOSTRAR, Mostrar);
  }

  /**
   * Retorna un vector con los valores de los campos, 
   * ordenados segun fieldNames[]
   * de esta forma es posible obtener un sql generico
   * para estas clases.
   */
   public Object[] getParameterValues() {
    // The slot order is idtypeevent, descripcion, mostrar, as in fieldNames. insertRecord binds
    // this array to INS_RECORD unchanged.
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
    // Storing null keeps the key, so a field set to null reads the same as one never set.
    fields.remove(fieldname);
    fields.put(fieldname, value);
   }

   /**
   * Retorna el valor de  IDTYPEEVENT:
   */	
	public Integer getIdtypeevent() { 
		return (Integer)fields.get(FLD_IDTYPEEVENT); 
	}
	
	
   /**
   * Asigna el valor de  IDTYPEEVENT
   */ 	
	public void setIdtypeevent(Integer value) {
		setFieldValue(FLD_IDTYPEEVENT, value);
	}

   /**
   * Retorna el valor de  DESCRIPCION:
   */	
	public String getDescripcion() { 
		return (String)fields.get(FLD_DESCRIPCION); 
	}
	
	
   /**
   * Asigna el valor de  DESCRIPCION
   */ 	
	public void setDescripcion(String value) {
		setFieldValue(FLD_DESCRIPCION, value);
	}

   /**
   * Retorna el valor de Mostrar:
   */	
	public Integer getMostrar() { 
		// Throws ClassCastException if a non-Integer was stored under this name.
		return (Integer)fields.get(FLD_MOSTRAR); 
	}
	
	
   /**
   * Asigna el valor de Mostrar
   */ 	
	public void setMostrar(Integer value) {
		setFieldValue(FLD_MOSTRAR, value);
	}
	
  

   /**
   * Constantes Enumeradas
   */
  public static final Integer OVAC_CAMBIO_UNIDAD_ORGANIZATIVA = 1;
  
  /**
   * These are Integer objects, so compare ids with equals. An id built with new Integer, as
   * getMAXRecord does, is a distinct object, so == can be false for equal values.
   */
  public static final Integer OVAC_ANYADIR_COPIA = 2;
  
  public static final Integer OVAC_QUITAR_COPIA = 3;
  
  public static final Integer OVAC_CAMBIO_ESTADO = 4;
  
  public static final Integer OVAC_ENVIO_COMUNICACION = 5;
  
  public static final Integer OVAC_BORRADO_COMUNICACION = 6;
  
  public static final Integer OVAC_CAMBIO_ESTADO_DESDE_COMUNICACION = 7;
  
  public static final Integer OVAC_ABRIR_SOLICITUD = 8;
  
  public static final Integer OVAC_ENVIO_A_INICIO_EXPEDIENTE = 9;
  
  public static final Integer OVAC_ASOCIAR_SOLICITUD = 10;
  
  public static final Integer OVAC_CAMBIO_TIPO_TRAMITE = 11;

  public static final Integer OVAC_ANYADIR_DOCUMENTO = 12;
  
  public static final Integer OVAC_ELIMINAR_DOCUMENTO = 13;
  
  public static final Integer OVAC_ASOCIAR_A_UN_EXPEDIENTE = 14;
  
  public static final Integer OVAC_TRANSMITITR_A_UN_EXPEDDIENTE_INICIADO = 15;
  
  public static final Integer OVAC_INICIO_EXPEDIENTE = 16;

    /**
    *	Metodo que indica las propiedades del objeto en formato string
    */
	public String toString() {
	  StringBuffer sb = null;
	  try {
	    // The output looks like "AuTypeevent - [3, text]". Null fields print as "null", and
	    // mostrar is not shown.
	    sb = new StringBuffer("AuTypeevent - [");
		sb.append(getIdtypeevent());
		sb.append(", ");
		sb.append(getDescripcion());
		sb.append(']');
		return sb.toString();
	  }finally {
	  	sb = null;
	  }
	}

  
  
  }//AuTypeevent
