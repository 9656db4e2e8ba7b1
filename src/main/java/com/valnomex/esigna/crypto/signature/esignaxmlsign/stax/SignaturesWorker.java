package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.SignatureDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.SignaturesDefinition;
import com.valnomex.esigna.crypto.signature.xades.stax.SignatureWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * @see.class
 * <h1><snap_title> Worker para tratamiento de múltiples firmas </h1>
 * <h2><snap_content> Args in constructor </h2>
 * <ul>
 * <li><snap_title> prefix </snap_title></li>
 * <li><snap_title> elementName </snap_title></li>
 * <li><snap_title> namespace </snap_title></li>
 * <li><snap_title> workerName </snap_title></li>
 * </ul>
 * <h2><snap_content> SignaturesWorker data</snap_content></h2>
 * <ul>
 * <li><snap_title> signatures: SignaturesType </snap_title></li>
 * </ul>
 *
 * @see.class
 * <h2><snap_content> Ejemplo del documento a tratar: </snap_content></h2>
 * <pre>{@code
 * <?xml version="1.0" encoding="UTF-8" standalone="no"?> <
 * esigna:ESignaXMLSign xmlns:esigna="..." xmlns:ds="http://www.w3.org/2000/09/xmldsig#">
 *     <esigna:signatures>           <---- SignaturesWorker
 *         <esigna:signature>        <---- SignatureWorker
 *         </esigna:signature>
 *         <esigna:signature>
 *         </esigna:signature>
 *         <....................>
 *         <esigna:signature>
 *         </esigna:signature>
 *      </esigna:signatures>
 * ...
 * </pre>
 */
public class SignaturesWorker extends StaxWorker {

    //-------------------------
    //data del Worker:
    //-------------------------
    private SignaturesDefinition signaturesDefinition = new SignaturesDefinition();

    //Referencia al worker padre.
    private ESignaXMLSignWorker parentWorker;

    //--------------------------
    //Logger:
    //--------------------------
    private static final LogToolbox log = LogToolbox.createLogInstance(SignaturesWorker.class.getName());


    //-----------------------------
    //Constructor:
    //-----------------------------
    public SignaturesWorker(String prefix, String elementName, String workerName,
                            String[][] namespaces, String[][] attrs, boolean canonicalize,
                            String canonicalizationMethod, String[][] nsList, Map validateProperties) throws Exception {
        // Takes no child workers at construction. One SignatureWorker is appended for each
        // signature start tag in startElementAction.
        super(prefix, elementName, workerName, namespaces, attrs, canonicalize, canonicalizationMethod, nsList, validateProperties);
    }

    //-----------------------------
    //Implementación del API
    //-----------------------------

    @Override
    protected void startElementAction(XMLStreamReader parser) throws Exception {
        super.startElementAction(parser);

        // This matches on local name only, so any prefix or namespace counts. Each match appends
        // one worker and one SignatureDefinition, which keeps the two lists in step. id and
        // refData are read as unqualified attributes and are null when absent.
        if (parser.getLocalName().equals("signature")) {

            // The worker is added before the definition, so if worker creation throws, no
            // SignatureDefinition is left without a worker.
            addSignatureWorker();

            //Por cada signature, nuevo signatureDefinition
            signaturesDefinition.getSignatureDefinitions().add(new SignatureDefinition());

            //La incluimos en la referencia actual a SignatureDefinition:
            signaturesDefinition.getSignatureDefinitions()
                    .get(signaturesDefinition.getSignatureDefinitions().size() - 1)
                    .setId(parser.getAttributeValue(null, "id"));

            //El xmlDSig también está constituido por los valores:
            signaturesDefinition.getSignatureDefinitions()
                    .get(signaturesDefinition.getSignatureDefinitions().size() - 1)
                    .setRefData(parser.getAttributeValue(null, "refData"));
        }
    }


    @Override
    protected void endElementAction(XMLStreamReader parser) throws Exception {
        super.endElementAction(parser);

        // On a signature end tag, the last entry of workerList is the SignatureWorker added at the
        // matching start tag. Its data therefore belongs to the last SignatureDefinition.
        if (parser.getLocalName().equals("signature")) {
            //si termina la firma debe obtener el correspondiente SignatureType definido en xmldsig y agregarlo
            addWorkerData(workerList.get(workerList.size() - 1).getWorkerData());
        }
    }

    @Override
    public void addWorkerData(Object data) {
        super.addWorkerData(data);

        // Only list results are attached, and always to the most recent SignatureDefinition; other
        // data types reach only the base class. At least one signature start must have been seen
        // first, otherwise get(-1) throws IndexOutOfBoundsException.
        if (data instanceof List) {
            signaturesDefinition.getSignatureDefinitions().get(signaturesDefinition.getSignatureDefinitions().size() - 1).setSignatureDefinitions((List) data);
        }
    }

    @Override
    public Object getWorkerData() {
        // Returns the live accumulating object, so callers see signatures appended later.
        return signaturesDefinition;
    }

    /**
     * A partir del evento correspondiente a "signature",
     * se incluye un worker de tipo SignatureWorker
     */
    private void addSignatureWorker() throws Exception {
        try {

            // Row 0 binds the esigna prefix and row 1 the ds prefix. Column 0 holds the prefix and
            // column 1 the URI, and the remaining columns stay null.
            String[][] namespaces = new String[2][XmlStreamUtils.XMLNS_FIELD_SIZE];
            namespaces[0][0] = "esigna";
            namespaces[0][1] = "http://www.valnomex.es/ESignaXMLSign/2014/v1.0/ESignaXMLSign";
            namespaces[1][0] = "ds";
            namespaces[1][1] = "http://www.w3.org/2000/09/xmldsig#";

            //Se agrega como referencia el hash de las referencias de datos internos:
            HashMap refs = parentWorker.getInternallyDettachedRefs();

            // parentWorker must be set through setParentWorkerRef before the first signature start
            // tag, since it is dereferenced above. Every signature receives the same refs map from
            // the parent.
            SignatureWorker worker = new SignatureWorker("ds", "Signature", "SignatureWorker", null, namespaces, verificationProperties, refs);

            workerList.add(worker);

        } catch (Exception e) {
            // This logs and rethrows the original exception, so parsing stops at this signature.
            log.error("[SignaturesWorker][addWorkers] Error al incluir los workers correspondientes");
            throw e;
        }
    }

    /**
     * Must be called before parsing reaches any signature element.
     */
    public void setParentWorkerRef(ESignaXMLSignWorker parentWorker) {
        this.parentWorker = parentWorker;
    }
}
