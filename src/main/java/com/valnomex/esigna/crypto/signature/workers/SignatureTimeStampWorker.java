/*
 * Reads a SignatureTimeStamp element into a CertifiedSignature. The start tag creates a
 * SignatureReferences object, which later Include and CanonicalizationMethod tags add to. The text
 * of EncapsulatedTimeStamp or XMLTimeStamp is gathered across character events in a byte buffer
 * and handed over when that child ends. When SignatureTimeStamp itself ends, the bytes held in the
 * inherited buffer are copied into the result. In signing mode, the canonicalizer is also switched
 * to propagate namespaces.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.model.content.ContentReference;
import com.valnomex.esigna.crypto.signature.model.content.SignatureReferences;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedSignature;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Worker para leer el elemento SignatureTimeStamp.
 * @see CertifiedSignature
 */
public class SignatureTimeStampWorker extends StaxWorker
{
    /**
     * Result returned by getResult. Its certificate field is replaced with a fresh
     * SignatureReferences on every SignatureTimeStamp start tag.
     */
    private CertifiedSignature timeStamp;
    
    private SignatureReferences timeStampToken;
    
    private ContentReference include;


    /**
     * Holds the decoded child text only from its end tag until the hand-off, and is reset to empty
     * afterwards.
     */
    private String textBuffer = "";
    
    /**
     * Each flag is true only between the start and end tags of its element, and tells onCharacters
     * whether to capture text.
     */
    private boolean inEncapsulated = false, inXmlTimeStamp = false;
    
    /**
     * Contenido del sello en lectura
     */
    private ByteArrayOutputStream buffer2 = null;
    
    
    /**
     * logger
     */
    static private EsignaLogger logger = EsignaLogger.getLogger2(SignatureTimeStampWorker.class.getName());
    
    
    public SignatureTimeStampWorker(String namespacePrefix, String localName,
    		                       String parentLocalName, String[][] ns,
    		                       String[][] altNs, boolean signing, 
    		                       String encoding, String[][] extraNamespaces, 
    		                       Map options)
    {
        super(namespacePrefix, localName, parentLocalName, null, null, true,
        	  encoding, extraNamespaces, options);

        this.timeStamp = new CertifiedSignature();
    }
    
    @Override
    protected final void onStartElement(XMLStreamReader reader) 
    					throws CertificateRetrievalException, CryptoException, 
    						   IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);
        
        if (reader.getLocalName().equals("SignatureTimeStamp")) {
            // al firmar, el canonicalizador propaga los espacios de nombre
            if (this.signing) {   
                this.canonicalizer.propagateNamespaces = true;
            }
            
            this.timeStampToken = new SignatureReferences();
            this.timeStamp.certificate = this.timeStampToken;
            // The Id attribute is recorded as a digest name. If the attribute is absent, StAX
            // returns null and null is what gets passed.
            this.timeStamp.certificate.addDigestName(reader.getAttributeValue(null, "Id"));
        }
        else if (reader.getLocalName().equals("Include")) {
            // Include and CanonicalizationMethod write through timeStamp.certificate, so they rely
            // on a SignatureTimeStamp start tag having set it first.
            this.include = new ContentReference();
            this.include.uri = reader.getAttributeValue(null, "URI");
            reader.getAttributeValue(null, "referencedData");
            this.timeStamp.certificate.addReference(this.include);
        }
        else if (reader.getLocalName().equals("CanonicalizationMethod")) {
            this.timeStamp.certificate.addDefault(reader.getAttributeValue(null, "Algorithm"));
        }
        else if (reader.getLocalName().equals("EncapsulatedTimeStamp")) {
            // Each timestamp child gets a new buffer, which keeps text from an earlier child out
            // of this one.
            this.inEncapsulated = true;
            this.textBuffer = "";
            this.buffer2 = new ByteArrayOutputStream();
        }
        else if (reader.getLocalName().equals("XMLTimeStamp")) {
            this.inXmlTimeStamp = true;
            this.textBuffer = "";
            this.buffer2 = new ByteArrayOutputStream();
        }
    }
    
    @Override
    protected final void onCharacters(XMLStreamReader reader) throws CertificateRetrievalException, IOException, XMLStreamException
    {
        super.onCharacters(reader);
        
        // StAX may split one text node into several character events, so chunks are appended
        // rather than assigned. getBytes uses the platform default charset, the same one new
        // String uses when decoding at the end tag.
        if (this.inEncapsulated) {
            this.buffer2.write(reader.getText().getBytes());
        }
        
        if (this.inXmlTimeStamp) {
            this.buffer2.write(reader.getText().getBytes());
        }
    }
    
    @Override
    protected final void onEndElement(XMLStreamReader reader) 
                    throws CertificateRetrievalException, CryptoException, IOException
    {
        super.onEndElement(reader);
        
        if (reader.getLocalName().equals("XMLTimeStamp")) {
            // Example: text delivered as the two events "ab" and "cd" is joined to "abcd" before
            // addUri receives it. Afterwards the flag, text and buffer are reset, so the next
            // child starts fresh.
            this.textBuffer = new String(this.buffer2.toByteArray());
            this.timeStamp.certificate.addUri(this.textBuffer);
            
            this.textBuffer = "";
            this.inXmlTimeStamp = false;
            // Closing a ByteArrayOutputStream has no effect. Setting the field to null is what
            // ends this capture.
            this.buffer2.close();
            this.buffer2 = null;
        }
        else if (reader.getLocalName().equals("EncapsulatedTimeStamp")) {
            this.textBuffer = new String(this.buffer2.toByteArray());
            // Encapsulated timestamp text goes to setType, whereas XMLTimeStamp text went to
            // addUri.
            this.timeStamp.certificate.setType(this.textBuffer);
            
            this.textBuffer = "";
            this.inEncapsulated = false;
            this.buffer2.close();
            this.buffer2 = null;
        }
        else if (reader.getLocalName().equals("SignatureTimeStamp")) {
            // buffer is the one inherited from and filled by the base class. It is distinct from
            // buffer2, which holds child text.
            this.timeStamp.bytes = this.buffer.toByteArray();
        }
    }

    @Override
    public final Object getResult()
    {
        return this.timeStamp;
    }
}
