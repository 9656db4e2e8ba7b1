/*
 * Exposes a certificate's standard subject fields and a caller-chosen type. It also splits the
 * subject serial number attribute into a NIF and a CIF. It mirrors the base class, but without its
 * try blocks or its CIF fallback.
 */
package com.valnomex.esigna.api.crypto.certificate;

public final class NifCifCertificateInfo extends CertificateInfo {

   private String certificateType;

   /**
    * Constructs a new instance of this class by giving a Certificate, so the
    * method to retrieve values will work only with such a Certificate.
    *
    * @param cert the certificate for the information to be retrieved.
    * @param certificateType the type returned by getType.
    */
   public NifCifCertificateInfo(com.valnomex.esigna.crypto.cert.CertificateInfo cert, String certificateType)
   {
      super(cert);
      this.certificateType = certificateType;
   }

   @Override
   public final String getFullName() {
      // Example: given name "" and surname "" give " ", which trims to "" and switches to the
      // common name.
      String fullName = certificate.getGivenName() + " " + certificate.getSurname();
      if (fullName.trim().equals("")) {
         fullName = certificate.getCommonName();
      }
      return fullName;
   }

   @Override
   public final String getName2() {
      return certificate.getGivenName();
   }

   @Override
   public final String getSurnames() {
      return certificate.getSurname();
   }

   @Override
   public final String getOrganizationUnit() {
      return certificate.getOrganizationalUnit();
   }

   @Override
   public final String getCompanyName() {
      return certificate.getOrganization();
   }

   @Override
   public final String getSerialNumber() {
      return certificate.getCommonNameOrUnitValue();
   }

   @Override
   public final String getAlternativeId() {
      return certificate.getTitle();
   }

   @Override
   public final String getFallbackName() {
      return certificate.getCommonName();
   }

   @Override
   public final String getCif() {
      String cif = null;
      // Example: "A:111-B:222" splits into two parts, and the text after the first ':' of the
      // second part, "222", is the CIF. With one part the result stays null. A null attribute
      // throws NullPointerException to the caller.
      String[] serialNumbers = certificate.getSerialNumberAttribute().split("-");
      if (serialNumbers.length > 1) {
         cif = serialNumbers[1].substring(serialNumbers[1].indexOf(':') + 1, serialNumbers[1].length());
      }
      return cif;
   }

   @Override
   public final String getNif() {
      String nif = null;
      String[] serialNumbers = certificate.getSerialNumberAttribute().split("-");
      if (serialNumbers.length > 0) {
         // For "A:111-B:222" this gives "111". A part without ':' is kept whole, because indexOf
         // returns -1 and the substring starts at 0.
         nif = serialNumbers[0].substring(serialNumbers[0].indexOf(':') + 1, serialNumbers[0].length());
      }
      return nif;
   }

   @Override
   public final String getType() {
      return this.certificateType;
   }
}
