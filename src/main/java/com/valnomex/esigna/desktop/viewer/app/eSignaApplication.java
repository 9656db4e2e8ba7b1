/*
 * Builds and runs the application's main Swing window, doing all start-up inside the constructor
 * in a fixed order. It redirects stderr, registers crypto providers, reads branding from system
 * properties and loads configuration in multi-user or portable mode. It then checks the license,
 * loads menu plugins, installs a default SSL context and sizes the window, and exits the process
 * on any uncaught failure. Menus are MenuSection classes created by name, sorted by map key and
 * attached to this frame, which serves them through the PluginHost methods. main picks the start
 * file out of the arguments, builds the frame on the event thread, then hands the file to the
 * first menu.
 */
package com.valnomex.esigna.desktop.viewer.app;

import com.valnomex.esigna.api.config.SConfigProperties;
import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.AppUpdater;
import com.valnomex.esigna.api.gui.logging.StderrRedirector;
import com.valnomex.esigna.api.gui.plugin.MenuSection;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.gui.components.LicenseActivationDialog;
import com.valnomex.esigna.api.gui.components.browser.DocumentViewer;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.TraceLog;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.setup.config.ConfigProperties;
import com.valnomex.esigna.setup.config.InitConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * Aplicaci&oacute;n Principal de la aplicaci&oacute;n eSigna Desktop
 * 
 * 
 */
public class eSignaApplication extends JFrame implements PluginHost {

	private static EsignaLogger logger = EsignaLogger.getLogger(eSignaApplication.class.getName()); // logger

	/** Ancho pantalla. */
	private static int screenWidth;

	/** Alto pantalla. */
	private static int screenHeight;

	/** Fichero a abrir al inicio. */
	public static String startFile = ""; //$NON-NLS-1$

	/** Bundle de mensajes. */
	private static ResourceBundle messages = null;

	/** Define la licencia de los plugins. */
	private boolean licensed;

	/** Panel norte. */
	private JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

	/** Menu actual. */
	private MenuSection currentMenu;

	/** Panel actual. */
	private JPanel contentPanel;

	/** Tama&ntilde;o original de la ventana. */
	private Dimension savedSize;

	/** Referencia al objeto del primer menu. */
	private static MenuSection firstMenu;

	/** Barra de menus. */
	private JMenuBar menuBar;

	/**
	 * Contructor de la clase eSignaApplication.
	 */
	public eSignaApplication() {

		// The anonymous listener below needs the frame itself, because inside it `this` would be
		// the adapter.
		final eSignaApplication app = this;

		// Any Throwable from the steps below reaches the final catch, which logs it, shows a
		// dialog only if messages was already loaded, and exits with status 0.
		try {
			StderrRedirector.redirectStderr();

			CryptoUtils.registerProviders();
			// Trace log de depuraci&oacute;n
			TraceLog.start(new File(System.getProperty("java.io.tmpdir"), "chrono.txt").getPath()); //$NON-NLS-1$ 
			TraceLog.enter(this);

			// The "marca" property overrides appName only when it is non-empty; the next check
			// then falls back to "eSigna" when appName is still null or empty.
			if ((System.getProperty("marca") != null && !System.getProperty("marca").equals(""))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				AppInfo.appName = System.getProperty("marca");
			}
			if (AppInfo.appName == null || AppInfo.appName.equals("")) { //$NON-NLS-1$
				AppInfo.appName = "eSigna"; //$NON-NLS-1$
			}

			// The "pname" property overrides module only when non-empty; otherwise module keeps
			// whatever value AppInfo already holds.
			if ((System.getProperty("pname") != null && !System.getProperty("pname").equals(""))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				AppInfo.module = System.getProperty("pname");
			}

			// Log de inicio de la aplicación
			logger.log("[Init] " + AppInfo.appName + AppInfo.module); //$NON-NLS-1$

			logger.debug("Application classpath : " + System.getProperty("java.class.path", "."));

			menuBar = new JMenuBar();

			// Both closing events remove the content panel and then call System.exit(0) in
			// finally, so the process ends even if the removal throws.
			addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent we) {
					try {
						if (app.getPanel() != null) {
							app.remove(app.getPanel());
						}
					} catch (Exception e) {
						logger.info("[closeResource] : esignaApplication", e);
					} finally {
						// cerramos la aplicaci&oacute;n.
						System.exit(0);
					}
				}

				public void windowClosing(WindowEvent we) {
					try {
						if (app.getPanel() != null) {
							app.remove(app.getPanel());
						}
					} catch (Exception e) {
						logger.info("[closeResource] : esignaApplication", e);
					} finally {
						// cerramos la aplicaci&oacute;n.
						System.exit(0);
					}
				}
			});
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			this.setJMenuBar(menuBar);
			this.pack();

			Font font = new Font("Verdana", Font.PLAIN, 12); //$NON-NLS-1$

			try {
				UIManager.put("MenuBar.font", font); //$NON-NLS-1$
				UIManager.put("MenuItem.font", font); //$NON-NLS-1$
				UIManager.put("Menu.font", font); //$NON-NLS-1$
				UIManager.put("ToolBar.font", font); //$NON-NLS-1$
				UIManager.put("ToolTip.font", font); //$NON-NLS-1$
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// An empty placeholder fills the centre, so getPanel is non-null until refresh removes
			// it.
			setPanel(new JPanel());

			if (AppInfo.appName != null && AppInfo.appName.toLowerCase().equals("dfirma")) {
				setTitle(AppInfo.appName + " " + AppInfo.module);
			} else {
				setTitle(AppInfo.appName + " " + AppInfo.module);
			}

			// The Windows look and feel is requested on every OS whose name lacks "linux", and
			// also when os.name is null; any exception from setLookAndFeel goes to the outer
			// catch, which ends the application.
			if (!(System.getProperty("os.name") != null && System.getProperty("os.name").toLowerCase().indexOf("linux") != -1)) {
				// El Look-and-Feel debe ser windows si el sistema es windows
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}
			// The font defaults put above only reach existing components once their UI delegates
			// are re-created here.
			SwingUtilities.updateComponentTreeUI(this);

			northPanel.setBackground(Color.getColor("Control")); //$NON-NLS-1$

			northPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

			final eSignaApplication self = this;
			// Boolean.valueOf returns false for null, so multi-user mode is on only when the
			// property reads "true" in any letter case.
			boolean multiuser = (Boolean.valueOf(System.getProperty("multiuser"))).booleanValue();

			// Failures while loading configuration are only printed, and start-up continues past
			// this block.
			try {
				//
				// Carga los properties necesarios
				//
				String configFile = "";

				logger.debug("[checkConfiguration] Comprobando configuración ...");
				// Multi-user mode runs InitConfig.initialize before asking for the user config
				// dir; portable mode skips initialization and reads the install config dir.
				if (multiuser) {
					logger.debug("[checkConfiguration] Aplicación multiusuario");
					InitConfig.detectOldInstall = true;
					InitConfig.initialize(true, true);
					configFile = FileUtils.joinPath(InitConfig.getConfDir(), "esigna.properties"); //$NON-NLS-1$
				} else {
					logger.debug("[checkConfiguration] Aplicación monousuario Portable.");
					InitConfig.detectOldInstall = false;
					configFile = FileUtils.joinPath(InitConfig.getInstallConfDir(), "esigna.properties"); //$NON-NLS-1$
				}

				DocumentViewer.applyOfficeRegistry();

				ConfigProperties.load2(configFile);

				// Only the plain http proxy properties are set from the configuration.
				if (ConfigProperties.isActProxy()) {
					System.setProperty("http.proxyHost", ConfigProperties.getProxy());
					System.setProperty("http.proxyPort", ConfigProperties.getPort());
					logger.debug("[checkConfiguration] Proxy configurado : " + ConfigProperties.getProxy() + ":" + ConfigProperties.getPort());
				} else {
					logger.debug("[checkConfiguration] No hay proxy configurado.");
				}

				if (ConfigProperties.isPregUpdate()) {
					logger.debug("[checkConfiguration] Comprobación de actualizaciones a true.");
					// The update check runs on its own thread so the constructor does not wait for
					// it.
					AppUpdater r = new AppUpdater(self, configFile, false);
					final Thread t = new Thread(r);
					t.start();
				} else {
					logger.debug("[checkConfiguration] Comprobación de actualizaciones a false.");
				}
				DocumentViewer.ensureViewerDir();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// The bundle is loaded outside the configuration try, so if it fails messages stays
			// null and the error dialog in the outer catch is skipped.
			messages = MessageBundles.getBundle("MessagesGUI"); //$NON-NLS-1$

			// exepath falls back to the working directory; loadPlugins resolves the plugins folder
			// the same way.
			String exepath = System.getProperty("exepath"); //$NON-NLS-1$
			if (exepath == null) {
				exepath = System.getProperty("user.dir"); //$NON-NLS-1$
			}

			// Antes de iniciar la aplicaci&oacute;n Comprobamos que los
			// plugins valen la pena.
			String pluginDir = FileUtils.joinPath(exepath, "plugins"); //$NON-NLS-1$

			String xmlPath = FileUtils.joinPath(pluginDir, "signer.xml"); //$NON-NLS-1$

			// The license check runs only when plugins/signer.xml exists; without it licensed
			// stays false and loadPlugins ignores plugin files.
			if (new File(xmlPath).exists()) {
				boolean ok = false;
				try {
					// Success depends only on whether the class can be loaded; any Throwable,
					// including linkage errors, counts as not available.
					Class.forName("com.syvoto.yguard.obf.classfile.Entorno"); //$NON-NLS-1$
					ok = true;
				} catch (Throwable e) {
					ok = false;
					logger.warn("cacert no sobreescrito.", e);
				}

				// LICENCIA
				logger.debug("[Init] Comprobamos elic."); //$NON-NLS-1$
				if (!ok) {
					logger.debug("[Init] No existe elic."); //$NON-NLS-1$
					// isActivated is read right after setVisible returns, and the outcome sets
					// licensed.
					LicenseActivationDialog activation = new LicenseActivationDialog(this, true);

					activation.setLocationRelativeTo(null);
					activation.setVisible(true);

					if (activation.isActivated()) {
						licensed = true;

						JOptionPane.showMessageDialog(this, messages.getString("license.activation.ok"), //$NON-NLS-1$
								messages.getString("aviso"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$

						// After a successful activation the frame is disposed and the executable
						// named from the raw marca and pname properties plus ".exe" is launched
						// from exepath. Plugin loading still runs in this process afterwards.
						dispose();

						Runtime runtime = Runtime.getRuntime();
						String windowsPath = System.getProperty("exepath"); //$NON-NLS-1$
						if (windowsPath == null) {
							windowsPath = System.getProperty("user.dir"); //$NON-NLS-1$
						}

						runtime.exec(FileUtils.joinPath(windowsPath, System.getProperty("marca").concat(System.getProperty("pname")).concat(".exe"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

					} else {
						JOptionPane.showMessageDialog(this, messages.getString("license.activation.nook"), //$NON-NLS-1$
								messages.getString("aviso"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$

						licensed = false; // INVALIDAR PLUGINS
					}
				} else {
					licensed = true; // VALIDAR PLUGINS
				}
			} else {
				licensed = false;
				logger.debug("Plugins : No hay plugins a cargar."); //$NON-NLS-1$
			}

			// Carga de los plugins cifrados.
			loadPlugins();

			// establecemos datos
			// inicializamos el truststore
			String truststore = ""; //$NON-NLS-1$
			try {
				// The truststore path is built from the resources directory and stored in
				// AppInfo.footer.
				truststore = InitConfig.getResourcesDir().concat(File.separator).concat("truststore.jks"); //$NON-NLS-1$
				AppInfo.footer = truststore;
				AppInfo.copyright = "TRUSTSTORE_PASSWORD"; //$NON-NLS-1$
			} catch (Exception e) {
				logger.logError("[initTrustStore] No se ha podido encontrar el truststore: " + truststore, e); //$NON-NLS-1$
			}

			// Default SSL configuration with the platform's certificate validation
			try {
				// Passing null key and trust managers makes SSLContext use the installed default
				// ones; the resulting factory replaces the default for every later
				// HttpsURLConnection.
				SSLContext sc = SSLContext.getInstance("SSL"); //$NON-NLS-1$
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			} catch (Exception e) {
				logger.logError("[skipTrustSSLCerts] Error en establecer la configuración de confianza SSL", e);
			}

			this.getContentPane().add(northPanel, BorderLayout.NORTH);

			Toolkit tk = Toolkit.getDefaultToolkit();

			// 500x400 sets the normal bounds before maximizing. The location centres a 1020x610
			// area, for example (1920-1020)/2=450 and (1080-610)/2=235 on a 1920x1080 screen;
			// screens narrower than 1020 give a negative x.
			setSize(new Dimension(500, 400));
			setExtendedState(JFrame.MAXIMIZED_BOTH);
			screenHeight = tk.getScreenSize().height;
			screenWidth = tk.getScreenSize().width;
			setLocation((screenWidth - 1020) / 2, (screenHeight - 610) / 2);

			setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/puntoValnomex.gif")));

			logger.log("[Init] aplicación " + AppInfo.appName + AppInfo.module + " iniciada correctamente."); //$NON-NLS-1$ 
		} catch (Throwable er) {

			logger.error("[Init] Error general al iniciar la aplicación.", er); //$NON-NLS-1$ 
			er.printStackTrace();
			if (messages != null) {
				JOptionPane.showMessageDialog(this, messages.getString("errIniAplic"), messages.getString("errConfig"), JOptionPane.ERROR_MESSAGE);
			}
			System.exit(0);
		}
		// Only reached when construction did not throw, since the catch exits the process.
		TraceLog.exit("eSignaApplication");
	}

	/**
	 * {@inheritDoc}
	 */
	public final void setToolBar(JToolBar bar) {
		// Each call appends another toolbar to the left-aligned north panel; nothing is ever
		// removed there.
		bar.setFloatable(false);
		bar.setRollover(true);
		bar.setOpaque(false);
		bar.setBorderPainted(false);
		northPanel.add(bar);
	}

	/**
	 * Carga de Plugins.
	 * @throws ESignFormatterException error de formato
	 */
	private void loadPlugins() throws ESignFormatterException {
		TraceLog.enter(this);

		// Keys are ordering labels and values are MenuSection class names. Plugin files are merged
		// later with putAll, so an entry using a built-in key such as "menu15" replaces that
		// built-in menu.
		HashMap map = new HashMap();

		map.put("menu15", "com.valnomex.esigna.viewer.gui.plugin.ViewerMenu"); //$NON-NLS-1$ //$NON-NLS-2$

		// With pname unset the default "" lacks "lite", so the verify menu is included.
		if (!System.getProperty("pname", "").toLowerCase().contains("lite")) { //$NON-NLS-1$ //$NON-NLS-2$

			logger.debug("No Contiene lite pname:" + System.getProperty("pname")); //$NON-NLS-1$ //$NON-NLS-2$
			map.put("menu35", "com.valnomex.esigna.viewer.gui.plugin.VerifyMenu"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			logger.debug("Contiene lite pname:" + System.getProperty("pname")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		map.put("menu85", "com.valnomex.esigna.viewer.gui.plugin.ViewerHelpMenu"); //$NON-NLS-1$ //$NON-NLS-2$

		int i = 0;
		// This is resolved against exepath, like the signer.xml check.
		File pluginsDir = new File(System.getProperty("exepath", System.getProperty("user.dir")), "plugins"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// turn off light weight popups so they display over peers
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

		if (pluginsDir.isDirectory() && licensed) {

			String[] plugins = pluginsDir.list();

			for (int k = 0; k < plugins.length; k++) {

				String file = FileUtils.joinPath(pluginsDir.getAbsolutePath(), plugins[k]);

				SConfigProperties temp = new SConfigProperties();
				boolean ok = false;

				// isFileCreated returns a Boolean; the null check guards the unboxing, and the
				// method is called twice.
				if (temp.isFileCreated(file) != null) {
					// Inicializar la clave
					ok = temp.isFileCreated(file);
				}
				if (ok) {
					temp.load(file);
					logger.debug("Cargando plugin : " + file); //$NON-NLS-1$ 
					map.putAll(temp.getProperties()); // Plugins
				}
			}

		}
		// Keys are sorted as strings, so order is lexicographic: "menu15" < "menu35" < "menu85",
		// but "menu100" would come before "menu15".
		Iterator iter = map.keySet().iterator();
		final String[] cm = new String[map.size()];
		while (iter.hasNext()) {
			cm[i++] = (String) iter.next();
		}
		Arrays.sort(cm);
		for (int k = 0; k < cm.length; k++) {

			String key = null;
			try {
				key = (String) map.get(cm[k]);
				// Each class needs a public no-argument constructor and must be a MenuSection; any
				// exception is logged and only that menu is skipped.
				Class cl = Class.forName(key);
				// currentMenu ends up holding the last menu that was created without error.
				currentMenu = (MenuSection) cl.newInstance();
				currentMenu.attach(this);
				menuBar.add(currentMenu);
				logger.debug("Añadido correctamente menu : " + key); //$NON-NLS-1$ 
			} catch (Exception e) {
				logger.error("Error añadiendo menu : " + key, e); //$NON-NLS-1$
				e.printStackTrace();
			}
		}

		// la referencia al primer menú es necesaria para poder abrir un fichero
		// de entrada al arrancar.
		if (menuBar.getMenuCount() > 0) {
			firstMenu = (MenuSection) menuBar.getMenu(0);
		} else {
			// If no menu loaded, the application shows the install error and exits; messages was
			// loaded before loadPlugins is called.
			JOptionPane.showMessageDialog(null, messages.getString("errInstal"), "Error", JOptionPane.OK_OPTION);
			System.exit(0);
		}
		menuBar.setBorderPainted(false);
		TraceLog.exit("loadPlugins");
	}

	/**
	 * {@inheritDoc}
	 */
	public final void refresh() {
		// Removing the panel and packing would shrink the frame, so the size is saved first and
		// restored afterwards; savedSize is only a temporary for this step.
		if (contentPanel != null) {
			savedSize = getSize();

			requestFocus();

			getContentPane().remove(contentPanel);

			contentPanel = null;

			this.pack();

			setSize(savedSize);

			this.validate();

			savedSize = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final void setPanel(JPanel panel) {
		this.contentPanel = panel;

		// Adding at CENTER puts the panel in the BorderLayout centre, and validate lays out the
		// content pane again.
		getContentPane().add(panel, BorderLayout.CENTER);

		validate();
	}

	/**
	 * devuelve un panel.
	 * @return el panel
	 */
	public final JPanel getPanel() {
		try {
			return contentPanel;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final String translate(String key) {
		// Always returns "" and works only by side effect. Keys starting with "title" set the
		// title to the extracted part plus " - " plus appName and module. "notitle" resets the
		// title, and "changelanguage" refreshes every leaf component; a null key throws.
		String translated = ""; //$NON-NLS-1$

		if (key.startsWith("title")) { //$NON-NLS-1$

			String title = FileUtils.extractTitle(key);
			if (AppInfo.appName != null && AppInfo.appName.toLowerCase().equals("dfirma")) {
				setTitle(title + " - " + AppInfo.appName + " " + AppInfo.module);
			} else {
				setTitle(title + " - " + AppInfo.appName + " " + AppInfo.module);
			}
		} else {

			if (key.toLowerCase().equals("notitle")) {
				if (AppInfo.appName != null && AppInfo.appName.toLowerCase().equals("dfirma")) {
					setTitle(AppInfo.appName + " " + AppInfo.module);
				} else {
					setTitle(AppInfo.appName + " " + AppInfo.module);
				}
			} else {
				if (key.toLowerCase().equals("changelanguage")) {
					// Only leaf JComponents are collected, so updateUI re-creates the delegate of
					// leaves alone and not of their parent containers.
					final ArrayList components = collectComponents(this);
					if ((components != null) && (components.size() > 0)) {
						final Iterator it = components.iterator();
						JComponent tmpComponent;

						while (it.hasNext()) {

							tmpComponent = (JComponent) it.next();

							tmpComponent.revalidate();
							tmpComponent.repaint();
							tmpComponent.updateUI();
							tmpComponent.repaint();
						}
					}

				}
			}
		}

		return translated;
	}

	/**
	 * metodo para recoger componentes.
	 * @param container contenedor root
	 * @return devuelve una lista de componentes
	 */
	private static ArrayList collectComponents(final Container container) {
		// Recurses depth-first. A JComponent with children contributes its descendants rather than
		// itself, non-JComponent containers are searched through, and leaf non-Swing components
		// are dropped.
		final Component[] components = container.getComponents();
		final ArrayList list = new ArrayList();

		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JComponent) {
				final JComponent tmpComponent = (JComponent) components[i];

				if (tmpComponent.getComponentCount() == 0) {
					list.add(tmpComponent);
				} else {
					list.addAll(collectComponents(tmpComponent));
				}
			} else if (components[i] instanceof Container) {
				list.addAll(collectComponents((Container) components[i]));
			}
		}

		return list;
	}

	/**
	 * metodo principal.
	 * @param args argumentos de la aplicación
	 */
	public static void main(final String[] args) {
		// Arguments starting with "-" are skipped. Missing paths are joined with spaces, so a path
		// split by the shell is rebuilt: "C:\My" and "Docs\a.pdf", both missing, give "C:\My
		// Docs\a.pdf". If none is missing, startFile stays the last existing argument.
		String tmpStartFile = "";
		for (int i = 0; i < args.length; i++) {
			if (!args[i].startsWith("-")) {
				startFile = args[i];
				if (!new File(startFile).exists()) {
					if (!tmpStartFile.equals("")) {
						tmpStartFile += " ";
					}
					tmpStartFile += startFile;
				}
			}
			// Logs the current startFile for every argument, including skipped "-" options.
			logger.debug("Arguments " + i + ": " + startFile);
		}

		if (!tmpStartFile.equals("")) {
			startFile = tmpStartFile;
		}

		// The frame is built on the event thread. firstMenu is set by loadPlugins during
		// construction, so it is ready when the start file is handed over.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new eSignaApplication().setVisible(true);
				if (!startFile.equals("")) {
					if (firstMenu != null) {
						firstMenu.onAction(startFile);
					}
				}
			}
		});
	}

	@Override
	public final Window getWindow() {
		return this;
	}
}
