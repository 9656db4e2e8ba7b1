/*
 * Drives a tree of element matchers over a StAX event stream and can canonicalize the events into
 * a byte buffer for signing. accept runs once per reader event. On a start element each child runs
 * checkAddWorker, and a matching child becomes this worker's filter; the filter then gets that
 * same event, and the ones after it, through its own accept until it is cleared. On end elements,
 * children whose end conditions match are removed from the list and released, which also clears
 * the filter. In signing mode the canonicalizer sees each event after the filter, and accept keeps
 * failures for getError instead of throwing them.
 */
package com.valnomex.esigna.crypto.signature.xades.base;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.canonical.CanonicalWriter;
import com.valnomex.esigna.crypto.signature.canonical.XmlWriterFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Base StaX worker class for both XML parsing and signing.
 */
public class StaxWorker implements NodeMatcher {

	/** Workers which attached to this traverses. */
	protected List<NodeMatcher> workers;

	/** Filter (parent) worker of this traverse. */
	private NodeMatcher filter;

	/** Which namespaced element this traverse has been triggered? */
	protected String elementName;

	/** Which namespaced element this traverse has been finished. */
	private String endElementName;

	/**
	 * Namespace which this traverse has been triggered under this uri prefix.
	 */
	protected String prefix;

	/** Which attribute should be tested by this traverse? */
	private String[][] attributeMatches;

	/** Which namespaces should be tested by this traverse? */
	private String[][] namespaceMatches;

	/** Which alternative namespaces should be tested by this traverse? */
	protected String[][] altNamespaces;

	/** Which mode used? Signing or XML parsing? */
	protected boolean signing;

	/** Which hash method will be used on signing mode. */
	private String digestName;

	/** Canonicalization writer which is used on signing mode. */
	protected CanonicalWriter canonicalizer;

	/**
	 * Buffered byte stream written by the canonicalizer.
	 */
	protected ByteArrayOutputStream buffer;

	/** Reference elements which will be attached this traverse. */
	protected String[][] references = null;

	/** Thrown exception from this traverse. */
	private Exception error;

	/** Is this active? */
	public boolean active = true;

	/** Traverse options if any. */
	@SuppressWarnings({ "rawtypes" })
	protected Map options;

	/**
	 * Used only by the four matching and removal methods, which log a fixed message and then
	 * rethrow the exception unchanged.
	 */
	private static final EsignaLogger logger = EsignaLogger.getLogger(StaxWorker.class.getName());

	/**
	 * Constructor for XML Parsing.
	 * 
	 * @param prefix
	 *            namespace prefix
	 * @param elementName
	 *            namespaced element name
	 * @param endElementName
	 *            namespaced element name
	 * @param attributeMatches
	 *            attribute matches
	 * @param namespaceMatches
	 *            namespace matches
	 * @param options
	 *            options
	 */
	@SuppressWarnings( { "rawtypes" })
	public StaxWorker(String prefix, String elementName, String endElementName, String[][] attributeMatches, String[][] namespaceMatches, Map options) {
		// Parsing mode: no canonicalizer or buffer is created, so accept never writes canonical
		// output and getBuffer returns null. The references field keeps its null initializer.
		// Children are attached afterwards through addWorker, and accept consults them on every
		// start and end element.
		workers = new ArrayList<NodeMatcher>();
		this.prefix = prefix;
		this.elementName = elementName;
		this.endElementName = endElementName;
		this.attributeMatches = attributeMatches;
		this.namespaceMatches = namespaceMatches;
		this.options = options;
		// The empty digest name and the null canonicalizer and buffer mark parsing mode; accept
		// itself branches only on the signing flag.
		this.signing = false;
		this.digestName = "";
		this.canonicalizer = null;
		this.buffer = null;
	}

	/**
	 * Constructor.
	 * 
	 * @param prefix
	 *            namespace prefix
	 * @param elementName
	 *            namespaced element name
	 * @param endElementName
	 *            namespaced element name
	 * @param attributeMatches
	 *            attribute matches
	 * @param namespaceMatches
	 *            namespace matches
	 * @param signing
	 *            signing mode used?
	 * @param digestName
	 *            which digest method will be used?
	 * @param references
	 *            reference elements which will be attached to this traverse
	 * @param options
	 *            options
	 */
	@SuppressWarnings( { "rawtypes" })
	public StaxWorker(String prefix, String elementName, String endElementName, String[][] attributeMatches, String[][] namespaceMatches, boolean signing, String digestName,
			String[][] references, Map options) {
		// Sets up the same matching fields as the parsing constructor; the signing pieces below
		// depend on both the flag and the digest name.
		workers = new ArrayList<NodeMatcher>();
		this.prefix = prefix;
		this.elementName = elementName;
		this.endElementName = endElementName;
		this.attributeMatches = attributeMatches;
		this.namespaceMatches = namespaceMatches;
		this.signing = signing;
		this.digestName = digestName;
		// The canonicalizer, buffer and references are set only when signing is on and a digest
		// name is given; otherwise all three stay null.
		if (this.signing && this.digestName != null) {
			this.buffer = new ByteArrayOutputStream();
			// The factory receives the digest name and the buffer, so the canonical bytes produced
			// during accept land in the stream that getBuffer returns and resetBuffer empties.
			this.canonicalizer = XmlWriterFactory.create(this.digestName, this.buffer);
			// propagateNamespaces makes accept write the first start element through writeEvent together
			// with the references.
			this.canonicalizer.outputEnabled = true;
			this.canonicalizer.propagateNamespaces = true;
			// The references are used once, when accept writes the first start element through
			// writeEvent.
			this.references = references;
		}
		// options is stored for subclasses; nothing in this class reads it.
		this.options = options;
	}

	/**
	 * Returns true when the event was handled and false when a hook, the filter or the
	 * canonicalizer threw; that exception is then stored in error for getError. Event types other
	 * than start element, end element, characters and comment go neither to the filter nor to the
	 * canonicalizer.
	 */
	@Override
	public boolean accept(XMLStreamReader reader) {
		boolean found = false;

		try {
			switch (reader.getEventType()) {
			case XMLStreamConstants.START_ELEMENT:
				// The hook runs before the children are tested, so any filter it sees is the one
				// left over from earlier events.
				onStartElement(reader);

				// Each child tests the element against its own name, prefix, namespace and
				// attribute rows, and a match calls setFilter on this worker. When several
				// children match, the last one in list order wins, because setFilter overwrites.
				for (int i = 0; i < this.workers.size(); i++) {
					NodeMatcher childWorker = this.workers.get(i);
					childWorker.checkAddWorker(reader, this);
				}

				// The filter is consulted after the child test, so a child that has just matched
				// receives the very start element that activated it, and its own hooks and
				// canonicalizer see that element. A false result means the filter stored an error,
				// which is rethrown here and ends up in this.error.
				if (this.filter != null) {
					if (!this.filter.accept(reader))
						throw this.filter.getError();
				}

				if (this.signing) {
					// the first start element is written together with the references
					if (this.canonicalizer.propagateNamespaces) {
						// Only the first start element seen in signing mode takes this path. The
						// flag is cleared right after, and the break skips canonicalizer.accept so
						// the element is not written a second time.
						String prefix = reader.getPrefix();
						// A null prefix becomes the empty string, which QName uses for an element
						// without a prefix; QName rejects a null prefix.
						if (prefix == null)
							prefix = "";
						QName qname = new QName(reader.getNamespaceURI(), reader.getLocalName(), prefix);
						// Only the element name, the references and the attributes taken from the
						// reader through XmlStreamUtils carry data into writeEvent here; the other
						// arguments are null or empty.
						this.canonicalizer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, qname, this.references, XmlStreamUtils.getAttributesFromReader(reader), "", null);
						this.canonicalizer.propagateNamespaces = false;
						break;
					}

					// Every later start element reaches the canonicalizer only after the filter
					// has accepted it.
					if (!this.canonicalizer.accept(reader))
						throw this.filter.getError();
				}

				break;
			case XMLStreamConstants.END_ELEMENT:
				// First pass: children whose end name differs from their start name are removed
				// here, before the filter sees this end tag. The size check keeps the index right
				// when a child removes itself. With workers [A, B, C] and A removed at i = 0, the
				// size drops from 3 to 2, i becomes -1, and the loop increment brings it back to
				// 0, which now points at B.
				for (int i = 0; i < this.workers.size(); i++) {
					NodeMatcher childWoker = this.workers.get(i);
					int count = this.workers.size();

					childWoker.checkRemoveChildWorkers(reader, this);
					if (this.workers.size() < count)
						i--;
				}

				// The filter gets the end tag only if the first pass left it in place, because
				// removing a child also calls setFilter(null) on this worker. The empty branch
				// means success.
				if (this.filter != null) {
					if (this.filter.accept(reader)) {
					} else {
						throw this.filter.getError();
					}
				}

				// This worker's own canonicalizer writes the end tag after the filter, the same
				// order used for start elements.
				if (this.signing) {
					if (this.canonicalizer.accept(reader)) {
					} else {
						throw this.filter.getError();
					}
				}

				// onEndElement runs after both the filter and the canonicalizer have been given
				// the end tag.
				onEndElement(reader);

				// Second pass: checkAddChildWorkers removes and releases children whose end name
				// matches this tag. That includes children whose start and end names are equal,
				// which the first pass skips, so such a child has already seen its own closing tag
				// through the filter before it is removed. The same size check adjusts the index
				// after each removal.
				for (int i = 0; i < this.workers.size(); i++) {
					NodeMatcher childWorker = this.workers.get(i);
					int count = this.workers.size();
					childWorker.checkAddChildWorkers(reader, this);
					if (this.workers.size() < count)
						i--;
				}

				break;
			case XMLStreamConstants.CHARACTERS:
				// Character data goes to the filter first, then to onCharacters, and only then to
				// the canonicalizer.
				if (this.filter != null) {
					if (!this.filter.accept(reader))
						throw this.filter.getError();
				}

				// A subclass therefore handles the text after any active child and before the text
				// is written to the canonical buffer.
				onCharacters(reader);

				if (signing) {
					if (!this.canonicalizer.accept(reader))
						throw this.filter.getError();
				}
				break;

			case XMLStreamConstants.COMMENT:
				if (this.filter != null) {
					if (!this.filter.accept(reader))
						throw this.filter.getError();
				}

				// Comments follow the same order as character data: filter, then hook, then
				// canonicalizer.
				onComment(reader);

				if (this.signing) {
					if (!this.canonicalizer.accept(reader))
						throw this.filter.getError();
				}
				break;

			// Other events, such as processing instructions or the document start and end, touch
			// none of the hooks, the filter or the canonicalizer, yet still count as handled.
			default:
				break;
			}

			// Reached only when no step threw, so true means every consumer accepted the event.
			found = true;

		} catch (Exception e) {
			// The exception is kept, not rethrown. A parent that reads false from this accept
			// rethrows it through getError, so an error raised deep in the filter chain climbs up
			// one level at a time.
			this.error = e;
		}

		return found;
	}

	/**
	 * On Start element event.
	 * 
	 * @param reader
	 *            a reader on which on Start element event occurs
	 * @throws CertificateRetrievalException
	 *             exception occurred on retrieving a certificate.
	 * @throws CryptoException
	 *             exception occurred on cryptographic operation
	 * @throws IOException
	 *             exception occurred on IO processing
	 * @throws URISyntaxException
	 *             exception occurred on URI processing
	 * @throws NoSuchAlgorithmException
	 *             exception occurred on resolving an algorithm
	 */
	protected void onStartElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {

	}

	/**
	 * On Characters event.
	 * 
	 * @param reader
	 *             a reader on which on Characters event occurs
	 * @throws CertificateRetrievalException
	 *             exception occurred on retrieving a certificate.
	 * @throws IOException
	 *             exception occurred on IO processing
	 * @throws XMLStreamException
	 *             exception occurred on StaX XML processing
	 */
	protected void onCharacters(XMLStreamReader reader) throws CertificateRetrievalException, IOException, XMLStreamException {

	}

	/**
	 * On Comment event.
	 * 
	 * @param reader
	 *             a reader on which on Comment event occurs
	 * @throws IOException
	 *             exception occurred on IO processing
	 */
	protected void onComment(XMLStreamReader reader) throws IOException {

	}

	/**
	 * On End element event.
	 * 
	 * @param reader
	 *            a reader on which on End element event occurs
	 * @throws CertificateRetrievalException
	 *             exception occurred on retrieving a certificate.
	 * @throws CryptoException
	 *             exception occurred on cryptographic operation
	 * @throws IOException
	 *             exception occurred on IO processing
	 */
	protected void onEndElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException {

	}

	/**
	 * Add a child Worker to this worker's list.
	 * 
	 * @param worker
	 *            worker which will be attached on this worker list
	 * @return success of failure
	 */
	public final boolean addWorker(NodeMatcher worker) {
		// Children are tested in the order they were added, which decides which one becomes the
		// filter when several match. Duplicates are kept, and ArrayList.add returns true.
		return this.workers.add(worker);
	}

	/**
	 * Remove a child Worker from this worker's list.
	 * 
	 * @param worker
	 *            worker which will be detached from this worker list
	 * @return success of failure
	 */
	@Override
	public boolean removeWorker(NodeMatcher worker) {
		// A child calls this on its parent when its end tag closes its scope. It removes the first
		// occurrence and returns false if the worker is not in the list.
		return this.workers.remove(worker);
	}

	/**
	 * Set a filter to this worker.
	 * 
	 * @param filter
	 *            the worker which will be set to this worker's filter
	 */
	@Override
	public final void setFilter(NodeMatcher filter) {
		// Only one filter is held at a time: a later match replaces the earlier one, and null, as
		// passed by the removal methods, stops forwarding.
		this.filter = filter;
	}

	/**
	 * Compare start tag name and attached object tag name.
	 * 
	 * @param reader
	 *            reader for performing a comparison
	 * @param parent
	 *            an object which have tag name
	 */
	@Override
	public void checkAddWorker(XMLStreamReader reader, NodeMatcher parent) {
		// Decides whether a start element opens this worker's scope and, on a match, makes this
		// worker the parent's filter. Nothing is returned, and a failed test changes nothing. The
		// local name must equal elementName, and the prefix of the element relative to this
		// worker's prefix picks which of the three cases below applies.
		boolean doAdd = false;
		// Each loop step overwrites these flags, so they hold the result of the last step
		// evaluated: the failing row after a break, otherwise the final row.
		boolean nsMatched = true;

		try {
			// Only local names are compared, and a null elementName means this method never
			// matches; prefixes are handled by the branches below.
			if (this.elementName != null && reader.getLocalName().equals(this.elementName)) {
				// First case: the element carries exactly this worker's prefix. Every namespace
				// row must resolve to its URI, since the loop stops at the first failure.
				if (this.prefix != null && reader.getPrefix() != null && reader.getPrefix().equals(this.prefix)) {

					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							// Each row names a prefix to look up in the reader's current scope. A
							// null prefix is looked up as the empty one, which StAX uses for the
							// default namespace, so such a row matches when the element's default
							// namespace is the row's URI.
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
							if (!nsMatched)
								break;
						}
						if (nsMatched) {
							if (this.attributeMatches != null && this.attributeMatches.length > 0) {
								// Attribute rows are checked in order, and setFilter runs as soon
								// as a row matches. Once the first row matches, a later mismatch
								// only stops the loop and the filter stays set. A null namespace
								// in a row makes getAttributeValue ignore the attribute's
								// namespace.
								for (int i = 0; i < this.attributeMatches.length; i++) {
									String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
											this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
									doAdd = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
									if (doAdd)
										parent.setFilter(this);
									else
										break;
								}
							} else {
								// Without attribute rows the namespace test alone decides.
								parent.setFilter(this);
							}
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doAdd = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doAdd)
									parent.setFilter(this);
								else
									break;
							}
						} else {
							parent.setFilter(this);
						}
					}
				} else if (reader.getPrefix() != null && reader.getPrefix().length() != 0) {
					// Second case: the element has a prefix that differs from this worker's. Only
					// a worker without a prefix of its own can match such an element; one with a
					// prefix returns here.
					if (this.prefix != null)
						return;

					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						// any matching namespace is enough here
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
							if (nsMatched)
								break;
						}
						if (nsMatched) {
							if (this.attributeMatches != null && this.attributeMatches.length > 0) {
								for (int i = 0; i < this.attributeMatches.length; i++) {
									String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
											this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
									doAdd = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
									if (doAdd)
										parent.setFilter(this);
									else
										break;
								}
							} else {
								parent.setFilter(this);
							}
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doAdd = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doAdd)
									parent.setFilter(this);
								else
									break;
							}
						} else {
							parent.setFilter(this);
						}
					}
				} else {

					// Third case: the element has no prefix. A worker with a prefix can still
					// match here, so an unprefixed element in a default namespace is accepted if
					// the namespace rows allow it.
					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						// any matching namespace is enough here
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
							if (nsMatched)
								break;
						}
						if (nsMatched) {
							if (this.attributeMatches != null && this.attributeMatches.length > 0) {
								for (int i = 0; i < this.attributeMatches.length; i++) {
									String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
											this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
									doAdd = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
									if (doAdd)
										parent.setFilter(this);
									else
										break;
								}
							} else {
								parent.setFilter(this);
							}
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doAdd = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doAdd)
									parent.setFilter(this);
								else
									break;
							}
						} else {
							parent.setFilter(this);
						}
					}

				}
			}

		} catch (Exception e) {
			// Nothing in the try block declares a checked exception, so only unchecked ones arrive
			// here; they are logged and rethrown unchanged.
			logger.error("[StaxWorker] Exception - checkAddWorker");
			throw e;
		}
	}

	/**
	 * Compare end tag name and attached object tag name.
	 * 
	 * @param reader
	 *            reader for performing a comparison
	 * @param parent
	 *            an object which have tag name
	 * @throws IOException
	 *             exception occurred on I/O processing
	 */
	@Override
	public final void checkAddChildWorkers(XMLStreamReader reader, NodeMatcher parent) throws IOException {
		// Runs on end elements, in accept's second end-element pass after the filter and
		// onEndElement have seen the tag. When the tag matches endElementName under the rules
		// below, it clears the parent's filter, removes this worker from the parent's list and
		// releases it.
		boolean doRemove = false;
		boolean nsMatched = true;

		try {
			// Unlike checkRemoveChildWorkers, this also applies when the start and end names are
			// equal.
			if (this.endElementName != null && reader.getLocalName().equals(this.endElementName)) {
				// First case: the end tag carries this worker's prefix, and all namespace rows
				// must match.
				if (this.prefix != null && reader.getPrefix() != null && reader.getPrefix().equals(this.prefix)) {

					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
							if (!nsMatched)
								break;
						}
						if (nsMatched) {
							if (this.attributeMatches != null && this.attributeMatches.length > 0) {
								for (int i = 0; i < this.attributeMatches.length; i++) {
									String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
											this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
									doRemove = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
									// The first matching row already detaches and releases this
									// worker. Each later matching row repeats the steps:
									// removeWorker then finds nothing and returns false, and
									// release skips the already nulled canonicalizer.
									if (doRemove) {
										// setFilter(null) clears the parent's filter whichever
										// child it pointed at, so no child of the parent gets
										// events until a new start element matches.
										parent.setFilter(null);
										parent.removeWorker(this);
										// The removal comes before release, so the parent no
										// longer lists a worker whose own list and filter are
										// being nulled.
										release();
									} else
										break;
								}
							} else {
								parent.setFilter(null);
								parent.removeWorker(this);
								release();
							}
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doRemove = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doRemove) {
									parent.setFilter(null);
									parent.removeWorker(this);
									release();
								} else
									break;
							}
						} else {
							parent.setFilter(null);
							parent.removeWorker(this);
							release();
						}
					}
				} else if (reader.getPrefix() == null || reader.getPrefix().length() == 0) {

					// Second case: the end tag has no prefix. This worker's prefix is not checked,
					// so a prefixed worker can also be detached by an unprefixed end tag.
					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						// only the last namespace entry decides
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
						}
						// A mismatch in the deciding row returns without touching the parent.
						if (!nsMatched)
							return;

						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doRemove = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doRemove) {
									parent.setFilter(null);
									parent.removeWorker(this);
									release();
								} else
									break;
							}
						} else {
							parent.setFilter(null);
							parent.removeWorker(this);
							release();
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doRemove = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doRemove) {
									parent.setFilter(null);
									parent.removeWorker(this);
									release();
								} else
									break;
							}
						} else {
							parent.setFilter(null);
							parent.removeWorker(this);
							release();
						}
					}

				} else {

					// Third case: the end tag has a prefix other than this worker's. Only a worker
					// without a prefix is detached by it.
					if (this.prefix != null)
						return;

					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						// only the last namespace entry decides
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
						}
						if (!nsMatched)
							return;

						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doRemove = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doRemove) {
									parent.setFilter(null);
									parent.removeWorker(this);
									release();
								} else
									break;
							}
						} else {
							parent.setFilter(null);
							parent.removeWorker(this);
							release();
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doRemove = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doRemove) {
									parent.setFilter(null);
									parent.removeWorker(this);
									release();
								} else
									break;
							}
						} else {
							parent.setFilter(null);
							parent.removeWorker(this);
							release();
						}
					}

				}
			}

		} catch (Exception e) {
			// release can throw IOException, which is logged and rethrown here together with any
			// unchecked exception.
			logger.error("[StaxWorker] Exception - checkAddWorker");
			throw e;
		}

	}

	/**
	 * Match a given reader against this worker's element, namespace and attribute conditions.
	 * 
	 * @param reader
	 *            reader for performing a comparison
	 * @return this if matched
	 */
	public NodeMatcher matchWorker(XMLStreamReader reader) {
		// The start-element test without side effects on any parent: it returns this worker on a
		// match and null otherwise. In every case all namespace rows must match, which is stricter
		// than checkAddWorker, where some cases need only one matching row.
		boolean nsMatched = true;
		StaxWorker matchedWorker = null;

		try {
			// The three cases are: the element's prefix equals this worker's; this worker has no
			// prefix, whatever the element's; or the element has no prefix while this worker has
			// one. An element whose prefix differs from a prefixed worker's fits none of them and
			// yields null.
			if (this.elementName != null && reader.getLocalName().equals(this.elementName)) {
				if (this.prefix != null && reader.getPrefix() != null && reader.getPrefix().equals(this.prefix)) {

					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
							if (!nsMatched)
								break;
						}
						if (nsMatched) {
							if (this.attributeMatches != null && this.attributeMatches.length > 0) {
								for (int i = 0; i < this.attributeMatches.length; i++) {
									String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
											this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
									// matchedWorker is set as soon as one row matches. With rows
									// [match, mismatch] the loop stops at the second row, but this
									// worker is still returned.
									boolean doAdd = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
									if (doAdd) {
										matchedWorker = this;
									} else
										break;
								}
							} else {
								matchedWorker = this;
							}
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								boolean doAdd = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doAdd) {
									matchedWorker = this;
								} else
									break;
							}
						} else {
							matchedWorker = this;
						}
					}
				} else if (this.prefix == null) {

					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
							if (!nsMatched)
								break;
						}
						if (nsMatched) {
							if (this.attributeMatches != null && this.attributeMatches.length > 0) {
								for (int i = 0; i < this.attributeMatches.length; i++) {
									String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
											this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
									boolean doAdd = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
									if (doAdd) {
										matchedWorker = this;
									} else
										break;
								}
							} else {
								matchedWorker = this;
							}
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								boolean doAdd = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doAdd) {
									matchedWorker = this;
								} else
									break;
							}
						} else {
							matchedWorker = this;
						}
					}
				} else if (reader.getPrefix() == null || reader.getPrefix().equals("")) {

					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
							if (!nsMatched)
								break;
						}
						if (nsMatched) {
							if (this.attributeMatches != null && this.attributeMatches.length > 0) {
								for (int i = 0; i < this.attributeMatches.length; i++) {
									String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
											this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
									boolean doAdd = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
									if (doAdd) {
										matchedWorker = this;
									} else
										break;
								}
							} else {
								matchedWorker = this;
							}
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								boolean doAdd = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doAdd) {
									matchedWorker = this;
								} else
									break;
							}
						} else {
							matchedWorker = this;
						}
					}
				}
			}

		} catch (Exception e) {
			logger.error("[StaxWorker] Exception - checkAddWorker");
			throw e;
		}

		// null means no match; this method never adds or removes workers.
		return matchedWorker;
	}

	/**
	 * Compare end tag name, and to determined it should be removed.
	 * 
	 * @param reader
	 *            reader for performing a comparison
	 * @return success of failure
	 * @throws IOException
	 *             exception occurred on I/O processing
	 */
	public boolean checkRemoveWorker(XMLStreamReader reader) throws IOException {
		// Tests an end element against this worker's end conditions. On a match it releases this
		// worker and returns true. Unlike the child-removal methods it leaves any parent
		// untouched, so removing it from a parent is left to the caller.
		boolean doRemove = false;
		boolean nsMatched = true;

		try {
			// A null endElementName or a different local name returns false.
			if (this.endElementName != null && reader.getLocalName().equals(this.endElementName)) {
				// First case: the end tag carries this worker's prefix, and every namespace row
				// must match.
				if (this.prefix != null && reader.getPrefix() != null && reader.getPrefix().equals(this.prefix)) {

					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
							if (!nsMatched)
								break;
						}
						if (nsMatched) {
							if (this.attributeMatches != null && this.attributeMatches.length > 0) {
								for (int i = 0; i < this.attributeMatches.length; i++) {
									String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
											this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
									// doRemove becomes true at the first matching row and stays
									// true even if a later row fails.
									if (attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX])) {
										doRemove = true;
										release();
									} else
										break;
								}
							} else {
								doRemove = true;
								release();
							}
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								if (attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX])) {
									doRemove = true;
									release();
								} else
									break;
							}
						} else {
							doRemove = true;
							release();
						}
					}
				}

				else if (reader.getPrefix() != null && !reader.getPrefix().equals("")) {
					// An end tag with a different, non-empty prefix is matched only when this
					// worker has neither a prefix nor alternative namespaces.
					if (this.prefix == null && this.altNamespaces == null) {

						// Here too all namespace rows must match.
						if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
							for (int i = 0; i < this.namespaceMatches.length; i++) {
								String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
								nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
								if (!nsMatched)
									break;
							}
							if (nsMatched) {
								if (this.attributeMatches != null && this.attributeMatches.length > 0) {
									for (int i = 0; i < this.attributeMatches.length; i++) {
										String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
												this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
										if (attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX])) {
											doRemove = true;
											release();
										} else
											break;
									}
								} else {
									doRemove = true;
									release();
								}
							}
						} else {
							if (this.attributeMatches != null && this.attributeMatches.length > 0) {
								for (int i = 0; i < this.attributeMatches.length; i++) {
									String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
											this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
									if (attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX])) {
										doRemove = true;
										release();
									} else
										break;
								}
							} else {
								doRemove = true;
								release();
							}
						}
					} else if ((reader.getPrefix() == null || reader.getPrefix().equals("")) && this.altNamespaces != null && this.namespaceMatches != null
							&& this.namespaceMatches.length > 0) {
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = this.altNamespaces[i][XmlStreamUtils.NS_URI_INDEX];
							if (uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX])) {
								doRemove = true;
								release();
								break;
							}
						}
					}

				} else {

					// Remaining case: the end tag has no prefix, whatever this worker's prefix is.
					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						// only the last namespace entry decides
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
						}
						if (nsMatched) {
							if (this.attributeMatches != null && this.attributeMatches.length > 0) {
								for (int i = 0; i < this.attributeMatches.length; i++) {
									String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
											this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
									if (attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX])) {
										doRemove = true;
										release();
									} else
										break;
								}
							} else {
								doRemove = true;
								release();
							}
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								if (attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX])) {
									// matched, but the worker is not released here
									doRemove = true;
								} else
									break;
							}
						} else {
							doRemove = true;
							release();
						}
					}
				}
			}

		} catch (Exception e) {
			logger.error("[StaxWorker] Exception - checkRemoveWorker");
			throw e;
		}

		// When false is returned, release was not called and the worker keeps its state.
		return doRemove;
	}

	/**
	 * Compare end tag name of children worker and remove it from workers list.
	 * 
	 * @param reader
	 *            reader for performing a comparison
	 * @param parent
	 *            a worker on which a target worker has been stacked
	 * @throws IOException
	 *             exception occurred on I/O processing
	 */
	@Override
	public final void checkRemoveChildWorkers(XMLStreamReader reader, NodeMatcher parent) throws IOException {
		// First end-element pass of accept. When the tag matches the end name, it removes this
		// worker from the parent and releases it, but only for workers whose start and end names
		// differ. Such a child is gone before the parent's filter could forward the closing tag to
		// it. Workers with equal names are left for checkAddChildWorkers in the second pass.
		boolean doRemove = false;
		boolean nsMatched = true;

		try {
			// Requires a non-null elementName, since it is compared before the end name is checked
			// for null.
			if (!this.elementName.equals(this.endElementName) && this.endElementName != null && reader.getLocalName().equals(this.endElementName)) {
				// First case: the end tag carries this worker's prefix, and every namespace row
				// must match.
				if (this.prefix != null && reader.getPrefix() != null && reader.getPrefix().equals(this.prefix)) {

					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
							if (!nsMatched)
								break;
						}
						if (nsMatched) {
							if (this.attributeMatches != null && this.attributeMatches.length > 0) {
								for (int i = 0; i < this.attributeMatches.length; i++) {
									String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
											this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
									doRemove = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
									if (doRemove) {
										// Removing this worker from the parent's list while the
										// parent is looping over it is what the size check in
										// accept makes up for.
										parent.setFilter(null);
										parent.removeWorker(this);
										release();
									} else
										break;
								}
							} else {
								parent.setFilter(null);
								parent.removeWorker(this);
								release();
							}
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doRemove = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doRemove) {
									parent.setFilter(null);
									parent.removeWorker(this);
									release();
								} else
									break;
							}
						} else {
							parent.setFilter(null);
							parent.removeWorker(this);
							release();
						}
					}
				} else if (reader.getPrefix() != null && !reader.getPrefix().equals("")) {

					// Second case: the end tag's prefix differs from this worker's. Only a worker
					// without a prefix continues, and then every namespace row must match. That is
					// stricter than the same case in checkAddChildWorkers, where only the last row
					// decides.
					if (this.prefix != null)
						return;

					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
							if (!nsMatched)
								break;
						}
						if (!nsMatched)
							return;

						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doRemove = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doRemove) {
									parent.setFilter(null);
									parent.removeWorker(this);
									release();
								} else
									break;
							}
						} else {
							parent.setFilter(null);
							parent.removeWorker(this);
							release();
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doRemove = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doRemove) {
									parent.setFilter(null);
									parent.removeWorker(this);
									release();
								} else
									break;
							}
						} else {
							parent.setFilter(null);
							parent.removeWorker(this);
							release();
						}
					}
				}

				else {

					// Third case: the end tag has no prefix, and this worker's prefix is ignored.
					if (this.namespaceMatches != null && this.namespaceMatches.length > 0) {
						// only the last namespace entry decides
						for (int i = 0; i < this.namespaceMatches.length; i++) {
							String uri = reader.getNamespaceURI(this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] != null ? this.namespaceMatches[i][XmlStreamUtils.NS_PREFIX_INDEX] : "");
							nsMatched = uri != null && uri.equals(this.namespaceMatches[i][XmlStreamUtils.NS_URI_INDEX]);
						}
						if (!nsMatched)
							return;

						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doRemove = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doRemove) {
									parent.setFilter(null);
									parent.removeWorker(this);
									release();
								} else
									break;
							}
						} else {
							parent.setFilter(null);
							parent.removeWorker(this);
							release();
						}
					} else {
						if (this.attributeMatches != null && this.attributeMatches.length > 0) {
							for (int i = 0; i < this.attributeMatches.length; i++) {
								String attrValue = reader.getAttributeValue(this.attributeMatches[i][XmlStreamUtils.ATTR_NAMESPACE_INDEX],
										this.attributeMatches[i][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX]);
								doRemove = attrValue != null && attrValue.equals(this.attributeMatches[i][XmlStreamUtils.ATTR_VALUE_INDEX]);
								if (doRemove) {
									parent.setFilter(null);
									parent.removeWorker(this);
									release();
								} else
									break;
							}
						} else {
							parent.setFilter(null);
							parent.removeWorker(this);
							release();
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
	 * Get this worker's byte buffer.
	 * 
	 * @return this worker's byte buffer
	 */
	public final ByteArrayOutputStream getBuffer() {
		// Holds the canonical bytes written during accept in signing mode; it is null in parsing
		// mode and after release.
		return this.buffer;
	}

	/**
	 * Set result object.
	 * 
	 * @param result
	 *            result object
	 */
	@Override
	public void setResult(Object result) {

	}

	/**
	 * Set data the worker needs before parsing; this base class keeps none.
	 * 
	 * @param content
	 *            data handed to the worker
	 */
	@Override
	public void setContent(Object content) {

	}


	/**
	 * Get result object.
	 * 
	 * @return an object which has a result of a matching
	 */
	@Override
	public Object getResult() {
		// The base worker produces no result, and setResult above ignores its argument, so the
		// pair carries data only where overridden.
		return null;
	}

	/**
	 * Get the error thrown while this worker processed an event.
	 * 
	 * @return a thrown error if any
	 */
	@Override
	public final Exception getError() {
		// Holds the last exception caught in accept; a later successful event does not clear it.
		return this.error;
	}

	/**
	 * Reset attached binary buffer.
	 */
	public final void resetBuffer() {
		// Empties the buffer so that later canonicalized events start a fresh byte sequence. The
		// buffer is non-null only for a signing worker built with a digest name and not yet
		// released.
		this.buffer.reset();
	}

	/**
	 * Release a binary buffer and a canonicalizer.
	 * 
	 * @throws IOException
	 *             exception occurred on I/O processing
	 */
	public void release() throws IOException {
		// release canonicalizer.
		if (this.canonicalizer != null) {
			// The canonicalizer is closed and nulled first, so a second release skips the close.
			canonicalizer.close();
			this.canonicalizer = null;
		}
		// Afterwards a start or end element passed to accept fails on the null child list, and
		// accept returns false with that exception stored for getError.
		this.buffer = null;
		this.workers = null;
		this.filter = null;
	}
}
