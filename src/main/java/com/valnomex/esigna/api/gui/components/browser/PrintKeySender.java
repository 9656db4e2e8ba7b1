/*
 * Thread that presses Ctrl+P through java.awt.Robot so the native browser showing the document
 * opens its print dialog. Callers set the static component and fileName, which all instances
 * share, before start.
 */
package com.valnomex.esigna.api.gui.components.browser;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public final class PrintKeySender extends Thread
{
  public static Component component = null;
  public static String fileName = null;
  private Point mousePosition;

  /**
   * (non-Javadoc)
   *
   * @see java.lang.Thread#run()
   */
  @Override
  public final void run()
  {
    Robot robot = null;
    try
    {
      robot = new Robot();
      Thread.sleep(750);
      // For names ending in xls, it first clicks 300 px right and 100 px down from the component's
      // corner, and saves the pointer position so it can be restored.
      if (fileName.endsWith("xls"))
      {
        this.mousePosition = MouseInfo.getPointerInfo().getLocation();
        robot.mouseMove(component.getLocationOnScreen().x + 300, component.getLocationOnScreen().y + 100);
        robot.mousePress(InputEvent.BUTTON1_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_MASK);
      }
      robot.keyPress(KeyEvent.VK_CONTROL);
      robot.keyPress(KeyEvent.VK_P);
      robot.keyRelease(KeyEvent.VK_P);
      robot.keyRelease(KeyEvent.VK_CONTROL);
      if (fileName.endsWith("xls"))
      {
        // Short pause before the pointer is put back.
        Thread.sleep(150);
        robot.mouseMove(this.mousePosition.x, mousePosition.y);
      }
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }
  }
}
