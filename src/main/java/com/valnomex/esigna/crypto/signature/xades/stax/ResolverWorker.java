package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.EVerifyStaxException;
import com.valnomex.esigna.api.util.Base64Util;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.transform.TransformWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.transform.TransformWorkerFactory;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.DigestMethodDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;

import java.io.File;
import java.io.FileOutputStream;
import java.rmi.server.UID;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Proceso stax para resolver las referencias en un firmado XMLDsig o XAdES.
 */
public abstract class ResolverWorker extends StaxWorker {

	/**
	 * Motor de resúmenes criptográficos.
	 */
	protected MessageDigest digester;

	/**
	 * Es nodo referenciado ?
	 */
	protected boolean resolveReferences = false;

	/**
	 * Referencias a resolver.
	 */
	protected List<ReferenceDefinition> references;

	/**
	 * Referencia que se est? procesando.
	 */
	protected ReferenceDefinition currentReference;

	/**
	 * Transformaci?n que se procesa.
	 */
	protected TransformWorker transform;

	/**
	 * Atributo Id del nodo firmado.
	 */
	protected String idAttribute;

	/**
	 * Nombre del nodo actual.
	 */
	protected transient String localNodeName;

	/**
	 * Nodo Firmado ?
	 */
	protected transient boolean signed = false;

	/**
	 * Outputstream de fuente codificada relacionado con la referencia.
	 */
	protected Base64Util.OutputStream out = null;

	/**
	 * FileOutputstream de fuente original relacionado con la referencia.
	 */
	protected FileOutputStream fout = null;

	/**
	 * Está el contenido en base 64 ?
	 */
	protected boolean isDecoded = false;

	/**
	 * Está el contenido en base 64 ? necesita el contenido sin decodificar.
	 */
	protected boolean originalSignedData = false;

	/**
	 * Almacena los datos referenciados en un fichero temporal ?
	 */
	protected boolean deReference = false;

	/**
	 * Ruta donde se almacenan los ficheros temporales de las referencias.
	 */
	protected String tmpRefencesPath = null;

	/**
	 * Borra/Elimina los ficheros de referencia.
	 */
	protected boolean deleteVerifiedReferences = true;

	/**
	 * Log de la clase.
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(ResolverWorker.class.getName());

	/**
	 * Constructor creación propiedades de procesamiento.
	 */
	public ResolverWorker(String nodeName, String namespace, String qPrefix, String[][] attributes, String[][] xmlnsAttributes, boolean resolveReferences,
			Map properties) {

		// The xmlns attributes are kept in xmlns because every transform worker built in
		// startElementAction receives them.
		super(nodeName, namespace, qPrefix, attributes, xmlnsAttributes, properties);

		this.xmlns = xmlnsAttributes;
		this.resolveReferences = resolveReferences;

		// Properties are optional. Without them, the temp directory falls back to the crypto
		// setting or java.io.tmpdir, and temp files are deleted on exit.
		if (properties != null) {
			Object tmpPathValue;

			// PATH DONDE SE ALMACENAN TEMPORALES, si no está definido uso el configurable y si tampoco el del sistema.
			if ((tmpPathValue = properties.get("tmprefencespath")) != null) {
				// The value must be a String, or the cast throws ClassCastException.
				this.tmpRefencesPath = (String) tmpPathValue;
			}
			// ELIMINAR FICHEROS TEMPORALES BORRAR SALIDA O NO;
			Object deleteValue;
			if ((deleteValue = properties.get("deleteverifiedreferences")) != null) {
				// The value must be a Boolean object. A String such as "false" throws
				// ClassCastException.
				this.deleteVerifiedReferences = (Boolean) deleteValue;
			}
		}

	}

	/**
	 * Procesa un elemento <b>inicio de nodo</b> TRANSFORMANDO LA INFORMACION.
	 */
	@Override
	protected void startElementAction(XMLStreamReader reader) throws Exception {
		try {
			super.startElementAction(reader);

			this.localNodeName = reader.getLocalName();

			// The reference search runs only while resolveReferences is set. It is cleared when
			// the Id node has no matching reference, so later elements are not searched.
			if (resolveReferences) {

				if ((references != null) && (references.size() > 0)) {

					try {
						// Without an Id attribute, no same-document URI can match, so the node
						// stays unsigned.
						if (idAttribute != null) {
							for (int refIx = 0; refIx < references.size(); refIx++) {
								currentReference = references.get(refIx);
								if (currentReference.getUri() == null) {
									continue;
								}
								// The first '#' is dropped before comparing, so URI "#obj1"
								// matches Id "obj1". The element's own Id attribute must also
								// equal idAttribute.
								if (idAttribute.equals(currentReference.getUri().replaceFirst("#", ""))) {
									if ((reader.getAttributeValue(null, "Id") != null) && (reader.getAttributeValue(null, "Id").equals(idAttribute))) {

										// Calculamos el tipo de digest.
										DigestMethodDefinition dm = currentReference.getDigestMethod();
										// The reference's DigestMethod selects the algorithm. An
										// unknown one makes getInstance throw, and the exception
										// is logged and rethrown below.
										this.digester = MessageDigest.getInstance(XMLDSigUtils.getDigestID(dm.getAlgorithm()));

										// Si el contenido original está en base64 iremos generando un fichero temporal donde ir volcando la información.
										if (isDecoded) {
											if (log.isDebugEnabled()) {
												log.debug("[resolveReferences] referencia codificada en b64.");
												log.debug("[resolveReferences] generamos fichero temporal.");
											}
											// Temp directory precedence is the "tmprefencespath"
											// property, then crypto "configurable_tmp_path", then
											// java.io.tmpdir. An empty string counts as unset.
											UID uid = new UID();
											// Temporal de firma del sistema.
											String tmpPath = System.getProperty("java.io.tmpdir");

											// Si existe un path temporal definido sobrecargamos.
											if ((tmpRefencesPath != null) && (!tmpRefencesPath.equals(""))) {
												tmpPath = tmpRefencesPath;
												log.debug("Path temporal establecido : " + tmpRefencesPath);
											} else {
												// Si no se ha definido el path en las propiedades de proceso utilizamos el temporal
												// configurable de la api en caso de estar definido.
												String configurablePath = PropertiesManager.getProperty("crypto", "configurable_tmp_path");
												if ((configurablePath != null) && (!configurablePath.equals(""))) {

													if (log.isDebugEnabled()) {
														log.debug("Path temporal configurable detectado : " + configurablePath);
													}

													tmpPath = configurablePath;
												}
											}
											// The file name is the UID without ':' plus the
											// current millis and ".tmp", inside the chosen
											// directory.
											File tmpFile = new File(tmpPath.concat(File.separator) + uid.toString().replaceAll(":", "") + System.currentTimeMillis() + ".tmp");
											// Eliminamos el temporal tras el uso ?
											if (deleteVerifiedReferences) {
												// deleteOnExit removes the file only when the JVM
												// exits normally. With deleteVerifiedReferences
												// false, the file is kept.
												tmpFile.deleteOnExit();
											}
											// Generamos el output Stream
											out = new Base64Util.OutputStream(new FileOutputStream(tmpFile), 0, false, null);
											// Base64-flagged content is written through a
											// Base64Util stream into this temp file.
											currentReference.setIsDecoded(isDecoded);

											//	Necesitamos el contenido en base64 (y tambien decodificado para auditar)
											if (originalSignedData) {
												File tmpOrigFile = new File(tmpPath.concat(File.separator) + "orig_" + tmpFile.getName());
												// The copy of the original content is always marked
												// for deletion on exit, whatever
												// deleteVerifiedReferences says.
												tmpOrigFile.deleteOnExit();
												fout = new FileOutputStream(tmpOrigFile);
												currentReference.setOriginalreferencedURItmpPath(tmpOrigFile.getPath());
											}
											// The path is stored on the reference so the resolved
											// data can be read after parsing.
											currentReference.setReferencedURItmpPath(tmpFile.getPath());

										} else {
											// Proceso que recibe el contenido como fichero (por defecto contenido original al ser extra?do del mismo envelope).
											if (deReference) {
												// The directory and name rules are the same as
												// above, but the content is written plainly through
												// fout.
												log.debug("[resolveReferences] generamos fichero temporal.");
												UID uid = new UID();
												// Temporal de firma del sistema.
												String tmpPath = System.getProperty("java.io.tmpdir");

												// Si existe un path temporal definido sobrescribimos.
												if ((tmpRefencesPath != null) && (!tmpRefencesPath.equals(""))) {
													tmpPath = tmpRefencesPath;
													log.debug("Path temporal establecido : " + tmpRefencesPath);
												} else {
													// Si no se ha definido el path en las propiedades de proceso utilizamos el temporal
													// configurable de la api en caso de estar definido.
													String configurablePath = PropertiesManager.getProperty("crypto",
															"configurable_tmp_path");
													if ((configurablePath != null) && (!configurablePath.equals(""))) {

														if (log.isDebugEnabled()) {
															log.debug("Path temporal configurable detectado : " + configurablePath);
														}

														tmpPath = configurablePath;
													}
												}
												File tmpFile = new File(tmpPath.concat(File.separator) + uid.toString().replaceAll(":", "") + System.currentTimeMillis() + ".tmp");
												// Eliminamos el temporal tras el uso ?
												if (deleteVerifiedReferences) {
													tmpFile.deleteOnExit();
												}
												// Generamos el output Stream
												this.fout = new FileOutputStream(tmpFile);
												currentReference.setReferencedURItmpPath(tmpFile.getPath());
											}
										}
										// This runs only after the digester and output files exist
										// for the matched reference.
										setReferenceDigest();

										log.debug("[resolveReferences] Nos econtramos en el nodo : ".concat(localNodeName));
										log.debug("[resolveReferences] Atributo Id : ".concat(idAttribute));
										log.info("[resolveReferences] Encontrada referencia a resolver : ".concat(currentReference.getUri()));
										log.debug("[resolveReferences] Algoritmo de resumen empleado : ".concat(dm.getAlgorithm()));

										// Only the first matching reference is used.
										signed = true;
										// Referencia encontrada, dejamos de buscar.
										break;
									} else {
										continue;
									}
								} else {
									currentReference = null;
								}
							}

							// A null here means the last reference examined had a different URI.
							// The node is then treated as unsigned and resolution stops for this
							// worker.
							if (currentReference == null) {
								if (log.isInfoEnabled()) {
									log.info("[resolveReferences], El nodo ".concat(localNodeName)
											.concat(" con atributo Id : ".concat(idAttribute).concat(", no tiene referencia asociada, no esta firmado.")));
								}
								resolveReferences = false;
								idAttribute = null;
								transform = null;
								signed = false;
							} else {
								// The first transform becomes the root and the rest are chained as
								// sub-transforms in document order.
								if (currentReference.getTransformsSize() > 0) {
									// A?adir un transform c14n si el ?ltimo no lo es.
									boolean lastnodesetinputcanonicalized = false;
									for (int tIx = 0; tIx < currentReference.getTransformsSize(); tIx++) {
										// resuelvo transformaci?n
										if (this.transform != null) {
											this.transform.addSubTransform(TransformWorkerFactory.getTransformWorker(reader.getPrefix(), reader.getLocalName(),
													XmlStreamUtils.getNodeAttributes(reader), xmlns, currentReference.getTransform(tIx)));
										} else {
											this.transform = TransformWorkerFactory.getTransformWorker(reader.getPrefix(), reader.getLocalName(),
													XmlStreamUtils.getNodeAttributes(reader), xmlns, currentReference.getTransform(tIx));
										}
										// Only the last transform decides whether canonicalization
										// is appended. A nodeset output that is not C14N gets one,
										// and an octet output needs none.
										if (tIx == (currentReference.getTransformsSize() - 1)) {
											if (currentReference.getTransform(tIx).getOutputType().equals(TransformWorker.OUTPUT_TYPE_NODESET)) {
												lastnodesetinputcanonicalized = TransformWorkerFactory.isC14NTransform(currentReference.getTransform(tIx).getAlgorithm());
											} else {
												lastnodesetinputcanonicalized = true;
												// With base64 as the last transform, output stops
												// going through the encoded stream and is written
												// plainly to the file already recorded for the
												// reference.
												if (currentReference.getTransform(tIx).getAlgorithm().equals("http://www.w3.org/2000/09/xmldsig#base64")) {
													isDecoded = false;
													if (out != null) {
														out.close();
													}
													out = null;
													if (fout != null) {
														fout.close();
													}
													// This needs the referenced temp path set above. A
													// null path makes the FileOutputStream constructor
													// throw.
													this.fout = new FileOutputStream(currentReference.getReferencedURItmpPath());
												}
											}
										}
									}
									// XML nodes digested without a final canonicalization get
									// inclusive C14N with comments.
									if (!lastnodesetinputcanonicalized) {
										TransformsDefinition ctd = new TransformsDefinition();
										ctd.setAlgorithm("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
										this.transform.addSubTransform(TransformWorkerFactory.getTransformWorker(reader.getPrefix(), reader.getLocalName(),
												XmlStreamUtils.getNodeAttributes(reader), xmlns, ctd));
									}

								} else {

									// A reference without transforms is digested with inclusive
									// C14N with comments by default.
									TransformsDefinition ctd = new TransformsDefinition();
									ctd.setAlgorithm("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
									// resuelvo transformaci?n
									this.transform = TransformWorkerFactory.getTransformWorker(reader.getPrefix(), reader.getLocalName(),
											XmlStreamUtils.getNodeAttributes(reader), xmlns, ctd);
								}
							}

						} else {
							if (log.isDebugEnabled()) {
								log.debug("[resolveReferences], El nodo".concat(localNodeName).concat(" :  no tiene atributo Id, no tiene referencia asociada, no est? firmado."));
							}
						}
					} catch (Exception e) {
						log.errorWithTrace("[resolveReferences] Error resolviendo las referencias.", e);
						throw e;
					}
				}
			}

			// Once a digester exists, every start tag inside the signed node passes through the
			// transform into the digest, and into fout when it is open.
			if (this.digester != null) {

				// A digester without a transform cannot produce bytes, so processing stops.
				if (transform == null) {
					throw new EVerifyStaxException("[ResolverWorker] Transform nulo.");
				}

				byte[] returnedChar = null;

				if ((transform.getOutputType() != null) && transform.getOutputType().equals(TransformWorker.OUTPUT_TYPE_NODESET)) {

					returnedChar = transform.transformToString(reader).getBytes(XmlStreamUtils.DEFAULT_ENCODING);
				} else if ((transform.getOutputType() != null) && transform.getOutputType().equals(TransformWorker.OUTPUT_TYPE_OCTET)) {

					returnedChar = transform.transformToBytes(reader);

				} else {
					throw new EVerifyStaxException("[ResolverWorker] Error output Stream en transformaciï¿½n no definido.");
				}

				if (returnedChar != null) {
					digester.update(returnedChar);
					if (fout != null) {
						fout.write(returnedChar);
					}
				}
			}

		} catch (Exception exc) {
			log.error("[ResolverWorker] - startElementAction");
			throw exc;
		}

	}

	/**
	 * Procesa el <b>contenido de texto</b> de un nodo TRANSFORMANDO LA INFORMACION.
	 */
	@Override
	protected void charElementAction(XMLStreamReader reader) throws Exception {

		byte[] updateValue = null;
		try {
			super.charElementAction(reader);

			if (resolveReferences) {
				if (reader.hasText()) {
					if (transform == null) {
						int readed = 1024;
						int offset = 0;
						char[] s = null;
						while (readed >= 1024) {
							if ((reader.getTextLength() - offset) < 1024) {
								s = new char[(reader.getTextLength() - offset)];
							} else {
								s = new char[1024];
							}
							readed = reader.getTextCharacters(offset, s, 0, s.length);
							digester.update(new String(s, 0, readed).getBytes());

							offset += 1024;
						}
					} else {
						// Text uses the chain's final output type, while start and end tags use
						// getOutputType.
						if ((transform.getFinalOutputType() != null) && transform.getFinalOutputType().equals(TransformWorker.OUTPUT_TYPE_NODESET)) {
							String u = transform.transformToString(reader);
							updateValue = (u != null) ? u.getBytes(XmlStreamUtils.DEFAULT_ENCODING) : null;

						} else if ((transform.getFinalOutputType() != null) && transform.getFinalOutputType().equals(TransformWorker.OUTPUT_TYPE_OCTET)) {

							updateValue = transform.transformToBytes(reader);
						} else {
							throw new EVerifyStaxException("[ResolverWorker] Error output Stream en transformaciï¿½n no definido.");
						}

						if (updateValue != null) {
							digester.update(updateValue);
						}
						// Digested bytes go to the base64 stream. With originalSignedData they are
						// also written to the original-content file.
						if (isDecoded) {
							// Escribo en el OutputStream codificado y si va seguido de contenido original escribimos tambien en fichero (no codificado).
							if (updateValue != null) {
								out.write(updateValue);
							}
							if (originalSignedData && (updateValue != null)) {
								this.fout.write(updateValue);
							}
						} else if (fout != null) {
							// Escribo en el Fichero plano
							if (updateValue != null) {
								this.fout.write(updateValue);
							}
						}
					}
				}
			}

		} catch (Exception exc) {
			log.error("[ResolverWorker] - charElementAction");
			throw exc;
		}

	}

	/**
	 * Procesa un elemento <b>cierre de un nodo</b> TRANSFORMANDO LA INFORMACION.
	 */
	@Override
	protected void endElementAction(XMLStreamReader reader) throws Exception {
		super.endElementAction(reader);
		byte[] returnedChar = null;

		try {
			super.endElementAction(reader);

			if (resolveReferences) {

				StringBuilder sb = new StringBuilder();

				if (transform != null) {
					if ((transform.getOutputType() != null) && transform.getOutputType().equals(TransformWorker.OUTPUT_TYPE_NODESET)) {

						returnedChar = transform.transformToString(reader).getBytes(XmlStreamUtils.DEFAULT_ENCODING);
					} else if ((transform.getOutputType() != null) && transform.getOutputType().equals(TransformWorker.OUTPUT_TYPE_OCTET)) {
						returnedChar = transform.transformToBytes(reader);
					} else {
						throw new EVerifyStaxException("[ResolverWorker] Error output Stream en transformaciï¿½n no definido.");
					}

					if (returnedChar != null) {
						digester.update(returnedChar);
						if (fout != null) {
							fout.write(returnedChar);
						}
					}
				} else {
					// Without a transform, the end tag is serialised by XmlStreamUtils and
					// digested directly.
					returnedChar = XmlStreamUtils.createEndElement(reader, sb).getBytes();
					digester.update(returnedChar);
				}
				// setDigest runs after every end element while references are being resolved.
				setDigest(reader);
			}
		} catch (Exception exc) {
			log.error("[ResolverWorker] - endElementAction");
			throw exc;
		}
	}

	/**
	 * Establece el resumen criptográfico.
	 */
	protected abstract void setReferenceDigest();

	/**
	 * Genera el resumen critográfico.
	 */
	protected abstract void setDigest(XMLStreamReader reader) throws Exception;

	/**
	 * Verifica las referencias del procesado.
	 */
	public abstract boolean verify();

	/**
	 * Devuelve el id del nodo.
	 */
	public String getId() {
		return this.idAttribute;
	}

	public boolean isSigned() {
		return this.signed;
	}

	/**
	 * Libera los recursos utilizados durante el proceso de análisis.
	 */
	@Override
	public void free() throws Exception {
		// The transform is freed before it is dropped, and fout is closed to release the temp file
		// handle.
		super.free();
		digester = null;
		references = null;
		currentReference = null;
		if (transform != null) {
			transform.free();
			transform = null;
		}
		out = null;
		if (fout != null) {
			fout.close();
			fout = null;
		}
	}
}
