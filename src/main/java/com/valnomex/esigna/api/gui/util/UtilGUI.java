package com.valnomex.esigna.api.gui.util;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;

import javax.swing.JPanel;

public class UtilGUI
{	
	/**
	 * Limpia el panel principal liberando todos los recursos que tenga ocupados. (Actualmente se utiliza en
	 * el SignedViewerPanel) y devuelve el eSignaFrame al estado inicial para siguientes cargas.
	 * 
	 * @param esignaParent
	 */
	public static void limpiarViewerPanel(eSignaFrame esignaParent)
	{
		SignedViewerPanel pan = null;
		
		JPanel panl = esignaParent.getMainPanel();
		// The main panel is either an eSignaFrame that wraps the viewer or the viewer itself. For
		// any other panel, liberar is skipped.
		if(panl instanceof eSignaFrame)
			pan = (SignedViewerPanel)((eSignaFrame)esignaParent.getMainPanel()).getMainPanel();
		else if (panl instanceof SignedViewerPanel)
			pan = (SignedViewerPanel)esignaParent.getMainPanel();
		
		if(pan != null)
			pan.liberar();
		
		// The viewer releases its resources before it is detached from the frame.
		esignaParent.removeMainPanel();
		
		// Se consultan los parámetros de estado del panel; el valor devuelto no se usa
		esignaParent.getParam("treepreviousposition");	
		
		esignaParent.getParam("treeVisible");

		esignaParent.getParam("buttonscheck");

		esignaParent.getParam("noTitle");

	}
}
