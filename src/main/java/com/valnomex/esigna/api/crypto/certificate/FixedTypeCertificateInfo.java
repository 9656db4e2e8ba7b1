package com.valnomex.esigna.api.crypto.certificate;

/**
 * Keeps the base behaviour except for two getters. The CIF is the company code, and the type is
 * whatever the constructor received.
 */
public final class FixedTypeCertificateInfo extends CertificateInfo {

   private String certificateType;

   /**
    * Constructs a new instance of this class by giving a Certificate, so the
    * method to retrieve values will work only with such a Certificate.
    *
    * @param cert the certificate for the information to be retrieved.
    * @param certificateType the type returned by getType.
    */
   public FixedTypeCertificateInfo(com.valnomex.esigna.crypto.cert.CertificateInfo cert, String certificateType)
   {
      super(cert);
      this.certificateType = certificateType;
   }

   @Override
   public final String getCif() {
      // There is no serial-number parsing here and no alternative-name fallback as in the base
      // class.
      return certificate.getCompanyCode();
   }

   @Override
   public final String getType() {
      return this.certificateType;
   }
}
