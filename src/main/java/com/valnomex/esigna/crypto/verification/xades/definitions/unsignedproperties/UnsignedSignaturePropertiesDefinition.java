/*
 * Collects the unsigned signature properties of a signature: five ordered lists (counter
 * signatures and four kinds of time stamp) and eight single-valued parts for certificate and
 * revocation references and values. Lists start empty and only grow through the add methods.
 * Single parts start null and are replaced by each set call. Each list can be walked with its size
 * method plus its indexed getter, and every indexed getter logs an out-of-range index and returns
 * null rather than throwing.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.ArchiveTimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.AttrAuthoritiesCertValuesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.AttributeCertificateRefsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.AttributeRevocationRefsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.AttributeRevocationValuesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CertificateValuesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CompleteCertificateRefsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CompleteRevocationRefsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CounterSignatureDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.RefsOnlyTimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.RevocationValuesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.SigAndRefsTimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.SignatureTimeStampDefinition;

import java.util.ArrayList;
import java.util.List;

public class UnsignedSignaturePropertiesDefinition
{

    /**
     * Counter signatures in the order added; read only by index, as no getter returns the whole
     * list.
     */
    private List<CounterSignatureDefinition> counterSignatures = new ArrayList<CounterSignatureDefinition>();

    /**
     * Signature time stamps in insertion order; exposed both by index and as the live list.
     */
    private List<SignatureTimeStampDefinition> signatureTimeStamps = new ArrayList<SignatureTimeStampDefinition>();

    /**
     * Single-valued parts like this stay null until their setter runs, and a later set call
     * replaces the earlier value without merging.
     */
    private CompleteRevocationRefsDefinition completeRevocationRefs;

    private CompleteCertificateRefsDefinition completeCertificateRefs;

    private AttributeRevocationValuesDefinition attributeRevocationValues;

    private AttributeRevocationRefsDefinition attributeRevocationRefs;

    private AttributeCertificateRefsDefinition attributeCertificateRefs;

    private AttrAuthoritiesCertValuesDefinition attrAuthoritiesCertValues;

    /**
     * Like the other time-stamp lists, it may hold several entries, kept in the order they were
     * added.
     */
    private List<SigAndRefsTimeStampDefinition> sigAndRefsTimeStamps = new ArrayList<SigAndRefsTimeStampDefinition>();

    private List<RefsOnlyTimeStampDefinition> refsOnlyTimeStamps = new ArrayList<RefsOnlyTimeStampDefinition>();

    private CertificateValuesDefinition certificateValues;

    private RevocationValuesDefinition revocationValues;

    /**
     * Archive time stamps in insertion order; like counter signatures, reachable only through the
     * size and indexed getters.
     */
    private List<ArchiveTimeStampDefinition> archiveTimeStamps = new ArrayList<ArchiveTimeStampDefinition>();

    /**
     * Shared by all instances and used only to record failed indexed lookups.
     */
    private static final LogToolbox logger = LogToolbox.createLogInstance(UnsignedSignaturePropertiesDefinition.class.getName());

    public int getCounterSignaturesSize()
    {
        return counterSignatures.size();
    }

    /**
     * An index that is negative or not less than getCounterSignaturesSize makes get throw. The
     * exception is logged with an empty message and null is returned, so index 0 on an empty list
     * gives null.
     */
    public CounterSignatureDefinition getCounterSignature(final int i)
    {
        CounterSignatureDefinition counterSignatureDefinition = null;
        try
        {
            counterSignatureDefinition = counterSignatures.get(i);
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }
        return counterSignatureDefinition;
    }

    public int getSignatureTimeStampsSize()
    {
        return signatureTimeStamps.size();
    }

    /**
     * Returns the internal list, not a copy, so a caller adding or removing entries changes what
     * the size and indexed getters report.
     */
    public List<SignatureTimeStampDefinition> getSignatureTimeStamps()
    {
        return signatureTimeStamps;
    }

    /**
     * Also the live list; changes made through it show up in getSigAndRefsTimeStampsSize.
     */
    public List<SigAndRefsTimeStampDefinition> getSigAndRefsTimeStamps()
    {
        return sigAndRefsTimeStamps;
    }

    public List<RefsOnlyTimeStampDefinition> getRefsOnlyTimeStamps()
    {
        return refsOnlyTimeStamps;
    }

    /**
     * Same guarded lookup as getCounterSignature: with three time stamps, indices 0 to 2 return
     * entries and 3 logs and returns null.
     */
    public SignatureTimeStampDefinition getSignatureTimeStamp(final int i)
    {
        SignatureTimeStampDefinition signatureTimeStampDefinition = null;
        try
        {
            signatureTimeStampDefinition = signatureTimeStamps.get(i);
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }
        return signatureTimeStampDefinition;
    }

    public int getSigAndRefsTimeStampsSize()
    {
        return sigAndRefsTimeStamps.size();
    }

    /**
     * A null result means either a bad index or a null entry that was added, since the add method
     * accepts null.
     */
    public SigAndRefsTimeStampDefinition getSigAndRefsTimeStamp(final int i)
    {
        SigAndRefsTimeStampDefinition sigAndRefsTimeStampDefinition = null;
        try
        {
            sigAndRefsTimeStampDefinition = sigAndRefsTimeStamps.get(i);
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }
        return sigAndRefsTimeStampDefinition;
    }

    /**
     * Null until setRevocationValues is called.
     */
    public RevocationValuesDefinition getRevocationValues()
    {
        return revocationValues;
    }

    public int getRefsOnlyTimeStampsSize()
    {
        return refsOnlyTimeStamps.size();
    }

    /**
     * Guarded lookup as above; a null stored by addRefsOnlyTimeStamp and a bad index both come
     * back as null.
     */
    public RefsOnlyTimeStampDefinition getRefsOnlyTimeStamp(final int i)
    {
        RefsOnlyTimeStampDefinition refsOnlyTimeStampDefinition = null;
        try
        {
            refsOnlyTimeStampDefinition = refsOnlyTimeStamps.get(i);
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }
        return refsOnlyTimeStampDefinition;
    }

    public CompleteRevocationRefsDefinition getCompleteRevocationRefs()
    {
        return completeRevocationRefs;
    }

    public CompleteCertificateRefsDefinition getCompleteCertificateRefs()
    {
        return completeCertificateRefs;
    }

    public CertificateValuesDefinition getCertificateValues()
    {
        return certificateValues;
    }

    public AttributeRevocationValuesDefinition getAttributeRevocationValues()
    {
        return attributeRevocationValues;
    }

    public AttributeRevocationRefsDefinition getAttributeRevocationRefs()
    {
        return attributeRevocationRefs;
    }

    public AttributeCertificateRefsDefinition getAttributeCertificateRefs()
    {
        return attributeCertificateRefs;
    }

    public AttrAuthoritiesCertValuesDefinition getAttrAuthoritiesCertValues()
    {
        return attrAuthoritiesCertValues;
    }

    public int getArchiveTimeStampsSize()
    {
        return archiveTimeStamps.size();
    }

    /**
     * The catch covers any exception, but for ArrayList.get only an out-of-range index throws
     * here.
     */
    public ArchiveTimeStampDefinition getArchiveTimeStamp(final int i)
    {
        ArchiveTimeStampDefinition archiveTimeStampDefinition = null;
        try
        {
            archiveTimeStampDefinition = archiveTimeStamps.get(i);
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }
        return archiveTimeStampDefinition;
    }

    /**
     * Appends without checks, so nulls and repeated entries are kept and counted by the size
     * method.
     */
    public void addSignatureTimeStamp(final SignatureTimeStampDefinition signatureTimeStampDefinition)
    {
        signatureTimeStamps.add(signatureTimeStampDefinition);
    }

    public void addSigAndRefsTimeStamp(final SigAndRefsTimeStampDefinition sigAndRefsTimeStampDefinition)
    {
        sigAndRefsTimeStamps.add(sigAndRefsTimeStampDefinition);
    }

    /**
     * Replaces any earlier value; passing null clears it.
     */
    public void setRevocationValues(final RevocationValuesDefinition revocationValuesDefinition)
    {
        revocationValues = revocationValuesDefinition;
    }

    public void addRefsOnlyTimeStamp(final RefsOnlyTimeStampDefinition refsOnlyTimeStampDefinition)
    {
        refsOnlyTimeStamps.add(refsOnlyTimeStampDefinition);
    }

    /**
     * Appends to the counter signature list; the order of calls fixes the index each entry gets.
     */
    public void addCounterSignature(final CounterSignatureDefinition counterSignatureDefinition)
    {
        counterSignatures.add(counterSignatureDefinition);
    }

    /**
     * Overwrites, since this part holds one value rather than a list, so a second call replaces
     * the first.
     */
    public void setCompleteRevocationRefs(final CompleteRevocationRefsDefinition _CompleteRevocationRefs)
    {
        completeRevocationRefs = _CompleteRevocationRefs;
    }

    public void setCompleteCertificateRefs(final CompleteCertificateRefsDefinition _CompleteCertificateRefs)
    {
        completeCertificateRefs = _CompleteCertificateRefs;
    }

    public void setCertificateValues(final CertificateValuesDefinition certificateValuesDefinition)
    {
        certificateValues = certificateValuesDefinition;
    }

    public void setAttributeRevocationValues(final AttributeRevocationValuesDefinition attributeRevocationValues)
    {
        this.attributeRevocationValues = attributeRevocationValues;
    }

    public void setAttributeRevocationRefs(final AttributeRevocationRefsDefinition _AttributeRevocationRefs)
    {
        attributeRevocationRefs = _AttributeRevocationRefs;
    }

    public void setAttributeCertificateRefs(final AttributeCertificateRefsDefinition attributeCertificateRefsDefinition)
    {
        attributeCertificateRefs = attributeCertificateRefsDefinition;
    }

    public void setAttrAuthoritiesCertValues(final AttrAuthoritiesCertValuesDefinition attrAuthoritiesCertValuesDefinition)
    {
        attrAuthoritiesCertValues = attrAuthoritiesCertValuesDefinition;
    }

    /**
     * Appends in call order, so the first archive time stamp added sits at index 0.
     */
    public void addArchiveTimeStamp(final ArchiveTimeStampDefinition archiveTimeStampDefinition)
    {
        archiveTimeStamps.add(archiveTimeStampDefinition);
    }

}
