package com.valnomex.esigna.desktop.application.manager.modules.parser;

/**
 * Notificador de estado declarado por un módulo.
 */
public class ModuleNotifierDefinition {

	private String className;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
