package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;

/**
 * Extended verify menu section, adds an extra item right after the first entry.
 * 
 */
public class VerifyMenuEx extends VerifyMenu
{
    private ActionMenuItem hashItem;

	@Override
	public final void attach(PluginHost host2)
	{
		super.attach(host2);
		
        hashItem = new Pdf417Action(host2);
        // Index 1 puts the hash item directly after the first entry added by super.attach, the XML
        // extraction item.
        insert(hashItem, 1);
        hashItem.setEnabled(false);

	}
}
