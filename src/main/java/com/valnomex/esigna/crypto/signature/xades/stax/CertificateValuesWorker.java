/*
 * Builds a CertificateValuesDefinition from a CertificateValues element: its Id, one entry per
 * EncapsulatedX509Certificate with that child's Id and text, and the canonical bytes of the whole
 * subtree. Events reach the base worker before this class acts. Subtree canonicalization is
 * switched on at the CertificateValues start and read from the inherited outputStream at its end.
 * Both constructors create the definition up front, so getWorkerData never returns null.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CertificateValuesDefinition;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class CertificateValuesWorker extends StaxWorker {

    private CertificateValuesDefinition certificateValues;
    private CertificateValuesDefinition.EncapsulatedX509CertificateDefinition certificate;
    /**
     * True only between an EncapsulatedX509Certificate start and end, so text elsewhere, such as
     * whitespace between certificates, is not captured.
     */
    private boolean inCertificate = false;
    private String certificateValue = "";

    private ByteArrayOutputStream certificateBuffer = null;

    public CertificateValuesWorker(String prefix, String parentElement, String elementName, String attributeNames[][], String namespaces[][], Map verificationProperties) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, verificationProperties);

        certificateValues = new CertificateValuesDefinition();
    }
    
    public CertificateValuesWorker(String prefix, String parentElement, String elementName, String attributeNames[][], String namespaces[][], boolean preserveWhiteSpace,
            String baseURI, String undeclaredNS[][], Map verificationProperties) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, preserveWhiteSpace, baseURI, undeclaredNS, verificationProperties);

        certificateValues = new CertificateValuesDefinition();
    }

    @Override
    protected void startElementAction(XMLStreamReader reader) throws Exception {
        super.startElementAction(reader);

        if (reader.getLocalName().equals("CertificateValues")) {
            // Set only when canonicalization is enabled, so that the subtree is captured for the
            // bytes stored at the CertificateValues end.
            if (doCanonicalization)
                canonicalizer.c14nSubTree = true;

            certificateValues.setId(reader.getAttributeValue(null, "Id"));
        }
        else if (reader.getLocalName().equals("EncapsulatedX509Certificate")) {
            certificate = new CertificateValuesDefinition.EncapsulatedX509CertificateDefinition();
            certificate.setId(reader.getAttributeValue(null, "Id"));
            
            inCertificate = true;
            
            // A fresh buffer per certificate collects text that is split over several character
            // events.
            certificateBuffer = new ByteArrayOutputStream();
        }
    }

    @Override
    protected void charElementAction(XMLStreamReader reader) throws Exception {
        super.charElementAction(reader);

        if (inCertificate)                                        
            certificateBuffer.write(reader.getText().getBytes());
    }

    @Override
    protected void endElementAction(XMLStreamReader reader) throws Exception {
        super.endElementAction(reader);

        if (reader.getLocalName().equals("EncapsulatedX509Certificate")) {
            inCertificate = false;
            // Joins all chunks using the platform default charset, the same one used to encode
            // them; for chunks AB and CD the value is ABCD.
            certificateValue = new String(certificateBuffer.toByteArray());
            certificate.setX509CertificateValue(certificateValue);
            
            // Certificates are added in document order at their end tags, so a certificate without
            // a closing tag is never added.
            certificateValues.addEncapsulatedX509CertificateDefinition(certificate);
            certificateValue = "";
            certificateBuffer.close();
            certificateBuffer = null;
        }
        else if (reader.getLocalName().equals("CertificateValues")) {
            certificateValues.setCertificateValuesCanonicalized(outputStream.toByteArray());
        }
    }

    @Override
    public Object getWorkerData() {
        return certificateValues;
    }


}
