package com.valnomex.esigna.crypto.signature.model;

/**
 * Contiene la información de la firma (XAdES).
 */
public final class SignatureModel {

	/**
	 * Contiene los valores originales de la firma.
	 */
	public String[][] rawValues;
	/**
	 * Created eagerly, so policyInfo and details are never null unless a caller reassigns them.
	 */
	public SignaturePolicyInfo policyInfo = new SignaturePolicyInfo();
	public SignatureDetails details = new SignatureDetails();
}
