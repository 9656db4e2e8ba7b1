/*
 * Checks that a document is enveloping by requiring its first start element to be Signature, and
 * throws UntractableCapabilityException otherwise. The add and remove hooks are overridden so that
 * the worker registers itself once, on the first call, whatever element is current, and can be
 * removed only after that. The inherited init flag links the two: adding clears it, and removing
 * requires it to be cleared.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorkerInt;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class CheckEnvelopingWorker extends StaxWorker {

    private boolean enveloping = true;

    public CheckEnvelopingWorker(String prefix, String parentElement, String elementName, String attributeNames[][], String namespaces[][], Map verificationProperties) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, verificationProperties);
    }

    @Override
    public void checkAddWorker(XMLStreamReader reader, StaxWorkerInt stw) throws Exception {
        if (init) {
            super.addWorker(this);
            init = false;
        }
    }

    @Override
    public StaxWorkerInt checkAddWorker(XMLStreamReader reader) throws Exception {
        StaxWorkerInt ws = null;
        if (init) {
            ws = this;
            init = false;
        }
        // Returns this on the first call and null afterwards, because init has been cleared.
        return ws;
    }

    @Override
    public boolean checkRemoveWorker(XMLStreamReader reader) throws Exception {
        boolean ret = false;

        if (!init) {
            // Removes itself whatever element is being read, but only once it has been added.
            ret = super.removeWorker(this);
        }
        
        return ret;
    }

    @Override
    public boolean removeWorker(StaxWorkerInt stw) {
        boolean ret = false;

        if (!init) {
            ret = super.removeWorker(this);
        }

        return ret;
    }

    @Override
    protected void startElementAction(XMLStreamReader reader) throws Exception {
        super.startElementAction(reader);

        // The comparison of the local name ignores case: a root whose local name is Signature
        // passes, while one named Document throws.
        if (!reader.getLocalName().toLowerCase().equals("Signature".toLowerCase()) && enveloping) {
            throw new UntractableCapabilityException("[CheckEnvelopingWorker] El fichero no es enveloping.");
        }

        // Cleared after the first start element, so later elements are never checked.
        enveloping = false;
    }

}
