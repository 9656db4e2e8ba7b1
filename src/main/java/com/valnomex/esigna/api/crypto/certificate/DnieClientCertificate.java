package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;

/**
 * Representar un certificado DNIE
 * 
 * 
 */
@SuppressWarnings("serial")
public class DnieClientCertificate extends GenericClientCertificate {

  private static final LogToolbox logger17 = LogToolbox.createLogInstance(DnieClientCertificate.class.getName());

  /**
   * @param filepath
   * @param certificate
   */
  public DnieClientCertificate(String filepath, X509Certificate certificate) {
    super(filepath, certificate);
  }

  /**
   * Retorna el nombre de pila del suscriptor en caso de que el certificado sea
   * de persona fisica
   * 
   * @return
   */
  @Override
  public String getSubscriberPhisicalPersonName() {
    // Subject name plus the surnames taken from the CN; if both are blank, the raw subject common
    // name is used instead.
    String subscriberName = this.getSubjectName() + " " + this.extractSurnamesFromCommonName();

    if (subscriberName.trim().equals("")) {
      subscriberName = this.getSubjectCommonName();
    }

    return subscriberName;
  }

  @Override
  public String getSubjectSurname() {
    return extractSurnamesFromCommonName();
  }

  /**
   * Obtener surnames desde CN
   * 
   * @return
   */
  private String extractSurnamesFromCommonName() {

    // Collects space-separated CN tokens up to the first one ending in a comma: "APELLIDO1
    // APELLIDO2, NOMBRE" gives "APELLIDO1 APELLIDO2". With no such token the whole CN returns with
    // a trailing space; a null CN gives "".
    String surnames = "";
    String[] data = null;

    try {
      String commonName = getSubjectCommonName();
      if (commonName != null) {
        data = commonName.split(" ");

        for (int i = 0; i < data.length; i++) {

          surnames = surnames.concat(data[i]).concat(" ");

          // Comprobar si es una coma para recortar apellidos
          if (data[i].endsWith(",")) {

            // Recortar lo recuperado hasta el momento hasta la primera
            // aparicion
            // de la coma
            int commaIndex = surnames.indexOf(',');
            // Cutting at the first comma also drops the trailing space just appended.
            surnames = surnames.substring(0, commaIndex);
            break;
          }
        }
      }
    } catch (Exception e) {
      logger17.errorWithTrace("", e);
    }
    return surnames;
  }
}
