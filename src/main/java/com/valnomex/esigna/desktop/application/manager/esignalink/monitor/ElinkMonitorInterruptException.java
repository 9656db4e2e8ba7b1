/*
 * Checked exception the link monitor and its tasks throw to stop handling a link, such as for an
 * empty or repeated token id.
 */
package com.valnomex.esigna.desktop.application.manager.esignalink.monitor;

public class ElinkMonitorInterruptException extends Exception {

	public ElinkMonitorInterruptException(String message) {
		super(message);
	}

	public ElinkMonitorInterruptException(Throwable cause) {
		super(cause);
	}

	public ElinkMonitorInterruptException(String message, Throwable cause) {
		super(message, cause);
	}
}
