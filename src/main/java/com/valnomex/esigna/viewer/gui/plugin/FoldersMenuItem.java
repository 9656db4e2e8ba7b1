/*
 * Adds a fixed-label menu entry whose action passes the folderbutton key and then the refreshtree
 * key to the parent frame, in that order, and records "1" as the action result.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class FoldersMenuItem extends eSignaMenuItem {

	public static ResourceBundle messages =  null;
	
	public FoldersMenuItem() {
		super();
	}

	public FoldersMenuItem(eSignaFrame cnt) {
		super(cnt);
	}

	@Override
	protected void buildMenuAction() {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		setText("Ver Carpetas");
		setIcon("/imagenes/icon_folder.gif");
		setToolbarButton(false, "Ver Carpetas",
				"/imagenes/icon_folder.gif");
	}

	@Override
	protected void MenuItemActionPerformed(ActionEvent evt) {
		esignaParent.getParam("folderbutton");
		


		esignaParent.getParam("refreshtree");

		// The result is recorded only after both calls to the parent have returned.
		setActionResult("1");
		
		
	
	}
}
