package com.valnomex.esigna.desktop.application.manager.download;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.swing.progressbar.ProgressBar;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * No splash. Connection messages go to the progress bar, so onInitializeDownloadProgress must run
 * before beforeRemoteConnection.
 */
public class DownloadFileManagerUINotifierNoSplash implements DownloadFileManagerNotifier {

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

	/** Default operator text */
	private static ResourceBundle messages;

	/** Por defecto si no se lee un recurso el valor es el definido aqu&iacute;. */
	protected static final String DEFAULT_BUNDLE_MESSAGE_NAME = "MessagesGUI";

	private LogToolbox log = LogToolbox.createLogInstance(DownloadFileManagerUINotifierNoSplash.class.getName());

	/**
	 * Creates a new instance of DownloadFileManagerUINotifierNoSplash
	 * <code>DownloadFileManagerUINotifierNoSplash</code>
	 * <p>
	 * 
	 * @param controller             The controller to use
	 * @param progressDialogTitle    Title
	 * @param progressDialogMessage  Message message
	 * @param iconImageResourcePath  Source icon
	 */
	public DownloadFileManagerUINotifierNoSplash(Controller controller, String progressDialogTitle,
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
		// Throws NullPointerException if called before onInitializeDownloadProgress has created
		// pbar.
		pbar.updateProgressBarMessage(messages.getString("desktop.downloadnotifier.connect.message"));
	}

	public void afterRemoteConnection() {
		// Same precondition as beforeRemoteConnection: the bar must already exist.
		pbar.updateProgressBarMessage(messages.getString("desktop.downloadnotifier.afterconnect.message"));
	}

	public void onInitializeDownloadProgress(int totalSize) {
		// The bar is created only once. Later calls keep the first totalSize, title, message and
		// icon.
		if (pbar == null) {
			pbar = new ProgressBar(controller);
			pbar.initProgressBar(totalSize, progressWindowTitle, progressWindowMessage, progressBarIconResource, true);
		}
	}

	/**
	 * The message is reset to progressWindowMessage on every update, replacing any connection
	 * message.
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
