package com.valnomex.esigna.writer.gui.plugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A toolbar button with an arrow beside it that opens a popup list (the history of the back and
 * forward buttons). getButton() is the button itself; getToolBar() holds the button and its arrow.
 */
public class DropDownButton extends JButton {

	private static final long serialVersionUID = 1L;

	private final JPopupMenu menu = new JPopupMenu();

	private final JButton arrow = new JButton("\u25BE");

	private JToolBar toolBar;

	public DropDownButton(String text, String imagePath) {
		super(new ImageIcon(DropDownButton.class.getResource(imagePath)));
		setToolTipText(text);
		setFocusable(false);
		arrow.setFocusable(false);
		arrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getPopupMenu().show(DropDownButton.this, 0, getHeight());
			}
		});
	}

	public JButton getButton() {
		return this;
	}

	/** The list the arrow opens. */
	public JPopupMenu getPopupMenu() {
		return menu;
	}

	public JPopupMenu getMenu() {
		return getPopupMenu();
	}

	public JPopupMenu getContainer() {
		return getPopupMenu();
	}

	public JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(this);
			toolBar.add(arrow);
		}
		return toolBar;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		arrow.setEnabled(enabled);
	}
}
