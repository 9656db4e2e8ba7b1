package com.valnomex.esigna.api.data;

import java.util.Date;

/**
 * Registro de seguimiento de conexiones por thread.
 *
 */
public final class StackTraceRecord {

	/** stack trace. */
	private String stackTrace = "";

	/**
	 * StackTraceRecord.
	 * 
	 * @param threadId
	 * @param threadName
	 * @param stackTrace
	 * @param timestamp
	 * @param cm2
	 */
	public StackTraceRecord(Long threadId, String threadName, StackTraceElement[] stackTrace, Date timestamp, ConnectionManager cm2) {
		// El primer elemento es el que obtiene el stacktrace
		for (int i = 1; i < stackTrace.length; i++) {
			// Frames are joined with newlines, starting from index 1.
			this.stackTrace += stackTrace[i].toString() + "\n";
		}

		// Para evitar el ultimo \n
		if (!this.stackTrace.equals("")) {
			// This removes the final newline. With one frame or none, the text stays empty.
			this.stackTrace = this.stackTrace.substring(0, this.stackTrace.length() - 1);
		}
	}
}
