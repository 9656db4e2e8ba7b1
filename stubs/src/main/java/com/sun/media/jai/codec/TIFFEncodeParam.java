package com.sun.media.jai.codec;

import java.util.Iterator;

/**
 * Stand-in for the TIFF encoding parameters of Java Advanced Imaging (JAI is not published in a
 * Maven repository): compression and the extra pages of a multi-page file.
 */
public class TIFFEncodeParam {
	public static final int COMPRESSION_NONE = 1;
	public static final int COMPRESSION_PACKBITS = 32773;

	private int compression = COMPRESSION_NONE;
	private Iterator extraImages;

	public void setCompression(int compression) {
		this.compression = compression;
	}

	public int getCompression() {
		return compression;
	}

	public void setExtraImages(Iterator extraImages) {
		this.extraImages = extraImages;
	}

	public Iterator getExtraImages() {
		return extraImages;
	}
}
