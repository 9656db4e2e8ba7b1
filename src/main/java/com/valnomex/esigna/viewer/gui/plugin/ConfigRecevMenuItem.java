/*
 * Shows the receive configuration. The action first makes sure the frame's main panel is a
 * GenericViewerPanel, replacing any other panel with an empty one. It then puts a
 * SignerRecevConfigPanel on the panel's left side and a FilesTree on its right side.
 * loadConfigPanel fixes the order: it stores the panel in spanel, then loads the properties that
 * both sides read, and only then builds the tree, which needs both. An actionResult listener added
 * in buildMenuAction stores the event and calls the frame's getParam with the static esigFile
 * value.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.viewer.gui.FilesTree;
import com.valnomex.esigna.viewer.gui.GenericViewerPanel;
import com.valnomex.esigna.viewer.gui.SignerRecevConfigPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * ConfigRecevMenuItem class.
 */
public class ConfigRecevMenuItem extends eSignaMenuItem{

	/** The eSignaFrame. */
	public eSignaFrame esignaParent;
	
	/** The esig file. */
	public static String esigFile = "";
	
	/** The application resource bundle */
	public static ResourceBundle messages = null;
	
	/* Properties variables */
	private Properties receiveProperties = null;
	/**
	 * Full path of the properties file, rebuilt on every load and passed to the config panel
	 * together with the loaded properties.
	 */
	private String PropertiesPath = "";
	
	/* Default file and folder names */
	private static String CONFIG_PROPERTIES = "SendConfig.properties";
	private static String CONFIG_FOLDER = "conf";
	/**
	 * Property key whose value is the folder shown in the files tree.
	 */
	private static String DOWNLOADING_PATH = "storing";
	
	/** The module panel. */
	private GenericViewerPanel spanel;

	/**
	 * Holds the latest actionResult event handed to processMenuActionEvent.
	 */
	PropertyChangeEvent evt_aux = null;
	
	
	/**
	 * Default constructor.
	 */
	public ConfigRecevMenuItem(){
		super();
	}
	
	/**
	 * Constructor with eSignaFrame cnt.
	 * @param cnt The eSignaFrame.
	 */
	public ConfigRecevMenuItem(eSignaFrame cnt) {
		super(cnt);
		// This assigns this item's own field, which hides the inherited one.
		esignaParent = cnt;
	}
	
	
	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.gui.framework.eSignaMenuItem#buildMenuAction()
	 */
	protected void buildMenuAction() {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
        this.setText(messages.getString("viewer.receive.config"));
		this.setIcon("/imagenes/Preferences24.gif");
        this.setToolbarButton(false, messages.getString("viewer.receive.config"), "/imagenes/tools24.gif");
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
		
		try{
			// Reuse the current panel if it is already a GenericViewerPanel, otherwise replace it
			if (esignaParent.getMainPanel() instanceof GenericViewerPanel){
				    loadConfigPanel();
			}else{
					esignaParent.removeMainPanel();
					esignaParent.setMainPanel(new GenericViewerPanel("", esignaParent));
					loadConfigPanel();
					
					// Only this branch, which swaps in a new panel, records result "1"; reusing
					// the existing panel records nothing, and an exception reaching this method
					// records "2".
					setActionResult("1");
			}
		}catch(Exception Ex){
			setActionResult("2");
		}
		
	}

	/**
	 * Process menu action event.
	 * @param evt The PropertyChangeEvent.
	 */
	private void processMenuActionEvent(PropertyChangeEvent evt) {
		this.evt_aux = evt;	    
        
	    esignaParent.getParam(esigFile);
	}
	
	/**
	 * Load config panel.
	 */
	private void loadConfigPanel(){
				    
		spanel = (GenericViewerPanel) esignaParent.getMainPanel();
		
		loadPropertiesFile();
		Component receivepanel = new SignerRecevConfigPanel(this.receiveProperties, this.PropertiesPath);
		receivepanel.setVisible(true);
		
		// The panel width is bounded between 250 and 350 pixels, with both bounds 50 pixels high.
		Dimension minimumSize =new Dimension(250,50);
		Dimension maximumSize =new Dimension(350,50);
		receivepanel.setMaximumSize(maximumSize);
		receivepanel.setMinimumSize(minimumSize);
        		
		spanel.setLeftPanel(receivepanel, false);
		spanel.repaint();
		
		loadFilesFromFolder();
		
	}
	
	/**
	 * Load Properties file.
	 */
	private void loadPropertiesFile(){
		try{
			// With user.home "/home/user" and pname "Viewer" this builds
			// "/home/user/.esigna/viewer", and conf and the file name are joined to it. If pname
			// is unset, toLowerCase throws and the catch prints it. receiveProperties then keeps
			// its previous value, which is null on the first call.
			this.PropertiesPath = System.getProperty("user.home");
			this.PropertiesPath = this.PropertiesPath.concat(File.separator)
			                      .concat(".esigna")
			                      .concat(File.separator)
			                      .concat(System.getProperty("pname").toLowerCase());
			
			this.PropertiesPath = FileToolbox.concatPath(this.PropertiesPath, CONFIG_FOLDER);
			this.PropertiesPath = FileToolbox.concatPath(this.PropertiesPath, CONFIG_PROPERTIES);
		
			File f = new File(this.PropertiesPath);
			
			this.receiveProperties = new Properties();
			// A missing file throws here after a fresh Properties was created, so the panels get
			// an empty set rather than old values.
			try (FileInputStream in = new FileInputStream(f)) {
				this.receiveProperties.load(in);
			}
			
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}

	/**
	 * Load files tree.
	 */
	private void loadFilesFromFolder(){
		Component tree; 
		
		try{
			// An absent storing key gives null as the folder. A null receiveProperties makes this
			// line throw; the catch prints it and the right side is left unchanged.
			FilesTree ft = new FilesTree(receiveProperties.getProperty(DOWNLOADING_PATH),esignaParent, this, this);
			tree = ft.getTree();
			tree.repaint();
			
			spanel.setRightPanel(tree, false);
			tree.setVisible(true);
			spanel.repaint();
			
		}catch (Exception Ex){
			Ex.printStackTrace();
		}		
	}
	
}
