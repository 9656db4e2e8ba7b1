package com.valnomex.esigna.desktop.application.manager.esignalink.monitor;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.desktop.application.manager.modules.eSignaModuleBase;
import com.valnomex.esigna.plataforma.tokenvalidation.url.ApplicationURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gestiona la ejecucion de eSignaModuleBase que provienen de un enlace invocado externamente
 * Vincula un web-token con la invocacion al modulo que se ejecuta para llevar un control del mismo
 */
public class ElinkMonitor {

	/** Control de los eSignaLink que se estan procesando : TokenId -> ElinkTask */
	private Map<String, ElinkTask> elinkTaskManager = new HashMap<String, ElinkTask>();

	/** Logger de la clase */
	private static final LogToolbox log = LogToolbox.createLogInstance(ElinkMonitor.class.getName());

	/** Listeners que son notificados sobre el ciclo de vida de los enlaces suministrados por el monitor */
	private List<ElinkMonitorNotifierListener> listenersList = new ArrayList<ElinkMonitorNotifierListener>();

	/**
	 * Interrupcion durante el registro del enlace
	 * @param elink
	 */
	public void onRegisterElinkTask(String elink) throws ElinkMonitorInterruptException {
		// This only logs the link. Registration happens in onParseElinkTask.
		try {
			log.warn("[ELINK] registramos enlace : " + elink);
		} catch (Exception ex) {
			log.errorWithTrace("", ex);
		}
	}

	/**
	 * Interrupcion producida tras el parseo del enlace
	 * Registra el enlace en el monitor; si su token ya estaba registrado se interrumpe.
	 * @param elink
	 * @param parsedURL
	 */
	public void onParseElinkTask(String elink, ApplicationURL parsedURL) throws ElinkMonitorInterruptException {
		try {
			log.warn("[ELINK] Enlace procesado : " + elink);
			log.debug("[ELINK] Token : " + parsedURL.getToken());
			log.debug("[ELINK] URL : " + parsedURL.getUserURL());
			// A null or empty link is ignored silently. A null or empty token makes the ElinkTask
			// constructor throw, and that exception reaches the caller.
			if (elink != null && !elink.isEmpty()) {
				ElinkTask elinkTask = new ElinkTask(parsedURL.getToken());
				elinkTask.setElink(elink);
				elinkTask.setParsedURL(parsedURL);
				// si no existe el token se procede a registrarlo
				if (elinkTaskManager.get(elinkTask.getTokenId()) != null) {
					log.error("[ELINK] Elink previamente procesado : ");
					log.error("[ELINK] " + elinkTask.toString());
					throw new ElinkMonitorInterruptException("Error el token : " + elinkTask.getTokenId() + " ya esta procesado");
				}
				// parser correcto sobre la URL / TOKEN vincular con el elink
				elinkTaskManager.put(elinkTask.getTokenId(), elinkTask);
				// notificamos
				notifyAll(elinkTask);
			}
		} catch (ElinkMonitorInterruptException elx) {
			// Only the interrupt exception reaches the caller. Any other failure, such as a null
			// parsedURL, is logged and swallowed.
			log.errorWithTrace("Error al insertar enlace", elx);
			throw elx;
		} catch (Exception ex) {
			log.errorWithTrace("Error al insertar enlace", ex);
		}
	}

	/**
	 * Cuando se instancia el modulo, se marca el enlace como en ejecucion en el monitor.
	 * @param elinkTaskId
	 * @param module
	 */
	public void onRunningElink(String elinkTaskId, eSignaModuleBase module) {
		try {
			// Unknown ids are ignored. The module is logged and passed on to listeners.
			ElinkTask elinkTask = elinkTaskManager.get(elinkTaskId);
			if (elinkTask != null) {
				log.warn("[ELINK] Comienza ejecucion del modulo para enlace : " + elinkTaskId);
				log.warn("[ELINK] " + module.toString());
				elinkTask.updateStatus(ElinkTask.ELINK_STATUS.RUNNING);
				// notificamos
				notifyAll(elinkTask, module, -1);
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al eliminar enlace : " + elinkTaskId, ex);
		}
	}

	/**
	 * Se produce cuando finaliza la ejecucion del plugin.
	 * Se finaliza el enlace eliminandolo del monitor
	 * @param elinkTaskId
	 * @param finalizationCode
	 */
	public void onFinalizeElink(String elinkTaskId, int finalizationCode) {
		try {
			// The task is removed before listeners are notified, so they see it no longer listed
			// by getRunningElinks. finalizationCode is passed on to listeners.
			ElinkTask elinkTask = elinkTaskManager.remove(elinkTaskId);
			if (elinkTask != null) {
				log.warn("[ELINK] Finaliza ejecucion del modulo para enlace : " + elinkTaskId);
				elinkTask.updateStatus(ElinkTask.ELINK_STATUS.FINALIZED);
				// notifica
				notifyAll(elinkTask, null, finalizationCode);
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al eliminar enlace : " + elinkTaskId, ex);
		}
	}

	/**
	 * Comprobacion de ejecuciones abiertas
	 * @return true si el monitor no tiene enlaces registrados
	 */
	public boolean isEmpty() {
		boolean isEmpty = true;
		try {
			isEmpty = elinkTaskManager.isEmpty();
		} catch (Exception ex) {
			log.errorWithTrace("Error al comprobar si el monitor de enlaces esta vacio", ex);
		}
		return isEmpty;
	}

	/**
	 * Identificadores de los enlaces registrados en el monitor
	 * @return
	 */
	public List<String> getRunningElinks() {
		// The HashMap has no order, so ids come back in no fixed order.
		List<String> elinkList = null;
		try {
			elinkList = new ArrayList<String>();
			Set<String> keys = elinkTaskManager.keySet();
			if (!keys.isEmpty()) {
				elinkList.addAll(keys);
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar enlaces del monitor", ex);
		}
		return elinkList;
	}

	/**
	 * Identificadores de los enlaces registrados en el monitor, uno por linea
	 * @return
	 */
	public String getRunningElinksAsString() {
		// Each id is followed by a line separator, including the last one.
		String elinkList = "";
		try {
			Set<String> keys = elinkTaskManager.keySet();
			if (!keys.isEmpty()) {
				for (String key : keys) {
					elinkList += key + CryptoUtils.LINE_SEPARATOR;
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar enlaces del monitor", ex);
		}
		return elinkList;
	}

	//FUNCIONES PARA EL MANEJO DE LISTENERS
	/**
	 * Registra un listener en la lista de listeners auditados por el monitor de enlaces
	 * @param listener
	 * @return
	 */
	public boolean attachListener(ElinkMonitorNotifierListener listener) {
		// Duplicates are allowed, so a listener attached twice is notified twice. removeListener
		// drops one occurrence per call.
		boolean isAttached = false;
		try {
			if (listener != null) {
				isAttached = listenersList.add(listener);
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error on attach listener", ex);
		}
		return isAttached;
	}

	/**
	 * Elimina un listener de la lista de listeners auditados por el monitor de enlaces
	 * @param listener
	 * @return
	 */
	public boolean removeListener(ElinkMonitorNotifierListener listener) {
		boolean isRemoved = false;
		try {
			if (listener != null) {
				isRemoved = listenersList.remove(listener);
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error on removing listener", ex);
		}
		return isRemoved;
	}

	/**
	 * run() is called directly, so all listeners are notified on the caller's thread, in attach
	 * order, before this returns.
	 */
	private void notifyAll(ElinkTask elinkTask) {
		NotifyListenerThread notifierThread = new NotifyListenerThread(listenersList, elinkTask);
		notifierThread.run();
	}

	/**
	 * Notifica a los listeners incluyendo el modulo en ejecucion y el codigo de finalizacion.
	 */
	private void notifyAll(ElinkTask elinkTask, eSignaModuleBase module, int finalizationCode) {
		NotifyListenerThread notifierThread = new NotifyListenerThread(listenersList, elinkTask);
		notifierThread.module = module;
		notifierThread.finalizationCode = finalizationCode;
		notifierThread.run();
	}

	/**
	 * Notificacion de listeners
	 */
	private static class NotifyListenerThread implements Runnable {

		private List<ElinkMonitorNotifierListener> listenersList;
		private ElinkTask task;
		private eSignaModuleBase module;
		private int finalizationCode = -1;

		public NotifyListenerThread(List<ElinkMonitorNotifierListener> listenersList, ElinkTask task) {
			this.listenersList = listenersList;
			this.task = task;
		}

		@Override
		public void run() {
			// An ElinkMonitorInterruptException from one listener skips the remaining listeners
			// and is only logged here.
			try {
				notifyListeners(listenersList, task);
			} catch (ElinkMonitorInterruptException ex) {
				log.errorWithTrace("Error on notify", ex);
			}
		}

		/**
		 * notify listeners segun el estado de la tarea
		 * @param listenersList
		 * @param task
		 * @throws com.valnomex.esigna.desktop.application.manager.esignalink.monitor.ElinkMonitorInterruptException
		 */
		private void notifyListeners(List<ElinkMonitorNotifierListener> listenersList, ElinkTask task) throws ElinkMonitorInterruptException {
			if (listenersList != null && task != null) {
				for (ElinkMonitorNotifierListener listener : listenersList) {
					// Each listener first filters the task through onElinkTask. Only accepted
					// tasks get the callback for their status, and onElinkReceived is never called
					// from here.
					if (listener.onElinkTask(task)) {
						switch (task.getStatus()) {
							case PARSED:
								listener.onElinkParsed(task.getElink(), task.getParsedURL());
								break;
							case RUNNING:
								listener.onElinkRunning(task.getElink(), module);
								break;
							case FINALIZED:
								listener.onElinkFinalize(task.getElink(), finalizationCode);
								break;
							default:

						}
					}
				}
			}
		}
	}
}
