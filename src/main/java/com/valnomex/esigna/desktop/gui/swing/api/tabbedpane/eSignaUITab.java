package com.valnomex.esigna.desktop.gui.swing.api.tabbedpane;

import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;

import java.util.HashMap;

import javax.swing.JPanel;

/**
 * Pestaña de configuración del dialogo de opciones (la general o la de un módulo). Su nombre (getName) es el título
 * de la pestaña y la clave de su configuración; onSave devuelve las propiedades que se guardan.
 */
public abstract class eSignaUITab extends JPanel {

	protected UIParameters uiParameters;

	protected Controller applicationController;

	protected HashMap<String, String> tabProperties;

	public eSignaUITab() {
		super();
	}

	public eSignaUITab(UIParameters uiParameters, Controller applicationController,
			HashMap<String, String> tabProperties) {
		super();
		this.uiParameters = uiParameters;
		this.applicationController = applicationController;
		this.tabProperties = tabProperties;
	}

	/** Recoge y guarda la configuración de la pestaña. */
	public abstract HashMap<String, String> onSave();

	/** Carga en la pestaña las propiedades dadas. */
	public abstract void onUpdateTabProperties(HashMap<String, String> tabProperties);

}
