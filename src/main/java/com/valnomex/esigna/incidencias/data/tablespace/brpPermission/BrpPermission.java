/*
 * Holds one BrpPermission row as a map from column name to value, with typed getters and setters
 * over two columns: project id and CRM contact id. getParameterValues flattens the map into an
 * array in a fixed column order, and the DAO binds that array to its SQL statements.
 */
package com.valnomex.esigna.incidencias.data.tablespace.brpPermission;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class BrpPermission implements DAOModel,Serializable {

  //Atributos estáticos
  protected static final String     FLD_IDPROJECT = "idproject";
  protected static final String     FLD_IDCRM = "idcrmcontact";

  //Atributos no estáticos
  private String[] fieldNames= ( new String[] {     FLD_IDPROJECT, FLD_IDCRM} );
  private HashMap fields;

  //Constructor vacio
  public BrpPermission() {
    fields = new HashMap();
  }

  //Constructor con todos los campos
  public BrpPermission(String idproject, Integer idcrmcontact) {
    this();
    setFieldValue(FLD_IDPROJECT, idproject);
    setFieldValue(FLD_IDCRM, idcrmcontact);

  }

  public Object[] getParameterValues() {
    Object[] values = new Object[fieldNames.length];
    for (int i = 0; i < fieldNames.length; i++)
      values[i] = fields.get(fieldNames[i]);
    return values;
  }
  public void setFieldValue(String name, Object value) {
    fields.remove(name);
    fields.put(name, value);
  }


  //Getters y setters por campos
  public String getIdproject () {
		return (String) fields.get(FLD_IDPROJECT);
	}
  public void setIdproject (String value) {
		setFieldValue(FLD_IDPROJECT, value);
	}

  public Integer getIdcrmcontact () {
		return (Integer) fields.get(FLD_IDCRM);
	}
  public void setIdcrmcontact (Integer value) {
		setFieldValue(FLD_IDCRM, value);
	}




}
