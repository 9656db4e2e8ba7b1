package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.gui.framework.ActionNotifier;
import com.valnomex.esigna.api.gui.framework.ESignaApplicationException;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Chrono;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.desktop.writer.app.GestionaProperties;
import com.valnomex.esigna.product.config.ProductProperties;
import com.valnomex.esigna.util.LdapTools;
import com.valnomex.esigna.viewer.gui.HiloSplash;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;
import com.valnomex.esigna.viewer.gui.plugin.ConfigRecevMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.ListedDirectoryMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.RecoverMenuItem;

import java.io.File;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Thread que abre la vista previa en el WizzPanel
 */
public class HiloViewerWizzPanel extends Thread {

    /** Panel con visor hilo */
    private SignedViewerPanel svp;

    /** Ruta del archivo a abrir. */
    private String file;

    /** Panel padre. */
    private eSignaFrame open;

    /** ActionNotifier que almacena la operación. */
    public ActionNotifier an;

    private boolean showPathPane = false;


    /** Mensajes */
    private ResourceBundle messages;

    private eSignaMenuItem MenuItem;

    /**Atributo que recoge el nombre del producto*/
    private static String ProductName = System.getProperty("pname");
    private String ftodelete;

    /** Variables para borrar / mover el fichero tras abrirlo */
    private boolean delete;
    private String pathMove;

    /** Array de bytes con el documento. */
    private byte[] doc = null;

    /**
     * Constructor que abre el documento recibido como array de bytes.
     */
    public HiloViewerWizzPanel(String esigFile, eSignaFrame parent, byte[] doc) {
    	this.file = esigFile;
        this.open = parent;
        this.doc = doc;
    }

    /**
     * Constructor que incluye datos para mover o borrar el fichero después de abrirlo.
     */
    public HiloViewerWizzPanel(String esigFile, eSignaFrame parent, String ftodelete, boolean delete, String path) {
    	this.file = esigFile;
        this.open = parent;
        this.ftodelete = ftodelete;
        this.delete = delete;
        this.pathMove = path;
    }


    public HiloViewerWizzPanel(String esigFile, eSignaFrame parent, eSignaMenuItem MenuItem) {
    	this.file = esigFile;
        this.open = parent;
        this.MenuItem = MenuItem;
    }

    /**
     * Método que llama al visor.
     * Por el booleano se sabe si el metodo llega a abrir el .esig, osea si ha sido correcto o no, por tanto
     * si ha sido correcto se puede doblar el WizzPanel y si no se tiene que quedar en el estado que estaba
     */
    @Override
    public void run () {
        // Anything thrown before the inner try, such as loading the bundle or building the panel,
        // ends up in the outer catch. In that case no dialog is shown and the splash stays as it
        // was.
        try {
        	// Cargamos el mensaje correspondiente.
            Chrono.initChrono(this);

            // Loaded before the inner try so that both error dialogs in its catch blocks can read
            // their texts.
            messages = LanguageFactory.getRsBundle("MessagesGUI");
    		setSvp(new SignedViewerPanel(file, open));

        	// showPathPane is never set to true in this class, so the opened-file path panel is
        	// always hidden.
        	svp.setOpenedFilePathPanelVisible(showPathPane);

			// LDAP parameters are replaced only for the "writer" product, with a non-empty LDAP
			// user and a CRL check setting other than "0".
			try {
				// Reconfigura las opciones de verificación en LDAP
				if(ProductName.toLowerCase().equals("writer") &&
				   !GestionaProperties.getUser_LDAP().equals("") &&
				   !GestionaProperties.getComprobacionCRL().equals("0")) {
					HashMap ldapData = LdapTools.getConnectionMap(GestionaProperties.getUser_LDAP(),
							GestionaProperties.getPassword_LDAP(), LdapTools.LDAP_AUTHENTICATION_SIMPLE);
					svp.setLdapParameters(ldapData, false);
				}
				// Reconfigura el uso de las CRLs
				svp.setCheckRevocation(ProductProperties
						.isRevocationCheckActivated());

                // "5" stays the result if openPanel throws anything other than
                // ESignaApplicationException. That case shows the generic error dialog.
                an.setActionResult("5");

                // Result codes depend on the caller. For recover, config and listed-directory
                // items, success is "3" and failure "4". Otherwise success is "1" and failure "3".
                // The panel becomes the main panel even when opening fails.
                boolean opened = svp.openPanel(doc);
                if (MenuItem instanceof RecoverMenuItem ||  MenuItem instanceof ConfigRecevMenuItem || MenuItem instanceof ListedDirectoryMenuItem)  {
                	if (opened)
                		an.setActionResult("3");
                	else
                		an.setActionResult("4");

            		open.setMainPanel(svp);
            		svp.SetWizardParent(open);
                } else {
                	if (opened)
                		an.setActionResult("1");
                	else
                		an.setActionResult("3");

                	open.setMainPanel(svp);
                	svp.SetWizardParent(open);
                }

                // Mueve el archivo a abrir si así se ha especificado.
                if (opened && pathMove != null && !pathMove.equals("") && !pathMove.equals(ftodelete)) FileToolbox.moveR(ftodelete, pathMove);
                // Borra el archivo antiguo si así se ha especificado en lugar de mover.
                else if (opened && delete) {
                	File ftodel = new File(ftodelete);
                	if (ftodel.exists()) ftodel.delete();
                }
			} catch (ESignaApplicationException e) {
				e.printStackTrace();
                // "2" marks an application error whose own message is shown to the user.
                an.setActionResult("2");
                JOptionPane.showMessageDialog(null, e.getMessage(), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			} catch (Exception e) {//... Open file error
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, messages.getString("errorOpenDocument"), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			} finally {
				// The splash is hidden whatever the outcome of opening.
				HiloSplash.splash.setVisible(false);
			}
        	Chrono.stopChrono("run");
        } catch (Exception Ex) {
        	Ex.printStackTrace();
        } finally {
        	try {
				this.finalize();
			} catch (final Throwable ex) {
				Logger.getLogger(HiloViewerWizzPanel.class.getName()).log(Level.SEVERE, null, ex);
			}
        }
    }

    /**
    * @return Returns the svp.
    */
    public SignedViewerPanel getSvp() {
        return this.svp;
    }
    /**
    * @param svp The svp to set.
    */
    public void setSvp(SignedViewerPanel svp) {
        this.svp = svp;
    }

    /**
     * @param an ActionNotifier que almacena el resultado de la operación.
     */
    public void setActionNotifier(ActionNotifier an) {
        // Must be called before start(), because run() sets results on this notifier without a
        // null check.
        this.an = an;
    }




}
