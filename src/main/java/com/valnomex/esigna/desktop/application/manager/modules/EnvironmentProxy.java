/*
 * Keeps one ModuleManager per E-SIGNA server environment and tracks which environment is current.
 * Two maps work together: environmentMapURL sends a server URL to an environment id made by
 * DesktopUtils.buildId, and environmentMapId sends that id to its manager. The URL map is saved to
 * environment.xml with XMLEncoder and read back by initialize, which also loads the i18n bundle.
 * Switching environment swaps the current manager's config tabs in a shared tab list, and module
 * changes rebuild a flat list of ModuleBean rows covering every environment. Most methods catch
 * and log any exception and return null or false instead of throwing.
 */
package com.valnomex.esigna.desktop.application.manager.modules;

import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.manager.modules.util.DesktopUtils;
import com.valnomex.esigna.desktop.application.manager.modules.util.ModuleURLClassLoader;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.swing.api.tabbedpane.eSignaUITab;
import com.valnomex.esigna.desktop.gui.swing.modules.ModuleBean;
import com.valnomex.esigna.desktop.service.modules.Module;
import com.valnomex.esigna.desktop.service.modules.ModuleDescription;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class EnvironmentProxy {

	/**
	 * Map de entorno, identificado por id del entorno
	 */
	protected Map<String, ModuleManager> environmentMapId;

	/**
	 * Map de entorno, asociando a cada url el id del entorno
	 */
	protected Map<String, String> environmentMapURL;

	/**
	 * Lista de tabs con la configuración de módulos para cada uno de los entornos
	 */
	protected List<eSignaUITab> environmentConfigTabs = null;

	/**
	 * Id del entorno actual
	 */
	protected String currentEnvironmentId;

	/**
	 * Manager del entorno actual
	 */
	protected ModuleManager currentModuleManager;

	/**
	 * Passed to every ModuleManager created here, and read for the i18n bundle name.
	 */
	private Controller applicationController;

	/**
	 * The conf path plus "environment"; environment.xml lives here, and each environment gets a
	 * subfolder named by its id.
	 */
	private String environmentPath;

	/**
	 * True only after initialize was asked to load the map and buildEnvironmentMap reported
	 * success.
	 */
	private boolean init = false;
	
	public static final String ENVIRONMENT_FOLDER = "environment";

	public static final String ENVIRONMENT_DESCRIPTOR = "environment.xml";

	/**
	 * Returned directly by getModuleBeanList and cleared and refilled in place, so a caller
	 * holding it sees later rebuilds.
	 */
	private List<ModuleBean> moduleBeanList;

	protected ResourceBundle i18Messages = null;

	/**
	 * A single class loader with no URLs of its own, parented on this class's loader and shared by
	 * every ModuleManager this class creates.
	 */
	private ModuleURLClassLoader environmentsClassLoader;

	private static final LogToolbox log = LogToolbox.createLogInstance(EnvironmentProxy.class.getName());

	/**
	 * Only creates empty maps and lists; nothing is read from disk until initialize runs.
	 */
	public EnvironmentProxy(Controller applicationController, String confPath) {
		this.applicationController = applicationController;
		this.environmentPath = confPath + File.separator + ENVIRONMENT_FOLDER;
		this.environmentMapId = new HashMap<>();
		this.environmentConfigTabs = new ArrayList<>();
		this.environmentMapURL = new HashMap<>();
		this.moduleBeanList = new ArrayList<>();
		this.environmentsClassLoader = new ModuleURLClassLoader(new URL[0], this.getClass().getClassLoader(),
		        ENVIRONMENT_FOLDER, true);
	}

	/**
	 * Uses the bundle named in the UI parameters, or "MessagesGUI" when none is set. With
	 * loadEnvironmentMap false the maps stay as they are, and the call returns the flag's earlier
	 * value, which is false on a first call.
	 */
	public boolean initialize(boolean loadEnvironmentMap) {
		if (this.applicationController.getBaseUIParameters().getI18nBundle() != null) {
			i18Messages = ResourceBundle.getBundle(this.applicationController.getBaseUIParameters().getI18nBundle());
		} else {
			i18Messages = ResourceBundle.getBundle("MessagesGUI");
		}
		if (loadEnvironmentMap)
			this.init = buildEnvironmentMap();
		return this.init;
	}

	/**
	 * Devuelve el módulo manejador, para una registro E-SIGNA en concreto
	 * 
	 * @param url url del servidor E-SIGNA
	 * @return el modulo manager
	 */
	public ModuleManager checkModuleManager(String url) {
		ModuleManager moduleManager = null;
		try {
			// For an unknown URL, a new environment is built: its id comes from the URL, the
			// manager is initialized and entered in both maps, made current, saved to the
			// descriptor, and the bean list is rebuilt. For a known URL, that environment is only
			// made current.
			String environmentId = this.environmentMapURL.get(url);
			if (environmentId == null || environmentId.isEmpty()) {
				environmentId = DesktopUtils.buildId(url);
				String currentEnvironmentPath = this.environmentPath + File.separator + environmentId;
				moduleManager = new ModuleManager(this.applicationController, currentEnvironmentPath, environmentId, this.environmentsClassLoader);
				moduleManager.initialize();
				this.environmentMapId.put(environmentId, moduleManager);
				this.environmentMapURL.put(url, environmentId);
				this.updateCurrentEnvironment(environmentId, moduleManager);
				// Written after both maps hold the new entry, so the saved file includes it.
				updateEnvironmentDescriptor();
				updateModuleBeanList();
			} else {
				moduleManager = this.environmentMapId.get(environmentId);
				updateCurrentEnvironment(environmentId, moduleManager);
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar manager de modulos para la url :" + url, ex);
		}
		return moduleManager;
	}

	public eSignaModuleBase getModuleByAction(String url, String action) {
		ModuleManager moduleManager = null;
		eSignaModuleBase module = null;
		try {
			String environmentId = this.environmentMapURL.get(url);
			// Unlike checkModuleManager, an unknown URL returns null here without creating an
			// environment or changing the current one.
			if (!(environmentId == null || environmentId.isEmpty())) {
				moduleManager = this.environmentMapId.get(environmentId);
				module = moduleManager.getModuleByAction(action);
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar modulo", ex);
		}
		return module;
	}

	public List<eSignaModuleBase> getModuleByTabName(String tabName) {
		List<eSignaModuleBase> modulesList = null;
		try {
			// Looks only at the current environment; before any environment is current, the
			// failure is caught and null is returned.
			modulesList = this.currentModuleManager.getModuleByTabName(tabName);
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar el modulo", ex);
		}
		return modulesList;
	}

	/**
	 * Actualizar módulo en el entorno indicado
	 * 
	 * @param url           url del servidor E-SIGNA
	 * @param action        acción del módulo
	 * @param moduleManager manager de módulos del entorno
	 */
	public void checkUpdateEnvironmentModules(String url, String action, ModuleManager moduleManager) {
		try {
			if (url != null && !url.isEmpty()) {
				URL serverURL = new URL(URI.create(url).normalize().toString());
				boolean updated = moduleManager.checkUpdateModules(serverURL, action);
				
				
				if (updated) {
					// Rebuilt only when the manager reports that something changed.
					this.updateModuleBeanList();
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al realizar la actualizacion de los modulos", ex);
		}
	}

	/**
	 * Devuelve los tabs de configuración de todos los entornos
	 */
	public List<eSignaUITab> getEnvironmentModuleConfigTabs() {
		// Returns the live list, which updateCurrentEnvironment edits in place.
		return this.environmentConfigTabs;
	}

	/**
	 * Realiza el salvado de las propiedades de módulos para el entorno actual
	 */
	public void saveModulePropertiesForCurrentEnvironment(eSignaModuleBase emodule) {
		try {
			this.currentModuleManager.saveModuleProperties(emodule);
		} catch (Exception ex) {
			log.errorWithTrace("Error al guardar propiedades del modulo", ex);
		}
	}

	/**
	 * Construir el map de entornos
	 */
	private boolean buildEnvironmentMap() {
		boolean build = false;
		try {
			File environmentFolder = new File(this.environmentPath);
			// Created so that a first run finds the folder that listFiles reads below.
			if (!environmentFolder.exists()) {
				environmentFolder.mkdirs();
			}
			loadEnvironmentDescriptor();
			// loadEnvironmentDescriptor has just replaced environmentMapURL; if it is empty there
			// is nothing to match, and the build counts as successful.
			if (!this.environmentMapURL.isEmpty()) {
				Collection<String> environmentIds = this.environmentMapURL.values();
				File[] files = environmentFolder.listFiles();
				for (File file : files) {
					if (file.isDirectory() && environmentIds.contains(file.getName())) {
						File modulesDescriptor = new File(
						        file.getAbsolutePath() + File.separator + "modules" + File.separator + "modules.xml");
						if (modulesDescriptor.exists()) {
							String environmentId = file.getName();
							ModuleManager moduleManager = new ModuleManager(this.applicationController, file.getAbsolutePath(), environmentId, this.environmentsClassLoader);
							// build keeps the result of the last initialize call made in this
							// loop.
							build = moduleManager.initialize();
							this.environmentMapId.put(environmentId, moduleManager); // Por cada id de entorno almacenamos los datos
						}
					}
				}

				// The keys are copied to an array so entries can be removed during the loop. For
				// example, if the descriptor maps urlA to x and urlB to y but only folder x has
				// modules.xml, urlB is dropped.
				Set<String> keySet = this.environmentMapURL.keySet();
				String[] keySetArray = new String[keySet.size()];
				keySetArray = keySet.toArray(keySetArray);
				for (int i = 0; i < keySetArray.length; i++) {
					String url = keySetArray[i];
					String id = this.environmentMapURL.get(url);
					if (this.environmentMapId.get(id) == null) {
						this.environmentMapURL.remove(url);
						this.environmentMapId.remove(id);
						log.error("Eliminamos entrada : " + url + "/" + id);
					}

				}

			} else {
				build = true;
			}
			updateModuleBeanList();
		} catch (Exception ex) {
			log.errorWithTrace("Error al construir el map de entornos", ex);
		}
		return build;
	}

	/**
	 * Cargar el entorno solicitado
	 * 
	 * @param environmentUrl url del servidor E-SIGNA
	 */
	public boolean loadEnvironment(String environmentUrl) {
		boolean resp = false;
		try {
			if (environmentUrl != null && !environmentUrl.isEmpty()) {
				String environmentId = this.environmentMapURL.get(environmentUrl);
				if (environmentId != null && !environmentId.isEmpty()) {
					ModuleManager moduleManager = this.environmentMapId.get(environmentId);
					this.updateCurrentEnvironment(environmentId, moduleManager);
					resp = true;
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al cambiar entorno", ex);
		}
		return resp;
	}

	private void updateCurrentEnvironment(String environmentId, ModuleManager moduleManager) {
		try {
			// Removes the previous environment's tabs first, so that its tabs do not stay in the
			// shared list.
			if (this.currentModuleManager != null) {
				List<eSignaUITab> currentConfigTabList = this.currentModuleManager.getModuleConfigTabs();
				for (eSignaUITab tab : currentConfigTabList)
					this.environmentConfigTabs.remove(tab); // Eliminamos la lista de tabs asociada al entorno
			}
			this.currentEnvironmentId = environmentId;
			this.currentModuleManager = moduleManager;
			this.environmentConfigTabs.addAll(this.currentModuleManager.getModuleConfigTabs()); // Añadir la lista de
																											// tabs asociada al
																											// entorno actual
		} catch (Exception ex) {
			log.errorWithTrace("Error al cambiar entorno", ex);
		}
	}

	private void updateEnvironmentDescriptor() {
		try {
			File destFile = new File(this.environmentPath + File.separator + ENVIRONMENT_DESCRIPTOR);
			// The environments already in the file are kept, so a map built without loading the
			// descriptor does not drop them. Try-with-resources closes the encoder, which is what
			// flushes the XML.
			HashMap<String, String> descriptor = new HashMap<>();
			if (destFile.exists()) {
				// Existing entries are read before the in-memory map is merged over them, so a URL
				// present in both takes its in-memory id.
				try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(destFile)))) {
					descriptor.putAll((Map<String, String>) decoder.readObject());
				}
			}
			descriptor.putAll(this.environmentMapURL);
			try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(destFile)))) {
				encoder.writeObject(descriptor);
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al actualizar descriptor de entornos", ex);
		}
	}

	private void loadEnvironmentDescriptor() {
		try {
			File destFile = new File(this.environmentPath + File.separator + ENVIRONMENT_DESCRIPTOR);
			if (destFile.exists()) {
				try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(destFile)))) {
					// Replaces the map object as a whole; the raw cast does not check the entry
					// types.
					this.environmentMapURL = (HashMap) decoder.readObject();
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al actualizar descriptor de entornos", ex);
		}
	}

	public List<ModuleBean> getModuleBeanList() {
		return moduleBeanList;
	}

	private void updateModuleBeanList() {
		try {
			// Rebuilt from scratch, giving one bean per module description across every
			// environment.
			this.moduleBeanList.clear();
			Set<String> environmentIdSet = this.environmentMapId.keySet();
			for (String environmentId : environmentIdSet) {
				ModuleManager moduleManager = this.environmentMapId.get(environmentId);
				List<Module> moduleList = moduleManager.getModuleList();
				for (Module module : moduleList) {
					// The URL comes from a reverse search of environmentMapURL, and is null when
					// no URL maps to this id.
					this.moduleBeanList.addAll(buildModuleBean(getEnvironmentUrlForId(environmentId), environmentId,
					        moduleManager.getModulesPath(), module));
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al actualizar la lista de modulos", ex);
		}
	}

	private List<ModuleBean> buildModuleBean(String environmentUrl, String environmentId, String modulePath,
	        Module module) {
		List<ModuleBean> moduleBeanList = null;
		try {
			moduleBeanList = new ArrayList<>();
			ModuleBean moduleBean = null;
			File moduleFilePath = new File(modulePath + File.separator + module.getModulePath());
			// A module whose file is missing on disk yields no beans, and the empty list is
			// returned.
			if (moduleFilePath.exists()) {
				for (ModuleDescription moduleDescription : module.getModuleDescription()) {
					moduleBean = new ModuleBean();
					moduleBean.setEnvironmentUrl(environmentUrl);
					moduleBean.setEnvironmentId(environmentId);
					moduleBean.setModuleName(moduleDescription.getName());
					moduleBean.setAction(moduleDescription.getAction());
					moduleBean.setGroupId(module.getGroupId());
					moduleBean.setArtifactId(module.getArtifactId());
					moduleBean.setVersion(module.getVersion());
					moduleBean.setHash(module.getCheckSum());
					moduleBean.setPath(moduleFilePath.getAbsolutePath());
					moduleBean.setModifiedDate(AppFormatter.formatDate(new Date(moduleFilePath.lastModified())));
					// Whole kilobytes from length / 1024, printed as a double; 2048 bytes gives
					// "2.0 KB".
					moduleBean.setSize(((double) (moduleFilePath.length() / 1024L)) + " KB");
					moduleBeanList.add(moduleBean);
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al construir moduleBean", ex);
		}
		return moduleBeanList;
	}

	public boolean deleteModuleFromCache(ModuleBean moduleBean, boolean deleteConfigFolder) {
		boolean deleted = false;
		try {
			// Modules are matched by artifactId only, and just the first match is deleted. The
			// bean list is rebuilt whenever the environment exists, even if nothing matched.
			ModuleManager moduleManager = this.environmentMapId.get(moduleBean.getEnvironmentId());
			if (moduleManager != null) {
				List<Module> moduleList = moduleManager.getModuleList();
				for (Module module : moduleList) {
					if (module.getArtifactId().equals(moduleBean.getArtifactId())) {
						deleted = moduleManager.deleteModuleCache(module, deleteConfigFolder);
						break;
					}
				}
				updateModuleBeanList();
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al eliminar modulo : " + moduleBean.getArtifactId(), ex);
		}
		return deleted;
	}

	/**
	 * A linear scan of environmentMapURL; if several URLs share the id, the first one met is
	 * returned.
	 */
	private String getEnvironmentUrlForId(String environmentId) {
		String environmentUrl = null;
		try {
			Set<Map.Entry<String, String>> entrySet = this.environmentMapURL.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				if (entry.getValue().equals(environmentId)) {
					environmentUrl = entry.getKey();
					break;
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar url de entorno para id : " + environmentId, ex);
		}
		return environmentUrl;
	}

}
