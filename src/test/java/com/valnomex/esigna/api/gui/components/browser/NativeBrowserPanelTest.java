package com.valnomex.esigna.api.gui.components.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import com.valnomex.esigna.api.gui.components.docviewer.DJNComponent;
import com.valnomex.esigna.api.gui.components.docviewer.PrintThread;

import org.junit.jupiter.api.Test;

/** Opening a document in the browser panel (or the viewer's browser) hands its name to the print keystroke. */
class NativeBrowserPanelTest {

	@Test
	void odtDocumentIsNamedToThePrintKeystroke() throws Exception {
		new NativeBrowserPanel().openDocument("informe.odt");
		new DJNComponent().printDocument("acta.odt");
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals("informe.odt", PrintKeySender.fileName);
		assertEquals("acta.odt", PrintThread.filename);
	}
}
