package com.valnomex.esigna.desktop.application.manager.download;

/*
 * Interface para gestionar la notificacion
 * del progreso durante la descarga de un fichero
 *
 */
public interface DownloadFileManagerNotifier
{

	/**
	 * metodo para notificar que se va a realizar la conexion remota
	 * para obtener el recurso
	 */
	public void beforeRemoteConnection();

	/**
	 * Metodo para notificar que ha concluido la conexion con el
	 * recurso remoto.
	 */
	public void afterRemoteConnection();

	/*
	 * Metodo para informar al progreso de descarga
	 * que se inicia la descarga
	 */
	public void onInitializeDownloadProgress(int totalSize);

	/*
	 * Metodo para informar al progreso de descarga
	 * de los bytes descargados; si devuelve false se cancela la descarga
	 */
	public boolean onUpdateIndividualDownloadProgress(int downloadedBytes);

	/*
	 * Metodo para informar al progreso de descarga total
	 * del numero de ficheros descargados
	 */
	public boolean onUpdateOverallDownloadProgress(int downloadedFiles);

	/*
	 * Metodo para informa al progreso de descarga
	 * que este ha finalizado.
	 */
	public void onFinalizeDownloadProgress();

	/**
	 * El proceso de descarga ha fallado
	 */
	public void onFailure();

	/**
	 * El usuario cancela la descarga
	 */
	public void onCancel();

	/**
	 * La descarga ha finalizado con exito
	 */
	public void onSuccess();

	/**
	 * Numero de tareas que se van a asociar a la barra de
	 * carga individual
	 * 
	 * @param numTasks
	 */
	public void setIndividualNumTask(int numTasks);

	/**
	 * Numero de tareas que se van a asociar a la barra de
	 * carga general
	 * 
	 * @param numTasks
	 */
	public void setOverallNumTask(int numTasks);

}
