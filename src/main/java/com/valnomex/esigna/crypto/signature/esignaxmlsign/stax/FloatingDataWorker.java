/*
 * Wraps the floatingDataValue pairs of a floatingData element in one FloatingDataDefinition. The
 * constructor registers a single FloatingDataValueWorker. After every floatingDataValue closing
 * tag, that worker's list is handed to addWorkerData, which stores it on the definition.
 */
package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.FloatingDataDefinition;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;

import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class FloatingDataWorker extends StaxWorker{
	
	private FloatingDataDefinition floatingDataDefinition;
	
	private final static LogToolbox logger = LogToolbox.createLogInstance(FloatingDataWorker.class.getName());

	public FloatingDataWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, Map workerRefMap) throws Exception{
		super(elementPrefix, elementName, parentName, parentNsList, nsList, workerRefMap);
		this.floatingDataDefinition = new FloatingDataDefinition();
		
		addWorkers();
	}
	
	public FloatingDataWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, boolean doCanonicalization, String canonicalizationMethod, String[][] canonicalizerNamespaces, Map workerRefMap) throws Exception {
		super(elementPrefix, elementName, parentName, parentNsList, nsList, doCanonicalization, canonicalizationMethod, canonicalizerNamespaces, workerRefMap);
		this.floatingDataDefinition = new FloatingDataDefinition();
		
		addWorkers();		
	}
	
	/**
	 * Only one child worker is registered, which endElementAction relies on when it reads entry 0
	 * of workerList; a construction error is logged with its trace and rethrown.
	 */
	private void addWorkers() throws Exception{
		StaxWorker floatingDataValueWorker = null;
		
		try {
			floatingDataValueWorker = new FloatingDataValueWorker("esigna", "floatingDataValue", "floatingData", null, null, false, null, null, null);
			this.workerList.add(floatingDataValueWorker);
		}
		catch (Exception e) {
			logger.errorWithTrace("[FloatingDataValueWorker][addWorkers] Error al incluir los workers correspondientes", e);
			throw e;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void endElementAction(XMLStreamReader reader) throws Exception {
		super.endElementAction(reader);
		
		// The child returns the same list each time, so storing it after each value replaces the
		// reference rather than adding to it. After three values, the definition holds that one
		// list with three entries.
		if (reader.getLocalName().equals("floatingDataValue")){
			//Add Floating Data Value Definition value
			addWorkerData(this.workerList.get(0).getWorkerData());
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void addWorkerData(Object data) {
		// Only List data is stored; the unchecked cast assumes the list holds
		// FloatingDataValueDefinition items.
		super.addWorkerData(data);
		
		if (data instanceof List){
			this.floatingDataDefinition.setFloatingDataValueDefinition((List)data);
		}
	}

	@Override
	public Object getWorkerData() {
		return this.floatingDataDefinition;
	}
	
}
