/*
 * Modal window that offers several ways to activate the product and reports through isActivated
 * whether one of them worked. The constructor builds four stacked panels: online activation,
 * manual activation by picking a license file, a request section, and a row with contact and
 * cancel buttons. The online, request and contact buttons each open a LicenseRequestDialog with a
 * different numeric third argument. Once setVisible returns, each reads the static
 * LicenseRequestDialog.isActivated flag; when it is true, the activated field is set and this
 * dialog is disposed. The manual link copies a chosen file into the lib folder under the
 * executable path, and cancel clears the flag before closing.
 */
package com.valnomex.esigna.api.gui.components;

import com.valnomex.esigna.api.gui.image.ImageUtil;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.license.ui.LicenseRequestDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

/**
 * <p>
 * Title: LicenseActivationDialog
 * </p>
 * <p>
 * Description: Ventana que muestra los campos necesarios para activar un
 * producto.
 * </p>
 */
public final class LicenseActivationDialog extends javax.swing.JDialog {

	/**
	 * Frame handed to every LicenseRequestDialog opened from the handlers, so those dialogs get
	 * this dialog's parent as owner rather than this dialog.
	 */
	private JFrame	owner;

	/**
	 * Result exposed by isActivated. A successful handler sets it true, cancel or a failed copy
	 * sets it false, and closing the window by its title bar leaves it as it was.
	 */
	private boolean	activated	 = false;

	/**
	 * Loaded once per class through MessageBundles and used for the window title and the file
	 * chooser title; initComponents does its own ResourceBundle lookup of the same base name for
	 * the component texts.
	 */
	private static  ResourceBundle	messages	= MessageBundles.getBundle("MessagesGUI");

	/**
	 * Creates new form para la activacion del producto
	 * 
	 * @param parent
	 * @param modal
	 */
	public LicenseActivationDialog( final JFrame parent, final boolean modal )
	{

		// True is passed here whatever modal holds, so the dialog is always modal with the given
		// frame as owner, and showing it blocks the caller until it is disposed.
		super(parent, true);
		this.owner = parent;
		setTitle(messages.getString("checklicenseproduct.windows.title"));
		// Window icon comes from a classpath image resource; the handlers set the same resource on
		// each dialog they open.
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/puntoValnomex.PNG")));
		// Runs last because it creates every component field and calls pack, so the dialog already
		// has its final size before a caller shows it.
		initComponents();
	}

	/**
	 * Devuelve si se ha activado el producto
	 * @return true si se ha activado el producto, false en caso contrario
	 */
	public final boolean isActivated() {
		// Meaningful only after the dialog has closed; it returns false until one of the handlers
		// sets the field.
		return activated;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
{ onlinePanel = new JPanel();
        onlineTitleLabel = new JLabel();
        onlineHintLabel = new JLabel();
        onlineButton = new JButton();
        offlinePanel = new JPanel();
        manualTextLabel = new JLabel();
        manualLinkLabel = new JLabel();
        requestPanel = new JPanel();
        requestTextLabel = new JLabel();
        requestButton = new JButton();
        buttonPanel = new JPanel();
        contactButton = new JButton();
        cancelButton = new JButton();

        // Closing through the title bar disposes the dialog without running any handler, so
        // activated keeps its current value.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Together with pack at the end, this fixes the window at the size computed from the
        // layout's preferred sizes.
        setResizable(false);

        // ResourceBundle.getBundle picks the variant of MessagesGUI for the default locale; the
        // keys below must exist in it or getString throws MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");

        onlinePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("checklicenseproduct.onlineactivationpanel.title"))); // NOI18N

        onlineTitleLabel.setText(bundle.getString("checklicenseproduct.onlineactivationpanel.text1")); // NOI18N

        onlineHintLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        onlineHintLabel.setText(bundle.getString("checklicenseproduct.onlineactivationpanel.text2")); // NOI18N

        onlineButton.setText(bundle.getString("checklicenseproduct.onlineactivationpanel.button")); // NOI18N
        // The anonymous listeners only forward the event to the private handler methods further
        // down, which hold all the behaviour.
        onlineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onlineButtonActionPerformed(evt);
            }
        });

        GroupLayout onlinePanelLayout = new GroupLayout(onlinePanel);
        onlinePanel.setLayout(onlinePanelLayout);
        // Each label row sits between container gaps, prefers 339 pixels and can grow without
        // bound. The button is placed 120 pixels from the left, followed by a gap that prefers 115
        // pixels and may shrink to zero or grow.
        onlinePanelLayout.setHorizontalGroup(
            onlinePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(onlinePanelLayout.createSequentialGroup()
                .addGroup(onlinePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(onlinePanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(onlineTitleLabel, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE))
                    .addGroup(onlinePanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(onlineHintLabel, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE))
                    .addGroup(onlinePanelLayout.createSequentialGroup()
                        .addGap(120, 120, 120)
                        .addComponent(onlineButton)
                        .addGap(0, 115, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // From top to bottom: title label (prefers 28 high), a related gap, hint label (prefers
        // 58), a fixed 18-pixel gap, then the button. Only the labels can grow, so extra height
        // goes to the text and not to the button.
        onlinePanelLayout.setVerticalGroup(
            onlinePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(onlinePanelLayout.createSequentialGroup()
                .addComponent(onlineTitleLabel, GroupLayout.DEFAULT_SIZE, 28, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(onlineHintLabel, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(onlineButton)
                .addContainerGap())
        );

        offlinePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("checklicenseproduct.offlineactivationpanel.title"))); // NOI18N

        manualTextLabel.setText(bundle.getString("checklicenseproduct.manualactivationpanel.text")); // NOI18N

        // The blue text and the hand cursor shown on hover make this plain JLabel look like a
        // link; only the mouse listener below reacts to clicks.
        manualLinkLabel.setForeground(new Color(51, 51, 255));
        manualLinkLabel.setHorizontalAlignment(SwingConstants.CENTER);
        manualLinkLabel.setText(bundle.getString("checklicenseproduct.manualactivationpanel.title")); // NOI18N
        // Three mouse events are forwarded: a click opens the file chooser, while entering and
        // leaving switch the cursor.
        manualLinkLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                manualLinkLabelMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                manualLinkLabelMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                manualLinkLabelMouseExited(evt);
            }
        });

        GroupLayout offlinePanelLayout = new GroupLayout(offlinePanel);
        offlinePanel.setLayout(offlinePanelLayout);
        // The link label has 12 pixels of indent on the left and 47 on the right and prefers 292
        // pixels, so at default sizes its row is 12 + 292 + 47 = 351 pixels wide.
        offlinePanelLayout.setHorizontalGroup(
            offlinePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(offlinePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(offlinePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, offlinePanelLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(manualLinkLabel, GroupLayout.DEFAULT_SIZE, 292, Short.MAX_VALUE)
                        .addGap(47, 47, 47))
                    .addGroup(offlinePanelLayout.createSequentialGroup()
                        .addComponent(manualTextLabel, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
                        .addContainerGap()))));
        // The link label is fixed at 14 pixels high because its minimum and maximum equal its
        // preferred size; the text label above it prefers 76 and takes any extra height.
        offlinePanelLayout.setVerticalGroup(
            offlinePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(offlinePanelLayout.createSequentialGroup()
                .addComponent(manualTextLabel, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(manualLinkLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        requestPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("checklicenseproduct.requestpanel.title"))); // NOI18N

        requestTextLabel.setText(bundle.getString("checklicenseproduct.requestpanel.text")); // NOI18N

        requestButton.setText(bundle.getString("checklicenseproduct.requestpanel.button")); // NOI18N
        requestButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                requestButtonActionPerformed(evt);
            }
        });

        GroupLayout requestPanelLayout = new GroupLayout(requestPanel);
        requestPanel.setLayout(requestPanelLayout);
        // The request button is placed 118 pixels from the left, two pixels less than the online
        // button's 120.
        requestPanelLayout.setHorizontalGroup(
            requestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(requestPanelLayout.createSequentialGroup()
                .addGroup(requestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(requestPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(requestTextLabel, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE))
                    .addGroup(requestPanelLayout.createSequentialGroup()
                        .addGap(118, 118, 118)
                        .addComponent(requestButton)))
                .addContainerGap())
        );
        requestPanelLayout.setVerticalGroup(
            requestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(requestPanelLayout.createSequentialGroup()
                .addComponent(requestTextLabel, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(requestButton)
                .addContainerGap())
        );

        contactButton.setText(bundle.getString("checklicenseproduct.contact.button")); // NOI18N
        contactButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                contactButtonActionPerformed(evt);
            }
        });

        // The cancel text comes from the key cancelar in the same bundle.
        cancelButton.setText(bundle.getString("cancelar")); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // Contact sits on the left and cancel on the right. The gap between them prefers 96 pixels
        // and can grow without limit, so a wider row pushes cancel to the far edge.
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(contactButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 96, Short.MAX_VALUE)
                .addComponent(cancelButton))
        );
        // Both buttons are aligned on their text baseline in one row; the bottom gap prefers 16
        // pixels and may grow.
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(contactButton)
                    .addComponent(cancelButton))
                .addContainerGap(16, Short.MAX_VALUE))
        );

        // The content pane stacks the four panels top to bottom (online, offline, request,
        // buttons), and all four stretch to the same width between container gaps.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(offlinePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(onlinePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(requestPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Related gaps separate the first three panels, and a fixed 18-pixel gap comes before the
        // button row; each panel may grow vertically.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(onlinePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(offlinePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(requestPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

		// pack sizes the window from the preferred sizes above; because resizing is off, this
		// stays its size.
		pack();
		}
	}

	/**
	 * Online activation: opens a LicenseRequestDialog with third argument 1, then checks the
	 * static activation flag. If that fails and there is a non-empty error message, a second
	 * dialog with argument 3 is shown, and activation through it also counts.
	 */
	private void onlineButtonActionPerformed(ActionEvent evt) {
		{
			// Generamos la peticion
			final LicenseRequestDialog requestDialog = new LicenseRequestDialog(owner, true, 1);
			requestDialog.setResizable(false);
			// This closing listener disposes the child dialog when its close box is used.
			requestDialog.addWindowListener(new java.awt.event.WindowAdapter() {

				public void windowClosing( java.awt.event.WindowEvent evt )
				{
					requestDialog.dispose();
				}
			});
			// Centramos la ventana en el area disponible
			ImageUtil.centerOnScreen(requestDialog);
			requestDialog.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/puntoValnomex.PNG")));
			// The flag below is read only after setVisible returns.
			requestDialog.setVisible(true);

			// isActivated and getErrorMessage are static, so these results belong to the
			// LicenseRequestDialog class and not to requestDialog in particular.
			if (LicenseRequestDialog.isActivated()) {
				// Si se ha activado...
				this.activated = true;
				// Disposing returns control to whoever showed this dialog, and they then see
				// isActivated as true.
				dispose();
			}
			else {
				// Si no se ha podido activar, mostramos el error
				if (!LicenseRequestDialog.getErrorMessage().equals("")) {
					// Any exception while building or showing the error dialog is printed and
					// swallowed, and activated is left unchanged.
					try {
						final LicenseRequestDialog errorDialog = new LicenseRequestDialog(owner, true, 3);
						errorDialog.setResizable(false);
						errorDialog.addWindowListener(new java.awt.event.WindowAdapter() {

							public void windowClosing( java.awt.event.WindowEvent evt )
							{
								errorDialog.dispose();
							}
						});
						// Centramos la ventana en el area disponible
						ImageUtil.centerOnScreen(errorDialog);
						errorDialog.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/puntoValnomex.PNG")));
						errorDialog.setVisible(true);

						// The static flag is read again, because activation can also happen in the
						// dialog opened with argument 3.
						if (LicenseRequestDialog.isActivated()) {
							// Si se ha activado...
							activated = true;
							dispose();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void manualLinkLabelMouseEntered(MouseEvent evt) {
		{
			// The cursor is set on the whole dialog, not on the label, so the exit handler must
			// restore it.
			setCursor(new java.awt.Cursor(Cursor.HAND_CURSOR));
		}
	}

	private void manualLinkLabelMouseExited(MouseEvent evt) {
		{
			setCursor(new java.awt.Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Manual activation: the user picks a file and it is copied to lib/ylib.jar under the
	 * executable path. Any chosen file that copies without an exception counts as activated.
	 */
	private void manualLinkLabelMouseClicked(MouseEvent evt) {
		{
			// Creamos un dialog para elegir el fichero
			JFileChooser fc = new JFileChooser();
			fc.addChoosableFileFilter( new ExtensionFileFilter(".lib"));
			// Ponemos el titulo al dialog
			fc.setDialogTitle(messages.getString("checklicenseproduct.selection.button"));
			// Modificamos el filtro
			FileFilter[] filters = fc.getChoosableFileFilters();
			// JFileChooser lists its accept-all filter first, so after one filter is added the
			// array holds [accept-all, .lib], and index 1 selects the added filter.
			FileFilter filter = filters[1];
			// The filter is selected before the accept-all filter is removed, which keeps index 1
			// valid; after removal only the added filter is offered.
			fc.setFileFilter(filter);
			// Eliminamos el filtro principal
			fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());

			// Mostramos el dialog
			int iDialogResult = 0;
			// Si se ha recogido un archivo valido, lo aniadimos
			iDialogResult = fc.showOpenDialog(this);

			// If the chooser is cancelled or closed, this dialog stays open and activated is not
			// touched.
			if (iDialogResult == JFileChooser.APPROVE_OPTION) {
				File fLicense = new File(fc.getSelectedFile().getPath());
				try {
					// The base directory is the exepath system property, or the working directory
					// when it is unset. For example, with exepath unset and user.dir set to
					// /home/u/app, the target is that directory joined with lib and then with
					// ylib.jar.
					String sPath = System.getProperty("exepath");
					if (sPath == null) {
						sPath = System.getProperty("user.dir");
					}
					sPath = FileUtils.joinPath(sPath, "lib");
					sPath = FileUtils.joinPath(sPath, "ylib.jar");
					// Activation is decided only by whether this copy throws.
					FileUtils.copyFileChannel(fLicense, new File(sPath));
					this.activated = true;
				}
				catch (Exception e) {
					// After a failed copy the flag is cleared and the trace printed, but the
					// dialog is still disposed below, so the caller sees false.
					this.activated = false;
					e.printStackTrace();
				}
				// Ocultamos la ventana
				dispose();
			}
		}
	}

	/**
	 * Request button: same flow as the online button but with third argument 2 and no error
	 * follow-up; if the flag is false, this dialog stays open.
	 */
	private void requestButtonActionPerformed(ActionEvent evt) {
		{
			// Generamos la peticion
			final LicenseRequestDialog requestDialog = new LicenseRequestDialog(owner, true, 2);
			requestDialog.setResizable(false);
			requestDialog.addWindowListener(new java.awt.event.WindowAdapter() {

				public void windowClosing( java.awt.event.WindowEvent evt )
				{
					requestDialog.dispose();
				}
			});
			// Centramos la ventana en el area disponible
			ImageUtil.centerOnScreen(requestDialog);
			requestDialog.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/puntoValnomex.PNG")));
			requestDialog.setVisible(true);

			if (LicenseRequestDialog.isActivated()) {
				// Si se ha activado...
				this.activated = true;
				dispose();
			}

		}
	}

	private void cancelBtnActionPerformed(ActionEvent evt) {
		{
			// The flag is cleared explicitly before disposing, so the caller sees false even if an
			// earlier handler had set it.
			this.activated = false;
			dispose();
		}
	}

	/**
	 * Contact button: opens a LicenseRequestDialog with third argument 3, the same argument the
	 * online handler uses for its error follow-up, and treats activation through it like any
	 * other.
	 */
	private void contactButtonActionPerformed(ActionEvent evt) {
		{
			// Generamos la peticion
			final LicenseRequestDialog requestDialog = new LicenseRequestDialog(owner, true, 3);
			requestDialog.setResizable(false);
			requestDialog.addWindowListener(new java.awt.event.WindowAdapter() {

				public void windowClosing( java.awt.event.WindowEvent evt )
				{
					requestDialog.dispose();
				}
			});
			// Centramos la ventana en el area disponible
			ImageUtil.centerOnScreen(requestDialog);
			requestDialog.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/puntoValnomex.PNG")));
			requestDialog.setVisible(true);

			if (LicenseRequestDialog.isActivated()) {
				// Si se ha activado...
				this.activated = true;
				dispose();
			}
		}
	}

    /**
     * These fields are assigned only in initComponents; the handler methods do not read them.
     */
    private JButton onlineButton;
    private JButton requestButton;
    private JPanel offlinePanel;
    private JPanel onlinePanel;
    private JPanel buttonPanel;
    private JPanel requestPanel;
    private JButton contactButton;
    private JButton cancelButton;
    private JLabel onlineTitleLabel;
    private JLabel onlineHintLabel;
    private JLabel manualTextLabel;
    private JLabel requestTextLabel;
    private JLabel manualLinkLabel;

}
