/*
 * Manages a set of added components and their painter objects, exposing the first, last and
 * selected ones, removal of the last one or of all of them, and the titled button panel.
 */
package com.valnomex.esigna.gui.painter.interfaces;

import java.awt.Component;

import org.jdesktop.swingx.JXTitledPanel;

public interface ControllerInt {

	public Component add(Component component);

	public void setMainPanelButton(JXTitledPanel jXTitledPanelButton);

	public JXTitledPanel getMainButtonPane();

	public PainterObjectInt getFirstSignatureObject();

	public PainterObjectInt getLastSignatureObject();	

	public PainterObjectInt getSelectedSignatureObject();
	
	public PainterObjectInt removeLastPanel();
	public void removeAll();

}
