/*
 * Steps backward through a history of visited menu items. pushHistory puts the item being left at
 * the top of the drop-down button's container and raises the static historyIndex. onAction takes
 * the top entry off again, passes the item being left to the back menu's addItem, makes the popped
 * entry current and sends the host "back:" plus that entry's action key. initText must run before
 * init, updateEnabled or pushHistory, because it creates toolbarButton.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.writer.gui.plugin.DropDownButton;

public class BackMenuItem extends ActionMenuItem {

	private JMenuItem currentItem;

	private ActionMenuItem backMenu;

	/**
	 * Static, so every BackMenuItem shares it; -1 means no history, and after a push it equals the
	 * container's component count minus one.
	 */
	private static int historyIndex = -1;

	private DropDownButton toolbarButton;

	public BackMenuItem() {
		super();
	}

	public BackMenuItem(PluginHost host, JToolBar toolbar) {
		super(host);
	}

	@Override
	protected final void initText() {
		MessageBundles.getBundle("MessagesGUI");

		createButton(false, "Atras", "/imagenes/Back24.gif");
		setIconFromPath("/imagenes/Back16.gif");

		toolbarButton = new DropDownButton("Atras", "/imagenes/backover.jpg");
		setText("Atras");
		button = toolbarButton.getButton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onAction(e);
			}
		});
	}

	@Override
	protected final void onAction(ActionEvent e) {
		// With no history the action only disables itself and the toolbar button.
		if (historyIndex < 0) {
			setEnabled(false);
			updateEnabled(false);
			return;
		}

		try {
			int cc = ((DropDownButton) button).getContainer().getComponentCount();

			if (cc != 0) {

				button.setEnabled(true);

				// pushHistory always inserts at index 0, so component 0 is the most recently left
				// item.
				JMenuItem temp = (JMenuItem) ((DropDownButton) button).getContainer()
						.getComponent(0);
				((DropDownButton) button).getContainer().remove(0);

				((ForwardHistoryAction) backMenu).addItem(currentItem);
				currentItem = temp;

				this.host.translate("back:"
						+ ((PluginMenuItem) currentItem).getActionKey());


				// Index 0 means this pop takes the last entry, so the button is disabled before
				// the index drops to -1.
				if (historyIndex == 0) {
					setEnabled(false);
					updateEnabled(false);
				}

				historyIndex--;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public final JToolBar init() {
		return toolbarButton.getToolBar();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateEnabled(enabled);
	}

	public final void updateEnabled(boolean enabled) {
		// Enabling is refused while the history is empty, so the toolbar button cannot be turned
		// on with nothing to go back to.
		if (enabled && historyIndex < 0) {
			toolbarButton.setEnabled(false);
		} else {
			toolbarButton.setEnabled(enabled);
		}
	}

	public final void setBackMenu(ActionMenuItem backMenu) {
		this.backMenu = backMenu;
	}

	/**
	 * Records a step only when a previous item exists and its text differs ignoring case; "Abrir"
	 * after "abrir" just replaces currentItem.
	 */
	public final void pushHistory(JMenuItem button, boolean forceNew) {
		JMenuItem last = currentItem;

		if (last != null
				&& !button.getText().equalsIgnoreCase(last.getText())) {

			historyIndex++;

			if (historyIndex >= 0) {
				toolbarButton.setEnabled(true);
			}
			((PluginMenuItem) last).bind(historyIndex, this);
			((DropDownButton) this.button).getContainer().add(last, 0);

			((DropDownButton) this.button).getContainer().repaint();

			// drop the oldest entry once the history is full
			if (historyIndex == 25) {
				((DropDownButton) this.button).getContainer().remove(25);
				// The 26th stored entry raises the index to 25 and the container to 26 components;
				// removing the last one restores 25 entries and index 24.
				historyIndex--;
			}
		}
		// The new item becomes current even when nothing was recorded.
		currentItem = button;
	}

	public final JMenuItem getCurrentItem() {
		return this.currentItem;
	}

}
