package com.valnomex.esigna.desktop.application.manager.modules.parser;

/**
 * Modulo que se importara en el cliente
 */
public class ModuleDefinition {

	private String moduleIdentifier;

	private String action, className, moduleName;

	/**
	 * Defaults to false with the no-argument constructor; only the five-argument constructor or
	 * the setter changes it.
	 */
	private boolean addParentClassLoader;

	/**
	 * Optional. While it is null, getModuleNotifierClassName returns null.
	 */
	private ModuleNotifierDefinition moduleNotifier;

	/**
	 * Optional. Its presence alone decides needsConfig, and while it is null both tab getters
	 * return null.
	 */
	private ModuleTabDefinition moduleTab;

	/**
	 * Constructor por defecto
	 */
	public ModuleDefinition() {

	}

	/**
	 * Constructor del módulo
	 * 
	 * @param moduleIdentifier
	 * @param action
	 * @param className
	 * @param moduleName
	 * @param addParentClassLoader
	 */
	public ModuleDefinition(String moduleIdentifier, String action, String className, String moduleName, boolean addParentClassLoader) {
		// The constructor leaves moduleNotifier and moduleTab null; they are set only through
		// their setters.
		this.moduleIdentifier = moduleIdentifier;
		this.action = action;
		this.className = className;
		this.moduleName = moduleName;
		this.addParentClassLoader = addParentClassLoader;
	}

	/**
	 * @return the moduleName
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * @param moduleName
	 *            the moduleName to set
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * Retorna la acción de arranque del módulo
	 * 
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Retorna el nombre de la clase implmenetadora del módulo
	 * 
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param className
	 *            the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the moduleNotifier
	 */
	public ModuleNotifierDefinition getModuleNotifier() {
		return moduleNotifier;
	}

	/**
	 * @param moduleNotifier
	 *            the moduleNotifier to set
	 */
	public void setModuleNotifier(ModuleNotifierDefinition moduleNotifier) {
		this.moduleNotifier = moduleNotifier;
	}

	/**
	 * Retorna el nombre de la clase notificadora del módulo, si existe alguna
	 * 
	 * @return String con el nombre de la clase o <b>NULL</b> si no existe
	 */
	public String getModuleNotifierClassName() {
		// Returns null both when no notifier is set and when the notifier has no class name, so
		// callers cannot tell the two cases apart.
		String moduleNotifierClassName = null;

		if (moduleNotifier != null) {
			moduleNotifierClassName = moduleNotifier.getClassName();
		}

		return moduleNotifierClassName;
	}

	/**
	 * Establece el panel de configuración del módulo
	 * 
	 * @param moduleTab
	 */
	public void setModuleTab(ModuleTabDefinition moduleTab) {
		this.moduleTab = moduleTab;
	}

	/**
	 * Retorna la clase que implementa el panel de configuración del cliente
	 * 
	 * @return Nombre de la clase del panel de configuración
	 */
	public String getModuleTabClassName() {
		String moduleTabClassName = null;

		if (moduleTab != null) {
			moduleTabClassName = moduleTab.getClassName();
		}

		return moduleTabClassName;
	}

	/**
	 * Retorna el nombre de la pestaña para configuración del módulo
	 * 
	 * @return Nombre de la pestaña para la confiiguración del módulo
	 */
	public String getModuleTabName() {
		String moduleTabName = null;

		if (moduleTab != null) {
			moduleTabName = moduleTab.getName();
		}

		return moduleTabName;
	}

	/**
	 * Identificador único del módulo
	 * 
	 * @return Identificador único del módulo
	 */
	public String getModuleIdentifier() {
		return moduleIdentifier;
	}

	/**
	 * Establece el identificador del módulo
	 * 
	 * @param moduleIdentifier
	 */
	public void setModuleIdentifier(String moduleIdentifier) {
		this.moduleIdentifier = moduleIdentifier;
	}

	/**
	 * Indica si el módulo necesita un panel de configuración (true) o no
	 * (false)
	 * 
	 * @return true si el módulo tiene panel de configuración
	 */
	public boolean needsConfig() {
		// True whenever a tab object is set, even if its class name or tab name is null.
		boolean needsConfig = false;

		if (moduleTab != null) {
			needsConfig = true;
		}

		return needsConfig;
	}

	/**
	 * Especifica si el módulo será arrancado añadiendo el ClassLoader del cliente al 
	 * ClassLoader del módulo o no.
	 * 
	 * @return true si se añade el ClassLoader del cliente o false si no se añade
	 */
	public boolean isAddParentClassLoader() {
		return addParentClassLoader;
	}

	/**
	 * Indica si se añadirá el ClassLoader del cliente al ClassLoader del módulo o no.
	 * 
	 * @param addParentClassLoader
	 */
	public void setAddParentClassLoader(boolean addParentClassLoader) {
		this.addParentClassLoader = addParentClassLoader;
	}
}
