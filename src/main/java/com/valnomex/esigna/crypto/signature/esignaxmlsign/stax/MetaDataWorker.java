/*
 * Builds the MetaDataDefinition for a metaData element from the metaDataValue pairs collected by
 * one MetaDataValueWorker, which the constructor registers. At each metaDataValue closing tag, the
 * child's list is passed to addWorkerData and set on the definition. DataWorker then picks up the
 * definition when metaData closes.
 */
package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.MetaDataDefinition;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;

import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class MetaDataWorker extends StaxWorker{
	
	private MetaDataDefinition metaDataDefinition;
	
	private final static LogToolbox logger = LogToolbox.createLogInstance(MetaDataWorker.class.getName());

	public MetaDataWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, Map workerRefMap) throws Exception{
		super(elementPrefix, elementName, parentName, parentNsList, nsList, workerRefMap);
		this.metaDataDefinition = new MetaDataDefinition();
		
		addWorkers();
	}
	
	public MetaDataWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, boolean doCanonicalization, String canonicalizationMethod, String[][] canonicalizerNamespaces, Map workerRefMap) throws Exception {
		super(elementPrefix, elementName, parentName, parentNsList, nsList, doCanonicalization, canonicalizationMethod, canonicalizerNamespaces, workerRefMap);
		this.metaDataDefinition = new MetaDataDefinition();
		
		addWorkers();		
	}
	
	/**
	 * Registers one child worker with parent name metaData; errors are logged with their trace and
	 * rethrown, so construction fails.
	 */
	private void addWorkers() throws Exception{
		StaxWorker metaDataValueWorker = null;
		
		try {
			metaDataValueWorker = new MetaDataValueWorker("esigna", "metaDataValue", "metaData", null, null, false, null, null, null);
			this.workerList.add(metaDataValueWorker);
		}
		catch (Exception e) {
			logger.errorWithTrace("[MetaDataWorker][addWorkers] Error al incluir los workers correspondientes", e);
			throw e;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void endElementAction(XMLStreamReader reader) throws Exception {
		super.endElementAction(reader);
		
		// Reads entry 0, expected to be the value worker added in the constructor. Because that
		// worker keeps one growing list, each call sets the same list again, now one entry longer.
		if (reader.getLocalName().equals("metaDataValue")){
			//Add MetaData Value Definition value
			addWorkerData(this.workerList.get(0).getWorkerData());
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void addWorkerData(Object data) {
		// Every value reaches the base class; only List data is set on the definition, through an
		// unchecked cast.
		super.addWorkerData(data);
		
		if (data instanceof List){
			this.metaDataDefinition.setMetadataValueDefinition((List)data);
		}
	}

	@Override
	public Object getWorkerData() {
		return this.metaDataDefinition;
	}
}
