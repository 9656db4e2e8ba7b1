package com.valnomex.esigna.api.gui.components;

/**
 * Work that a LongTask hands to a worker: construct() builds the task's value.
 */
public abstract class SwingWorker {

	public abstract Object construct();

}
