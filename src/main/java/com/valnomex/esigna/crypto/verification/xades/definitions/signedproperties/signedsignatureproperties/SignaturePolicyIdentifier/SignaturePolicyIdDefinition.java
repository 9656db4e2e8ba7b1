/*
 * Groups the parts of a signature policy identifier: a policy hash, an identifier object, a
 * qualifiers object and an ordered list of transforms. The single parts are set and read directly
 * and stay null until set. Transforms are appended one at a time and read back by index, with a
 * bad index logged and answered with null.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;

import java.util.ArrayList;
import java.util.List;

public class SignaturePolicyIdDefinition
{

    private DigestDefinition sigPolicyHash;

    /**
     * Only grows through addTransforms; no method removes or replaces entries.
     */
    private List<TransformsDefinition> transforms = new ArrayList<TransformsDefinition>();

    private SigPolicyIdDefinition sigPolicyId;

    private SigPolicyQualifiersDefinition sigPolicyQualifiers;

    private static final LogToolbox logger = LogToolbox.createLogInstance(SignaturePolicyIdDefinition.class.getName());

    public SigPolicyIdDefinition getSigPolicyId()
    {
        return sigPolicyId;
    }

    public DigestDefinition getSigPolicyHash()
    {
        return sigPolicyHash;
    }

    public int getTransformsSize()
    {
        return transforms.size();
    }

    /**
     * ArrayList.get throws for an index below zero or at or beyond the size; that is caught and
     * logged, so with one transform, index 1 returns null.
     */
    public TransformsDefinition getTransforms(final int i)
    {
        TransformsDefinition transformDefinition = null;
        try
        {
            transformDefinition = transforms.get(i);
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getTransforms] Error recuperando transforms", e);
        }
        return transformDefinition;
    }

    public void setSigPolicyId(final SigPolicyIdDefinition _SigPolicyId)
    {
        sigPolicyId = _SigPolicyId;
    }

    public void addTransforms(final TransformsDefinition transformsDefinition)
    {
        transforms.add(transformsDefinition);
    }

    public void setSigPolicyHash(final DigestDefinition _sigPolicyHash)
    {
        sigPolicyHash = _sigPolicyHash;
    }

    public void setSigPolicyQualifiers(final SigPolicyQualifiersDefinition sigPolicyQualifiers)
    {
        this.sigPolicyQualifiers = sigPolicyQualifiers;
    }

    public SigPolicyQualifiersDefinition getSigPolicyQualifiers()
    {
        return sigPolicyQualifiers;
    }

}
