package com.valnomex.esigna.api.gui.framework;

/*
 * Interfaz de eSignaFrame con los elementos de menú Atrás/Adelante.
 */
public interface eSignaFrameWithPopUp extends eSignaFrame {
	/**
	 * Back/Forward menu items. The setter replaces one of them, chosen by index i.
	 */
	public eSignaMenuItem[] getAtras_Adelante();
	public void setAtras_Adelante(int i, eSignaMenuItem atras_adelante_item);
}
