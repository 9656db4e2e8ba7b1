package com.valnomex.esigna.desktop.gui.swing.api.tabbedpane;

import javax.swing.JTabbedPane;

/**
 * Panel de pestañas del dialogo de opciones; cada pestaña es un {@link eSignaUITab}.
 */
public class eSignaTabbedPane extends JTabbedPane {

}
