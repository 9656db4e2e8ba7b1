/*
 * Swing dialog that asks for a certificate password in one masked field and reports the result
 * through its own state. A constructor builds the components, then updateMessage fills the label
 * from the UtilMessages bundle. The caller shows the dialog; because setVisible(true) on a modal
 * dialog blocks until the dialog is hidden or disposed, getPassword and isCancelled are read after
 * that call returns. Accepting, by button or Enter, stores the typed text and hides the dialog
 * unless the text is empty. Cancelling stores null, sets the cancelled flag and disposes the
 * dialog.
 */
package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.EsignaLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog {

    static {
        EsignaLogger.getLogger(PasswordDialog.class.getName());
    }

    /**
     * Filled from the field on each accept attempt, so after an empty attempt it holds "". Cancel
     * sets it to null, while closing the window leaves it as it was.
     */
    private String password = "";

    /**
     * Set by the cancel button, by Enter on that button and by the window close box; nothing sets
     * it back to false.
     */
    private boolean cancelled = false;

    private String initialMessage = "";

    /**
     * When this bundle is present, updateMessage replaces the three Spanish defaults below with
     * its texts; a key missing from it makes getString throw MissingResourceException.
     */
    private ResourceBundle messages = MessageBundles.getBundle("UtilMessages");

    private String introMessage = "Introduzca la contrase\u00f1a de su certificado de acceso a la aplicaci\u00f3n.";

    private String emptyPasswordMessage = "Debe introducir una contrase\u00f1a.";

    private String infoTitle = "Informaci\u00f3n";

    public final boolean isCancelled() {
        return cancelled;
    }

    public PasswordDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        updateMessage();
    }

    /**
     * initialMessage has to be assigned after initComponents, which creates messageLabel, and
     * before updateMessage, which reads it; a null or empty value falls back to the intro text.
     */
    public PasswordDialog(Dialog parent, boolean modal, String initialMessage) {
        super(parent, modal);
        initComponents();
        this.initialMessage = initialMessage;
        updateMessage();
    }

    /**
     * Carga los textos traducidos y muestra el mensaje inicial o, si no hay, el de introducción de contraseña.
     */
    public final void updateMessage() {
        if (messages != null) {
            introMessage = messages.getString("intropassword");
            emptyPasswordMessage = messages.getString("debepassword");
            infoTitle = messages.getString("informacion");
        }

        if (initialMessage == null || initialMessage.equals("")) {
            // Wrapped in html and body tags so the JLabel renders the text as HTML.
            messageLabel.setText("<html><body>" + introMessage + "</body></html>");
            messageLabel.setVisible(true);
        } else {
            messageLabel.setText("<html><body>" + initialMessage + "</body></html>");
            messageLabel.setVisible(true);
        }
    }

    public final String getPassword() {
        return password;
    }

    private void initComponents() {
        messagePanel = new JPanel();
        messageLabel = new JLabel();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();

        passwordPanel = new JPanel();
        passwordField = new JPasswordField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        setResizable(false);
        // DISPOSE_ON_CLOSE still applies: JDialog calls this listener first, so the flag is set
        // before the dialog is disposed.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                setVisible(false);
                cancelled = true;
            }
        });

        messagePanel.setPreferredSize(new java.awt.Dimension(260, 40));
        messageLabel.setAlignmentX(0.5F);
        messagePanel.add(messageLabel);

        getContentPane().add(messagePanel, BorderLayout.NORTH);

        buttonPanel.setPreferredSize(new java.awt.Dimension(240, 40));

        // Button labels come from a second, direct ResourceBundle lookup of UtilMessages, not from
        // the messages field, so they have no built-in fallback text.
        ResourceBundle b = ResourceBundle.getBundle("UtilMessages");
        acceptButton.setText(b.getString("aceptar"));

        acceptButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                password = new String(passwordField.getPassword());
                // An empty entry shows the notice and keeps the dialog open, so a modal caller
                // stays blocked until a non-empty accept or a cancel.
                if (password.equals("")) {
                    JOptionPane.showMessageDialog(PasswordDialog.this, emptyPasswordMessage, infoTitle, JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                setVisible(false);
            }
        });

        // Enter while the accept button has focus does the same as clicking it.
        acceptButton.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    password = new String(passwordField.getPassword());
                    if (password.equals("")) {
                        JOptionPane.showMessageDialog(PasswordDialog.this, emptyPasswordMessage, infoTitle, JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    setVisible(false);
                }
            }
        });

        buttonPanel.add(acceptButton);

        cancelButton.setText(b.getString("cancelar"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                password = null;
                cancelled = true;
                // The dialog is disposed here but only hidden on accept; in both cases a modal
                // setVisible(true) returns.
                dispose();
            }
        });

        cancelButton.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    password = null;
                    cancelled = true;
                    dispose();
                }
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        passwordPanel.setMinimumSize(new Dimension(6, 20));
        passwordPanel.setPreferredSize(new Dimension(240, 40));
        passwordField.setColumns(16);
        passwordField.setMinimumSize(new Dimension(6, 50));
        passwordField.setPreferredSize(new Dimension(200, 24));
        // Enter in the field accepts directly, without moving focus to the button.
        passwordField.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    password = new String(passwordField.getPassword());
                    if (password.equals("")) {
                        JOptionPane.showMessageDialog(PasswordDialog.this, emptyPasswordMessage, infoTitle, JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    setVisible(false);
                }
            }
        });

        passwordPanel.add(passwordField);

        getContentPane().add(passwordPanel, BorderLayout.CENTER);

        // pack runs after all three panels are added, so the preferred sizes set above decide the
        // window size.
        pack();
    }

    public static void main(String args[]) {

        // Builds and shows the dialog on the event dispatch thread, with a new JFrame as owner.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new PasswordDialog(new JFrame(), true).setVisible(true);
            }
        });
    }

    private JButton acceptButton;

    private JButton cancelButton;

    private JLabel messageLabel;

    private JPanel buttonPanel;

    private JPanel messagePanel;

    private JPanel passwordPanel;

    private JPasswordField passwordField;

}
