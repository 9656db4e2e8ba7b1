/*
 * Reads a SigPolicyHash element into a SignedContent: the Algorithm attribute of DigestMethod goes
 * to setContent, and the trimmed text of DigestValue goes to setDigest. Unlike the timestamp
 * workers, it keeps no canonical bytes. It also uses the shorter parent constructor, which takes
 * no signing or encoding arguments.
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
import com.valnomex.esigna.crypto.signature.model.content.SignedContent;

/**
 * Lee la etiqueta SigPolicyHash: el algoritmo (DigestMethod) y el resumen (DigestValue) de la
 * politica.
 */
public final class SigPolicyHashWorker extends StaxWorker
{
    private final SignedContent hash = new SignedContent();

    /**
     * Non-null only between the DigestValue start and end tags.
     */
    private StringBuilder digest = null;

    public SigPolicyHashWorker(String prefix, String localName, String parentLocalName, String[][] ns, String[][] altNs, Map options)
    {
        super(prefix, localName, parentLocalName, null, null, options);
    }

    @Override
    protected final void onStartElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);
        if (reader.getLocalName().equals("DigestMethod")) {
            // Each DigestMethod start calls setContent, passing null when the Algorithm attribute
            // is absent.
            hash.setContent(reader.getAttributeValue(null, "Algorithm"));
        } else if (reader.getLocalName().equals("DigestValue")) {
            digest = new StringBuilder();
        }
    }

    @Override
    protected final void onCharacters(XMLStreamReader reader) throws CertificateRetrievalException, IOException, XMLStreamException
    {
        super.onCharacters(reader);
        if (digest != null) {
            digest.append(reader.getText());
        }
    }

    @Override
    protected final void onEndElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException
    {
        super.onEndElement(reader);
        if (reader.getLocalName().equals("DigestValue") && digest != null) {
            // Trimming removes line breaks and spaces around the value, so "\n  abc=\n" is stored
            // as "abc=". Clearing the builder stops later characters from being collected.
            hash.setDigest(digest.toString().trim());
            digest = null;
        }
    }

    @Override
    public final Object getResult()
    {
        return hash;
    }
}
