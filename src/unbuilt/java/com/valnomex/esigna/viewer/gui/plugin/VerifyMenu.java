package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenu;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.util.ResourceBundle;

/**
 * El menu de verificación de firma y archivo .ESIG
 */
public class VerifyMenu extends eSignaMenu {
	/**
	 * El itemMenu de extraccion
	 */
	private eSignaMenuItem extractMenuItem;

	private eSignaMenuItem filePDF417MenuItem;

	private eSignaMenuItem verifyCRLMenuItem;

	private eSignaMenuItem ReloadDocumentMenuItem;

	/**
	 * eSigna padre, normalmente es el frame principal de eSigna
	 */
	private eSignaFrame cnt;

	// language
	private ResourceBundle messages;

	private String pname;

	public void createMenu(eSignaFrame cnt) {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		this.cnt = cnt;
		setText(messages.getString("verificacion"));

		// pname may be unset; that is treated as a normal case.
		pname = System.getProperty("pname");

		// Item order is extract, file PDF417, CRL, reload. VerifyMenuEx inserts at index 1 and
		// relies on extract being first.
		extractMenuItem = new ExtractMenuItem(this.cnt);
		extractMenuItem.setParentMenu(this);
		add(extractMenuItem);

		filePDF417MenuItem = new PrintFilePDF417MenuItem(this.cnt);
		filePDF417MenuItem.setParentMenu(this);
		add(filePDF417MenuItem);

		// para esigna gestion no se muestra el menu de verificacion de revocacion
		if (pname == null || !pname.toLowerCase().equals("gestion")) {
			// For "gestion" in any case this is skipped, and verifyCRLMenuItem stays null.
			verifyCRLMenuItem = new VerifyCRLMenuItem(cnt);
			verifyCRLMenuItem.setParentMenu(this);
			add(verifyCRLMenuItem);
			verifyCRLMenuItem.setEnabled(false);
		}

		// Unlike the other items, reload gets no parent menu.
		ReloadDocumentMenuItem = new ReloadDocumentMenuItem(this.cnt);
		ReloadDocumentMenuItem.setEnabled(false);
		add(ReloadDocumentMenuItem);

		// Every item starts disabled.
		filePDF417MenuItem.setEnabled(false);
		extractMenuItem.setEnabled(false);		
	}
}
