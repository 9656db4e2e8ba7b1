/*
 * Turns mouse drags on the drawing panel into strokes. If the panel's current painter object is in
 * paint mode, starting a drag creates a stroke tied to that object and the panel's current page,
 * adds it to the shared list and switches the object to drag mode. Later drag events extend that
 * stroke until the drag ends.
 */
package com.valnomex.esigna.gui.painter;

import com.valnomex.esigna.gui.painter.impl.SignatureObjectImpl;
import com.valnomex.esigna.gui.painter.interfaces.PainterObjectInt;

import java.awt.Color;
import java.util.LinkedList;

public class PintaTrazo implements InterfaceArrastrarRaton {
	private LinkedList<Trazo> trazos;
	/**
	 * This is null between drags, so arrastra adds points only after comienzaArrastra has started
	 * a stroke in paint mode.
	 */
	private Trazo trazoActual = null;
	private PanelPaint lienzo;
	private Color colorActual = Color.black;

	public PintaTrazo(LinkedList<Trazo> trazos, PanelPaint lienzo) {
		this.trazos = trazos;
		this.lienzo = lienzo;
	}

	@Override
	public void comienzaArrastra(int x, int y) {
		PainterObjectInt pobj = this.lienzo.getPobject();
		if (pobj != null) {
			if (pobj.getPaintMode().equals(SignatureObjectImpl.PAINT_MODE_PAINT)) {
				this.trazoActual = new Trazo(pobj);
				this.trazoActual.getPobject().setPageNumber(this.lienzo.getActualpage());
				this.trazoActual.setColor(this.colorActual);
				this.trazoActual.addPunto(x, y);
				this.trazos.add(this.trazoActual);
				this.lienzo.repaint();
				// Once the object is in drag mode, the next drag on it goes to modoArrastrar
				// instead of starting another stroke.
				pobj.setPaintMode(SignatureObjectImpl.PAINT_MODE_DRAG);
				this.lienzo.setSobject(pobj, PanelPaint.COORDINATE_TRANSFORM_PANELPAINT_TO_ITEXT_PDF, false);

			} else {
				this.lienzo.modoArrastrar();

			}

		} else {
			// With no painter object the panel returns to default mode and no stroke starts, so
			// arrastra ignores this drag.
			this.lienzo.defaultMode();
		}

	}

	@Override
	public void arrastra(int xAntigua, int yAntigua, int xNueva, int yNueva) {
		if (this.trazoActual != null) {
			this.trazoActual.addPunto(xNueva, yNueva);
		}
	}

	@Override
	public void finalizaArrastra(int x, int y) {
		// Only the reference is cleared; the finished stroke stays in trazos.
		this.trazoActual = null;
	}

	public void setColorActual(Color colorActual) {
		this.colorActual = colorActual;
	}

	public LinkedList<Trazo> getTrazos() {
		return trazos;
	}

}
