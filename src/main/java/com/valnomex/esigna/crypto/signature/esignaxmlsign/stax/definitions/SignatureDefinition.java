package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions;

import java.util.List;

/**
 * @see.annotation
 * <h1>Objeto que contiene toda la información relativa al elemento signature del esquema ESignaXmlSign</h1>
 */
public class SignatureDefinition {
    /**
     * identificador  xs:ID propio del desarrollo de esigna
     */
    private String id;
    /**
     * atributo refData del esquema ESignaXmlSign, representando el identificador relativo al objeto data, perteneciente al
     * ESignaXmlSign correspondiente a la firma
     */
    private String refData;

    /**
     * Usamos el objeto java SignatureDefinition del paquete xmldsig, el cuál debe contener la información correspondiente valida
     * para definir la firma con su manifest correspondiente
     */
    private List<com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition> signatureDefinitions;

    public String getId() {
        return id;
    }

    public String getRefData() {
        return refData;
    }

    /**
     * This is null until SignaturesWorker handles the matching signature end tag and passes the
     * child worker's list. Before that only id and refData are set, and each of those is null when
     * its attribute is absent.
     */
    public List<com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition> getSignatureDefinitions() {
        return signatureDefinitions;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRefData(String refData) {
        this.refData = refData;
    }

    public void setSignatureDefinitions(List<com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition> signatureDefinitions) {
        this.signatureDefinitions = signatureDefinitions;
    }
}
