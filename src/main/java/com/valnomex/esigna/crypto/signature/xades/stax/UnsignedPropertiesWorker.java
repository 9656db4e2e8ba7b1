/*
 * Gathers the unsigned properties of a XAdES signature from a StAX stream. On the opening
 * UnsignedProperties tag it stores the Id attribute and registers a child worker for
 * UnsignedSignatureProperties in the inherited workerList. When that child's closing tag arrives,
 * it pulls the child's result into its own UnsignedPropertiesDefinition. Data may also be pushed
 * in through addWorkerData, which routes it by type, and getWorkerData returns the accumulated
 * definition.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.UnsignedPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.UnsignedDataObjectPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.UnsignedSignaturePropertiesDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Procesa el elemento UnsignedProperties especificado por la normativa de
 * firma XAdES.
 * 
 */
public class UnsignedPropertiesWorker extends StaxWorker {

	// /////////////////////////////////////////////////////
	// Atributos
	// /////////////////////////////////////////////////////

	// Almacena los datos proporcionados por el worker
	private UnsignedPropertiesDefinition unsignedProperties;

	/**
	 * Log de la clase
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(UnsignedPropertiesWorker.class.getName());

	// /////////////////////////////////////////////////////
	// Constructores
	// /////////////////////////////////////////////////////

	/**
	 * Crea una nueva instancia de UnsignedPropertiesWorker
	 * 
	 * @param thisElementName
	 * @param parent
	 * @param cascadeLevel
	 * @param workerList
	 * @param xmlns
	 * @param verificationProperties
	 * @throws Exception
	 */
	public UnsignedPropertiesWorker(String thisElementName, String parent, String cascadeLevel, String[][] workerList, String[][] xmlns, Map verificationProperties) throws Exception {
		super(thisElementName, parent, cascadeLevel, workerList, xmlns, verificationProperties);

		// Guardamos los prefijos con sus namespaces
		this.xmlns = xmlns;

		// The xmlns field assigned just above is the value startElementAction later passes on to
		// the child worker.
		unsignedProperties = new UnsignedPropertiesDefinition();
	}

	// /////////////////////////////////////////////////////
	// Start Element
	// /////////////////////////////////////////////////////

	@Override
    protected void startElementAction(XMLStreamReader xmlReader) throws Exception {

		super.startElementAction(xmlReader);

		// The child worker is registered only when this worker's own opening tag is seen, so it is
		// in the list before the nested UnsignedSignatureProperties content is read.
		if (xmlReader.getLocalName().equals("UnsignedProperties")) {

			unsignedProperties.setId(xmlReader.getAttributeValue(null, "Id"));

			try {

				// The arguments fill the constructor positions in order: the inherited prefix, the
				// element name as both parent and cascade level, no worker-list table, then the
				// shared namespaces and verification properties.
				UnsignedSignaturePropertiesWorker uspw = new UnsignedSignaturePropertiesWorker(prefix, "UnsignedSignatureProperties", // Worker List
						"UnsignedSignatureProperties", // Cascade
						null, xmlns, verificationProperties);

				workerList.add(uspw);

			} catch (Exception e) {
				// The exception is logged for context and rethrown unchanged, so a failing child
				// construction aborts this start event.
				log.error("[UnsignedPropertiesWorker] Exception - addWorkers");
				throw e;
			}
		}

	}

	// /////////////////////////////////////////////////////
	// End Element
	// /////////////////////////////////////////////////////

	@Override
    protected void endElementAction(XMLStreamReader xmlReader) throws Exception {

		super.endElementAction(xmlReader);

		if (xmlReader.getLocalName().equals("UnsignedSignatureProperties")) {

			// Every matching worker in the list is read, so with more than one, the data of the
			// last one found is the value set last.
			for (int i = 0; i < workerList.size(); i++) {
				if (workerList.get(i) instanceof UnsignedSignaturePropertiesWorker) {
					log.debug("[UnsignedPropertiesWorker] UnsignedSignaturePropertiesWorker encontrado.");
					unsignedProperties.setUnsignedSignatureProperties((UnsignedSignaturePropertiesDefinition) workerList.get(i).getWorkerData());
				}
			}

		}
	}

	// /////////////////////////////////////////////////////
	// FUNCIONES PUBLICAS
	// /////////////////////////////////////////////////////

	@Override
    public void addWorkerData(Object workerData) {
		super.addWorkerData(workerData);

		// Only the two definition types below are kept here; any other object, or null, is passed
		// to the superclass and otherwise ignored.
		if (workerData instanceof UnsignedSignaturePropertiesDefinition) {
			unsignedProperties.setUnsignedSignatureProperties((UnsignedSignaturePropertiesDefinition) workerData);
		} else if (workerData instanceof UnsignedDataObjectPropertiesDefinition) {
			unsignedProperties.setUnsignedDataObjectProperties((UnsignedDataObjectPropertiesDefinition) workerData);
		}
	}

	@Override
    public Object getWorkerData() {
		return unsignedProperties;
	}
}
