/*
 * Builds an undecorated, fixed-size wait dialog with a blue title strip, a white icon area and a
 * white message line, laid out at absolute pixel positions on a 240-pixel-wide content pane.
 * initComponents creates all six components and places them. The three-argument constructor then
 * fills in the image, title and message, so it must run after initComponents, which it reaches
 * through this(parent). With a parent the dialog is non-modal, so callers keep running while it is
 * shown.
 */
package com.valnomex.esigna.api.gui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class Splash extends JDialog {

    /**
     * Crea un nuevo diálogo.
     */
    public Splash() {
        initComponents();
    }

    /**
     * Crea un nuevo diálogo no modal con componente padre.
     * 
     * @param parent
     *            Componente padre del cuadro de diálogo
     */
    public Splash(JFrame parent) {
        // Passing false makes the dialog non-modal, so setVisible(true) returns at once instead of
        // blocking the caller.
        super(parent, false);
        initComponents();
    }

    /**
     * Crea el diálogo de espera no modal con título y mensaje.
     * 
     * @param parent
     *            Componente padre del cuadro de diálogo
     * @param lblSettingTitle
     *            Título del diálogo de espera
     * @param lblSettingMessage
     *            Mensaje del diálogo de espera
     */
    public Splash(JFrame parent, String lblSettingTitle, String lblSettingMessage) {
        // Delegating first guarantees the labels exist before they are configured below.
        this(parent);

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The image is loaded from the classpath root, and getResource returns null when it is
        // absent.
        iconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagenes/eSigna.gif")));
        iconLabel.setAlignmentY(0.0F);
        iconLabel.setMinimumSize(new java.awt.Dimension(100, 30));
        titleLabel.setText(lblSettingTitle);
        messageLabel.setText(lblSettingMessage);
        // Revalidates the layout whenever a property named "textMessage" is fired on the message
        // label.
        messageLabel.addPropertyChangeListener("textMessage", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                validate();
            }
        });

    }

    private void initComponents() {
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        iconPanel = new JPanel();
        iconLabel = new JLabel();
        messagePanel = new JPanel();
        messageLabel = new JLabel();

        // The wait cursor signals work in progress, and undecorated means the dialog has no title
        // bar or borders.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        setResizable(false);
        setUndecorated(true);
        getContentPane().setLayout(new AbsoluteLayout());

        titlePanel.setBackground(new java.awt.Color(58, 90, 123));
        titlePanel.setPreferredSize(new java.awt.Dimension(45, 45));
        titlePanel.setLayout(new AbsoluteLayout());

        // Style 3 is Font.BOLD combined with Font.ITALIC.
        titleLabel.setFont(new java.awt.Font("Verdana", 3, 18));
        titleLabel.setForeground(new java.awt.Color(255, 255, 255));
        titlePanel.add(titleLabel, new AbsoluteConstraints(10, 10, 220, 30));

        // A height of -1 in AbsoluteConstraints means the panel's preferred height, here 45, which
        // is why the icon panel starts at y 45.
        getContentPane().add(titlePanel, new AbsoluteConstraints(0, 0, 240, -1));

        iconPanel.setBackground(new java.awt.Color(255, 255, 255));
        iconPanel.setPreferredSize(new Dimension(210, 40));

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setAlignmentY(0.0F);
        iconLabel.setMinimumSize(new java.awt.Dimension(100, 30));
        iconPanel.add(iconLabel);

        getContentPane().add(iconPanel, new AbsoluteConstraints(0, 45, 240, 60));

        messagePanel.setBackground(new java.awt.Color(255, 255, 255));
        messagePanel.add(messageLabel);

        getContentPane().add(messagePanel, new AbsoluteConstraints(0, 100, 240, 30));

        // Sizes the dialog to the preferred size that the absolute constraints give the content
        // pane.
        pack();
    }

    /**
     * main
     * 
     * @param args
     *            args
     */
    public static void main(String[] args) {
        // Builds and shows the dialog on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new Splash().setVisible(true);
            }
        });
    }

    private JLabel titleLabel;

    private JLabel messageLabel;

    private JLabel iconLabel;

    private JPanel iconPanel;

    private JPanel messagePanel;

    private JPanel titlePanel;

}
