/*
 * Reads a SigPolicyId element into a DocumentInfo. One shared text buffer opens at the start of
 * Identifier, Description or DocumentationReference and collects characters until one of those
 * three ends. At that end, the trimmed text goes to setTitle, setType or addPage respectively.
 * Each DocumentationReference calls addPage again.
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
import com.valnomex.esigna.crypto.signed.model.DocumentInfo;

/**
 * Lee la etiqueta SigPolicyId: el identificador de la politica (titulo), su descripcion (tipo)
 * y las referencias a su documentacion (paginas).
 */
public final class SigPolicyIdWorker extends StaxWorker
{
    private final DocumentInfo policy = new DocumentInfo();

    /**
     * Shared by the three text elements, and null outside them.
     */
    private StringBuilder text = null;

    public SigPolicyIdWorker(String prefix, String localName, String parentLocalName, String[][] ns, String[][] altNs, Map options)
    {
        super(prefix, localName, parentLocalName, null, null, options);
    }

    @Override
    protected final void onStartElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);
        String name = reader.getLocalName();
        if (name.equals("Identifier") || name.equals("Description") || name.equals("DocumentationReference")) {
            // A new start of one of these names discards any text still being collected.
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
        String name = reader.getLocalName();
        // End tags seen while no text is open change nothing.
        if (text == null) {
            return;
        }
        if (name.equals("Identifier")) {
            policy.setTitle(text.toString().trim());
        } else if (name.equals("Description")) {
            policy.setType(text.toString().trim());
        } else if (name.equals("DocumentationReference")) {
            policy.addPage(text.toString().trim());
        } else {
            // The end of any other element, such as a child nested in Identifier, returns without
            // clearing text, so collection continues into the enclosing element.
            return;
        }
        text = null;
    }

    @Override
    public final Object getResult()
    {
        return policy;
    }
}
