/*
 * Reads XML signatures from a StAX event stream and verifies them as each element closes,
 * including counter-signatures nested inside them. Each Signature start appends a
 * SignatureDefinition and registers child workers for SignedInfo, SignatureValue, KeyInfo and
 * Object. The matching end events pull each child's result into a definition through
 * addWorkerData, then check digests and the signature value. SignedInfo and SignatureValue must
 * close before KeyInfo, because the main signature check runs when KeyInfo closes. If that check
 * does not succeed, the Signature end retries through the XAdES SigningCertificate entries.
 * Namespace prefixes and URIs sit in static fields that every instance shares and overwrites.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.crypto.exceptions.EVerifyStaxException;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Base64Util;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatterStax;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorkerInt;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.KeyInfoDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ObjectDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureValueDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignedInfoDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.QualifyingPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SigningCertificateDefinition;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;
import javax.xml.stream.XMLStreamReader;

/**
 * One instance keeps state for a whole stream: the definition list grows with every Signature
 * start and is not cleared here, so it holds every signature met, in document order.
 */
public class SignatureWorker extends StaxWorker {

	/**
	 * Prefijos de las clases xades y xmldsig
	 */

	public static String URI_XADES = "http://uri.etsi.org/01903/v1.2.2#";
	/**
	 * These namespace values are static and mutable, so every SignatureWorker instance reads and
	 * writes the same values; the instance setters below overwrite them whenever a Signature or
	 * QualifyingProperties element is parsed.
	 */
	public static String PREFIX_XADES = "etsi";

	/**
	 * Static like the XAdES pair: a value written while one document is parsed is seen by any
	 * other instance parsing at the same time.
	 */
	public static String URI_XMLDSIG = "http://www.w3.org/2000/09/xmldsig#";
	/**
	 * Used as the element prefix for every child worker built at a Signature start, so it must
	 * already hold the prefix of the element being opened.
	 */
	public static String PREFIX_XMLDSIG = "ds";

	/**
	 * Lista de worker Data a extraer(SignedInfoDefinition, SignatureValueDefinition, KeyInfoDefinition, List ObjectDefinition)
	 */
	private List<SignatureDefinition> signatureDefinitions;

	/**
	 * En caso de ser necesario y si se desea, el llamante podra introducir una baseUri para realizar el proceso de resolución de las referencias encontradas.
	 */
	private String baseUri;

	/**
	 * References of the signature being checked whose URI does not start with '#'; it is cleared
	 * at each KeyInfo end and refilled by checkDetachedReferences before resolveDetachedReferences
	 * reads it.
	 */
	private List<ReferenceDefinition> detachedReferences = null;

	/**
	 * boolean que indica que se ha encontrado al menos una referenci de tipo detached
	 */
	private boolean containsDetachedReferences = false;

	/**
	 * Array de bytes que contiene los datos cnonicalizados del SignedInfo
	 */
	private byte[] signedInfoCanonicalized = null;

	/**
	 * Reset at every Signature start and set when SignatureValue has been verified with a KeyInfo
	 * certificate; while it is false at the Signature end, the SigningCertificate path runs.
	 */
	private boolean certificateVerified = false;

	private static final LogToolbox logger = LogToolbox.createLogInstance(SignatureWorker.class.getName());

	/**
	 * True between a CounterSignature start and its end; it is a single flag, so the first
	 * CounterSignature end clears it even if an outer counter-signature is still open.
	 */
	private boolean processCounterSignature = false;

	/**
	 * Keyed by the SignatureValue Id, so that a later counter-signature reference of the form
	 * "#id" can digest the canonicalized SignatureValue bytes of an earlier signature.
	 */
	private Map<String, SignatureValueDefinition> signatureValues = null;

	/**
	 * Counts Signature starts, nested ones included; after the increment, signatureCount - 1 is
	 * the index of the definition just appended, e.g. the second Signature gives index 1.
	 */
	private int signatureCount = 0;

	/**
	 * Copied from an ObjectWorker at the Object end so that addWorkerData stores the object list
	 * in the definition that worker was created for, not simply the last one.
	 */
	private int signatureIndex;

	/**
	 * Maps a reference id (without '#') to its expected Base64 digest value; only the second
	 * constructor sets it, and while it is null no reference counts as internally detached.
	 */
	private Map<String, String> internalReferences = null;

	/**
	 * Creates empty collections for definitions, detached references and signature values; baseUri
	 * stays null until setBaseUri is called, which must happen before the first Signature start
	 * for it to be used.
	 */
	public SignatureWorker(final String prefix, final String localName, final String elementContext, final String[][] namespacePrefixURIarray,
			final String[][] nsList, final Map verificationProperties) throws Exception {
		super(prefix, localName, elementContext, namespacePrefixURIarray, nsList, verificationProperties);
		this.signatureDefinitions = new ArrayList<SignatureDefinition>();
		this.detachedReferences = new ArrayList<ReferenceDefinition>();
		this.signatureValues = new HashMap<String, SignatureValueDefinition>();
	}

	/**
	 * Same as the first constructor, but also stores the caller's map of expected digests for
	 * references the caller already resolved.
	 */
	public SignatureWorker(final String prefix, final String localName, final String elementContext, final String[][] namespacePrefixURIarray,
			final String[][] nsList, final Map verificationProperties, final Map internalReferences) throws Exception {
		super(prefix, localName, elementContext, namespacePrefixURIarray, nsList, verificationProperties);
		this.signatureDefinitions = new ArrayList<SignatureDefinition>();
		this.detachedReferences = new ArrayList<ReferenceDefinition>();
		this.signatureValues = new HashMap<String, SignatureValueDefinition>();
		this.internalReferences = internalReferences;
	}

	/**
	 * The superclass action runs first; then only the local names Signature, Object,
	 * QualifyingProperties and CounterSignature trigger extra work here, whatever their namespace.
	 */
	@Override
	protected void startElementAction(final XMLStreamReader reader) throws Exception {

		super.startElementAction(reader);

		// Every Signature start, nested counter-signatures included, appends a new definition, and
		// later end events write into the last entry of the list.
		if (reader.getLocalName().equals("Signature")) {

			this.signatureCount++;
			this.certificateVerified = false;

			// Se añade nuevo índice a signatureDefinitions
			if (this.baseUri != null) {
				// A baseUri that is not a valid URI makes this constructor throw
				// URISyntaxException, which aborts the start event.
				this.signatureDefinitions.add(new SignatureDefinition(new URI(this.baseUri)));
			} else {
				this.signatureDefinitions.add(new SignatureDefinition());
			}

			// For a top-level signature, the namespace table comes from the declarations on this
			// element, merged with the nsList given to the constructor; the static prefixes and
			// URIs are then read again from the reader.
			if (!this.isProcessCounterSignature()) {
				// obtenemos los namespaces declarados en el elemento Signature
				this.parsedNSList = new String[reader.getNamespaceCount()][XmlStreamUtils.XMLNS_FIELD_SIZE];

				// getNamespaceCount covers only declarations written on this element, not
				// inherited ones; the merge adds the inherited ones from nsList.
				for (int i = 0; i < reader.getNamespaceCount(); i++) {
					this.parsedNSList[i][XmlStreamUtils.XMLNS_PREFIX_POSITION] = reader.getNamespacePrefix(i);
					this.parsedNSList[i][XmlStreamUtils.XMLNS_URI_POSITION] = reader.getNamespaceURI(i);
				}

				// se realiza una fusión de arrays, eliminando elementos repetidos

				this.parsedNSList = SignatureWorker.mergeNamespaces(this.parsedNSList, this.nsList);

				// obtenemos los prefijos para xmldsig y para xades
				final String localPrefixSign = XMLDSigUtils.getXMLDSIG_Prefix(reader);
				// Besides the static field, this also sets the inherited prefix, so the worker
				// itself matches elements with the prefix the document actually uses.
				this.setPREFIX_XMLDSIG(localPrefixSign);
				final String localURISign = XMLDSigUtils.getXMLDSIG_URI(reader);
				this.setURI_XMLDSIG(localURISign);

				// obtenemos los prefijos para xmldsig y para xades
				final String localPrefixXades = XadesFormatterStax.getXadesPrefix(reader);
				// If the reader yields no XAdES prefix here, the static field is overwritten with
				// whatever is returned; the QualifyingProperties branch can replace it later.
				this.setPREFIX_XADES(localPrefixXades);
				final String localURIXades = XadesFormatterStax.getXadesURI(reader);
				this.setURI_XADES(localURIXades);
			} else {
				// A counter-signature is flagged on its own definition, and the static prefixes
				// are left as they were, so the child workers keep the outer signature's XMLDSig
				// prefix.
				this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setCounterSignature(true);
				// obtenemos los namespaces declarados en el elemento Signature
				this.parsedNSList = new String[reader.getNamespaceCount() + 1][XmlStreamUtils.XMLNS_FIELD_SIZE];

				for (int i = 0; i < reader.getNamespaceCount(); i++) {
					this.parsedNSList[i][XmlStreamUtils.XMLNS_PREFIX_POSITION] = reader.getNamespacePrefix(i);
					this.parsedNSList[i][XmlStreamUtils.XMLNS_URI_POSITION] = reader.getNamespaceURI(i);
				}

				// The array has one extra row, filled with the current static XAdES prefix and
				// URI, so the child workers get that binding even when the nested Signature does
				// not declare it.
				this.parsedNSList[reader.getNamespaceCount()][XmlStreamUtils.XMLNS_PREFIX_POSITION] = SignatureWorker.PREFIX_XADES;
				this.parsedNSList[reader.getNamespaceCount()][XmlStreamUtils.XMLNS_URI_POSITION] = SignatureWorker.URI_XADES;

				// se realiza una fusión de arrays, eliminando elementos repetidos

				this.parsedNSList = SignatureWorker.mergeNamespaces(this.parsedNSList, this.nsList);
			}

			// Four child workers are appended for each Signature; the typed lookups used at end
			// events return the first matching worker in workerList.
			try {

				// The SignedInfo, SignatureValue and KeyInfo workers all get the
				// C14N-with-comments algorithm URI and the merged namespace table, and their
				// output streams are read at the matching end events.
				final SignedInfoWorker signedInfoWorker = new SignedInfoWorker(SignatureWorker.PREFIX_XMLDSIG, "SignedInfo", "SignedInfo", null, null, true,
						"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", this.parsedNSList, this.verificationProperties);
				this.workerList.add(signedInfoWorker);

				final SignatureValueWorker signatureValueWorker = new SignatureValueWorker(SignatureWorker.PREFIX_XMLDSIG, "SignatureValue", "SignatureValue",
						null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", this.parsedNSList, this.verificationProperties);
				this.workerList.add(signatureValueWorker);

				final KeyInfoWorker keyInfoWorker = new KeyInfoWorker(SignatureWorker.PREFIX_XMLDSIG, "KeyInfo", "KeyInfo", null, null, true,
						"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", this.parsedNSList, this.verificationProperties);
				this.workerList.add(keyInfoWorker);

				// The ObjectWorker is created with "Signature" as its context and a different
				// argument order from the other three workers.
				final ObjectWorker objectWorker = new ObjectWorker(SignatureWorker.PREFIX_XMLDSIG, "Object", "Signature", null, this.parsedNSList, true,
						this.verificationProperties);
				// Ties this ObjectWorker to the definition just appended, so its objects land in
				// the right signature even when counter-signatures appear in between.
				objectWorker.setIndexSignature(this.signatureCount - 1);
				this.workerList.add(objectWorker);

			} catch (final Exception e) {
				// Logs and rethrows, so a failing child worker constructor aborts processing of
				// the start event.
				logger.error("[SignatureWorker] - addWorkers");
				throw e;
			}
		} else if (reader.getLocalName().equals("Object")) {
			// añadimos la lista de referencias

			((ObjectWorker) this.workerList.get(this.workerList.size() - 1)).resolveReferences = true;
			// Assumes the last worker in the list is the ObjectWorker of the latest Signature; it
			// hands over the SignedInfo references, so SignedInfo must already have been harvested
			// into the last definition.
			this.workerList.get(this.workerList.size() - 1)
					.addWorkerData(this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getSignedInfo().getReferences());

		} else if (reader.getLocalName().equals("QualifyingProperties")) {
			// QualifyingProperties may declare its own XAdES prefix; the static values are
			// replaced only when a prefix is found, otherwise the earlier values remain.
			final String localPrefixXades = XadesFormatterStax.getXadesPrefix(reader);
			if (localPrefixXades != null) {
				this.setPREFIX_XADES(localPrefixXades);
				final String localURIXades = XadesFormatterStax.getXadesURI(reader);
				this.setURI_XADES(localURIXades);
			}
		} else if (reader.getLocalName().equals("CounterSignature")) {
			// Raised before the nested Signature start arrives, so that start takes the
			// counter-signature branch.
			this.setProcessCounterSignature(true);
		}
	}

	/**
	 * Runs all checks for the element that is closing; failures are written to the last definition
	 * as a false result plus a message rather than thrown, except during detached reference
	 * resolution and unexpected exceptions.
	 */
	@Override
	protected void endElementAction(final XMLStreamReader reader) throws Exception {

		// The superclass runs first, so child workers have finished collecting before their output
		// streams and data are read below.
		super.endElementAction(reader);

		// Shared message prefix for reference failures that are stored on the definition.
		final String detachedReferenceMessageTemplate = "Error al verificar la referencia: ";
		List<X509Certificate> certList = null;
		X509Certificate cert = null;
		SignedInfoDefinition signedInfoDef = null;
		SignedInfoWorker signedInfoWorker = null;
		SignatureValueWorker signatureValueWorker = null;
		SignatureValueDefinition sigvalDef = null;
		String sigCollectorID = null;
		KeyInfoWorker keyInfoWorker = null;
		KeyInfoDefinition kinfoDef = null;
		boolean verify = false;
		String verifySignatureValMessage = "";

		try {

			// At the SignedInfo end, the canonical bytes are taken from the worker's output stream
			// and stored on both the field and the definition, before any check that needs them.
			if (reader.getLocalName().equals("SignedInfo")) {

				// Returns the first SignedInfoWorker in workerList; if none exists, it logs and
				// returns null.
				signedInfoWorker = this.getSignedInfoWorker(this.workerList);

				// se pueden añadir ya que se trata de un valor obtenido en la
				// etapa de recolección

				this.signedInfoCanonicalized = signedInfoWorker.getOutputstream().toByteArray();
				((SignedInfoDefinition) signedInfoWorker.getWorkerData()).setSignedInfoCanonicalized(this.signedInfoCanonicalized);
				// Stores the SignedInfo in the last definition, where the KeyInfo and Signature
				// ends later read its references and canonical bytes.
				this.addWorkerData((SignedInfoDefinition) signedInfoWorker.getWorkerData());
				signedInfoDef = (SignedInfoDefinition) signedInfoWorker.getWorkerData();

				// comprobacion de las referencias internamente detached
				for (final ReferenceDefinition refdef : signedInfoDef.getReferences()) {
					// A counter-signature reference is checked only if a SignatureValue with that
					// Id has already closed; otherwise nothing is verified here and the result is
					// left unchanged.
					if (refdef.isCounterSignatureReference()) {
						// The first character is dropped as the '#' of a same-document reference,
						// e.g. "#SigVal-1" becomes the key "SigVal-1".
						final String idSignatureValue = refdef.getUri().substring(1);
						/*
						 * Si la contrafirma se verifica correctamente continuamos validado en la referencia contenida y luego se comprobará si la firma es válida
						 */
						if (this.signatureValues.containsKey(idSignatureValue)) {
							this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setCounterSignatureRef(idSignatureValue);
							final Base64Improved b64 = new Base64Improved();
							final String referencedDigest = refdef.getDigestValue();
							final byte[] data = this.signatureValues.get(refdef.getUri().substring(1)).getCanonicalizedSignatureValue();
							// Digests the canonicalized SignatureValue bytes with the algorithm
							// named in DigestMethod, then compares the Base64 text with
							// DigestValue by exact string equality.
							final byte[] digested = CryptoUtils.digest(data, XMLDSigUtils.getDigestID(refdef.getDigestMethod().getAlgorithm()));
							if (!referencedDigest.equals(new String(b64.encodeToBase64(digested)))) {
								logger.error(EVerifyStaxException.VERIFICATION_XADES_COUNTERSIGNATURE_REFERENCE_FAIL + refdef.getId());
								this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(false);
								this.signatureDefinitions.get(this.signatureDefinitions.size() - 1)
										.setVerificationResultMessage(EVerifyStaxException.VERIFICATION_XADES_COUNTERSIGNATURE_REFERENCE_FAIL);
							}
						}
					} else if (this.isInternallyDetachedReference(refdef)) {
						// For a reference the caller resolved ahead of time, the expected digest
						// from the map is compared as a string with DigestValue; only a mismatch
						// changes the result, and a match just logs.
						if (!this.internalReferences.get(refdef.getUri().substring(1)).equals(refdef.getDigestValue())) {
							logger.error(EVerifyStaxException.VERIFICATION_XMLDSIG_REFERENCE_DETACHED_FAIL + refdef.getUri());
							this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(false);
							this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResultMessage(detachedReferenceMessageTemplate);
						} else {
							logger.debug("Verificación de la referencia internally dettached correcta " + refdef.getUri());
						}
					}
				}
				// Fin comprobacion de las referencias internamente detached
			} else if (reader.getLocalName().equals("SignatureValue")) {

				// At the SignatureValue end, its canonicalized bytes are recorded and it is
				// registered under its Id for counter-signature references that come later in the
				// stream.
				signatureValueWorker = this.getSignatureValueWorker(this.workerList);

				// These are the worker's canonical output bytes, not the decoded signature; the
				// digest of a counter-signature reference is taken over them.
				final byte[] sigValueCanonicalized = signatureValueWorker.getOutputstream().toByteArray();
				((SignatureValueDefinition) signatureValueWorker.getWorkerData()).setCanonicalizedSignatureValue(sigValueCanonicalized);
				this.addWorkerData((SignatureValueDefinition) signatureValueWorker.getWorkerData());
				sigvalDef = (SignatureValueDefinition) signatureValueWorker.getWorkerData();
				sigCollectorID = sigvalDef.getId();
				// The key can be null when SignatureValue has no Id; HashMap accepts it, and a
				// later value with the same key replaces the earlier one.
				this.signatureValues.put(sigCollectorID, sigvalDef);

			} else if (reader.getLocalName().equals("KeyInfo")) {
				// At the KeyInfo end, the main signature check runs: a reference pointing to
				// KeyInfo is digested, and if it matches, the KeyInfo certificates are tried
				// against SignatureValue.
				byte[] digested = null;
				String referencedDigest = null;
				final Base64Improved b64 = new Base64Improved();
				keyInfoWorker = this.getKeyInfoWorker(this.workerList);
				this.addWorkerData((KeyInfoDefinition) keyInfoWorker.getWorkerData());
				// Cleared so that detached references from an earlier signature are not resolved
				// again for this one.
				this.detachedReferences.clear();
				for (final ReferenceDefinition refdef : this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getSignedInfo().getReferences()) {
					// An empty URI refers to the whole document; it is neither compared with the
					// KeyInfo Id nor collected as detached.
					if (!refdef.getUri().equals("")) {
						// Only a reference whose id equals the KeyInfo Id starts the KeyInfo
						// digest and signature check; with no such reference, the signature check
						// moves to the Signature end.
						if (refdef.getUri().substring(1).equals(this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getKeyInfo().getId())) {
							// The digest is taken over the KeyInfo worker's canonical output
							// bytes.
							final byte[] data = keyInfoWorker.getOutputstream().toByteArray();
							digested = CryptoUtils.digest(data, XMLDSigUtils.getDigestID(refdef.getDigestMethod().getAlgorithm()));
							final String digestBase64 = new String(b64.encodeToBase64(digested));
							referencedDigest = refdef.getDigestValue();
							// A digest mismatch marks the signature as failed and skips the
							// certificate trial.
							if (!referencedDigest.equals(digestBase64)) {
								logger.error("Error al verificar KeyInfo: " + this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getKeyInfo().getId());
								this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(false);
								signatureDefinitions.get(signatureDefinitions.size() - 1).setVerificationResultMessage("Error al verificar KeyInfo: ");
							} else {
								certList = this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getKeyInfo().getX509Data()
										.getX509CertificateList();
								verify = false;
								// Tries certificates in KeyInfo order and stops at the first whose
								// public key verifies SignatureValue over the canonical
								// SignedInfo.
								for (final Iterator iterator = certList.iterator(); iterator.hasNext() && !verify;) {
									cert = (X509Certificate) iterator.next();
									// SignatureValue text is Base64-decoded on each pass; the
									// signature algorithm comes from the SignedInfo
									// SignatureMethod URI.
									final byte[] signatureValueBytes = b64.decode(this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getSignatureValue()
											.getValue().getBytes());
									verify = CryptoUtils.verifySignedBytes(signatureValueBytes,
											this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getSignedInfo().getSignedInfoCanonicalized(),
											cert.getPublicKey(),
											XMLDSigUtils.getSignatureMethodId(
													this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getSignedInfo().getSignatureMethod().getAlgorithm()));
								}

								// On success, certificateVerified skips the SigningCertificate
								// path at the Signature end, and the certificate is marked as
								// covered by a signed reference.
								if (verify) {
									this.certificateVerified = true;
									this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setSignatureCertificate(cert);
									this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setIsSignedSignatureCertificate(true);
								} else {
									// On failure, the last certificate tried is still recorded on
									// the definition along with the false result.
									logger.error("Error al verificar SignedInfo ");
									this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setSignatureCertificate(cert);
									this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(verify);
									this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResultMessage("Error al verificar SignedInfo ");
								}
							}
						}
						// Every non-empty reference, including the KeyInfo one, passes through
						// checkDetachedReferences, which collects only URIs that do not start with
						// '#'.
						this.checkDetachedReferences(refdef);
					}
				}

				// Resolution throws EVerifyStaxException when a resource cannot be reached and
				// returns false on a digest mismatch; a false result is written to the definition.
				if (this.detachedReferences.size() > 0) {
					verify = this.resolveDetachedReferences();
					if (verify) {
						return;
					} else {
						logger.error("Error al verificar la referencia: ");
						this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(verify);
						signatureDefinitions.get(signatureDefinitions.size() - 1).setVerificationResultMessage(detachedReferenceMessageTemplate);
						return;
					}
				} else {
					logger.debug("[SignatureWorker] No hay referencias detached.");
				}

			} else if (reader.getLocalName().equals("Object")) {

				// Visits every ObjectWorker still in workerList, not only the current signature's.
				// Each one's data is stored and verified, then its resolver flags are reset so it
				// starts clean for the next Object element.
				for (int i = 0; i < this.workerList.size(); i++) {
					if (this.workerList.get(i) instanceof ObjectWorker) {
						// Must be set before addWorkerData, which uses signatureIndex to choose
						// the definition for a List.
						this.signatureIndex = ((ObjectWorker) this.workerList.get(i)).getIndexSignature();
						this.addWorkerData((List) this.workerList.get(i).getWorkerData());
						// Verification is done by the worker itself against the references handed
						// over at the Object start.
						verify = ((ResolverWorker) this.workerList.get(i)).verify();

						// The failure message names the last object of the last definition: its
						// Id, else the SignedProperties Id, else a fixed placeholder.
						if (!verify) {
							ObjectDefinition objDef;
							String idObject;
							objDef = this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getObjects()
									.get(this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getObjects().size() - 1);
							idObject = objDef.getId();
							if (idObject != null) {
								logger.error("Error al verificar la referencia: " + idObject);
								this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(verify);
								this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResultMessage(detachedReferenceMessageTemplate);
							} else if (objDef.getQualifyingPropertiesDefinition() != null) {
								idObject = objDef.getQualifyingPropertiesDefinition().getSignedProperties().getId();
								logger.error("Error al verificar la referencia: ".concat(idObject));
								this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(verify);
								this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResultMessage(detachedReferenceMessageTemplate);
							} else {
								idObject = "con id desconocido.";
								logger.error("Error al verificar la referencia: " + idObject);
								this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(verify);
								this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResultMessage(detachedReferenceMessageTemplate);
							}

						} else {
							// On success only the log message differs: a resolver Id, an Object
							// that holds a signed child node, or an unsigned Object.
							if (((ResolverWorker) this.workerList.get(i)).getId() != null) {
								if (this.isProcessCounterSignature()) {
									logger.info("[SignatureWorker] : verificacion de la referencia : " + ((ResolverWorker) this.workerList.get(i)).getId()
											+ "de la contrafirma correcta.");
								} else {
									logger.info("[SignatureWorker] : verificacion de la referencia : " + ((ResolverWorker) this.workerList.get(i)).getId() + " correcta.");
								}
							} else if (((ResolverWorker) this.workerList.get(i)).isSigned()) {
								logger.info("[SignatureWorker] : El nodo Object no esta firmado, pero contiene un subnodo firmado correctamente.");
							} else {
								logger.info("[SignatureWorker] : El nodo Object no esta firmado.");
							}
						}
						((ResolverWorker) this.workerList.get(i)).resolveReferences = false;
						((ResolverWorker) this.workerList.get(i)).transform = null;
						((ResolverWorker) this.workerList.get(i)).deReference = false;
						((ResolverWorker) this.workerList.get(i)).isDecoded = false;
						((ResolverWorker) this.workerList.get(i)).signed = false;
						((ResolverWorker) this.workerList.get(i)).idAttribute = null;
					}
				}

			} else if (reader.getLocalName().equals("Signature")) {
				// Locals are cleared here because this branch reuses them while it resolves the
				// signing certificate.
				sigvalDef = null;
				kinfoDef = null;
				cert = null;
				certList = null;
				sigCollectorID = null;
				final Base64Improved b64 = new Base64Improved();
				// Runs only when the KeyInfo end did not verify SignatureValue, for example when
				// no reference pointed at KeyInfo.
				if (!this.certificateVerified) {

					// Objects of the last definition; a failed object check does not stop the loop
					// from handling the remaining objects.
					final List<ObjectDefinition> objects = this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getObjects();

					// The label lets a successful verification with a resolved certificate skip
					// the remaining SigningCertificate entries and move to the next object.
					objectsLoop: for (int i = 0; i < objects.size(); i++) {
						QualifyingPropertiesDefinition qualifyingPropertiesDefinition = null;
						qualifyingPropertiesDefinition = objects.get(i).getQualifyingPropertiesDefinition();

						if (qualifyingPropertiesDefinition != null) {
							// SignedProperties must already have verified; otherwise the signature
							// fails without any certificate being resolved.
							verify = qualifyingPropertiesDefinition.getSignedProperties().isVerify();

							if (verify) {
								final List<SigningCertificateDefinition> signingCertificates = qualifyingPropertiesDefinition.getSignedProperties()
										.getSignedSignaturePropertiesDefinition().getSigningCertificates();
								// Each SigningCertificate is resolved in one of three ways: an
								// external URI, a "#id" pointing at KeyInfo, or an empty URI
								// matched by issuer and serial in KeyInfo. A certificate is
								// accepted only if its DER digest matches.
								for (final Iterator iterator = signingCertificates.iterator(); iterator.hasNext() && verify;) {
									final SigningCertificateDefinition sgdef = (SigningCertificateDefinition) iterator.next();
									final String certUri = sgdef.getUri();
									// A null or empty URI takes the issuer and serial branch
									// below.
									if (certUri != null && !certUri.equals("")) {

										/*
										 * uris que no empiezan por # tipo : <SigningCertificate> <Cert> <IssuerSerialV2> LTcwNzA1MDQ5Nw== </IssuerSerialV2> <DigestAlgAndValue>
										 * <DigestMethod Algorithm="http://www.w3.org/2000/09/xmldsig#sha1"/> <DigestValue> NNvBcki1xUQwp2pWm6jNtHCEESc= </DigestValue> <URI>
										 * file:/C:/Downloads/cert.cer </URI> </Cert> </SigningCertificate>
										 */
										if (!certUri.startsWith("#")) {
											// A file name is turned into a URI first; a relative
											// result can be resolved only against baseUri.
											URI resource = null;
											resource = UriToolbox.translateFilenameToUri(certUri);
											// la uri podria no ser absoluta, se intentará resolverla teniendo en
											// cuenta la base uri en caso de que esté definida
											if (!resource.isAbsolute()) {
												// Without a base URI, a relative certificate URI
												// only logs a warning; verify stays true and cert
												// stays null, so the KeyInfo fallback below runs.
												if (this.baseUri != null) {
													// Resolves against the base per URI rules, e.g. base
													// "file:/docs/sig.xml" and "cert.cer" give
													// "file:/docs/cert.cer".
													org.apache.xml.utils.URI uri = new org.apache.xml.utils.URI(new org.apache.xml.utils.URI(this.baseUri), certUri);
													// una vez resuelta la uri, se limpia el fragment
													uri = new org.apache.xml.utils.URI(uri);
													// The fragment is removed and the string URL-decoded
													// so that it names a resource that can be opened.
													uri.setFragment(null);
													final String absoluteUri = URLDecoder.decode(uri.toString(), "UTF-8");
													// If the resource cannot be reached, only a warning
													// is logged; cert remains null, which sends the code
													// to the KeyInfo fallback.
													if (UriToolbox.checkResolve(absoluteUri)) {
														final InputStream is = UriToolbox.getStream(absoluteUri);
														try {
															// The certificate is parsed from the stream, and the
															// stream is closed in finally even if parsing fails.
															final CertificateFactory cf = CertificateFactory.getInstance("X509");
															cert = (X509Certificate) cf.generateCertificate(is);
														} finally {
															if (is != null) {
																is.close();
															}
														}

														// The digest of the DER encoding is compared with
														// SigningCertificate; on a match the resolved URI is
														// recorded and the certificate is marked as
														// detached.
														verify = SignatureWorker.verifyCertificateDigest(new ByteArrayInputStream(cert.getEncoded()), sgdef);
														if (verify) {
															sgdef.setResolverUri(absoluteUri);
															sgdef.setIsDetached(true);
															logger.info("Se ha verificado correctamente la referencia con uri : " + absoluteUri);
														} else {
															cert = null;
															logger.info("Error al verificar la referencia con uri : " + absoluteUri);
														}

													} else {
														// Unlike the detached reference path, an unreachable
														// certificate resource does not throw here.
														logger.warn("[SignatureWorker] Error al verificar SignedInfo "
																+ "El recurso al que apunta la uri " + certUri + " no ha podido ser encontrado.");
													}
												} else {
													logger.warn("[SignatureWorker] Error al verificar SignedInfo "
															+ "El recurso al que apunta la uri " + certUri + " no ha podido ser encontrado. No hay uri base especificada.");
												}

											} else {
												// An absolute URI is opened directly, with the same
												// parse, close and digest steps as the relative
												// case.
												if (UriToolbox.checkResolve(resource.toString())) {

													final InputStream is = UriToolbox.getStream(resource.toString());
													try {
														final CertificateFactory cf = CertificateFactory.getInstance("X509");
														cert = (X509Certificate) cf.generateCertificate(is);
													} finally {
														if (is != null) {
															is.close();
														}
													}

													// ahora se verifica el digest de dicho certificado
													verify = SignatureWorker.verifyCertificateDigest(new ByteArrayInputStream(cert.getEncoded()), sgdef);
													// A digest mismatch clears cert and leaves verify
													// false, which leads to the certificate resolution
													// failure below.
													if (verify) {
														sgdef.setResolverUri(resource.toString());
														sgdef.setIsDetached(true);
														logger.info("Se ha verificado correctamente la referencia con uri : " + resource.toString());
													} else {
														cert = null;
														logger.info("Error al verificar la referencia con uri : " + resource.toString());
													}
												} else {
													logger.warn("[SignatureWorker] Error al verificar SignedInfo " + "El recurso al que apunta la uri " + certUri
															+ " no ha podido ser encontrado.");
												}
											}
										} else {
											// uris tipo #ID
											kinfoDef = this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getKeyInfo();
											// Compares the KeyInfo Id with the URI minus its '#';
											// if they differ, nothing is resolved for this entry.
											if (kinfoDef.getId().equals(certUri.substring(1, certUri.length()))) {
												certList = kinfoDef.getX509Data().getX509CertificateList();
												// Accepts the first KeyInfo certificate whose DER
												// digest matches; if none match, cert ends null and
												// verify false.
												for (int j = 0; j < certList.size(); j++) {
													cert = certList.get(j);
													verify = SignatureWorker.verifyCertificateDigest(new ByteArrayInputStream(cert.getEncoded()), sgdef);
													if (verify) {
														break;
													} else {
														cert = null;
													}

												}
											}

										}
									}
									// cuando el elemento uri es enviado vacio ( "" )
									else {
										// se busca por emisor y numero de serie en KeyInfo
										kinfoDef = this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getKeyInfo();
										// verify starts false here, so a KeyInfo with no
										// certificate matching both serial and issuer ends in the
										// resolution failure.
										certList = kinfoDef.getX509Data().getX509CertificateList();
										verify = false;
										for (int j = 0; j < certList.size(); j++) {
											cert = certList.get(j);
											// The issuer name from SigningCertificate must parse
											// as an X.500 distinguished name, otherwise
											// X500Principal throws.
											final X500Principal issuer = new X500Principal(sgdef.getX509IssuerName());
											// The CANONICAL form makes the comparison ignore
											// differences in case and spacing inside attribute
											// values.
											final String name4 = issuer.getName("CANONICAL");

											// The serial is compared as a decimal string, e.g.
											// BigInteger 255 must appear as "255".
											if (sgdef.getX509SerialNumber().equals(cert.getSerialNumber().toString())) {
												// Only certificates matching both serial and issuer
												// are digested.
												if (name4.equals(cert.getIssuerX500Principal().getName("CANONICAL"))) {
													verify = SignatureWorker.verifyCertificateDigest(new ByteArrayInputStream(cert.getEncoded()), sgdef);
													if (verify) {
														break;
													} else {
														cert = null;
													}
												}
											}
										}
									}

									// ahora se procede a verificar el elemento SignedProperties

									if (verify) {
										// si no lo hemos encontrado, aun hay que tratar de buscarlo en
										// SignatureValue
										if (cert == null) {
											// Reached when verify is still true but no certificate
											// was resolved, e.g. an unreachable URI; every KeyInfo
											// certificate is tried against SignatureValue.
											certList = this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getKeyInfo().getX509Data()
													.getX509CertificateList();
											verify = false;
											// Stops at the first certificate whose public key
											// verifies SignatureValue.
											for (final Iterator iterator1 = certList.iterator(); iterator1.hasNext() && !verify;) {
												cert = (X509Certificate) iterator1.next();
												final byte[] signatureValueBytes = b64
														.decode(this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getSignatureValue().getValue().getBytes());
												verify = CryptoUtils.verifySignedBytes(signatureValueBytes,
														this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getSignedInfo().getSignedInfoCanonicalized(),
														cert.getPublicKey(),
														XMLDSigUtils.getSignatureMethodId(
																this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getSignedInfo().getSignatureMethod().getAlgorithm()));
											}
											// Success here marks the certificate as not covered by
											// a signed reference and resets the stored result to
											// true with an empty message.
											if (verify) {
												this.certificateVerified = true;
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setSignatureCertificate(cert);
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setIsSignedSignatureCertificate(false);
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(true);
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResultMessage("");
											} else {
												logger.error("Error al verificar SignedInfo ");
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setSignatureCertificate(cert);
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(verify);
												verifySignatureValMessage = "Error al verificar SignedInfo ";
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResultMessage(verifySignatureValMessage);
											}

										} else {

											// With a certificate resolved through
											// SigningCertificate, only its key is tried against
											// SignatureValue.
											final byte[] signatureValueBytes = b64
													.decode(this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getSignatureValue().getValue().getBytes());

											// Any earlier false result on this definition is
											// overwritten with true when this succeeds.
											verify = CryptoUtils
													.verifySignedBytes(signatureValueBytes,
															this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getSignedInfo().getSignedInfoCanonicalized(),
															cert.getPublicKey(),
															XMLDSigUtils.getSignatureMethodId(
																	this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).getSignedInfo().getSignatureMethod().getAlgorithm()));
											if (verify) {
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setSignatureCertificate(cert);
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setIsSignedSignatureCertificate(true);
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(true);
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResultMessage("");
												// Skips the remaining SigningCertificate entries of
												// this object.
												continue objectsLoop;
											} else {
												logger.error("Error al verificar SignedInfo ");
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setSignatureCertificate(cert);
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(verify);
												verifySignatureValMessage = "Error al verificar SignedInfo ";
												this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResultMessage(verifySignatureValMessage);
											}

										}

									} else {

										// The certificate could not be resolved or its digest did
										// not match; the definition fails with a resolution error.
										logger.error(EVerifyStaxException.VERIFICATION_XMLDSIG_RESOLVE_CERTIFICATE_FAIL);
										this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(false);
										this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setSignatureCertificate(cert);
										this.signatureDefinitions.get(this.signatureDefinitions.size() - 1)
												.setVerificationResultMessage(EVerifyStaxException.VERIFICATION_XMLDSIG_RESOLVE_CERTIFICATE_FAIL);
									}

								}
							} else {
								// SignedProperties did not verify, so the signature fails without
								// any certificate being tried.
								logger.error("Error al verificar SignedInfo ");
								this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResult(verify);
								this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setVerificationResultMessage("Error al verificar SignedInfo ");
							}
						}
					}
				}

			} else if (reader.getLocalName().equals("CounterSignature")) {
				// Clears the flag, so the next Signature start is treated as top-level again.
				this.setProcessCounterSignature(false);
			}

		} catch (final EVerifyStaxException e) {
			// Both handlers log and rethrow unchanged, so the caller sees the original exception
			// type.
			logger.error("[SignatureWorker] - endElementAction");
			throw e;
		} catch (final Exception e) {
			logger.error("[SignatureWorker] - endElementAction");
			throw e;
		}

	}

	/**
	 * Adds the reference when its URI is present and does not begin with '#'; it returns the
	 * shared list itself, not a copy.
	 */
	private List<ReferenceDefinition> checkDetachedReferences(final ReferenceDefinition reference) throws Exception {

		try {
			// A null URI is neither collected nor treated as an error here.
			if (reference.getUri() != null) {
				if (!reference.getUri().startsWith("#")) {
					this.detachedReferences.add(reference);
				}
			}
		} catch (final Exception e) {
			logger.error("[SignatureWorker] Exception - checkDetachedReferences");
			throw e;
		}
		return this.detachedReferences;
	}

	/**
	 * Resolves every collected detached reference in list order and digests its content.
	 * Mismatches AND into the result, while an unresolvable resource throws EVerifyStaxException
	 * and ends resolution.
	 */
	private boolean resolveDetachedReferences() throws Exception {
		boolean verify = true;
		InputStream is = null;
		URI resource = null;

		try {
			// Establecemos que la Firma Contiene al menos una referencia detached
			this.containsDetachedReferences = true;

			// Obtenemos un stream para la referencia detached
			for (int i = 0; i < this.detachedReferences.size(); i++) {
				// Each reference's URI goes through the same file name to URI translation and base
				// resolution used for certificate URIs.
				resource = UriToolbox.translateFilenameToUri(this.detachedReferences.get(i).getUri());
				// A relative URI needs baseUri; without it, resolution throws instead of only
				// warning.
				if (!resource.isAbsolute()) {
					// The base is parsed for each reference, then combined with the reference URI,
					// stripped of its fragment and URL-decoded.
					if (this.baseUri != null) {
						final org.apache.xml.utils.URI baseUri = new org.apache.xml.utils.URI(this.baseUri);
						org.apache.xml.utils.URI uri = new org.apache.xml.utils.URI(baseUri, this.detachedReferences.get(i).getUri());
						// una vez resuelta la uri, se limpia el fragment
						uri = new org.apache.xml.utils.URI(uri);
						uri.setFragment(null);
						final String absoluteUri = URLDecoder.decode(uri.toString(), "UTF-8");
						if (UriToolbox.checkResolve(absoluteUri)) {
							is = UriToolbox.getStream(absoluteUri);
							// The digest call comes before "&& verify", so every reference is
							// digested even after an earlier mismatch; one mismatch still makes
							// the final result false.
							verify = SignatureWorker.verifyDetachedDigest(is, this.detachedReferences.get(i)) && verify;
							// The resolved resource's file path and a detached flag are recorded
							// on the reference for later consumers.
							this.detachedReferences.get(i).setReferencedURItmpPath(UriToolbox.translateUriToFilename(absoluteUri));
							this.detachedReferences.get(i).setIsDetached(true);
							logger.info("Se ha verificado correctamente la referencia con uri : " + absoluteUri);
						} else {
							throw new EVerifyStaxException("[SignatureWorker] " + EVerifyStaxException.VERIFICATION_XMLDSIG_REFERENCE_DETACHED_FAIL
									+ "El recurso al que apunta la uri " + this.detachedReferences.get(i).getUri() + " no ha podido ser encontrado.");
						}
					} else {
						// Same message as the unreachable case, plus a note that no base URI was
						// set.
						throw new EVerifyStaxException("[SignatureWorker] " + EVerifyStaxException.VERIFICATION_XMLDSIG_REFERENCE_DETACHED_FAIL
								+ "El recurso al que apunta la uri " + this.detachedReferences.get(i).getUri() + " no ha podido ser encontrado. No hay uri base especificada.");
					}

				} else {
					// An absolute URI is opened directly, and the digest is accumulated the same
					// way.
					if (UriToolbox.checkResolve(resource.toString())) {
						is = UriToolbox.getStream(resource.toString());
						verify = SignatureWorker.verifyDetachedDigest(is, this.detachedReferences.get(i)) && verify;
						this.detachedReferences.get(i).setReferencedURItmpPath(UriToolbox.translateUriToFilename(resource.toString()));
						this.detachedReferences.get(i).setIsDetached(true);
						logger.info("Se ha verificado correctamente la referencia con uri : " + resource.toString());
					} else {
						throw new EVerifyStaxException("[SignatureWorker] " + EVerifyStaxException.VERIFICATION_XMLDSIG_REFERENCE_DETACHED_FAIL
								+ "El recurso al que apunta la uri " + this.detachedReferences.get(i).getUri() + " no ha podido ser encontrado.");
					}
				}
			}

		} catch (final EVerifyStaxException e) {
			logger.error("[SignatureWorker] EVerifyStaxException - resolveDetachedReferences");
			throw e;
		} catch (final Exception e) {
			logger.error("[SignatureWorker] Exception - resolveDetachedReferences");
			throw e;
		}

		// True only if every reference's digest matched; with none collected it stays true,
		// although the caller invokes this only for a non-empty list.
		return verify;
	}

	/**
	 * M&eacute;todo que verifica el resumen de cada una de las referencias del SignedInfo realizadas sobre datos detached.
	 * 
	 * @param is InputStream asociado a la referencia detached
	 * @param reference Definici&oacute;n de la referencia leida del SignedInfo
	 * @return true: si la referencia tiene un valor digest v&aacute;lido <br>
	 *         false: si el digest no es v&aacute;lido respecto a lo que aparece en la referencia
	 * @throws Exception
	 */
	private static boolean verifyDetachedDigest(final InputStream is, final ReferenceDefinition reference) throws Exception {

		// Digest failures propagate to the caller, unlike verifyCertificateDigest, which swallows
		// them.
		boolean result = false;
		byte[] digested = null;
		String digestBase64 = null;

		try {
			// Digests the whole stream with the algorithm named by the reference's DigestMethod
			// URI.
			digested = CryptoUtils.digestStream(is, XMLDSigUtils.getDigestID(reference.getDigestMethod().getAlgorithm()));
			digestBase64 = Base64Util.encodeBytes(digested);
			// Exact string comparison with the stored DigestValue, so any extra whitespace in that
			// value makes the check fail.
			result = reference.getDigestValue().equals(digestBase64);
		} catch (final Exception e) {
			logger.error("[SignatureWorker] Exception - verifyDetachedReferences");
			throw e;
		}
		return result;
	}

	/**
	 * M&eacute;todo que verifica el resumen de un certificado frente al indicado en su definici&oacute;n de SigningCertificate.
	 * 
	 * @param is InputStream con el certificado codificado
	 * @param cert Definici&oacute;n del certificado de firma
	 * @return true: si el digest del certificado coincide con el indicado <br>
	 *         false: si no coincide o no ha podido calcularse
	 * @throws Exception
	 */
	private static boolean verifyCertificateDigest(final InputStream is, final SigningCertificateDefinition cert) throws Exception {

		// Any exception while digesting is logged and reported as false, so a bad algorithm looks
		// the same as a mismatch.
		boolean result = false;
		byte[] digested = null;
		String digestBase64 = null;
		try {
			// The definition's digest method is an algorithm URI string, mapped to a digest id
			// like the reference digests.
			digested = CryptoUtils.digestStream(is, XMLDSigUtils.getDigestID(cert.getDigestMethod()));
			digestBase64 = Base64Util.encodeBytes(digested);
			// The Base64 text is compared with the SigningCertificate DigestValue by exact string
			// equality.
			result = cert.getDigestValue().equals(digestBase64);

		} catch (final Exception e) {
			logger.errorWithTrace(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Routes harvested data by type after the superclass stores it: SignedInfo, SignatureValue and
	 * KeyInfo go to the last definition, and a List of objects goes to the definition at
	 * signatureIndex.
	 */
	@Override
	public void addWorkerData(final Object object) {
		// Calling the superclass first keeps the generic worker data in step with the
		// per-signature definitions.
		super.addWorkerData(object);
		if (object instanceof SignedInfoDefinition) {
			this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setSignedInfo((SignedInfoDefinition) object);
		} else if (object instanceof SignatureValueDefinition) {
			this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setSignatureValue((SignatureValueDefinition) object);
		} else if (object instanceof KeyInfoDefinition) {
			this.signatureDefinitions.get(this.signatureDefinitions.size() - 1).setKeyInfo((KeyInfoDefinition) object);
		} else if (object instanceof List) {
			// signatureIndex must have been set at the Object end before this call, or the list
			// lands in a stale definition.
			this.signatureDefinitions.get(this.signatureIndex).setObjects((List<ObjectDefinition>) object);
		}
	}

	/**
	 * Returns the live list of all definitions collected so far, each holding its own verification
	 * result and message.
	 */
	@Override
	public Object getWorkerData() {
		return this.signatureDefinitions;
	}

	/**
	 * Reads the static field, so the value reflects the last write by any instance.
	 */
	public String getPREFIX_XADES() {
		return PREFIX_XADES;
	}

	/**
	 * An instance method that writes static state shared by every SignatureWorker.
	 */
	public void setPREFIX_XADES(final String prefix) {
		PREFIX_XADES = prefix;
	}

	public String getURI_XADES() {
		return URI_XADES;
	}

	public void setURI_XADES(final String uri) {
		URI_XADES = uri;
	}

	public String getPREFIX_XMLDSIG() {
		return PREFIX_XMLDSIG;
	}

	/**
	 * Also updates the inherited prefix, which this worker uses to match its own elements.
	 */
	public void setPREFIX_XMLDSIG(final String prefix) {
		PREFIX_XMLDSIG = prefix;
		this.prefix = prefix;
	}

	public String getURI_XMLDSIG() {
		return URI_XMLDSIG;
	}

	public void setURI_XMLDSIG(final String uri) {
		URI_XMLDSIG = uri;
	}

	/**
	 * Becomes true the first time any signature in this stream has a detached reference, and is
	 * not reset afterwards.
	 */
	public boolean isContainsDetachedReferences() {
		return this.containsDetachedReferences;
	}

	/**
	 * Must be set before the stream is read: it is used at each Signature start and when resolving
	 * relative URIs.
	 */
	public void setBaseUri(final String baseUri) {
		this.baseUri = baseUri;
	}

	/**
	 * Holds the canonical bytes of the most recently closed SignedInfo, which may belong to a
	 * counter-signature.
	 */
	public byte[] getSignedInfoCanonicalized() {
		return this.signedInfoCanonicalized;
	}

	public String getBaseUri() {
		return this.baseUri;
	}

	/**
	 * Returns the first SignedInfoWorker in the list; if there is none, it logs and returns null
	 * instead of throwing.
	 */
	private static SignedInfoWorker getSignedInfoWorker(final List<StaxWorkerInt> workerList) {
		SignedInfoWorker signedInfoWorker = null;
		try {
			for (final StaxWorkerInt worker : workerList) {
				if (worker instanceof SignedInfoWorker) {
					signedInfoWorker = (SignedInfoWorker) worker;
					break;
				}
			}
			// The exception is raised only to be caught and logged just below.
			if (signedInfoWorker == null) {
				throw new Exception("Se esperaba encontrar un SignedInfoWorker, y no se ha encontrado");
			}
		} catch (final Exception e) {
			logger.errorWithTrace("Error al obtener el worker asociado al elemento SignedInfo de la firma actual ", e);
		}
		return signedInfoWorker;
	}

	/**
	 * Same lookup for SignatureValueWorker: the first match, or null after logging.
	 */
	private static SignatureValueWorker getSignatureValueWorker(final List<StaxWorkerInt> workerList) {
		SignatureValueWorker signatureValueWorker = null;
		try {
			for (final StaxWorkerInt worker : workerList) {
				if (worker instanceof SignatureValueWorker) {
					signatureValueWorker = (SignatureValueWorker) worker;
					break;
				}
			}
			if (signatureValueWorker == null) {
				throw new Exception("Se esperaba encontrar un SignatureValueWorker, y no se ha encontrado");
			}
		} catch (final Exception e) {
			logger.errorWithTrace("Error al obtener el worker asociado al elemento SignedValue de la firma actual ", e);
		}
		return signatureValueWorker;
	}

	/**
	 * Same lookup for KeyInfoWorker: the first match, or null after logging.
	 */
	private static KeyInfoWorker getKeyInfoWorker(final List<StaxWorkerInt> workerList) {
		KeyInfoWorker keyInfoWorker = null;
		try {
			for (final StaxWorkerInt worker : workerList) {
				if (worker instanceof KeyInfoWorker) {
					keyInfoWorker = (KeyInfoWorker) worker;
					break;
				}
			}
			if (keyInfoWorker == null) {
				throw new Exception("Se esperaba encontrar un KeyInfoWorker, y no se ha encontrado");
			}
		} catch (final Exception e) {
			logger.errorWithTrace("Error al obtener el worker asociado al elemento KeyInfoWorker de la firma actual ", e);
		}
		return keyInfoWorker;
	}

	/**
	 * Set at CounterSignature start and end; callers outside the stream events can also change
	 * which branch the next Signature start takes.
	 */
	public void setProcessCounterSignature(final boolean processCounterSignature) {
		this.processCounterSignature = processCounterSignature;
	}

	/**
	 * Read at each Signature start and when logging Object results.
	 */
	public boolean isProcessCounterSignature() {
		return this.processCounterSignature;
	}

	/**
	 * Fusiona los prefijos existentes en nsList con los prefijos encontrados en el elemento raiz del documento
	 * 
	 * @param parsedNSList_orig array de prefijos del tipo: parsedNSList[][0]=prefijo; parsedNSList[][1]=uri
	 * @param parsedNSList_new array de prefijos del tipo: parsedNSList[][0]=prefijo; parsedNSList[][1]=uri
	 * @return Un array de prefijos y URI fusionado conteniendo todos los prefijos sin repeticion.
	 */
	private static String[][] mergeNamespaces(final String parsedNSList_orig[][], final String parsedNSList_new[][]) {
		// Returns null if a failure, such as a null input array, happens before the result array
		// is built.
		String[][] parsedNSList = null;
		Map<String, String> mapNS = null;
		String uri_orig = null;
		String prefix_new = null;
		String uri_new = null;
		boolean nsExists = false;

		try {

			// Keyed by URI, so if the second array holds one URI under two prefixes, the later
			// prefix wins.
			mapNS = new HashMap<String, String>();
			// Entries of the second array are kept only if their URI is absent from the first,
			// whatever their prefix.
			for (int i = 0; i < parsedNSList_new.length; i++) {
				prefix_new = parsedNSList_new[i][XmlStreamUtils.XMLNS_PREFIX_POSITION];
				uri_new = parsedNSList_new[i][XmlStreamUtils.XMLNS_URI_POSITION];

				// comprobamos si existe la uri contenida en parsedNsList_orig
				nsExists = false;
				// Duplicates are found by URI alone, e.g. (ds, U1) in both arrays gives one row,
				// and a new (etsi, U2) is appended.
				for (int j = 0; j < parsedNSList_orig.length; j++) {
					uri_orig = parsedNSList_orig[j][XmlStreamUtils.XMLNS_URI_POSITION];

					// A null URI in the second array makes equals throw, which the catch below
					// logs.
					if (uri_new.equals(uri_orig)) {
						nsExists = true;
						break;
					}
				}

				// Si no esta presente lo incluimos
				if (!nsExists) {
					// Logged only for namespaces actually added.
					logger.debug("Incluimos " + prefix_new + " " + uri_new);
					// Entries that survive are collected first so the result array can be sized
					// exactly.
					mapNS.put(uri_new, prefix_new);
				}
			}

			// Size is the first array's length plus the unique new URIs.
			parsedNSList = new String[parsedNSList_orig.length + mapNS.size()][XmlStreamUtils.XMLNS_FIELD_SIZE];

			// Copies row references, so rows from the first array are shared with the result
			// rather than cloned.
			System.arraycopy(parsedNSList_orig, 0, parsedNSList, 0, parsedNSList_orig.length);

			// New rows start just after the copied ones; their order follows HashMap iteration and
			// is unspecified.
			int k = parsedNSList_orig.length;

			// Each map entry becomes a prefix and URI row.
			for (final Map.Entry<String, String> entry : mapNS.entrySet()) {

				parsedNSList[k][XmlStreamUtils.XMLNS_PREFIX_POSITION] = entry.getValue();
				parsedNSList[k][XmlStreamUtils.XMLNS_URI_POSITION] = entry.getKey();
				k++;
			}

		} catch (final Exception e) {
			// Errors are logged rather than thrown, so the caller receives null or a partly built
			// array.
			logger.errorWithTrace("Error al fusionar los namespaces", e);
		}
		// The returned table is what child workers receive as their namespace context.
		return parsedNSList;
	}
	
	
	/**
	 * Decides whether the caller already holds a digest for this reference, by matching its id
	 * against the keys of the internal reference map.
	 */
	private boolean isInternallyDetachedReference(final ReferenceDefinition refdef) {		
		boolean result = false;
		Iterator<Map.Entry<String, String>> itr = null;
		Map.Entry<String, String> entry;
		
		try {
			
			// With the first constructor the map is null, so this always gives false.
			if (this.internalReferences != null && this.internalReferences.size() > 0) {
				
				// An empty URI refers to the whole document and never matches.
				if (refdef.getUri() != null && !refdef.getUri().isEmpty()) {
					// Drops the first character without checking that it is '#', e.g. "#Doc1"
					// becomes "Doc1".
					final String uri = refdef.getUri().substring(1);				
					itr = this.internalReferences.entrySet().iterator();
					while (itr.hasNext()) {
						entry = itr.next();
						// Keys are matched ignoring case, whereas the digest lookup at the
						// SignedInfo end uses the URI as written.
						if (entry.getKey().equalsIgnoreCase(uri)) {
							logger.debug("Encontrada referencia internally dettached [".concat(uri).concat("]"));
							result = true;
							break;
						}
					}				
				} 				
			}
			
		} catch (Exception e) {
			// Any exception is logged and the reference is treated as not internally detached.
			logger.errorWithTrace("Error en la comprobación de referencias internally dettached", e);
		}
		
		return result;		
	}
	

}
