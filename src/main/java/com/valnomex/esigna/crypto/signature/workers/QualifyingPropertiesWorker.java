package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.model.SignatureDetails;
import com.valnomex.esigna.crypto.signature.model.SignatureModel;
import com.valnomex.esigna.crypto.signature.model.SignaturePolicyInfo;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * <p>
 * <b>QualifyingProperties</b>:<br>
 * 
 * Procesa el elemento {@code QualifyingProperties}, delegando en
 * {@link SignedPropertiesWorker} y {@link UnsignedPropertiesWorker}.
 * </p>
 * 
 * @see ObjectVerifier
 */
public class QualifyingPropertiesWorker extends ObjectVerifier {
	/**
	 * Gathers policyInfo from SignedProperties and details from UnsignedProperties; getResult
	 * returns it.
	 */
	private SignatureModel qualifyingProperties;
	private static final EsignaLogger LOG = EsignaLogger.getLogger2(QualifyingPropertiesWorker.class.getName());

	public QualifyingPropertiesWorker(String localName, String type, String dirName, String[][] ds, String[][] references, boolean checkDigest, Map options) {
		// ds is not forwarded, and the parent always receives false for checkDigest, whatever the
		// caller passed.
		super(localName, type, dirName, null, references, false, options);
		this.references = references;
		qualifyingProperties = new SignatureModel();
	}

	/**
	 * Evento disparado al encontrar un elemento de apertura.
	 * <p>
	 * Si el nombre del elemento es {@code QualifyingProperties}, delegue la
	 * ejecución en elementos {@code SignedProperties} y
	 * {@code UnsignedProperties}, tipados en las clases
	 * {@link SignedPropertiesWorker} y {@link UnsignedPropertiesWorker}
	 * respectivamente, suministrando los parámetro necesarios y que estos, la
	 * información requerida para la verificación.
	 * <p>
	 * Si por el contrario el nombre del elemento es {@code SignedProperties},
	 * remitimos al padre su ejecución.
	 */
	@Override
	protected final void onStartElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {
		if (parser.getLocalName().equals("QualifyingProperties")) {
			// The SignedProperties worker must be added first, because the SignedProperties branch
			// reaches it as workers.get(0).
			SignedPropertiesWorker signedPropertiesWorker = new SignedPropertiesWorker(prefix, "SignedProperties", "SignedProperties", null, references, true, options);
			workers.add(signedPropertiesWorker);
			UnsignedPropertiesWorker unsignedPropertiesWorker = new UnsignedPropertiesWorker(prefix, "UnsignedProperties", "UnsignedProperties", null, references, options);
			workers.add(unsignedPropertiesWorker);
			parser.getAttributeValue(null, "Id");
			parser.getAttributeValue(null, "Target");
			// rawValues receives the same namespace array given to both child workers.
			qualifyingProperties.rawValues = references;
		} else if (parser.getLocalName().equals("SignedProperties")) {
			// Reference definitions are handed to the SignedProperties worker before the parent
			// processes the start tag.
			workers.get(0).setResult(referenceDefinitions);
			super.onStartElement(parser);
		}
	}

	/**
	 * M&eacute;todo disparado al encontrar un elemento de cierre.
	 * <p>
	 * Si el elemento es de tipo {@code SignedProperties}, obtenemos los datos
	 * de las propiedades firmadas y los verificamos.
	 * <p>
	 * En caso contrario, si el elemento es de tipo {@code UnsignedProperties},
	 * obtenemos los datos asociados a este tipo de elemento.
	 */
	@Override
	protected final void onEndElement(XMLStreamReader parser) {
		if (parser.getLocalName().equals("SignedProperties")) {
			for (int i = 0; i < workers.size(); ++i) {
				if (workers.get(i) instanceof SignedPropertiesWorker) {
					LOG.debug("[QualifyingPropertiesWorker] SignedPropertiesWorker encontrado.");
					// policyInfo is stored before the child's verify runs.
					setContent((SignaturePolicyInfo) workers.get(i).getResult());
					((ObjectVerifier) workers.get(i)).verify();
				}
			}
		} else if (parser.getLocalName().equals("UnsignedProperties")) {
			for (int i = 0; i < workers.size(); ++i) {
				if (workers.get(i) instanceof UnsignedPropertiesWorker) {
					LOG.debug("[QualifyingPropertiesWorker] UnsignedPropertiesWorker encontrado.");
					setContent((SignatureDetails) workers.get(i).getResult());
				}
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void setContent(Object qualifier) {
		super.setContent(qualifier);
		// Each type goes to its own slot; any other type only reaches super.setContent.
		if (qualifier instanceof SignaturePolicyInfo) {
			qualifyingProperties.policyInfo = (SignaturePolicyInfo) qualifier;
		} else if (qualifier instanceof SignatureDetails) {
			qualifyingProperties.details = (SignatureDetails) qualifier;
		} else if (qualifier instanceof List<?>) {
			referenceDefinitions = (List<ReferenceDefinition>) qualifier;
		}
	}

	@Override
	public final Object getResult() {
		return qualifyingProperties;
	}

	/**
	 * No digest is computed or compared at this level; ObjectWorker handles that for the enclosing
	 * Object.
	 */
	@Override
	protected final void setReferencedDigest() {
		// NOP
	}

	@Override
	protected final void endObject(XMLStreamReader parser) {
		// NOP
	}

	@Override
	public final boolean verify() {
		return qualifyingProperties.policyInfo.hashValue.equals(qualifyingProperties.policyInfo.hashAlgorithm);
	}
}
