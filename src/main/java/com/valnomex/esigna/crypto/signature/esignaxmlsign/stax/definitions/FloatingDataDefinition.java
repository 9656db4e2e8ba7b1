package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions;

import java.util.List;

/**
 * @see.annotation Definición de FloatingDataType (heredado de DataValuesType), representando un
 * conjunto de variables en el que se definen variables de valor flotante que no han sido contempladas
 * como metadatos, al tratarse de valores con posibles modificaciones posteriores y que por tanto no pretenden
 * ser potencialmente desaparecidos y no han sido contemplados por el pack esigna:sourceData
 */
public class FloatingDataDefinition {

    /**
     * Contamos con una List de objetos FloatingDataValueDefinition
     */
    private List<FloatingDataValueDefinition> floatingDataValues;

    /**
     * The list is null until set, because there is no default empty list. It is kept by reference,
     * so changes made through the getter or to the passed list show up here.
     */
    public List<FloatingDataValueDefinition> getFloatingDataValueDefinition() {
        return floatingDataValues;
    }

    public void setFloatingDataValueDefinition(List<FloatingDataValueDefinition> floatingDataValuesDefinition) {
        this.floatingDataValues = floatingDataValuesDefinition;
    }

}
