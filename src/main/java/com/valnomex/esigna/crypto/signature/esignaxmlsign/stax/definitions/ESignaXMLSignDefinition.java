package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @see.class
 * <h1>Objeto wrapper que recibe como atributo elementos pertenecientes al esquema del documento ESignaXmlSign</h1>
 *
 */
public class ESignaXMLSignDefinition {

    /**
     * Hacemos referencia al ContentsDefinition que contendrá la informacion de las datas
     * junto con las firmas realizadas
     */
    private ContentsDefinition contentsDefinition;

    /**
     * Hacemos referencia al SignaturesDefinition que contendrá la información de las firmas
     * junto con sus datas
     */
    private SignaturesDefinition signaturesDefinition;

    /**
     * Hash de referencias de firma con su respectiva DataDefinition asociada
     */
    private final Map<com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition, DataDefinition> signatureDataReferences = new HashMap<>();

    /**
     * Componente de log
     */
    public static LogToolbox log =
            LogToolbox.createLogInstance(ESignaXMLSignDefinition.class.getName());

    /**
     * Devuelve el contenido de contents
     *
     * @return contentsDefinition
     */
    public ContentsDefinition getContentsDefinition() {
        return contentsDefinition;
    }

    /**
     * Establecer el valor de contentDefinition
     *
     * @param contentsDefinition valor de contentsDefinition
     */
    public void setContentsDefinition(ContentsDefinition contentsDefinition) {
        this.contentsDefinition = contentsDefinition;
    }

    /**
     * Devuelve el contenido de signaturesDefinition
     *
     * @return signaturesDefinition
     */
    public SignaturesDefinition getSignaturesDefinition() {
        return signaturesDefinition;
    }

    /**
     * Establecer el valor de signaturesDefinition
     *
     * @param signaturesDefinition valor de signatureDefinition
     */
    public void setSignaturesDefinition(SignaturesDefinition signaturesDefinition) {
        this.signaturesDefinition = signaturesDefinition;
    }

    /**
     * Añade en el hash una pareja SignatureDataReference - DataDefinition
     *
     * @param signatureDefinition Objeto de tipo SignatureDefinition
     * @param dataDefinition      Objeto de tipo DataDefinition correspondiente
     */
    public void addSignatureDataReference(com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition signatureDefinition,
            DataDefinition dataDefinition) {
        // Overwrites any existing entry for the same key. Keys are compared through the xmldsig
        // SignatureDefinition's equals and hashCode.
        signatureDataReferences.put(signatureDefinition, dataDefinition);
    }

    /**
     * A través de un indentificador de firma concede un objeto de tipo SignatureDataReference,
     * el cual hace referencia al objeto DataDefinition pertenciente a contentsDefinition.
     * He aqui donde subyace el hábil de este objeto, el cual se encarga de realizar la traza de que
     * DataDefinition pertenece y es referenciada por el identificador de firma
     *
     * @param signatureDefinition firma usada como clave en el hash
     * @param id referencia al identificador de firma
     *
     * @return dataDefinition
     */
    public DataDefinition getDataDefinitionBySignatureDataReference(com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition signatureDefinition,
            String id) {
        DataDefinition dataDefinition = null;
        // Lookup order: a null signature returns null at once. A cached entry is returned without
        // checking id. Otherwise the first data element whose id equals id is cached and returned.
        // Errors are logged and give null instead of being thrown.
        try {

            /**
             * Luego pues si el objeto pasado por parametro es distinto de null, se pasa a recuperar y devolver el objeto reference
             * mediante la key guardada en el mapa
             */
            if (signatureDefinition == null ||
                    (dataDefinition = signatureDataReferences.get(signatureDefinition)) != null) {
                return dataDefinition;
            }

            /**
             * Si el idenfificador de firma pasado por parametro es null o viene vacio,
             * no se hace nada pues no podemos realizar la singularizacion entre signatureReference - DataDefinition
             */
            if (id == null || id.isEmpty()) {
                return dataDefinition;
            }

            /**
             * Una vez cribada tanto la signatureReference como el identificador pasado por parametro, pues comienza
             * el posible encuentro con un objeto DataDefinition
             */
            List<DataDefinition> dataDefinitions = contentsDefinition.getData();
            // Scans in the list order of contentsDefinition. With duplicate ids, the first one
            // wins and later ones are never reached.
            for (DataDefinition data : dataDefinitions) {

                /**
                 * Si hay coincidencia con el identificador, se guarda el DataDefinition
                 * en el hash con signatureReference como clave
                 */
                if (data.getId() != null && data.getId().equals(id)) {
                    dataDefinition = data;
                    // Caching means later calls with the same signature skip the scan, even when a
                    // different id is passed.
                    signatureDataReferences.put(signatureDefinition, dataDefinition);
                    break;
                }
            }

            // A miss is only logged. The null result is not cached, so the scan runs again on the
            // next call.
            if (dataDefinition == null) {
                log.error("No se ha encontrado los datos asociados al identificador : " + id);
            }
        } catch (Exception e) {
            log.errorWithTrace("Error al recuperar datos para la firma : " + signatureDefinition.getId(), e);
        }

        return dataDefinition;
    }

    /**
     * Returns null, not an empty iterator, when signaturesDefinition was never set, so callers
     * must check for null. The iterator runs over the live list.
     */
    public Iterator<SignatureDefinition> getSignatureIterator() {
        Iterator<SignatureDefinition> it = null;
        try {
            if (signaturesDefinition != null) {
                it = signaturesDefinition.getSignatureDefinitions().iterator();
            }
        } catch (Exception e) {
            log.errorWithTrace("Error al recuperar iterator", e);
        }

        return it;
    }


}
