/*
 * Shows the send configuration on the left side of the main panel, but only when that panel is a
 * SignedViewerPanel. Otherwise an information dialog shows the gui.send.config message and nothing
 * changes. The properties are read from the same per-user conf/SendConfig.properties path that the
 * receive configuration uses. A SignerSendConfigPanel is then built from them, with its proxy
 * sub-panel removed and its add button disabled. An actionResult listener stores the event and
 * calls the frame's getParam with the static esigFile value; this item's own action sets no
 * result.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;
import com.valnomex.esigna.viewer.gui.SignerSendConfigPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * ConfigSendMenuItem class.
 */
public class ConfigSendMenuItem extends eSignaMenuItem{

	/** The eSignaFrame. */
	public eSignaFrame esignaParent;
	
	/** The esig file. */
	public static String esigFile = "";
	
	/** The application resource bundle */
	public static ResourceBundle messages = null;
	
	/* Properties variables */
	private Properties sendProperties = null;
	/**
	 * Full path of the properties file, rebuilt on each load and handed to the config panel.
	 */
	private String PropertiesPath = "";
	
	/* Default file and folder names */
	private static String CONFIG_PROPERTIES = "SendConfig.properties";
	private static String CONFIG_FOLDER = "conf";
	
	/**
	 * Holds the latest actionResult event handed to processMenuActionEvent.
	 */
	PropertyChangeEvent prop_evt_aux = null;
	
	
	/**
	 * Default constructor.
	 */
	public ConfigSendMenuItem(){
		super();
	}
	
	/**
	 * Constructor with eSignaFrame cnt.
	 * @param cnt The eSignaFrame.
	 */
	public ConfigSendMenuItem(eSignaFrame cnt) {
		super(cnt);
		// This assigns this item's own field, which hides the inherited one.
		esignaParent = cnt;
	}
	
	
	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.gui.framework.eSignaMenuItem#buildMenuAction()
	 */
	protected void buildMenuAction() {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
        this.setText(messages.getString("viewer.send.config"));
		this.setIcon("/imagenes/tools16.gif");
        this.setToolbarButton(false, messages.getString("viewer.send.config"), "/imagenes/tools24.gif");
        addPropertyChangeListener("actionResult", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
	              processMenuActionEvent(evt);
	        }
		});
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.gui.framework.eSignaMenuItem#MenuItemActionPerformed(java.awt.event.ActionEvent)
	 */
	protected void MenuItemActionPerformed(ActionEvent evt) {
		
		// If the current panel is a SignedViewerPanel
		if (esignaParent.getMainPanel() instanceof SignedViewerPanel){
			    loadConfigPanel();
		}else{
			// The null parent places the dialog on the screen rather than on the frame.
			JOptionPane.showMessageDialog(null,messages.getString("gui.send.config"),"",JOptionPane.INFORMATION_MESSAGE);
		}
		
	}

	/**
	 * Process menu action event.
	 * @param evt The PropertyChangeEvent.
	 */
	private void processMenuActionEvent(PropertyChangeEvent evt) {
		this.prop_evt_aux = evt;	    
        
	    esignaParent.getParam(esigFile);
	}
	
	/**
	 * Load config panel.
	 */
	private void loadConfigPanel(){
		
		// This cast relies on the instanceof check made by the caller.
		SignedViewerPanel spanel = (SignedViewerPanel) esignaParent.getMainPanel();
		
		loadPropertiesFile();
		Component sendpanel = new SignerSendConfigPanel(this.sendProperties, this.PropertiesPath);
		((SignerSendConfigPanel) sendpanel).removePanel(SignerSendConfigPanel.PROXY_PANEL);
		((SignerSendConfigPanel) sendpanel).disableComponent(SignerSendConfigPanel.ADD_BUTTON);
		sendpanel.setVisible(true);
		
		// The panel width is bounded between 250 and 350 pixels, with both bounds 50 pixels high.
		Dimension minimumSize =new Dimension(250,50);
		Dimension maximumSize =new Dimension(350,50);
		sendpanel.setMaximumSize(maximumSize);
		sendpanel.setMinimumSize(minimumSize);
        		
		spanel.setLeftPanel(sendpanel);
		spanel.repaint();
		
	}
	
	/**
	 * Load Properties file.
	 */
	private void loadPropertiesFile(){
		try{
			this.PropertiesPath = System.getProperty("user.home");
			// Builds user.home/.esigna/<pname in lower case>. An unset pname makes toLowerCase
			// throw and the catch prints it. sendProperties then stays as it was, which is null on
			// first use, so the panel receives null.
			this.PropertiesPath = this.PropertiesPath.concat(File.separator)
			                      .concat(".esigna")
			                      .concat(File.separator)
			                      .concat(System.getProperty("pname").toLowerCase());
			
			this.PropertiesPath = FileToolbox.concatPath(this.PropertiesPath, CONFIG_FOLDER);
			this.PropertiesPath = FileToolbox.concatPath(this.PropertiesPath, CONFIG_PROPERTIES);
		
			File f = new File(this.PropertiesPath);
			
			this.sendProperties = new Properties();
			// A missing file throws after the new Properties exists, so the panel gets an empty
			// set.
			try (FileInputStream in = new FileInputStream(f)) {
				this.sendProperties.load(in);
			}
			
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}	
}
