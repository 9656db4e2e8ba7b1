/*
 * Maps SplashCommand to SplashtView by class names, so splash commands requested through this
 * controller reach that view.
 */
package com.valnomex.esigna.desktop.gui.swing.splash;

import com.valnomex.esigna.desktop.gui.mvc.Controller;

public class SplashController extends Controller {

	public SplashController() {
		super();
		registerView(SplashCommand.class.getName(),
				SplashtView.class.getName());
	}

}
