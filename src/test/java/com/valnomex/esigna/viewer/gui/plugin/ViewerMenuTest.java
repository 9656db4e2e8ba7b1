package com.valnomex.esigna.viewer.gui.plugin;

import static com.valnomex.esigna.desktop.viewer.app.ViewerProgram.MESSAGES;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.desktop.viewer.app.ViewerProgram;
import com.valnomex.esigna.desktop.viewer.app.eSignaApplication;

/** The File menu's open of the running viewer on files whose signature is missing or broken. */
class ViewerMenuTest {

	@TempDir
	static Path install;

	static eSignaApplication frame;

	@BeforeAll
	static void start() throws Exception {
		ViewerProgram.install(install);
		frame = ViewerProgram.start();
	}

	static void open(Path file) {
		((ViewerMenu) frame.getJMenuBar().getMenu(0)).onAction(file.toString());
	}

	/** A file named as signed (.esig) that holds no signature is refused. */
	@Test
	void aFileThatIsNotSignedIsRefused() throws Exception {
		open(Files.writeString(install.resolve("carta.txt.esig"), "sin firma"));
		ViewerProgram.answer(MESSAGES.getString("send.error1"));
	}

	/** A signature whose signed content was altered is shown as not valid. */
	@Test
	void aCorruptSignatureIsShownNotValid() throws Exception {
		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		KeyPair keys = TestCA.rsa();
		byte[] signed = ViewerProgram.cms(keys, ca.issue(keys, "CN=Firmante de pruebas,O=Pruebas,C=ES"), "texto firmado");
		int at = new String(signed, StandardCharsets.ISO_8859_1).indexOf("texto firmado");
		signed[at] = 'T';
		open(Files.write(install.resolve("alterado.txt.p7s"), signed));
		String shown = ViewerProgram.waitForText(frame, "Texto firmado");
		assertTrue(shown.contains(MESSAGES.getString("invalida")), shown);
	}
}
