/*
 * Command-line probe that tries to construct a DocumentSigner. It writes RESULT:0 to standard
 * output if that works, or RESULT:1 if anything is thrown, with no trailing newline.
 */
package com.valnomex.esigna.crypto.lic;

import java.io.OutputStream;

public class CheckCrypto
{

    public static void main(String[] args)
    {
        String message = "RESULT:0";
        OutputStream out = null;
        boolean error = false;
        try
        {
            out = System.out;
            com.valnomex.esigna.api.crypto.verify.DocumentSigner signer = new com.valnomex.esigna.api.crypto.verify.DocumentSigner();
        }
        catch(Throwable t)
        {
            message = "RESULT:1";
            error = true;
        }
        try
        {
            // Both branches write the current message. Any write failure is swallowed, so the
            // process prints nothing in that case.
            if(error) out.write(message.getBytes());
            else out.write(message.getBytes());
        }
        catch(Exception ex)
        {
            // Do nothing
        }
    }

}
