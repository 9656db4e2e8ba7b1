/*
 * At construction, binds OptionsCommand to OptionsView by passing both fully qualified class names
 * to registerView.
 */
package com.valnomex.esigna.desktop.gui.swing.options;

import com.valnomex.esigna.desktop.gui.mvc.Controller;

public class OptionsController extends Controller {

	public OptionsController() {
		registerView(OptionsCommand.class.getName(),
				OptionsView.class.getName());
	}
}
