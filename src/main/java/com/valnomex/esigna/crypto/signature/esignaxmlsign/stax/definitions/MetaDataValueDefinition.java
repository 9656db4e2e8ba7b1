package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions;

/**
 * @see.annotation Definición de MetaDataValueType, representando una dupla clave/valor para definir los atributos que se
 * desean especificar teniendo presente que los datos a firmar deberían tener una serie de información MINIMA,
 * especificada como atributos idóneos (key=Value), no aislados dentro del documento, no compactados en id o atributos
 * demasiado breves
 */
public class MetaDataValueDefinition {

    /**
     * El valor del atributo key será de tipo String, indicando el key=value el atributo a establecer
     */
    private String key;
    /**
     * El valor del atributo value será de tipo String, indicando el key=value el atributo a establecer
     */
    private String value;

    /**
     * Getter del atributo key, String, indicando el key=value  el atributo a establecer
     */
    public String getKey() {
        // Plain pair with no validation. Null or empty keys and values are accepted, and duplicate
        // keys in one MetaDataDefinition list are kept as separate entries.
        return this.key;
    }

    /**
     * Getter del atributo value
     */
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
