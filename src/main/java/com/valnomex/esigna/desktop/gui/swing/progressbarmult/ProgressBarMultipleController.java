package com.valnomex.esigna.desktop.gui.swing.progressbarmult;

import com.valnomex.esigna.desktop.gui.mvc.Controller;

/**
 * Controlador para la barra de progreso multiple
 * 
 *
 */
public class ProgressBarMultipleController extends Controller {

	/**
	 * Routes every ProgressBarMultipleCommand to ProgressBarMultipleView, matched by fully
	 * qualified class name.
	 */
	public ProgressBarMultipleController() {
		// Registramos las vistas en el controlador, asociada a comandos
		registerView(ProgressBarMultipleCommand.class.getName(), ProgressBarMultipleView.class.getName());
	}
}
