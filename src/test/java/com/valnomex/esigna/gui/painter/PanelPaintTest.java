package com.valnomex.esigna.gui.painter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.valnomex.esigna.gui.painter.impl.SignatureObjectImpl;

/**
 * The signature painter over a rendered PDF page: a click places the signature box, whose corners come back in
 * PDF units, and a later drag moves it.
 */
class PanelPaintTest {

	private static PDFPage page() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document(PageSize.A4);
		PdfWriter.getInstance(doc, out);
		doc.open();
		doc.add(new Paragraph("Contrato"));
		doc.close();
		return new PDFFile(ByteBuffer.wrap(out.toByteArray())).getPage(1);
	}

	private static void mouse(PanelPaint canvas, int id, int x, int y) {
		MouseEvent e = new MouseEvent(canvas, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1);
		for (MouseListener l : canvas.getMouseListeners()) {
			if (id == MouseEvent.MOUSE_PRESSED) l.mousePressed(e);
			if (id == MouseEvent.MOUSE_RELEASED) l.mouseReleased(e);
		}
		for (MouseMotionListener l : canvas.getMouseMotionListeners()) {
			if (id == MouseEvent.MOUSE_DRAGGED) l.mouseDragged(e);
		}
	}

	private static SignatureObjectImpl box(PanelPaint canvas) {
		canvas.paint(new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
		List<SignatureObjectImpl> boxes = canvas.getPaintedSigns(PanelPaint.COORDINATE_TRANSFORM_PANELPAINT_TO_ITEXT_PDF);
		assertEquals(1, boxes.size());
		return boxes.get(0);
	}

	@Test
	void boxIsPlacedAndMovedInPdfUnits() throws Exception {
		PDFPage page = page();
		SwingUtilities.invokeAndWait(() -> {
			PanelPaint canvas = new PanelPaint(1, (int) page.getWidth(), (int) page.getHeight());
			canvas.setActualpage(1);
			canvas.showPage(page);
			canvas.setPaintarea(page.getBBox());
			SignatureObjectImpl signature = new SignatureObjectImpl(1, "Ana Garcia", "CA de prueba", "Ventas", "01",
					"Acme", "01/01/2024", "", "Conforme", "Valencia", "ana@localhost");
			canvas.setSobject(signature, PanelPaint.COORDINATE_TRANSFORM_PANELPAINT_TO_ITEXT_PDF, false);
			canvas.modoPintar();

			mouse(canvas, MouseEvent.MOUSE_PRESSED, 100, 100);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, 100, 100);
			SignatureObjectImpl placed = box(canvas);
			// A text box starts at the click, its top 1 below it; the page is drawn at its own size, and PDF y grows upwards.
			assertEquals(100f, placed.getX1(), 0.01f);
			assertEquals(842f - 101f, placed.getY2(), 0.01f);
			assertTrue(placed.getX2() > placed.getX1() && placed.getY1() < placed.getY2());

			// The next press switches to moving boxes; the drag after it moves the box 50 right and 20 down.
			mouse(canvas, MouseEvent.MOUSE_PRESSED, 300, 500);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, 300, 500);
			mouse(canvas, MouseEvent.MOUSE_PRESSED, 100, 100);
			mouse(canvas, MouseEvent.MOUSE_DRAGGED, 150, 120);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, 150, 120);
			SignatureObjectImpl moved = box(canvas);
			assertEquals(150f, moved.getX1(), 0.01f);
			assertEquals(842f - 121f, moved.getY2(), 0.01f);
			assertTrue(canvas.getPage() == page);
		});
	}
}
