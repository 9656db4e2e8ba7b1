/*
 * Reads an XML-DSig SignedInfo element into a SignedInfoDefinition by giving its
 * CanonicalizationMethod, SignatureMethod and Reference children to sub-workers. Each child's end
 * tag fetches that sub-worker's result and routes it through setResult, which stores it in the
 * definition according to its runtime type. The CanonicalizationMethod result also sets the
 * canonicalizer's withComments flag, and an algorithm other than the two supported C14N URIs stops
 * parsing with a CryptoException. Namespaces declared on an enclosing Signature element are copied
 * into altNamespaces when its start tag is seen.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.CanonicalizationMethodDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureMethodDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignedInfoDefinition;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Worker para leer el elemento SignedInfo y sus hijos.
 */
public class SignedInfoWorker extends StaxWorker
{
    /**
     * Result returned by getResult. It is filled only through setResult.
     */
    private SignedInfoDefinition signedInfo;
    
    /**
     * @brief logger
     */
    private static final EsignaLogger logger = EsignaLogger.getLogger2(SignedInfoWorker.class.getName());
    
    public SignedInfoWorker(String namespacePrefix, String localName,
    						String parentLocalName, String[][] ns, 
    						String[][] altNs, Map options)
    {
        // This constructor passes the caller's options to the base, and its children are given
        // this.options.
        super(namespacePrefix, localName, parentLocalName, null, null, options);

        this.signedInfo = new SignedInfoDefinition();

        this.addWorkers();
    }

    /**
     * Unlike the other constructor, this one registers no sub-workers in its body. They are added
     * later by onStartElement when the SignedInfo start tag arrives.
     */
    public SignedInfoWorker(String namespacePrefix, String localName,
                            String parentLocalName, String[][] ns, 
                            String[][] altNs, boolean signing, 
                            String encoding, String[][] extraNamespaces, 
                            Map options)
    {
        super(namespacePrefix, localName, parentLocalName, null, altNs, true, encoding, extraNamespaces, options);

        this.signedInfo = new SignedInfoDefinition();
    }
    
    /**
     * Registra los workers de CanonicalizationMethod, SignatureMethod y Reference.
     */
    private void addWorkers()
    {
    	StaxWorker w; 
    	
        // A failure while building any sub-worker is logged and rethrown unchanged.
        try {
            // CanonicalizationMethodWorker
            w = new CanonicalizationMethodWorker(this.prefix, "CanonicalizationMethod", "CanonicalizationMethod", null, null, this.options);
            this.workers.add(w);
    
            // SignatureMethodWorker
            w = new SignatureMethodWorker(this.prefix, "SignatureMethod", "SignatureMethod", null, null, this.options);
            this.workers.add(w);
    
            // ReferenceWorker
            w = new ReferenceWorker(this.prefix, "Reference", "SignedInfo", null, null, this.options);
            this.workers.add(w);
        }
        catch (Exception e){
            logger.error("[SignedInfoWorker] Exception - addWorkers");
            throw e;    
        }
    }
    
    @Override
    protected final void onStartElement(XMLStreamReader reader) 
    					throws CertificateRetrievalException, CryptoException, 
    							IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);
        
        if (reader.getLocalName().equals("Signature")) {
            // Builds one row per namespace declared on Signature, with the prefix in column 0 and
            // the URI at NS_URI_INDEX. For example, a Signature declaring two prefixes yields a
            // table of 2 rows.
            this.altNamespaces = new String[reader.getNamespaceCount()][XmlStreamUtils.NS_FIELD_COUNT];
            
            for (int i=0; i<reader.getNamespaceCount(); i++) {
                this.altNamespaces[i][0] = reader.getNamespacePrefix(i);
                this.altNamespaces[i][XmlStreamUtils.NS_URI_INDEX] = reader.getNamespaceURI(i);
            }
        }
        else if (reader.getLocalName().equals("SignedInfo")) {
            // Sub-workers are registered and the Id attribute is read at this point. A missing Id
            // gives null.
            this.addWorkers();
            this.signedInfo.setId(reader.getAttributeValue(null, "Id"));
        }
    }
    
    @Override
    protected final void onEndElement(XMLStreamReader reader) 
    				throws CertificateRetrievalException, CryptoException, IOException 
    {
    	super.onEndElement(reader);
    	
        if (reader.getLocalName().equals("CanonicalizationMethod")) {
            for (int i=0; i<this.workers.size(); i++) {
                if (this.workers.get(i) instanceof CanonicalizationMethodWorker) {
                    logger.debug("[SignedInfoWorker] CanonicalizationMethodWorker encontrado.");
                	CanonicalizationMethodDefinition o = (CanonicalizationMethodDefinition) this.workers.get(i).getResult();
                    
                    // setResult places the definition into signedInfo, so the getter on the
                    // following lines reads the algorithm that was just parsed.
                    this.setResult(o);
                    
                    //Actualizar algoritmo de canonicalización
                    String algorithm = this.signedInfo.getCanonicalizationMethod().getAlgorithm();
                    
                    // A null or empty algorithm leaves withComments as it was. The #WithComments
                    // URI turns comments on, the plain C14N URI turns them off, and any other URI,
                    // such as exclusive canonicalization, raises a CryptoException.
                    if (algorithm != null && !algorithm.equals("")) {
                        if (algorithm.equals("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments")) {
                           this.canonicalizer.withComments = true;
                        }
                        else if (algorithm.equals("http://www.w3.org/TR/2001/REC-xml-c14n-20010315")) {
                            this.canonicalizer.withComments = false;
                        }
                        else {
                            throw new CryptoException("[SignedInfoWorker] Error algoritmo de canonicalizaci\u00ef\u00bf\u00bdn en SignedInfo "+algorithm+" no soportado.");
                        }
                    }
                }
            }
        }
        else if (reader.getLocalName().equals("SignatureMethod")) {
            for (int i=0; i<this.workers.size(); i++) {
                if (this.workers.get(i) instanceof SignatureMethodWorker) {
                    logger.debug("[SignedInfoWorker] SignatureMethodWorker encontrado.");
                	SignatureMethodDefinition o = (SignatureMethodDefinition) this.workers.get(i).getResult();
                    
                    this.setResult(o);
                }
            }
        }
        else if (reader.getLocalName().equals("Reference")) {
            for (int i=0; i<this.workers.size(); i++) {
                if (this.workers.get(i) instanceof ReferenceWorker) {
                    logger.debug("[SignedInfoWorker] ReferenceWorker encontrado.");
                	List o = (List) this.workers.get(i).getResult();
                    
                    // The Reference sub-worker's result is a List, which setResult treats as the
                    // reference list.
                    this.setResult(o);
                }
            }
        }
    }
    
    /**
     * Guarda en la definición de SignedInfo el resultado de un worker hijo.
     * @param o
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void setResult(Object o)
    {
        // Base bookkeeping runs first, then the object is dispatched by its type. Any List,
        // whatever its elements, becomes the references, and an object of another type is seen
        // only by the base class.
        super.setResult(o);

        if (o instanceof CanonicalizationMethodDefinition) {
            this.signedInfo.setCanonicalizationMethod((CanonicalizationMethodDefinition) o);
        }
        else if (o instanceof SignatureMethodDefinition) {
            this.signedInfo.setSignatureMethod((SignatureMethodDefinition) o);
        }
        else if (o instanceof List) {
            this.signedInfo.setReferences((List) o);
        }
    }
    
    /**
     * Returns the live definition, which is complete only after the SignedInfo end tag.
     */
    @Override
    public final Object getResult()
    {
        return this.signedInfo;
    }
}
