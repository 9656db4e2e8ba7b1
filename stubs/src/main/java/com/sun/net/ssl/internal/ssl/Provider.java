package com.sun.net.ssl.internal.ssl;

/**
 * Stand-in for the JSSE provider class removed from the JDK. It carries the name of the JDK's own
 * SunJSSE provider, which is always installed, so adding it to the security providers changes
 * nothing and TLS runs through SunJSSE.
 */
public final class Provider extends java.security.Provider {
	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", "1.0", "SunJSSE provider under its former class name");
	}
}
