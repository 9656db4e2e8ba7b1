/*
 * Holds one document transfer record with getters and setters: repository, document version, user,
 * organization group, role, file name and path, operation, comment and size. The UPLOAD and
 * DOWNLOAD constants name the operations, but the setter accepts any string.
 */
package com.valnomex.esigna.docsecure.app;

public class DocWatch {

  /**
   * Every field except repository starts at 0 or an empty string, so a record built with the
   * no-argument constructor has null only in repository.
   */
  private int idrepository = 0;
  private String iddocversion = "";
  private int iduser = 0;
  private int idorganizationgroup = 0;
  private int idrol = 0;
  private String name = "";
  private String docpath = "";
  private String operation = "";
  private String comment = "";
  private int size = 0;
  private String repository;

  public static String UPLOAD = "UPLOAD";
  public static String DOWNLOAD = "DOWNLOAD";

  public DocWatch() {

  }

  /**
   * Copies each argument straight into its field; the last parameter fills repository.
   */
  public DocWatch(int idrepository, String iddocversion, int iduser, int idorganizationgroup, int idrol, String name,
      String docpath, String operation, String comment, int size, String repositorio) {
    super();
    this.idrepository = idrepository;
    this.iddocversion = iddocversion;
    this.iduser = iduser;
    this.idorganizationgroup = idorganizationgroup;
    this.idrol = idrol;
    this.name = name;
    this.docpath = docpath;
    this.operation = operation;
    this.comment = comment;
    this.size = size;
    this.repository = repositorio;
  }

  public int getIdrepository() {
    return idrepository;
  }

  public void setIdrepository(int value) {
    this.idrepository = value;
  }

  /**
   * The getter is named with a lower-case i, unlike setIddocversion, so callers must use this
   * exact name.
   */
  public String getiddocversion() {
    return iddocversion;
  }

  public void setIddocversion(String value) {
    this.iddocversion = value;
  }

  public int getIduser() {
    return iduser;
  }

  public void setIduser(int value) {
    this.iduser = value;
  }

  public int getIdorganizationgroup() {
    return idorganizationgroup;
  }

  public void setIdorganizationgroup(int value) {
    this.idorganizationgroup = value;
  }

  public int getIdrol() {
    return idrol;
  }

  public void setIdrol(int value) {
    this.idrol = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public String getDocpath() {
    return docpath;
  }

  public void setDocpath(String value) {
    this.docpath = value;
  }

  public String getOperation() {
    return operation;
  }

  public void setOperation(String value) {
    this.operation = value;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String value) {
    this.comment = value;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int value) {
    this.size = value;
  }

  public String getRepository() {
    return repository;
  }

  public void setRepository(String value) {
    this.repository = value;
  }

  /**
   * Returns user.home as it stands at call time, which reflects the USERPROFILE value once
   * ClientPath.setUserDir has run; the body itself throws nothing.
   */
  public static String getUserDir() throws Exception {

    return System.getProperty("user.home");
  }

}
