/*
 * Turns download-manager callbacks into Swing feedback: a splash while the remote connection
 * opens, a progress bar while data arrives, and debug log lines for success, failure and cancel.
 * The constructor picks the message bundle from the controller's UI parameters, falling back to
 * the default bundle and locale. The callbacks depend on order: beforeRemoteConnection must run
 * before afterRemoteConnection, because only it creates the splash. Likewise
 * onInitializeDownloadProgress must run before onUpdateIndividualDownloadProgress and
 * setIndividualNumTask, because only it creates the progress bar.
 */
package com.valnomex.esigna.desktop.application.manager.task;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.manager.download.DownloadFileManagerNotifier;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.swing.progressbar.ProgressBar;
import com.valnomex.esigna.desktop.gui.swing.splash.Splash;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class GenericTaskManagerUINotifier implements DownloadFileManagerNotifier {

  private ProgressBar pbar = null;
  private String progressWindowTitle;
  private String progressWindowMessage;
  private String progressBarIconResource;
  private Splash splash;

  private Controller controller;

  /**
   * Static, so every instance shares one bundle, and each new notifier replaces it; the splash
   * text comes from whichever notifier was built last.
   */
  private static ResourceBundle messages;
  protected static final String DEFAULT_BUNDLE_MESSAGE_NAME = "MessagesGUI";

  private LogToolbox log = LogToolbox.createLogInstance(GenericTaskManagerUINotifier.class.getName());

  public GenericTaskManagerUINotifier(Controller controller, String progressDialogTitle,
      String progressDialogMessage, String iconImageResourcePath) {
    this.controller = controller;

    this.progressWindowTitle = progressDialogTitle;
    this.progressWindowMessage = progressDialogMessage;
    this.progressBarIconResource = iconImageResourcePath;

    // The controller's bundle is used only when the parameters, the bundle name and the locale are
    // all non-null; if any is missing, the DEFAULT_BUNDLE_MESSAGE_NAME bundle in the JVM default
    // locale is used instead.
    if (controller.getBaseUIParameters() != null
        && controller.getBaseUIParameters().getI18nBundle() != null
        && controller.getBaseUIParameters().getLanguage() != null) {
      messages = ResourceBundle.getBundle(controller.getBaseUIParameters().getI18nBundle(),
          controller.getBaseUIParameters().getLanguage());
    } else {
      messages = ResourceBundle.getBundle(DEFAULT_BUNDLE_MESSAGE_NAME, Locale.getDefault());
    }

  }

  @Override
  public void beforeRemoteConnection() {

    // A fresh splash is built on every call, and this is the only place the field is set.
    splash =
        new Splash(controller, messages.getString("desktop.downloadnotifier.connect.message"));
    splash.start();

  }

  @Override
  public void afterRemoteConnection() {
    splash.cancel();
  }

  @Override
  public void onInitializeDownloadProgress(int totalSize) {
    // Builds a new bar on each call and reads the title, message and icon fields now, so the
    // setters change the window only if they are called before this point.
    pbar = new ProgressBar(controller);
    pbar.initProgressBar(totalSize, progressWindowTitle, progressWindowMessage, progressBarIconResource,
        true);
  }

  @Override
  public boolean onUpdateIndividualDownloadProgress(int size) {
    // Passes the bar's boolean straight back to the download manager.
    return pbar.updateProgressBar(size);
  }

  @Override
  public void onFinalizeDownloadProgress() {
    // The null check lets finalize arrive without a prior initialize; the bar is closed later on
    // the Swing event thread, not on the calling thread.
    if (pbar != null) {
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          pbar.finalizeProgressBar();
        }
      });
    }

  }

  @Override
  public void onFailure() {
    log.debug("La descarga ha fallado");
  }

  @Override
  public void onSuccess() {
    log.debug("La descarga ha finalizado con exito");
  }

  @Override
  public void onCancel() {
    log.debug("El usuario ha cancelado la descarga");
  }

  public String getProgressWindowTitle() {
    return progressWindowTitle;
  }

  public void setProgressWindowTitle(String progressWindowTitle) {
    this.progressWindowTitle = progressWindowTitle;
  }

  public String getProgressWindowMessage() {
    return progressWindowMessage;
  }

  public void setProgressWindowMessage(String progressWindowMessage) {
    this.progressWindowMessage = progressWindowMessage;
  }

  public void setProgressBarIconResource(String progressBarIconResource) {
    this.progressBarIconResource = progressBarIconResource;
  }

  public String getProgressBarIconResource() {
    return progressBarIconResource;
  }

  @Override
  public void setIndividualNumTask(int numTasks) {
    // Forwards the task count to the bar, so the bar must already exist.
    pbar.updateProgressBarParamTaskSize(numTasks);
  }

  /**
   * Overall progress is not shown: the task count is ignored here, and the update below always
   * returns true.
   */
  @Override
  public void setOverallNumTask(int numTasks) {

  }

  @Override
  public boolean onUpdateOverallDownloadProgress(int size) {
    return true;
  }

}
