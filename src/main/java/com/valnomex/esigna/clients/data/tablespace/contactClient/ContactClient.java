package com.valnomex.esigna.clients.data.tablespace.contactClient;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Model for one ContactClient row. Its values are kept in a map keyed by the field-name constants
 * rather than in separate fields.
 */
public class ContactClient implements DAOModel, Serializable
{

  /**
	 * List of fields in class.
	 * These constants does not refeers database structure !!.
	 */
  protected static final String FLD_GUID = "guid";

  protected static final String FLD_IDCONTACT = "idcontact";

  /*
	   * Mantiene una lista referencial de todos los Campos de la Clase
	   */
  private String[] fieldNames = { FLD_GUID, FLD_IDCONTACT };

  /*
	  * Variable creada para almacenar los fields (camps) de la clase.
	  */
  private HashMap fields = new HashMap();

  /**
	 * Default constructor.
	 */
  public ContactClient()
  {
  }

  /**
	 * Constructor.
	 */
  public ContactClient(String guid)
  {
    setFieldValue(FLD_GUID, guid);
  }

  /**
	 * Constructor.
	 */
  public ContactClient(String guid, Integer idcontact)
  {
    setFieldValue(FLD_GUID, guid);
    setFieldValue(FLD_IDCONTACT, idcontact);
  }

  /**
	 * Función para recibir los valores almacenado en el HashMap
	 * @return object[]
	 */
  public Object[] getParameterValues()
  {
    // The order of fieldNames, guid then idcontact, fixes the order of this array, which the DAO
    // binds positionally. A field that was never set leaves null in its slot.
    Object[] values = new Object[this.fieldNames.length];

    //Se «carga» el atributo values con el contenido del map
    for (int i = 0; i < fieldNames.length; i++)
    {
      values[i] = fields.get(fieldNames[i]);
    }

    return values;
  }

  /**
	 * Función para asignar un parámetro del field
  * @param name
	  * @param value
	  */
  public void setFieldValue(String name, Object value)
  {
    fields.remove(name);
    fields.put(name, value);
  }

  /* =================================================================== */

  /**
	 * Function to get the value of guid
  * @return guid
	  */
  public String getGuid()
  {
    return (String)fields.get(FLD_GUID);
  }

  /**
	 * Function to set value a guid
  * @param value String
	  */
  public void setGuid(String value)
  {
    setFieldValue(FLD_GUID, value);
  }

  /**
	 * Function to get the value of idcontact
  * @return idcontact
	  */
  public Integer getIdcontact()
  {
    // The cast assumes the value was stored as an Integer. Any other type stored through
    // setFieldValue fails here with a ClassCastException.
    return (Integer)fields.get(FLD_IDCONTACT);
  }

  /**
	 * Function to set value a idcontact
  * @param value Integer
	  */
  public void setIdcontact(Integer value)
  {
    setFieldValue(FLD_IDCONTACT, value);
  }

  /**
	 * To String Method
	  * @return String
	  */
  public String toString()
  {
    StringBuffer sb = null;

    try
    {
      // Unset fields print as "null". For example, guid "a1" with idcontact 7 gives "ContactClient
      // - [a1, 7]".
      StringBuffer sb1 = new StringBuffer("ContactClient - [");
      sb1.append(getGuid());
      sb1.append(", ");
      sb1.append(getIdcontact());
      sb1.append(']');

      return sb1.toString();
    }

    finally
    {
      sb = null;
    }
  }
}
