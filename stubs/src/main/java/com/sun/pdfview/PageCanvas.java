package com.sun.pdfview;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Stand-in for com.sun.pdfview.PageCanvas, a page view that only a patched pdf-renderer had: a panel
 * that shows one PDFPage, rendered by pdf-renderer to the panel's size. The signature painters
 * extend it and draw their boxes over the page.
 */
public class PageCanvas extends JPanel {

	private static final long serialVersionUID = 1L;

	private PDFPage page;

	/** Shows the page; the next paint renders it. */
	public void showPage(PDFPage page) {
		this.page = page;
		repaint();
	}

	public PDFPage getPage() {
		return page;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (page != null && getWidth() > 0 && getHeight() > 0) {
			Image image = page.getImage(getWidth(), getHeight(), null, null, true, true);
			g.drawImage(image, 0, 0, this);
		}
	}
}
