/*
 * Builds the sending menu with two items, a send item and a configuration item. Each item also
 * gets a toolbar button on this menu's own toolbar, which is handed to the frame at the end. Both
 * items start disabled. The menu then enables or disables the send item according to the values of
 * its "actionResult" property changes.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenu;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/**
 * El menu para el envio de archivos esig
 */
public class SendMenu extends eSignaMenu {

	/**
	 * The field has the same name as the class, but instanceof and .class below resolve the name
	 * as the type.
	 */
	private eSignaMenuItem SendMenuItem;
	private eSignaMenuItem ConfigSendMenuItem;

	private eSignaFrame cnt;

	private ResourceBundle messages;

	JToolBar mainTool = new JToolBar();

	/**
	 * Reused for each toolbar button in turn; only the last one assigned stays referenced.
	 */
	AbstractButton b;

	public void createMenu(eSignaFrame cnt) {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		this.cnt = cnt;
		setText(messages.getString("viewer.send.envio"));
		// The separator goes in first, so these buttons sit apart from earlier toolbar content.
		mainTool.addSeparator();

		SendMenuItem = new SendMenuItem(this.cnt);
		SendMenuItem.addPropertyChangeListener("actionResult",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						processMenuActionEvent(evt);
					}
				});
		SendMenuItem.setParentMenu(this);
		add(SendMenuItem);

		b = SendMenuItem.getToolbarButton(true);
		b.setFocusable(false);
		mainTool.add(b);

		// Starts disabled; processMenuActionEvent turns it on when an "actionResult" value of "1"
		// or "3" arrives.
		SendMenuItem.setEnabled(false);

		ConfigSendMenuItem = new ConfigSendMenuItem(this.cnt);
		ConfigSendMenuItem.addPropertyChangeListener("actionResult",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						processMenuActionEvent(evt);
					}
				});
		ConfigSendMenuItem.setParentMenu(this);
		add(ConfigSendMenuItem);

		b = ConfigSendMenuItem.getToolbarButton(true);
		b.setFocusable(false);
		mainTool.add(b);
		
		ConfigSendMenuItem.setEnabled(false);
			
    	// Added only after both buttons are on mainTool.
    	cnt.addToolbar(mainTool);
	}

	private void processMenuActionEvent(PropertyChangeEvent evt) {
		// Events from the configuration item also arrive here, but only those whose source is a
		// SendMenuItem change any state.
		if (evt.getSource() instanceof SendMenuItem) {
			// "1" and "3" enable the send item, "2" disables it, and any other value is ignored.
			if (evt.getNewValue().equals("1")) {
				enableMenuItem(SendMenuItem.class.getName(), true);
			} else if (evt.getNewValue().equals("3")) {
				enableMenuItem(SendMenuItem.class.getName(), true);
			} else if (evt.getNewValue().equals("2")) {
				enableMenuItem(SendMenuItem.class.getName(), false);
			}
		}
	}
}
