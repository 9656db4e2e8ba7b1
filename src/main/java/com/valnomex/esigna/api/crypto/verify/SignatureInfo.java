/*
 * Data holder for the verification result of one signature: SignerData supplies the signer strings
 * and the encoded certificate, which CertificateWrapper.fillUserIdObject fills, and this class
 * adds placement, algorithm, policy and descriptive values that getSignatureInfo sets. Its getters
 * and setters store and return references unchanged, so arrays, maps and dates stay shared with
 * whoever passed them in. The certificate is not kept as an object: getCertificate, getIssuerName
 * and getCertificateSerial each parse it again, on every call, from the encodedCertificate text
 * inherited from SignerData.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.crypto.certificate.CertificateChecker;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.crypto.cert.CertificateInfo;
import com.valnomex.esigna.crypto.cert.RevocationTable;
import com.valnomex.esigna.crypto.engine.SignedData2;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class SignatureInfo extends SignerData implements CertificateSource
{
  private ArrayList attributes;
  /**
   * Assigned only by setSigningDate; getSignatureInfo passes the wrapper's signing date to it.
   */
  private Date signingDate;
  private Map properties;  
  
  private String[] keyUsages;
  private String timestampToken;
  private String signatureAlgorithm;
  private String hashAlgorithm;
  private String encryptionAlgorithm;  

  /**
   * getSignatureInfo fills all five placement values; with the wrapper's default fields each one
   * is 2.
   */
  private int signatureX;
  private int signatureY;
  private int signatureWidth;
  private int signatureHeight;
  private int signaturePage;

  private String commonName;


  private String organization;
  private String department;
  /**
   * Starts as "" while the other strings start null, so getEmail on an unfilled object returns "".
   */
  private String email = "";

  private byte[] signatureBytes;

  /**
   * getSignatureInfo does not set this, so it stays null unless setValidityDates is called.
   */
  private Date[] validityDates;

  private String policy;
  private String role;
  private boolean timestamped;
  private String location;
  private String signatureReason;  

  private RevocationTable signaturePolicy;
  private int signatureLevel;

  /**
   * getSignatureInfo does not set this, so a freshly built SignatureInfo reports false until
   * setVerified(true) runs.
   */
  private boolean verified = false;


  /**
   * getUserSerial, getUserName and getUserEmail return the inherited SignerData values as
   * fillUserIdObject stored them.
   */
  public final String getUserSerial()
  {
    return getSignerSerial();
  }

  public final String getUserName()
  {
    return getSignerName();
  }

  public final String getUserOrganization()
  {
    // SignerData has no getters for signerOrganization and signerDepartment, so these two methods
    // read the package-private fields directly.
    return this.signerOrganization;
  }

  public final String getUserDepartment()
  {
    return this.signerDepartment;
  }

  public final Date getSigningDate()
  {
    return this.signingDate;
  }

  public final String getUserEmail()
  {
    return getSignerEmail();
  }

  public final int getSignatureX()
  {
    return this.signatureX;
  }

  public final int getSignatureY()
  {
    return this.signatureY;
  }

  public final int getSignatureWidth()
  {
    return this.signatureWidth;
  }

  public final int getSignatureHeight()
  {
    return this.signatureHeight;
  }

  public final int getSignaturePage()
  {
    return this.signaturePage;
  }

  public final String getCommonName()
  {
    return this.commonName;
  }

  public final String getOrganization()
  {
    return this.organization;
  }

  public final String getDepartment()
  {
    return this.department;
  }

  public final String getEmail()
  {
    return this.email;
  }

  public final byte[] getSignatureBytes()
  {
    return this.signatureBytes;
  }

  public final X509Certificate getCertificate()
  {
    // Takes the bytes of encodedCertificate in the platform default charset and hands them to
    // CertificateChecker.readCertificate. Before fillUserIdObject has stored the certificate, the
    // text is the "" default.
    return CertificateChecker.readCertificate(new ByteArrayInputStream(this.encodedCertificate.getBytes()));
  }

  public final Date[] getValidityDates()
  {
    return this.validityDates;
  }

  /**
   * getSignatureInfo does not set attributes, so this returns null unless setAttributes is called.
   */
  public final ArrayList getAttributes()
  {
    return this.attributes;
  }

  public final String getPolicy()
  {
    return this.policy;
  }

  public final String getRole()
  {
    return this.role;
  }

  public final boolean isTimestamped()
  {
    return this.timestamped;
  }

  public final String getLocation()
  {
    return this.location;
  }

  public final String getSignatureReason()
  {
    return this.signatureReason;
  }

  public final RevocationTable getSignaturePolicy()
  {
    return this.signaturePolicy;
  }

  @Override
  public final int getSignatureLevel()
  {
    // Final override of CertificateSource, returning the level copied from the wrapper.
    return this.signatureLevel;
  }

  public final void setSignatureX( int _signatureX )
  {
    this.signatureX = _signatureX;
  }

  public final void setSignatureY( int _signatureY )
  {
    this.signatureY = _signatureY;
  }

  public final void setSignatureWidth( int _signatureWidth )
  {
    this.signatureWidth = _signatureWidth;
  }

  public final void setSignatureHeight( int _signatureHeight )
  {
    this.signatureHeight = _signatureHeight;
  }

  public final void setSignaturePage( int _signaturePage )
  {
    this.signaturePage = _signaturePage;
  }

  public final void setSigningDate( Date _signingDate )
  {
    this.signingDate = _signingDate;
  }

  public final void setCommonName( String _commonName )
  {
    this.commonName = _commonName;
  }

  public final void setDepartment( String _department )
  {
    this.department = _department;
  }

  public final void setEmail( String _email )
  {
    this.email = _email;
  }

  public final void setSignatureBytes( byte[] _signatureBytes )
  {
    this.signatureBytes = _signatureBytes;
  }

  public final void setCrlUrl( String _crlUrl ) {}

  public final void setOrganization( String _organization )
  {
    this.organization = _organization;
  }

  public final void setValidityDates( Date[] _validityDates )
  {
    this.validityDates = _validityDates;
  }

  public final void setAttributes( ArrayList _attributes )
  {
    this.attributes = _attributes;
  }

  public final void setPolicy( String _policy )
  {
    this.policy = _policy;
  }

  public final void setRole( String _role )
  {
    this.role = _role;
  }

  public final void setTimestamped( boolean _timestamped )
  {
    this.timestamped = _timestamped;
  }

  public final void setSignatureReason( String _signatureReason )
  {
    this.signatureReason = _signatureReason;
  }

  public final void setLocation( String _location )
  {
    this.location = _location;
  }

  public final void setSignaturePolicy( RevocationTable _signaturePolicy )
  {
    this.signaturePolicy = _signaturePolicy;
  }

  public final void setOcspUrl( String _ocspUrl ) {}

  public final void setSignatureLevel( int _signatureLevel )
  {
    this.signatureLevel = _signatureLevel;
  }


  public final void setProperties( Map _properties )
  {
    this.properties = _properties;
  }

  public final void setVerified( boolean _verified )
  {
    this.verified = _verified;
  }

  public final boolean isVerified()
  {
    return this.verified;
  }

  public final Map getProperties()
  {
    return this.properties;
  }

  public final void setKeyUsages( String[] _keyUsages )
  {
    // Stores the caller's array itself, not a copy, so changes made through either reference are
    // visible to both.
    this.keyUsages = _keyUsages;
  }

  public final void setCrlBytes( byte[] _crlBytes ) {}

  public final String[] getKeyUsages()
  {
    return this.keyUsages;
  }


  public final void setArchiving( boolean _archiving ) {}

  private String name;

  public final String getName()
  {
    // getSignatureInfo stores the wrapper's signatureAlgorithm string here.
    return this.name;
  }

  public final void setName( String _name )
  {
    this.name = _name;
  }

  public final void setTsaUrl( String _tsaUrl ) {}

  public final void copyFrom( SignatureInfo si ) {}

  public final void setPolicyUrl( String _policyUrl ) {}

  public final void setSignatureUrl( String _signatureUrl ) {}

  public final void setLocationUrl( String _locationUrl ) {}

  public final void setAttributeNames( List<String> attributeNames ) {}

  public final String getTimestampToken()
  {
    // getSignatureInfo fills this from the wrapper's timestamp field.
    return this.timestampToken;
  }

  public final void setTimestampToken( String _timestampToken )
  {
    this.timestampToken = _timestampToken;
  }

  public final String getSignatureAlgorithm()
  {
    // getSignatureInfo does not set this field, so it stays null unless setSignatureAlgorithm is
    // called.
    return this.signatureAlgorithm;
  }

  public final void setSignatureAlgorithm( String _signatureAlgorithm )
  {
    this.signatureAlgorithm = _signatureAlgorithm;
  }

  private String signatureMode;

  public final String getSignatureMode()
  {

    // Starts null here; getSignatureInfo does not copy the wrapper's "DEFAULT" mode into it.
    return signatureMode;
  }

  public final void setSignatureMode( String _signatureMode )
  {
    this.signatureMode = _signatureMode;
  }

  public final String getHashAlgorithm()
  {
    // getSignatureInfo does not set this, so it stays null unless setHashAlgorithm is called.
    return hashAlgorithm;
  }

  public final void setHashAlgorithm( String _hashAlgorithm )
  {
    this.hashAlgorithm = _hashAlgorithm;
  }

  public final String getEncryptionAlgorithm()
  {
    return this.encryptionAlgorithm;
  }

  public final void setEncryptionAlgorithm( String _encryptionAlgorithm )
  {
    this.encryptionAlgorithm = _encryptionAlgorithm;
  }

  public final void setSize( int size ) {}

  public final void setSignedData( SignedData2 signedData ) {}

  private String contentType;

  /**
   * The type of the signed content, shown after the algorithms; null when not known.
   */
  public final String getContentType()
  {
    return this.contentType;
  }

  public final void setContentType( String _contentType )
  {
    this.contentType = _contentType;
  }

  private String signerSummary;

  /**
   * The distinguished name of the signer's certificate.
   */
  public final String getSignerSummary()
  {
    return this.signerSummary;
  }

  public final void setSignerSummary( String _signerSummary )
  {
    this.signerSummary = _signerSummary;
  }

  private String contactName;

  /**
   * The signer's contact as the signature states it.
   */
  public final String getContactName()
  {
    return this.contactName;
  }

  public final void setContactName( String _contactName )
  {
    this.contactName = _contactName;
  }

  /**
   * The common name of the issuer of the signer's certificate.
   */
  public final String getIssuerName()
  {
    // Parses the certificate again, takes the issuer principal in the RFC 2253 form that getName
    // returns, and lets CertificateInfo.getCommonNameFromDn extract the common name; the parsed
    // certificate is used without a null check.
    return CertificateInfo.getCommonNameFromDn( getCertificate().getIssuerX500Principal().getName() );
  }

  /**
   * The serial number of the signer's certificate, in hexadecimal as the certificate wrapper gives it.
   */
  public final String getCertificateSerial()
  {
    // Applies the same conversion as CertificateWrapper.getCertSerial, but on a freshly parsed
    // certificate and without catching anything, so any failure reaches the caller.
    return BinaryUtil.toEvenLengthHex( getCertificate().getSerialNumber() );
  }
}
