package com.valnomex.esigna.api.gui;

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
