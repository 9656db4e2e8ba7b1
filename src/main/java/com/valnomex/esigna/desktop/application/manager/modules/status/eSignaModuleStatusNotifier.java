package com.valnomex.esigna.desktop.application.manager.modules.status;

import com.valnomex.esigna.desktop.application.manager.modules.status.message.eSignaModuleStatusDialogMessage;
import com.valnomex.esigna.desktop.application.manager.modules.status.message.eSignaModuleStatusTrayMessage;

import java.net.URL;

/**
 * Interfaz para encapsular la notificación de cambio de estado de un módulo
 */
public interface eSignaModuleStatusNotifier {

	/**
	 * Modifica el estado y coloca el nuevo mensaje asociado al modulo
	 * 
	 * @param statusAction
	 * @param message
	 */
	public void updateStatus(String statusAction, eSignaModuleStatus message);

	/**
	 * Muestra un mensaje en la bandeja del sistema
	 * 
	 * @param message
	 */
	public void showTrayMessage(eSignaModuleStatusTrayMessage message);

	/**
	 * Muestra una ventana de diálogo con un mensaje asociado
	 * 
	 * @param message
	 */
	public void showMessageDialog(eSignaModuleStatusDialogMessage message);

	/**
	 * Muestra el panel principal con opciones o el asistente de configuración
	 */
	public void showMainOptionsPanel(String moduleIdentifier);

	/**
	 * Inicializa la barra de progreso asociada a un módulo. Si el módulo no
	 * soporta barras de progreso este comando solo inicializara un panel con
	 * parte de la barra de progreso.
	 * 
	 * @param maximunSteps
	 *            Número total de pasos
	 * @param progressTitle
	 *            Título de la barra de progreso
	 * @param message
	 *            Mensaje dentro de la barra de progreso
	 * @param uRL
	 *            Ruta al recurso icono
	 */
	public void onInitializeProgressBar(int maximunSteps, String progressTitle, String message, URL uRL);

	/**
	 * Método que actualiza el estado del proceso especificado y el mensaje de
	 * la barra de progreso asociado
	 * 
	 * @param message
	 */
	public boolean onUpdateProgressBarMessage(String message);

	/**
	 * Método que actualiza el proceso y el paso actual de la barra de progreso
	 * 
	 * @param currentStep
	 */
	public boolean onUpdateProgressBarStep(int currentStep);

	/**
	 * Método que finaliza la barra de progreso
	 */
	public void onFinalizeProgressBar();

	/**
	 * Método que indica si la barra de progreso ya ha sido inicializa o no
	 * 
	 * @return true si la barra de progreso está inicializada
	 */
	public boolean isInitializedProgressBar();

	/**
	 * Método que envia un comando a la aplicación
	 * 
	 * @param applicationCommand
	 * @param parameters
	 */
	public String sendApplicationCommand(int applicationCommand, Object... parameters);

}
