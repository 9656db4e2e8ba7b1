/*
 * Reads the Algorithm attribute of a CanonicalizationMethod element into a definition object that
 * is created once per worker; the base worker handles each start event first.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.CanonicalizationMethodDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class CanonicalizationMethodWorker extends StaxWorker {

    private CanonicalizationMethodDefinition canonicalizationMethod = null;

    public CanonicalizationMethodWorker(String prefix, String parentElement, String elementName, String attributeNames[][], String namespaces[][], Map verificationProperties) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, verificationProperties);

        canonicalizationMethod = new CanonicalizationMethodDefinition();
    }

    @Override
    protected void startElementAction(XMLStreamReader reader) throws Exception {
        super.startElementAction(reader);

        if (reader.getLocalName().equals("CanonicalizationMethod")) {
            // If the element appears more than once, each start overwrites the algorithm, so the
            // last one wins; a missing attribute gives null from the reader.
            canonicalizationMethod.setAlgorithm(reader.getAttributeValue(null, "Algorithm"));
        }
    }

    @Override
    public Object getWorkerData() {
        return canonicalizationMethod;
    }


}
