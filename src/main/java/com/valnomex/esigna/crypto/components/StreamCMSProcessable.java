package com.valnomex.esigna.crypto.components;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.cms.CMSProcessable;

/**
 * Adaptador para CMSProcessable que escribe los datos de un stream.
 */
public final class StreamCMSProcessable implements CMSProcessable
{
    /** el flujo de entrada. */
    private InputStream input;


    /**
     * Constructor.
     * 
     * @param input
     *            flujo de entrada.
     */
    public StreamCMSProcessable(InputStream input)
    {
        this.input = input;
    }


    /**
     * 
     * @see org.bouncycastle.cms.CMSProcessable#write(java.io.OutputStream)
     */
    @Override
    public void write(OutputStream out) throws IOException
    {
        // Cuantos se han leido ya.
        int nReads = 0;
        int nRead = 0;

        if (input.markSupported()) {
            input.mark(Integer.MAX_VALUE);
        }

        // Cuantos hay por leer
        int buffSize = input.available();
        int stdBufSize = 1024 * 1024;

        int newBufSize = stdBufSize;

        input.available();
        byte[] data = new byte[newBufSize];

        while ((nRead = input.read(data, 0, newBufSize)) >= 0) {
            nReads += nRead;
            out.write(data, 0, nRead);
        }
        if (input.markSupported()) {
            input.reset();
        }
    }


    /**
     * 
     * @see org.bouncycastle.cms.CMSProcessable#getContent()
     */
    public Object getContent()
    {
        return input;
    }

}
