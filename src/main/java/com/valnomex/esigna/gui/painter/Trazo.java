package com.valnomex.esigna.gui.painter;

import com.valnomex.esigna.gui.painter.interfaces.PainterObjectInt;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

/**
 * One signature box drawn on a PanelPaint: the object it places, its anchor point, the rectangle
 * last painted for it, its colour and whether it is active (only active boxes are dragged).
 */
public class Trazo {

	private PainterObjectInt pobject;

	private LinkedList<Point2D.Double> puntos = new LinkedList<Point2D.Double>();

	private LinkedList<Rectangle2D.Double> rectangulos = new LinkedList<Rectangle2D.Double>();

	private Color color = Color.black;

	private boolean active = true;

	public Trazo(PainterObjectInt pobject) {
		this.pobject = pobject;
	}

	/** The box has one anchor: each new point replaces the previous one. */
	public void addPunto(double x, double y) {
		addPunto(new Point2D.Double(x, y));
	}

	public void addPunto(Point2D.Double punto) {
		puntos.clear();
		puntos.add(punto);
	}

	public void addPoint(Point2D.Double punto) {
		addPunto(punto);
	}

	public Point2D.Double getPunto(int i) {
		return puntos.get(i);
	}

	/** The rectangle painted last replaces the previous one. */
	public void addRectangle(Rectangle2D.Double rect) {
		rectangulos.clear();
		rectangulos.add(rect);
	}

	public void addRectangle(double x1, double y1, double x2, double y2) {
		addRectangle(new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1));
	}

	public Rectangle2D.Double getRectangle(int i) {
		return rectangulos.get(i);
	}

	/** Manhattan distance from (x, y) to the anchor. */
	public double distancia(int x, int y) {
		Point2D.Double p = puntos.getFirst();
		return Math.abs(p.x - x) + Math.abs(p.y - y);
	}

	public PainterObjectInt getPobject() {
		return pobject;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
