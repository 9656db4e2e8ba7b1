/*
 * Shows a modal Swing dialog that asks for a PIN in a password field and keeps the typed
 * characters for the caller. Clicking the accept button or releasing Enter in the field calls
 * getPin. If the field is not empty, getPin stores the characters, sets the response to RESP_OK
 * and closes the dialog; if it is empty, it sets RESP_ERROR and leaves the dialog open. Every key
 * event in the field reads the Caps Lock state, and key presses and releases also update the info
 * label above the field. After the dialog closes, callers read the result through getPinCaptured
 * and the inherited response code.
 */
package com.valnomex.esigna.desktop.gui.swing.password;

import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIButton;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIInfoLabel;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabel;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabelButton;
import com.valnomex.esigna.desktop.gui.swing.userauth.UserPasswAuthDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class PasswordDialog extends eSignaUIDialog {
	private eSignaUIButton EBT_Aceptar;
	private eSignaUIButton EBT_Cancelar;
	private eSignaUIInfoLabel IL_infoMessage;
	private JPasswordField JP_Password;
	protected eSignaUILabelButton LB_Close;
	private eSignaUILabel LB_Title;
	private JPanel P_Buttons;
	private JPanel P_Center;
	protected JPanel P_Title;
	private eSignaUILabel eSignaUILabel1;

	/**
	 * Stays null until getPin runs, and each call then replaces it with a new array from the
	 * password field.
	 */
	private char[] pinCaptured;
	/**
	 * Read again from the toolkit on every key event and used only inside the same handler, so it
	 * never holds an older value across events.
	 */
	private boolean iscapsActive = false;

	public PasswordDialog(Frame parent, boolean modal, Locale language,
			Color backgroundColor, Color foregroundColor,
			Color containerColor, Color labelColor, Font font,
			boolean showTitle, String titleMessage, String bundlename) {

		// initComponents runs only after the superclass constructor, so the fields it uses, such
		// as messages, containerColor and titleMessage, have been filled in by then.
		super(parent, modal, language, backgroundColor, foregroundColor,
				containerColor, labelColor, font, showTitle, titleMessage, null,
				bundlename);
		initComponents();
		// initComponents has already set the title from the MessagesGUI bundle; when no title is
		// passed, that text is replaced here by the dialog's own "password.dialog.default"
		// message.
		if (titleMessage == null)
			LB_Title.setText(messages.getString("password.dialog.default"));
		// Sets the info label to status 5 with empty text, which is the same state the key
		// handlers use when Caps Lock is off.
		IL_infoMessage.changeStatusInfo(5, "");
		setLocationRelativeTo(null);
		// Closing the window only hides it and leaves res unchanged, so the caller sees whatever
		// response was set before; the DISPOSE_ON_CLOSE set in initComponents also disposes it.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
	}

	public PasswordDialog(Frame parent, boolean modal,
			UIParameters uiparameters) {
		// Uses the same colours, font, language and bundle as UIParameters, always shows the title
		// and takes the title text from the parameters.
		this(parent, modal, uiparameters.getLanguage(), uiparameters
				.getBackgroundColor(), uiparameters.getForegroundColor(),
				uiparameters.getContainerColor(), uiparameters.getLabelColor(),
				uiparameters.getFont(), true, uiparameters.getTitle(),
				uiparameters.getI18nBundle());
	}

	@Override
	protected eSignaUIButton buildAcceptButton() {
		// A click on this button goes through getPin, so clicking and pressing Enter follow the
		// same empty or non-empty rules.
		EBT_Aceptar = new eSignaUIButton(messages.getString("aceptar"),
				bColor, fColor, font, this) {
			@Override
			public void buttonActionPerformed(MouseEvent evt) {
				PasswordDialog.this.getPin();
			}
		};
		return EBT_Aceptar;
	}

	/**
	 * For example, typing "1234" gives a 4-char array, so res becomes RESP_OK and the dialog is
	 * hidden and disposed; an empty field gives length 0, so res becomes RESP_ERROR, the dialog
	 * stays open and pinCaptured holds the empty array.
	 */
	private void getPin() {
		pinCaptured = JP_Password.getPassword();
		if (pinCaptured.length > 0) {
			res = RESP_OK;
			setVisible(false);
			dispose();
		} else
			res = RESP_ERROR;
	}

	protected eSignaUIButton buildDeleteModuleButton() {
		// Clicking this button sets RESP_CANCEL and disposes the dialog without reading the field,
		// so pinCaptured keeps its earlier value.
		EBT_Cancelar = new eSignaUIButton(messages.getString("cancelar"),
				bColor, fColor, font, this) {
			@Override
			public void buttonActionPerformed(MouseEvent evt) {
				res = RESP_CANCEL;
				dispose();
			}
		};
		return EBT_Cancelar;
	}

	private void initComponents() {
		// All components are created first, then their properties are set, then the three panel
		// layouts are built, and pack runs last so the window gets its size from the finished
		// layout.
		P_Title = new JPanel();
		LB_Close = buildCloseLabelButton();
		LB_Title = buildTextLabelTitle(titleMessage);
		P_Center = new JPanel();
		JP_Password = new JPasswordField();
		IL_infoMessage = new eSignaUIInfoLabel();
		P_Buttons = new JPanel();
		EBT_Aceptar = buildAcceptButton();
		EBT_Cancelar = buildCancelButton();
		eSignaUILabel1 = new eSignaUILabel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Solicitud de PIN");
		// This makes the dialog modal whatever value was passed as the modal argument.
		setModal(true);
		setResizable(false);

		P_Title.setBackground(containerColor);

		LB_Close.setIcon(new ImageIcon(getClass().getResource(
				"/images/close.png"))); // NOI18N

		LB_Title.setHorizontalAlignment(SwingConstants.CENTER);
		// Uses the JVM default locale and the fixed name MessagesGUI, not the bundle behind
		// messages, so the texts set from it here can differ in language from the ones set through
		// messages.
		ResourceBundle bundle = ResourceBundle
				.getBundle("MessagesGUI");
		LB_Title.setText(bundle
				.getString("passworddialog.label.title"));

		GroupLayout P_TitleLayout = new GroupLayout(P_Title);
		P_Title.setLayout(P_TitleLayout);
		// The title label stretches to fill the width, with an 18-pixel gap before the close icon,
		// which keeps its preferred size on the right.
		P_TitleLayout.setHorizontalGroup(P_TitleLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				P_TitleLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(LB_Title, GroupLayout.DEFAULT_SIZE, -1,
								Short.MAX_VALUE).addGap(18, 18, 18).addComponent(
								LB_Close, GroupLayout.PREFERRED_SIZE, -1,
								GroupLayout.PREFERRED_SIZE).addContainerGap()));
		P_TitleLayout.setVerticalGroup(P_TitleLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				P_TitleLayout
						.createSequentialGroup()
						.addContainerGap(GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE).addGroup(
								P_TitleLayout.createParallelGroup(
										GroupLayout.Alignment.LEADING).addComponent(
										LB_Close,
										GroupLayout.PREFERRED_SIZE,
										-1,
										GroupLayout.PREFERRED_SIZE)
										.addComponent(LB_Title,
												GroupLayout.PREFERRED_SIZE, 18,
												GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		P_Center.setBackground(containerColor);

		JP_Password.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				JP_PasswordActionPerformed(evt);
			}
		});
		// Press and release update the Caps Lock warning, release also submits on Enter, and typed
		// only refreshes the flag.
		JP_Password.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				JP_PasswordKeyPressed(evt);
			}

			@Override
			public void keyReleased(java.awt.event.KeyEvent evt) {
				JP_PasswordKeyReleased(evt);
			}

			public void keyTyped(java.awt.event.KeyEvent evt) {
				JP_PasswordKeyTyped(evt);
			}
		});

		IL_infoMessage.setText("eSignaUIInfoLabel1");

		GroupLayout P_CenterLayout = new GroupLayout(P_Center);
		P_Center.setLayout(P_CenterLayout);
		// The info label is indented 112 pixels and the password field 53 pixels with a fixed
		// width of 296, and at least 46 pixels stay free on the right.
		P_CenterLayout.setHorizontalGroup(P_CenterLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				P_CenterLayout
						.createSequentialGroup()
						.addGroup(
								P_CenterLayout
										.createParallelGroup(
												GroupLayout.Alignment.LEADING)
										.addGroup(
												P_CenterLayout
														.createSequentialGroup()
														.addGap(112,
																112,
																112)
														.addComponent(
																IL_infoMessage,
																GroupLayout.PREFERRED_SIZE,
																-1,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												P_CenterLayout
														.createSequentialGroup()
														.addGap(53,
																53,
																53)
														.addComponent(
																JP_Password,
																GroupLayout.PREFERRED_SIZE,
																296,
																GroupLayout.PREFERRED_SIZE)))

						.addContainerGap(46, Short.MAX_VALUE)));
		// The info label sits above the password field, which has a fixed height of 27, and any
		// extra height goes below.
		P_CenterLayout.setVerticalGroup(P_CenterLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				P_CenterLayout
						.createSequentialGroup()
						.addComponent(IL_infoMessage,
								GroupLayout.PREFERRED_SIZE, -1,
								GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(JP_Password,
								GroupLayout.PREFERRED_SIZE, 27,
								GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));

		P_Buttons.setBackground(containerColor);

		// These texts replace the labels that buildAcceptButton and buildCancelButton gave the
		// buttons, using the MessagesGUI bundle.
		EBT_Aceptar.setText(bundle
				.getString("aceptar"));

		EBT_Cancelar.setText(bundle
				.getString("cancelar"));

		eSignaUILabel1.setHorizontalAlignment(SwingConstants.CENTER);

		GroupLayout P_ButtonsLayout = new GroupLayout(P_Buttons);
		P_Buttons.setLayout(P_ButtonsLayout);
		// The accept button starts 67 pixels from the left and cancel ends 57 pixels from the
		// right, with a flexible gap between them; the centred label below spans the full width.
		P_ButtonsLayout.setHorizontalGroup(P_ButtonsLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				P_ButtonsLayout
						.createSequentialGroup()
						.addGap(67, 67, 67).addComponent(EBT_Aceptar,
								GroupLayout.PREFERRED_SIZE, -1,
								GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED, -1,
								Short.MAX_VALUE).addComponent(EBT_Cancelar,
								GroupLayout.PREFERRED_SIZE, -1,
								GroupLayout.PREFERRED_SIZE).addGap(57, 57, 57))
				.addComponent(eSignaUILabel1, GroupLayout.DEFAULT_SIZE, -1,
						Short.MAX_VALUE));
		P_ButtonsLayout.setVerticalGroup(P_ButtonsLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				P_ButtonsLayout
						.createSequentialGroup()
						.addGroup(
								P_ButtonsLayout.createParallelGroup(
										GroupLayout.Alignment.BASELINE).addComponent(
										EBT_Aceptar,
										GroupLayout.PREFERRED_SIZE, -1,
										GroupLayout.PREFERRED_SIZE)
										.addComponent(EBT_Cancelar,
												GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18).addComponent(eSignaUILabel1,
								GroupLayout.DEFAULT_SIZE, 32, Short.MAX_VALUE)));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The title, centre and button panels are stacked from top to bottom at full width, and
		// only the button panel grows when there is extra height.
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(P_Title,
				GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, -1,
				Short.MAX_VALUE).addComponent(P_Buttons,
				GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE).addComponent(
				P_Center, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup()
						.addComponent(P_Title, GroupLayout.PREFERRED_SIZE, -1,
								GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(P_Center, GroupLayout.PREFERRED_SIZE, -1,
								GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(P_Buttons, GroupLayout.DEFAULT_SIZE, -1,
								Short.MAX_VALUE).addGap(2, 2, 2)));

		pack();
	}

	/**
	 * Intentionally empty: Enter is handled by JP_PasswordKeyReleased, not by the field's action
	 * event.
	 */
	private void JP_PasswordActionPerformed(java.awt.event.ActionEvent evt) {

	}

	private void JP_PasswordKeyPressed(java.awt.event.KeyEvent evt) {
		// If Caps Lock is on, the label shows status 2 with the warning message; if it is off, it
		// goes back to status 5 with empty text.
		iscapsActive = Toolkit.getDefaultToolkit().getLockingKeyState(
				KeyEvent.VK_CAPS_LOCK);
		if (iscapsActive)
			IL_infoMessage.changeStatusInfo(2,
					messages.getString("passworddialog.warning.message"));
		else
			IL_infoMessage.changeStatusInfo(5, "");
	}

	private void JP_PasswordKeyReleased(java.awt.event.KeyEvent evt) {
		iscapsActive = Toolkit.getDefaultToolkit().getLockingKeyState(
				KeyEvent.VK_CAPS_LOCK);
		if (iscapsActive)
			IL_infoMessage.changeStatusInfo(2,
					messages.getString("passworddialog.warning.message"));
		else
			IL_infoMessage.changeStatusInfo(5, "");
		// A PIN is submitted on key release rather than key press, so the caps check above has run
		// before getPin reads the field.
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			getPin();
		}
	}

	private void JP_PasswordKeyTyped(java.awt.event.KeyEvent evt) {
		// Only refreshes the flag; the label is not changed on typed events.
		iscapsActive = Toolkit.getDefaultToolkit().getLockingKeyState(
				KeyEvent.VK_CAPS_LOCK);
	}

	public char[] getPinCaptured() {
		// Returns the dialog's own array without copying it, or null if no accept or Enter has
		// happened yet.
		return pinCaptured;
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		/* Set the Nimbus look and feel */
		try {
			// Nimbus is used only if it is installed; otherwise the current look and feel stays
			// and no exception is raised.
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager
					.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {

			Logger.getLogger(UserPasswAuthDialog.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {

			Logger.getLogger(UserPasswAuthDialog.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {

			Logger.getLogger(UserPasswAuthDialog.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {

			Logger.getLogger(UserPasswAuthDialog.class.getName()).log(
					Level.SEVERE, null, ex);
		}

		// The demo font is the look and feel's Label.font enlarged to 14 points.
		java.awt.Font defaultFont = javax.swing.UIManager.getDefaults().getFont(
				"Label.font");

		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				PasswordDialog dialog = new PasswordDialog(new javax.swing.JFrame(),
						true, new java.util.Locale("es"), Color.blue,
						Color.white, Color.white, Color.gray, defaultFont.deriveFont(14f), true,
						"Insertar PIN", null);
				// Closing the demo window exits the JVM; the dialog's own listener also hides it
				// first.
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

	

}
