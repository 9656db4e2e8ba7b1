/*
 * Holds one Products row as a map from lower-cased column name to value: product id, name, sign
 * and demo directory. Constructors fill the map through setFieldValue, and getParameterValues
 * returns the values in the fixed order idproduct, name, sign, dirdemo for the DAO to bind.
 */
package com.valnomex.esigna.license.data.tablespace.products;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class Products implements DAOModel,Serializable {

  protected static final String     FLD_IDPRODUCT = "idproduct";
  protected static final String     FLD_NAME = "name";
  protected static final String     FLD_SIGN = "sign";
  protected static final String     FLD_DIRDEMO = "dirdemo";
  private String[] fieldNames= ( new String[] { FLD_IDPRODUCT,
		  										FLD_NAME,
		  										FLD_SIGN,
		  										FLD_DIRDEMO} );
  private HashMap fields;


  //Constructor
  public Products() {
      fields = new HashMap();
  }

  /**
   * Only the id is set; the other getters return null until their fields are filled.
   */
  public Products(Integer idproduct) {
	  this();
	  setFieldValue(FLD_IDPRODUCT, idproduct);
  }
  //Constructor
  public Products(Integer idproduct, String name, Integer sign, String dirdemo) {
      this();
      setFieldValue(FLD_IDPRODUCT, idproduct);
      setFieldValue(FLD_NAME, name);
      setFieldValue(FLD_SIGN, sign);
      setFieldValue(FLD_DIRDEMO, dirdemo);

  }

  //getters
  public Object[] getParameterValues() {
    Object[] values = new Object[fieldNames.length];
    for (int i = 0; i < fieldNames.length; i++)
      values[i] = (Object) fields.get(((String) fieldNames[i]).toLowerCase());
    return values;
  }
/*SETTER*/
  public void setFieldValue(String name, Object value) {
    // Keys are lower-cased on write and again on read in getParameterValues, so
    // setFieldValue("IdProduct", 5) lands under idproduct; the typed getters work only because the
    // constants are already lower case.
    fields.remove(name.toLowerCase());
    fields.put(name.toLowerCase(), value);
  }

  //getters por campos
  public Integer getIdproduct () {
		return (Integer) fields.get(FLD_IDPRODUCT);
	}
  public String getName () {
		return (String) fields.get(FLD_NAME);
	}

  public Integer getSign () {
		return (Integer) fields.get(FLD_SIGN);
	}

  public String getDirdemo () {
		return (String) fields.get(FLD_DIRDEMO);
	}
}
