/*
 * Declares the operations a XAdES formatting helper offers over DOM nodes. The applySignedFormats
 * overloads take an ESign and signing options and return a Node. The applySubformats overloads
 * take a target signature, time stamp data, signer certificate, CRL and OCSP response lists,
 * policy data and extra attributes. Getters expose the canonicalized signed properties and a
 * signature time stamp and its date.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.DataObjectFormatDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignatureProductionPlaceDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignerRoleDefinition;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface XadesToolboxInt
{

    /**
     * Returns the canonicalized signed properties as bytes.
     */
    public byte[] getCanonicalizedSignedProperties();

    public void setIsDigest(boolean isDigest);

    /**
     * This is the base applySignedFormats form; the overload at 992 adds a
     * SignatureProductionPlaceDefinition, and the one at 982 adds a SignerRoleDefinition as well.
     */
    public Node applySignedFormats(ESign signature,
                        String subtype,
                        String template,
                        String[] references,
                        DataObjectFormatDefinition[] dataObjectFormatDefinitions) 
        throws Exception;


    /**
     * The raw List parameters hold byte[] elements, as their inline comments state, and the Map is
     * also untyped.
     */
    public void applySubformats(String targetSignature,
                        boolean existPreviousTimeStamp,
                        String signatureTimeStamp,
                        String signatureTimeStampRef,
                        String referenceId,
                        byte[] dataSigned,
                        String mimeType,
                        String encoding,
                        X509Certificate signerCertificate,
                        List /*<byte[]>*/ crlsResponseList,
                        List /*<byte[]>*/ ocspResponseList,
                        String policyOid,
                        String policyDigest,
                        boolean signaturePolicyImplied,
                        Map additionalAtributes,
                        int issuingTimeStampDelay)
        throws Exception;


    /**
     * Takes the same parameters as the overload above plus otherFomat and applyTransforms, which
     * come before issuingTimeStampDelay.
     */
    public void applySubformats(String targetSignature,
                        boolean existPreviousTimeStamp,
                        String signatureTimeStamp,
                        String signatureTimeStampRef,
                        String referenceId,
                        byte[] dataSigned,
                        String mimeType,
                        String encoding,
                        X509Certificate signerCertificate,
                        List /*<byte[]>*/ crlsResponseList,
                        List /*<byte[]>*/ ocspResponseList,
                        String policyOid,
                        String policyDigest,
                        boolean signaturePolicyImplied,
                        Map additionalAtributes,
                        String otherFomat,
                        boolean applyTransforms,
                        int issuingTimeStampDelay)
        throws Exception;


    /**
     * Differs from the two overloads above: it has no policyDigest parameter, and it adds
     * detachedSignature and subAtributes.
     */
    public void applySubformats(String targetSignature,
                        boolean existPreviousTimeStamp,
                        String signatureTimeStamp,
                        String signatureTimeStampRef,
                        String referenceId,
                        byte[] dataSigned,
                        String mimeType,
                        String encoding,
                        boolean detachedSignature,
                        X509Certificate signerCertificate,
                        List /*<byte[]>*/ crlsResponseList,
                        List /*<byte[]>*/ ocspResponseList,
                        String policyOid,
                        boolean signaturePolicyImplied,
                        Map additionalAtributes,
                        String otherFomat,
                        boolean applyTransforms,
                        int issuingTimeStampDelay,
                        boolean subAtributes)
        throws Exception;


    /**
     * Pairs with getSignatureTimeStampDate, which returns a Date for the signature time stamp.
     */
    public byte[] getSignatureTimeStamp();

    public Date getSignatureTimeStampDate();

    public Node applySignedFormats(ESign signature,
                        String subtype,
                        String template,
                        String[] references,
                        SignatureProductionPlaceDefinition signatureProductionPlace,
                        SignerRoleDefinition signerRole,
                        DataObjectFormatDefinition[] dataObjectFormatDefinitions) 
        throws Exception;


    public Node applySignedFormats(ESign signature,
                        String subtype,
                        String template,
                        String[] references,
                        SignatureProductionPlaceDefinition signatureProductionPlace,
                        DataObjectFormatDefinition[] dataObjectFormatDefinitions)
        throws Exception;

}
