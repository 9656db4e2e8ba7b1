package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

/**
 * Worker para el elemento AllDataObjectsTimeStamp.
 */
public final class AllDataObjectsTimeStampWorker extends StaxWorker
{

}
