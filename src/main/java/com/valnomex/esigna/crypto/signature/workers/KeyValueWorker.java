/*
 * Reads a KeyValue element by handing its RSAKeyValue child to an RsaKeyValueWorker, created when
 * KeyValue opens and added to the inherited workers list; getResult returns that worker's result.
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

/**
 * Lee la etiqueta KeyValue; su hija RSAKeyValue la procesa RsaKeyValueWorker.
 */
public final class KeyValueWorker extends StaxWorker
{
    /**
     * Holds only the most recently created child worker, so with several KeyValue starts the
     * result comes from the last one.
     */
    private RsaKeyValueWorker rsaKeyValue;

    public KeyValueWorker(String prefix, String localName, String parentLocalName, String[][] ns, String[][] altNs, Map options)
    {
        // The ns and altNs arguments are not forwarded; the parent receives null for both.
        super(prefix, localName, parentLocalName, null, null, options);
    }

    @Override
    protected final void onStartElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);
        if (reader.getLocalName().equals("KeyValue")) {
            rsaKeyValue = new RsaKeyValueWorker(this.prefix, "RSAKeyValue", "RSAKeyValue", null, null, this.options);
            this.workers.add(rsaKeyValue);
        }
    }

    @Override
    public final Object getResult()
    {
        // Returns null until a KeyValue start has been seen.
        return rsaKeyValue == null ? null : rsaKeyValue.getResult();
    }
}
