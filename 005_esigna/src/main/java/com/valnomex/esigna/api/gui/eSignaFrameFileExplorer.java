package com.valnomex.esigna.api.gui;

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
