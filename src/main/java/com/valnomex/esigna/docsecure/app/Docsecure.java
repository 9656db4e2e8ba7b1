/*
 * Starts the desktop client. It redirects the home directory and prepares the log folder. It then
 * reads the stored configuration from the embedded Derby database, settles the web service URL,
 * sets the proxy and opens the tray icon. The URL is resolved in stages: a one-time override from
 * the docsecure properties guarded by a marker file, a prompt when the stored URL cannot be
 * parsed, and then normalisation to a DocsecureWS WSDL address. Every configuration change goes
 * through saveProperties. Document paths from the command line, or from later launches relayed by
 * install4j startup notification, go to makeDownloadAction.
 */
package com.valnomex.esigna.docsecure.app;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.docsecure.gui.DocExplorer;
import com.valnomex.esigna.docsecure.jdic.eSignaDocsecureIcon;
import com.valnomex.esigna.eds.tablespace.edsConfig.EdsConfig;
import com.valnomex.esigna.eds.tablespace.edsConfig.EdsConfigDAOGeneric;
import com.install4j.api.launcher.StartupNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Docsecure {

  private static LogToolbox log;
  public static String _urlWebService;
  public static URL urlWebService;
  public static Boolean open;
  static eSignaDocsecureIcon eds;
  static String DB_defaultDest;
  static String DB_defaultSrc;
  public static EdsConfig ec;
  public static NotifierThread hiloAvisa;
  /**
   * Suffix of the override marker file, so each value of NUM_VERS applies the properties override
   * once.
   */
  private static Integer NUM_VERS = 174;

  public static void main(String[] args) {
    String path = null;
    try {
      // Runs before anything reads user.home, because the log folder and client paths below depend
      // on the value it may set.
      ClientPath.setUserDir();

      DocsecureManager dm = new DocsecureManager();
      dm.copyDatabaseAndLogs();

      log = LogToolbox.createLogInstance("com.valnomex.esigna.docsecure.app.Docsecure");

      // The system look and feel is the Windows one on Windows.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

      path = System.getProperty("user.home");
      // Backslashes here and below assume a Windows file system.
      File f = new File(path + File.separator + ".esigna" + File.separator + "docsecure\\logs");
      f.mkdirs();

      System.setProperty("docsecure.logs", path + File.separator + ".esigna" + File.separator + "docsecure\\logs");

      Properties p = new Properties();
      try (InputStream in = PropertiesManager.class.getResourceAsStream("derby.properties")) {
        p.load(in);
      }
      Thread.sleep(300);

      ec = dm.getDerbyProperties();
      // Derby is shut down right after the configuration is read; saveProperties shuts it down
      // again before and after each update.
      dm.derbyShutDown();
      String url = ec.getUrl_webservice();
      open = ec.getOpenDoc();
      _urlWebService = url;
      String conf = PropertiesManager.getProperty("docsecure", "overrideConfig");
      String proxyUrl = PropertiesManager.getProperty("docsecure", "proxyUrl");
      String proxyPort = PropertiesManager.getProperty("docsecure", "proxyPort");
      String proxyMode = PropertiesManager.getProperty("docsecure", "proxyMode");
      // For the value 174 the marker is the client path followed by \database_new\override174;
      // while it is missing, the override block runs.
      f = new File(dm.getClientPath() + "\\database_new\\override" + NUM_VERS);
      if (!f.exists()) {
        if (conf != null && !conf.equals(""))
          ec.setUrl_webservice(conf);
        // OpenDoc is forced to true on the first run for each marker, whether or not conf is set.
        ec.setOpenDoc("true");
        saveProperties(ec);

        // Proxy data is applied when the mode, host and port are all non-empty, or when the mode
        // alone is "1". For example, mode 1 with no host still applies.
        if ((proxyMode != null && !proxyMode.equals("") && proxyUrl != null && !proxyUrl.equals("")
            && proxyPort != null && !proxyPort.equals(""))
            || (proxyMode != null && !proxyMode.equals("") && proxyMode.equals("1"))) {
          dm.setNewProxyData(proxyMode, proxyUrl, proxyPort, null, null);
        }
        // Only the marker's existence matters here; its contents are never read.
        FileOutputStream fos = new FileOutputStream(f);
        fos.write("aaa".getBytes());
        fos.flush();
        fos.close();
        // url and _urlWebService take conf only when it is non-empty; otherwise the stored URL
        // is kept.
        if (conf != null && !conf.equals("")) {
          url = conf;
          _urlWebService = conf;
        }
      }
      // If parsing fails, conf replaces the stored URL only when that URL is null or empty. A
      // non-empty but malformed stored URL is kept and leads straight to the prompt.
      try {
        urlWebService = new URL(_urlWebService);
      } catch (Exception ignored) {
        String direc = ec.getUrl_webservice();
        if (conf != null && !conf.equals("") && (direc == null || direc.equals(""))) {
          direc = conf;
          ec.setUrl_webservice(direc);
          saveProperties(ec);
          _urlWebService = direc;
        }
        try {
          urlWebService = new URL(_urlWebService);
        } catch (Exception e) {
          JOptionPane.showMessageDialog(null,
              "No se ha configurado la direcci\u00F3n de la Plataforma eSigna. Por favor introduzcala a continuaci\u00F3n.",
              java.util.ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);

          // The default text is only an example. The entered URL gets a trailing slash and is
          // saved immediately.
          String dir = (String) JOptionPane.showInputDialog(null,
              "                 Introduzca la URL de la Plataforma eSigna                 ", "Introducir URL",
              JOptionPane.INFORMATION_MESSAGE, null, null, "Ej: http://SERVIDOR_ESIGNA/PortalEmpleado");
          log.debug("Se ha introducido: " + dir);

          if (!dir.endsWith("/"))
            dir = dir.concat("/");
          _urlWebService = dir;
          url = dir;
          urlWebService = new URL(dir);

          ec.setUrl_webservice(_urlWebService);
          saveProperties(ec);

        }
      }

      log.debug("La URL es: " + url);

      Boolean actu = false;

      if (url != null && !url.equals("")) {
        if (url.contains("/services/")) {
          url = url.substring(0, url.indexOf("/services/"));
          actu = true;
        } else if (url.contains("GdocJAXWSService")) {
          url = url.replace("GdocJAXWSService", "DocsecureWS");
          actu = true;
        }
        if (!url.contains("DocsecureWS")) {
          if (!url.endsWith("/"))
            url = url.concat("/");
          url = url.concat("DocsecureWS?wsdl");
          actu = true;
        }
      }

      // actu is set only when a rewrite happened, so a URL already in normal form is neither saved
      // nor reparsed.
      if (actu) {
        ec.setUrl_webservice(url);
        saveProperties(ec);
        _urlWebService = ec.getUrl_webservice();
        urlWebService = new URL(_urlWebService);
      }

      dm.setProxy();
      eds = new eSignaDocsecureIcon();
      // A non-empty first argument is treated as a document path and loaded straight away.
      if ((args != null) && (args.length > 0) && (args[0] != null) && (!args[0].equals(""))) {
        makeDownloadAction(args[0]);
      }
      // Later launches deliver their parameters here. Quotes are stripped, and a path that does
      // not exist brings the explorer to the front with a message instead of loading anything.
      StartupNotification.registerStartupListener(new StartupNotification.Listener() {
        public void startupPerformed(String parameters) {
          if (parameters != null && !parameters.trim().equals("")) {
            try {
              log.error("Entramos en el listener con path " + parameters);

              parameters = parameters.replace("\"", "");
              File fOri = new File(parameters);
              if (!fOri.exists()) {
                eSignaDocsecureIcon.getDocExplorer().setVisible(true);
                eSignaDocsecureIcon.getDocExplorer().setState(JFrame.NORMAL);
                JOptionPane.showMessageDialog(null, "No existe el .watch en la ruta: " + fOri.getAbsolutePath(),
                    java.util.ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
              } else {
                makeDownloadAction(parameters);
              }

            } catch (Exception ex) {
              log.errorWithTrace("Error tratando el .watch", ex);
              JOptionPane.showMessageDialog(null, "Ha ocurrido un error recibiendo el nuevo documento",
                  java.util.ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
            }
          }
        }
      });
    }
    catch (Throwable x) {
      // log is still null when the client folder or the database copy failed.
      if (log != null)
        log.errorWithTrace("Error abriendo DocSecure", x);
      JOptionPane.showMessageDialog(null, "Ha ocurrido un error abriendo eSigna DocSecure",
          java.util.ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Hands the path to the explorer's getAndLoadDocument, then shows the explorer and restores it
   * from the minimised state. Errors propagate to the caller.
   */
  public static void makeDownloadAction(String watchPath) throws Exception {
    eSignaDocsecureIcon.getDocExplorer().getAndLoadDocument(watchPath);
    eSignaDocsecureIcon.getDocExplorer().setVisible(true);
    eSignaDocsecureIcon.getDocExplorer().setState(JFrame.NORMAL);
  }

  public static void openDocument(String g, String ruta, DocExplorer de) throws Exception {
    DocsecureManager dsm = new DocsecureManager();
    dsm.openDoc(g, ruta, de);
  }


  /**
   * Writes the whole config record through a Derby DAO, shutting Derby down before and after the
   * update. A DAO failure shows a dialog and is logged; other exceptions propagate.
   */
  public static void saveProperties(EdsConfig p) throws Exception {

    EdsConfigDAOGeneric ecdao = null;
    try {

      DocsecureManager.derbyShutDown();

      ecdao = new EdsConfigDAOGeneric("derby");
      ecdao.updateRecord(p);
      DocsecureManager.derbyShutDown();
    } catch (DAOSysException ex) {
      JOptionPane.showMessageDialog(null,
          java.util.ResourceBundle.getBundle("MessagesGUI").getString("DocSecure.error.PropertiesSave"),
          java.util.ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
      log.errorWithTrace("Error guardando properties", ex);
    } finally {
      ecdao = null;
    }

  }

}
