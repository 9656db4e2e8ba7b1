package com.valnomex.esigna.desktop.gui.swing.api;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JEditorPane;

/**
 * Panel de texto de los dialogos de eSignaDesktop; un texto que empieza por &lt;html&gt; se muestra como HTML.
 */
public class eSignaUIEditorPane extends JEditorPane {

	public eSignaUIEditorPane() {
		super();
	}

	public eSignaUIEditorPane(String text, Color backgroundColor, Color foregroundColor, Font font) {
		super((text != null && text.trim().toLowerCase().startsWith("<html>")) ? "text/html" : "text/plain", text);
		setBackground(backgroundColor);
		setForeground(foregroundColor);
		if (font != null) {
			setFont(font);
			putClientProperty(HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		}
	}

}
