/*
 * Turns each metaDataValue element into a MetaDataValueDefinition with its key and value text, all
 * held in one list. An opening metaDataValue tag adds an empty entry, and key and value tags pick
 * which buffer the text goes to. The closing tag fills the newest entry from both buffers, then
 * empties them.
 */
package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax;

import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.MetaDataValueDefinition;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class MetaDataValueWorker extends StaxWorker{
	
	private List<MetaDataValueDefinition> metaDataValues;
	
	/**
	 * Only key and value opening tags change these flags; closing tags leave the last choice in
	 * place.
	 */
	private boolean readingKey =false;
	private String keyText="";
	private String valueText="";
	private boolean readingValue = false;

	public MetaDataValueWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, Map workerRefMap) throws Exception{
		super(elementPrefix, elementName, parentName, parentNsList, nsList, workerRefMap);
	
		this.metaDataValues = new ArrayList<MetaDataValueDefinition>();
	}
	
	public MetaDataValueWorker(String elementPrefix, String elementName, String parentName, String[][] parentNsList, String[][] nsList, boolean doCanonicalization, String canonicalizationMethod, String[][] canonicalizerNamespaces, Map workerRefMap) throws Exception {
		super(elementPrefix, elementName, parentName, parentNsList, nsList, doCanonicalization, canonicalizationMethod, canonicalizerNamespaces, workerRefMap);
		
		this.metaDataValues = new ArrayList<MetaDataValueDefinition>();
	}
	
	@Override
	protected void startElementAction(XMLStreamReader reader) throws Exception {
		super.startElementAction(reader);
		
		if (reader.getLocalName().equals("metaDataValue")){
			this.metaDataValues.add(new MetaDataValueDefinition());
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
		
		// Appends rather than assigns, as a single text node can arrive in several character
		// events; for example "na" and "me" give "name".
		if (readingKey)
			keyText+=reader.getText();
		else if (readingValue)
			valueText+=reader.getText();
	}
	
	@Override
	protected void endElementAction(XMLStreamReader reader) throws Exception {
		super.endElementAction(reader);
		
		if (reader.getLocalName().equals("metaDataValue")){
			// Needs a metaDataValue start first, since an empty list makes size()-1 equal -1 and
			// get throws.
			this.metaDataValues.get(this.metaDataValues.size()-1).setKey(keyText);
			this.metaDataValues.get(this.metaDataValues.size()-1).setValue(valueText);
	
			keyText="";
			valueText="";
		}
	}

	@Override
	public Object getWorkerData() {
		// The same list instance is returned each time, and MetaDataWorker stores it directly.
		return this.metaDataValues;
	}
}
