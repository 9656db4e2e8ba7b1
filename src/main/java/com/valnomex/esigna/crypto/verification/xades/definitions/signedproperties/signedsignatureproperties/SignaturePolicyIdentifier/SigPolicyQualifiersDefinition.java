/*
 * Carries two collections for signature policy qualifiers, one of strings and one of parsed DOM
 * documents, each with a plain getter and setter. Nothing here keeps the two lists the same length
 * or in step.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class SigPolicyQualifiersDefinition
{

    private List<String> sigPolicyQualifiers = new ArrayList<String>();
    private List<Document> sigPolicyQualifiersDomTreeList = new ArrayList<Document>();

    /**
     * @return the sigPolicyQualifiers
     */
    public List<String> getSigPolicyQualifiers()
    {
        // Returns the live list, not a copy, so additions by the caller are seen by later reads.
        return sigPolicyQualifiers;
    }

    /**
     * @param sigPolicyQualifiers
     *            the sigPolicyQualifiers to set
     */
    public void setSigPolicyQualifiers(final List<String> sigPolicyQualifiers)
    {
        // Replaces the list reference outright; passing null makes the getter return null.
        this.sigPolicyQualifiers = sigPolicyQualifiers;
    }

    /**
     * @return the sigPolicyQualifiersDomTreeList
     */
    public List<Document> getSigPolicyQualifiersDomTreeList()
    {
        return sigPolicyQualifiersDomTreeList;
    }

    /**
     * @param sigPolicyQualifiersDomTreeList
     *            the sigPolicyQualifiersDomTreeList to set
     */
    public void setSigPolicyQualifiersDomTreeList(final List<Document> sigPolicyQualifiersDomTreeList)
    {
        // Replaces the reference outright; the string list is left as it is.
        this.sigPolicyQualifiersDomTreeList = sigPolicyQualifiersDomTreeList;
    }

}
