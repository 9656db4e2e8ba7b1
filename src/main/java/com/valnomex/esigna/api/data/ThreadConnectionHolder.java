/*
 * Returns the connection held in the calling thread's ThreadLocal of one lazily created holder;
 * null unless a value was set for this thread.
 */
package com.valnomex.esigna.api.data;

import java.sql.Connection;

public final class ThreadConnectionHolder {

	/** INSTANCE. */
	private static ThreadConnectionHolder INSTANCE = null;
	
	/** threadConnection. */
	private ThreadLocal threadConnection = new ThreadLocal();
	
	/**
	 * currentConnection.
	 * @return
	 */
	public static Connection currentConnection() {
		
		if (INSTANCE == null) {
			INSTANCE = new ThreadConnectionHolder();
		}
		
		return (Connection) INSTANCE.threadConnection.get();
		
	}
}
