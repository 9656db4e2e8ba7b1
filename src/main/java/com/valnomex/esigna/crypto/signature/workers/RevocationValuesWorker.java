/*
 * Collects revocation data from a RevocationValues element into one SignatureSet. Each
 * EncapsulatedCRLValue or EncapsulatedOCSPValue start opens a text buffer and records its Id, and
 * characters are appended while that buffer is open. The matching end tag turns the trimmed text
 * into an item for a CRL or a property for an OCSP value, then closes the buffer. When
 * RevocationValues itself closes, the parent's buffer bytes are stored on the set.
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
import com.valnomex.esigna.crypto.document.structure.parts.SignatureSet;

/**
 * Lee la etiqueta RevocationValues: cada EncapsulatedCRLValue es un elemento (Id y valor en
 * base64), cada EncapsulatedOCSPValue una propiedad; guarda tambien su forma canonica.
 */
public final class RevocationValuesWorker extends StaxWorker
{
    private final SignatureSet values = new SignatureSet();

    /**
     * Non-null only between the start and end of one encapsulated value; characters that arrive
     * while it is null are ignored here.
     */
    private StringBuilder text = null;

    /**
     * Overwritten at each encapsulated value start, and null when that element has no Id
     * attribute.
     */
    private String id = null;

    public RevocationValuesWorker(String prefix, String localName, String parentLocalName, String[][] ns, String[][] altNs, boolean signing,
                                  String encoding, String[][] extraNamespaces, Map options)
    {
        super(prefix, localName, parentLocalName, null, null, true, encoding, extraNamespaces, options);
    }

    @Override
    protected final void onStartElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);
        if (reader.getLocalName().equals("EncapsulatedCRLValue") || reader.getLocalName().equals("EncapsulatedOCSPValue")) {
            id = reader.getAttributeValue(null, "Id");
            text = new StringBuilder();
        }
    }

    @Override
    protected final void onCharacters(XMLStreamReader reader) throws CertificateRetrievalException, IOException, XMLStreamException
    {
        super.onCharacters(reader);
        if (text != null) {
            text.append(reader.getText());
        }
    }

    @Override
    protected final void onEndElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException
    {
        super.onEndElement(reader);
        if (reader.getLocalName().equals("EncapsulatedCRLValue") && text != null) {
            SignatureSet.ItemEntry crl = new SignatureSet.ItemEntry();
            crl.id = id;
            // All character events inside the element, including those from nested children, are
            // joined first, and trimming then drops surrounding whitespace, so " abc\n" becomes
            // "abc".
            crl.value = text.toString().trim();
            values.addItem(crl);
            text = null;
        } else if (reader.getLocalName().equals("EncapsulatedOCSPValue") && text != null) {
            SignatureSet.PropertyEntry ocsp = new SignatureSet.PropertyEntry();
            // For OCSP values, the Id is stored as the property name.
            ocsp.name = id;
            ocsp.value = text.toString().trim();
            values.addProperty(ocsp);
            text = null;
        } else if (reader.getLocalName().equals("RevocationValues")) {
            // The buffer is read after super.onEndElement has handled the closing tag.
            values.setBytes(this.buffer.toByteArray());
        }
    }

    @Override
    public final Object getResult()
    {
        return values;
    }
}
