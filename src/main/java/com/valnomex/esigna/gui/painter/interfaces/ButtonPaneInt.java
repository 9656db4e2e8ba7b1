/*
 * Pane holding one painter object, with removal and display refresh.
 */
package com.valnomex.esigna.gui.painter.interfaces;

public interface ButtonPaneInt{
	
	public PainterObjectInt remove();
	
	public PainterObjectInt getSignatureObject();
	
	public void updateSignatureComponentUI();
}
