/*
 * Assembles the unsigned signature properties of a XAdES signature from a StAX stream by
 * delegation. When its own opening tag is read, it registers eight child workers in the inherited
 * workerList, one per kind of property. Each time one of those properties closes, it finds the
 * workers of the matching class, takes their result and routes it through addWorkerData into a
 * single UnsignedSignaturePropertiesDefinition. Certificate and revocation references and values
 * go through setters, while time stamps and countersignatures go through add methods.
 * getWorkerData returns that definition.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.UnsignedSignaturePropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.ArchiveTimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CertificateValuesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CompleteCertificateRefsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CompleteRevocationRefsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CounterSignatureDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.RefsOnlyTimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.RevocationValuesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.SigAndRefsTimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.SignatureTimeStampDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Procesa la lista de elementos que componen las propiedades de las firmas
 * especificado por la normativa de firma XAdES.
 * 
 */
public class UnsignedSignaturePropertiesWorker extends StaxWorker {

	// /////////////////////////////////////////////////////
	// Atributos
	// /////////////////////////////////////////////////////

	// Almacena los pares de propiedades de cada firma procesado por el worker
	private UnsignedSignaturePropertiesDefinition unsignedSignatureProperties;

	/**
	 * Log de la clase
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(UnsignedSignaturePropertiesWorker.class.getName());

	// /////////////////////////////////////////////////////
	// Constructores
	// /////////////////////////////////////////////////////

	/**
	 * Crea una nueva instancia de UnsignedSignaturePropertiesWorker
	 * 
	 * @param thisElementName
	 * @param parent
	 * @param cascadeLevel
	 * @param workerList
	 * @param xmlns
	 * @param verificationProperties
	 * @throws Exception
	 */
	public UnsignedSignaturePropertiesWorker(String thisElementName, String parent, String cascadeLevel, String[][] workerList, String[][] xmlns, Map verificationProperties) throws Exception {
		super(thisElementName, parent, cascadeLevel, workerList, xmlns, verificationProperties);

		// Guardamos los prefijos con sus namespaces
		this.xmlns = xmlns;

		// As in UnsignedPropertiesWorker, the namespace table stored just above is the one handed
		// to every child worker.
		unsignedSignatureProperties = new UnsignedSignaturePropertiesDefinition();
	}

	// /////////////////////////////////////////////////////
	// Start Element
	// /////////////////////////////////////////////////////

	@Override
    protected void startElementAction(XMLStreamReader xmlReader) throws Exception {

		// The superclass handler runs first for every start event, before this worker checks for
		// its own tag.
		super.startElementAction(xmlReader);

		// Children are created only on this worker's own opening tag, so a new set of eight is
		// added to workerList each time an UnsignedSignatureProperties element starts.
		if (xmlReader.getLocalName().equals("UnsignedSignatureProperties")) {

			try {

				// Each child receives, in constructor order, the inherited prefix, its element
				// name for the next two positions, two nulls, true, the URI of Canonical XML 1.0
				// with comments, and the shared namespaces and verification properties; the child
				// constructors decide what these mean.
				SignatureTimeStampWorker stsw = new SignatureTimeStampWorker(prefix, "SignatureTimeStamp", // Worker List
						"SignatureTimeStamp", // Cascade
						null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", xmlns, verificationProperties);
				workerList.add(stsw);

				CompleteCertificateRefsWorker ccrw = new CompleteCertificateRefsWorker(prefix, "CompleteCertificateRefs", // Worker List
						"CompleteCertificateRefs", // Cascade
						null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", xmlns, verificationProperties);
				workerList.add(ccrw);

				CompleteRevocationRefsWorker crrw = new CompleteRevocationRefsWorker(prefix, "CompleteRevocationRefs", // Worker List
						"CompleteRevocationRefs", // Cascade
						null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", xmlns, verificationProperties);
				workerList.add(crrw);

				SigAndRefsTimeStampWorker sartsw = new SigAndRefsTimeStampWorker(prefix, "SigAndRefsTimeStamp", // Worker List
						"SigAndRefsTimeStamp", // Cascade
						null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", xmlns, verificationProperties);
				workerList.add(sartsw);

				RefsOnlyTimeStampWorker rotsw = new RefsOnlyTimeStampWorker(prefix, "RefsOnlyTimeStamp", // Worker List
						"RefsOnlyTimeStamp", // Cascade
						null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", xmlns, verificationProperties);
				workerList.add(rotsw);

				CertificateValuesWorker cvw = new CertificateValuesWorker(prefix, "CertificateValues", // Worker List
						"CertificateValues", // Cascade
						null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", xmlns, verificationProperties);
				workerList.add(cvw);

				RevocationValuesWorker rvw = new RevocationValuesWorker(prefix, "RevocationValues", // Worker List
						"RevocationValues", // Cascade
						null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", xmlns, verificationProperties);
				workerList.add(rvw);

				// Unlike the seven workers above, this one is given UnsignedSignatureProperties
				// rather than its own element name in the cascade position.
				ArchiveTimeStampWorker atsw = new ArchiveTimeStampWorker(prefix, "ArchiveTimeStamp", // Worker List
						"UnsignedSignatureProperties", // Cascade
						null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", xmlns, verificationProperties);
				workerList.add(atsw);

			} catch (Exception e) {
				// The exception is logged and rethrown unchanged, so a failure in any constructor
				// stops the registration; workers added before it stay in the list.
				log.error("[UnsignedSignaturePropertiesWorker] Exception - addWorkers");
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

		// Each branch pairs the closing tag of one property with the worker class that built it.
		// It then feeds that worker's current data through addWorkerData, which picks the setter
		// or add method by the data's type.
		if (xmlReader.getLocalName().equals("CounterSignature")) {

			// The loop visits every entry, so all workers of the class contribute, not just the
			// first one found.
			for (int i = 0; i < workerList.size(); i++) {
				if (workerList.get(i) instanceof CounterSignatureWorker) {
					log.debug("[UnsignedSignaturePropertiesWorker] CounterSignatureWorker encontrado.");
					addWorkerData((CounterSignatureDefinition) workerList.get(i).getWorkerData());
				}
			}
		} else if (xmlReader.getLocalName().equals("SignatureTimeStamp")) {

			// Example: a signature with two SignatureTimeStamp elements closes that tag twice, so
			// addSignatureTimeStamp runs twice, each time with the worker's data as it stands at
			// that closing tag.
			for (int i = 0; i < workerList.size(); i++) {
				if (workerList.get(i) instanceof SignatureTimeStampWorker) {
					log.debug("[UnsignedSignaturePropertiesWorker] SignatureTimeStampWorker encontrado.");
					// The cast throws ClassCastException if the worker returns another type; a
					// null result passes the cast, matches none of the instanceof checks in
					// addWorkerData, and so stores nothing.
					addWorkerData((SignatureTimeStampDefinition) workerList.get(i).getWorkerData());
				}
			}

		} else if (xmlReader.getLocalName().equals("CompleteCertificateRefs")) {

			// Certificate references go to a setter, so each closing tag sets the value again with
			// the worker's current data rather than adding an entry.
			for (int i = 0; i < workerList.size(); i++) {
				if (workerList.get(i) instanceof CompleteCertificateRefsWorker) {
					log.debug("[UnsignedSignaturePropertiesWorker] CompleteCertificateRefsWorker encontrado.");
					addWorkerData((CompleteCertificateRefsDefinition) workerList.get(i).getWorkerData());
				}
			}

		} else if (xmlReader.getLocalName().equals("CompleteRevocationRefs")) {

			for (int i = 0; i < workerList.size(); i++) {
				if (workerList.get(i) instanceof CompleteRevocationRefsWorker) {
					log.debug("[UnsignedSignaturePropertiesWorker] CompleteRevocationRefsWorker encontrado.");
					addWorkerData((CompleteRevocationRefsDefinition) workerList.get(i).getWorkerData());
				}
			}

		} else if (xmlReader.getLocalName().equals("SigAndRefsTimeStamp")) {

			for (int i = 0; i < workerList.size(); i++) {
				if (workerList.get(i) instanceof SigAndRefsTimeStampWorker) {
					log.debug("[UnsignedSignaturePropertiesWorker] SigAndRefsTimeStampWorker encontrado.");
					addWorkerData((SigAndRefsTimeStampDefinition) workerList.get(i).getWorkerData());
				}
			}

		} else if (xmlReader.getLocalName().equals("RefsOnlyTimeStamp")) {

			for (int i = 0; i < workerList.size(); i++) {
				if (workerList.get(i) instanceof RefsOnlyTimeStampWorker) {
					log.debug("[UnsignedSignaturePropertiesWorker] RefsOnlyTimeStampWorker encontrado.");
					addWorkerData((RefsOnlyTimeStampDefinition) workerList.get(i).getWorkerData());
				}
			}

		} else if (xmlReader.getLocalName().equals("CertificateValues")) {

			// CertificateValues and RevocationValues are also passed to setters, like the two
			// reference kinds above.
			for (int i = 0; i < workerList.size(); i++) {
				if (workerList.get(i) instanceof CertificateValuesWorker) {
					log.debug("[UnsignedSignaturePropertiesWorker] CertificateValuesWorker encontrado.");
					addWorkerData((CertificateValuesDefinition) workerList.get(i).getWorkerData());
				}
			}

		} else if (xmlReader.getLocalName().equals("RevocationValues")) {

			for (int i = 0; i < workerList.size(); i++) {
				if (workerList.get(i) instanceof RevocationValuesWorker) {
					log.debug("[UnsignedSignaturePropertiesWorker] RevocationValuesWorker encontrado.");
					addWorkerData((RevocationValuesDefinition) workerList.get(i).getWorkerData());
				}
			}

		} else if (xmlReader.getLocalName().equals("ArchiveTimeStamp")) {

			// Each ArchiveTimeStamp closing adds one entry, the same accumulation used for the
			// other time stamps.
			for (int i = 0; i < workerList.size(); i++) {
				if (workerList.get(i) instanceof ArchiveTimeStampWorker) {
					log.debug("[UnsignedSignaturePropertiesWorker] ArchiveTimeStampWorker encontrado.");
					addWorkerData((ArchiveTimeStampDefinition) workerList.get(i).getWorkerData());
				}
			}
		}
	}

	// /////////////////////////////////////////////////////
	// FUNCIONES PUBLICAS
	// /////////////////////////////////////////////////////

	@Override
    public void addWorkerData(Object workerData) {

		// The superclass receives every object first, whatever its type; only the nine definition
		// types tested below are then stored here.
		super.addWorkerData(workerData);

		// The first matching instanceof wins, so each object reaches at most one branch; null or
		// any other type matches none of them.
		if (workerData instanceof CompleteCertificateRefsDefinition) {
			unsignedSignatureProperties.setCompleteCertificateRefs((CompleteCertificateRefsDefinition) workerData);
		} else if (workerData instanceof CompleteRevocationRefsDefinition) {
			unsignedSignatureProperties.setCompleteRevocationRefs((CompleteRevocationRefsDefinition) workerData);
		} else if (workerData instanceof CertificateValuesDefinition) {
			unsignedSignatureProperties.setCertificateValues((CertificateValuesDefinition) workerData);
		} else if (workerData instanceof RevocationValuesDefinition) {
			unsignedSignatureProperties.setRevocationValues((RevocationValuesDefinition) workerData);
		} else if (workerData instanceof RefsOnlyTimeStampDefinition) {
			// Time stamps and countersignatures go to add methods, so several elements of one kind
			// are each passed on, whereas the four certificate and revocation kinds above go to
			// setters.
			unsignedSignatureProperties.addRefsOnlyTimeStamp((RefsOnlyTimeStampDefinition) workerData);
		} else if (workerData instanceof SigAndRefsTimeStampDefinition) {
			unsignedSignatureProperties.addSigAndRefsTimeStamp((SigAndRefsTimeStampDefinition) workerData);
		} else if (workerData instanceof SignatureTimeStampDefinition) {
			unsignedSignatureProperties.addSignatureTimeStamp((SignatureTimeStampDefinition) workerData);
		} else if (workerData instanceof ArchiveTimeStampDefinition) {
			unsignedSignatureProperties.addArchiveTimeStamp((ArchiveTimeStampDefinition) workerData);
		} else if (workerData instanceof CounterSignatureDefinition) {
			unsignedSignatureProperties.addCounterSignature((CounterSignatureDefinition) workerData);
		}

	}

	@Override
    public Object getWorkerData() {
		// Returns the same instance for the worker's whole life, so a caller that reads it early
		// also sees later additions.
		return unsignedSignatureProperties;
	}
}
