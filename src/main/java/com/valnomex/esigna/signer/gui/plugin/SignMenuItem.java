/*
 * A menu action that signs the document open in the current signed-document viewer. When
 * triggered, it finds the viewer panel, hands the viewer's wizard the parent frame and this item
 * as signing context, and runs the wizard's sign step. On a result of 1 it records a result code,
 * "1" or "4" depending on a static wizard flag, and logs the signed file path. It also offers a
 * modal certificate picker and an open(path) entry that stores the path and rebuilds the main
 * panel through a splash and a viewer thread.
 */
package com.valnomex.esigna.signer.gui.plugin;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.gui.components.CertificatesDialog;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.logging.XLevel;
import com.valnomex.esigna.desktop.writer.app.InvoiceLogger;
import com.valnomex.esigna.signer.gui.SignerWizardPanel;
import com.valnomex.esigna.viewer.gui.HiloSplash;
import com.valnomex.esigna.viewer.gui.HiloViewerPanel;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Clase que realiza la accion para mostrar los certificados de la máquina
 */
public class SignMenuItem extends eSignaMenuItem
{
	public static final String ACTION_COMMAND = "signfile";

	/**
	 * <code>logger</code> Initialize the logger of Signer.
	 */
	static Logger logger = Logger.getLogger(SignMenuItem.class);

	private ResourceBundle messages;

	/**
	 * Frame passed to the one-argument constructor; it stays null after the no-argument one, yet
	 * the action uses it as wizard parent and for the tree refresh request.
	 */
	private eSignaFrame esignaParentw;

	String esigPath = "";

	/**
	 * Cctor empties .
	 */
	public SignMenuItem()
	{
		super();

	}

	/**
	 * Cctor.
	 * @param cnt .
	 */
	public SignMenuItem(eSignaFrame cnt)
	{
		super(cnt);
		esignaParentw = cnt;
	}

	/**
	 * Metodo para inicializar el menuItems
	 */
	protected void buildMenuAction()
	{
		// The bundle loaded here is also read when logging a successful signature, so this must
		// run before the action fires.
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		setIcon("/imagenes/sign24.png");
		setText(messages.getString("firmar"));
		setToolbarButton(false, messages.getString("WizardGUI.BotonFirmar"), new Font("Verdana", Font.PLAIN, 12), messages
				.getString("WizardGUI.BotonFirmar"), 0, 3, "/imagenes/sign48.png");
	}

	/**
	 * Metodo para mostrar los certificados de la máquina.
	 * @return Certificado.
	 * @throws ESignFormatterException Excepcion.
	 */
	public X509Certificate showWindowsCerts() throws ESignFormatterException
	{

		X509Certificate signingCertificate = null;

		CertificatesDialog frame = null;

		try
		{

			frame = new CertificatesDialog();
			frame.buildDialog(false);
			frame.pack();

			// Center the window
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			// Centers the dialog: on a 1920x1080 screen a 600x400 dialog is placed at (660, 340).
			frame.setLocation((d.width / 2 - frame.getWidth() / 2), (d.height / 2 - frame.getHeight() / 2));
			// Modality is set before showing so that setVisible blocks until the dialog closes,
			// which is what makes selCert readable on the next line.
			frame.setModal(true);

			frame.setVisible(true);

			signingCertificate = frame.selCert;
		}
		catch (Throwable e)
		{
			// Every throwable, Errors included, becomes this fixed-message exception; the caught
			// one is not passed along.
			throw new ESignFormatterException("Error general al extraer los certificados");
		}
		finally
		{
			// Runs on success and failure alike so the dialog is always released.
			frame.dispose();
			frame.setVisible(false);
			frame = null;
		}
		return signingCertificate;
	}

	SignedViewerPanel pan;
	SignerWizardPanel pan2;

	/**
	 * Metodo para ejecutar las acciones del menuItem
	 * @param evt ActionEvent.
	 * @see com.valnomex.esigna.api.gui.framework.eSignaMenuItem#MenuItemActionPerformed(java.awt.event.ActionEvent)
	 */
	protected void MenuItemActionPerformed(ActionEvent evt)
	{
		// The frame's main panel may itself be a nested frame; one level is unwrapped to reach the
		// viewer.
		if (esignaParent.getMainPanel() instanceof eSignaFrame)
		{
			eSignaFrame ef = (eSignaFrame) esignaParent.getMainPanel();
			pan = (SignedViewerPanel) ef.getMainPanel();
		}
		else
		{
			pan = (SignedViewerPanel) esignaParent.getMainPanel();
		}
		if (pan != null)
		{
			esigPath = pan.getFilePath();

		}
		else
		{
			// With no viewer there is nothing to sign, so no result code is recorded.
			return;
		}

		pan.SetWizardParent(esignaParentw);
		pan.wizard.setSigningContext(this);

		// Only a return of 1 counts as success; any other value leaves the result code and log
		// untouched.
		int resp = pan.wizard.sign();

		if (resp == 1)
		{
			// The static wizard flag picks the code: "1" makes the menu enable every document
			// tool, "4" disables them but keeps signing and sending.
			if (SignerWizardPanel.alternateConfigLocation)
			{

				setActionResult("1");

			}
			else
			{

				setActionResult("4");

				// The returned value is not used.
				esignaParentw.getParam("refreshtree");
			}

			logger.log(XLevel.APPLICATION, InvoiceLogger.getInvoiceLog(pan.getFilePath(), messages.getString("log.explorer.signfile")));
		}

	}

	String esigFile = "";
	SignedViewerPanel svp;

	private JDialog shpFileWin;

	private void OpenFile()
	{
		HiloViewerPanel viewer;
		HiloSplash splash = null;
		try
		{
			esignaParent.removeMainPanel();

			svp = null;

			// The cast requires the parent to be a JFrame; the splash runs until the viewer thread
			// has been started.
			splash = new HiloSplash((JFrame) esignaParent);
			splash.start();

			viewer = new HiloViewerPanel(esigFile, this, esignaParent);
			viewer.start();
			splash.interrupt();

			if (shpFileWin != null)
			{
				shpFileWin.setVisible(false);
			}
		}
		catch (Exception e)
		{

			// Failures are only printed, so the main panel may remain removed.
			e.printStackTrace();
		}

	}

	public void open(String path)
	{
		// Set before OpenFile because the viewer is built from this field.
		this.esigFile = path;

		this.OpenFile();

	}

}
