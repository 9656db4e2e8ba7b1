package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.gui.exceptions.UserCancelException;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.util.FileToolbox;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.ProgressMonitor;

/**
 * Descarga un fichero remoto al directorio temporal.
 */
public class DownloadFile {

	/**
	 * @param urlFile
	 *            URL del fichero a descargar.
	 * @throws IOException
	 *             si la URL no es valida o no se puede abrir la conexion.
	 */
	public DownloadFile(String urlFile) throws IOException {
		fileToDownload = urlFile;
		url = new URL(fileToDownload);
		uc = url.openConnection();

		outputFile = FileToolbox.getTempDirectory();
		outputFile = outputFile + urlFile.substring(urlFile.lastIndexOf("/") + 1);
	}

	/**
	 * @param urlFile
	 *            URL del fichero a descargar.
	 * @param cnt
	 *            ventana padre.
	 * @throws IOException
	 *             si la URL no es valida o no se puede abrir la conexion.
	 */
	public DownloadFile(String urlFile, eSignaFrame cnt) throws IOException {
		fileToDownload = urlFile;
		url = new URL(fileToDownload);
		uc = url.openConnection();

		outputFile = FileToolbox.getTempDirectory();
		outputFile = outputFile + urlFile.substring(urlFile.lastIndexOf("/") + 1);
		
		esignaParent = (JFrame) cnt;
	}

	/**
	 * @param urlFile
	 *            URL del fichero a descargar.
	 * @param cnt
	 *            ventana padre.
	 * @param splash
	 *            dialogo de espera a mostrar durante la descarga.
	 * @throws IOException
	 *             si la URL no es valida o no se puede abrir la conexion.
	 */
	public DownloadFile(String urlFile, JFrame cnt, JDialog splash) throws IOException {
		fileToDownload = urlFile;
		esignaParent = cnt;
		this.splash = splash;
		url = new URL(fileToDownload);
		uc = url.openConnection();

		outputFile = FileToolbox.getTempDirectory();
		outputFile = outputFile + urlFile.substring(urlFile.lastIndexOf("/") + 1);
	}

	/**
	 * Descarga el fichero.
	 * 
	 * @return el nombre con el path del fichero que se ha descargado.
	 * @throws IOException
	 *             excepcion si ocurre algun error al descargar el fichero.
	 */
	public String downloadFile() throws IOException {
		int total = 0;
		FileOutputStream f = null;
		int buffer = 1024;
		int leidos = 1;
	
		Component parent = null;
		ProgressMonitor pm = null;
		BufferedInputStream bin = null;
		byte[] fileArr;

		try {
			if (splash == null) {
				splash = new Splash(esignaParent, eSignaConst.MARCA.concat(" ").concat(eSignaConst.PNAME),"Espere por favor...");
				GUIUtil.centerDialog(splash);
				if (esignaParent != null) {
					parent = esignaParent.getContentPane();
					splash.setLocation(parent.getWidth() / 2, parent.getHeight() / 2);
				}
			} else {
				parent = splash.getParent();
				GUIUtil.centerDialog(splash);
				splash.setLocation(parent.getWidth() / 2, parent.getHeight() / 2);
			}
			splash.setVisible(true);

			int tamfichero = uc.getContentLength();
			pm = new ProgressMonitor(parent,"Descargando actualizaci\u00f3n ...", "", 0, tamfichero);
			pm.setProgress(leidos);

			bin = new BufferedInputStream(url.openStream());
			fileArr = new byte[buffer];

			f = new FileOutputStream(outputFile);
			while (leidos > 0) {
				leidos = bin.read(fileArr);
				if (leidos > 0) {
					total = total + leidos;
					if (pm.isCanceled()) {
						throw new UserCancelException();
					}
					splash.setVisible(false);
					pm.setProgress(total);
					f.write(fileArr, 0, leidos);
					f.flush();
				}
			}

			if (f != null) {
				f.close();
			}

			if (bin != null) {
				bin.close();
			}
		} catch (UserCancelException e) {
			f.close();
			new File(outputFile).delete();
			outputFile = "";
		} catch (Exception e) {
			if (f != null) {
				f.close();
				new File(outputFile).delete();
			}
			throw new IOException("Error descargando el fichero", e);
		} finally {
			if (splash != null) {
				splash.setVisible(false);
			}
			if (pm != null) {
				pm.setProgress(pm.getMaximum());
			}
			try {
				if (f != null) {
					f.close();
				}
				if (bin != null) {
					bin.close();
				}
			} catch (IOException ignored) {
			}
			f = null;
			fileArr = null;
			bin = null;
		}

		return outputFile;
	}

	/**
	 * URL de la clase.
	 */
	private final URL url;

	/**
	 * Archivo a descargar.
	 */
	private String fileToDownload;

	/**
	 * Nombre del archivo de salida.
	 */
	private String outputFile;

	/**
	 * Conexion con la URL del fichero.
	 */
	private final URLConnection uc;

	private JFrame esignaParent;

	private JDialog splash;

}
