/*
 * Builds a send menu section with a SendAction and a SendConfigMenuItem, each with a button on a
 * shared JToolBar that is given to the host at the end. Each item has a listener on actionResult:
 * for a SendAction source, it enables SendAction entries on codes "1" and "3" and disables them on
 * "2". Both items start disabled.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.MenuSection;
import com.valnomex.esigna.api.gui.plugin.PluginHost;

public class SendMenu extends MenuSection {
	private ActionMenuItem sendItem;
	private ActionMenuItem resendItem;

	private PluginHost host;
	private ResourceBundle messages;
	private JToolBar toolBar = new JToolBar();
	private AbstractButton button;

	@Override
	public final void attach(final PluginHost h) {
		messages = MessageBundles.getBundle("MessagesGUI");
		host = h;
		setText(messages.getString("viewer.send.envio"));
		toolBar.addSeparator();
		sendItem = new SendAction(host);

		sendItem.addPropertyChangeListener("actionResult",
				new PropertyChangeListener() {
					public void propertyChange(final PropertyChangeEvent evt) {
						// Only a SendAction source changes anything, and any other code, such as
						// "4" or "5", leaves the entry as it is. The new value must be non-null,
						// since equals is called on it.
						if (evt.getSource() instanceof SendAction) {
							if (evt.getNewValue().equals("1")) {
								setMenuEnabled(SendAction.class.getName(),
										true);
							} else if (evt.getNewValue().equals("3")) {
								setMenuEnabled(SendAction.class.getName(),
										true);

							} else if (evt.getNewValue().equals("2")) {
								setMenuEnabled(SendAction.class.getName(),
										false);
							}
						}
					}
				});
		add(sendItem);
		button = sendItem.getButton(true);
		button.setFocusable(false);
		toolBar.add(button);
		// Starts disabled, so it stays off until a code "1" or "3" event switches SendAction
		// entries on.
		sendItem.setEnabled(false);

		resendItem = new SendConfigMenuItem(host);
		resendItem.addPropertyChangeListener("actionResult",
				new PropertyChangeListener() {
					public void propertyChange(final PropertyChangeEvent evt) {
						// The listener on resendItem applies the same rule, and it too reacts only
						// to a SendAction source, not to a SendConfigMenuItem.
						if (evt.getSource() instanceof SendAction) {
							if (evt.getNewValue().equals("1")) {
								setMenuEnabled(SendAction.class.getName(),
										true);
							} else if (evt.getNewValue().equals("3")) {
								setMenuEnabled(SendAction.class.getName(),
										true);

							} else if (evt.getNewValue().equals("2")) {
								setMenuEnabled(SendAction.class.getName(),
										false);
							}
						}

					}
				});
		add(resendItem);
		button = resendItem.getButton(true);
		button.setFocusable(false);
		toolBar.add(button);
		// Also starts disabled; no listener here names SendConfigMenuItem, so nothing in this file
		// enables it.
		resendItem.setEnabled(false);
		h.setToolBar(toolBar);
	}
}
