package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.gui.framework.ESignaApplicationException;
import com.valnomex.esigna.api.util.LogToolbox;

/**
 * Encapsulates loading of native libraries, and declares native extern functions for JNI use
 *
 */


public class CSWrapper
{
    private static LogToolbox log = LogToolbox.createLogInstance();
    /** Loads the native library into the Java Virtual Machine **/

    public CSWrapper(String path) throws Exception
    {

		try
		{
			// System.load needs an absolute file path. UnsatisfiedLinkError is not an Exception,
			// so it passes through without this log entry.
			System.load(path);
		}
		catch (Exception ex)
		{
			log.error("[CSWrapper] Error cargando CSWrapper.", ex);
			throw new ESignaApplicationException("[CSWrapper] Error cargando CSWrapper.", ex);
		}
    }


    /** Native function that checks whether ScriptX is available (1 when it is) **/

    private native int checkScriptX();


    /** Wrapper function to invoke the native method **/

    public int pcheckScriptX()
    {
        try
        {
            log.debug("[CSWrapper] antes de llamada nativa.");
            return checkScriptX();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Any Exception from the native call yields 0, which callers treat as ScriptX not
        // available.
        return 0;
    }
}
