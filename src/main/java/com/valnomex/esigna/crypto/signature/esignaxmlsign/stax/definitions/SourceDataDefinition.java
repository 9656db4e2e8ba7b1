package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions;

/**
 * @see.class
 * <h1>Definición de SourceDataType, que contendrá la información final
 * sobre la base64 y cuales son realmente obtendrá al final de las
 * correspondientes acciones de procesamiento</h1>
 */
public class SourceDataDefinition {

    /**
     * Null until SourceDataWorker sees a binaryBase64 end tag. A source data element without one
     * leaves this field null.
     */
    private BinaryBase64Definition binaryBase64Definition;

    /**
     * Devuelve binaryBase64Definition
     *
     * @return binaryBase64Definition
     */
    public BinaryBase64Definition getBinaryBase64Definition() {
        return binaryBase64Definition;
    }

    public void setBinaryBase64Definition(BinaryBase64Definition binaryBase64Definition) {
        this.binaryBase64Definition = binaryBase64Definition;
    }
}
