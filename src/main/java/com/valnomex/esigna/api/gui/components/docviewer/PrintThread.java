/*
 * Opens a print dialog by pressing Ctrl+P with java.awt.Robot, from its own thread so the caller
 * is not blocked. The keys go to whatever has focus, so callers focus the native view first. For
 * xls files it first clicks inside the viewer and afterwards moves the pointer back. parent and
 * filename are static and must be set before start.
 */
package com.valnomex.esigna.api.gui.components.docviewer;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class PrintThread extends Thread {

    /**
     * Shared by all instances; run copies both into locals first.
     */
    public static Component parent;
    public static String filename;
    private Point mouseLocation;

    @Override
    public void run() {

        Robot rb = null;
        Component parent = PrintThread.parent;
        String filename = PrintThread.filename;

        try {
            rb = new Robot();
            // Waits 750 ms before sending keys; parent and filename are read when the thread
            // starts running.
            Thread.sleep(750);
            // A suffix test, so "report.xls" takes this path but "report.xlsx" does not.
            if (filename.endsWith("xls")) {
                // Saved so the pointer can be put back after the click.
                mouseLocation = MouseInfo.getPointerInfo().getLocation();

                // click into the viewer so the print shortcut reaches it
                rb.mouseMove(parent.getLocationOnScreen().x + 300, parent.getLocationOnScreen().y + 100);
                // Pressing and releasing the left button clicks at 300 px right and 100 px down
                // from the viewer's top-left corner on screen.
                rb.mousePress(InputEvent.BUTTON1_MASK);
                rb.mouseRelease(InputEvent.BUTTON1_MASK);
            }

            rb.keyPress(KeyEvent.VK_CONTROL);
            rb.keyPress(KeyEvent.VK_P);
            rb.keyRelease(KeyEvent.VK_P);
            rb.keyRelease(KeyEvent.VK_CONTROL);

            if (filename.endsWith("xls")) {

                // Short pause after the shortcut before the pointer moves back.
                Thread.sleep(150);
                rb.mouseMove(mouseLocation.x, mouseLocation.y);
            }


        } catch (Exception Ex) {
            // Failures, such as Robot being unavailable, are only printed, and no key is sent
            // after the failing step.
            Ex.printStackTrace();
            rb = null;

        } finally {
            rb = null;
        }
    }
}
