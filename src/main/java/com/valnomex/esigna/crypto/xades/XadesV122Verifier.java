/*
 * Reads the XAdES qualifying properties of one parsed XML signature and exposes what it finds
 * through the SignerInfo2 accessors. The constructor picks the first signature object that carries
 * a SignatureModel, wraps it with the signature in a XadesSignatureInfo, and calls analyzeProfiles
 * once. That analysis runs a chain of checks: signing certificate, policy, signature timestamp,
 * complete references, extended forms, revocation values and archive timestamp. Each later check
 * runs only after the one before it succeeds, and the results (profile name, signing time, policy
 * data, claimed roles, decoded CRL and OCSP values) are cached in fields. Most outer accessors
 * read that cache and return null or a fixed label when it was never built; computeSignatureTsp
 * and getSignatureAlgorithm read the model again directly.
 */
package com.valnomex.esigna.crypto.xades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.verify.AbstractSignatureVerifier;
import com.valnomex.esigna.api.crypto.verify.FormatterFactory;
import com.valnomex.esigna.api.crypto.verify.XadesVerifier;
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
import com.valnomex.esigna.crypto.signer.api.SignerInfo2;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ObjectDefinition;
import com.valnomex.esigna.crypto.tsp.TSPVerify;
import com.valnomex.esigna.crypto.signature.model.SignatureDetails;
import com.valnomex.esigna.crypto.signature.model.SignatureModel;
import com.valnomex.esigna.crypto.signature.model.SignaturePolicyInfo;
import com.valnomex.esigna.crypto.signature.model.content.ContentReference;
import com.valnomex.esigna.crypto.signature.model.policy.SignaturePolicy;
import com.valnomex.esigna.crypto.signature.model.policy.SignatureRules;
import com.valnomex.esigna.crypto.signature.model.policy.details.SignaturePolicyId2;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.CommitmentInfo;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyAttributes;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyResolver;
import com.valnomex.esigna.crypto.signed.model.DocumentBundle;
import com.valnomex.esigna.crypto.document.structure.SignatureEnvelope;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedData;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedSignature;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureChunks;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureSet;
import com.valnomex.esigna.util.CertTools;
import com.valnomex.esigna.io.PolicyDigestReader;
import com.valnomex.esigna.io.UrlConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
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
 * Each instance is bound to one SignatureDefinition for its whole life, and all analysis happens
 * in the constructor, so the accessors do no further verification apart from the lazy split in
 * getHashAlgorithm.
 */
public class XadesV122Verifier implements SignerInfo2 {
    /**
     * The parsed signature that every lookup starts from; it is set once in the constructor and is
     * never null-checked afterwards.
     */
    private SignatureDefinition signature = null;
    /**
     * Stays null when no object holds XAdES properties or when building the info throws; every
     * accessor that reads it checks for null first.
     */
    private XadesSignatureInfo signatureInfo = null;
    /**
     * Holds a cached result for getHashAlgorithm together with dataObjectDescription; the empty
     * string in both fields means not yet computed.
     */
    private String dataObjectPrefix = "";
    private String dataObjectDescription = "";
    private static final EsignaLogger LOG = EsignaLogger.getLogger2(XadesV122Verifier.class.getName());

    /**
     * Never throws to the caller: a missing XAdES object or any failure during analysis is logged
     * and leaves signatureInfo null.
     */
    public XadesV122Verifier(final SignatureDefinition signature) {
        LOG.debug("Inicializamos verificacion XadES-v1.2.2");
        this.signature = signature;
        try {
            final SignatureModel m_SignatureModel = findXadesObject(this.signature);
            // Throwing inside the try only routes control to the catch below, so the caller gets
            // an object with signatureInfo null rather than an exception.
            if (m_SignatureModel == null) {
                LOG.error("No existe ning\u00ef\u00bf\u00bdn elemento Object con propiedades XadES");
                throw new Exception("No existe ning\u00ef\u00bf\u00bdn elemento Object con propiedades XadES");
            }
            final XadesSignatureInfo signatureInfo = new XadesSignatureInfo();
            signatureInfo.signature = this.signature;
            signatureInfo.xadesObject = m_SignatureModel;
            // Must run after both signature and xadesObject are assigned, because every check
            // inside reads those two fields.
            signatureInfo.analyzeProfiles();
            // The field is published only after analysis has finished, so an accessor never sees
            // an info object whose checks have not run.
            this.signatureInfo = signatureInfo;
        } catch (Exception e) {
            LOG.error("XADES.V122: analizeXadesDef : Error ", e);
        }
    }

    /**
     * Scans the objects in document order and returns the model of the first object that has one,
     * or null when none does or the list is empty; the constructor and three other methods share
     * this lookup.
     */
    private static SignatureModel findXadesObject(final SignatureDefinition signature) {
        SignatureModel m_SignatureModel = null;
        for (final ObjectDefinition signer: signature.getObjects()){
            m_SignatureModel = signer.getSignatureModel();
            if (m_SignatureModel != null) {
                break;
            }
        }
        return m_SignatureModel;
    }

    @Override
    public final byte[] getSignatureBytes() {
        // Returns the same bytes as computeSignatureTsp, including null when nothing matches.
        return computeSignatureTsp();
    }

    /**
     * Takes the first signature of the details entry and looks through its certificate's
     * references for one that points at the SignatureValue element; on the first match it decodes
     * the certificate's type text into bytes. It returns null when the details, entry or
     * signatures are absent, when no reference matches, or when anything throws; a null
     * xadesObject also ends in the catch.
     */
    public final byte[] computeSignatureTsp() {
        byte[] data = null;
        final String objectId;
        final Iterator iterator;
        ContentReference contentReference;
        CertifiedSignature certifiedSignature;
        try {
            final StreamUtils streamUtils = new StreamUtils();
            final SignatureModel xadesObject = findXadesObject(this.signature);
            objectId = this.signature.getSignatureValue().getId();
            if (xadesObject.details != null) {
                if (xadesObject.details.entry != null && xadesObject.details.entry.countSignatures() > 0) {
                    certifiedSignature = xadesObject.details.entry.getSignature(0);
                    iterator = certifiedSignature.certificate.getReferences().iterator();
                    while (iterator.hasNext()) {
                        contentReference = (ContentReference) iterator.next();
                        // Drops the first character of the URI before comparing: a SignatureValue
                        // id of "SV-1" matches the URI "#SV-1". An empty URI makes substring
                        // throw, which the catch turns into a null result.
                        if (contentReference.uri.substring(1).equals(objectId)) {
                            // Line breaks are removed before decoding, so encoded text wrapped
                            // over several lines still decodes; the break keeps the first matching
                            // reference only.
                            data = StreamUtils.decodeBytes(certifiedSignature.certificate.getType().replaceAll("\r\n", "").getBytes());
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            LOG.error("XADES.V122: getSignatureTsp : Error ", e);
        }
        return data;
    }

    @Override
    public final Date getSigningTime() {
        // Gives the time parsed during checkXadesBes, which stays null when no policy identifier
        // was present or none of the three parse attempts succeeded.
        Date signingTime = null;
        try {
            if (this.signatureInfo != null) {
                signingTime = this.signatureInfo.signingTime;
            }
        }
        catch (Exception e) {
            LOG.error("XADES.V122: getSigningTime : Error ", e);
        }
        return signingTime;
    }

    @Override
    public final String getSignatureAlgorithm() {
        // Returns the first item of the first qualifier in the policy rules, read fresh from the
        // model; every missing link in that chain, or an empty qualifier, yields null.
        String tempString = null;
        SignatureModel xadesObject = null;
        xadesObject = findXadesObject(this.signature);
        if (xadesObject != null && xadesObject.policyInfo != null && xadesObject.policyInfo.rules != null && xadesObject.policyInfo.rules.countQualifiers() > 0) {
            final SignaturePolicyId2 commitment = xadesObject.policyInfo.rules.getQualifier(0);
            if (commitment.size() > 0) {
                tempString = commitment.getItem(0);
            }
        }
        return tempString;
    }

    @Override
    public final String getHashAlgorithm() {
        // Works as a one-time cache: the block is skipped once either field is non-empty. A result
        // in which both fields end up empty is therefore recomputed on each call.
        describe: {
            if (!this.dataObjectDescription.equals("") || !this.dataObjectPrefix.equals("")) {
                break describe;
            }
            this.dataObjectDescription = "";
            try {
                this.dataObjectPrefix = "";
                this.dataObjectDescription = "";
                String[] dataObjectDescriptions = null;
                // Only the first data object description is used; the rest of the array is ignored
                // here.
                if (this.signatureInfo != null && (dataObjectDescriptions = this.signatureInfo.dataObjectDescriptions) != null && dataObjectDescriptions.length > 0) {
                    final String dataObjectDescription = dataObjectDescriptions[0];
                    this.dataObjectPrefix = FileUtils.extractPrefix(dataObjectDescription);
                    this.dataObjectDescription = FileUtils.extractDescription(dataObjectDescription);
                    // A short prefix with no description is treated as the description itself: a
                    // prefix of length 3 and an empty description become description equal to that
                    // prefix and an empty prefix.
                    if (this.dataObjectDescription.equals("") && this.dataObjectPrefix.length() < 4) {
                        this.dataObjectDescription = this.dataObjectPrefix;
                        this.dataObjectPrefix = "";
                    }
                    else if (this.dataObjectPrefix.length() == this.dataObjectDescription.length() + 1) {
                        this.dataObjectPrefix = "";
                    }
                }
            }
            catch (Exception e) {
                LOG.error("XADES.V122: getDataObjectDescription : Error ", e);
                this.dataObjectPrefix = "";
                this.dataObjectDescription = "";
            }
        }
        // Only the description part is returned; the prefix stays internal to this object.
        return this.dataObjectDescription;
    }

    @Override
    public final ArrayList getAttributes3() {
        // Returns the very list object held by signatureInfo, so changes a caller makes to it show
        // up in later calls; it is null unless the revocation-value check ran.
        ArrayList m_RevocationValues = null;
        try {
            if (this.signatureInfo != null) {
                m_RevocationValues = this.signatureInfo.revocationValues;
            }
        }
        catch (Exception e) {
            LOG.error("XADES.V122: getRevocationValues : Error ", e);
        }
        return m_RevocationValues;
    }

    @Override
    public final String getLegacyId() {
        // A fixed namespace identifier for the version 1.2.2 form; it does not depend on the
        // signature.
        return "http://uri.etsi.org/01903/v1.2.2#";
    }

    @Override
    public final boolean isValid() {
        // True only when the signing-certificate check inside checkXadesBes succeeded; a missing
        // info object or any failure gives false.
        boolean isAdvanced = false;
        try {
            if (this.signatureInfo != null) {
                isAdvanced = this.signatureInfo.isValid();
            }
        }
        catch (Exception e) {
            LOG.error("XADES.V122: isAdvancedSignature : Error ", e);
        }
        return isAdvanced;
    }

    @Override
    public final String getReason() {
        // Returns the highest profile reached, such as "ES-T". A plain signature without XAdES
        // info gives "XMLDSIG", while an info object whose first check failed gives null because
        // profile was never set.
        String advanced = null;
        try {
            if (this.signatureInfo != null) {
                advanced = this.signatureInfo.getProfile();
            }
            else {
                advanced = "XMLDSIG";
            }
        }
        catch (Exception e) {
            LOG.error("XADES.V122: getAdvancedProfile : Error ", e);
        }
        return advanced;
    }

    @Override
    public final String getLocation() {
        // Returns the base profile, which is "ES" or "ES-EPES" once the first check passes, and
        // the constructor default "XMLDSIG" otherwise.
        String base = null;
        try {
            if (this.signatureInfo != null) {
                base = this.signatureInfo.getSignatureType();
            }
            else {
                base = "XMLDSIG";
            }
        }
        catch (Exception e) {
            LOG.error("XADES.V122: getBaseProfile : Error ", e);
        }
        return base;
    }

    @Override
    public final String getSignerName() {
        // Returns the policy status string: "policy_not_verified" by default, or
        // "policy_validated" or "policy_incorrect" after checkPolicy ran.
        return this.signatureInfo != null ? this.signatureInfo.policyStatus : null;
    }

    @Override
    public final String getSignerId() {
        // Returns the policy title taken from the resolver in checkEpes; null when no resolver was
        // present.
        return this.signatureInfo != null ? this.signatureInfo.policyIdentifier : null;
    }

    @Override
    public final String getSignatureFormat() {
        // Returns the value that checkEpes read from the resolver's hash info type.
        return this.signatureInfo != null ? this.signatureInfo.policyDigest : null;
    }

    @Override
    public final List<String> getPolicyIds() {
        // Returns the bundle texts that checkEpes collected; the list is empty rather than null
        // once checkEpes has run.
        return this.signatureInfo != null ? this.signatureInfo.policyQualifiers : null;
    }

    @Override
    public final List<String> getCertificateUrls() {
        // Returns the claimed roles that checkSigningCertificate collected, or null when the
        // policy had no role attributes.
        return this.signatureInfo != null ? this.signatureInfo.signingCertificates : null;
    }

    @Override
    public final String getContact() {
        // Returns the policy attribute title, which analyzeProfiles copies into productionCity
        // only when the first check passes.
        return this.signatureInfo != null ? this.signatureInfo.productionCity : null;
    }

    @Override
    public final String getFilterName() {
        // Returns the policy attribute version stored in productionStateProvince.
        return this.signatureInfo != null ? this.signatureInfo.productionStateProvince : null;
    }

    @Override
    public final String getSubFilter() {
        // Returns the policy attribute description stored in productionCountry.
        return this.signatureInfo != null ? this.signatureInfo.productionCountry : null;
    }

    @Override
    public final String getProducer() {
        // Returns the policy attribute language stored in productionPostalCode.
        return this.signatureInfo != null ? this.signatureInfo.productionPostalCode : null;
    }

    @Override
    public final String getPolicyUrl() {
        final List<String> qualifiers = this.signatureInfo != null ? this.signatureInfo.policyQualifiers : null;
        // Returns the first collected qualifier, or null when the list is missing or empty.
        return qualifiers != null && qualifiers.size() > 0 ? qualifiers.get(0) : null;
    }

    @Override
    public final String getPolicyId() {
        // Reads the same field as getSignerId.
        return this.signatureInfo != null ? this.signatureInfo.policyIdentifier : null;
    }

    @Override
    public final String getPolicyName() {
        // Reads the same field as getSignatureFormat.
        return this.signatureInfo != null ? this.signatureInfo.policyDigest : null;
    }

    @Override
    public final String getContentType() {
        final String[] descriptions = this.signatureInfo != null ? this.signatureInfo.dataObjectDescriptions : null;
        // Returns the raw first rule-entry URI without the prefix split that getHashAlgorithm
        // applies.
        return descriptions != null && descriptions.length > 0 ? descriptions[0] : null;
    }

    @Override
    public final List getRoles() {
        // Returns the same claimed-role list object as getCertificateUrls.
        return this.signatureInfo != null ? this.signatureInfo.signingCertificates : null;
    }

    @Override
    public final String getSignatureValue() {
        // Unlike the other accessors this one does not depend on signatureInfo, so it also works
        // when the XAdES analysis failed.
        return this.signature.getSignatureValue().getValue();
    }

    /**
     * Holds the results of one analysis run. The outer class assigns signature and xadesObject
     * directly and then calls analyzeProfiles, and the package-visible fields let it read the
     * results without getters. None of the methods here resets the fields between runs.
     */
    public static final class XadesSignatureInfo implements SignatureDocument {
        /**
         * Set true only when the signing-certificate check passes; read through isValid.
         */
        private boolean advanced;
        private String profile;
        private String baseProfile;
        Date signingTime;
        String[] dataObjectDescriptions;
        ArrayList revocationValues;
        SignatureModel xadesObject;
        SignatureDefinition signature;
        String policyStatus;
        String policyIdentifier;
        String policyDigest;
        List<String> policyQualifiers;
        List<String> signingCertificates;
        String productionCity;
        String productionStateProvince;
        String productionPostalCode;
        String productionCountry;

        /**
         * The defaults describe a signature for which no XAdES level has been confirmed and no
         * policy has been checked.
         */
        public XadesSignatureInfo() {
            this.advanced = false;
            this.baseProfile = "XMLDSIG";
            this.policyStatus = "policy_not_verified";
        }

        /**
         * Each check is attempted only after the previous one succeeds. The base profile is copied
         * after the policy step, so it stays "ES" or "ES-EPES" while profile climbs: with the
         * policy and timestamp checks passing and the complete-reference check failing, profile is
         * "ES-T" and baseProfile is "ES-EPES". When the X1 or X2 check passes but no revocation
         * value decodes, profile keeps the "ES-X1" or "ES-X2" that those checks wrote.
         */
        void analyzeProfiles() {
            try {
                if (this.checkXadesBes()) {
                    this.advanced = true;
                    this.profile = "ES";
                    if (this.checkEpes()) {
                        this.profile = "ES-EPES";
                    }
                    this.baseProfile = this.profile;
                    if (this.checkXadesT()) {
                        this.profile = "ES-T";
                        if (this.checkXadesC()) {
                            this.profile = "ES-C";
                            if (this.checkXadesXl()) {
                                this.profile = "ES-XL";
                                if (this.checkXadesA()) {
                                    this.profile = "ES-A";
                                }
                            }
                        }
                    }
                    // The policy attributes are copied only on the advanced path, and a failure
                    // here is caught separately so it cannot undo the profile already worked out.
                    try {
                        final SignaturePolicyInfo m_SignaturePolicyInfo = this.xadesObject.policyInfo;
                        if (m_SignaturePolicyInfo != null) {
                            final SignaturePolicy m_SignaturePolicy = m_SignaturePolicyInfo.policy;
                            if (m_SignaturePolicy != null) {
                                final PolicyAttributes attributes = m_SignaturePolicy.getAttributes();
                                if (attributes != null) {
                                    this.productionCity = attributes.title;
                                    this.productionStateProvince = attributes.version;
                                    this.productionCountry = attributes.description;
                                    this.productionPostalCode = attributes.language;
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        XadesV122Verifier.LOG.error("XADES.V122: analizeSignatureProductionPlaceValues : Error ", e);
                    }
                }
                else {
                    this.advanced = false;
                    XadesV122Verifier.LOG.debug("La firma no contiene, ning\u00ef\u00bf\u00bdn perfil de firma avanzado.");
                }
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.error("XADES.V122: analizeProfiles : Error ", e);
            }
        }

        /**
         * The result comes only from checkSigningCertificate. The signing time and the data object
         * descriptions are gathered as side effects in their own try blocks, so a failure in
         * either one is logged without changing the result.
         */
        private boolean checkXadesBes() {
            boolean advanced = false;
            try {
                advanced = this.checkSigningCertificate();
                // Cleared first so that a failed or missing parse leaves the signing time null
                // rather than holding a stale value.
                this.signingTime = null;
                try {
                    String stringDate = null;
                    final SignaturePolicyInfo m_SignaturePolicyInfo = this.xadesObject.policyInfo;
                    if (m_SignaturePolicyInfo != null) {
                        final SignaturePolicy m_SignaturePolicy = m_SignaturePolicyInfo.policy;
                        if (m_SignaturePolicy != null) {
                            // The signing time is parsed from the policy's identifier string.
                            stringDate = m_SignaturePolicy.getIdentifier();
                            if (stringDate != null) {
                                // The first attempt accepts either a zoned date-time or a plain
                                // date through the XSD parser.
                                this.signingTime = XmlStreamUtils.parseXsdDateTime(stringDate, DateUtils.isoZoneDateTimeFormat, DateUtils.isoDateFormat);
                                if (this.signingTime == null) {
                                    // The second attempt reads the string as a plain date.
                                    this.signingTime = DateUtils.parseDate2(stringDate, DateUtils.isoDateFormat, false);
                                }
                                // The text must have at least three characters; a shorter one
                                // makes substring throw, which the catch below logs while
                                // signingTime stays null.
                                if (this.signingTime == null) {
                                    // drops the colon from the zone offset (e.g. +01:00 -> +0100)
                                    this.signingTime = DateUtils.parseDate2(String.valueOf(stringDate.substring(0, stringDate.length() - 3)) + stringDate.substring(stringDate.length() - 2), DateUtils.isoZoneDateTimeFormat, false);
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    XadesV122Verifier.LOG.error("XADES.V122: analizeSigningTime : Error ", e);
                }
                // Cleared first so that missing rules or a failed read leave the descriptions
                // null; otherwise they hold each rule entry's URI in order.
                this.dataObjectDescriptions = null;
                try {
                    final SignaturePolicyInfo m_SignaturePolicyInfo2 = this.xadesObject.policyInfo;
                    if (m_SignaturePolicyInfo2 != null) {
                        final SignatureRules rules = m_SignaturePolicyInfo2.rules;
                        if (rules != null) {
                            final int count = rules.countEntries();
                            if (count > 0) {
                                this.dataObjectDescriptions = new String[count];
                                for (int i = 0; i < rules.countEntries(); ++i) {
                                    this.dataObjectDescriptions[i] = rules.getEntry(i).uri;
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    XadesV122Verifier.LOG.error("XADES.V122: analizeDataObjectDescription : Error ", e);
                }
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.error("XADES.V122: checkXadES_BES : Error ", e);
            }
            return advanced;
        }

        /**
         * Succeeds when any commitment in the policy checks out: its description and commitment id
         * are passed to XadesUtils.checkDigest together with the encoded signer certificate, and
         * the loop stops at the first match. A policyInfo without a policy throws, and the catch
         * turns that into false.
         */
        private boolean checkSigningCertificate() {
            boolean advanced = false;
            try {
                final SignaturePolicyInfo m_SignaturePolicyInfo = this.xadesObject.policyInfo;
                if (m_SignaturePolicyInfo != null) {
                    final SignaturePolicy m_SignaturePolicy = m_SignaturePolicyInfo.policy;
                    if (m_SignaturePolicy.countCommitments() > 0) {
                        for (final Object commitment : m_SignaturePolicy.getCommitments()) {
                            final CommitmentInfo ci = (CommitmentInfo) commitment;
                            if (XadesUtils.checkDigest(ci.description, this.signature.getSignatureCertificate().getEncoded(), ci.commitmentId)) {
                                advanced = true;
                                break;
                            }
                        }
                    }
                    // Claimed roles are collected whether or not a digest matched; without role
                    // attributes signingCertificates keeps whatever value it had, null after
                    // construction.
                    if (m_SignaturePolicy.getRoleAttributes() != null) {
                        this.signingCertificates = new ArrayList<String>();
                        if (m_SignaturePolicy.getRoleAttributes().countClaimedRoles() > 0) {
                            for (int i = 0; i < m_SignaturePolicy.getRoleAttributes().countClaimedRoles(); ++i) {
                                this.signingCertificates.add(m_SignaturePolicy.getRoleAttributes().getClaimedRole(i));
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.error("XADES.V122: analizeSigningCertificate : Error ", e);
            }
            return advanced;
        }

        /**
         * Returns true whenever the policy has a resolver, regardless of the validation outcome,
         * which is recorded separately in policyStatus. policyQualifiers is replaced with an empty
         * list first, so it is non-null after this method even without a policy.
         */
        private boolean checkEpes() {
            boolean advanced = false;
            String isPolicyValidated = "policy_not_verified";
            try {
                this.policyQualifiers = new ArrayList<String>();
                final SignaturePolicyInfo m_SignaturePolicyInfo = this.xadesObject.policyInfo;
                if (m_SignaturePolicyInfo != null) {
                    final SignaturePolicy m_SignaturePolicy = m_SignaturePolicyInfo.policy;
                    final PolicyResolver m_Resolver = m_SignaturePolicy.getResolver();
                    if (m_Resolver != null) {
                        advanced = true;
                        this.policyIdentifier = m_Resolver.getHash().getInfo().getTitle();
                        this.policyDigest = m_Resolver.getHash().getInfo().getType();
                        // Qualifiers are copied from the bundle's texts, but only when its
                        // documents list is non-empty.
                        if (m_Resolver.getHash().getBundle() != null) {
                            final DocumentBundle bundle = m_Resolver.getHash().getBundle();
                            if (bundle.documents.size() > 0) {
                                for (final String text : bundle.texts) {
                                    this.policyQualifiers.add(text);
                                }
                            }
                        }
                        // The policy document is downloaded and checked only when the crypto
                        // property checkpolicy is exactly "true"; otherwise the status stays
                        // "policy_not_verified".
                        final String checkPolicy = PropertiesManager.getProperty("crypto", "checkpolicy");
                        if (checkPolicy != null && checkPolicy.equals("true")) {
                            isPolicyValidated = checkPolicy(m_Resolver);
                        }
                        // All three branches store the same string in policyStatus; they differ
                        // only in log level and message.
                        if (isPolicyValidated.equals("policy_validated")) {
                            XadesV122Verifier.LOG.info("XADES.V122: checkXadES_EPES : La politica establecida " + m_Resolver.getHash().getInfo().getTitle() + " se ha verificado correctamente");
                            this.policyStatus = isPolicyValidated;
                        }
                        else if (isPolicyValidated.equals("policy_not_verified")) {
                            XadesV122Verifier.LOG.info("XADES.V122: checkXadES_EPES : La politica establecida " + m_Resolver.getHash().getInfo().getTitle() + " no se ha verificado");
                            this.policyStatus = isPolicyValidated;
                        }
                        else {
                            XadesV122Verifier.LOG.error("XADES.V122: checkXadES_EPES : Error la politica establecida " + m_Resolver.getHash().getInfo().getTitle() + " no es v\u00ef\u00bf\u00bdlida");
                            this.policyStatus = isPolicyValidated;
                        }
                    }
                }
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.error("XADES.V122: checkXadES_EPES : Error ", e);
            }
            return advanced;
        }

        /**
         * Downloads the policy document, verifies it and compares its digest with the one in the signature.
         */
        private static String checkPolicy(final PolicyResolver resolver) {
            // Starts from "policy_incorrect", so every failure after a bundle is found, including
            // an exception, returns that value; "policy_not_verified" comes back only when the
            // resolver has no bundle.
            String text = "policy_incorrect";
            byte[] data = null;
            String policyDigest = null;
            DocumentBundle m_DocumentBundle = null;
            try {
                final String digest_origin = resolver.getHash().getCertificate().getDigest();
                m_DocumentBundle = resolver.getHash().getBundle();
                if (m_DocumentBundle != null) {
                    final List documents = m_DocumentBundle.texts;
                    if (documents != null && documents.size() > 0) {
                        // Only the first bundle text is used, and it is fetched as a URL to get
                        // the policy document bytes.
                        data = UrlConnector.fetchUrlBytes((String) documents.get(0));
                        if (data != null) {
                            // The fetched policy must itself be a signature, and the formatter
                            // picks a verifier that matches its format.
                            final AbstractSignatureVerifier m_AbstractSignatureVerifier = FormatterFactory.getFormatter(data);
                            // Trust checking is turned off, so only the integrity of the policy
                            // signature decides the isVerified result below.
                            m_AbstractSignatureVerifier.setTrustCheck(false);
                            m_AbstractSignatureVerifier.loadSignature(data);
                            if (m_AbstractSignatureVerifier.isVerified()) {
                                if (m_AbstractSignatureVerifier instanceof XadesVerifier || m_AbstractSignatureVerifier instanceof XadesVerifier2) {
                                    // The digest is taken from the verified policy's own content
                                    // and compared as a string with the digest recorded in the
                                    // signature's resolver.
                                    data = m_AbstractSignatureVerifier.getDigest();
                                    policyDigest = PolicyDigestReader.extractPolicyDigest(data);
                                    if (policyDigest == null || !policyDigest.equals(digest_origin)) {
                                        XadesV122Verifier.LOG.error("XADES.V122: checkPolicy : Error, la politica no es correcta, los resumenes no coinciden");
                                    }
                                    else {
                                        text = "policy_validated";
                                    }
                                }
                                else {
                                    XadesV122Verifier.LOG.error("XADES.V122: checkPolicy : Error, formato de firma de politica no soportado");
                                }
                            }
                            else {
                                XadesV122Verifier.LOG.error("XADES.V122: checkPolicy : Error, la politica no es correcta, integridad incorrecta");
                            }
                        }
                        else {
                            XadesV122Verifier.LOG.error("XADES.V122: checkPolicy : Error, no se ha podido obtener el recurso para calcular el digest");
                        }
                    }
                    else {
                        XadesV122Verifier.LOG.error("XADES.V122: checkPolicy : Error, no se han podido obtener los recursos para calcular el digest de la politica");
                    }
                }
                else {
                    text = "policy_not_verified";
                }
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.debug("XADES.V122: checkPolicy : Error ", e);
            }
            return text;
        }

        /**
         * The encoded signature timestamp token is read from the certificate type of the first
         * signature in the details entry; a missing entry or an empty signature list gives false
         * without a log.
         */
        private boolean checkXadesT() {
            boolean advanced = false;
            SignatureDetails signatureDetails = null;
            SignatureEnvelope xadesEnvelope = null;
            try {
                signatureDetails = this.xadesObject.details;
                if (signatureDetails != null) {
                    xadesEnvelope = signatureDetails.entry;
                    if (xadesEnvelope != null && xadesEnvelope.countSignatures() > 0) {
                        advanced = checkTimestamp(this.xadesObject.details.entry.getSignature(0).certificate.getType());
                    }
                }
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.error("XADES.V122: checkXadES_T : Error ", e);
            }
            return advanced;
        }

        /**
         * Passes only when the entry has both a footer and a header; missing details or entry
         * throw, and the catch maps that to false.
         */
        private boolean checkXadesC() {
            boolean advanced = false;
            SignatureDetails signatureDetails = null;
            SignatureEnvelope xadesEnvelope = null;
            SignatureChunks xadesCLinker = null;
            SignatureRecord revocationRefs = null;
            try {
                signatureDetails = this.xadesObject.details;
                xadesEnvelope = signatureDetails.entry;
                // checkXadesXl and checkArchiveTimestamp later read the header and footer without
                // null checks and rely on this check having found them.
                xadesCLinker = xadesEnvelope.getFooter();
                revocationRefs = xadesEnvelope.getHeader();
                if (xadesCLinker != null && revocationRefs != null) {
                    advanced = true;
                }
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.error("XADES.V122: checkXadES_C : Error ", e);
            }
            return advanced;
        }

        /**
         * Passes when the entry holds at least one record and sets profile to "ES-X1" as a side
         * effect.
         */
        private boolean checkXadesX1() {
            boolean advanced = false;
            SignatureDetails signatureDetails = null;
            SignatureEnvelope xadesEnvelope = null;
            try {
                signatureDetails = this.xadesObject.details;
                xadesEnvelope = signatureDetails.entry;
                if (xadesEnvelope.countRecords() > 0) {
                    advanced = true;
                    this.profile = "ES-X1";
                }
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.error("XADES.V122: checkXadES_X1 : Error ", e);
            }
            return advanced;
        }

        /**
         * Passes when the entry holds at least one attachment and sets profile to "ES-X2" as a
         * side effect.
         */
        private boolean checkXadesX2() {
            boolean advanced = false;
            SignatureDetails signatureDetails = null;
            SignatureEnvelope xadesEnvelope = null;
            try {
                signatureDetails = this.xadesObject.details;
                xadesEnvelope = signatureDetails.entry;
                if (xadesEnvelope.countAttachments() > 0) {
                    advanced = true;
                    this.profile = "ES-X2";
                }
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.error("XADES.V122: checkXadES_X2 : Error ", e);
            }
            return advanced;
        }

        /**
         * checkXadesX2 runs only when checkXadesX1 fails, because of the short-circuit or.
         * Revocation data is then matched by digest: header references are matched against trailer
         * items and decoded as CRLs, and header attributes against trailer properties and decoded
         * as OCSP responses. The check passes only if at least one value was decoded.
         */
        private boolean checkXadesXl() {
            boolean advanced = false;
            try {
                if (this.checkXadesX1() || this.checkXadesX2()) {
                    try {
                        final StreamUtils util = new StreamUtils();
                        SignatureDetails signatureDetails = null;
                        SignatureEnvelope xadesEnvelope = null;
                        SignatureSet xadesTable = null;
                        signatureDetails = this.xadesObject.details;
                        if (signatureDetails != null) {
                            xadesEnvelope = signatureDetails.entry;
                            if (xadesEnvelope != null) {
                                xadesTable = xadesEnvelope.getTrailer();
                                if (xadesTable != null) {
                                    // A fresh list is created on every run, so values from an
                                    // earlier run are not mixed in.
                                    this.revocationValues = new ArrayList();
                                    // The header is read without a null check; this method runs
                                    // only after checkXadesC, which required a header.
                                    final SignatureRecord xadesXLLinker = xadesEnvelope.getHeader();
                                    if (xadesXLLinker.countReferences() > 0) {
                                        int refIndex = 0;
                                        while (refIndex < xadesXLLinker.countReferences()) {
                                            final SignatureRecord.ReferenceEntry reference = xadesXLLinker.getReference(refIndex);
                                            if (reference.name != null) {
                                                // A name starting with '#' selects trailer items by
                                                // id: "#crl-1" matches only the item whose id is
                                                // "crl-1", and its content must also pass the digest
                                                // check. An empty name makes charAt throw, which the
                                                // inner catch logs while keeping the values added so
                                                // far.
                                                if (reference.name.charAt(0) == '#') {
                                                    final String name = reference.name.substring(1, reference.name.length());
                                                    for (int itemIndex = 0; itemIndex < xadesTable.countItems(); ++itemIndex) {
                                                        final SignatureSet.ItemEntry item = xadesTable.getItem(itemIndex);
                                                        if (name.equals(item.id) && XadesUtils.checkDigest(reference.certificate.getDigest(), StreamUtils.decodeBytes(item.value.getBytes()), reference.certificate.getContent())) {
                                                            final X509CRL crl = toCrl(item.value);
                                                            if (crl != null) {
                                                                this.revocationValues.add(crl);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            else {
                                                // With no name, each trailer item whose digest
                                                // matches is accepted, so one item can be added more
                                                // than once when several references match it.
                                                for (int index = 0; index < xadesTable.countItems(); ++index) {
                                                    final SignatureSet.ItemEntry item2 = xadesTable.getItem(index);
                                                    if (XadesUtils.checkDigest(reference.certificate.getDigest(), StreamUtils.decodeBytes(item2.value.getBytes()), reference.certificate.getContent())) {
                                                        final X509CRL crl = toCrl(item2.value);
                                                        if (crl != null) {
                                                            this.revocationValues.add(crl);
                                                        }
                                                    }
                                                }
                                            }
                                            ++refIndex;
                                        }
                                    }
                                    if (xadesXLLinker.countAttributes() > 0) {
                                        int i = 0;
                                        while (i < xadesXLLinker.countAttributes()) {
                                            final SignatureRecord.AttributeEntry att = xadesXLLinker.getAttribute(i);
                                            if (att.value != null) {
                                                if (att.value.charAt(0) == '#') {
                                                    final String id = att.value.substring(1, att.value.length());
                                                    for (int index = 0; index < xadesTable.countProperties(); ++index) {
                                                        final SignatureSet.PropertyEntry property = xadesTable.getProperty(index);
                                                        if (id.equals(property.name) && XadesUtils.checkDigest(att.certificate.getDigest(), StreamUtils.decodeBytes(property.value.getBytes()), att.certificate.getContent())) {
                                                            // The full OCSP response form is tried first; only
                                                            // when it fails to parse is the same text read as a
                                                            // basic response.
                                                            final OCSPResp response = toOcspResponse(property.value);
                                                            if (response != null) {
                                                                this.revocationValues.add(response);
                                                            }
                                                            else {
                                                                final BasicOCSPResp basic = toBasicOcspResponse(property.value);
                                                                if (basic != null) {
                                                                    this.revocationValues.add(basic);
                                                                }
                                                            }
                                                            XadesV122Verifier.LOG.debug("XADES.V122: analizeRevocationValues : A\u00ef\u00bf\u00bdadida respuesta ocsp");
                                                        }
                                                    }
                                                }
                                            }
                                            else {
                                                // Without a value, each trailer property whose
                                                // digest matches the attribute is decoded and added.
                                                for (int index = 0; index < xadesTable.countProperties(); ++index) {
                                                    final SignatureSet.PropertyEntry item3 = xadesTable.getProperty(index);
                                                    if (XadesUtils.checkDigest(att.certificate.getDigest(), StreamUtils.decodeBytes(item3.value.getBytes()), att.certificate.getContent())) {
                                                        final OCSPResp response = toOcspResponse(item3.value);
                                                        if (response != null) {
                                                            this.revocationValues.add(response);
                                                        }
                                                        else {
                                                            final BasicOCSPResp basic = toBasicOcspResponse(item3.value);
                                                            if (basic != null) {
                                                                this.revocationValues.add(basic);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            ++i;
                                        }
                                    }
                                    if (xadesXLLinker.countNotes() > 0) {}
                                }
                                else {
                                    XadesV122Verifier.LOG.debug("XADES.V122: analizeRevocationValues : No hay valores de revocacion para analizar");
                                }
                            }
                            else {
                                XadesV122Verifier.LOG.debug("XADES.V122: analizeRevocationValues : No hay unsignedSignatureProperties para analizar");
                            }
                        }
                        else {
                            XadesV122Verifier.LOG.debug("XADES.V122: analizeRevocationValues : No hay unsignedProperties para analizar");
                        }
                    }
                    catch (Exception e) {
                        XadesV122Verifier.LOG.error("XADES.V122: analizeRevocationValues : Error ", e);
                    }
                    // The result rests on what was actually decoded, so values added before an
                    // exception in the inner block still count.
                    if (this.revocationValues != null && this.revocationValues.size() > 0) {
                        advanced = true;
                    }
                }
            }
            catch (Exception e2) {
                XadesV122Verifier.LOG.error("XADES.V122: checkXadES_XL : Error ", e2);
            }
            return advanced;
        }

        /**
         * Only the first block is read; its certificate type holds the encoded archive timestamp
         * token.
         */
        private boolean checkXadesA() {
            boolean advanced = false;
            SignatureDetails signatureDetails = null;
            SignatureEnvelope xadesEnvelope = null;
            CertifiedData xadesBlock = null;
            try {
                signatureDetails = this.xadesObject.details;
                xadesEnvelope = signatureDetails.entry;
                if (xadesEnvelope.countBlocks() > 0) {
                    xadesBlock = xadesEnvelope.getBlock(0);
                    advanced = checkArchiveTimestamp(xadesBlock.certificate.getType());
                }
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.error("XADES.V122: checkXadES_A : Error ", e);
            }
            return advanced;
        }

        /**
         * The token is decoded and verified, and then the token's hash algorithm is applied to the
         * canonicalized SignatureValue. The Base64 text of that digest must equal the token's
         * imprint text. A final result of 1 or 2 is accepted here, while the archive check accepts
         * only 1.
         */
        private boolean checkTimestamp(final String timestampToken) {
            boolean advanced = false;
            String digest = null;
            byte[] data = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                if (timestampToken != null) {
                    final StreamUtils util = new StreamUtils();
                    data = StreamUtils.decodeBytes(timestampToken.getBytes());
                    final TSPVerify m_TSPVerify = new TSPVerify();
                    m_TSPVerify.init(data);
                    if (m_TSPVerify.getResFinal() != 1 && m_TSPVerify.getResFinal() != 2) {
                        XadesV122Verifier.LOG.error("[XadesStaxVerifier_V122][verifySignatureTimeStamp] Error al verificar el timestamp token del elemento SignatureTimeStamp: verificacion de la firma de la tsa no v\u00ef\u00bf\u00bdlida");
                    }
                    else {
                        // Sending the canonicalized value through a stream produces the same
                        // bytes, so the digest covers exactly that value.
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        byteArrayOutputStream.write(this.signature.getSignatureValue().getCanonicalizedSignatureValue());
                        data = byteArrayOutputStream.toByteArray();
                        byteArrayOutputStream.close();
                        // The algorithm comes from the OID inside the token, so this code does not
                        // choose a hash algorithm of its own.
                        digest = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(data, CryptoUtils.oidToHashAlgorithm(m_TSPVerify.getHashAlgorithmOID())));
                        if (m_TSPVerify.getHashTimeStamped().equals(digest)) {
                            advanced = true;
                        }
                        else {
                            XadesV122Verifier.LOG.error("[XadesStaxVerifier_V122][verifySignatureTimeStamp] Error al verificar el timestamp token del elemento SignatureTimeStamp: no coinciden los resumenes");
                        }
                    }
                }
                else {
                    XadesV122Verifier.LOG.error("[XadesStaxVerifier_V122][verifySignatureTimeStamp] No se ha podido recoger el valor de timestamp del elemento SignatureTimeStamp");
                }
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.info("[XadesStaxVerifier_V122][verifySignatureTimeStamp] Error al verificar el timestamp token del elemento SignatureTimeStamp", e);
            }
            return advanced;
        }

        /**
         * Builds the archive input in a fixed order: first the content of each SignedInfo
         * reference, then SignedInfo, the SignatureValue, KeyInfo, the first signature, footer,
         * header, summary and trailer, and finally the first record or, if there is none, the
         * first attachment. It digests that input with the token's algorithm. Changing the order
         * or the members changes the digest and the check fails.
         */
        public final boolean checkArchiveTimestamp(final String masterTimeStampToken) {
            boolean verified = false;
            String digest = null;
            byte[] data = null;
            ByteArrayOutputStream bytes = null;
            InputStream reference = null;
            String streamPath = null;
            boolean deleteFlag = false;
            try {
                if (masterTimeStampToken != null) {
                    final StreamUtils util = new StreamUtils();
                    data = StreamUtils.decodeBytes(masterTimeStampToken.getBytes());
                    final TSPVerify m_TSPVerify = new TSPVerify();
                    m_TSPVerify.init(data);
                    if (m_TSPVerify.getResFinal() != 1) {
                        XadesV122Verifier.LOG.error("[XadesStaxVerifier_V122][verifyArchiveTimeStamp] Error al verificar el timestamp token del elemento ArchiveTimeStamp: verificacion de la firma de la tsa no v\u00ef\u00bf\u00bdlida");
                    }
                    else {
                        bytes = new ByteArrayOutputStream();
                        for (final ReferenceDefinition r : this.signature.getSignedInfo().getReferences()) {
                            if (XadesV122Verifier.LOG.isDebugEnabled()) {
                                XadesV122Verifier.LOG.debug("[XadesStaxVerifier_V122][verifyArchiveTimeStamp] Tratando referencia Id: " + r.getUri() + " URI: " + r.getType() + " Type: " + r.getId());
                            }
                            // A target starting with '#' points inside the document; any other
                            // target is read as an external resource further down.
                            if (r.getType().startsWith("#")) {
                                // The signed-properties reference is resolved to the object whose
                                // policy id equals the target without its '#', and that object's
                                // bytes are read from the reference's temporary file.
                                if (r.getId() != null && r.getId().equals("http://uri.etsi.org/01903/v1.2.2#SignedProperties")) {
                                    final String objectId = r.getType().substring(1);
                                    for (final ObjectDefinition signer : this.signature.getObjects()) {
                                        if (signer.getSignatureModel() != null && objectId.equals(signer.getSignatureModel().policyInfo.policyId)) {
                                            reference = new FileInputStream(r.getReferencedURItmpPath());
                                            bytes.write(BinaryUtil.readAllBytes(reference));
                                            reference.close();
                                            break;
                                        }
                                    }
                                }
                                else if (this.signature.getKeyInfo() != null && r.getType().substring(1).equals(this.signature.getKeyInfo().getId())) {
                                    bytes.write(this.signature.getKeyInfo().getKeyInfoCanonicalized());
                                }
                                else {
                                    // For any other internal object, a decoded reference is read
                                    // from its original-content copy. When no copy exists, the
                                    // temporary file is copied to a sibling named with an "orig_"
                                    // prefix, for example ref1 becomes orig_ref1, which is read
                                    // and then deleted, and the path is cleared again.
                                    final String objectId = r.getType().substring(1);
                                    for (final ObjectDefinition signer : this.signature.getObjects()) {
                                        if (signer.getId() != null && signer.getId().equals(objectId)) {
                                            if (r.isIsDecoded()) {
                                                if (r.getOriginalreferencedURItmpPath() != null) {
                                                    streamPath = r.getOriginalreferencedURItmpPath();
                                                }
                                                else {
                                                    final StreamUtils util2 = new StreamUtils();
                                                    r.setOriginalreferencedURItmpPath(new File(new File(r.getReferencedURItmpPath()).getParent(), "orig_" + new File(r.getReferencedURItmpPath()).getName()).getPath());
                                                    streamPath = r.getOriginalreferencedURItmpPath();
                                                    StreamUtils.copyToFile(new FileInputStream(r.getReferencedURItmpPath()), streamPath);
                                                    deleteFlag = true;
                                                }
                                            }
                                            else {
                                                streamPath = r.getReferencedURItmpPath();
                                            }
                                            InputStream inputStream = null;
                                            inputStream = new FileInputStream(streamPath);
                                            bytes.write(BinaryUtil.readAllBytes(inputStream));
                                            inputStream.close();
                                            // Only a copy made in this pass is deleted, and the
                                            // flag is reset so the next reference starts clean.
                                            if (deleteFlag) {
                                                new File(streamPath).delete();
                                                r.setOriginalreferencedURItmpPath(null);
                                                deleteFlag = false;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            else {
                                if (XadesV122Verifier.LOG.isDebugEnabled()) {
                                    XadesV122Verifier.LOG.debug("[XadesStaxVerifier_V122][verifyArchiveTimeStamp] Recuperamos los bytes de la referencia externa: " + r.getReferencedURItmpPath());
                                }
                                // External references are read through UriResolver, and
                                // try-with-resources closes the stream even if the read fails.
                                try (InputStream external = UriResolver.getStream(r.getReferencedURItmpPath())) {
                                    bytes.write(BinaryUtil.readAllBytes(external));
                                }
                            }
                        }
                        bytes.write(this.signature.getSignedInfo().getSignedInfoCanonicalized());
                        bytes.write(this.signature.getSignatureValue().getCanonicalizedSignatureValue());
                        if (this.signature.getKeyInfo() != null) {
                            bytes.write(this.signature.getKeyInfo().getKeyInfoCanonicalized());
                        }
                        // These parts are read without null checks; a missing one throws, and the
                        // catch below turns that into an unverified result.
                        bytes.write(this.xadesObject.details.entry.getSignature(0).bytes);
                        bytes.write(this.xadesObject.details.entry.getFooter().getBytes());
                        bytes.write(this.xadesObject.details.entry.getHeader().getBytes());
                        bytes.write(this.xadesObject.details.entry.getSummary().getBytes());
                        bytes.write(this.xadesObject.details.entry.getTrailer().getBytes());
                        // Record bytes take precedence, so attachment bytes are added only when
                        // there are no records.
                        if (this.xadesObject.details.entry.countRecords() > 0) {
                            bytes.write(this.xadesObject.details.entry.getRecord(0).bytes);
                        }
                        else if (this.xadesObject.details.entry.countAttachments() > 0) {
                            bytes.write(this.xadesObject.details.entry.getAttachment(0).bytes);
                        }
                        bytes.close();
                        data = bytes.toByteArray();
                        digest = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(data, CryptoUtils.oidToHashAlgorithm(m_TSPVerify.getHashAlgorithmOID())));
                        // Like the signature timestamp check, this compares Base64 digest text
                        // with the imprint text taken from the token.
                        if (m_TSPVerify.getHashTimeStamped().equals(digest)) {
                            verified = true;
                        }
                        else {
                            XadesV122Verifier.LOG.error("[XadesStaxVerifier_V122][verifyArchiveTimeStamp] Error al verificar el timestamp token del elemento ArchiveTimeStamp: no coinciden los resumenes");
                        }
                    }
                }
                else {
                    XadesV122Verifier.LOG.error("[XadesStaxVerifier_V122][verifyArchiveTimeStamp] No se ha podido recoger el valor de timestamp del elemento ArchiveTimeStamp");
                }
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.info("[XadesStaxVerifier_V122][verifyArchiveTimeStamp] Error al verificar el timestamp token del elemento ArchiveTimeStamp", e);
            }
            return verified;
        }

        /**
         * Decodes the text to DER bytes and parses them with the factory from CertTools; any
         * failure is logged and gives null, which the caller skips.
         */
        private static X509CRL toCrl(final String encodedCrl) {
            X509CRL crl = null;
            try {
                final StreamUtils streamUtils = new StreamUtils();
                final CertificateFactory factory = CertTools.getCertificateFactory();
                crl = (X509CRL) factory.generateCRL(new ByteArrayInputStream(StreamUtils.decodeBytes(encodedCrl.getBytes())));
                XadesV122Verifier.LOG.debug("XADES.V122: Generamos la crl");
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.error("XADES.V122: Error al generar la crl", e);
            }
            return crl;
        }

        /**
         * Decodes the text, reads one ASN.1 object and casts it to a sequence before wrapping it;
         * input that is not a sequence fails the cast and returns null.
         */
        private static BasicOCSPResp toBasicOcspResponse(final String response) {
            BasicOCSPResp bor = null;
            try {
                final StreamUtils util = new StreamUtils();
                final ASN1InputStream is = new ASN1InputStream(new ByteArrayInputStream(StreamUtils.decodeBytes(response.getBytes())));
                bor = new BasicOCSPResp(BasicOCSPResponse.getInstance((ASN1Sequence) is.readObject()));
                XadesV122Verifier.LOG.debug("XADES.V122: Generamos la respuesta ocsp");
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.error("XADES.V122: Error al generar la respuesta ocsp", e);
            }
            return bor;
        }

        /**
         * Parses a complete OCSP response from the decoded text; on failure it returns null and
         * the caller falls back to the basic form.
         */
        private static OCSPResp toOcspResponse(final String response) {
            OCSPResp bor = null;
            try {
                final StreamUtils util = new StreamUtils();
                bor = new OCSPResp(StreamUtils.decodeBytes(response.getBytes()));
            }
            catch (Exception e) {
                XadesV122Verifier.LOG.error("XADES.V122: Error al generar la respuesta ocsp", e);
            }
            return bor;
        }

        /**
         * Returns the live list built by checkXadesXl, which is null if that check never reached
         * the revocation analysis.
         */
        @Override
        public final ArrayList getRevocationValuesList() {
            return this.revocationValues;
        }

        @Override
        public final Date getSigningTime() {
            return this.signingTime;
        }

        /**
         * Despite its name, this returns the rule-entry URIs gathered in checkXadesBes.
         */
        @Override
        public final String[] getPolicyIds() {
            return this.dataObjectDescriptions;
        }

        /**
         * Same flag the outer isValid reads: true only after a successful signing-certificate
         * check.
         */
        @Override
        public final boolean isValid() {
            return this.advanced;
        }

        @Override
        public final String getProfile() {
            return this.profile;
        }

        /**
         * Returns the base profile that analyzeProfiles fixed before the timestamp levels were
         * examined.
         */
        @Override
        public final String getSignatureType() {
            return this.baseProfile;
        }

        /**
         * Returns the policy attribute title copied during analyzeProfiles.
         */
        @Override
        public final String getCity() {
            return this.productionCity;
        }

        @Override
        public final String getStateOrProvince() {
            return this.productionStateProvince;
        }

        @Override
        public final String getCountry() {
            return this.productionCountry;
        }

        @Override
        public final String getPostalCode() {
            return this.productionPostalCode;
        }
    }
}
