package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.BinaryBase64Definition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.SourceDataDefinition;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * @see.class
 * <h1><snap_title> Worker para tratamiento de datos sin firmar</snap_title></h1>
 * <h2><snap_content> Args in constructor </h2>
 * <ul>
 * <li><snap_title> prefix </snap_title></li>
 * <li><snap_title> elementName </snap_title></li>
 * <li><snap_title> namespace </snap_title></li>
 * <li><snap_title> workerName </snap_title></li>
 * </ul>
 * <h2><snap_content> SourceDataWorker data</snap_content></h2>
 * <ul>
 * <li><snap_title> SourceDataDefinition </snap_title></li>
 * </ul>
 *
 * @see.class
 * <h2><snap_content> Ejemplo del documento a tratar: </snap_content></h2>
 * <pre>{@code
 * <?xml version="1.0" encoding="UTF-8" standalone="no"?> <
 * esigna:ESignaXMLSign xmlns:esigna="..." xmlns:ds="http://www.w3.org/2000/09/xmldsig#">
 *     <esigna:signatures>
 *         <esigna:signature>
 *              <esigna:data>
 *                  <esigna:metadata>
 *                  </esigna:metadata>
 *
 *                  <esigna:sourceData>   <-------- SourceDataWorker
 *                  </esigna:sourceData>
 *
 *                  <esigna:floatingData>
 *                  </esigna:floatingData>
 *              </esigna:data>
 *              <esigna:signature>
 *                  <ds:Manifest>
 *                  </ds:Manifest>
 *              </esigna:signature>
 *           </esigna:signature>
 *      </esigna:signatures>
 * ...
 * </pre>
 */
public class SourceDataWorker extends StaxWorker {

    //-------------------------
    //data del Worker:
    //-------------------------
    private SourceDataDefinition sourceDataDefinition = new SourceDataDefinition();


    /**
     * Both constructors build the single child worker immediately, so workerList already holds the
     * binaryBase64 worker before any event arrives.
     */
    public SourceDataWorker(String prefix, String elementName, String workerName, String[][] namespaces, String[][] attrs, Map validateProperties) throws Exception {
        super(prefix, elementName, workerName, namespaces, attrs, validateProperties);
        initWorkers();
    }

    public SourceDataWorker(String prefix, String elementName, String workerName, String[][] namespaces, String[][] attrs, boolean canonicalize, String canonicalizationMethod, String[][] nsList, Map validateProperties) throws Exception {
        super(prefix, elementName, workerName, namespaces, attrs, canonicalize, canonicalizationMethod, nsList, validateProperties);
        initWorkers();
    }

    //--------------------------
    //Logger:
    //--------------------------
    private static final LogToolbox log = LogToolbox.createLogInstance(SourceDataWorker.class.getName());

    /**
     * Inicializacion de workers internos
     *
     * @throws Exception Excepcion general
     */
    private void initWorkers() throws Exception {
        StaxWorker worker;
        // The binaryBase64 child canonicalizes with inclusive XML C14N 1.0 without comments, and
        // it receives this worker's nsList.
        try {

            //Se agrega el worker de tipo binaryBase64:
            worker = new BinaryBase64Worker("esigna", "binaryBase64", "binaryBase64",
                    null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", nsList, null);

            // This must be the first entry in workerList, because endElementAction reads the child
            // at index 0.
            workerList.add(worker);

        } catch (Exception e) {
            // This logs with the stack trace and rethrows, so constructing this worker fails as a
            // whole.
            log.errorWithTrace("[SourceDataWorker][addWorkers] Error al incluir los workers correspondientes", e);
            throw e;
        }
    }


    @Override
    protected void endElementAction(XMLStreamReader parser) throws Exception {
        super.endElementAction(parser);

        // Each binaryBase64 end tag copies the child's current data. If there are several such
        // elements, the definition set last is kept.
        if (parser.getLocalName().equals("binaryBase64")) {
            addWorkerData(this.workerList.get(0).getWorkerData());
        }
    }

    @Override
    public void addWorkerData(Object data) {
        super.addWorkerData(data);

        // Other data types reach only the base class.
        if (data instanceof BinaryBase64Definition) {
            sourceDataDefinition.setBinaryBase64Definition((BinaryBase64Definition) data);
        }
    }


    @Override
    public Object getWorkerData() {
        // Returns the live object. Its binaryBase64 part stays null until a binaryBase64 end tag
        // has been seen.
        return sourceDataDefinition;
    }
}
