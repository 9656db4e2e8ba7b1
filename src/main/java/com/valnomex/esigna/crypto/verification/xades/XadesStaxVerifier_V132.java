/*
 * Reads a parsed XML signature that carries XAdES 1.3.2 qualifying properties and works out which
 * XAdES profile it reaches, along with the signer data held in its signed and unsigned properties.
 * The constructor finds the first Object that holds QualifyingProperties and hands it, with the
 * signature, to the nested VerificationInfo. That analysis fills VerificationInfo's fields, and
 * most outer getters read them, falling back to fixed defaults when no analysis object exists.
 * Profile detection climbs a ladder in the order BES, EPES, T, C, XL and A, and each step runs
 * only if the one before it passed. The timestamp steps recompute digests over canonicalized parts
 * of the signature and compare them with the hash stamped in each token. The timestamp-bytes
 * getters and the commitment getter instead reread the definitions on every call.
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
 * Each instance wraps one SignatureDefinition. Its answers come either from the VerificationInfo
 * built in the constructor or from walking the definitions again. Most failures are logged and
 * turned into a null, false or default value rather than thrown to the caller.
 */
public class XadesStaxVerifier_V132 implements XadesVerifier 
{

    private SignatureDefinition signatureDefinition = null;
    /**
     * Null when the constructor found no QualifyingProperties or the analysis threw. Each getter
     * tests it and returns a fixed default instead.
     */
    private VerificationInfo verificationInfo = null;
    /**
     * Empty strings here mean "not parsed yet" to the lazy name and extension getters. Parsing a
     * signature with no usable description also leaves both empty, so in that case the parse is
     * repeated on every call.
     */
    private String originalFileName = "";
    private String originalExtension = "";
    private static final LogToolbox logger = LogToolbox.createLogInstance(XadesStaxVerifier_V132.class.getName());

    public XadesStaxVerifier_V132(SignatureDefinition signatureDefinition) {

        logger.debug("Inicializamos verificacion XadES-v1.3.2");

        this.signatureDefinition = signatureDefinition;
        QualifyingPropertiesDefinition qualifyingProperties = null;

        // The exception thrown below when no Object carries QualifyingProperties is caught by this
        // same try, so construction does not fail. It leaves verificationInfo null, which makes
        // isAdvancedSignature false and both profile getters answer XMLDSIG.
        try {

            if ((qualifyingProperties = findQualifyingProperties(this.signatureDefinition)) == null) {

                logger.error("No existe ningun elemento Object con propiedades XadES");
                throw new Exception("No existe ningun elemento Object con propiedades XadES");
            }

            // The analysis runs here, during construction, and stores the profile, policy, place,
            // certificate and revocation results that the getters further down read.
            this.verificationInfo = new VerificationInfo().analizeXadesDefinition(this.signatureDefinition, qualifyingProperties);
        } catch (Exception ex) {
            logger.error("XADES.V132: analizeXadesDef : Error ", ex);
        }
    }

    private static QualifyingPropertiesDefinition findQualifyingProperties(
            SignatureDefinition actualSignatureDefinition
    ) {

        Iterator it;
        QualifyingPropertiesDefinition qualProps = null;
        ObjectDefinition objectDefinition;

        // The loop body is empty because the condition does all the work: it advances the iterator
        // and stops at the first Object whose QualifyingProperties is non-null, so that Object
        // wins when several carry one. With no such Object, or an empty list, qualProps stays null
        // and null is returned.
        for (it = actualSignatureDefinition.getObjects().iterator(); it.hasNext() && (qualProps = (objectDefinition = (ObjectDefinition) it.next()).getQualifyingPropertiesDefinition()) == null;) {
        }

        return qualProps;
    }

    @Override
    public byte[] getSigAndRefsTimeStamp() {

        // Rereads the definitions on each call through the decoder rather than using the stored
        // analysis.
        return this.decodeSigAndRefsTimeStamp();
    }

    @Override
    public byte[] getRefsOnlyTimeStamp() {
        return this.decodeRefsOnlyTimeStamp();
    }

    @Override
    public byte[] getSignatureTimestamp() {
        return this.decodeSignatureTimeStamp();
    }

    /**
     * Returns the Base64-decoded bytes of the first SignatureTimeStamp's encapsulated token. It
     * returns null when the unsigned properties hold no such timestamp, or when any step throws,
     * including the exception raised when findQualifyingProperties returns null.
     */
    private byte[] decodeSignatureTimeStamp() {
        byte[] signatureTimeStampBytes = null;
        SignatureTimeStampDefinition signatureTimeStamp;
        Base64Improved b64i;
        String Id;

        try {
            b64i = new Base64Improved();
            QualifyingPropertiesDefinition qualProps = findQualifyingProperties(this.signatureDefinition);
            // Id is the Id attribute of SignatureValue. Each Include URI is compared with it after
            // dropping its first character, so an Include URI of "#sv1" matches an Id of "sv1".
            Id = this.signatureDefinition.getSignatureValue().getId();

            if (qualProps.getUnsignedProperties() != null && qualProps.getUnsignedProperties().getUnsignedSignatureProperties() != null && qualProps.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStampsSize() > 0) {
                signatureTimeStamp = qualProps.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp(0);
                for (Iterator it = signatureTimeStamp.getTimeStamp().getIncludes().iterator(); it.hasNext();) {
                    IncludeDefinition includeDefinition = (IncludeDefinition) it.next();
                    if (includeDefinition.getUri().substring(1).equals(Id)) {
                        // CR LF pairs are removed before decoding, so Base64 text that was
                        // line-wrapped in the XML decodes as one block.
                        signatureTimeStampBytes = b64i.decode(signatureTimeStamp.getTimeStamp().getEncapsulatedTimeStamp().replaceAll("\r\n", "").getBytes());
                        break;
                    }
                }
                // This test runs after the Include loop whether or not an Include matched.
                // Whenever the encapsulated text is non-null the token is decoded here, so the
                // returned bytes do not depend on the Include match.
                if (signatureTimeStamp.getTimeStamp().getEncapsulatedTimeStamp() != null) {
                    signatureTimeStampBytes = b64i.decode(signatureTimeStamp.getTimeStamp().getEncapsulatedTimeStamp().replaceAll("\r\n", "").getBytes());
                }
            }
        } catch (Exception ex) {
            logger.error("XADES.V132: getSignatureTsp : Error ", ex);
        }

        return signatureTimeStampBytes;
    }

    /**
     * Same steps as the SignatureTimeStamp decoder, applied to the first SigAndRefsTimeStamp: the
     * Include URIs are compared against the SignatureValue Id and the encapsulated token is
     * Base64-decoded after removing CR LF pairs. It returns null when there is none or anything
     * throws.
     */
    private byte[] decodeSigAndRefsTimeStamp() {

        byte[] archiveTimeStampBytes = null;
        SigAndRefsTimeStampDefinition archiveTimeStamp;
        Base64Improved b64i;
        String Id;

        try {
            b64i = new Base64Improved();
            QualifyingPropertiesDefinition qualProps = findQualifyingProperties(this.signatureDefinition);
            Id = this.signatureDefinition.getSignatureValue().getId();

            if (qualProps.getUnsignedProperties() != null
                    && qualProps.getUnsignedProperties().getUnsignedSignatureProperties() != null
                    && qualProps.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStampsSize() > 0) {

                archiveTimeStamp = qualProps.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStamps().get(0);

                for (Iterator it = archiveTimeStamp.getTimeStamp().getIncludes().iterator(); it.hasNext();) {
                    IncludeDefinition includeDefinition = (IncludeDefinition) it.next();
                    if (includeDefinition.getUri().substring(1).equals(Id)) {
                        archiveTimeStampBytes = b64i.decode(archiveTimeStamp.getTimeStamp().getEncapsulatedTimeStamp().replaceAll("\r\n", "").getBytes());
                        break;
                    }
                }
                if (archiveTimeStamp.getTimeStamp().getEncapsulatedTimeStamp() != null) {
                    archiveTimeStampBytes = b64i.decode(archiveTimeStamp.getTimeStamp().getEncapsulatedTimeStamp().replaceAll("\r\n", "").getBytes());
                }
            }
        } catch (Exception ex) {
            logger.error("XADES.V132: getSigAndRefsTsp : Error ", ex);
        }

        return archiveTimeStampBytes;
    }

    /**
     * Same steps again, applied to the first RefsOnlyTimeStamp; the bytes it returns feed
     * getRefsOnlyTimeStamp.
     */
    private byte[] decodeRefsOnlyTimeStamp() {

        byte[] archiveTimeStampBytes = null;
        RefsOnlyTimeStampDefinition archiveTimeStamp;
        Base64Improved b64i;
        String Id;

        try {
            b64i = new Base64Improved();
            QualifyingPropertiesDefinition qualProps = findQualifyingProperties(this.signatureDefinition);
            Id = this.signatureDefinition.getSignatureValue().getId();

            if (qualProps.getUnsignedProperties() != null
                    && qualProps.getUnsignedProperties().getUnsignedSignatureProperties() != null
                    && qualProps.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStampsSize() > 0) {

                archiveTimeStamp = qualProps.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStamps().get(0);

                for (Iterator it = archiveTimeStamp.getTimeStamp().getIncludes().iterator(); it.hasNext();) {
                    IncludeDefinition includeDefinition = (IncludeDefinition) it.next();
                    if (includeDefinition.getUri().substring(1).equals(Id)) {
                        archiveTimeStampBytes = b64i.decode(archiveTimeStamp.getTimeStamp().getEncapsulatedTimeStamp().replaceAll("\r\n", "").getBytes());
                        break;
                    }
                }
                if (archiveTimeStamp.getTimeStamp().getEncapsulatedTimeStamp() != null) {
                    archiveTimeStampBytes = b64i.decode(archiveTimeStamp.getTimeStamp().getEncapsulatedTimeStamp().replaceAll("\r\n", "").getBytes());
                }
            }
        } catch (Exception ex) {
            logger.error("XADES.V132: getRefsOnlyTsp : Error ", ex);
        }

        return archiveTimeStampBytes;
    }

    @Override
    public Date getSigningTime() {
        // Null when no analysis ran, or when the SigningTime element was absent or failed to parse
        // during the BES check.
        Date signingTime = null;
        try {
            if (this.verificationInfo != null) {
                signingTime = this.verificationInfo.getSigningTime();
            }
        } catch (Exception ex) {
            logger.error("XADES.V132: getSigningTime : Error ", ex);
        }

        return signingTime;
    }

    @Override
    public String getCommitmentInfo() {

        QualifyingPropertiesDefinition qualProps;
        CommitmentTypeIndicationDefinition commitInfo;
        String commitmentTypeQualifier = null;

        commitInfo = null;

        // Returns the first qualifier of the first CommitmentTypeIndication, or null when any link
        // of this chain is missing or empty. The assignment inside the last condition keeps
        // commitInfo for the body, and the conditions short-circuit in order so no null is
        // dereferenced along the way.
        if (
            (qualProps = findQualifyingProperties(this.signatureDefinition)) != null
            && qualProps.getSignedProperties() != null
            && qualProps.getSignedProperties().getSignedDataObjectPropertiesDefinition() != null
            && qualProps.getSignedProperties().getSignedDataObjectPropertiesDefinition().getCommitmentTypeIndicationsSize() > 0
            && (commitInfo = qualProps.getSignedProperties().getSignedDataObjectPropertiesDefinition().getCommitmentTypeIndications(0)).getCommitmentTypeQualifiersSize() > 0
        ) {
            commitmentTypeQualifier = commitInfo.getCommitmentTypeQualifier(0);
        }

        return commitmentTypeQualifier;    
    }

    @Override
    public String getOriginalFileName() {

        // The parse runs only when both cached values are empty. The first call that finds them
        // empty fills both from the first data object description.
        if (this.originalExtension.equals("") && this.originalFileName.equals("")) {
            this.originalExtension = this.originalFileName = "";
            this.parseDataObjectDescription();
        }

        return this.originalFileName;
    }

    @Override
    public String getOriginalExtension() {

        if (this.originalExtension.equals("") && this.originalFileName.equals("")) {
            this.originalExtension = this.originalFileName = "";
            this.parseDataObjectDescription();
        }

        return this.originalExtension;
    }

    /**
     * Derives the original name and extension from the Description of the first DataObjectFormat
     * only, and later formats are ignored. A missing analysis, missing descriptions or any
     * exception leave both values as empty strings.
     */
    private void parseDataObjectDescription() {

        try {
            String [] descriptions;
            String description = null;

            this.originalFileName = this.originalExtension = "";

            descriptions = null;

            if (this.verificationInfo == null || (descriptions = this.verificationInfo.getDataObjectDescriptions()) == null || descriptions.length <= 0) {
                return;
            }

            description = descriptions[0];

            // FileToolbox splits the description into a name part and an extension part. The two
            // rules below then adjust that split.
            this.originalFileName = FileToolbox.getFileName(description);
            this.originalExtension = FileToolbox.getFileExtension(description);

            // A short description without extension is taken as the extension itself
            if (this.originalExtension.equals("") && this.originalFileName.length() < 4) {
                // For example, a name of "pdf" with no extension becomes extension "pdf" and an
                // empty name.
                this.originalExtension = this.originalFileName;
                this.originalFileName = "";
            }

            // When the name is exactly one character longer than the extension, the name is
            // cleared. For example, a 4-character name with a 3-character extension leaves only
            // the extension.
            if (this.originalFileName.length() == this.originalExtension.length() + 1) {
                this.originalFileName = "";
            }
        } catch (Exception ex) {
            logger.error("XADES.V132: getDataObjectDescription : Error ", ex);
            this.originalFileName = this.originalExtension = "";
        }

    }

    @Override
    public ArrayList getRevocationValues() {
        ArrayList revocationValues = null;
        try {
            if (this.verificationInfo != null) {
                // Returns the same list that the XL step filled. It is null when the ladder
                // stopped before XL or the signature had no RevocationValues element.
                revocationValues = this.verificationInfo.getRevValues();
            }
        } catch (Exception ex) {
            logger.error("XADES.V132: getRevocationValues : Error ", ex);
        }
        return revocationValues;
    }

    @Override
    public void getCertificateValues() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getCompleteRevRefsValues() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    @Deprecated
    public String getXadesVersion() {
        // Both version getters return the XAdES 1.3.2 namespace string that this verifier handles,
        // whatever the parsed document declares.
        return "http://uri.etsi.org/01903/v1.3.2#";
    }

    @Override
    public String getVersion() {
        return "http://uri.etsi.org/01903/v1.3.2#";
    }

    @Override
    public boolean isAdvancedSignature() {

        // False both when no analysis object exists and when the BES check did not pass.
        boolean signatureOK = false;

        try {
            if (this.verificationInfo != null) {
                signatureOK = this.verificationInfo.isAdvancedSignature();
            }
        } catch (Exception ex) {
            logger.error("XADES.V132: isAdvancedSignature : Error ", ex);
        }

        return signatureOK;
    }

    @Override
    public String getAdvancedProfile() {
        String profile = null;

        // Without an analysis object the answer is XMLDSIG. With one whose BES check failed it is
        // null, because advancedProfile has no initial value.
        try {
            if (this.verificationInfo != null) {
                profile = this.verificationInfo.getAdvancedProfile();
            } else {
                profile = "XMLDSIG";
            }
        } catch (Exception ex) {
            logger.error("XADES.V132: getAdvancedProfile : Error ", ex);
        }
        return profile;
    }

    @Override
    public String getBaseProfile() {
        String profile = null;

        // The base profile is the BES-level result, ES or ES-EPES, taken before any timestamp
        // step. It stays XMLDSIG when no analysis ran or BES failed, because that is the field's
        // initial value.
        try {
            if (this.verificationInfo != null) {
                profile = this.verificationInfo.getBaseProfile();
            } else {
                profile = "XMLDSIG";
            }
        } catch (Exception ex) {
            logger.error("XADES.V132: getBaseProfile : Error ", ex);
        }
        return profile;
    }

    @Override
    public String getPolicyValidationResult() {
        // policy_not_verified is returned both when no analysis ran and when no policy check was
        // made.
        return this.verificationInfo != null ? this.verificationInfo.getPolicyValidationResult() : "policy_not_verified";
    }

    @Override
    public String getPolicyIdentifier() {
        return this.verificationInfo != null ? this.verificationInfo.getPolicyIdentifier() : null;
    }

    @Override
    public String getPolicyDescription() {
        return this.verificationInfo != null ? this.verificationInfo.getPolicyDescription() : null;
    }

    @Override
    public List<String> getPolicyQualifiers() {
        return this.verificationInfo != null ? this.verificationInfo.getPolicyQualifiers() : null;
    }

    @Override
    public List<String> getClaimedRoles() {
        return this.verificationInfo != null ? this.verificationInfo.getClaimedRoles() : null;
    }

    @Override
    public String getCity() {
        // The four production-place getters stay null unless the signature passed BES and carried
        // a SignatureProductionPlace element.
        return this.verificationInfo != null ? this.verificationInfo.getCity() : null;
    }

    @Override
    public String getStateOrProvince() {
        return this.verificationInfo != null ? this.verificationInfo.getStateOrProvince() : null;
    }

    @Override
    public String getCountryName() {
        return this.verificationInfo != null ? this.verificationInfo.getCountryName() : null;
    }

    @Override
    public String getPostalCode() {
        return this.verificationInfo != null ? this.verificationInfo.getPostalCode() : null;
    }

    @Override
    public X509Certificate getSigningCertificate() {
        // Set only when a SigningCertificate digest matched the first certificate in KeyInfo.
        return this.verificationInfo != null ? this.verificationInfo.getSigningCertificate() : null;
    }

    /**
     * Holds the outcome of one XAdES analysis. analizeXadesDefinition stores the signature and
     * qualifying properties, then runs the profile checks, which share state through these fields;
     * the getters at the end expose the results. The check methods rely on those stored inputs
     * being set before they run.
     */
    public static class VerificationInfo implements VerificationInfoInt 
    {

        /**
         * Labels stored in advancedProfile and baseProfile as the ladder climbs.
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
        protected boolean isAdvancedSignature = false;
        protected String advancedProfile;
        protected String baseProfile = "XMLDSIG";
        private Date signingTime;
        private String[] dataObjectDescriptions;
        /**
         * A raw list mixing X509CRL, OCSPResp and BasicOCSPResp objects, collected by the XL step.
         */
        private ArrayList revValues;
        private QualifyingPropertiesDefinition qualifyingProperties;
        private SignatureDefinition signature;
        /**
         * Stays policy_not_verified unless the EPES check stores another outcome.
         */
        private String policyValidationResult = "policy_not_verified";
        private List<String> claimedRoles;
        private String city;
        private String stateOrProvince;
        private String postalCode;
        private String countryName;
        private X509Certificate signingCertificate;

        /**
         * Runs the ladder in the order BES, EPES, T, C, XL, A. Each later step runs only if the
         * one before passed, and advancedProfile ends at the highest step reached. Example: a
         * matching signing certificate, a policy identifier and a valid SignatureTimeStamp, but no
         * CompleteRevocationRefs, gives baseProfile ES-EPES and advancedProfile ES-T. Returns this
         * so the constructor can chain the call.
         */
        public VerificationInfo analizeXadesDefinition(SignatureDefinition sigDef, QualifyingPropertiesDefinition qProps) {
            this.signature = sigDef;
            this.qualifyingProperties = qProps;

            try {
                if (this.checkXadesBes()) {
                    this.isAdvancedSignature = true;
                    this.advancedProfile = SUB_ES_BASIC;
                    if (this.checkXadesEpes()) {
                        this.advancedProfile = SUB_ES_EPES;
                    }
                    // baseProfile is fixed here, before the timestamp steps, so it only ever
                    // records ES or ES-EPES.
                    this.baseProfile = this.advancedProfile;
                    if (this.checkXadesT()) {
                        this.advancedProfile = SUB_ES_T;
                        if (this.checkXadesC()) {
                            this.advancedProfile = SUB_ES_C;
                            // The XL check sets advancedProfile itself to ES-X1 or ES-X2 through
                            // its sub-checks. If XL then fails, that value stays rather than ES-C.
                            // For example, a signature with a SigAndRefsTimeStamp but no matching
                            // revocation values ends as ES-X1.
                            if ( this.checkXadesXL()) {
                                this.advancedProfile = SUB_ES_XL;
                                if ( this.checkXadesA()) {
                                    this.advancedProfile = SUB_ES_A;
                                }
                            }
                        }
                    }

                    // The production place is read only for signatures that passed BES.
                    this.analizeSignatureProductionPlace();
                } else {
                    this.isAdvancedSignature = false;
                    logger.debug("La firma no contiene, ningun perfil de firma avanzado.");
                }
            } catch (Exception ex) {
                logger.error("XADES.V132: analizeProfiles : Error ", ex);
            } 
            return this;
        }

        /**
         * The return value depends only on the signing certificate check. Signing time and data
         * object descriptions are gathered as side effects, and their failures are logged without
         * changing the result.
         */
        private boolean checkXadesBes() {

            boolean isValid = false;
            String stringSigningTime;

            try {

                isValid = this.checkSigningCertificate();

                SignedPropertiesDefinition signedProperties;
                SignedSignaturePropertiesDefinition signedSignProps;

                // Reset first so that a failed parse leaves null rather than an earlier value.
                this.signingTime = null;

                try {
                    if (
                        (signedProperties = this.qualifyingProperties.getSignedProperties()) != null
                        && (signedSignProps = signedProperties.getSignedSignaturePropertiesDefinition()) != null
                        && (stringSigningTime = signedSignProps.getSigningTime()) != null
                    ) {
                        // parseTime yields a Calendar whose instant becomes the stored Date.
                        this.signingTime = DatatypeConverter.parseTime(stringSigningTime).getTime();
                    }
                } catch (Exception ex) {
                    logger.error("XADES.V132: analizeSigningTime : Error ", ex); 
                } 

                try {
                    SignedDataObjectPropertiesDefinition signedDataObject;

                    this.dataObjectDescriptions = null;

                    if (
                        (signedProperties = this.qualifyingProperties.getSignedProperties()) != null
                        && (signedDataObject = signedProperties.getSignedDataObjectPropertiesDefinition()) != null
                        && signedDataObject.getdataObjectFormatsSize() > 0
                    ) {
                        // One entry per DataObjectFormat, in document order. An entry is null when
                        // that format has no Description.
                        this.dataObjectDescriptions = new String[signedDataObject.getdataObjectFormatsSize()];
                        for (int i = 0; i < signedDataObject.getdataObjectFormatsSize(); i++) {
                            this.dataObjectDescriptions[i] = signedDataObject.getDataObjectFormats(i).getDescription();
                        }
                    }
                } catch (Exception ex) {
                    logger.error("XADES.V132: analizeDataObjectDescription : Error ", ex);
                } 

            } catch (Exception ex) {
                logger.error("XADES.V132: checkXadES_BES : Error ", ex);
            } 

            return isValid;
        }

        /**
         * Passes when some SigningCertificate entry's digest, computed with that entry's own
         * DigestMethod, equals the digest of the encoding of the first X509Certificate in KeyInfo;
         * only that first certificate is tested. A missing SignedSignatureProperties, KeyInfo or
         * certificate throws, which is logged and gives false.
         */
        private boolean checkSigningCertificate() {

            SignedPropertiesDefinition sProps;
            SignedSignaturePropertiesDefinition sSigProps;
            SigningCertificateDefinition certDef;
            boolean certificateOK = false;

            try {

                if ((sProps = this.qualifyingProperties.getSignedProperties()) != null) {

                    sSigProps = sProps.getSignedSignaturePropertiesDefinition();

                    if (sSigProps.getsigningCertificateSize() > 0) {

                        for (Iterator it = sSigProps.getSigningCertificates().iterator(); it.hasNext(); ) {
                            certDef = (SigningCertificateDefinition) it.next();
                            if (XMLDSigUtils.checkDigest(certDef.getDigestValue(), this.signature.getKeyInfo().getX509Data().getX509Certificate(0).getEncoded(), XMLDSigUtils.getDigestID(certDef.getDigestMethod()))) {
                                certificateOK = true;

                                // The first matching entry stops the loop. The certificate kept is
                                // the one from KeyInfo, not anything named by the entry itself.
                                this.signingCertificate = this.signature.getKeyInfo().getX509Data().getX509Certificate(0);

                                break;
                            }
                        }
                    }

                    // Claimed roles are collected whether or not a certificate matched. An
                    // exception in the digest loop, however, skips this block.
                    if (sSigProps.getSignerRole() != null) {
                        this.claimedRoles = new ArrayList<>();

                        if (sSigProps.getSignerRole().getClaimedRoleSize() > 0) {
                            for (int i = 0; i < sSigProps.getSignerRole().getClaimedRoleSize(); i++) {
                                this.claimedRoles.add(sSigProps.getSignerRole().getClaimedRole(i));
                            }
                        }
                    }

                }
            } catch (Exception ex) {
                logger.error("XADES.V132: analizeSigningCertificate : Error ", ex);
            }
            return certificateOK;
        }

        /**
         * The presence of SignaturePolicyIdentifier is enough for EPES. The policy document is
         * validated only when the crypto property checkpolicy equals "true", and that outcome is
         * stored for getPolicyValidationResult without affecting the return value.
         */
        private boolean checkXadesEpes() {
            boolean isCorrect = false;
            String sigPolicyValidation = "policy_not_verified";
            SignedPropertiesDefinition sProps = null;
            SignedSignaturePropertiesDefinition sSigProps;
            SignaturePolicyIdentifierDefinition policyIdentifier;

            try {
                if (
                    (sProps = this.qualifyingProperties.getSignedProperties()) != null
                    && (policyIdentifier = (sSigProps = sProps.getSignedSignaturePropertiesDefinition()).getSignaturePolicyIdentifier()) != null
                ) {
                    // Set before validation and logging, so an exception while building the log
                    // text below still returns true.
                    isCorrect = true;
                    String value = PropertiesManager.getProperty("crypto", "checkpolicy");
                    if (value != null && value.equals("true")) {
                        sigPolicyValidation = VerificationInfo.validatePolicy(policyIdentifier);
                    }
                    this.policyValidationResult = sigPolicyValidation;

                    if (sigPolicyValidation.equals("policy_validated")) {
                        logger.info("XADES.V132: checkXadES_EPES : La politica establecida " + policyIdentifier.getSignaturePolicyId().getSigPolicyId().getIdentifier() + " se ha verificado correctamente");
                    } else if (sigPolicyValidation.equals("policy_not_verified")) {
                        logger.info("XADES.V132: checkXadES_EPES : La politica establecida " + policyIdentifier.getSignaturePolicyId().getSigPolicyId().getIdentifier() + " no se ha verificado");
                    } else {
                        logger.error("XADES.V132: checkXadES_EPES : Error la politica establecida " + policyIdentifier.getSignaturePolicyId().getSigPolicyId().getIdentifier() + " no es v\u00ef\u00bf\u00bdlida");
                    }

                }
            } catch (Exception ex) {
                logger.error("XADES.V132: checkXadES_EPES : Error ", ex);
            }

            return isCorrect;
        }

        /**
         * Returns one of three strings. It is policy_not_verified when there is no
         * SigPolicyQualifiers element, and policy_validated when the downloaded policy document
         * checks out. Any other path, including an empty qualifier list, a failed download, a hash
         * mismatch or an exception, leaves the initial policy_incorrect.
         */
        private static String validatePolicy(SignaturePolicyIdentifierDefinition policyIdentifier) {
            byte[] b = null;
            EVerify fmt = null;
            String sigPolicyValidation = "policy_incorrect";
            String sigPolicyHash = null;
            String sigPolicyUri = null;
            List<String> sigPolicyQualifiers = null;
            String sigPolicyUriHash = null;

            try {
                sigPolicyHash = policyIdentifier.getSignaturePolicyId().getSigPolicyHash().getDigestValue();

                SigPolicyQualifiersDefinition sigPolicyQualifiersObject = policyIdentifier.getSignaturePolicyId().getSigPolicyQualifiers();

                if (sigPolicyQualifiersObject == null) {
                    sigPolicyValidation = "policy_not_verified";
                } else {
                    sigPolicyQualifiers = sigPolicyQualifiersObject.getSigPolicyQualifiers();

                    if (
                        sigPolicyQualifiers == null
                        || sigPolicyQualifiers.size() <= 0
                    ) {
                        logger.error("XADES.V132: checkPolicy : Error, no se han podido obtener los recursos para calcular el digest de la politica");
                    } else {
                        // Only the first qualifier is used, and it is treated as the location from
                        // which URLUtil downloads the policy document.
                        sigPolicyUri = sigPolicyQualifiers.get(0);

                        if ((b = URLUtil.getURLAsByteArray(sigPolicyUri)) == null) {
                            logger.error("XADES.V132: checkPolicy : Error, no se ha podido obtener el recurso para calcular el digest");
                        } else {
                            // The downloaded policy must itself be a signed document. A formatter
                            // is chosen from its bytes and verified with CRL checking turned off.
                            fmt = EVerifyFormatterFactory.getFormatter(b);
                            fmt.setVerifyCRL(false);
                            fmt.verify(b);

                            // An integrity value of 1 is the only one accepted here.
                            if (fmt.getIntegridad() == 1) {
                                if (fmt instanceof EVerifyXades || fmt instanceof EVerifyXadesStax) {
                                    // The digest is taken over the content extracted from the
                                    // signed policy, not over the downloaded signature. It is
                                    // compared as a string with the DigestValue text from
                                    // SigPolicyHash.
                                    b = fmt.decodeSignedFiletoBytes();
                                    sigPolicyUriHash = PolicyUtils.getSignaturePolicyDigest(b);
                                    if (sigPolicyUriHash != null && sigPolicyUriHash.equals(sigPolicyHash)) {
                                        sigPolicyValidation = "policy_validated";
                                    } else {
                                        logger.error("XADES.V132: checkPolicy : Error, la politica no es correcta, los resumenes no coinciden");
                                    }
                                } else {
                                    logger.error("XADES.V132: checkPolicy : Error, formato de firma de politica no soportado");
                                }
                            } else {
                                logger.error("XADES.V132: checkPolicy : Error, la politica no es correcta, integridad incorrecta");
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                logger.errorWithTrace("XADES.V132: checkPolicy : Error ", ex);
            } 

            return sigPolicyValidation;
        }

        private boolean checkXadesT() {

            UnsignedPropertiesDefinition uProps;
            UnsignedSignaturePropertiesDefinition uSigProps;
            boolean isCorrect = false;

            try {

                // Only the first SignatureTimeStamp is verified; any later ones are not examined.
                if ((uProps = this.qualifyingProperties.getUnsignedProperties()) != null && (uSigProps = uProps.getUnsignedSignatureProperties()) != null && uSigProps.getSignatureTimeStampsSize() > 0) {
                    if (this.verifySignatureTimeStamp(
                            this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp(0).getTimeStamp().getEncapsulatedTimeStamp())) {
                        isCorrect = true;
                    }
                }
            } catch (Exception ex) {
                logger.error("XADES.V132: checkXadES_T : Error ", ex);
            }

            return isCorrect;
        }

        /**
         * The C level needs CompleteCertificateRefs and CompleteRevocationRefs both present, and
         * their contents are not checked here. Missing unsigned properties throw, which is logged
         * and gives false.
         */
        private boolean checkXadesC() {

            UnsignedPropertiesDefinition unsignPropDef;
            UnsignedSignaturePropertiesDefinition unsignedSignaPropDef;
            CompleteCertificateRefsDefinition compCertRefs;
            CompleteRevocationRefsDefinition compRevRefs;
            boolean result = false;

            try {

                unsignPropDef = this.qualifyingProperties.getUnsignedProperties();
                unsignedSignaPropDef = unsignPropDef.getUnsignedSignatureProperties();
                compCertRefs = unsignedSignaPropDef.getCompleteCertificateRefs();
                compRevRefs = unsignedSignaPropDef.getCompleteRevocationRefs();

                if (compCertRefs != null && compRevRefs != null) {
                    result = true;
                }

            } catch (Exception ex) {
                logger.error("XADES.V132: checkXadES_C : Error ", ex);
            }

            return result;
        }

        /**
         * As a side effect, sets advancedProfile to ES-X1 when at least one SigAndRefsTimeStamp
         * exists. The tokens themselves are not verified here.
         */
        private boolean checkXadesX1() {

            boolean result = false;

            try {
                UnsignedPropertiesDefinition unsignPropDef = this.qualifyingProperties.getUnsignedProperties();
                UnsignedSignaturePropertiesDefinition unsignedSignaPropDef = unsignPropDef.getUnsignedSignatureProperties();

                if (unsignedSignaPropDef.getSigAndRefsTimeStampsSize() > 0) {
                    result = true;
                    this.advancedProfile = SUB_ES_X1;
                }
            } catch (Exception ex) {
                logger.error("XADES.V132: checkXadES_X1 : Error ", ex);
            }
            return result;
        }

        /**
         * Same as the X1 check for RefsOnlyTimeStamp. The XL check calls it only after the X1
         * check returned false, so ES-X2 is set only when no SigAndRefsTimeStamp exists.
         */
        private boolean checkXadesX2() {

            boolean result = false;

            try {
                UnsignedPropertiesDefinition unsignPropDef = this.qualifyingProperties.getUnsignedProperties();
                UnsignedSignaturePropertiesDefinition unsignedSignaPropDef = unsignPropDef.getUnsignedSignatureProperties();

                if (unsignedSignaPropDef.getRefsOnlyTimeStampsSize() > 0) {
                    result = true;
                    this.advancedProfile = SUB_ES_X2;
                }
            } catch (Exception ex) {
                logger.error("XADES.V132: checkXadES_X2 : Error ", ex);
            }
            return result;
        }

        @SuppressWarnings("empty-statement")
        private boolean checkXadesXL() {

            UnsignedPropertiesDefinition unsignPropDef;
            UnsignedSignaturePropertiesDefinition unsignedSignaPropDef;
            RevocationValuesDefinition revValue;
            CompleteRevocationRefsDefinition compRevRefs;
            CompleteRevocationRefsDefinition.CRLRefDefinition crlRef;
            RevocationValuesDefinition.EncapsulatedOCSPValueDefinition ocspVal;
            RevocationValuesDefinition.EncapsulatedCRLValueDefinition crlVal;
            String uriID;
            boolean result = false;
            Base64Improved b64i;

            try {
                if (this.checkXadesX1() || this.checkXadesX2()) {

                    try {
                        b64i = new Base64Improved();
                        if ((unsignPropDef = this.qualifyingProperties.getUnsignedProperties()) != null) {
                            if ((unsignedSignaPropDef = unsignPropDef.getUnsignedSignatureProperties()) != null) {
                                if ((revValue = unsignedSignaPropDef.getRevocationValues()) != null) {
                                    // A fresh list replaces any earlier one before the references
                                    // are matched.
                                    this.revValues = new ArrayList<>();

                                    // A missing CompleteRevocationRefs throws here. The inner
                                    // catch logs it and leaves the list empty, so the result is
                                    // false.
                                    if ((compRevRefs = unsignedSignaPropDef.getCompleteRevocationRefs()).getCRLRefsSize() > 0) {
                                        for (int i = 0; i < compRevRefs.getCRLRefsSize(); i++) {
                                            crlRef = compRevRefs.getCRLReference(i);
                                            String uriString;

                                            if ((uriString = crlRef.getUri()) != null) {
                                                // A URI of "#crl1" selects only the CRLValue whose
                                                // Id is "crl1". An empty URI makes charAt throw,
                                                // which ends collection with whatever was gathered
                                                // so far.
                                                if (uriString.charAt(0) == '#') {
                                                    uriID = uriString.substring(1,uriString.length());
                                                    for (int ii = 0; ii < revValue.getCRLValuesSize(); ii++) {
                                                        crlVal = revValue.getEncapsulatedCRLValueDefinition(ii);
                                                        if(uriID.equals(crlVal.getId())){
                                                        // The digest is computed over the Base64-decoded CRL
                                                        // bytes with the reference's algorithm and compared
                                                        // with the reference's DigestValue.
                                                        if (XMLDSigUtils.checkDigest(crlRef.getDigest().getDigestValue(), b64i.decode(crlVal.getValue().getBytes()), crlRef.getDigest().getAlgorithm())) {
                                                            this.revValues.add(VerificationInfo.decodeCrl(crlVal.getValue()));
                                                        }}
                                                    }
                                                } else {
                                                    // Without a fragment URI, every CRLValue is tested
                                                    // against the reference digest, so a single
                                                    // reference can add more than one value.
                                                    for (int ii = 0; ii < revValue.getCRLValuesSize(); ii++) {
                                                        crlVal = revValue.getEncapsulatedCRLValueDefinition(ii);
                                                        if (XMLDSigUtils.checkDigest(crlRef.getDigest().getDigestValue(), b64i.decode(crlVal.getValue().getBytes()), crlRef.getDigest().getAlgorithm())) {
                                                            this.revValues.add(VerificationInfo.decodeCrl(crlVal.getValue()));
                                                        }
                                                    }    
                                                }
                                            }else{
                                            // A CRLRef without a URI is matched against all
                                            // CRLValues by digest alone.
                                            for (int ii = 0; ii < revValue.getCRLValuesSize(); ii++) {
                                                crlVal = revValue.getEncapsulatedCRLValueDefinition(ii);
                                                if (XMLDSigUtils.checkDigest(crlRef.getDigest().getDigestValue(), b64i.decode(crlVal.getValue().getBytes()), crlRef.getDigest().getAlgorithm())) {
                                                    this.revValues.add(VerificationInfo.decodeCrl(crlVal.getValue()));
                                                    }
                                            }}
                                        }
                                    }
                                    // OCSP references follow the same scheme with one difference:
                                    // a URI that does not start with '#' adds nothing, while a
                                    // missing URI tests every OCSPValue.
                                    if (compRevRefs.getOCSPRefsSize() > 0) {
                                        for (int i = 0; i < compRevRefs.getOCSPRefsSize(); i++) {
                                            CompleteRevocationRefsDefinition.OCSPRefDefinition ocspRef = compRevRefs.getOCSPReference(i);
                                            String uriString;
                                            if ((uriString = ocspRef.getUri()) != null) {
                                                if (uriString.charAt(0) == '#') {
                                                    uriID = uriString.substring(1,uriString.length());
                                                    for (int ii = 0; ii < revValue.getOCSPValuesSize(); ii++) {
                                                        ocspVal = revValue.getEncapsulatedOCSPValueDefinition(ii);
                                                        if(uriID.equals(ocspVal.getId())){
                                                            if (XMLDSigUtils.checkDigest(ocspRef.getDigest().getDigestValue(), b64i.decode(ocspVal.getValue().getBytes()), ocspRef.getDigest().getAlgorithm())) {
                                                                OCSPResp ocspResponse;
                                                                // The value is first decoded as a full OCSPResponse.
                                                                // When that fails, decodeOcspResponse logs and
                                                                // returns null, and the same text is then read as a
                                                                // BasicOCSPResponse.
                                                                if ((ocspResponse = VerificationInfo.decodeOcspResponse(ocspVal.getValue())) != null) {
                                                                    this.revValues.add(ocspResponse);
                                                                } else {
                                                                    this.revValues.add(VerificationInfo.decodeBasicOcspResponse(ocspVal.getValue()));
                                                                }
                                                                logger.debug("XADES.V132: analizeRevocationValues : Anadida respuesta ocsp");
                                                            }
                                                        }
                                                    }
                                                } 
                                            }else{
                                                for (int ii = 0; ii < revValue.getOCSPValuesSize(); ii++) {
                                                    ocspVal = revValue.getEncapsulatedOCSPValueDefinition(ii);
                                                        if (XMLDSigUtils.checkDigest(ocspRef.getDigest().getDigestValue(), b64i.decode(ocspVal.getValue().getBytes()), ocspRef.getDigest().getAlgorithm())) {
                                                            OCSPResp ocspResponse;
                                                            if ((ocspResponse = VerificationInfo.decodeOcspResponse(ocspVal.getValue())) != null) {
                                                                this.revValues.add(ocspResponse);
                                                            } else {
                                                                this.revValues.add(VerificationInfo.decodeBasicOcspResponse(ocspVal.getValue()));
                                                            }
                                                        }
                                                    }
                                            }
                                            }
                                    }
                                    if (compRevRefs.getOtherRefsSize() > 0) {
                                      
                                    }
                                } else {
                                    logger.debug("XADES.V132: analizeRevocationValues : No hay valores de revocacion para analizar");
                                }
                            } else {
                                logger.debug("XADES.V132: analizeRevocationValues : No hay unsignedSignatureProperties para analizar");
                            }
                        } else {
                            logger.debug("XADES.V132: analizeRevocationValues : No hay unsignedProperties para analizar");
                        }
                    } catch (Exception ex) {
                        logger.error("XADES.V132: analizeRevocationValues : Error ", ex);
                    } 

                    // The decode helpers return null on failure and that null is still added to
                    // the list, so it also counts toward this size.
                    if (this.revValues != null && this.revValues.size() > 0) {
                        result = true;
                    }
                }
            } catch (Exception ex) {
                logger.error("XADES.V132: checkXadES_XL : Error ", ex);
            } 

            return result;
        }

        /**
         * Verifies the ArchiveTimeStamps in document order until one fails, passing each one's
         * index so that it covers the earlier ones. The result is true only when all of them pass;
         * no archive timestamps at all gives false.
         */
        private boolean checkXadesA() {
            boolean result = false;
            UnsignedPropertiesDefinition unsignPropDef;
            UnsignedSignaturePropertiesDefinition unsignedSignaPropDef;
            boolean archiveTimeStampValid = false;
            try {
                unsignPropDef = qualifyingProperties.getUnsignedProperties();
                unsignedSignaPropDef = unsignPropDef.getUnsignedSignatureProperties();
                if (unsignedSignaPropDef.getArchiveTimeStampsSize() > 0) {
                    for (int i = 0; i < unsignedSignaPropDef.getArchiveTimeStampsSize(); i++) {
                        if (!(archiveTimeStampValid = this.verifyArchiveTimeStamp(unsignedSignaPropDef.getArchiveTimeStamp(i).getTimeStamp().getEncapsulatedTimeStamp(), i))) {
                            break;
                        }
                    }

                    if (archiveTimeStampValid) {
                        result = true;
                    }
                }
            } catch (Exception ex) {
                logger.error("XADES.V132: checkXadES_A : Error ", ex);
            } 

            return result;
        }

        /**
         * Checks the token's TSA signature through TSPVerify. It then checks that the stamped hash
         * equals the digest of the canonicalized SignatureValue, computed with the hash algorithm
         * named by the token's OID.
         */
        private boolean verifySignatureTimeStamp(String encodedTimeStamp) {

            TSPVerify verify = null;
            Base64Improved b64i;
            boolean result = false;

            try {

                if (encodedTimeStamp != null) {

                    b64i = new Base64Improved();

                    verify = new TSPVerify();
                    verify.init(b64i.decode(encodedTimeStamp.getBytes()));

                    // Result codes 1 and 2 are both accepted here, while the archive check accepts
                    // only 1.
                    if (verify.getResFinal() != 1 && verify.getResFinal() != 2) {
                        logger.error("[XadesStaxVerifier_V132][verifySignatureTimeStamp] Error al verificar el timestamp token del elemento SignatureTimeStamp: verificacion de la firma de la tsa no v\u00ef\u00bf\u00bdlida");
                    } else {

                        // The stream only copies the canonicalized bytes. The digest is
                        // Base64-encoded so it can be compared with the Base64 string from
                        // getHashTimeStamped.
                        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                            os.write(this.signature.getSignatureValue().getCanonicalizedSignatureValue());
                            byte[] hashBytes = os.toByteArray();
                            String hashKeyValuehb64 = Conversions.bytesToBase64(CryptoUtils.digest(hashBytes, CryptoUtils.OIDToAlgorithm(verify.getHashAlgorithmOID())));

                            if (verify.getHashTimeStamped().equals(hashKeyValuehb64)) {
                                result = true;
                            } else {
                                logger.error("[XadesStaxVerifier_V132][verifySignatureTimeStamp] Error al verificar el timestamp token del elemento SignatureTimeStamp: no coinciden los resumenes");
                            }
                        }
                    }
                } else {
                    logger.error("[XadesStaxVerifier_V132][verifySignatureTimeStamp] No se ha podido recoger el valor de timestamp del elemento SignatureTimeStamp");
                }
            } catch (Exception ex) {
                logger.error("[XadesStaxVerifier_V132][verifySignatureTimeStamp] Error al verificar el timestamp token del elemento SignatureTimeStamp", ex);
            }

            return result;
        }

        /**
         * Rebuilds the byte sequence covered by the archive timestamp at position indexTS and
         * compares its digest with the hash stamped in the token. If any appended part is missing,
         * such as CertificateValues or the first SignatureTimeStamp, the code throws; this is
         * logged at info level and gives false.
         */
        public boolean verifyArchiveTimeStamp(String encodedTimeStamp, int indexTS) {
            boolean result = false;
            TSPVerify verify = null;
            ByteArrayOutputStream originalData;
            InputStream fis = null;
            Base64Improved b64i;

            String tmpPath = null;
            boolean base64Encoded = false;

            try {

                if (encodedTimeStamp != null) {

                    b64i = new Base64Improved();

                    verify = new TSPVerify();
                    verify.init(b64i.decode(encodedTimeStamp.getBytes()));

                    // Only result code 1 passes.
                    if (verify.getResFinal() != 1) {

                        logger.error("[XadesStaxVerifier_V132][verifyArchiveTimeStamp] Error al verificar el timestamp token del elemento ArchiveTimeStamp: verificacion de la firma de la tsa no v\u00ef\u00bf\u00bdlida");

                    } else {

                        originalData = new ByteArrayOutputStream();
                        // References are appended in SignedInfo order, each as the bytes of the
                        // data it points to. The order matters because one digest covers the whole
                        // concatenation.
                        for (ReferenceDefinition referenceDefinition : signature.getSignedInfo().getReferences()) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("[XadesStaxVerifier_V132][verifyArchiveTimeStamp] Tratando referencia Id: " + referenceDefinition.getId() + " URI: " + referenceDefinition.getUri() + " Type: " + referenceDefinition.getType());
                            }
                            if (referenceDefinition.getUri().startsWith("#")) {
                                // A local reference typed as SignedProperties contributes the
                                // temporary file recorded for it. This happens once its Id is
                                // confirmed to be the SignedProperties Id of some
                                // QualifyingProperties.
                                if (
                                    referenceDefinition.getType() != null
                                    && referenceDefinition.getType().equals("http://uri.etsi.org/01903#SignedProperties")
                                ) {
                                    String referencedID = referenceDefinition.getUri().substring(1);
                                    ObjectDefinition objectDefTmp;

                                    for (Iterator itObjects = signature.getObjects().iterator(); itObjects.hasNext(); ) {
                                        objectDefTmp = (ObjectDefinition) itObjects.next();
                                        if (
                                            objectDefTmp.getQualifyingPropertiesDefinition() != null
                                            && referencedID.equals(objectDefTmp.getQualifyingPropertiesDefinition().getSignedProperties().getId())
                                        ) {
                                            try (InputStream is = new FileInputStream(referenceDefinition.getReferencedURItmpPath())) {
                                                originalData.write(Conversions.getBytesFromInputStream(is));
                                            }
                                            break;
                                        }
                                    }
                                } else if (
                                    signature.getKeyInfo() != null
                                    && referenceDefinition.getUri().substring(1).equals(signature.getKeyInfo().getId())                    
                                ) {
                                    // A reference to the KeyInfo Id contributes the canonicalized
                                    // KeyInfo instead of a file.
                                    originalData.write(this.signature.getKeyInfo().getKeyInfoCanonicalized());
                                } else {
                                    // Any other local reference is resolved to the Object with the
                                    // same Id. If no Object matches, nothing is appended for that
                                    // reference.
                                    ObjectDefinition objectDefTmp;
                                    String referencedID = referenceDefinition.getUri().substring(1);

                                    for (Iterator itObjects = signature.getObjects().iterator(); itObjects.hasNext();) {
                                        objectDefTmp = (ObjectDefinition) itObjects.next();
                                        if (objectDefTmp.getId() != null && objectDefTmp.getId().equals(referencedID)) {
                                            // Decoded references are hashed in their original base64 form
                                            if (
                                                referenceDefinition.isIsDecoded()
                                            ) {
                                                if (referenceDefinition.getOriginalreferencedURItmpPath() != null) {
                                                    tmpPath = referenceDefinition.getOriginalreferencedURItmpPath();
                                                } else {
                                                    b64i = new Base64Improved();
                                                    tmpPath = referenceDefinition.getReferencedURItmpPath();
                                                    // The re-encoded copy is written next to the decoded
                                                    // file, with an "orig_" prefix, and recorded on the
                                                    // reference while it is in use.
                                                    referenceDefinition.setOriginalreferencedURItmpPath(new File(tmpPath).getParent() + File.separator + "orig_" + new File(tmpPath).getName());
                                                    tmpPath = referenceDefinition.getOriginalreferencedURItmpPath();
                                                    b64i.encodeToBase64(new FileInputStream(referenceDefinition.getReferencedURItmpPath()), tmpPath);
                                                    base64Encoded = true;
                                                }
                                            } else {
                                                tmpPath = referenceDefinition.getReferencedURItmpPath();
                                            }
                                            fis = new FileInputStream(tmpPath);
                                            originalData.write(Conversions.getBytesFromInputStream(fis));
                                            fis.close();

                                            // A copy created during this call is deleted and its
                                            // path cleared after reading. A path that was already
                                            // set on the reference is read and left in place.
                                            if (base64Encoded) {
                                                new File(tmpPath).delete();
                                                referenceDefinition.setOriginalreferencedURItmpPath(null);
                                                base64Encoded = false;
                                            }   
                                            break;
                                        }
                                    }
                                }
                            } else {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("[XadesStaxVerifier_V132][verifyArchiveTimeStamp] Recuperamos los bytes de la referencia externa: " + referenceDefinition.getReferencedURItmpPath());
                                }
                                // External references are reread from their recorded location
                                // through UriToolbox, and the try block closes that stream.
                                try (InputStream refStream = UriToolbox.getStream(referenceDefinition.getReferencedURItmpPath())) {
                                    originalData.write(Conversions.getBytesFromInputStream(refStream));
                                }
                            }
                        }

                        // After the references come the canonicalized SignedInfo, SignatureValue
                        // and KeyInfo, then the unsigned elements in a fixed order. Changing this
                        // order changes the digest.
                        originalData.write(this.signature.getSignedInfo().getSignedInfoCanonicalized());

                        originalData.write(this.signature.getSignatureValue().getCanonicalizedSignatureValue());

                        originalData.write(this.signature.getKeyInfo().getKeyInfoCanonicalized());

                        originalData.write(this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp(0).getCanonicalizedSignatureTimeStamp());

                        originalData.write(this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs().getCompleteCertificateRefsCanonicalized());

                        originalData.write(this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs().getCompleteRevocationRefsCanonicalized());

                        // Only the first SigAndRefsTimeStamp is appended. The first
                        // RefsOnlyTimeStamp is appended only when there is no SigAndRefsTimeStamp,
                        // and a signature with neither appends nothing at this point.
                        if (this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStampsSize() > 0) {
                            originalData.write(this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStamp(0).getSigAndRefsTimeStampCanonicalized());
                        } else if (this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStampsSize() > 0) {
                            originalData.write(this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStamp(0).getRefsOnlyTimeStampCanonicalized());
                        }

                        originalData.write(this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues().getCertificateValuesCanonicalized());

                        originalData.write(this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues().getRevocationValuesCanonicalized());

                        // Only the archive timestamps preceding this one are covered by it
                        for (int i = 0; i < indexTS; i++) {
                            // With indexTS 2, archive timestamps 0 and 1 are appended and the one
                            // being checked is not.
                            originalData.write(this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamp(i).getArchiveTimeStampCanonicalized());
                        }

                        originalData.close();
                        // The digest algorithm comes from the token itself, and the Base64 text is
                        // compared with the stamped hash.
                        String hashKeyValuehb64 = Conversions.bytesToBase64(CryptoUtils.digest(originalData.toByteArray(), CryptoUtils.OIDToAlgorithm(verify.getHashAlgorithmOID())));
                        if (verify.getHashTimeStamped().equals(hashKeyValuehb64)) {
                            result = true;
                        } else {
                            logger.error("[XadesStaxVerifier_V132][verifyArchiveTimeStamp] Error al verificar el timestamp token del elemento ArchiveTimeStamp: no coinciden los resumenes");
                        }
                    }
                } else {
                    logger.error("[XadesStaxVerifier_V132][verifyArchiveTimeStamp] No se ha podido recoger el valor de timestamp del elemento ArchiveTimeStamp");
                }
            } catch (Exception ex) {
                logger.info("[XadesStaxVerifier_V132][verifyArchiveTimeStamp] Error al verificar el timestamp token del elemento ArchiveTimeStamp", ex);
            }

            return result;
        }

        private void analizeSignatureProductionPlace() {

            try {
                SignedPropertiesDefinition signedProperties;
                SignedSignaturePropertiesDefinition signedSignatureProperties;
                SignatureProductionPlaceDefinition signatureProductionPlace;

                // Copies the four place fields only when the whole chain from SignedProperties
                // down to SignatureProductionPlace exists; otherwise they keep their earlier
                // values, null on a fresh object.
                if (
                    (signedProperties = this.qualifyingProperties.getSignedProperties()) != null 
                    && (signedSignatureProperties = signedProperties.getSignedSignaturePropertiesDefinition()) != null
                    && (signatureProductionPlace = signedSignatureProperties.getSignatureProductionPlace()) != null
                ) {
                    this.city = signatureProductionPlace.getCity();
                    this.stateOrProvince = signatureProductionPlace.getStateOrProvince();
                    this.countryName =  signatureProductionPlace.getCountryName();
                    this.postalCode = signatureProductionPlace.getPostalCode();
                }
            } catch (Exception ex) {
                logger.error("XADES.V132: analizeSignatureProductionPlaceValues : Error ", ex);
            } 
        }

        /**
         * Decodes Base64 CRL text into an X509CRL using the certificate factory from CertTools.
         * Returns null after logging on any failure.
         */
        private static X509CRL decodeCrl(String crlValue) {

            X509CRL crl = null;
            Base64Improved b64i = null;

            try {
                b64i = new Base64Improved();

                CertificateFactory certificateFactory;

                certificateFactory = CertTools.getCertificateFactory();
                crl = (X509CRL) certificateFactory.generateCRL(new ByteArrayInputStream(b64i.decode(crlValue.getBytes())));
                logger.debug("XADES.V132: Generamos la crl");
            } catch (Exception ex) {
                logger.error("XADES.V132: Error al generar la crl", ex);
            }

            return crl;
        }

        /**
         * Reads one ASN.1 object from the decoded bytes and wraps it as a BasicOCSPResponse. A
         * value that is not a sequence fails the cast and yields null.
         */
        private static BasicOCSPResp decodeBasicOcspResponse(String ocspvalue) {

            BasicOCSPResp ocspResponse = null;
            Base64Improved b64i = null;

            try {
                b64i = new Base64Improved();
                ASN1InputStream ais = new ASN1InputStream(new ByteArrayInputStream(b64i.decode(ocspvalue.getBytes())));
                ocspResponse = new BasicOCSPResp(BasicOCSPResponse.getInstance((ASN1Sequence) ais.readObject()));
                logger.debug("XADES.V132: Generamos la respuesta ocsp");
            } catch (Exception ex) {
                logger.error("XADES.V132: Error al generar la respuesta ocsp", ex);
            } 

            return ocspResponse;
        }

        /**
         * Parses the decoded bytes as a complete OCSPResponse. A null result tells the caller to
         * try the basic form.
         */
        private static OCSPResp decodeOcspResponse(String ocspvalue) {

            OCSPResp ocspResponse = null;
            Base64Improved b64i = null;

            try {
                b64i = new Base64Improved();
                ocspResponse = new OCSPResp(b64i.decode(ocspvalue.getBytes()));
            } catch (Exception ex) {
                logger.error("XADES.V132: Error al generar la respuesta ocsp", ex);
            } 

            return ocspResponse;
        }

        @Override
        public ArrayList getRevValues() {
            // Returns the list object itself, so changes a caller makes to it are seen by later
            // calls.
            return this.revValues;
        }

        @Override
        public Date getSigningTime() {
            return this.signingTime;
        }

        @Override
        public String[] getDataObjectDescriptions() {
            // Null when there were no DataObjectFormats or reading them threw; otherwise one
            // possibly null description per format.
            return this.dataObjectDescriptions;
        }

        @Override
        public boolean isAdvancedSignature() {
            return this.isAdvancedSignature;
        }

        @Override
        public String getAdvancedProfile() {
            return this.advancedProfile;
        }

        @Override
        public String getBaseProfile() {
            return this.baseProfile;
        }

        public String getPolicyValidationResult() {
            return this.policyValidationResult;
        }

        public String getPolicyIdentifier() {
            return null;
        }

        public String getPolicyDescription() {
            return null;
        }

        public List<String> getPolicyQualifiers() {
            return null;
        }

        public List<String> getClaimedRoles() {
            // Null when no SignerRole was present, and an empty list when SignerRole has no
            // claimed roles.
            return this.claimedRoles;
        }

        @Override
        public String getCity() {
            return this.city;
        }

        @Override
        public String getStateOrProvince() {
            return this.stateOrProvince;
        }

        @Override
        public String getCountryName() {
            return this.countryName;
        }

        @Override
        public String getPostalCode() {
            return this.postalCode;
        }


        public X509Certificate getSigningCertificate() {
            return this.signingCertificate;
        }
    }
}
