/*
 * Gives static access to one shared SConfigProperties instance loaded from the file whose name is
 * held in a static field. The constructors load that file; the one-argument form also replaces the
 * name that later saves write to. Getters and setters map to fixed property keys and only change
 * memory until save writes the file and pushes the license path and id into GenClass. setLic also
 * copies the license file into a lib folder beside the executable. Load and save errors are
 * logged, not thrown.
 */
package com.valnomex.esigna.api.config;

import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.lcg.GenClass;

import java.io.File;

public class CoreProperties {
  // Fichero de configuración.
  protected static String fileName = "enc";

  // Propiedades de la configuración.
  static protected SConfigProperties cf = new SConfigProperties();

  // Log encapsulado.
  private static final LogToolbox log = LogToolbox.createLogInstance(CoreProperties.class
      .getName());

  // Carga la configuración por defecto.
  public CoreProperties() {
    try {
      // Se carga la configuración por defecto.
      cf.load(fileName);
    } catch (Exception ex) {
      log.errorWithTrace("[CoreProperties]Error cargando configuracion.", ex);
    }
  }

  // Carga una configuración específica.
  public CoreProperties(String f) {
    try {
      // Se carga la configuración indicada.
      fileName = f;
      cf.load(fileName);
    } catch (Exception ex) {
      log.errorWithTrace("[CoreProperties]Error cargando configuracion.", ex);
    }
  }

  // Guarda la configuración.
  public static boolean save() {
    int i = 0;
    boolean result = false;
    try {
      // Set to true first, so that any exception from saving or refreshing GenClass turns it back
      // to false.
      result = true;

      // Se guarda la configuración.
      cf.save(fileName, true);
      // Se vuelven a cargar los datos de licencia.
      GenClass.setS3(CoreProperties.getLic());
      GenClass.setIdLic(CoreProperties.getIdLic());
      GenClass.setEP(false);
    } catch (Exception ex) {
      result = false;
      log.errorWithTrace("[CoreProperties]Error guardando configuracion.", ex);
    }
    return result;
  }

  /***************** GETTERS *****************/
  public static String getP12(String licenciaActual) {
    String salida = "";
    // licenciaActual must not be null, since equals is called on it. For this one fixed license
    // value, the literal "INTERNO" is returned instead of the configured property.
    if (licenciaActual.equals("REVNTw==")) {
      salida = "INTERNO";
    } else {
      salida = cf.getProperty("p12");
    }
    return salida;
  }

  public static String getPassP12(String licenciaActual) {
    String salida = "";
    if (licenciaActual.equals("REVNTw==")) {
      salida = "INTERNO";
    } else {
      salida = cf.getProperty("p12Pass");
    }
    return salida;
  }

  public static String getSignFormat() {
    return cf.getProperty("signFormat");
  }

  public static String getXsl() {
    return cf.getProperty("XSL");
  }

  public static String getNum() {
    return cf.getProperty("numfacturas");
  }

  public static String getFingerAC() {
    return cf.getProperty("FingerAC");
  }

  public static String getFingerChamber() {
    return cf.getProperty("FingerChamber");
  }

  public static String getLic() {
    return cf.getProperty("license");
  }

  public static String getIdLic() {
    return cf.getProperty("idlic");
  }

  /**
   * Turns a relative prelic path into one under the executable folder, taken from the exepath
   * system property or else user.dir. For example, with user.dir "/opt/app/wrapper" and prelic
   * "lic.xml", the folder becomes "/opt/app" and the result is concatPath("/opt/app", "lic.xml").
   */
  public static String getPreLic() {
    String license = cf.getProperty("prelic");

    String exepath = System.getProperty("exepath");
    // A value that contains ':' (such as a drive letter) is treated as absolute and returned
    // unchanged, as is null.
    if (license != null && license.indexOf(':') == -1) {
      if (exepath == null) {
        exepath = System.getProperty("user.dir");
      }
      if (exepath != null) {
        // Si el executable está en una carpeta /WRAPPER hay que hacer el PATH hasta esa carpeta.
        if (exepath.toLowerCase().endsWith("wrapper")) {
          // The -1 also drops the separator just before "wrapper".
          exepath = exepath.substring(0, exepath.toLowerCase().lastIndexOf("wrapper") - 1);
        }
        license = FileToolbox.concatPath(exepath, license);
      }
    }

    return license;
  }

  public static String getISmtpServer() {
    return cf.getProperty("ismtpserver");
  }

  public static String getILicenseMail() {
    return cf.getProperty("licensemail");
  }

  public static String getRepType() {
    return cf.getProperty("rep.type");
  }

  public static String getP12inBytes() {
    return cf.getProperty("p12.bytes");
  }

  public static String getX509P11inBytes() {
    return cf.getProperty("p11.b64");
  }

  /***************** SETTERS *****************/
  public static void setP12(String p12) {
    cf.setProperty("p12", p12);
  }

  public static void setPassP12(String passP12) {
    cf.setProperty("p12Pass", passP12);
  }

  public static void setSignFormat(String signFormat) {
    cf.setProperty("signFormat", signFormat);
  }

  public static void setXsl(String xsl) {
    cf.setProperty("XSL", xsl);
  }

  public static void setNum(String num) {
    cf.setProperty("numfacturas", num);
  }

  public static void setFingerAC(String finger) {
    cf.setProperty("FingerAC", finger);
  }

  public static void setFingerChamber(String finger) {
    cf.setProperty("FingerChamber", finger);
  }

  /**
   * Copies the license into exepath/lib under its own file name. If the copy or the path building
   * fails, the original path is kept, and either path becomes both the GenClass license path and
   * the "license" property.
   */
  public static void setLic(String lic) {

    String licName = lic;
    String exepath = System.getProperty("exepath");

    try {
      if (exepath == null) {
        exepath = System.getProperty("user.dir");
      }

      if (exepath != null) {
        licName =
            FileToolbox.concatPath(exepath, "lib" + File.separator + FileToolbox.getFileName(lic));
        FileToolbox.copy(lic, licName);
      }
    } catch (Exception ex) {
      licName = lic;
    }
    // Se vuelven a cargar los datos de licencia.
    GenClass.setS3(licName);
    // This reads the idlic already in cf, so setIdLic must come before setLic for a new id to
    // reach GenClass.
    GenClass.setIdLic(CoreProperties.getIdLic());
    GenClass.setEP(false);

    cf.setProperty("license", licName);
  }

  public static void setIdLic(String idlic) {
    cf.setProperty("idlic", idlic);
  }

  public static void setPreLic(String prelic) {

  }

  public static void setISmtpServer(String ismtpserver) {
    cf.setProperty("ismtpserver", ismtpserver);
  }

  public static void setILicenseMail(String licensemail) {
    cf.setProperty("licensemail", licensemail);
  }

  public static void setRepType(String repType) {
    cf.setProperty("rep.type", repType);
  }

  public static void setP12inBytes(String p12S) {
    cf.setProperty("p12.bytes", p12S);
  }

  public static void setX509P11inBytes(String p11B64) {
    cf.setProperty("p11.b64", p11B64);
  }
}
