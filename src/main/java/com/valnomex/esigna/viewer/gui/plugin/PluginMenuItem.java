/*
 * Menu item type whose bind method has no effect and whose getActionKey always returns null.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import javax.swing.JMenuItem;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;

public final class PluginMenuItem extends JMenuItem
{
	protected final void bind(int index, ActionMenuItem action)
	{
	}
	
    public final String getActionKey() {
    	return null;
    }

}
