package com.valnomex.esigna.gui.painter;

import java.awt.geom.Point2D;
import java.util.LinkedList;

/**
 * Drag mode of a PanelPaint: a press picks the active box nearest to the pointer, and dragging
 * moves its anchor by each step of the pointer.
 */
public class ArrastraTrazo implements InterfaceArrastrarRaton {

	private LinkedList<Trazo> trazos;

	private PanelPaint lienzo;

	private Trazo seleccionado = null;

	public ArrastraTrazo(LinkedList<Trazo> trazos, PanelPaint lienzo) {
		this.trazos = trazos;
		this.lienzo = lienzo;
	}

	@Override
	public void comienzaArrastra(int x, int y) {
		seleccionado = null;
		double menor = Double.MAX_VALUE;
		for (Trazo t : trazos) {
			if (t.isActive() && t.distancia(x, y) < menor) {
				menor = t.distancia(x, y);
				seleccionado = t;
			}
		}
	}

	@Override
	public void arrastra(int xAntigua, int yAntigua, int xNueva, int yNueva) {
		if (seleccionado != null) {
			seleccionado.getPobject().setPageNumber(lienzo.getActualpage());
			Point2D.Double p = seleccionado.getPunto(0);
			seleccionado.addPunto(p.x + (xNueva - xAntigua), p.y + (yNueva - yAntigua));
			lienzo.repaint();
		}
	}

	@Override
	public void finalizaArrastra(int x, int y) {
		seleccionado = null;
	}
}
