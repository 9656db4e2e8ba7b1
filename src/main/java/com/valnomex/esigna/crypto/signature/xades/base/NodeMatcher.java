package com.valnomex.esigna.crypto.signature.xades.base;

import java.io.IOException;

import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLStreamReader;

/**
 * A node of the tree of StAX workers that parses or signs an XML signature: each worker receives
 * the reader's events as a filter, attaches the child workers whose element starts and detaches
 * them where it ends. StaxWorker is the implementation.
 */
public interface NodeMatcher extends StreamFilter {

	/** The exception that made accept return false, or null. */
	Exception getError();

	/** Becomes the filter of the parent when the reader is on this worker's start element. */
	void checkAddWorker(XMLStreamReader reader, NodeMatcher parent);

	/** Detaches this worker from the parent at its end element (start and end names equal). */
	void checkAddChildWorkers(XMLStreamReader reader, NodeMatcher parent) throws IOException;

	/** Detaches this worker from the parent at its end element (start and end names differ). */
	void checkRemoveChildWorkers(XMLStreamReader reader, NodeMatcher parent) throws IOException;

	boolean removeWorker(NodeMatcher worker);

	void setFilter(NodeMatcher filter);

	/** Data handed to the worker before it parses, such as the references of SignedInfo. */
	void setContent(Object content);

	/** Data the worker gathered while parsing. */

	void setResult(Object result);

	Object getResult();
}
