/*
 * Exposes the subject fields of a physical person certificate by looking up directory-name
 * attributes under the OIDs declared below, using only the first value of each. The lookup getters
 * start from "", log any exception and return that empty string, so callers receive "" rather than
 * null or an error when an attribute is missing or unreadable. getFullName builds the name from
 * getName2 and getSurnames and falls back to the inherited getFallbackName when that comes out
 * blank. The profile identifier passed at construction is returned unchanged as the type.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Represents subject of a certificate with physical person profile.
 *
 */
public class PhysicalPersonSubject extends CertificateInfo {

  // ASN1 OIDs for get attributes of certificate subject:
  private static ASN1ObjectIdentifier title = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.1");
  /**
   * The getters use the company name, CIF, NIF, given name, both surname, pseudonymOid and
   * titleOid entries; only the last component of each OID varies.
   */
  private static ASN1ObjectIdentifier companyNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.2");
  private static ASN1ObjectIdentifier cifOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.3");
  private static ASN1ObjectIdentifier nifOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.4");
  private static ASN1ObjectIdentifier serialNumber = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.5");
  private static ASN1ObjectIdentifier givenNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.6");
  private static ASN1ObjectIdentifier surnameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.7");
  private static ASN1ObjectIdentifier secondSurnameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.8");
  private static ASN1ObjectIdentifier email = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.9");
  private static ASN1ObjectIdentifier pseudonymOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.10");
  private static ASN1ObjectIdentifier titleOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.11");

  /**
   * Certificate profile.
   */
  private String profileId;

  private static final EsignaLogger log = EsignaLogger.getLogger(PhysicalPersonSubject.class.getName());

  /**
   * The certificate goes to the base class, which exposes it as this.certificate to the getters
   * below.
   */
  public PhysicalPersonSubject(com.valnomex.esigna.crypto.cert.CertificateInfo certificateData, String inProfileId) {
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
      // getName2 and getSurnames each return "" rather than null on failure, so the concatenation
      // yields at least a single space.
      fullname = getName2().concat(" ").concat(getSurnames());
      // The blank forms this test catches: no given name and no surnames gives " ", and an empty
      // second surname value gives surnames " " and so "  ". A lone surname such as "Ruiz" gives "
      // Ruiz", which is kept.
      if (fullname == null || fullname.equals("") || fullname.equals(" ") || fullname.equals("  ")) {
        // getFallbackName is not overridden in this class, so the base class implementation
        // supplies the fallback.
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
   * Returns the first given-name value, or "" when the attribute is absent, empty, not a String or
   * unreadable.
   */
  private String readGivenName() {
    String name = "";
    Vector value = null;

    try {
      value = this.certificate.getDirectoryName().getValues(PhysicalPersonSubject.givenNameOid);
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
   * Joins first and second surname with one space: "Ruiz" and "Gil" give "Ruiz Gil", only "Gil"
   * gives " Gil", only "Ruiz" gives "Ruiz".
   */
  private String readSurnames() {
    String surnames = "";
    Vector value = null;
    Vector value1 = null;

    try {
      value = this.certificate.getDirectoryName().getValues(PhysicalPersonSubject.surnameOid);
      if (value != null && value.size() > 0) {
        surnames = (String) value.get(0);
      }
      // Read even when the first surname was missing; if it throws, the first surname already
      // stored is still returned.
      value1 = this.certificate.getDirectoryName().getValues(PhysicalPersonSubject.secondSurnameOid);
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
      // Extra company-name values after the first are ignored.
      value = this.certificate.getDirectoryName().getValues(PhysicalPersonSubject.companyNameOid);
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
   * The alternative identifier comes from the titleOid attribute, not from the standard DN title.
   */
  @Override
  public final String getAlternativeId() {
    String cif = "";
    Vector value = null;

    try {
      // A missing attribute or a non-String value leaves the result as "".
      value = this.certificate.getDirectoryName().getValues(PhysicalPersonSubject.titleOid);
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
   * The organization unit comes from the pseudonymOid attribute rather than from the certificate's
   * organizational unit.
   */
  @Override
  public final String getOrganizationUnit() {
    String id = "";
    Vector value = null;

    try {
      value = this.certificate.getDirectoryName().getValues(PhysicalPersonSubject.pseudonymOid);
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
      // A cast or lookup failure is logged and reported as an empty CIF.
      value = this.certificate.getDirectoryName().getValues(PhysicalPersonSubject.cifOid);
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
      // Same first-value lookup as getCif, under the NIF OID.
      value = this.certificate.getDirectoryName().getValues(PhysicalPersonSubject.nifOid);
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
    // Returns the profile identifier given to the constructor, so the type depends on the caller
    // rather than on the certificate.
    return this.profileId;
  }
}
