/*
 * Rebuilds XML signature elements while a document is streamed through StAX, and verifies each one
 * as its parts close. When a Signature element starts, the worker appends a new
 * SignatureDefinition, captures that element's namespace declarations and registers child workers
 * for SignedInfo, SignatureValue, KeyInfo and Object. As each child element ends, its worker's
 * result is routed by setResult into the newest signature. At KeyInfo end the worker checks any
 * reference that targets the KeyInfo, verifies the signature value with the KeyInfo certificates
 * and resolves detached references; at Object end it runs the object verifier; at Signature end,
 * if nothing was verified yet, it checks policy commitments and certificates. Every step acts on
 * the last entry of the list that getResult returns, so at least one Signature must have started
 * first.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.Codec;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.StreamUtils;
import com.valnomex.esigna.api.util.UriResolver;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.model.SignatureModel;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.CommitmentInfo;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatterStax;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xades2.XadesUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.KeyInfoDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureValueDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignedInfoDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ObjectDefinition;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;
import javax.xml.stream.XMLStreamReader;

import lombok.SneakyThrows;

/**
 * @see StaxWorker
 */
public class XadesSignatureWorker extends StaxWorker {
		/**
		 * One SignatureDefinition per Signature start element, in stream order; every handler and
		 * setResult writes into the last entry, so calling them before any Signature start would
		 * fail with an index error.
		 */
		private List <SignatureDefinition> signatures;
		/**
		 * Static and public, so it is shared by all instances; it is overwritten at each Signature
		 * start and becomes null when no XAdES prefix is found on that element.
		 */
		public static String xadesNamespace = "http://uri.etsi.org/01903/v1.2.2#";
		/**
		 * Static like xadesNamespace, so each Signature start replaces it for every instance; the
		 * child workers are built with the value current at that moment.
		 */
		private static String dsPrefix = "ds";
		/**
		 * Gives new SignatureDefinitions their URI and is the base for resolving relative detached
		 * references and commitment URIs; while null, those relative URIs cannot be resolved.
		 */
		private String baseUri;
		/**
		 * Rebuilt at every KeyInfo end from the current signature's references whose type does not
		 * start with "#".
		 */
		private List <ReferenceDefinition> detachedReferences = null;
		/**
		 * Buffered bytes of the most recent SignedInfo; null until the first SignedInfo ends, then
		 * replaced by each later one.
		 */
		private byte [] signedInfoBytes = null;
		/**
		 * Reset at each Signature start and set true once a signature value verifies against a
		 * KeyInfo certificate; when true at Signature end, the policy and commitment checks are
		 * skipped.
		 */
		private boolean verified = false;
		
		private static final EsignaLogger log = EsignaLogger.getLogger2(XadesSignatureWorker.class.getName());
		
		/**
		 * Both lists start empty so that Signature starts and KeyInfo ends can append to them.
		 */
		public XadesSignatureWorker(String namespace, String prefix, String localName, String[][] namespaceDecls, String[][] altNamespaces, Map options) {
				super(namespace, prefix, localName, null, altNamespaces, options);
				signatures = new ArrayList <SignatureDefinition> ();
				detachedReferences = new ArrayList <ReferenceDefinition>();
		}

		
		/**
		 * Reacts to start tags by local name only: a Signature start opens a new signature entry
		 * and its child workers, and an Object start primes the object worker with the current
		 * SignedInfo references.
		 */
		@Override
		protected final void onStartElement(XMLStreamReader xMLStreamReader)
				throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {
				// Base handling of the element runs before this class registers workers or touches
				// its own state.
				super.onStartElement(xMLStreamReader);
				
				// Only the local name is compared, so a Signature element in any namespace opens a
				// new entry.
				if (xMLStreamReader.getLocalName().equals("Signature")) {
						// Each signature is judged on its own, so the flag from a previous
						// Signature must not carry over.
						verified = false;
						// With a base URI, the definition carries it as a java.net.URI; a
						// malformed base throws URISyntaxException here, before any child worker
						// exists.
						if (baseUri != null) {
								signatures.add(new SignatureDefinition(new URI(baseUri)));
						} else {
								signatures.add(new SignatureDefinition());
						}
						
						// Copies only the declarations made on this Signature element: one row per
						// declaration, prefix in column 0 and URI at NS_URI_INDEX; for example,
						// declarations for ds and xades give a table of two rows.
						altNamespaces = new String[xMLStreamReader.getNamespaceCount()][XmlStreamUtils.NS_FIELD_COUNT];
						for (int i = 0; i < xMLStreamReader.getNamespaceCount(); i++) {
								altNamespaces[i][0] = xMLStreamReader.getNamespacePrefix(i);
								altNamespaces[i][XmlStreamUtils.NS_URI_INDEX] = xMLStreamReader.getNamespaceURI(i);
						}
						
						// The ds prefix actually used in the document also becomes this worker's
						// prefix, so matching follows the document's own prefix choice.
						dsPrefix = XadesUtils.findDsPrefix(xMLStreamReader);
						prefix = dsPrefix;
						XadesUtils.findDsNamespaceUri(xMLStreamReader);
						XadesFormatterStax.getXadesPrefix(xMLStreamReader);
						// The XAdES prefix is looked up on the Signature element; when it exists,
						// its bound URI becomes xadesNamespace, otherwise the field is set to
						// null.
						xadesNamespace = XadesFormatterStax.getXadesPrefix(xMLStreamReader) == null ? null : XadesFormatterStax.getXadesURI(xMLStreamReader, XadesFormatterStax.getXadesPrefix(xMLStreamReader));
						
						try {
								// Each child worker gets the ds prefix, the inclusive
								// canonicalization-with-comments algorithm URI and the namespace
								// table just captured; they are added in the order SignedInfo,
								// SignatureValue, KeyInfo, Object.
								SignedInfoWorker signedInfoWorker = new SignedInfoWorker(dsPrefix, "SignedInfo", "SignedInfo", null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", this.altNamespaces, options);
								this.workers.add(signedInfoWorker);
								
								SignatureValueWorker signatureValueWorker = new SignatureValueWorker(dsPrefix, "SignatureValue", "SignatureValue", null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", this.altNamespaces, options);
								this.workers.add(signatureValueWorker);
								
								KeyInfoWorker keyInfoWorker = new KeyInfoWorker(dsPrefix, "KeyInfo", "KeyInfo", null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", this.altNamespaces, options);
								this.workers.add(keyInfoWorker);
														
								ObjectWorker objectWorker = new ObjectWorker(dsPrefix, "Object", "Signature", null, this.altNamespaces, true, options);
								this.workers.add(objectWorker);

								
						} catch (Exception e) {
								// The failure is logged and rethrown, so a signature whose workers
								// cannot be created stops processing instead of continuing
								// half-built.
								log.error("[SignatureWorker] - addWorkers");
								throw e;
						}
				} else if (xMLStreamReader.getLocalName().equals("Object")) {
						//Relleno la lista de referencias del worker del tag OBJECT para poder verificarlo posteriormente.
						((ObjectWorker) this.workers.get(0)).active = true;
						// Hands the newest signature's SignedInfo references to the object worker
						// so it can check the Object against them; this depends on SignedInfo
						// having ended earlier within the same signature.
						this.workers.get(0).setContent(signatures.get(signatures.size() - 1).getSignedInfo().getReferences());												
				}
		}
		
		
		/**
		 * Dispatches on the local name of the closing element; SneakyThrows lets checked
		 * exceptions from digesting, URI resolution and certificate parsing pass out without being
		 * declared.
		 */
		@Override
		@SneakyThrows
		protected final void onEndElement(XMLStreamReader xMLStreamReader) {
				// Base end handling runs first, before buffers and results are read below.
				super.onEndElement(xMLStreamReader);
				// Shared loop index, reused by the Object and Signature branches.
				int i = 0;
				
				byte [] signature;
				boolean valid = false;
				
				SignatureValueDefinition signatureValue;
				SignedInfoDefinition signedInfo;
				byte [] keyInfoBuffer;
				// Holds the candidate certificate across the loops below; after a loop it is
				// either the matching certificate, the last one tried, or null.
				X509Certificate certificate = null;
				SignedInfoWorker signedInfoWorker;
				
				try {
						if (xMLStreamReader.getLocalName().equals("SignedInfo")) {
								signedInfoWorker = ((SignedInfoWorker)this.workers.get(0));
								// The SignedInfo worker's buffered bytes are the data the
								// signature value is verified against, so they are kept both in
								// this field and in the SignedInfo definition.
								this.signedInfoBytes =signedInfoWorker.getBuffer().toByteArray();
								
								signedInfo = (SignedInfoDefinition)(this.workers.get(0)).getResult();												
								signedInfo.setSignedInfoCanonicalized(signedInfoBytes);
								
								// Routed through setResult, which stores the SignedInfoDefinition
								// in the newest signature.
								this.setResult(((SignedInfoDefinition)(this.workers.get(0)).getResult()));
						} else if (xMLStreamReader.getLocalName().equals("SignatureValue")) {
								SignatureValueWorker signatureValueWorker = ((SignatureValueWorker)this.workers.get(0));
								// The buffered SignatureValue bytes are attached to the definition
								// before it is stored in the newest signature.
								signature = signatureValueWorker.getBuffer().toByteArray();
								
								signatureValue = (SignatureValueDefinition)(this.workers.get(0)).getResult();												
								signatureValue.setCanonicalizedSignatureValue(signature);
								
								this.setResult(((SignatureValueDefinition)(this.workers.get(0)).getResult()));
								
						} else if (xMLStreamReader.getLocalName().equals("KeyInfo")) {								
								new StreamUtils();
								
								// The KeyInfo must be stored before the loop below, because the
								// loop reads the KeyInfo Id and certificates back from the newest
								// signature.
								this.setResult((KeyInfoDefinition)this.workers.get(0).getResult());
								// Cleared so the list holds only references of the signature now
								// being closed.
								detachedReferences.clear();
								
								// Walks the current signature's SignedInfo references; the value
								// read by getType is compared both with "#"-prefixed ids and with
								// external URIs.
								for (ReferenceDefinition reference : signatures.get(signatures.size() - 1).getSignedInfo().getReferences()) {
										// A reference with an empty type is skipped entirely,
										// including the detached-reference collection.
										if (!reference.getType().equals("")) {
												// substring(1) drops the leading character, so
												// "#KI-1" becomes "KI-1" and is compared with the
												// KeyInfo Id.
												if (reference.getType().substring(1).equals(signatures.get(signatures.size() - 1).getKeyInfo().getId())) {
														//Si encuentro una referencia al KeyInfo la compruebo
														keyInfoBuffer = ((KeyInfoWorker)this.workers.get(0)).getBuffer().toByteArray();
														
														// Digests the buffered KeyInfo bytes with the Java
														// name of the reference's digest algorithm, encodes
														// the result with StreamUtils.encodeBytes and
														// compares it as a string with the stored
														// DigestValue.
														String dv = new String(StreamUtils.encodeBytes(CryptoUtils.computeDigest(keyInfoBuffer, XadesUtils.toJavaDigestName(reference.getDigestMethod().getAlgorithm()))));
														
														if (!reference.getDigestValue().equals(dv)) {
																//Error en la verificacion del KeyInfo. No compruebo la firma.
																log.error("Error al verificar KeyInfo: " + signatures.get(signatures.size() - 1).getKeyInfo().getId());
																// A KeyInfo digest mismatch marks the signature
																// failed, and the signature value is not checked for
																// this reference.
																signatures.get(signatures.size() - 1).setVerificationResult(false);
																signatures.get(signatures.size() - 1).setVerificationResultMessage("Error al verificar KeyInfo: ");
														} else {
																// Tries each KeyInfo certificate in list order and
																// stops at the first one whose public key verifies
																// the signature.
																Iterator it= signatures.get(signatures.size() - 1).getKeyInfo().getX509Data().getX509CertificateList().iterator();												
																valid = false;
																//Se recorren todos los certificados del KeyInfo.					
																while (it.hasNext() && valid == false) {
																		certificate = (X509Certificate)it.next();
																		// The SignatureValue text is decoded with
																		// StreamUtils.decodeBytes and checked over the
																		// canonical SignedInfo bytes using the certificate's
																		// public key and the Java name of the
																		// SignatureMethod algorithm.
																		valid = CryptoUtils.verifySignature(
																				StreamUtils.decodeBytes(signatures.get(signatures.size() - 1).getSignatureValue().getValue().getBytes()), 
																				signatures.get(signatures.size() - 1).getSignedInfo().getSignedInfoCanonicalized(), certificate.getPublicKey(), 
																				XadesUtils.toJavaSignatureName(signatures.get(signatures.size() - 1).getSignedInfo().getSignatureMethod().getAlgorithm()));												
																}
																
																if (valid) {
																		// Setting verified makes the Signature end skip the
																		// policy and commitment checks for this signature.
																		verified = true;
																		signatures.get(signatures.size() - 1).setSignatureCertificate(certificate);
																		signatures.get(signatures.size() - 1).setIsSignedSignatureCertificate(true);
																		signatures.get(signatures.size() - 1).setVerificationResult(true);
																		signatures.get(signatures.size() - 1).setVerificationResultMessage("");
																} else {
																		log.error("Error al verificar SignedInfo ");
																		// On failure the recorded certificate is the last
																		// one tried, or null when the KeyInfo holds no
																		// certificates.
																		signatures.get(signatures.size() - 1).setSignatureCertificate(certificate);
																		signatures.get(signatures.size() - 1).setVerificationResult(valid);
																		signatures.get(signatures.size() - 1).setVerificationResultMessage("Error al verificar SignedInfo ");
																}
														}									
												}
												
												try {
														// Any type not starting with "#" is treated as an
														// external resource, for example "contract.pdf" or
														// an absolute URI, and is queued for resolution.
														if (reference.getType() != null && !reference.getType().startsWith("#")) {
																detachedReferences.add(reference);
														}
												} catch (Exception e) {
														log.error("[SignatureWorker] Exception - checkDetachedReferences");
														throw e;
												}										
										}
								}
								
								// When external references exist and all their digests match, the
								// method returns at once; a mismatch marks the signature failed,
								// and an unresolvable resource throws from
								// resolveDetachedReferences.
								if (detachedReferences.size() > 0) {
										if (resolveDetachedReferences()) {
											return;
									 } else {
											 log.error("Error al verificar la referencia: ");
											 signatures.get(signatures.size() - 1).setVerificationResult(false);
											 signatures.get(signatures.size() - 1).setVerificationResultMessage("Error al verificar la referencia: ");
										 }
								} else {
										log.debug("[SignatureWorker] No hay referencias detached.");
								}
								
						} else if (xMLStreamReader.getLocalName().equals("Object")) {
								
								// Scans every registered worker and handles each ObjectWorker
								// found.
								for (i = 0; i < this.workers.size(); i++) {
										if (this.workers.get(i) instanceof ObjectWorker) {
												new StreamUtils();
												
												// The object worker's list result reaches
												// setResult's List branch and replaces the newest
												// signature's objects.
												this.setResult((List)this.workers.get(i).getResult());												
																								
												// The verifier's verify result decides whether the
												// signature is marked failed or one of the success
												// messages below is logged.
												valid = ((ObjectVerifier)this.workers.get(i)).verify();
												
												if (!valid) {
														// Only the last ObjectDefinition picks the log text:
														// its Id if present, else its signature model's
														// policy id, else an unknown-id note; all three
														// cases set the same result and message.
														ObjectDefinition signer = signatures.get(signatures.size() - 1).getObjects().get(signatures.get(signatures.size() - 1).getObjects().size() - 1);
														if (signer.getId() != null) {
																log.error("Error al verificar la referencia: " + signer.getId());
																signatures.get(signatures.size() - 1).setVerificationResult(valid);
																signatures.get(signatures.size() - 1).setVerificationResultMessage("Error al verificar la referencia: ");
														} else if (signer.getSignatureModel() != null) {
																log.error("Error al verificar la referencia: ".concat(signer.getSignatureModel().policyInfo.policyId));
																signatures.get(signatures.size() - 1).setVerificationResult(valid);
																signatures.get(signatures.size() - 1).setVerificationResultMessage("Error al verificar la referencia: ");
														} else {
																log.error("Error al verificar la referencia: " + "con id desconocido.");
																signatures.get(signatures.size() - 1).setVerificationResult(valid);
																signatures.get(signatures.size() - 1).setVerificationResultMessage("Error al verificar la referencia: ");
														}
														
												} else if (((ObjectVerifier)this.workers.get(i)).getReferenceUri() != null) {
														// Success is logged in three ways, depending on
														// whether a reference URI matched, a signed child
														// was found, or nothing in the Object was signed.
														log.info("[SignatureWorker] : verificacion de la referencia : " + ((ObjectVerifier)this.workers.get(i)).getReferenceUri() + " correcta.");
												} else if (((ObjectVerifier)this.workers.get(i)).hasSignedChild()) {
														log.info("[SignatureWorker] : El nodo Object no esta firmado, pero contiene un subnodo firmado correctamente.");
												} else {
														log.info("[SignatureWorker] : El nodo Object no esta firmado.");
												}		
												//Invalidamos el objeto de verificacion del Object para poder reutilizarlo
												((ObjectVerifier)this.workers.get(i)).active = false;
												((ObjectVerifier)this.workers.get(i)).cachedReference = null;
												((ObjectVerifier)this.workers.get(i)).objectOpen = false;
												((ObjectVerifier)this.workers.get(i)).base64 = false;
												((ObjectVerifier)this.workers.get(i)).signedChild = false;
												((ObjectVerifier)this.workers.get(i)).objectId = null;
										}
								}										
						} else if (xMLStreamReader.getLocalName().equals("Signature")) {
								// The signature closes here; the commitment checks below run only
								// when no KeyInfo certificate verified the signature earlier.
								List signers;
								new StreamUtils();
								InputStream resourceIs;					
								
								//Cadena de certificacion
								if (!verified) {					
										//Se comprueba exhaustivamente todos los signers y la validez de sus certificados. Solo entrará aqui si no se ha verificado una firma anteriormente.											
										
										signers = signatures.get(signatures.size() - 1).getObjects();					
										// Only objects carrying a SignatureModel are checked;
										// others are skipped.
										for (i = 0; i < signers.size(); i++) {
												ObjectDefinition signer = (ObjectDefinition)signers.get(i);													
												if (signer.getSignatureModel() != null) {
														SignatureModel model = signer.getSignatureModel();
														// Starts from the policy's own verification flag;
														// when that is false, the signature is marked failed
														// in the final else branch.
														valid = model.policyInfo.verified;
														
														if (valid) {
															// Commitments are checked in order while valid stays
															// true, so the first failing commitment ends the
															// loop.
															Iterator it = model.policyInfo.policy.getCommitments().iterator();
														    while (it.hasNext() && valid) {
														    	CommitmentInfo commitmentInfo = (CommitmentInfo)it.next();
														    	// A non-empty commitment type names where a
														    	// certificate comes from; an empty one leads to the
														    	// serial-and-issuer search further down.
														    	if (commitmentInfo.commitmentType != null && !commitmentInfo.commitmentType.equals("")) {
																	// A "#" value names the local KeyInfo: "#KI" is
																	// compared with the KeyInfo Id "KI"; when the ids
																	// differ, valid and certificate keep their earlier
																	// values.
																	if (commitmentInfo.commitmentType.startsWith("#")) {
																		KeyInfoDefinition info = signatures.get(signatures.size()-1).getKeyInfo();
																		if (info.getId().equals(commitmentInfo.commitmentType.substring(1, commitmentInfo.commitmentType.length()))) {
																			List certs = info.getX509Data().getX509CertificateList();
																			// Each KeyInfo certificate's encoded bytes are
																			// digested; the first match keeps its certificate
																			// and breaks, while a non-match resets certificate
																			// to null.
																			for (int j = 0; j < certs.size(); j++) {
																				certificate = (X509Certificate)certs.get(j);
																				valid = verifyReferenceDigest(new ByteArrayInputStream(certificate.getEncoded()), commitmentInfo);
																				if (valid) {
																				  break; 
																				}
																				certificate = null;
																			}													
																		}
																	} else {
																		// Any other commitment type is read as a URI
																		// pointing at a certificate resource.
																		URI uri = UriResolver.toUri(commitmentInfo.commitmentType);
																		
																		if(uri.isAbsolute()) {
																			// An absolute URI that cannot be resolved only logs
																			// a warning, leaving valid and certificate as they
																			// were.
																			if (!UriResolver.canResolve(uri.toString())) {
																				log.warn("[SignatureWorker] Error al verificar SignedInfo " + "El recurso al que apunta la uri " + commitmentInfo.commitmentType + " no ha podido ser encontrado.");
																			} else {
																				resourceIs = UriResolver.getStream(uri.toString());
																				
																				try {
																					// The resource is parsed as an X.509 certificate;
																					// the finally block closes the stream even when
																					// parsing throws.
																					CertificateFactory cf = CertificateFactory.getInstance("X509");
																					certificate = (X509Certificate)cf.generateCertificate(resourceIs);
																				} finally {
																					resourceIs.close();
																				}
																				
																				// The certificate is re-encoded and digested, and
																				// the digest is compared with the commitment's
																				// expected value.
																				valid = verifyReferenceDigest(new ByteArrayInputStream(certificate.getEncoded()), commitmentInfo);
																				if (valid) {
																						log.info("Se ha verificado correctamente la referencia con uri : " + uri.toString());											
																				} else {
																						certificate = null;
																						log.info("Error al verificar la referencia con uri : " + uri.toString());											
																				}
																			}
																		} else {
																			//Si no se puede resolver la URI la ignoramos y pasamos el test.
																			if (baseUri != null) {
																				// The relative type is resolved against baseUri, the
																				// fragment is removed and the result
																				// percent-decoded; for example, base
																				// "file:/data/sig.xml" with "certs/a%20b.cer#x"
																				// gives "file:/data/certs/a b.cer".
																				org.apache.xml.utils.URI baseURI = new org.apache.xml.utils.URI(new org.apache.xml.utils.URI(baseUri), commitmentInfo.commitmentType);
																				org.apache.xml.utils.URI resolvedURI = new org.apache.xml.utils.URI(baseURI);
																				resolvedURI.setFragment(null);
																				String resolvedPath = URLDecoder.decode(resolvedURI.toString(), "UTF-8");
																				
																				if (!UriResolver.canResolve(resolvedPath)) {																				
																					log.warn("[SignatureWorker] Error al verificar SignedInfo " + "El recurso al que apunta la uri " + commitmentInfo.commitmentType + " no ha podido ser encontrado.");																				
																				} else {
																					resourceIs = UriResolver.getStream(resolvedPath);
																					
																					try {
																						CertificateFactory cf = CertificateFactory.getInstance("X509");
																						certificate = (X509Certificate)cf.generateCertificate(resourceIs);
																					} finally {
																						resourceIs.close();
																					}
																					
																					valid = verifyReferenceDigest(new ByteArrayInputStream(certificate.getEncoded()), commitmentInfo);
																					if (valid) {
																							log.info("Se ha verificado correctamente la referencia con uri : " + resolvedPath);											
																					} else {
																							certificate = null;
																							log.info("Error al verificar la referencia con uri : " + resolvedPath);											
																					}
																				}
																			} else {																																													
																				// Without a base URI a relative commitment cannot be
																				// located, so it only logs a warning.
																				log.warn("[SignatureWorker] Error al verificar SignedInfo " + "El recurso al que apunta la uri " + commitmentInfo.commitmentType + " no ha podido ser encontrado. No hay uri base especificada.");
																				
																			}						
																		}
																	} 
                                                                } else {
                                                                	//Arbol de certificados completo
                                                                	KeyInfoDefinition info = signatures.get(signatures.size()-1).getKeyInfo();
                                                                	// Searches KeyInfo certificates whose decimal serial
                                                                	// number equals signerRole and whose canonical
                                                                	// issuer name equals qualifier; for instance
                                                                	// signerRole "4711" matches serial 4711. valid
                                                                	// starts false, so no match fails the commitment.
                                                                	List certs = info.getX509Data().getX509CertificateList();
                                                                	valid = false;
																	for (int j = 0; j < certs.size(); j++) {
																		certificate = (X509Certificate)certs.get(j);				
																		// Comparing canonical forms makes case and spacing
																		// differences in the issuer name irrelevant; a
																		// qualifier that is not a valid X.500 name makes the
																		// X500Principal constructor throw.
																		String certificateName = new X500Principal(commitmentInfo.qualifier).getName("CANONICAL");
																		if (commitmentInfo.signerRole.equals(certificate.getSerialNumber().toString()) &&
																			certificateName.equals(certificate.getIssuerX500Principal().getName("CANONICAL"))) {
																			
																			valid = verifyReferenceDigest(new ByteArrayInputStream(certificate.getEncoded()), commitmentInfo);
																			if (valid) {
																			  break; 
																			}
																			certificate = null;
																		}
																	}																	
																}
                                                            
                                                                // Runs after each commitment: a passing digest check
                                                                // moves on to verifying the signature value itself.
                                                                if (valid) {
                                                                    //Se verifica la integridad del archivo con la clave de la referencia KeyInfo.
																	if (certificate != null) {
                                                                        // A certificate chosen by the commitment is used
                                                                        // directly; on success it is recorded and break
                                                                        // leaves the commitment loop, and the outer loop
                                                                        // moves on to the next object.
                                                                        valid = CryptoUtils.verifySignature(
                                                                        	StreamUtils.decodeBytes(signatures.get(signatures.size() - 1).getSignatureValue().getValue().getBytes()), 
                                                                        	signatures.get(signatures.size() - 1).getSignedInfo().getSignedInfoCanonicalized(), 
                                                                        	certificate.getPublicKey(), 
                                                                        	XadesUtils.toJavaSignatureName(signatures.get(signatures.size() - 1).getSignedInfo().getSignatureMethod().getAlgorithm()));												
                                                                        
                                                                        if (valid) {
                                                                            signatures.get(signatures.size() - 1).setSignatureCertificate(certificate);
                                                                            // true here marks a certificate reached through a
                                                                            // commitment; the fallback branch below records
                                                                            // false instead.
                                                                            signatures.get(signatures.size() - 1).setIsSignedSignatureCertificate(true); 
                                                                            signatures.get(signatures.size() - 1).setVerificationResult(true);
                                                                            signatures.get(signatures.size() - 1).setVerificationResultMessage("");
                                                                            break;
                                                                        } else {
                                                                            log.error("Error al verificar SignedInfo ");
                                                                            signatures.get(signatures.size() - 1).setSignatureCertificate(certificate);
                                                                            signatures.get(signatures.size() - 1).setVerificationResult(valid);
                                                                            signatures.get(signatures.size() - 1).setVerificationResultMessage("Error al verificar SignedInfo ");
                                                                        }					
	                                                                } else { //sin certificado
                                                                        // No certificate came from the commitment, for
                                                                        // example when its URI could not be resolved, so
                                                                        // every KeyInfo certificate is tried in turn, as at
                                                                        // KeyInfo end.
                                                                        Iterator certIt = signatures.get(signatures.size() - 1).getKeyInfo().getX509Data().getX509CertificateList().iterator();												
                                                                        valid = false;
	                                                                    //Se recorren todos los certificados del KeyInfo.					
	                                                                    while (certIt.hasNext() && valid == false) {
	                                                                            certificate = (X509Certificate)certIt.next();
	                                                                            valid = CryptoUtils.verifySignature(
	                                                                                    StreamUtils.decodeBytes(signatures.get(signatures.size() - 1).getSignatureValue().getValue().getBytes()), 
	                                                                                    signatures.get(signatures.size() - 1).getSignedInfo().getSignedInfoCanonicalized(), certificate.getPublicKey(), 
	                                                                                    XadesUtils.toJavaSignatureName(signatures.get(signatures.size() - 1).getSignedInfo().getSignatureMethod().getAlgorithm()));												
	                                                                    }				                                                                    
	                                                                    if (valid) {
	                                                                            // verified stays true until the next Signature start
	                                                                            // resets it.
	                                                                            verified = true;
	                                                                            signatures.get(signatures.size() - 1).setSignatureCertificate(certificate);
	                                                                            signatures.get(signatures.size() - 1).setIsSignedSignatureCertificate(false);
	                                                                            signatures.get(signatures.size() - 1).setVerificationResult(true);
	                                                                            signatures.get(signatures.size() - 1).setVerificationResultMessage("");
	                                                                    } else {
	                                                                            log.error("Error al verificar SignedInfo ");
	                                                                            signatures.get(signatures.size() - 1).setSignatureCertificate(certificate);
	                                                                            signatures.get(signatures.size() - 1).setVerificationResult(valid);
	                                                                            signatures.get(signatures.size() - 1).setVerificationResultMessage("Error al verificar SignedInfo ");
	                                                                    }					
	                                                            	}
                                                                } else {
                                                                    // The commitment digest did not match, so the
                                                                    // certificate-error prefix is used as both the log
                                                                    // text and the result message.
                                                                    log.error(CertificateRetrievalException.certErrorPrefix);
                                                                    signatures.get(signatures.size() - 1).setVerificationResult(false);
                                                                    signatures.get(signatures.size() - 1).setVerificationResultMessage(CertificateRetrievalException.certErrorPrefix);
                                                                }
														    }
														} else {
                                                            // The policy itself was not verified, so the
                                                            // signature is marked failed without checking
                                                            // commitments.
                                                            log.error("Error al verificar SignedInfo ");
                                                            signatures.get(signatures.size() - 1).setVerificationResult(valid);
                                                            signatures.get(signatures.size() - 1).setVerificationResultMessage("Error al verificar SignedInfo ");
														}
												}                                               
										}						
								}				
						}
						// Every branch ends here, whichever element closed.
						return;
						
				} catch (CertificateRetrievalException e) {
						// Both catch blocks log and rethrow, so the caller sees the original
						// exception type.
						log.error("[SignatureWorker] - endElementAction");
						throw e;
				} catch (Exception e) {
						log.error("[SignatureWorker] - endElementAction");
						throw e;
				}
		}

		
		/**
		 * Resolves each queued external reference, absolute URIs directly and relative ones
		 * against baseUri, and ANDs their digest results; a resource that cannot be found throws
		 * CertificateRetrievalException and stops the whole check.
		 */
		@SneakyThrows
		private boolean resolveDetachedReferences() throws CertificateRetrievalException {
				int i = 0;
				// Starts true so the AND below only ever lowers it; an empty list would return
				// true, though the caller only calls with references queued.
				boolean result = true;
				URI uri = null;
				
				try {
						while (i < detachedReferences.size()) {
								InputStream resourceIs;
								// The reference type is the target URI of the external resource.
								uri = UriResolver.toUri(detachedReferences.get(i).getType());
								
								if(uri.isAbsolute()) {								
										if (!UriResolver.canResolve(uri.toString())) {
												throw new CertificateRetrievalException("[SignatureWorker] " + CertificateRetrievalException.resourceNotFoundPrefix + "El recurso al que apunta la uri " + detachedReferences.get(i).getType() + " no ha podido ser encontrado.");
										} else {
												resourceIs = UriResolver.getStream(uri.toString());
										
												// The digest check sits left of && so every
												// reference is still checked after an earlier
												// mismatch; with three references and the second
												// mismatching, the result is false and all three are
												// marked detached.
												result = verifyDetachedReference(resourceIs, detachedReferences.get(i)) && result;
												// The resolved local path is recorded on the
												// reference, together with the detached flag below.
												detachedReferences.get(i).setReferencedURItmpPath(UriResolver.toLocalPath(uri.toString()));
												detachedReferences.get(i).setIsDetached(true);
												
												log.info("Se ha verificado correctamente la referencia con uri : " + uri.toString());
										}
								} else {
										String resolvedPath;
										if (baseUri != null) {
												// Same resolution as for relative commitment URIs:
												// resolve against the base, drop the fragment,
												// percent-decode.
												org.apache.xml.utils.URI baseURI = new org.apache.xml.utils.URI(new org.apache.xml.utils.URI(baseUri), detachedReferences.get(i).getType());
												org.apache.xml.utils.URI resolvedURI = new org.apache.xml.utils.URI(baseURI);
												resolvedURI.setFragment(null);
												resolvedPath = URLDecoder.decode(resolvedURI.toString(), "UTF-8");
												
												if (!UriResolver.canResolve(resolvedPath)) {
														throw new CertificateRetrievalException("[SignatureWorker] " + CertificateRetrievalException.resourceNotFoundPrefix + "El recurso al que apunta la uri " + detachedReferences.get(i).getType() + " no ha podido ser encontrado.");
												}
										} else {
												// A relative reference without a base URI is treated
												// as a missing resource.
												throw new CertificateRetrievalException("[SignatureWorker] " + CertificateRetrievalException.resourceNotFoundPrefix + "El recurso al que apunta la uri " + detachedReferences.get(i).getType() + " no ha podido ser encontrado. No hay uri base especificada.");
										}
										resourceIs = UriResolver.getStream(resolvedPath);							
										result = verifyDetachedReference(resourceIs, detachedReferences.get(i)) && result;							
										detachedReferences.get(i).setReferencedURItmpPath(UriResolver.toLocalPath(resolvedPath));
										detachedReferences.get(i).setIsDetached(true);
										log.info("Se ha verificado correctamente la referencia con uri : " + resolvedPath);
								}
								// Advances to the next queued reference only after the current one
								// has been handled.
								i++;
						}
						
				} catch (CertificateRetrievalException e) {
						log.error("[SignatureWorker] EVerifyStaxException - resolveDetachedReferences");
						throw e;
				} catch (Exception e) {
						log.error("[SignatureWorker] Exception - resolveDetachedReferences");
						throw e;
				}
				
				// true only when every resolved reference's digest matched.
				return result;
		}
		
		
		/**
		 * Comprueba el digest del recurso contra el valor de la referencia.
		 */
		private static boolean verifyDetachedReference(InputStream is, ReferenceDefinition reference) throws Exception {
				byte [] digest = null;
				
				try {					
						// Streams the resource through the reference's digest algorithm, encodes
						// the digest and compares it as a string; failures, such as an unknown
						// algorithm, are logged and rethrown instead of yielding false.
						digest = CryptoUtils.computeStreamDigest(is, XadesUtils.toJavaDigestName(reference.getDigestMethod().getAlgorithm()));
						return (reference.getDigestValue().equals(new String(StreamUtils.encodeBytes(digest))));
						
				} catch (Exception e) {
						log.error("[SignatureWorker] Exception - verifyDetachedReferences");
						throw e;
				}
		}

		/**
		 * Verifica la integridad de una referencia en base al commitmentInfo
		 */
		private static boolean verifyReferenceDigest(InputStream is, CommitmentInfo commitmentInfo) {
				byte [] digest = null;
				boolean result = false;
				try {					
						// Uses the commitment's description as the digest algorithm and its
						// commitmentId as the expected encoded digest; any exception is only
						// logged at debug level and the check returns false.
						digest = CryptoUtils.computeStreamDigest(is, XadesUtils.toJavaDigestName(commitmentInfo.description));
						result = commitmentInfo.commitmentId.equals(new String(StreamUtils.encodeBytes(digest)));						
				} catch (Exception e) {
						log.debug(e.getMessage(), e);
				}
			return result;
		}
				
		/**
		 * Routes each block by its runtime type into the newest signature; any other type only
		 * reaches the superclass.
		 */
		@Override
		public final void setResult(Object currentBlock) {
				super.setResult(currentBlock);
				
				if (currentBlock instanceof SignedInfoDefinition) {
						signatures.get(signatures.size() - 1).setSignedInfo((SignedInfoDefinition)currentBlock);						
				} else if (currentBlock instanceof SignatureValueDefinition) {
						signatures.get(signatures.size() - 1).setSignatureValue((SignatureValueDefinition)currentBlock);						
				} else if (currentBlock instanceof KeyInfoDefinition) {
						signatures.get(signatures.size() - 1).setKeyInfo((KeyInfoDefinition)currentBlock);						
				} else if (currentBlock instanceof List) {
						signatures.get(signatures.size() - 1).setObjects((List)currentBlock);						
				}				
		}

		/**
		 * Returns the worker's own list, which later Signature starts keep appending to.
		 */
		@Override
		public final Object getResult() {
				return signatures;
		}

		/**
		 * Read at each later Signature start and whenever relative URIs are resolved afterwards.
		 */
		public final void setBaseUri(String baseUri) {
				this.baseUri = baseUri;
		}

		/**
		 * Bytes of the most recently ended SignedInfo, replaced by each later one.
		 */
		public final byte[] getSignedInfoBytes() {
				return signedInfoBytes;
		}

}
