/*
 * Reads a SignedProperties element into a SignaturePolicyInfo: its Id, the results of two child
 * workers, a digest computed over the element and a referenced digest value, which verify
 * compares. The constructor registers the children. When a child's element closes, onEndElement
 * passes that child's result to setResult, which routes it by type. endObject stores the finished
 * digest as hashValue and setReferencedDigest stores the reference's value, so verify needs both
 * to have run first.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.Codec;
import com.valnomex.esigna.crypto.signature.model.SignaturePolicyInfo;
import com.valnomex.esigna.crypto.signature.model.policy.SignaturePolicy;
import com.valnomex.esigna.crypto.signature.model.policy.SignatureRules;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;


import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class SignedPropertiesWorker extends ObjectVerifier {

	/**
	 * Logger para esta aplicación.
	 */
	private static final EsignaLogger logger = EsignaLogger.getLogger(SignedPropertiesWorker.class.getName());

	/**
	 * Detalles de la firma, objeto de resultado.
	 */
	private SignaturePolicyInfo signaturePolicyInfo;

	public SignedPropertiesWorker(String id, String name, String tag, String[][] properties, String[][] references, boolean signed,
			Map parameters) {
		// The properties and signed arguments are not forwarded: null and true are passed instead.
		super(id, name, tag, null, references, true, parameters);
		this.references = references;
		this.signaturePolicyInfo = new SignaturePolicyInfo();
		this.objectOpen = true;

		try {
			// Crear trabajadores hijos.
			SignedSignaturePropertiesWorker signedSignaturePropertiesWorker = new SignedSignaturePropertiesWorker(this.prefix,
					"SignedSignatureProperties", "SignedSignatureProperties", null, null, this.options);
			this.workers.add(signedSignaturePropertiesWorker);

			SignedDataObjectPropertiesWorker signedDataObjectPropertiesWorker = new SignedDataObjectPropertiesWorker(this.prefix,
					"SignedDataObjectProperties", "SignedDataObjectProperties", null, null, this.options);
			this.workers.add(signedDataObjectPropertiesWorker);
		} catch (Exception e) {
			SignedPropertiesWorker.logger.error("[SignedPropertiesWorker] Exception - addWorkers");
			// The same exception is logged and rethrown unchanged.
			throw e;
		}
	}

	@Override
	protected final void onStartElement(XMLStreamReader parser)
			throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {

		// objectId is set before super runs, so ObjectVerifier sees the new value for this start
		// tag.
		if (parser.getLocalName().equals("SignedProperties")) {
			this.signaturePolicyInfo.policyId = parser.getAttributeValue(null, "Id");
			this.objectId = this.signaturePolicyInfo.policyId;
		} else {
			// Any other start tag clears objectId, so it is non-null only right after the
			// SignedProperties start or end tag.
			this.objectId = null;
		}

		super.onStartElement(parser);
	}

	@Override
	protected final void onEndElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException {

		if (parser.getLocalName().equals("SignedProperties")) {
			this.objectId = this.signaturePolicyInfo.policyId;
		} else if (parser.getLocalName().equals("SignedSignatureProperties")) {
			// Buscando al trabajador indicado.
			for (int i = 0; i < this.workers.size(); i++) {
				// setResult runs for every matching worker in the list; with one registered, it
				// runs once.
				if (this.workers.get(i) instanceof SignedSignaturePropertiesWorker) {
					SignedPropertiesWorker.logger.debug("[SignedPropertiesWorker] SignedSignaturePropertiesWorker encontrado.");
					this.setResult((SignaturePolicy) this.workers.get(i).getResult());
				}
			}
		} else if (parser.getLocalName().equals("SignedDataObjectProperties")) {
			// Buscando al trabajador indicado.
			for (int i = 0; i < this.workers.size(); i++) {
				if (this.workers.get(i) instanceof SignedDataObjectPropertiesWorker) {
					SignedPropertiesWorker.logger.debug("[SignedPropertiesWorker] SignedDataObjectPropertiesWorker encontrado.");
					this.setResult((SignatureRules) this.workers.get(i).getResult());
				}
			}
		}

		// The child results are copied before ObjectVerifier handles the end tag.
		super.onEndElement(parser);
	}

	@Override
	public final Object getResult() {
		return this.signaturePolicyInfo;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void setResult(Object data) {

		// The superclass sees every value first; here only a List, a SignaturePolicy or a
		// SignatureRules is kept, and other types change nothing.
		super.setResult(data);

		if (data instanceof List) {
			this.referenceDefinitions = (List<ReferenceDefinition>) data;
		} else if (data instanceof SignaturePolicy) {
			this.signaturePolicyInfo.policy = (SignaturePolicy) data;
		} else if (data instanceof SignatureRules) {
			this.signaturePolicyInfo.rules = (SignatureRules) data;
		}
	}

	@Override
	protected final void endObject(XMLStreamReader parser) {

		if (parser.getLocalName().equals("SignedProperties")) {
			// Only the SignedProperties end tag finalises the digest, encodes it with Codec as
			// hashValue and then drops the digest.
			this.signaturePolicyInfo.hashValue = new String(Codec.encode(this.digest.digest()));
			this.digest = null;
			this.active = false;
		}
	}

	@Override
	protected final void setReferencedDigest() {
		// The reference's digest value is stored in the hashAlgorithm field, which verify compares
		// with hashValue.
		this.signaturePolicyInfo.hashAlgorithm = this.digestSource.getDigestValue();
	}

	@Override
	public final boolean verify() {

		boolean result = true;

		// With a null objectId, for example a SignedProperties without an Id, no comparison is
		// made and true is returned. Otherwise hashValue must already be set by endObject.
		if (this.objectId != null) {
			// Compara el resumen calculado con el obtenido del proveedor.
			this.signaturePolicyInfo.verified = this.signaturePolicyInfo.hashValue.equals(this.signaturePolicyInfo.hashAlgorithm);
			result = this.signaturePolicyInfo.verified;
		}

		return result;
	}
}
