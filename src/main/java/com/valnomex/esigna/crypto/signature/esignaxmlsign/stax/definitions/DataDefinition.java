package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions;

/**
 * @see.annotation
 * Elemento el cual contendrá toda la información relativa al elemento data del esquema esignaxmlsign
 */
public class DataDefinition {
    /**
     * A formal identifier for referencing the data payload from an external context (a record).
     * <p>
     * This attribute may me used to correlate this data payload with elements in other packages.
     * For example if the same identifer is used in an esignalocation document this data high light
     * a specific set of digital signatures.
     */
    private String id;
    /**
     * Contiene el objeto MetaDataDefinition
     */
    private MetaDataDefinition metaDataDefinition;
    /**
     * Identificador de firma internamente obtenida
     */
    private String signature;
    /**
     * Contiene el objeto FloatingDataDefinition
     */
    private FloatingDataDefinition floatingDataDefinition;
    /**
     * Contiene el objeto SourceDataDefinition
     */
    private SourceDataDefinition sourceDataDefinition;

    /**
     * id is compared with the id passed to
     * ESignaXMLSignDefinition.getDataDefinitionBySignatureDataReference, and a null id never
     * matches. Every part is null until set, so a data element without metadata, floating data or
     * source data leaves that field null.
     */
    public String getId() {
        return id;
    }

    public MetaDataDefinition getMetaDataDefinition() {
        return metaDataDefinition;
    }

    public String getSignature() {
        return signature;
    }

    public FloatingDataDefinition getFloatingDataDefinition() {
        return floatingDataDefinition;
    }

    public SourceDataDefinition getSourceDataDefinition() {
        return sourceDataDefinition;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMetaDataDefinition(MetaDataDefinition metaDataDefinition) {
        this.metaDataDefinition = metaDataDefinition;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setFloatingDataDefinition(FloatingDataDefinition floatingDataDefinition) {
        this.floatingDataDefinition = floatingDataDefinition;
    }

    public void setSourceDataDefinition(SourceDataDefinition sourceDataDefinition) {
        this.sourceDataDefinition = sourceDataDefinition;
    }
}
