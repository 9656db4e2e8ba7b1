/*
 * Callbacks for one pointer gesture: press once, drag per step, then release.
 */
package com.valnomex.esigna.gui.painter;

public interface DragListener
{
	public abstract void press(int x, int y);

	public abstract void drag(int prevx, int prevy, int x, int y);

	public abstract void release();
}
