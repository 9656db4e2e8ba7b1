package com.valnomex.esigna.api.gui.framework;

import com.valnomex.esigna.api.gui.plugin.ResultListener;

/**
 * Action Notifier interface.
 */
public interface ActionNotifier extends ResultListener
{
	/**
	 * Set the result of an action.
	 */
	public void setActionResult(String result);

	/**
	 * The result as the other version's ResultListener receives it.
	 */
	default void onResult(String result) {
		setActionResult(result);
	}
}
