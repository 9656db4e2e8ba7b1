package com.valnomex.esigna.desktop.gui.swing.certificates;

import com.valnomex.esigna.desktop.gui.mvc.ControllerCommand;

/**
 * Comando de selección de certificado: sus datos de vista son la lista de CertificateBean entre los que elegir.
 */
public class CertificateSelectCommand extends ControllerCommand {

	public CertificateSelectCommand() {
	}

	public CertificateSelectCommand(int commandViewType) {
		super(commandViewType);
	}

}
