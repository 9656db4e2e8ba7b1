/*
 * Reads a signature policy identifier and produces a PolicyResolver. For an explicit policy, a
 * SignaturePolicyIdWorker is created when the SignaturePolicyIdentifier start tag is seen, and its
 * SignedDocument is stored with setHash once SignaturePolicyId ends. An implied policy only marks
 * the resolver as resolved.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyResolver;
import com.valnomex.esigna.crypto.signed.model.SignedDocument;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * @brief Worker para leer el elemento SignaturePolicyIdentifier
 */
public class SignaturePolicyIdentifierWorker extends StaxWorker
{
    /**
     * Result object, created in the constructor. getResult returns this instance itself rather
     * than a copy.
     */
    private PolicyResolver policyIdentifier;

    /**
     * @brief logger
     */
    private static final EsignaLogger logger = EsignaLogger.getLogger2(SignaturePolicyIdentifierWorker.class.getName());


    public SignaturePolicyIdentifierWorker(String namespacePrefix, String localName, 
    										String parentLocalName, String[][] ns, String[][] altNs, 
    										Map options)
    {
        super(namespacePrefix, localName, parentLocalName, null, null, options);

        this.policyIdentifier = new PolicyResolver();
    }

    @Override
    protected final void onStartElement(XMLStreamReader reader)  
										throws CertificateRetrievalException,
											   CryptoException, IOException, 
											   URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);
        
        // The child worker is added here, at the start tag, rather than in the constructor. Each
        // SignaturePolicyIdentifier start tag adds one more child worker, and any failure while
        // building it is logged and rethrown.
        if (reader.getLocalName().equals("SignaturePolicyIdentifier")) {
            // add the SignaturePolicyIdWorker
        	SignaturePolicyIdWorker worker;
        	
            try {
                 worker = new SignaturePolicyIdWorker("etsi", "SignaturePolicyId", "SignaturePolicyId", null, null, this.options);
                 this.workers.add(worker);
            }
            catch (Exception e){
                logger.error("[SignaturePolicyIdentifierWorker] - addWorkers");
                throw e;    
            }
        }
        else if (reader.getLocalName().equals("SignaturePolicyImplied")) 
        {
        	// SignaturePolicyImplied carries no policy data, so only the resolved flag is set and
        	// no child result is expected.
        	this.policyIdentifier.setResolved(true);
        }
    }
    
    @Override
    protected final void onEndElement(XMLStreamReader reader) 
									throws CertificateRetrievalException, 
										   CryptoException, IOException
    {
    	super.onEndElement(reader);
    	
        // If several SignaturePolicyIdWorker instances are registered, each one's result is passed
        // to setHash in list order, so the last one wins.
        if (reader.getLocalName().equals("SignaturePolicyId")) {
            for (int i=0; i<this.workers.size(); i++) {
                if (this.workers.get(i) instanceof SignaturePolicyIdWorker) {
                    SignaturePolicyIdentifierWorker.logger.debug("[SignaturePolicyIdentifierWorker] SignaturePolicyIdWorker encontrado.");
                    
                	SignedDocument o = (SignedDocument) this.workers.get(i).getResult();
                    
                    this.policyIdentifier.setHash(o);
                }
            }
        } 
    }
    
    @Override
    public final Object getResult()
    {
        return this.policyIdentifier;
    }
}
