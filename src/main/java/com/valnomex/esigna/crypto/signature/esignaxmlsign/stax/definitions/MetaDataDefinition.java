package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions;

import java.util.List;

/**
 * @see.annotation Definicion correspondiente a MetaDataType (heredado de DataValuesType), caracterizando un conjunto de
 * elementos MetaDataValue
 */
public class MetaDataDefinition {

    /**
     * Contamos con una List de objetos MetaDataValueDefinition
     */
    private List<MetaDataValueDefinition> metadataValues;

    /**
     * Unlike ContentsDefinition, no empty list is created here. The getter returns null until the
     * setter runs, and the list is kept by reference.
     */
    public List<MetaDataValueDefinition> getMetadataValueDefinition() {
        return metadataValues;
    }

    public void setMetadataValueDefinition(List<MetaDataValueDefinition> metadataValueDefinitions) {
        this.metadataValues = metadataValueDefinitions;
    }

}
