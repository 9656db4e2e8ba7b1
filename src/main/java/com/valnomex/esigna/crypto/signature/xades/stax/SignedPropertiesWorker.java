/*
 * Tracks a XAdES SignedProperties element inside a reference-resolving worker. It gathers the
 * signed signature properties and signed data-object properties, records the element's Id, and
 * compares the calculated digest held in properties with the digest copied from currentReference.
 * Two child workers are created in the constructor. When their elements end, their data is fetched
 * by type and filed into properties through addWorkerData. idAttribute is set on the
 * SignedProperties start, cleared on every other start and restored on the SignedProperties end,
 * and verify checks digests only while it is non-null.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.verification.xades.definitions.SignedPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.SignedDataObjectPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.SignedSignaturePropertiesDefinition;

import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * SignedPropertiesWorker proporciona los mecanismos para realizar el seguimiento de los elementos contenidos en las propiedades firmadas.
 */
public class SignedPropertiesWorker extends ResolverWorker {

	/**
	 * SignedProperties
	 */
	private SignedPropertiesDefinition properties;

	/**
	 * LOG
	 */
	private static final LogToolbox log = LogToolbox
			.createLogInstance(SignedPropertiesWorker.class.getName());

	public SignedPropertiesWorker(final String opcionalPrefix,
			final String filterElement, final String parentName,
			final String[][] xmlns,
			final String[][] namespaces, final boolean resolveReferences,
			final Map verificationProperties) throws Exception {
		super(opcionalPrefix, filterElement, parentName, xmlns, namespaces,
				resolveReferences, verificationProperties);
		// Replaces whatever xmlns the superclass stored with the namespaces argument.
		this.xmlns = namespaces;

		properties = new SignedPropertiesDefinition();
		deReference = true;

		// Children are created eagerly here, once per worker, rather than on a start element. A
		// failure is logged and rethrown out of the constructor.
		try {
			SignedSignaturePropertiesWorker signedSignaturePropertiesWorker = new SignedSignaturePropertiesWorker(
					prefix, "SignedSignatureProperties",
					"SignedSignatureProperties", null, null,
					verificationProperties);
			workerList.add(signedSignaturePropertiesWorker);

			SignedDataObjectPropertiesWorker signedDataObjectPropertiesWorker = new SignedDataObjectPropertiesWorker(
					prefix, "SignedDataObjectProperties",
					"SignedDataObjectProperties", null, null,
					verificationProperties);
			workerList.add(signedDataObjectPropertiesWorker);
		} catch (Exception ex) {
			log.error("[SignedPropertiesWorker] Exception - addWorkers");
			throw ex;
		}
	}

	@Override
	protected void startElementAction(final XMLStreamReader reader)
			throws Exception {
		// idAttribute is assigned before the inherited handler runs. During that call it therefore
		// holds the SignedProperties Id for that element and null for every other element.
		if (reader.getLocalName().equals("SignedProperties")) {
			properties.setId(reader.getAttributeValue(null, "Id"));
			this.idAttribute = properties.getId();
		} else {
			this.idAttribute = null;
		}
		super.startElementAction(reader);
	}

	@Override
	protected void endElementAction(final XMLStreamReader reader)
			throws Exception {
		if (reader.getLocalName().equals("SignedProperties")) {
			// Restores the Id cleared by nested starts, so verify sees it once the element has
			// closed. For example, SignedProperties with Id p1 followed by a SigningTime start
			// leaves idAttribute null until this end sets it back to p1.
			this.idAttribute = properties.getId();
		} else if (reader.getLocalName().equals("SignedSignatureProperties")) {
			for (int i = 0; i < workerList.size(); i++) {

				if (workerList.get(i) instanceof SignedSignaturePropertiesWorker) {
					log
							.debug("[SignedPropertiesWorker] SignedSignaturePropertiesWorker encontrado.");
					final SignedSignaturePropertiesDefinition signedSignatureProperties = (SignedSignaturePropertiesDefinition) ((SignedSignaturePropertiesWorker) workerList
							.get(i)).getWorkerData();

					this.addWorkerData(signedSignatureProperties);
				}
			}
		} else if (reader.getLocalName().equals("SignedDataObjectProperties")) {
			for (int i = 0; i < workerList.size(); i++) {

				if (workerList.get(i) instanceof SignedDataObjectPropertiesWorker) {
					log
							.debug("[SignedPropertiesWorker] SignedDataObjectPropertiesWorker encontrado.");
					final SignedDataObjectPropertiesDefinition signedDataObjectProperties = (SignedDataObjectPropertiesDefinition) ((SignedDataObjectPropertiesWorker) workerList
							.get(i)).getWorkerData();

					this.addWorkerData(signedDataObjectProperties);
				}
			}
		}
		// Inherited end handling runs after the child data has been filed.
		super.endElementAction(reader);
	}

	@Override
	public Object getWorkerData() {
		return properties;
	}

	@Override
	public void addWorkerData(final Object data) {
		super.addWorkerData(data);
		if (data instanceof List) {
			// A List here goes to the inherited references field, not into properties.
			references = (List) data;
		} else if (data instanceof SignedSignaturePropertiesDefinition) {
			properties
					.setSignedSignaturePropertiesDefinition((SignedSignaturePropertiesDefinition) data);
		} else if (data instanceof SignedDataObjectPropertiesDefinition) {
			properties
					.setSignedDataObjectPropertiesDefinition((SignedDataObjectPropertiesDefinition) data);
		}
	}

	@Override
	protected void setDigest(XMLStreamReader reader) {

		// Only the SignedProperties element yields a digest. digest() is called once on the
		// accumulated digester, after which the digester is released and resolveReferences is
		// cleared. Any other element name leaves all three untouched.
		if (reader.getLocalName().equals("SignedProperties")) {
			properties.setDigest(digester.digest());
			digester = null;
			resolveReferences = false;
		}
	}

	@Override
	protected void setReferenceDigest() {
		// Copies the digest value of currentReference into properties so verify can compare it
		// with the calculated digest.
		properties.setReferenceDigest(currentReference.getDigestValue());
	}

	@Override
	public boolean verify() {
		boolean verifyXADESSignature = true;

		// Without an Id there is nothing to check and the result stays true; this happens when no
		// SignedProperties was seen or another element has started since. Otherwise the comparison
		// result is also stored on properties.
		if (this.idAttribute != null) // Hay Firma XADES

		{
			properties.setVerify(properties.getCalculatedDigest().equals(
					properties.getReferenceDigest()));
			verifyXADESSignature = properties.isVerify();
		}

		return verifyXADESSignature;
	}

}
