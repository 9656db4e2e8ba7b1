package com.valnomex.esigna.viewer.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.crypto.verify.SignatureInfo;
import com.valnomex.esigna.api.gui.components.panel.CertificatePropertiesDialog;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;

/** A click on a signer in the signatures panel opens the properties of the signer's certificate. */
class PanelDialogListenerTest {

	@Test
	void clickShowsSubjectAndValidityOfTheCertificate() throws Exception {
		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		X509Certificate cert = ca.issue(TestCA.rsa(), "CN=Firmante de pruebas,O=Pruebas,C=ES");
		SignatureInfo signer = new SignatureInfo();
		signer.setEncodedCertificate(Base64.getEncoder().encodeToString(cert.getEncoded()));

		SwingUtilities.invokeLater(() -> new PanelDialogListener(signer, null).mouseClicked(null));
		CertificatePropertiesDialog dialog = SwingDriver.waitFor(CertificatePropertiesDialog.class);
		List<String> texts = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> labels(dialog.getContentPane(), texts));
		dialog.dispose();

		Calendar notAfter = Calendar.getInstance();
		notAfter.setTime(cert.getNotAfter());
		assertTrue(texts.stream().anyMatch(t -> t.contains("Firmante de pruebas")), texts.toString());
		assertTrue(texts.stream().anyMatch(t -> t.contains(String.valueOf(notAfter.get(Calendar.YEAR)))), texts.toString());
	}

	private static void labels(Container root, List<String> texts) {
		for (Component c : root.getComponents()) {
			if (c instanceof JLabel && ((JLabel) c).getText() != null) {
				texts.add(((JLabel) c).getText());
			}
			if (c instanceof Container) {
				labels((Container) c, texts);
			}
		}
	}
}
