/*
 * Declares a StAX StreamFilter that can hold other instances of itself. Given the reader's current
 * position, it decides whether to attach or detach a worker or a worker's children, and it can
 * also add or remove workers directly. It carries arbitrary data, exposes an Exception, resets
 * canonicalization and releases resources through free.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.api;

import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLStreamReader;

public interface StaxWorkerInt extends StreamFilter {

	public void checkAddWorker(XMLStreamReader xMLStreamReader, StaxWorkerInt staxWorkerInt) throws Exception;

	public StaxWorkerInt checkAddWorker(XMLStreamReader xMLStreamReader) throws Exception;

	public void checkRemoveWorker(XMLStreamReader xMLStreamReader, StaxWorkerInt staxWorkerInt) throws Exception;

	public boolean checkRemoveWorker(XMLStreamReader xMLStreamReader) throws Exception;

	public void checkRemoveChildListWorkers(XMLStreamReader xMLStreamReader, StaxWorkerInt staxWorkerInt) throws Exception;

	public boolean checkRemoveChildListWorkers(XMLStreamReader xMLStreamReader) throws Exception;

	public boolean addWorker(StaxWorkerInt staxWorkerInt);

	public boolean removeWorker(StaxWorkerInt staxWorkerInt);

	public void setCurrentWorker(StaxWorkerInt staxWorkerInt);

	public void addWorkerData(Object data);

	public Object getWorkerData();

	public Exception getException();

	public void resetC14N();

	public void free() throws Exception;

}
