/*
 * Captures the canonical byte form of a RefsOnlyTimeStamp element as a RawSignature: the parent
 * StaxWorker handles each event, and when the element closes, the accumulated buffer is copied
 * into the result that getResult returns.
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
import com.valnomex.esigna.crypto.document.structure.parts.RawSignature;

/**
 * Lee la etiqueta RefsOnlyTimeStamp: guarda su forma canonica.
 */
public final class RefsOnlyTimeStampWorker extends StaxWorker
{
    private final RawSignature timeStamp = new RawSignature();

    public RefsOnlyTimeStampWorker(String prefix, String localName, String parentLocalName, String[][] ns, String[][] altNs, boolean signing,
                                   String encoding, String[][] extraNamespaces, Map options)
    {
        // The ns, altNs and signing arguments are not forwarded; the parent always receives null
        // for both namespace arrays and true for its flag.
        super(prefix, localName, parentLocalName, null, null, true, encoding, extraNamespaces, options);
    }

    @Override
    protected final void onEndElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException
    {
        super.onEndElement(reader);
        // super.onEndElement has already handled this closing tag when the buffer is read. Until
        // then, this class leaves bytes unset.
        if (reader.getLocalName().equals("RefsOnlyTimeStamp")) {
            timeStamp.bytes = this.buffer.toByteArray();
        }
    }

    @Override
    public final Object getResult()
    {
        return timeStamp;
    }
}
