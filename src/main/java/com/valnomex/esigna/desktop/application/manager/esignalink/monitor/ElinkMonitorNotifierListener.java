package com.valnomex.esigna.desktop.application.manager.esignalink.monitor;

import com.valnomex.esigna.desktop.application.manager.modules.eSignaModuleBase;
import com.valnomex.esigna.plataforma.tokenvalidation.url.ApplicationURL;

/**
 * ElinkMonitor calls these on its caller's thread, only for tasks where onElinkTask returned true.
 * Throwing ElinkMonitorInterruptException skips the listeners after this one.
 */
public interface ElinkMonitorNotifierListener {

	/**
	 * Indica si la tarea del enlace es procesada por el Listener
	 * 
	 * @param elinkTask
	 */
	public boolean onElinkTask(ElinkTask elinkTask) throws ElinkMonitorInterruptException;

	/**
	 * identifica un enlace para su trazabilidad
	 * @param elinkId
	 */
	public void onElinkReceived(String elinkId) throws ElinkMonitorInterruptException;

	/**
	 * Se notifica cuando el enlace ha sido parseado y registrado en el monitor
	 * @param elink
	 * @param parsedUrl
	 */
	public void onElinkParsed(String elink, ApplicationURL parsedUrl) throws ElinkMonitorInterruptException;

	/**
	 * track elinkId running
	 * @param elinkId
	 * @param module
	 */
	public void onElinkRunning(String elinkId, eSignaModuleBase module) throws ElinkMonitorInterruptException;

	/**
	 * Evento finalizacion del web-token
	 * @param elinkId
	 * @param finalizationCode
	 */
	public void onElinkFinalize(String elinkId, int finalizationCode);
}
