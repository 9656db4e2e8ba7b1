/*
 * Profile whose type tag is the label given at construction and whose CIF is read from the
 * certificate's postal code field.
 */
package com.valnomex.esigna.api.crypto.certificate;

/**
 * Profile identified by a fixed type label.
 */
public final class LabeledProfile extends CertificateInfo {
  private String profileName; // The label for the profile type.

  public LabeledProfile(com.valnomex.esigna.crypto.cert.CertificateInfo certificate, String label) {
    super(certificate);
    profileName = label;
  }


  /* ===========================================================================================================
   * INHERITED
   * ===========================================================================================================
   */

  @Override
  public final String getCif() {
    return certificate.getPostalCode();
  }
  
  @Override
  public final String getType() {
    return profileName;
  }
}
