package com.valnomex.esigna.workflow.data.tablespace.wfDefidmanager;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * WfDefidmanager: Contiene la informacion de todos los servicios del esigna.
 */
public class WfDefidmanager implements DAOModel, Serializable {

	/** Tipo de servicio: proceso */
	public static final int TIPO_PROCESO = 1;

	/** Tipo de servicio: subproceso */
	public static final int TIPO_SUBPROCESO = 2;

	/** Tipo de servicio: subproceso independiente */
	public static final int TIPO_SUBPROCESO_INDEPENDIENTE = 3;

	/** Nombres de los campos */
	protected static final String FLD_DEFINITIONID = "definitionid";
	protected static final String FLD_MANAGER = "manager";
	protected static final String FLD_IDSERVICE = "idservice";
	protected static final String FLD_IDFORMTAG = "idformtag";
	protected static final String FLD_CODIGO = "codigo";
	protected static final String FLD_ISNEWMODEL = "isnewmodel";
	protected static final String FLD_IDEXPTYPE = "idexptype";
	protected static final String FLD_FECHA_DEPLOY = "fecha_deploy";
	protected static final String FLD_VERSION = "version";
	protected static final String FLD_BLOQUEADO = "bloqueado";
	protected static final String FLD_RELACION = "relacion";
	protected static final String FLD_TIPO = "tipo";
	protected static final String FLD_DURACION = "duracion";
	protected static final String FLD_TIPO_DURACION = "tipo_duracion";
	protected static final String FLD_GENERA_EXP_AUTO = "genera_exp_auto";
	/**
	 * Service name, process name and service_text are not in fieldNames, so they are never bound
	 * into an insert. They are only read back through their getters.
	 */
	protected static final String FLD_SERVICE_NAME = "servicename";
	protected static final String FLD_PROCESS_NAME = "processname";

	/**
	 * Nombre del campo service_text en el mapa de campos.
	 */
	private String service_text = "service_text";


	/**
	 * El order de este array es muy importante el mismo
	 * debe ser igual al orden de los parametros que necesita
	 * el PreparedStatements al momento de hacer un set***().
	 */
	private String[] fieldNames = { FLD_DEFINITIONID, FLD_MANAGER, FLD_IDSERVICE, FLD_ISNEWMODEL, FLD_IDFORMTAG,
			FLD_CODIGO, FLD_IDEXPTYPE, FLD_FECHA_DEPLOY, FLD_VERSION, FLD_BLOQUEADO, FLD_TIPO, FLD_RELACION,
			FLD_DURACION, FLD_TIPO_DURACION, FLD_GENERA_EXP_AUTO };

	/**
	 * Hashmap que contiene los campos de este objecto.
	 */
	private HashMap fields = new HashMap();

	/**
	 * Default Constructor
	 */
	public WfDefidmanager() {
	}

	/**
	 * Constructor
	 */
	public WfDefidmanager(Integer pDefinitionid) {
		// Only the id is stored. Every other field stays absent and reads as null.
		setFieldValue(FLD_DEFINITIONID, pDefinitionid);
	}

	/**
	 * Constructor
	 */
	public WfDefidmanager(Integer pDefinitionid, String pManager, Integer pIdservice) {
		setFieldValue(FLD_DEFINITIONID, pDefinitionid);
		setFieldValue(FLD_MANAGER, pManager);
		setFieldValue(FLD_IDSERVICE, pIdservice);
	}

	/**
	 * Constructor
	 */
	public WfDefidmanager(Integer pDefinitionid, String pManager, Integer pIdservice, Integer pIsnewmodel) {
		setFieldValue(FLD_DEFINITIONID, pDefinitionid);
		setFieldValue(FLD_MANAGER, pManager);
		setFieldValue(FLD_IDSERVICE, pIdservice);
		setFieldValue(FLD_ISNEWMODEL, pIsnewmodel);
	}

	/**
	 * Constructor
	 */
	public WfDefidmanager(Integer pDefinitionid, String pManager, Integer pIdservice, Integer pIsnewmodel,
			Integer pIdexptype) {
		setFieldValue(FLD_DEFINITIONID, pDefinitionid);
		setFieldValue(FLD_MANAGER, pManager);
		setFieldValue(FLD_IDSERVICE, pIdservice);
		setFieldValue(FLD_ISNEWMODEL, pIsnewmodel);
		setFieldValue(FLD_IDEXPTYPE, pIdexptype);
	}

	/**
	 * Retornar todos los valores del objeto en array de acuerdo al orden
	 * establecido en el xml.
	 * @return Object[]
	 */
	public Object[] getParameterValues() {
		// Builds one slot per entry of fieldNames, 15 in all, in that order. A field never set
		// gives a null slot, so an object built with the one-argument constructor yields its id
		// followed by 14 nulls.
		Object[] arrValues = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			arrValues[i] = fields.get(fieldNames[i]);
		}
		return arrValues;
	}

	/**
	 * Update object's field
	 */
	public void setFieldValue(String fieldName, Object value) {
		// After this call the key maps to exactly the given value, null included. A getter
		// therefore cannot tell a cleared field from one never set.
		fields.remove(fieldName);
		fields.put(fieldName, value);
	}

	/**
	 *  Get business logic primary key Id
	 */
	public Integer getDefinitionid() {
		// Getters cast the stored value. Anything of another type stored under this key through
		// setFieldValue makes the getter throw ClassCastException.
		return (Integer) fields.get(FLD_DEFINITIONID);
	}

	public void setDefinitionid(Integer pdefinitionid) {
		setFieldValue(FLD_DEFINITIONID, pdefinitionid);
	}

	/**
	 *  Get business logic field Id
	 */
	public String getManager() {
		return (String) fields.get(FLD_MANAGER);
	}

	public void setManager(String pmanager) {
		setFieldValue(FLD_MANAGER, pmanager);
	}

	/**
	 *  Get business logic field Id
	 */
	public Integer getIdservice() {
		return (Integer) fields.get(FLD_IDSERVICE);
	}

	public void setIdservice(Integer pidservice) {
		setFieldValue(FLD_IDSERVICE, pidservice);
	}
	
	public Integer getIdFormTag() {
		return (Integer) fields.get(FLD_IDFORMTAG);
	}

	public void setIdFormTag(Integer pIdFormTag) {
		setFieldValue(FLD_IDFORMTAG, pIdFormTag);
	}

	/**
	 *  Get business logic field Id
	 */
	public String getCodigo() {
		return (String) fields.get(FLD_CODIGO);
	}

	public void setCodigo(String pCodigo) {
		setFieldValue(FLD_CODIGO, pCodigo);
	}

	/**
	 *  Get business logic field Id
	 */
	public Integer getIsnewmodel() {
		return (Integer) fields.get(FLD_ISNEWMODEL);
	}

	public void setIsnewmodel(Integer prisnewmodel) {
		setFieldValue(FLD_ISNEWMODEL, prisnewmodel);
	}

    /**
     * Get business logic field Id.
     */
    public Integer getIdexptype() {
        return (Integer) fields.get(FLD_IDEXPTYPE);
    }

    /** Set business logic field. */
    public void setIdexptype(Integer pridexptype) {
        setFieldValue(FLD_IDEXPTYPE, pridexptype);
    }

    /**
     * Get business logic field Id.
     */
    public String getService_text() {
        // The service_text key is in neither fieldNames nor the update parameters, so the DAO
        // never writes this value back.
        return (String) fields.get(service_text);
    }

    /** Set business logic field. */
    public void setService_text(String prService_text) {
        setFieldValue(service_text, prService_text);
    }

    /** Get business logic field Id. */
	public Date getFechaDeploy() {
		return (Date) fields.get(FLD_FECHA_DEPLOY);
	}

	public void setFechaDeploy(Date pfecha_deploy) {
		setFieldValue(FLD_FECHA_DEPLOY, pfecha_deploy);
	}

	/**
	 *  Version del proceso
	 */
	public Integer getVersion() {
		return (Integer) fields.get(FLD_VERSION);
	}

	public void setVersion(Integer version) {
		setFieldValue(FLD_VERSION, version);
	}

	/**
	 *  Bloqueo del proceso
	 */
	public Integer getBloqueado() {
		// Both insert paths store 0 here when the value is null.
		return (Integer) fields.get(FLD_BLOQUEADO);
	}

	public void setBloqueado(Integer bloqueado) {
		setFieldValue(FLD_BLOQUEADO, bloqueado);
	}
	
	/**
	 *  Relacion del proceso
	 */
	public Integer getRelacion() {
		return (Integer) fields.get(FLD_RELACION);
	}

	public void setRelacion(Integer relacion) {
		setFieldValue(FLD_RELACION, relacion);
	}	
	
	/**
	 *  Tipo del proceso
	 */
	public Integer getTipo() {
		return (Integer) fields.get(FLD_TIPO);
	}

	public void setTipo(Integer tipo) {
		setFieldValue(FLD_TIPO, tipo);
	}
	
	/**
	 * Campo de tiempo de duracion para expedientes
	 * @return Duracion
	 */
	public Integer getDuracion() {
		return (Integer) fields.get(FLD_DURACION);
	}
	
	/**
	 * Campo de tiempo de duracion para expedientes
	 */
	public void setDuracion(Integer duracion) {
		setFieldValue(FLD_DURACION, duracion);
	}
	
	/**
	 * Tipo del campo de duracion
	 * @return Tipo de duracion
	 */
	public Integer getTipoDuracion() {
		return (Integer) fields.get(FLD_TIPO_DURACION);
	}
	
	/**
	 * Tipo del campo de duracion
	 */
	public void setTipoDuracion(Integer tipoDuracion) {
		setFieldValue(FLD_TIPO_DURACION, tipoDuracion);
	}
	
	/**
	 * Genera expediente automatico
	 */
	public Integer getGeneraExpAuto() {
		// Null until set. insertRecord turns a null here into 1 before inserting, but
		// insertRecordWithId does not.
		return (Integer) fields.get(FLD_GENERA_EXP_AUTO);
	}

	/**
	 * Nombre del proceso
	 * @return Nombre del Proceso
	 */
	public String getProcessname() {
		// There is no typed setter. This value exists only if something stored it with
		// setFieldValue under the processname key.
		return (String) fields.get(FLD_PROCESS_NAME);
	}

	/**
	 * Nombre del servicio
	 * @return Nombre del Servicio
	 */
	public String getServicename() {
		return (String) fields.get(FLD_SERVICE_NAME);
	}

	
	/**
	 * Genera expediente automatico
	 */
	public void setGeneraExpAuto(Integer genera_exp_auto) {
		setFieldValue(FLD_GENERA_EXP_AUTO, genera_exp_auto);
	}
	
    /** @see Object.toString */
    public String toString() {
        StringBuffer sm = null;
        try {
            sm = new StringBuffer("WfDefidmanager[");

            // Duration, duration type, the auto-file flag, service name and process name are not
            // printed. Unset fields appear as null, and the last value is followed by a comma
            // before the closing bracket.
            sm.append(getDefinitionid() + ", ");
            sm.append(getManager() + ", ");
            sm.append(getIdservice() + ", ");
            sm.append(getIdFormTag() + ", ");
            sm.append(getCodigo() + ", ");
            sm.append(getIsnewmodel() + ", ");
            sm.append(getIdexptype() + ", ");
            sm.append(getService_text() + ", ");
            sm.append(getFechaDeploy() + ", ");
            sm.append(getVersion() + ", ");
            sm.append(getBloqueado() + ", ");
            sm.append(getRelacion() + ", ");
            sm.append(getTipo() + ", ");
            sm.append(']');
            return sm.toString();
        } finally {
            sm = null;
        }
    }
}
