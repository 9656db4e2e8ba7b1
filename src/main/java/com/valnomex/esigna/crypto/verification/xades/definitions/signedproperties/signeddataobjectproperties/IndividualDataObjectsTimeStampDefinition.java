/*
 * Declares a type with no fields or methods, so instances carry no data.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties;

public class IndividualDataObjectsTimeStampDefinition {
	
}
