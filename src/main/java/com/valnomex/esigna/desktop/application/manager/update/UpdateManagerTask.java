/*
 * Checks through UpdateInt whether a newer version exists and, if so, asks the user whether to
 * install it. The state of the dialog's checkbox is saved into a properties file whichever button
 * is pressed. If the user accepts, the installer is downloaded, launched, and the JVM exits. run
 * lets only one update proceed at a time by test-and-set on a class-wide static flag; a concurrent
 * call shows a warning instead. The properties path is resolved lazily when none is given, and the
 * inicio flag decides whether the "no updates" dialog appears.
 */
package com.valnomex.esigna.desktop.application.manager.update;

import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.api.Task;
import com.valnomex.esigna.desktop.application.manager.download.DownloadFileManager;
import com.valnomex.esigna.desktop.application.manager.download.DownloadFileManagerUINotifierNoSplash;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.swing.common.MessageDialogUtils;
import com.valnomex.esigna.update.UpdateInt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JCheckBox;

public class UpdateManagerTask extends Task {

	private LogToolbox log = LogToolbox.createLogInstance(UpdateManagerTask.class.getName());
	private String propertiesPath;
	/**
	 * When true, the "already up to date" case also shows an info dialog; the three-argument
	 * constructor sets it to true.
	 */
	private boolean inicio;
	private UpdateInt update;
	/**
	 * Shared by every instance and read and written only under the class lock in run.
	 */
	public static boolean runningInstance = false;

	public UpdateManagerTask(Controller controller, String propertiesPath, UpdateInt update) {
		super(controller);
		this.propertiesPath = propertiesPath;
		this.inicio = true;
		this.update = update;
	}

	public UpdateManagerTask(Controller controller, String propertiesPath, boolean inicio, UpdateInt update) {
		super(controller);
		this.propertiesPath = propertiesPath;
		this.inicio = inicio;
		this.update = update;
	}

	@Override
	public void run() {
		try {
			boolean iniciar;
			// Read and set happen under one lock, so two threads cannot both see false and start
			// two updates.
			synchronized (UpdateManagerTask.class) {
				iniciar = !UpdateManagerTask.runningInstance;
				if (iniciar) {
					UpdateManagerTask.runningInstance = true;
				}
			}
			if (iniciar) {
				this.getNewVersion();
				// getNewVersion catches its own exceptions, so a failure there still reaches this
				// reset; when an installer is launched, the process exits before getting here.
				synchronized (UpdateManagerTask.class) {
					UpdateManagerTask.runningInstance = false;
				}
			} else {
				MessageDialogUtils.showWarningMessageDialog(i18Messages.getString("actualizacion"),
						"/images/update24.png", i18Messages.getString("desktop.updatetask.downloading.info.message"),
						this.controller);
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al realizar la actualizacion ", ex);
		}

	}

	private void getNewVersion() {

		try {

			Properties confProperties = null;
			// With no path given, the path is built from the exepath system property, or else
			// user.dir, with conf and esigna.properties appended. It is stored back in the field
			// so that guardarPropiedadActualizar later writes to the same file.
			if (this.propertiesPath == null) {
				propertiesPath = System.getProperty("exepath");
				if (propertiesPath == null) {
					propertiesPath = System.getProperty("user.dir");
				}
				propertiesPath = FileToolbox.concatPath(propertiesPath, "conf");
				propertiesPath = FileToolbox.concatPath(propertiesPath, "esigna.properties");

				File f = new File(propertiesPath);
				confProperties = new Properties();

				// A missing file leaves the properties empty, so preg_update is then absent.
				if (f.exists()) {
					FileInputStream fich_conf = new FileInputStream(f);
					try {
						confProperties.load(fich_conf);
					} finally {
						fich_conf.close();
					}
				}

			} else {
				File f = new File(propertiesPath);
				confProperties = new Properties();
				if (f.exists()) {
					FileInputStream fich_conf = new FileInputStream(f);
					try {
						confProperties.load(fich_conf);
					} finally {
						fich_conf.close();
					}
				}
			}

			if (update.isLatestVersion()) {
				log.warn("No existen actualizaciones para la version actual");

				if (inicio) {
					MessageDialogUtils.showInfoMessageDialog(i18Messages.getString("actualizacion"),
							"/imagenes/update24.png", i18Messages.getString("downloadApli.NoAct"), controller);
				}

			} else {
				JCheckBox nuncamas = new JCheckBox(i18Messages.getString("downloadApli.CheckBox"));
				// Boolean.valueOf yields true only for the text "true" in any case; an absent or
				// other value leaves the box unchecked.
				if (Boolean.valueOf(confProperties.getProperty("preg_update"))) {
					nuncamas.setSelected(true);
				} else {
					nuncamas.setSelected(false);
				}

				int resDialog = MessageDialogUtils.showQuestionMessageDialog(i18Messages.getString("actualizacion"),
						"/imagenes/update24.png", i18Messages.getString("downloadApli"), nuncamas, controller);
				// The checkbox state is saved on both branches; only OK goes on to download and
				// install.
				if (resDialog == MessageDialogUtils.RESP_OK) {
					if (nuncamas.isSelected()) {
						guardarPropiedadActualizar(confProperties, true);
					} else {
						guardarPropiedadActualizar(confProperties, false);
					}
					this.actualiza();

				} else {
					if (nuncamas.isSelected()) {
						guardarPropiedadActualizar(confProperties, true);
					} else {
						guardarPropiedadActualizar(confProperties, false);
					}
				}

			}
		} catch (Exception e) {
			// Any exception from loading, the version check, the dialogs or the save ends here
			// with an error dialog and a log entry.
			MessageDialogUtils.showErrorMessageDialog(i18Messages.getString("actualizacion"), "/imagenes/update24.png",
					i18Messages.getString("download.error"), controller);
			log.error("Error al actualizar aplicacion", e);
		}

	}

	/**
	 * Writes every loaded property back, plus the new preg_update value. FileOutputStream creates
	 * or truncates the file, and throws FileNotFoundException if the conf directory does not
	 * exist.
	 */
	private void guardarPropiedadActualizar(Properties confProperties, boolean actualizacion)
			throws FileNotFoundException, IOException {
		confProperties.setProperty("preg_update", String.valueOf(actualizacion));

		File f = new File(propertiesPath);
		FileOutputStream fich_conf = new FileOutputStream(f);
		try {
			confProperties.store(fich_conf, "");
		} finally {
			fich_conf.close();
		}
	}

	private void actualiza() {

		try {
			String newVersion = update.getNewVersion();
			// An empty location is logged as an error and nothing is downloaded.
			if (!newVersion.equals("")) {
				DownloadFileManagerUINotifierNoSplash notifier = new DownloadFileManagerUINotifierNoSplash(
						this.controller, this.i18Messages.getString("desktop.updatetask.download.title"),
						this.i18Messages.getString("desktop.updatetask.download.message"), "/images/install48.png");

				DownloadFileManager fileToDownload = new DownloadFileManager(newVersion, notifier);
				String dirNewFile = fileToDownload.downloadFile();

				// A null or empty local path means no file was saved, so no dialog is shown and
				// the application keeps running.
				if ((dirNewFile != null) && !dirNewFile.equals("")) {

					MessageDialogUtils.showAcceptMessageDialog(i18Messages.getString("actualizacion"),
							"/imagenes/update24.png", i18Messages.getString("downloadok"), controller);

					// Launch the downloaded installer and close this application
					Runtime.getRuntime().exec(dirNewFile);
					// Pauses 50 ms after starting the installer, then exits with status 0, which
					// ends every thread without returning to run.
					Thread.sleep(50);
					Runtime.getRuntime().exit(0);

				}

			} else {
				log.error("No se ha podido recuperar el archivo a descargar");
			}

		} catch (Exception e) {
			log.errorWithTrace("Error durante la actualizacion", e);
			MessageDialogUtils.showErrorMessageDialog(i18Messages.getString("actualizacion"), "/imagenes/update24.png",
					i18Messages.getString("download.error"), controller);
		}

	}

}
