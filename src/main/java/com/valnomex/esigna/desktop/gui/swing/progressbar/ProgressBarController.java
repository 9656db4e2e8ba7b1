/*
 * Its constructor registers ProgressBarView under ProgressBarCommand's class name, and ProgressBar
 * sends those commands through a Controller's request method.
 */
package com.valnomex.esigna.desktop.gui.swing.progressbar;

import com.valnomex.esigna.desktop.gui.mvc.Controller;

/**
 * Controlador de la barra de progreso
 * 
 * 
 */
public class ProgressBarController extends Controller {
    /**
     * Constructor
     */
    public ProgressBarController() {
	registerView(ProgressBarCommand.class.getName(),
		ProgressBarView.class.getName());

    }
}
