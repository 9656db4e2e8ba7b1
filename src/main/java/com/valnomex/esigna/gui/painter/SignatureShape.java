package com.valnomex.esigna.gui.painter;

import com.valnomex.esigna.gui.painter.properties.ElementProperties;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

/**
 * <p>SignatureShape class represent each of the signature boxes filled by the user to indicate the
 * position and dimensions of the signature in the PDF document.Each initial form for one new signature box is represented
 * by an point filled in the PdfCanvas.
 *
 */

public final class SignatureShape {


    /*
     * Established color for current element (signature box)
     */
    Color color = Color.black;

    /*
     * Used to draw the active area of the signature
     */
    boolean selected = false;

    /*
     * Signature model represented by this box
     */
    ElementProperties signature;

    /*
     * Collection of active areas built by user, each point of this list represent one click in PdfCanvas by user.
     */
    LinkedList<Point2D.Double> points = new LinkedList<Point2D.Double>();

    /*
    * Set of rectangle bounds for active signature areas built by the user
    */
    LinkedList<Rectangle2D.Double> bounds = new LinkedList<Rectangle2D.Double>();

    /**
     * Build one brand new area wherein the new signature will be placed
     */
    public SignatureShape(ElementProperties signature) {
        selected = true;
        this.signature = signature;
    }

    /**
     * Add the new point to the base of the new signature, each point is determined by one new click of the user into
     * PdfCanvas and will be used to create the active areas for one signature.
     */
    public final void setPosition(double x, double y) {
        points.clear();
        Point2D.Double p = new Point2D.Double(x, y);
        points.add(p);
    }

    /**
     * Retrieve one concrete point for this signature box
     */
    public final Point2D.Double getPoint(int id) {
        return points.get(id);
    }

    /**
     * Retrieve the bounds of the selected signature box
     */
    public final Rectangle2D.Double getBounds(int id) {
        return bounds.get(0);
    }


    /**
     * Get the distance from the given position to the signature element
     */
    public final double distanceTo(int px, int py) {

        double min = pointDistance(px, py, 0);
        for (int i = 1; i < points.size(); i++) {
            min = Math.min(pointDistance(px, py, i), min);
        }
        return min;
    }

    /**
     * Manhattan distance: |dx| + |dy|, so (3,4) away gives 7, not 5.
     */
    private double pointDistance(int px, int py, int i) {

        double xDelta = points.get(i).getX() - px;
        double yDelta = points.get(i).getY() - py;
        return Math.abs(xDelta) + Math.abs(yDelta);
    }
}
