/*
 * Stateless type whose only member is an empty no-argument constructor.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties;

public class AttributeRevocationValuesDefinition
{

    public AttributeRevocationValuesDefinition()
    {
    }

}
