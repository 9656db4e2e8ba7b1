/*
 * Checks the single and multiple progress bars through their controllers, which get the base UI
 * parameters from withUi before any bar is built. initProgressBar shows the bar's dialog, which
 * waitFor then returns. Update calls return true while the task should go on. After Cancel is
 * pressed in the dialog, the next update returns false. finalizeProgressBar ends each test. The
 * last test checks that the overall bar's range equals the file count passed to initProgressBar.
 */
package com.valnomex.esigna.desktop.gui.swing.progressbar;

import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.click;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.find;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;
import com.valnomex.esigna.desktop.gui.swing.progressbarmult.ProgressBarMultiple;
import com.valnomex.esigna.desktop.gui.swing.progressbarmult.ProgressBarMultipleController;
import com.valnomex.esigna.desktop.gui.swing.progressbarmult.ProgressBarMultipleDialog;

import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The progress bars follow the updates they are sent and report a press of Cancel to the task. */
@Timeout(60)
class ProgressBarTest {

	/**
	 * Returns the same controller so the call can be nested inside a bar's constructor.
	 */
	private static Controller withUi(Controller controller) {
		controller.setBaseUIParameters(SwingDriver.uiParameters());
		return controller;
	}

	@Test
	void progressBarAdvancesUntilCancelled() throws Exception {
		ProgressBar bar = new ProgressBar(withUi(new ProgressBarController()));
		bar.initProgressBar(10, "Descarga", "Descargando", (String) null, true);
		ProgressBarDialog dialog = waitFor(ProgressBarDialog.class);
		assertTrue(bar.updateProgressBar(5));
		// find returns the first JProgressBar under the dialog, which holds the single bar's value
		// of 5 out of 10.
		assertEquals(5, find(dialog, JProgressBar.class, null).getValue());
		// The single dialog's button is found by the fixed text Cancelar, while the multiple
		// dialog's button below is looked up in the bundle.
		click(dialog, "Cancelar");
		// The press is processed before click returns, so this update already sees the cancel and
		// answers false.
		assertFalse(bar.updateProgressBar(6));
		bar.finalizeProgressBar();
	}

	@Test
	void multipleProgressBarAdvancesUntilCancelled() throws Exception {
		ProgressBarMultiple bar = new ProgressBarMultiple(withUi(new ProgressBarMultipleController()));
		bar.initProgressBar(2, "Descarga", "Descargando", (String) null, true);
		ProgressBarMultipleDialog dialog = waitFor(ProgressBarMultipleDialog.class);
		assertTrue(bar.updateOverallProgressBar(1));
		assertTrue(bar.updateIndividualProgressBar(3));
		click(dialog, ResourceBundle.getBundle("MessagesGUI", SwingDriver.uiParameters().getLanguage()).getString("cancelar"));
		assertFalse(bar.updateOverallProgressBar(2));
		bar.finalizeProgressBar();
	}

	@Test
	void overallBarSpansTheNumberOfFilesGiven() throws Exception {
		ProgressBarMultiple bar = new ProgressBarMultiple(withUi(new ProgressBarMultipleController()));
		bar.initProgressBar(4, "Descarga", "Descargando", (String) null, true);
		ProgressBarMultipleDialog dialog = waitFor(ProgressBarMultipleDialog.class);
		assertTrue(bar.updateOverallProgressBar(1));
		// The parent of the first bar found is searched for any bar at 0.25, so the test does not
		// depend on the bar order: 1 file out of 4 gives (1 - 0) / (4 - 0) = 0.25.
		assertTrue(Arrays.stream(find(dialog, JProgressBar.class, null).getParent().getComponents())
				.anyMatch(c -> c instanceof JProgressBar && ((JProgressBar) c).getPercentComplete() == 0.25));
		bar.finalizeProgressBar();
	}

}
