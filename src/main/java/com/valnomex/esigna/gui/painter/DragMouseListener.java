/*
 * Turns AWT button and motion events into press, drag and release calls on the wrapped listener.
 * It keeps a dragging flag and the last pointer position, so each drag call receives both the
 * previous and the current coordinates.
 */
package com.valnomex.esigna.gui.painter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/* just forwards all mouse events to the real listener. */
public final class DragMouseListener implements MouseListener, MouseMotionListener
{
	DragListener listener;
	/**
	 * Ensures press is sent only once per gesture, whichever event starts it.
	 */
	private boolean dragging = false;
	private int lastX;
	private int lastY;

	public DragMouseListener(DragListener l)
	{
		listener = l;
	}

	public final void mouseMoved(MouseEvent e)
	{
		// A plain move while still marked dragging means no release arrived, so release is sent
		// before the state is reset.
		if (dragging)
			listener.release();

		dragging = false;
		lastX = e.getX();
		lastY = e.getY();
	}

	public final void mouseDragged(MouseEvent e)
	{
		// A drag that arrives with no press event starts the gesture here; the first step then
		// runs from the position recorded by the last move.
		if (!dragging)
		{
			listener.press(e.getX(), e.getY());
			dragging = true;
		}

		listener.drag(lastX, lastY, e.getX(), e.getY());
		lastX = e.getX();
		lastY = e.getY();
	}

	public final void mouseClicked(MouseEvent e)
	{
	}

	/**
	 * A new drag starts at the press point, so the first drag step is empty.
	 */
	public final void mousePressed(MouseEvent e)
	{
		if (!dragging)
		{
			listener.press(e.getX(), e.getY());
			dragging = true;
			lastX = e.getX();
			lastY = e.getY();
		}

		listener.drag(lastX, lastY, e.getX(), e.getY());
		lastX = e.getX();
		lastY = e.getY();
	}

	public final void mouseReleased(MouseEvent e)
	{
		// Release is sent even when no gesture was active.
		listener.release();
		dragging = false;
	}

	public final void mouseEntered(MouseEvent e)
	{
	}

	public final void mouseExited(MouseEvent e)
	{
	}
}
