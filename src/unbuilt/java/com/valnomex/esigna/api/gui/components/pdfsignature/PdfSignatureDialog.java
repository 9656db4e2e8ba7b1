/*
 * Wraps a PdfSignaturePanel in a dialog and ties the panel's lifetime and painting to window
 * events. Closing the window cancels the panel's signature location and disposes the dialog, and
 * dispose also frees the panel. Activation and focus events repaint the panel, and
 * getCoordinateProperties passes the panel's coordinates to the caller. The main method is a demo
 * that loads configuration properties and a PDF from disk and shows the dialog.
 */
package com.valnomex.esigna.api.gui.components.pdfsignature;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.signer.gui.SignerWizardPanel;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JDialog;

public class PdfSignatureDialog extends JDialog {
	
	private PdfSignaturePanel spanel;
	/**
	 * Hold the last window and focus events seen by the form handlers; they are only stored here,
	 * never read in this class.
	 */
	protected WindowEvent wdw_evt_aux = null;
	protected FocusEvent foc_evt_aux = null;
	
	public PdfSignatureDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);		
		init();		
	}
	
	/**
	 * init registers its listener before spanel is set, but the listener reads spanel when each
	 * event arrives, so it sees the panel assigned here.
	 */
	public PdfSignatureDialog(java.awt.Frame parent, PdfSignaturePanel spanel, boolean modal) {
		super(parent, modal);
		init();		
		this.spanel = spanel;
		getContentPane().add(spanel,BorderLayout.CENTER);
	}
	
	/**
	 * The panel is freed after the window is disposed, and again on every later call to dispose,
	 * including the one made by the windowClosing handler.
	 */
	public void dispose() {
		super.dispose();
		if(spanel!=null) { spanel.free(); }
	}
	
	private void init() {
		addWindowListener(new WindowListener() {
			public void windowOpened(WindowEvent e) { }
			public void windowClosing(WindowEvent e) { if(spanel!=null) { spanel.cancelSignatureLocation(); } dispose(); }
			public void windowClosed(WindowEvent e) { }
			public void windowIconified(WindowEvent e) { }
			public void windowDeiconified(WindowEvent e) { }
			public void windowActivated(WindowEvent e) { if(spanel!=null) { spanel.repaint(); }}
			public void windowDeactivated(WindowEvent e) { }
		});
	}
	
	/**
	 * Returns null when no panel was given (the resulting NullPointerException is caught) or when
	 * the panel throws.
	 */
	public Properties getCoordinateProperties() {
		Properties coordProperties = null;
		try {
			coordProperties = spanel.getCoordinateProperties();
		} catch(Exception Ex) { Ex.printStackTrace(); }
		
		return coordProperties;
	}
	
	/**
	 * Neither constructor calls initComponents, so the focus and activation handlers,
	 * DISPOSE_ON_CLOSE and the pack only take effect once a caller invokes this.
	 */
	public void initC() {
		initComponents();
	}
	
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		addWindowFocusListener(new java.awt.event.WindowFocusListener() {
			public void windowGainedFocus(java.awt.event.WindowEvent evt) {
				formWindowGainedFocus(evt);
			}
			public void windowLostFocus(java.awt.event.WindowEvent evt) {
			}
		});
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowActivated(java.awt.event.WindowEvent evt) {
				formWindowActivated(evt);
			}
		});
		addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				formFocusGained(evt);
			}
		});
		
		pack();
	}// </editor-fold>
	private void formFocusGained(java.awt.event.FocusEvent evt) {
		foc_evt_aux=evt;
		if(spanel!=null) {
			spanel.repaint();
		}
	}
	private void formWindowActivated(java.awt.event.WindowEvent evt) {
		wdw_evt_aux=evt;
		if(spanel!=null) {
			spanel.repaint();
		}
	}
	
	private void formWindowGainedFocus(WindowEvent evt) {
		wdw_evt_aux=evt;
		if(spanel!=null) {
			spanel.repaint();
		}
	}
	
	/** Repaints the dialog and the embedded signature panel. */
	public void repaint() {
		super.repaint();
		if(spanel!=null) {
			spanel.repaint();
		}
	}
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					System.setProperty("marca","esigna");
					
					System.setProperty("pname","writer");
					
					Properties signa_defecto=null;
					String filepath="";
					
					// The configuration folder depends on Config.multiuser; the file name
					// SignerWizardPanel.FICH_CONF is then appended to it. If that file does not
					// exist, an empty Properties object is passed to the panel.
					if(Config.multiuser) {
						filepath = Config.getConfPath();
					} else {
						filepath = Config.getConfInstallPath();
					}
					
					filepath = FileToolbox.concatPath(filepath,SignerWizardPanel.FICH_CONF);
					File f = new File(filepath);
					signa_defecto=new Properties();
					if(f.exists()) {
						FileInputStream fich_conf = new FileInputStream(f);
						signa_defecto.load(fich_conf);
						fich_conf.close();						
					}
					
					String imgPath = "/home/demo/Desktop/signature.jpg";
					byte[] data = Conversions.getBytesFromFile(new File("/home/demo/Desktop/PPKAppearances.pdf"), Conversions.DEFAULT_BUFFER_SIZE * 2);
					
					PdfSignaturePanel psp = new PdfSignaturePanel(data, 0, signa_defecto, imgPath);
					PdfSignatureDialog dialog = new PdfSignatureDialog(null,psp,true);
					dialog.addWindowListener(new WindowAdapter() {
						// Closing the demo dialog ends the whole JVM with exit status 1.
						public void windowClosing(WindowEvent e) { Runtime.getRuntime().exit(1); }
					});
					dialog.pack();
					dialog.setVisible(true);
					
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
}
