/*
 * Builds a SignedSignaturePropertiesDefinition from a XAdES SignedSignatureProperties element
 * streamed through StAX. On that element's start it records the Id and appends child workers for
 * SigningCertificate, SignaturePolicyIdentifier, SignatureProductionPlace and SignerRole. At the
 * end of each of those elements the matching child is located by type, and its data is filed
 * through addWorkerData. SigningTime text is read directly, guarded by a flag that is set between
 * the element's start and end events. Attributes from SigningCertificate and DigestMethod starts
 * are also copied into a local signingCertificate object.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.SignedSignaturePropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifierDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignatureProductionPlaceDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignerRoleDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SigningCertificateDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class SignedSignaturePropertiesWorker extends StaxWorker
{
    /**
     * SignedSignatureProperties
     */
    private SignedSignaturePropertiesDefinition signedSignatureProperties;

    /**
     * Receives the URI attribute of SigningCertificate starts and the Algorithm of every
     * DigestMethod start this worker sees, so a later DigestMethod overwrites an earlier one. It
     * is separate from the definitions that SigningCertificateWorker returns.
     */
    private SigningCertificateDefinition signingCertificate = new SigningCertificateDefinition();   

    // Banderas
    private boolean inSigningTime = false;
    
    /**
     * LOG
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(SignedSignaturePropertiesWorker.class.getName());

    public SignedSignaturePropertiesWorker(final String opcionalPrefix, final String filterElement, final String parentName, final String[][] xmlns,
            final String[][] namespaces, final Map verificationProperties) throws Exception
    {
        super(opcionalPrefix, filterElement, parentName, xmlns, namespaces, verificationProperties);
        signedSignatureProperties = new SignedSignaturePropertiesDefinition();
    }

    @Override
    protected void startElementAction(final XMLStreamReader reader) throws Exception
    {
        // Inherited start handling runs before the element-specific branches.
        super.startElementAction(reader);
        if (reader.getLocalName().equals("SignedSignatureProperties"))
        {
            signedSignatureProperties.setId(reader.getAttributeValue(null, "Id"));
            // Children are appended on each SignedSignatureProperties start, so a repeated start
            // in one worker would add a second set.
            addWorkers();
            
        }
        else if (reader.getLocalName().equals("SigningCertificate")) 
        {
            // A missing URI attribute stores null.
            signingCertificate.setUri(reader.getAttributeValue(null, "URI"));
        }
        else if(reader.getLocalName().equals("DigestMethod"))
        {
            signingCertificate.setDigestMethod(reader.getAttributeValue(null, "Algorithm"));
        }
        else if(reader.getLocalName().equals("SigningTime"))
        {
        	inSigningTime = true;
        }
    }

    @Override
    protected void charElementAction(final XMLStreamReader reader) throws Exception
    {
    	// Each character event inside SigningTime is passed to setSigningTime in turn. Text
    	// outside that element, including whitespace between siblings, is ignored.
    	if(inSigningTime)
    		signedSignatureProperties.setSigningTime(reader.getText());
    }

    @Override
    protected void endElementAction(final XMLStreamReader reader) throws Exception
    {
        if (reader.getLocalName().equals("SigningCertificate"))
        {
            // The signing-certificate data is added rather than set. With two
            // SigningCertificateWorker entries, both definitions end up in
            // signedSignatureProperties.
            for (int i = 0; i < workerList.size(); i++)
            {

                if (workerList.get(i) instanceof SigningCertificateWorker)
                {
                    log.debug("[SignedSignaturePropertiesWorker] SigningCertificateWorker encontrado.");
                    final SigningCertificateDefinition signatureCertificateDefinition = (SigningCertificateDefinition) ((SigningCertificateWorker) workerList.get(i))
                            .getWorkerData();
                    addWorkerData(signatureCertificateDefinition);
                }
            }
        }           
        else if (reader.getLocalName().equals("SignatureProductionPlace"))
        {
            // A setter is used here, so if several SignatureProductionPlaceWorker entries exist,
            // the last one in the list wins.
            for (int i = 0; i < workerList.size(); i++)
            {

                if (workerList.get(i) instanceof SignatureProductionPlaceWorker)
                {
                    log.debug("[SignedSignaturePropertiesWorker] SignatureProductionPlaceWorker encontrado.");
                    final SignatureProductionPlaceDefinition signatureProductionPlaceDefinition = (SignatureProductionPlaceDefinition) ((SignatureProductionPlaceWorker) workerList
                            .get(i)).getWorkerData();

                    addWorkerData(signatureProductionPlaceDefinition);
                }
            }
        }
        else if (reader.getLocalName().equals("SignaturePolicyIdentifier"))
        {
            for (int i = 0; i < workerList.size(); i++)
            {

                if (workerList.get(i) instanceof SignaturePolicyIdentifierWorker)
                {
                    log.debug("[SignedSignaturePropertiesWorker] SignaturePolicyIdentifierWorker encontrado.");
                    final SignaturePolicyIdentifierDefinition signaturePolicyIdentifierDefinition = (SignaturePolicyIdentifierDefinition) ((SignaturePolicyIdentifierWorker) workerList
                            .get(i)).getWorkerData();

                    addWorkerData(signaturePolicyIdentifierDefinition);
                }
            }
        }
        else if (reader.getLocalName().equals("SignerRole"))
        {
            for (int i = 0; i < workerList.size(); i++)
            {
                if (workerList.get(i) instanceof SignerRoleWorker)
                {
                    log.debug("[SignedSignaturePropertiesWorker] SignerRoleWorker encontrado.");
                    final SignerRoleDefinition signerRoleDefinition = (SignerRoleDefinition) ((SignerRoleWorker) workerList.get(i)).getWorkerData();

                    addWorkerData(signerRoleDefinition);
                }
            }
        }
        else if(reader.getLocalName().equals("SigningTime"))
        {
        	// Clearing the flag stops later character events, such as whitespace after
        	// SigningTime, from replacing the signing time.
        	inSigningTime = false;
        }


    }

    @Override
    public void addWorkerData(final Object data)
    {
        super.addWorkerData(data);
        // Dispatch by runtime type. The certificate definition is appended, while the policy,
        // production place and signer role replace any earlier value. Other types go only to
        // super.
        if (data instanceof SigningCertificateDefinition)
        {
            signedSignatureProperties.addSigningCertificateDefinition((SigningCertificateDefinition) data);
        }
        else if (data instanceof SignaturePolicyIdentifierDefinition)
        {
            signedSignatureProperties.setSignaturePolicyIdentifier((SignaturePolicyIdentifierDefinition) data);
        }
        else if (data instanceof SignatureProductionPlaceDefinition)
        {
            signedSignatureProperties.setSignatureProductionPlace((SignatureProductionPlaceDefinition) data);
        }
        else if (data instanceof SignerRoleDefinition)
        {
            signedSignatureProperties.setSignerRole((SignerRoleDefinition) data);
        }
    }

    @Override
    public Object getWorkerData()
    {
        return signedSignatureProperties;
    }

    private void addWorkers() throws Exception
    {
        try
        {
        	// Each child is given its own element name as both filter and parent name, null xmlns
        	// and namespaces, and the shared verificationProperties. A construction failure is
        	// logged and rethrown to the start-element caller.
        	SigningCertificateWorker signingCertificateWorker = new SigningCertificateWorker(prefix, "SigningCertificate", "SigningCertificate", null, null, verificationProperties);
        	workerList.add(signingCertificateWorker);
        	
            SignaturePolicyIdentifierWorker signaturePolicyIdentifierWorker = new SignaturePolicyIdentifierWorker(prefix, "SignaturePolicyIdentifier",
                    "SignaturePolicyIdentifier", null, null, verificationProperties);
            workerList.add(signaturePolicyIdentifierWorker);

            SignatureProductionPlaceWorker signatureProductionPlaceWorker = new SignatureProductionPlaceWorker(prefix, "SignatureProductionPlace",
                    "SignatureProductionPlace", null, null, verificationProperties);
            workerList.add(signatureProductionPlaceWorker);

            SignerRoleWorker signerRoleWorker = new SignerRoleWorker(prefix, "SignerRole", "SignerRole", null, null, verificationProperties);
            workerList.add(signerRoleWorker);

        } catch (Exception ex)
        {
            log.error("[SignedSignaturePropertiesWorker] Exception - addWorkers");
            throw ex;
        }
    }
}
