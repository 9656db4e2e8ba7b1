package com.valnomex.esigna.desktop.application;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.manager.esignalink.monitor.ElinkMonitor;
import com.valnomex.esigna.desktop.application.manager.esignalink.monitor.ElinkMonitorInterruptException;
import com.valnomex.esigna.desktop.application.manager.esignalink.monitor.ElinkMonitorNotifierListener;
import com.valnomex.esigna.desktop.application.manager.esignalink.monitor.ElinkTask;
import com.valnomex.esigna.desktop.application.manager.esignalink.notifier.IStatusNotifier;
import com.valnomex.esigna.desktop.application.manager.esignalink.notifier.ServerNotifier;
import com.valnomex.esigna.desktop.application.manager.esignalink.notifier.SocketNotifier;
import com.valnomex.esigna.desktop.application.manager.modules.BaseParameters;
import com.valnomex.esigna.desktop.application.manager.modules.EnvironmentProxy;
import com.valnomex.esigna.desktop.application.manager.modules.ModuleManager;
import com.valnomex.esigna.desktop.application.manager.modules.eSignaModuleBase;
import com.valnomex.esigna.desktop.application.manager.modules.status.eSignaModuleStatus;
import com.valnomex.esigna.desktop.application.manager.modules.status.eSignaModuleStatusNotifierBase;
import com.valnomex.esigna.desktop.application.manager.modules.util.DesktopUtils;
import com.valnomex.esigna.desktop.application.manager.update.UpdateManagerTask;
import com.valnomex.esigna.desktop.application.update.DesktopUpdateManager;
import com.valnomex.esigna.desktop.gui.swing.options.GeneralOptionsPane;
import com.valnomex.esigna.desktop.gui.swing.traymessage.TrayMessageControllerCommand;
import com.valnomex.esigna.desktop.gui.swing.traymessage.TrayMessageViewParameters;
import com.valnomex.esigna.plataforma.tokenvalidation.client.TokenValidationClient;
import com.valnomex.esigna.plataforma.tokenvalidation.config.AppConfig;
import com.valnomex.esigna.plataforma.tokenvalidation.url.ApplicationURL;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.product.config.ProductProperties;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

/**
 * eSignaDesktop: el agente de escritorio que atiende los enlaces esigna:// de las paginas de la plataforma.
 * <p>
 * La primera instancia abre el puerto de instancia, la bandeja del sistema y los entornos de modulos; una segunda
 * instancia le entrega su enlace por ese puerto y termina. Cada enlace se registra en el monitor de enlaces (un token
 * repetido o vacio se rechaza), se actualiza desde su servidor el modulo de su accion, y el modulo se ejecuta
 * notificando su estado a la pagina (SocketNotifier) o al servidor (ServerNotifier), segun la configuracion del
 * enlace.
 */
public class eSignaDesktop implements SingleInstanceController.InstanceCallback, ElinkMonitorNotifierListener {

	/** Textos de la aplicacion (MessagesGUI) */
	public static ResourceBundle i18Messages;

	/** Nombre de la aplicacion: marca y nombre de producto */
	public static String applicationName;

	/** Instancia en ejecucion, la primera */
	private static eSignaDesktop application;

	private static final LogToolbox log = LogToolbox.createLogInstance(eSignaDesktop.class.getName());

	private eSignaDesktopController controller;

	private EnvironmentProxy environmentProxy;

	private eSignaDesktopStatusNotifier statusNotifier;

	private final ElinkMonitor elinkMonitor = new ElinkMonitor();

	/**
	 * Arranque: {@code eSignaDesktop [enlace]}. El directorio de trabajo es el de instalacion, con su carpeta conf.
	 */
	public static void main(String[] args) throws Exception {
		System.getProperties().putIfAbsent("marca", "eSigna");
		System.getProperties().putIfAbsent("pname", "Desktop");
		File userConf = new File(Config.getConfPath());
		long confLastModified = userConf.lastModified();
		Config.initConfFile(false, false);
		i18Messages = Config.messages;
		applicationName = eSignaConst.MARCA + eSignaConst.PNAME;
		// Primer arranque tras la instalacion (se copia la configuracion del usuario): respuesta a la pagina que instalo
		if (userConf.lastModified() != confLastModified) {
			AfterInstallationController.notifyBrowser();
		}

		int port = DesktopProductProperties.getApplicationInstancePort("49200");
		Integer maxport = DesktopProductProperties.getApplicationInstanceMaxRangePort();
		SingleInstanceController.tryExecute((args.length > 0) ? args[0] : null, new eSignaDesktop(), port,
				(maxport != null) ? maxport : port);
	}

	@Override
	public void onFirstInstance(String link) {
		application = this;
		controller = new eSignaDesktopController();
		environmentProxy = new EnvironmentProxy(controller, Config.getConfPath());
		environmentProxy.initialize(DesktopProductProperties.isLoadEnvironmentsOnInit());
		controller.setEnvironmentProxy(environmentProxy);
		statusNotifier = new eSignaDesktopStatusNotifier(controller, environmentProxy);
		elinkMonitor.attachListener(this);

		// Bandeja del sistema, con la pestana general y las de configuracion de los modulos en sus opciones
		environmentProxy.getEnvironmentModuleConfigTabs().add(0,
				new GeneralOptionsPane(controller.getBaseUIParameters(), controller, new HashMap<String, String>()));
		TrayMessageControllerCommand trayCommand = new TrayMessageControllerCommand(0);
		TrayMessageViewParameters trayParams = new TrayMessageViewParameters();
		trayParams.setUiparams(controller.getBaseUIParameters());
		trayParams.setViewData(environmentProxy.getEnvironmentModuleConfigTabs());
		trayCommand.setParams(trayParams);
		controller.request(trayCommand);

		if (link != null) {
			onLinkReceived(link);
		}
	}

	/**
	 * Un enlace, de la linea de comandos o de otra instancia: se registra en el monitor, que lo rechaza si su token
	 * esta vacio o ya esta registrado, y sus oyentes lo ejecutan.
	 */
	@Override
	public void onLinkReceived(String link) {
		synchronized (elinkMonitor) {
			try {
				elinkMonitor.onRegisterElinkTask(link);
				elinkMonitor.onParseElinkTask(link, ApplicationURL.parse(link, true));
			} catch (Exception ex) {
				log.errorWithTrace("[ELINK] Enlace rechazado : " + link, ex);
			}
		}
	}

	@Override
	public boolean onElinkTask(ElinkTask elinkTask) {
		return true;
	}

	@Override
	public void onElinkReceived(String elinkId) {
		log.debug("[ELINK] Enlace recibido : " + elinkId);
	}

	/**
	 * Enlace registrado: modulo de su accion, desde su servidor (que tambien responde si hay una version nueva de la
	 * aplicacion, con las actualizaciones automaticas activas), y ejecucion con el notificador de estado que pide.
	 */
	@Override
	public void onElinkParsed(String elink, ApplicationURL parsedUrl) throws ElinkMonitorInterruptException {
		String token = parsedUrl.getToken();
		String serverURL = parsedUrl.getServerURL();
		String action = parsedUrl.getAction();
		AppConfig appConfig = parsedUrl.getAppConfig();
		try {
			statusNotifier.registerToken(token, buildStatusNotifier(serverURL, appConfig));

			ModuleManager moduleManager = environmentProxy.checkModuleManager(serverURL);
			environmentProxy.checkUpdateEnvironmentModules(serverURL, action, moduleManager);
			if (ProductProperties.isAutomaticUpdatesEnabled()) {
				new UpdateManagerTask(controller, Config.getAppPropertiesPath(), false, new DesktopUpdateManager(
						Config.applicationID, Config.version, serverURL, new URL(serverURL + ModuleManager.DESKTOP_SERVICE_WSDL)))
						.start();
			}
			eSignaModuleBase module = environmentProxy.getModuleByAction(serverURL, action);
			if (module == null) {
				statusNotifier.updateStatus(token, new eSignaModuleStatus(action, eSignaModuleStatus.StatusType.ERROR, 0,
						DesktopUtils.getFormatedMessageError(i18Messages, "No existe modulo para la accion : " + action,
								DesktopUtils.DESKTOP_MODULE_NOT_FOUND_ERROR), null));
				elinkMonitor.onFinalizeElink(token, -1);
				return;
			}

			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put(BaseParameters.PARAM_SERVER_DEFAULT_LOCALE, appConfig.getLocale());
			module.setAction(action);
			module.setParameters(parameters);
			module.setTokenIdentifier(token);
			if (module.getModuleStatusNotifier() instanceof eSignaModuleStatusNotifierBase) {
				((eSignaModuleStatusNotifierBase) module.getModuleStatusNotifier()).setNotifierParent(statusNotifier);
			} else {
				module.setModuleStatusNotifier(statusNotifier);
			}

			elinkMonitor.onRunningElink(token, module);
			new Thread(() -> {
				try {
					module.run();
				} finally {
					synchronized (elinkMonitor) {
						elinkMonitor.onFinalizeElink(token, 0);
					}
				}
			}, "elink-" + action).start();
		} catch (Exception ex) {
			elinkMonitor.onFinalizeElink(token, -1);
			throw new ElinkMonitorInterruptException("Error al ejecutar el enlace de la accion : " + action, ex);
		}
	}

	@Override
	public void onElinkRunning(String elinkId, eSignaModuleBase module) {
		log.debug("[ELINK] En ejecucion : " + elinkId);
	}

	@Override
	public void onElinkFinalize(String elinkId, int finalizationCode) {
		log.debug("[ELINK] Finalizado : " + elinkId);
	}

	/**
	 * Notificador que pide la configuracion del enlace: la pagina por socket o el servicio de tokens de su servidor.
	 */
	private static IStatusNotifier buildStatusNotifier(String serverURL, AppConfig appConfig) throws Exception {
		if (appConfig.getStatusCheckerType() == AppConfig.StatusCheckerType.SOCKET) {
			return SocketNotifier.getInstance(appConfig.getSocketPort(), false);
		}
		return new ServerNotifier(new TokenValidationClient(new URL(serverURL + TokenValidationClient.TOKEN_VALIDATION_SERVICE)));
	}

	/**
	 * Cierra los notificadores de estado abiertos por la aplicacion.
	 */
	public static void closeApplicationNotifiers() {
		SocketNotifier.close();
	}

	/**
	 * Termina la aplicacion: sus vistas, el puerto de instancia y los notificadores.
	 */
	public static void closeApplication() {
		if (application != null) {
			application.controller.finalizeViews();
		}
		SingleInstanceController.close();
		closeApplicationNotifiers();
		log.logApp(i18Messages.getString("log.application_exit"));
		Runtime.getRuntime().exit(0);
	}

	/**
	 * Arranca de nuevo la aplicacion, sin enlace, con la misma maquina virtual, opciones y classpath, y termina esta.
	 */
	public static void restartApplication() {
		try {
			SingleInstanceController.close();
			List<String> command = new ArrayList<String>();
			command.add(ProcessHandle.current().info().command().orElse("java"));
			command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
			command.add("-cp");
			command.add(System.getProperty("java.class.path"));
			command.add(eSignaDesktop.class.getName());
			new ProcessBuilder(command).inheritIO().start();
		} catch (Exception ex) {
			log.errorWithTrace("Error al reiniciar la aplicacion", ex);
		}
		closeApplication();
	}
}
