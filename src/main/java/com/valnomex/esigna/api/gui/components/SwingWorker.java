package com.valnomex.esigna.api.gui.components;

/**
 * Work that a LongTask hands to a worker: construct() builds the task's value, on the worker's own
 * thread once it is started.
 */
public abstract class SwingWorker {

	private final Thread thread = new Thread(new Runnable() {
		public void run() {
			construct();
		}
	});

	public abstract Object construct();

	public Thread getThread() {
		return thread;
	}

	/** The state of the worker's thread (NEW until it is started). */
	public Thread.State getEstado() {
		return thread.getState();
	}

}
