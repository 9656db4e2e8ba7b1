/*
 * Exposes the subject fields of a high-level seal certificate by looking up attributes of the
 * certificate's directory name under the OIDs declared below, taking only the first value of each
 * attribute. The OID getters start from an empty string, log any exception and return that string,
 * so a missing or unreadable attribute yields "" rather than null or an error. getAlternativeId
 * and getOrganizationUnit have no handler, so their failures reach the caller. getFullName reuses
 * getFallbackName, and getName2 and getSurnames go through private readers.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Represents subject of a camerfirma certificate with seal subject profile.
 *
 */
public class HighLevelSealSubject extends CertificateInfo {

  // ASN1 OIDs for get attributes of certificate subject:
  private static ASN1ObjectIdentifier title = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.1");
  /**
   * Sibling OIDs under the same arc differ only in their last component; the getters below use the
   * company name, CIF, NIF, organization CIF, given name and both surname OIDs.
   */
  private static ASN1ObjectIdentifier companyNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.2");
  private static ASN1ObjectIdentifier cifOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.3");
  private static ASN1ObjectIdentifier nifOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.4");
  private static ASN1ObjectIdentifier organizationCifOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.5");
  private static ASN1ObjectIdentifier givenNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.6");
  private static ASN1ObjectIdentifier surnameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.7");
  private static ASN1ObjectIdentifier secondSurnameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.8");
  private static ASN1ObjectIdentifier email = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.1.9");

  private static final EsignaLogger log = EsignaLogger.getLogger(HighLevelSealSubject.class.getName());

  /**
   * Every getter reads this.certificate, the object inherited from the base class and set by this
   * call.
   */
  public HighLevelSealSubject(com.valnomex.esigna.crypto.cert.CertificateInfo certificateData) {
    super(certificateData);
  }

  @Override
  public final String getAlternativeId() {
    // There is no catch here, so a directory name object that is not a String or not a parsable
    // X.500 name throws out of this method.
    try {
      // Title attribute (2.5.4.12) of the subject DN.
      X500Principal x500Name = new X500Principal((String) this.certificate.getDirectoryNameObject());
      // RFC 1779 output writes attributes without a short keyword as "OID." plus the dotted
      // number, which is why the lookup key on the next line uses that form for the title
      // attribute.
      String x500Princ = x500Name.getName(X500Principal.RFC1779);
      return com.valnomex.esigna.crypto.cert.CertificateInfo.getDnAttribute(x500Princ, "OID.2.5.4.12");
    } finally {

    }
  }

  @Override
  public final String getFullName() {
    // The result is whatever getFallbackName returns, that is the first organization CIF value or
    // "", not a given name joined with surnames.
    String fullname = "";
    try {
      // getFallbackName already catches and logs its own exceptions, so this handler rarely runs.
      fullname = getFallbackName();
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
   * Returns the first given-name value, or "" when the attribute is absent, empty, not a String,
   * or the directory name cannot be read.
   */
  private String readGivenName() {
    String name = "";
    Vector value = null;

    try {
      value = this.certificate.getDirectoryName().getValues(HighLevelSealSubject.givenNameOid);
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
   * Joins the first surname and the first second surname with one space: "Garcia" and "Lopez" give
   * "Garcia Lopez", only "Lopez" gives " Lopez", only "Garcia" gives "Garcia".
   */
  private String readSurnames() {
    String surnames = "";
    Vector value = null;
    Vector value1 = null;

    try {
      value = this.certificate.getDirectoryName().getValues(HighLevelSealSubject.surnameOid);
      if (value != null && value.size() > 0) {
        surnames = (String) value.get(0);
      }
      // Runs even when no first surname was found; if this lookup throws, the first surname
      // already read is still returned.
      value1 = this.certificate.getDirectoryName().getValues(HighLevelSealSubject.secondSurnameOid);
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
      // Only the first company-name value is used; extra values are ignored.
      value = this.certificate.getDirectoryName().getValues(HighLevelSealSubject.companyNameOid);
      if (value != null && value.size() > 0) {
        name = (String) value.get(0);
      }
    } catch (Exception e) {
      log.error("[getSubscriberCompanyName] Error recuperando el nombre de la compañia.", e);
    } finally {

    }
    return name;
  }

  @Override
  public final String getOrganizationUnit() {
    // Delegates straight to the certificate with no handler, unlike the OID getters.
    return this.certificate.getOrganizationalUnit();
  }

  @Override
  public final String getFallbackName() {
    String id = "";
    Vector value = null;

    try {
      // This value also becomes the full name through getFullName.
      value = this.certificate.getDirectoryName().getValues(HighLevelSealSubject.organizationCifOid);
      if (value != null && value.size() > 0) {
        id = (String) value.get(0);
      }
    } catch (Exception e) {
      log.error("[getCIF] Error recuperando Cif de la organización.", e);
    } finally {

    }
    return id;
  }

  @Override
  public final String getCif() {
    String cif = "";
    Vector value = null;

    try {
      // A non-String value makes the cast throw; the catch turns that into "".
      value = this.certificate.getDirectoryName().getValues(HighLevelSealSubject.cifOid);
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
      value = this.certificate.getDirectoryName().getValues(HighLevelSealSubject.nifOid);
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
    // Constant for this class, independent of the certificate contents.
    return "ac_camerfirma_sello_actuacion_automatizada_nivel_alto";
  }
}
