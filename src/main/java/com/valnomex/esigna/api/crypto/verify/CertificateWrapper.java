/*
 * Holds one signer's X509 certificate and the signature's metadata in protected fields, and
 * derives the signer's name, email, organization, department and serial from a CertificateChecker.
 * That checker is created in setCertificate, so setCertificate must receive a non-null certificate
 * before the signer getters or fillUserIdObject run. getSignatureInfo builds a new SignatureInfo
 * in two steps: fillUserIdObject fills its inherited SignerData part, then the wrapper's fields
 * and overridable getters are copied into the remaining setters. Several getters return fixed ""
 * or null here, so a subclass supplies real values by overriding them or by assigning the
 * protected fields.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.crypto.certificate.CertificateChecker;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.cert.RevocationTable;
import com.valnomex.esigna.crypto.engine.SignedData2;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CertificateWrapper implements CertificateSource
{
  private final static EsignaLogger logger = EsignaLogger.getLogger2( CertificateWrapper.class.getName() );

  /**
   * Assigned only in setCertificate and only for a non-null certificate; a later
   * setCertificate(null) leaves the previous checker in place.
   */
  private CertificateChecker certificateInfo;

  /**
   * Reads the same field as getCertificate, but is final, so a subclass cannot change what it
   * returns.
   */
  public final X509Certificate getSignerCertificate()
  {
    return this.certificate;
  }

  /**
   * Null until setCertificate runs; while it is null, the guarded signer getters return "" without
   * touching the checker.
   */
  protected X509Certificate certificate;
  protected byte[] rawSignature;
  protected Date signingDate;
  protected String subject;
  /**
   * hashLength and the four version fields start at 2 and become the five placement values of the
   * SignatureInfo, so with no other assignment each of those values is 2.
   */
  protected int hashLength = 2;
  protected int signatureVersion = 2;
  protected int certificateVersion = 2;
  protected int timestampVersion = 2;
  protected int policyVersion = 2;
  protected ArrayList attributes;
  protected String signaturePolicyId;
  protected boolean verified = false;
  protected String issuerName;
  protected String subjectName;
  protected String archiveName;

  /**
   * Passed to SignatureInfo by reference, so both objects share the same RevocationTable.
   */
  protected RevocationTable signaturePolicy;
  protected int signatureLevel;

  protected String hashAlgorithm;

  protected int keySize = 7;
  protected String signatureMode = "DEFAULT";
  protected Map properties;
  protected String[] keyUsages;
  protected byte[] archive;

  protected String signatureAlgorithm;
  protected String encryptionAlgorithm;
  protected String timestampAuthority;
  protected List<String> attributeNames;
  protected String timestamp;

  protected String signerEmailAddress;
  protected String reason;
  protected String location;
  protected String contactName;

  protected SignedData2 signaturePolicyDetails;

  @Override
  public X509Certificate getCertificate()
  {
    return this.certificate;
  }


  /**
   * getCommonName, getOrganization, getDepartment and getEmail return "", and getSignatureBytes
   * returns null; getSignatureInfo calls them as overridable methods, so a subclass override
   * changes what the SignatureInfo receives.
   */
  @Override
  public String getCommonName()
  {
    return "";
  }


  @Override
  public String getOrganization()
  {
    return "";
  }


  @Override
  public String getDepartment()
  {
    return "";
  }


  @Override
  public String getEmail()
  {
    return "";
  }


  @Override
  public byte[] getSignatureBytes()
  {
    return null;
  }

  public ArrayList getAttributes()
  {
    return null;
  }

  public String getIssuerName()
  {
    return "";
  }

  public boolean isVerified()
  {
    return false;
  }

  public String getSubjectName()
  {
    return "";
  }

  public String getPolicyUrl()
  {
    return "";
  }

  public RevocationTable getSignaturePolicy()
  {
    return this.signaturePolicy;
  }

  /**
   * Final, unlike most getters here, so the level always comes from the signatureLevel field.
   */
  @Override
  public final int getSignatureLevel()
  {
    return this.signatureLevel;
  }

  /**
   * Has no null check on certificateInfo: if setCertificate never received a non-null certificate,
   * this throws NullPointerException.
   */
  public String getSignerName()
  {
    return certificateInfo.getFullName();
  }


  public final String getSignerEmail()
  {

    // Starts as "", so a missing certificate or a failure in the first lookup returns "".
    String email = "";

    try
    {
      if ( certificate != null )
      {
        email = certificateInfo.getEmail();


        // null and "" are treated alike and trigger the alternative address, which is returned as
        // it comes, null included.
        if ( email == null || email.equals( "" ) )
        {
          email = certificateInfo.getAlternativeEmail();
        }
      }
    }
    catch( Exception e )
    {
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "[getSignerEmail] Error al recuperar el email del firmante.", e );
      }
    }

    return email;
  }

  /**
   * Returns "" without a certificate or when the checker throws; a null from the checker is
   * returned as null.
   */
  public String getSignerOrganization()
  {
    String org = "";
    try
    {
      if ( certificate != null )
      {
        org = certificateInfo.getOrganization();
      }
    }
    catch( Exception e )
    {
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "[getSignerOrganization] Error al recuperar la organizaci\u00ef\u00bf\u00bdn del firmante.", e );
      }
    }

    return org;
  }

  /**
   * Same guard and fallback as getSignerOrganization: "" without a certificate or on any
   * exception.
   */
  public String getSignerDepartment()
  {
    String department = "";
    try
    {
      if ( certificate != null )
      {
        department = certificateInfo.getDepartment();
      }
    }
    catch( Exception e )
    {
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "[getSignerDepartment] Error al recuperar el departamento del firmante.", e );
      }
    }

    return department;
  }

  /**
   * Converts the certificate's BigInteger serial number with BinaryUtil.toEvenLengthHex; any
   * failure yields "".
   */
  public String getCertSerial()
  {
    String certserial = "";
    try
    {
      if ( certificate != null )
      {

        certserial = BinaryUtil.toEvenLengthHex( certificate.getSerialNumber() );
      }
    }
    catch( Exception e )
    {
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "[getCertSerial] Error al recuperar el Numero de serie del certificado.", e );
      }
    }

    return certserial;
  }

  /**
   * Index 0 holds the start and index 1 the end of validity. With no certificate, reading
   * getNotBefore throws NullPointerException, which is logged at error level; the caller still
   * gets the allocated array with both entries null.
   */
  public Date[] getValidityDates()
  {
    Date notBefore[] = null;
    try
    {
      notBefore = new Date[2];
      notBefore[0] = certificate.getNotBefore();
      notBefore[1] = certificate.getNotAfter();
    }
    catch( Exception e )
    {
      logger.error( "", e );
    }
    return notBefore;
  }

  /**
   * Returns the checker's common name or unit, not the certificate serial (that is getCertSerial),
   * and like getSignerName it needs a checker from setCertificate.
   */
  public String getSignerSerial()
  {
    return certificateInfo.getCommonNameOrUnit();
  }

  public Date getSigningDate()
  {
    return this.signingDate;
  }

  public Map getProperties()
  {
    return this.properties;
  }

  public int getHashLength()
  {
    return this.hashLength;
  }

  public int getSignatureVersion()
  {
    return this.signatureVersion;
  }

  public final int getCertificateVersion()
  {
    return this.certificateVersion;
  }

  public int getTimestampVersion()
  {
    return this.timestampVersion;
  }

  public int getPolicyVersion()
  {
    return this.policyVersion;
  }

  /**
   * Must run before the signer getters and fillUserIdObject; passing null clears certificate but
   * keeps the checker built for an earlier certificate.
   */
  public final void setCertificate( X509Certificate _certificate )
  {
    this.certificate = _certificate;
    if ( _certificate != null )
    {
      this.certificateInfo = new CertificateChecker( _certificate );
    }
  }

  /**
   * Genera la informacion del certificado.
   */
  protected final SignerData fillUserIdObject( SignerData signer )
  {
    // One try wraps every step, so an unguarded checker call that throws, such as getNif when no
    // certificate was ever set, stops filling at that point; the warning is logged and the signer
    // is returned with only the fields set before the failure, here none.
    try
    {
      signer.setSignatureFormat( this.certificateInfo.getNif() );
      signer.setSignerName( getSignerName() );
      signer.setVerifierUrl( this.certificateInfo.getCif() );
      signer.setSignerEmail( getSignerOrganization() );
      signer.setSignerSerial( getSignerSerial() );

      signer.setSignerOrganization( getSignerDepartment() );
      signer.setSigningPolicy( getSignerEmail() );
      signer.setSignerRole( getCertSerial() );
      signer.setSignerDepartment( this.certificateInfo.getIdentifier() );

      // tsa url
      signer.setTimestampUrl( this.certificateInfo.getProfileType() );

      // Only CertificateEncodingException is handled here, so a failed encoding skips just the
      // certificate text and the remaining steps still run.
      try
      {
        if ( this.certificate != null )
        {
          // SignatureInfo.getCertificate later parses the certificate back from this Base64 text
          // of the DER encoding.
          signer.setEncodedCertificate( BinaryUtil.encodeBase64Text( this.certificate.getEncoded() ) );
        }
      }
      catch( CertificateEncodingException e )
      {
        if ( logger.isDebugEnabled() )
        {
          logger.debug( "[fillUserIDObjet] Error al rellenar el certificado del usuario.", e );
        }
      }

      // fecha de la firma
      signer.setSigningTime( getSigningDate() );

      if ( this.rawSignature != null )
      {
        signer.setArchiveUrl( new String( this.rawSignature ) );
      }
    }
    catch( Exception ex )
    {
      logger.warn( "[fillUserIDObjet] Error estableciendo datos firmante.", ex );
    }
    return signer;
  }

  /**
   * Fills the signer part first, then the placement and descriptive fields. createSignatureInfo
   * returns null here unless a subclass overrides it.
   */
  public SignatureInfo getSignatureInfo()
  {
    SignatureInfo signatureInfo = new SignatureInfo();

    // signer
    fillUserIdObject( signatureInfo );

    // These five values are copied as they stand from the hash-length and version fields into the
    // placement fields.
    signatureInfo.setSignatureX( getPolicyVersion() );
    signatureInfo.setSignatureY( getSignatureVersion() );
    signatureInfo.setSignatureWidth( getHashLength() );
    signatureInfo.setSignatureHeight( getTimestampVersion() );
    signatureInfo.setSignaturePage( this.certificateVersion );

    signatureInfo.setCommonName( getCommonName() );
    signatureInfo.setDepartment( getDepartment() );
    signatureInfo.setEmail( getEmail() );
    signatureInfo.setName( this.signatureAlgorithm );
    signatureInfo.setSigningDate( getSigningDate() );
    signatureInfo.copyFrom( createSignatureInfo() );
    signatureInfo.setSignatureBytes( getSignatureBytes() );
    signatureInfo.setCrlUrl( this.subject );
    signatureInfo.setOrganization( getOrganization() );
    signatureInfo.setPolicy( this.archiveName );
    // The policy table, the key-usage array and the archive bytes are handed over by reference, so
    // later changes on the wrapper's side are visible through the SignatureInfo.
    signatureInfo.setSignaturePolicy( this.signaturePolicy );
    signatureInfo.setSignatureLevel( this.signatureLevel );
    signatureInfo.setOcspUrl( this.hashAlgorithm );
    signatureInfo.setKeyUsages( this.keyUsages );
    signatureInfo.setCrlBytes( this.archive );
    signatureInfo.setTsaUrl( null );
    signatureInfo.setTimestampToken( this.timestamp );

    return signatureInfo;
  }

  public SignatureInfo createSignatureInfo()
  {
    return null;
  }

  /**
   * These getters return the fields as stored, null until something assigns them; none of them
   * reads the certificate.
   */
  public String getTimestamp()
  {
    return this.timestamp;
  }

  public String getSignerEmailAddress()
  {
    return this.signerEmailAddress;
  }

  public String getContactName()
  {
    return this.contactName;
  }

  public String getSignatureReason()
  {
    return this.reason;
  }

  public String getLocation()
  {
    return this.location;
  }

  public SignedData2 getSignaturePolicyDetails()
  {
    return this.signaturePolicyDetails;
  }
}
