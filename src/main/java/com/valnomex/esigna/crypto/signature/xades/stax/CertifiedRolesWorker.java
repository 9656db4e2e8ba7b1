/*
 * Gathers each CertifiedRole element into an EncapsulatedX509CertificateDefinition with its Id,
 * Encoding and text, and returns them as a list in document order. None of its start, text or end
 * handlers call the base worker, so the base class's event actions never run for this worker.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CertificateValuesDefinition;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class CertifiedRolesWorker extends StaxWorker {

    /**
     * Initialized at construction, so getWorkerData returns an empty list when no CertifiedRole is
     * seen.
     */
    private List<CertificateValuesDefinition.EncapsulatedX509CertificateDefinition> certificates = new ArrayList<CertificateValuesDefinition.EncapsulatedX509CertificateDefinition>();
    private CertificateValuesDefinition.EncapsulatedX509CertificateDefinition certifiedRole;

    private ByteArrayOutputStream certifiedRoleBuffer;

    public CertifiedRolesWorker(String prefix, String parentElement, String elementName, String[][] attributeNames, String[][] namespaces, Map verificationProperties) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, verificationProperties);
    }

    @Override
    protected void startElementAction(XMLStreamReader reader) throws Exception {
        if (reader.getLocalName().equals("CertifiedRole")) {
            certifiedRole = new CertificateValuesDefinition.EncapsulatedX509CertificateDefinition();
            certifiedRole.setId(reader.getAttributeValue(null, "Id"));
            certifiedRole.setEncoding(reader.getAttributeValue(null, "Encoding"));

            certifiedRoleBuffer = new ByteArrayOutputStream();
        }
    }

    @Override
    protected void charElementAction(XMLStreamReader reader) throws Exception {
        // Text is appended whenever the reader has any, and chunks from several events are joined
        // in the buffer.
        if (reader.hasText())
            certifiedRoleBuffer.write(reader.getText().getBytes());
    }

    @Override
    protected void endElementAction(XMLStreamReader reader) throws Exception {
        if (reader.getLocalName().equals("CertifiedRole")) {
            // Decodes the joined bytes with the platform default charset that encoded them, then
            // clears the buffer before the role is added to the list.
            certifiedRole.setX509CertificateValue(new String(certifiedRoleBuffer.toByteArray()));
            certifiedRoleBuffer.reset();
            certifiedRoleBuffer = null;
            certificates.add(certifiedRole);
        }
    }

    @Override
    public Object getWorkerData() {
        return certificates;
    }
}
