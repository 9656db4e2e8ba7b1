/*
 * Menu and toolbar entry that clears the viewer's main panel through UtilGUI.limpiarViewerPanel,
 * using the inherited frame reference, and then records action result "1".
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.gui.util.UtilGUI;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * CloseMenuItem class.
 */
public class CloseMenuItem extends eSignaMenuItem{

	/**
	 * Static, so it is reloaded from MessagesGUI each time any instance builds its action.
	 */
	public static ResourceBundle messages = null;
		
	/**
	 * Default constructor.
	 */
	public CloseMenuItem() {
		super();
	}
	
	/**
	 * Constructor with eSignaFrame cnt.
	 * @param cnt The eSignaFrame.
	 */
	public CloseMenuItem(eSignaFrame cnt) {
		super(cnt);
	}
		
	
	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.gui.framework.eSignaMenuItem#buildMenuAction()
	 */
	protected void buildMenuAction() {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
        this.setText(messages.getString("cerrar"));
        this.setIcon("/imagenes/close24.png");
      
        // Adds a larger toolbar button that uses the same localized text as label and tooltip,
        // with a 12-point plain Verdana font and a 48-pixel icon.
        this.setToolbarButton(false, messages.getString("cerrar"), new Font("Verdana", Font.PLAIN, 12), messages.getString("cerrar"), 0, 3, "/imagenes/close48.png");
        
	}

	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.gui.framework.eSignaMenuItem#MenuItemActionPerformed(java.awt.event.ActionEvent)
	 */
	protected void MenuItemActionPerformed(ActionEvent evt) {
		UtilGUI.limpiarViewerPanel(esignaParent);
		this.setActionResult("1");
	}	
		
}
