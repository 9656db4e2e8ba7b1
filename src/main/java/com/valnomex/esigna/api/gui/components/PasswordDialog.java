/*
 * Each constructor first stores the message, bundle and button colours, then calls changeTextLabel
 * to set texts and fonts, then initComponents to place the panels and attach listeners. The
 * colours must be stored before both calls, because each of them reads them. On a modal instance,
 * callers read the outcome through getPassword and isCloseIconPressed once setVisible returns.
 * Accept and Enter only hide the window, while cancel and the close icon also dispose it. The
 * static labelFont, chosen once when the class loads, is the base from which every text size is
 * derived.
 */
package com.valnomex.esigna.api.gui.components;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

/**
 * Undecorated password prompt laid out with absolute bounds, using labels as buttons and moved by
 * dragging. After it hides, getPassword() holds the field text on accept or Enter, never empty,
 * and null on cancel or the close icon, which also set isCloseIconPressed().
 */
@SuppressWarnings("serial")
public class PasswordDialog extends JDialog {

	/**
	 * Starts empty, so getPassword returns "" if read before any action. Accepting sets it to the
	 * typed text and cancelling sets it to null.
	 */
	private String password = "";
	private String message = "";
	private String secondaryMessage = "";
	private ResourceBundle bundle = LanguageFactory.getRsBundle("MessagesCrypto");
	/**
	 * Spanish fallback texts, used only when no bundle is available; otherwise changeTextLabel
	 * replaces them with the bundle's intropassword, debepassword and informacion entries.
	 */
	private String defaultMessage = "Introduzca la contrase\u00f1a de su certificado de acceso a la aplicaci\u00f3n.";
	private String emptyPasswordMessage = "Debe introducir una contrase\u00f1a.";
	private String dialogTitle = "Informaci\u00f3n";
	/**
	 * Set by both the close icon and the cancel button, and never cleared by this class.
	 */
	private boolean closeIconPressed = false;
	// Components definition...
	private JPanel contentPanel = new JPanel();
	private JLabel closeIcon = new JLabel();
	private JPanel closeIconPanel = new JPanel();
	private JPanel passwordPanel = new JPanel();
	private JPanel messagePanel = new JPanel();
	private JLabel messageLabel = new JLabel();
	private JLabel secondaryLabel = new JLabel();
	private JPasswordField passwordField = new JPasswordField();
	private JPanel buttonPanel = new JPanel();
	private JPanel p12Panel = new JPanel();
	private JLabel p12Label = new JLabel();

	// Buttons are drawn as labels
	private JLabel acceptButton = new JLabel("", JLabel.CENTER);
	private JLabel cancelButton = new JLabel("", JLabel.CENTER);
	/**
	 * Colours for the label buttons. Hovering darkens the background and leaving restores it, and
	 * a white background also gets a gray border.
	 */
	private Color buttonBackground = new Color(255, 255, 255);
	private Color buttonForeground = new Color(105, 105, 105);
	/**
	 * Pointer position inside the dialog at the last mouse press, used to move the window by the
	 * drag distance.
	 */
	private Point dragOrigin = new Point();

	private static Font labelFont;
	private static final LogToolbox log = LogToolbox.createLogInstance(PasswordDialog.class.getName());
	//Metodo static de captura de la fuente por defecto del SO
	static {
		try {
			// Takes the base font from the look and feel's Label.font and falls back to plain
			// SansSerif 15; every text size in the dialog is derived from it.
			UIDefaults defaults = UIManager.getDefaults();
			if (defaults != null) {
				labelFont = defaults.getFont("Label.font");
			}

			if (labelFont == null) {
				labelFont = new Font("SansSerif", Font.PLAIN, 15);
			}

		} catch (Exception ex) {
			log.errorWithTrace("Error, al recuperar fuente por defecto", ex);
		}
	}

	public PasswordDialog(Frame frame, boolean modal) {
		super(frame, modal);
		this.changeTextLabel();
		this.initComponents();
	}

	/**
	 * The Locale constructors load MessagesCrypto for that locale instead of the LanguageFactory
	 * bundle.
	 */
	public PasswordDialog(Dialog dialog, boolean modal, String message, Locale locale) {
		super(dialog, modal);
		this.message = message;
		this.bundle = ResourceBundle.getBundle("MessagesCrypto", locale);
		this.changeTextLabel();
		this.initComponents();
	}

	/**
	 * The given bundle may be null; the Spanish fallback texts and an empty p12 hint are then
	 * used.
	 */
	public PasswordDialog(Dialog dialog, boolean modal, String message, ResourceBundle bundle) {
		super(dialog, modal);
		this.message = message;
		this.bundle = bundle;
		this.changeTextLabel();
		this.initComponents();
	}

	public PasswordDialog(Dialog dialog, boolean modal, String message, Locale locale, Color buttonBackground,
			Color buttonForeground) {
		super(dialog, modal);
		this.message = message;
		this.bundle = ResourceBundle.getBundle("MessagesCrypto", locale);
		this.buttonBackground = buttonBackground;
		this.buttonForeground = buttonForeground;
		this.changeTextLabel();
		this.initComponents();
	}

	public PasswordDialog(Dialog dialog, boolean modal, String message, String secondaryMessage, Locale locale,
			Color buttonBackground, Color buttonForeground) {
		super(dialog, modal);
		this.message = message;
		this.secondaryMessage = secondaryMessage;
		this.bundle = ResourceBundle.getBundle("MessagesCrypto", locale);
		this.buttonBackground = buttonBackground;
		this.buttonForeground = buttonForeground;
		this.changeTextLabel();
		this.initComponents();
	}

	private void initComponents() {

		this.closeIconPanel.setBackground(new java.awt.Color(255, 255, 255));

		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setPreferredSize(new Dimension(420, 220));
		this.setUndecorated(true);
		// With null layouts, every panel is placed by setBounds inside a 420x220 content panel
		// that matches the preferred window size.
		getContentPane().setLayout(null);

		this.contentPanel.setBackground(new java.awt.Color(255, 255, 255));
		this.contentPanel.setBorder(BorderFactory.createEtchedBorder());
		this.contentPanel.setLayout(null);

		this.closeIcon.setIcon(new ImageIcon(this.getClass().getResource("/com/valnomex/esigna/api/gui/components/close.png"))); // NOI18N
		this.closeIcon.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		this.closeIcon.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				// A null password lets callers tell a cancelled prompt from an entered one, and
				// the flag records that the user dismissed it.
				password = null;
				closeIconPressed = true;
				setVisible(false);
				dispose();
			}
		});

		this.closeIconPanel.setLayout(new BoxLayout(this.closeIconPanel, BoxLayout.Y_AXIS));
		this.closeIconPanel.add(this.closeIcon);
		// Top-right corner: x 400 plus width 15 ends at 415, inside the 420px panel.
		this.closeIconPanel.setBounds(400, 6, 15, 15);

		this.contentPanel.add(this.closeIconPanel);

		this.messagePanel.setBackground(new java.awt.Color(255, 255, 255));
		this.messageLabel.setForeground(new java.awt.Color(105, 105, 105));
		this.messageLabel.setAlignmentX(0.5F);

		this.secondaryLabel.setForeground(new java.awt.Color(105, 105, 105));
		this.secondaryLabel.setAlignmentX(0.5F);

		BoxLayout boxLayout = new BoxLayout(this.messagePanel, BoxLayout.Y_AXIS);
		this.messagePanel.setLayout(boxLayout);
		// Message, field and buttons sit in 403px-wide bands at y 35, 90 and 130, with the p12
		// hint at 185.
		this.messagePanel.setBounds(8, 35, 403, 40);
		this.messagePanel.add(this.messageLabel);
		this.messagePanel.add(Box.createGlue());
		this.messagePanel.add(this.secondaryLabel);

		this.contentPanel.add(this.messagePanel);

		this.passwordField.setColumns(16);
		this.passwordField.requestFocus();
		// Enter repeats the accept button's logic, so the two paths must stay in step.
		this.passwordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {

				int code = e.getKeyCode();

				//Pinta evento de clic sobre aceptar
				if (code == KeyEvent.VK_ENTER) {
					//Evento clic
					password = new String(passwordField.getPassword());

					// An empty entry only shows a notice and the dialog stays open.
					if (password.equals("")) {
						JOptionPane.showMessageDialog(PasswordDialog.this, emptyPasswordMessage, dialogTitle,
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					// Hides without disposing, so the dialog and its stored password stay
					// available to the caller.
					setVisible(false);
				}
			}
		});
		this.passwordPanel.setBackground(new java.awt.Color(255, 255, 255));
		this.passwordPanel.add(Box.createHorizontalGlue());
		this.passwordPanel.add(this.passwordField);

		this.contentPanel.add(this.passwordPanel);
		this.passwordPanel.setBounds(8, 90, 403, 40);

		this.buttonPanel.setBackground(new java.awt.Color(255, 255, 255));
		//----- accept button
		this.acceptButton.setBackground(this.buttonBackground);
		this.acceptButton.setForeground(this.buttonForeground);
		this.acceptButton.setPreferredSize(new Dimension(100, 28));
		this.acceptButton.setOpaque(true);
		this.acceptButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		this.acceptButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				//Evento clic
				password = new String(passwordField.getPassword());
				// An empty field shows the notice and keeps the dialog open; password holds "" at
				// that point.
				if (password.equals("")) {
					JOptionPane.showMessageDialog(PasswordDialog.this, emptyPasswordMessage, dialogTitle,
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				setVisible(false);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				//Evento movimiento mouse
				acceptButton.setBackground(buttonBackground.darker());
			}

			@Override
			public void mouseExited(MouseEvent e) {
				//Evento salida del componente
				acceptButton.setBackground(buttonBackground);
			}
		});

		//----- cancel button
		this.cancelButton.setBackground(this.buttonBackground);
		this.cancelButton.setForeground(this.buttonForeground);
		this.cancelButton.setOpaque(true);
		this.cancelButton.setPreferredSize(new Dimension(100, 28));
		this.cancelButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		this.cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				//Evento clic
				password = null;
				// Same outcome as the close icon: null password, flag set, window disposed.
				closeIconPressed = true;
				setVisible(false);
				dispose();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				//Evento movimiento mouse
				cancelButton.setBackground(buttonBackground.darker());
			}

			@Override
			public void mouseExited(MouseEvent e) {
				//Evento salida del componente
				cancelButton.setBackground(buttonBackground);
			}
		});

		//Modify border color if background color is white
		if (this.buttonBackground.equals(Color.white)) {
			// A gray line border keeps white label buttons visible against the white panel.
			this.acceptButton.setBorder(LineBorder.createGrayLineBorder());
			this.cancelButton.setBorder(LineBorder.createGrayLineBorder());
		}

		this.buttonPanel.add(this.acceptButton);
		// The rigid area leaves 10px between the buttons and makes the row 50px tall.
		this.buttonPanel.add(Box.createRigidArea(new Dimension(10, 50)));
		this.buttonPanel.add(this.cancelButton);
		this.buttonPanel.setBounds(8, 130, 403, 50);

		this.contentPanel.add(this.buttonPanel);

		//p12 label
		this.p12Label.setFont(labelFont.deriveFont(10f));
		// The hint uses the base font at 10pt and takes the selectP12 text when a bundle exists.
		this.p12Label.setText(this.bundle != null ? this.bundle.getString("selectP12") : "");
		this.p12Label.setForeground(new java.awt.Color(105, 105, 105));

		this.p12Panel.setBackground(new java.awt.Color(255, 255, 255));
		this.p12Panel.setBounds(8, 185, 403, 20);
		this.p12Panel.add(this.p12Label);

		this.contentPanel.add(this.p12Panel);

		getContentPane().add(this.contentPanel);
		this.contentPanel.setBounds(0, 0, 420, 220);

		pack();

		// Add a listener to allow the dialog to be moved
		this.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent evt) {
				// Offset of the press inside the window, in the window's own coordinates.
				dragOrigin.x = evt.getX();
				dragOrigin.y = evt.getY();
			}
		});
		this.addMouseMotionListener(new java.awt.event.MouseMotionListener() {
			@Override
			public void mouseMoved(java.awt.event.MouseEvent evt) {
			}

			@Override
			public void mouseDragged(java.awt.event.MouseEvent evt) {
				Point origin = getLocation();
				// Event coordinates are relative to the window, so the event point minus
				// dragOrigin is how far the pointer moved. For example, a press at (30,10)
				// followed by a drag reported at (35,12) moves the window 5 right and 2 down,
				// which keeps the grab point under the pointer.
				setLocation(origin.x + evt.getX() - dragOrigin.x, origin.y + evt.getY() - dragOrigin.y);
			}
		});
	}

	/**
	 * Loads the localized texts and applies them to the labels and buttons.
	 */
	public void changeTextLabel() {
		if (this.bundle != null) {
			this.defaultMessage = this.bundle.getString("intropassword");
			this.emptyPasswordMessage = this.bundle.getString("debepassword");
			this.dialogTitle = this.bundle.getString("informacion");
		}
		// A null or empty message falls back to the bundle's intropassword text or to the Spanish
		// default.
		if (this.message == null || this.message.equals("")) {
			this.messageLabel.setText(this.defaultMessage);
			this.messageLabel.setVisible(true);
		}
		else {
			this.messageLabel.setText(this.message);
			this.messageLabel.setVisible(true);
		}
		this.messageLabel.setFont(labelFont.deriveFont(16f));

		// The secondary line stays hidden unless a non-empty text was given.
		if (this.secondaryMessage == null || this.secondaryMessage.equals("")) {
			this.secondaryLabel.setVisible(false);
		}
		else {
			this.secondaryLabel.setText(this.secondaryMessage);
			this.secondaryLabel.setVisible(true);
		}
		this.secondaryLabel.setFont(labelFont.deriveFont(12f));
		this.secondaryLabel.setForeground(new java.awt.Color(105, 105, 105));

		this.acceptButton.setFont(labelFont.deriveFont(14f)); // NOI18N
		this.acceptButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		this.acceptButton.setText(this.bundle != null ? this.bundle.getString("aceptar") : "Aceptar");
		// setName gives the label buttons fixed component names that do not depend on the
		// language.
		this.acceptButton.setName("Aceptar");

		this.cancelButton.setBackground(this.buttonBackground);
		this.cancelButton.setOpaque(true);
		this.cancelButton.setFont(labelFont.deriveFont(14f)); // NOI18N
		this.cancelButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		this.cancelButton.setText(this.bundle != null ? this.bundle.getString("cancelar") : "Cancelar");
		this.cancelButton.setName("Cancelar");
	}

	/**
	 * Get password
	 */
	public String getPassword() {
		// Returns "" before any action, null after cancel, the close icon or PassToNull, and
		// otherwise the last text read from the field on accept or Enter.
		return this.password;
	}

	/**
	 * Pass to null
	 */
	public void PassToNull() {
		// Clears only the stored password; isCloseIconPressed keeps its value.
		this.password = null;
	}

	public boolean isCloseIconPressed() {
		return this.closeIconPressed;
	}

	public void hideTextP12() {
		// White text on the white p12 panel hides the hint while keeping its space in the layout.
		this.p12Label.setForeground(new java.awt.Color(255, 255, 255));
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// Demo that builds the dialog on the event thread with a parentless JDialog as owner,
		// English texts, and white buttons with light-gray text.
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				/* Create and display the dialog */
				PasswordDialog dialog = new PasswordDialog(new javax.swing.JDialog(), true, "Inserte el PIN",
						"Token Test Demo : 111000000", Locale.ENGLISH, Color.WHITE, Color.LIGHT_GRAY);
				dialog.setVisible(true);
			}
		});
	}
}
