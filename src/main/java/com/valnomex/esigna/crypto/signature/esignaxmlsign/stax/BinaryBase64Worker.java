/*
 * Handles a binaryBase64 element during a StAX pass. The opening tag creates a
 * BinaryBase64Definition with the id attribute and a path from ESignFormatter.getTempFilePath().
 * Character events push the element's text through a Base64Util stream into the file at that path.
 * The closing tag closes the stream and stores a Base64 SHA-256 digest. The digest comes from the
 * digesting stream given to the base class, so start, text and end must arrive in that order for
 * one element.
 */
package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax;

import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Base64Util;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.DigesterByteArrayOutputStream;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.BinaryBase64Definition;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;

import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class BinaryBase64Worker extends StaxWorker {
	
	/**
	 * Replaced at each binaryBase64 start, so getWorkerData returns only the latest element's
	 * definition.
	 */
	private BinaryBase64Definition binaryDefinition;
	
	/**
	 * Non-null only between a binaryBase64 start and its end, where it is closed and cleared.
	 */
	private Base64Util.OutputStream base64Output;
	
	private final static LogToolbox logger = LogToolbox.createLogInstance(BinaryBase64Worker.class.getName());

	public BinaryBase64Worker(String elementPrefix, String elementName, String parentName, String[][] parentNsList,
			String[][] nsList, boolean doCanonicalization, String canonicalizationMethod,
			String[][] canonicalizerNamespaces, Map workerRefMap) throws Exception {
		// endElementAction casts the base class's outputStream back to this digesting type, so the
		// two must stay matched.
		super(elementPrefix, elementName, parentName, parentNsList, nsList, doCanonicalization, canonicalizationMethod,
				canonicalizerNamespaces, workerRefMap, new DigesterByteArrayOutputStream(MessageDigest.getInstance("SHA-256")));
	}

	@Override
	protected void startElementAction(XMLStreamReader reader) throws Exception {
		super.startElementAction(reader);
		
		FileOutputStream os = null;
		
		try {
			if (reader.getLocalName().equals("binaryBase64")){
				binaryDefinition = new BinaryBase64Definition();
				binaryDefinition.setId(reader.getAttributeValue(null, "id"));

				String path = ESignFormatter.getTempFilePath();
				binaryDefinition.setDataTmpFile(path);
				
				os = new FileOutputStream(path);
				base64Output = new Base64Util.OutputStream(os, 0, false, null);
				
				//Canonicalize the current subtree
				if (doCanonicalization)
					this.canonicalizer.c14nSubTree = true;
			}	
			
		}
		catch(Exception ex){
			// Errors while opening the file or stream are logged, not rethrown, so parsing
			// continues past this element.
			logger.errorWithTrace("Error al tratar nodo base64binario", ex);
		}
		
	}
	
	@Override
	protected void charElementAction(XMLStreamReader reader) throws Exception {
		super.charElementAction(reader);
		
		/*Write content to the current Base64 output stream*/
		base64Output.write(reader.getText().getBytes());
	}
	
	@Override
	protected void endElementAction(XMLStreamReader reader) throws Exception {
		super.endElementAction(reader);

		if (reader.getLocalName().equals("binaryBase64")){
			base64Output.close();
			base64Output = null;
			
			Base64Improved b64 = new Base64Improved();
			binaryDefinition.setDigest(new String(b64.encodeToBase64(((DigesterByteArrayOutputStream)outputStream).getDigest())));
		}
	}

	@Override
	public Object getWorkerData() {
		return this.binaryDefinition;
	}
}
