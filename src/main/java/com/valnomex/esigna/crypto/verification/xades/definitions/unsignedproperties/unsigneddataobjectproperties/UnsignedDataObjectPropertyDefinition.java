/*
 * Empty value type with no fields and no methods besides the implicit constructor.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsigneddataobjectproperties;

public class UnsignedDataObjectPropertyDefinition
{

}
