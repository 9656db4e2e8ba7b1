/*
 * Declares a worker that adds no element handling of its own, relies wholly on the base worker,
 * and is built with no verification properties.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;

public class AllDataObjectsTimeStampWorker extends StaxWorker {

    public AllDataObjectsTimeStampWorker(String prefix, String parentElement, String elementName, String attributeNames[][], String namespaces[][]) throws Exception {
        super(prefix, parentElement, elementName, attributeNames, namespaces, null);
    }

}
