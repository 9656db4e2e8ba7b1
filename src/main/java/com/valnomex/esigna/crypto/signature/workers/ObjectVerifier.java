package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.transform.TransformWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.transform.TransformWorkerFactory;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.rmi.server.UID;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.codec.binary.Base64OutputStream;

/**
 * Verifica el resumen de un elemento referenciado desde SignedInfo. Al abrirse el elemento cuyo Id
 * (objectId) nombra una referencia, aplica al contenido las transformaciones de la referencia (o
 * C14N con comentarios si no las tiene o no terminan en C14N) y lo resume con su algoritmo. Un
 * contenido en base64 se vuelca decodificado a un temporal, cuya ruta queda en la referencia.
 * Las subclases guardan el resumen referenciado (setReferencedDigest), el calculado al cerrarse el
 * elemento (endObject) y los comparan (verify).
 */
public abstract class ObjectVerifier extends StaxWorker {

	private static final EsignaLogger LOG = EsignaLogger.getLogger2(ObjectVerifier.class.getName());

	/** Referencias de SignedInfo. */
	protected List<ReferenceDefinition> referenceDefinitions;

	/** Referencia que apunta al elemento en curso. */
	protected ReferenceDefinition digestSource;

	/** Resumen del contenido del elemento en curso; null cuando no hay ninguno abierto. */
	protected MessageDigest digest;

	/** Transformaciones del elemento en curso. */
	protected TransformWorker cachedReference;

	/** Id del elemento a resolver. */
	protected String objectId;

	/** El elemento tiene una referencia y se esta resumiendo. */
	protected boolean signedChild = false;

	/** El contenido esta codificado en base64. */
	protected boolean base64 = false;

	/** Ademas del decodificado se guarda el contenido original. */
	protected boolean archiveBase64 = false;

	/** El contenido se vuelca a un temporal. */
	protected boolean objectOpen = false;

	/** Contenido en base64, decodificado hacia el temporal. */
	protected OutputStream encodedStream;

	/** Contenido tal cual, hacia el temporal. */
	protected OutputStream decodedStream;

	/** La verificacion se ha hecho por la politica de las propiedades firmadas. */
	protected boolean checked = false;

	/** Directorio de los temporales (opcion tmprefencespath). */
	private String tmpDirectory;

	/** Borrar los temporales al terminar (opcion deleteverifiedreferences). */
	private boolean deleteTemporaries = true;

	@SuppressWarnings("rawtypes")
	public ObjectVerifier(String prefix, String elementName, String endElementName, String[][] attributeMatches, String[][] namespaces,
			boolean resolveReferences, Map options) {
		super(prefix, elementName, endElementName, attributeMatches, namespaces, options);
		this.references = namespaces;
		this.active = resolveReferences;
		if (options != null) {
			if (options.get("tmprefencespath") != null) {
				tmpDirectory = (String) options.get("tmprefencespath");
			}
			if (options.get("deleteverifiedreferences") != null) {
				deleteTemporaries = (Boolean) options.get("deleteverifiedreferences");
			}
		}
	}

	@Override
	protected void onStartElement(XMLStreamReader reader)
			throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {
		super.onStartElement(reader);
		try {
			if (active && digest == null && objectId != null && referenceDefinitions != null
					&& objectId.equals(reader.getAttributeValue(null, "Id"))) {
				resolve(reader);
			}
			if (digest != null) {
				update(cachedReference.getOutputType(), reader, false);
			}
		} catch (IOException | NoSuchAlgorithmException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptoException("[ObjectVerifier] Error resolviendo la referencia " + objectId, e);
		}
	}

	@Override
	protected void onCharacters(XMLStreamReader reader) throws CertificateRetrievalException, IOException, XMLStreamException {
		super.onCharacters(reader);
		if (digest != null && reader.hasText()) {
			try {
				update(cachedReference.getFinalOutputType(), reader, true);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new XMLStreamException("[ObjectVerifier] Error transformando " + objectId, e);
			}
		}
	}

	@Override
	protected void onEndElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException {
		super.onEndElement(reader);
		if (digest != null) {
			try {
				update(cachedReference.getOutputType(), reader, false);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new CryptoException("[ObjectVerifier] Error transformando " + objectId, e);
			}
			endObject(reader);
		}
	}

	/**
	 * Busca la referencia cuya URI (que ReferenceWorker guarda como tipo) es "#" + objectId; sin ella
	 * el elemento no esta firmado.
	 */
	private void resolve(XMLStreamReader reader) throws Exception {
		digestSource = null;
		for (ReferenceDefinition reference : referenceDefinitions) {
			if (reference.getType() != null && objectId.equals(reference.getType().replaceFirst("#", ""))) {
				digestSource = reference;
				break;
			}
		}
		if (digestSource == null) {
			LOG.info("[ObjectVerifier] El nodo con Id " + objectId + " no tiene referencia asociada, no esta firmado.");
			active = false;
			objectId = null;
			cachedReference = null;
			signedChild = false;
			return;
		}
		digest = MessageDigest.getInstance(XMLDSigUtils.getDigestID(digestSource.getDigestMethod().getAlgorithm()));
		if (base64) {
			File tmp = temporaryFile("");
			encodedStream = new Base64OutputStream(new FileOutputStream(tmp), false);
			digestSource.setIsDecoded(true);
			if (archiveBase64) {
				File original = temporaryFile("orig_");
				decodedStream = new FileOutputStream(original);
				digestSource.setOriginalreferencedURItmpPath(original.getPath());
			}
			digestSource.setReferencedURItmpPath(tmp.getPath());
		} else if (objectOpen) {
			File tmp = temporaryFile("");
			decodedStream = new FileOutputStream(tmp);
			digestSource.setReferencedURItmpPath(tmp.getPath());
		}
		setReferencedDigest();
		signedChild = true;

		String[][] attributes = XmlStreamUtils.getNodeAttributes(reader);
		boolean canonicalized = false;
		for (int i = 0; i < digestSource.getTransformsSize(); i++) {
			TransformsDefinition definition = digestSource.getTransform(i);
			TransformWorker transform = TransformWorkerFactory.getTransformWorker(reader.getPrefix(), reader.getLocalName(), attributes,
					references, definition);
			if (cachedReference == null) {
				cachedReference = transform;
			} else {
				cachedReference.addSubTransform(transform);
			}
			if (TransformWorker.OUTPUT_TYPE_NODESET.equals(definition.getOutputType())) {
				canonicalized = TransformWorkerFactory.isC14NTransform(definition.getAlgorithm());
			} else {
				canonicalized = true;
				if (TransformWorkerFactory.TRANSFORM_BASE64.equals(definition.getAlgorithm())) {
					base64 = false;
					if (encodedStream != null) {
						encodedStream.close();
					}
					encodedStream = null;
					if (decodedStream != null) {
						decodedStream.close();
					}
					decodedStream = new FileOutputStream(digestSource.getReferencedURItmpPath());
				}
			}
		}
		if (!canonicalized) {
			TransformsDefinition c14n = new TransformsDefinition();
			c14n.setAlgorithm(TransformWorkerFactory.TRANSFORM_C14N_WITH_COMMENTS);
			TransformWorker transform = TransformWorkerFactory.getTransformWorker(reader.getPrefix(), reader.getLocalName(), attributes,
					references, c14n);
			if (cachedReference == null) {
				cachedReference = transform;
			} else {
				cachedReference.addSubTransform(transform);
			}
		}
	}

	/**
	 * Pasa el evento por las transformaciones y lleva el resultado al resumen y al temporal.
	 */
	private void update(String outputType, XMLStreamReader reader, boolean text) throws Exception {
		byte[] data;
		if (TransformWorker.OUTPUT_TYPE_NODESET.equals(outputType)) {
			String s = cachedReference.transformToString(reader);
			data = s == null ? null : s.getBytes("UTF-8");
		} else if (TransformWorker.OUTPUT_TYPE_OCTET.equals(outputType)) {
			data = cachedReference.transformToBytes(reader);
		} else {
			throw new CryptoException("[ObjectVerifier] Tipo de salida de la transformacion no definido.");
		}
		if (data == null) {
			return;
		}
		digest.update(data);
		if (text && base64) {
			encodedStream.write(data);
			if (archiveBase64) {
				decodedStream.write(data);
			}
		} else if (decodedStream != null) {
			decodedStream.write(data);
		}
	}

	private File temporaryFile(String prefix) {
		String directory = tmpDirectory;
		if (directory == null || directory.equals("")) {
			directory = PropertiesManager.getProperty("crypto", "configurable_tmp_path");
		}
		if (directory == null || directory.equals("")) {
			directory = System.getProperty("java.io.tmpdir");
		}
		File file = new File(directory, prefix + new UID().toString().replaceAll(":", "") + System.currentTimeMillis() + ".tmp");
		if (deleteTemporaries || !prefix.equals("")) {
			file.deleteOnExit();
		}
		return file;
	}


	/** Guarda el resumen que la referencia declara. */
	protected abstract void setReferencedDigest();

	/** Guarda el resumen calculado al cerrarse el elemento resuelto. */
	protected abstract void endObject(XMLStreamReader parser) throws IOException;

	/** Compara el resumen calculado con el referenciado. */
	public abstract boolean verify();

	/** Id del elemento resuelto. */
	public final String getReferenceUri() {
		return objectId;
	}

	/** El elemento tenia una referencia y se ha resumido. */
	public final boolean hasSignedChild() {
		return signedChild;
	}
}
