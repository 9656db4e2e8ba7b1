/*
 * Collects the key/value pairs of floatingDataValue elements into one list. Each floatingDataValue
 * opening tag appends an empty definition, and key and value tags switch which buffer receives
 * character text. The closing tag copies both buffers into the last definition and clears them.
 * FloatingDataWorker reads the list after each closing tag.
 */
package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax;

import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.FloatingDataValueDefinition;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class FloatingDataValueWorker extends StaxWorker{

	private List<FloatingDataValueDefinition> floatingDataValues;
	
	/**
	 * Changed only at key and value opening tags, never at their closing tags, so the last opened
	 * buffer stays selected.
	 */
	private boolean readingKey =false;
	private String keyText="";
	private String valueText="";
	private boolean readingValue = false;
	
	
	public FloatingDataValueWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, Map workerRefMap) throws Exception{
		super(elementPrefix, elementName, parentName, parentNsList, nsList, workerRefMap);
	
		this.floatingDataValues = new ArrayList<FloatingDataValueDefinition>();
	}
	
	public FloatingDataValueWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, boolean doCanonicalization, String canonicalizationMethod, String[][] canonicalizerNamespaces, Map workerRefMap) throws Exception {
		super(elementPrefix, elementName, parentName, parentNsList, nsList, doCanonicalization, canonicalizationMethod, canonicalizerNamespaces, workerRefMap);
		
		this.floatingDataValues = new ArrayList<FloatingDataValueDefinition>();
	}
	
	@Override
	protected void startElementAction(XMLStreamReader reader) throws Exception {
		super.startElementAction(reader);
		
		if (reader.getLocalName().equals("floatingDataValue")){
			this.floatingDataValues.add(new FloatingDataValueDefinition());
		}
		else if (reader.getLocalName().equals("key")){
			readingKey = true;
			readingValue = false;
		}
		else if (reader.getLocalName().equals("value")){
			readingKey = false;
			readingValue = true;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void charElementAction(XMLStreamReader reader) throws Exception {
		super.charElementAction(reader);
		
		// Text is appended rather than assigned because a reader may deliver one text node as
		// several events.
		if (readingKey)
			keyText+=reader.getText();
		else if (readingValue)
			valueText+=reader.getText();
	}
	
	@Override
	protected void endElementAction(XMLStreamReader reader) throws Exception {
		super.endElementAction(reader);
		
		if (reader.getLocalName().equals("floatingDataValue")){
			// Writes into the newest entry, so a floatingDataValue end needs a matching start
			// before it; the buffers are then cleared for the next pair.
			this.floatingDataValues.get(this.floatingDataValues.size()-1).setKey(keyText);
			this.floatingDataValues.get(this.floatingDataValues.size()-1).setValue(valueText);
	
			keyText="";
			valueText="";
		}
	}

	@Override
	public Object getWorkerData() {
		// Returns the same growing list on every call, so holders of it see entries added later.
		return this.floatingDataValues;
	}
}
