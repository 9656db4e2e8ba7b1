/*
 * A JPanel whose centre holds a one-touch-expandable JSplitPane, with components placed on either
 * side through showLeftComponent and showRightComponent. Each show call wraps the given component
 * in a new JScrollPane, sets that as one side of the split pane and repaints. The message
 * constructor puts its text in textField.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.gui.components.browser.DocumentViewer;
import com.valnomex.esigna.api.i18n.MessageBundles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Panel with a split pane that holds a left and a right component.
 */
public final class MessagesPanel extends JPanel {

    private String messageText = "";

    private DocumentViewer component = null;

    private JScrollPane leftScroll;

    private JScrollPane rightScroll;

    private JPanel contentPanel;

    private JTextField textField;

    /**
     * The split pane that the show methods of this instance act on.
     */
    private JSplitPane splitPane;

    public MessagesPanel() {
        initComponents();
        MessageBundles.getBundle("MessagesGUI");
    }

    public MessagesPanel(final String message, final PluginHost guicallback) {
        initComponents();
        messageText = message;
        textField.setText(messageText);
        MessageBundles.getBundle("MessagesGUI");
    }

    /**
     * Must run before any show call, since it creates splitPane; both constructors call it first.
     */
    private void initComponents() {
        contentPanel = new JPanel();
        splitPane = new JSplitPane();
        JPanel iconPanel = new JPanel();
        textField = new JTextField();

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setBackground(new Color(255, 153, 0));
        contentPanel.setMaximumSize(new Dimension(460, 750));
        contentPanel.setPreferredSize(new Dimension(460, 750));
        setLayout(new BorderLayout(5, 8));

        setAutoscrolls(true);
        setMinimumSize(new Dimension(0, 0));
        setPreferredSize(new Dimension(0, 0));
        // Puts the divider 345 pixels from the left, leaving the rest to the right component.
        splitPane.setDividerLocation(345);
        splitPane.setDividerSize(10);
        splitPane.setAlignmentY(0.3F);
        splitPane.setMinimumSize(new Dimension(0, 0));
        splitPane.setOneTouchExpandable(true);
        splitPane.setPreferredSize(new Dimension(0, 0));
        add(splitPane, BorderLayout.CENTER);

    }

    /**
     * rightScroll is created once and emptied on later calls. Because a Swing component has only
     * one parent, wrapping the component in the new JScrollPane takes it out of rightScroll, so
     * the right side shows it in that new scroll pane.
     */
    public final void showRightComponent(Component component, boolean refreshBrother) {
        if (rightScroll != null) {
            rightScroll.removeAll();
        } else {
            rightScroll = new JScrollPane();
        }

        rightScroll.add(component);
        splitPane.setRightComponent(new JScrollPane(component));
        Dimension d = new Dimension(520, 300);
        Dimension f = new Dimension(540, 300);
        rightScroll.setMinimumSize(d);
        rightScroll.setMaximumSize(f);
        component.setVisible(true);
        rightScroll.setVisible(false);
        splitPane.repaint();
        repaint();
    }

    /**
     * A new leftScroll is created on every call. As on the right side, the component ends up in
     * the last JScrollPane built around it, which is the one set on the split pane.
     */
    public final void showLeftComponent(Component component, boolean refreshBrother) {
        leftScroll = new JScrollPane();
        splitPane.setLeftComponent(leftScroll);
        Dimension d = new Dimension(250, 50);
        Dimension f = new Dimension(350, 50);
        leftScroll.setMinimumSize(d);
        leftScroll.setMaximumSize(f);
        leftScroll.add(new JScrollPane(component));
        splitPane.setLeftComponent(new JScrollPane(component));
        d = new Dimension(250, 50);
        f = new Dimension(350, 50);
        leftScroll.setMinimumSize(d);
        leftScroll.setMaximumSize(f);
        component.setVisible(true);
        splitPane.repaint();
        repaint();
    }

    /**
     * Overridden with an empty body, so no finalisation work runs for this panel.
     */
    @Override
    public final void finalize() {

    }
}
