/*
 * Stateless type with a no-argument constructor and one byte-array getter; it stores no data.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties;

public class AttributeRevocationRefsDefinition
{

    public AttributeRevocationRefsDefinition()
    {
    }

    public byte[] getAttributeRevocationRefsCanonicalizated()
    {
	return null;
    }

}
