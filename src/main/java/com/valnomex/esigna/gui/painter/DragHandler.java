package com.valnomex.esigna.gui.painter;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.awt.geom.Point2D;
import java.util.LinkedList;

/* drag handler. on press it picks the nearest selected shape,
 while dragging it moves that shape's points with the pointer */
public final class DragHandler implements DragListener
{
	private LinkedList<SignatureShape> shapes;
	private SignatureCanvas canvas;
	private int selected;
	
	private static EsignaLogger logger = EsignaLogger.getCallerLogger();

	public DragHandler(LinkedList<SignatureShape> shapes, SignatureCanvas c)
	{
		// The list is kept by reference, so changes made by the caller are seen here.
		this.shapes = shapes;
		this.canvas = c;
	}

	

	/**
	 * The search picks the nearest selected shape, starting from index 0 when none is selected;
	 * a tie keeps the earlier shape.
	 */
	public final void press(int x, int y)
	{
		selected = 0;
		
		if (shapes.size() == 0)
			return;
		
		double nearest = Double.POSITIVE_INFINITY;
		
		for (int i = 0; i < shapes.size(); i++)
		{
			SignatureShape shape = shapes.get(i);
						
			if(shape.selected)
			{
				double d = shapes.get(i).distanceTo(x, y);
				if (d < nearest)
				{
					nearest = d;
					selected = i;
				}
			}
		}
	
	}

	public final void drag(int prevx, int prevy, int x, int y)
	{
		try
		{
			if (shapes.size() == 0)
				return;
				
			// This uses the index chosen at the last press; an unselected shape does not move.
			SignatureShape selectedShape = shapes.get(selected);
		
			if(selectedShape.selected)
			{
				selectedShape.signature.setScale(canvas.getPageIndex());
				
				for (int id = 0; id < selectedShape.points.size(); id++)
				{
					Point2D p = selectedShape.getPoint(id);
					// Points move by the step since the previous event, so the shape follows the
					// pointer without jumping.
					p.setLocation(p.getX() + (x - prevx), p.getY() + (y - prevy));
				}
				
				canvas.repaint();
			}
		}
		catch (Exception e)
		{
			logger.debug2("[arrastra]", e);
		}
	}

	public final void release()
	{
	}
}
