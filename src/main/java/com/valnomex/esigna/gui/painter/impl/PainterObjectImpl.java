/*
 * Holds the placement and display state of one object drawn on a document page: two corner points,
 * a page number or an all-pages flag, an identifying number, a paint mode, a zoom, an accumulated
 * rotation with its value snapped to a quarter turn, and a map of named visibility flags. Each
 * setRotation call adds to the stored angle and then recomputes the snapped degrees, so getDegrees
 * reflects the total of every rotation applied so far.
 */
package com.valnomex.esigna.gui.painter.impl;

import com.valnomex.esigna.gui.painter.interfaces.PainterObjectInt;

import java.util.HashMap;

public class PainterObjectImpl implements PainterObjectInt {
	
	public static String PAINT_MODE_PAINT = "paint";
	public static String PAINT_MODE_DRAG = "drag";	

	/**
	 * New objects start in paint mode; PAINT_MODE_DRAG is the other mode value defined here.
	 */
	protected String paintmode = PainterObjectImpl.PAINT_MODE_PAINT;
	
	protected float x1;
	protected float y1;

	protected float x2;
	protected float y2;
	
	protected boolean allpages = false;
	protected int pagenumber = 1;
	protected int number = 1;
	protected float rotation = 0.0F;
	protected int degree = 0;		
	
	private float zoom = 1.0f;
	
	protected HashMap visibleProperties;
		
	public PainterObjectImpl(){
		try{			
			// Subclasses can override buildVisiblePropertiesMap; any exception it throws is
			// printed and the object is still created.
			buildVisiblePropertiesMap();
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}
	
	protected void buildVisiblePropertiesMap(){
		visibleProperties = new HashMap();
	}
	
	public void setX1(float x1) {
		this.x1 = x1;
	}

	public void setY1(float y1) {
		this.y1 = y1;
	}

	public void setX2(float x2) {
		this.x2 = x2;
	}

	public void setY2(float y2) {
		this.y2 = y2;
	}

	public float getY2() {
		return y2;
	}

	public float getY1() {
		return y1;
	}

	public float getX2() {
		return x2;
	}

	public float getX1() {
		return x1;
	}
	
	public int getNumber(){
		return this.number;
	}
	
	public void setNumber(int id){
		this.number = id;
	}
	
	public void setPageNumber(int pagenumber){
		this.pagenumber = pagenumber;
	}	

	public int getPageNumber(){
		return this.pagenumber;
	}	
	
	public boolean getAllPages(){
		return this.allpages;
	}
	
	public void setAllPages(boolean allpages){
		this.allpages = allpages;
	}
	
	public void setPaintMode(String paintmode){
		this.paintmode = paintmode;
	}
	
	public String getPaintMode(){
		return this.paintmode;
	}
	
	public void setRotation(float rotation){
		// Adds to the current angle rather than replacing it: two calls with Math.PI/2 leave
		// rotation at Math.PI, and the snapped degrees become 180.
		this.rotation += rotation;
		this.setDegrees(this.rotation);
	}
	
	public float getRotation(){
		return this.rotation;
	}
	
	public int getDegrees(){
		return this.degree;
	}
	
	private void setDegrees(float rotation){
		try{
			// Converts radians to whole degrees with the sign dropped, then wraps to 0–359; an
			// angle within 2 degrees of 90, 180 or 270 snaps to that value, and anything else,
			// such as 45, gives 0.
			int angle = (int) Math.toDegrees(Math.abs(rotation));
			angle = angle % 360;
			
			if((angle == 90)||(angle >= 88)&&(angle <= 92)){
				this.degree = 90;
			}else if((angle == 180)||(angle >= 178)&&(angle <= 182)){
				this.degree = 180;
			}else if((angle == 270)||(angle >= 268)&&(angle <= 272)){
				this.degree = 270;
			}else{
				this.degree = 0;
			}
		}catch(Exception Ex) {
			Ex.printStackTrace();
		}
	}
	
	public boolean getVisibleProperties(String property){
		boolean resp = false;
		try{
			Object vp = visibleProperties.get(property);
			if(vp != null){
				resp = ((Boolean) vp).booleanValue();
			}
		}catch(Exception Ex) {
			Ex.printStackTrace();
		}
		return resp;
	}
	
	public void setVisibleProperties(String property, boolean value){
		visibleProperties.put(property, Boolean.valueOf(value));
	}	

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public float getZoom() {
		return zoom;
	}
}
