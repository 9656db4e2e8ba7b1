/*
 * Collects the parts of an XML-DSig SignedInfo element into sigInfoDef as a StAX reader walks a
 * signature. On the Signature start it records that element's namespace declarations. On the
 * SignedInfo start it reads the Id and adds child workers for CanonicalizationMethod,
 * SignatureMethod and Reference. When each of those elements ends, the matching child is found by
 * type in workerList, and its data is routed through addWorkerData, which files it into sigInfoDef
 * by runtime type. The canonicalization algorithm also switches the inherited canonicalizer
 * between its with-comments and without-comments modes, or aborts on any other algorithm.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.CanonicalizationMethodDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureMethodDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignedInfoDefinition;

import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class SignedInfoWorker extends StaxWorker
{

    /**
     * SignedInfo
     */
    public SignedInfoDefinition sigInfoDef = new SignedInfoDefinition();

    /**
     * LOG
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(SignedInfoWorker.class.getName());

    public SignedInfoWorker(final String opcionalPrefix, final String filterElement, final String parentName, final String[][] xmlns,
            final String[][] namespaces, final Map verificationProperties) throws Exception
    {
        super(opcionalPrefix, filterElement, parentName, xmlns, namespaces, verificationProperties);
        // This constructor adds the child workers immediately, and startElementAction adds another
        // set on each SignedInfo start. The list can then hold two workers of each type. The
        // end-element loops pass each worker's data in list order, so sigInfoDef keeps the last.
        addWorkers();
    }

    public SignedInfoWorker(final String opcionalPrefix, final String filterElement, final String parentName, final String[][] xmlns,
            final String[][] namespaces, final boolean absoluteFilter, final String absoluteFilterNS, final String[][] parsedNSList,
            final Map verificationProperties) throws Exception
    {
        // This variant adds no children up front; they appear only when a SignedInfo start is
        // seen.
        super(opcionalPrefix, filterElement, parentName, xmlns, namespaces, absoluteFilter, absoluteFilterNS, parsedNSList, verificationProperties);

    }

    private void addWorkers() throws Exception
    {
        try
        {
            // The CanonicalizationMethod and SignatureMethod children get their own element name
            // as parent name, while the Reference child gets SignedInfo.
            CanonicalizationMethodWorker canonicalizationMethodWorker = new CanonicalizationMethodWorker(prefix, "CanonicalizationMethod",
                    "CanonicalizationMethod", null, null, verificationProperties);
            workerList.add(canonicalizationMethodWorker);

            SignatureMethodWorker signatureMethodWorker = new SignatureMethodWorker(prefix, "SignatureMethod", "SignatureMethod", null, null,
                    verificationProperties);
            workerList.add(signatureMethodWorker);

            ReferenceWorker referenceWorker = new ReferenceWorker(prefix, "Reference", "SignedInfo", null, null, verificationProperties);
            workerList.add(referenceWorker);

        } catch (Exception ex)
        {
            log.error("[SignedInfoWorker] Exception - addWorkers");
            throw ex;
        }
    }

    @Override
    protected void startElementAction(final XMLStreamReader reader) throws Exception
    {
        super.startElementAction(reader);
        if (reader.getLocalName().equals("Signature"))
        {
            // One row per namespace declaration on the Signature element, with prefix and URI in
            // the columns XmlStreamUtils defines. For example, two declarations give a 2-row
            // array. The new array replaces any earlier parsedNSList held by this worker.
            parsedNSList = new String[reader.getNamespaceCount()][XmlStreamUtils.XMLNS_FIELD_SIZE];
            for (int i = 0; i < reader.getNamespaceCount(); i++)
            {
                parsedNSList[i][XmlStreamUtils.XMLNS_PREFIX_POSITION] = reader.getNamespacePrefix(i);
                parsedNSList[i][XmlStreamUtils.XMLNS_URI_POSITION] = reader.getNamespaceURI(i);
            }

        }
        else if (reader.getLocalName().equals("SignedInfo"))
        {
            addWorkers();
            // getAttributeValue with a null namespace matches Id by local name alone; if the
            // attribute is absent the Id is set to null.
            sigInfoDef.setId(reader.getAttributeValue(null, "Id"));
        }
    }

    @Override
    protected void endElementAction(final XMLStreamReader reader) throws Exception
    {
        super.endElementAction(reader);
        if (reader.getLocalName().equals("CanonicalizationMethod"))
        {
            for (int i = 0; i < workerList.size(); i++)
            {

                if (workerList.get(i) instanceof CanonicalizationMethodWorker)
                {
                    log.debug("[SignedInfoWorker] CanonicalizationMethodWorker encontrado.");

                    final CanonicalizationMethodDefinition canonicalizationMethodDefinition = (CanonicalizationMethodDefinition) ((CanonicalizationMethodWorker) workerList
                            .get(i)).getWorkerData();

                    // Routing through addWorkerData fills sigInfoDef first, which is why the
                    // algorithm can be read back from it just below.
                    addWorkerData(canonicalizationMethodDefinition);

                    final String canonicalization = sigInfoDef.getCanonicalizationMethod().getAlgorithm();
                    // A null or empty Algorithm leaves canonicalizer.withComments unchanged. Only
                    // the two inclusive C14N 1.0 URIs below are accepted; any other value,
                    // exclusive canonicalization included, throws UntractableCapabilityException
                    // and stops the parse.
                    if (canonicalization != null && !canonicalization.equals(""))
                    {
                        if (canonicalization.equals("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"))
                        {
                            canonicalizer.withComments = true;
                        }
                        else if (canonicalization.equals("http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))
                        {
                            canonicalizer.withComments = false;
                        }
                        else
                        {
                            throw new UntractableCapabilityException("[SignedInfoWorker] Error algoritmo de canonicalizaci\u00ef\u00bf\u00bdn en SignedInfo "
                                    + canonicalization + " no soportado.");
                        }
                    }
                }
            }
        }
        else if (reader.getLocalName().equals("SignatureMethod"))
        {
            for (int i = 0; i < workerList.size(); i++)
            {

                if (workerList.get(i) instanceof SignatureMethodWorker)
                {
                    log.debug("[SignedInfoWorker] SignatureMethodWorker encontrado.");
                    final SignatureMethodDefinition signatureMethodDefinition = (SignatureMethodDefinition) ((SignatureMethodWorker) workerList.get(i))
                            .getWorkerData();

                    addWorkerData(signatureMethodDefinition);

                }
            }
        }
        else if (reader.getLocalName().equals("Reference"))
        {
            for (int i = 0; i < workerList.size(); i++)
            {

                if (workerList.get(i) instanceof ReferenceWorker)
                {
                    log.debug("[SignedInfoWorker] ReferenceWorker encontrado.");
                    // The ReferenceWorker returns a raw List, and addWorkerData recognises it by
                    // being a List and stores it as the references.
                    final List references = (List) ((ReferenceWorker) workerList.get(i)).getWorkerData();

                    addWorkerData(references);

                }
            }
        }
    }

    @Override
    public void addWorkerData(final Object data)
    {
        // The super call comes first so the inherited addWorkerData receives every item. The
        // instanceof chain then maps each type to one sigInfoDef setter, and objects of any other
        // type reach only super.
        super.addWorkerData(data);
        if (data instanceof CanonicalizationMethodDefinition)
        {
            sigInfoDef.setCanonicalizationMethod((CanonicalizationMethodDefinition) data);
        }
        else if (data instanceof SignatureMethodDefinition)
        {
            sigInfoDef.setSignatureMethod((SignatureMethodDefinition) data);
        }
        else if (data instanceof List)
        {
            // Any List is treated as the reference list, so another list-valued item passed here
            // would replace the references.
            sigInfoDef.setReferences((List) data);
        }
    }

    @Override
    public Object getWorkerData()
    {
        return sigInfoDef;
    }

}
