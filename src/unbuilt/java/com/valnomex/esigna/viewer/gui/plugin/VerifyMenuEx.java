package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;

/**
 * Menu para verificar una firma ESIG, adicionando la opcion de imprimir un pdf417
 * en el esig
 */
public class VerifyMenuEx extends VerifyMenu {
	
	/**
	 * El itemMenu para imprimir pdf417
	 */
	private eSignaMenuItem pdf417MenuItem;
	
	@Override
	public void createMenu(eSignaFrame cnt) {
		super.createMenu(cnt);
		
		pdf417MenuItem = new PrintPDF417MenuItem(cnt);
		pdf417MenuItem.setParentMenu(this);
		// Index 1 puts the item right after extract, ahead of file PDF417.
		insert(pdf417MenuItem, 1);
		
		pdf417MenuItem.setEnabled(false);
	}

}
