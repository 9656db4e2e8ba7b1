/*
 * Exposes the desktop writer's settings as static string getters and setters over the shared `cf`
 * property store inherited from the superclass, each bound to one of the key constants declared
 * here. On top of those accessors sit path checks for the file browser, which classify paths
 * against the configured invoice, payroll and general folders. Each check normalizes both the
 * given path and every configured folder with normalizePath before comparing, so results follow
 * whatever folder values `cf` holds at call time. getFirstFolderNoRoot uses the same folder
 * settings to cut the base prefix off a path and return the first folder beneath it. Apart from
 * `cf`, the class keeps no state of its own.
 */
package com.valnomex.esigna.desktop.writer.app;

import com.valnomex.esigna.api.util.FileToolbox;

public class GestionaProperties extends WriterProperties {
  // Constantes para almacenar los elementos del navegador de archivos
  // Navegador de Facturas
  private static final String KEY_PDF_INBOX = "pdfinbox";
  /**
   * Each constant is a key in `cf`, not a value: renaming one changes which stored entry its
   * getter and setter read and write, so existing configuration would no longer be found.
   */
  private static final String KEY_IMPORT_INVOICES = "invoiceinbox";
  private static final String KEY_INVOICE_MOVE = "invoicemove";
  private static final String KEY_INVOICE_STORE = "invoicestore";
  private static final String KEY_MAINTAIN_TREE_INVOICES = "treeinvoiceinbox";
  private static final String KEY_INVOICE_UN_XSL = "unxsl";
  private static final String KEY_INVOICE_USER_XSL = "userxsl";
  private static final String KEY_INVOICE_APPLY_XSL = "applyxsl";
  // Navegador de Nominas
  private static final String KEY_IMPORT_NOMINAS = "nominasinbox";
  private static final String KEY_MAINTAIN_TREE_NOMINAS = "treenominainbox";

  // Directorios de facturas y nominas
  protected static final String KEY_NEW_INVOICES = "invoicenuevas";
  /**
   * These protected folder keys are visible to subclasses. Most of them feed the folder
   * comparisons below, so changing a key changes which stored folder those checks use.
   */
  protected static final String KEY_SIGNED_INVOICES = "invoicefirmadas";
  protected static final String KEY_RECEIVED_INVOICES = "invoicerecibidas";
  protected static final String KEY_SEND_INVOICES = "invoiceenviadas";
  protected static final String KEY_NEW_NOMINAS = "nominasnuevas";
  protected static final String KEY_SIGNED_NOMINAS = "nominasfirmadas";
  protected static final String KEY_SEND_NOMINAS = "nominasenviadas";
  protected static final String KEY_RECEIVED_NOMINAS = "nominasrecibidas";
  // Elemento para indicar si en el navegador de archivos se mantiene desplegado
  // el arbol de directorios
  protected static final String KEY_CLOSE_TREE = "closetree";
  // Elemento para indicar si por defecto el formato de firma es XAdES o PAdES
  protected static final String KEY_DEFAULT_SIGN_FORMAT = "xades";
  // Indica si se tiene que actualizar la aplicación
  protected static final String KEY_INITIAL_UPDATE = "initialupdate";

  // Factura por mail
  private static final String KEY_INVOICE_MAIL_AVAILABLE = "invoicemail";
  private static final String KEY_INVOICE_FTP_AVAILABLE = "invoiceftp";
  private static final String KEY_INVOICE_REMOTE_FOLDER = "invoiceremote";
  private static final String KEY_INVOICE_FTP_OVERWRITE = "invoiceoverwrite";
  private static final String KEY_INVOICE_MOVE_TO_SENDED = "invoicetosend";

  //Chequear user y password LDAP
  private static final String KEY_ENABLE_REQUERIR_AUTENTICACION = "checkUser_PasswordLDAP";
  /**
   * The LDAP user and password keys are plain entries in the same store as every other setting,
   * read and written as given.
   */
  private static final String KEY_USUARIO_LDAP = "user_LDAP";
  private static final String KEY_PASSWORD_LDAP = "password_LDAP";

  //No comprobación CRL
  private static final String KEY_NO_COMPROBACION_CRL = "noComprobarCRL";

  //Pedir user password avc desde LDAP
  private static final String KEY_LDAP_USR_AVC = "ldapuseravc";

  // Nomina por mail
  private static final String KEY_NOMINA_MAIL_AVAILABLE = "nominamail";
  private static final String KEY_NOMINA_FTP_AVAILABLE = "nominaftp";
  private static final String KEY_NOMINA_REMOTE_FOLDER = "nominaremote";
  private static final String KEY_NOMINA_FTP_OVERWRITE = "nominaoverwrite";
  private static final String KEY_NOMINA_MOVE_TO_SENDED = "nominatosend";

  // Propiedades de tipo de producto, acceso a WS y configuracion de proxy

  private static final String KEY_PRODUCT_TYPE = "producttype";
  private static final String KEY_ACCESS_TO_WS = "accesstows";
  private static final String KEY_WSDL_DIR = "wsdldir";
  private static final String KEY_WS_USER_ID = "WsUserID";
  private static final String KEY_ENABLE_PROXY = "enableproxy";
  private static final String KEY_PROXY_SERVER = "proxyserver";
  private static final String KEY_PROXY_PORT = "proxyport";
  private static final String KEY_PROXY_TYPE = "proxytype";
  private static final String KEY_ENABLE_PROXY_AUTH = "enableproxyauth";
  private static final String KEY_PROXY_USER = "proxyuser";
  private static final String KEY_PROXY_PASS = "proxypass";

  // XSL de facturas para actualizar
  private static final String KEY_UPDATE_INVOICE_XSL = "updateinvoicexsl";
  // Para verificar si al firmar con PAdES usa el password del certificado
  private static final String KEY_CHECK_PASS = "checkcertpass";

  private static final String KEY_ENABLE_PDF_IMAGE = "enablepdfimage";
  private static final String KEY_PATH_PDF_IMAGE = "pathpdfimage";
  private static final String KEY_MANTENER_ORIG = "mantenerOriginales";
  // Guardar el directorio seleccionado para firmar para
  // establecer el por defecto la siguiente vez que se añada
  // un directorio a firmar
  private static final String KEY_REMEMBER_PATH = "rememberpath";

  // Property de configuracion para los parametros para el pop server
  private static final String KEY_POP_SERVER = "popserver";
  private static final String KEY_POP_SERVER_PORT = "serverport";
  private static final String KEY_MAIL_SERVER_USER = "mailuser";
  private static final String KEY_MAIL_USER_PASSWORD = "mailuserpassword";

  // Property de configuracion para la ruta principal donde guardar firmas recibidas
  private static final String KEY_STORE_PATH = "generalstorepath";
  /**
   * Unlike KEY_STORE_PATH above, which the subfolder suffix checks use, this key is not read by
   * any path check in this class.
   */
  private static final String KEY_GENERAL_PATH = "generalpath";
  // Property de configuracion para los directorios raiz donde almacenar ficheros nuevos, firmados, enviados y recibidos de forma general
  private static final String KEY_GEN_NEW_PATH = "gennew";
  /**
   * Together with the invoice and payroll folder keys, the new, signed and sent keys in this group
   * are among the folders that the system-folder checks compare paths against.
   */
  private static final String KEY_GEN_SIGNED_PATH = "gensigned";
  private static final String KEY_GEN_SENDED_PATH = "gensended";
  private static final String KEY_GEN_RECEIVED_PATH = "genreceived";
  // Directorio donde almacenar las nominas
  private static final String KEY_NOMINA_STORE_FOLDER = "nominastorefolder";

  /**
   * Returns whatever `cf` holds under the key, with no default, trimming or parsing. Callers get
   * the raw string, including flags stored as text.
   */
  public static String getInvoiceInbox() {
    return cf.getProperty(KEY_IMPORT_INVOICES);
  }

  public static void setInvoiceInbox(String value) {

    // Stores the given string unchanged under the key. No validation is done here, so callers are
    // responsible for the format they write.
    cf.setProperty(KEY_IMPORT_INVOICES, value);

  }

  public static String getPdfInbox() {
    return cf.getProperty(KEY_PDF_INBOX);
  }

  public static void setPdfInbox(String value) {
    cf.setProperty(KEY_PDF_INBOX, value);
  }

  /**
   * Only a getter exists here for the new-invoices folder. Its value is one of the folders every
   * path check compares against.
   */
  public static String getInvoiceNew() {
    return cf.getProperty(KEY_NEW_INVOICES);
  }

  public static String getInvoiceSigned() {
    return cf.getProperty(KEY_SIGNED_INVOICES);
  }

  //Chequear user y password LDAP
  public static String getcheckUser_PasswordLDAP() {
    return cf.getProperty(KEY_ENABLE_REQUERIR_AUTENTICACION);
  }

  public static void setcheckUser_PasswordLDAP(String value) {
    cf.setProperty(KEY_ENABLE_REQUERIR_AUTENTICACION, value);
  }

  public static String getUser_LDAP() {
    return cf.getProperty(KEY_USUARIO_LDAP);
  }

  public static void setUser_LDAP(String value) {
    cf.setProperty(KEY_USUARIO_LDAP, value);
  }

  public static String getPassword_LDAP() {
    return cf.getProperty(KEY_PASSWORD_LDAP);
  }

  public static void setPassword_LDAP(String value) {
    cf.setProperty(KEY_PASSWORD_LDAP, value);
  }

  /**
   * The key read is the no-check flag, so the stored value says whether CRL checking is skipped,
   * whatever the getter's name suggests.
   */
  public static String getComprobacionCRL() {
    return cf.getProperty(KEY_NO_COMPROBACION_CRL);
  }

  public static void setComprobacionCRL(String value) {
    cf.setProperty(KEY_NO_COMPROBACION_CRL, value);
  }

  public static String getLdapUseravc() {
    return cf.getProperty(KEY_LDAP_USR_AVC);
  }

  public static void setLdapUseravc(String value) {
    cf.setProperty(KEY_LDAP_USR_AVC, value);
  }

  public static String getInvoiceReceived() {
    return cf.getProperty(KEY_RECEIVED_INVOICES);
  }

  public static void setInvoiceReceived(String invoicereceived) {
    cf.setProperty(KEY_RECEIVED_INVOICES, invoicereceived);
  }

  public static String getInvoiceSended() {
    return cf.getProperty(KEY_SEND_INVOICES);
  }

  public static String getNominasNew() {
    return cf.getProperty(KEY_NEW_NOMINAS);
  }

  public static String getNominasSigned() {
    return cf.getProperty(KEY_SIGNED_NOMINAS);
  }

  public static String getNominasSended() {
    return cf.getProperty(KEY_SEND_NOMINAS);
  }

  public static String getNominasReceived() {
    return cf.getProperty(KEY_RECEIVED_NOMINAS);

  }

  public static void setNominasReceived(String nominasreceived) {
    cf.setProperty(KEY_RECEIVED_NOMINAS, nominasreceived);
  }

  public static String getTreeInvoice() {
    return cf.getProperty(KEY_MAINTAIN_TREE_INVOICES);
  }

  public static void setTreeInvoice(String value) {
    cf.setProperty(KEY_MAINTAIN_TREE_INVOICES, value);
  }

  public static String getInvoiceMove() {
    return cf.getProperty(KEY_INVOICE_MOVE);
  }

  public static void setInvoiceMove(String value) {
    cf.setProperty(KEY_INVOICE_MOVE, value);
  }

  // Propiedades para manejar las opciones de almacenado de Factura

  public static String getInvoiceStore() {
    return cf.getProperty(KEY_INVOICE_STORE);
  }

  public static void setInvoiceStore(String value) {
    cf.setProperty(KEY_INVOICE_STORE, value);
  }

  // Propiedades y metodos para la configuracion de acceso a WS

  public static String getAccessToWs() {
    return cf.getProperty(KEY_ACCESS_TO_WS);
  }

  public static void setAccessToWs(String value) {
    cf.setProperty(KEY_ACCESS_TO_WS, value);
  }

  public static String getWsUserID() {
    return cf.getProperty(KEY_WS_USER_ID);
  }

  public static void setWsUserID(String value) {
    cf.setProperty(KEY_WS_USER_ID, value);
  }

  public static String getWsdlDir() {
    return cf.getProperty(KEY_WSDL_DIR);
  }

  public static void setWsdlDir(String value) {
    cf.setProperty(KEY_WSDL_DIR, value);
  }

  public static String getEnableProxy() {
    return cf.getProperty(KEY_ENABLE_PROXY);
  }

  public static void setEnableProxy(String value) {
    cf.setProperty(KEY_ENABLE_PROXY, value);
  }

  public static String getProxyServer() {
    return cf.getProperty(KEY_PROXY_SERVER);
  }

  public static void setProxyServer(String value) {
    cf.setProperty(KEY_PROXY_SERVER, value);
  }

  public static String getProxyPort() {
    return cf.getProperty(KEY_PROXY_PORT);
  }

  public static void setProxyPort(String value) {
    cf.setProperty(KEY_PROXY_PORT, value);
  }

  public static String getEnableProxyAuth() {
    return cf.getProperty(KEY_ENABLE_PROXY_AUTH);
  }

  public static void setEnableProxyAuth(String value) {
    cf.setProperty(KEY_ENABLE_PROXY_AUTH, value);
  }

  public static String getProxyUser() {
    return cf.getProperty(KEY_PROXY_USER);
  }

  public static void setProxyUser(String value) {
    cf.setProperty(KEY_PROXY_USER, value);
  }

  public static String getProxyPass() {
    return cf.getProperty(KEY_PROXY_PASS);
  }

  public static void setProxyPass(String value) {
    cf.setProperty(KEY_PROXY_PASS, value);
  }

  public static String getProxyType() {
    return cf.getProperty(KEY_PROXY_TYPE);
  }

  public static void setProxyType(String value) {
    cf.setProperty(KEY_PROXY_TYPE, value);
  }


  public static String getInvoiceUNTransform() {
    return cf.getProperty(KEY_INVOICE_UN_XSL);
  }

  public static void setInvoiceUNTransform(String value) {
    cf.setProperty(KEY_INVOICE_UN_XSL, value);
  }


  public static String getInvoiceUserTransform() {
    return cf.getProperty(KEY_INVOICE_USER_XSL);
  }

  public static void setInvoiceUserTransform(String value) {
    cf.setProperty(KEY_INVOICE_USER_XSL, value);
  }

  public static String getInvoiceApplyTransform() {
    return cf.getProperty(KEY_INVOICE_APPLY_XSL);
  }

  /**
   * Writes the same key that getInvoiceApplyTransform reads, even though the names of the two
   * methods differ.
   */
  public static void setInvoiceUserApplyTransform(String value) {
    cf.setProperty(KEY_INVOICE_APPLY_XSL, value);
  }

  public static String getUpdateInvoiceXsl() {
	return cf.getProperty(KEY_UPDATE_INVOICE_XSL);
  }

  public static void setUpdateInvoiceXsl(String value) {
	  cf.setProperty(KEY_UPDATE_INVOICE_XSL, value);
  }
  // Para manejar si en el navegador de archivos el arbol se mantiene abierto
  public static String getCloseTree() {
    return cf.getProperty(KEY_CLOSE_TREE);
  }

  public static void setCloseTree(String value) {
    cf.setProperty(KEY_CLOSE_TREE, value);
  }

  // Para manejar si al iniciar la aplicacion se debe comprobar si hay actualizacion
  public static String getInitialUpdate() {
    return cf.getProperty(KEY_INITIAL_UPDATE);
  }

  public static void setInitialUpdate(String value) {
    cf.setProperty(KEY_INITIAL_UPDATE, value);
  }

  // Para manejar los directorios de entrada de Nominas
  public static String getNominaInbox() {
    return cf.getProperty(KEY_IMPORT_NOMINAS);
  }

  public static void setNominaInbox(String value) {
    cf.setProperty(KEY_IMPORT_NOMINAS, value);
  }

  public static String getTreeNomina() {
    return cf.getProperty(KEY_MAINTAIN_TREE_NOMINAS);
  }

  public static void setTreeNomina(String value) {
    cf.setProperty(KEY_MAINTAIN_TREE_NOMINAS, value);
  }

  // Para manejar el formato de firma por defecto

  public static String getDefaultFormat() {
    return cf.getProperty(KEY_DEFAULT_SIGN_FORMAT);
  }

  /**
   * The key's text is "xades", but what is stored under it is the chosen default format value, not
   * a fixed format.
   */
  public static void setDefaultFormat(String value) {
    cf.setProperty(KEY_DEFAULT_SIGN_FORMAT, value);
  }

  // Para elemento de envio de facturas firmadas por mail
  public static String getInvoiceMail() {
    return cf.getProperty(KEY_INVOICE_MAIL_AVAILABLE);
  }

  public static void setInvoiceMail(String value) {
    cf.setProperty(KEY_INVOICE_MAIL_AVAILABLE, value);
  }

  // Para Elemento de envio de facturas por FTP

  public static String getInvoiceFtp() {
    return cf.getProperty(KEY_INVOICE_FTP_AVAILABLE);
  }

  public static void setInvoiceFtp(String value) {
    cf.setProperty(KEY_INVOICE_FTP_AVAILABLE, value);
  }

  public static String getInvoiceRemote() {
    return cf.getProperty(KEY_INVOICE_REMOTE_FOLDER);
  }

  public static void setInvoiceRemote(String value) {
    cf.setProperty(KEY_INVOICE_REMOTE_FOLDER, value);
  }

  public static String getInvoiceFtpOverWrite() {
    return cf.getProperty(KEY_INVOICE_FTP_OVERWRITE);
  }

  public static void setInvoiceFtpOverWrite(String value) {
    cf.setProperty(KEY_INVOICE_FTP_OVERWRITE, value);
  }

  public static String getInvoiceMoveToSend() {
    return cf.getProperty(KEY_INVOICE_MOVE_TO_SENDED);
  }

  public static void setInvoiceMoveToSend(String value) {
    cf.setProperty(KEY_INVOICE_MOVE_TO_SENDED, value);
  }

  // Para elementos de nóminas por mail

  public static String getNominaMail() {
    return cf.getProperty(KEY_NOMINA_MAIL_AVAILABLE);
  }

  public static void setNominaMail(String value) {
    cf.setProperty(KEY_NOMINA_MAIL_AVAILABLE, value);
  }

  // Para Elemento de envio de nóminas por FTP

  public static String getNominaFtp() {
    return cf.getProperty(KEY_NOMINA_FTP_AVAILABLE);
  }

  public static void setNominaFtp(String value) {
    cf.setProperty(KEY_NOMINA_FTP_AVAILABLE, value);
  }

  public static String getNominaRemote() {
    return cf.getProperty(KEY_NOMINA_REMOTE_FOLDER);
  }

  public static void setNominaRemote(String value) {
    cf.setProperty(KEY_NOMINA_REMOTE_FOLDER, value);
  }

  public static String getNominaFtpOverWrite() {
    return cf.getProperty(KEY_NOMINA_FTP_OVERWRITE);
  }

  public static void setNominaFtpOverWrite(String value) {
    cf.setProperty(KEY_NOMINA_FTP_OVERWRITE, value);
  }

  public static String getNominaMoveToSend() {
    return cf.getProperty(KEY_NOMINA_MOVE_TO_SENDED);
  }

  public static void setNominaMoveToSend(String value) {
    cf.setProperty(KEY_NOMINA_MOVE_TO_SENDED, value);
  }

  // Para verificar si al firmar con PAdES pide el password del certificado
  public static String getCheckCertPass() {
    return cf.getProperty(KEY_CHECK_PASS);
  }

  public static void setCheckCertPass(String value) {
    cf.setProperty(KEY_CHECK_PASS, value);
  }

  public static String getEnabledPdfImage() {
    return cf.getProperty(KEY_ENABLE_PDF_IMAGE);
  }

  public static void setEnabledPdfImage(String value) {
    cf.setProperty(KEY_ENABLE_PDF_IMAGE, value);
  }

  public static String getPdfImagePath() {
    return cf.getProperty(KEY_PATH_PDF_IMAGE);
  }

  public static void setPdfImagePath(String value) {
    cf.setProperty(KEY_PATH_PDF_IMAGE, value);
  }

  // Propiedades para mantener documentos originales

  public static String getMantenerOrig() {
    return cf.getProperty(KEY_MANTENER_ORIG);
  }

  public static void setMantenerOrig(String value) {
    cf.setProperty(KEY_MANTENER_ORIG, value);
  }

  //Para verificar el tipo de producto

  public static String getProductType() {
    // Read-only here: this class offers no setter for the product type.
    return cf.getProperty(KEY_PRODUCT_TYPE);
  }

  /**
   * Unlike the other getters, this one fills in a default for the remember-path setting.
   */
  public static String getRememberPath() {
    String resp = cf.getProperty(KEY_REMEMBER_PATH);
    // An empty stored value is replaced by "1", which is both written back through setRememberPath
    // and returned. Later reads then find "1" without taking this branch again.
    if (resp.equals(""))
    {
      setRememberPath("1");
      resp = "1";
    }
    return resp;
  }

  public static void setRememberPath(String value) {
    cf.setProperty(KEY_REMEMBER_PATH, value);
  }

  // Gets y sets para parametros de mail server

  public static String getPopServer() {
    return cf.getProperty(KEY_POP_SERVER);
  }


  public static void setPopServer(String value) {
    cf.setProperty(KEY_POP_SERVER, value);
  }

  public static String getPortServer() {
    return cf.getProperty(KEY_POP_SERVER_PORT);
  }

  public static void setPortServer(String value) {
    cf.setProperty(KEY_POP_SERVER_PORT, value);
  }

  public static String getMailServerUser() {
    return cf.getProperty(KEY_MAIL_SERVER_USER);
  }

  public static void setMailServerUser(String value) {
    cf.setProperty(KEY_MAIL_SERVER_USER, value);
  }

  public static String getMailUserPassword() {
    return cf.getProperty(KEY_MAIL_USER_PASSWORD);
  }

  public static void setMailUserPassword(String value) {
    cf.setProperty(KEY_MAIL_USER_PASSWORD, value);
  }


  //----------------------------------------------------------------------------
  // Rutas de almacenamiento de nominas y documentos generales
  // -----------------------------------------------------------------------------
  public static String getNomStorePath() {
    return cf.getProperty(KEY_NOMINA_STORE_FOLDER);
  }

  public static void setNomStorePath(String value) {
    cf.setProperty(KEY_NOMINA_STORE_FOLDER, value);
  }

  public static String getGeneralStorePath() {
    return cf.getProperty(KEY_STORE_PATH);
  }

  public static void setGeneralStorePath(String value) {
    cf.setProperty(KEY_STORE_PATH, value);
  }

  public static String getGeneralDocsPath() {
    return cf.getProperty(KEY_GENERAL_PATH);
  }

  public static void setGeneralDocsPath(String value) {
    cf.setProperty(KEY_GENERAL_PATH, value);
  }

  public static String getGenNew() {
    return cf.getProperty(KEY_GEN_NEW_PATH);
  }

  public static void setGenNew(String value) {
    cf.setProperty(KEY_GEN_NEW_PATH, value);
  }

  public static String getGenSigned() {
    return cf.getProperty(KEY_GEN_SIGNED_PATH);
  }

  public static void setGenSigned(String value) {
    cf.setProperty(KEY_GEN_SIGNED_PATH, value);
  }

  public static String getGenSended() {
    return cf.getProperty(KEY_GEN_SENDED_PATH);
  }

  public static void setGenSended(String value) {
    cf.setProperty(KEY_GEN_SENDED_PATH, value);
  }

  public static String getGenReceived() {
    return cf.getProperty(KEY_GEN_RECEIVED_PATH);
  }

  public static void setGenReceived(String value) {
    cf.setProperty(KEY_GEN_RECEIVED_PATH, value);
  }

  /**
   * Brings paths into one comparable form: backslashes become slashes, a trailing slash is added,
   * and everything is lowercased. For example, "C:\Docs\Nuevas" becomes "c:/docs/nuevas/".
   */
  private static String normalizePath(String path) {
    // The pattern "\\\\" is a regex that matches one literal backslash.
    path = path.replaceAll("\\\\", "/");
    // The trailing slash marks a folder boundary on both sides of a comparison. With it,
    // "c:/docs/nuevas2/" does not contain "c:/docs/nuevas/", so a sibling folder with a longer
    // name is not mistaken for a match.
    if (!path.endsWith("/")) {
      path += "/";
    }
    // Lowercasing makes every comparison that uses this method case-insensitive. An empty input
    // comes out as "/", which every normalized path contains.
    return path.toLowerCase();
  }


  //----------------------------------------------------------------------------
  // Funciones para Navegador de Archivos
  // -----------------------------------------------------------------------------
  // isSystemFolder indica si la ruta se encuentra dentro de algun directorio del sistema
  public static boolean isSystemFolder(String path) {
    // A path counts as a system folder if any of the eleven configured folders appears anywhere
    // inside it, not only as a prefix, so subfolders match too. The received-invoices folder is
    // not among those checked.
    path = normalizePath(path);
    if (path.indexOf(normalizePath(getInvoiceNew())) > -1) {
      return true;
    }
    if (path.indexOf(normalizePath(getInvoiceSigned())) > -1) {
      return true;
    }
    if (path.indexOf(normalizePath(getInvoiceSended())) > -1) {
      return true;
    }
    if (path.indexOf(normalizePath(getNominasNew())) > -1) {
      return true;
    }
    if (path.indexOf(normalizePath(getNominasSigned())) > -1) {
      return true;
    }
    if (path.indexOf(normalizePath(getNominasSended())) > -1) {
      return true;
    }
    if (path.indexOf(normalizePath(getNominasReceived())) > -1) {
      return true;
    }
    if (path.indexOf(normalizePath(getGenNew())) > -1) {
      return true;
    }
    if (path.indexOf(normalizePath(getGenSigned())) > -1) {
      return true;
    }
    if (path.indexOf(normalizePath(getGenSended())) > -1) {
      return true;
    }
    if (path.indexOf(normalizePath(getGenReceived())) > -1) {
      return true;
    }
    return false;
  }

  // sameSystemFolder devuelve el numero del directorio del sistema que contiene la ruta, o 0 si ninguno
  public static int sameSystemFolder(String path) {
    // Uses the same folders in the same order as isSystemFolder and returns 1 to 11 for the first
    // one found inside the path. If configured folders are nested, the earlier-listed one wins.
    // For example, if the new-invoices folder is "C:\App\Nuevas", the path
    // "c:\app\nuevas\clienteA" returns 1.
    path = normalizePath(path);
    if (path.indexOf(normalizePath(getInvoiceNew())) > -1) {
      return 1;
    }
    if (path.indexOf(normalizePath(getInvoiceSigned())) > -1) {
      return 2;
    }
    if (path.indexOf(normalizePath(getInvoiceSended())) > -1) {
      return 3;
    }
    if (path.indexOf(normalizePath(getNominasNew())) > -1) {
      return 4;
    }
    if (path.indexOf(normalizePath(getNominasSigned())) > -1) {
      return 5;
    }
    if (path.indexOf(normalizePath(getNominasSended())) > -1) {
      return 6;
    }
    if (path.indexOf(normalizePath(getNominasReceived())) > -1) {
      return 7;
    }
    if (path.indexOf(normalizePath(getGenNew())) > -1) {
      return 8;
    }
    if (path.indexOf(normalizePath(getGenSigned())) > -1) {
      return 9;
    }
    if (path.indexOf(normalizePath(getGenSended())) > -1) {
      return 10;
    }
    if (path.indexOf(normalizePath(getGenReceived())) > -1) {
      return 11;
    }
    // Zero means none of the folders matched, which is exactly the case where isSystemFolder
    // returns false.
    return 0;
  }

  public static boolean isSystemSubFolder(String path) {
    // The path is already normalized when isSystemFolder normalizes it again. That second pass
    // changes nothing, since slashes, the trailing slash and case are already in final form.
    path = normalizePath(path);
    if (isSystemFolder(path)) {
      // A path that ends with a configured folder is that folder itself, so it is not a subfolder.
      // For example, "C:\App\Nuevas" gives false, while "C:\App\Nuevas\clienteA" passes these
      // checks and gives true.
      if (path.endsWith(normalizePath(getInvoiceNew()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getInvoiceSigned()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getInvoiceSended()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getNominasNew()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getNominasSigned()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getNominasSended()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getNominasReceived()))) {
        return false;
      }
      // The general store path is tested here as an end point, although isSystemFolder does not
      // list it as a folder to match.
      if (path.endsWith(normalizePath(getGeneralStorePath()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getGenNew()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getGenSigned()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getGenSended()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getGenReceived()))) {
        return false;
      }
      return true;
    }
    else {
      return false;
    }
  }
  //isBaseLimitFolder es para establecer la limitación de que no puedan eliminar un directorio por debajo de una ruta base
  // es decir solo se podran eliminar aquellos directorios que se crean por debajo de estas rutas bases definidas aqui
  public static boolean isBaseLimitFolder(String path) {
    // Runs the same checks in the same order as isSystemSubFolder, so the two return the same
    // answer for any path. A change to one list has to be made in the other to keep them in step.
    path = normalizePath(path);
    if (isSystemFolder(path)) {
      if (path.endsWith(normalizePath(getInvoiceNew()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getInvoiceSigned()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getInvoiceSended()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getNominasNew()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getNominasSigned()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getNominasSended()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getNominasReceived()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getGeneralStorePath()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getGenNew()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getGenSigned()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getGenSended()))) {
        return false;
      }
      if (path.endsWith(normalizePath(getGenReceived()))) {
        return false;
      }
      return true;
    }
    else {
      return false;
    }
  }
  
  // Obtiene el primer directorio que cuelga del root para poder realizar evaluaciones sobre el mismo
  public static String getFirstFolderNoRoot(String path, boolean factura) {
    // Picks the new, signed and sent folders of either invoices or payrolls, depending on
    // `factura`. It then checks them in that order and returns the first-level folder name under
    // the first one found in the path, or "" if none is found.
    String newrelpath = "";
    String signrelpath = "";
    String sendrelpath = "";
    if (factura) {
      // Only the slashes are unified here. Case is ignored later, in the containment tests, but
      // not when the prefix is cut off.
      newrelpath = getInvoiceNew().replaceAll("\\\\", "/");
      signrelpath = getInvoiceSigned().replaceAll("\\\\", "/");
      sendrelpath = getInvoiceSended().replaceAll("\\\\", "/");
    }
    else {
      newrelpath = getNominasNew().replaceAll("\\\\", "/");
      signrelpath = getNominasSigned().replaceAll("\\\\", "/");
      sendrelpath = getNominasSended().replaceAll("\\\\", "/");
    }
    int indice = 0;
    String aux = "";
    String directoryName = "";
    //Normalizamos las barras
    path = path.replaceAll("\\\\", "/");
    //Agregamos barra final al directorio de nuevos documentos
    if (!newrelpath.endsWith("/"))
      newrelpath = newrelpath + "/";
    //Analizamos si el arbol en mostrar es el de nuevos documentos de factura o nomina
    boolean isNewsFolder = (path.toLowerCase()).indexOf(newrelpath.toLowerCase()) > -1;
    //Aqui realizamos el trabajo de extraer informacion del directorio ya que
    // es necesario para realzar las evaluaciones
    if (isNewsFolder) {
      // Builds the base prefix as root folder, then application folder, then the relative
      // new-documents folder. This assumes the configured folder is relative to that base.
      aux = FileToolbox.concatPath(getRootFolder(), getApplicationFolder());
      aux = FileToolbox.concatPath(aux, newrelpath);
      aux = aux.replaceAll("\\\\", "/");
      // The prefix is cut off by length alone, so `path` must start with the built prefix. For
      // example, with the prefix "C:/esigna/nuevas/" (17 characters), the path
      // "C:/esigna/nuevas/clienteA/sub" leaves "clienteA/sub".
      aux = path.substring(aux.length());
      try {
        indice = aux.indexOf("/");
      }
      catch (Exception e) {
        indice = -1;
      }
      // A slash found after the first character ends the folder name: "clienteA/sub" has a slash
      // at index 8 and yields "clienteA". When there is no slash (-1), or the remainder starts
      // with one (0), the whole remainder is returned instead.
      if (indice > 0) {
        directoryName = aux.substring(0, indice);
      }
      else {
        directoryName = aux;
      }
      return directoryName;
    }
    // The signed folder gets its trailing slash only after the new-documents test has failed, and
    // is handled the same way: detection ignores case, and the prefix is cut by length.
    if (!signrelpath.endsWith("/"))
      signrelpath = signrelpath + "/";
    //Analizamos si el arbol en mostrar es el de documentos firmados
    boolean isSignedFolder = (path.toLowerCase()).indexOf(signrelpath.toLowerCase()) > -1;
    //Aqui realizamos el trabajo de extraer informacion del directorio ya que
    // es necesario para realzar las evaluaciones
    if (isSignedFolder) {
      aux = FileToolbox.concatPath(getRootFolder(), getApplicationFolder());
      aux = FileToolbox.concatPath(aux, signrelpath);
      aux = aux.replaceAll("\\\\", "/");
      aux = path.substring(aux.length());
      try {
        indice = aux.indexOf("/");
      }
      catch (Exception e) {
        indice = -1;
      }
      if (indice > 0) {
        directoryName = aux.substring(0, indice);
      }
      else {
        directoryName = aux;
      }
      return directoryName;
    }
    // The sent folder is the last one tried. It uses the same prefix cut and first-slash split as
    // the two branches above.
    if (!sendrelpath.endsWith("/"))
      sendrelpath = sendrelpath + "/";
    //Analizamos si el arbol en mostrar es el de documentos enviados
    boolean isSendFolder = (path.toLowerCase()).indexOf(sendrelpath.toLowerCase()) > -1;
    //Aqui realizamos el trabajo de extraer informacion del directorio ya que
    // es necesario para realzar las evaluaciones
    if (isSendFolder) {
      aux = FileToolbox.concatPath(getRootFolder(), getApplicationFolder());
      aux = FileToolbox.concatPath(aux, sendrelpath);
      aux = aux.replaceAll("\\\\", "/");
      aux = path.substring(aux.length());
      try {
        indice = aux.indexOf("/");
      }
      catch (Exception e) {
        indice = -1;
      }
      if (indice > 0) {
        directoryName = aux.substring(0, indice);
      }
      else {
        directoryName = aux;
      }
      return directoryName;
    }
    // Reached only when none of the three folders occurs in the path; directoryName is still "" at
    // this point.
    return directoryName;
  }

}
