/*
 * Callbacks for the start, each step and the end of a drag, with coordinates given Y first.
 */
package com.valnomex.esigna.gui.painter;


public interface InterfaceArrastrarRaton
{
	public void comienzaArrastra(int posY, int posX);

	public void arrastra(int posY, int posX, int ancho, int alto);

	public void finalizaArrastra(int posY, int posX);

}
