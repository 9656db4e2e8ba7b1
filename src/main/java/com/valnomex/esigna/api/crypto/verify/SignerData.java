/*
 * Holds the signer's identity strings and the Base64 text of the signer's certificate, all
 * starting as "" so unfilled values read as empty rather than null.
 * CertificateWrapper.fillUserIdObject fills them through the setters, and SignatureInfo, which
 * extends this class in the same package, reads some of them directly.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.util.DateUtils;
import com.valnomex.esigna.api.util.EsignaLogger;

import java.io.Serializable;
import java.util.Date;

public class SignerData implements Serializable
{
  /**
   * These six fields are package-private so SignatureInfo can read signerOrganization,
   * signerDepartment and encodedCertificate without getters.
   */
  String signerName    = "";
  String signerEmail   = "";
  String signerOrganization = "";
  String signerDepartment = "";
  String signerSerial   = "";
  /**
   * Holds the Base64 text of the certificate's DER encoding once fillUserIdObject succeeds, and ""
   * until then.
   */
  String encodedCertificate = "";

  private String signerRole = "";

  private String signatureFormat = "";
  
  static
  {
    EsignaLogger.getLogger2( SignerData.class.getName() );
  }

  public SignerData()
  {
    DateUtils.formatDate( new Date(), DateUtils.isoDateTimeFormat );
  }

  public final String getSignerName()
  {
    return this.signerName;
  }

  public final String getSignerEmail()
  {
    return this.signerEmail;
  }

  public final String getSignerSerial()
  {
    return this.signerSerial;
  }

  public final String getSignerRole()
  {
    return this.signerRole;
  }

  public final void setTimestampUrl( String _timestampUrl ) {}

  public final void setSignatureFormat( String _signatureFormat )
  {
    this.signatureFormat = _signatureFormat;
  }

  /**
   * The format of the signature (PKCS7, XADES, PDF, PADES...), shown by the signatures panel.
   */
  public final String getSignatureFormat()
  {
    return this.signatureFormat;
  }

  /**
   * Setters store whatever they receive, null included, so the "" defaults hold only until a
   * setter runs.
   */
  public final void setSignerName( String _signerName )
  {
    this.signerName = _signerName;
  }

  public final void setSigningPolicy( String _signingPolicy ) {}

  public final void setVerifierUrl( String _verifierUrl ) {}

  public final void setSignerEmail( String _signerEmail )
  {
    this.signerEmail = _signerEmail;
  }

  public final void setSignerSerial( String _signerSerial )
  {
    this.signerSerial = _signerSerial;
  }

  public final void setSignerOrganization( String _signerOrganization )
  {
    this.signerOrganization = _signerOrganization;
  }

  public final void setSignerDepartment( String _signerDepartment )
  {
    this.signerDepartment = _signerDepartment;
  }

  public final void setSignerRole( String _signerRole )
  {
    this.signerRole = _signerRole;
  }

  public final void setEncodedCertificate( String _encodedCertificate )
  {
    // Nothing is checked here; a value that is not a certificate only shows up when SignatureInfo
    // parses it.
    this.encodedCertificate = _encodedCertificate;
  }

  public final void setSigningTime( Date _signingTime )
  {
    DateUtils.formatDate( _signingTime, DateUtils.isoDateTimeFormat );
  }

  public final void setArchiveUrl( String _archiveUrl ) {}
}
