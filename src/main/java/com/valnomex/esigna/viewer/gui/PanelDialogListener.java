package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.crypto.verify.CertificateSource;
import com.valnomex.esigna.api.gui.components.panel.CertificatePropertiesDialog;
import com.valnomex.esigna.api.gui.image.ImageUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

/**
 * Esta clase implementa el evento <code>MouseClicked</code> de cualquier texto, con esta clase se
 * puede controlar los sucesos seg&uacute;n las necesidades.
 */
final class PanelDialogListener extends MouseAdapter
{
	/** Source de certificado getCertificate() de cada firma. */
	private CertificateSource certificateSource;

	/**
	 * Constructor de la clase.
	 * 
	 * @param source
	 *            Una instancia de la certificado actual.
	 * @param frame
	 *            El frame actual.
	 */
	public PanelDialogListener(CertificateSource source, JFrame frame)
	{
		this.certificateSource = source;
	}

	/**
	 * A new dialog is built on each mouseClicked event, so a double click produces two events and
	 * opens it twice. The certificate is read at click time, not when the listener is created.
	 */
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		/* obtenemos la información del certificado */
		CertificatePropertiesDialog dlg = new CertificatePropertiesDialog(null,
		        true, this.certificateSource.getCertificate());
		// Fixed size instead of pack, so the dialog is 450 by 350 whatever its content.
		dlg.setSize(450, 350);
		ImageUtil.centerOnScreen(dlg);
		dlg.setVisible(true);
	}
}
