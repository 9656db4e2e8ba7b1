package com.valnomex.esigna.desktop.application.manager.modules.status;

/**
 * Interfaz del notificador de procesos
 */
public class ProcessNotifierCommands {

	/**
	 * Modifica el estado y coloca el nuevo mensaje asociado al proceso
	 */
	public static final int UPDATE_STATUS_PROCESS_COMMAND = 1;

	/**
	 * Muestra un mensaje en la bandeja del sistema
	 */
	public static final int SHOW_TRAY_MESSAGE_PROCESS_COMMAND = 2;

	/**
	 * Muestra una ventana de diálogo con un mensaje asociado
	 */
	public static final int SHOW_MESSAGE_DIALOG_PROCESS_COMMAND = 3;

	/**
	 * Muestra el panel principal con opciones o el asistente de configuración
	 */
	public static final int SHOW_MAIN_OPTIONS_PANEL_PROCESS_COMMAND = 4;

	/**
	 * Inicializa la barra de progreso asociada al proceso. Si el proceso no
	 * soporta barras de progreso este comando solo inicializara un panel con
	 * parte de la barra de progreso.
	 * 
	 * Los parametros del comando son:
	 * 
	 * <ul>
	 * <li>int numero de pasos o número total que se realizan</li>
	 * <li>String titulo de la barra de progreso</li>
	 * <li>String mensaje dentro de la barra de progreso</li>
	 * <li>URL ruta al recurso icono</li>
	 * </ul>
	 */
	public static final int INITIALIZE_PROGRESSBAR_COMMAND = 5;

	/**
	 * Comando que actualiza el estado del proceso especificado y el mensaje de
	 * la barra de progreso asociado
	 * 
	 * Los parametros del comando son:
	 * 
	 * <ul>
	 * <li>String nuevo mensajes de la barra de progreso</li>
	 * </ul>
	 */
	public static final int UPDATE_PROGRESSBAR_MESSAGE_COMMAND = 6;

	/**
	 * Comando que actualiza el proceso y el paso actual de la barra de progreso
	 * 
	 * Los parametros del comando son:
	 * 
	 * <ul>
	 * <li>int Nuevo paso de la barra de progreso</li>
	 * </ul>
	 */
	public static final int UPDATE_PROGRESSBAR_STEP = 7;

	/**
	 * Comando que finaliza la barra de progreso
	 */
	public static final int FINALIZE_PROGRESSBAR = 8;

	/**
	 * Comando que indica si la barra de progreso ya ha sido inicializa o no
	 */
	public static final int IS_INITIALIZED_PROGRESSBAR = 9;

	/**
	 * Comando que envia un comando a la aplicación
	 * 
	 * Los parametros del comando son:
	 * 
	 * <ul>
	 * <li>integer : Código del comando a enviar a la aplicación</li>
	 * <li>Object: Objetos relacionados con el comando</li>
	 * </ul>
	 */
	public static final int SEND_APPLICATION_COMMAND = 10;

}
