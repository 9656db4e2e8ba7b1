package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.update.VersionChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Clase que permite actualizar la aplicación.
 * 
 */
public final class AppUpdater implements Runnable {
	private EsignaLogger logger = EsignaLogger.getCallerLogger();
	private ResourceBundle bundle = null;
	private JFrame owner;
	private String path;
	private boolean silent;

	/**
	 * Constructor de la clase
	 * 
	 * @param owner
	 *            PluginHost que aloja al objeto
	 * @param path
	 *            Ruta al fichero de configuración
	 * @param silent
	 *            Indica si debe mostrar o no mensajes al usuario
	 */
	public AppUpdater(PluginHost owner, String path, boolean silent) {
		this.owner = (JFrame) owner;
		this.silent = silent;
		this.bundle = MessageBundles.getBundle("MessagesGUI");
		this.path = path;
	}

	/**
	 * Realiza la comprobación de si hay nuevas versiones del actual programa y
	 * si las hay, lo descarga a la máquina local
	 */
	public final void run() {
		try {
			String applicationId = System.getProperty("applicationId");
			String version = System.getProperty("version");

			File file;

			// Recuperamos el fichero con la información del usuario
			Properties propsFile;
			if (path == null) {
				path = System.getProperty("exepath");

				if (path == null)
					path = System.getProperty("user.dir");

				// Recuperamos el fichero esigna.properties (que contiene las
				// opciones activadas en la aplicación)
				path = FileUtils.joinPath(path, "conf");
				path = FileUtils.joinPath(path, "esigna.properties");
				file = new File(path);

				propsFile = new Properties();
				if (file.exists()) {
					try (FileInputStream fos = new FileInputStream(file)) {
						propsFile.load(fos);
					}
				}
			} else {
				file = new File(path);
				propsFile = new Properties();
				if (file.exists()) {
					try (FileInputStream fos = new FileInputStream(file)) {
						propsFile.load(fos);
					}
				}
			}

			// Mensaje de petición de descarga de actualización de la aplicación
			final JOptionPane panel = new JOptionPane();
			Object[] objects;
			int opcion;
			panel.setVisible(true);

			// Comprobamos si existen actualizaciones de la versión
			VersionChecker versionChecker = new VersionChecker(applicationId,
					version);

			if (VersionChecker.isLatestVersion()) { // si no hay actualizaciones
				logger.warn("No existen actualizaciones para la versi\u00f3n actual");
				if (silent) {
					// mensaje de no existencia de actualizaciones
					JOptionPane.showMessageDialog(owner,
							bundle.getString("downloadApli.NoAct"),
							bundle.getString("aviso"),
							JOptionPane.INFORMATION_MESSAGE);
				} else
					return;
			} else {// si hay actualizaciones para la versión
				// Casilla de verificación
				JCheckBox checkBox = new JCheckBox(
						bundle.getString("downloadApli.CheckBox"));
				String value = propsFile.getProperty("preg_update");
				boolean existe = Boolean.valueOf(value).booleanValue();
				if (existe)
					checkBox.setSelected(true);
				else
					checkBox.setSelected(false);
				objects = new Object[] { bundle.getString("downloadApli"),
						checkBox };

				// Mensaje de petición de descarga de actualización de la
				// aplicación
				opcion = JOptionPane.showConfirmDialog(owner, objects,
						bundle.getString("actualizacion"),
						JOptionPane.YES_NO_OPTION);
				// si el usuario confirma que quiere actualizar la aplicación
				if (opcion == JOptionPane.YES_OPTION) {
					if (checkBox.isSelected()) {
						savePreference(propsFile, true);
					} else
						savePreference(propsFile, false);
					// descargamos actualización
					downloadUpdate(versionChecker);
				} else { // si el usuario no quiere actualizar la versión
					if (!checkBox.isSelected())
						savePreference(propsFile, false);
					else
						savePreference(propsFile, true);
				}
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this.owner,
					bundle.getString("download.error"),
					bundle.getString("actualizacion"),
					JOptionPane.ERROR_MESSAGE);
			logger.error("Error al actualizar aplicaci\u00f3n", e);
		}
	}

	// Método que guarda las preferencias de usuario en el fichero preferencias
	private void savePreference(Properties propsFile, boolean value)
			throws IOException {
		propsFile.setProperty("preg_update", String.valueOf(value));
		File file = new File(path);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			propsFile.store(fos, "");
		}
	}

	/**
	 * Método que obtiene el fichero para descarga y lo descarga.
	 */
	private void downloadUpdate(VersionChecker versionChecker) {
		JOptionPane mensaje = new JOptionPane();
		try {
			String fichero = versionChecker.getNewVersion();
			if (!fichero.equals("")) {
				UpdateDownloader downloader = new UpdateDownloader(fichero,
						owner, null);
				String file = downloader.download();
				if (file != null && !file.equals("")) {
					JOptionPane.showMessageDialog(this.owner,
							this.bundle.getString("downloadok"),
							this.bundle.getString("actualizacion"),
							JOptionPane.INFORMATION_MESSAGE);
					Runtime.getRuntime().exec(new String[] { file });
					owner.dispose();

				}
			} else {
				this.logger
						.error("No se ha podido recuperar el archivo a descargar");
			}
		} catch (Exception e) {
			logger.error("Error al actualizar aplicaci\u00f3n", e);
			JOptionPane.showMessageDialog(this.owner,
					bundle.getString("download.error"),
					bundle.getString("actualizacion"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
}
