/*
 * Collects the signed properties of one signature into a SignaturePolicy, which getResult returns.
 * When SignedSignatureProperties starts, its Id is stored and four child workers are registered:
 * signing certificate, policy identifier, production place and signer role. When each of those
 * elements ends, the matching child's result goes through setResult, which routes it by runtime
 * type into the SignaturePolicy. SigningTime text is captured through a flag that is raised on the
 * start tag and cleared on the end tag.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.crypto.signature.model.policy.SignaturePolicy;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.CommitmentInfo;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyAttributes;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyResolver;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.RoleAttributes;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;
import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Trabajador para datos firmados de la firma actual.
 */
public class SignedSignaturePropertiesWorker extends StaxWorker {

	/**
	 * Logger para esta aplicación.
	 */
	private static final EsignaLogger logger = EsignaLogger
			.getLogger(SignedSignaturePropertiesWorker.class.getName());

	/**
	 * Objeto de resultado.
	 */
	private SignaturePolicy signedSignatureData;

	/**
	 * Información sobre el certificado.
	 */
	private CommitmentInfo certificateData;

	/**
	 * Se encuentra en la sección SigningTime.
	 */
	private boolean inSigningTime;

	/**
	 * The SignaturePolicy is built up front, so getResult returns an empty object rather than null
	 * when no matching element is seen. The properties and references arguments are not passed on;
	 * the base receives null for both.
	 */
	public SignedSignaturePropertiesWorker(String prefix, String localName, String name, String[][] properties,
			String[][] references, Map<String, String> parameters) {
		super(prefix, localName, name, null, null, parameters);
		this.certificateData = new CommitmentInfo();
		this.inSigningTime = false;
		this.signedSignatureData = new SignaturePolicy();
	}

	@Override
	protected final void onStartElement(XMLStreamReader parser)
			throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {
		super.onStartElement(parser);

		if (parser.getLocalName().equals("SignedSignatureProperties")) {
			// A null namespace makes getAttributeValue match the attribute by local name only. It
			// yields null when Id is absent, and that null becomes the description.
			this.signedSignatureData.setDescription(parser.getAttributeValue(null, "Id"));

			// Children are registered on every SignedSignatureProperties start, so a second such
			// element adds a second set, and the end-element loops then apply both. Any failure is
			// logged and rethrown unchanged.
			try {
				// Crear trabajadores hijos.
				SigningCertificateWorker signingCertificateWorker = new SigningCertificateWorker(this.prefix,
						"SigningCertificate", "SigningCertificate", null, null, this.options);
				this.workers.add(signingCertificateWorker);

				SignaturePolicyIdentifierWorker signaturePolicyIdentifierWorker = new SignaturePolicyIdentifierWorker(this.prefix,
						"SignaturePolicyIdentifier", "SignaturePolicyIdentifier", null, null, this.options);
				this.workers.add(signaturePolicyIdentifierWorker);

				SignerLocationWorker signerLocationWorker = new SignerLocationWorker(this.prefix, "SignatureProductionPlace",
						"SignatureProductionPlace", null, null, this.options);
				this.workers.add(signerLocationWorker);

				SignerRoleWorker signerRoleWorker = new SignerRoleWorker(this.prefix, "SignerRole", "SignerRole", null, null, this.options);
				this.workers.add(signerRoleWorker);
			} catch (Exception e) {
				SignedSignaturePropertiesWorker.logger
						.error("[SignedSignaturePropertiesWorker] Exception - addWorkers");
				throw e;
			}
		} else if (parser.getLocalName().equals("SigningCertificate")) {
			this.certificateData.commitmentType = parser.getAttributeValue(null, "URI");
		} else if (parser.getLocalName().equals("DigestMethod")) {
			this.certificateData.commitmentId = parser.getAttributeValue(null, "Algorithm");
		} else if (parser.getLocalName().equals("SigningTime")) {
			this.inSigningTime = true;
		}
	}

	@Override
	protected final void onCharacters(XMLStreamReader parser) {

		if (this.inSigningTime) {
			// Each characters event replaces the stored value, so if the parser splits the
			// SigningTime text over several events only the last piece remains. Text outside
			// SigningTime is ignored because the flag is false there.
			this.signedSignatureData.setIdentifier(parser.getText());
		}
	}

	@Override
	protected final void onEndElement(XMLStreamReader parser) {

		// Each branch scans the child list for a worker of the matching type and passes its result
		// to setResult. The cast throws ClassCastException if that child returns another type.
		// With two children of one type, both are applied in list order: the later one overwrites
		// the resolver, attributes or role data, while commitments are each added.
		if (parser.getLocalName().equals("SigningCertificate")) {
			// Buscando al trabajador indicado.
			for (int i = 0; i < this.workers.size(); i++) {
				if (this.workers.get(i) instanceof SigningCertificateWorker) {
					SignedSignaturePropertiesWorker.logger
							.debug("[SignedSignaturePropertiesWorker] SigningCertificateWorker encontrado.");
					this.setResult((CommitmentInfo) this.workers.get(i).getResult());
				}
			}
		} else if (parser.getLocalName().equals("SignatureProductionPlace")) {
			// Buscando al trabajador indicado.
			for (int i = 0; i < this.workers.size(); i++) {
				if (this.workers.get(i) instanceof SignerLocationWorker) {
					SignedSignaturePropertiesWorker.logger
							.debug("[SignedSignaturePropertiesWorker] SignatureProductionPlaceWorker encontrado.");
					this.setResult((PolicyAttributes) this.workers.get(i).getResult());
				}
			}
		} else if (parser.getLocalName().equals("SignaturePolicyIdentifier")) {
			// Buscando al trabajador indicado.
			for (int i = 0; i < this.workers.size(); i++) {
				if (this.workers.get(i) instanceof SignaturePolicyIdentifierWorker) {
					SignedSignaturePropertiesWorker.logger
							.debug("[SignedSignaturePropertiesWorker] SignaturePolicyIdentifierWorker encontrado.");
					this.setResult((PolicyResolver) this.workers.get(i).getResult());
				}
			}
		} else if (parser.getLocalName().equals("SignerRole")) {
			// Buscando al trabajador indicado.
			for (int i = 0; i < this.workers.size(); i++) {
				if (this.workers.get(i) instanceof SignerRoleWorker) {
					SignedSignaturePropertiesWorker.logger.debug("[SignedSignaturePropertiesWorker] SignerRoleWorker encontrado.");
					this.setResult((RoleAttributes) this.workers.get(i).getResult());
				}
			}
		} else if (parser.getLocalName().equals("SigningTime")) {
			// Clearing the flag on the end tag keeps later text, such as whitespace before the
			// next sibling, from overwriting the captured signing time.
			this.inSigningTime = false;
		}
	}

	@Override
	public final void setResult(Object data) {

		// The base is called first, then the data is routed by runtime type. Null, or any type
		// outside these four, matches no branch and only reaches the base. A CommitmentInfo is
		// added rather than set, so repeated signing certificates accumulate.
		super.setResult(data);

		if (data instanceof CommitmentInfo) {
			this.signedSignatureData.addCommitment((CommitmentInfo) data);
		} else if (data instanceof PolicyResolver) {
			this.signedSignatureData.setResolver((PolicyResolver) data);
		} else if (data instanceof PolicyAttributes) {
			this.signedSignatureData.setAttributes((PolicyAttributes) data);
		} else if (data instanceof RoleAttributes) {
			this.signedSignatureData.setRoleAttributes((RoleAttributes) data);
		}
	}

	@Override
	public final Object getResult() {
		// This is the same instance that the event handlers and setResult fill in, so it holds
		// only what has been parsed so far.
		return this.signedSignatureData;
	}
}
