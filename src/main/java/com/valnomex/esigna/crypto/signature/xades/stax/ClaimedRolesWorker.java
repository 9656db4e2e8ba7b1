/*
 * Lists the text of each ClaimedRole element, in document order, as strings returned by
 * getWorkerData. Each event reaches the base worker before this class acts, and a flag set between
 * a ClaimedRole start and end decides which text is kept.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class ClaimedRolesWorker extends StaxWorker {

    private List<String> claimedRoles;
    
    private boolean inClaimedRole = false;

    public ClaimedRolesWorker(String prefix, String parentElement, String elementName, String attributeNames[][], String namespaces[][], Map verificationProperties) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, verificationProperties);
        
        claimedRoles = new ArrayList<String>();
    }

    @Override
    protected void startElementAction(XMLStreamReader reader) throws Exception {
        super.startElementAction(reader);

        if (reader.getLocalName().equals("ClaimedRole")) {
            inClaimedRole = true;
        }
    }

    @Override
    protected void charElementAction(XMLStreamReader reader) throws Exception {
        super.charElementAction(reader);

        if (inClaimedRole && reader.hasText()) {
            // Each text event becomes its own entry, so text split across two events yields two
            // strings for one role.
            claimedRoles.add(reader.getText());
        }
    }

    @Override
    protected void endElementAction(XMLStreamReader reader) throws Exception {
        super.endElementAction(reader);
        
        if (reader.getLocalName().equals("ClaimedRole")) {
            inClaimedRole = false;
        }
    }
    
    @Override
    public Object getWorkerData() {
        return claimedRoles;
    }
}
