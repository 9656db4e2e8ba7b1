package com.valnomex.esigna.crypto.signature.model;

import com.valnomex.esigna.crypto.signature.model.policy.SignaturePolicy;
import com.valnomex.esigna.crypto.signature.model.policy.SignatureRules;

/**
 * Contiene toda la información de la firma que se refiere a su política.
 *
 */

public final class SignaturePolicyInfo {
	public String policyId;
	public SignaturePolicy policy;
	public SignatureRules rules;
	public String hashValue;
	public String hashAlgorithm;
		/**
		 * False until set; the other fields start null, so check them before use.
		 */
		public boolean verified;

}
