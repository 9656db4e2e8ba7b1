package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;

import java.io.File;

/*
 * A esta interfaz de eSignaFrame se añaden las funcionalidades de IMPORTACIÓN
 */

public interface eSignaFrameWithImport extends eSignaFrame {
	/**
	 * Importa los ficheros que se le pasan.
	 * 
	 * @param ficheros
	 */
	public void importar(File[] ficheros);
}
