package com.valnomex.esigna.crypto;

import org.apache.xml.security.Init;

/**
 *  Thread that initializes Apache XML Security and registers the Bouncy Castle provider
 */
final class ProviderInitThread extends Thread
{
    @Override
    public final void run()
    {
        // XML Security is initialised before the Bouncy Castle provider is registered, both on
        // this thread once it is started.
        Init.init();
        CryptoUtils.registerBCProvider();
    }
}
