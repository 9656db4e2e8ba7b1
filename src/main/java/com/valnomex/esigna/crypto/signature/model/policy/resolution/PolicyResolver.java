package com.valnomex.esigna.crypto.signature.model.policy.resolution;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.UriResolver;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.model.content.SignedContent;
import com.valnomex.esigna.crypto.signed.model.SignedDocument;

import java.net.URI;

public class PolicyResolver {

	/**
	 * Logger.
	 */
	private static final EsignaLogger logger = EsignaLogger.getLogger2(PolicyResolver.class.getName());

	/**
	 * Algoritmo de resumen aplicado al fichero de política de firma.
	 */
	private SignedDocument hash;

	/**
	 * Si la política es resuelta o no.
	 */
	private boolean resolved;

	/**
	 * Estado de todo el proceso de verificación.
	 */
	private String status;

	/**
	 * Ubicación de la política de firma.
	 */
	private URI uri;

	/**
	 * Indica si la resolución de esta política ha fallado.
	 */
	private boolean failed = false;

	/**
	 * Construye una nueva instancia de esta clase.
	 */
	public PolicyResolver() {
		// A new resolver is unresolved and not failed, and has no URI; status starts as
		// "policy_not_verified".
		this.resolved = false;
		this.status = "policy_not_verified";
		this.uri = null;
		this.failed = false;
	}

	/**
	 * Información de resumen y algoritmo utilizado para la firma digital del documento de la política.
	 *
	 * @return El resumen.
	 */
	public final SignedDocument getHash() {
		return this.hash;
	}

	/**
	 * Verifica si la política de firma ha sido resuelta o no.
	 *
	 * @return <b>true</b> si la política ha sido resuelta, <b>false</b> en caso contrario.
	 */
	public final boolean isResolved() {
		return this.resolved;
	}

	/**
	 * Establecer el resumen del fichero de política de firma.
	 *
	 * @param hash El resumen.
	 */
	public final void setHash(SignedDocument hash) {
		this.hash = hash;
	}

	/**
	 * Establecer si la política de firma ha sido resuelta o no.
	 *
	 * @param resolved <b>true</b> o bien <b>false</b>.
	 */
	public final void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	/**
	 * Obtener el estado de la verificación de la firma.
	 *
	 * @return El status.
	 */
	public final String getStatus() {
		return this.status;
	}

	/**
	 * Establecer el estado de verificación.
	 *
	 * @param value El estado.
	 */
	public final void setStatus(String value) {
		this.status = value;
	}

	/**
	 * Establecer la uri del fichero de política de firma.
	 *
	 * @param uri La uri.
	 */
	public final void setUri(URI uri) {
		this.uri = uri;
	}

	/**
	 * Obtiene la uri del fichero de política de firma.
	 *
	 * @return La uri.
	 */
	public final URI getUri() {
		return this.uri;
	}

	/**
	 * Verifica si la instancia de este resolutor ha fallado.
	 *
	 * @return <b>true</b> si ha fallado, <b>false</b> en caso contrario.
	 */
	public final boolean isFailed() {
		return this.failed;
	}

	/**
	 * Establecer el estado de fallo.
	 *
	 * @param f <b>true</b> si ha fallado, <b>false</b> en caso contrario.
	 */
	public final void setFailed(boolean f) {
		this.failed = f;
	}

	/**
	 * Resolver el fichero de política.
	 *
	 * @throws EsignFormatterException error en la resolución.
	 */
	public final void resolve() throws EsignFormatterException {
		byte[] content = null;
		String digest = null;

		// hash must be set before calling. A null hash raises NullPointerException, which the last
		// catch wraps in EsignFormatterException.
		try {
			// Without a URI, or with one UriResolver cannot handle, this throws
			// EsignFormatterException. The first catch logs it at debug level and rethrows it
			// unchanged.
			if (this.uri != null) {
				if (UriResolver.canResolve(this.uri)) {
					//---
					content = UriResolver.resolveBytes(this.uri);

					//calculamos el digest de ese contenido
					if (hash.getCertificate() != null) {
						//si trae un algoritmo, digestificamos con el mismo algoritmo
						digest = BinaryUtil.encodeBase64Text(
								CryptoUtils.computeDigest(content, hash.getCertificate().getContent()));
						// Overwrites the existing digest with one computed from the fetched bytes,
						// using the algorithm name already stored.
						hash.getCertificate().setDigest(digest);

					} else {
						//digestificamos SHA-1 y obtenemos el digest
						hash.setCertificate(SignedContent.parse("SHA-1", content));
					}

					// Both branches end here. With no stored algorithm, SHA-1 is used: 20 digest
					// bytes become 28 Base64 characters. Only success changes failed, and resolve
					// never changes resolved or status.
					this.failed = false;

					return;
				}
				
				throw new EsignFormatterException("Error al resolver la uri de política de firma.");
				
			}
			
			throw new EsignFormatterException("No se ha especificado URI de política de firma.");
			
		} catch (EsignFormatterException formatterError) {
			logger.debug("[resolve] Error resolviendo politica de firma");
			throw formatterError;
		} catch (Exception error) {
			// Any other exception from fetching or hashing is wrapped, so callers only see
			// EsignFormatterException.
			throw new EsignFormatterException("[resolve] Error resolviendo politica de firma", error);
		}
	}

}
