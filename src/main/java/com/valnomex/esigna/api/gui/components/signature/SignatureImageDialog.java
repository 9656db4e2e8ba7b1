/*
 * Displays a handwritten-signature image, scaled to fit a drawing panel, in a dialog whose single
 * Aceptar button closes it. The constructor stores the image and packs the layout once around a
 * 420 by 277 panel. loadSignatureImage must then be called to scale the image to that panel's real
 * size and repack the dialog around the result. paint draws the stored image straight onto the
 * panel after normal component painting.
 */
package com.valnomex.esigna.api.gui.components.signature;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.image.ImageUtil;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Clase dialogo para la carga de imagen de la firma manuscrita
 */
public class SignatureImageDialog extends JDialog {
    
    /**
     * Holds the caller's image until loadSignatureImage replaces it with the scaled copy; paint
     * draws whatever it holds.
     */
    private BufferedImage image;
    private JButton acceptButton;
    private JPanel signaturePanel;
    private JToolBar.Separator separator;
    private JToolBar toolBar;
    
    static {
        // Runs once when the class is initialized, so the GUI message bundle is loaded before any
        // instance exists.
        MessageBundles.loadBundle("MessagesGUI");
    }
    
    private static final EsignaLogger logger = EsignaLogger.getLogger2(SignatureImageDialog.class.getName());
    
    
    /**
     * Crea una nueva instancia de SignatureImageDialog
     *
     * @param image
     */
    public SignatureImageDialog(java.awt.Frame parent, boolean modal, BufferedImage image) {
        super(parent, modal);
        
        this.image = image;
        initComponents();
    }
    
    /**
     * Metodo que carga la imagen de la firma
     */
    public final void loadSignatureImage() {
        
        try {
            
            // A null image, as main passes when the file cannot be read, leaves the initial layout
            // untouched.
            if (image != null) {
                
                // The packed panel size is the target, and the aspect ratio is kept. For example,
                // an 840 by 400 image in a 420 by 277 panel gives ratios 0.5 and about 0.69; the
                // smaller ratio wins, so the result is 420 by 200. If scaling fails, resizeImage
                // logs the error and returns null, the next line throws, and the catch below logs
                // that as well.
                this.image = ImageUtil.resizeImage(image, signaturePanel.getWidth(), signaturePanel.getHeight(), true);
                
                // The panel's preferred size becomes the scaled image's size, so the repack fits
                // the dialog to the image.
                signaturePanel.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
                
                // The dialog is packed around the panel, the gap, the toolbar and the window decorations.
                this.setResizable(false);
                this.pack();
                
                separator.setVisible(false);
                separator.setSize(new Dimension((int) (signaturePanel.getSize().getWidth() / 2d), 0));
                
            }
            
        } catch (Exception e) {
            logger.error2(
                    "[loadSignatureImage] Metodo que carga la imagen de la firma", e);
        }
    }
    
    @Override
    public void paint(Graphics g) {
        
        super.paint(g);
        // Drawing after super.paint puts the image over the panel background at its top-left
        // corner; finally releases this graphics context even if drawing throws.
        Graphics panelGraphics = signaturePanel.getGraphics();
        try {
            panelGraphics.drawImage(image, 0, 0, null);
        } finally {
            panelGraphics.dispose();
        }
    }
    
    /**
     * Aqui inicializamos los componentes
     */
    private void initComponents() {
        
        signaturePanel = new JPanel();
        toolBar = new JToolBar();
        separator = new JToolBar.Separator();
        acceptButton = new JButton();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Firma manuscrita");
        
        GroupLayout signaturePanelLayout = new GroupLayout(signaturePanel);
        signaturePanel.setLayout(signaturePanelLayout);
        // The gaps give the panel a minimum of 0, a preferred size of 420 by 277 and no upper
        // bound.
        signaturePanelLayout.setHorizontalGroup(
                signaturePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 420, Short.MAX_VALUE)
        );
        signaturePanelLayout.setVerticalGroup(
                signaturePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 277, Short.MAX_VALUE)
        );
        
        toolBar.setBorder(null);
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        
        separator.setEnabled(false);
        // The 150-pixel separator ahead of the button pushes Aceptar away from the toolbar's left
        // edge.
        separator.setSeparatorSize(new Dimension(150, 0));
        toolBar.add(separator);
        
        acceptButton.setText("Aceptar");
        acceptButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(signaturePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addComponent(signaturePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        
        // This pack gives signaturePanel a real width and height, which loadSignatureImage later
        // uses as its scaling target.
        pack();
    }
    
    /**
     * Click en boton aceptar
     * 
     * @param evt evento de accion
     */
    private void onAccept(ActionEvent evt) {
        // Disposing the modal dialog makes the pending setVisible(true) call return.
        dispose();
    }
    
    /**
     * methodo main para pruebas
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        
        
        try {
            // Nimbus is used only if it is installed; otherwise the default look and feel stays,
            // and each failure is logged.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
            
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(SignatureImageDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(SignatureImageDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(SignatureImageDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(SignatureImageDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        java.awt.EventQueue.invokeLater(new Runnable() {
            
            public void run() {
                
                BufferedImage image = null;
                
                try {
                    // A read error leaves image null, and ImageIO also gives null for data it
                    // cannot decode.
                    image = ImageUtil.decodeImage(BinaryUtil.readFileBytes(new File("/home/user/Desktop/signature.jpg")), false, null, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                javax.swing.JFrame owner = new javax.swing.JFrame();
                SignatureImageDialog dialog = new SignatureImageDialog(owner, true, image);
                dialog.loadSignatureImage();
                
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    
                    // Does nothing; the dialog still closes through DISPOSE_ON_CLOSE.
                    public void windowClosing(java.awt.event.WindowEvent e) {
                    }
                });
                dialog.setVisible(true);
                // Runs only after the modal dialog closes, and then releases the owner frame,
                // which is never shown.
                owner.dispose();
            }
        });
    }
}
