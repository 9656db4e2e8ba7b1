/*
 * Collects one ArchiveTimeStamp element from a StAX event stream into an
 * ArchiveTimeStampDefinition. Each start, text and end event goes to the base worker first, and
 * then this class records the Id, the Include references, the canonicalization algorithm and the
 * EncapsulatedTimeStamp text. When canonicalization is enabled, the ArchiveTimeStamp start turns
 * on subtree capture, and its end stores the bytes gathered in the inherited outputStream as the
 * canonical form. Include and CanonicalizationMethod write into the definition that the
 * ArchiveTimeStamp start creates, so that start must come first.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.IncludeDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.TimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.ArchiveTimeStampDefinition;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class ArchiveTimeStampWorker extends StaxWorker {

    /**
     * Created fresh at each ArchiveTimeStamp start and returned by getWorkerData; it is null until
     * then.
     */
    private ArchiveTimeStampDefinition archiveTimeStamp;
    private TimeStampDefinition timeStamp;
    private IncludeDefinition include;
    private String encapsulatedTimeStamp = "";

    private boolean inEncapsulatedTimeStamp = false;
    private boolean inArchiveTimeStamp = false;

    /**
     * Gathers EncapsulatedTimeStamp text across several character events and exists only between
     * that element's start and end.
     */
    private ByteArrayOutputStream buffer = null;

    public ArchiveTimeStampWorker(String prefix, String parentElement, String elementName, String attributeNames[][], String namespaces[][], Map verificationProperties) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, verificationProperties);
    }
    
    public ArchiveTimeStampWorker(String prefix, String parentElement, String elementName, String attributeNames[][], String namespaces[][], boolean preserveWhiteSpace,
            String baseURI, String undeclaredNS[][], Map verificationProperties) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, preserveWhiteSpace, baseURI, undeclaredNS, verificationProperties);
    }

    @Override
    protected void startElementAction(XMLStreamReader reader) throws Exception {
        super.startElementAction(reader);

        if (reader.getLocalName().equals("ArchiveTimeStamp")) {
            // Tells the canonicalizer to capture this element's whole subtree, whose bytes are
            // read back on the matching end event.
            if (doCanonicalization)
                canonicalizer.c14nSubTree = true;

            archiveTimeStamp = new ArchiveTimeStampDefinition();
            timeStamp = new TimeStampDefinition();
            archiveTimeStamp.setTimeStamp(timeStamp);

            archiveTimeStamp.getTimeStamp().setIdAttribute(reader.getAttributeValue(null, "Id"));
        }
        else if (reader.getLocalName().equals("Include")) {
            include = new IncludeDefinition();
            include.setUri(reader.getAttributeValue(null, "URI"));
            include.setReferencedData(reader.getAttributeValue(null, "referencedData"));
            // Every Include is appended, so several Include elements give several entries in
            // document order.
            archiveTimeStamp.getTimeStamp().addIncludes(include);
        }
        else if (reader.getLocalName().equals("CanonicalizationMethod")) {
            archiveTimeStamp.getTimeStamp().setCanonicalizationAttributeAlgorithm(reader.getAttributeValue(null, "Algorithm"));
        }
        else if (reader.getLocalName().equals("EncapsulatedTimeStamp")) {
            inEncapsulatedTimeStamp = true;
            encapsulatedTimeStamp = "";

            // A new buffer per EncapsulatedTimeStamp keeps the text of one element out of the
            // next.
            buffer = new ByteArrayOutputStream();
        }
        else if (reader.getLocalName().equals("ArchiveTimeStamp")) {
            inArchiveTimeStamp = true;
        }
    }

    @Override
    protected void charElementAction(XMLStreamReader reader) throws Exception {
        super.charElementAction(reader);

        // The text is encoded with the platform default charset and decoded the same way at the
        // end event, so the stored string matches the characters read.
        if (inEncapsulatedTimeStamp)                            
            buffer.write(reader.getText().getBytes());

        if (inArchiveTimeStamp)
            buffer.write(reader.getText().getBytes());
    }

    @Override
    protected void endElementAction(XMLStreamReader reader) throws Exception {
        super.endElementAction(reader);

        if (reader.getLocalName().equals("ArchiveTimeStamp")) {
            // The canonical bytes are captured before resetC14N runs, so they hold this subtree.
            archiveTimeStamp.setArchiveTimeStampCanonicalized(outputStream.toByteArray());
            resetC14N();
        }
        else if (reader.getLocalName().equals("EncapsulatedTimeStamp")) {
            
            // Joins all chunks, so text delivered as AB and then CD is stored as ABCD.
            encapsulatedTimeStamp = new String(buffer.toByteArray());
            
            archiveTimeStamp.getTimeStamp().setEncapsulatedTimeStamp(encapsulatedTimeStamp);
            encapsulatedTimeStamp = "";
            inEncapsulatedTimeStamp = false;
            buffer.close();
            buffer = null;
        }
    }

    @Override
    public Object getWorkerData() {
        return archiveTimeStamp; 
    }

}
