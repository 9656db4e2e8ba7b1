package com.sun.image.codec.jpeg;

/**
 * Stand-in for the JPEG encoding parameters of the codec removed from the JDK: it holds the
 * density and quality the caller sets.
 */
public class JPEGEncodeParam {
	public static final int DENSITY_UNIT_DOTS_INCH = 1;

	private int densityUnit;
	private int xDensity;
	private int yDensity;
	private float quality = 0.75f;

	public void setDensityUnit(int unit) {
		this.densityUnit = unit;
	}

	public void setXDensity(int density) {
		this.xDensity = density;
	}

	public void setYDensity(int density) {
		this.yDensity = density;
	}

	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}
