/*
 * Grades one parsed XML signature against the XAdES profile ladder and reports the results through
 * the SignerInfo2 getters. The constructor finds the first Object that carries a SignatureModel,
 * builds a nested XadesSignatureInfo around it and runs analyzeProfiles once. That class runs the
 * BES, EPES, T, C, XL and A checks in order and stores the profile names, signing time,
 * descriptions, roles, policy attributes and revocation values as fields. Most outer getters read
 * those stored fields and fall back to null, false or "XMLDSIG" when analysis never ran.
 * getSignatureBytes, getSignatureAlgorithm and getPolicyId instead look up the model again on each
 * call, and several getters just forward to other getters.
 */
package com.valnomex.esigna.crypto.verifier.xades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.verify.AbstractSignatureVerifier;
import com.valnomex.esigna.api.crypto.verify.FormatterFactory;
import com.valnomex.esigna.api.crypto.verify.XadesVerifier2;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.DateUtils;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.StreamUtils;
import com.valnomex.esigna.api.util.UriResolver;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xades2.XadesUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ObjectDefinition;
import com.valnomex.esigna.crypto.tsp.TSPVerify;
import com.valnomex.esigna.crypto.signer.api.SignerInfo2;
import com.valnomex.esigna.crypto.signature.model.SignatureModel;
import com.valnomex.esigna.crypto.signature.model.content.ContentReference;
import com.valnomex.esigna.crypto.signature.model.policy.SignaturePolicy;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyHashInfo;
import com.valnomex.esigna.crypto.signature.model.policy.details.SignaturePolicyId2;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.CommitmentInfo;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyAttributes;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyResolver;
import com.valnomex.esigna.crypto.signed.model.DocumentBundle;
import com.valnomex.esigna.crypto.xades.SignatureDocument;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedData;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedSignature;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureChunks;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord.AttributeEntry;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord.ReferenceEntry;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureSet;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureSet.ItemEntry;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureSet.PropertyEntry;
import com.valnomex.esigna.util.CertTools;
import com.valnomex.esigna.io.PolicyDigestReader;
import com.valnomex.esigna.io.UrlConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.OCSPResp;

/**
 * Clase para el verificado de firmas Xades-v1.3.2
 * 
 */
public class XadesVerifier implements SignerInfo2 {
    /**
     * The parsed signature given to the constructor. getSignatureValue and the getters that repeat
     * the model lookup read it directly.
     */
    private SignatureDefinition signature          = null;
    /**
     * The result of the one-time analysis. It stays null when no Object carries a SignatureModel,
     * and every getter that reads it checks for null first.
     */
    private XadesSignatureInfo  signatureInfo      = null;
    /**
     * This field and the next cache the split of the first data-object description, which
     * getHashAlgorithm fills lazily. When both are empty the value counts as not yet computed, so
     * an empty result is worked out again on the next call.
     */
    private String              dataObjectPrefix    = "";
    private String              dataObjectDescription = "";

    /**
     * Static, so the static parsing helpers of XadesSignatureInfo log through it as well.
     */
    private static final EsignaLogger logger = EsignaLogger.getLogger2(XadesVerifier.class.getName());

    /**
     * All analysis happens here, eagerly. A signature without a XAdES-bearing Object does not make
     * construction fail: the Exception thrown below is caught and logged, and the verifier is left
     * with a null signatureInfo.
     */
    public XadesVerifier(SignatureDefinition signature) {
        logger.debug("Inicializamos verificaci\u00f3n XadES-v1.3.2");

        this.signature = signature;

        try {
            SignatureModel model = findXadesObject(this.signature);

            // The thrown Exception only leaves the try block. The catch below logs it a second
            // time, and construction then completes normally.
            if (model == null)
                {
                logger.error("No existe ning\u00fan elemento Object con propiedades XadES");
                throw new Exception("No existe ning\u00fan elemento Object con propiedades XadES");
                }

            // The fields are set directly through package access. Both model and signature must be
            // assigned before analyzeProfiles, because every profile check reads model and several
            // also read signature.
            XadesSignatureInfo xadesSignatureInfo = new XadesSignatureInfo();
            xadesSignatureInfo.signature = this.signature;
            xadesSignatureInfo.model = model;
            xadesSignatureInfo.analyzeProfiles();

            // This is assigned only after analysis, so an exception thrown before this point
            // leaves signatureInfo null.
            this.signatureInfo = xadesSignatureInfo;

        } catch (Exception e) {
            logger.error("XADES.V132: analizeXadesDef : Error ", e);
        }

    }

    /**
     * Busca el elemento Object con propiedades XadES en la firma
     * 
     * @param signature
     *            Signature a buscar el elemento
     * @return propiedades XadES si existen o null en caso contrario
     */
    private static SignatureModel findXadesObject(SignatureDefinition signature) {
        // The loop stops at the first Object whose model is non-null. If no Object has one, the
        // loop ends holding the last Object's null, and an empty object list also returns null.
        SignatureModel tempModel = null;
        for (Iterator<ObjectDefinition> i = signature.getObjects()
                .iterator(); i.hasNext();) {
            tempModel = i.next().getSignatureModel();

            if (tempModel != null)
                break;
        }

        return tempModel;
    }


    /**
     * The bytes returned are the decoded first SignatureTimeStamp, not the signature itself. See
     * computeSignatureTsp.
     */
    @Override
    public final byte[] getSignatureBytes() {
        return this.computeSignatureTsp();
    }

    /**
     * Obtiene el valor decodificado del primer sello de tiempo de la firma.
     */
    private byte[] computeSignatureTsp() {
        // Any exception, including a null model from the lookup below, is caught and logged, and
        // the method then returns null.
        byte[] result = null;
        StreamUtils streamUtils = null;
        String signatureId = null;
        
        try
        {
            streamUtils = new StreamUtils();
            // The model is looked up again instead of being taken from signatureInfo. A null model
            // makes the model.details access throw, which ends in a null result.
            SignatureModel model = findXadesObject(this.signature);

            // Each reference URI is compared with this Id after its first character is dropped, so
            // URI "#sv1" matches Id "sv1". An empty URI makes substring(1) throw.
            signatureId = this.signature.getSignatureValue().getId();
            if (model.details != null && model.details.entry != null && model.details.entry.countSignatures() > 0)
            {
                CertifiedSignature sig = model.details.entry.getSignature(0);

                for (Iterator<ContentReference> i = sig.certificate.getReferences().iterator(); i.hasNext();) {

                    ContentReference contentReference = i.next();
                    if (contentReference.uri.substring(1).equals(signatureId))
                    {
                        // Only CRLF pairs are removed before decoding; a lone LF stays in the text
                        // passed to decodeBytes.
                        result = StreamUtils.decodeBytes(sig.certificate.getType().replaceAll("\r\n", "").getBytes());
                        break;
                    }
                }

                // This decodes the same value as the loop whenever that value is non-null. In that
                // case the returned bytes come from here, whatever the reference loop found.
                if (sig.certificate.getType() != null)
                            result = StreamUtils.decodeBytes(sig.certificate.getType().replaceAll("\r\n", "").getBytes());
            }
        }
        catch (Exception e)
        {
            logger.error("XADES.V132: getSignatureTsp : Error ", e);
        }
        
        return result;
    }

    /**
     * Obtiene la fecha de la firma.
     * 
     * @return fecha de la firma
     */
    @Override
    public final Date getSigningTime() {
        // Returns null when analysis did not run, when BES failed before parsing, or when none of
        // the three date formats in checkXadesBes matched.
        Date result = null;
        try {
            if (this.signatureInfo != null)
                result = this.signatureInfo.signingTime;

        } catch (Exception e) {
            logger.error("XADES.V132: getSigningTime : Error ", e);
        }

        return result;
    }

    @Override
    public final String getSignatureAlgorithm() {
        // Takes the first identifier of the first qualifier in the policy rules of a freshly found
        // model. Any missing link in that chain gives null.
        String algorithm = null;
        
        SignatureModel model = findXadesObject(this.signature);
        if (model != null && model.policyInfo != null 
                && model.policyInfo.rules != null 
                && model.policyInfo.rules.countQualifiers() > 0)
        {
            SignaturePolicyId2 id = model.policyInfo.rules.getQualifier(0);
            
            if (id.countIdentifiers() > 0)
                algorithm = id.getIdentifier(0);
        }
        
        return algorithm;
    }

    /**
     * Obtiene la descripcion del primer dataObjectDescription de la firma,
     * separando el prefijo de la descripcion.
     */
    @Override
    public final String getHashAlgorithm() {
        // Recomputation runs only while both cached parts are empty. A description that splits
        // into two empty parts is therefore worked out again on every call.
        if (this.dataObjectDescription.equals("") && this.dataObjectPrefix.equals(""))
            {
            dataObjectDescription = "";

            // Both parts are reset before the lookup, so a missing description leaves both empty.
            this.dataObjectPrefix = "";
            this.dataObjectDescription = "";

            String description = null;

            try {
                if (this.signatureInfo != null && this.signatureInfo.dataObjectDescriptions != null
                        && this.signatureInfo.dataObjectDescriptions.length > 0)
                    {
                    // Only the first description is used. checkXadesBes fills this array from the
                    // digestValue of each policy rule entry.
                    description = this.signatureInfo.dataObjectDescriptions[0];

                    // The description is split with FileUtils.getPrefix and getSuffix, and the
                    // method returns the suffix part, adjusted below.
                    this.dataObjectPrefix = FileUtils.getPrefix(description);
                    this.dataObjectDescription = FileUtils.getSuffix(description);

                    // With no suffix and a prefix under 4 characters, the prefix becomes the
                    // description. For example, prefix "abc" with suffix "" gives description
                    // "abc" and an empty prefix.
                    if (this.dataObjectDescription.equals("") && this.dataObjectPrefix.length() < 4)
                        {
                        this.dataObjectDescription = this.dataObjectPrefix;
                        this.dataObjectPrefix = "";
                        }
                    else
                        {
                        // A prefix exactly one character longer than the description is dropped.
                        // For example, a prefix of length 4 with a description of length 3 leaves
                        // the prefix empty.
                        if (this.dataObjectPrefix.length() == this.dataObjectDescription.length() + 1)
                            this.dataObjectPrefix = "";
                        }
                    }

            } catch (Exception e) {
                // Both parts are cleared on failure, so the next call retries the lookup.
                logger.error("XADES.V132: getDataObjectDescription : Error ", e);
                this.dataObjectPrefix = "";
                this.dataObjectDescription = "";
            }
            }

        return this.dataObjectDescription;
    }

    @Override
    public final ArrayList getAttributes3() {
        // Returns the live list that checkXadesXl builds, holding X509CRL, OCSPResp or
        // BasicOCSPResp objects and possibly null entries from failed parses. It is null unless
        // analysis reached the XL stage and found a trailer.
        ArrayList revocationValues = null;
        try {
            if (this.signatureInfo != null)
                revocationValues = this.signatureInfo.revocationValues;

        } catch (Exception e) {
            logger.error("XADES.V132: getRevocationValues : Error ", e);
        }

        return revocationValues;
    }

    @Override
    @Deprecated
    public final String getLegacyId() {
        // A constant namespace string, the same for every signature analysed.
        return "http://uri.etsi.org/01903/v1.3.2#";
    }

    @Override
    public final boolean isValid() {
        // True only when the BES check passed during construction; the higher profile checks never
        // change this value.
        boolean valid = false;
        try {
            if (this.signatureInfo != null)
                valid = this.signatureInfo.isValid();

        } catch (Exception e) {
            logger.error("XADES.V132: isAdvancedSignature : Error ", e);
        }

        return valid;
    }

    @Override
    public final String getReason() {
        // Returns the highest profile reached, ES-X1 or ES-X2 left by the XL sub-checks, or null
        // when analysis ran but BES failed. "XMLDSIG" is returned only when no analysis exists.
        String profile = null;
        try {
            if (this.signatureInfo != null)
                profile = this.signatureInfo.getProfile();
            else
                profile = "XMLDSIG";

        } catch (Exception e) {
            logger.error("XADES.V132: getAdvancedProfile : Error ", e);
        }

        return profile;
    }

    @Override
    public final String getLocation() {
        // Returns ES or ES-EPES after a passing BES check. Otherwise it returns the field's
        // default "XMLDSIG", and the same text is used when no analysis exists.
        String baseProfile = null;
        try {
            if (this.signatureInfo != null)
                baseProfile = this.signatureInfo.getSignatureType();
            else
                baseProfile = "XMLDSIG";

        } catch (Exception e) {
            logger.error("XADES.V132: getBaseProfile : Error ", e);
        }

        return baseProfile;
    }
    
    @Override
    public final String getSignerName(){
        // Returns the policy status: "policy_not_verified" by default, or "policy_validated" or
        // "policy_incorrect" when checkPolicy ran online.
        return this.signatureInfo == null ? null : this.signatureInfo.policyStatus;
    }
    
    /**
     * This getter and the next two have nothing to report here and always return null.
     */
    @Override
    public final String getSignerId() {
        return null;
    }

    @Override
    public final String getSignatureFormat() {
        return null;
    }

    @Override
    public final List<String> getPolicyIds() {
        return null;
    }

    @Override
    public final List<String> getCertificateUrls() {
        // Returns the claimed roles collected by analyzeSigningCertificate as the live list. It is
        // null when the policy has no role attributes, and empty when role attributes exist but
        // list no claimed role.
        return this.signatureInfo == null ? null : this.signatureInfo.policyIds;
    }

    /**
     * This getter and the next three expose the policy attributes (title, version, description,
     * language) that analyzeProfiles copies. Each is null when analysis did not run, BES failed,
     * or the policy has no attributes.
     */
    @Override
    public final String getContact() {
        return this.signatureInfo == null ? null : this.signatureInfo.policyTitle;
    }

    @Override
    public final String getFilterName() {
        return this.signatureInfo == null ? null : this.signatureInfo.policyVersion;
    }

    @Override
    public final String getSubFilter() {
        return this.signatureInfo == null ? null : this.signatureInfo.policyDescription;
    }

    @Override
    public final String getProducer() {
        return this.signatureInfo == null ? null : this.signatureInfo.policyLanguage;
    }

    /**
     * Perfil avanzado de la firma (ES, ES-EPES, ES-T, ...), como getReason.
     */
    @Override
    public final String getPolicyUrl() {
        return getReason();
    }

    /**
     * Identificador de la politica de firma (SigPolicyId), o null si la firma no la declara.
     */
    @Override
    public final String getPolicyId() {
        // The resolver, hash and info links are walked from a freshly found model on each call; a
        // missing link yields null instead of an exception.
        SignatureModel model = findXadesObject(this.signature);
        if (model != null && model.policyInfo != null && model.policyInfo.policy != null
                && model.policyInfo.policy.getResolver() != null
                && model.policyInfo.policy.getResolver().getHash() != null
                && model.policyInfo.policy.getResolver().getHash().getInfo() != null)
            return model.policyInfo.policy.getResolver().getHash().getInfo().getTitle();
        return null;
    }

    /**
     * Extension del documento firmado, tomada del primer DataObjectFormat, como getHashAlgorithm.
     */
    @Override
    public final String getPolicyName() {
        return getHashAlgorithm();
    }

    /**
     * Perfil base de la firma (ES o ES-EPES), como getLocation.
     */
    @Override
    public final String getContentType() {
        return getLocation();
    }

    /**
     * Roles declarados del firmante, como getCertificateUrls.
     */
    @Override
    public final List getRoles() {
        return getCertificateUrls();
    }

    /**
     * Valor (Base64) del elemento SignatureValue.
     */
    @Override
    public final String getSignatureValue() {
        return this.signature.getSignatureValue().getValue();
    }

    // ############################################
    // CLASE INTERNA
    // ############################################
    public static final class XadesSignatureInfo implements SignatureDocument {

        /**
         * Both must be set by the outer constructor before analyzeProfiles runs. The profile
         * checks dereference model without checking it for null.
         */
        SignatureModel model     = null;
        SignatureDefinition signature = null;
        // Valores
        private boolean         advanced        = false;
        /**
         * Holds the highest profile reached. It stays null when BES fails and is overwritten step
         * by step as each higher check passes.
         */
        private String          profile          = null;
        /**
         * Keeps "XMLDSIG" unless BES passes, in which case analyzeProfiles sets it to ES or
         * ES-EPES.
         */
        private String          baseProfile       = "XMLDSIG";
        /**
         * These three fields are package-private so that the outer getters can read them directly.
         * revocationValues is replaced by checkXadesXl each time it gets past the X1/X2 test.
         */
        Date                    signingTime     = null;
        String[]                dataObjectDescriptions = null;
        ArrayList               revocationValues = null;
        /**
         * Starts as not verified and is reset to that at the start of checkXadesEpes; only
         * checkPolicy can change it.
         */
        String                  policyStatus    = "policy_not_verified";
        /**
         * Holds the claimed signer roles from analyzeSigningCertificate. It is null when the
         * policy has no role attributes.
         */
        List<String>            policyIds;
        /**
         * This field and the next three are filled only in analyzeProfiles, after the profile
         * ladder, and only when the policy has attributes.
         */
        String                  policyTitle;
        String                  policyVersion;
        String                  policyLanguage;
        String                  policyDescription;

        /**
         * BES gates everything, and EPES only changes the base profile. T, C, XL and A are nested,
         * so each is tried only after the previous one passes. For example, a signature that
         * passes T and C and has a record but no matching revocation value ends at ES-X1, because
         * checkXadesX1 rewrites profile before checkXadesXl fails.
         */
        void analyzeProfiles() {
            try {
                if (checkXadesBes()) {

                    this.advanced = true;

                    // Perfiles
                    this.profile = "ES";

                    if (checkXadesEpes()) {
                        this.profile = "ES-EPES";
                    }

                    // The base profile is fixed here, before the time-stamp levels, so it can only
                    // be ES or ES-EPES.
                    this.baseProfile = this.profile;

                    if (checkXadesT()) {
                        this.profile = "ES-T";
                        if (checkXadesC()) {
                            this.profile = "ES-C";
                            if (checkXadesXl()) {
                                this.profile = "ES-XL";
                                if (checkXadesA()) {
                                    this.profile = "ES-A";
                                }
                            }
                        }
                    }
                    
                    // Attributes are read only for signatures that passed BES. A failure here is
                    // logged and leaves the profiles already set.
                    try {
                        if (model.policyInfo != null && model.policyInfo.policy != null)
                        {
                            PolicyAttributes attributes = model.policyInfo.policy.getAttributes();

                            if (attributes != null)
                            {
                                this.policyTitle = attributes.title;
                                this.policyVersion = attributes.version;
                                this.policyDescription = attributes.description;
                                this.policyLanguage = attributes.language;
                            }
                        }
                    
                    }
                    catch (Exception e)
                    {
                        logger.error("XADES.V132: analizeSignatureProductionPlaceValues : Error ", e);
                        
                    }

                } else {
                    this.advanced = false;
                    logger.debug("La firma no contiene, ning\u00fan perfil de firma avanzado.");
                }

            } catch (Exception e) {
                logger.error("XADES.V132: analizeProfiles : Error ", e);
            }

        }

        /**
         * Comprueba el perfil XadES-BES y analiza el signingTime y el dataObjectDescription
         */
        private boolean checkXadesBes() {
            boolean valid = false;

            try {
                // The result rests only on the signing-certificate digest match. The date and
                // description parsing below never changes it.
                valid = analyzeSigningCertificate();

                // Compruebo el signingTime
                signingTime = null;
                try {

                    // The date text comes from policy.getIdentifier(). Three parses are tried in
                    // turn, and each runs only if the previous one gave null.
                    if (model.policyInfo != null && model.policyInfo.policy != null) {
                        String stringDate = model.policyInfo.policy.getIdentifier();

                        if (stringDate != null) {
                            signingTime = XmlStreamUtils.parseXsdDateTime(stringDate, DateUtils.isoZoneDateTimeFormat, DateUtils.isoDateFormat);
                            if (signingTime == null)
                                signingTime = DateUtils.parseDate2(stringDate, DateUtils.isoDateFormat, false);
                            // The last attempt removes the third-to-last character, turning a
                            // "+hh:mm" offset into "+hhmm". A string shorter than 3 characters
                            // throws here, and the catch logs it.
                            if (signingTime == null)
                                signingTime = DateUtils.parseDate2(stringDate.substring(0,
                                        stringDate.length() - 3)
                                        + stringDate.substring(stringDate.length() - 2),
                                        DateUtils.isoZoneDateTimeFormat, false);
                        }

                    }

                } catch (Exception e) {
                    logger.error("XADES.V132: analizeSigningTime : Error ", e);
                }

                // Compruebo el dataObjectDescription
                dataObjectDescriptions = null;

                try {
                    // One description is stored per policy rule entry, taken from its digestValue.
                    // The array stays null when there are no entries, and a throw part-way leaves
                    // it partly filled.
                    if (model.policyInfo != null
                            && model.policyInfo.rules != null && model.policyInfo.rules.countEntries() > 0) {

                        dataObjectDescriptions = new String[model.policyInfo.rules.countEntries()];
                        for (int i = 0; i < model.policyInfo.rules.countEntries(); i++) {
                            PolicyHashInfo policyInfo = model.policyInfo.rules.getEntry(i);
                            dataObjectDescriptions[i] = policyInfo.digestValue;
                        }
                    }

                } catch (Exception e) {
                    logger.error("XADES.V132: analizeDataObjectDescription : Error ", e);
                }

            } catch (Exception e) {
                logger.error("XADES.V132: checkXadES_BES : Error ", e);
            }

            return valid;
        }

        /**
         * Analiza el elemento SigningCertificate
         */
        private boolean analyzeSigningCertificate() {
            boolean valid = false;
            try {
                // A non-null policyInfo with a null policy throws inside the try. The exception is
                // logged and the check fails.
                if (model.policyInfo != null) {

                    SignaturePolicy policy = model.policyInfo.policy;

                    // Comprobar el certificado firmante
                    if (policy.countCommitments() > 0) {
                        for (Iterator<CommitmentInfo> iter = policy.getCommitments().iterator(); iter.hasNext();)
                        {
                            CommitmentInfo commitments = iter.next();

                            // The check passes at the first commitment for which
                            // XadesUtils.checkDigest accepts the description, the DER bytes of the
                            // first KeyInfo certificate and the commitmentId.
                            if (XadesUtils.checkDigest(commitments.description, signature.getKeyInfo().getX509Data().getX509Certificate(0).getEncoded(), commitments.commitmentId))
                            {
                                valid = true;
                                break;
                            }
                        }
                    }

                    // Analizar Rol de usuario
                    if (policy.getRoleAttributes() != null) {
                        // A new list is made whenever role attributes exist, so it is empty when
                        // no claimed role is listed.
                        policyIds = new ArrayList<String>();

                        if (policy.getRoleAttributes().countClaimedRoles()> 0) {
                            for (int i = 0; i < policy.getRoleAttributes().countClaimedRoles(); i++) {
                                policyIds.add(policy.getRoleAttributes().getClaimedRole(i));

                            }
                        }
                    }
                }

            } catch (Exception e) {
                logger.error("XADES.V132: analizeSigningCertificate : Error ", e);
            }

            return valid;
        }

        private boolean checkXadesEpes() {
            boolean valid = false;
            // Reset so that a repeated call starts from the not-verified state.
            this.policyStatus = "policy_not_verified";
            PolicyResolver policy = null;

            try {

                if (model.policyInfo != null) {
                    policy = model.policyInfo.policy.getResolver();
                }

                // EPES passes whenever a resolver exists, whether online checking runs and
                // whatever its outcome.
                if (policy != null) {
                    valid = true;

                    String checkPolicyOnline2 = null;

                    // Online checking runs only when the crypto property checkpolicy is exactly
                    // "true". A missing or different value leaves the status not verified.
                    if ((checkPolicyOnline2 = PropertiesManager.getProperty("crypto",
                            "checkpolicy")) != null) {
                        if (checkPolicyOnline2.equals("true")) {
                            policyStatus = checkPolicy(policy);

                        }
                    }

                    // This block only logs. A null hash or info makes the title lookup throw,
                    // which is caught, and valid stays true because it was already set.
                    if (policyStatus.equals("policy_validated")) {
                        logger.info("XADES.V132: checkXadES_EPES : La politica establecida "
                                + policy.getHash().getInfo().getTitle() + " se ha verificado correctamente");
                    } else if (policyStatus.equals("policy_not_verified")) {
                        logger.info("XADES.V132: checkXadES_EPES : La politica establecida "
                                + policy.getHash().getInfo().getTitle() + " no se ha verificado");
                    } else {
                        logger.error("XADES.V132: checkXadES_EPES : Error la politica establecida "
                                + policy.getHash().getInfo().getTitle() + " no es v\357\277\275lida");
                    }

                }

            } catch (Exception e) {
                logger.error("XADES.V132: checkXadES_EPES : Error ", e);
            }

            return valid;
        }

        private static String checkPolicy(PolicyResolver policy) {
            byte[] buffer = null;
            AbstractSignatureVerifier formatter = null;
            // Starting at policy_incorrect means every failure path below ends as incorrect,
            // except a missing bundle. Exceptions are logged at debug level and keep whatever
            // status was reached.
            String policyStatus = "policy_incorrect";
            byte[] policyHash = null;
            String policyContent = null;
            String policyUrl = null;

            try {

                // This is the expected digest from the signature. It must equal the digest text
                // read from the fetched policy exactly.
                String policyDigest = policy.getHash().getCertificate().getDigest();
                DocumentBundle qualifiers = policy.getHash().getBundle();

                // With no bundle there is nothing to fetch, and the status is reported as not
                // verified instead of incorrect.
                if (qualifiers != null) {
                    if (qualifiers.texts != null
                            && qualifiers.texts.size() > 0) {
                        // Obtenemos la url
                        policyUrl = qualifiers.texts.get(
                                0);

                        // The first text of the bundle is used as the policy URL, and its bytes
                        // are fetched from it.
                        buffer = UrlConnector.fetchUrlBytes(policyUrl);

                        if (buffer != null) {

                            // Trust checking is turned off for the policy document's own
                            // signature. Only its integrity (isVerified) and its digest are used.
                            formatter = FormatterFactory.getFormatter(buffer);
                            formatter.setTrustCheck(false);
                            formatter.loadSignature(buffer);

                            if (formatter.isVerified()) {
                                // Obtenemos la firma y el contenido del
                                // fichero
                                if (formatter instanceof com.valnomex.esigna.api.crypto.verify.XadesVerifier
                                        || formatter instanceof XadesVerifier2) {

                                    // The policy signature's digest goes through
                                    // PolicyDigestReader, whose output is compared as text with
                                    // the declared digest.
                                    policyHash = formatter.getDigest();

                                    if (
                                            ((policyContent = PolicyDigestReader.extractPolicyDigest(policyHash)) != null 
                                            && policyContent.equals(policyDigest))) {
                                        policyStatus = "policy_validated";

                                    } else
                                        logger.error(
                                                "XADES.V132: checkPolicy : Error, la politica no es correcta, los resumenes no coinciden");

                                } else
                                    logger.error(
                                            "XADES.V132: checkPolicy : Error, formato de firma de politica no soportado");

                            } else
                                logger.error(
                                        "XADES.V132: checkPolicy : Error, la politica no es correcta, integridad incorrecta");

                        } else
                            logger.error(
                                    "XADES.V132: checkPolicy : Error, no se ha podido obtener el recurso para calcular el digest");

                    } else
                        logger.error(
                                "XADES.V132: checkPolicy : Error, no se han podido obtener los recursos para calcular el digest de la politica");

                } else
                    policyStatus = "policy_not_verified";

            } catch (Exception e) {
                logger.debug("XADES.V132: checkPolicy : Error ", e);
            }

            return policyStatus;

        }

        private boolean checkXadesT() {
            boolean valid = false;

            try {
                if (model.details != null && model.details.entry != null
                        && model.details.entry.countSignatures() > 0) {
                    // Only the first SignatureTimeStamp is verified. When there is none the check
                    // fails, and when details or entry is null the check is skipped and also
                    // fails.
                    CertifiedSignature sig = model.details.entry.getSignature(0);

                    valid = verifySignatureTimeStamp(sig.certificate.getType());
                }

            } catch (Exception e) {
                logger.error("XADES.V132: checkXadES_T : Error ", e);
            }

            return valid;
        }

        private boolean checkXadesC() {
            boolean valid = false;

            try {
                SignatureChunks chunks = null;
                SignatureRecord record = null;

                // The check passes when both footer and header are present; nothing inside them is
                // verified. A null details or entry throws, is logged, and fails the check.
                chunks = model.details.entry.getFooter();
                record = model.details.entry.getHeader();

                if (chunks != null && record != null)
                    valid = true;

            } catch (Exception e) {
                logger.error("XADES.V132: checkXadES_C : Error ", e);
            }

            return valid;
        }

        private boolean checkXadesX1() {
            boolean valid = false;

            try {

                // Besides returning true, this sets profile to ES-X1, and that value stays even if
                // checkXadesXl fails afterwards.
                if (model.details.entry.countRecords() > 0) {

                    valid = true;
                    this.profile = "ES-X1";
                }

            } catch (Exception e) {
                logger.error("XADES.V132: checkXadES_X1 : Error ", e);
            }

            return valid;
        }

        private boolean checkXadesX2() {
            boolean valid = false;

            try {

                // Besides returning true, this sets profile to ES-X2, and that value stays even if
                // checkXadesXl fails afterwards.
                if (model.details.entry.countAttachments() > 0) {

                    valid = true;
                    this.profile = "ES-X2";
                }

            } catch (Exception e) {
                logger.error("XADES.V132: checkXadES_X2 : Error ", e);
            }

            return valid;
        }

        private boolean checkXadesXl() {
            boolean valid = false;

            try {

                // X2 is tried only when X1 fails, so with both kinds present the profile ends as
                // ES-X1.
                if (checkXadesX1() || checkXadesX2()) {
                    StreamUtils streamUtils = null;

                    try {
                        streamUtils = new StreamUtils();

                        // Obtenemos los revocationValues
                        SignatureSet unsignedSignatureProperties = null;

                        if (model.details != null) {
                            if (model.details.entry != null) {
                                // The trailer holds the encoded values: items for CRLs and
                                // properties for OCSP. These are matched against the header's
                                // references by digest.
                                unsignedSignatureProperties = model.details.entry.getTrailer();
                                if (unsignedSignatureProperties != null) {

                                    // A fresh list replaces any earlier one. It is exposed through
                                    // getAttributes3 and getRevocationValuesList.
                                    revocationValues = new ArrayList();
                                    // A null header throws at countReferences. The catch then
                                    // leaves the new list empty, so the XL check fails.
                                    SignatureRecord record = model.details.entry.getHeader();

                                    // Compruebo las referencias a crl
                                    if (record.countReferences() > 0) {
                                        for (int i = 0; i < record.countReferences(); i++) {

                                            ReferenceEntry entry = record.getReference(i);

                                            // Each CRL reference is handled in one of three ways.
                                            // A value starting with "#" selects items with that
                                            // id, while a value without "#" or a null value checks
                                            // every item. An empty string throws on charAt(0) and
                                            // ends the whole collection through the catch below.
                                            String value = entry.name;
                                            if (value != null) {
                                                // La referencia viene definida
                                                // con (#)
                                                if (value.charAt(0) == '#') {
                                                    // For example, value "#crl1" gives propertyId
                                                    // "crl1".
                                                    String propertyId = value.substring(
                                                            1, value.length());

                                                    for (int j = 0; j < unsignedSignatureProperties.countItems(); j++) {

                                                        ItemEntry entry2 = unsignedSignatureProperties.getItem(j);

                                                        if (propertyId.equals(entry2.id)) {
                                                            // The item's text is decoded, and its digest is
                                                            // checked against the reference's digest and
                                                            // content.
                                                            if (XadesUtils.checkDigest(
                                                                    entry.certificate.getDigest(),
                                                                    StreamUtils.decodeBytes(entry2.value.getBytes()),
                                                                    entry.certificate.getContent())) {
                                                                // parseCrl returns null for unparsable input, and
                                                                // that null is still added and counted.
                                                                revocationValues.add(parseCrl(entry2.value));
                                                            }

                                                        }

                                                    }

                                                } else {
                                                    // Sin (#), se comprueban
                                                    // todos los valores

                                                    for (int j = 0; j < unsignedSignatureProperties.countItems(); j++) {

                                                        ItemEntry entry2 = unsignedSignatureProperties.getItem(j);

                                                        // With no id to match, every item whose digest
                                                        // matches is added. One reference can therefore add
                                                        // several CRLs, and the same item can be added once
                                                        // for each reference that matches it.
                                                        if (XadesUtils.checkDigest(
                                                                entry.certificate.getDigest(),
                                                                StreamUtils.decodeBytes(entry2.value.getBytes()),
                                                                entry.certificate.getContent())) {
                                                            revocationValues.add(parseCrl(entry2.value));
                                                        }

                                                    }

                                                }

                                            } else {
                                                // Sin URI, se comprueban todos
                                                // los valores
                                                for (int j = 0; j < unsignedSignatureProperties.countItems(); j++) {

                                                    ItemEntry entry2 = unsignedSignatureProperties.getItem(j);

                                                    if (XadesUtils.checkDigest(
                                                            entry.certificate.getDigest(),
                                                            StreamUtils.decodeBytes(entry2.value.getBytes()),
                                                            entry.certificate.getContent())) {
                                                        revocationValues.add(parseCrl(entry2.value));
                                                    }

                                                }

                                            }
                                        }
                                    }

                                    // Compruebo las referencias a respuestas ocsp
                                    if (record.countAttributes() > 0) {
                                        // OCSP references are matched against the trailer's
                                        // properties by name. A null value checks every property,
                                        // while a non-null value without a leading "#" matches
                                        // nothing.
                                        for (int i = 0; i < record.countAttributes(); i++) {

                                            AttributeEntry entry = record.getAttribute(i);
                                            String value = entry.value;
                                            if (value != null) {
                                                // La referencia viene definida
                                                // con (#)
                                                if (value.charAt(0) == '#') {
                                                    String propertyId = value.substring(
                                                            1, value.length());

                                                    for (int j = 0; j < unsignedSignatureProperties.countProperties(); j++) {

                                                        PropertyEntry entry2 = unsignedSignatureProperties.getProperty(j);

                                                        if (propertyId.equals(entry2.name)) {
                                                            if (XadesUtils.checkDigest(
                                                                    entry.certificate.getDigest(),
                                                                    StreamUtils.decodeBytes(entry2.value.getBytes()),
                                                                    entry.certificate.getContent())) {
                                                                // The value is parsed first as a full OCSPResp and,
                                                                // if that gives null, as a BasicOCSPResp. When both
                                                                // parses fail, a null is added.
                                                                OCSPResp response = parseOcspResponse(entry2.value);

                                                                if (response != null)
                                                                    revocationValues.add(response);
                                                                else
                                                                    revocationValues.add(parseBasicOcsp(entry2.value));
                                                                logger.debug("XADES.V132: analizeRevocationValues : A\u00f1adida respuesta ocsp");
                                                            }

                                                        }

                                                    }

                                                }
                                            } else {

                                                for (int j = 0; j < unsignedSignatureProperties.countProperties(); j++) {

                                                    PropertyEntry entry2 = unsignedSignatureProperties.getProperty(j);

                                                    if (XadesUtils.checkDigest(
                                                            entry.certificate.getDigest(),
                                                            StreamUtils.decodeBytes(entry2.value.getBytes()),
                                                            entry.certificate.getContent())) {

                                                        // The same two-step parse is used as in the "#"
                                                        // case, applied to every property whose digest
                                                        // matches.
                                                        OCSPResp response = parseOcspResponse(entry2.value);

                                                        if (response != null)
                                                            revocationValues.add(response);
                                                        else
                                                            revocationValues.add(parseBasicOcsp(entry2.value));

                                                    }

                                                }

                                            }
                                        }
                                    }

                                    if (record.countNotes() > 0) {

                                    }

                                } else
                                    logger.debug("XADES.V132: analizeRevocationValues : No hay valores de revocaci\u00f3n para analizar");

                            } else
                                logger.debug("XADES.V132: analizeRevocationValues : No hay unsignedSignatureProperties para analizar");

                        } else
                            logger.debug("XADES.V132: analizeRevocationValues : No hay unsignedProperties para analizar");

                    } catch (Exception e) {
                        logger.error("XADES.V132: analizeRevocationValues : Error ", e);
                    }

                    // XL passes only when at least one value was added, and null entries from
                    // failed parses count toward this.
                    if (revocationValues != null && revocationValues.size() > 0)
                        valid = true;
                }
            } catch (Exception e) {
                logger.error("XADES.V132: checkXadES_XL : Error ", e);
            }

            return valid;
        }

        private boolean checkXadesA() {
            boolean valid = false;
            boolean archiveTimeStampValid = false;

            try {

                // The ArchiveTimeStamps are checked in order, and checking stops at the first
                // failure. A signature without any archive stamp fails this check.
                if (model.details.entry.countBlocks() > 0)
                {
                    for (int i = 0; i < model.details.entry.countBlocks(); i++)
                    {
                        CertifiedData block = model.details.entry.getBlock(i);
                        // The index is passed so that each stamp's input includes the payloads of
                        // the stamps before it.
                        archiveTimeStampValid = verifyArchiveTimeStamp(block.certificate.getType(), i);

                        if (!archiveTimeStampValid)
                            break;
                    }

                    if (archiveTimeStampValid)
                        valid = true;
                }

            } catch (Exception e) {
                logger.error("XADES.V132: checkXadES_A : Error ", e);
            }

            return valid;
        }

        /**
         * Verifica un elemento SignatureTimeStamp
         * 
         * @param tsaValue
         *            valor del elemento SignatureTimeStamp de la firma Xades
         * @return true en caso de que el elemento sea valido y false en caso
         *         contrario
         */
        private boolean verifySignatureTimeStamp(String tsaValue) {
            boolean result = false;
            TSPVerify tspVerify = null;

            try {
                // A null value fails without creating a TSPVerify.
                if (tsaValue != null) {
                    StreamUtils streamUtils = null;

                    streamUtils = new StreamUtils();

                    tspVerify = new TSPVerify();
                    tspVerify.init(StreamUtils.decodeBytes(tsaValue.getBytes()));

                    // Both result codes 1 and 2 are accepted here, while verifyArchiveTimeStamp
                    // accepts only 1.
                    if (tspVerify.getResFinal() == 1 || tspVerify.getResFinal() == 2) {
                        ByteArrayOutputStream tempStream = new ByteArrayOutputStream();

                        // The stamp must cover the canonicalized SignatureValue, hashed with the
                        // algorithm whose OID the token names.
                        tempStream.write(this.signature.getSignatureValue().getCanonicalizedSignatureValue());

                        byte[] valueToDigest = tempStream.toByteArray();
                        tempStream.close();

                        // The digest is encoded with BinaryUtil and compared as text with the
                        // token's imprint, so both sides have to use the same encoding.
                        String b2 = BinaryUtil
                                .encode(CryptoUtils.digest(valueToDigest,
                                        CryptoUtils.getDigestAlgorithm(tspVerify.getHashAlgorithmOID())));

                        if (tspVerify.getHashTimeStamped().equals(b2))
                            result = true;
                        else
                            logger.error("[XadesStaxVerifier_V132][verifySignatureTimeStamp] Error al verificar el timestamp token del elemento SignatureTimeStamp: no coinciden los resumenes");

                    } else
                        logger.error("[XadesStaxVerifier_V132][verifySignatureTimeStamp] Error al verificar el timestamp token del elemento SignatureTimeStamp: verificacion de la firma de la tsa no v\u00ef\u00bf\u00bdlida");

                } else
                    logger.error("[XadesStaxVerifier_V132][verifySignatureTimeStamp] No se ha podido recoger el valor de timestamp del elemento SignatureTimeStamp");

            } catch (Exception ex) {
                logger.error("[XadesStaxVerifier_V132][verifySignatureTimeStamp] Error al verificar el timestamp token del elemento SignatureTimeStamp",
                        ex);
            }

            return result;
        }

        /**
         * Verifica el elemento ArchiveTimeStamp
         * 
         * @param tsaValue
         *            valor del elemento ArchiveTimeStamp de la firma Xades
         * @param blockId
         *            posicion del ArchiveTimeStamp en la firma
         * @return true si el tst es correcto y false en caso contrario
         */
        public final boolean verifyArchiveTimeStamp(String tsaValue, int blockId) {
            boolean result = false;
            ByteArrayOutputStream tempStream = null;
            TSPVerify tspVerify = null;

            try {
                if (tsaValue != null) {
                    StreamUtils streamUtils = null;

                    streamUtils = new StreamUtils();

                    tspVerify = new TSPVerify();

                    tspVerify.init(StreamUtils.decodeBytes(tsaValue.getBytes()));

                    // Only result code 1 is accepted here, unlike the signature time-stamp check.
                    if (tspVerify.getResFinal() == 1) {
                        // Concatenacion de los elementos cubiertos por el
                        // sello de archivo
                        tempStream = new ByteArrayOutputStream();

                        // Cargamos las referencias
                        for (ReferenceDefinition iter : this.signature.getSignedInfo().getReferences()) {
                            if (logger.isDebugEnabled())
                                logger.debug("[XadesStaxVerifier_V132][verifyArchiveTimeStamp] Tratando referencia Id: "
                                        + iter.getUri() + " URI: " + iter.getType() + " Type: "
                                        + iter.getId());

                            // A getType value starting with "#" names something inside the
                            // signature; any other value is an external resource read through
                            // UriResolver.
                            if (iter.getType().startsWith("#")) {

                                // A getId equal to the SignedProperties type selects the
                                // properties case. For example, "#props1" gives objectId "props1",
                                // which is compared with each model's policyInfo.policyId.
                                if (iter.getId() != null && iter.getId().equals("http://uri.etsi.org/01903#SignedProperties")) {
                                    String objectId = iter.getType().substring(1);

                                    // Buscamos la propiedad SignedProperties
                                    // en los object de la firma
                                    for (Iterator<ObjectDefinition> iter2 = this.signature.getObjects().iterator(); iter2.hasNext();)
                                    {
                                        ObjectDefinition info2 = iter2.next();

                                        // Objects without a model are skipped. A model with a null
                                        // policyInfo throws here, and the whole check fails.
                                        if (info2.getSignatureModel() != null
                                                && objectId.equals(info2.getSignatureModel().policyInfo.policyId))
                                        {
                                            // The bytes come from the reference's temporary file,
                                            // not from the matched object; the match only decides
                                            // whether they are added.
                                            InputStream fileStream = new FileInputStream(iter.getReferencedURItmpPath());
                                            tempStream.write(BinaryUtil.readAll(fileStream));
                                            fileStream.close();

                                            break;

                                        }
                                    }

                                } else if (this.signature.getKeyInfo() != null
                                        && iter.getType().substring(1).equals(this.signature.getKeyInfo().getId()))
                                    tempStream.write(this.signature.getKeyInfo().getKeyInfoCanonicalized());

                                else
                                {
                                    // Buscamos el object referenciado
                                    String signerId = iter.getType().substring(1);

                                    // Buscamos el object en la firma
                                    for (Iterator<ObjectDefinition> iter2 = this.signature.getObjects().iterator(); iter2.hasNext();)
                                    {
                                        ObjectDefinition info2 = iter2.next();

                                        // If the target is not KeyInfo, the Object with that id
                                        // adds its reference's temporary file. Only the first
                                        // matching Object counts, because of the break below.
                                        if (info2.getId() != null
                                                && info2.getId().equals(signerId))
                                        {
                                            // For a decoded reference the bytes come from an
                                            // "orig_" sibling of the temporary file; for example,
                                            // a file named ref1 gets orig_ref1. If no such copy is
                                            // recorded, one is made, read, deleted again, and its
                                            // path reset to null.
                                            if (iter.isIsDecoded())
                                            {
                                                String uri;
                                                boolean wasCopy = false;

                                                if (iter.getOriginalreferencedURItmpPath() != null)
                                                    uri = iter.getOriginalreferencedURItmpPath();
                                                else
                                                {
                                                    streamUtils = new StreamUtils();

                                                    iter.setOriginalreferencedURItmpPath(new File(iter.getReferencedURItmpPath()).getParent() + File.separator + "orig_"
                                                            + new File(iter.getReferencedURItmpPath()).getName());
                                                    uri = iter.getOriginalreferencedURItmpPath();

                                                    StreamUtils.copyToFile(new FileInputStream(iter.getReferencedURItmpPath()),
                                                            uri);

                                                    wasCopy = true;
                                                }

                                                InputStream fileStream = new FileInputStream(uri);
                                                tempStream.write(BinaryUtil.readAll(fileStream));
                                                fileStream.close();

                                                if (wasCopy)
                                                    {
                                                    new File(uri).delete();
                                                    iter.setOriginalreferencedURItmpPath(null);

                                                    wasCopy = false;
                                                    }

                                            } else
                                            {
                                                InputStream fileStream = new FileInputStream(iter.getReferencedURItmpPath());
                                                tempStream.write(BinaryUtil.readAll(fileStream));
                                                fileStream.close();

                                            }

                                            break;
                                        }
                                    }

                                }

                            } else {
                                // No tiene #, el calculo es otro, sobre los bytes
                                // del documento
                                if (logger.isDebugEnabled())
                                    logger.debug("[XadesStaxVerifier_V132][verifyArchiveTimeStamp] Recuperamos los bytes de la referencia externa: "
                                            + iter.getReferencedURItmpPath());
                                // External references are read through UriResolver from the
                                // temporary path, and try-with-resources closes the stream.
                                try (InputStream fileStream = UriResolver.getStream(iter.getReferencedURItmpPath())) {
                                    tempStream.write(BinaryUtil.readAll(fileStream));
                                }
                            }

                        }

                        // After the references come the canonical SignedInfo, SignatureValue and
                        // KeyInfo. A null KeyInfo throws here, and the check fails.
                        tempStream.write(this.signature.getSignedInfo().getSignedInfoCanonicalized());

                        // Cargamos el valor de la firma
                        tempStream.write(this.signature.getSignatureValue().getCanonicalizedSignatureValue());

                        // Cargamos el keyinfo
                        tempStream.write(this.signature.getKeyInfo().getKeyInfoCanonicalized());
                        // The unsigned parts follow in a fixed order: the first
                        // SignatureTimeStamp, footer, header, the first record (or else the first
                        // attachment), summary and trailer. A missing part throws and fails the
                        // check.
                        tempStream.write(model.details.entry.getSignature(0).bytes);

                        tempStream.write(model.details.entry.getFooter().getBytes());

                        tempStream.write(model.details.entry.getHeader().getBytes());
                        if (model.details.entry.countRecords() > 0)
                            tempStream.write(model.details.entry.getRecord(0).bytes);
                        else
                            if (model.details.entry.countAttachments() > 0)
                                tempStream.write(model.details.entry.getAttachment(0).bytes);

                        tempStream.write(model.details.entry.getSummary().getBytes());

                        tempStream.write(model.details.entry.getTrailer().getBytes());

                        // Recorremos los archiveTimeStamp existentes
                        for (int i = 0; i < blockId; i++) {
                            // Only blocks before blockId are included. For the third stamp
                            // (blockId 2), the payloads of blocks 0 and 1 are appended.
                            tempStream.write(model.details.entry.getBlock(i).payload);
                        }

                        // Closing a ByteArrayOutputStream has no effect, so toByteArray still
                        // works afterwards.
                        tempStream.close();

                        String b2 = BinaryUtil
                                .encode(CryptoUtils.digest(tempStream.toByteArray(),
                                        CryptoUtils.getDigestAlgorithm(tspVerify.getHashAlgorithmOID())));

                        if (tspVerify.getHashTimeStamped().equals(b2))
                            result = true;
                        else
                            logger.error("[XadesStaxVerifier_V132][verifyArchiveTimeStamp] Error al verificar el timestamp token del elemento ArchiveTimeStamp: no coinciden los resumenes");

                    } else
                        logger.error("[XadesStaxVerifier_V132][verifyArchiveTimeStamp] Error al verificar el timestamp token del elemento ArchiveTimeStamp: verificacion de la firma de la tsa no v\u00ef\u00bf\u00bdlida");

                } else
                    logger.error("[XadesStaxVerifier_V132][verifyArchiveTimeStamp] No se ha podido recoger el valor de timestamp del elemento ArchiveTimeStamp");

            } catch (Exception ex) {
                // Exceptions here are logged at warn level, and the result stays false.
                logger.warn("[XadesStaxVerifier_V132][verifyArchiveTimeStamp] Error al verificar el timestamp token del elemento ArchiveTimeStamp",
                        ex);
            }

            return result;
        }

        private static X509CRL parseCrl(String rawCrl) {
            StreamUtils streamUtils = null;
            X509CRL result = null;

            try {
                streamUtils = new StreamUtils();

                // The text is decoded and parsed as a CRL with the shared certificate factory. Any
                // failure is logged and returns null.
                result = (X509CRL) CertTools.getCertificateFactory()
                        .generateCRL(new ByteArrayInputStream(
                                StreamUtils.decodeBytes(rawCrl.getBytes())));

                logger.debug("XADES.V132: Generamos la crl");

            } catch (Exception ex) {
                logger.error("XADES.V132: Error al generar la crl", ex);
            }

            return result;
        }

        private static BasicOCSPResp parseBasicOcsp(String rawOcsp) {
            StreamUtils streamUtils = null;
            BasicOCSPResp result = null;
            ASN1InputStream aIn = null;

            try {
                streamUtils = new StreamUtils();
                // One ASN.1 object is read and cast to a sequence. Input that is not a sequence
                // throws a ClassCastException, which is caught, and the method returns null.
                aIn = new ASN1InputStream(new ByteArrayInputStream(
                        StreamUtils.decodeBytes(rawOcsp.getBytes())));
                ASN1Sequence seq = (ASN1Sequence) aIn.readObject();

                result = new BasicOCSPResp(
                        BasicOCSPResponse.getInstance(seq));

                logger.debug("XADES.V132: Generamos la respuesta ocsp");

            } catch (Exception ex) {
                logger.error("XADES.V132: Error al generar la respuesta ocsp", ex);
            }

            return result;
        }

        private static OCSPResp parseOcspResponse(String rawOcsp) {
            StreamUtils streamUtils = null;
            OCSPResp ocsp = null;

            try {
                streamUtils = new StreamUtils();
                // Input that is not a full OCSPResponse returns null here, which makes
                // checkXadesXl try parseBasicOcsp.
                ocsp = new OCSPResp(StreamUtils.decodeBytes(rawOcsp.getBytes()));

            } catch (Exception ex) {
                logger.error("XADES.V132: Error al generar la respuesta ocsp", ex);
            }

            return ocsp;
        }

        @Override
        public final ArrayList getRevocationValuesList() {
            // Returns the live list, not a copy.
            return revocationValues;
        }

        @Override
        public final Date getSigningTime() {
            return signingTime;
        }

        public final String[] getDataObjectDescriptions() {
            return dataObjectDescriptions;
        }

        @Override
        public final boolean isValid() {
            // Reports only the BES outcome.
            return advanced;
        }

        @Override
        public final String getProfile() {
            return profile;
        }

        @Override
        public final String getSignatureType() {
            return baseProfile;
        }
        
        /**
         * These four location-named getters return the policy attributes in this order: title,
         * version, description and language.
         */
        @Override
        public final String getCity() {
            return this.policyTitle;
        }

        @Override
        public final String getStateOrProvince() {
            return this.policyVersion;
        }

        @Override
        public final String getPostalCode() {
            return this.policyDescription;
        }

        @Override
        public final String getCountry() {
            return this.policyLanguage;
        }

        @Override
        public final String[] getPolicyIds() {
            // Copies the roles into a new array each call. It returns null when the policy had no
            // role attributes.
            return policyIds == null ? null : policyIds.toArray(new String[0]);
        }

    }

}
