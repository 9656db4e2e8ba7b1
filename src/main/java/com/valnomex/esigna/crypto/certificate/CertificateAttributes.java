package com.valnomex.esigna.crypto.certificate;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.util.CertTools;
import com.valnomex.esigna.util.DERToolbox;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * Reads subject, issuer, alternative-name and extension data from an X509Certificate. Part of it
 * is delegated to X509CertificateAttributes, and the rest is parsed from the DN strings captured
 * at construction. Attribute constants carry the "OID." prefix because they are matched against DN
 * text, while extension constants are bare dotted OIDs passed to getExtensionValue. Getters
 * guarded on cert return "" rather than null.
 */
public class CertificateAttributes
{

    //Netscape - RFC 3280
    public static final String OID_NETSCAPE_REVOCATION_URL = "2.16.840.1.113730.1.3";
    public static final String OID_NETSCAPE_COMMENT = "2.16.840.1.113730.1.13";
    public static final String OID_NETSCAPE_CPS = "2.16.840.1.113730.1.8";
    public static final String OID_SUBJECT_ALTERNATIVE_NAME = "2.5.29.17";
    public static final String OID_CRL_DISTRIBUTION_POINTS = "2.5.29.31";
    public static final String OID_CERTIFICATE_POLICIES = "2.5.29.32";
    public static final String OID_CA_INFO_ACCESS = "1.3.6.1.5.5.7.1.1";
    /**
     * This is an access-method OID inside the CA info access extension, not an extension itself.
     * It is compared against the even positions of that list.
     */
    public static final String OID_OCSP_LOCATOR = "1.3.6.1.5.5.7.48.1";

    //Certificate attributes OID's
    public static final String OID_GIVEN_NAME = "OID.2.5.4.42";
    public static final String OID_SURNAME = "OID.2.5.4.4";
    public static final String OID_TITLE = "OID.2.5.4.12";
    public static final String OID_SERIAL_NUMBER = "OID.2.5.4.5";
    public static final String OID_SUBJECT_POSTALCODE = "OID.2.5.4.17";
    public static final String OID_COMPANY_ID = "OID.1.3.6.1.4.1.17326.30.3";
    public static final String OID_ORGANIZATION_IDENTIFIER = "OID.2.5.4.97";

    public static final String OID_AEAT_NIF = "OID.1.3.6.1.4.1.18838.1.1";

    // ==========================================================================
    // 	Extended key usages
    // ==========================================================================
    /** OID: Acceso a servidores TLS Web (SERVER_AUTH) */
    public static final String OID_ID_KP_SERVER_AUTH = "1.3.6.1.5.5.7.3.1";
    /** OID: Acceso a clientes TLS Web (CLIENT_AUTH) */
    public static final String OID_ID_KP_CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";
    /** OID: Firma de codigo binario (CODE_SIGNING) */
    public static final String OID_ID_KP_CODE_SIGNING = "1.3.6.1.5.5.7.3.3";
    /** OID: Proteccion de correo electronico (EMAIL PROTECTION) */
    public static final String OID_ID_KP_EMAIL_PROTECTION = "1.3.6.1.5.5.7.3.4";
    /** OID: Punto final de tunel IPSEC (IPSEC_END_SYSTEM) */
    public static final String OID_ID_KP_IPSEC_END_SYSTEM = "1.3.6.1.5.5.7.3.5";
    /** OID: Tunel IPSEC (IPSEC_TUNNEL) */
    public static final String OID_ID_KP_IPSEC_TUNNEL = "1.3.6.1.5.5.7.3.6";
    /** OID: Usuario IPSEC IPSEC_USER) */
    public static final String OID_ID_KP_IPSEC_USER = "1.3.6.1.5.5.7.3.7";
    /** OID: Sellado de tiempo digital (TIME_STAMPING) */
    public static final String OID_ID_KP_TIME_STAMPING = "1.3.6.1.5.5.7.3.8";
    /** OID: Firma de respuestas OCSP (OCSP_SIGNING) */
    public static final String OID_ID_KP_OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";
    public static final String ACCV_SELLO_ELECTRONICO_ENTIDAD_SW_POLICY_ID = "0.4.0.194112.1.1";
    public static final String APE_CERT_SEDE_ELECTRONICA = "1.3.6.1.4.1.5734.3.12";

    /** Certificado */
    protected X509CertificateAttributes proxyCert;
    protected X509Certificate cert;

    /**
     * These stay "" unless the constructor received a non-null certificate.
     */
    protected String sdn = "";
    protected String idn = "";

    /**
     * This is a lazy cache for getDirectoryName.
     */
    protected X509Name directoryName;

    /**
     * The bundle is static, so every constructor replaces it for all instances.
     */
    private static ResourceBundle bundle;

    private static final LogToolbox log = LogToolbox.createLogInstance(CertificateAttributes.class.getName());

    /**
     * Constructor de la Clase
     * @param cert  certificado del que se extraen los atributos.
     */
    public CertificateAttributes(X509Certificate cert)
    {
        // When cert is null, proxyCert stays null and sdn/idn stay "". Methods that delegate to
        // proxyCert or use cert directly then throw NullPointerException, while the DN getters
        // return "".
        bundle = LanguageFactory.getRsBundle("MessagesCrypto");
        if (cert != null) {
            this.cert = cert;
            this.proxyCert = new X509CertificateAttributes(cert);

            // The DNs are read once here, and all later subject and issuer lookups parse these
            // strings.
            sdn = getSubjectDN();
            idn = getIssuerDN();
        } else {
            log.error("Error, certificado vacio o nulo !");
        }
    }

    /**
     * Leaves cert and proxyCert null. Only the static parsers and the cert-guarded getters are
     * usable.
     */
    public CertificateAttributes()
    {
        bundle = LanguageFactory.getRsBundle("MessagesCrypto");
    }

    // ==========================================================================
    // 	Certificado
    // ==========================================================================
    public String getSubjectDN()
    {
        return proxyCert.getSubjectDN();
    }

    public String getIssuerDN()
    {
        return proxyCert.getIssuerDN();
    }

    public String getCertSerialNumber()
    {
        return proxyCert.getCertSerialNumber();
    }

    public String isValidSince()
    {
        return proxyCert.isValidSince();
    }

    public String isValidTo()
    {
        return proxyCert.isValidTo();
    }

    public boolean isValidForDigitalSignature()
    {
        return proxyCert.isValidForDigitalSignature();
    }

    public boolean isValidForNonRepudation()
    {
        return proxyCert.isValidForNonRepudation();
    }

    public boolean isValidForKeyEncipherment()
    {
        return proxyCert.isValidForKeyEncipherment();
    }

    public boolean isValidForDataEncipherment()
    {
        return proxyCert.isValidForDataEncipherment();
    }

    public boolean isValidForKeyAgreement()
    {
        return proxyCert.isValidForKeyAgreement();
    }

    public boolean isValidForKeyCertSign()
    {
        return proxyCert.isValidForKeyCertSign();
    }

    public boolean isValidForCRLSign()
    {
        return proxyCert.isValidForCRLSign();
    }

    public boolean isValidForEncipherOnly()
    {
        return proxyCert.isValidForEncipherOnly();
    }

    public boolean isValidForDecipherOnly()
    {
        return proxyCert.isValidForDecipherOnly();
    }

    public boolean isValidForClientAuth()
    {
        return proxyCert.isValidForClientAuth();
    }

    public boolean isValidForServerAuth()
    {
        return proxyCert.isValidForServerAuth();
    }

    public boolean isValidForCodeSigning()
    {
        return proxyCert.isValidForCodeSigning();
    }

    public boolean isValidForEmailProtection()
    {
        return proxyCert.isValidForEmailProtection();
    }

    public boolean isValidForTimeStamping()
    {
        return proxyCert.isValidForTimeStamping();
    }

    public boolean isValidForOCSPSigning()
    {
        return proxyCert.isValidForOCSPSigning();
    }

    public String getCertPublicKey()
    {
        // Requires a non-null certificate. The encoded key is returned in Base64.
        return Conversions.bytesToBase64(cert.getPublicKey().getEncoded());
    }

    public String exportCertBase64Encoded()
    {
        String base64;
        try {
            // Any encoding failure yields "" instead of an exception.
            base64 = Conversions.bytesToBase64(cert.getEncoded());
        } catch (Exception e) {
            base64 = "";
        }
        return base64;
    }

    /**
     * metodo que retorna el certificado en formato B64.
     *@return String que contiene el certificado en formato B64
     */
    public String getB64Cert()
    {
        return exportCertBase64Encoded();
    }

    //__________________________________________________________________________
    //Recuperación de datos del certificado X509

    //Subject
    /**
    * Retorna el nombre de pila del propietario del certificado.
    * <b>Nota:</b>No existe en el subject del certificado ACCV.
    * @return String  Nombre del "propietario" del certificado X.509
    * @see getSubjectName()
    */
    public String getSubjectGivenName()
    {
        return getSubjectName();
    }

    /**
    * Retorna el nombre de pila del propietario del certificado.
    * <b>Nota1:</b>Si existe en el subject del certificado F&aacute;brica.
    * <b>Nota2:</b>Si es pseudónimo retorna el valor del CN.
    * @return String  Nombre del "propietario" del certificado X.509
    */
    public String getSubjectName()
    {
        String subjectName = "";
        if (cert != null) {
            // The given name may be written in OID form or with the GIVENNAME keyword, so both are
            // tried. Pseudonym certificates have neither, and the CN is used instead.
            subjectName = getParameterValue(sdn, OID_GIVEN_NAME);
            if (subjectName == null || subjectName.equals("")) {
                subjectName = getParameterValue(sdn, "GIVENNAME");
            }
            if (subjectName == null || subjectName.equals("")) { //Pseudónimo
                subjectName = getSubjectCommonName();
            }
        }
        return subjectName;
    }

    /**
    * Retorna el tParameter del nombre del propietario del certificado.
    * <b>Nota:</b>Si existe en el subject del certificado F&aacute;brica.
    * @return String  Valor del parameter T del nombre del "propietario" del certificado X.509
    */
    public String getSubjectTParameter()
    {
        String retorno = "";
        if (cert != null) {
            // The title is tried in OID form first, then with the keyword T.
            retorno = getParameterValue(sdn, OID_TITLE);
            if (retorno == null || retorno.equals("")) {
                retorno = getParameterValue(sdn, "T");
            }
        }
        return retorno;
    }

    /**
     * Retorna el NIF del subject de un certificado de la AEAT.
     * @return String  NIF de la extensi&oacute;n AEAT del subject del certificado X.509
     */
    public String getSubjectAEATNifExtension()
    {
        String retorno = "";
        if (cert != null) {
            retorno = getParameterValue(sdn, OID_AEAT_NIF);
        }
        return retorno;
    }

    /**
    * Retorna los apellidos del propietario del certificado.
    * @return String  Apellidos del "propietario" del certificado
    */
    public String getSubjectSurname()
    {
        return getSubjectSurnames();
    }

    /**
    * Retorna los apellidos del propietario del certificado.
    * <b>Nota:</b>Si existe en el subject del certificado Verisign.
    * @return String  Apellidos del "propietario" del certificado ACCV
    */
    public String getSubjectSurnames()
    {
        String subjectSurnames = "";
        if (cert != null) {
            // The surname is tried in OID form first, then with the SURNAME keyword.
            subjectSurnames = getParameterValue(sdn, OID_SURNAME);
            if (subjectSurnames == null || subjectSurnames.equals("")) {
                subjectSurnames = getParameterValue(sdn, "SURNAME");
            }
        }
        return subjectSurnames;
    }

    /**
    * Retorna el Nombre completo (Nombre1 + Nombre2 + Apellido1 + Apellido2)
    * @return String CN del "propietario" del certificado X.509
    */
    public String getSubjectCommonName()
    {
        String subjectCommonName = "";
        if (cert != null) {
            subjectCommonName = getParameterValue(sdn, "CN");
        }
        return subjectCommonName;
    }

    /**
    * Retorna la organizaci&oacute;n del "propietario" del certificado
    * @return String O del "propietario" del certificado X.509
    */
    public String getSubjectOrganization()
    {
        String organization = "";
        if (cert != null) {
            organization = getParameterValue(sdn, "O");
        }
        return organization;
    }

    /**
    * Retorna la unidad organizativa del "propietario" del certificado
    * @return String OU              del "propietario" del certificado X.509
    */
    public String getSubjectOrganizationUnit()
    {
        String organizationUnit = "";
        if (cert != null) {
            organizationUnit = getParameterValue(sdn, "OU");
        }
        return organizationUnit;
    }

    /**
     * Retorna una unidad organizativa del ciertificado indicada por el par&aacute;metro
     * index
     * @param index  El &iacute;ndice de la OU a devolver
     * @return String  El valor de la OU indicada en el &iacute;ndice. En caso de que la OU
     *                 no existiera se devolver&aacute; un string vac&iacute;o.
     */
    public String getSubjectOrganizationUnit(int index)
    {
        String organizationUnit = "";

        if (cert != null) {
            List ouList = getParametersValue(sdn, "OU");

            // index is zero-based in DN order. An index past the end gives "", and a negative
            // index throws IndexOutOfBoundsException.
            if (ouList != null && ouList.size() > index) {

                organizationUnit = (String) ouList.get(index);
            }
        }
        return organizationUnit;
    }

    /**
     * Retorna el c&oacute;digo postal indicado en el certificado
     */
    public String getPostalCode()
    {
        String cp = "";

        if (cert != null) {
            // Only the OID form of the postal code is searched.
            cp = getParameterValue(sdn, OID_SUBJECT_POSTALCODE);
        }

        return cp;
    }

    /**
    * Retorna el NIF/CIF del "propietario" del certificado
    * @return String Number         del "propietario" del certificado X.509
    */
    public String getSubjectSerialNumber()
    {
        String subjectSerialNumber = "";
        if (cert != null) {
            // Only the OID form of serialNumber is searched. Returns "" when absent.
            subjectSerialNumber = getParameterValue(sdn, OID_SERIAL_NUMBER);
        }
        return subjectSerialNumber;
    }

    /**
    * Retorna el NIF del "propietario" del certificado (en los certificados de la Policía
    * se almacena dentro del campo ObjectDescription.
    * @return String Number del "propietario" del certificado X.509
    */
    public String getSubjectObjectDescription()
    {
        return proxyCert.getSubjectObjectDescription();
    }

    public static String getSubjectObjectDescription(X509Certificate cert)
    {
        return X509CertificateAttributes.getSubjectObjectDescription(cert);
    }

    /**
    * Retorna el NIF del "propietario" del certificado
    * @return String NIF del "propietario" del certificado X.509
    */
    public String getNIF()
    {
        return getSubjectSerialNumber();
    }

    /**
     * Get the company ID if the certificate does not belong to a natural person
     */
    public String getSubjectCompanyID()
    {
        return proxyCert.getSubjectCompanyID();
    }

    public String getCIF()
    {
        return getSubjectCompanyID();
    }

    //Issuer

    /**
    * Retorna Nombre emisor del certificado.
    * @return String AC emisor del certificado X.509
    */
    public String getIssuerCommonName()
    {
        return getIssuerCN();
    }

    /**
    * Get the common name of the certificate issuer. In FNMT certificates the common name
    * is placed in the OU parameter. Detect when a FNMT certificate is processed and
    * get it from the OU parameter
    * @return String
    */
    public String getIssuerCN()
    {
        String issuerCN = "";
        if (cert != null) {
            issuerCN = getParameterValue(idn, "CN");

            // Falls back to the issuer OU only when CN is empty and "FNMT" appears after the first
            // character of the issuer DN.
            if (issuerCN.length() == 0) {
                if (idn.indexOf("FNMT") > 0) {
                    issuerCN = getParameterValue(idn, "OU");
                }
            }
        }
        return issuerCN;
    }

    /**
     * Get the name of the organization unit that issued the certificate
     */
    public String getIssuerOrganizationUnit()
    {
        String cIss = "";
        if (cert != null) {
            cIss = getParameterValue(idn, "OU");
        }
        return cIss;
    }

    /**
    * Represents the name of the certification authority that issued the certificate
    */
    public String getIssuerOrganization()
    {
        String cIss = "";
        if (cert != null) {
            cIss = getParameterValue(idn, "O");
        }
        return cIss;
    }

    /**
    * Retorna el nif de la AC Raiz
    * @return String serial number de la AC
    */
    public String getIssuerSerialNumber()
    {
        String nif = "";
        if (cert != null) {
            // Reads serialNumber from the issuer DN, not the subject DN.
            nif = getParameterValue(idn, OID_SERIAL_NUMBER);
        }
        return nif;
    }

    /**
    * <b>Esto es lo que se almacena en la extensi&oacute;n 'RFC 822 Name' del
    * SubjectAltName</b>
    */
    public String getRFC822AlternativeName()
    {
        //si no está da null.
        String email = "";
        Object value;
        // Type 1 is rfc822Name, which the JDK returns as a String, so the cast holds.
        if ((value = getSubjectAlternativeNameValue(1)) != null) {
            email = (String) value;
        }
        return email;
    }

    public String getRFC822CIF()
    {
        //si no está da null.
        String cif = "";
        Object value = null;
        try {
            // The entry whose otherName type is the principal-name OID is read as a UTF8String. An
            // exception on any entry ends the scan and is only logged. That includes the null
            // collection X509Certificate returns when there is no SubjectAltName extension. The
            // method then returns whatever was found before, or "".
            Collection subject = cert.getSubjectAlternativeNames();
            Iterator it = subject.iterator();
            while (it.hasNext()) {
                List ls = (List) it.next();
                ASN1Sequence asn1Seq = CertTools.getAltnameSequence(ls);
                ASN1ObjectIdentifier type = DERObjectIdentifier.getInstance(asn1Seq.getObjectAt(0));
                // 1.3.6.1.4.1.311.20.2.3 = Principal Name
                if (type.getId().equals("1.3.6.1.4.1.311.20.2.3")) {
                    ASN1TaggedObject gn = (ASN1TaggedObject) asn1Seq.getObjectAt(1);
                    DERUTF8String str = DERUTF8String.getInstance(gn.getObject());
                    cif = str.getString();
                    // Entries are not stopped after a match, so when several principal-name
                    // otherNames exist, the last one wins.
                    if (log.isDebugEnabled()) {
                        log.debug("El result: " + cif);
                    }
                }
            }
        } catch (Exception e) {
            log.errorWithTrace("", e);
        }
        return cif;
    }

    public static X509Name buildDirectoryName(X509Certificate cert)
    throws Exception, CertificateParsingException
    {
        X509Name subjectAltName = null;

        try {
            Collection subject = cert.getSubjectAlternativeNames();
            // Type 4 is directoryName. The declared exceptions are caught here and logged, so the
            // caller gets null both when the name is absent and on failure.
            ASN1Sequence asn1Seq = CertTools.getSubjectAltnameSequence(subject, 4);
            if (asn1Seq != null) {
                subjectAltName = new X509Name(asn1Seq);
            }
        } catch (Exception e) {
            log.errorWithTrace("Error al construir X509Name", e);
        }
        return subjectAltName;
    }

    /**
     * Cuando es xml y si fuera string retornar vac&iacute;o.
     * @return Object
     */
    public Object getDirectoryNameAlternativeName()
    {
        //si no está da null.
        Object value;
        // Returns "" instead of null when there is no directoryName.
        if ((value = getSubjectAlternativeNameValue(4)) == null) {
            value = "";
        }
        return value;
    }

    /**
    * Retorna el pais del subject
    * @return String con el pais
    */
    public String getSubjectCountry()
    {
        String country = "";
        if (cert != null) {
            country = getParameterValue(sdn, "C");
        }
        return country;
    }

    public String getSubjectEmail()
    {
        return getRFC822AlternativeName();
    }

    /**
    * <b>Esto es lo que se almacena en la extension 'RFC 822 Name' del
    * IssuerAltName</b>
    */
    public String getRFC822IssuerAlternativeName()
    {
        //si no está da null.
        String email = "";
        Object value;
        // Issuer rfc822Name, read the same way as the subject one. Returns "" when absent.
        if ((value = getIssuerAlternativeNameValue(1)) != null) {
            email = (String) value;
        }
        return email;
    }

    public String getIssuerEmail()
    {
        return getRFC822IssuerAlternativeName();
    }

    /**
    * SEGUN RFC 3280
    * AlternativeNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
    * GeneralName ::= CHOICE {
    *         otherName                       [0]     OtherName,          < type id [0]
    *         rfc822Name                      [1]     IA5String,          < type id [1]
    *         dNSName                         [2]     IA5String,          < type id [2]
    *         x400Address                     [3]     ORAddress,          < type id [3]
    *         directoryName                   [4]     Name,               < type id [4]
    *         ediPartyName                    [5]     EDIPartyName,       < type id [5]
    *         uniformResourceIdentifier       [6]     IA5String,          < type id [6]
    *         iPAddress                       [7]     OCTET STRING,       < type id [7]
    *         registeredID                    [8]     OBJECT IDENTIFIER}  < type id [8]
    * @param typeId  tipo de GeneralName a buscar.
    * @return valor del GeneralName, o null si no existe.
    */
    private Object getSubjectAlternativeNameValue(int typeId)
    {
        Object subjectAltName;
        try {
            // Parsing errors of the extension are reduced to null, the same result as an absent
            // name.
            subjectAltName = findGeneralName(cert.getSubjectAlternativeNames(), typeId);
        } catch (Exception ex) {
            subjectAltName = null;
        }
        return subjectAltName;
    }

    private Object getIssuerAlternativeNameValue(int typeId)
    {
        Object issuerAltName;
        try {
            issuerAltName = findGeneralName(cert.getIssuerAlternativeNames(), typeId);
        } catch (Exception ex) {
            issuerAltName = null;
        }
        return issuerAltName;
    }

    /**
     * AlternativeNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
    * GeneralName ::= CHOICE {
    *         otherName                       [0]     OtherName,          (sequence)
    *         rfc822Name                      [1]     IA5String,          (String)
    *         dNSName                         [2]     IA5String,          (String)
    *         x400Address                     [3]     ORAddress,          (Certificado)
    *         directoryName                   [4]     Name,               (Name)
    *         ediPartyName                    [5]     EDIPartyName,       (sequence)
    *         uniformResourceIdentifier       [6]     IA5String,          (String)
    *         iPAddress                       [7]     OCTET STRING,       (Bytes)
    *         registeredID                    [8]     OBJECT IDENTIFIER}  (Object)
     */
    private static Object findGeneralName(Collection names, int typeId)
    {
        Object value = null;
        Object name;
        Integer tryId;

        try {
            if (names != null) {
                Iterator it = names.iterator();

                while (it.hasNext()) {
                    name = it.next();

                    Collection col = (Collection) name;
                    Object[] nameArray = col.toArray();
                    tryId = (Integer) nameArray[0];

                    if (tryId.equals(typeId)) {
                        value = nameArray[1];
                    }
                }
            }
        } catch (Exception e) {
            log.errorWithTrace("[getGeneralName] Error recuperando generalName.", e);
        }

        return value;
    }

    /**
    * Netscape CRL      2.16.840.1.113730.1.3
    */
    public String getNetscapeCRLExtension()
    {
        return getExtensionTextValue(OID_NETSCAPE_REVOCATION_URL);
    }

    /**
    * Netscape Comment  2.16.840.1.113730.1.13
    */
    public String getNetscapeCommentExtension()
    {
        return getExtensionTextValue(OID_NETSCAPE_COMMENT);
    }

    /**
    * Netscape URL CA security policy  2.16.840.1.113730.1.8
    */
    public String getNetscapeCPSExtension()
    {
        return getExtensionTextValue(OID_NETSCAPE_CPS);
    }

    /**
    * CRL Distribution Points   2.5.29.31
    */
    public Vector getCRLDistributionPoints()
    {
        return getExtensionListValue(OID_CRL_DISTRIBUTION_POINTS);
    }

    public String getOCSPResponderLocation()
    {
        String ocspLocator = "";
        Vector infoAuthURLs;
        if ((infoAuthURLs = getExtensionListValue(OID_CA_INFO_ACCESS)) != null) {
            // The access-info list is flattened as pairs [accessMethod OID, location, ...], hence
            // the step of 2. For [caIssuers OID, url1, OID_OCSP_LOCATOR, url2] the result is url2.
            // The first OCSP entry wins, and "" is returned if there is none.
            for (int j = 0; j < infoAuthURLs.size(); j += 2) {
                if (infoAuthURLs.get(j).equals(OID_OCSP_LOCATOR)) {
                    ocspLocator = (String) infoAuthURLs.get(j + 1);
                    break;
                }
            }
        }
        return ocspLocator;
    }

    /**
    * Esto  es para las extension Netscape de RFC 3280
    * Se supone que la extensión es de tipo octet string; retorna como texto
    * su primer valor.
    * @param oid  OID de la extensi&oacute;n.
    * @return valor de la extensi&oacute;n, o vac&iacute;o si no existe.
    */
    public String getExtensionTextValue(String oid)
    {
        // X509Certificate.getExtensionValue returns the DER OCTET STRING wrapping the extension.
        // Only the first decoded value is used, and it is turned into text with the platform
        // default charset. Returns "" when the extension is missing or cannot be decoded.
        String extensionValue = "";
        try {
            Vector valores;
            byte[] value = cert.getExtensionValue(oid);
            if (value != null && (valores = DERToolbox.getOctetValues(value)) != null) {
                extensionValue = new String((byte[]) valores.get(0));
            }
        } catch (Exception e) {
            log.errorWithTrace("[getExtensionTextValue] Error recuperando valor.", e);
        }
        return extensionValue;
    }

    /**
     * Por ahora este sirve para eso, pero deber&iacute;a servir para todas las listas.
     * Lo mantengo aqu&iacute;, pero queda as&iacute;,
     * para no tener que hacer tratamiento de String y eso.
     * @param oid
     * @return Vector con los valores de una extensi&oacute;n, en este caso son
     *         OID, valor (el orden importa, bastante en esta lista).
     */
    public Vector getExtensionListValue(String oid)
    {
        return CertTools.getExtensionListValue(cert, oid);
    }

    public String transformExtensionListValueToString(Vector extensionValue)
    {
        String equal = "";
        String sep = ",";
        HashMap oidParameterLabel = new HashMap();
        oidParameterLabel.put("2.5.4.6", "C=");
        oidParameterLabel.put("2.5.4.11", "OU=");
        oidParameterLabel.put("2.5.4.3", "CN=");
        oidParameterLabel.put("2.5.4.10", "O=");
        String tryLabel = null;
        StringBuffer cIss = new StringBuffer();
        for (int i = extensionValue.size() - 1; i >= 0; i--) {
            if (i % 2 == 0 && (tryLabel = (String) oidParameterLabel.get(extensionValue.get(i))) != null) {
                cIss.append(equal).append(tryLabel).append((String) extensionValue.get(i + 1)).append(sep);
            }
        }
        // This drops the trailing separator. If no pair is recognised, the buffer is empty and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        return cIss.substring(0, cIss.length() - 1);
    }

    // ==========================================================================
    //	Parser subject
    // ==========================================================================

    public static String getG(String dn)
    {
        int i = 0;
        char[] caracter = null;
        String rdn = null;
        i = dn.indexOf("GIVENNAME=");
        if (i != -1) {
            rdn = dn.substring(i + 10);
            caracter = rdn.toCharArray();
            for (i = 0; i < caracter.length; i++) {
                if (caracter[i] == ',') {
                    if (i > 0) {
                        if (caracter[i - 1] != '\\') {
                            break;
                        }
                    }
                }
            }
            rdn = rdn.substring(0, i);
        }
        return rdn;
    }

    public static String getSN(String dn)
    {
        int i = 0;
        char[] caracter = null;
        String rdn = null;
        i = dn.indexOf("SURNAME=");
        if (i != -1) {
            rdn = dn.substring(i + 8);
            caracter = rdn.toCharArray();
            for (i = 0; i < caracter.length; i++) {
                if (caracter[i] == ',') {
                    if (i > 0) {
                        if (caracter[i - 1] != '\\') {
                            break;
                        }
                    }
                }
            }
            rdn = rdn.substring(0, i);
        }
        return rdn;
    }

    public static String getCIF(String dn)
    {
        int i = 0;
        char[] caracter = null;
        String rdn = null;
        i = dn.indexOf("OID.1.3.6.1.4.1.17326.30.3=");
        if (i != -1) {
            rdn = dn.substring(i + 27);
            caracter = rdn.toCharArray();
            for (i = 0; i < caracter.length; i++) {
                if (caracter[i] == ',') {
                    if (i > 0) {
                        if (caracter[i - 1] != '\\') {
                            break;
                        }
                    }
                }
            }
            rdn = rdn.substring(0, i);
        }
        return rdn;
    }

    public static String getE(String dn)
    {
        String email = getParameterValue(dn, "EMAILADDRESS");
        if (email == null || email.equals("")) {
            email = getParameterValue(dn, "E");
        }
        return email;
    }

    public static String getC(String dn)
    {
        int i = 0;
        char[] caracter = null;
        String rdn = null;
        i = dn.indexOf("C=");
        if (i != -1) {
            rdn = dn.substring(i + 2);
            caracter = rdn.toCharArray();
            for (i = 0; i < caracter.length; i++) {
                if (caracter[i] == ',') {
                    if (i > 0) {
                        if (caracter[i - 1] != '\\') {
                            break;
                        }
                    }
                }
            }
            rdn = rdn.substring(0, i);
        }
        return rdn;
    }

    public static String getCN(String dn)
    {
        int i = 0;
        char[] caracter = null;
        String rdn = null;
        i = dn.indexOf("CN=");
        if (i != -1) {
            rdn = dn.substring(i + 3);
            caracter = rdn.toCharArray();
            for (i = 0; i < caracter.length; i++) {
                if (caracter[i] == ',') {
                    if (i > 0) {
                        if (caracter[i - 1] != '\\') {
                            break;
                        }
                    }
                }
            }
            rdn = rdn.substring(0, i);
        }
        return rdn;
    }

    public static String getSerialNumber(String dn)
    {
        String value = getParameterValue(dn, "SERIALNUMBER");
        if (value == null || value.equals("")) {
            value = getParameterValue(dn, "SN");
        }
        return value;
    }

    public static String getO(String dn)
    {
        int i = 0;
        char[] caracter = null;
        String rdn = null;
        i = dn.indexOf("O=");
        if (i != -1) {
            rdn = dn.substring(i + 2);
            caracter = rdn.toCharArray();
            for (i = 0; i < caracter.length; i++) {
                if (caracter[i] == ',') {
                    if (i > 0) {
                        if (caracter[i - 1] != '\\') {
                            break;
                        }
                    }
                }
            }
            rdn = rdn.substring(0, i);
        }
        return rdn;
    }

    public static String getOU(String dn)
    {
        int i = 0;
        char[] caracter = null;
        String rdn = null;
        i = dn.indexOf("OU=");
        if (i != -1) {
            rdn = dn.substring(i + 3);
            caracter = rdn.toCharArray();
            for (i = 0; i < caracter.length; i++) {
                if (caracter[i] == ',') {
                    if (i > 0) {
                        if (caracter[i - 1] != '\\') {
                            break;
                        }
                    }
                }
            }
            rdn = rdn.substring(0, i);
        }
        return rdn;
    }

    /**
    * Recupera el valor de t
    * @param String dn. Devuelve el valor de ese campo.
    * @return String con el valor de T
     */
    public static String getT(String dn)
    {
        return getParameterValue(dn, "T");
    }

    /**
     * @param dn
     * @param oid (OID)
     * @return Valor de un par&aacute;metro.
     */
    public static String getValueByOID(String dn, String oid)
    {
        return getParameterValue(dn, oid);
    }

    /**
     * Returns the value of the first "parameter=" that starts the DN or follows a comma or a
     * space, so a key that is only the tail of another key is skipped. For example, getE's
     * fallback "E" does not match inside "SURNAME=". Returns "" when the key is absent. A null dn
     * throws NullPointerException.
     */
    public static String getParameterValue(String dn, String parameter)
    {
        int i = 0;
        char[] caracter;
        String rdn = null;
        boolean encontrado = false;
        while (!encontrado) {
            i = dn.indexOf(parameter + "=", i);
            if (i != -1) {
                if (i > 0) {
                    // The character before the match decides whether this is a real key boundary
                    // or part of a longer key name.
                    String caracterAnterior = dn.substring(i - 1, i);
                    if (caracterAnterior.equals(",") || caracterAnterior.equals(" ")) {
                        encontrado = true;
                    } else {
                        // A rejected match moves the search one position on, so the same false hit
                        // is not found again.
                        i = i + 1;
                    }
                } else {
                    encontrado = true;
                }
            } else {
                encontrado = true;
            }
        }
        if (i != -1) {
            // The value starts just past "parameter=", so the key length plus one for the '=' is
            // skipped.
            rdn = dn.substring(i + parameter.length() + 1);
            caracter = rdn.toCharArray();
            boolean comillas = false;
            boolean dosPuntos = false;
            for (i = 0; i < caracter.length; i++) {
                // A double quote toggles quoted mode, and commas inside quotes do not end the
                // value. If any quote is seen, the first and last characters are removed
                // afterwards.
                if (caracter[i] == '"') {
                    dosPuntos = true;
                    comillas = !comillas;
                }
                if (caracter[i] == ',') {
                    if (i > 0) {
                        // A comma right after a backslash is an escaped comma and does not end the
                        // value. The backslash stays in the returned text.
                        if (caracter[i - 1] != '\\' && !comillas) {
                            break;
                        }
                    }
                }
            }
            if (dosPuntos) {
                // This strips the surrounding quotes. For O="Acme, S.L.",C=ES the scan stops at
                // the comma at index 12, and substring(1, 11) gives Acme, S.L. (the quotes are at
                // 0 and 11).
                rdn = rdn.substring(1, i - 1);
            } else {
                rdn = rdn.substring(0, i);
            }
        } else {
            return "";
        }
        return rdn;
    }

    /**
     * Returns every value of a repeated key (such as several OU) in DN order, using the same
     * boundary, quote and escape rules as getParameterValue. The list is created before parsing
     * starts, so an exception returns the values gathered so far and never null.
     */
    public static List<String> getParametersValue(String dn, String parameter)
    {
        List<String> valores = null;
        try {
            int i = 0;
            char[] caracter;
            String rdn = null;
            valores = new ArrayList<String>();
            boolean encontrado = false;
            while (!encontrado) {
                i = dn.indexOf(parameter + "=", i);
                if (i != -1) {
                    if (i >= 0) {
                        String caracterAnterior = i > 0 ? dn.substring(i - 1, i) : ",";
                        if (caracterAnterior.equals(",") || caracterAnterior.equals(" ")) {
                            // dn is cut to the text after this key. The loop index then ends on
                            // the terminating comma of the shortened string, which is where the
                            // next indexOf begins. A value that runs to the end leaves nothing
                            // more to find, and the loop ends.
                            dn = dn.substring(i + parameter.length() + 1);
                            caracter = dn.toCharArray();
                            boolean comillas = false;
                            boolean dosPuntos = false;
                            for (i = 0; i < caracter.length; i++) {
                                if (caracter[i] == '"') {
                                    dosPuntos = true;
                                    comillas = !comillas;
                                }
                                if (caracter[i] == ',') {
                                    if (i > 0) {
                                        if (caracter[i - 1] != '\\' && !comillas) {
                                            break;
                                        }
                                    }
                                }
                            }
                            if (dosPuntos) {
                                // Quoted values lose their surrounding quotes, as in
                                // getParameterValue.
                                valores.add(dn.substring(1, i - 1));
                            } else {
                                valores.add(dn.substring(0, i));
                            }
                        } else {
                            i = i + 1;
                        }
                    } else {
                        encontrado = true;
                    }
                } else {
                    encontrado = true;
                }
            }
        } catch (Exception e) {
            log.errorWithTrace("Error al recuperar campos de : " + dn, e);
        }
        return valores;
    }

    /**
     * Uses the localised label as the map key, or defaultName when the bundle lacks the key. Two
     * keys resolving to the same label overwrite each other. The map exists only after
     * getAttributes has created it.
     */
    private void putAttribute(String key, String defaultName, String value)
    {
        String theKey;
        try {
            theKey = bundle.getString(key);
        } catch (Exception e) {
            theKey = defaultName;
        }
        attributes.put(theKey, value);
    }

    private Vector crlDistributionPoints = null;
    private HashMap attributes;

    public Map getAttributes()
    {
        // The map is rebuilt on every call and returned directly.
        attributes = new HashMap();
        StringBuffer value = new StringBuffer();
        String[] items = null;
        // This splits on every comma, so quoted or escaped commas inside a value also start a new
        // line.
        items = getSubjectDN().split(",");
        for (int i = 0; i < items.length; i++) {
            value.append((items[i].trim())).append('\n');
        }
        putAttribute("certificateattributes.subject", "Subject", value.toString());
        // The one buffer is reused for every section and must be emptied between them.
        value.setLength(0);
        items = getIssuerDN().split(",");
        for (int i = 0; i < items.length; i++) {
            value.append((items[i].trim())).append('\n');
        }
        putAttribute("certificateattributes.issuer", "Issuer", value.toString());
        value.setLength(0);
        // Direct bundle.getString calls throw MissingResourceException for a missing key, unlike
        // putAttribute, which falls back.
        value.append(bundle.getString("certificateattributes.decimal"));
        value.append(' ');
        value.append(getCertSerialNumber());
        value.append('\n');
        value.append(bundle.getString("certificateattributes.hexadecimal"));
        value.append(StringToolbox.getInGroups(Conversions.bigIntToHex(cert.getSerialNumber()).toUpperCase(), 2, " "));
        value.append('\n');
        putAttribute("certificateattributes.serialnumber", "Serial Number", value.toString());
        value.setLength(0);
        putAttribute("certificateattributes.since", "Not valid before", isValidSince());
        putAttribute("certificateattributes.to", "Not valid after", isValidTo());
        if (isValidForDigitalSignature()) {
            value.append(bundle.getString("certificateattributes.isvalidfordigitalsignature"));
            value.append('\n');
        }
        if (isValidForNonRepudation()) {
            value.append(bundle.getString("certificateattributes.isvalidfornonrepudation"));
            value.append('\n');
        }
        if (isValidForKeyEncipherment()) {
            value.append(bundle.getString("certificateattributes.isvalidforkeyencipherment"));
            value.append('\n');
        }
        if (isValidForDataEncipherment()) {
            value.append(bundle.getString("certificateattributes.isvalidfordataencipherment"));
            value.append('\n');
        }
        if (isValidForKeyAgreement()) {
            value.append(bundle.getString("certificateattributes.isvalidforkeyagreement"));
            value.append('\n');
        }
        if (isValidForKeyCertSign()) {
            value.append(bundle.getString("certificateattributes.isvalidforkeycertsign"));
            value.append('\n');
        }
        if (isValidForCRLSign()) {
            value.append(bundle.getString("certificateattributes.isvalidforcrlsign"));
            value.append('\n');
        }
        if (isValidForEncipherOnly()) {
            value.append(bundle.getString("certificateattributes.isvalidforencipheronly"));
            value.append('\n');
        }
        if (isValidForDecipherOnly()) {
            value.append(bundle.getString("certificateattributes.isvalidfordecipheronly"));
            value.append('\n');
        }
        putAttribute("certificateattributes.usospermitidos", "Usos permitidos del certificado", value.toString());
        value.setLength(0);
        if (isValidForServerAuth()) {
            value.append(bundle.getString("certificateattributes.isvalidforserverauth"));
            value.append('\n');
        }
        if (isValidForClientAuth()) {
            value.append(bundle.getString("certificateattributes.isvalidforclientauth"));
            value.append('\n');
        }
        if (isValidForCodeSigning()) {
            value.append(bundle.getString("certificateattributes.isvalidforcodesigning"));
            value.append('\n');
        }
        if (isValidForEmailProtection()) {
            value.append(bundle.getString("certificateattributes.isvalidforemailprotection"));
            value.append('\n');
        }
        String extendedUsages = value.toString();
        value.setLength(0);
        putAttribute("certificateattributes.netscapecrlextension", "Netscape revocation URL extension", getNetscapeCRLExtension());
        putAttribute("certificateattributes.netscapeobs", "Netscape comment", getNetscapeCommentExtension());
        putAttribute("certificateattributes.cpsnetscape", "Netscape URL CA security policy", getNetscapeCPSExtension());

        putAttribute("certificateattributes.alternativesubject", "Subject alternative name", getRFC822AlternativeName());
        putAttribute("certificateattributes.alternativeissuer", "Issuer alternative name", getRFC822IssuerAlternativeName());

        crlDistributionPoints = getCRLDistributionPoints();
        if (crlDistributionPoints != null) {
            for (int i = 0; i < crlDistributionPoints.size(); i++) {
                // Points are numbered from 1, giving "[1]first\n[2]second\n".
                value.append('[').append(i + 1).append(']').append(crlDistributionPoints.get(i)).append('\n');
            }
        }
        putAttribute("certificateattributes.crl", "CRL distribution point", value.toString());
        value.setLength(0);
        value.append(extendedUsages);
        if (isValidForTimeStamping()) {
            value.append(bundle.getString("certificateattributes.isvalidfortimestamping"));
        }
        if (isValidForOCSPSigning()) {
            value.append(bundle.getString("certificateattributes.isvalidforocspsigning"));
        }
        putAttribute("certificateattributes.usages", "Usos extendidos del certificado", value.toString());
        return attributes;
    }

    public X509Name getDirectoryName()
    {
        // The cache is filled on first use. A null result is not cached, so it is rebuilt on every
        // call until one is found.
        if (directoryName == null) {
            try {
                directoryName = buildDirectoryName(cert);
            } catch (Exception e) {
                log.error("[getDirectoryName] Error recuperando campos Nombre alternativo de sujeto.", e);
            }
        }
        return directoryName;
    }

    public boolean isShowCustodianAsSigner()
    {
        return true;
    }

    public String getSubjectField(int pos, String campo)
    {
        String value = "";

        if (cert != null) {
            List ouList = getParametersValue(sdn, campo);

            // pos is zero-based among the values of campo in DN order. A negative pos throws
            // IndexOutOfBoundsException.
            if (ouList != null && ouList.size() > pos) {

                value = (String) ouList.get(pos);
            }
        }
        return value;
    }

    public String getOrganizationIdentifier()
    {
        String retorno = "";
        if (cert != null) {
            // Only the OID form of organizationIdentifier is searched. Returns "" when absent.
            retorno = getParameterValue(sdn, OID_ORGANIZATION_IDENTIFIER);
        }
        return retorno;
    }

}
