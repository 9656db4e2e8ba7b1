/*
 * Exposes the subject fields of a professional person certificate by reading directory-name
 * attributes under the OIDs below, using the first value of each attribute found. Each OID getter
 * starts from an empty string, logs any exception and returns that empty string, so absent or
 * unreadable attributes show up as "" instead of null or an exception. getFullName assembles given
 * name and surnames through getName2 and getSurnames and uses the inherited getFallbackName when
 * the result is blank. getType returns the profile identifier supplied by the constructor.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Represents subject of a certificate with professional person profile.
 *
 */
public class ProfessionalPersonSubject extends CertificateInfo {

  // ASN1 OIDs for get attributes of certificate subject:
  private static ASN1ObjectIdentifier title = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.1");
  /**
   * Only the final component of each OID differs; company name, CIF, NIF, given name, both
   * surnames, pseudonymOid and titleOid are read by the getters below.
   */
  private static ASN1ObjectIdentifier companyNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.2");
  private static ASN1ObjectIdentifier cifOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.3");
  private static ASN1ObjectIdentifier nifOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.4");
  private static ASN1ObjectIdentifier serialNumber = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.5");
  private static ASN1ObjectIdentifier givenNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.6");
  private static ASN1ObjectIdentifier surnameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.7");
  private static ASN1ObjectIdentifier secondSurnameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.8");
  private static ASN1ObjectIdentifier email = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.9");
  private static ASN1ObjectIdentifier pseudonymOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.10");
  private static ASN1ObjectIdentifier titleOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.11");

  /**
   * Certificate profile.
   */
  private String profileId;

  private static final EsignaLogger log = EsignaLogger.getLogger(ProfessionalPersonSubject.class.getName());

  /**
   * The certificate is handed to the base class and reached afterwards as this.certificate.
   */
  public ProfessionalPersonSubject(com.valnomex.esigna.crypto.cert.CertificateInfo certificateData, String inProfileId) {
    super(certificateData);
    this.profileId = inProfileId;
  }

  @Override
  public final String getFullName() {
    /*
     * Reconstruimos el nombre completo con el nombre y los apellidos. Si no lo conseguimos, usamos el nombre general.
     */
    String fullname = "";
    try {
      // Neither getName2 nor getSurnames returns null on failure, so the joined value always
      // contains at least the separating space.
      fullname = getName2().concat(" ").concat(getSurnames());
      // Blank results caught: empty given name and surnames give " ", and surnames of " " (an
      // empty second surname value) give "  ". A missing given name with surnames "Ruiz Gil" gives
      // " Ruiz Gil", which passes unchanged.
      if (fullname == null || fullname.equals("") || fullname.equals(" ") || fullname.equals("  ")) {
        // This class does not override getFallbackName, so the fallback comes from the base class.
        fullname = getFallbackName();
      }
    } catch (Exception e) {
      log.error("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
    }
    return fullname;
  }

  @Override
  public final String getName2() {
    return readGivenName();
  }

  @Override
  public final String getSurnames() {
    String surnames = "";
    try {
      surnames = readSurnames();
    } catch (Exception e) {
      log.error("[getSubjectSurname] Error recuperando apellidos.", e);
    }
    return surnames;
  }

  /**
   * Yields the first given-name value, or "" for a missing attribute, an empty list, a non-String
   * value or any read failure.
   */
  private String readGivenName() {
    String name = "";
    Vector value = null;

    try {
      value = this.certificate.getDirectoryName().getValues(ProfessionalPersonSubject.givenNameOid);
      if (value != null && value.size() > 0) {
        name = (String) value.get(0);
      }
    } catch (Exception e) {
      log.error("[getName] Error recuperando nombre.", e);
    } finally {

    }
    return name;
  }

  /**
   * The two surnames are joined by a single space: "Ruiz" with "Gil" becomes "Ruiz Gil", a lone
   * "Gil" becomes " Gil", a lone "Ruiz" stays "Ruiz".
   */
  private String readSurnames() {
    String surnames = "";
    Vector value = null;
    Vector value1 = null;

    try {
      value = this.certificate.getDirectoryName().getValues(ProfessionalPersonSubject.surnameOid);
      if (value != null && value.size() > 0) {
        surnames = (String) value.get(0);
      }
      // Looked up even if no first surname was found; an exception here still returns the first
      // surname already read.
      value1 = this.certificate.getDirectoryName().getValues(ProfessionalPersonSubject.secondSurnameOid);
      if (value1 != null && value1.size() > 0) {
        String surnameDos = (String) value1.get(0);
        surnames = surnames.concat(" ").concat(surnameDos);
      }
    } catch (Exception e) {
      log.error("[getSurNames] Error recuperando apellidos.", e);
    }
    return surnames;
  }

  @Override
  public final String getCompanyName() {
    String name = "";
    Vector value = null;

    try {
      // Values beyond the first company name are ignored.
      value = this.certificate.getDirectoryName().getValues(ProfessionalPersonSubject.companyNameOid);
      if (value != null && value.size() > 0) {
        name = (String) value.get(0);
      }
    } catch (Exception e) {
      log.error("[getSubscriberCompanyName] Error recuperando el nombre de la compañia.", e);
    } finally {

    }
    return name;
  }

  /**
   * Reads the titleOid attribute declared above, not the standard DN title attribute.
   */
  @Override
  public final String getAlternativeId() {
    String cif = "";
    Vector value = null;

    try {
      // Any missing value or failed cast leaves the identifier empty.
      value = this.certificate.getDirectoryName().getValues(ProfessionalPersonSubject.titleOid);
      if (value != null && value.size() > 0) {
        cif = (String) value.get(0);
      }
    } catch (Exception e) {
      log.error("[getName] Error recuperando nombre.", e);
    } finally {

    }
    return cif;
  }

  /**
   * Uses the pseudonymOid attribute as the organization unit instead of asking the certificate for
   * its organizational unit.
   */
  @Override
  public final String getOrganizationUnit() {
    String id = "";
    Vector value = null;

    try {
      value = this.certificate.getDirectoryName().getValues(ProfessionalPersonSubject.pseudonymOid);
      if (value != null && value.size() > 0) {
        id = (String) value.get(0);
      }
    } catch (Exception e) {
      log.error("[getName] Error recuperando nombre.", e);
    } finally {

    }
    return id;
  }

  @Override
  public final String getCif() {
    String cif = "";
    Vector value = null;

    try {
      // Lookup or cast failures are logged and yield an empty CIF.
      value = this.certificate.getDirectoryName().getValues(ProfessionalPersonSubject.cifOid);
      if (value != null && value.size() > 0) {
        cif = (String) value.get(0);
      }
    } catch (Exception e) {
      log.error("[getCIF] Error recuperando Cif de la organización.", e);
    } finally {

    }
    return cif;
  }

  @Override
  public final String getNif() {
    String nif = "";
    Vector value = null;

    try {
      // Same first-value pattern as getCif, under the NIF OID.
      value = this.certificate.getDirectoryName().getValues(ProfessionalPersonSubject.nifOid);
      if (value != null && value.size() > 0) {
        nif = (String) value.get(0);
      }
    } catch (Exception e) {
      log.error("[getNIF] Error recuperando Nif.", e);
    } finally {

    }
    return nif;
  }

  @Override
  public final String getType() {
    // The type is whatever profile identifier the caller chose at construction, not something read
    // from the certificate.
    return this.profileId;
  }
}
