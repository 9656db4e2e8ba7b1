package com.valnomex.esigna.desktop.gui.swing.about;

import com.valnomex.esigna.desktop.gui.mvc.Controller;

/**
 * Controlador para el control del dialogo Acerca de.
 * 
 */
public class AboutController extends Controller {

	/**
	 * Constructor principal.
	 */
	public AboutController() {
		// The keys are fully qualified class names, so renaming either class changes this mapping.
		registerView(AboutCommand.class.getName(), AboutView.class.getName());
	}

}
