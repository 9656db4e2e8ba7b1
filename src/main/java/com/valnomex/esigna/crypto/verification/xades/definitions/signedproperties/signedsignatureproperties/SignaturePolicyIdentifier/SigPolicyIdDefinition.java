/*
 * Holds a policy identifier string, a description and a growable, ordered list of documentation
 * reference strings. Setters and add methods fill it and getters read it back. The indexed getter
 * turns a bad index into a logged error and an empty string instead of an exception.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.ArrayList;
import java.util.List;

public class SigPolicyIdDefinition
{

    private String identifier;

    private String description;

    /**
     * Starts empty and is never replaced, so references only accumulate in insertion order, with
     * duplicates and nulls kept.
     */
    private List<String> documentationReferences = new ArrayList<String>();

    private static final LogToolbox logger = LogToolbox.createLogInstance(SigPolicyIdDefinition.class.getName());

    public String getIdentifier()
    {
        return identifier;
    }

    public int getDocumentationReferencesSize()
    {
        return documentationReferences.size();
    }

    /**
     * An index outside 0..size-1 makes get throw; the catch logs it and the preset empty string is
     * returned, so with two references index 2 yields "".
     */
    public String getDocumentationReferenceElement(final int i)
    {
        String documentationReference = "";
        try
        {
            documentationReference = documentationReferences.get(i);
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }
        return documentationReference;
    }

    /**
     * Returns the internal list itself, so a caller that modifies it changes this object.
     */
    public List<String> getDocumentationReferencesList()
    {
        return documentationReferences;
    }

    public String[] getDocumentationReferencesListAsArray()
    {
        // Sized to the list, so toArray fills and returns this same array.
        final String[] documentationReferencesArray = new String[documentationReferences.size()];
        return documentationReferences.toArray(documentationReferencesArray);
    }

    public String getDescription()
    {
        return description;
    }

    public void setIdentifier(final String _Identifier)
    {
        identifier = _Identifier;
    }

    public void setDescription(final String _Description)
    {
        description = _Description;
    }

    public void addDocumentationReference(final String documentationReference)
    {
        documentationReferences.add(documentationReference);
    }

    public void addDocumentationReferenceList(final List<String> documentationReferences)
    {
        // Null or empty input is skipped; otherwise every entry is appended after the existing
        // ones.
        if ((documentationReferences != null) && (documentationReferences.size() > 0))
        {
            this.documentationReferences.addAll(documentationReferences);
        }
    }

}
