/*
 * An empty Swing panel with a BorderLayout, so any children added later are placed by border
 * region.
 */
package com.valnomex.esigna.api.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class LogPanel extends JPanel {

    public LogPanel() {
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }
}
