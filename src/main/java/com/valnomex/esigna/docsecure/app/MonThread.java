/*
 * Drives a splash screen with a progress bar from its own thread. run shows the screen and
 * advances the bar by elapsed time until stopThread fills the bar, disposes the window and clears
 * sp. setText changes the message while the thread runs.
 */
package com.valnomex.esigna.docsecure.app;

import java.awt.Toolkit;
import java.util.Date;

import javax.swing.ImageIcon;

public class MonThread extends Thread {
  volatile SplashScreen sp = new SplashScreen(
      new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/splashgen_med.gif"))));
  Boolean canContinue;

  public MonThread(String frase) {
    sp.setMainMessage(frase);

    sp.setProgress(0);
    sp.setProgressMax(10);

  }

  public void setVisibility(Boolean show) {
    sp.setVisible(show);
  }

  public void stopThread(Boolean sleep) throws InterruptedException {
    if (sleep) {
      sleep(1000);
    }
    canContinue = false;
    if (sp != null) {
      sp.requestFocus();
      sp.requestFocusInWindow();
      sp.setProgress(10);
      try {
        Thread.sleep(100);
      } catch (Exception ex) {

      }

      sp.setVisible(false);
      sp.setScreenVisible(false);
      try {
        sp.removeAll();
        sp.dispose();
        sp = null;
        this.stop();
      } catch (Throwable ignored) {

      }
    }
  }

  public void stopThread() throws InterruptedException {
    stopThread(false);
  }

  public void setText(String t) {
    sp.setMainMessage(t);
  }

  @Override
  public void run() {

    sp.setFocusable(true);
    sp.requestFocus();
    sp.requestFocusInWindow();

    sp.setScreenVisible(true);

    Boolean showed = false;
    canContinue = false;

    Date d1 = new Date();
    Date d2 = new Date();

    // canContinue stays false throughout, so the loop ends only when stopThread sets sp to null.
    while (!canContinue && sp != null) {
      d2 = new Date();
      try {
        // Progress is the number of elapsed tenths of a second since d1. For example, 750 ms gives
        // 7. Once it passes 10, at 1100 ms or more, d1 resets and the bar restarts.
        long barra = (d2.getTime() - d1.getTime());
        int b = (int) barra / 100;

        // sp is volatile and checked again here because stopThread may null it from another thread
        // partway through an iteration.
        if (sp != null) {
          sp.setProgress(b);

          if (b > 1 && !showed) {
            sp.setScreenVisible(true);
            showed = true;
          }
          if (b > 10) {
            d1 = new Date();
          }
          sleep(50);

        }
      } catch (Exception ignored) {
      }
    }
  }
}
