/*
 * Default notifier that writes every download event to the debug log; both progress callbacks
 * return true, so a download driven by it never cancels.
 */
package com.valnomex.esigna.desktop.application.manager.download;

import com.valnomex.esigna.api.util.LogToolbox;

public class LogFileManagerNotifier implements DownloadFileManagerNotifier
{
	private static final LogToolbox log = LogToolbox.createLogInstance(LogFileManagerNotifier.class.getName());

	public LogFileManagerNotifier()
	{

	}

	@Override
	public void beforeRemoteConnection()
	{
		log.debug("Antes de realizar la conexion remota");
	}

	@Override
	public void afterRemoteConnection()
	{
		log.debug("Tras la conexion con el recurso remoto");
	}

	/**
	 * DownloadFileManager passes 0 here for single downloads and 1 for lists, not a byte size.
	 */
	@Override
	public void onInitializeDownloadProgress(int totalSize)
	{
		log.debug("Inicializamos el progreso de descarga del fichero de tamano : " + totalSize);
	}

	/**
	 * Returning false would make DownloadFileManager throw UserCancelException and stop; true lets
	 * each chunk be written.
	 */
	@Override
	public boolean onUpdateIndividualDownloadProgress(int size)
	{
		log.debug("actualizamos el progreso de descarga : " + size);
		return true;
	}

	/**
	 * DownloadFileManager ignores this return value, so it cannot stop a list download.
	 */
	@Override
	public boolean onUpdateOverallDownloadProgress(int size)
	{
		log.debug("actualizamos el progreso de descarga total : " + size);
		return true;
	}

	@Override
	public void onFinalizeDownloadProgress()
	{
		log.debug("Finalizamos el progreso de descarga.");

	}

	@Override
	public void onFailure()
	{

		log.debug("La descarga ha fallado");
	}

	@Override
	public void onSuccess()
	{

		log.debug("La descarga ha finalizado con exito");
	}

	@Override
	public void onCancel()
	{

		log.debug("El usuario ha cancelado la descarga");
	}

	@Override
	public void setIndividualNumTask(int numTasks)
	{
		log.debug("Numero de tareas de progreso individual : " + numTasks);
	}

	@Override
	public void setOverallNumTask(int numTasks)
	{
		log.debug("Numero de tareas de progreso total : " + numTasks);
	}

}
