package com.valnomex.esigna.signer.gui.plugin;

import javax.swing.JRadioButtonMenuItem;

/**
 * <p>
 * Description: Elemento de menu de tipo radio.
 * </p>
 */

public class SignerRadioMenuItem extends JRadioButtonMenuItem
{
	/**
	 * Only delegates, so the behaviour is the same as JRadioButtonMenuItem.
	 */
	@Override
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
	}
}
