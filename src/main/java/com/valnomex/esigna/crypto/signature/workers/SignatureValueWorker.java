/*
 * Reads a SignatureValue element into a SignatureValueDefinition. The Id attribute is taken at the
 * start tag, and every character event is appended to the value, so a text node split across
 * events ends up whole. In signing mode, it also tells the canonicalizer to propagate namespaces.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureValueDefinition;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Worker para leer el elemento SignatureValue; al firmar, además activa la propagación
 * de espacios de nombre en la canonicalización.
 */
public final class SignatureValueWorker extends StaxWorker
{

    /**
     * Constructor.
     *
     * @param namespacePrefix el prefijo del elemento.
     * @param localName el nombre de este elemento.
     * @param parentLocalName el nombre del elemento padre.
     */
    public SignatureValueWorker(String namespacePrefix,
    							String localName,
    							String parentLocalName,
    							String[][] ns,
    							String[][] altNs,
    							boolean withComments,
    							String canonicalizationMethod,
    							String[][] outerNs,
    							Map options)
    {
    	super(namespacePrefix, localName, parentLocalName, null, null, true, 
    		  canonicalizationMethod, outerNs, options);
    }

    /** La firma leida */
    private SignatureValueDefinition signatureValue = new SignatureValueDefinition();

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onStartElement(XMLStreamReader reader)  
    									throws CertificateRetrievalException, 
    										   CryptoException, IOException, URISyntaxException, 
    										   NoSuchAlgorithmException
    {
        // The base class handles the event first. The local-name check then limits the Id and
        // namespace handling to the SignatureValue tag itself.
        super.onStartElement(reader);

        if (reader.getLocalName().equals("SignatureValue"))
        {
            if (this.signing) {
                // This happens only in signing mode; otherwise the canonicalizer setting is left
                // unchanged.
                this.canonicalizer.propagateNamespaces = true;
            }

            this.signatureValue.setId(reader.getAttributeValue(null, "Id"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onCharacters(XMLStreamReader reader) 
    						throws CertificateRetrievalException, IOException, XMLStreamException
    {
        super.onCharacters(reader);

        // Concatenates onto what was read so far: the events "ab" then "cd" leave the value
        // "abcd". Whitespace-only text events are appended as well.
        this.signatureValue.setValue(this.signatureValue.getValue()
               + reader.getText());

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onEndElement(XMLStreamReader reader)  
    									throws CertificateRetrievalException, 
    										   CryptoException, IOException
    {
        // No end-of-element work of its own. The value is already complete when the end tag is
        // passed on to the base class.
        super.onEndElement(reader);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getResult()
    {
        // Returns the same definition instance that the handlers keep updating.
        return this.signatureValue;
    }
}
