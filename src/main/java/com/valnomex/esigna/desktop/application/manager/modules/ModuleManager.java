/*
 * Discovers plug-in modules in a "modules" folder under the working directory, gives each module
 * description its own class loader, creates module classes by reflection, and keeps one prototype
 * instance per action name. Callers construct the manager, call initialize, and then ask for
 * modules by action or by configuration tab name. initialize either reconciles an existing
 * modules.xml with the jars on disk or builds a new modules.xml by scanning the jars.
 * checkUpdateModules compares that descriptor with a remote service, removes old copies, downloads
 * replacements, rewrites modules.xml and rebuilds the maps. Each module keeps its settings in
 * modules/<moduleName>/config.properties and writes logs to a "log" subfolder beside it.
 */
package com.valnomex.esigna.desktop.application.manager.modules;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.desktop.application.eSignaDesktop;
import com.valnomex.esigna.desktop.application.manager.download.DownloadFileManager;
import com.valnomex.esigna.desktop.application.manager.download.DownloadMultiFileManagerUINotifierNoSplash;
import com.valnomex.esigna.desktop.application.manager.modules.parser.ModuleParser;
import com.valnomex.esigna.desktop.application.manager.modules.status.eSignaModuleStatusNotifierBase;
import com.valnomex.esigna.desktop.application.manager.modules.util.JarUtils;
import com.valnomex.esigna.desktop.application.manager.modules.util.ModuleDescriptorUtil;
import com.valnomex.esigna.desktop.application.manager.modules.util.ModuleURLClassLoader;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.swing.api.tabbedpane.eSignaUITab;
import com.valnomex.esigna.desktop.gui.swing.traymessage.TrayMessageBean;
import com.valnomex.esigna.desktop.gui.swing.traymessage.TrayMessageControllerCommand;
import com.valnomex.esigna.desktop.service.client.DesktopClient;
import com.valnomex.esigna.desktop.service.modules.ConfigurationTab;
import com.valnomex.esigna.desktop.service.modules.ModuleDependency;
import com.valnomex.esigna.desktop.service.modules.ModuleDescription;
import com.valnomex.esigna.desktop.service.modules.Modules;
import com.valnomex.esigna.product.config.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

public class ModuleManager {

	/**
	 * Maps an action name to the prototype instance registered for it. getModuleByAction never
	 * hands out the prototype itself; it builds a new instance from it. A second description with
	 * the same action replaces the earlier entry.
	 */
	private HashMap<String, eSignaModuleBase> modulesByAction;
	/**
	 * Maps a prototype to the name of its configuration tab, for getModuleByTabName. Several
	 * modules can share one tab name.
	 */
	private HashMap<eSignaModuleBase, String> tabsNameByModule;
	/**
	 * Maps an action to the descriptor entry it came from. An artifact with several descriptions
	 * sits under several keys, so getModuleList removes duplicates.
	 */
	private HashMap<String, com.valnomex.esigna.desktop.service.modules.Module> modulesArtifactByAction;

	private static final LogToolbox log = LogToolbox.createLogInstance(ModuleManager.class.getName());
	/**
	 * Set from the result of the last buildModulesMap, so it is true only when at least one module
	 * registered. getModuleByAction refuses to look anything up while it is false.
	 */
	private boolean init = false;
	private List<eSignaUITab> moduleConfigTabs = null;
	private Controller applicationController;
	private String modulesPath;
	/**
	 * In-memory form of modules.xml. checkUpdateModules sends it to the server and edits its
	 * module list in place before writing it back to disk.
	 */
	private Modules clientModuleDescriptor;
	private String envId;
	public static boolean checkUpdatesAlways = true;
	public static final String DESKTOP_SERVICE = "/DesktopService";
	public static final String DESKTOP_SERVICE_WSDL = "/DesktopService?wsdl";
	private static ResourceBundle messages = eSignaDesktop.i18Messages;
	/**
	 * Parent of the module class loaders that have no shared dependencies. It also receives the
	 * dependencies flagged for the application class loader.
	 */
	private ModuleURLClassLoader environmentsClassLoader;

	static {
		// Falls back to true when the "checkupdatesalways" property of the "esigna" group is
		// missing.
		checkUpdatesAlways = PropertiesManager.getPropertyOrDefault("esigna", "checkupdatesalways", true);
	}

	/**
	 * Only stores its arguments. For example, a working directory of "/opt/app" gives a modules
	 * path of "/opt/app/modules". Nothing loads until initialize is called.
	 */
	public ModuleManager(Controller applicationController, String workingDir, String envId, ModuleURLClassLoader environmentsClassLoader) {
		this.applicationController = applicationController;
		this.modulesPath = workingDir + File.separator + "modules";
		this.envId = envId;
		this.environmentsClassLoader = environmentsClassLoader;
	}

	/**
	 * Recreates the maps and the tab list on every call, which drops earlier registrations.
	 * Returns true only if buildModulesMap registered at least one module. If creating the maps
	 * throws, the previous init value is returned.
	 */
	public boolean initialize() {
		try {
			this.modulesByAction = new HashMap<String, eSignaModuleBase>();
			this.tabsNameByModule = new HashMap<eSignaModuleBase, String>();
			this.modulesArtifactByAction = new HashMap<String, com.valnomex.esigna.desktop.service.modules.Module>();
			this.moduleConfigTabs = new ArrayList<eSignaUITab>();
			this.init = this.buildModulesMap();
		} catch (Exception ex) {
			log.errorWithTrace("Error al inicializar ModuleManager", ex);
		}
		return this.init;
	}

	/**
	 * Returns a fresh instance for each call, so callers do not share state held in instance
	 * fields. Returns null when the manager is not initialized or the action is unknown, and logs
	 * the reason in both cases.
	 */
	public eSignaModuleBase getModuleByAction(String action) {
		eSignaModuleBase emodule = null;
		try {
			if (this.init) {
				emodule = this.modulesByAction.get(action);
				if (emodule != null) {
					emodule = createNewModuleInstance(emodule);
				} else {
					log.error("Error, no existe modulo asociado a la accion : " + action);
				}
			} else {
				log.error("Error, no se ha inicializado la carga de modulos");
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error cargando modulo asociado a la accion : " + action, ex);
		}

		return emodule;
	}

	/**
	 * Reloads the class by name through the prototype's own class loader. It passes no notifier
	 * class, so the prototype's notifier object is set on the copy instead of a new one being
	 * created. The name, configuration properties and configuration path are copied from the
	 * prototype.
	 */
	private eSignaModuleBase createNewModuleInstance(eSignaModuleBase emodule) {
		eSignaModuleBase moduleInstance = loadModule(emodule.getModuleClassName(), null, emodule.getModuleClassLoader());
		moduleInstance.setModuleName(emodule.getModuleName());
		moduleInstance.setConfigurationProperties(emodule.getConfigurationProperties());
		moduleInstance.setModuleConfigPath(emodule.getModuleConfigPath());
		moduleInstance.setModuleStatusNotifier(emodule.getModuleStatusNotifier());

		return moduleInstance;
	}

	/**
	 * Loads or generates the descriptor, builds a class loader for each module description, and
	 * registers each description. Returns true if any description registered; every failure is
	 * logged and turns into false.
	 */
	private boolean buildModulesMap() {
		boolean register = false;

		try {
			// clear map modules
			this.clearModules();
			this.tabsNameByModule.clear();

			List<URL> moduleDependencyList = null;
			List<URL> dependencySharedClassLoaderList = null;
			List<URL> dependencyApplicationClassLoaderList = null;

			File modulesDir = new File(this.modulesPath);
			// Creating the folder lets a first run scan an empty directory and write an empty
			// modules.xml.
			if (!modulesDir.exists()) {
				modulesDir.mkdirs();
			}

			File clientModuleFileDescriptor = new File(modulesDir.getAbsolutePath() + File.separator + "modules.xml");
			this.clientModuleDescriptor = null;

			// An existing modules.xml is checked against the jar files on disk. Without it, each
			// jar in the folder is opened and a new descriptor is built and saved.
			if (clientModuleFileDescriptor.exists()) {
				// load modules.xml descriptor from file
				byte[] clientModuleDescriptorBytes = Conversions.getBytesFromFile(clientModuleFileDescriptor);
				this.clientModuleDescriptor = ModuleDescriptorUtil.unMarshallModulesDescriptor(new ByteArrayInputStream(clientModuleDescriptorBytes));
				this.checkModuleDescriptor(modulesDir, this.clientModuleDescriptor);
			} else {
				// build modules.xml descriptor from the module files in the modules folder
				this.clientModuleDescriptor = this.buildModulesDescriptor(modulesDir, Config.version);
			}

			File moduleFile;
			File moduleConfigurationFilePath;
			File moduleDependencyFile;

			// One shared loader is created per build, with the environments loader as its parent.
			// Every dependency flagged for sharing, from any module, is added to it, so the
			// modules that declare such dependencies resolve the same classes.
			ModuleURLClassLoader sharedClassLoader = new ModuleURLClassLoader(new URL[] {}, this.environmentsClassLoader, this.modulesPath,
					true);

			// define classloaders for each module
			List<com.valnomex.esigna.desktop.service.modules.Module> moduleList = this.clientModuleDescriptor.getModule();

			if ((moduleList != null) && (!moduleList.isEmpty())) {
				for (com.valnomex.esigna.desktop.service.modules.Module module : moduleList) {
					moduleFile = null;

					// An artifact may declare several descriptions (actions). Each one gets its
					// own class loader and prototype, even though all of them point at the same
					// jar.
					for (ModuleDescription moduleDescription : module.getModuleDescription()) {

						// build module url
						moduleFile = new File(modulesDir.getAbsolutePath() + File.separator + module.getModulePath());
						// The configuration folder is named after the description, is created
						// eagerly, and is the same folder loadModuleConfiguration uses.
						String moduleConfigurationPath = this.modulesPath + File.separator + moduleDescription.getName();
						moduleConfigurationFilePath = new File(moduleConfigurationPath);
						moduleConfigurationFilePath.mkdirs();

						moduleDependencyList = new ArrayList<URL>();
						// The module jar is placed first in the loader's own URL list, ahead of
						// any private dependencies.
						moduleDependencyList.add(moduleFile.toURI().toURL());

						dependencySharedClassLoaderList = new ArrayList<URL>();
						dependencyApplicationClassLoaderList = new ArrayList<URL>();

						// build module dependencies module list
						for (ModuleDependency moduleDependency : module.getModuleDependency()) {
							if ((moduleDependency.getModuleDependencyPath() != null) && (!moduleDependency.getModuleDependencyPath().isEmpty())) {
								// Dependency paths are resolved against the parent of the
								// configuration folder, which is the modules folder. For example,
								// "lib/x.jar" becomes modules/lib/x.jar.
								moduleDependencyFile = new File(new File(moduleConfigurationPath).getParentFile(),
										moduleDependency.getModuleDependencyPath());
								// Routing of dependencies: when the shared flag is true, the file
								// goes to the shared loader. Otherwise, when the application flag
								// is true, it goes to the environments loader. Otherwise it goes
								// into the module's own URL list. For example, shared=null with
								// app=true goes to the application loader, and shared=false with
								// app=null stays private. Files that do not exist are skipped
								// without logging.
								if ((moduleDependencyFile.exists()) && (moduleDependency.isAddToSharedClassLoader() != null)
										&& (moduleDependency.isAddToSharedClassLoader())) {
									dependencySharedClassLoaderList.add(moduleDependencyFile.toURI().toURL());
								} else if ((moduleDependencyFile.exists())
										&& (moduleDependency.isAddToApplicationClassLoader() != null)
										&& (moduleDependency.isAddToApplicationClassLoader())
										&& ((moduleDependency.isAddToSharedClassLoader() == null)
												|| (!moduleDependency.isAddToSharedClassLoader()))) {
									dependencyApplicationClassLoaderList.add(moduleDependencyFile.toURI().toURL());
								} else if ((moduleDependencyFile.exists())
										&& ((moduleDependency.isAddToSharedClassLoader() == null)
												|| (!moduleDependency.isAddToSharedClassLoader()))) {
									moduleDependencyList.add(moduleDependencyFile.toURI().toURL());
								}
							}
						}

						// create dependencies list
						URL[] classLoaderURL = new URL[moduleDependencyList.size()];
						classLoaderURL = moduleDependencyList.toArray(classLoaderURL);

						if (!dependencyApplicationClassLoaderList.isEmpty()) {
							// These URLs are added before the module loader is created, so the new
							// loader can reach them through its parent.
							this.environmentsClassLoader.addAllURL(dependencyApplicationClassLoaderList);
						}

						ClassLoader moduleClassLoader;
						// Parent choice: the environments loader when no shared dependencies were
						// found, otherwise the shared loader. The shared loader itself has the
						// environments loader as parent, so the module sees both.
						if (dependencySharedClassLoaderList.isEmpty()) {
							moduleClassLoader = new ModuleURLClassLoader(classLoaderURL, this.environmentsClassLoader,
									moduleDescription.getName(), moduleDescription.isAddParentClassLoader());
						} else {
							log.debug("Cargamos desde sharedClassloader el modulo : " + moduleDescription.getName());
							sharedClassLoader.addAllURL(dependencySharedClassLoaderList);
							moduleClassLoader = new ModuleURLClassLoader(classLoaderURL, sharedClassLoader, moduleDescription.getName(),
									moduleDescription.isAddParentClassLoader());
						}

						// register each module
						boolean moduleRegistered = this.registerModule(moduleDescription.getName(), moduleDescription.getAction(),
								moduleDescription.getClassName(), moduleDescription.getNotifierClassName(),
								moduleDescription.getConfigurationTab(), this.applicationController, moduleClassLoader);
						// The artifact is mapped under the action only when registration
						// succeeded. A single success makes the whole build count as registered.
						if (moduleRegistered) {
							register = true;
							this.modulesArtifactByAction.put(moduleDescription.getAction(), module);
						}
					}
				}
			} else {
				// This branch is also taken when the descriptor parses but lists no modules.
				log.debug("Error, lista de modulos vacia : " + clientModuleFileDescriptor.getAbsolutePath());
			}

		} catch (Exception ex) {
			log.errorWithTrace("Error al construir modulos", ex);
		}
		return register;
	}

	/**
	 * Stores the prototype under its action before loading its configuration, because later steps
	 * read values the prototype has just received. Returns true once the instance exists, because
	 * loadModuleConfiguration and registerModuleTab log their own failures instead of throwing.
	 */
	private boolean registerModule(String moduleName, String action, String className, String notifierClassName,
			ConfigurationTab tabConfig, Controller applicationController, ClassLoader moduleClassloader) {
		boolean registered = false;
		try {

			eSignaModuleBase emodule = loadModule(className, notifierClassName, moduleClassloader);

			if (emodule != null) {
				emodule.setModuleName(moduleName);
				this.modulesByAction.put(action, emodule);

				// load and set configuration parameters to module
				this.loadModuleConfiguration(emodule);

				// register optionally tab configuration
				if (tabConfig != null) {
					this.registerModuleTab(emodule, tabConfig.getClassName(), applicationController,
							emodule.getConfigurationProperties(), moduleClassloader);
				}

				registered = true;

			} else {
				log.error("Error al inicializar modulo para la accion :" + action);
			}

		} catch (Exception ex) {
			log.errorWithTrace("Error general registrando modulo para la accion :" + action, ex);
		}

		return registered;
	}

	/**
	 * While Class.forName runs with initialization enabled, the thread context loader is the
	 * module loader, so static initializers that look up the context loader find module classes.
	 * The finally block resets the context loader to the loader of ModuleManager, not to the
	 * loader that was active before. Throwable is caught, so linkage errors such as a missing
	 * dependency class produce null instead of propagating.
	 */
	private eSignaModuleBase loadModule(String className, String notifierClassName, ClassLoader moduleClassLoader) {
		eSignaModuleBase emodule = null;
		try {
			Class moduleClass = null;
			if (moduleClassLoader != null) {
				// load from the module classloader
				Thread.currentThread().setContextClassLoader(moduleClassLoader);
				moduleClass = Class.forName(className, true, moduleClassLoader);
			} else {
				// if not, then using system classpath
				moduleClass = Class.forName(className);
				// With no module loader given, the class resolves through the loader that defined
				// ModuleManager. That loader is recorded so createNewModuleInstance can load the
				// class again the same way.
				moduleClassLoader = moduleClass.getClassLoader();
			}

			// load module
			emodule = (eSignaModuleBase) moduleClass.newInstance();
			emodule.setModuleClassName(className);
			emodule.setModuleClassLoader(moduleClassLoader);

			// process notifier
			if ((notifierClassName != null) && (!notifierClassName.isEmpty())) {
				// load notifier
				Class notifierClass = Class.forName(notifierClassName, true, moduleClassLoader);
				eSignaModuleStatusNotifierBase moduleNotifier = (eSignaModuleStatusNotifierBase) notifierClass.newInstance();
				emodule.setModuleStatusNotifier(moduleNotifier);
			}

		} catch (Throwable ex) {
			log.errorWithTrace("Error inicializando modulo asociado a la clase : " + className, ex);
		} finally {
			// reset context classloader
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		}

		return emodule;
	}

	/**
	 * With a controller present, the tab class needs a public constructor taking (UIParameters,
	 * Controller, HashMap). Without one, its no-argument constructor is used. A failure is logged
	 * and leaves the module registered without a tab.
	 */
	@SuppressWarnings("rawtypes")
	private void registerModuleTab(eSignaModuleBase emodule, String moduleTabClassName, Controller applicationController,
			HashMap<String, String> tabProperties, ClassLoader moduleClassloader) {
		try {
			Class moduleTabClass = null;
			if (moduleClassloader != null) {
				moduleTabClass = Class.forName(moduleTabClassName, true, moduleClassloader);
			} else {
				moduleTabClass = Class.forName(moduleTabClassName);
			}

			eSignaUITab moduleConfigurationTab = null;

			if (applicationController != null) {
				// create tab with constructor : UIParameters, applicationController, tab properties
				// get constructor
				Constructor tabClassconstructor = moduleTabClass.getConstructor(new Class[] { UIParameters.class, Controller.class,
						HashMap.class });

				moduleConfigurationTab = (eSignaUITab) tabClassconstructor.newInstance(new Object[] {
						applicationController.getBaseUIParameters(), applicationController, tabProperties });

			} else {
				moduleConfigurationTab = (eSignaUITab) moduleTabClass.newInstance();
			}

			// A tab the list already contains (by equals) is ignored completely, and the module is
			// not mapped to it. Otherwise the module is always mapped to the tab's name, but a new
			// tab is appended only if no listed tab has the same non-null name. So modules sharing
			// a name share the first tab created. A tab with a null name never counts as a
			// duplicate.
			if (!this.moduleConfigTabs.contains(moduleConfigurationTab)) {
				this.tabsNameByModule.put(emodule, moduleConfigurationTab.getName());
				boolean existTab = false;
				for (eSignaUITab tab : this.moduleConfigTabs) {
					if ((tab.getName() != null) && (moduleConfigurationTab.getName() != null)
							&& (moduleConfigurationTab.getName().equals(tab.getName()))) {
						existTab = true;
						break;
					}
				}
				if (!existTab) {
					this.moduleConfigTabs.add(moduleConfigurationTab);
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error registrando tab de configuracion  : " + moduleTabClassName, ex);
		}
	}

	/**
	 * Returns the live list; changes made by the caller affect later duplicate checks.
	 */
	public List<eSignaUITab> getModuleConfigTabs() {
		return this.moduleConfigTabs;
	}

	/**
	 * Replaces the controller used by later tab creation, the download progress notifier and the
	 * tray messages.
	 */
	public void setModuleParams(Controller applicationController) {
		this.applicationController = applicationController;
	}

	public Controller getModuleParams() {
		return this.applicationController;
	}

	public String getModulesPath() {
		return this.modulesPath;
	}

	/**
	 * Scans every registered prototype. Returns an empty list when nothing matches; a null tabName
	 * matches nothing because the comparison is only made on non-null names.
	 */
	public List<eSignaModuleBase> getModuleByTabName(String tabName) {
		List<eSignaModuleBase> modulesList = null;
		try {
			modulesList = new ArrayList<eSignaModuleBase>();
			for (eSignaModuleBase emodule : this.tabsNameByModule.keySet()) {
				String moduleTabName = this.tabsNameByModule.get(emodule);
				if ((moduleTabName != null) && (moduleTabName.equals(tabName))) {
					modulesList.add(emodule);
				}
			}
		} catch (Exception ex) {
			ModuleManager.log.errorWithTrace("Error al recuperar el modulo", ex);
		}
		return modulesList;
	}

	/**
	 * The folder is derived from the module name, so descriptions with the same name share one
	 * config.properties and one log folder. Sets the configuration path and the properties on the
	 * module, then starts its logging in the "log" subfolder. Any failure is logged and leaves the
	 * module with whatever it had before.
	 */
	public void loadModuleConfiguration(eSignaModuleBase emodule) {

		try {
			String moduleConfigurationPath = this.modulesPath + File.separator + emodule.getModuleName();
			File moduleConfiguration = new File(moduleConfigurationPath);
			File configPropertiesFile = new File(moduleConfigurationPath + File.separator + "config.properties");

			Properties moduleProperties = new Properties();

			if (!configPropertiesFile.exists()) {
				if (!moduleConfiguration.exists()) {
					moduleConfiguration.mkdirs();
				}
				// Writing an empty properties file first means the read below finds a file even on
				// a first run. Properties.store still writes its timestamp comment line.
				try (FileOutputStream fout = new FileOutputStream(configPropertiesFile)) {
					moduleProperties.store(fout, null);
				}

			}

			try (FileInputStream fin = new FileInputStream(configPropertiesFile)) {
				moduleProperties.load(fin);

			}

			HashMap<String, String> moduleConfigParameters = new HashMap<String, String>();

			// stringPropertyNames skips entries whose key or value is not a String, so the map
			// holds text values only.
			for (String name : moduleProperties.stringPropertyNames()) {
				moduleConfigParameters.put(name, moduleProperties.getProperty(name));
			}

			emodule.setModuleConfigPath(moduleConfigurationPath);
			emodule.setConfigurationProperties(moduleConfigParameters);

			File moduleLogFilePath = new File(moduleConfigurationPath + File.separator + "log");
			if (!moduleLogFilePath.exists()) {
				moduleLogFilePath.mkdirs();
			}

			emodule.initLogSystem(moduleLogFilePath.getAbsolutePath());
		} catch (Exception ex) {
			log.errorWithTrace("Error al generar la ruta de configuracion del modulo", ex);
		}
	}

	/**
	 * Reads the path set by loadModuleConfiguration, so that method must have run on this module
	 * first. Values already in the file are kept unless the module's map overrides them, and keys
	 * missing from the map stay in the file. If the folder exists but config.properties does not,
	 * opening it throws and the method only logs.
	 */
	public void saveModuleProperties(eSignaModuleBase emodule) {
		try {
			String moduleConfigurationPath = emodule.getModuleConfigPath();
			File moduleConfiguration = new File(moduleConfigurationPath);
			File configPropertiesFile = new File(moduleConfigurationPath + File.separator + "config.properties");

			Properties moduleProperties = new Properties();

			if (moduleConfiguration.exists()) {
				try (FileInputStream fin = new FileInputStream(configPropertiesFile)) {
					moduleProperties.load(fin);
				}
			}

			HashMap<String, String> moduleConfigParameters = emodule.getConfigurationProperties();

			for (String name : moduleConfigParameters.keySet()) {
				moduleProperties.put(name, moduleConfigParameters.get(name).toString());
			}
			try (FileOutputStream fout = new FileOutputStream(configPropertiesFile)) {
				moduleProperties.store(fout, null);
			}
		} catch (Exception ex) {
			ModuleManager.log.errorWithTrace("Error al guardar las propiedades", ex);
		}
	}

	/**
	 * Processes only the server modules that contain the given action. For each one it checks that
	 * all paths stay inside the modules folder, queues the jar and its dependencies for download,
	 * deletes the old copies that share the artifactId, and updates the in-memory descriptor. Then
	 * it downloads, saves modules.xml and rebuilds the maps. Returns true only when something was
	 * queued and every later step finished.
	 */
	public boolean checkUpdateModules(URL serverURL, String action) {
		boolean updated = false;
		try {
			if (serverURL == null) {
				throw new Exception("Error url del servidor de actualizaciones no establecida");
			}

			URL endpoint = new URL(URI.create(serverURL.toString() + DESKTOP_SERVICE_WSDL).normalize().toString());

			DesktopClient desktopClient = new DesktopClient(endpoint);

			Modules updatedModules = desktopClient.checkUpdateModules(this.clientModuleDescriptor);

			if ((updatedModules != null) && (updatedModules.getModule().size() > 0)) {

				List<URL> urlList = new ArrayList<URL>();
				List<String> destinaList = new ArrayList<String>();

				for (com.valnomex.esigna.desktop.service.modules.Module module : updatedModules.getModule()) {
					// A null action matches nothing, so no module is updated and the method
					// returns false.
					if (module == null || !containsAction(module, action)) {
						continue;
					}

					// A module whose jar path would land outside the modules folder is skipped
					// before anything is queued or deleted.
					if (!isInModulesPath(module.getModulePath())) {
						log.error("Ruta de modulo fuera de la carpeta de modulos : " + module.getModulePath());
						continue;
					}

					boolean dependenciesInModulesPath = true;
					// One dependency outside the folder skips the whole module, so a partial
					// artifact is never queued.
					for (ModuleDependency moduleDependency : module.getModuleDependency()) {
						if (!isInModulesPath(moduleDependency.getModuleDependencyPath())) {
							log.error("Ruta de dependencia fuera de la carpeta de modulos : " + moduleDependency.getModuleDependencyPath());
							dependenciesInModulesPath = false;
							break;
						}
					}
					if (!dependenciesInModulesPath) {
						continue;
					}

					// add file of module
					String remoteModulesRepoPath = serverURL.toString() + "/" + "eSignaDesktop" + "/"
							+ "modules" + "/";
					String remoteModulePath = remoteModulesRepoPath + module.getModulePath();
					// Backslashes become slashes, so "lib\a.jar" is requested as "lib/a.jar".
					// URI.create throws on characters that are not legal in a URI, and the outer
					// catch then ends the whole update.
					urlList.add(new URL(URI.create(remoteModulePath.replaceAll("\\\\", "/")).normalize().toString()));

					// urlList and destinaList are parallel lists: the i-th URL is saved to the
					// i-th path. That is why every add to one is matched by an add to the other.
					String modulePath = this.modulesPath + File.separator + module.getModulePath();
					destinaList.add(modulePath);
					log.debug("Modulo a actualizar : " + remoteModulePath);

					// add file of dependencies
					String remoteDependency = "";
					for (ModuleDependency moduleDependency : module.getModuleDependency()) {
						remoteDependency = remoteModulesRepoPath + moduleDependency.getModuleDependencyPath();
						urlList.add(new URL(URI.create(remoteDependency.replaceAll("\\\\", "/")).normalize().toString()));
						log.debug("Dependencia del modulo a actualizar : " + remoteDependency);
						destinaList.add(this.modulesPath + File.separator + moduleDependency.getModuleDependencyPath());
					}

					// delete former module
					List<com.valnomex.esigna.desktop.service.modules.Module> clientModules = this.clientModuleDescriptor.getModule();
					List<com.valnomex.esigna.desktop.service.modules.Module> modulesToDelete = new ArrayList<com.valnomex.esigna.desktop.service.modules.Module>();
					for (com.valnomex.esigna.desktop.service.modules.Module clientModule : clientModules) {
						if (clientModule.getArtifactId().equals(module.getArtifactId())) {
							modulesToDelete.add(clientModule);
						}
					}

					// A null deleteConfig is treated as false, so configuration folders are kept
					// unless the old entry explicitly asks for removal.
					Boolean deleteConfig = Boolean.FALSE;
					for (com.valnomex.esigna.desktop.service.modules.Module moduleToDelete : modulesToDelete) {
						deleteConfig = moduleToDelete.isDeleteConfig();
						this.deleteModuleCache(moduleToDelete, (deleteConfig != null) ? deleteConfig : Boolean.FALSE);
					}

					// The server's entry replaces the local one with the same artifactId, or is
					// appended when there is none.
					updateModule(this.clientModuleDescriptor, module);
				}

				// The check is on urlList rather than on the server's module count, so a response
				// where no module has the action triggers no download and returns false.
				if (urlList.size() > 0) {

					sendMessage(0,
							messages.getString("desktop.modulemanager.messageinfo.title"),
							messages.getString("desktop.modulemanager.messageinfo.message") + " "
									+ eSignaDesktop.applicationName);

					log.debug("Actualizamos numero de modulos : " + updatedModules.getModule().size());
					log.debug("Iniciamos descarga de modulos ...");
					// Download failures come back as a RuntimeException that the outer catch
					// handles. modules.xml is then not rewritten and the method returns false.
					downloadModuleList(urlList, destinaList);

					// generate new descriptor
					byte[] updatedModuleDescriptor = ModuleDescriptorUtil.marshallModulesDescriptor(this.clientModuleDescriptor);
					if (updatedModuleDescriptor != null) {
						FileToolbox.saveToFile(this.modulesPath + File.separator + "modules.xml", updatedModuleDescriptor);

						// re-construct modules map
						this.init = this.buildModulesMap();
					} else {
						throw new Exception("Error al generar el descriptor de modulos actualizado");
					}

					updated = true;
				}
			} else {
				log.debug("Modulos de cliente sincronizados con plataforma, no se realiza descarga");
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error comprobando actualizaciones en servidor : " + serverURL, ex);
		}
		return updated;
	}

	/**
	 * Both paths are made canonical, which resolves "." and ".." segments, before comparing.
	 * Path.startsWith compares whole name elements, so "modules2/x" is not counted as inside
	 * "modules". For example, "../x.jar" resolves to the parent folder and returns false. Null or
	 * an IOException also return false.
	 */
	private boolean isInModulesPath(String relativePath) {
		if (relativePath == null) {
			return false;
		}
		try {
			File base = new File(this.modulesPath).getCanonicalFile();
			File target = new File(base, relativePath).getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * True as soon as any description's action equals the given one; a null module or null action
	 * gives false.
	 */
	private boolean containsAction(com.valnomex.esigna.desktop.service.modules.Module module, String action) {
		boolean containsAction = false;
		if (module != null && action != null) {
			for (Iterator<ModuleDescription> moduleDescriptionIterator = module.getModuleDescription().iterator(); moduleDescriptionIterator
					.hasNext();) {
				ModuleDescription moduleDescription = moduleDescriptionIterator.next();
				if (moduleDescription.getAction() != null && moduleDescription.getAction().equals(action)) {
					containsAction = true;
					break;
				}
			}
		}
		return containsAction;
	}

	/**
	 * Scans every non-directory file in the folder and opens it as a jar containing a modules.xml.
	 * Only the first entry of each jar is used. Its checksum is computed and stored in a ".sha1"
	 * file next to the jar, and its path is set to the bare file name. Files that fail are logged
	 * and skipped. The result is saved as modules.xml. If listFiles returns null, the loop throws
	 * and the descriptor comes back empty and unsaved.
	 */
	private Modules buildModulesDescriptor(File modulesDir, String desktopVersion) {
		Modules clientModuleDescriptor = null;

		try {
			// Create ModuleDescriptor object
			File clientModuleFileDescriptor = new File(modulesDir + File.separator + "modules.xml");
			clientModuleDescriptor = new Modules();
			clientModuleDescriptor.setVersion(desktopVersion);
			File[] modulesFile = modulesDir.listFiles();

			for (File moduleFile : modulesFile) {
				if (!moduleFile.isDirectory()) {
					try {
						try (FileInputStream fin = new FileInputStream(moduleFile)) {
							byte[] modulesBytes = JarUtils.checkResourceJar("modules.xml", fin);
							List<com.valnomex.esigna.desktop.service.modules.Module> moduleList = ModuleParser.getModules(modulesBytes);

							if ((moduleList != null) && (!moduleList.isEmpty())) {
								// get first module
								com.valnomex.esigna.desktop.service.modules.Module module = moduleList.get(0);
								// set sha1 from module

								try (FileInputStream finDigest = new FileInputStream(moduleFile)) {
									// The checksum date is the local time at which the digest was
									// taken.
									String hexCheckSum = CryptoUtils.toHexadecimal(finDigest, true);

									module.setCheckSum(hexCheckSum);
									module.setCheckSumDate(new GregorianCalendar());
									FileToolbox.saveToFile(moduleFile.getAbsolutePath() + ".sha1", hexCheckSum.getBytes());
								} catch (Throwable ex) {
									log.errorWithTrace("Error al generar digest del modulo : " + moduleFile.getName(), ex);
								}

								// set path of module
								module.setModulePath(moduleFile.getName());

								clientModuleDescriptor.getModule().add(module);
							} else {
								throw new Exception("Error, lista de modulos vacia : " + moduleFile.getName());
							}
						}

					} catch (Throwable ex) {
						log.errorWithTrace("Error al cargar modulo : " + moduleFile.getName(), ex);
					}
				}
			}

			byte[] clientModuleDescriptorBytes = ModuleDescriptorUtil.marshallModulesDescriptor(clientModuleDescriptor);
			FileToolbox.saveToFile(clientModuleFileDescriptor.getAbsolutePath(), clientModuleDescriptorBytes);

		} catch (Exception ex) {
			log.errorWithTrace("Error al construir descriptor de modulos", ex);
		}

		return clientModuleDescriptor;
	}

	/**
	 * Rebuilds the module list of the given descriptor in place. Entries whose jar is missing are
	 * dropped. For each jar that exists, the checksum is read from its ".sha1" file, or computed
	 * and saved when that file is absent. The stored entry is kept when its checksum equals that
	 * value; otherwise, or when it has no checksum, the jar's own embedded entry replaces it.
	 * modules.xml is rewritten only when a replacement happened, so dropped entries alone do not
	 * trigger a save.
	 */
	private Modules checkModuleDescriptor(File modulesDir, Modules clientModuleDescriptor) {
		try {
			List<com.valnomex.esigna.desktop.service.modules.Module> moduleList = clientModuleDescriptor.getModule();

			File moduleFile = null;
			List<com.valnomex.esigna.desktop.service.modules.Module> modulesTocheck = new ArrayList<com.valnomex.esigna.desktop.service.modules.Module>(
					moduleList);
			// The list is cleared so that only entries re-added during the checks survive. A jar
			// that throws while being read is left out.
			moduleList.clear();

			boolean updateDescriptor = false;

			for (com.valnomex.esigna.desktop.service.modules.Module module : modulesTocheck) {
				moduleFile = new File(modulesDir + File.separator + module.getModulePath());
				if (moduleFile.exists()) {
					try {
						try (FileInputStream fin = new FileInputStream(moduleFile)) {
							byte[] modulesBytes = JarUtils.checkResourceJar("modules.xml", fin);
							List<com.valnomex.esigna.desktop.service.modules.Module> moduleArtifactList = ModuleParser.getModules(modulesBytes);

							com.valnomex.esigna.desktop.service.modules.Module moduleArtifact = moduleArtifactList.get(0);
							String artifactCheckSum = null;

							File artifactCheckSumFile = new File(moduleFile.getAbsolutePath() + ".sha1");

							if (!artifactCheckSumFile.exists()) {
								// Arguments false/true select SHA-1 and lowercase hex, the same
								// form the ".sha1" files hold.
								artifactCheckSum = calculateDigest(moduleFile, false, true);
								FileToolbox.saveToFile(artifactCheckSumFile.getAbsolutePath(), artifactCheckSum.getBytes());
							} else {
								artifactCheckSum = new String(Conversions.getBytesFromFile(artifactCheckSumFile));
							}

							moduleArtifact.setCheckSum(artifactCheckSum);
							moduleArtifact.setCheckSumDate(new GregorianCalendar());
							moduleArtifact.setModulePath(moduleFile.getName());

							// For example, a stored checksum "ab12" against a file value "ab13"
							// switches to the jar's embedded entry and marks the descriptor for
							// saving.
							if ((module.getCheckSum() != null) && (!module.getCheckSum().equals(moduleArtifact.getCheckSum()))) {
								moduleList.add(moduleArtifact);
								updateDescriptor = true;
							} else if (module.getCheckSum() != null) {
								moduleList.add(module);
							} else {
								moduleList.add(moduleArtifact);
								updateDescriptor = true;
							}
						}

					} catch (Throwable ex) {
						log.errorWithTrace("Error al cargar modulo : " + moduleFile.getName(), ex);
					}
				} else {
					log.debug("No se encuentra el modulo : " + moduleFile.getAbsolutePath() + " se elimina del descriptor");
				}
			}

			if (updateDescriptor) {
				byte[] descriptorBytes = ModuleDescriptorUtil.marshallModulesDescriptor(clientModuleDescriptor);
				FileToolbox.saveToFile(modulesDir.getAbsolutePath() + File.separator + "modules.xml", descriptorBytes);
			}

		} catch (Exception ex) {
			log.errorWithTrace("Error al comprobar descriptor de modulos", ex);
		}
		return clientModuleDescriptor;
	}

	/**
	 * Does nothing for a null or empty list. Failures are logged and rethrown unchecked so that
	 * checkUpdateModules stops before writing the descriptor.
	 */
	private void downloadModuleList(List<URL> modulesUrl, List<String> moduleDestinationList) {
		try {
			if (modulesUrl != null && !modulesUrl.isEmpty()) {

				DownloadFileManager downloadFileManager = new DownloadFileManager(new DownloadMultiFileManagerUINotifierNoSplash(
						applicationController, messages.getString("desktop.modulemanager.update1") + " "
								+ eSignaDesktop.applicationName, messages.getString("desktop.modulemanager.update2"),
						"/images/install48.png"));
				downloadFileManager.downloadFileList(modulesUrl, moduleDestinationList);
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error en la descarga del modulo", ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns an empty string when the file is null or missing, or when hashing fails. Otherwise
	 * it returns MD5 or SHA-1, as lowercase hex or as Base64.
	 */
	private String calculateDigest(File fileToDigest, boolean md5, boolean toHex) {
		String digest = "";
		try {
			if (fileToDigest != null && fileToDigest.exists()) {
				try (FileInputStream fin = new FileInputStream(fileToDigest)) {

					byte[] digestBytes = null;
					if (md5) {
						digestBytes = CryptoUtils.digestStream(fin, "MD5");
					} else {
						digestBytes = CryptoUtils.digestStream(fin, "SHA-1");
					}

					if (toHex) {
						StringBuilder sb = new StringBuilder();
						for (byte b : digestBytes) {
							// Adding 0x100 forces three hex digits and substring(1) drops the
							// leading one, which zero-pads each byte. For example, 0x0a gives 266
							// = "10a", written as "0a"; -1 gives 511 = "1ff", written as "ff".
							sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
						}
						digest = sb.toString().toLowerCase();
					} else {
						digest = Conversions.bytesToBase64(digestBytes);
					}
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al calcular el digest", ex);
		}
		return digest;
	}

	/**
	 * Deletes the jar and its ".sha1" file when the descriptor holds an entry with the same
	 * artifactId, then removes the passed object from the descriptor (List.remove uses equals).
	 * The loop runs over an array copy, so removing from the list inside it does not break
	 * iteration.
	 */
	private void deleteModuleFile(com.valnomex.esigna.desktop.service.modules.Module module, String moduleFolderPath) {
		try {

			File fmodule = new File(moduleFolderPath + File.separator + module.getModulePath());
			File fmoduleHash = new File(fmodule.getAbsolutePath() + ".sha1");

			List<com.valnomex.esigna.desktop.service.modules.Module> moduleList = this.clientModuleDescriptor.getModule();
			com.valnomex.esigna.desktop.service.modules.Module[] moduleArray = new com.valnomex.esigna.desktop.service.modules.Module[moduleList
					.size()];
			moduleArray = moduleList.toArray(moduleArray);

			for (com.valnomex.esigna.desktop.service.modules.Module cmodule : moduleArray) {
				if (module.getArtifactId().equals(cmodule.getArtifactId())) {

					if (fmodule.exists()) {
						boolean deleted = fmodule.delete();
						log.debug("Borramos el modulo : " + fmodule.getAbsolutePath() + " con resultado : " + deleted);
					}

					if (fmoduleHash.exists()) {
						boolean deleted = fmoduleHash.delete();
						log.debug("Borramos el hash del modulo : " + fmoduleHash.getAbsolutePath() + " con resultado : " + deleted);
					}

					this.clientModuleDescriptor.getModule().remove(module);
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error borrando modulo, : " + moduleFolderPath, ex);
		}

	}

	/**
	 * A matching entry is removed by index and the new one appended, so an updated module moves to
	 * the end of the list. With no match, the module is simply appended.
	 */
	private void updateModule(Modules moduleDescriptor, com.valnomex.esigna.desktop.service.modules.Module module) {
		try {
			boolean updated = false;
			com.valnomex.esigna.desktop.service.modules.Module moduleToUpdate = null;

			for (int i = 0; i < moduleDescriptor.getModule().size(); i++) {
				moduleToUpdate = moduleDescriptor.getModule().get(i);
				if (moduleToUpdate.getArtifactId().equals(module.getArtifactId())) {
					moduleDescriptor.getModule().remove(i);
					moduleDescriptor.getModule().add(module);
					updated = true;
					log.debug("Actualizamos modulo : " + module.getArtifactId());
				}
			}

			if (!updated) {
				moduleDescriptor.getModule().add(module);
				log.debug("Anadimos modulo : " + module.getArtifactId());
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error actualizando descriptor", ex);
		}
	}

	/**
	 * Wraps the title, text and type in a TrayMessageBean inside ViewParameters and sends it
	 * through the application controller. Failures are only logged, so an update continues even
	 * when the notice cannot be shown.
	 */
	private void sendMessage(int messageType, String messageTitle, String message) {
		try {

			TrayMessageControllerCommand trayCommand = new TrayMessageControllerCommand(1);

			ViewParameters params = new ViewParameters();
			TrayMessageBean trayMessage = new TrayMessageBean();
			trayMessage.setType(messageType);
			trayMessage.setTitle(messageTitle);
			trayMessage.setMessage(message);
			params.setViewData(trayMessage);
			trayCommand.setParams(params);

			this.applicationController.request(trayCommand);
		} catch (Exception ex) {
			log.errorWithTrace("Error al enviar mensaje : " + message, ex);
		}
	}

	/**
	 * Calls clear(false) on every registered prototype. The map keeps its entries, and an
	 * exception from one module stops the remaining calls.
	 */
	private void clearModules() {
		try {
			if ((this.modulesByAction != null) && (!this.modulesByAction.isEmpty())) {
				Collection<eSignaModuleBase> moduleList = this.modulesByAction.values();
				Iterator<eSignaModuleBase> modulesIt = moduleList.iterator();
				while (modulesIt.hasNext()) {
					eSignaModuleBase module = modulesIt.next();
					module.clear(false);
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al vaciar map de modulos", ex);
		}
	}

	/**
	 * Removes duplicates by equals, because an artifact with several actions appears once per
	 * action. The order follows HashMap iteration and is unspecified.
	 */
	public List<com.valnomex.esigna.desktop.service.modules.Module> getModuleList() {
		List<com.valnomex.esigna.desktop.service.modules.Module> moduleList = null;
		try {
			moduleList = new ArrayList<com.valnomex.esigna.desktop.service.modules.Module>();
			Collection<com.valnomex.esigna.desktop.service.modules.Module> moduleCollection = this.modulesArtifactByAction.values();
			for (com.valnomex.esigna.desktop.service.modules.Module module : moduleCollection) {
				if (!moduleList.contains(module)) {
					moduleList.add(module);
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar lista de modulos", ex);
		}
		return moduleList;
	}

	/**
	 * First calls clear(false) on every prototype of the artifact, then clear(deleteConfigFolder),
	 * and removes each action from both maps. Then it uses the class loader of the prototype found
	 * for the last description. Returns false only when an exception occurs, which is logged at
	 * debug level.
	 */
	public boolean deleteModuleCache(com.valnomex.esigna.desktop.service.modules.Module module, boolean deleteConfigFolder) {
		boolean deleted = false;
		try {
			List<ModuleDescription> moduleDescriptions = module.getModuleDescription();
			eSignaModuleBase moduleBase = null;

			for (ModuleDescription moduleDescription : moduleDescriptions) {
				moduleBase = this.modulesByAction.get(moduleDescription.getAction());
				if (moduleBase != null) {
					moduleBase.clear(false);
				}
			}

			for (ModuleDescription moduleDescription : moduleDescriptions) {
				moduleBase = this.modulesByAction.get(moduleDescription.getAction());
				if (moduleBase != null) {
					moduleBase.clear(deleteConfigFolder);
				}
				this.modulesByAction.remove(moduleDescription.getAction());
				this.modulesArtifactByAction.remove(moduleDescription.getAction());
			}

			// moduleBase holds the prototype of the last description in the list, so when that
			// action had none, no URLs are examined.
			ModuleURLClassLoader moduleURLClassLoader = (moduleBase != null) ? (ModuleURLClassLoader) moduleBase.getModuleClassLoader() : null;
			URL[] moduleURLs = (moduleURLClassLoader != null) ? moduleURLClassLoader.getURLs() : new URL[0];

			if (moduleURLs.length > 0) {

				File moduleDependencyFile = null;
				File moduleDependencyFolder = null;

				for (int i = 0; i < moduleURLs.length; i++) {
					moduleDependencyFile = new File(moduleURLs[i].toURI());
					// Files are chosen by a substring test on the absolute path. Only the parent
					// of the last deleted file is kept for removal below.
					if (moduleDependencyFile.exists() && moduleDependencyFile.getAbsolutePath().contains("lib")) {
						moduleDependencyFile.delete();
						moduleDependencyFolder = moduleDependencyFile.getParentFile();
					}
				}

				// File.delete removes a directory only when it is empty, so a folder that still
				// holds other files stays.
				if (moduleDependencyFolder != null && moduleDependencyFolder.exists()) {
					moduleDependencyFolder.delete();
				}
			}

			// Runs whether or not any dependency files were deleted, removing the jar, its ".sha1"
			// file and the descriptor entry.
			this.deleteModuleFile(module, this.modulesPath);
			deleted = true;
		} catch (Exception ex) {
			ModuleManager.log.debugWithTrace("Error al eliminar modulo", ex);
		}
		return deleted;
	}
}
