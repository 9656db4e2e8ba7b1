/*
 * Empty value type with no fields, constructors or methods of its own.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties;

public class AttrAuthoritiesCertValuesDefinition
{

}
