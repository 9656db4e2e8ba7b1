/*
 * Records the Algorithm attribute of each SignatureMethod start tag in one
 * SignatureMethodDefinition, which getResult returns.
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
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureMethodDefinition;

/**
 * Lee el algoritmo de la etiqueta SignatureMethod.
 */
public final class SignatureMethodWorker extends StaxWorker
{
    private final SignatureMethodDefinition method = new SignatureMethodDefinition();

    public SignatureMethodWorker(String prefix, String localName, String parentLocalName, String[][] ns, String[][] altNs, Map options)
    {
        // The ns and altNs arguments are not forwarded; null is passed in their place.
        super(prefix, localName, parentLocalName, null, null, options);
    }

    @Override
    protected final void onStartElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);
        if (reader.getLocalName().equals("SignatureMethod")) {
            // Without an Algorithm attribute, getAttributeValue gives null and that is stored. If
            // several SignatureMethod tags pass, the last one wins.
            method.setAlgorithm(reader.getAttributeValue(null, "Algorithm"));
        }
    }

    @Override
    public final Object getResult()
    {
        return method;
    }
}
