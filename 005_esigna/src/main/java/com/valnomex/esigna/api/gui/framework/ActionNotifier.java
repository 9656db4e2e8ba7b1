package com.valnomex.esigna.api.gui.framework;

/**
 * Action Notifier interface.
 */
public interface ActionNotifier
{
	/**
	 * Set the result of an action.
	 */
	public void setActionResult(String result);
}
