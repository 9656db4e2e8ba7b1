package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Base view over a wrapped certificate. Most getters return one certificate attribute. Full name,
 * CIF and NIF add parsing and fallbacks. Subclasses override these per certificate layout.
 */
public class CertificateInfo {

   // The Certificate.
   protected com.valnomex.esigna.crypto.cert.CertificateInfo certificate;
   private static final EsignaLogger log = EsignaLogger.getLogger2(CertificateInfo.class.getName());

   /**
    * Constructs a new instance of this class by giving a Certificate, so the
    * method to retrieve values will work only with such a Certificate.
    *
    * @param crt the certificate for the information to be retrieved.
    */
   public CertificateInfo(com.valnomex.esigna.crypto.cert.CertificateInfo crt)
   {
      this.certificate = crt;
   }

   /**
    * Get the full name of the certificate owner.
    *
    * @return the full name of the owner.
    */
   public String getFullName() {
      // When given name and surname are both empty the result is " ". It trims to "" and triggers
      // the common-name fallback.
      String fullName = certificate.getGivenName() + " " + certificate.getSurname();
      if (fullName.trim().equals("")) {
         // Sin nombre ni apellidos se devuelve el CommonName
         fullName = certificate.getCommonName();
      }
      return fullName;
   }

   /**
    * Get the owner surnames.
    *
    * @return the owner Surnames.
    */
   public String getSurnames() {
      return certificate.getSurname();
   }

   /**
    * Get the owner organization unit.
    *
    * @return the owner organization unit.
    */
   public String getOrganizationUnit() {
      return certificate.getOrganizationalUnit();
   }

   /**
    * Get the company information.
    *
    * @return the company name.
    */
   public String getCompanyName() {
      return certificate.getOrganization();
   }

   /**
    * Get the serial number obtained from the certificate.
    *
    * @return the serial number.
    */
   public String getSerialNumber() {
      return certificate.getCommonNameOrUnitValue();
   }

   /**
    * Gets the common name of the certificate.
    *
    * @return the Name obtained from the certificate.
    */
   public String getFallbackName() {
      return certificate.getCommonName();
   }

   /**
    * Gets the alternative id (Title) obtained from the certificate.
    *
    * @return the alternative id.
    */
   public String getAlternativeId() {
      return certificate.getTitle();
   }

   /**
    * Get the certificate CIF.
    *
    * @return The cif.
    */
   public String getCif() {
      String cif = null;
      try {
         cif = null;
         // The serial number attribute is split on "-". The CIF is the second part, with
         // everything up to its first ':' removed. Example: "X:111-Y:222" gives "222".
         String[] serialNumbers = certificate.getSerialNumberAttribute().split("-");
         if (serialNumbers.length > 1) {
            // A part without ':' is kept whole, since indexOf returns -1 and the substring starts
            // at 0.
            cif = serialNumbers[1].substring(serialNumbers[1].indexOf(':') + 1, serialNumbers[1].length());
         }
         // If there is only one part or the result is empty, the alternative name value is used
         // instead.
         if (cif == null || cif.isEmpty()) {
            cif = certificate.getAlternativeNameValue();
         }
      } catch (Exception ex) {
         // On failure the exception is logged. The method then returns null, or any value set
         // before the failure.
         log.error2("Error al recuperar el cif", ex);
      }
      return cif;

   }

   /**
    * Get the certificate NIF.
    *
    * @return The nif.
    */
   public String getNif() {
      String nif = null;
      try {
         // split always yields at least one element, so the first part is always examined.
         // Example: "X:111-Y:222" gives "111".
         String[] serialNumbers = certificate.getSerialNumberAttribute().split("-");
         if (serialNumbers.length > 0) {
            nif = serialNumbers[0].substring(serialNumbers[0].indexOf(':') + 1, serialNumbers[0].length());
         }
         // An empty first-part result, as from "X:", falls back to the whole attribute, "X:".
         if (nif == null || nif.isEmpty()) {
            nif = certificate.getSerialNumberAttribute();
         }
      } catch (Exception ex) {
         log.error2("Error al recuperar el nif", ex);
      }
      return nif;
   }

   /**
    * Gets the name (not to be confused with the SurName).
    *
    * @return The name.
    */
   public String getName2() {
      return certificate.getGivenName();
   }

   /**
    * Get the certificate type.
    *
    * @return The type.
    */
   public String getType() {
      // Depende del certificado
      return "desconocido";
   }

}
