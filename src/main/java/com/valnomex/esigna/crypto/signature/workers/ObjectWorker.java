package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.crypto.verify.XadesVerifier2;
import com.valnomex.esigna.api.util.Codec;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ObjectDefinition;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatterStax;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.model.SignatureModel;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * <p>
 * Procesa los elementos {@code Object} de la firma, calculando el hash de su
 * contenido, y delega el elemento {@code QualifyingProperties} en
 * {@link QualifyingPropertiesWorker}.
 * </p>
 * 
 * @see ObjectVerifier
 */

public class ObjectWorker extends ObjectVerifier {
	/**
	 * Holds one entry per Object element in document order. The last entry is the current one, and
	 * setContent, endObject, setReferencedDigest and verify all act on it. name holds Id and
	 * issuer holds Encoding. signingTime holds the computed digest, signature holds the referenced
	 * digest, and certificateInfo holds the SignatureModel.
	 */
	private List<ObjectDefinition> objects;
	private static final EsignaLogger LOG = EsignaLogger.getLogger2(ObjectWorker.class.getName());

	/** `True` si se ha encontrado el elemento ArchiveTimeStamp. */
	private boolean archiveTimeStampSeen = false;

	/**
	 * referencedNS is not forwarded; references keeps the referenceDefinitions array.
	 */
	public ObjectWorker(String localName, String type, String dirName, String[][] referencedNS, String[][] referenceDefinitions, boolean checkDigest, Map options) {
		super(localName, type, dirName, null, referenceDefinitions, checkDigest, options);
		this.references = referenceDefinitions;
		this.objects = new ArrayList<ObjectDefinition>();
	}

	/**
	 * Evento disparado al encontrar un elemento de apertura.
	 * <p>
	 * Si el nombre del elemento es {@code Object}, creamos un nuevo SignerInfo,
	 * en el que se almacenará los datos necesarios al procesar los elementos
	 * {@code Object}.
	 * <p>
	 * Si por el contrario el nombre del elemento es
	 * {@code QualifyingProperties}, pasamos la ejecución a
	 * {@link QualifyingPropertiesWorker} para que procese el elemento.
	 * 
	 */
	@Override
	protected final void onStartElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {
		if (parser.getLocalName().equals("Object")) {
			ObjectDefinition objectInfo = new ObjectDefinition();
			objectInfo.setId(parser.getAttributeValue(null, "Id"));
			parser.getAttributeValue(null, "MimeType");
			objectInfo.setEncoding(parser.getAttributeValue(null, "Encoding"));
			if (objectInfo.getEncoding() != null) {
				// Only the XMLDSig base64 encoding URI turns on base64 handling; any other
				// Encoding value leaves the flags as they were.
				if (objectInfo.getEncoding().equals("http://www.w3.org/2000/09/xmldsig#base64")) {
					base64 = true;
					// el objeto sigue a un ArchiveTimeStamp
					if (archiveTimeStampSeen) {
						// Set only if an ArchiveTimeStamp end tag, or UnsignedProperties with
						// entries, came before this Object.
						archiveBase64 = true;
					}
				}
			}
			objectOpen = true;
			objects.add(objectInfo);
			this.elementName = parser.getLocalName();
			// objectId is null when the Object has no Id attribute. That stops characters and end
			// tags from reaching the parent and skips the digest check in verify.
			objectId = objects.get(objects.size() - 1).getId();
			if (LOG.isDebugEnabled()) {
				LOG.debug("[ObjectWorker] Anadimos objeto nº : " + String.valueOf(objects.size() - 1) + ", con id : " + (objectId != null ? objectId : "[empty]."));
			}
			// The parent is called after objectOpen, elementName and objectId describe the new
			// Object.
			super.onStartElement(parser);
		} else if (parser.getLocalName().equals("QualifyingProperties")) {
			// Namespace declarations on QualifyingProperties are merged first so the XAdES prefix
			// lookup can see them.
			this.references = XmlStreamUtils.mergeNamespaces(references, XmlStreamUtils.getNamespaceDeclarationsFromReader(parser));
			try {
				QualifyingPropertiesWorker qualifyingPropertiesWorker = new QualifyingPropertiesWorker(XadesFormatterStax.getXadesPrefix(this.references), "QualifyingProperties", "QualifyingProperties", null, this.references, false, options);
				workers.add(qualifyingPropertiesWorker);
			} catch (Exception e) {
				LOG.error("[ObjectWorker] - addWorkers");
				throw e;
			}
			// Relies on the new QualifyingPropertiesWorker being the first entry in workers.
			workers.get(0).setContent(referenceDefinitions);
			// This attaches the SignatureModel to the last Object entry, so an Object start must
			// already have been seen.
			setContent((SignatureModel) workers.get(0).getResult());
			super.onStartElement(parser);
		}
	}

	/**
	 * Método llamado al descubrir caracteres.
	 * <p>
	 * Si se está procesando un objeto, delegamos la ejecución en la clase
	 * padre.
	 */
	@Override
	protected final void onCharacters(XMLStreamReader parser) throws CertificateRetrievalException, IOException, XMLStreamException {
		if (objectId != null) {
			super.onCharacters(parser);
		}
	}

	/**
	 * Método disparado al encontrar un elemento de cierre.
	 * <p>
	 * Si se está procesando un objeto, delegamos la ejecución en la clase
	 * padre. Además, se registra si el elemento es {@code ArchiveTimeStamp}.
	 */
	@Override
	protected final void onEndElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException {
		if (objectId != null) {
			super.onEndElement(parser);
		}
		// This is recorded even without an objectId, so a later base64 Object can be marked
		// archiveBase64.
		if (parser.getLocalName().equals("ArchiveTimeStamp")) {
			archiveTimeStampSeen = true;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void setContent(Object objects1) {
		super.setContent(objects1);
		if (objects1 instanceof List<?>) {
			referenceDefinitions = (List<ReferenceDefinition>) objects1;
		} else if (objects1 instanceof SignatureModel) {
			SignatureModel objects = (SignatureModel) objects1;
			// A details entry list with at least one item counts as having seen an
			// ArchiveTimeStamp.
			if (objects.details != null && objects.details.entry != null && objects.details.entry.countBlocks() > 0) {
				// esta UnsignedProperties trae un ArchiveTimeStamp
				archiveTimeStampSeen = true;
			}
			this.objects.get(this.objects.size() - 1).setSignatureModel(objects);
		}
	}

	@Override
	public final Object getResult() {
		return objects;
	}

	@Override
	protected final void endObject(XMLStreamReader parser) throws IOException {
		try {
			if (parser.getLocalName().equals("Object")) {
				if (base64) {
					// With base64 set, encodedStream must exist; decodedStream is closed only when
					// present. Both are closed before the digest is read.
					encodedStream.close();
				} else if (decodedStream != null) {
					decodedStream.close();
				}
				// The computed digest is stored Codec-encoded and then cleared, so the next Object
				// starts without it.
				objects.get(objects.size() - 1).setDigest(digest.digest());
				digest = null;
			}
		} catch (Exception e) {
			LOG.error("[ObjectWorker] - setDigest");
			throw e;
		}
	}

	@Override
	protected final void setReferencedDigest() {
		// The referenced digest is kept apart from the computed one so verify can compare them.
		objects.get(objects.size() - 1).setReferenceDigest(digestSource.getDigestValue());
	}

	@Override
	public final boolean verify() {
		// When neither branch applies, the result stays true.
		boolean verified = true;

		// The digest is compared only when checkDigest is on and the current Object has an Id.
		// Both values are compared as strings, so they must share one encoding.
		if (active && (objectId != null)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("[ObjectWorker] [verify] " + objectId + " Calculado: " + objects.get(objects.size() - 1).getCalculatedDigest() + "\tReferenciado en XAdES: " + objects.get(objects.size() - 1).getReferenceDigest());
			}
			verified = objects.get(objects.size() - 1).getCalculatedDigest().equals(objects.get(objects.size() - 1).getReferenceDigest());
		}
		else if (objects.get(objects.size() - 1).getSignatureModel() != null) {
			verified = objects.get(objects.size() - 1).getSignatureModel().policyInfo.verified;
			// For example, policyId "pol1" gives "#pol1", which is matched against getType() of
			// each reference definition.
			String policyFile = "#" + objects.get(objects.size() - 1).getSignatureModel().policyInfo.policyId;
			// With forceDeleteSignedProperties set, each file at the getXpath path of a matching
			// reference is deleted after a successful check.
			if (verified && XadesVerifier2.forceDeleteSignedProperties) {
				if (policyFile != null)
					for (ReferenceDefinition referenceDefinition : this.referenceDefinitions) {
						if (referenceDefinition.getType() != null && referenceDefinition.getType().equals(policyFile)) {
							File file = new File(referenceDefinition.getReferencedURItmpPath());
							if (file.exists()) {
								file.delete();
							}
						}
					}
			} else if (!verified) {
				File file = null;
				for (ReferenceDefinition referenceDefinition : referenceDefinitions) {
					if (referenceDefinition.getType() != null && referenceDefinition.getType().equals(policyFile)) {
						file = new File(referenceDefinition.getReferencedURItmpPath());
						break;
					}
				}
				LOG.error("Referencia " + policyFile + " no verificada correctamente en ruta : " + (file != null ? file.getAbsolutePath() : "[empty]."));
			}
			// checked is set only on the policy path.
			checked = true;
		}
		return verified;
	}
}
