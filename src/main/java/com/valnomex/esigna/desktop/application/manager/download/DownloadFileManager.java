/*
 * Downloads one URL, or a list of URL and destination pairs, to local files and reports each stage
 * to a notifier, falling back to LogFileManagerNotifier when none is given. Every public path
 * funnels into downloadFileImpl, which connects, streams the body in 1024-byte chunks and lets the
 * notifier cancel after each chunk. Per file the notifier hears, as far as the download gets,
 * beforeRemoteConnection, setIndividualNumTask, afterRemoteConnection and progress updates, then
 * onSuccess, onCancel or onFailure. run() performs the constructor's download on this thread.
 */
package com.valnomex.esigna.desktop.application.manager.download;

import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.exceptions.UserCancelException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DownloadFileManager extends Thread
{
	private URL url;

	private String outputFile;

	private DownloadFileManagerNotifier notifier;

	private static final LogToolbox log = LogToolbox.createLogInstance(DownloadFileManager.class.getName());

	public DownloadFileManager(String urlFile, DownloadFileManagerNotifier notifier) throws IOException
	{
		this.url = new URL(urlFile);

		//le anadimos el directorio
		this.outputFile = FileToolbox.getTempDirectory() + File.separator;
		// nombre del fichero a descargar
		this.outputFile += urlFile.substring(urlFile.lastIndexOf("/") + 1);

		if(notifier != null)
		{
			this.notifier = notifier;
		}
		else
		{
			this.notifier = new LogFileManagerNotifier();
		}

	}

	public DownloadFileManager(URL urlFile, String destinationPath, DownloadFileManagerNotifier notifier)
			throws IOException
	{
		this.url = urlFile;

		this.outputFile = destinationPath;

		if(notifier != null)
		{
			this.notifier = notifier;
		}
		else
		{
			this.notifier = new LogFileManagerNotifier();
		}
	}

	/**
	 * Leaves url and outputFile unset, so only downloadFile(URL, String) and downloadFileList,
	 * which take their own targets, have anything to fetch.
	 */
	public DownloadFileManager(DownloadFileManagerNotifier notifier) throws IOException
	{

		if(notifier != null)
		{
			this.notifier = notifier;
		}
		else
		{
			this.notifier = new LogFileManagerNotifier();
		}
	}

	/**
	 * Errors are logged, not rethrown. onFinalizeDownloadProgress is called here because
	 * downloadFile(URL, String) never calls it.
	 */
	@Override
	public void run()
	{
		try
		{
			downloadFile(this.url, this.outputFile);
		}
		catch(Exception ex)
		{
			log.errorWithTrace("Error en la descarga del fichero", ex);
		}
		finally
		{
			notifier.onFinalizeDownloadProgress();
		}
	}

	/**
	 * Synchronous download that returns the saved path, "" when the user cancels, or null when it
	 * fails, because every exception is logged and swallowed.
	 */
	public String downloadFile() throws IOException
	{
		String resp = null;
		try
		{
			notifier.onInitializeDownloadProgress(0);
			resp = downloadFileImpl(this.url, this.outputFile);
		}
		catch(Exception ex)
		{
			log.errorWithTrace("Error en la descarga de ficheros", ex);
		}
		finally
		{
			notifier.onFinalizeDownloadProgress();
		}
		return resp;
	}

	public void downloadFile(URL url, String destination) throws IOException
	{
		try
		{
			//si la URL es nula, no hacemos nada
			if(url != null)
			{
				notifier.onInitializeDownloadProgress(0);
				downloadFileImpl(url, destination);
			}
		}
		catch(Exception ex)
		{
			log.errorWithTrace("Error en la descarga de ficheros", ex);
		}
	}

	/**
	 * Lists are paired by index; if either is null or the sizes differ, nothing happens. A
	 * cancelled file returns "" without an exception, so the loop goes on to the next pair. Any
	 * failure is wrapped in an IOException, which is thrown before onFinalizeDownloadProgress is
	 * reached.
	 */
	public void downloadFileList(List<URL> fileList, List<String> destinationList) throws IOException
	{
		try
		{
			if((fileList != null) && (destinationList != null) && (fileList.size() == destinationList.size()))
			{
				notifier.onInitializeDownloadProgress(1);
				notifier.setOverallNumTask(fileList.size());

				for(int i = 0; i < fileList.size(); i++)
				{
					downloadFileImpl(fileList.get(i), destinationList.get(i));
					notifier.onUpdateOverallDownloadProgress(i + 1);
				}

				notifier.onFinalizeDownloadProgress();
			}
		}
		catch(Exception ex)
		{
			log.errorWithTrace("Error al descargar lista de ficheros", ex);
			throw new IOException(ex);
		}
	}

	private String downloadFileImpl(URL url, String outputFile) throws IOException
	{

		BufferedInputStream bin = null;
		int total = 0;
		FileOutputStream f = null;
		int buffer = 1024;
		int read = 1;

		byte[] fileArr;

		try
		{

			this.notifier.beforeRemoteConnection();
			URLConnection uc = url.openConnection();
			int fileSize = uc.getContentLength();
			this.notifier.setIndividualNumTask(fileSize);

			//Cargamos el fichero que se desea descargar
			bin = new BufferedInputStream(uc.getInputStream());

			{
				this.notifier.afterRemoteConnection();

				fileArr = new byte[buffer];

				//Comprobamos si existe el directorio padre
				File destinationFile = new File(outputFile);
				File parentDir = destinationFile.getParentFile();
				if(parentDir != null && !parentDir.exists())
				{
					parentDir.mkdirs();
				}

				//Escribimos en el directorio especificado, con el nombre especificado
				f = new FileOutputStream(outputFile);
				Thread.sleep(100);

				while(read > 0)
				{
					read = bin.read(fileArr);
					if(read > 0)
					{
						total += read;
						// Progress is cumulative: for a 2500-byte body read in full chunks, the
						// notifier sees 1024, 2048 and then 2500. A false return aborts before
						// this chunk is written and leaves a partial file on disk.
						if(!this.notifier.onUpdateIndividualDownloadProgress(total))
							throw new UserCancelException();
						f.write(fileArr, 0, read);
						f.flush();
					}
				}

				this.notifier.onSuccess();
			}
		}
		catch(UserCancelException e)
		{
			log.info("El usuario cancela la descarga de la actualizacion");
			this.notifier.onCancel();
			// como se ha cancelado se devuelve una ruta vacia
			outputFile = "";
		}
		catch(Exception e)
		{
			// Covers connection, I/O and interrupted-sleep errors alike; the notifier hears of the
			// failure before the caller gets the IOException.
			this.notifier.onFailure();
			throw new IOException("Error descargando el fichero", e);
		}
		finally
		{
			if(f != null)
				f.close();
			f = null;
			if(bin != null)
				bin.close();
			bin = null;
			fileArr = null;
		}

		return outputFile;
	}
}
