package com.valnomex.esigna.desktop.application.manager.modules.parser;

/**
 * Pestaña de configuración declarada por un módulo: su clase y su nombre.
 */
public class ModuleTabDefinition {

	private String className;

	private String name;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
