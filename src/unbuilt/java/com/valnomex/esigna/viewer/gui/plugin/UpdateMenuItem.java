/*
 * Starts an update check when the menu item is clicked. Each click runs a new UpdaterThread in a
 * new thread, passing the frame and the path of esigna.properties. That file lives in the per-user
 * config folder when Config.multiuser is set, and in the install config folder otherwise.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.UpdaterThread;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.product.config.Config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * El item de menu que captura la action performed del boton Actualizar dentro
 * del viewer
 * 
 */
public class UpdateMenuItem extends eSignaMenuItem {
	ActionEvent act_evt_aux = null;

	private eSignaFrame esignaParent;

	private ResourceBundle messages = LanguageFactory
			.getRsBundle("MessagesGUI");

	private String PropertiesPath;

	private static String CONFIG_PROPERTIES = "esigna.properties";

	public UpdateMenuItem() {
		setText(messages.getString("compActualizacion"));
		setIcon("/imagenes/update24.png");
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				UpdateMenuItemActionPerformed(evt);
			}
		});
	}

	/**
	 * Only this constructor sets the frame and the properties path; the no-arg form leaves both
	 * null.
	 */
	public UpdateMenuItem(eSignaFrame cnt) {
		this();

		esignaParent = cnt;

		if (Config.multiuser) {
			PropertiesPath = Config.getConfPath();
		} else {
			PropertiesPath = Config.getConfInstallPath();
		}

		// The file name is appended after the folder is chosen, for example a config folder plus
		// "esigna.properties".
		PropertiesPath = FileToolbox.concatPath(PropertiesPath,
				CONFIG_PROPERTIES);
	}

	private void UpdateMenuItemActionPerformed(ActionEvent evt) {
		act_evt_aux = evt;

		// A new thread starts on every click, so the click handler returns without waiting for the
		// update check.
		Thread upth = new Thread(new UpdaterThread(esignaParent,
				PropertiesPath, true));
		upth.start();
	}
}
