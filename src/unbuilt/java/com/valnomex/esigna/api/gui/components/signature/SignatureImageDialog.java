/*
 * Shows a handwritten signature image in a dialog with a single Accept button. The image comes
 * either from the constructor or from a Base64 string through setB64SignatureImage.
 * loadSignatureImage must then be called before the dialog is shown: it scales the image to the
 * image panel's current size, fits the panel to the scaled image and packs the dialog around it.
 * paint draws the image over the panel after normal painting, and Accept records its event and
 * disposes the dialog.
 */
package com.valnomex.esigna.api.gui.components.signature;

import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Dialogo que muestra la imagen de la firma manuscrita que se aplicará.
 */
public class SignatureImageDialog extends JDialog {
	
	/** dialog literals */
	protected static final ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");
	
	/**
	 * Receives decoding and loading errors, which are logged rather than thrown to the caller.
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance( SignatureImageDialog.class.getName() );
	
	/**
	 * Stays null unless the dialog was closed through Accept, so a caller can check it afterwards
	 * to tell Accept apart from closing the window.
	 */
	protected ActionEvent event;
	
	/** buffer que guarda la imagen de la firma */
	private BufferedImage signatureImage;
	
	/** Creates new form SignatureImageDialog */
	public SignatureImageDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}
	
	/** Creates new form SignatureImageDialog */
	public SignatureImageDialog(Frame parent, boolean modal, BufferedImage signatureImage) {
		super(parent, modal);
		this.signatureImage = signatureImage;
		initComponents();
	}
	
	
	/**
	 * Carga la imagen de la firma del usuario, codificada en BASE64, en un BufferedImage
	 * 
	 *  @param b64SignatureImage imagen de la firma del usuario
	 */
	public void setB64SignatureImage(String b64SignatureImage) {
		
		try {
			// If decoding or image creation throws, the error is logged and signatureImage keeps
			// its previous value.
			signatureImage = GUIUtil.getImageFromByteArray(Conversions.base64ToBytes(b64SignatureImage), false, null, null);
			
		} catch(Exception ex) {
			log.errorWithTrace("[setB64SignatureImage] Error convirtiendo imagen de firma", ex );
		}
	}
	
	/**
	 * Carga la imagen de la firma del usuario en el lienzo del dialogo
	 */
	public void loadSignatureImage() {
		
		try {
			// With no image, nothing changes and the panel keeps the 420 by 277 default size set
			// in initComponents.
			if(signatureImage != null) {
				// The target size is the panel's current size, so the first call scales to about
				// 420 by 277. A second call rescales the already scaled image to the panel that
				// was fitted to it.
				signatureImage = GUIUtil.resizeImage(signatureImage, P_Image.getWidth(), P_Image.getHeight(), true);
				
				P_Image.setSize(signatureImage.getWidth(), signatureImage.getHeight());
				P_Image.setPreferredSize(new Dimension(signatureImage.getWidth(), signatureImage.getHeight()));
				// The dialog is fixed and then packed around the scaled image and the toolbar,
				// so the panel stays matched to the image.
				setResizable(false);
				pack();
				
				// The separator is hidden and its width is set to half the panel width; hidden, it
				// takes no space in the toolbar.
				S_TSeparator.setVisible(false);
				S_TSeparator.setSize(new Dimension((int) (P_Image.getSize().getWidth()/2), 0));
			}
		} catch(Exception ex) {
			log.errorWithTrace("[loadSignatureImage] Metodo que carga la imagen de la firma", ex);
		}
	}
	
	@Override
	public void paint (Graphics g) {
		
		super.paint(g);
		// The image is drawn through the panel's own Graphics after super.paint, so it appears on
		// top of the painted panel and is redrawn on every dialog repaint.
		P_Image.getGraphics().drawImage(signatureImage, 0, 0, null);
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		
		P_Image = new JPanel();
		T_Buttons = new JToolBar();
		S_TSeparator = new JToolBar.Separator();
		B_Accept = new JButton();
		
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Firma manuscrita");
		
		javax.swing.GroupLayout P_ImageLayout = new javax.swing.GroupLayout(P_Image);
		P_Image.setLayout(P_ImageLayout);
		// The image panel prefers 420 by 277 pixels and may grow to any size; loadSignatureImage
		// later replaces this preferred size.
		P_ImageLayout.setHorizontalGroup(
				P_ImageLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 420, Short.MAX_VALUE)
				);
		P_ImageLayout.setVerticalGroup(
				P_ImageLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 277, Short.MAX_VALUE)
				);
		
		T_Buttons.setBorder(null);
		T_Buttons.setFloatable(false);
		T_Buttons.setRollover(true);
		
		S_TSeparator.setEnabled(false);
		// A 150 px separator placed before the button moves Accept away from the toolbar's left
		// edge.
		S_TSeparator.setSeparatorSize(new Dimension(150, 0));
		T_Buttons.add(S_TSeparator);
		
		B_Accept.setText("Aceptar");
		B_Accept.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		B_Accept.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				B_AcceptActionPerformed(evt);
			}
		});
		T_Buttons.add(B_Accept);
		
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(P_Image, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(T_Buttons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(P_Image, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(T_Buttons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				);
		
		pack();
	}
	
	private void B_AcceptActionPerformed(java.awt.event.ActionEvent evt) {
		// The event is stored before dispose so that it can still be read after the dialog closes.
		event = evt;
		dispose();
	}
	
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(final String args[]) {
		
		try {
			// Switches to Nimbus only if it is installed, otherwise the current look and feel
			// stays; any failure is logged and startup goes on.
			for(UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch(ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(SignatureImageDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch(InstantiationException ex) {
			java.util.logging.Logger.getLogger(SignatureImageDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch(IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(SignatureImageDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch(UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(SignatureImageDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}
		
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				
				BufferedImage img = null;
				
				try {
					// If reading the file fails, img stays null and the dialog opens with an empty
					// image area.
					img = GUIUtil.getImageFromByteArray(Conversions.getBytesFromFile(new File("/home/demo/Desktop/signature.jpg")), false, null, null); 
				} catch(IOException ex) {
					ex.printStackTrace();
				}
				
				SignatureImageDialog dialog = new SignatureImageDialog(new javax.swing.JFrame(), true, img);
				dialog.loadSignatureImage();
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
					}
				});
				dialog.setVisible(true);
				// The dialog is modal, so setVisible returns only after it closes; the hidden
				// owner frame is then disposed.
				dialog.getOwner().dispose();
			}
		});
	}
	
	// Variables declaration
	private JButton B_Accept;
	private JPanel P_Image;
	private JToolBar.Separator S_TSeparator;
	private JToolBar T_Buttons;
	
}
