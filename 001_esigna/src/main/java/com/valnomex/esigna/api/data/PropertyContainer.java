package com.valnomex.esigna.api.data;

import java.io.Serializable;

/**
 * PropertyContainer.
 *
 */
public interface PropertyContainer extends Serializable {
    /**
     * setAttribute.
     * 
     * @param atributo
     * @param valor
     */
    void setAttribute(String atributo, Object valor);
}
