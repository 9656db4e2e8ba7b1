/*
 * Modal Swing password dialog that, like PasswordDialog, takes a password in a masked field, but
 * lays it out with GroupLayout and adds a status line that warns while Caps Lock is on. All of the
 * work happens in the constructor: it creates the components, wires Enter, accept, cancel and
 * close, packs the window, adds the Caps Lock listener, and then fills the message label from the
 * UtilMessages bundle. There is no cancelled flag. Accepting stores the typed text and hides the
 * dialog, while cancelling or closing it stores null in password.
 */
package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.EsignaLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Diálogo de contraseña que avisa cuando el bloqueo de mayúsculas está activo.
 */
public class PasswordDialog2 extends JDialog {

    static {
        EsignaLogger.getLogger(PasswordDialog2.class.getName());
    }

    /**
     * Holds the text of the last accept attempt, or "" after an empty one. Cancel and the close
     * box set it to null, which is the only cancel signal this dialog keeps.
     */
    private String password = "";

    private String initialMessage = "";

    /**
     * When present, its texts replace the three Spanish defaults below near the end of the
     * constructor; a missing key makes getString throw MissingResourceException.
     */
    private ResourceBundle messages = MessageBundles.getBundle("UtilMessages");

    private String introMessage = "Introduzca la contrase\u00f1a de su certificado de acceso a la aplicaci\u00f3n.";

    private String emptyPasswordMessage = "Debe introducir una contrase\u00f1a.";

    private String infoTitle = "Informaci\u00f3n";

    public PasswordDialog2(Frame parent, boolean modal) {

        super(parent, modal);

        topPanel = new JPanel();
        messagePanel = new JPanel();
        messageLabel = new JLabel();
        statusPanel = new JPanel();
        capsLockLabel = new JLabel();
        passwordRow = new JPanel();
        passwordField = new JPasswordField();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // Sets null before hiding. JDialog runs this listener before applying DISPOSE_ON_CLOSE, so
        // the dialog is disposed afterwards.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                password = null;
                setVisible(false);
            }
        });

        topPanel.setPreferredSize(new java.awt.Dimension(260, 40));

        messageLabel.setAlignmentX(0.5F);
        messagePanel.add(messageLabel);

        statusPanel.add(capsLockLabel);

        // The top area stacks the message above the Caps Lock status. Both have a preferred width
        // of 262 and can stretch; the message is fixed at 18 high and the status at 39, with a
        // flexible gap between them.
        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(messagePanel, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
                .add(statusPanel, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(topPanelLayout.createSequentialGroup()
                .add(messagePanel, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(statusPanel, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE))
        );

        passwordRow.setMinimumSize(new Dimension(6, 20));
        passwordRow.setPreferredSize(new Dimension(240, 40));

        passwordField.setColumns(16);
        passwordField.setMinimumSize(new Dimension(6, 50));
        passwordField.setPreferredSize(new Dimension(200, 24));
        // First key listener on the field. Enter accepts, but an empty entry only shows a notice
        // and the dialog stays open.
        passwordField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    password = new String(passwordField.getPassword());
                    if (password.equals("")) {
                        JOptionPane.showMessageDialog(PasswordDialog2.this, emptyPasswordMessage, infoTitle, JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    setVisible(false);
                }
            }
        });

        passwordRow.add(passwordField);

        buttonPanel.setPreferredSize(new java.awt.Dimension(240, 40));

        // Button labels come from a direct ResourceBundle lookup, not from the messages field, so
        // they have no built-in fallback text.
        ResourceBundle b = ResourceBundle.getBundle("UtilMessages");
        acceptButton.setText(b.getString("aceptar"));
        acceptButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                password = new String(passwordField.getPassword());
                if (password.equals("")) {
                    JOptionPane.showMessageDialog(PasswordDialog2.this, emptyPasswordMessage, infoTitle, JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                setVisible(false);
            }
        });

        buttonPanel.add(acceptButton);

        cancelButton.setText(b.getString("cancelar"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                password = null;
                // Disposes instead of hiding as accept does; either way a modal setVisible(true)
                // call returns.
                dispose();
            }
        });

        buttonPanel.add(cancelButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // All three rows share the width, each with a preferred 262 that can grow. Vertically the
        // order is the top area (55), a fixed 11 gap, the password row (35), a related gap, and
        // then the buttons, which start at 33 and take any extra height.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(topPanel, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
                .add(buttonPanel, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
                .add(passwordRow, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(topPanel, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                .add(11, 11, 11)
                .add(passwordRow, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonPanel, GroupLayout.DEFAULT_SIZE, 33, Short.MAX_VALUE))
        );

        // pack runs before the Caps Lock listener is added and before the label text is set below,
        // so that text does not take part in the packed size.
        pack();

        // Second key listener on the same field, added after the Enter handler; both receive every
        // key event.
        passwordField.addKeyListener(new KeyListener() {

            // Read fresh from the toolkit on every event rather than toggled, so it follows the
            // real key state.
            private boolean capsLockOn;

            public void keyTyped(KeyEvent event) {

                // Only updates the flag and changes nothing on screen.
                capsLockOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
            }

            public void keyPressed(KeyEvent event) {

                // getLockingKeyState asks the platform for the current state. It throws
                // UnsupportedOperationException where the platform cannot report it, and nothing
                // here catches that.
                capsLockOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);

                // The warning uses the look-and-feel warning icon with red, bold, 11-point Verdana
                // text. Clearing resets only the icon and text, so the font and colour stay set
                // for the next warning.
                if (capsLockOn) {
                    Font statusFont = new java.awt.Font("Verdana", java.awt.Font.BOLD, 11);
                    capsLockLabel.setFont(statusFont);
                    Icon warning = UIManager.getIcon("OptionPane.warningIcon");
                    capsLockLabel.setIcon(warning);
                    capsLockLabel.setText("Bloq May\u00fas");
                    capsLockLabel.setForeground(Color.RED);
                } else {
                    capsLockLabel.setIcon(null);
                    capsLockLabel.setText("");
                }
            }

            public void keyReleased(KeyEvent event) {

                // Repeats the check on key release, so the status also reflects the state after
                // the key is let go, including a press of Caps Lock itself.
                capsLockOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);

                if (capsLockOn) {
                    Font statusFont = new Font("Verdana", Font.BOLD, 11);
                    capsLockLabel.setFont(statusFont);
                    Icon warning = UIManager.getIcon("OptionPane.warningIcon");
                    capsLockLabel.setIcon(warning);
                    capsLockLabel.setText("Bloq May\u00fas");
                    capsLockLabel.setForeground(Color.RED);
                } else {
                    capsLockLabel.setIcon(null);
                    capsLockLabel.setText("");
                }
            }
        });

        // The translated texts arrive after pack, so they change what is shown but not the packed
        // size.
        if (messages != null) {
            introMessage = messages.getString("intropassword");
            emptyPasswordMessage = messages.getString("debepassword");
            infoTitle = messages.getString("informacion");
        }

        // A null or empty initialMessage shows the intro text; otherwise initialMessage is shown.
        // Both are rendered as HTML.
        if (initialMessage == null || initialMessage.equals("")) {

            messageLabel.setText("<html><body>" + introMessage + "</body></html>");
            messageLabel.setVisible(true);

        } else {

            messageLabel.setText("<html><body>" + initialMessage + "</body></html>");
            messageLabel.setVisible(true);
        }

    }

    /**
     * Builds and shows the dialog on the event dispatch thread, with a new JFrame as owner.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new PasswordDialog2(new JFrame(), true).setVisible(true);
            }
        });
    }

    private JLabel capsLockLabel;

    private JPanel messagePanel;

    private JPanel statusPanel;

    private JButton acceptButton;

    private JButton cancelButton;

    private JLabel messageLabel;

    private JPanel buttonPanel;

    private JPanel topPanel;

    private JPanel passwordRow;

    private JPasswordField passwordField;

}
