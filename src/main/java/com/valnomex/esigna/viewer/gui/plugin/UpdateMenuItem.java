/*
 * Checks for application updates by starting an AppUpdater on a new thread for each click. The
 * updater gets the host, the path of esigna.properties and true; the directory of that path
 * depends on InitConfig.detectOldInstall.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.AppUpdater;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.setup.config.InitConfig;

import java.util.ResourceBundle;

public final class UpdateMenuItem extends ActionMenuItem {
	private PluginHost owner;
	/**
	 * An instance initializer, so it is already set when the constructor body calls setText.
	 */
	private ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
	private String configPath;
	private static String configFileName = "esigna.properties";
	
	public UpdateMenuItem() {
		super();	
		setText(messages.getString("compActualizacion"));
		setIconFromPath("/imagenes/update24.png");

		addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// owner and configPath are read at click time, so the values set by the host
				// constructor after this() are used; the no-argument constructor leaves both null.
				Thread updater = new Thread(new AppUpdater(owner, configPath, true));
				// Each click starts a separate thread, so the update work runs off the event
				// thread.
				updater.start();
			}
		});
	}

	public UpdateMenuItem(PluginHost host) {
		this();
		this.owner = host;
		
        // An existing old installation keeps its own conf directory; otherwise the install's conf
        // directory is used.
        if (InitConfig.detectOldInstall) {
        	configPath=InitConfig.getConfDir();
        } else {
        	configPath=InitConfig.getInstallConfDir();
        }
        
        configPath = FileUtils.joinPath(configPath, configFileName);
	}
}
