/*
 * Builds a verification menu with five items: extraction, PDF417 file printing, revocation check,
 * reload and document hash printing, all disabled when created. It overrides VerifyMenu.createMenu
 * without calling it. As a result, the pname test there does not apply, and the revocation item is
 * always added. The fields below are this class's own and separate from the private fields of
 * VerifyMenu.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.util.ResourceBundle;

/**
 * Menu de verificacion que incluye la opcion de imprimir el hash del documento
 */
public class VerifyMenuHash extends VerifyMenu {
	/**
	 * El itemMenu de extraccion
	 */
	private eSignaMenuItem extractMenuItem;

	private eSignaMenuItem filePDF417MenuItem;

	private eSignaMenuItem verifyCRLMenuItem;

	private eSignaMenuItem ReloadDocumentMenuItem;

	private eSignaMenuItem printHashMenuItem;

	/**
	 * eSigna padre, normalmente es el frame principal de eSigna
	 */
	private eSignaFrame cnt;

	// language
	private ResourceBundle messages;

	public void createMenu(eSignaFrame cnt) {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		this.cnt = cnt;
		setText(messages.getString("verificacion"));

		extractMenuItem = new ExtractMenuItem(this.cnt);
		extractMenuItem.setParentMenu(this);
		add(extractMenuItem);

		filePDF417MenuItem = new PrintFilePDF417MenuItem(this.cnt);
		filePDF417MenuItem.setParentMenu(this);
		add(filePDF417MenuItem);

		// Added regardless of the pname system property, unlike in VerifyMenu.
		verifyCRLMenuItem = new VerifyCRLMenuItem(cnt);
		verifyCRLMenuItem.setParentMenu(this);
		add(verifyCRLMenuItem);

		ReloadDocumentMenuItem = new ReloadDocumentMenuItem(this.cnt);
		ReloadDocumentMenuItem.setEnabled(false);
		add(ReloadDocumentMenuItem);

		// Added last, so it appears at the bottom of the menu.
		printHashMenuItem = new PrintDocumentHashMenuItem(cnt);
		printHashMenuItem.setParentMenu(this);
		add(printHashMenuItem);

		// Every item is disabled at creation; some other code must enable them before they can be
		// used.
		printHashMenuItem.setEnabled(false);

		verifyCRLMenuItem.setEnabled(false);
		filePDF417MenuItem.setEnabled(false);
		extractMenuItem.setEnabled(false);
	}

}
