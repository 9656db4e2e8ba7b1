/*
 * Registers sub-controllers so that a requested password-request or certificate-select command is
 * dispatched to its matching controller. main is a manual demo: it builds 100 sample certificate
 * beans, then requests certificate selection followed by password entry. Both commands share one
 * ViewParameters object.
 */
package com.valnomex.esigna.desktop.gui.swing.signature;

import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.swing.certificates.CertificateBean;
import com.valnomex.esigna.desktop.gui.swing.certificates.CertificateController;
import com.valnomex.esigna.desktop.gui.swing.certificates.CertificateSelectCommand;
import com.valnomex.esigna.desktop.gui.swing.password.PasswordRequestCommand;
import com.valnomex.esigna.desktop.gui.swing.password.PasswordRequestController;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class SignatureController extends Controller {

	public SignatureController() {
		super();
		// The registration key is the command's class name, so a command is routed only if its
		// class name matches exactly.
		registerController(PasswordRequestCommand.class.getName(),
				new PasswordRequestController());

		registerController(CertificateSelectCommand.class.getName(),
				new CertificateController());

	}

	public static void main(String[] args) {

		UIDefaults defaults = UIManager.getDefaults();
		// main assumes the look and feel defines Label.font, because the font is dereferenced
		// below to derive a 14-point version.
		Font fontDefault = defaults.getFont("Label.font");

		ViewParameters params = new ViewParameters();
		params.setShowTitle(true);
		UIParameters uiparams = new UIParameters();
		uiparams.setLanguage(new Locale("es"));
		uiparams.setFont(fontDefault.deriveFont((float) 14));
		uiparams.setBackgroundColor(Color.ORANGE);
		uiparams.setForegroundColor(Color.WHITE);
		uiparams.setContainerColor(Color.WHITE);
		params.setUiparams(uiparams);
		List<CertificateBean> certs = new ArrayList<CertificateBean>();
		for (int i = 0; i < 100; i++) {
			CertificateBean certBean = new CertificateBean();
			certBean.setRepositoryImg("windows");
			certBean.setCommonName("Usprueba");
			certBean.setIssuerName("Issuer");
			certBean.setSubjectName("Usuario Prueba Ejemplo");
			certBean.setNotAfter(new Date().toString());
			certBean.setNotBefore(new Date().toString());
			certs.add(certBean);

		}
		// The same list and UI settings reach both commands, because one ViewParameters instance
		// is given to each.
		params.setViewData(certs);

		CertificateSelectCommand command = new CertificateSelectCommand();
		command.setParams(params);

		PasswordRequestCommand passCommand = new PasswordRequestCommand();
		passCommand.setParams(params);

		SignatureController controller = new SignatureController();
		// Requests are issued in this order: certificate selection first, then the password
		// prompt.
		controller.request(command);
		controller.request(passCommand);

	}

}
