/*
 * Records what a plugin asks of its host. The main panel is just held in a field and toolbars are
 * ignored. Each open request and each parameter lookup is appended to orders, so a test can fill
 * params beforehand and then check what a plugin asked for and in which order.
 */
package com.valnomex.esigna.api.gui.framework;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/** The window a program hands its plugins: it keeps the main panel and answers the orders sent through getParam. */
public class HostFrame extends JFrame implements eSignaFrame {

	private static final long serialVersionUID = 1L;

	private JPanel main;

	public final Map<String, String> params = new HashMap<String, String>();

	public final List<String> orders = new ArrayList<String>();

	public void setMainPanel(JPanel contenedor) {
		main = contenedor;
	}

	public JPanel getMainPanel() {
		return main;
	}

	public void removeMainPanel() {
		main = null;
	}

	public void openFile(String filePath) {
		orders.add("open " + filePath);
	}

	public void addToolbar(JToolBar tb) {
	}

	public String getParam(String parameterName) {
		// The name is logged before the lookup, so orders shows the query even when params has no
		// entry for it and null is returned.
		orders.add(parameterName);
		return params.get(parameterName);
	}

	public Window getParentWindow() {
		return this;
	}
}
