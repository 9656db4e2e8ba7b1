/*
 * Reads a SignerLocation element into a PolicyAttributes object. A flag for each child marks which
 * of City, StateOrProvince, PostalCode or CountryName is currently open. Start tags raise the flag
 * and end tags lower it. While a flag is set, character events are stored into title, version,
 * language or description, respectively.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyAttributes;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Worker para leer el elemento SignerLocation.
 * @see PolicyAttributes
 */
public final class SignerLocationWorker extends StaxWorker
{
    /**
     * Result returned by getResult. A field stays unset if its child element is absent.
     */
    private PolicyAttributes location;
    
    /**
     * Indican en qué elemento hijo se encuentra la lectura.
     */
    private boolean inCity = false,
                    inStateOrProvince = false,
                    inPostalCode = false,
                    inCountryName = false;
    
    public SignerLocationWorker(String namespacePrefix, String localName, 
    							String parentLocalName, String[][] ns, String[][] altNs, 
    							Map options)
    {
        super(namespacePrefix, localName, parentLocalName, null, null, options);
        
        this.location = new PolicyAttributes();
    }


    @Override
    protected final void onStartElement(XMLStreamReader reader) 
                    throws CertificateRetrievalException, CryptoException, 
                    		IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);
        
        // Other element names leave all flags unchanged, so text outside these four children is
        // not stored.
        if (reader.getLocalName().equals("City")) {
            this.inCity = true;
        }
        else if (reader.getLocalName().equals("StateOrProvince")) {
            this.inStateOrProvince = true;
        }
        else if (reader.getLocalName().equals("PostalCode")) {
            this.inPostalCode = true;
        }
        else if (reader.getLocalName().equals("CountryName")) {
            this.inCountryName = true;
        }
    }
    

    @Override
    protected final void onCharacters(XMLStreamReader reader) throws CertificateRetrievalException, IOException, XMLStreamException
    {
        super.onCharacters(reader);
        
        // Because of the else-if order, City takes precedence if two flags are set at once. Each
        // event assigns the field rather than appending to it.
        if (this.inCity) {
            this.location.title = reader.getText();
        }
        else if (this.inStateOrProvince) {
            this.location.version = reader.getText();
        }
        else if (this.inPostalCode) {
            this.location.language = reader.getText();
        }
        else if (this.inCountryName) {
            this.location.description = reader.getText();
        }
    }
    
    @Override
    protected final void onEndElement(XMLStreamReader reader) 
                    throws CertificateRetrievalException, CryptoException, IOException
    {
        super.onEndElement(reader);
        
        // Clearing the flag keeps text that follows the child, such as whitespace before the next
        // sibling, from overwriting the stored value.
        if (reader.getLocalName().equals("City")) {
            this.inCity = false;
        }
        else if (reader.getLocalName().equals("StateOrProvince")) {
            this.inStateOrProvince = false;
        }
        else if (reader.getLocalName().equals("PostalCode")) {
            this.inPostalCode = false;
        }
        else if (reader.getLocalName().equals("CountryName")) {
            this.inCountryName = false;
        }
    }
    
    /**
     * Returns the same PolicyAttributes instance that the handlers write to.
     */
    @Override
    public final Object getResult()
    {
        return this.location;
    }
}
