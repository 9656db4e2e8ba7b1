/*
 * Collects every CommitmentTypeIndication into a list of CommitmentTypeIndicationDefinition
 * objects in document order. Each indication start appends a new definition and adds a
 * CommitmentTypeIdWorker to the inherited workerList. Later child events always update the last
 * definition in the list, so children must follow an indication start. Object references, the
 * all-signed-data-objects flag and qualifier text are recorded directly, while the commitment type
 * id is read back from the helper workers when CommitmentTypeId ends. Only startElementAction
 * passes events to the base worker.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.CommitmentTypeIndicationDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.ObjectIdentifierDefinition;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class CommitmentTypeIndicationWorker extends StaxWorker {

    /**
     * Created in the constructor; getWorkerData returns it, and it is empty when no indication was
     * read.
     */
    private List<CommitmentTypeIndicationDefinition> indications;

    private boolean inObjectReference = false;
    private boolean inAllSignedDataObjects = false;
    private boolean inQualifier = false;

    private ByteArrayOutputStream qualifierBuffer = null;

    private final static LogToolbox log = LogToolbox.createLogInstance(CommitmentTypeIndicationWorker.class.getName());

    public CommitmentTypeIndicationWorker(String prefix, String parentElement, String elementName, String attributeNames[][], String namespaces[][], Map verificationProperties) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, verificationProperties);

        indications = new ArrayList<CommitmentTypeIndicationDefinition>();
    }

    @Override
    protected void startElementAction(XMLStreamReader reader) throws Exception {
        super.startElementAction(reader);

        if (reader.getLocalName().equals("CommitmentTypeIndication")) {
            CommitmentTypeIndicationWorker me = this; 
            
            CommitmentTypeIndicationDefinition commitmentTypeIndication = new CommitmentTypeIndicationDefinition(SignatureWorker.URI_XADES);
            indications.add(commitmentTypeIndication);

            try {
                // The helper reuses this worker's prefix and verification properties and watches
                // CommitmentTypeId elements; one is added per indication, so workerList grows with
                // each one.
                CommitmentTypeIdWorker worker = new CommitmentTypeIdWorker(me.prefix, "CommitmentTypeId", "CommitmentTypeId", null, null, me.verificationProperties);
                me.workerList.add(worker);
            }
            catch (Exception e) {
                // The failure is logged and rethrown, so construction errors still reach the
                // caller.
                log.error("[CommitmentTypeIndicationWorker] - addWorkers");
                throw e;
            }
        }
        else if (reader.getLocalName().equals("ObjectReference")) {
            inObjectReference = true;
        }
        else if (reader.getLocalName().equals("AllSignedDataObjects")) {
            inAllSignedDataObjects = true;
            // Set on the start tag itself, so an empty AllSignedDataObjects element still marks
            // the indication.
            indications.get(indications.size() - 1).setAllSignedDataObjects(true);
        }
        else if (reader.getLocalName().equals("CommitmentTypeQualifier")) {
            qualifierBuffer = new ByteArrayOutputStream();
            inQualifier = true;
        }

    }

    @Override
    protected void charElementAction(XMLStreamReader reader) throws Exception {
        // NO LLAMAR AL SUPER

        if (inObjectReference) {
            indications.get(indications.size() - 1).addObjectReference(reader.getText());
            // Any object reference text clears the all-objects flag for that indication.
            indications.get(indications.size() - 1).setAllSignedDataObjects(false);
        }
        else if (inAllSignedDataObjects) {
            indications.get(indications.size() - 1).setAllSignedDataObjects(true);
        }
        else if (inQualifier) {
            // Qualifier text is joined across events and decoded with the platform default charset
            // at the end tag.
            qualifierBuffer.write(reader.getText().getBytes());
        }
    }

    @Override
    protected void endElementAction(XMLStreamReader reader) throws Exception {
        // NO LLAMAR AL SUPER
        // No se realiza canonicalización para esta etiqueta.

        if (reader.getLocalName().equals("ObjectReference")) {
            inObjectReference = false;
        }
        else if (reader.getLocalName().equals("AllSignedDataObjects")) {
            inAllSignedDataObjects = false;
        }
        else if (reader.getLocalName().equals("CommitmentTypeQualifier")) {
            inQualifier = false;
            indications.get(indications.size() - 1).addCommitmentTypeQualifier(new String(qualifierBuffer.toByteArray()));
            qualifierBuffer = null;
        }
        else if (reader.getLocalName().equals("CommitmentTypeId")) {
            // Each helper of the right type overwrites the id in turn, so the last one added wins;
            // with two indications, the second end tag sets the first worker's data and then the
            // second's, leaving the second worker's data.
            for (int i=0; i<this.workerList.size(); i++) {
                if (workerList.get(i) instanceof CommitmentTypeIdWorker) {
                    log.debug("[CommitmentTypeIndicationWorker] CommitmentTypeIdWorker encontrado.");
                    indications.get(indications.size() - 1).setCommitmentTypeId((ObjectIdentifierDefinition) this.workerList.get(i).getWorkerData());
                }
            }
        }
    }

    @Override
    public Object getWorkerData() {
        return indications;
    }
}
