/*
 * Base thread for controller-driven work: the constructor loads messages from the controller's
 * bundle and language, or the default-locale "MessagesGUI" bundle if none is set; run does nothing
 * unless overridden, and cancel clears the running flag.
 */
package com.valnomex.esigna.desktop.application.api;

import com.valnomex.esigna.desktop.gui.mvc.Controller;

import java.util.ResourceBundle;

public class Task extends Thread {
	protected Controller controller;

	protected ResourceBundle i18Messages = null;

	/**
	 * Volatile, so a cancel call from another thread is seen by the thread polling this flag.
	 */
	protected volatile boolean running = false;

	/**
	 * Constructor
	 * 
	 * @param controller main controller of system
	 */
	public Task(Controller controller) {
		this.controller = controller;
		if (controller.getBaseUIParameters().getI18nBundle() != null) {
			i18Messages = ResourceBundle.getBundle(controller.getBaseUIParameters().getI18nBundle(),
					controller.getBaseUIParameters().getLanguage());
		} else {
			i18Messages = ResourceBundle.getBundle("MessagesGUI");
		}
	}

	@Override
	public void run() {
	}

	/**
	 * Cancel task
	 */
	public void cancel() {
		running = false;
	}
}
