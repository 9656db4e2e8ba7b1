/*
 * Routes StAX reader events through a tree of workers, each of which claims the subtree rooted at
 * an element matching its configured local name, prefix, namespace bindings and attribute values.
 * On each start tag a worker runs its own hook and then asks every child in workerList whether the
 * tag matches. The matching child becomes the single currentWorker and receives that event and all
 * following ones. On end tags the children are asked, in reverse list order, whether the tag
 * closes their subtree; a matching child clears currentWorker, removes itself from the parent's
 * list and releases its resources through free. When canonicalization is enabled, every handled
 * event is also fed to a C14n instance writing into a ByteArrayOutputStream, with the first start
 * element treated as the subtree root. Failures are caught in accept, stored on the worker and
 * reported by a false return, which the parent turns back into a thrown exception so errors climb
 * the chain.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.api;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.C14n;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxCanonicalizerFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Behaviour is added by overriding the empty action hooks, while matching and detaching are shared
 * here, so the element a worker owns is fixed entirely by its constructor arguments.
 */
public class StaxWorker implements StaxWorkerInt {

	/**
	 * Child workers that may claim an element of this worker's stream. Filled through addWorker,
	 * shrunk by children removing themselves during end-tag handling, and set to null by free, so
	 * a freed worker must not be given further start or end tags.
	 */
	protected List<StaxWorkerInt> workerList;

	/**
	 * The child that currently owns the subtree being read; there is at most one at a time, set by
	 * a child's checkAddWorker and cleared by its removal checks. If two children match the same
	 * start tag, the one later in workerList wins because each match overwrites this field.
	 */
	protected StaxWorkerInt currentWorker;

	/**
	 * Local name of the start tag that lets this worker be claimed; when null, checkAddWorker
	 * never matches.
	 */
	protected String nodeName;

	/**
	 * Local name of the end tag that closes this worker's subtree. It may differ from nodeName;
	 * when it equals nodeName, the worker is detached only after the closing tag has been
	 * forwarded to it (see accept).
	 */
	protected String endWorkerNodeName;

	/**
	 * Required element prefix; null means no prefix is demanded, and namespace bindings and
	 * attributes alone decide.
	 */
	protected String prefix;

	/**
	 * Attribute conditions, one row per attribute, read at
	 * XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION, ATTRIBUTE_NAME_POSITION and
	 * ATTRIBUTE_VALUE_POSITION; a null or empty array drops the attribute test.
	 */
	protected String[][] attrList;

	/**
	 * Namespace conditions, one row per binding, read at XmlStreamUtils.XMLNS_PREFIX_POSITION and
	 * XMLNS_URI_POSITION; a null prefix in a row stands for the default namespace.
	 */
	protected String[][] nsList;

	/**
	 * Only consulted by the single-argument checkRemoveWorker, where a non-null value turns off
	 * its namespace-based removal path for prefixed end tags.
	 */
	protected String[][] parsedNSList;

	/**
	 * True makes accept feed every handled event to canonicalizer as well as to the current child.
	 */
	protected boolean doCanonicalization;

	protected String canonicalizationAlgorithm;

	/**
	 * Created only when canonicalization is requested with a non-null algorithm. Its c14nSubTree
	 * flag doubles as the marker that the subtree root has not yet been seen, and free closes and
	 * drops it.
	 */
	protected C14n canonicalizer;

	/**
	 * Buffer receiving the canonical bytes: read via getOutputstream, emptied via resetC14N and
	 * dropped by free.
	 */
	protected ByteArrayOutputStream outputStream;

	/**
	 * Namespace declarations passed to the canonicalizer together with the subtree's first start
	 * element only; later elements go through the canonicalizer's reader-based accept.
	 */
	protected String[][] xmlns = null;

	/**
	 * Failure recorded by accept; a parent reads it through getException after this worker's
	 * accept has returned false.
	 */
	protected Exception exception;

	protected boolean init = true;

	protected Map verificationProperties;

	/** Logger de la clase */
	private static final LogToolbox logger = LogToolbox.createLogInstance(StaxWorker.class.getName());

	/**
	 * Builds a worker that only matches and delegates. No canonicalizer or buffer exists, so
	 * getOutputstream returns null and resetC14N cannot be used on it.
	 */
	public StaxWorker(String theprefix, String nodeName, String endWorkerNodeName, String attrList[][], String[][] nsList, Map verificationProperties) {
		this.workerList = new ArrayList<StaxWorkerInt>();
		this.prefix = theprefix;
		this.nodeName = nodeName;
		this.endWorkerNodeName = endWorkerNodeName;
		this.attrList = attrList;
		this.nsList = nsList;
		this.verificationProperties = verificationProperties;
		this.doCanonicalization = false;
		this.canonicalizationAlgorithm = "";
		this.canonicalizer = null;
		this.outputStream = null;
	}

	/**
	 * Builds a worker that, when doCanonicalization is true and an algorithm is given, writes the
	 * canonical form of its subtree into a buffer it owns. Failures of the factory propagate out
	 * of the constructor.
	 */
	public StaxWorker(String theprefix, String nodeName, String endWorkerNodeName, String attrList[][], String[][] nsList, boolean doCanonicalization,
			String canonicalizationAlgorithm, String[][] xmlns, Map verificationProperties) throws Exception {
		this.workerList = new ArrayList<StaxWorkerInt>();
		this.prefix = theprefix;
		this.nodeName = nodeName;
		this.endWorkerNodeName = endWorkerNodeName;
		this.attrList = attrList;
		this.nsList = nsList;
		this.doCanonicalization = doCanonicalization;
		this.canonicalizationAlgorithm = canonicalizationAlgorithm;

		if (this.doCanonicalization) {
			if (this.canonicalizationAlgorithm != null) {
				this.outputStream = new ByteArrayOutputStream();
				this.canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(this.canonicalizationAlgorithm, this.outputStream);
				// Both flags are set before any event arrives; c14nSubTree being true makes the
				// first start element take the explicit root path in accept.
				this.canonicalizer.writeToBuffer = true;
				this.canonicalizer.c14nSubTree = true;
				this.xmlns = xmlns;
			}
		}

		this.verificationProperties = verificationProperties;
	}

	/**
	 * Same as the previous constructor, except that canonical bytes go into the caller's stream,
	 * so the caller already holds the output without calling getOutputstream.
	 */
	public StaxWorker(String theprefix, String nodeName, String endWorkerNodeName, String attrList[][], String[][] nsList, boolean doCanonicalization,
			String canonicalizationAlgorithm, String[][] xmlns, Map verificationProperties, ByteArrayOutputStream outputStream) throws Exception {
		this.workerList = new ArrayList<StaxWorkerInt>();
		this.prefix = theprefix;
		this.nodeName = nodeName;
		this.endWorkerNodeName = endWorkerNodeName;
		this.attrList = attrList;
		this.nsList = nsList;
		this.doCanonicalization = doCanonicalization;
		this.canonicalizationAlgorithm = canonicalizationAlgorithm;

		if (this.doCanonicalization) {
			if (this.canonicalizationAlgorithm != null) {
				// The passed stream is kept only when canonicalization is active; otherwise
				// outputStream stays null.
				this.outputStream = outputStream;
				this.canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(this.canonicalizationAlgorithm, this.outputStream);
				this.canonicalizer.writeToBuffer = true;
				this.canonicalizer.c14nSubTree = true;
				this.xmlns = xmlns;
			}
		}

		this.verificationProperties = verificationProperties;
	}

	/**
	 * Handles the reader's current event and returns true, or stores the cause with setException
	 * and returns false. It never advances the reader, so the driving loop calls next between
	 * calls. The order of steps differs per event type, so that a child claimed by a start tag
	 * sees that tag and a child is detached at the right moment relative to its closing tag.
	 */
	@Override
	public boolean accept(XMLStreamReader reader) {
		boolean result = true;

		try {
			// getLocalName and getPrefix in the matching helpers are valid here because those
			// helpers are only reached for START_ELEMENT and END_ELEMENT.
			switch (reader.getEventType()) {
				case XMLStreamConstants.START_ELEMENT:
					// The hook runs before children are matched, so this worker sees every start
					// tag even when a child takes it over.
					startElementAction(reader);

					// Each child tests the tag and, on a match, sets itself as this worker's
					// currentWorker. This happens before delegation, so a newly claimed child
					// receives its own root element just below.
					for (int i = 0; i < this.workerList.size(); i++) {
						this.workerList.get(i).checkAddWorker(reader, this);
					}

					// A child signals failure by returning false. Rethrowing its stored exception
					// lands in this method's catch, so the cause is stored here too and this
					// worker returns false to its own parent in turn.
					if (this.currentWorker != null) {
						if (!this.currentWorker.accept(reader)) {
							throw this.currentWorker.getException();
						}
					}

					// This worker canonicalizes every event whichever child is current, so its
					// buffer also holds the children's subtrees.
					if (this.doCanonicalization) {
						if (this.canonicalizer.c14nSubTree) {
							// getPrefix gives null for an unprefixed element; the empty string is
							// substituted because the QName constructor rejects a null prefix.
							String canonicalizerPrefix = reader.getPrefix();

							if (canonicalizerPrefix == null) {
								canonicalizerPrefix = "";
							}

							// First start element: the root is passed explicitly with its
							// namespace URI, local name and prefix, the attributes from
							// XmlStreamUtils.getNodeAttributes, the fixed string "ds" and the
							// xmlns declarations. The flag is then cleared so later start tags use
							// the reader-based accept.
							if (!this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(reader.getNamespaceURI(), reader.getLocalName(),
									canonicalizerPrefix), "ds", this.xmlns, XmlStreamUtils.getNodeAttributes(reader), "", null))
								throw new Exception("[StaxWorker] Canonicalization error - START_ELEMENT");
							this.canonicalizer.c14nSubTree = false;
						} else {
							if (!this.canonicalizer.accept(reader)) {
								throw new Exception("[StaxWorker] Canonicalization error - START_ELEMENT");
							}
						}
					}

					break;
				// Comments go first to the current child, then to the hook, then to the
				// canonicalizer; a false return from the canonicalizer becomes an exception naming
				// the event.
				case XMLStreamConstants.COMMENT:
					if (this.currentWorker != null) {
						if (!this.currentWorker.accept(reader)) {
							throw this.currentWorker.getException();
						}
					}

					this.commentElementAction(reader);

					if (this.doCanonicalization) {
						if (!this.canonicalizer.accept(reader)) {
							throw new Exception("[StaxWorker] Canonicalization error - COMMENT");
						}
					}

					break;
				// START_DOCUMENT needs no work.
				case XMLStreamConstants.START_DOCUMENT:
					break;
				// Text follows the same order as comments: child, hook, canonicalizer.
				case XMLStreamConstants.CHARACTERS:
					if (this.currentWorker != null) {
						if (!this.currentWorker.accept(reader)) {
							throw this.currentWorker.getException();
						}
					}

					this.charElementAction(reader);

					if (this.doCanonicalization) {
						if (!this.canonicalizer.accept(reader)) {
							throw new Exception("[StaxWorker] Canonicalization error - CHARACTERS");
						}
					}

					break;
				case XMLStreamConstants.END_ELEMENT:
					// Children whose end name differs from their start name are checked first and,
					// on a match, detached before the end tag is forwarded, so they never receive
					// it. The loop runs backwards because a removal shifts later entries down:
					// with [A, B, C], removing B at index 1 leaves [A, C] and index 0 still
					// reaches A. A forward loop removing A at index 0 would move B there and skip
					// it.
					for (int i = this.workerList.size() - 1; i >= 0; i--) {
						this.workerList.get(i).checkRemoveChildListWorkers(reader, this);
					}

					// The tag is forwarded only if a child is still current after the check above.
					if (this.currentWorker != null) {
						if (!this.currentWorker.accept(reader)) {
							throw this.currentWorker.getException();
						}
					}

					// The end tag reaches the canonicalizer before endElementAction, so the hook
					// runs after the canonicalizer has seen the whole element.
					if (this.doCanonicalization) {
						if (!this.canonicalizer.accept(reader)) {
							throw new Exception("[StaxWorker] Canonicalization error - END_ELEMENT");
						}
					}

					this.endElementAction(reader);

					// Children whose end name equals their start name are detached here, after
					// they have received the closing tag. The loop again runs backwards because
					// removeWorker shrinks workerList during it.
					for (int i = this.workerList.size() - 1; i >= 0; i--) {
						this.workerList.get(i).checkRemoveWorker(reader, this);
					}

					break;
				// END_DOCUMENT reaches only this worker's hook; it is not forwarded to a current
				// child or to the canonicalizer.
				case XMLStreamConstants.END_DOCUMENT:
					this.endDocumentAction(reader);
					break;
				// Event types not listed, such as processing instructions, are neither forwarded
				// nor canonicalized.
				default:
					break;
			}

			return result;
		} catch (Exception e) {
			this.setException(e);
			return false;
		}
	}

	/**
	 * Start-tag hook, empty in this class; an override that throws makes accept return false.
	 */
	protected void startElementAction(XMLStreamReader reader) throws Exception {
	}

	/**
	 * Called for text after the current child has handled it; empty in this class.
	 */
	protected void charElementAction(XMLStreamReader reader) throws Exception {
	}

	/**
	 * Called for comments after the current child has handled them; empty in this class.
	 */
	protected void commentElementAction(XMLStreamReader reader) throws Exception {
	}

	/**
	 * Called for end tags after canonicalization and before children are detached by
	 * checkRemoveWorker; empty in this class.
	 */
	protected void endElementAction(XMLStreamReader reader) throws Exception {
	}

	/**
	 * Called when the reader reports END_DOCUMENT; empty in this class.
	 */
	protected void endDocumentAction(XMLStreamReader reader) throws Exception {
	}

	/**
	 * Registers a child to be tested on every later start tag. Duplicates are not rejected, so a
	 * child added twice is tested twice.
	 */
	@Override
	public boolean addWorker(StaxWorkerInt swi) {
		return this.workerList.add(swi);
	}

	/**
	 * Removes the first occurrence of the child; children call it on themselves while the parent
	 * iterates backwards over the list.
	 */
	@Override
	public boolean removeWorker(StaxWorkerInt swi) {
		return this.workerList.remove(swi);
	}

	/**
	 * Sets or clears the single delegation target; children call it on their parent when they
	 * match and when they are detached.
	 */
	@Override
	public void setCurrentWorker(StaxWorkerInt swi) {
		this.currentWorker = swi;
	}

	/**
	 * Decides whether the current start tag opens this worker's subtree and, if so, calls
	 * workerReference.setCurrentWorker(this); a non-match leaves the parent untouched. The tag
	 * must carry nodeName as local name, then one of three prefix cases applies, each followed by
	 * the same attribute test.
	 */
	@Override
	public void checkAddWorker(XMLStreamReader reader, StaxWorkerInt workerReference) throws Exception {
		boolean check = true;
		String attrValue = null;
		String nsURIValue = null;

		try {
			if (this.nodeName != null && reader.getLocalName().equals(this.nodeName)) {
				// Case 1, element prefix equals this.prefix: every nsList row must resolve, in the
				// reader's scope, to its URI.
				if (this.prefix != null && reader.getPrefix() != null && reader.getPrefix().equals(this.prefix)) {
					if (this.nsList != null && this.nsList.length > 0) {
						for (int i2 = 0; i2 < this.nsList.length; i2++) {
							String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

							// A null prefix in a row is looked up as the empty string, meaning the
							// default namespace, since StAX does not accept a null prefix in
							// getNamespaceURI.
							if (nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
								prefix = "";
							}

							nsURIValue = reader.getNamespaceURI(prefix);

							// The first unbound or differently bound prefix ends the loop with
							// check false, so the worker is not claimed.
							if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
							} else {
								check = false;
								break;
							}
						}

						if (check) {
							// Rows are tested in order and each matching row sets this worker as
							// current; the loop ends at the first mismatch, so the first row alone
							// decides. With rows Id=S1 then Type=T and an element carrying only
							// Id=S1, the worker is set on the first row, and the break on the
							// second does not undo it.
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									// A null namespace in a row makes getAttributeValue match the
									// attribute by local name only.
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										workerReference.setCurrentWorker(this);
									} else {
										break;
									}
								}
							} else {
								// Without attribute conditions, the namespace test alone claims
								// the element.
								workerReference.setCurrentWorker(this);
							}
						}
					} else {
						if (this.attrList != null && this.attrList.length > 0) {
							for (int i2 = 0; i2 < this.attrList.length; i2++) {
								attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
										this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

								if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
									workerReference.setCurrentWorker(this);
								} else {
									break;
								}
							}
						} else {
							workerReference.setCurrentWorker(this);
						}
					}
				} else if (reader.getPrefix() != null && reader.getPrefix().length() != 0) {
					if (this.prefix != null) {
						return;
					}

					// Here a single matching row is enough: check becomes true and the loop stops.
					// With rows (null, U1) and (x, U2), an element in default namespace U1 is
					// claimed even if x is unbound.
					if (this.nsList != null && this.nsList.length > 0) {
						for (int i2 = 0; i2 < this.nsList.length; i2++) {
							String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

							if (nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
								prefix = "";
							}

							nsURIValue = reader.getNamespaceURI(prefix);

							if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
								check = true;
								break;
							} else {
								check = false;
								continue;
							}
						}

						if (check) {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										workerReference.setCurrentWorker(this);
									} else {
										break;
									}
								}
							} else {
								workerReference.setCurrentWorker(this);
							}
						}
					} else {
						if (this.attrList != null && this.attrList.length > 0) {
							for (int i2 = 0; i2 < this.attrList.length; i2++) {
								attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
										this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

								if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
									workerReference.setCurrentWorker(this);
								} else {
									break;
								}
							}
						} else {
							workerReference.setCurrentWorker(this);
						}
					}
				} else {
					if (this.nsList != null && this.nsList.length > 0) {
						for (int i2 = 0; i2 < this.nsList.length; i2++) {
							String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

							if (nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
								prefix = "";
							}

							nsURIValue = reader.getNamespaceURI(prefix);

							if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
								check = true;
								break;
							} else {
								check = false;
								continue;
							}
						}

						if (check) {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										workerReference.setCurrentWorker(this);
									} else {
										break;
									}
								}
							} else {
								workerReference.setCurrentWorker(this);
							}
						}
					} else {
						if (this.attrList != null && this.attrList.length > 0) {
							for (int i2 = 0; i2 < this.attrList.length; i2++) {
								attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
										this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

								if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
									workerReference.setCurrentWorker(this);
								} else {
									break;
								}
							}
						} else {
							workerReference.setCurrentWorker(this);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("[StaxWorker] Exception - checkAddWorker");
			throw e;
		}
	}

	/**
	 * Counterpart of checkAddWorker for end tags. When the tag carries endWorkerNodeName and
	 * passes the prefix, namespace and attribute tests, this worker clears the parent's
	 * currentWorker, removes itself from the parent's list and frees its resources. accept calls
	 * it after the end tag has been forwarded and handled.
	 */
	@Override
	public void checkRemoveWorker(XMLStreamReader reader, StaxWorkerInt workerReference) throws Exception {
		boolean check = true;
		String attrValue = null;
		String nsURIValue = null;

		try {
			if (this.endWorkerNodeName != null && reader.getLocalName().equals(this.endWorkerNodeName)) {
				// Case 1, same prefix: every namespace row must match, as in checkAddWorker.
				if (this.prefix != null && reader.getPrefix() != null && reader.getPrefix().equals(this.prefix)) {
					if (this.nsList != null && this.nsList.length > 0) {
						for (int i2 = 0; i2 < this.nsList.length; i2++) {
							String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

							if (nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
								prefix = "";
							}

							nsURIValue = reader.getNamespaceURI(prefix);

							if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
							} else {
								check = false;
								break;
							}
						}

						if (check) {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										workerReference.setCurrentWorker(null);
										// The parent is updated before free, which nulls this
										// worker's own list and canonicalizer.
										workerReference.removeWorker(this);
										this.free();
									} else {
										break;
									}
								}
							} else {
								workerReference.setCurrentWorker(null);
								workerReference.removeWorker(this);
								this.free();
							}
						}
					} else {
						if (this.attrList != null && this.attrList.length > 0) {
							for (int i2 = 0; i2 < this.attrList.length; i2++) {
								attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
										this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

								if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
									workerReference.setCurrentWorker(null);
									workerReference.removeWorker(this);
									this.free();
								} else {
									break;
								}
							}
						} else {
							workerReference.setCurrentWorker(null);
							workerReference.removeWorker(this);
							this.free();
						}
					}
				} else if (reader.getPrefix() == null) {
					if (this.nsList != null && this.nsList.length > 0) {
						for (int i2 = 0; i2 < this.nsList.length; i2++) {
							String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

							if (nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
								prefix = "";
							}

							nsURIValue = reader.getNamespaceURI(prefix);

							if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
								check = true;
							} else {
								check = false;
							}
						}

						if (check) {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										workerReference.setCurrentWorker(null);
										workerReference.removeWorker(this);
										this.free();
									} else {
										break;
									}
								}
							} else {
								workerReference.setCurrentWorker(null);
								workerReference.removeWorker(this);
								this.free();
							}
						}
					} else {
						if (this.attrList != null && this.attrList.length > 0) {
							for (int i2 = 0; i2 < this.attrList.length; i2++) {
								attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
										this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

								if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
									workerReference.setCurrentWorker(null);
									workerReference.removeWorker(this);
									this.free();
								} else {
									break;
								}
							}
						} else {
							workerReference.setCurrentWorker(null);
							workerReference.removeWorker(this);
							this.free();
						}
					}
				} else {
					// Case 3, end tag with a non-null prefix that did not satisfy case 1: a worker
					// that demands a prefix keeps its place, otherwise the last-row rule above
					// applies.
					if (this.prefix != null) {
						return;
					}

					if (this.nsList != null && this.nsList.length > 0) {
						for (int i2 = 0; i2 < this.nsList.length; i2++) {
							String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

							if (nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
								prefix = "";
							}

							nsURIValue = reader.getNamespaceURI(prefix);

							if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
								check = true;
							} else {
								check = false;
							}
						}

						if (check) {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										workerReference.setCurrentWorker(null);
										workerReference.removeWorker(this);
										this.free();
									} else {
										break;
									}
								}
							} else {
								workerReference.setCurrentWorker(null);
								workerReference.removeWorker(this);
								this.free();
							}
						}
					} else {
						if (this.attrList != null && this.attrList.length > 0) {
							for (int i2 = 0; i2 < this.attrList.length; i2++) {
								attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
										this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

								if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
									workerReference.setCurrentWorker(null);
									workerReference.removeWorker(this);
									this.free();
								} else {
									break;
								}
							}
						} else {
							workerReference.setCurrentWorker(null);
							workerReference.removeWorker(this);
							this.free();
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("[StaxWorker] Exception - checkAddWorker");
			throw e;
		}
	}

	/**
	 * Side-effect-free variant of the start-tag test: returns this worker when the current start
	 * tag matches and null otherwise, leaving any parent untouched. Its prefix cases differ from
	 * the two-argument form: an element prefix equal to this.prefix, then any element when
	 * this.prefix is null, then an unprefixed element when this.prefix is set.
	 */
	@Override
	public StaxWorkerInt checkAddWorker(XMLStreamReader reader) throws Exception {
		boolean check = true;
		String attrValue = null;
		String nsURIValue = null;

		StaxWorker workerReference = null;

		try {
			if (this.nodeName != null && reader.getLocalName().equals(this.nodeName)) {
				if (this.prefix != null && reader.getPrefix() != null && reader.getPrefix().equals(this.prefix)) {
					// In all three cases of this method every namespace row must match; the first
					// mismatch breaks with check false.
					if (this.nsList != null && this.nsList.length > 0) {
						for (int i2 = 0; i2 < this.nsList.length; i2++) {
							String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

							if (this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
								prefix = "";
							}

							nsURIValue = reader.getNamespaceURI(prefix);

							if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
							} else {
								check = false;
								break;
							}
						}

						if (check) {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										workerReference = this;
									} else {
										break;
									}
								}
							} else {
								workerReference = this;
							}
						}
					} else {
						if (this.attrList != null && this.attrList.length > 0) {
							for (int i2 = 0; i2 < this.attrList.length; i2++) {
								attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
										this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

								if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
									workerReference = this;
								} else {
									break;
								}
							}
						} else {
							workerReference = this;
						}
					}
				} else if (this.prefix == null) {
					if (this.nsList != null && this.nsList.length > 0) {
						for (int i2 = 0; i2 < this.nsList.length; i2++) {
							String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

							if (this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
								prefix = "";
							}

							nsURIValue = reader.getNamespaceURI(prefix);

							if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
								check = true;
							} else {
								check = false;
								break;
							}
						}

						if (check) {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										workerReference = this;
									} else {
										break;
									}
								}
							} else {
								workerReference = this;
							}
						}
					} else {
						if (this.attrList != null && this.attrList.length > 0) {
							for (int i2 = 0; i2 < this.attrList.length; i2++) {
								attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
										this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

								if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
									workerReference = this;
								} else {
									break;
								}
							}
						} else {
							workerReference = this;
						}
					}
				} else {
					// Case 3, this.prefix set but different from the element's prefix: only an
					// element with a null or empty prefix can still match, and a prefixed one
					// yields null.
					if (reader.getPrefix() == null || reader.getPrefix().equals("")) {
						if (this.nsList != null && this.nsList.length > 0) {
							for (int i2 = 0; i2 < this.nsList.length; i2++) {
								String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

								if (nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
									prefix = "";
								}

								nsURIValue = reader.getNamespaceURI(prefix);

								if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
									check = true;
								} else {
									check = false;
									break;
								}
							}

							if (check) {
								if (this.attrList != null && this.attrList.length > 0) {
									for (int i2 = 0; i2 < this.attrList.length; i2++) {
										attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
												this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

										if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
											workerReference = this;
										} else {
											break;
										}
									}
								} else {
									workerReference = this;
								}
							}
						} else {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										workerReference = this;
									} else {
										break;
									}
								}
							} else {
								workerReference = this;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("[StaxWorker] Exception - checkAddWorker");
			throw e;
		}

		// Null means no match; as in checkAddWorker, the attribute loop may have set the reference
		// on an earlier row before breaking.
		return workerReference;
	}

	/**
	 * Boolean variant of the end-tag test: frees this worker when the tag closes its subtree and
	 * returns true, but leaves any detaching from a parent to the caller. Case 1 is the
	 * same-prefix test with all namespace rows required.
	 */
	@Override
	public boolean checkRemoveWorker(XMLStreamReader reader) throws Exception {
		boolean check = true;
		String attrValue = null;
		String nsURIValue = null;
		boolean remove = false;

		try {
			if (this.endWorkerNodeName != null && reader.getLocalName().equals(this.endWorkerNodeName)) {
				if (this.prefix != null && reader.getPrefix() != null && reader.getPrefix().equals(this.prefix)) {
					if (this.nsList != null && this.nsList.length > 0) {
						for (int i2 = 0; i2 < this.nsList.length; i2++) {
							String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

							if (this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
								prefix = "";
							}

							nsURIValue = reader.getNamespaceURI(prefix);

							if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
							} else {
								check = false;
								break;
							}
						}

						if (check) {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										remove = true;
										this.free();
									} else {
										break;
									}
								}
							} else {
								remove = true;
								this.free();
							}
						}
					} else {
						if (this.attrList != null && this.attrList.length > 0) {
							for (int i2 = 0; i2 < this.attrList.length; i2++) {
								attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
										this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

								if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
									remove = true;
									this.free();
								} else {
									break;
								}
							}
						} else {
							remove = true;
							this.free();
						}
					}
				} else {
					// Prefixed end tag outside case 1: only a worker with no required prefix and
					// no parsedNSList is tested, with all namespace rows required.
					if (reader.getPrefix() != null && !reader.getPrefix().equals("")) {
						if (this.prefix == null && this.parsedNSList == null) {
							if (this.nsList != null && this.nsList.length > 0) {
								for (int i2 = 0; i2 < this.nsList.length; i2++) {
									String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

									if (this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
										prefix = "";
									}

									nsURIValue = reader.getNamespaceURI(prefix);

									if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
									} else {
										check = false;
										break;
									}
								}

								if (check) {
									if (this.attrList != null && this.attrList.length > 0) {
										for (int i2 = 0; i2 < this.attrList.length; i2++) {
											attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
													this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

											if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
												remove = true;
												this.free();
											} else {
												break;
											}
										}
									} else {
										remove = true;
										this.free();
									}
								}
							} else {
								if (this.attrList != null && this.attrList.length > 0) {
									for (int i2 = 0; i2 < this.attrList.length; i2++) {
										attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
												this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

										if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
											remove = true;
											this.free();
										} else {
											break;
										}
									}
								} else {
									remove = true;
									this.free();
								}
							}
						} else if ((reader.getPrefix() == null || reader.getPrefix().equals("")) && this.parsedNSList != null
								&& this.nsList != null && this.nsList.length > 0) {
							for (int i2 = 0; i2 < this.nsList.length; i2++) {
								String code = parsedNSList[i2][XmlStreamUtils.XMLNS_URI_POSITION];

								if (code.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
									remove = true;
									this.free();
									break;
								}
							}
						}
					} else if (this.nsList != null && this.nsList.length > 0) {
						// Unprefixed end tag: check keeps the result of the last namespace row
						// only, since this loop never breaks.
						for (int i2 = 0; i2 < this.nsList.length; i2++) {
							String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

							if (this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
								prefix = "";
							}

							nsURIValue = reader.getNamespaceURI(prefix);

							if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
								check = true;
							} else {
								check = false;
							}
						}

						if (check) {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										remove = true;
										this.free();
									} else {
										break;
									}
								}
							} else {
								remove = true;
								this.free();
							}
						}
					} else {
						if (this.attrList != null && this.attrList.length > 0) {
							for (int i2 = 0; i2 < this.attrList.length; i2++) {
								attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
										this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

								if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
									remove = true;
								} else {
									break;
								}
							}
						} else {
							remove = true;
							this.free();
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("[StaxWorker] Exception - checkRemoveWorker");
			throw e;
		}

		// True when a removal condition held; the caller decides what to do with the freed worker.
		return remove;
	}

	/**
	 * Detaches a child at an end tag before that tag is forwarded, and only for workers whose end
	 * name differs from the start name; workers with equal names are left to checkRemoveWorker,
	 * which runs after forwarding. Detaching means clearing the parent's currentWorker, removing
	 * this worker from the parent's list and calling free.
	 */
	@Override
	public void checkRemoveChildListWorkers(XMLStreamReader reader, StaxWorkerInt workerReference) throws Exception {
		boolean check = true;
		String attrValue = null;
		String nsURIValue = null;

		try {
			// nodeName is dereferenced directly, so this method needs a non-null nodeName.
			if (nodeName.equals(this.endWorkerNodeName)) {
			} else {
				if (this.endWorkerNodeName != null && reader.getLocalName().equals(this.endWorkerNodeName)) {
					// Case 1, same prefix: all namespace rows must resolve to their URIs.
					if (this.prefix != null && reader.getPrefix() != null && reader.getPrefix().equals(this.prefix)) {
						if (this.nsList != null && this.nsList.length > 0) {
							for (int i2 = 0; i2 < this.nsList.length; i2++) {
								String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

								if (nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
									prefix = "";
								}

								nsURIValue = reader.getNamespaceURI(prefix);

								if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
								} else {
									check = false;
									break;
								}
							}

							if (check) {
								if (this.attrList != null && this.attrList.length > 0) {
									for (int i2 = 0; i2 < this.attrList.length; i2++) {
										attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
												this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

										if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
											// Eliminar el Worker de la lista
											// 'child list'.
											workerReference.setCurrentWorker(null);
											workerReference.removeWorker(this);
											this.free();
										} else {
											break;
										}
									}
								} else {
									workerReference.setCurrentWorker(null);
									workerReference.removeWorker(this);
									this.free();
								}
							}
						} else {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										// Eliminar el Worker de la lista 'child
										// list'.
										workerReference.setCurrentWorker(null);
										workerReference.removeWorker(this);
										this.free();
									} else {
										break;
									}
								}
							} else {
								workerReference.setCurrentWorker(null);
								workerReference.removeWorker(this);
								this.free();
							}
						}
					} else if (reader.getPrefix() != null && !reader.getPrefix().equals("")) {
						// Case 2, non-empty prefix other than this.prefix: ignored when this
						// worker demands a prefix, otherwise all namespace rows are required.
						if (this.prefix != null) {
						} else {
							if (this.nsList != null && this.nsList.length > 0) {
								for (int i2 = 0; i2 < this.nsList.length; i2++) {
									String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

									if (nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
										prefix = "";
									}

									nsURIValue = reader.getNamespaceURI(prefix);

									if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
									} else {
										check = false;
										break;
									}
								}

								if (check) {
									if (this.attrList != null && this.attrList.length > 0) {
										for (int i2 = 0; i2 < this.attrList.length; i2++) {
											attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
													this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

											if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
												// Eliminar el Worker de la lista
												// 'child list'.
												workerReference.setCurrentWorker(null);
												workerReference.removeWorker(this);
												this.free();
											} else {
												break;
											}
										}
									} else {
										workerReference.setCurrentWorker(null);
										workerReference.removeWorker(this);
										this.free();
									}
								}
							} else {
								if (this.attrList != null && this.attrList.length > 0) {
									for (int i2 = 0; i2 < this.attrList.length; i2++) {
										attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
												this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

										if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
											// Eliminar el Worker de la lista 'child
											// list'.
											workerReference.setCurrentWorker(null);
											workerReference.removeWorker(this);
											this.free();
										} else {
											break;
										}
									}
								} else {
									workerReference.setCurrentWorker(null);
									workerReference.removeWorker(this);
									this.free();
								}
							}
						}
					} else {
						// Case 3, null or empty prefix: the loop has no break, so the last
						// namespace row decides.
						if (this.nsList != null && this.nsList.length > 0) {
							for (int i2 = 0; i2 < this.nsList.length; i2++) {
								String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

								if (nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
									prefix = "";
								}

								nsURIValue = reader.getNamespaceURI(prefix);

								if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
									check = true;
								} else {
									check = false;
								}
							}

							if (check) {
								if (this.attrList != null && this.attrList.length > 0) {
									for (int i2 = 0; i2 < this.attrList.length; i2++) {
										attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
												this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

										if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
											// Eliminar el Worker de la lista
											// 'child list'.
											workerReference.setCurrentWorker(null);
											workerReference.removeWorker(this);
											this.free();
										} else {
											break;
										}
									}
								} else {
									workerReference.setCurrentWorker(null);
									workerReference.removeWorker(this);
									this.free();
								}
							}
						} else {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										workerReference.setCurrentWorker(null);
										workerReference.removeWorker(this);
										this.free();
									} else {
										break;
									}
								}
							} else {
								workerReference.setCurrentWorker(null);
								workerReference.removeWorker(this);
								this.free();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("[StaxWorker] Exception - checkRemoveChildListWorkers");
			throw e;
		}
	}

	/**
	 * Boolean variant of checkRemoveChildListWorkers with the same name and prefix cases, but a
	 * match only frees this worker and returns true, leaving any list update to the caller.
	 */
	@Override
	public boolean checkRemoveChildListWorkers(XMLStreamReader reader) throws Exception {
		boolean check = true;
		String attrValue = null;
		String nsURIValue = null;
		boolean removeFlag = false;

		try {
			// Workers whose start and end names are equal never match here; the method returns
			// false for them.
			if (nodeName.equals(this.endWorkerNodeName)) {
			} else {
				if (this.endWorkerNodeName != null && reader.getLocalName().equals(this.endWorkerNodeName)) {
					if (this.prefix != null && reader.getPrefix() != null && reader.getPrefix().equals(this.prefix)) {
						if (this.nsList != null && this.nsList.length > 0) {
							for (int i2 = 0; i2 < this.nsList.length; i2++) {
								String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

								if (nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
									prefix = "";
								}

								nsURIValue = reader.getNamespaceURI(prefix);

								if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
								} else {
									check = false;
									break;
								}
							}

							if (check) {
								if (this.attrList != null && this.attrList.length > 0) {
									for (int i2 = 0; i2 < this.attrList.length; i2++) {
										attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
												this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

										if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
											// Eliminar el Worker de la lista
											// 'child list'.
											removeFlag = true;
											this.free();
										} else {
											break;
										}
									}
								} else {
									removeFlag = true;
									this.free();
								}
							}
						} else {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										// Eliminar el Worker de la lista 'child
										// list'.
										removeFlag = true;
										this.free();
									} else {
										break;
									}
								}
							} else {
								removeFlag = true;
								this.free();
							}
						}
					} else if (reader.getPrefix() != null && !reader.getPrefix().equals("")) {
						if (this.prefix != null) {
						} else {
							if (nsList != null && this.nsList.length > 0) {
								for (int i2 = 0; i2 < nsList.length; i2++) {
									String prefix = nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

									if (nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
										prefix = "";
									}

									nsURIValue = reader.getNamespaceURI(prefix);

									if ((nsURIValue != null) && nsURIValue.equals(nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
									} else {
										check = false;
										break;
									}
								}

								if (check) {
									if (attrList != null && this.attrList.length > 0) {
										for (int i2 = 0; i2 < this.attrList.length; i2++) {
											attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
													this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

											if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
												// Eliminar el Worker de la lista
												// 'child list'.
												removeFlag = true;
												this.free();
											} else {
												break;
											}
										}
									} else {
										removeFlag = true;
										this.free();
									}
								}
							} else {
								if (attrList != null && this.attrList.length > 0) {
									for (int i2 = 0; i2 < this.attrList.length; i2++) {
										attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
												this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

										if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
											// Eliminar el Worker de la lista
											// 'child list'.
											removeFlag = true;
											this.free();
										} else {
											break;
										}
									}
								} else {
									removeFlag = true;
									this.free();
								}
							}
						}
					} else {
						if (this.nsList != null && this.nsList.length > 0) {
							for (int i2 = 0; i2 < this.nsList.length; i2++) {
								String prefix = this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION];

								if (this.nsList[i2][XmlStreamUtils.XMLNS_PREFIX_POSITION] == null) {
									prefix = "";
								}

								nsURIValue = reader.getNamespaceURI(prefix);

								if ((nsURIValue != null) && nsURIValue.equals(this.nsList[i2][XmlStreamUtils.XMLNS_URI_POSITION])) {
									check = true;
								} else {
									check = false;
								}
							}

							if (check) {
								if (this.attrList != null && this.attrList.length > 0) {
									for (int i2 = 0; i2 < this.attrList.length; i2++) {
										attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
												this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

										if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
											// Eliminar el Worker de la lista
											// 'child list'.
											removeFlag = true;
											this.free();
										} else {
											break;
										}
									}
								} else {
									removeFlag = true;
									this.free();
								}
							}
						} else {
							if (this.attrList != null && this.attrList.length > 0) {
								for (int i2 = 0; i2 < this.attrList.length; i2++) {
									attrValue = reader.getAttributeValue(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION],
											this.attrList[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);

									if ((attrValue != null) && attrValue.equals(this.attrList[i2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION])) {
										// Eliminar el Worker de la lista 'child
										// list'.
										removeFlag = true;
									} else {
										break;
									}
								}
							} else {
								removeFlag = true;
								this.free();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("[StaxWorker] Exception - checkRemoveChildListWorkers");
			throw e;
		}

		return removeFlag;
	}

	/**
	 * Returns the buffer holding the canonical bytes, or null when canonicalization was not set up
	 * or free has run.
	 */
	public ByteArrayOutputStream getOutputstream() {
		return this.outputStream;
	}

	/**
	 * Discards the object in this class.
	 */
	@Override
	public void addWorkerData(Object ob) {
	}

	/**
	 * Returns null in this class.
	 */
	@Override
	public Object getWorkerData() {
		return null;
	}

	/**
	 * Null until accept has caught a failure; afterwards it holds the latest stored cause.
	 */
	@Override
	public Exception getException() {
		return this.exception;
	}

	/**
	 * Also used by accept to record the cause before it returns false.
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * Empties the canonical buffer so a later pass starts from zero bytes. Needs a non-null
	 * outputStream, which exists only when canonicalization was set up and free has not run.
	 */
	@Override
	public void resetC14N() {
		this.outputStream.reset();
	}

	/**
	 * Releases the canonicalizer and drops the buffer, the child list and the current child; the
	 * removal helpers call it once this worker's subtree has ended.
	 */
	@Override
	public void free() throws Exception {
		// close runs once, because nulling the field makes a second free skip it.
		if (this.canonicalizer != null) {
			this.canonicalizer.close();
			this.canonicalizer = null;
		}

		this.outputStream = null;
		this.workerList = null;
		this.currentWorker = null;
	}
}
