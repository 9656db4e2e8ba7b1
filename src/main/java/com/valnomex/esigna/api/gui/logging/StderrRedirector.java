package com.valnomex.esigna.api.gui.logging;

import java.io.PrintStream;

import org.apache.log4j.Logger;

public class StderrRedirector {

	static final Logger logger = Logger.getLogger(StderrRedirector.class);
	
	// Keeps printing to the original stderr and also sends each printed string to the log.
	public static void redirectStderr(){
		
		// Captured before setErr so the wrapper keeps writing to the real stderr and never to
		// itself, which would recurse.
		final PrintStream err = System.err;		
		
		System.setErr(new PrintStream(err)
        {
            private PrintStream original = err;
            @Override
            public final void print(String s)
            {                
                original.print(s);
                logger.info(s);
            }
        });
				
	}
	
}
