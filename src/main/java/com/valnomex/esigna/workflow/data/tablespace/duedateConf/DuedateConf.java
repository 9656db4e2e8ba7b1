package com.valnomex.esigna.workflow.data.tablespace.duedateConf;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

/**
 * Clase que se encarga de obtener los datos relacionados con una config-
 * uracion de duedate.
 */
public class DuedateConf implements DAOModel {

	/** Id de duedate. Necesario para el manejador de esigna. */
	protected static final String ID_CONF = "idconf";

	/** Nombre de la definicion. Necesario para el manejador de esigna. */
	protected static final String DEF_ID = "definitionId";

	/** Nodo inicial para obtener el Duedate. Necesario para el manejador de esigna. */
	protected static final String INIT_NODE = "initstatenode";
	
	/** Nodo final para obtener el Duedate. Necesario para el manejador de esigna. */
	protected static final String END_NODE = "endstatenode";
	
	/** Numero de dias para resolver el Duedate. Necesario para el manejador de esigna. */
	protected static final String NDAYS = "ndays";
	
	/** Unidad de tiempo. Necesario para el manejador de esigna. */
	protected static final String AMBARDAY = "ambarday";
	
	/** Habiles o Naturales. Necesario para el manejador de esigna. */
	protected static final String HABILES = "habiles";

	/** Campos de la configuracion del due date. */
	private String[] fieldNames = { ID_CONF, DEF_ID, INIT_NODE, END_NODE,
			NDAYS, AMBARDAY, HABILES };
	
	/**
	 * Field values are keyed by the lower-cased field name. A later setFieldValue for the same
	 * name replaces the earlier value.
	 */
	private HashMap fields = new HashMap();
	
	/**
	 * Constructor por defecto necesario para el nuevo esquema de manejo de
	 * DB.
	 */
	public DuedateConf() {}

	/**
	 * Constructor principal.
	 * 
	 * @param idConf
	 * @param defId
	 * @param initNode
	 * @param endNode
	 * @param ndays
	 * @param ambarday
	 * @param habiles
	 */
	public DuedateConf( Integer idConf, String defId, Integer initNode,	Integer endNode, Integer ndays, Integer ambarday,	Integer habiles ) {
		setFieldValue( ID_CONF, idConf );
		setFieldValue( DEF_ID, defId );
		setFieldValue( INIT_NODE, initNode );
		setFieldValue( END_NODE, endNode );
		setFieldValue( NDAYS, ndays );
		setFieldValue( AMBARDAY, ambarday );
		setFieldValue( HABILES, habiles );
	}
	
	/**
	 * @return los valores de los campos, en el orden de fieldNames
	 */
	public Object[] getParameterValues() {
		// Values follow the order of fieldNames, and insertRecord passes this array to the
		// INS_RECORD statement. Reordering fieldNames therefore changes which value goes to which
		// parameter. Fields never set come back as null.
		Object[] values = new Object[ fieldNames.length ];

		for ( int i = 0; i < fieldNames.length; i++ )
		{
			values[ i ] = fields.get( fieldNames[i].toLowerCase() );
		}
		
		return values;
	}
	
	public void setFieldValue( String name, Object value ){
		// Lower-casing makes names case-insensitive, so "definitionId" and "DEFINITIONID" share
		// the key "definitionid".
		fields.remove( name.toLowerCase() );
		fields.put( name.toLowerCase(), value );
	}

	/**
	 * @return the idConf
	 */
	public Integer getIdConf() {
		// ID_CONF, INIT_NODE, END_NODE, NDAYS, AMBARDAY and HABILES are already lower case, so
		// they match the stored keys without conversion. A stored value of another type makes the
		// cast throw ClassCastException.
		return (Integer) fields.get( ID_CONF );
	}

	/**
	 * @return the defId
	 */
	public String getDefinitionId() {
		// Keys are stored in lower case by setFieldValue
		return (String) fields.get( DEF_ID.toLowerCase() );
	}

	/**
	 * @return the initNode
	 */
	public Integer getInitNode() {
		return (Integer) fields.get( INIT_NODE );
	}

	/**
	 * @return the endNode
	 */
	public Integer getEndNode() {
		return (Integer) fields.get( END_NODE );
	}

	/**
	 * @return the ndays
	 */
	public Integer getNdays() {
		return (Integer) fields.get( NDAYS );
	}

	/**
	 * @return the ambarday
	 */
	public Integer getAmbarDay() {
		return (Integer) fields.get( AMBARDAY );
	}

	/**
	 * @return the habiles
	 */
	public Integer getHabiles() {
		return (Integer) fields.get( HABILES );
	}
}
