package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SignaturePolicyIdDefinition;

import java.net.URI;

/**
 * Bean de la propiedad política de firma.
 */
public class SignaturePolicyIdentifierDefinition {

	private SignaturePolicyIdDefinition signaturePolicyId;

	private boolean signaturePolicyImplied = false;

	/**
	 * Starts as "policy_not_verified" and changes only through setPolicyValidationResult. resolve
	 * does not update it.
	 */
	private String policyValidationResult = "policy_not_verified";

	private URI signaturePolicyUri = null;

	private boolean resolved = false;

	private static final LogToolbox log = LogToolbox.createLogInstance(SignaturePolicyIdentifierDefinition.class.getName());

	public SignaturePolicyIdDefinition getSignaturePolicyId() {
		return signaturePolicyId;
	}

	public boolean getSignaturePolicyImplied() {
		return signaturePolicyImplied;
	}

	public void setSignaturePolicyId(SignaturePolicyIdDefinition policyIdElem) {
		this.signaturePolicyId = policyIdElem;
	}

	public void setSignaturePolicyImplied(boolean signaturePolicyImplied) {
		this.signaturePolicyImplied = signaturePolicyImplied;
	}

	/**
	 * Obtiene el resultado de la última validación.
	 *
	 * @return Resultado de la última validación.
	 */
	public String getPolicyValidationResult() {
		return policyValidationResult;
	}

	/**
	 * Establece el resultado de la última validación.
	 *
	 * @param policyValidationResult Resultado de la última validación.
	 */
	public void setPolicyValidationResult(String policyValidationResult) {
		this.policyValidationResult = policyValidationResult;
	}

	/**
	 * Establece la URI de la política de firma.
	 *
	 * @param uri URI de la política de firma.
	 */
	public void setSignaturePolicyURI(URI uri) {
		signaturePolicyUri = uri;
	}

	/**
	 * Recupera la URI de la política de firma.
	 *
	 * @return URI de la política de firma.
	 */
	public URI getSignaturePolicyURI() {
		return signaturePolicyUri;
	}

	/**
	 * Recupera el indicador de resolución de la política de firma.
	 *
	 * @return Valor del indicador.
	 */
	public boolean isResolve() {
		return resolved;
	}

	public void setResolve(boolean resolve) {
		resolved = resolve;
	}

	/**
	 * Resuelve la política de firma.
	 *
	 * @throws ESignFormatterException
	 */
	public void resolve() throws ESignFormatterException {
		// Requires signaturePolicyUri and signaturePolicyId to be set. A null URI or an
		// unresolvable URI raises ESignFormatterException before anything is fetched.
		byte[] fileData = null;

		try {
			if (signaturePolicyUri == null) {
				throw new ESignFormatterException("No se ha especificado URI de politica de firma.");
			}

			if (!UriToolbox.checkResolve(signaturePolicyUri)) {
				throw new ESignFormatterException("Error al resolver la uri de politica de firma.");
			}

			fileData = UriToolbox.resolveUri(signaturePolicyUri);

			// If the policy already names a hash, its algorithm is kept and only the digest value
			// is recomputed from the fetched bytes. Otherwise a SHA-1 DigestDefinition is built
			// from those bytes.
			if (signaturePolicyId.getSigPolicyHash() != null) {
				byte[] digest = CryptoUtils.digest(fileData, signaturePolicyId.getSigPolicyHash().getAlgorithm());
				// The digest is stored Base64-encoded, as XML digest values are.
				String digestB64 = Conversions.bytesToBase64(digest);

				signaturePolicyId.getSigPolicyHash().setDigestValue(digestB64);
			} else {
				signaturePolicyId.setSigPolicyHash(DigestDefinition.getInstance("SHA-1", fileData));
			}

			resolved = false;
		} catch (ESignFormatterException ex) {
			log.debug("[resolve] Error resolviendo politica de firma");
			throw ex;
		} catch (Exception ex) {
			throw new ESignFormatterException("[resolve] Error resolviendo politica de firma", ex);
		}
	}
}
