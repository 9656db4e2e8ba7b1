/*
 * Builds a CompleteCertificateRefsDefinition from a CompleteCertificateRefs element: one
 * CertRefDefinition per Cert with its URI, digest algorithm and value, issuer name and serial
 * number, plus the canonical bytes of the whole subtree. Start tags create objects or set flags,
 * text events fill the field whose flag is set, and end tags clear flags and add each finished
 * reference. Every event reaches the base worker before this class acts. Within a Cert,
 * DigestMethod must come before DigestValue, because the value is written into the digest that
 * DigestMethod creates.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CompleteCertificateRefsDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class CompleteCertificateRefsWorker extends StaxWorker {

    private CompleteCertificateRefsDefinition completeCertificateRefs;
    /**
     * The reference under construction; it is replaced at each Cert start and added to the
     * definition at its end.
     */
    private CompleteCertificateRefsDefinition.CertRefDefinition certRef;
    private boolean inIssuerName = false;
    private boolean inSerialNumber = false;
    private boolean inDigestValue = false;

    public CompleteCertificateRefsWorker(String prefix, String parentElement, String elementName, String attributeNames[][], String namespaces[][], Map verificationProperties) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, verificationProperties);

        completeCertificateRefs = new CompleteCertificateRefsDefinition();
    }
    
    public CompleteCertificateRefsWorker(String prefix, String parentElement, String elementName, String attributeNames[][], String namespaces[][], boolean preserveWhiteSpace,
            String baseURI, String undeclaredNS[][], Map verificationProperties) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, preserveWhiteSpace, baseURI, undeclaredNS, verificationProperties);

        completeCertificateRefs = new CompleteCertificateRefsDefinition();
    }

    @Override
    protected void startElementAction(XMLStreamReader reader) throws Exception {
        super.startElementAction(reader);

        if (reader.getLocalName().equals("CompleteCertificateRefs")) {
            // Subtree capture is turned on only when canonicalization is enabled, and it supplies
            // the bytes stored at this element's end.
            if (doCanonicalization)
                canonicalizer.c14nSubTree = true;
        }
        else if (reader.getLocalName().equals("Cert")) {
            certRef = new CompleteCertificateRefsDefinition.CertRefDefinition();
            certRef.setUri(reader.getAttributeValue(null, "URI"));
        }
        else if (reader.getLocalName().equals("DigestMethod")) {
            // A new digest is made per DigestMethod, so a second DigestMethod in the same Cert
            // discards the first algorithm and value.
            certRef.setDigest(new DigestDefinition());
            certRef.getDigest().setAlgorithm(reader.getAttributeValue(null, "Algorithm"));
        }
        else if (reader.getLocalName().equals("DigestValue")) {
            inDigestValue = true;
        }
        else if (reader.getLocalName().equals("X509IssuerName")) {
            inIssuerName = true;
        }
        else if (reader.getLocalName().equals("X509SerialNumber")) {
            inSerialNumber = true;
        }
    }

    @Override
    protected void charElementAction(XMLStreamReader reader) throws Exception {
        super.charElementAction(reader);

        // The flags are tested in the order issuer name, serial number, digest value, and each
        // text event replaces the earlier value of that field.
        if (inIssuerName) {
            certRef.setX509IssuerName(reader.getText());
        }
        else if (inSerialNumber) {
            certRef.setX509IssuerSerialNumber(reader.getText());
        }
        else if (inDigestValue) {
            certRef.getDigest().setDigestValue(reader.getText());
        }
    }

    @Override
    protected void endElementAction(XMLStreamReader reader) throws Exception {
        super.endElementAction(reader);

        if (reader.getLocalName().equals("Cert")) {
            completeCertificateRefs.addCertRefDefinition(certRef);
        }
        else if (reader.getLocalName().equals("X509IssuerName")) {
            inIssuerName = false;
        }
        else if (reader.getLocalName().equals("X509SerialNumber")) {
            inSerialNumber = false;
        }
        else if (reader.getLocalName().equals("DigestValue")) {
            inDigestValue = false;
        }
        else if (reader.getLocalName().equals("CompleteCertificateRefs")) {
            // Read from the inherited outputStream once the closing tag has passed through the
            // base worker.
            completeCertificateRefs.setCompleteCertificateRefsCanonicalized(outputStream.toByteArray());
        }
    }

    @Override
    public Object getWorkerData() {
        return completeCertificateRefs;
    }


}
