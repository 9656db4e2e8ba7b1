/*
 * Declares a worker for AllDataObjectsTimeStamp that overrides nothing, so all its parsing
 * behaviour comes from StaxWorker.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.util.Map;

/**
 * Worker para el elemento AllDataObjectsTimeStamp.
 */
public final class AllDataObjectsTimeStampWorker extends StaxWorker
{
    public AllDataObjectsTimeStampWorker(String prefix, String localName, String parentLocalName, String[][] ns, String[][] altNs, Map options)
    {
        // The ns and altNs arguments are dropped, so the base always receives null for both.
        super(prefix, localName, parentLocalName, null, null, options);
    }
}

