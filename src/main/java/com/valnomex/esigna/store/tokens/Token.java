/*
 * Read-only view of a token entry, exposing its private key, certificate, chain, CRLs, alias and
 * expiration date.
 */
package com.valnomex.esigna.store.tokens;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

public interface Token {

  public PrivateKey getPrivateKey();

  public X509Certificate getCertificate();

  public Vector getCertificateChain();

  public Vector getCrls();

  public String getAlias();

  public Date getExpirationDate();
}
