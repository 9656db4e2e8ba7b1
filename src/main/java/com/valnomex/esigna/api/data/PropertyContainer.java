package com.valnomex.esigna.api.data;

import java.io.Serializable;

/**
 * PropertyContainer.
 *
 */
public interface PropertyContainer extends Serializable {
    /**
     * setProperty.
     * 
     * @param atributo
     * @param valor
     */
    void setProperty(String atributo, Object valor);
}
