/*
 * Fills an ObjectIdentifierDefinition from the Identifier, Description and DocumentationReference
 * children of a commitment type element. Start and end events toggle one flag per child, and text
 * events copy the reader's text into the field whose flag is set; each event goes to the base
 * worker first. The definition is created once per worker and is returned by getWorkerData.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.ObjectIdentifierDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class CommitmentTypeIdWorker extends StaxWorker {

    private ObjectIdentifierDefinition objectIdentifier;

    private boolean inDescription = false;
    private boolean inDocumentationReference = false;
    private boolean inIdentifier = false;

    public CommitmentTypeIdWorker(String prefix, String parentElement, String elementName, String attributeNames[][], String namespaces[][], Map verificationProperties) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, verificationProperties);
        
        objectIdentifier = new ObjectIdentifierDefinition();
    }

    @Override
    protected void startElementAction(XMLStreamReader reader) throws Exception {
        super.startElementAction(reader);
        
        if (reader.getLocalName().equals("Identifier")) {
            inIdentifier = true;
        }
        else if (reader.getLocalName().equals("Description")) {
            inDescription = true;
        }
        else if (reader.getLocalName().equals("DocumentationReference")) {
            inDocumentationReference = true;
        }
    }

    @Override
    protected void charElementAction(XMLStreamReader reader) throws Exception {
        super.charElementAction(reader);

        // The flags are checked in the order Identifier, Description, DocumentationReference, so
        // only one field receives a given text event.
        if (inIdentifier) {
            // Each text event replaces the previous value, so an identifier delivered in two
            // events keeps only the second.
            objectIdentifier.setIdentifier(reader.getText());
        }
        else if (inDescription) {
            objectIdentifier.setDescription(reader.getText());
        }
        else if (inDocumentationReference) {
            // References accumulate instead, one entry per text event; two DocumentationReference
            // elements give two entries.
            objectIdentifier.addDocumentationReference(reader.getText());
        }
    }

    @Override
    protected void endElementAction(XMLStreamReader reader) throws Exception {
        super.endElementAction(reader);

        if (reader.getLocalName().equals("Identifier")) {
            inIdentifier = false;
        }
        else if (reader.getLocalName().equals("Description")) {
            inDescription = false;
        }
        else if (reader.getLocalName().equals("DocumentationReference")) {
            inDocumentationReference = false;
        }
    }

    @Override
    public Object getWorkerData() {
        return objectIdentifier;
    }
}
