/*
 * Opens MailDialog on a worker with one recipient already set, adds addresses through the
 * DInsertData dialog that its private buttons open, and accepts; the worker returns getDest once
 * the dialog closes. The tests check that addresses added with B_apara or B_acc follow the preset
 * recipient in the returned list, and that an empty entry adds nothing.
 */
package com.valnomex.esigna.api.gui.components.mail;

import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.async;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.click;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.find;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The notification mail dialog the signing engine opens after a signature: recipients are added one by one
 * through the address dialog (an empty one adds none), and accepting hands the list back.
 */
class MailDialogTest {

	private static void addRecipient(MailDialog mail, String button, String address) throws Exception {
		Field add = MailDialog.class.getDeclaredField(button);
		add.setAccessible(true);
		// The button is read by reflection and clicked with invokeLater, so the test thread stays
		// free to find the insert dialog while the click is still being handled.
		SwingUtilities.invokeLater(((JButton) add.get(mail))::doClick);
		DInsertData insert = waitFor(DInsertData.class);
		SwingUtilities.invokeAndWait(() -> find(insert, JTextField.class, null).setText(address));
		click(insert, "Aceptar");
		// Waits up to 100 polls, about 5 seconds, for the insert dialog to close before the next
		// step.
		for (int i = 0; i < 100 && insert.isShowing(); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	void recipientsAddedAreHandedBack() throws Exception {
		Future<List<?>> dest = async(() -> {
			MailDialog mail = new MailDialog(null, true, true);
			mail.setRecipients("ana@correo.es");
			mail.setBody("Le enviamos el documento firmado");
			mail.setVisible(true);
			return mail.getDest();
		});
		MailDialog mail = waitFor(MailDialog.class);
		addRecipient(mail, "B_apara", "luis@correo.es");
		addRecipient(mail, "B_apara", "");
		click(mail, ResourceBundle.getBundle("MessagesGUI").getString("aceptar")); // in the default language
		// The empty entry from the second call adds nothing, so exactly two addresses come back,
		// the preset one first.
		assertEquals(Arrays.asList("ana@correo.es", "luis@correo.es"), dest.get(10, TimeUnit.SECONDS));
	}

	@Test
	void copyRecipientsAreHandedBackAfterTheRecipients() throws Exception {
		Future<List<?>> dest = async(() -> {
			MailDialog mail = new MailDialog(null, true, true);
			mail.setRecipients("ana@correo.es");
			mail.setVisible(true);
			return mail.getDest();
		});
		MailDialog mail = waitFor(MailDialog.class);
		addRecipient(mail, "B_acc", "eva@correo.es");
		click(mail, ResourceBundle.getBundle("MessagesGUI").getString("aceptar"));
		// The copy recipient added through B_acc comes back after the preset recipient in the same
		// list.
		assertEquals(Arrays.asList("ana@correo.es", "eva@correo.es"), dest.get(10, TimeUnit.SECONDS));
	}
}
