/*
 * Declares the operations of a XAdES signature engine. It creates a signature over a serialized
 * document at a given level, with optional policy, role and timestamp. It also applies a signature
 * value with its key info, certificates, CRLs and timestamp URL, after which the result is read as
 * bytes.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyHashInfo;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyAttributes;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.RoleAttributes;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

public interface SignatureEngine {

    String createSignature(
            DocumentSigner signerTool, String serialDocumentUri,
            int sigLevel, String[] inputDataUris,
            PolicyAttributes attrPolicy, RoleAttributes attrRole,
            PolicyHashInfo[] components,
            boolean withPolicy, boolean asTimestamp)
            throws Exception;

    /**
     * The signature value arrives as raw bytes; the untyped List and Map parameters carry
     * certificates, CRLs and template elements whose element types are left open.
     */
    void applySignature(
            String serialDocumentUri, boolean bodyXmlFile,
            String canonicalizationAlgorithm, String signatureAlgorithm,
            String digestAlgorithm, byte[] signatureValue,
            String keyInfo, String signatureId, boolean includeCerts,
            X509Certificate signingCertificate, List certsInKeyInfo,
            List crls, String timestampUrl,
            boolean detached, Map templatesElements, int sigLevel)
            throws Exception;

    byte[] getSignatureBytes();

    void setOutputFile(String outXmlFile);

    void setIncludeTimestamp(boolean timestamp);
}
