package com.valnomex.esigna.setup.config;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.gui.exceptions.SignatureException2;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.crypto.tsl.exception.TSLException;
import com.valnomex.esigna.crypto.tsl.manager.TSLManager;
import com.valnomex.esigna.crypto.tsl.status.TSLGenerationResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Holds the startup configuration: platform, per-user config directory under the user home, and
 * trust store status. All state is static. The "pname" system property must be set before this
 * class loads, because the field initializers call toLowerCase on it.
 */
public class InitConfig {

	/** Home de esigna */
	private static String appHomeDir = System.getProperty("user.home").concat(File.separator).concat(".esigna")
			.concat(File.separator).concat(System.getProperty("pname").toLowerCase());

	/** Directorio de configuración de la instancia de esigna actual */
	private static String confDir = appHomeDir.concat(File.separator).concat("conf");

	/** Directorio de resources de la instancia actual */
	private static String resourcesDir = System.getProperty("user.dir").concat(File.separator).concat("resources");

	/** Directorio de configuración del conjunto de instancias de esigna actual */
	private static String installConfDir = System.getProperty("user.dir").concat(File.separator).concat("conf");

	/** Directorio del visor dentro del home de esigna */
	private static String viewerDir = appHomeDir.concat(File.separator).concat("viewer");

	/** Fichero de configuración de esigna */
	private static String esignaPropertiesPath = confDir.concat(File.separator).concat("esigna.properties");

	/**
	 * Joined to the "trustconfigpath" value in updateTrustStore to locate the TSL configuration
	 * file.
	 */
	public static String tslConfigFileName = "tsl-config.xml";
	/** Clave con valor si es necesario verificar la crl */
	private static String verifyCrlKey = "verifyCRL";

	/** Indica si se comprueba la existencia de una instalación anterior en el home */
	public static boolean detectOldInstall = true;

	/**
	 * Stays null until initialize loads the bundle. The update dialog reads from it.
	 */
	private static ResourceBundle messages = null;

	/**
	 * Plataforma en la que se ejecuta la aplicación (linux|mac|windows)
	 */
	public static String platform;

	/**
	 * Set together with platform in initialize. It is false until then.
	 */
	private static boolean windows = false;

	/** Versión de la aplicación */
	private static String version = System.getProperty("version");

	/** Nombre de la empresa desarrolladora */
	@SuppressWarnings("unused")
	private static String company = System.getProperty("company");

	/**
	 * True only when every generated TSL was verified and the JKS was updated.
	 */
	private static boolean tslConfigured = false;


	//metodos de acceso-------------------------------------------------------------------------

	public static String getConfDir() {
		// Points to the home conf directory, or to installConfDir once initialize runs with
		// detectOldInstall false.
		return confDir;
	}

	public static String getInstallConfDir() {
		return installConfDir;
	}

	public static String getResourcesDir() {
		return resourcesDir;
	}

	//Fin metodos de acceso---------------------------------------------------------------------

	private static final EsignaLogger log = new EsignaLogger(InitConfig.class.getName());

	/**
	 * Order matters: load2 sets the language before the bundle is fetched. Every exception is
	 * printed and swallowed, so a failure at any step skips the rest and leaves tslConfigured
	 * false.
	 */
	public static void initialize(boolean isViewer, boolean hiddenConfDir) {

		try {
			// An os.name containing "mac" is treated as mac. Any other os.name that does not
			// contain "linux", including a missing one, is treated as windows.
			try {
				// Obtenemos la plataforma en la que se ejecuta la aplicacion
				if (System.getProperty("os.name") != null && System.getProperty("os.name").toLowerCase().indexOf("linux") != -1) {
					platform = "linux";
					windows = false;
				} else if (System.getProperty("os.name") != null && System.getProperty("os.name").toLowerCase().indexOf("mac") != -1) {
					platform = "mac";
					windows = false;
				} else {
					platform = "windows";
					windows = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Nombre de la aplicación
			AppInfo.appName = System.getProperty("marca");
			AppInfo.module = System.getProperty("pname");

			// Throws if the install properties file cannot be read. The outer catch then skips all
			// later steps, including the trust store.
			ConfigProperties.load2(installConfDir.concat(File.separator).concat("esigna.properties"));

			// Cargamos recursos
			messages = MessageBundles.getBundle("MessagesGUI");

			String installConfPath = "";
			String viewerPath = "";
			String appHomePath = "";

			// Obtenemos path completo
			installConfPath = installConfDir;
			viewerPath = viewerDir;
			appHomePath = appHomeDir;

			if (version != null) {
				version.endsWith("SNAPSHOT");
			}

			File installConfDirTest = new File(installConfPath);

			File viewerDirectory = new File(viewerPath);
			if (!viewerDirectory.exists()) {
				FileUtils.createDirectory(viewerPath);
			}

			if(detectOldInstall) {//detectamos si existe una instalación anterior en el home
				String pathTest = confDir;
				File oldinstall = new File(pathTest);
				// With no home conf directory, the whole app home is removed and a fresh copy of
				// the install conf is made.
				if (!oldinstall.exists()) {
					//Eliminamos el directorio .esigna del home
					File appHome = new File(appHomePath);
					if(appHome.exists()) FileUtils.deleteRecursively(appHome);
					//Cargamos ficheros del directorio de configuración del conjunto de instancias de esigna
					copyTree(installConfDirTest, oldinstall);
					if (!viewerDirectory.exists()) {
						FileUtils.createDirectory(viewerPath);
					}
				} else {
					// Equal modification times count as a newer install, so the user is also
					// prompted in that case.
					Date appDate = new Date(oldinstall.lastModified());
					//Comprobamos si el directorio de configuración de la instalación es más reciente
					File installConfDirFile = new File(installConfDir);
					Date updateDate = new Date(installConfDirFile.lastModified());

					if (updateDate.compareTo(appDate) >= 0) { //Solictamos confirmación al usuario
						if(windows) {
							UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
						}
						int confirmed = JOptionPane.showConfirmDialog(null,
								messages.getString("initconfig.oldinstalldetection"),
								messages.getString("initconfig.title").concat(" ").concat(AppInfo.appName).concat(" ").concat(AppInfo.module),
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.INFORMATION_MESSAGE);
						// YES_OPTION has the same value as OK_OPTION, so this branch is the OK
						// button. Cancel or closing the dialog goes to the else branch and
						// replaces the home conf.
						if (confirmed == JOptionPane.YES_OPTION) { //Si es confirmado, nos preparamos para la siguiente actualización
							// Touching confDir makes its time later than the install conf's, so
							// the prompt does not repeat until the install conf changes again.
							oldinstall.setLastModified(new Date().getTime());
							//Habilitamos comprobación de crl
							FileOutputStream epos = null;
							FileInputStream epis = null;
							try{
								// Rewrites the home esigna.properties with verifyCRL=true.
								// Properties.store drops the original comments and ordering.
								// Errors are only printed.
								epis = new FileInputStream(esignaPropertiesPath);
								Properties epProperties = new Properties();
								epProperties.load(epis);

								epProperties.put(verifyCrlKey, "true");

								epos = new FileOutputStream(esignaPropertiesPath);
								epProperties.store(epos, "Configured");

								epis.close();
								epos.close();
							}catch(Exception e) {
								e.printStackTrace();
							} finally {
								try { if (epis != null) epis.close(); } catch (IOException e) { e.printStackTrace(); }
								try { if (epos != null) epos.close(); } catch (IOException e) { e.printStackTrace(); }
							}

						} else {
							//Eliminamos el directorio .esigna del home
							FileUtils.deleteRecursively(oldinstall);

							//Cargamos ficheros del directorio de configuración del conjunto de instancias de esigna
							copyTree(installConfDirTest, oldinstall);
						}
					}
				}
			}else {
				// esignaPropertiesPath was derived from confDir at class load, so it must be
				// rebuilt here too.
				confDir = installConfDir;
				esignaPropertiesPath = confDir.concat(File.separator).concat("esigna.properties");
			}
			// Runs on every path. A SignatureException2 reaches the outer catch and leaves
			// tslConfigured false.
			tslConfigured = updateTrustStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Realiza el copiado de directorio
	 *
	 * @param src
	 * @param dest
	 * @throws IOException
	 */
	public static void copyTree(File src, File dest)
			throws IOException {
		FileInputStream fis;
		FileOutputStream fos;
		// Recursive copy: existing target files are overwritten and extra ones are kept. A missing
		// src copies nothing. For example, src/a/b.txt becomes dest/a/b.txt.
		if (src.isDirectory()) {
			if(!dest.exists()) {
				dest.mkdirs();
			}
			String list[] = src.list();
			for (int i = 0; i < list.length; i++) {
				File dest1 = new File(dest, list[i]);
				File src1 = new File(src, list[i]);
				copyTree(src1, dest1);
			}
		} else {
			if (src.exists()) {
				fis = new FileInputStream(src);
				try {
					fos = new FileOutputStream(dest);
					try {
						byte[] buffer = new byte[1024];
						int length;
						//copy the file content in bytes
						while ((length = fis.read(buffer)) > 0) {
							fos.write(buffer, 0, length);
						}
					} finally {
						fos.close();
					}
				} finally {
					fis.close();
				}
			}
		}
	}

	/**
	 * Devuelve si la plataforma donde se ejecuta es windows
	 *
	 * @return true si la plataforma es windows
	 */
	public static boolean isWindows() {
		return windows;
	}

	/**
	 * Acts only when trustmechanism is exactly "tsl". Relative paths resolve against user.dir,
	 * e.g. "conf/tsl" becomes user.dir/conf/tsl/tsl-config.xml. A missing trustconfigpath only
	 * logs and returns false. A missing jkstslpath throws.
	 */
	private static boolean updateTrustStore() throws SignatureException2 {
		TSLManager manager = null;
		boolean certificatesConfigured = false;
		try {
			String trustMechanism = PropertiesManager.lookupProperty("trust-config", "trustmechanism", null, false);
			if ((trustMechanism != null) && (trustMechanism.equals("tsl")) ) {
				String tslConfPath = PropertiesManager.lookupProperty("trust-config", "trustconfigpath", null, false);
				String jkstslpath = PropertiesManager.lookupProperty("trust-config", "jkstslpath", null, false);
				String userDir = System.getProperty("user.dir");
				if (tslConfPath != null) {
					String tslConfigFile = tslConfPath + File.separator + tslConfigFileName;
					File f = new File(tslConfigFile);
					if (!f.isAbsolute()) {
						tslConfigFile = userDir + File.separator + tslConfigFile;
						f = new File(tslConfigFile);
					}
					if (jkstslpath != null) {
						File g = new File(jkstslpath);
						if (!g.isAbsolute()) {
							jkstslpath = (userDir + File.separator + jkstslpath);
							g = new File(jkstslpath);
						}
						manager = new TSLManager(f.getAbsolutePath(), g.getAbsolutePath());
						List<TSLGenerationResult> results = manager.generateTSLs();

						boolean verified = true;
						// Stops at the first unverified result. An empty result list counts as
						// verified.
						for (int res_index = 0 ; res_index < results.size() && verified; res_index ++) {
							if (results.get(res_index).getMessageCode() == TSLGenerationResult.TSL_GENERATION_ERROR_VERIFICATION_CODE) {
								verified = false;
							}
						}

						if (verified) {
							manager.updateJKSFromTSLConfig();
							certificatesConfigured = true;
						} else {
							log.error(SignatureException2.TRUST_LIST_ERROR);
						}
					} else {
						// Caught by the generic catch below and wrapped again as the cause of a
						// new SignatureException2.
						throw new SignatureException2(SignatureException2.TRUST_LIST_GENERAL_ERROR);
					}
				} else {
					log.error(SignatureException2.TRUST_LIST_GENERAL_ERROR);
				}
			}
		} catch (TSLException e) {
			throw new SignatureException2(SignatureException2.TRUST_LIST_GENERAL_ERROR, e);
		} catch (Exception e) {
			throw new SignatureException2(SignatureException2.TRUST_LIST_GENERAL_ERROR, e);
		}
		return certificatesConfigured;
	}

	public static boolean isTslConfigured() {
		return tslConfigured;
	}
}
