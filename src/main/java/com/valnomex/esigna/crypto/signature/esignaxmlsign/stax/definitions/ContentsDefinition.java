package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions;

import java.util.ArrayList;
import java.util.List;

/**
 * @see.annotation
 * Contienen la Información de elementos DataContentsType de las distintas firmas contenidas en un ESignaXmlSign(ContentTypes)
 */
public class ContentsDefinition {
    /**
     * This starts as an empty list, so getData is non-null unless setData is given null. setData
     * stores the passed list reference.
     */
    private List<DataDefinition> data = new ArrayList<>();

    public List<DataDefinition> getData() {
        return data;
    }

    public void setData(List<DataDefinition> data) {
        this.data = data;
    }
}
