package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions;

/**
 * @see.annotation Definicion correspondiente al atributo value de FloatingDataType
 */
public class FloatingDataValueDefinition {

    /**
     * El valor del atributo key será de tipo String, indicando el key=value el atributo a establecer
     */
    private String key;
    /**
     * El valor del atributo value será de tipo String, indicando el key=value el atributo a establecer
     */
    private String value;

    /**
     * Key and value are independent strings, and either may be null. Nothing enforces unique keys
     * within a FloatingDataDefinition list.
     */
    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
