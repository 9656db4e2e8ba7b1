/*
 * Collects the trimmed text of every SPURI and ExplicitText element the reader passes through into
 * one DocumentBundle, in document order. A start tag of either name opens a fresh buffer,
 * character events append to it, and the matching end tag adds the trimmed text and clears the
 * buffer. getResult returns that same bundle, built up over all qualifiers.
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
import com.valnomex.esigna.crypto.signed.model.DocumentBundle;

/**
 * Lee la etiqueta SigPolicyQualifiers: el texto de cada calificador (SPURI o el texto de
 * SPUserNotice).
 */
public final class SigPolicyQualifiersWorker extends StaxWorker
{
    private final DocumentBundle qualifiers = new DocumentBundle();

    private StringBuilder text = null;

    public SigPolicyQualifiersWorker(String prefix, String localName, String parentLocalName, String[][] ns, String[][] altNs, Map options)
    {
        // The ns and altNs arguments are not forwarded; null is passed in their place.
        super(prefix, localName, parentLocalName, null, null, options);
    }

    @Override
    protected final void onStartElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);
        if (reader.getLocalName().equals("SPURI") || reader.getLocalName().equals("ExplicitText")) {
            // A new buffer for each element keeps the text of one qualifier out of the next.
            text = new StringBuilder();
        }
    }

    @Override
    protected final void onCharacters(XMLStreamReader reader) throws CertificateRetrievalException, IOException, XMLStreamException
    {
        super.onCharacters(reader);
        // The buffer is null outside SPURI and ExplicitText, so whitespace and other text between
        // elements is dropped.
        if (text != null) {
            // A parser may split one text node into several events, so the chunks are appended.
            text.append(reader.getText());
        }
    }

    @Override
    protected final void onEndElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException
    {
        super.onEndElement(reader);
        // The null check skips an end tag whose start tag this worker did not see.
        if ((reader.getLocalName().equals("SPURI") || reader.getLocalName().equals("ExplicitText")) && text != null) {
            // Trimming means an element holding only whitespace adds an empty string.
            qualifiers.texts.add(text.toString().trim());
            text = null;
        }
    }

    @Override
    public final Object getResult()
    {
        return qualifiers;
    }
}
