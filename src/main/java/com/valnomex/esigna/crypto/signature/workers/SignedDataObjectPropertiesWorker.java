/*
 * Reads SignedDataObjectProperties into a SignatureRules object. On the element's start tag it
 * registers DataObjectFormat and CommitmentTypeIndication sub-workers, which share its prefix,
 * references and options. On each child's end tag it copies the matching sub-worker's result into
 * the rules: format entries and commitment qualifiers are set, while a time-stamp reference list
 * goes through addTransformList. IndividualDataObjectsTimeStamp is recognised but given no
 * handling.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.model.policy.SignatureRules;
import com.valnomex.esigna.crypto.signature.model.policy.details.ReferenceList;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Worker para leer el elemento SignedDataObjectProperties.
 */
public class SignedDataObjectPropertiesWorker extends StaxWorker
{
    /**
     * Result returned by getResult. It is created once and filled as child elements end.
     */
    private SignatureRules properties;

    /**
     * @brief logger
     */
    private static final EsignaLogger logger = EsignaLogger.getLogger2(SignedDataObjectPropertiesWorker.class.getName());
    

    /**
     * Constructor.
     */
    public SignedDataObjectPropertiesWorker(String namespacePrefix, String localName, 
    										String parentLocalName, String[][] ns, 
    										String[][] altNs, Map options)
    {
        super(namespacePrefix, localName, parentLocalName, null, null, options);
        
        this.properties = new SignatureRules();
    }
    
    @Override
    protected final void onStartElement(XMLStreamReader reader) 
    					throws CertificateRetrievalException, CryptoException, 
    							IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);

        // The sub-workers are created at this start tag, so they receive the prefix and references
        // as they stand at that moment. Any construction failure is logged and rethrown unchanged.
        if (reader.getLocalName().equals("SignedDataObjectProperties")) {
        	StaxWorker worker;
        	
            try {
                // add the SignedDataObjectProperties Workers
                worker = new DataObjectFormatWorker(this.prefix, "DataObjectFormat", "SignedDataObjectProperties",
                										null, this.references, this.options);
                this.workers.add(worker);
                
                worker = new CommitmentTypeIndicationWorker(this.prefix, "CommitmentTypeIndication", "SignedDataObjectProperties",
                											null, this.references, this.options);
                this.workers.add(worker);
            }
            catch (Exception e) {
                logger.error("[SignedDataObjectPropertiesWorker] Exception - addWorkers");
                throw e;    
            }
        }
    }

    /**
     * Only delegates to the base class; this worker keeps no text of its own.
     */
    @Override
    protected final void onCharacters(XMLStreamReader reader) throws CertificateRetrievalException, IOException, XMLStreamException
    {
        super.onCharacters(reader);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected final void onEndElement(XMLStreamReader reader)
    {
        // Each child end tag scans every registered worker and uses the one whose type matches.
        // The raw List from the sub-worker is stored as it is, which is why the unchecked warning
        // is suppressed.
        if (reader.getLocalName().equals("DataObjectFormat")) {
            for (int i=0; i<this.workers.size(); i++) {
                if (this.workers.get(i) instanceof DataObjectFormatWorker) {
                    logger.debug("[SignedDataObjectPropertiesWorker] DataObjectFormatWorker encontrado.");
                	List o = (List) this.workers.get(i).getResult();
                    // Called again on each DataObjectFormat end tag with the sub-worker's current
                    // result.
                    this.properties.setEntries(o);
                }
            }
        } 
        else if (reader.getLocalName().equals("CommitmentTypeIndication")) {
            for (int i=0; i<this.workers.size(); i++) {
                if (this.workers.get(i) instanceof CommitmentTypeIndicationWorker) {
                    logger.debug("[SignedDataObjectPropertiesWorker] CommitmentTypeIndicationWorker encontrado.");
                	List o = (List) this.workers.get(i).getResult();
                    this.properties.setQualifiers(o);
                }
            }
        } 
        else if (reader.getLocalName().equals("AllDataObjectsTimeStamp")) {
            // Unlike the two branches above, this result is passed to addTransformList instead of
            // a setter, and only when a worker of this type is present in the list.
            for (int i=0; i<this.workers.size(); i++) {
                if (this.workers.get(i) instanceof AllDataObjectsTimeStampWorker) {
                    logger.debug("[AllDataObjectsTimeStampWorker] AllDataObjectsTimeStampWorker encontrado.");
                	ReferenceList o = (ReferenceList) this.workers.get(i).getResult();
                    this.properties.addTransformList(o);
                }
            }
        } 
        else if (reader.getLocalName().equals("IndividualDataObjectsTimeStamp")) {
            // sin tratamiento
        }
    }

    /**
     * Returns the live SignatureRules instance that the handlers fill.
     */
    @Override
    public final Object getResult()
    {
        return this.properties;
    }
}
