package com.valnomex.esigna.api.gui.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws each CheckableItem of a list as a check box with its text; an item with an icon (a file
 * already treated or failed) shows the icon in place of the box, and disabled items are greyed.
 * With deletechecks the boxes are left out.
 */
public class CheckListRenderer extends JCheckBox implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Icon NO_BOX = new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));

	private final boolean deletechecks;

	private int anchura = -1;

	public CheckListRenderer() {
		this(false);
	}

	public CheckListRenderer(boolean deletechecks) {
		this.deletechecks = deletechecks;
		setOpaque(true);
	}

	/** Width of every row, so long names are not cut at the initial list width. */
	public void setAnchura(int anchura) {
		this.anchura = anchura;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		CheckableItem item = (CheckableItem) value;
		setText(item.toString());
		setSelected(item.isSelected());
		setEnabled(item.isEnabled());
		setIcon(item.getIcon() != null ? item.getIcon() : (deletechecks ? NO_BOX : null));
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		if (anchura > 0) {
			setPreferredSize(new Dimension(anchura, super.getPreferredSize().height));
		}
		return this;
	}
}
