package com.valnomex.esigna.desktop.application.manager.modules.status;

/**
 * Clase de integración de los perfiles (padre) con el notificador de cambio de
 * estados de los procesos
 */
public abstract class eSignaModuleStatusNotifierBase implements eSignaModuleStatusNotifier {

	// Notificador padre
	protected eSignaModuleStatusNotifier notifierParent;

	/**
	 * Constructor por defecto
	 */
	public eSignaModuleStatusNotifierBase() {
	}

	/**
	 * Constructor con el notificador padre
	 * 
	 * @param notifierParent
	 */
	public eSignaModuleStatusNotifierBase(eSignaModuleStatusNotifier notifierParent) {
		this.notifierParent = notifierParent;
	}

	/**
	 * Modifica el notificador padre sobre el que actúa el recolector
	 * 
	 * @param notifierParent
	 */
	public void setNotifierParent(eSignaModuleStatusNotifier notifierParent) {
		// Can replace or clear the parent at any time. The default constructor leaves it null, so
		// subclasses may find no parent to delegate to.
		this.notifierParent = notifierParent;
	}

	/**
	 * Retorna la referencia hacia el notificador padre
	 * 
	 * @return Notificador padre
	 */
	public eSignaModuleStatusNotifier getNotifierParent() {
		return notifierParent;
	}

}
