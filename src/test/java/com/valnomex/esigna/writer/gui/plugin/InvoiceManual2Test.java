/*
 * Fills in the manual invoice dialog on the event thread and checks what its save produces.
 * Private fields are reached by reflection, text is typed and the field's focus-lost listeners are
 * fired as if the user had left it, and buttons are clicked. A saved invoice is read from getInvb
 * and checked with XPath by local name, so namespaces do not matter. Saving shows an Atención
 * dialog when something is wrong, so those tests click save with invokeLater and poll the open
 * windows from the test thread.
 */
package com.valnomex.esigna.writer.gui.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The manual invoice dialog: a filled-in invoice is saved as a CCI XML invoice (version 3.1), with its line,
 * its tax line and its due date; an invoice without lines is refused and nothing is saved.
 */
class InvoiceManual2Test {

	/**
	 * Reads a private field of the dialog by name; a wrong name fails with NoSuchFieldException.
	 */
	private static Object field(InvoiceManual2 dialog, String name) throws Exception {
		Field f = InvoiceManual2.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(dialog);
	}

	/** Types the text into the field and leaves it, as the user does. */
	private static void type(InvoiceManual2 dialog, String name, String text) throws Exception {
		JTextComponent c = (JTextComponent) field(dialog, name);
		c.setText(text);
		// Setting the text alone does not run the dialog's checks on leaving the field, so the
		// focus-lost listeners are fired too.
		leave(c);
	}

	private static void leave(Component c) {
		for (FocusListener l : c.getFocusListeners()) {
			// Each listener gets a synthetic focus-lost event, without any real change of focus.
			l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
		}
	}

	private static void press(InvoiceManual2 dialog, String name) throws Exception {
		((AbstractButton) field(dialog, name)).doClick();
	}

	private static void fillParties(InvoiceManual2 dialog) throws Exception {
		// Name and value pairs: the E fields are the issuer, the R fields the receiver, then
		// invoice number 0042 and series A.
		String[][] values = { { "Enombre", "Acme Servicios" }, { "Ecif", "12345678Z" }, { "Ecalle", "Calle Mayor 1" },
				{ "Ecp", "46001" }, { "Eciudad", "Valencia" }, { "Edistrito", "Centro" }, { "Ecodpais", "ES" },
				{ "Epais", "Espana" }, { "Eregion", "Valencia" }, { "Rnombre", "Cliente SL" }, { "Rcif", "87654321X" },
				{ "Rcalle", "Plaza Nueva 2" }, { "Rcp", "28001" }, { "Rciudad", "Madrid" }, { "Rdistrito", "Sol" },
				{ "Rcodpais", "ES" }, { "Rpais", "Espana" }, { "Rregion", "Madrid" }, { "jTextNumFactura", "0042" },
				{ "jTextSerieFactura", "A" } };
		for (String[] v : values) {
			type(dialog, v[0], v[1]);
		}
		((JXDatePicker) field(dialog, "JXFechaFactura")).setDate(new Date());
	}

	@Test
	void invoiceIsSavedAsCciXml() throws Exception {
		// A one-element array lets the lambda on the event thread hand the dialog back to the test
		// thread.
		InvoiceManual2[] dialog = new InvoiceManual2[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				dialog[0] = new InvoiceManual2(null, false);
				InvoiceManual2 d = dialog[0];
				fillParties(d);
				type(d, "jTextDescripcion", "Mantenimiento");
				type(d, "jTextPrecioUnitario", "50");
				type(d, "jTextCantidad", "2");
				JComboBox<?> tax = (JComboBox<?>) field(d, "jComboBoxImpuesto");
				tax.setSelectedItem("IVA 16%");
				leave(tax);
				// Adds the line: 2 × 50 = 100 as the tax base, and IVA 16% of 100 gives 16, for a
				// total of 116.
				press(d, "añadirLinea");
				((JXDatePicker) field(d, "JXFechaVencimiento")).setDate(new Date());
				// One due date for 116, the same as the invoice total.
				type(d, "jTextCantidadVencimiento", "116");
				press(d, "añadirVencimiento");
				// All of this runs inside one invokeAndWait, so when it returns the save has
				// finished.
				press(d, "GuardaEnVector");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// getInvb holds the bytes of the saved XML; it stays null until a save succeeds.
		byte[] xml = dialog[0].getInvb();
		assertNotNull(xml);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		XPath x = XPathFactory.newInstance().newXPath();
		assertEquals("3.1", x.evaluate("//*[local-name()='VersionCodificacion']", doc));
		assertEquals("0042", x.evaluate("//*[local-name()='CabeceraFactura']/*[local-name()='NumeroFactura']", doc));
		assertEquals("87654321X", x.evaluate("//*[local-name()='Receptor']/*[local-name()='NumeroDocumento']", doc));
		// Amounts are written with two decimals, so quantity 2 comes out as 2.00.
		assertEquals("2.00", x.evaluate("//*[local-name()='Detalle']/*[local-name()='Cantidad']", doc));
		assertEquals("50.00", x.evaluate("//*[local-name()='Detalle']/*[local-name()='PrecioUnitarioSinImpuestos']", doc));
		assertEquals("16.00", x.evaluate("//*[local-name()='Impuesto']/*[local-name()='PorcentajeImpuesto']", doc));
		assertEquals("100.00", x.evaluate("//*[local-name()='Impuesto']/*[local-name()='BaseImponible']", doc));
		assertEquals("16.00", x.evaluate("//*[local-name()='Impuesto']/*[local-name()='Cuota']", doc));
		assertEquals("116.00", x.evaluate("//*[local-name()='TotalFactura']", doc));
		assertEquals("116.00", x.evaluate("//*[local-name()='ImporteVencimiento']", doc));
	}

	@Test
	void dueDatesWithCentsMatchingTheTotalAreAccepted() throws Exception {
		InvoiceManual2[] dialog = new InvoiceManual2[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				dialog[0] = new InvoiceManual2(null, false);
				InvoiceManual2 d = dialog[0];
				fillParties(d);
				type(d, "jTextDescripcion", "Mantenimiento");
				// Line of 2 × 5 = 10, with 16% tax of 1.60, for a total of 11.60.
				type(d, "jTextPrecioUnitario", "5");
				type(d, "jTextCantidad", "2");
				JComboBox<?> tax = (JComboBox<?>) field(d, "jComboBoxImpuesto");
				tax.setSelectedItem("IVA 16%");
				leave(tax);
				press(d, "añadirLinea");
				((JXDatePicker) field(d, "JXFechaVencimiento")).setDate(new Date());
				// Two due dates, 5.70 + 5.90 = 11.60, which matches the total only when the cents
				// are counted.
				type(d, "jTextCantidadVencimiento", "5.70");
				press(d, "añadirVencimiento");
				type(d, "jTextCantidadVencimiento", "5.90");
				press(d, "añadirVencimiento");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Save is queued, because a warning dialog could be modal and would block invokeAndWait.
		SwingUtilities.invokeLater(((AbstractButton) field(dialog[0], "GuardaEnVector"))::doClick);
		// Polls up to 100 times, 50 ms apart, until the invoice dialog is no longer displayable,
		// which happens when the save closes it.
		for (int i = 0; i < 100 && dialog[0].isDisplayable(); i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				// Any Atención warning that shows up is disposed, so the loop can go on until the
				// dialog closes.
				if (w instanceof JDialog && w.isShowing() && "Atención".equals(((JDialog) w).getTitle())) {
					SwingUtilities.invokeLater(w::dispose);
				}
			}
		}
		// A saved invoice shows that the due dates were accepted.
		assertNotNull(dialog[0].getInvb());
	}

	@Test
	void invoiceWithoutLinesIsNotSaved() throws Exception {
		InvoiceManual2[] dialog = new InvoiceManual2[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				dialog[0] = new InvoiceManual2(null, false);
				fillParties(dialog[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		AbstractButton save = (AbstractButton) field(dialog[0], "GuardaEnVector");
		SwingUtilities.invokeLater(save::doClick);
		JDialog errors = null;
		// Up to about five seconds of waiting for the Atención dialog that lists the errors.
		for (int i = 0; i < 100 && errors == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && "Atención".equals(((JDialog) w).getTitle())) {
					errors = (JDialog) w;
				}
			}
		}
		assertNotNull(errors);
		SwingUtilities.invokeAndWait(errors::dispose);
		// An empty task waits until the events queued so far, including those left by the dispose,
		// have run before the checks.
		SwingUtilities.invokeAndWait(() -> {
		});
		// Nothing was saved and the dialog is still open.
		assertNull(dialog[0].getInvb());
		assertTrue(dialog[0].isDisplayable());
	}
}
