package com.valnomex.esigna.crypto.cert;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.TextUtils;
import com.valnomex.esigna.util.CertTools;
import com.valnomex.esigna.api.crypto.certificate.AccvCertSelloOrganoCertificate;
import com.valnomex.esigna.api.crypto.certificate.AccvPublicEmpClientCertificateV2;
import com.valnomex.esigna.api.crypto.certificate.AccvPublicEmpClientCertificateV3;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERT61String;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * Esta clase guarda la información de un certificado (X509) para ser utilizado en la ventana de propiedades o cuando se guarda el certificado.
 */
public class CertificateInfo {

    private static final EsignaLogger log               = EsignaLogger.getLogger(CertificateInfo.class.getName());

    public CertificateInfo2          certificateData;

    private X509Certificate          certificate;

    private String                   subjectDn          = "";

    private String                   issuerDn           = "";

    private X509Name                 directoryName;

    private static ResourceBundle    messages;

    private Vector                   crlDistributionPoints = null;

    private HashMap                  attributes;

    /**
     * Constructor por defecto.
     */
    public CertificateInfo() {

        // Leaves certificate, certificateData and the DN strings unset; the DN-parsing getters
        // check certificate and return "" in that state.
        messages = MessageBundles.getBundle("MessagesCrypto");

    }

    /**
     * Crea una instancia de CertificateInfo a partir de un certificado X509.
     * 
     * @param certificate Certificado.
     */
    public CertificateInfo(X509Certificate certificate) {

        messages = MessageBundles.getBundle("MessagesCrypto");

        // The subject and issuer DN strings are read once here; the DN-based getters parse these
        // copies rather than the certificate.
        certificateData = new CertificateInfo2(certificate);
        this.certificate = certificate;
        subjectDn = certificateData.getSubject();
        issuerDn = certificateData.getIssuer();

    }

    /**
     * Devuelve el subject del certificado.
     * 
     * @return un String con el subject
     */
    public final String getSubject() {

        return certificateData.getSubject();
    }

    public final String getIssuer() {

        return certificateData.getIssuer();
    }

    public final String getSerialNumber() {

        return certificateData.getSerialNumber();
    }

    public final String getNotBefore() {

        return certificateData.getNotBefore();
    }

    public final String getNotAfter() {
        return certificateData.getNotAfter();
    }

    /**
     * Devuelve el nombre del titular del certificado.
     * 
     * @return ref a String
     */
    public final String getGivenName() {

        String givenName = "";

        if (certificate != null) {
            // Tries the dotted OID form first, then the GIVENNAME keyword, and finally falls back
            // to the CN of the subject.
            givenName = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.2.5.4.42");
            if (givenName == null || givenName.equals("")) {
                givenName = CertificateInfo.parseDnAttributeValue(subjectDn, "GIVENNAME");
                if (givenName == null || givenName.equals("")) {
                    givenName = getCommonName();
                }
            }
        }

        return givenName;
    }

    /**
     * Devuelve el cargo del titular del certificado.
     * 
     * @return ref a String
     */
    public final String getTitle() {
        String title = "";

        if (certificate != null) {
            // Tries the dotted OID form first, then the T keyword; "" when neither is present.
            title = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.2.5.4.12");
            if (title == null || title.equals("")) {
                title = CertificateInfo.parseDnAttributeValue(subjectDn, "T");
            }
        }

        return title;
    }

    /**
     * Devuelve el codigo de empresa.
     * 
     * @return ref a String
     */
    public final String getCorporateCode() {
        String codEmpresa = "";

        if (certificate != null) {
            codEmpresa = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.1.3.6.1.4.1.18838.1.1");
        }

        return codEmpresa;
    }

    /**
     * Devuelve el apellido del titular del certificado.
     * 
     * @return ref a String
     */
    public String getSurnameValue() {
        return getSurname();
    }

    public final String getSurname() {

        String surname = "";

        if (certificate != null) {
            // Tries the dotted OID form first, then the SURNAME keyword.
            surname = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.2.5.4.4");
            if (surname == null || surname.equals("")) {
                surname = CertificateInfo.parseDnAttributeValue(subjectDn, "SURNAME");
            }
        }

        return surname;
    }

    /**
     * Devuelve el CN del subject del certificado.
     * 
     * @return ref a String
     */
    public final String getCommonName() {

        String cn = "";

        if (certificate != null) {
            cn = CertificateInfo.parseDnAttributeValue(subjectDn, "CN");
        }

        return cn;

    }

    /**
     * Devuelve el atributo O del subject.
     * 
     * @return ref a String
     */
    public final String getOrganization() {
        String organization = "";

        if (certificate != null) {
            organization = CertificateInfo.parseDnAttributeValue(subjectDn, "O");
        }

        return organization;
    }

    /**
     * Devuelve la primera Unidad Organizativa del subject
     * 
     * @return ref a String
     */
    public final String getOrganizationalUnit() {

        String unit = "";

        if (certificate != null) {
            unit = CertificateInfo.parseDnAttributeValue(subjectDn, "OU");
        }

        return unit;
    }

    /**
     * Devuelve la unidad en la posicion unit del subject del certificado.
     * 
     * @param unit unidad a buscar (primera, segunda...)
     * @return unidad
     */
    public final String getOrganizationalUnitAt(int unit) {
        String ou = "";

        if (certificate != null) {
            List ous = CertificateInfo.parseDnAttributeValues(subjectDn, "OU");
            // unit is zero-based; an index past the last OU gives "".
            if (ous != null && ous.size() > unit) {
                ou = (String) ous.get(unit);
            }
        }

        return ou;
    }

    /**
     * Devuelve el email del subject del certificado.
     * 
     * @return ref a String
     */
    public final String getEmail() {
        String email = "";

        if (certificate != null) {
            email = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.1.2.840.113549.1.9.1");
        }

        return email;
    }

    /**
     * Devuelve el codigo postal del subject del certificado.
     * 
     * @return ref a String
     */
    public final String getPostalCode() {
        String postalCode = "";

        if (certificate != null) {
            postalCode = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.2.5.4.17");
        }

        return postalCode;
    }

    /**
     * Devuelve el valor del atributo 1.3.6.1.4.1.31136.1.1.20.2 del sujeto.
     * 
     * @return ref a String
     */
    public final String getCompanyCode() {

        String companyCode = "";

        if (certificate != null) {
            companyCode = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.1.3.6.1.4.1.31136.1.1.20.2");
        }

        return companyCode;
    }

    /**
     * Recupera el valor otObjID 1.3.6.1.4.1.4710.1.3.2.
     * 
     * @return valor
     */
    public final String getCertAttribute4710() {

        String cert4710Attribute = "";

        if (certificate != null) {
            cert4710Attribute = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.1.3.6.1.4.1.4710.1.3.2");
        }

        return cert4710Attribute;
    }

    /**
     * Devuelve el valor del atributo otObjID 1.3.6.1.4.1.23267.2.3 del sujeto.
     * 
     * @return valor
     */
    public final String getRepresentativeName() {

        String representativeName = "";

        if (certificate != null) {
            representativeName = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.1.3.6.1.4.1.23267.2.3");
        }

        return representativeName;
    }

    /**
     * Devuelve el valor del atributo otObjID 1.3.6.1.4.1.23267.2.2 del sujeto.
     * 
     * @return valor
     */
    public final String getRepresentativeRole() {
        String representativeRole = "";

        if (certificate != null) {
            representativeRole = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.1.3.6.1.4.1.23267.2.2");
        }

        return representativeRole;
    }

    /**
     * Devuelve el valor del atributo otObjID 1.3.6.1.4.1.4710.1.3.2 del sujeto.
     * 
     * @return valor
     */
    public final String getPersonalIdAttribute() {

        String personalId = "";

        if (certificate != null) {
            personalId = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.1.3.6.1.4.1.4710.1.3.2");
        }

        return personalId;
    }

    /**
     * Devuelve el valor del atributo otObjID 1.3.6.1.4.1.4710.1.3.2 del sujeto.
     * 
     * @return valor
     */
    public final String getPersonalRoleAttribute() {

        String personalRoleAttribute = "";

        if (certificate != null) {
            personalRoleAttribute = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.1.3.6.1.4.1.4710.1.3.2");
        }

        return personalRoleAttribute;
    }

    /**
     * Devuelve el valor del atributo otObjID 1.3.6.1.4.1.18838.1.1 del sujeto.
     * 
     * @return valor
     */
    public final String getAlternativeEmail() {

        String alternativeEmail = "";

        if (certificate != null) {
            alternativeEmail = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.1.3.6.1.4.1.18838.1.1");
        }

        return alternativeEmail;
    }

    /**
     * Devuelve el valor del atributo otObjID 1.3.6.1.4.1.16533.30.1 del sujeto.
     * 
     * @return valor
     */
    public final String getAdministrationCode() {

        String administrationCode = "";

        if (certificate != null) {
            administrationCode = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.1.3.6.1.4.1.16533.30.1");
        }

        return administrationCode;
    }

    /**
     * Devuelve el valor del serialNumber del subject
     * 
     * @return ref a String
     */
    public final String getSerialNumberAttribute() {

        String serialNumberAttribute = "";

        if (certificate != null) {
            serialNumberAttribute = CertificateInfo.parseDnAttributeValue(subjectDn, "OID.2.5.4.5");
        }

        return serialNumberAttribute;
    }

    /**
     * Devuelve el valor del serialNumber del subject
     * 
     * @return ref a String
     */
    public String getSerialNumberValue() {
        return getSerialNumberAttribute();
    }

    /**
     * Devuelve el nombre alternativo del subject.
     * 
     * @return ref a String
     */
    public final String getAlternativeNameValue() {

        return getAlternativeEmailValue();

    }

    /**
     * Devuelve el nombre alternativo del subject.
     * 
     * @return ref a String
     */
    public String getAlternativeName() {

        return getAlternativeEmailValue();

    }

    /**
     * Devuelve el campo CN o OU al emisor del certificado
     * 
     * @return ref a String
     */
    public final String getCommonNameOrUnit() {
        return getCommonNameOrUnitValue();
    }

    public final String getCommonNameOrUnitValue() {
        String cn = "";
        if (certificate != null) {
            cn = CertificateInfo.parseDnAttributeValue(issuerDn, "CN");
            // The OU of the issuer is used only when the issuer has no CN and "FNMT" occurs in the
            // issuer DN at an index greater than zero.
            if ((cn.length() == 0) && (issuerDn.indexOf("FNMT") > 0)) {
                cn = CertificateInfo.parseDnAttributeValue(issuerDn, "OU");
            }
        }
        return cn;
    }

    /**
     * Devuelve el campo CN del emisor del certificado
     * 
     * @return ref a String
     */
    public final String getIssuerName() {
        String cn = "";
        if (certificate != null) {
            cn = CertificateInfo.parseDnAttributeValue(issuerDn, "CN");
        }
        return cn;
    }

    /**
     * Devuelve el campo OU del emisor del certificado
     * 
     * @return ref a String
     */
    public final String getIssuerUnit() {
        String issuerUnit = "";
        if (certificate != null) {
            issuerUnit = CertificateInfo.parseDnAttributeValue(issuerDn, "OU");
        }
        return issuerUnit;
    }

    /**
     * Devuelve el campo O del emisor del certificado
     * 
     * @return ref a String
     */
    public final String getIssuerOrganization() {
        String issuerOrganization = "";
        if (certificate != null) {
            issuerOrganization = CertificateInfo.parseDnAttributeValue(issuerDn, "O");
        }
        return issuerOrganization;
    }

    /**
     * Devuelve el campo de nombre alternativo correspondiente al email.
     * 
     * @return ref a String
     */
    public final String getAlternativeEmailValue() {
        // Tag 1 is rfc822Name. A missing entry gives "".
        Object oAltName = getSubjectAlternativeName(1);
        String altEmail = "";

        if (oAltName != null) {
            altEmail = (String) oAltName;
        }

        return altEmail;

    }

    /**
     * Devuelve la categoría leída del directoryName del nombre alternativo del sujeto.
     * 
     * @return ref a String
     */
    public final String getSubjectAltNameCat(String otObjID) {
        String value = "";
        Vector vec = null;

        try {
            if (directoryName == null) {
                loadDirectoryName();
            }

            if (directoryName != null) {

                // otObjID chooses the attribute set. The two profile OIDs map to their PROFILE17
                // or PROFILE13 constants, and any other value maps to the generic constant. A null
                // otObjID throws inside the try, so the method logs it and returns "".
                if (otObjID.equals("1.3.6.1.4.1.8149.3.17.2.0")) {
                    vec = directoryName.getValues(AccvCertSelloOrganoCertificate.ACCV_SELLO_ORGANO_CAT_DEROID);
                } else if (otObjID.equals("1.3.6.1.4.1.8149.3.13.3.0")) {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV3.ACCV_EP_V3_CAT_DEROID);
                } else {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV2.accv_CAT_DEROID);
                }
                // Only the first value of a repeated attribute is returned. With no directoryName
                // or no such attribute, the result stays "".
                if (vec.size() > 0) {
                    value = (String) vec.get(0);
                    if (log.isDebugEnabled()) {
                        log.debug("CERATTR(ACCVSubjectAlternativeNamesCAT) : " + value);
                    }
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("CERATTR(ACCVSubjectAlternativeNamesCAT) : No se ha podido recuperar el directoryName.");
                }
            }

        } catch (Exception e) {
            log.logError("", e);
        }

        return value;
    }

    /**
     * Devuelve el identificador de departamento leído del directoryName del nombre alternativo del sujeto.
     * 
     * @return ref a String
     */
    public final String getSubjectAltNameDep(String otObjID) {
        String value = "";
        Vector vec = null;

        try {
            if (directoryName == null) {
                loadDirectoryName();
            }

            if (directoryName != null) {

                if (otObjID.equals("1.3.6.1.4.1.8149.3.17.2.0")) {
                    vec = directoryName.getValues(AccvCertSelloOrganoCertificate.ACCV_SELLO_ORGANO_CAT_DEROID);
                } else if (otObjID.equals("1.3.6.1.4.1.8149.3.13.3.0")) {
                    // Same selection as in getSubjectAltNameCat, but the PROFILE13 case reads the
                    // department constant.
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV3.ACCV_EP_V3_OU_DEROID);
                } else {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV2.accv_DEP_DEROID);
                }
                if (vec.size() > 0) {
                    value = (String) vec.get(0);
                    if (log.isDebugEnabled()) {
                        log.debug("CERATTR(ACCVSubjectAlternativeNamesDep) : " + value);
                    }
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("CERATTR(ACCVSubjectAlternativeNamesDep) : No se ha podido recuperar el directoryName.");
                }
            }

        } catch (Exception e) {
            log.logError("[getACCVSubjectAlternativeNamesDEP] Error recuperando alternative names", e);
        }

        return value;
    }

    /**
     * Devuelve el segundo apellido leído del directoryName del nombre alternativo del sujeto.
     * 
     * @return ref a String
     */
    public final String getSubjectAltNameSurname2(String otObjID) {
        String value = "";
        Vector vec = null;

        try {
            if (directoryName == null) {
                loadDirectoryName();
            }

            if (directoryName != null) {
                if (otObjID.equals("1.3.6.1.4.1.8149.3.17.2.0")) {
                    vec = directoryName.getValues(AccvCertSelloOrganoCertificate.ACCV_SELLO_ORGANO_SURNAME2_DEROID);
                } else if (otObjID.equals("1.3.6.1.4.1.8149.3.13.3.0")) {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV3.ACCV_EP_V3_SURNAME2_DEROID);
                } else {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV2.accv_SURNAME2_DEROID);
                }
                if (vec.size() > 0) {
                    value = (String) vec.get(0);
                    if (log.isDebugEnabled()) {
                        log.debug("CERATTR(ACCVSubjectAlternativeNamesSurname2) : " + value);
                    }
                }
            } else {
                if (log.isDebugEnabled()) {
                    log
                            .debug("CERATTR(ACCVSubjectAlternativeNamesSurname2) : No se ha podido recuperar el directoryName.");
                }
            }

        } catch (Exception e) {
            log.logError("", e);
        }

        return value;
    }

    /**
     * Devuelve el primer apellido leído del directoryName del nombre alternativo del sujeto.
     * 
     * @return ref a String
     */
    public final String getSubjectAltNameSurname1(String otObjID) {
        String value = "";
        Vector vec = null;

        try {
            if (directoryName == null) {
                loadDirectoryName();
            }

            if (directoryName != null) {
                if (otObjID.equals("1.3.6.1.4.1.8149.3.17.2.0")) {
                    vec = directoryName.getValues(AccvCertSelloOrganoCertificate.ACCV_SELLO_ORGANO_SURNAME1_DEROID);
                } else if (otObjID.equals("1.3.6.1.4.1.8149.3.13.3.0")) {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV3.ACCV_EP_V3_SURNAME1_DEROID);
                } else {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV2.accv_SURNAME1_DEROID);
                }
                if (vec.size() > 0) {
                    value = (String) vec.get(0);
                    if (log.isDebugEnabled()) {
                        log.debug("CERATTR(ACCVSubjectAlternativeNamesSurname1) : " + value);
                    }
                }

            } else {
                if (log.isDebugEnabled()) {
                    log
                            .debug("CERATTR(ACCVSubjectAlternativeNamesSurname1) : No se ha podido recuperar el directoryName.");
                }
            }

        } catch (Exception e) {
            log.logError("", e);
        }

        return value;
    }

    /**
     * Devuelve el nombre leído del directoryName del nombre alternativo del sujeto.
     * 
     * @return ref a String
     */
    public final String getSubjectAltNameName(String otObjID) {
        String value = "";
        Vector vec = null;

        try {
            if (directoryName == null) {
                loadDirectoryName();
            }

            if (directoryName != null) {

                if (otObjID.equals("1.3.6.1.4.1.8149.3.17.2.0")) {
                    vec = directoryName.getValues(AccvCertSelloOrganoCertificate.ACCV_SELLO_ORGANO_NAME_DEROID);
                } else if (otObjID.equals("1.3.6.1.4.1.8149.3.13.3.0")) {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV3.ACCV_EP_V3_NAME_DEROID);
                } else {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV2.accv_NAME_DEROID);
                }
                if (vec.size() > 0) {
                    value = (String) vec.get(0);
                    if (log.isDebugEnabled()) {
                        log.debug("CERATTR(ACCVSubjectAlternativeNamesName) : " + value);
                    }
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("CERATTR(ACCVSubjectAlternativeNamesName) : No se ha podido recuperar el directoryName.");
                }
            }

        } catch (Exception e) {
            log.logError("", e);
        }

        return value;
    }

    /**
     * Recupera el NIF leído del directoryName del nombre alternativo del sujeto.
     * 
     * @return Cadena con el nif del usuario
     */
    public final String getSubjectAltNameNif(String otObjID) {
        String value = "";
        Vector vec = null;

        try {
            if (directoryName == null) {
                loadDirectoryName();
            }

            if (directoryName != null) {

                if (otObjID.equals("1.3.6.1.4.1.8149.3.17.2.0")) {
                    vec = directoryName.getValues(AccvCertSelloOrganoCertificate.ACCV_SELLO_ORGANO_NIF_DEROID);
                } else if (otObjID.equals("1.3.6.1.4.1.8149.3.13.3.0")) {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV3.ACCV_EP_V3_NIF_DEROID);
                } else {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV2.accv_NIF_DEROID);
                }
                if (vec.size() > 0) {
                    value = (String) vec.get(0);
                    if (log.isDebugEnabled()) {
                        log.debug("CERATTR(ACCVSubjectAlternativeNamesNIF) : " + value);
                    }
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("CERATTR(ACCVSubjectAlternativeNamesNIF) : No se ha podido recuperar el directoryName.");
                }
            }

        } catch (Exception e) {
            log.logError("[getACCVSubjectAlternativeNamesNIF] Error al recuperar el nif de subjectAlternativeNames.", e);
        }

        return value;
    }

    /**
     * Devuelve el CIF leído del directoryName del nombre alternativo del sujeto.
     * 
     * @return ref a String
     */
    public final String getSubjectAltNameCif(String otObjID) {
        String value = "";
        Vector vec = null;

        try {
            if (directoryName == null) {
                loadDirectoryName();
            }

            if (directoryName != null) {

                if (otObjID.equals("1.3.6.1.4.1.8149.3.17.2.0")) {
                    vec = directoryName.getValues(AccvCertSelloOrganoCertificate.ACCV_SELLO_ORGANO_CIF_DEROID);
                } else if (otObjID.equals("1.3.6.1.4.1.8149.3.13.3.0")) {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV3.ACCV_EP_V3_CIF_DEROID);
                } else {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV2.accv_CIF_DEROID);
                }
                if (vec.size() > 0) {
                    value = (String) vec.get(0);
                    if (log.isDebugEnabled()) {
                        log.debug("CERATTR(ACCVSubjectAlternativeNamesCIF) : " + value);
                    }
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("CERATTR(ACCVSubjectAlternativeNamesCIF) : No se ha podido recuperar el directoryName.");
                }
            }

        } catch (Exception e) {
            log.logError("", e);
        }

        return value;
    }

    /**
     * Recupera el centro del subject alternative.
     * 
     * @param otObjID Id de la extensión.
     * @return Centro leído del directoryName del nombre alternativo del sujeto.
     */
    public final String getSubjectAltNameCenter(String otObjID) {
        String value = "";
        Vector vec = null;

        try {
            if (directoryName == null) {
                loadDirectoryName();
            }

            if (directoryName != null) {

                if (otObjID.equals("1.3.6.1.4.1.8149.3.17.2.0")) {
                    vec = directoryName.getValues(AccvCertSelloOrganoCertificate.ACCV_SELLO_ORGANO_CENTER_DEROID);
                } else if (otObjID.equals("1.3.6.1.4.1.8149.3.13.3.0")) {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV3.ACCV_EP_V3_CENTER_DEROID);
                } else {
                    vec = directoryName.getValues(AccvPublicEmpClientCertificateV2.accv_CENTER_DEROID);
                }
                if (vec.size() > 0) {
                    value = (String) vec.get(0);
                    if (log.isDebugEnabled()) {
                        log.debug("CERATTR(ACCVSubjectAlternativeNamesCenter) : " + value);
                    }
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("CERATTR(ACCVSubjectAlternativeNamesCenter) : No se ha podido recuperar el directoryName.");
                }
            }

        } catch (Exception e) {
            log.logError("", e);
        }

        return value;
    }

    /**
     * Recupera el campo CIF de subject alternative de FNMT
     * 
     * @return ref a String
     */
    public final String getFnmtAltCif() {
        String value = "";
        Vector vec = null;

        try {
            if (directoryName == null) {
                loadDirectoryName();
            }

            if (directoryName != null) {
                // Reads the FNMT_CIF attribute with no profile selection; "" when the
                // directoryName or the attribute is missing.
                vec = directoryName.getValues(CertTools.fnmt_cert_pj_CIF);

                if (vec.size() > 0) {
                    value = (String) vec.get(0);
                    if (log.isDebugEnabled()) {
                        log.debug("CERATTR(FNMTSubjectAlternativeCIF) : " + value);
                    }
                }

            } else {
                if (log.isDebugEnabled()) {
                    log.debug("CERATTR(FNMTSubjectAlternativeCIF) : No se ha podido recuperar el directoryName.");
                }
            }

        } catch (Exception e) {
            log.logError("", e);
        }

        return value;
    }

    /**
     * Carga el directoryName (nombre general de tipo 4) del campo SubjectAlternativeName.
     */
    public final X509Name loadDirectoryName() throws CertificateParsingException, java.io.IOException {

        // certificate must be set. Tag 4 asks for the directoryName general name. Only a non-null
        // result is stored, so a certificate without one is read again on every call.
        ASN1Sequence sn = null;
        Collection altNames = null;

        altNames = certificate.getSubjectAlternativeNames();
        sn = CertTools.getSubjectAltnameSequence(altNames, 4);

        if (sn != null) {
            directoryName = new X509Name(sn);
        }

        return directoryName;
    }

    /**
     * Devuelve el campo directoryName del subject alternative como object.
     * 
     * @return ref a Object
     */
    public final Object getDirectoryNameObject() {

        // A missing directoryName general name, or a failure reading alternative names, is
        // reported as "" instead of null.
        Object oDirectoryName = getSubjectAlternativeName(4);

        if (oDirectoryName == null) {
            oDirectoryName = "";
        }

        return oDirectoryName;
    }

    /**
     * Obtiene el campo de nombre alternativo correspondiente a email
     * 
     * @return ref a String
     */
    public final String getAltEmail() {
        return getAlternativeEmailValue();
    }

    /**
     * Obtiene el nombre alternativo del sujeto para un tipo de nombre general.
     * 
     * @param OID Tipo de nombre general.
     * @return ref a Object
     */
    private Object getSubjectAlternativeName(int OID) {
        Collection altNames = null;
        Object oAltName = null;

        try {
            // Any failure reading the extension is swallowed, and the caller gets null.
            altNames = certificate.getSubjectAlternativeNames();
            oAltName = getGeneralName(altNames, OID);
        } catch (Exception e) {
            // Sin nombre alternativo: se devuelve null
        }

        return oAltName;
    }

    /**
     * Obtiene el nombre alternativo del emisor.
     * 
     * @return ref a Object
     */
    private Object getIssuerAlternativeName(int OID) {
        Collection altNames = null;
        Object oAltName = null;

        try {
            altNames = certificate.getIssuerAlternativeNames();
            oAltName = getGeneralName(altNames, 1);
        } catch (Exception e) {
            // Sin nombre alternativo: se devuelve null
        }

        return oAltName;
    }

    /**
     * Dada la lista de nombres generales, extrae el valor del tipo indicado.
     * 
     * @param list Collection. lista de campos
     * @param OID int. Tipo de nombre general.
     * @return ref a Object
     */
    private static Object getGeneralName(Collection list, int OID) {
        Collection nameInfo;
        Object[] nameInfoElems;
        Object elem;
        Object generalName = null;

        try {
            if (list != null) {
                // getSubjectAlternativeNames gives null when the extension is absent; then null is
                // returned.
                for (Iterator it = list.iterator(); it.hasNext();) {

                    nameInfo = (Collection) it.next();
                    nameInfoElems = nameInfo.toArray();
                    // Each entry from getSubjectAlternativeNames is a two-element list: an Integer
                    // general-name tag, then its value. Tag 1 is rfc822Name and 4 is
                    // directoryName. There is no break, so when several entries share the tag, the
                    // last one wins.
                    elem = nameInfoElems[0];

                    // Si es del tipo buscado
                    if (((Integer) elem).equals(OID)) {
                        generalName = nameInfoElems[1];
                    }
                }
            }
        } catch (Exception e) {
            log.logError("[getGeneralName] Error recuperando generalName.", e);
        }

        return generalName;
    }

    /**
     * Recupera el atributo ocspURL
     * 
     * @return String
     */
    public final String getOcspUrl() {
        String ocspUrl = "";
        Vector accessDescList = getExtensionList("1.3.6.1.5.5.7.1.1");

        if (accessDescList != null) {
            for (int i = 0; i < accessDescList.size(); i += 2) {
                // The flattened authorityInfoAccess list alternates an accessMethod OID with its
                // location, so the loop steps by 2 and reads the location at i + 1. The first OCSP
                // entry wins, and "" is returned when there is none.
                if (accessDescList.get(i).equals("1.3.6.1.5.5.7.48.1")) {
                    ocspUrl = (String) accessDescList.get(i + 1);
                    break;
                }
            }
        }

        return ocspUrl;
    }

    /**
     * Dado el código del campo devuelve su valor.
     * 
     * @param oid Cadena con el código.
     * @return Valor para el código.
     */
    public final String getExtensionText(String oid) {
        String value = "";

        try {
            byte[] extValue = certificate.getExtensionValue(oid);
            if (extValue != null) {

                // Decodificamos el getExtensionValue();
                Vector ext = parseOctetValues(extValue);

                if (ext != null) {
                    // Only the first flattened value is used. It must be a byte array; otherwise
                    // the cast throws, the error is logged and "" is returned.
                    value = new String((byte[]) ext.get(0));
                }
            }

        } catch (Exception e) {
            log.logError("[getExtensionTextValue] Error recuperando valor.", e);
        }

        return value;

    }

    /**
     * Recupera el valor de unos campos correspondientes a un OID.
     * 
     * @param oid Cadena con el código.
     * @return Lista de campos.
     */
    public final Vector getExtensionList(String oid) {
        Vector valuesAux = null;
        List fields = null;
        try {
            byte[] extValue = certificate.getExtensionValue(oid);
            if (extValue != null) {
                // Decodificamos el getExtensionValue();
                valuesAux = parseOctetValues(extValue);
                // Returns null when the extension is absent. It also returns null when decoding
                // gives null, because size() then throws before fields is assigned.
                fields = new Vector(valuesAux.size());

                // Iteramos sobre el extValue
                for (Iterator it = valuesAux.iterator(); it.hasNext();) {
                    try {
                        Object o = it.next();
                        if (o instanceof String) {
                            fields.add(o);
                        } else {
                            // Raw octets are turned into text with the platform default charset.
                            fields.add(new String((byte[]) o));
                        }
                    } catch (Exception e) {
                        // The placeholder keeps one entry per flattened value, so positional
                        // readers such as getOcspUrl stay aligned.
                        fields.add("(Valor desconocido)");
                    }
                }
            }
        } catch (Exception e) {
            log.logError("[getExtensionListValue] Error recuperando lista de campos para el oid : " + oid, e);
        }

        return (Vector) fields;
    }

    /**
     * Formate el DN de acuerdo a una codificación definida en ASN1.
     * 
     * @param dn Vector
     * @return Cadena con la codificación.
     */
    public static String formatDistinguishedName(Vector dn) {

        String sep = ",";
        String head = "";
        HashMap types = new HashMap();

        // Inicializamos el HashMap
        types.put("2.5.4.6", "C=");
        types.put("2.5.4.11", "OU=");
        types.put("2.5.4.3", "CN=");
        types.put("2.5.4.10", "O=");

        String prefix = null;
        StringBuffer s = new StringBuffer();
        for (int i = dn.size() - 1; i >= 0; i--) {
            if (i % 2 == 0) {
                prefix = (String) types.get(dn.get(i));
                if (prefix != null) {
                    s.append(head).append(prefix).append((String) dn.get(i + 1)).append(sep);
                }
            }
        }

        return s.length() > 0 ? s.substring(0, s.length() - 1) : "";
    }

    /**
     * Recupera el CN del DN.
     * 
     * @param dn Cadena con el DN.
     * @return Cadena correspondiente al CN.
     */
    public static String getCommonNameFromDn(String dn) {
        String cn = null;

        // Unlike parseDnAttributeValue, this takes the first "CN=" anywhere with no boundary
        // check, keeps any quotes, and returns null rather than "" when CN is absent.
        int cnIdx = dn.indexOf("CN=");
        if (cnIdx != -1) {
            String aux = dn.substring(cnIdx + 3);

            // Recuperamos caracter a caracter
            // hasta encontrar una coma no escapada o fin de cadena.
            char[] dnChars = aux.toCharArray();
            int count = 0;
            while (count < dnChars.length) {
                if (dnChars[count] == ',' && count > 0 && dnChars[count - 1] != '\\') {
                    break;
                }
                count++;
            }

            // Recuperamos el valor del DN
            cn = aux.substring(0, count);
        }

        return cn;
    }

    /**
     * Recuperamos el valor para un atributo(OID) dentro del DN.
     * 
     * @param dn Cadena con el DN.
     * @param oid Cadena con el código del campo.
     * @return Valor del campo en cuestión.
     */
    public static String getDnAttribute(String dn, String oid) {
        String attrValue;

        attrValue = parseDnAttributeValue(dn, oid);

        return attrValue;

    }

    /**
     * Obtiene el primer valor para un campo dentro del DN.
     * 
     * @param dn Cadena con el DN.
     * @param id Cadena con el código del campo.
     * @return Valor del campo en cuestión.
     */
    public static String parseDnAttributeValue(String dn, String id) {
        // The result is "" when the id does not occur, never null, so callers may call length() on
        // it directly.
        String value = "";
        int firstOccurence = 0;
        boolean reachedEnd = false;

        // Only a match at the start of the DN or right after a comma or space counts. Searching T
        // in "ST=Madrid, T=Boss" skips index 1 because an S precedes it, then accepts index 11
        // after the space, giving Boss. The id is matched case-sensitively.
        while (!reachedEnd) {

            // Recuperamos el indice para C=, OU= o CN= ... , O=
            firstOccurence = dn.indexOf(id + "=", firstOccurence);

            // Si no se ha encontrado el id
            if (firstOccurence == -1) {
                // Termina el proceso
                reachedEnd = true;
            } else {
                // Si existe un caracter delante adicional...
                if (firstOccurence > 0) {
                    // Recuperamos el caracter
                    String sucesor = dn.substring(firstOccurence - 1, firstOccurence);
                    // Si no es , o espacio entonces no se trata del id, seguimos buscando
                    if (!sucesor.equals(",") && !sucesor.equals(" ")) {
                        firstOccurence += 1;
                    } else {
                        reachedEnd = true;
                    }
                } else {
                    reachedEnd = true;
                }
            }
        }

        if (firstOccurence != -1) {
            // The value starts after the id and its "=" and ends at the first comma that is not
            // escaped and not inside double quotes. If quotes were seen, the first and last
            // characters are dropped. For CN="Doe, John",O=X the scan stops at index 11 and
            // substring(1, 10) gives Doe, John.
            String aux = dn.substring(firstOccurence + id.length() + 1);

            // Recuperamos caracter a caracter
            // hasta encontrar una coma no escapada fuera de comillas o fin de cadena.
            char[] dnChars = aux.toCharArray();
            int count = 0;
            boolean isQuoted = false;
            boolean isQuotedText = false;

            while (count < dnChars.length) {
                if (dnChars[count] == '"') {
                    isQuotedText = true;
                    isQuoted = (isQuoted == false ? true : false);
                }
                // A comma counts as a separator only when it is not the first character of the
                // value and is not preceded by a backslash.
                if (dnChars[count] == ',' && count > 0 && dnChars[count - 1] != '\\' && isQuoted == false) {
                    break;
                }
                count++;
            }

            if (isQuotedText) {
                // Si se trata de un texto entre comillas, es porque
                // se trata de un subject tipo: CN="Name , Surname1, Surname 2"
                // quitamos las comillas.
                value = aux.substring(1, count - 1);
            } else {
                // Recuperamos el valor del DN
                value = aux.substring(0, count);
            }
        }

        return value;
    }

    /**
     * Obtiene todos los campos para una misma clave en un DN.
     * 
     * @param dn Cadena con el DN.
     * @param id Cadena con el código del campo.
     * @return Lista con todos lo valores pedidos.
     */
    public static List<String> parseDnAttributeValues(String dn, String id) {
        // Collects every occurrence in order. For "OU=A, OU=B, O=C" the first pass yields A and
        // the search goes on in "A, OU=B, O=C" from index 1. There OU= at index 3 follows a space
        // and yields B. No further OU= is found, so the result is [A, B].
        List fields = null;

        try {
            fields = new ArrayList();

            // Recuperamos todas las ocurrencias del id en el DN
            int firstOccurence = 0;
            boolean reachedEnd = false;

            while (!reachedEnd) {
                // Recuperamos el indice para las diferentes ocurrencias del
                // id.
                firstOccurence = dn.indexOf(id + "=", firstOccurence);

                // Si no se ha encontrado el id
                if (firstOccurence == -1) {
                    // Termina el proceso
                    reachedEnd = true;
                }
                // Sino se prosigue con la extraccion
                else {
                    // Si existe un caracter delante adicional...
                    if (firstOccurence > 0) {
                        // Recuperamos el caracter
                        String sucesor = dn.substring(firstOccurence - 1, firstOccurence);
                        // Si no es , o espacio entonces no se trata del id, seguimos buscando
                        if (!sucesor.equals(",") && !sucesor.equals(" ")) {
                            // A match glued to a longer name, such as OU= inside XOU=, is skipped
                            // by moving one character on before searching again.
                            firstOccurence += 1;
                            continue;
                        }
                    }

                    String aux = dn.substring(firstOccurence + id.length() + 1);

                    // Recuperamos caracter a caracter
                    // hasta encontrar una coma no escapada fuera de comillas o fin de cadena.
                    char[] dnChars = aux.toCharArray();
                    int count = 0;
                    boolean isQuoted = false;
                    boolean isQuotedText = false;

                    while (count < dnChars.length) {
                        if (dnChars[count] == '"') {
                            isQuotedText = true;
                            isQuoted = (isQuoted == false ? true : false);
                        }
                        if (dnChars[count] == ',' && count > 0 && dnChars[count - 1] != '\\' && isQuoted == false) {
                            break;
                        }
                        count++;
                    }

                    // La busqueda continua sobre el resto del DN
                    dn = aux;
                    // dn now holds the text after the last id. This offset resumes the search at
                    // the terminating comma of the value just read, and the boundary check then
                    // applies to the shortened string.
                    firstOccurence = count;

                    if (isQuotedText) {
                        // Si se trata de un texto entre comillas, es
                        // porque
                        // se trata de un subject tipo: CN="Name , Surname1,
                        // Surname 2"
                        // quitamos las comillas.
                        fields.add(aux.substring(1, count - 1));
                    } else {
                        // Recuperamos el valor del DN
                        fields.add(aux.substring(0, count));
                    }
                }
            }

        } catch (Exception ex) {
            // fields is created before parsing starts, so a failure returns the values gathered so
            // far. The dn logged here is the remainder being scanned, not the full DN.
            log.logError("Error al recuperar campos de : " + dn, ex);
        }

        return fields;
    }

    /**
     * Guarda un String con información del certificado en el Map attributes
     * 
     * @param code String: Clave del recurso.
     * @param defaultKey String: Nombre por defecto.
     * @param value String: Cadena con el valor del campo.
     */
    private void putAttribute(String code, String defaultKey, String value) {
        String key;
        try {
            // The label is the localized text for code, or defaultKey when the bundle lacks it.
            // Entries whose labels coincide overwrite each other in the map.
            key = messages.getString(code);
        } catch (Exception e) {
            key = defaultKey;
        }
        attributes.put(key, value);

    }

    /**
     * Guarda información relativa al certificado en el Map attributes
     * 
     * @return ref a Map
     */
    public final Map getAttributes() {

        String[] parts;
        // The map is rebuilt on every call, and the latest one also replaces the attributes field
        // used by putAttribute.
        attributes = new HashMap();
        StringBuffer attrValue = new StringBuffer();

        // *************************** Subject
        parts = (certificateData.getSubject()).split(",");

        for (int i = 0; i < parts.length; i++) {
            attrValue.append(parts[i].trim()).append('\n');
        }

        putAttribute("certificateattributes.subject", "Subject", attrValue.toString());
        // The buffer is shared between sections, so it is emptied after each one to keep values
        // from leaking into the next entry.
        attrValue.setLength(0);

        // *************************** Issuer
        parts = (certificateData.getIssuer()).split(",");
        for (int i = 0; i < parts.length; i++) {
            attrValue.append(parts[i].trim()).append('\n');
        }

        putAttribute("certificateattributes.issuer", "Issuer", attrValue.toString());
        attrValue.setLength(0);

        // *************************** Serial Number
        attrValue.append(messages.getString("certificateattributes.decimal")).append(' ');
        attrValue.append(certificateData.getSerialNumber()).append('\n');

        attrValue.append(messages.getString("certificateattributes.hexadecimal"));

        // The hex form comes from the certificate serial number itself; it is uppercased and
        // grouped in 2-character chunks joined by spaces.
        String hexValue = BinaryUtil.toEvenLengthHex(certificate.getSerialNumber());

        attrValue.append(TextUtils.wrapWords(hexValue.toUpperCase(), 2, " ")).append('\n');

        putAttribute("certificateattributes.serialnumber", "Serial Number", attrValue.toString());
        attrValue.setLength(0);

        // **************************** Valid dates
        putAttribute("certificateattributes.since", "Not valid before", certificateData.getNotBefore());
        putAttribute("certificateattributes.to", "Not valid after", certificateData.getNotAfter());

        // **************************** Usages
        if (certificateData.isDigitalSignature()) {
            attrValue.append(messages.getString("certificateattributes.isvalidfordigitalsignature")).append('\n');
        }
        if (certificateData.isNonRepudiation()) {
            attrValue.append(messages.getString("certificateattributes.isvalidfornonrepudation")).append('\n');
        }
        if (certificateData.isKeyEncipherment()) {
            attrValue.append(messages.getString("certificateattributes.isvalidforkeyencipherment")).append('\n');
        }
        if (certificateData.isDataEncipherment()) {
            attrValue.append(messages.getString("certificateattributes.isvalidfordataencipherment")).append('\n');
        }
        if (certificateData.isKeyAgreement()) {
            attrValue.append(messages.getString("certificateattributes.isvalidforkeyagreement")).append('\n');
        }
        if (certificateData.isKeyCertSign()) {
            attrValue.append(messages.getString("certificateattributes.isvalidforkeycertsign")).append('\n');
        }
        if (certificateData.isCrlSign()) {
            attrValue.append(messages.getString("certificateattributes.isvalidforcrlsign")).append('\n');
        }
        if (certificateData.isEncipherOnly()) {
            attrValue.append(messages.getString("certificateattributes.isvalidforencipheronly")).append('\n');
        }
        if (certificateData.isDecipherOnly()) {
            attrValue.append(messages.getString("certificateattributes.isvalidfordecipheronly")).append('\n');
        }
        putAttribute("certificateattributes.usospermitidos", "Usos permitidos del certificado", attrValue.toString());
        attrValue.setLength(0);

        // **************************** Extended usages
        if (certificateData.isServerAuth()) {
            attrValue.append(messages.getString("certificateattributes.isvalidforserverauth")).append('\n');
        }
        if (certificateData.isClientAuth()) {
            attrValue.append(messages.getString("certificateattributes.isvalidforclientauth")).append('\n');
        }
        if (certificateData.isCodeSigning()) {
            attrValue.append(messages.getString("certificateattributes.isvalidforcodesigning")).append('\n');
        }
        if (certificateData.isEmailProtection()) {
            attrValue.append(messages.getString("certificateattributes.isvalidforemailprotection")).append('\n');
        }
        String extendedUsages = attrValue.toString();
        attrValue.setLength(0);

        // ***************************** Netscape CRL extension
        putAttribute("certificateattributes.netscapecrlextension", "Netscape revocation URL extension",
                (getExtensionText("2.16.840.1.113730.1.3")));

        // ***************************** Netscape comment
        putAttribute("certificateattributes.netscapeobs", "Netscape comment", (getExtensionText("2.16.840.1.113730.1.13")));

        // ***************************** Netscape CPS
        putAttribute("certificateattributes.cpsnetscape", "Netscape URL CA security policy",
                (getExtensionText("2.16.840.1.113730.1.8")));

        // ***************************** Subject alternative Name
        putAttribute("certificateattributes.alternativesubject", "Subject alternative name", getAlternativeEmailValue());

        // ***************************** Issuer alternative Name
        String issuerAlternative = "";
        Object objectIssuerAlternative = getIssuerAlternativeName(1);
        if (objectIssuerAlternative != null) {
            issuerAlternative = (String) objectIssuerAlternative;
        }
        putAttribute("certificateattributes.alternativeissuer", "Issuer alternative name",
                issuerAlternative);

        // ***************************** CRL distribution points
        crlDistributionPoints = getExtensionList("2.5.29.31");
        // The list is kept in the crlDistributionPoints field. Each flattened value gets a 1-based
        // number before it, e.g. "[1]" followed by the value and a newline.
        if (crlDistributionPoints != null) {
            for (int i = 0; i < crlDistributionPoints.size(); i++) {
                attrValue.append('[').append(i + 1).append(']');
                attrValue.append((crlDistributionPoints.get(i))).append('\n');
            }
        }
        putAttribute("certificateattributes.crl", "CRL distribution point", attrValue.toString());
        attrValue.setLength(0);

        // ***************************** Extended usages
        attrValue.append(extendedUsages);
        if (certificateData.isTimeStamping()) {
            // These two labels are appended with no separator between them.
            attrValue.append(messages.getString("certificateattributes.isvalidfortimestamping"));
        }
        if (certificateData.isOcspSigning()) {
            attrValue.append(messages.getString("certificateattributes.isvalidforocspsigning"));
        }
        putAttribute("certificateattributes.usages", "Usos extendidos del certificado", attrValue.toString());

        // **************************************************************

        return attributes;

    }

    /**
     * Recuperamos el ASN1Primitive de un array de bytes.
     * 
     * @param bInput Array de bytes a parsear.
     */
    private static ASN1Primitive parseAsn1(byte[] bInput) {

        ASN1InputStream aIn = null;
        ASN1Primitive octs = null;
        ASN1Primitive oParsed = null;

        if (bInput != null) {
            try {
                aIn = new ASN1InputStream(bInput);
                // getExtensionValue returns the extension wrapped in a DER OCTET STRING. The outer
                // layer is read first and its contents are parsed as the real extension structure.
                // A null input or any failure yields null.
                octs = (ASN1OctetString) aIn.readObject();
                aIn = new ASN1InputStream(((ASN1OctetString) octs).getOctets());
                oParsed = aIn.readObject();
            } catch (Exception e) {
                log.logError("Error en getASN1Primitive", e);
            } finally {
                aIn = null;
                octs = null;
            }
        }
        return oParsed;

    }

    /**
     * Parseamos el contenido de una extensión como lista de valores.
     * 
     * @param bInput byte[] octets a parsear
     * @return Array de cadenas
     */
    public final Vector parseOctetValues(byte[] bInput) {
        Vector values = null;

        try {
            values = flattenAsn1Values(parseAsn1(bInput));

        } catch (Exception ex) {
            log.logError("Error en getOctetValues", ex);
        }

        return values;
    }

    /**
     * Recuperamos la propiedad CertificatePolicy.
     * 
     * @return String
     */
    public final String getCertificatePolicy() {

        String value = null;
        Vector certificatePolicy = null;

        try {

            // Recuperamos los oid para recuperar el certificatePolicy
            certificatePolicy = getExtensionList("2.5.29.32");
            // Takes the first flattened value of certificatePolicies, which is the first policy
            // OID. An absent extension makes the list null, and null is returned.
            value = certificatePolicy.get(0).toString();

        } catch (Exception e) {
            value = null;
        } finally {
            certificatePolicy = null;
        }

        return value;

    }

    /**
     * Aplana una estructura de valores ASN1.
     * 
     * @param obj ASN1Primitive Octets a parsear.
     */
    private Vector flattenAsn1Values(ASN1Primitive obj) {
        DERSequence seq = null;
        DLSequence dseq = null;
        Enumeration en = null;
        ASN1Primitive nextObj = null;
        Vector values = null;
        Vector subValues = null;

        // Flattens nested sequences and sets into one list in encoding order. OIDs become dotted
        // Strings and PrintableString values become Strings. IA5String and T61String values stay
        // raw byte arrays, which is why getExtensionList and getExtensionText convert byte[] to
        // String.
        if (obj != null) {
            // Si se trata de una secuencia Der
            if (obj instanceof DERSequence) {
                values = new Vector();
                subValues = new Vector();
                seq = (DERSequence) obj;
                for (en = seq.getObjects(); en.hasMoreElements();) {
                    nextObj = (ASN1Primitive) en.nextElement();
                    // Types not handled below, such as integers, booleans or bit strings, give
                    // null and are left out of the sequence result.
                    if (flattenAsn1Values(nextObj) != null) {
                        values.addAll(flattenAsn1Values(nextObj));
                    }
                }
            }
            // Si se trata de una secuencia DL (Definite Length)
            else if (obj instanceof DLSequence) {
                values = new Vector();
                subValues = new Vector();
                dseq = (DLSequence) obj;
                for (en = dseq.getObjects(); en.hasMoreElements();) {
                    nextObj = (ASN1Primitive) en.nextElement();
                    if (flattenAsn1Values(nextObj) != null) {
                        values.addAll(flattenAsn1Values(nextObj));
                    }
                }
            }
            // Si se trata de un set
            else if (obj instanceof DERSet) {
                values = new Vector();
                for (en = ((DERSet) obj).getObjects(); en.hasMoreElements();) {
                    values.addAll(flattenAsn1Values((ASN1Primitive) en.nextElement()));
                }
            }

            // Si es OID
            else if (obj instanceof DERObjectIdentifier) {
                DERObjectIdentifier oid = (DERObjectIdentifier) obj;
                values = new Vector();
                values.add(oid.getId());
            }

            // Si es IA5String
            else if (obj instanceof DERIA5String) {
                values = new Vector();
                DERIA5String ia5 = (DERIA5String) obj;
                values.add(ia5.getOctets());
            } else if (obj instanceof DERT61String) {
                values = new Vector();
                DERT61String t61 = (DERT61String) obj;
                values.add(t61.getOctets());
            } else if (obj instanceof DERPrintableString) {
                values = new Vector();
                DERPrintableString ds = (DERPrintableString) obj;
                values.add(ds.getString());
            }

            else if (obj instanceof DERTaggedObject) {
                DERTaggedObject dto = (DERTaggedObject) obj;
                // Si se trata de un objeto etiquetado explicito y no es vacio.
                if (dto.isExplicit() && !dto.isEmpty()) {
                    // Seguimos parseando
                    values = flattenAsn1Values(dto.getObject());
                }
                // En caso contrario
                else {
                    // Suponemos que el contenido del objeto
                    // es un OctetString
                    Object oTmp = null;
                    try {
                        oTmp = ((DEROctetString) dto.getObject().toASN1Primitive());
                    } catch (Exception ex) {
                        // Si no lo es, seguimos parseando su contenido
                        values = flattenAsn1Values(dto.getObject());
                        return values;
                    }
                    byte[] octets = ((DEROctetString) oTmp).getOctets();
                    values = new Vector();
                    values.add(octets);
                }
            }
        }

        return values;

    }

    /**
     * Obtenemos el directoryName del nombre alternativo del sujeto.
     * 
     * @return El directoryName del subject alternative name.
     */
    public final X509Name getDirectoryName() {

        // Load failures are logged and null is returned; the next call tries to load again.
        if (directoryName == null) {
            try {
                loadDirectoryName();
            } catch (Exception ex) {
                log.error("[getDirectoryName] Error recuperando campos Nombre alternativo de sujeto.", ex);
            }
        }

        return directoryName;
    }

    public final String getDisplayName() {
        // Parts are joined with single spaces even when empty, so "Ana", "" and "" give "Ana"
        // followed by two spaces. Only when all three are empty does the trimmed text become ""
        // and CN is used.
        String name = getGivenName() + " " + getSurname() + " " + getAdministrationCode();
        if (name.trim().equals("")) {
            name = getCommonName();
        }
        return name;
    }

    /**
     * Obtenemos el serialNumber del subject del certificado X509.
     * 
     * @return El serialNumber del subject.
     */
    public final String getSerialNumberText() {
        return getSerialNumberAttribute();
    }

    /**
     * Indica si el certificado se puede utilizar; siempre devuelve true.
     * 
     * @return True.
     */
    public boolean isValidCertificate() {
    	return true;
    }
}
