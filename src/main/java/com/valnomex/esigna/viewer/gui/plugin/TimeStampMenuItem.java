/*
 * Opens a modal dialog holding a TimeStampingVerifyPanel, titled from the MessagesGUI bundle, each
 * time the menu item fires.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.components.TimeStampingVerifyPanel;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Item de menu que abre el dialogo de verificacion de sellos de tiempo
 */
public class TimeStampMenuItem extends eSignaMenuItem {
	/**
	 * Static and filled by buildMenuAction, so the action handler depends on that method having
	 * run first.
	 */
	public static ResourceBundle messages = null;

	public TimeStampMenuItem() {
		 
	}

	public TimeStampMenuItem(eSignaFrame cnt) {
		super(cnt);
	}

	@Override
	public void buildMenuAction() {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		setText(messages.getString("timeStamp"));		
	}

	@Override
	protected void MenuItemActionPerformed(ActionEvent evt) {
		// The true argument makes the dialog modal, so setVisible below blocks until it is closed.
		JDialog d = new JDialog((JFrame)this.esignaParent, messages.getString("timeStamp"), true);
		TimeStampingVerifyPanel tp = new TimeStampingVerifyPanel(); 
		d.setContentPane(tp);
		// The size is set before centring so the dialog has its final dimensions when it is
		// placed.
		d.setSize(600,520);
		GUIUtil.centerDialog(d);		
		d.setVisible(true);
	}
}
