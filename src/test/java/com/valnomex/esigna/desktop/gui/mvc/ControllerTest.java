/*
 * Sends commands through SignatureController.request and answers the dialogs it opens: a PIN
 * prompt and a certificate list. request blocks until its dialog closes, so each call runs through
 * SwingDriver.async while the test finds and clicks the dialog. The test then reads the
 * ControllerResponse with a 10-second limit. The response code and data come from the view, so
 * these tests check both what the button press returned and what was selected.
 */
package com.valnomex.esigna.desktop.gui.mvc;

import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.async;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.click;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.find;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnomex.esigna.desktop.gui.swing.SwingDriver;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.certificates.CertificateBean;
import com.valnomex.esigna.desktop.gui.swing.certificates.CertificateSelectCommand;
import com.valnomex.esigna.desktop.gui.swing.password.PasswordDialog;
import com.valnomex.esigna.desktop.gui.swing.password.PasswordRequestCommand;
import com.valnomex.esigna.desktop.gui.swing.signature.SignatureController;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Controller.request routes a command through the delegated controller to its view and returns the view's answer. */
@Timeout(60)
class ControllerTest {

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own
	 * controller.
	 */
	private final SignatureController controller = new SignatureController();

	/**
	 * Every view is shown with its title and the same UI parameters from SwingDriver; only the
	 * view data changes.
	 */
	private static ViewParameters params(Object data) {
		ViewParameters params = new ViewParameters();
		params.setShowTitle(true);
		params.setUiparams(SwingDriver.uiParameters());
		params.setViewData(data);
		return params;
	}

	@Test
	void pinRequestReturnsThePinTyped() throws Exception {
		PasswordRequestCommand command = new PasswordRequestCommand();
		command.setParams(params(null));
		Future<ControllerResponse> answer = async(() -> controller.request(command));
		PasswordDialog dialog = waitFor(PasswordDialog.class);
		// The PIN dialog labels its buttons from the MessagesGUI bundle in the default locale, so
		// the button text is looked up rather than written out.
		String accept = ResourceBundle.getBundle("MessagesGUI").getString("aceptar"); // el dialogo rotula con el idioma por defecto

		// Accepting with an empty PIN sets RESP_ERROR but keeps the dialog open, so request has
		// not returned yet.
		click(dialog, accept); // sin PIN el dialogo sigue abierto y responde error
		assertEquals(eSignaUIDialog.RESP_ERROR, dialog.getDialogResponse());
		assertTrue(dialog.isShowing());

		// The PIN is typed on the event thread, and the second accept then completes the request.
		SwingUtilities.invokeAndWait(() -> find(dialog, JPasswordField.class, null).setText("1234"));
		click(dialog, accept);
		ViewResponse response = answer.get(10, TimeUnit.SECONDS).getResponse();
		assertEquals(eSignaUIDialog.RESP_OK, response.getResponseCode());
		// The PIN comes back as a char array, not a String.
		assertArrayEquals("1234".toCharArray(), (char[]) response.getResponseData());
	}

	@Test
	void certificateSelectionReturnsTheChosenCertificate() throws Exception {
		List<CertificateBean> certs = new ArrayList<CertificateBean>();
		for (String name : new String[] { "Ana", "Luis" }) {
			CertificateBean cert = new CertificateBean();
			cert.setCommonName(name);
			cert.setRepositoryImg("windows");
			certs.add(cert);
		}
		CertificateSelectCommand command = new CertificateSelectCommand();
		command.setParams(params(certs));

		Future<ControllerResponse> answer = async(() -> controller.request(command));
		JDialog dialog = waitFor(eSignaUIDialog.class);
		JTable table = find(dialog, JTable.class, null);
		// Column 1 of the table shows the common name, and row 1 holds the second certificate.
		assertEquals("Luis", table.getValueAt(1, 1));
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
		click(dialog, "Aceptar");
		ViewResponse response = answer.get(10, TimeUnit.SECONDS).getResponse();
		assertEquals(eSignaUIDialog.RESP_OK, response.getResponseCode());
		// The response data is the selected bean itself, not a copy.
		assertSame(certs.get(1), response.getResponseData());

		// The same command is sent again. Cancelar then gives RESP_CANCEL and null data.
		Future<ControllerResponse> cancelled = async(() -> controller.request(command));
		click(waitFor(eSignaUIDialog.class), "Cancelar");
		response = cancelled.get(10, TimeUnit.SECONDS).getResponse();
		assertEquals(eSignaUIDialog.RESP_CANCEL, response.getResponseCode());
		assertNull(response.getResponseData());
	}

}
