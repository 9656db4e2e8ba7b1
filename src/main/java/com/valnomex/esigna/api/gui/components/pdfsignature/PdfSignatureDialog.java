/*
 * Shows a PdfSignaturePanel in a modal dialog and ties the panel's lifecycle to the window.
 * Closing the window runs the panel's cancel warning and then disposes the dialog, and dispose
 * also resets the panel. Activation and repaint calls are passed on to the panel so it redraws
 * with the dialog. getProperties hands back the panel's signature properties, and main builds a
 * sample dialog from the installed configuration and a local PDF and image.
 */
package com.valnomex.esigna.api.gui.components.pdfsignature;

import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.setup.config.InitConfig;
import com.valnomex.esigna.signer.gui.SignerWizardPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JDialog;

public class PdfSignatureDialog extends JDialog {
	
    /**
     * Stays null until the end of the constructor, so the overrides below check it before use.
     */
    private PdfSignaturePanel appearance;

    /**
     * Constructor
     * 
     * @param owner 		JFrame padre
     * @param modal 		Modalidad ventana
     */
    public PdfSignatureDialog(java.awt.Frame owner, PdfSignaturePanel panel, 
            boolean modal) {
        // Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
        // dialog is disposed.
        super(owner, true);
        addWindowListener(new java.awt.event.WindowListener() {
            public void windowOpened(java.awt.event.WindowEvent e) {
            }

            // The cancel warning runs before dispose, and dispose then also resets the panel.
            public void windowClosing(java.awt.event.WindowEvent e) {
            	appearance.showCancelWarning();
                dispose();
            }

            public void windowClosed(java.awt.event.WindowEvent e) {
            }

            public void windowIconified(java.awt.event.WindowEvent e) {
            }

            public void windowDeiconified(java.awt.event.WindowEvent e) {
            }

            public void windowActivated(java.awt.event.WindowEvent e) {
                if (appearance != null) {
                    appearance.repaint();
                }
            }

            public void windowDeactivated(java.awt.event.WindowEvent e) {
            }
        });

        this.appearance = panel;
        this.getContentPane().add(panel, BorderLayout.CENTER);
    }

    @Override
    public void dispose() {
        // The window is released first and the panel is reset afterwards, for both the close
        // button and any direct dispose call.
        super.dispose();
        if (appearance != null) {
            appearance.reset();
        }
    }

    /**
     * Retorna las propiedades de firma.
     */
    public final Properties getProperties() {
        // When the panel throws, the stack trace is printed and null is returned, so callers must
        // handle a null result.
        java.util.Properties props = null;
        try {
            props = appearance.getProperties();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return props;
    }

    @Override
    public void repaint() {
        super.repaint();
        if (appearance != null) {
            appearance.repaint();
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    System.setProperty("marca", "esigna");
                    System.setProperty("pname", "writer");

            		String installConfDir = null;
            		// Older installations use InitConfig.getConfDir(); otherwise the install
            		// configuration directory is used.
            		if (InitConfig.detectOldInstall) {
            			installConfDir = InitConfig.getConfDir(); 
            		} else {
            			installConfDir = InitConfig.getInstallConfDir();
            		}
            		
            		// Ruta al archivo de configuracion
            		String configFile = FileUtils.resolve(installConfDir, SignerWizardPanel.configFileName);
            		
            		
	                File configPropsFile = new File(configFile);
            		Properties configProperties = new Properties();
            		
            		// If the file is missing, configProperties stays empty and the panel gets no
            		// settings from it.
            		if (configPropsFile.exists()) {
        				FileInputStream fileInput = new FileInputStream(configPropsFile);
        				configProperties.load(fileInput);
        				fileInput.close();
            		}
            		
            		String imagePath = "/home/user/Desktop/signature.jpg";
            		
                    File pdfFile = new File("/home/user/Desktop/PPKAppearances.pdf");
                    
                    // Shifting left by one doubles the limit, so up to twice
                    // BinaryUtil.maxFileSize is read.
                    byte[] initialBlock = BinaryUtil.readFileInChunks(pdfFile, BinaryUtil.maxFileSize << 1);

                    PdfSignaturePanel appearance = new PdfSignaturePanel(initialBlock, 0, configProperties, imagePath);
                    
                    PdfSignatureDialog dialog = new PdfSignatureDialog(null, appearance, true);
                    
                    dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                        public void windowClosing(java.awt.event.WindowEvent e) {
                            // Closing the window ends the test run with exit status 1.
                            System.exit(1);
                        }
                    });
                    dialog.pack();
                    dialog.setVisible(true);
                } catch (Exception ex) {
                	ex.printStackTrace();
                }
            }
        });
    }
}
