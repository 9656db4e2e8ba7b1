package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;

/**
 * Frames that also show a file explorer. The selection is reported as item indices.
 */
public interface eSignaFrameFileExplorer extends eSignaFrame
{
	/**
	 * Devuelve un array con los índices de los elementos seleccionados
	 */
	public int[] getSelectedItemsFromFileExplorer();
}
