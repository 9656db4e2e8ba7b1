package com.valnomex.esigna.catalogo.data.tablespace.ivcCatalogLevel;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Row model for one catalog level. All values live in a single map keyed by column name, and
 * getParameterValues reads them back in a fixed order.
 */
public class IvcCatalogLevel implements DAOModel, Serializable {

  /**
   * These names are both the map keys and the entries of fieldNames. Renaming one changes which
   * key getParameterValues reads, and an old key set through setFieldValue would stop being
   * returned.
   */
  protected static final String FLD_LEVELGUID = "levelguid";
  protected static final String FLD_PARENTLEVELGUID = "parentlevelguid";
  protected static final String FLD_ID_CATALOG = "id_catalog";
  protected static final String FLD_CAMPO01 = "campo01";
  protected static final String FLD_CAMPO01T = "campo01t";
  protected static final String FLD_CAMPO02 = "campo02";
  protected static final String FLD_CAMPO02T = "campo02t";
  protected static final String FLD_CAMPO03 = "campo03";
  protected static final String FLD_CAMPO03T = "campo03t";
  protected static final String FLD_CAMPO04 = "campo04";
  protected static final String FLD_CAMPO04T = "campo04t";
  protected static final String FLD_CAMPO05 = "campo05";
  protected static final String FLD_CAMPO05T = "campo05t";
  protected static final String FLD_CAMPO06 = "campo06";
  protected static final String FLD_CAMPO06T = "campo06t";
  protected static final String FLD_CAMPO07 = "campo07";
  protected static final String FLD_CAMPO07T = "campo07t";
  protected static final String FLD_CAMPO08 = "campo08";
  protected static final String FLD_CAMPO08T = "campo08t";
  protected static final String FLD_CAMPO09 = "campo09";
  protected static final String FLD_CAMPO09T = "campo09t";
  protected static final String FLD_CAMPO10 = "campo10";
  protected static final String FLD_CAMPO10T = "campo10t";
  protected static final String FLD_CAMPO11 = "campo11";
  protected static final String FLD_CAMPO11T = "campo11t";
  protected static final String FLD_CAMPO12 = "campo12";
  protected static final String FLD_CAMPO12T = "campo12t";
  protected static final String FLD_CAMPO13 = "campo13";
  protected static final String FLD_CAMPO13T = "campo13t";
  protected static final String FLD_CAMPO14 = "campo14";
  protected static final String FLD_CAMPO14T = "campo14t";
  protected static final String FLD_CAMPO15 = "campo15";
  protected static final String FLD_CAMPO15T = "campo15t";
  protected static final String FLD_CAMPO16 = "campo16";
  protected static final String FLD_CAMPO16T = "campo16t";
  protected static final String FLD_CAMPO17 = "campo17";
  protected static final String FLD_CAMPO17T = "campo17t";
  protected static final String FLD_CAMPO18 = "campo18";
  protected static final String FLD_CAMPO18T = "campo18t";
  protected static final String FLD_CAMPO19 = "campo19";
  protected static final String FLD_CAMPO19T = "campo19t";
  protected static final String FLD_CAMPO20 = "campo20";
  protected static final String FLD_CAMPO20T = "campo20t";

  /**
   * Devuelve los valores de los campos en el orden de fieldNames.
   *
   * **/
  public Object[] getParameterValues(){
    // The array always has fieldNames.length slots (43: three key columns plus twenty campo/campoT
    // pairs), whatever the map holds.
    Object[] values = new Object[fieldNames.length];
    for (int i = 0; i < fieldNames.length; i++) {
      // A field that was never set comes back as null in its slot. A field set explicitly to null
      // also gives null, so the two cases cannot be told apart here.
      values[i] = fields.get(fieldNames[i]);
    }
    return values;

  }
  /**
   * The position of each name is the parameter position: insertRecord passes this array unchanged
   * to INS_RECORD. Reordering, adding or removing an entry shifts every later value into a
   * different statement parameter. The first three entries are levelguid, parentlevelguid and
   * id_catalog, followed by campoNN and campoNNt for NN = 01..20.
   */
  private String [] fieldNames =
  {FLD_LEVELGUID, FLD_PARENTLEVELGUID, FLD_ID_CATALOG,
   FLD_CAMPO01, FLD_CAMPO01T, FLD_CAMPO02, FLD_CAMPO02T,
   FLD_CAMPO03, FLD_CAMPO03T, FLD_CAMPO04, FLD_CAMPO04T,
   FLD_CAMPO05, FLD_CAMPO05T, FLD_CAMPO06, FLD_CAMPO06T,
   FLD_CAMPO07, FLD_CAMPO07T, FLD_CAMPO08, FLD_CAMPO08T,
   FLD_CAMPO09, FLD_CAMPO09T, FLD_CAMPO10, FLD_CAMPO10T,
   FLD_CAMPO11, FLD_CAMPO11T, FLD_CAMPO12, FLD_CAMPO12T,
   FLD_CAMPO13, FLD_CAMPO13T, FLD_CAMPO14, FLD_CAMPO14T,
   FLD_CAMPO15, FLD_CAMPO15T, FLD_CAMPO16, FLD_CAMPO16T,
   FLD_CAMPO17, FLD_CAMPO17T, FLD_CAMPO18, FLD_CAMPO18T,
   FLD_CAMPO19, FLD_CAMPO19T, FLD_CAMPO20, FLD_CAMPO20T
  };


  /**
   * Raw map from column name to value. Null values are stored as entries. Any String key is
   * accepted, but only keys listed in fieldNames ever reach getParameterValues.
   */
  private HashMap fields = new HashMap();


  /**
   * Replaces any earlier value for the field. The name is not checked against fieldNames, so a
   * misspelled field is kept in the map but never bound to a statement. The value may be of any
   * type, but the typed getters cast to String.
   */
  public void setFieldValue(String field, Object obj) {
    fields.remove(field);
    fields.put(field, obj);
  }

  /**
   * Every getter returns null until a value is set. getParameterValues then yields 43 nulls.
   */
  public IvcCatalogLevel() {

  }

  /**
   * Constructor que crea el objeto con los valores minimos.
   *
   * @param levelGUID
   * @param Id_catalog
   */
  public IvcCatalogLevel(String levelGUID, String Id_catalog) {

    // Only the two key columns are set. parentlevelguid and all campo fields stay null, so an
    // insert from this object binds null to those 41 positions.
    this.setFieldValue(FLD_LEVELGUID, levelGUID);
        this.setFieldValue(FLD_ID_CATALOG, Id_catalog);

  }

  /*
  *  Constructor  that create the object with all fields.
  */
  public IvcCatalogLevel(String levelGUID,  String parentLevelGUID,  String Id_catalog,  String campo01,
    String campo01t,  String campo02,  String campo02t,  String campo03,  String campo03t,
    String campo04,  String campo04t,  String campo05,  String campo05t,  String campo06,
    String campo06t,  String campo07,  String campo07t,  String campo08,  String campo08t,
    String campo09,  String campo09t,  String campo10,  String campo10t,  String campo11,
    String campo11t,  String campo12,  String campo12t,  String campo13,  String campo13t,
    String campo14,  String campo14t,  String campo15,  String campo15t,  String campo16,
    String campo16t,  String campo17,  String campo17t,  String campo18,  String campo18t,
    String campo19,  String campo19t,  String campo20,  String campo20t
  ) {
    // The argument order matches fieldNames exactly. In a call, each positional String lands in
    // the column named at the same place in fieldNames.
    this.setFieldValue(FLD_LEVELGUID, levelGUID);
    this.setFieldValue(FLD_PARENTLEVELGUID, parentLevelGUID);
    this.setFieldValue(FLD_ID_CATALOG, Id_catalog);
    this.setFieldValue(FLD_CAMPO01, campo01);
    this.setFieldValue(FLD_CAMPO01T, campo01t);
    this.setFieldValue(FLD_CAMPO02, campo02);
    this.setFieldValue(FLD_CAMPO02T, campo02t);
    this.setFieldValue(FLD_CAMPO03, campo03);
    this.setFieldValue(FLD_CAMPO03T, campo03t);
    this.setFieldValue(FLD_CAMPO04, campo04);
    this.setFieldValue(FLD_CAMPO04T, campo04t);
    this.setFieldValue(FLD_CAMPO05, campo05);
    this.setFieldValue(FLD_CAMPO05T, campo05t);
    this.setFieldValue(FLD_CAMPO06, campo06);
    this.setFieldValue(FLD_CAMPO06T, campo06t);
    this.setFieldValue(FLD_CAMPO07, campo07);
    this.setFieldValue(FLD_CAMPO07T, campo07t);
    this.setFieldValue(FLD_CAMPO08, campo08);
    this.setFieldValue(FLD_CAMPO08T, campo08t);
    this.setFieldValue(FLD_CAMPO09, campo09);
    this.setFieldValue(FLD_CAMPO09T, campo09t);
    this.setFieldValue(FLD_CAMPO10, campo10);
    this.setFieldValue(FLD_CAMPO10T, campo10t);
    this.setFieldValue(FLD_CAMPO11, campo11);
    this.setFieldValue(FLD_CAMPO11T, campo11t);
    this.setFieldValue(FLD_CAMPO12, campo12);
    this.setFieldValue(FLD_CAMPO12T, campo12t);
    this.setFieldValue(FLD_CAMPO13, campo13);
    this.setFieldValue(FLD_CAMPO13T, campo13t);
    this.setFieldValue(FLD_CAMPO14, campo14);
    this.setFieldValue(FLD_CAMPO14T, campo14t);
    this.setFieldValue(FLD_CAMPO15, campo15);
    this.setFieldValue(FLD_CAMPO15T, campo15t);
    this.setFieldValue(FLD_CAMPO16, campo16);
    this.setFieldValue(FLD_CAMPO16T, campo16t);
    this.setFieldValue(FLD_CAMPO17, campo17);
    this.setFieldValue(FLD_CAMPO17T, campo17t);
    this.setFieldValue(FLD_CAMPO18, campo18);
    this.setFieldValue(FLD_CAMPO18T, campo18t);
    this.setFieldValue(FLD_CAMPO19, campo19);
    this.setFieldValue(FLD_CAMPO19T, campo19t);
    this.setFieldValue(FLD_CAMPO20, campo20);
    this.setFieldValue(FLD_CAMPO20T, campo20t);
  }

    /**
     * @return Returns the campo01.
     */
    public String getCampo01() {
        // The stored value is cast to String. A non-String put under this key through
        // setFieldValue makes this getter throw ClassCastException. The same holds for every
        // getter below.
        return (String)fields.get(FLD_CAMPO01);
    }

    /**
     * @param campo01 The campo01 to set.
     */
    public void setCampo01(String campo01) {
        this.setFieldValue(FLD_CAMPO01, campo01);
    }

    /**
     * @return Returns the campo01t.
     */
    public String getCampo01t() {
        return (String)fields.get(FLD_CAMPO01T);
    }

    /**
     * @param campo01t The campo01t to set.
     */
    public void setCampo01t(String campo01t) {
        this.setFieldValue(FLD_CAMPO01T, campo01t);
    }

    /**
     * @return Returns the campo02.
     */
    public String getCampo02() {
        return (String)fields.get(FLD_CAMPO02);
    }

    /**
     * @param campo02 The campo02 to set.
     */
    public void setCampo02(String campo02) {
        this.setFieldValue(FLD_CAMPO02, campo02);
    }

    /**
     * @return Returns the campo02t.
     */
    public String getCampo02t() {
        return (String)fields.get(FLD_CAMPO02T);
    }

    /**
     * @param campo02t The campo02t to set.
     */
    public void setCampo02t(String campo02t) {
        this.setFieldValue(FLD_CAMPO02T, campo02t);
    }

    /**
     * @return Returns the campo03.
     */
    public String getCampo03() {
        return (String)fields.get(FLD_CAMPO03);
    }

    /**
     * @param campo03 The campo03 to set.
     */
    public void setCampo03(String campo03) {
        this.setFieldValue(FLD_CAMPO03, campo03);
    }

    /**
     * @return Returns the campo03t.
     */
    public String getCampo03t() {
        return (String)fields.get(FLD_CAMPO03T);
    }

    /**
     * @param campo03t The campo03t to set.
     */
    public void setCampo03t(String campo03t) {
        this.setFieldValue(FLD_CAMPO03T, campo03t);
    }

    /**
     * @return Returns the campo04.
     */
    public String getCampo04() {
        return (String)fields.get(FLD_CAMPO04);
    }

    /**
     * @param campo04 The campo04 to set.
     */
    public void setCampo04(String campo04) {
        this.setFieldValue(FLD_CAMPO04, campo04);
    }

    /**
     * @return Returns the campo04t.
     */
    public String getCampo04t() {
        return (String)fields.get(FLD_CAMPO04T);
    }

    /**
     * @param campo04t The campo04t to set.
     */
    public void setCampo04t(String campo04t) {
        this.setFieldValue(FLD_CAMPO04T, campo04t);
    }

    /**
     * @return Returns the campo05.
     */
    public String getCampo05() {
        return (String)fields.get(FLD_CAMPO05);
    }

    /**
     * @param campo05 The campo05 to set.
     */
    public void setCampo05(String campo05) {
        this.setFieldValue(FLD_CAMPO05, campo05);
    }

    /**
     * @return Returns the campo05t.
     */
    public String getCampo05t() {
        return (String)fields.get(FLD_CAMPO05T);
    }

    /**
     * @param campo05t The campo05t to set.
     */
    public void setCampo05t(String campo05t) {
        this.setFieldValue(FLD_CAMPO05T, campo05t);
    }

    /**
     * @return Returns the campo06.
     */
    public String getCampo06() {
        return (String)fields.get(FLD_CAMPO06);
    }

    /**
     * @param campo06 The campo06 to set.
     */
    public void setCampo06(String campo06) {
        this.setFieldValue(FLD_CAMPO06, campo06);
    }

    /**
     * @return Returns the campo06t.
     */
    public String getCampo06t() {
        return (String)fields.get(FLD_CAMPO06T);
    }

    /**
     * @param campo06t The campo06t to set.
     */
    public void setCampo06t(String campo06t) {
        this.setFieldValue(FLD_CAMPO06T, campo06t);
    }

    /**
     * @return Returns the campo07.
     */
    public String getCampo07() {
        return (String)fields.get(FLD_CAMPO07);
    }

    /**
     * @param campo07 The campo07 to set.
     */
    public void setCampo07(String campo07) {
        this.setFieldValue(FLD_CAMPO07, campo07);
    }

    /**
     * @return Returns the campo07t.
     */
    public String getCampo07t() {
        return (String)fields.get(FLD_CAMPO07T);
    }

    /**
     * @param campo07t The campo07t to set.
     */
    public void setCampo07t(String campo07t) {
        this.setFieldValue(FLD_CAMPO07T, campo07t);
    }

    /**
     * @return Returns the campo08.
     */
    public String getCampo08() {
        return (String)fields.get(FLD_CAMPO08);
    }

    /**
     * @param campo08 The campo08 to set.
     */
    public void setCampo08(String campo08) {
        this.setFieldValue(FLD_CAMPO08, campo08);
    }

    /**
     * @return Returns the campo08t.
     */
    public String getCampo08t() {
        return (String)fields.get(FLD_CAMPO08T);
    }

    /**
     * @param campo08t The campo08t to set.
     */
    public void setCampo08t(String campo08t) {
        this.setFieldValue(FLD_CAMPO08T, campo08t);
    }

    /**
     * @return Returns the campo09.
     */
    public String getCampo09() {
        return (String)fields.get(FLD_CAMPO09);
    }

    /**
     * @param campo09 The campo09 to set.
     */
    public void setCampo09(String campo09) {
        this.setFieldValue(FLD_CAMPO09, campo09);
    }

    /**
     * @return Returns the campo09t.
     */
    public String getCampo09t() {
        return (String)fields.get(FLD_CAMPO09T);
    }

    /**
     * @param campo09t The campo09t to set.
     */
    public void setCampo09t(String campo09t) {
        this.setFieldValue(FLD_CAMPO09T, campo09t);
    }

    /**
     * @return Returns the campo10.
     */
    public String getCampo10() {
        return (String)fields.get(FLD_CAMPO10);
    }

    /**
     * @param campo10 The campo10 to set.
     */
    public void setCampo10(String campo10) {
        this.setFieldValue(FLD_CAMPO10, campo10);
    }

    /**
     * @return Returns the campo10t.
     */
    public String getCampo10t() {
        return (String)fields.get(FLD_CAMPO10T);
    }

    /**
     * @param campo10t The campo10t to set.
     */
    public void setCampo10t(String campo10t) {
        this.setFieldValue(FLD_CAMPO10T, campo10t);
    }

    /**
     * @return Returns the campo11.
     */
    public String getCampo11() {
        return (String)fields.get(FLD_CAMPO11);
    }

    /**
     * @param campo11 The campo11 to set.
     */
    public void setCampo11(String campo11) {
        this.setFieldValue(FLD_CAMPO11, campo11);
    }

    /**
     * @return Returns the campo11t.
     */
    public String getCampo11t() {
        return (String)fields.get(FLD_CAMPO11T);
    }

    /**
     * @param campo11t The campo11t to set.
     */
    public void setCampo11t(String campo11t) {
        this.setFieldValue(FLD_CAMPO11T, campo11t);
    }

    /**
     * @return Returns the campo12.
     */
    public String getCampo12() {
        return (String)fields.get(FLD_CAMPO12);
    }

    /**
     * @param campo12 The campo12 to set.
     */
    public void setCampo12(String campo12) {
        this.setFieldValue(FLD_CAMPO12, campo12);
    }

    /**
     * @return Returns the campo12t.
     */
    public String getCampo12t() {
        return (String)fields.get(FLD_CAMPO12T);
    }

    /**
     * @param campo12t The campo12t to set.
     */
    public void setCampo12t(String campo12t) {
        this.setFieldValue(FLD_CAMPO12T, campo12t);
    }

    /**
     * @return Returns the campo13.
     */
    public String getCampo13() {
        return (String)fields.get(FLD_CAMPO13);
    }

    /**
     * @param campo13 The campo13 to set.
     */
    public void setCampo13(String campo13) {
        this.setFieldValue(FLD_CAMPO13, campo13);
    }

    /**
     * @return Returns the campo13t.
     */
    public String getCampo13t() {
        return (String)fields.get(FLD_CAMPO13T);
    }

    /**
     * @param campo13t The campo13t to set.
     */
    public void setCampo13t(String campo13t) {
        this.setFieldValue(FLD_CAMPO13T, campo13t);
    }

    /**
     * @return Returns the campo14.
     */
    public String getCampo14() {
        return (String)fields.get(FLD_CAMPO14);
    }

    /**
     * @param campo14 The campo14 to set.
     */
    public void setCampo14(String campo14) {
        this.setFieldValue(FLD_CAMPO14, campo14);
    }

    /**
     * @return Returns the campo14t.
     */
    public String getCampo14t() {
        return (String)fields.get(FLD_CAMPO14T);
    }

    /**
     * @param campo14t The campo14t to set.
     */
    public void setCampo14t(String campo14t) {
        this.setFieldValue(FLD_CAMPO14T, campo14t);
    }

    /**
     * @return Returns the campo15.
     */
    public String getCampo15() {
        return (String)fields.get(FLD_CAMPO15);
    }

    /**
     * @param campo15 The campo15 to set.
     */
    public void setCampo15(String campo15) {
        this.setFieldValue(FLD_CAMPO15, campo15);
    }

    /**
     * @return Returns the campo15t.
     */
    public String getCampo15t() {
        return (String)fields.get(FLD_CAMPO15T);
    }

    /**
     * @param campo15t The campo15t to set.
     */
    public void setCampo15t(String campo15t) {
        this.setFieldValue(FLD_CAMPO15T, campo15t);
    }

    /**
     * @return Returns the campo16.
     */
    public String getCampo16() {
        return (String)fields.get(FLD_CAMPO16);
    }

    /**
     * @param campo16 The campo16 to set.
     */
    public void setCampo16(String campo16) {
        this.setFieldValue(FLD_CAMPO16, campo16);
    }

    /**
     * @return Returns the campo16t.
     */
    public String getCampo16t() {
        return (String)fields.get(FLD_CAMPO16T);
    }

    /**
     * @param campo16t The campo16t to set.
     */
    public void setCampo16t(String campo16t) {
        this.setFieldValue(FLD_CAMPO16T, campo16t);
    }

    /**
     * @return Returns the campo17.
     */
    public String getCampo17() {
        return (String)fields.get(FLD_CAMPO17);
    }

    /**
     * @param campo17 The campo17 to set.
     */
    public void setCampo17(String campo17) {
        this.setFieldValue(FLD_CAMPO17, campo17);
    }

    /**
     * @return Returns the campo17t.
     */
    public String getCampo17t() {
        return (String)fields.get(FLD_CAMPO17T);
    }

    /**
     * @param campo17t The campo17t to set.
     */
    public void setCampo17t(String campo17t) {
        this.setFieldValue(FLD_CAMPO17T, campo17t);
    }

    /**
     * @return Returns the campo18.
     */
    public String getCampo18() {
        return (String)fields.get(FLD_CAMPO18);
    }

    /**
     * @param campo18 The campo18 to set.
     */
    public void setCampo18(String campo18) {
        this.setFieldValue(FLD_CAMPO18, campo18);
    }

    /**
     * @return Returns the campo18t.
     */
    public String getCampo18t() {
        return (String)fields.get(FLD_CAMPO18T);
    }

    /**
     * @param campo18t The campo18t to set.
     */
    public void setCampo18t(String campo18t) {
        this.setFieldValue(FLD_CAMPO18T, campo18t);
    }

    /**
     * @return Returns the campo19.
     */
    public String getCampo19() {
        return (String)fields.get(FLD_CAMPO19);
    }

    /**
     * @param campo19 The campo19 to set.
     */
    public void setCampo19(String campo19) {
        this.setFieldValue(FLD_CAMPO19, campo19);
    }

    /**
     * @return Returns the campo19t.
     */
    public String getCampo19t() {
        return (String)fields.get(FLD_CAMPO19T);
    }

    /**
     * @param campo19t The campo19t to set.
     */
    public void setCampo19t(String campo19t) {
        this.setFieldValue(FLD_CAMPO19T, campo19t);
    }

    /**
     * @return Returns the campo20.
     */
    public String getCampo20() {
        return (String)fields.get(FLD_CAMPO20);
    }

    /**
     * @param campo20 The campo20 to set.
     */
    public void setCampo20(String campo20) {
        this.setFieldValue(FLD_CAMPO20, campo20);
    }

    /**
     * @return Returns the campo20t.
     */
    public String getCampo20t() {
        return (String)fields.get(FLD_CAMPO20T);
    }

    /**
     * @param campo20t The campo20t to set.
     */
    public void setCampo20t(String campo20t) {
        this.setFieldValue(FLD_CAMPO20T, campo20t);
    }

    /**
     * @return Returns the id_catalog.
     */
    public String getId_catalog() {
        return (String)fields.get(FLD_ID_CATALOG);
    }

    /**
     * @param id_catalog The id_catalog to set.
     */
    public void setId_catalog(String id_catalog) {
        this.setFieldValue(FLD_ID_CATALOG, id_catalog);
    }

    /**
     * @return Returns the levelguid.
     */
    public String getLevelGUID() {
        // Together with id_catalog, this is the pair that getRecord, updateRecord and deleteRecord
        // use to identify a row.
        return (String)fields.get(FLD_LEVELGUID);
    }

    /**
     * @param levelguid The levelguid to set.
     */
    public void setLevelGUID(String levelguid) {
        this.setFieldValue(FLD_LEVELGUID, levelguid);
    }

    /**
     * @return Returns the parentlevelguid.
     */
    public String getParentLevelGUID() {
        // Null when the level has no parent set. getRecordsByParent takes this value as its second
        // argument.
        return (String)fields.get(FLD_PARENTLEVELGUID);
    }

    /**
     * @param parentlevelguid The parentlevelguid to set.
     */
    public void setParentLevelGUID(String parentlevelguid) {
        this.setFieldValue(FLD_PARENTLEVELGUID, parentlevelguid);
    }

}
