/*
 * Read-only view of one signature's signer: identity strings, raw signature bytes, the X509
 * certificate and an integer signature level.
 */
package com.valnomex.esigna.api.crypto.verify;

import java.security.cert.X509Certificate;

public interface CertificateSource
{
  public abstract String getCommonName();

  public abstract String getOrganization();

  public abstract String getDepartment();

  public abstract String getEmail();

  public abstract byte[] getSignatureBytes();

  public abstract X509Certificate getCertificate();

  public abstract int getSignatureLevel();

}
