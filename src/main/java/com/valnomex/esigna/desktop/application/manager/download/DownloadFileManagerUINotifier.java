package com.valnomex.esigna.desktop.application.manager.download;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.swing.progressbar.ProgressBar;
import com.valnomex.esigna.desktop.gui.swing.splash.Splash;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Shows a splash while connecting, then a single progress bar for the download.
 */
public class DownloadFileManagerUINotifier implements DownloadFileManagerNotifier {

	/** Keep a local reference of controller master. */
	private Controller controller;

	/** Barra de progreso del sistema */
	private ProgressBar pbar = null;

	/** Progress bar window title */
	private String progressWindowTitle;

	/** Progress bar text message */
	private String progressWindowMessage;

	/** Progress bar icon path */
	private String progressBarIconResource;

	/**
	 * The spash to show
	 */
	private Splash splash;

	/** Default operator text */
	private static ResourceBundle messages;

	/** Por defecto si no se lee un recurso el valor es el definido aqu&iacute;. */
	protected static final String DEFAULT_BUNDLE_MESSAGE_NAME = "MessagesGUI";

	private LogToolbox log = LogToolbox.createLogInstance(DownloadFileManagerUINotifier.class.getName());

	/**
	 * Creates a new instance of DownloadFileManagerUINotifier
	 * <code>DownloadFileManagerUINotifier</code>
	 * <p>
	 * 
	 * @param controller             The controller to use
	 * @param progressDialogTitle    Title
	 * @param progressDialogMessage  Message message
	 * @param iconImageResourcePath  Source icon
	 */
	public DownloadFileManagerUINotifier(Controller controller, String progressDialogTitle,
			String progressDialogMessage, String iconImageResourcePath) {
		this.controller = controller;
		this.progressWindowTitle = progressDialogTitle;
		this.progressWindowMessage = progressDialogMessage;
		this.progressBarIconResource = iconImageResourcePath;

		// Falls back to "MessagesGUI" in the default locale if the parameters, the bundle name or
		// the language is null.
		if (controller.getBaseUIParameters() != null && controller.getBaseUIParameters().getI18nBundle() != null
				&& controller.getBaseUIParameters().getLanguage() != null) {
			// messages is static, so each new notifier replaces the bundle used by every instance
			// of this class.
			messages = ResourceBundle.getBundle(controller.getBaseUIParameters().getI18nBundle(),
					controller.getBaseUIParameters().getLanguage());
		} else {
			messages = ResourceBundle.getBundle(DEFAULT_BUNDLE_MESSAGE_NAME, Locale.getDefault());
		}
	}

	public void beforeRemoteConnection() {
		// The splash is created only here, so this must run before afterRemoteConnection.
		this.splash = new Splash(this.controller, messages.getString("desktop.downloadnotifier.connect.message"));
		this.splash.start();
	}

	public void afterRemoteConnection() {
		// Requires beforeRemoteConnection first. Otherwise splash is null.
		splash.cancel();
	}

	public void onInitializeDownloadProgress(int totalSize) {
		// Every call creates a new progress bar, unlike the NoSplash notifiers, which keep the
		// first one.
		pbar = new ProgressBar(controller);
		pbar.initProgressBar(totalSize, progressWindowTitle, progressWindowMessage, progressBarIconResource, true);
	}

	/**
	 * Requires onInitializeDownloadProgress first, since pbar is only created there. The bar's
	 * update result is passed straight back to the caller.
	 */
	public boolean onUpdateIndividualDownloadProgress(int size) {
		pbar.updateProgressBarMessage(progressWindowMessage);
		return pbar.updateProgressBar(size);
	}

	public void onFinalizeDownloadProgress() {
		if (pbar != null) {
			// Finishing is posted to the Swing event thread. Nothing happens if no bar was ever
			// created.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					pbar.finalizeProgressBar();
				}
			});
		}
	}

	public void onFailure() {
		log.debug("La descarga ha fallado");
	}

	public void onSuccess() {
		log.debug("La descarga ha finalizado con exito");
	}

	public void onCancel() {
		log.debug("El usuario ha cancelado la descarga");
	}

	/**
	 * @return the progressWindowTitle
	 */
	public String getProgressWindowTitle() {
		return progressWindowTitle;
	}

	/**
	 * @param progressWindowTitle the progressWindowTitle to set
	 */
	public void setProgressWindowTitle(String progressWindowTitle) {
		this.progressWindowTitle = progressWindowTitle;
	}

	/**
	 * @return the progressWindowMessage
	 */
	public String getProgressWindowMessage() {
		return progressWindowMessage;
	}

	/**
	 * @param progressWindowMessage the progressWindowMessage to set
	 */
	public void setProgressWindowMessage(String progressWindowMessage) {
		this.progressWindowMessage = progressWindowMessage;
	}

	/**
	 * @param progressBarIconResource the progressBarIconResource to set
	 */
	public void setProgressBarIconResource(String progressBarIconResource) {
		this.progressBarIconResource = progressBarIconResource;
	}

	/**
	 * @return the progressBarIconResource
	 */
	public String getProgressBarIconResource() {
		return progressBarIconResource;
	}

	/**
	 * Overall task counts are ignored; only the individual bar is tracked.
	 */
	public void setOverallNumTask(int numTasks) {
		// nothing to do
	}

	/**
	 * Requires onInitializeDownloadProgress first, since pbar is only created there.
	 */
	public void setIndividualNumTask(int numTasks) {
		pbar.updateProgressBarParamTaskSize(numTasks);
	}

	/**
	 * Overall progress is not shown, and true is always returned.
	 */
	public boolean onUpdateOverallDownloadProgress(int size) {
		// nothing to do
		return true;
	}
}
