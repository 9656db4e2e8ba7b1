package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Names come from the given name and surname attributes rather than from an extension. NIF and CIF
 * come from the base class's serial-number parsing.
 */
public class FnmtPhysicalIssuerInfo extends CertificateInfo {

   // Logger
   private static final EsignaLogger log = EsignaLogger.getLogger2(FnmtPhysicalIssuerInfo.class.getName());

   /**
    * Constructs a new instance of this class by giving a Certificate, so the
    * method to retrieve values will work only with such a Certificate.
    *
    * @param cert the certificate for the information to be retrieved.
    */
   public FnmtPhysicalIssuerInfo(com.valnomex.esigna.crypto.cert.CertificateInfo cert)
   {
      super(cert);
   }

   @Override
   public final String getCompanyName() {
      // No procede para personas físicas.
      return "";
   }

   @Override
   public final String getFullName() {
      String fullName = null;

      try
      {

         // Obtenemos nombre y apellidos en el formato <nombre><espacio><apellidos>
         fullName = getName2() + " " + getSurnames();
      }
      catch (Exception ex)
      {
         log.error2("Error al recuperar el nombre del emisor", ex);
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
      // No procede en física
      return "";
   }

   @Override
   public final String getSerialNumber() {
      return certificate.getCommonNameOrUnitValue();
   }

   @Override
   public final String getType() {
      // This is the same type string as FnmtPhysicalPersonInfo.
      return "fnmt_persona_fisica";
   }

}
