/*
 * Reads a signature policy identifier element into one SignedDocument by handing its three
 * children to sub-workers and collecting their results. The constructor registers one worker each
 * for SigPolicyId, SigPolicyHash and SigPolicyQualifiers. While parsing, each Transform start tag
 * adds a TransformsDefinition carrying its Algorithm attribute, and the end tag of each child
 * pulls the matching sub-worker's result into the document. getResult hands back that same
 * document, which is complete only after the whole element has been read.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.model.content.SignedContent;
import com.valnomex.esigna.crypto.signed.model.DocumentBundle;
import com.valnomex.esigna.crypto.signed.model.DocumentInfo;
import com.valnomex.esigna.crypto.signed.model.SignedDocument;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Worker para leer el elemento SignaturePolicyId.
 * @see Transform
 * @see DocumentBundle
 */
public class SignaturePolicyIdWorker extends StaxWorker
{
    /**
     * Holds everything read. It is created once in the constructor and filled in place as child
     * elements end.
     */
    private SignedDocument policyId;
    
    /**
     * @brief logger
     */
    private static final EsignaLogger logger = EsignaLogger.getLogger2(SignaturePolicyIdWorker.class.getName());
    

    public SignaturePolicyIdWorker(String parentPrefix,
            String localName,
            String parentName,
            String[][] ns,
            String[][] altNs, 
            Map options)
    {
        super(parentPrefix, localName, parentName, null, null, options);
        
        // Created before any parsing event arrives, because the handlers write into it without a
        // null check.
        policyId = new SignedDocument();

        this.addWorkers();
    }

    /**
     * Registra los workers de SigPolicyId, SigPolicyHash y SigPolicyQualifiers.
     */
    private void addWorkers()
    {
        // Any exception raised while building a sub-worker is logged and rethrown unchanged, so
        // construction fails.
        try {
            // SigPolIdWorker
            StaxWorker w = new SigPolicyIdWorker("etsi", "SigPolicyId", "SigPolicyId", null, null, this.options);
            this.workers.add(w);
    
            // SigPolHashWorker
            w = new SigPolicyHashWorker("etsi", "SigPolicyHash", "SigPolicyHash", null, null, this.options);
            this.workers.add(w);
    
            // SigPolQualWorker
            w = new SigPolicyQualifiersWorker("etsi", "SigPolicyQualifiers", "SigPolicyQualifiers", null, null, this.options);
            this.workers.add(w);
        }
        catch (Exception e){
            logger.error("[SignaturePolicyIdWorker] - addWorkers");
            throw e;    
        }
    }

    @Override
    protected final void onStartElement(XMLStreamReader reader) 
                                throws CertificateRetrievalException, 
                                       CryptoException, IOException, 
                                       URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);
        
        // Every element named Transform that reaches this worker adds one TransformsDefinition. If
        // the Algorithm attribute is absent, StAX getAttributeValue returns null and that null is
        // what gets stored.
        if (reader.getLocalName().equals("Transform")) {
            TransformsDefinition t = new TransformsDefinition();
            t.setAlgorithm(reader.getAttributeValue(null, "Algorithm"));
            this.policyId.addSignature(t);
        }
    }
    
    @Override
    protected final void onEndElement(XMLStreamReader reader) 
    				throws CertificateRetrievalException, 
    					   CryptoException, IOException 
    {
    	// Base handling runs first. On a child's end tag, the loop scans every registered worker
    	// and copies the result of the one whose type matches. Because addWorkers registers a
    	// single instance of each type, exactly one assignment happens per branch.
    	super.onEndElement(reader);
        if (reader.getLocalName().equals("SigPolicyId")) {
            for (int i=0; i<this.workers.size(); i++) {
                if (this.workers.get(i) instanceof SigPolicyIdWorker) {
                	DocumentInfo o = (DocumentInfo) this.workers.get(i).getResult();
                    
                    this.policyId.setInfo(o);
                }
            }
        } 
        else if (reader.getLocalName().equals("SigPolicyHash")) {
            for (int i=0; i<this.workers.size(); i++) {
                if (this.workers.get(i) instanceof SigPolicyHashWorker) {
                    SignedContent o = (SignedContent) this.workers.get(i).getResult();
                    
                    this.policyId.setCertificate(o);

                }
            }
        } 
        else if (reader.getLocalName().equals("SigPolicyQualifiers")) {
            for (int i=0; i<this.workers.size(); i++) {
                if (this.workers.get(i) instanceof SigPolicyQualifiersWorker) {
                	DocumentBundle o = (DocumentBundle) this.workers.get(i).getResult();
                    
                    this.policyId.setBundle(o);
                }
            }
        }
    }
    
    /**
     * Returns the live SignedDocument, not a copy, so later events still change what callers hold.
     */
    @Override
    public final Object getResult()
    {
        return this.policyId;
    }
}
