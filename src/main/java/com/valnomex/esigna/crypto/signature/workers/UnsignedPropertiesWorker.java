/*
 * Gathers the unsigned properties of a signature into a SignatureDetails. At the
 * UnsignedProperties start it registers one child for UnsignedSignatureProperties. When that
 * element ends, it stores the child's SignatureEnvelope result as the details' entry. setResult
 * offers a second path into the same entry for values delivered as a SignatureEnvelope.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.model.SignatureDetails;
import com.valnomex.esigna.crypto.document.structure.Reserved;
import com.valnomex.esigna.crypto.document.structure.SignatureEnvelope;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Trabajador para las propiedades no firmadas.
 */
public class UnsignedPropertiesWorker extends StaxWorker {

	/**
	 * Logger para esta aplicación.
	 */
	private static final EsignaLogger logger = EsignaLogger.getLogger(UnsignedPropertiesWorker.class.getName());

	/**
	 * Detalles de la firma, objeto de resultado.
	 */
	private SignatureDetails signatureDetails;

	public UnsignedPropertiesWorker(String id, String name, String tag, String[][] properties, String[][] references,
			Map<String, String> parameters) {
		// Unlike the other workers here, this one passes references to the base and also assigns
		// them to the inherited field; properties are still dropped.
		super(id, name, tag, null, references, parameters);
		this.references = references;
		this.signatureDetails = new SignatureDetails();
	}

	@Override
	protected final void onStartElement(XMLStreamReader parser)
			throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {
		super.onStartElement(parser);

		if (parser.getLocalName().equals("UnsignedProperties")) {
			// El atributo Id se lee pero no se guarda.
			parser.getAttributeValue(null, "Id");

			// Each UnsignedProperties start adds another child. A creation failure is logged and
			// then rethrown unchanged.
			try {
				// Crear trabajadores hijos.
				UnsignedSignaturePropertiesWorker unsignedSignaturePropertiesWorker = new UnsignedSignaturePropertiesWorker(this.prefix,
						"UnsignedSignatureProperties", "UnsignedSignatureProperties", null, null, this.options);
				this.workers.add(unsignedSignaturePropertiesWorker);
			} catch (Exception e) {
				UnsignedPropertiesWorker.logger.error("[UnsignedPropertiesWorker] Exception - addWorkers");
				throw e;
			}
		}
	}

	@Override
	protected final void onEndElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException {
		super.onEndElement(parser);

		if (parser.getLocalName().equals("UnsignedSignatureProperties")) {
			// Buscando al trabajador indicado.
			for (int i = 0; i < this.workers.size(); i++) {
				if (this.workers.get(i) instanceof UnsignedSignaturePropertiesWorker) {
					UnsignedPropertiesWorker.logger.debug("[UnsignedPropertiesWorker] UnsignedSignaturePropertiesWorker encontrado.");
					// The entry is written directly rather than through setResult, so the base
					// setResult is not called on this path. With several children the last in the
					// list wins, and a result of any other type fails the cast.
					this.signatureDetails.entry = (SignatureEnvelope) this.workers.get(i).getResult();
				}
			}
		}
	}

	@Override
	public final void setResult(Object data) {
		super.setResult(data);

		// Null matches neither branch and leaves the entry unchanged after the base call.
		if (data instanceof SignatureEnvelope) {
			this.signatureDetails.entry = (SignatureEnvelope) data;
		} else if (data instanceof Reserved) {
			// Este tipo de dato no se guarda.
		}
	}

	@Override
	public final Object getResult() {
		return this.signatureDetails;
	}
}
