package com.valnomex.esigna.gui.painter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

/**
 * Passes the mouse drags on a PanelPaint to its current mode (painting or dragging boxes): a
 * press starts a drag, each move with the button down continues it and the release ends it.
 * Presses outside the paint area, once one is set, are ignored.
 */
public class ListenerArrastre implements MouseListener, MouseMotionListener {

	private InterfaceArrastrarRaton accion;

	private Rectangle2D paintarea = null;

	/** True while a drag is under way. */
	public boolean arrastrando = false;

	private int xAnterior;

	private int yAnterior;

	public ListenerArrastre(InterfaceArrastrarRaton accion) {
		this.accion = accion;
	}

	public void setAccion(InterfaceArrastrarRaton accion) {
		this.accion = accion;
	}

	public void setPaintarea(Rectangle2D paintarea) {
		this.paintarea = paintarea;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (paintarea != null && !paintarea.contains(e.getX(), e.getY())) {
			return;
		}
		arrastrando = true;
		xAnterior = e.getX();
		yAnterior = e.getY();
		accion.comienzaArrastra(e.getX(), e.getY());
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (arrastrando) {
			accion.arrastra(xAnterior, yAnterior, e.getX(), e.getY());
			xAnterior = e.getX();
			yAnterior = e.getY();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (arrastrando) {
			arrastrando = false;
			accion.finalizaArrastra(e.getX(), e.getY());
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
}
