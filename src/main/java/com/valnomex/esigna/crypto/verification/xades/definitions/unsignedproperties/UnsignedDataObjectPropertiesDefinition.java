/*
 * Declares an empty holder type with no fields or methods.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties;

public class UnsignedDataObjectPropertiesDefinition
{

}
