/*
 * Gathers every data element below contents into one ContentsDefinition. Each data opening tag
 * adds a fresh DataWorker to workerList. Each data closing tag takes that newest worker's
 * DataDefinition and appends it to the definition's list. Two data elements therefore give two
 * entries, in document order.
 */
package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.ContentsDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.DataDefinition;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class ContentsWorker extends StaxWorker{

	/**
	 * Created once per worker and filled in place; getWorkerData returns this same object.
	 */
	private ContentsDefinition contentsDefinition;
	
	private final static LogToolbox logger = LogToolbox.createLogInstance(ContentsWorker.class.getName());
	
	public ContentsWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, Map workerRefMap) throws Exception{
		super(elementPrefix, elementName, parentName, parentNsList, nsList, workerRefMap);
		this.contentsDefinition = new ContentsDefinition();
	}
	
	public ContentsWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, boolean doCanonicalization, String canonicalizationMethod, String[][] canonicalizerNamespaces, Map workerRefMap) throws Exception {
		super(elementPrefix, elementName, parentName, parentNsList, nsList, doCanonicalization, canonicalizationMethod, canonicalizerNamespaces, workerRefMap);
		this.contentsDefinition = new ContentsDefinition();
	}
	
	@Override
	protected void startElementAction(XMLStreamReader reader) throws Exception {
		super.startElementAction(reader);
		
		if (reader.getLocalName().equals("data")){
			try {
				// Each data element gets its own DataWorker, which shares this worker's namespaces
				// and has no canonicalization or reference map.
				StaxWorker dataWorker = new DataWorker("esigna", "data", "data", null, this.nsList, false, null, null, null);
				this.workerList.add(dataWorker);
			}
			catch (Exception e) {
				logger.error("[ContentsWorker][addWorkers] Error al incluir los workers correspondientes");
				// Rethrown after logging, so the failure reaches the caller of startElementAction.
				throw e;
			}
		}
	}
	
	@Override
	protected void endElementAction(XMLStreamReader reader) throws Exception {
		super.endElementAction(reader);
		
		// The base-class end action runs first; only then is the child's data read from the last
		// entry of workerList.
		if (reader.getLocalName().equals("data")){
			//Add Data Definition value
			addWorkerData(this.workerList.get(this.workerList.size() - 1).getWorkerData());
		}
	}
	
	@Override
	public void addWorkerData(Object data) {
		// Every value goes to the base class first; only DataDefinition values are also appended
		// to the contents list.
		super.addWorkerData(data);
		
		if (data instanceof DataDefinition){
			this.contentsDefinition.getData().add((DataDefinition)data);
		}
	}

	@Override
	public Object getWorkerData() {
		return this.contentsDefinition;
	}
}
