/*
 * Subject view of a certificate whose CIF and NIF both return the certificate's alternative-name
 * value and whose type is a fixed identifier string; remaining getters are inherited.
 */
package com.valnomex.esigna.api.crypto.certificate;


final public class ElectronicInvoiceSubject extends CertificateInfo {

  public ElectronicInvoiceSubject(com.valnomex.esigna.crypto.cert.CertificateInfo certificateData) {
    super(certificateData);
  }

  @Override
  public final String getCif() {
    return this.certificate.getAlternativeNameValue();
  }

  @Override
  public final String getNif() {
    return this.certificate.getAlternativeNameValue();
  }

  @Override
  public final String getType() {
    return "cam_factura_electronica";
  }
}
