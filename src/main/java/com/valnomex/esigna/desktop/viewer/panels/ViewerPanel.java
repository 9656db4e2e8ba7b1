package com.valnomex.esigna.desktop.viewer.panels;

import com.valnomex.esigna.api.gui.components.browser.DocumentViewer;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Panel that displays a document.
 */
public final class ViewerPanel extends JPanel {

	private String source;
	private DocumentViewer viewer = null;

	/**
	 * Constructor
	 * 
	 * @param src The file to view
	 */
	public ViewerPanel(final String src) {
		source = src;

		setLayout(new BorderLayout());

		viewer = new DocumentViewer();
		// The document is loaded once, at construction. Nothing here lets the source change later.
		viewer.show(source);
		add(viewer, BorderLayout.CENTER);
		setVisible(true);
	}

}
