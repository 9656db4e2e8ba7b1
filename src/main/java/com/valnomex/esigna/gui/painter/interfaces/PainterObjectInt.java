/*
 * Contract for an object placed on a document page: paint mode, page number or all pages,
 * identifying number, rotation, the two corner points, and named visibility flags.
 */
package com.valnomex.esigna.gui.painter.interfaces;

public interface PainterObjectInt {
	
	public void setPaintMode(String paintMode);

	public String getPaintMode();
	
	public void setPageNumber(int pageNumber);
	
	public int getPageNumber();
	
	public int getNumber();
	
	public void setNumber(int number);
	
	public float getRotation();
	
	/**
	 * The implementation shown adds this value to the current rotation instead of replacing it.
	 */
	public void setRotation(float rotation);
	
	public boolean getAllPages();
	
	public void setAllPages(boolean allPages);
		
	public float getX1();

	public void setX1(float x1);

	public float getX2();

	public void setX2(float x2);

	public float getY1();

	public void setY1(float y1);

	public float getY2();

	public void setY2(float y2);
	
	public boolean getVisibleProperties(String property);
	
	public void setVisibleProperties(String property, boolean value);	

}
