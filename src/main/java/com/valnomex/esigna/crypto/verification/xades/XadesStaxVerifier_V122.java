/*
 * Verifies an XML signature against XAdES 1.2.2 qualifying properties and exposes what it finds:
 * signing time, signer certificate and roles, commitment type, production place, signature policy,
 * revocation data and the XAdES level reached. The constructor finds the first Object that carries
 * qualifying properties and hands it, with the signature, to
 * VerificationInfo.analizeXadesDefinition. That method climbs the levels in a fixed order (BES,
 * EPES, T, C, X1 or X2 with XL, then A), verifies the signature and archive timestamps on the way,
 * and caches each extracted value in its fields. Most getters of the outer class only read that
 * cached VerificationInfo and return null or false when analysis failed, while the timestamp
 * extractors and getCommitmentInfo read the qualifying properties again on each call. Errors are
 * mostly logged and turned into null or false results rather than thrown.
 */
package com.valnomex.esigna.crypto.verification.xades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.crypto.signature.EVerifyXades;
import com.valnomex.esigna.api.crypto.signature.EVerifyXadesStax;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ObjectDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition;
import com.valnomex.esigna.crypto.tsp.TSPVerify;
import com.valnomex.esigna.crypto.verification.xades.definitions.QualifyingPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.SignedPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.UnsignedPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.IncludeDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.SignedDataObjectPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.SignedSignaturePropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.CommitmentTypeIndicationDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SigPolicyQualifiersDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifierDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignatureProductionPlaceDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SigningCertificateDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.UnsignedSignaturePropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CompleteCertificateRefsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CompleteRevocationRefsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.RefsOnlyTimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.RevocationValuesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.SigAndRefsTimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.SignatureTimeStampDefinition;
import com.valnomex.esigna.util.CertTools;
import com.valnomex.esigna.util.PolicyUtils;
import com.valnomex.esigna.util.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;

/**
 * Each instance is bound to one parsed signature, and all verification work (timestamps, policy,
 * revocation digests) happens once in the constructor. The later getters only read cached results
 * or decode stored tokens.
 */
public class XadesStaxVerifier_V122 implements XadesVerifier {

    /**
     * Parsed signature that this verifier reads. It is set once in the constructor and passed to
     * the VerificationInfo built there, so both see the same definition.
     */
    private SignatureDefinition signatureDefinition = null;

    /**
     * Cached analysis result. It stays null when the signature has no qualifying properties or
     * when building it threw, and every delegating getter below checks for that null.
     */
    private VerificationInfo verificationInfo = null;

    /**
     * Lazily filled from the first DataObjectFormat description. The empty string, together with
     * an empty originalExtension, doubles as the marker that parsing has not happened yet.
     */
    private String originalFileName = "";

    /**
     * Extension half of the lazily parsed description. It is kept in step with originalFileName by
     * parseDataObjectDescription.
     */
    private String originalExtension = "";

    private static final LogToolbox log = LogToolbox.createLogInstance(XadesStaxVerifier_V122.class.getName());

    /**
     * Analysis runs eagerly here and construction never fails. A missing QualifyingProperties is
     * raised only to reach the catch below, which logs it and leaves verificationInfo null.
     */
    public XadesStaxVerifier_V122(SignatureDefinition aSignatureDefinition) {
        log.debug("Inicializamos verificacion XadES-v1.2.2");
        signatureDefinition = aSignatureDefinition;

        try {
            QualifyingPropertiesDefinition qualifyingProperties = findQualifyingProperties(signatureDefinition);

            // Without qualifying properties the signature cannot be treated as XAdES at all, so no
            // VerificationInfo is created. The getAdvancedProfile and getBaseProfile getters then
            // report XMLDSIG.
            if (qualifyingProperties == null) {
                log.error("No existe ning\u00ef\u00bf\u00bdn elemento Object con propiedades XadES");
                throw new Exception("No existe ning\u00ef\u00bf\u00bdn elemento Object con propiedades XadES");
            }

            // analizeXadesDefinition returns the same VerificationInfo it was called on, so
            // creation and analysis chain into one assignment. It catches its own errors, so a
            // partly filled result can still be stored here.
            verificationInfo = new VerificationInfo().analizeXadesDefinition(signatureDefinition, qualifyingProperties);

        } catch (Exception ee) {
            log.error("XADES.V122: analizeXadesDef : Error ", ee);
        }
    }

    /**
     * Scans the Objects in document order and returns the qualifying properties of the first
     * Object that has them, or null if none does. For Objects A (none), B (has) and C (has), the
     * result is B's.
     */
    private static QualifyingPropertiesDefinition findQualifyingProperties(SignatureDefinition signatureDefinition) {

        QualifyingPropertiesDefinition qualifyingProperties = null;

        // The loop condition also tests the result, and that test is what ends the scan right
        // after the first hit instead of running to the last Object.
        for (Iterator iterator = signatureDefinition.getObjects().iterator(); iterator.hasNext() && qualifyingProperties == null;) {
            ObjectDefinition element = (ObjectDefinition) iterator.next();

            qualifyingProperties = element.getQualifyingPropertiesDefinition();
        }
        return qualifyingProperties;
    }

    @Override
    public byte[] getSigAndRefsTimeStamp() {
        return extractSigAndRefsTimeStamp();
    }

    @Override
    public byte[] getRefsOnlyTimeStamp() {
        return extractRefsOnlyTimeStamp();
    }

    /**
     * Delegates to the public getSignatureTsp, so both method names return the same decoded token
     * bytes.
     */
    @Override
    public byte[] getSignatureTimestamp() {
        return getSignatureTsp();
    }

    /**
     * Method to get timestamp signature from XAdES
     *
     * @return byte[]
     */
    public byte[] getSignatureTsp() {
        // Only the first SignatureTimeStamp is considered. Its token is returned only if one of
        // its Include elements points at the SignatureValue, otherwise the result stays null.
        byte[] res = null;
        Base64Improved decoder = null;
        QualifyingPropertiesDefinition qualifyingProperties = null;
        try {
            decoder = new Base64Improved();
            qualifyingProperties = findQualifyingProperties(signatureDefinition);
            // The SignatureValue Id is the target that an Include must name. A missing
            // SignatureValue or missing qualifying properties throws here, and the catch returns
            // null.
            String signatureId = signatureDefinition.getSignatureValue().getId();
            // A signature with no unsigned properties, no unsigned signature properties or no
            // SignatureTimeStamp simply yields null without logging.
            if (qualifyingProperties.getUnsignedProperties() != null && qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties() != null) {
                if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStampsSize() > 0) {
                    SignatureTimeStampDefinition tsToken = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp(0);

                    // buscamos el Include que referencia el valor de firma
                    for (Iterator<IncludeDefinition> iterator = tsToken.getTimeStamp().getIncludes().iterator(); iterator.hasNext();) {
                        IncludeDefinition element = iterator.next();
                        // substring(1) drops the leading fragment marker, so an Include URI
                        // "#sv-1" matches a SignatureValue Id "sv-1". An empty URI throws, and the
                        // method then returns null.
                        if (element.getUri().substring(1).equals(signatureId)) {
                            // CRLF pairs are removed before decoding because the Base64 text may
                            // be wrapped across lines in the XML. The decoded bytes are the raw
                            // timestamp token.
                            res = decoder.decode(tsToken.getTimeStamp().getEncapsulatedTimeStamp().replaceAll("\r\n", "").getBytes());
                            break;
                        }
                    }

                }

            }
        } catch (Exception e) {
            log.error("XADES.V122: getSignatureTsp : Error ", e);
        } finally {
            decoder = null;
            qualifyingProperties = null;
        }
        return res;
    }

    /**
     * Decodes the first SigAndRefsTimeStamp token. Like getSignatureTsp, it needs qualifying
     * properties and a SignatureValue Id, and any failure is logged and yields null.
     */
    private byte[] extractSigAndRefsTimeStamp() {

        byte[] res = null;
        Base64Improved decoder = null;
        QualifyingPropertiesDefinition qualifyingProperties = null;
        try {
            decoder = new Base64Improved();
            qualifyingProperties = findQualifyingProperties(signatureDefinition);
            String signatureId = signatureDefinition.getSignatureValue().getId();

            if (qualifyingProperties.getUnsignedProperties() != null && qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties() != null) {
                // Only index 0 of the SigAndRefsTimeStamp list is read. When the list is empty or
                // the unsigned containers are absent, the result stays null.
                if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStampsSize() > 0) {
                    SigAndRefsTimeStampDefinition tsToken = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStamps().get(0);

                    // buscamos el Include que referencia el valor de firma
                    for (Iterator<IncludeDefinition> iterator = tsToken.getTimeStamp().getIncludes().iterator(); iterator.hasNext();) {
                        IncludeDefinition element = iterator.next();
                        if (element.getUri().substring(1).equals(signatureId)) {
                            res = decoder.decode(tsToken.getTimeStamp().getEncapsulatedTimeStamp().replaceAll("\r\n", "").getBytes());
                            break;
                        }
                    }

                    if (tsToken.getTimeStamp().getEncapsulatedTimeStamp() != null) {
                        res = decoder.decode(tsToken.getTimeStamp().getEncapsulatedTimeStamp().replaceAll("\r\n", "").getBytes());
                    }

                }

            }
        } catch (Exception e) {
            log.error("XADES.V122: getSigAndRefsTsp : Error ", e);
        } finally {
            decoder = null;
            qualifyingProperties = null;
        }
        return res;
    }

    /**
     * Decodes the first RefsOnlyTimeStamp token, following the same lookups and failure handling
     * as extractSigAndRefsTimeStamp.
     */
    private byte[] extractRefsOnlyTimeStamp() {

        byte[] res = null;
        Base64Improved decoder = null;
        QualifyingPropertiesDefinition qualifyingProperties = null;
        try {

            decoder = new Base64Improved();
            qualifyingProperties = findQualifyingProperties(signatureDefinition);
            String signatureId = signatureDefinition.getSignatureValue().getId();

            if (qualifyingProperties.getUnsignedProperties() != null && qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties() != null) {
                // Only index 0 of the RefsOnlyTimeStamp list is read. An empty list or absent
                // containers leave the result null.
                if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStampsSize() > 0) {
                    RefsOnlyTimeStampDefinition tsToken = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStamps().get(0);

                    // buscamos el Include que referencia el valor de firma
                    for (Iterator<IncludeDefinition> iterator = tsToken.getTimeStamp().getIncludes().iterator(); iterator.hasNext();) {
                        IncludeDefinition element = iterator.next();
                        if (element.getUri().substring(1).equals(signatureId)) {
                            res = decoder.decode(tsToken.getTimeStamp().getEncapsulatedTimeStamp().replaceAll("\r\n", "").getBytes());
                            break;
                        }
                    }

                    if (tsToken.getTimeStamp().getEncapsulatedTimeStamp() != null) {
                        res = decoder.decode(tsToken.getTimeStamp().getEncapsulatedTimeStamp().replaceAll("\r\n", "").getBytes());
                    }

                }

            }
        } catch (Exception e) {
            log.error("XADES.V122: getRefsOnlyTsp : Error ", e);
        } finally {
            decoder = null;
            qualifyingProperties = null;
        }
        return res;
    }

    /**
     * Returns the time parsed once during analysis. It is null when analysis failed or when the
     * SignedSignatureProperties held no parseable SigningTime.
     */
    @Override
    public Date getSigningTime() {
        Date res = null;
        try {
            if (verificationInfo != null) {
                res = verificationInfo.getSigningTime();
            }

        } catch (Exception ee) {
            log.error("XADES.V122: getSigningTime : Error ", ee);
        }
        return res;
    }

    /**
     * Looks only at the first CommitmentTypeIndication and returns its first qualifier string. The
     * result is null when any level is absent or the lists are empty. Unlike most getters here it
     * has no catch, so an exception raised during the lookup reaches the caller.
     */
    @Override
    public String getCommitmentInfo() {
        String res = null;
        CommitmentTypeIndicationDefinition commitmentTypeIndications = null;
        // The qualifying properties are looked up again on each call rather than taken from
        // verificationInfo, so this getter works even when analysis failed.
        QualifyingPropertiesDefinition qualifyingProperties = findQualifyingProperties(signatureDefinition);

        if (qualifyingProperties != null && qualifyingProperties.getSignedProperties() != null
                && qualifyingProperties.getSignedProperties().getSignedDataObjectPropertiesDefinition() != null) {
            if (qualifyingProperties.getSignedProperties().getSignedDataObjectPropertiesDefinition().getCommitmentTypeIndicationsSize() > 0) {
                commitmentTypeIndications = qualifyingProperties.getSignedProperties().getSignedDataObjectPropertiesDefinition().getCommitmentTypeIndications(0);

                if (commitmentTypeIndications.getCommitmentTypeQualifiersSize() > 0) {
                    // Buscamos en los commitmentTypeQualifiers el identificador
                    // de tipo de compromiso
                    res = commitmentTypeIndications.getCommitmentTypeQualifier(0);
                }
            }
        }

        return res;
    }

    @Override
    public String getOriginalFileName() {
        if (originalExtension.equals("") && originalFileName.equals("")) {
            originalFileName = "";
            parseDataObjectDescription();
        }
        return originalFileName;
    }

    @Override
    public String getOriginalExtension() {
        if (originalExtension.equals("") && originalFileName.equals("")) {
            originalExtension = "";
            parseDataObjectDescription();
        }
        return originalExtension;
    }

    /**
     * Resets both cached fields, then derives them from the first data object description. If
     * FileToolbox throws, the catch leaves both fields empty.
     */
    private void parseDataObjectDescription() {
        try {
            originalFileName = "";
            originalExtension = "";

            String[] desc = null;

            // Without a VerificationInfo there is nothing to read, so both fields stay empty.
            if (verificationInfo != null) {
                desc = verificationInfo.getDataObjectDescriptions();

                // An absent or empty description array leaves both fields empty. A null first
                // entry is passed on to FileToolbox as it is.
                if (desc != null && desc.length > 0) {
                    // Solo se admite la descripcion del primer archivo firmado
                    String fileName = desc[0];

                    originalFileName = FileToolbox.getFileName(fileName);
                    originalExtension = FileToolbox.getFileExtension(fileName);
                    // Sin extension y con un nombre corto, el nombre se toma
                    // como extension; si el nombre solo contiene la
                    // extension, se descarta el nombre.
                    if (originalExtension.equals("") && originalFileName.length() < 4) {
                        originalExtension = originalFileName;
                        originalFileName = "";
                    } else if (originalFileName.length() == originalExtension.length() + 1) {
                        originalFileName = "";
                    }
                }
            }
        } catch (Exception e) {
            log.error("XADES.V122: getDataObjectDescription : Error ", e);
            originalFileName = "";
            originalExtension = "";
        }
    }

    @Override
    public ArrayList getRevocationValues() {
        ArrayList res = null;
        try {
            if (verificationInfo != null) {
                res = verificationInfo.getRevValues();
            }
        } catch (Exception e) {
            log.error("XADES.V122: getRevocationValues : Error ", e);
        }
        return res;
    }

    @Override
    public void getCertificateValues() {
        // Declared by the interface but not implemented here, so any call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getCompleteRevRefsValues() {
        // Same as getCertificateValues: any call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getXadesVersion() {
        return "http://uri.etsi.org/01903/v1.2.2#";
    }

    @Override
    public String getVersion() {
        return "http://uri.etsi.org/01903/v1.2.2#";
    }

    @Override
    public boolean isAdvancedSignature() {
        boolean res = false;

        try {
            if (verificationInfo != null) {
                res = verificationInfo.isAdvancedSignature();
            }
        } catch (Exception ee) {
            log.error("XADES.V122: isAdvancedSignature : Error ", ee);
        }

        return res;
    }

    @Override
    public String getAdvancedProfile() {
        String res = null;

        try {
            if (verificationInfo != null) {
                res = verificationInfo.getAdvancedProfile();
            } else {
                // Sin informacion de verificacion la firma se considera
                // xml-dsig
                res = "XMLDSIG";
            }
        } catch (Exception ee) {
            log.error("XADES.V122: getAdvancedProfile : Error ", ee);
        }

        return res;
    }

    @Override
    public String getBaseProfile() {
        String res = null;

        try {
            if (verificationInfo != null) {
                res = verificationInfo.getBaseProfile();
            } else {
                // Sin informacion de verificacion la firma se considera
                // xml-dsig
                res = "XMLDSIG";
            }
        } catch (Exception ee) {
            log.error("XADES.V122: getBaseProfile : Error ", ee);
        }

        return res;
    }

    @Override
    public String getPolicyValidationResult() {
        return verificationInfo != null ? verificationInfo.getPolicyValidationResult() : null;
    }

    @Override
    public String getPolicyIdentifier() {
        return verificationInfo != null ? verificationInfo.getPolicyIdentifier() : null;
    }

    @Override
    public String getPolicyDescription() {
        return verificationInfo != null ? verificationInfo.getPolicyDescription() : null;
    }

    @Override
    public List<String> getPolicyQualifiers() {
        return verificationInfo != null ? verificationInfo.getPolicyQualifiers() : null;
    }

    @Override
    public List<String> getClaimedRoles() {
        return verificationInfo != null ? verificationInfo.getClaimedRoles() : null;
    }

    @Override
    public String getCity() {
        return verificationInfo != null ? verificationInfo.getCity() : null;
    }

    @Override
    public String getStateOrProvince() {
        return verificationInfo != null ? verificationInfo.getStateOrProvince() : null;
    }

    @Override
    public String getCountryName() {
        return verificationInfo != null ? verificationInfo.getCountryName() : null;
    }

    @Override
    public String getPostalCode() {
        return verificationInfo != null ? verificationInfo.getPostalCode() : null;
    }

    @Override
    public X509Certificate getSigningCertificate() {
        return verificationInfo != null ? verificationInfo.getSigningCertificate() : null;
    }

    /**
     * Holds everything derived from one analysis run. analizeXadesDefinition fills the fields and
     * the getters only read them, so analizeXadesDefinition must run before any getter returns
     * meaningful data.
     */
    static public class VerificationInfo implements VerificationInfoInt {

        /**
         * Level names reported as the advanced or base profile. ES is the lowest level given to
         * any advanced signature.
         */
        public static final String SUB_ES_BASIC = "ES";

        public static final String SUB_ES_EPES = "ES-EPES";

        public static final String SUB_ES_T = "ES-T";

        public static final String SUB_ES_C = "ES-C";

        public static final String SUB_ES_XL = "ES-XL";

        public static final String SUB_ES_X1 = "ES-X1";

        public static final String SUB_ES_X2 = "ES-X2";

        public static final String SUB_ES_X1L = "ES-X1L";

        public static final String SUB_ES_X2L = "ES-X2L";

        public static final String SUB_ES_A = "ES-A";

        /**
         * Set to true only when a SigningCertificate digest matched the signature certificate.
         */
        protected boolean isAdvancedSignature = false;

        /**
         * The highest level reached. It stays null for signatures that are not advanced.
         */
        protected String advancedProfile;

        /**
         * Stays XMLDSIG unless the signature is advanced, in which case it becomes ES or ES-EPES.
         */
        protected String baseProfile = "XMLDSIG";

        /**
         * Parsed from SigningTime. It is reset to null at the start of loadSigningInfo, so a parse
         * failure never leaves a stale value.
         */
        private Date signingTime = null;

        /**
         * One entry per DataObjectFormat in document order. It is null when there are none.
         */
        private String[] dataObjectDescriptions = null;

        /**
         * A raw ArrayList that may mix X509CRL, OCSPResp and BasicOCSPResp elements. It is created
         * only when RevocationValues exists.
         */
        private ArrayList revValues = null;

        /**
         * The qualifying properties under analysis. They are set by analizeXadesDefinition before
         * any check reads them.
         */
        private QualifyingPropertiesDefinition qualifyingProperties = null;

        private SignatureDefinition signatureDefinition = null;

        /**
         * Holds one of policy_validated, policy_not_verified or policy_incorrect. It keeps
         * policy_not_verified when there is no policy or when checking is disabled.
         */
        private String policyValidationResult = "policy_not_verified";

        private String policyIdentifier;

        private String policyDescription;

        private List<String> policyQualifiers;

        /**
         * Created only when a SignerRole element exists, and it may be empty. It is null
         * otherwise.
         */
        private List<String> claimedRoles;

        /**
         * The production place fields are filled only for advanced signatures and only when
         * SignatureProductionPlace is present.
         */
        private String city;

        private String stateOrProvince;

        private String countryName;

        private String postalCode;

        /**
         * Set only after a successful digest match in checkSigningCertificate.
         */
        private X509Certificate signingCertificate;

        public VerificationInfo() {
        }

        /**
         * The order matters: each level is tested only after the one below it succeeded, and later
         * steps overwrite advancedProfile. For example, a signature with a valid
         * SignatureTimeStamp and both complete refs, but no X timestamps, ends as advanced ES-C
         * with base ES.
         */
        public VerificationInfo analizeXadesDefinition(SignatureDefinition signatureDefiniton, QualifyingPropertiesDefinition aQualifyingProperties) {

            this.signatureDefinition = signatureDefiniton;
            qualifyingProperties = aQualifyingProperties;

            try {

                // The returned flag depends only on the SigningCertificate match. The signing time
                // and data object descriptions are loaded either way.
                boolean isAdvanced = loadSigningInfo();
                if (isAdvanced) {
                    isAdvancedSignature = true;
                    /*
                     * Valor minimo para Advanced Profile
                     */
                    advancedProfile = SUB_ES_BASIC;

                    // Comprobamos si la signed properties contienen los elementos de
                    // XadES-EPES
                    boolean isEpes = checkXadesEpes();
                    if (isEpes) {
                        advancedProfile = SUB_ES_EPES;
                    }

                    /*
                     * Si el base profile es igual al advanced profile asignado en este
                     * momento --> Se trata de una firma Basica XadES-BES / XadES-EPES
                     */
                    baseProfile = advancedProfile;

                    // Comprobamos si tiene sello de tiempo
                    boolean isT = checkXadesT();

                    if (isT) {
                        advancedProfile = SUB_ES_T;
                        // Entonces verificamos si tiene las referencias
                        // completas (C)
                        boolean isC = checkXadesC();

                        if (isC) {
                            advancedProfile = SUB_ES_C;

                            // Verificamos si contiene un sello X1/X2 y los
                            // valores de revocacion (crls/ocsp)
                            boolean isXl = checkXadesXL();

                            if (isXl) {
                                advancedProfile = SUB_ES_XL;

                                // Only the first ArchiveTimeStamp is checked. A failed check
                                // leaves the profile at ES-XL.
                                boolean isA = checkXadesA();
                                if (isA) {
                                    advancedProfile = SUB_ES_A;
                                }
                            }
                        }
                    }

                    // Production place is read only for advanced signatures, so the four place
                    // fields stay null otherwise.
                    extractProductionPlace();

                } else {
                    // A signature without a matching signing certificate keeps a null advanced
                    // profile and the base profile XMLDSIG.
                    isAdvancedSignature = false;
                    log.debug("La firma no contiene, ning\u00ef\u00bf\u00bdn perfil de firma avanzado.");
                }

            } catch (Exception ee) {
                // An unexpected error leaves the profile fields at whatever value was set before
                // the error.
                log.error("XADES.V122: analizeProfiles : Error ", ee);
            }

            return this;
        }

        /**
         * Returns the result of the signing certificate match. The signing time and the
         * descriptions are each loaded inside their own try, so a failure in one does not stop the
         * other.
         */
        private boolean loadSigningInfo() {
            boolean res = false;

            try {
                // Comprobamos que la firma contiene el elemento SigningCertificate
                res = checkSigningCertificate();

                // Comprobamos si se puede recoger el SigningTime
                signingTime = null;
                try {

                    SignedPropertiesDefinition sp = null;
                    SignedSignaturePropertiesDefinition ssp = null;

                    // Qualifying properties without SignedProperties leave signingTime null
                    // without any error.
                    sp = qualifyingProperties.getSignedProperties();

                    if (sp != null) {

                        ssp = sp.getSignedSignaturePropertiesDefinition();

                        if (ssp != null) {
                            String signingTimeStr = ssp.getSigningTime();
                            if (signingTimeStr != null) {
                                // parseTime turns the lexical time string into a Calendar. A value
                                // it rejects is logged by the inner catch, and signingTime stays
                                // null.
                                signingTime = DatatypeConverter.parseTime(signingTimeStr).getTime();
                            }
                        }
                    }

                } catch (Exception e) {
                    log.error("XADES.V122: analizeSigningTime : Error ", e);
                }

                // Comprobamos si se puede recoger el dataObjectDescription
                dataObjectDescriptions = null;
                try {

                    SignedPropertiesDefinition sp = null;
                    SignedDataObjectPropertiesDefinition dop = null;

                    sp = qualifyingProperties.getSignedProperties();

                    if (sp != null) {

                        dop = sp.getSignedDataObjectPropertiesDefinition();

                        if (dop != null) {
                            if (dop.getdataObjectFormatsSize() > 0) {
                                // One slot per DataObjectFormat in document order, each holding
                                // its Description. A Description may itself be null.
                                dataObjectDescriptions = new String[dop.getdataObjectFormatsSize()];

                                for (int i = 0; i < dop.getdataObjectFormatsSize(); i++) {
                                    dataObjectDescriptions[i] = dop.getDataObjectFormats(i).getDescription();
                                }

                            }
                        }
                    }

                } catch (Exception e) {
                    log.error("XADES.V122: analizeDataObjectDescription : Error ", e);
                }

            } catch (Exception ex) {
                log.error("XADES.V122: checkXadES_BES : Error ", ex);
            }

            return res;
        }

        /**
         * Compares the digest of the signature's certificate encoding against each
         * SigningCertificate entry and stops at the first match. A null SignedSignatureProperties
         * throws here and is logged, giving false.
         */
        private boolean checkSigningCertificate() {
            boolean res = false;
            try {
                SignedPropertiesDefinition sp = null;
                SignedSignaturePropertiesDefinition ssp = null;

                sp = qualifyingProperties.getSignedProperties();

                if (sp != null) {
                    ssp = sp.getSignedSignaturePropertiesDefinition();

                    // With no SigningCertificate entries nothing is compared and the result stays
                    // false, but the signer roles below are still read.
                    if (ssp.getsigningCertificateSize() > 0) {

                        // The loop condition includes !res, so iteration ends at the first
                        // matching entry. Later entries are then not checked.
                        for (Iterator<SigningCertificateDefinition> iterator = ssp.getSigningCertificates().iterator(); iterator.hasNext() && !res;) {
                            SigningCertificateDefinition element = iterator.next();

                            // checkDigest receives the stored digest value, the certificate's
                            // encoded bytes and this entry's digest method, so each entry is
                            // checked with its own algorithm.
                            res = XMLDSigUtils.checkDigest(element.getDigestValue(), signatureDefinition.getSignatureCertificate().getEncoded(), element.getDigestMethod());
                        }

                        // Solo se guarda el certificado si coincide algun resumen
                        if (res) {
                            // The certificate that is stored is taken from the first X509Data
                            // entry of KeyInfo.
                            signingCertificate = signatureDefinition.getKeyInfo().getX509Data().getX509Certificate(0);
                        }

                    }

                    // The list is created whenever SignerRole exists, so it may be empty. Its
                    // entries keep the document order.
                    if (ssp.getSignerRole() != null) {
                        claimedRoles = new ArrayList<String>();

                        if (ssp.getSignerRole().getClaimedRoleSize() > 0) {
                            for (int i = 0; i < ssp.getSignerRole().getClaimedRoleSize(); i++) {
                                claimedRoles.add(ssp.getSignerRole().getClaimedRole(i));
                            }
                        }
                    }

                }
            } catch (Exception e) {
                log.error("XADES.V122: analizeSigningCertificate : Error ", e);
            }
            return res;
        }

        /**
         * Returns true whenever a SignaturePolicyIdentifier exists, whatever the policy check
         * yields. The check result goes to the policyValidationResult field instead.
         */
        private boolean checkXadesEpes() {
            boolean res = false;
            // This local shadows the field and is copied into it in every branch below. The field
            // therefore changes only when a policy identifier is present.
            String policyValidationResult = "policy_not_verified";
            SignaturePolicyIdentifierDefinition signaturePolicyIdentifier = null;

            try {
                // Reset on each call, so qualifiers never pile up from earlier analyses.
                policyQualifiers = new ArrayList<String>();
                SignedPropertiesDefinition sp = null;
                SignedSignaturePropertiesDefinition ssp = null;

                sp = qualifyingProperties.getSignedProperties();

                if (sp != null) {
                    ssp = sp.getSignedSignaturePropertiesDefinition();

                    // Recuperamos el SignaturePolicyIdentifier
                    signaturePolicyIdentifier = ssp.getSignaturePolicyIdentifier();

                    if (signaturePolicyIdentifier != null) {
                        // res is set before the nested lookups. Any exception after this point is
                        // caught, and the method still returns true.
                        res = true;

                        // The identifier and description come from SigPolicyId and are stored
                        // whether or not the policy is checked later.
                        policyIdentifier = signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getIdentifier();
                        policyDescription = signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getDescription();

                        if (signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyQualifiers() != null
                                && signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyQualifiers().getSigPolicyQualifiers().size() > 0) {
                            // The qualifiers are copied one by one into the list that was reset
                            // above.
                            for (String qualifier : signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyQualifiers().getSigPolicyQualifiers()) {
                                policyQualifiers.add(qualifier);
                            }
                        }

                        // The policy is fetched and verified only when the crypto property
                        // checkpolicy is exactly "true". Any other value, or no value, leaves the
                        // result at policy_not_verified.
                        String checkPolicyStr = PropertiesManager.getProperty("crypto", "checkpolicy");
                        if (checkPolicyStr != null && checkPolicyStr.equals("true")) {
                            policyValidationResult = verifyPolicy(signaturePolicyIdentifier);
                        }

                        // The three branches differ only in log level and message, and each one
                        // stores the local result in the field.
                        if (policyValidationResult.equals("policy_validated")) {
                            log.info("XADES.V122: checkXadES_EPES : La politica establecida " + signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getIdentifier() + " se ha verificado correctamente");
                            this.policyValidationResult = policyValidationResult;
                        } else if (policyValidationResult.equals("policy_not_verified")) {
                            log.info("XADES.V122: checkXadES_EPES : La politica establecida " + signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getIdentifier() + " no se ha verificado");
                            this.policyValidationResult = policyValidationResult;
                        } else {
                            log.error("XADES.V122: checkXadES_EPES : Error la politica establecida " + signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getIdentifier()
                                    + " no es v\u00ef\u00bf\u00bdlida");
                            this.policyValidationResult = policyValidationResult;
                        }

                    }

                }
            } catch (Exception e) {
                log.error("XADES.V122: checkXadES_EPES : Error ", e);
            } finally {
                signaturePolicyIdentifier = null;
            }
            return res;
        }

        /**
         * Fetches the policy document named by the first qualifier, verifies it as a signature and
         * compares its policy digest with SigPolicyHash. It returns policy_validated on a match,
         * policy_not_verified when the SigPolicyQualifiers element is absent, and policy_incorrect
         * for every other outcome, including exceptions and an empty qualifier list.
         */
        private static String verifyPolicy(SignaturePolicyIdentifierDefinition signaturePolicyIdentifier) {
            String res = "policy_incorrect";

            SigPolicyQualifiersDefinition systemFilters = null;
            List systemUrlList = null;

            EVerify verifyFormatter = null;

            byte[] completeSignature = null;
            byte[] originalDocument = null;

            String policyDigestValue = null;
            String systemDigestValue = null;

            try {
                // Primero se recupera el campo sigPolicyHash que contiene un
                // resumen
                policyDigestValue = signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyHash().getDigestValue();

                // Despues se verifica que se pueda acceder a los filtros para
                // obtener documentos de la plataforma
                systemFilters = signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyQualifiers();
                if (systemFilters != null) {
                    systemUrlList = systemFilters.getSigPolicyQualifiers();
                    if (systemUrlList != null && systemUrlList.size() > 0) {
                        // Only the first qualifier is used, and it is treated as a URL to fetch.
                        String systemUrl = (String) systemUrlList.get(0);

                        // Se trata de obtener el documento a partir de la URL
                        // recuperada de la politica
                        completeSignature = URLUtil.getURLAsByteArray(systemUrl);

                        if (completeSignature != null) {
                            verifyFormatter = EVerifyFormatterFactory.getFormatter(completeSignature);
                            // Revocation checking is switched off before the policy document is
                            // verified, so its integrity alone decides this step.
                            verifyFormatter.setVerifyCRL(false);

                            verifyFormatter.verify(completeSignature);
                            // Integrity must be exactly 1. Any other value marks the policy as
                            // incorrect.
                            if (verifyFormatter.getIntegridad() == 1) {

                                // Only XAdES formatters are accepted, because
                                // decodeSignedFiletoBytes must give back the signed policy
                                // document for digesting.
                                if (verifyFormatter instanceof EVerifyXades || verifyFormatter instanceof EVerifyXadesStax) {

                                    // Se puede comparar los resumenes para
                                    // establecer si se ha validado la politica de
                                    // firma aplicada
                                    originalDocument = verifyFormatter.decodeSignedFiletoBytes();
                                    // PolicyUtils computes the digest from the decoded policy
                                    // document, and that digest is then matched against the hash
                                    // declared in the signature.
                                    systemDigestValue = PolicyUtils.getSignaturePolicyDigest(originalDocument);
                                    // equals is an exact string comparison, so both values must
                                    // use the same textual encoding. A null computed digest counts
                                    // as a mismatch.
                                    if (systemDigestValue != null && systemDigestValue.equals(policyDigestValue)) {
                                        res = "policy_validated";
                                    } else {
                                        log.error("XADES.V122: checkPolicy : Error, la politica no es correcta, los resumenes no coinciden");
                                    }
                                } else {
                                    log.error("XADES.V122: checkPolicy : Error, formato de firma de politica no soportado");
                                }
                            } else {
                                log.error("XADES.V122: checkPolicy : Error, la politica no es correcta, integridad incorrecta");
                            }
                        } else {
                            log.error("XADES.V122: checkPolicy : Error, no se ha podido obtener el recurso para calcular el digest");
                        }
                    } else {
                        log.error("XADES.V122: checkPolicy : Error, no se han podido obtener los recursos para calcular el digest de la politica");
                    }
                } else {
                    // Without a SigPolicyQualifiers element there is no location to fetch the
                    // policy from, so the result is "not verified" rather than "incorrect".
                    res = "policy_not_verified";
                }
            } catch (Exception e) {
                log.errorWithTrace("XADES.V122: checkPolicy : Error ", e);
            } finally {
                systemFilters = null;
                systemUrlList = null;
                verifyFormatter = null;
                completeSignature = null;
                originalDocument = null;
                policyDigestValue = null;
                systemDigestValue = null;
            }
            return res;
        }

        /**
         * Only the first SignatureTimeStamp is verified. Absent unsigned properties or an empty
         * timestamp list give false without an error.
         */
        private boolean checkXadesT() {
            boolean res = false;
            UnsignedPropertiesDefinition up = null;
            UnsignedSignaturePropertiesDefinition usp = null;
            try {
                up = qualifyingProperties.getUnsignedProperties();
                if (up != null) {
                    usp = up.getUnsignedSignatureProperties();
                    if (usp != null) {
                        if (usp.getSignatureTimeStampsSize() > 0) {
                            // Se obtiene el timeStamp y se verifica
                            boolean timeStampOk = verifySignatureTimeStamp(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp(0).getTimeStamp()
                                    .getEncapsulatedTimeStamp());
                            if (timeStampOk) {
                                res = true;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                log.error("XADES.V122: checkXadES_T : Error ", ex);
            } finally {
                up = null;
                usp = null;
            }
            return res;
        }

        /**
         * Requires both CompleteCertificateRefs and CompleteRevocationRefs, without inspecting
         * what they contain. A missing container throws and is logged, giving false.
         */
        private boolean checkXadesC() {
            boolean res = false;
            try {

                UnsignedPropertiesDefinition up = qualifyingProperties.getUnsignedProperties();
                UnsignedSignaturePropertiesDefinition usp = up.getUnsignedSignatureProperties();
                CompleteCertificateRefsDefinition certificateRefs = usp.getCompleteCertificateRefs();
                CompleteRevocationRefsDefinition revocationRefs = usp.getCompleteRevocationRefs();

                if (certificateRefs != null && revocationRefs != null) {
                    res = true;
                }

            } catch (Exception ex) {
                log.error("XADES.V122: checkXadES_C : Error ", ex);
            }
            return res;
        }

        /**
         * Besides answering, this sets advancedProfile to ES-X1 whenever a SigAndRefsTimeStamp
         * exists. The timestamp itself is not verified here.
         */
        private boolean checkXadesX1() {
            boolean res = false;
            try {
                UnsignedPropertiesDefinition up = qualifyingProperties.getUnsignedProperties();
                UnsignedSignaturePropertiesDefinition usp = up.getUnsignedSignatureProperties();

                int sigAndRefsTsSize = usp.getSigAndRefsTimeStampsSize();

                if (sigAndRefsTsSize > 0) {
                    res = true;
                    advancedProfile = SUB_ES_X1;
                }

            } catch (Exception ex) {
                log.error("XADES.V122: checkXadES_X1 : Error ", ex);
            }
            return res;
        }

        /**
         * Sets advancedProfile to ES-X2 whenever a RefsOnlyTimeStamp exists, again without
         * verifying the timestamp.
         */
        private boolean checkXadesX2() {
            boolean res = false;

            try {

                UnsignedPropertiesDefinition up = qualifyingProperties.getUnsignedProperties();
                UnsignedSignaturePropertiesDefinition usp = up.getUnsignedSignatureProperties();

                int refOnlyTsSize = usp.getRefsOnlyTimeStampsSize();

                if (refOnlyTsSize > 0) {
                    res = true;
                    advancedProfile = SUB_ES_X2;
                }

            } catch (Exception ex) {
                log.error("XADES.V122: checkXadES_X2 : Error ", ex);
            }

            return res;
        }

        /**
         * Returns true only when an X1 or X2 timestamp exists and at least one revocation value
         * passed its digest check and was decoded.
         */
        private boolean checkXadesXL() {
            boolean res = false;
            try {

                // Rutina que verifica si existe un Timestamp X1/X2
                // Posteriormente recoge los valores de revocacion (CRLs/OCSP)

                if (checkXadesX1() || checkXadesX2()) {
                    UnsignedPropertiesDefinition up = null;
                    UnsignedSignaturePropertiesDefinition usp = null;
                    Base64Improved decoder = null;
                    try {
                        decoder = new Base64Improved();
                        up = qualifyingProperties.getUnsignedProperties();

                        if (up != null) {
                            usp = up.getUnsignedSignatureProperties();

                            if (usp != null) {
                                RevocationValuesDefinition rv = usp.getRevocationValues();

                                if (rv != null) {
                                    // A fresh list is made for each analysis. It stays null when
                                    // RevocationValues is absent, and getRevocationValues then
                                    // returns that null.
                                    revValues = new ArrayList();

                                    // A null CompleteRevocationRefs throws into the inner catch
                                    // and leaves the new list empty, so the XL check answers
                                    // false.
                                    CompleteRevocationRefsDefinition revocationRefs = usp.getCompleteRevocationRefs();
                                    if (revocationRefs.getCRLRefsSize() > 0) {

                                        for (int i = 0; i < revocationRefs.getCRLRefsSize(); i++) {
                                            CompleteRevocationRefsDefinition.CRLRefDefinition refElement = revocationRefs.getCRLReference(i);
                                            String uri = refElement.getUri();
                                            if (uri != null) {
                                                // A "#"-prefixed URI selects the encapsulated CRL
                                                // with that Id, so "#crl-1" matches Id "crl-1", and
                                                // the CRL is kept only if its decoded bytes match
                                                // the reference digest. A non-empty URI without "#"
                                                // selects nothing, and an empty URI throws.
                                                if (uri.charAt(0) == '#') {
                                                    String objectId = uri.substring(1, uri.length());
                                                    for (int j = 0; j < rv.getCRLValuesSize(); j++) {
                                                        RevocationValuesDefinition.EncapsulatedCRLValueDefinition eCrlValueDef = rv.getEncapsulatedCRLValueDefinition(j);
                                                        if (objectId.equals(eCrlValueDef.getId())) {
                                                            // The digest is taken over the Base64-decoded value
                                                            // and checked with the algorithm named in the
                                                            // reference.
                                                            if (XMLDSigUtils.checkDigest(refElement.getDigest().getDigestValue(), decoder.decode(eCrlValueDef.getValue().getBytes()),
                                                                    refElement.getDigest().getAlgorithm())) {
                                                                // Generamos el crl
                                                                revValues.add(decodeCrl(eCrlValueDef.getValue()));
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // With no URI, every encapsulated CRL is tried
                                                // against this reference's digest, and each one that
                                                // matches is added.
                                                for (int j = 0; j < rv.getCRLValuesSize(); j++) {
                                                    RevocationValuesDefinition.EncapsulatedCRLValueDefinition eCrlValueDef = rv.getEncapsulatedCRLValueDefinition(j);
                                                    if (XMLDSigUtils.checkDigest(refElement.getDigest().getDigestValue(), decoder.decode(eCrlValueDef.getValue().getBytes()), refElement.getDigest()
                                                            .getAlgorithm())) {
                                                        // Generamos el crl
                                                        revValues.add(decodeCrl(eCrlValueDef.getValue()));
                                                    }
                                                }

                                            }
                                        }
                                    }

                                    // OCSP references follow the same rules as CRL references:
                                    // matching by Id for "#" URIs, and trying every value when the
                                    // URI is null.
                                    if (revocationRefs.getOCSPRefsSize() > 0) {
                                        for (int i = 0; i < revocationRefs.getOCSPRefsSize(); i++) {
                                            CompleteRevocationRefsDefinition.OCSPRefDefinition refElement = revocationRefs.getOCSPReference(i);
                                            String uri = refElement.getUri();
                                            if (uri != null) {
                                                if (uri.charAt(0) == '#') {
                                                    String objectId = uri.substring(1, uri.length());
                                                    for (int j = 0; j < rv.getOCSPValuesSize(); j++) {
                                                        RevocationValuesDefinition.EncapsulatedOCSPValueDefinition eCrlValueDef = rv.getEncapsulatedOCSPValueDefinition(j);
                                                        if (objectId.equals(eCrlValueDef.getId())) {
                                                            if (XMLDSigUtils.checkDigest(refElement.getDigest().getDigestValue(), decoder.decode(eCrlValueDef.getValue().getBytes()), refElement.getDigest()
                                                                    .getAlgorithm())) {
                                                                // The value is first parsed as a full OCSPResponse.
                                                                // If that returns null, it is parsed again as a bare
                                                                // BasicOCSPResponse, so the list may hold either
                                                                // type.
                                                                OCSPResp ocspResp = decodeOcspResponse(eCrlValueDef.getValue());
                                                                if (ocspResp != null) {
                                                                    revValues.add(ocspResp);
                                                                } else {
                                                                    revValues.add(decodeBasicOcspResponse(eCrlValueDef.getValue()));
                                                                }

                                                                log.debug("XADES.V122: analizeRevocationValues : A\u00ef\u00bf\u00bdadida respuesta ocsp");
                                                            }
                                                        }
                                                    }

                                                }
                                            } else {
                                                // Without a URI, every encapsulated OCSP value is
                                                // tried against this reference's digest.
                                                for (int j = 0; j < rv.getOCSPValuesSize(); j++) {
                                                    RevocationValuesDefinition.EncapsulatedOCSPValueDefinition eCrlValueDef = rv.getEncapsulatedOCSPValueDefinition(j);
                                                    if (XMLDSigUtils.checkDigest(refElement.getDigest().getDigestValue(), decoder.decode(eCrlValueDef.getValue().getBytes()), refElement.getDigest().getAlgorithm())) {
                                                        OCSPResp ocspResp = decodeOcspResponse(eCrlValueDef.getValue());
                                                        if (ocspResp != null) {
                                                            revValues.add(ocspResp);
                                                        } else {
                                                            revValues.add(decodeBasicOcspResponse(eCrlValueDef.getValue()));
                                                        }

                                                    }
                                                }
                                            }

                                        }
                                    }

                                    // Other kinds of revocation references are neither matched nor
                                    // counted.
                                    if (revocationRefs.getOtherRefsSize() > 0) {
                                        // Otros tipos de referencias de revocacion no se tratan
                                    }

                                } else {
                                    log.debug("XADES.V122: analizeRevocationValues : No hay valores de revocacion para analizar");
                                }
                            } else {
                                log.debug("XADES.V122: analizeRevocationValues : No hay unsignedSignatureProperties para analizar");
                            }
                        } else {
                            log.debug("XADES.V122: analizeRevocationValues : No hay unsignedProperties para analizar");
                        }
                    } catch (Exception e) {
                        log.error("XADES.V122: analizeRevocationValues : Error ", e);
                    } finally {
                        decoder = null;
                    }

                    // This runs even after an inner error, so values added before the error still
                    // count toward XL.
                    if (revValues != null && revValues.size() > 0) {
                        res = true;
                    }
                }
            } catch (Exception ex) {
                log.error("XADES.V122: checkXadES_XL : Error ", ex);
            }
            return res;
        }

        /**
         * Verifies only the first ArchiveTimeStamp. Missing unsigned properties throw and give
         * false.
         */
        private boolean checkXadesA() {
            boolean res = false;
            UnsignedPropertiesDefinition up = null;
            UnsignedSignaturePropertiesDefinition usp = null;
            try {

                up = qualifyingProperties.getUnsignedProperties();
                usp = up.getUnsignedSignatureProperties();

                int arcTsTokenCount = usp.getArchiveTimeStampsSize();
                if (arcTsTokenCount > 0) {

                    // Se verifica el primer sello de archivo (XadES-A)
                    boolean timeStampOk = verifyArchiveTimeStamp(usp.getArchiveTimeStamp(0).getTimeStamp().getEncapsulatedTimeStamp());
                    if (timeStampOk) {
                        res = true;
                    }

                }

            } catch (Exception ex) {
                log.error("XADES.V122: checkXadES_A : Error ", ex);
            }
            return res;
        }

        /**
         * Recomputes the digest of the canonicalized SignatureValue with the hash algorithm named
         * in the token, then compares its Base64 form with the hash that the token stamped.
         */
        private boolean verifySignatureTimeStamp(String encapsulatedTimeStamp) {
            boolean res = false;

            Base64Improved decoder = null;
            TSPVerify tsp = null;
            ByteArrayOutputStream baos = null;
            String signatureValue = null;

            try {
                if (encapsulatedTimeStamp != null) {
                    decoder = new Base64Improved();
                    tsp = new TSPVerify();
                    // The token is Base64-decoded as stored, without CRLF stripping, and handed to
                    // TSPVerify for parsing and signature checks.
                    tsp.init(decoder.decode(encapsulatedTimeStamp.getBytes()));

                    // Token verification must report 1 or 2 here, whereas the archive check
                    // accepts only 1.
                    if (tsp.getResFinal() == 1 || tsp.getResFinal() == 2) {
                        baos = new ByteArrayOutputStream();
                        // The covered data is exactly the canonicalized SignatureValue element, so
                        // that element's canonical form alone decides the digest.
                        baos.write(signatureDefinition.getSignatureValue().getCanonicalizedSignatureValue());

                        byte[] datosFirmar = baos.toByteArray();

                        baos.close();

                        // Obtenemos el digest de los datos
                        byte[] hash = CryptoUtils.digest(datosFirmar, CryptoUtils.OIDToAlgorithm(tsp.getHashAlgorithmOID()));

                        signatureValue = Conversions.bytesToBase64(hash);

                        // A string comparison: getHashTimeStamped must return the same Base64 text
                        // as the value produced above.
                        if (tsp.getHashTimeStamped().equals(signatureValue)) {
                            // El resumen sellado coincide con el del valor de firma
                            res = true;
                        } else {
                            log.error("[XadesStaxVerifier_V122][verifySignatureTimeStamp] Error al verificar el timestamp token del elemento SignatureTimeStamp: no coinciden los resumenes");
                        }
                    } else {
                        log.error("[XadesStaxVerifier_V122][verifySignatureTimeStamp] Error al verificar el timestamp token del elemento SignatureTimeStamp: verificacion de la firma de la tsa no v\u00ef\u00bf\u00bdlida");
                    }

                } else {
                    log.error("[XadesStaxVerifier_V122][verifySignatureTimeStamp] No se ha podido recoger el valor de timestamp del elemento SignatureTimeStamp");
                }
            } catch (Exception e) {
                // Exceptions are logged at info level and return false.
                log.info("[XadesStaxVerifier_V122][verifySignatureTimeStamp] Error al verificar el timestamp token del elemento SignatureTimeStamp", e);
            } finally {
                decoder = null;
                tsp = null;
                baos = null;
                signatureValue = null;
            }

            return res;
        }

        /**
         * Rebuilds the byte stream that an archive timestamp covers and compares its digest with
         * the stamped hash. The bytes are appended in a fixed order: each SignedInfo reference's
         * content in turn, then the canonicalized SignedInfo, SignatureValue, KeyInfo, first
         * SignatureTimeStamp, CompleteCertificateRefs, CompleteRevocationRefs, CertificateValues,
         * RevocationValues and one X timestamp. Changing that order changes the digest.
         */
        public boolean verifyArchiveTimeStamp(String encapsulatedTimeStamp) {

            boolean res = false;

            Base64Improved decoder = null;
            TSPVerify tsp = null;
            ByteArrayOutputStream baos = null;
            InputStream is = null;
            String signatureValue = null;

            String path = null;

            // Marks that the current reference wrote a temporary re-encoded file, which is deleted
            // right after it is read.
            boolean datosInline = false;

            try {
                if (encapsulatedTimeStamp != null) {
                    decoder = new Base64Improved();
                    tsp = new TSPVerify();
                    tsp.init(decoder.decode(encapsulatedTimeStamp.getBytes()));

                    // Unlike the signature timestamp check, only a result of 1 is accepted here.
                    if (tsp.getResFinal() == 1) {
                        baos = new ByteArrayOutputStream();

                        // References are processed in SignedInfo order, and each one adds its
                        // bytes to the buffer. An internal reference whose target is not found
                        // adds nothing.
                        for (ReferenceDefinition refElement : signatureDefinition.getSignedInfo().getReferences()) {

                            if (log.isDebugEnabled()) {
                                log.debug("[XadesStaxVerifier_V122][verifyArchiveTimeStamp] Tratando referencia Id: " + refElement.getId() + " URI: " + refElement.getUri() + " Type: "
                                        + refElement.getType());
                            }

                            // A "#" URI points to something inside this signature. Any other URI
                            // is fetched as external content.
                            if (refElement.getUri().startsWith("#")) {

                                // Se trata de una referencia a contenido en la
                                // firma xades

                                // Se trata de ver si es la definicion o no
                                if (refElement.getType() != null && refElement.getType().equals("http://uri.etsi.org/01903/v1.2.2#SignedProperties")) {
                                    // The first Object whose SignedProperties Id matches the
                                    // reference ends the scan, and its bytes are read from the
                                    // reference's temporary file rather than from the parsed
                                    // definition.
                                    for (ObjectDefinition obj : signatureDefinition.getObjects()) {
                                        if (obj.getQualifyingPropertiesDefinition() != null) {
                                            if (refElement.getUri().substring(1).equals(obj.getQualifyingPropertiesDefinition().getSignedProperties().getId())) {

                                                is = new FileInputStream(refElement.getReferencedURItmpPath());
                                                baos.write(Conversions.getBytesFromInputStream(is));
                                                is.close();

                                                break;
                                            }
                                        }
                                    }
                                } else if (signatureDefinition.getKeyInfo() != null && refElement.getUri().substring(1).equals(signatureDefinition.getKeyInfo().getId())) {
                                    // Se trata de la ref al KeyInfo
                                    baos.write(signatureDefinition.getKeyInfo().getKeyInfoCanonicalized());
                                } else {
                                    // Se trata del resto de elementos, xades y
                                    // timeStamp
                                    for (ObjectDefinition refObj : signatureDefinition.getObjects()) {
                                        // Objects without an Id are skipped. The first Object
                                        // whose Id equals the URI fragment supplies the bytes.
                                        if (refObj.getId() != null && refObj.getId().equals(refElement.getUri().substring(1))) {
                                            // For a reference marked as decoded, the Base64 form
                                            // is rebuilt into a sibling file with an orig_ prefix,
                                            // so dir/ref1 becomes dir/orig_ref1. The path is
                                            // reused if it was already set before this call.
                                            if (refElement.isIsDecoded()) {

                                                if (refElement.getOriginalreferencedURItmpPath() != null) {
                                                    path = refElement.getOriginalreferencedURItmpPath();

                                                } else {
                                                    decoder = new Base64Improved();

                                                    File referencedFile = new File(refElement.getReferencedURItmpPath());
                                                    refElement.setOriginalreferencedURItmpPath(referencedFile.getParent() + File.separator + "orig_" + referencedFile.getName());
                                                    path = refElement.getOriginalreferencedURItmpPath();

                                                    // The Base64 encoding of the decoded temporary file
                                                    // is written to the orig_ file, and datosInline
                                                    // records that this call created it.
                                                    decoder.encodeToBase64(new FileInputStream(refElement.getReferencedURItmpPath()), path);
                                                    datosInline = true;
                                                }
                                            } else {
                                                // Content that was not decoded is read directly from
                                                // its temporary file.
                                                path = refElement.getReferencedURItmpPath();
                                            }

                                            is = new FileInputStream(path);
                                            baos.write(Conversions.getBytesFromInputStream(is));
                                            is.close();

                                            // A file created during this reference is deleted and
                                            // its path cleared, so the next archive check creates
                                            // it again. A path that was set elsewhere is kept.
                                            if (datosInline) {
                                                new File(path).delete();
                                                refElement.setOriginalreferencedURItmpPath(null);
                                                datosInline = false;
                                            }

                                            break;
                                        }
                                    }
                                }

                            } else {

                                // Se trata de una referencia a contenido
                                // externo a la firma, hay que recuperarlo

                                if (log.isDebugEnabled()) {
                                    log.debug("[XadesStaxVerifier_V122][verifyArchiveTimeStamp] Recuperamos los bytes de la referencia externa: " + refElement.getReferencedURItmpPath());
                                }

                                // try-with-resources closes the external stream even if reading it
                                // fails.
                                try (InputStream refStream = UriToolbox.getStream(refElement.getReferencedURItmpPath())) {
                                    baos.write(Conversions.getBytesFromInputStream(refStream));
                                }

                            }

                        }

                        // Ahora se recupera el SignedInfo canonicalizado
                        baos.write(signatureDefinition.getSignedInfo().getSignedInfoCanonicalized());

                        // Ahora se recupera el SignatureValue canonicalizado
                        baos.write(signatureDefinition.getSignatureValue().getCanonicalizedSignatureValue());

                        // Ahora se recupera el KeyInfo canonicalizado
                        baos.write(signatureDefinition.getKeyInfo().getKeyInfoCanonicalized());

                        // Ahora se recupera el SignatureTimeStamp canonicalizado
                        baos.write(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp(0).getCanonicalizedSignatureTimeStamp());

                        // Ahora se recupera el CompleteCertificateRefs
                        // canonicalizado
                        baos.write(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs().getCompleteCertificateRefsCanonicalized());

                        // Ahora se recupera el CompleteRevocationRefs
                        // canonicalizado
                        baos.write(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs().getCompleteRevocationRefsCanonicalized());

                        // Ahora se recupera el CertificateValues canonicalizado
                        baos.write(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues().getCertificateValuesCanonicalized());

                        // Ahora se recupera el RevocationValues canonicalizado
                        baos.write(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues().getRevocationValuesCanonicalized());

                        // Only one X timestamp is appended: SigAndRefsTimeStamp when present,
                        // otherwise RefsOnlyTimeStamp, otherwise none. Each element appended
                        // before this one must exist, or the call throws and the method returns
                        // false.
                        if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStampsSize() > 0) {
                            // Ahora se recupera el SigAndRefsTimeStamp
                            // canonicalizado
                            baos.write(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStamp(0).getSigAndRefsTimeStampCanonicalized());

                        } else if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStampsSize() > 0) {
                            // Ahora se recupera el RefsOnlyTimeStamp
                            // canonicalizado
                            baos.write(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStamp(0).getRefsOnlyTimeStampCanonicalized());
                        }

                        baos.close();

                        // toByteArray still works after close, because closing a
                        // ByteArrayOutputStream has no effect on its buffer.
                        byte[] datosFirmar = baos.toByteArray();
                        // Obtenemos el digest de los datos
                        byte[] hash = CryptoUtils.digest(datosFirmar, CryptoUtils.OIDToAlgorithm(tsp.getHashAlgorithmOID()));

                        signatureValue = Conversions.bytesToBase64(hash);

                        // The same Base64 string comparison as in the signature timestamp check,
                        // here over the whole archive byte stream.
                        if (tsp.getHashTimeStamped().equals(signatureValue)) {
                            res = true;
                        } else {
                            log.error("[XadesStaxVerifier_V122][verifyArchiveTimeStamp] Error al verificar el timestamp token del elemento ArchiveTimeStamp: no coinciden los resumenes");
                        }

                    } else {
                        log.error("[XadesStaxVerifier_V122][verifyArchiveTimeStamp] Error al verificar el timestamp token del elemento ArchiveTimeStamp: verificacion de la firma de la tsa no v\u00ef\u00bf\u00bdlida");
                    }
                } else {
                    log.error("[XadesStaxVerifier_V122][verifyArchiveTimeStamp] No se ha podido recoger el valor de timestamp del elemento ArchiveTimeStamp");
                }
            } catch (Exception e) {
                // Any failure, such as a missing temporary file or a missing unsigned element, is
                // logged at info level and gives false.
                log.info("[XadesStaxVerifier_V122][verifyArchiveTimeStamp] Error al verificar el timestamp token del elemento ArchiveTimeStamp", e);
            } finally {
                decoder = null;
                tsp = null;
                baos = null;
                is = null;
                signatureValue = null;
            }

            return res;

        }

        /**
         * Copies the four production place fields when the element is present. Each field may
         * still be null on its own.
         */
        private void extractProductionPlace() {
            SignedPropertiesDefinition sp = null;
            SignedSignaturePropertiesDefinition ssp = null;
            SignatureProductionPlaceDefinition spp = null;

            try {

                sp = qualifyingProperties.getSignedProperties();

                if (sp != null) {

                    ssp = sp.getSignedSignaturePropertiesDefinition();

                    if (ssp != null) {
                        spp = ssp.getSignatureProductionPlace();

                        if (spp != null) {
                            city = spp.getCity();
                            stateOrProvince = spp.getStateOrProvince();
                            countryName = spp.getCountryName();
                            postalCode = spp.getPostalCode();
                        }
                    }

                }
            } catch (Exception e) {
                log.error("XADES.V122: analizeSignatureProductionPlaceValues : Error ", e);
            }
        }

        /**
         * Parses a Base64 CRL through the certificate factory obtained from CertTools. It logs and
         * returns null if decoding or parsing fails.
         */
        private static X509CRL decodeCrl(String encodedCrl) {
            X509CRL crl = null;

            CertificateFactory cf = null;
            ByteArrayInputStream bais = null;
            Base64Improved decoder = null;

            try {

                decoder = new Base64Improved();

                cf = CertTools.getCertificateFactory();

                bais = new ByteArrayInputStream(decoder.decode(encodedCrl.getBytes()));

                // generateCRL reads a single CRL from the decoded bytes, and the cast assumes an
                // X.509 factory.
                crl = (X509CRL) cf.generateCRL(bais);

                log.debug("XADES.V122: Generamos la crl");

            } catch (Exception e) {
                log.error("XADES.V122: Error al generar la crl", e);
            } finally {
                cf = null;
                bais = null;
                decoder = null;
            }
            return crl;
        }

        /**
         * Reads one ASN.1 object and casts it to a sequence. Input that is not a BasicOCSPResponse
         * sequence throws, and the method returns null.
         */
        private static BasicOCSPResp decodeBasicOcspResponse(String encodedBasicOcspResponse) {
            BasicOCSPResp basicOcspResponse = null;
            ASN1InputStream ais = null;
            Base64Improved decoder = null;

            try {
                decoder = new Base64Improved();

                ais = new ASN1InputStream(new ByteArrayInputStream(decoder.decode(encodedBasicOcspResponse.getBytes())));

                BasicOCSPResponse basicResponse = BasicOCSPResponse.getInstance((ASN1Sequence) ais.readObject());

                basicOcspResponse = new BasicOCSPResp(basicResponse);

                log.debug("XADES.V122: Generamos la respuesta ocsp");

            } catch (Exception e) {
                log.error("XADES.V122: Error al generar la respuesta ocsp", e);
            } finally {
                ais = null;
                decoder = null;
            }
            return basicOcspResponse;
        }

        /**
         * Parses a complete OCSPResponse and returns null on failure, so checkXadesXL can retry
         * the value as a BasicOCSPResponse. That fallback path still logs an error here first.
         */
        private static OCSPResp decodeOcspResponse(String eCrlValueDef) {
            OCSPResp ocspResponse = null;
            Base64Improved decoder = null;

            try {
                decoder = new Base64Improved();

                ocspResponse = new OCSPResp(decoder.decode(eCrlValueDef.getBytes()));

            } catch (Exception e) {
                log.error("XADES.V122: Error al generar la respuesta ocsp", e);
            } finally {
                decoder = null;
            }
            return ocspResponse;
        }

        @Override
        public ArrayList getRevValues() {
            return revValues;
        }

        @Override
        public Date getSigningTime() {
            return signingTime;
        }

        @Override
        public String[] getDataObjectDescriptions() {
            return dataObjectDescriptions;
        }

        @Override
        public boolean isAdvancedSignature() {
            return isAdvancedSignature;
        }

        @Override
        public String getAdvancedProfile() {
            return advancedProfile;
        }

        @Override
        public String getBaseProfile() {
            return baseProfile;
        }

        public String getPolicyValidationResult() {
            // Read by the outer verifier's getPolicyValidationResult. It keeps its default until
            // an EPES signature is analysed.
            return policyValidationResult;
        }

        public String getPolicyIdentifier() {
            return policyIdentifier;
        }

        public String getPolicyDescription() {
            return policyDescription;
        }

        public List<String> getPolicyQualifiers() {
            return policyQualifiers;
        }

        public List<String> getClaimedRoles() {
            return claimedRoles;
        }

        @Override
        public String getCity() {
            return city;
        }

        @Override
        public String getStateOrProvince() {
            return stateOrProvince;
        }

        @Override
        public String getCountryName() {
            return countryName;
        }

        @Override
        public String getPostalCode() {
            return postalCode;
        }

        public X509Certificate getSigningCertificate() {
            return signingCertificate;
        }

    }
}
