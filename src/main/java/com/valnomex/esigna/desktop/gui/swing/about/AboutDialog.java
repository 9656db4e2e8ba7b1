/*
 * A modal "About" window that shows the application name, version and company in the base dialog's
 * title style, under a title bar and above a single accept button. The constructor stores the
 * application values first, then builds and lays out three stacked panels (title, centre with
 * image and texts, buttons), and only then centres the window. Pressing accept records RESP_OK in
 * the inherited res field and disposes the dialog, so a caller reading the response afterwards
 * sees OK. Closing from the window frame hides and disposes it without setting res. The static
 * main opens a sample dialog for manual testing.
 */
package com.valnomex.esigna.desktop.gui.swing.about;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIButton;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabel;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabelButton;

import java.awt.Color;
import java.awt.Font;
import java.util.Locale;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Ventana Acerca de. Muestra el nombre, la versión y la empresa de la aplicación.
 * 
 */
public class AboutDialog extends eSignaUIDialog {

	/**
	 * Registro para dejar trazas de posibles incidencias y depuración
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(AboutDialog.class.getName());

	/**
	 * These values are read by initComponents, so they must be assigned before it runs.
	 */
	private String appName;
	private String appVersion;
	private String appCompany;
	private String appURL;

	// VARIABLES DE DECLARACION DE COMPONENTES

	private eSignaUIButton EBT_Aceptar;
	protected eSignaUILabelButton LB_Close;
	private eSignaUILabel LB_Title;
	private eSignaUILabel L_APP_Name;
	private eSignaUILabel L_APP_Version;
	private eSignaUILabel L_Left_image;
	private eSignaUILabel L_Marca;
	private JPanel P_Buttons;
	private JPanel P_Center;
	protected JPanel P_Title;

	/** Constructor de la clase */

	public AboutDialog(java.awt.Frame parent, boolean modal, Locale language, Color backgroundColor,
			Color foregroundColor, Color containerColor, Color labelColor, Font font, boolean showTitle,
			String titleMessage, ImageIcon titleIcon, String bundlename, String appName, String appVersion,
			String appCompany, String appURL) {

		// The builder methods read inherited fields (messages, font, bColor, fColor,
		// containerColor, titleIcon, titleMessage) that are declared in the base class and filled
		// from these arguments.
		super(parent, modal, language, backgroundColor, foregroundColor, containerColor, labelColor, font, showTitle,
				titleMessage, titleIcon, bundlename);

		// Assigned before initComponents; if the order were swapped, the name, version and company
		// labels would be built from null text.
		this.appName = appName;
		this.appVersion = appVersion;
		this.appCompany = appCompany;
		this.appURL = appURL;

		// Inicializacion de componentes
		initComponents();

		// Centra el dialogo
		setLocationRelativeTo(null);

		// Define el tratamiento de la opción CloseFrame
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				// Only hides the window; the DISPOSE_ON_CLOSE set in initComponents still disposes
				// it after this listener, and res keeps whatever value it had.
				setVisible(false);
			}
		});

	}

	/**
	 * Método para configurar el botón de acceptar. Para ello sobreescribimos el evento actionperformed. Hay que tener
	 * en cuenta que el indicar OK debe cerrar la ventana.
	 * 
	 * @return
	 */
	@Override
	protected eSignaUIButton buildAcceptButton() {

		// The anonymous subclass reacts to a mouse event rather than an ActionEvent; res is set
		// before dispose so the response is already stored when the modal call returns.
		EBT_Aceptar = new eSignaUIButton(messages.getString("aceptar"), bColor, fColor, font, this) {
			@Override
			public void buttonActionPerformed(java.awt.event.MouseEvent evt) {
				AboutDialog.this.res = eSignaUIDialog.RESP_OK;
				AboutDialog.this.dispose(); // Cierre del dialogo
			}

		};

		return EBT_Aceptar;
	}

	/**
	 * Creación del label de título de la ventana.
	 * 
	 * @param text
	 * @return
	 */
	@Override
	protected eSignaUILabel buildTextLabelTitle(String text) {

		eSignaUILabel titleLabel = null;

		// With a title icon the label gets both icon and text; the font is rebuilt from the same
		// family, style and size, giving each label its own Font instance.
		if (titleIcon != null) {
			titleLabel = new eSignaUILabel(text, titleIcon, containerColor, fColor,
					new Font(font.getFamily(), font.getStyle(), font.getSize()));
		} else {
			titleLabel = new eSignaUILabel(text, containerColor, fColor,
					new Font(font.getFamily(), font.getStyle(), font.getSize()));
		}

		return titleLabel;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		P_Title = new JPanel();
		LB_Title = buildTextLabelTitle(titleMessage);

		LB_Close = buildCloseLabelButton();
		P_Center = new JPanel();
		L_Left_image = new eSignaUILabel();
		// The name, version and company labels reuse the title builder, so they share the title
		// colours and font, and also carry titleIcon when one is set.
		L_APP_Name = buildTextLabelTitle(appName);
		L_APP_Version = buildTextLabelTitle(appVersion);
		L_Marca = buildTextLabelTitle(appCompany);

		P_Buttons = new JPanel();

		EBT_Aceptar = buildAcceptButton();

		// setModal(true) makes the dialog modal whatever the constructor's modal argument was.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Opciones generales");
		setModal(true);
		setResizable(false);

		P_Title.setBackground(containerColor);

		LB_Title.setHorizontalAlignment(SwingConstants.CENTER);
		// Replaces any icon the builder set; if the resource is not on the classpath, getResource
		// returns null and the ImageIcon constructor fails with a NullPointerException.
		LB_Title.setIcon(new ImageIcon(getClass().getResource("/images/inde170.gif"))); // NOI18N
		LB_Title.setToolTipText("");

		LB_Close.setIcon(new ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N

		GroupLayout P_TitleLayout = new GroupLayout(P_Title);
		P_Title.setLayout(P_TitleLayout);
		// The title label prefers 386 px and absorbs extra width, followed by an 18 px gap and the
		// close label at its preferred size.
		P_TitleLayout.setHorizontalGroup(
			P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(P_TitleLayout.createSequentialGroup()
				.addComponent(LB_Title, GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
				.addGap(18, 18, 18)
				.addComponent(LB_Close, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		// The title label prefers 54 px in height; the close label sits a container gap below the
		// top, with a flexible gap beneath it.
		P_TitleLayout.setVerticalGroup(
			P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(LB_Title, GroupLayout.DEFAULT_SIZE, 54, Short.MAX_VALUE)
			.addGroup(P_TitleLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(LB_Close, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		P_Center.setBackground(containerColor);

		L_Left_image.setHorizontalAlignment(SwingConstants.CENTER);
		L_Left_image.setIcon(new ImageIcon(getClass().getResource("/images/eSigna100.gif"))); // NOI18N

		L_APP_Name.setHorizontalAlignment(SwingConstants.CENTER);

		L_APP_Version.setHorizontalAlignment(SwingConstants.CENTER);

		L_Marca.setHorizontalAlignment(SwingConstants.CENTER);

		GroupLayout P_CenterLayout = new GroupLayout(P_Center);
		P_Center.setLayout(P_CenterLayout);
		// The image column is fixed at 113 px, and the text column (preferred 288 px) stretches to
		// fill the remaining width.
		P_CenterLayout.setHorizontalGroup(
			P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(P_CenterLayout.createSequentialGroup()
				.addComponent(L_Left_image, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addGroup(P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(L_APP_Version, GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE)
					.addComponent(L_APP_Name, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(L_Marca, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		// Texts start 31 px down and stack as 32, 26 and 31 px high beside the image; the trailing
		// gap can grow from 0 up to a preferred 26 px and beyond.
		P_CenterLayout.setVerticalGroup(
			P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(P_CenterLayout.createSequentialGroup()
				.addGroup(P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(P_CenterLayout.createSequentialGroup()
						.addGap(31, 31, 31)
						.addComponent(L_APP_Name, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(L_APP_Version, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(L_Marca, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
					.addComponent(L_Left_image, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(0, 26, Short.MAX_VALUE))
		);

		P_Buttons.setBackground(containerColor);
		P_Buttons.setLayout(new java.awt.GridBagLayout());

		EBT_Aceptar.setText(messages.getString("aceptar"));
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		// A single GridBag cell; ipadx and ipady enlarge the button beyond its minimum size, and
		// the 60/80 insets surround it with wide margins.
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipadx = 50;
		gridBagConstraints.ipady = 10;
		gridBagConstraints.insets = new java.awt.Insets(60, 80, 60, 80);
		P_Buttons.add(EBT_Aceptar, gridBagConstraints);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// All three panels span the full width, so the dialog width is set by the widest panel.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(P_Buttons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(P_Title, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(P_Center, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// Order top to bottom: title, unrelated gap, centre (the only part that grows vertically),
		// related gap, then a button strip fixed at 50 px.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addComponent(P_Title, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(P_Center, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(P_Buttons, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
		);

		// pack must run before setLocationRelativeTo in the constructor so that centring uses the
		// final size.
		pack();
	}

	/**
	 * Método de prueba de la ventana Acerca de
	 */
	public static void main(String args[]) {

		/* Set the Nimbus look and feel */
		try {
			// Nimbus is chosen if it is installed; otherwise the default look and feel stays, and
			// any failure is logged without stopping the demo.
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al cambiar el LookAndFeel", ex);
		}

		/* Create and display the dialog */

		// Tipo de letra por defecto de las etiquetas
		UIDefaults defaults = UIManager.getDefaults();
		// Read before invokeLater and declared final so the Runnable can capture it;
		// deriveFont(14f) keeps the family and style but sets the size to 14.
		final Font defaultFont = defaults.getFont("Label.font");

		// Swing components are created and shown on the event dispatch thread.
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {

				// Modificamos el icono asignado (probar con 24/32/50)
				ImageIcon icon = new ImageIcon(AboutDialog.class.getResource("/imagenes/options24.png"));

				// The bundle name is null and showTitle is false in this sample.
				AboutDialog dialog = new AboutDialog(new javax.swing.JFrame(), true, new Locale("es"), Color.BLUE,
						Color.WHITE, Color.WHITE, Color.GRAY, defaultFont.deriveFont(14f), false, "Acerca de", icon,
						null, eSignaConst.MARCA + eSignaConst.PNAME, "1.0.0", "Empresa Ejemplo",
						"http://www.ejemplo.example");

				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						// Ends the test JVM when the frame is closed, running after the
						// constructor's own listener has hidden the window.
						System.exit(0);
					}
				});

				// Because the dialog is modal, this call returns only after the dialog is hidden
				// or disposed.
				dialog.setVisible(true);
			}
		});
	}

}
