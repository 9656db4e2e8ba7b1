/*
 * Works out where the application keeps its configuration, logs, resources and modules, and
 * prepares those folders at start-up. At class load it builds two sets of paths: per-user ones in
 * a hidden folder under the home directory, named after the lower-cased product name, and install
 * ones under the working directory. initConfFile detects the OS and reads the brand, product and
 * application ids from system properties. In multi-user mode it then copies or refreshes the
 * install conf, resources and modules into the per-user tree, based on folder modification times
 * and an optional confirmation dialog; otherwise it points the config paths at the install folder.
 * It ends by initializing product properties and checking whether a TSL trust mechanism is
 * configured and valid, and setHomePath must run before it to move the per-user tree.
 */
package com.valnomex.esigna.product.config;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.gui.exceptions.SignatureException;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.tsl.exception.TSLException;
import com.valnomex.esigna.crypto.tsl.manager.TSLManager;
import com.valnomex.esigna.crypto.tsl.status.TSLGenerationResult;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Config {

  /**
   * OS identifiers stored in os by checkOS; LINUX_OS and MAC_OS are also matched as substrings of
   * the lower-cased os.name property.
   */
  public static final String WINDOWS_OS = "windows";
  public static final String LINUX_OS = "linux";
  public static final String MAC_OS = "mac";

  /**
   * Hidden folder under the home directory that holds each product's per-user tree; the other
   * names below are folders and files joined under that tree or under the install directory.
   */
  private static final String MARCA = ".esigna";
  private static final String TMP_DIR = "tmp";
  private static final String CONFIG_DIR = "conf";
  private static final String VIEW_TEMP = "viewer";
  private static final String LOG_DIR = "log";
  private static final String RESOURCES_DIR = "resources";
  private static final String MODULES_DIR = "modules";
  private static final String ISSUEREPORT_DIR = "issuereport";
  private static final String UNINSTALL_DIR = "Uninstaller";
  private static final String APP_PROPERTIES = "esigna.properties";
  private static final String SIGNA_PROPERTIES = "Signa.properties";
  public static final String DISTRIBUTOR_PROPERTIES = "distributor.properties";
  /**
   * Name passed to PropertiesManager when checkTSLMechanism reads trust settings; this class never
   * builds a file path from it.
   */
  public static final String TRUSTCONFIG_PROPERTIES ="trust-config";
  /**
   * File name appended to the configured trust config folder; it is public and not final, so
   * callers can change it before checkTSLMechanism runs.
   */
  public static String TSL_CONFIG_FILE_NAME="tsl-config.xml";
  

  /**
   * The per-user paths below are first built in the static initializer from user.home and may be
   * rebuilt by setHomePath; the *InstallPath fields derive from the working directory instead.
   */
  private static String homePath = null;
  private static String initAppDir = null;
  private static String confPath = null;
  private static String viewPath = null;
  private static String tmpPath = null;
  private static String logPath = null;
  private static String resourcesPath = null;
  private static String uninstallPath = null;
  private static String modulesPath = null;
  private static String userDir = null;
  private static String confInstallPath = null;
  private static String logInstallPath = null;
  private static String resourcesInstallPath = null;
  private static String uninstallInstallPath = null;
  private static String modulesInstallPath = null;
  private static String issueReportPath = null;
  /**
   * These three property-file paths follow confPath, and initConfFile repoints them at the install
   * conf folder when multiuser is false.
   */
  private static String appPropertiesPath = null;
  private static String signaPropertiesPath = null;
  private static String distributorPath = null;

  /**
   * Key that updateProperties forces to "true" in the app properties file.
   */
  private static String PROP_VCRL = "verifyCRL";

  /**
   * Chooses between keeping a per-user copy of the install files (true) and reading configuration
   * straight from the install conf folder (false); set it before initConfFile.
   */
  public static boolean multiuser = true;

  /**
   * Set to true only by setHomePath when it switches the home path to USERPROFILE; nothing here
   * resets it.
   */
  public static boolean userProfile = false;

  /**
   * Null until initConfFile loads the GUI message bundle; the update dialog takes its texts from
   * it.
   */
  public static ResourceBundle messages = null;

  /**
   * Filled by checkOS, so os and the two flags stay null and false until initConfFile runs.
   */
  public static String os;
  private static boolean islinux = false;
  private static boolean iswindows = false;
  public static String applicationID;

  /**
   * Read once at class load; a value ending in "SNAPSHOT" makes initConfFile set snapshot.
   */
  public static String version = System.getProperty("version");
  public static String company = System.getProperty("company");
  private static boolean snapshot = false;

  /**
   * Holds the result of the last checkTSLMechanism call that returned normally; it stays false if
   * that call throws, because initConfFile catches the exception before the assignment.
   */
  private static boolean tslTrustMechanism = false;

  private static final LogToolbox log = new LogToolbox(Config.class.getName());

  static {
    // If user.home or pname is unset, a concat or toLowerCase call throws; the exception is only
    // logged, and that path and every path after it stay null.
    try {
      homePath = System.getProperty("user.home");
      // Example: user.home "/home/u" and pname "App" give "/home/u/.esigna/app", so conf becomes
      // "/home/u/.esigna/app/conf" and the app properties file
      // "/home/u/.esigna/app/conf/esigna.properties".
      initAppDir = homePath.concat(File.separator).concat(MARCA).concat(File.separator)
          .concat(System.getProperty("pname").toLowerCase());
      confPath = initAppDir.concat(File.separator).concat(CONFIG_DIR);
      viewPath = initAppDir.concat(File.separator).concat(VIEW_TEMP);
      tmpPath = initAppDir.concat(File.separator).concat(TMP_DIR);
      logPath = initAppDir.concat(File.separator).concat(LOG_DIR);
      resourcesPath = initAppDir.concat(File.separator).concat(RESOURCES_DIR);
      uninstallPath = initAppDir.concat(File.separator).concat(UNINSTALL_DIR);
      modulesPath = initAppDir.concat(File.separator).concat(MODULES_DIR);
      issueReportPath = initAppDir.concat(File.separator).concat(ISSUEREPORT_DIR);
      // Install-side folders are resolved against the working directory, so they point at the
      // shipped files only when the process starts in the install folder.
      userDir = System.getProperty("user.dir");
      confInstallPath = userDir.concat(File.separator).concat(CONFIG_DIR);
      logInstallPath = userDir.concat(File.separator).concat(LOG_DIR);
      resourcesInstallPath = userDir.concat(File.separator).concat(RESOURCES_DIR);
      uninstallInstallPath = userDir.concat(File.separator).concat(UNINSTALL_DIR);
      modulesInstallPath = userDir.concat(File.separator).concat(MODULES_DIR);
      appPropertiesPath = confPath.concat(File.separator).concat(APP_PROPERTIES);
      signaPropertiesPath = confPath.concat(File.separator).concat(SIGNA_PROPERTIES);
      distributorPath = confPath.concat(File.separator).concat(DISTRIBUTOR_PROPERTIES);
    } catch (Exception Ex) {
      log.errorWithTrace("Error iniciando propiedades de configuracion de la aplicacion ", Ex);
    }
  }

  public static String getInitAppDir() {
    return initAppDir;
  }

  public static String getConfPath() {
    return confPath;
  }

  public static String getDistributorPropertiesPath() {
    return distributorPath;
  }

  public static String getTmpPath() {
    return tmpPath;
  }

  public static String getLogPath() {
    return logPath;
  }

  public static String getConfInstallPath() {
    return confInstallPath;
  }

  public static String getSignaPropertiesPath() {
    return signaPropertiesPath;
  }

  public static String getUserDir() {
    return userDir;
  }

  public static String getUninstallInstallPath() {
    return uninstallInstallPath;
  }

  public static String getUninstallPath() {
    return uninstallPath;
  }

  public static String getResourcesInstallPath() {
    return resourcesInstallPath;
  }

  public static String getResourcesPath() {
    return resourcesPath;
  }

  /**
   * Runs the full start-up, including product properties initialization.
   */
  public static void initConfFile(boolean applyOsLookAndFeel, boolean askUpdateConfig) {
    initConfFile(applyOsLookAndFeel, askUpdateConfig, true);
  }

  /**
   * applyOsLookAndFeel allows the Windows look and feel, askUpdateConfig shows the keep-or-reset
   * dialog, and initProductConfig controls ProductProperties.initialize. Any exception, including
   * one from the TSL check, is logged and swallowed, so the steps after it are skipped silently.
   */
  public static void initConfFile(boolean applyOsLookAndFeel, boolean askUpdateConfig, boolean initProductConfig) {

    try {
      // Identificacion del sistema operativo
      checkOS();

      // Identificacion de marca, nombre de producto e
      // identificador de aplicacion
      eSignaConst.MARCA = System.getProperty("marca");
      eSignaConst.PNAME = System.getProperty("pname");

      eSignaConst.APPID = System.getProperty("applicationId");

      // The bundle must be loaded before the dialog below reads its keys.
      messages = LanguageFactory.getRsBundle("MessagesGUI");
      String installpath = getConfInstallPath();

      String viewpath = viewPath;
      String destpath = initAppDir;

      applicationID = eSignaConst.APPID;

      // version is null when the system property is absent, and the null check then keeps snapshot
      // false.
      if (version != null && version.endsWith("SNAPSHOT")) {
        snapshot = true;
      }

      // se inicializan las variables de ruta
      boolean isUpdated = false;

      File installConfigFile = new File(installpath);
      File installResourcesFile = new File(resourcesInstallPath);
      File modulesInstallDir = new File(modulesInstallPath);

      // The viewer folder is created whether or not multiuser is set.
      File viewDir = new File(viewpath);
      if (!viewDir.exists()) {
        FileToolbox.createDir(viewpath);
      }
      if (multiuser) {

        String configpath = confPath;
        File configDir = new File(configpath);
        File resourcesDir = new File(resourcesPath);
        File modulesDir = new File(modulesPath);

        File logFilePath = new File(logPath);

        // isUpdated is true only when the user conf folder already exists and the install conf
        // folder is at least as new. Example: install conf modified at 10:00 and user conf at
        // 09:00 gives compareTo >= 0, so true; a missing install folder reports lastModified 0 and
        // so gives false unless the user folder also reports 0.
        if (configDir.exists()) {
          Date configDirDate = new Date(configDir.lastModified());
          Date installDate = new Date(new File(confInstallPath).lastModified());
          isUpdated = (installDate.compareTo(configDirDate) >= 0);
        }

        //se copian los config de instalacion solo si fecha de carpeta conf de instalacion es mayor o igual a carpeta
        //conf de usuario.
        if (isUpdated) {

          if (!configDir.exists()) {
            File cfile = new File(destpath);
            if (cfile.exists()) {
              FileToolbox.deleteDir(cfile);
            }
            copyDirectory(installConfigFile, configDir);
          }

          // posible ejecucion en SO Windows
          if (iswindows && applyOsLookAndFeel)
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

          // proceso especial para actualizar config
          if (askUpdateConfig) {
            // OK keeps the user's conf and only patches it; Cancel replaces it with a fresh copy
            // of the install conf.
            int resp = JOptionPane.showConfirmDialog(null,
                messages.getString("initconfig.oldinstalldetection"),
                messages.getString("initconfig.title").concat(" ").concat(eSignaConst.MARCA).concat(" ").concat(eSignaConst.PNAME),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE);
            if (resp == JOptionPane.OK_OPTION) {
              // Stamping the user conf folder with the current time makes it newer than the
              // install conf, so the next start takes the not-updated branch and does not ask
              // again unless the install conf changes.
              configDir.setLastModified((new Date()).getTime());
              // Runs after the stamp and writes to appPropertiesPath, which still points at the
              // per-user file here.
              updateProperties();
            } else {
              // Deleting first drops files that exist only in the user copy, since copyDirectory
              // only adds and overwrites.
              FileToolbox.deleteDir(configDir);
              copyDirectory(installConfigFile, configDir);
            }
            // creamos carpetas de log y de resources
            if (!logFilePath.exists()) {
              logFilePath.mkdirs();
            }
            // An existing user resources folder is deleted and replaced, and a missing one is
            // copied for the first time; nothing happens when there are no installed resources.
            if (installResourcesFile.exists() && resourcesDir.exists()) {
              log.debug("Encontrado carpeta de recursos" + resourcesDir.getAbsolutePath() + "en directorio de trabajo : "
                  + resourcesDir.getParent());
              boolean deleted = FileToolbox.deleteDir(resourcesDir);
              log.debug("borramos carpeta recursos " + resourcesDir.getAbsolutePath() + "con resultado : " + deleted);
              copyDirectory(installResourcesFile, resourcesDir);
            } else if (installResourcesFile.exists() && !resourcesDir.exists()) {//copiamos primera vez la carpeta de recursos
              log.debug("copiamos directorio de recursos : " + installResourcesFile.getAbsolutePath()
                  + " a directorio de trabajo : " + resourcesDir.getAbsolutePath());
              copyDirectory(installResourcesFile, resourcesDir);
            }

            if (modulesInstallDir.exists() && modulesDir.exists()) {
              log.debug("Encontrado carpeta de modules" + modulesInstallDir.getAbsolutePath() + "en directorio de trabajo : "
                  + modulesDir.getParent());
              boolean deleted = FileToolbox.deleteDir(modulesDir);
              log.debug("borramos carpeta modules " + modulesDir.getAbsolutePath() + "con resultado : " + deleted);
              copyDirectory(modulesInstallDir, modulesDir);
            } else {
              // Also reached when the install modules folder is missing; copyDirectory then does
              // nothing, because the source is neither a directory nor an existing file.
              log.debug("copiamos directorio de modulos : " + modulesInstallDir.getAbsolutePath()
                  + " a directorio de trabajo : " + modulesDir.getAbsolutePath());
              copyDirectory(modulesInstallDir, modulesDir);
            }
          } else {
            // Without the dialog an updated install always wins: the user conf, resources and
            // modules are each replaced as a whole.
            FileToolbox.deleteDir(configDir);
            copyDirectory(installConfigFile, configDir);

            // creamos carpetas de log y de resources
            if (!logFilePath.exists()) {
              logFilePath.mkdirs();
            }
            if (installResourcesFile.exists()) {
              if (resourcesDir.exists()) {
                log.debug("Encontrado carpeta de recursos" + resourcesDir.getAbsolutePath() + "en directorio de trabajo : "
                    + resourcesDir.getParent());
                boolean deleted = FileToolbox.deleteDir(resourcesDir);
                log.debug("borramos carpeta recursos " + resourcesDir.getAbsolutePath() + "con resultado : " + deleted);
              }
              log.debug("copiamos directorio de recursos : " + installResourcesFile.getAbsolutePath()
                  + " a directorio de trabajo : " + resourcesDir.getAbsolutePath());
              copyDirectory(installResourcesFile, resourcesDir);
            }
            if (modulesInstallDir.exists()) {
              if (modulesDir.exists()) {
                log.debug("Encontrado carpeta de modules" + modulesInstallDir.getAbsolutePath() + "en directorio de trabajo : "
                    + modulesDir.getParent());
                boolean deleted = FileToolbox.deleteDir(modulesDir);
                log.debug("borramos carpeta modules " + modulesDir.getAbsolutePath() + "con resultado : " + deleted);
              }
              copyDirectory(modulesInstallDir, modulesDir);
            }
          }
        } else {

          //Si la carpeta conf de usuario no existe, se copian los config de instalacion
          //de lo contrario no se copia nada.
          if (!configDir.exists()) {
            // A missing user conf means a first run or a removed conf, so the whole per-user
            // product tree is deleted to start clean.
            File cfile = new File(destpath);
            if (cfile.exists()) {
              FileToolbox.deleteDir(cfile);
            }
            copyDirectory(installConfigFile, configDir);
            // Needed because deleting destpath above also removed the viewer folder created
            // earlier in this method.
            if (!viewDir.exists()) {
              FileToolbox.createDir(viewpath);
            }

            // creamos carpetas de log y de resources
            if (!logFilePath.exists()) {
              logFilePath.mkdirs();
            }
            //significa que existe la carpeta de recursos de instalacion , procedemos a copiar al directorio de trabajo.
            if (installResourcesFile.exists() && !resourcesDir.exists()) {
              log.debug("copiamos directorio de recursos : " + installResourcesFile.getAbsolutePath()
                  + " a directorio de trabajo : " + resourcesDir.getAbsolutePath());
              copyDirectory(installResourcesFile, resourcesDir);
            }
            // Modules, like resources, are copied only when the user copy is absent, so existing
            // user modules are kept.
            if (modulesInstallDir.exists() && !modulesDir.exists()) {
              log.debug("copiamos directorio de modulos : " + modulesInstallDir.getAbsolutePath()
                  + " a directorio de trabajo : " + modulesDir.getAbsolutePath());
              copyDirectory(modulesInstallDir, modulesDir);
            }
          } else {

            //aqui se copia siempre la primera vez
            if (installResourcesFile.exists() && !resourcesDir.exists()) {
              log.debug("copiamos directorio de recursos : " + installResourcesFile.getAbsolutePath()
                  + " a directorio de trabajo : " + resourcesDir.getAbsolutePath());
              copyDirectory(installResourcesFile, resourcesDir);
            }
            if (modulesInstallDir.exists() && !modulesDir.exists()) {
              log.debug("copiamos directorio de modulos : " + modulesInstallDir.getAbsolutePath()
                  + " a directorio de trabajo : " + modulesDir.getAbsolutePath());
              copyDirectory(modulesInstallDir, modulesDir);
            }
          }

        }
      }
      else {//Aqui configuramos a traves de la carpeta de instalacion
        // Only the conf and property-file paths move to the install folder; the log, tmp, viewer,
        // resources and modules paths keep their per-user values.
        confPath = confInstallPath;
        appPropertiesPath = confPath.concat(File.separator).concat(APP_PROPERTIES);
        signaPropertiesPath = confPath.concat(File.separator).concat(SIGNA_PROPERTIES);
        distributorPath = confPath.concat(File.separator).concat(DISTRIBUTOR_PROPERTIES);
      }

      // Uses confPath, so it reads the per-user file in multi-user mode and the install file
      // otherwise.
      if (initProductConfig)
        ProductProperties.initialize(confPath.concat(File.separator).concat(APP_PROPERTIES));

      tslTrustMechanism = checkTSLMechanism();

    } catch (Exception Ex) {
      log.errorWithTrace("Error al inicializar configuracion de producto.", Ex);
    }
  }

  /**
   * Recursively copies srcPath into dstPath, creating missing folders and overwriting files of the
   * same name; files already in dstPath that the source lacks are left in place. A source that
   * does not exist is skipped without error.
   */
  public static void copyDirectory(File srcPath, File dstPath) throws IOException {
    if (srcPath.isDirectory()) {
      if (!dstPath.exists()) {
        dstPath.mkdirs();
      }
      // Entries are bare names, so each child is rebuilt under both parents; for example
      // src/a/b.txt goes to dst/a/b.txt.
      String[] files = srcPath.list();
      for (int i = 0; i < files.length; i++) {
        copyDirectory(new File(srcPath, files[i]), new File(dstPath, files[i]));
      }
    } else {
      if (srcPath.exists()) {
        InputStream in = new FileInputStream(srcPath);
        try {
          OutputStream out = new FileOutputStream(dstPath);
          try {
            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
              out.write(buf, 0, len);
            }
          } finally {
            // The nested finally blocks close the output before the input, and they still close
            // the input if opening the output fails.
            out.close();
          }
        } finally {
          in.close();
        }
      }
    }
  } // copyDirectory

  /**
   * Rutina para mover los log existentes
   */
  public static void initLogFile() {
    // Moves log files left in the install log folder into the per-user log folder.
    try {
      String installpath = logInstallPath;
      String logpath = logPath;

      if ((new File(installpath)).exists()) {
        // File.delete removes a directory only when it is empty, so the install log folder goes
        // only if the move emptied it; the result is not checked.
        FileToolbox.moveR(installpath, logpath);

        (new File(installpath)).delete();
      }
    } catch (Exception Ex) {
      // Failures are printed to standard error rather than the class logger and never reach the
      // caller.
      Ex.printStackTrace();
    }
  }

  public static String getAppPropertiesPath() {
    return appPropertiesPath;
  }

  /**
   * Determina la ruta del directorio desde donde se ejecuta la aplicacion.
   *
   * @return Ruta donde se ejecuta la aplicacion
   */
  public static String getExecPath() {
    // A launcher-supplied exepath property takes priority; otherwise the working directory is
    // used.
    String path = System.getProperty("exepath");
    if (path == null) {
      path = System.getProperty("user.dir");
    }
    return path;
  } // getExecPath

  /**
   * Loads the app properties file, sets verifyCRL to "true" and writes the whole file back with a
   * "Configured" header. Properties.store writes keys in no fixed order and does not keep the
   * comments of the original file.
   */
  private static void updateProperties() {
    Properties sprop = null;
    FileInputStream fin = null;
    FileOutputStream fout = null;
    try {
      // A missing file throws here; the catch prints the exception and the file is left untouched.
      fin = new FileInputStream(appPropertiesPath);
      sprop = new Properties();
      sprop.load(fin);

      sprop.put(PROP_VCRL, "true");

      // Opening the output truncates the file, which does no harm because load has already read it
      // in full; the input stays open until after store.
      fout = new FileOutputStream(appPropertiesPath);
      sprop.store(fout, "Configured");

      fin.close();
      fout.close();
      fin = null;
      fout = null;
      sprop = null;
    } catch (Exception Ex) {
      Ex.printStackTrace();
      // On failure both streams are closed quietly; the null assignments in catch and finally only
      // clear local variables.
      closeQuietly(fin);
      closeQuietly(fout);
      fin = null;
      fout = null;
      sprop = null;
    } finally {
      fin = null;
      fout = null;
      sprop = null;
    }

  }

  /**
   * A null argument is ignored and a failing close is printed, never rethrown, so the cleanup of
   * the other stream still runs.
   */
  private static void closeQuietly(Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * With false nothing changes. With true the home path comes from the USERPROFILE environment
   * variable; if that is unset, homePath is null and the next concat throws a NullPointerException
   * to the caller.
   */
  public static void setHomePath(boolean isUserProfile) {
    if (isUserProfile) {
      homePath = System.getenv("USERPROFILE");
      userProfile = isUserProfile;
      // The init, conf, viewer, tmp, log, resources, modules and property-file paths are rebuilt
      // here. The uninstall and issue report paths keep their values from class load. This
      // must run before initConfFile to affect it.
      initAppDir = homePath.concat(File.separator).concat(MARCA).concat(File.separator)
          .concat(System.getProperty("pname").toLowerCase());
      confPath = homePath.concat(File.separator).concat(MARCA).concat(File.separator).concat(System.getProperty("pname").toLowerCase())
          .concat(File.separator).concat(CONFIG_DIR);
      viewPath = homePath.concat(File.separator).concat(MARCA).concat(File.separator).concat(System.getProperty("pname").toLowerCase())
          .concat(File.separator).concat(VIEW_TEMP);
      tmpPath = homePath.concat(File.separator).concat(MARCA).concat(File.separator).concat(System.getProperty("pname").toLowerCase())
          .concat(File.separator).concat(TMP_DIR);
      logPath = homePath.concat(File.separator).concat(MARCA).concat(File.separator).concat(System.getProperty("pname").toLowerCase())
          .concat(File.separator).concat(LOG_DIR);
      // resourcesPath and modulesPath are built from the new initAppDir, so they stay inside the
      // same tree.
      resourcesPath = initAppDir.concat(File.separator).concat(RESOURCES_DIR);
      modulesPath = initAppDir.concat(File.separator).concat(MODULES_DIR);
      appPropertiesPath = confPath.concat(File.separator).concat(APP_PROPERTIES);
      signaPropertiesPath = confPath.concat(File.separator).concat(SIGNA_PROPERTIES);
      distributorPath = confPath.concat(File.separator).concat(DISTRIBUTOR_PROPERTIES);
    }
  }

  /**
   * Determina el sistema operativo.
   */
  private static void checkOS() {

    try {
      // An OS name containing "mac" is treated as macOS. Any other OS name without "linux" is
      // treated as Windows, and the Windows look and feel may then be applied.
      if ((System.getProperty("os.name") != null) && (System.getProperty("os.name").toLowerCase().indexOf(LINUX_OS) != -1)) {
        os = LINUX_OS;
        islinux = true;
        iswindows = false;
      } else if ((System.getProperty("os.name") != null) && (System.getProperty("os.name").toLowerCase().indexOf(MAC_OS) != -1)) {
        os = MAC_OS;
        islinux = false;
        iswindows = false;
      } else {
        os = WINDOWS_OS;
        islinux = false;
        iswindows = true;
      }
    } catch (Exception Ex) {
      Ex.printStackTrace();
    }

  }

  /**
   * False until checkOS has run from initConfFile.
   */
  public static boolean isLinux() {
    return islinux;
  }

  public static boolean isWindows() {
    return iswindows;
  }

  /**
   * True only after initConfFile has seen a version ending in "SNAPSHOT".
   */
  public static boolean isSnapshot() {
    return snapshot;
  }

  /**
   * Check TSL Trust Mechanism
   *
   * @return boolean useTSl
   */
  private static boolean checkTSLMechanism() throws SignatureException, Exception {

    // Returns true only when trustmechanism is "tsl", both paths are set, TSL generation reports
    // no verification error and the key store has been updated. A missing jkstslpath and any
    // exception end in a SignatureException; every other outcome returns false.
    String tslConfigPath = null;
    String tsljksPath = null;

    File tslConfigFilePath = null;
    File tsljksFilePath = null;

    String execPath = null;
    boolean enabled = false;
    TSLManager manager = null;
    List<TSLGenerationResult> verificationList;
    String trustMechanism = null;

    try {
      //Get propertie trustmechanism
      trustMechanism = PropertiesManager.getProperty(TRUSTCONFIG_PROPERTIES, "trustmechanism", null, false);
      if (trustMechanism != null) {
        // The comparison is case-sensitive, so "TSL" counts as no TSL mechanism.
        if (trustMechanism.equals("tsl")) {
          //Get configuration tsl path property and jkstsl path property
          tslConfigPath = PropertiesManager.getProperty(TRUSTCONFIG_PROPERTIES, "trustconfigpath", null, false);
          tsljksPath = PropertiesManager.getProperty(TRUSTCONFIG_PROPERTIES, "jkstslpath", null, false);
          //Get execution path
          execPath = System.getProperty("user.dir");
          if (tslConfigPath != null) {
            // trustconfigpath names a folder, and a relative value is resolved against user.dir.
            // Example: "conf/tsl" becomes "<user.dir>/conf/tsl/tsl-config.xml".
            tslConfigPath = tslConfigPath + File.separator + TSL_CONFIG_FILE_NAME;
            tslConfigFilePath = new File(tslConfigPath);
            if (!tslConfigFilePath.isAbsolute()) {
              tslConfigPath = execPath + File.separator + tslConfigPath;
              tslConfigFilePath = new File(tslConfigPath);
            }
            // jkstslpath names the key store file itself and is resolved the same way when
            // relative.
            if (tsljksPath != null) {
              tsljksFilePath = new File(tsljksPath);
              if (!tsljksFilePath.isAbsolute()) {
                tsljksPath = execPath + File.separator + tsljksPath;
                tsljksFilePath = new File(tsljksPath);
              }
              manager = new TSLManager(tslConfigFilePath.getAbsolutePath(), tsljksFilePath.getAbsolutePath());
              // Any result whose code equals the verification error code marks the whole set
              // invalid and stops the scan.
              verificationList = manager.generateTSLs();
              boolean isvalid = true;
              for (int i = 0; i < verificationList.size(); i++)
                if (verificationList.get(i).getMessageCode() == TSLGenerationResult.TSL_GENERATION_ERROR_VERIFICATION_CODE) {
                  isvalid = false;
                  break;
                }
              if (isvalid) {
                // The key store is updated only after every result passed; the assignment then
                // returns true.
                manager.updateJKSFromTSLConfig();
                return enabled=true;
              }else
                log.error(SignatureException.SIGNATURE_TSL_VERIFICATION_ERROR);
              } else
                throw new SignatureException(SignatureException.SIGNATURE_TSL_GENERAL_CHECK_ERROR);
            }
          else
            log.error(SignatureException.SIGNATURE_TSL_GENERAL_CHECK_ERROR);
        }
      }
    }catch (TSLException tex) {
      throw new SignatureException(SignatureException.SIGNATURE_TSL_GENERAL_CHECK_ERROR, tex);
    }catch (Exception ex) {
      // This also catches the SignatureException thrown above for a missing jkstslpath and
      // rethrows it wrapped, with the same code.
      throw new SignatureException(SignatureException.SIGNATURE_TSL_GENERAL_CHECK_ERROR, ex);
    }
    // Reached with false when trustmechanism is absent or not "tsl", when trustconfigpath is
    // missing, or when verification failed.
    return enabled;
  }

  /**
   * Reflects the last initConfFile run and is false before it.
   */
  public static boolean isTslTrustMechanism(){
    return tslTrustMechanism;
  }

  public static String getModulesPath(){
    return modulesPath;
  }

  public static String getIssueReportPath(){
    return issueReportPath;
  }
}
