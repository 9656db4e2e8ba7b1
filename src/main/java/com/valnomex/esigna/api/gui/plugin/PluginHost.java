package com.valnomex.esigna.api.gui.plugin;

import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public interface PluginHost {
	/**
	 * Método que muestra en la aplicación alojadora el panel asociado a la
	 * funcionalidad de firma
	 * 
	 * @param panel
	 *            Panel a mostrar con las funcionalidades de firma
	 */
	void setPanel(JPanel panel);

	/**
	 * Recupera el panel en el que está alojado el programa
	 * 
	 * @return JPanel que contiene al Plugin
	 */
	JPanel getPanel();

	/**
	 * Método a llamar desde el objeto host para que se realicen las acciones
	 * necesarias para actualizar la información que se está mostrando en el
	 * Panel
	 */
	void refresh();

	/**
	 * Muestra un toolbar en la aplicación host.
	 * 
	 * @param toolbar
	 *            el contenedor de barras de herramientas.
	 */
	void setToolBar(JToolBar toolbar);

	/**
	 * Traduce un texto del lenguaje propio de la aplicación host a el lenguaje
	 * propio del plugin.
	 * 
	 * @param txt
	 *            el texto a traducir.
	 * 
	 * @return la traducción del texto.
	 */
	String translate(String txt);

	/**
	 * Devuelve la ventana administradora de los módulos.
	 * 
	 * @return la ventana.
	 */
	Window getWindow();
}
