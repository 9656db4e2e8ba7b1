/*
 * Checks the certificate properties dialog by building it from the parameters of
 * SwingDriver.uiParameters and loading CertificateBean objects into it. The first test shows the
 * modal dialog on a worker thread, presses its close button and checks the response it gives once
 * closed. The second test never shows the dialog and only checks that loading a second certificate
 * replaces the list filled by the first.
 */
package com.valnomex.esigna.desktop.gui.swing.certificates;

import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.async;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.click;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The certificate properties dialog shows a certificate, lists only its own attributes and closes on its button. */
@Timeout(60)
class CertificatePropertiesDialogTest {

	@Test
	void showsTheCertificateAndCloses() throws Exception {
		CertificateBean cert = new CertificateBean();
		cert.setSubjectName("CN=Ana");
		cert.setIssuerName("CN=AC Prueba");
		UIParameters ui = SwingDriver.uiParameters();
		CertificatePropertiesDialog dialog = new CertificatePropertiesDialog(null, true, ui.getLanguage(),
				ui.getBackgroundColor(), ui.getForegroundColor(), ui.getContainerColor(), ui.getLabelColor(),
				ui.getFont(), null);
		dialog.loadCertificate(cert);
		// setVisible(true) on a modal dialog blocks until the dialog closes, so it runs through
		// async, and getDialogResponse is read only after the close.
		Future<Integer> answer = async(() -> {
			dialog.setVisible(true);
			return dialog.getDialogResponse();
		});
		// The button text comes from the MessagesGUI bundle in the test locale, es, so the test
		// follows the bundle rather than a fixed string.
		click(waitFor(CertificatePropertiesDialog.class), ResourceBundle.getBundle("MessagesGUI", ui.getLanguage()).getString("cerrar"));
		// The 10-second bound makes a dialog that never closes fail the test instead of hanging
		// it.
		assertEquals(eSignaUIDialog.RESP_CANCEL, answer.get(10, TimeUnit.SECONDS));
	}

	@Test
	void aCertificateWithoutPropertiesEmptiesTheList() {
		CertificateBean first = new CertificateBean();
		first.setExtendedProperties(Map.of("CN", "Ana"));
		UIParameters ui = SwingDriver.uiParameters();
		CertificatePropertiesDialog dialog = new CertificatePropertiesDialog(null, true, ui.getLanguage(),
				ui.getBackgroundColor(), ui.getForegroundColor(), ui.getContainerColor(), ui.getLabelColor(),
				ui.getFont(), null);
		dialog.loadCertificate(first);
		// This bean has no extended properties, so the list must drop the CN entry of the first
		// load rather than keep it.
		dialog.loadCertificate(new CertificateBean());
		JList<?> list = SwingDriver.find(dialog, JList.class, null);
		// JList ignores an index at or beyond the model size, so on the emptied list this selects
		// nothing and must not fail.
		list.setSelectedIndex(0);
		assertEquals(0, list.getModel().getSize());
		dialog.dispose();
	}

}
