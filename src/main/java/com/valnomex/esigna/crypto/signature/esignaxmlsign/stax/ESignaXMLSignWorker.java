/*
 * Drives the root eSignaXMLSign element. At its opening tag it registers a ContentsWorker and a
 * SignaturesWorker, and when child sections close it passes worker results into one
 * ESignaXMLSignDefinition. While storing the contents, it also builds a map from each binaryBase64
 * id to its Base64 digest, which callers read through getInternallyDettachedRefs.
 */
package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.ContentsDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.DataDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.ESignaXMLSignDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.SignaturesDefinition;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class ESignaXMLSignWorker extends StaxWorker{
	
	private ESignaXMLSignDefinition eSignaXMLSignDefinition;
	
	/**
	 * Keyed by binaryBase64 id, with the digest string as value; a repeated id keeps the later
	 * digest.
	 */
	private HashMap<String, String> internallyDettachedRefs;
	
	private final static LogToolbox logger = LogToolbox.createLogInstance(ESignaXMLSignWorker.class.getName());

	public ESignaXMLSignWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, Map workerRefMap) throws Exception{
		super(elementPrefix, elementName, parentName, parentNsList, nsList, workerRefMap);
		this.eSignaXMLSignDefinition = new ESignaXMLSignDefinition();
		internallyDettachedRefs = new HashMap<String, String>();
	}
	
	@Override
	protected void startElementAction(XMLStreamReader reader) throws Exception {
		super.startElementAction(reader);
		
		if (reader.getLocalName().equals("eSignaXMLSign")){
			try {
				// Contents is added first, so it sits at index 0 of workerList when the list was
				// empty before this start.
				ContentsWorker contentsWorker = new ContentsWorker("esigna", "contents", "contents", null, this.nsList, false, null, null, null);
				this.workerList.add(contentsWorker);
	
				SignaturesWorker signaturesWorker = new SignaturesWorker("esigna", "signatures", "signatures", null, null, false, null, null, null);
				signaturesWorker.setParentWorkerRef(this);
				this.workerList.add(signaturesWorker);
			}
			catch (Exception e) {
				logger.error("[ESignaXMLSignWorker][addWorkers] Error al incluir los workers correspondientes");
				throw e;
			}
		}
	}
	
	@Override
	protected void endElementAction(XMLStreamReader reader) throws Exception {
		super.endElementAction(reader);
		
		if (reader.getLocalName().equals("contents")){
			// Relies on the ContentsWorker being the first registered worker.
			addWorkerData(this.workerList.get(0).getWorkerData());
		}
		else if (reader.getLocalName().equals("signatures")){
			addWorkerData(this.workerList.get(0).getWorkerData());
		}
	}
	
	@Override
	public void addWorkerData(Object data) {
		super.addWorkerData(data);
		
		if (data instanceof ContentsDefinition){
			this.eSignaXMLSignDefinition.setContentsDefinition((ContentsDefinition)data);
			
			ContentsDefinition contents = (ContentsDefinition)data;
			
			// The loop walks from each DataDefinition through its source data to the binaryBase64
			// definition. A null anywhere on that path throws, which is logged, ends the loop and
			// keeps the entries already added. For example, three data items whose second lacks
			// source data leave one entry.
			try {
				for (DataDefinition dd : contents.getData()){
					String binaryBase64Id = dd.getSourceDataDefinition().getBinaryBase64Definition().getId();
					String digest = dd.getSourceDataDefinition().getBinaryBase64Definition().getDigest();
					
					this.internallyDettachedRefs.put(binaryBase64Id, digest);
				}
			}
			catch (Exception e) {
				logger.errorWithTrace("Error durante el procesamiento de las referencias internas", e);
			}
		}
		else if (data instanceof SignaturesDefinition){
			this.eSignaXMLSignDefinition.setSignaturesDefinition((SignaturesDefinition)data);
		}
	}

	@Override
	public Object getWorkerData() {
		return this.eSignaXMLSignDefinition;
	}

	/**
	 * Returns the map itself, not a copy, so later put calls are visible to the caller.
	 */
	public HashMap<String, String> getInternallyDettachedRefs() {
		return internallyDettachedRefs;
	}
}
