/*
 * Reads a SigAndRefsTimeStamp element into a CertifiedPayload whose certificate part is a
 * SignatureReferences. The element's start creates that part and passes its Id to addDigestName.
 * Each Include start adds a ContentReference with its URI, and each CanonicalizationMethod start
 * passes its Algorithm to addDefault. Text inside EncapsulatedTimeStamp is gathered and handed to
 * setType at its end, and the end of SigAndRefsTimeStamp stores the parent's buffer bytes.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedPayload;
import com.valnomex.esigna.crypto.signature.model.content.ContentReference;
import com.valnomex.esigna.crypto.signature.model.content.SignatureReferences;

/**
 * Lee la etiqueta SigAndRefsTimeStamp como SignatureTimeStampWorker lee SignatureTimeStamp: Id,
 * Include, CanonicalizationMethod y EncapsulatedTimeStamp, y su forma canonica.
 */
public final class SigAndRefsTimeStampWorker extends StaxWorker
{
    private final CertifiedPayload timeStamp = new CertifiedPayload();

    /**
     * Non-null only inside EncapsulatedTimeStamp, where it collects every character event.
     */
    private StringBuilder token = null;

    public SigAndRefsTimeStampWorker(String prefix, String localName, String parentLocalName, String[][] ns, String[][] altNs, boolean signing,
                                     String encoding, String[][] extraNamespaces, Map options)
    {
        // The namespace arrays and the signing argument are replaced with null, null and true.
        super(prefix, localName, parentLocalName, null, null, true, encoding, extraNamespaces, options);
    }

    @Override
    protected final void onStartElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);
        if (reader.getLocalName().equals("SigAndRefsTimeStamp")) {
            timeStamp.certificate = new SignatureReferences();
            timeStamp.certificate.addDigestName(reader.getAttributeValue(null, "Id"));
        } else if (reader.getLocalName().equals("Include")) {
            ContentReference include = new ContentReference();
            include.uri = reader.getAttributeValue(null, "URI");
            // Several Include elements give several references, added in document order.
            timeStamp.certificate.addReference(include);
        } else if (reader.getLocalName().equals("CanonicalizationMethod")) {
            timeStamp.certificate.addDefault(reader.getAttributeValue(null, "Algorithm"));
        } else if (reader.getLocalName().equals("EncapsulatedTimeStamp")) {
            token = new StringBuilder();
        }
    }

    @Override
    protected final void onCharacters(XMLStreamReader reader) throws CertificateRetrievalException, IOException, XMLStreamException
    {
        super.onCharacters(reader);
        if (token != null) {
            token.append(reader.getText());
        }
    }

    @Override
    protected final void onEndElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException
    {
        super.onEndElement(reader);
        if (reader.getLocalName().equals("EncapsulatedTimeStamp") && token != null) {
            // Unlike the other workers here, the token is passed untrimmed, so any whitespace
            // around the encoded value is kept.
            timeStamp.certificate.setType(token.toString());
            token = null;
        } else if (reader.getLocalName().equals("SigAndRefsTimeStamp")) {
            // The buffer is copied after super.onEndElement has handled this closing tag.
            timeStamp.bytes = this.buffer.toByteArray();
        }
    }

    @Override
    public final Object getResult()
    {
        return timeStamp;
    }
}
