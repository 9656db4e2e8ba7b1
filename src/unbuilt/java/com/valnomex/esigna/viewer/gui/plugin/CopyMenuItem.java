package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

/**
 * CopyMenuItem class.
 */
public class CopyMenuItem extends eSignaMenuItem{

	/** The eSignaFrame. */
	public eSignaFrame esignaParent;
	
	/** The esig file. */
	public static String esigFile = "";
	
	/** The application resource bundle */
	public static ResourceBundle messages = null;
	
	/**
	 * Holds the last actionResult event; it is only ever stored here.
	 */
	PropertyChangeEvent prop_evt_aux = null;
		
	/**
	 * Default constructor.
	 */
	public CopyMenuItem() {
		super();
	}
	
	/**
	 * Constructor with eSignaFrame cnt.
	 * @param cnt The eSignaFrame.
	 */
	public CopyMenuItem(eSignaFrame cnt) {
		super(cnt);
		// This assigns this item's own field, which hides the inherited one.
		esignaParent = cnt;
	}
		
	
	/* (non-Javadoc)
	 * @see com.valnomex.esigna.api.gui.framework.eSignaMenuItem#buildMenuAction()
	 */
	protected void buildMenuAction() {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
        this.setText(messages.getString("Writer.edit.copiar"));
        this.setIcon("/imagenes/copy16.gif");
        this.setToolbarButton(false, messages.getString("Writer.edit.copiar"), "/imagenes/copy24.gif");
        // Every actionResult change passes the static esigFile to the frame's getParam.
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
		
		// Only sends the "copy" command to the frame; the frame carries out the copy.
		esignaParent.getParam("copy");
		
	}	
	
	/**
	 * Process menu action event.
	 * @param evt The PropertyChangeEvent.
	 */
	private void processMenuActionEvent(PropertyChangeEvent evt) {
		this.prop_evt_aux = evt;	    
        
	    esignaParent.getParam(esigFile);
	}
		
}
