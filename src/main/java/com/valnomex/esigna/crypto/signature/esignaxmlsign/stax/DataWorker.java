/*
 * Builds one DataDefinition from a data element. The opening tag supplies its id, and text inside
 * signature is collected into the signature string. The closing tags of metaData, floatingData and
 * sourceData pull the matching child worker's result into the definition. The three child workers
 * are created once, in the constructor, and ContentsWorker creates a new DataWorker for each data
 * element.
 */
package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.DataDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.FloatingDataDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.MetaDataDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.SourceDataDefinition;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorkerInt;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class DataWorker extends StaxWorker{
	
	private DataDefinition dataDefinition;
	
	private boolean inSignature = false;
	/**
	 * Accumulates signature text across character events, since a reader may split one text node
	 * into several events; for example "ab" then "cd" yields "abcd".
	 */
	private String signatureText ="";
	
	private final static LogToolbox logger = LogToolbox.createLogInstance(DataWorker.class.getName());

	public DataWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, Map workerRefMap) throws Exception{
		super(elementPrefix, elementName, parentName, parentNsList, nsList, workerRefMap);
		this.dataDefinition = new DataDefinition();
		
		addWorkers();
	}
	
	public DataWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, boolean doCanonicalization, String canonicalizationMethod, String[][] canonicalizerNamespaces, Map workerRefMap) throws Exception{
		super(elementPrefix, elementName, parentName, parentNsList, nsList, doCanonicalization, canonicalizationMethod, canonicalizerNamespaces, workerRefMap);
		this.dataDefinition = new DataDefinition();
		
		addWorkers();
	}
	
	/**
	 * Registers one child worker each for metaData, floatingData and sourceData; only the
	 * sourceData worker receives this worker's namespace list. Any construction error is logged
	 * and rethrown, so the constructor fails.
	 */
	private void addWorkers() throws Exception{
		StaxWorker metaDataWorker = null;
		StaxWorker floatingDataWorker = null;
		StaxWorker sourceDataWorker = null;
		
		try {
			metaDataWorker = new MetaDataWorker("esigna",
					"metaData", "metaData", null, null, false, null, null, null);
			this.workerList.add(metaDataWorker);
	
			floatingDataWorker = new FloatingDataWorker("esigna",
					"floatingData", "floatingData", null, null, false, null, null, null);
			this.workerList.add(floatingDataWorker);
	
			sourceDataWorker = new SourceDataWorker("esigna",
					"sourceData", "sourceData", null, this.nsList, false, null, null, null);
			this.workerList.add(sourceDataWorker);
		}
		catch (Exception e) {
			logger.error("[DataWorker][addWorkers] Error al incluir los workers correspondientes");
			throw e;
		}
	}
	
	@Override
	protected void startElementAction(XMLStreamReader reader) throws Exception {
		super.startElementAction(reader);
			
		if (reader.getLocalName().equals("data")){
			this.dataDefinition.setId(reader.getAttributeValue(null, "id"));
		}
		else if (reader.getLocalName().equals("signature")){
			inSignature=true;
		}
	}
	
	@Override
	protected void charElementAction(XMLStreamReader reader) throws Exception {
		super.charElementAction(reader);
		
		if (inSignature)
			signatureText+=reader.getText();
	}
	
	/**
	 * After the base action runs, a signature end stores the collected text. Each child-section
	 * end scans workerList for the worker of that class and passes its result to addWorkerData;
	 * with one child of each class registered, that gives one match each.
	 */
	@Override
	protected void endElementAction(XMLStreamReader reader) throws Exception {
		super.endElementAction(reader);
		
		if (reader.getLocalName().equals("signature")){
			// The text is stored first, then the buffer and flag are reset so a later signature
			// starts empty.
			this.dataDefinition.setSignature(signatureText);
			signatureText="";
			inSignature=false;
		}
		else if (reader.getLocalName().equals("metaData")){
			//Add MetaData Definition value
			for (StaxWorkerInt worker : this.workerList)
				if (worker instanceof MetaDataWorker)
					addWorkerData(worker.getWorkerData());;
		}
		else if (reader.getLocalName().equals("floatingData")){
			//Add Floating Data Definition value
			for (StaxWorkerInt worker : this.workerList)
				if (worker instanceof FloatingDataWorker)
					addWorkerData(worker.getWorkerData());;
		}
		else if (reader.getLocalName().equals("sourceData")){
			//Add Source Data Definition value
			for (StaxWorkerInt worker : this.workerList)
				if (worker instanceof SourceDataWorker)
					addWorkerData(worker.getWorkerData());;
		}
	}
	
	@Override
	public void addWorkerData(Object data) {
		// Each value goes to the base class, then is routed by type to its setter. A second value
		// of the same type replaces the first, and other types are left to the base class alone.
		super.addWorkerData(data);
		
		if (data instanceof MetaDataDefinition){
			this.dataDefinition.setMetaDataDefinition((MetaDataDefinition)data);
		}
		else if (data instanceof FloatingDataDefinition){
			this.dataDefinition.setFloatingDataDefinition((FloatingDataDefinition)data);
		}
		else if (data instanceof SourceDataDefinition){
			this.dataDefinition.setSourceDataDefinition((SourceDataDefinition)data);
		}
	}

	@Override
	public Object getWorkerData() {
		return this.dataDefinition;
	}
}
