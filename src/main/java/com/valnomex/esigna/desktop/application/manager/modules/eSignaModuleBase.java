/*
 * Base for pluggable modules: it holds a module's name, class name, class loader, configuration
 * directory, action and parameters, and forwards status, tray, dialog, progress-bar and
 * application-command requests to an eSignaModuleStatusNotifier. run() is the thread entry point;
 * it reads string flags from the parameter map to choose between the subclass's performAction and
 * launchModuleAsProcess, and may then ask the application to restart. Parameters must be set
 * before run(), and the notifier before updateStatus or the other forwarders. initLogSystem needs
 * the class loader, module name and config path or class name set first. clear closes the loader
 * and can remove the config directory.
 */
package com.valnomex.esigna.desktop.application.manager.modules;

import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.manager.modules.status.eSignaModuleStatus;
import com.valnomex.esigna.desktop.application.manager.modules.status.eSignaModuleStatusNotifier;
import com.valnomex.esigna.desktop.application.manager.modules.status.message.eSignaModuleStatusDialogMessage;
import com.valnomex.esigna.desktop.application.manager.modules.status.message.eSignaModuleStatusTrayMessage;
import com.valnomex.esigna.desktop.application.manager.socket.SocketFactory;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public abstract class eSignaModuleBase implements eSignaModule, Runnable
{

	/**
	 * Fixed port for the process-launch server socket; nothing reassigns it, so every module
	 * instance uses the same port.
	 */
	private int DEFAULT_PROCESS_SOCKET_PORT = 49222;

	/**
	 * Receives every status, message, progress and command request; only sendApplicationCommand
	 * tolerates it being null.
	 */
	protected eSignaModuleStatusNotifier moduleStatusNotifier;

	protected eSignaModuleStatusNotifier processReceiverModuleStatusNotifier;

	protected String moduleName;

	protected String moduleClassName;

	protected ClassLoader moduleClassLoader;

	protected String tokenIdentifier;

	/**
	 * Created on the first updateStatus call and then mutated in place, so the notifier is handed
	 * the same instance each time and an earlier reference sees later changes.
	 */
	protected eSignaModuleStatus status;

	protected String action;

	protected String moduleConfigPath;

	/**
	 * Flag values read by run() must be Strings; any other type makes its cast throw a
	 * ClassCastException that ends run() with only a log entry.
	 */
	protected HashMap<String, Object> parameters;

	protected HashMap<String, String> configurationProperties;

	protected static LogToolbox log = LogToolbox.createLogInstance(eSignaModuleBase.class.getName());

	public eSignaModuleBase()
	{

	}

	/**
	 * Other fields, such as action, parameters and moduleName, stay null until their setters run.
	 */
	public eSignaModuleBase(eSignaModuleStatusNotifier moduleStatusNotifier, String tokenIdentifier)
	{
		this.moduleStatusNotifier = moduleStatusNotifier;
		this.tokenIdentifier = tokenIdentifier;
	}

	/**
	 * Metodo para actualizar el estado del modulo
	 * 
	 * @param action
	 * @param statusType
	 * @param statusCode
	 * @param statusMessage
	 * @param moduleResponse
	 */
	public void updateStatus(String action, eSignaModuleStatus.StatusType statusType, int statusCode,
			String statusMessage, String moduleResponse)
	{

		if(status == null)

		{
			status = new eSignaModuleStatus(action, statusType, statusCode, statusMessage, moduleResponse);
		}
		else
		{
			status.setAction(action);
			status.setStatusType(statusType);
			status.setStatusCode(statusCode);
			status.setStatusMessage(statusMessage);
			status.setModuleResponse(moduleResponse);
		}

		// notificamos el estado del modulo al application manager
		moduleStatusNotifier.updateStatus(tokenIdentifier, status);

	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public void setParameters(HashMap<String, Object> parameters)
	{
		this.parameters = parameters;
	}

	public void showTrayMessage(eSignaModuleStatusTrayMessage message)
	{
		moduleStatusNotifier.showTrayMessage(message);
	}

	public void showMessageDialog(eSignaModuleStatusDialogMessage message)
	{
		moduleStatusNotifier.showMessageDialog(message);
	}

	public eSignaModuleStatusNotifier getModuleStatusNotifier()
	{
		return moduleStatusNotifier;
	}

	public void setModuleStatusNotifier(eSignaModuleStatusNotifier moduleStatusNotifier)
	{
		this.moduleStatusNotifier = moduleStatusNotifier;
	}

	public String getTokenIdentifier()
	{
		return tokenIdentifier;
	}

	public void setTokenIdentifier(String tokenIdentifier)
	{
		this.tokenIdentifier = tokenIdentifier;
	}

	public eSignaModuleStatus getStatus()
	{
		return status;
	}

	public void setStatus(eSignaModuleStatus status)
	{
		this.status = status;
	}

	public String getModuleConfigPath()
	{
		return moduleConfigPath;
	}

	public void setModuleConfigPath(String moduleConfigPath)
	{
		this.moduleConfigPath = moduleConfigPath;
	}

	public String getModuleName()
	{
		return moduleName;
	}

	public void setModuleName(String moduleName)
	{
		this.moduleName = moduleName;
	}

	public void setModuleClassName(String moduleClassName)
	{
		this.moduleClassName = moduleClassName;
	}

	public String getModuleClassName()
	{
		return moduleClassName;
	}

	public void setModuleClassLoader(ClassLoader moduleClassLoader)
	{
		this.moduleClassLoader = moduleClassLoader;
	}

	public ClassLoader getModuleClassLoader()
	{
		return moduleClassLoader;
	}

	public void setConfigurationProperties(HashMap<String, String> configurationProperties)
	{
		this.configurationProperties = configurationProperties;
	}

	/**
	 * Merges entries into the current map and overwrites equal keys. A null argument does nothing,
	 * and if no map was set, the resulting NullPointerException is only logged.
	 */
	public void updateConfigurationProperties(HashMap<String, String> configurationProperties)
	{
		try
		{
			if(configurationProperties != null)
			{
				for(String name : configurationProperties.keySet())
				{
					this.configurationProperties.put(name, configurationProperties.get(name));
				}
			}
		}
		catch(Exception ex)
		{
			log.errorWithTrace("Error al actualizar las propiedades de configuracion del modulo", ex);
		}
	}

	public HashMap<String, String> getConfigurationProperties()
	{
		return this.configurationProperties;
	}

	public void initLogSystem(String logPath)
	{

		try
		{
			// Looks up "log4j-<moduleName>.properties" through the module's class loader; when it
			// is found, logPath is not used at all.
			URL logConfigUrl = moduleClassLoader.getResource("log4j-" + moduleName + ".properties");

			if(logConfigUrl != null)
			{
				Properties logFileProp = new Properties();
				try(InputStream logConfigStream = logConfigUrl.openStream())
				{
					logFileProp.load(logConfigStream);
				}
				Set keys = logFileProp.keySet();
				String logDestPath = moduleConfigPath + File.separator + "log" + File.separator;
				for(Object key : keys)
				{
					String keyStr = (String)key;
					// Each appender's "file" key (log4j.appender.<name>.file) is redirected to
					// <moduleConfigPath>/log/<segment>.log. For example, "log4j.appender.R.file"
					// becomes ".../log/R.log".
					if(keyStr.matches("log4j\\.appender\\..+\\.file"))
					{
						// matches is case-sensitive and checks the whole string, so a key such as
						// "log4j.appender.R.File" keeps its own path. lastIndex marks the dot
						// before "file", and firstIndex the character after the preceding dot.
						int lastIndex = keyStr.lastIndexOf('.');
						int firstIndex = keyStr.substring(0, lastIndex).lastIndexOf(".") + 1;
						String loggerName = keyStr.substring(firstIndex, lastIndex);
						loggerName = loggerName + ".log";
						logFileProp.put(key, logDestPath + loggerName);
					}
				}
				// PropertyConfigurator applies these properties to the whole log4j configuration,
				// not only to this module's loggers.
				PropertyConfigurator.configure(logFileProp);
			}
			else
			{
				// Fallback: a logger named after the package of moduleClassName, so "a.b.Main"
				// gives "a.b"; a name with no dot past the first character is used whole.
				String modulePackage = moduleClassName;
				// recuperamos el nombre del paquete
				int packageIndex = modulePackage.lastIndexOf(".");
				if(packageIndex > 0)
				{
					modulePackage = modulePackage.substring(0, packageIndex);
				}
				org.apache.log4j.Logger logger;
				logger = org.apache.log4j.Logger.getLogger(modulePackage);

				Layout pattern = new PatternLayout("[%t] %-5p %c %d - %m%n");

				// With additivity off, this package's events stay out of ancestor appenders and
				// land only in the two files below.
				logger.setAdditivity(false);
				logger.setLevel(org.apache.log4j.Level.DEBUG);

				// error.log is appended to across runs and takes ERROR and above; debug.log is
				// truncated each time and takes everything. Each call adds two more appenders to
				// the same logger.
				FileAppender errorAppender = new FileAppender(pattern, logPath + File.separator + "error.log", true);
				errorAppender.setThreshold(org.apache.log4j.Level.ERROR);
				errorAppender.activateOptions();
				logger.addAppender(errorAppender);

				FileAppender debugAppender = new FileAppender(pattern, logPath + File.separator + "debug.log", false);
				debugAppender.setThreshold(org.apache.log4j.Level.DEBUG);
				debugAppender.activateOptions();
				logger.addAppender(debugAppender);
			}
		}
		catch(Exception ex)
		{
			log.errorWithTrace("Error al iniciar sitema de logs para el modulo : " + moduleName, ex);
		}
	}

	/**
	 * metodo para mostrar el panel de opciones principal con una pestana en concreto
	 * 
	 * @param tabName
	 */
	public void showMainOptionsPanel(String tabName)
	{
		moduleStatusNotifier.showMainOptionsPanel(tabName);
	}

	/**
	 * Metodo para inicializar la barra de progreso
	 * 
	 * @param totalSize
	 * @param progressWindowTitle
	 * @param progressWindowMessage
	 * @param progressBarIconResource
	 */
	public void onInitializeProgressBar(int totalSize, String progressWindowTitle, String progressWindowMessage,
			URL progressBarIconResource)
	{
		moduleStatusNotifier.onInitializeProgressBar(totalSize, progressWindowTitle, progressWindowMessage,
				progressBarIconResource);
	}

	/**
	 * Metodo para actualizar el texto del mensaje de la barra de progreso
	 * 
	 * @param message
	 */
	public void onUpdateProgressBarMessage(String message)
	{
		moduleStatusNotifier.onUpdateProgressBarMessage(message);
	}

	/**
	 * Metodo para actualizar el progreso de la barra de progreso
	 * 
	 * @param currentProgressStep
	 */
	public boolean onUpdateProgressBarStep(int currentProgressStep)
	{
		return moduleStatusNotifier.onUpdateProgressBarStep(currentProgressStep);
	}

	/**
	 * Metodo para finalizar el progreso de la barra de progreso
	 */
	public void onFinalizeProgressBar()
	{
		// Finalizing only an initialized bar lets callers invoke this unconditionally.
		if(moduleStatusNotifier.isInitializedProgressBar())
		{
			moduleStatusNotifier.onFinalizeProgressBar();
		}
	}

	/**
	 * consultamos si se ha inicializado la barra de progreso
	 */
	public void isInitializedProgressBar()
	{
		moduleStatusNotifier.isInitializedProgressBar();
	}

	/**
	 * Enviamos un comando a la aplicacion, para realizar ciertas acciones
	 * 
	 * @param command
	 */
	public String sendApplicationCommand(int command)
	{

		// Stays null when no notifier is set or the call throws.
		String response = null;

		try
		{
			if(moduleStatusNotifier != null)
			{
				response = moduleStatusNotifier.sendApplicationCommand(command);
			}
		}
		catch(Exception ex)
		{
			log.errorWithTrace("Error al enviar comando a la aplicacion", ex);
		}
		return response;

	}

	@Override
	public void run()
	{
		try
		{

			// seteamos el contextClassLoader con el classLoader de la clase del modulo
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

			// Recuperamos el parametro con la informacion de la ejecucion del
			// modulo como otro proceso
			Object launchModuleasProcessObj = parameters.get(BaseParameters.PARAM_LAUNCH_MODULE_AS_PROCESS);
			// Boolean.valueOf is true only for "true" in any letter case; a missing key or any
			// other text keeps the in-process path.
			Boolean launchModuleasProcess = false;
			if(launchModuleasProcessObj != null)
			{
				launchModuleasProcess = Boolean.valueOf((String)launchModuleasProcessObj);
			}

			if(launchModuleasProcess)
			{
				log.debug("Lanzamos la ejecucion del modulo en otro proceso ...");
				// Returns once socket setup or an accept fails, including a 10-second wait with no
				// connection, so the restart check below still runs.
				launchModuleAsProcess(action, parameters);
			}
			else
			{
				performAction(action, parameters);
			}

			// Recuperamos el parametro que indica si se reinicia la aplicacion
			// despues de la ejecucion
			Object restartApplicationObject = parameters.get(BaseParameters.PARAM_RESTART_APPLICATION_AFTER_EXECUTION);
			Boolean restartApplication = false;
			if(restartApplicationObject != null)
			{
				restartApplication = Boolean.valueOf((String)restartApplicationObject);
			}

			if(restartApplication)
			{
				// comando de reinicio de la aplicacion
				sendApplicationCommand(2);
			}
		}
		catch(Exception ex)
		{
			// A failure anywhere, including a non-String flag, also skips the restart request.
			log.errorWithTrace("Error durante la ejecucion del modulo", ex);
		}
	}

	/**
	 * Cerramos los recurso del modulo
	 * 
	 * @param delete
	 * @return true si se ha borrado el directorio del modulo
	 */
	public boolean clear(boolean delete)
	{
		// True only when delete is set, the directory exists and FileToolbox.deleteDir reports
		// success; any exception yields false.
		boolean deleted = false;
		try
		{

			// Closing the URLClassLoader first releases the JAR files it opened before the
			// directory holding them may be deleted.
			if(moduleClassLoader instanceof URLClassLoader)
			{
				((URLClassLoader)moduleClassLoader).close();
			}

			if(delete)
			{
				File moduleFilePath = new File(moduleConfigPath);
				if(moduleFilePath.exists())
				{
					deleted = FileToolbox.deleteDir(moduleFilePath);
				}
			}
		}
		catch(Exception ex)
		{
			log.errorWithTrace("Error al cerrar modulo : " + moduleName, ex);
		}

		return deleted;
	}

	protected void launchModuleAsProcess(String action, HashMap<String, Object> parameters)
	{
		ServerSocket processServerSocket = null;
		int port = DEFAULT_PROCESS_SOCKET_PORT;
		try
		{

			eSignaModuleStatus processSatus = new eSignaModuleStatus();
			processSatus.setStatusType(eSignaModuleStatus.StatusType.REQUESTED);
			processSatus.setAction(action);

			processServerSocket = SocketFactory.createServerSocket(port, false, moduleName, moduleClassName);
			// tiempo maximo de espera de conexiones
			processServerSocket.setSoTimeout(10000);

			// The loop has no normal exit: it ends when accept times out after 10 seconds without
			// a client or when another error occurs, and that exception is caught and logged
			// below.
			while(true)
			{
				try(Socket clientSocket = processServerSocket.accept())
				{
					// TODO enviar y recibir objetos de este tipo.
					clientSocket.getInputStream();
				}
			}
		}
		catch(Exception ex)
		{
			log.errorWithTrace("Error al lanzar ejecucion de modulo como otro proceso", ex);
		}
		finally
		{
			try
			{
				// Closes the socket on every exit path, since the loop only leaves through an
				// exception.
				if(processServerSocket != null && (!processServerSocket.isClosed()))
				{
					processServerSocket.close();
				}
			}
			catch(Exception ex)
			{
			    log.errorWithTrace("Error al cerrar processSocket en el puerto : ", ex);
			}
		}
	}

	@Override
	public String toString()
	{
		String printObjt = "";

		try
		{
			// Reflection lists every field, including the notifier and class loader; on failure an
			// empty string is returned.
			printObjt = ToStringBuilder.reflectionToString(this);
		}
		catch(Exception ex)
		{
			log.errorWithTrace("Error al mostrar informacion del modulo", ex);
		}

		return printObjt;
	}

}
