/*
 * Holds a searched tag's text, page and bounding box as mutable fields. PDFFinderUtil builds the
 * default instance when no tag matches, sets its page to the last page, and shifts minx and miny
 * in place when an offset is applied.
 */
package com.valnomex.esigna.crypto.signature.PDF;

public class PDFTagLocation implements Cloneable {

	private String tag;

	private Integer page;

	private Float maxx;
	private Float maxy;
	private Float minx;
	private Float miny;

	/**
	 * calculateSignatureBoxSize compares the tag to this value to tell that no tag was found, and
	 * only in that case may it stack the box beside earlier signatures.
	 */
	public static final String TAG_NONE = "none";
	/**
	 * All four defaults are zero, so the fallback box starts at the page origin (0,0).
	 */
	public static final Float MIN_X = new Float("0");
	public static final Float MIN_Y = new Float("0");
	public static final Float MAX_X = new Float("0");
	public static final Float MAX_Y = new Float("0");

	/**
	 * Page stays null here; callers must set it before the location is used.
	 */
	public PDFTagLocation() {
		this.tag = TAG_NONE;
		this.maxx = MAX_X;
		this.maxy = MAX_Y;
		this.minx = MIN_X;
		this.miny = MIN_Y;
	}

	public PDFTagLocation(String tag, Integer page, Float minx, Float miny, Float maxx, Float maxy) {
		this.tag = tag;
		this.page = page;
		this.minx = minx;
		this.miny = miny;
		this.maxx = maxx;
		this.maxy = maxy;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Float getMaxx() {
		return maxx;
	}

	public void setMaxx(Float maxx) {
		this.maxx = maxx;
	}

	public Float getMaxy() {
		return maxy;
	}

	public void setMaxy(Float maxy) {
		this.maxy = maxy;
	}

	public Float getMinx() {
		return minx;
	}

	public void setMinx(Float minx) {
		this.minx = minx;
	}

	public Float getMiny() {
		return miny;
	}

	public void setMiny(Float miny) {
		this.miny = miny;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Tag : ");
		sb.append(this.tag);
		sb.append('\n');
		sb.append("Page : ");
		sb.append(this.page);
		sb.append('\n');
		sb.append("minx : ");
		sb.append(this.minx);
		sb.append(", miny : ");
		sb.append(this.miny);
		sb.append(", maxx : ");
		sb.append(this.maxx);
		sb.append(", maxy : ");
		sb.append(this.maxy);
		sb.append('\n');

		return sb.toString();
	}

	@Override
	protected PDFTagLocation clone() throws CloneNotSupportedException {
		return (PDFTagLocation) super.clone();
	}

}
