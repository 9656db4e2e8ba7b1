/*
 * Listens to a PDF content parser, appending all rendered text and searching it, ignoring case,
 * for several tags at once. Each tag keeps a count of matched characters and a PDFTagLocation with
 * baseline coordinates, and the count carries across successive renderText chunks. On a full match
 * a clone of the location goes into foundLocations. Found locations take their page from setPage;
 * the constructor's page only seeds the placeholders.
 */
package com.valnomex.esigna.crypto.signature.PDF;

import com.valnomex.esigna.api.util.LogToolbox;
import com.lowagie.text.pdf.parser.ImageRenderInfo;
import com.lowagie.text.pdf.parser.RenderListener;
import com.lowagie.text.pdf.parser.TextRenderInfo;

import java.util.ArrayList;
import java.util.List;

public class TextTagFinder implements RenderListener {

	private static final LogToolbox logger = LogToolbox.createLogInstance(TextTagFinder.class.getName());

	private String[] searchTags;
	
	/**
	 * Per tag, how many of its characters have matched so far.
	 */
	private int[] matchIndexes;
	
	private StringBuilder resultText;
	
	private PDFTagLocation[] tagLocations;
	
	private List<PDFTagLocation> foundLocations;
	
	private int page;
	
	/**
	 * With null or empty tags the arrays and foundLocations stay null; renderText then only
	 * collects text, and getPdfTagLocation returns null.
	 */
	public TextTagFinder(String[] searchTags, int page) {
		this.searchTags = searchTags;
		if (searchTags != null && searchTags.length > 0) {
			this.matchIndexes = new int[searchTags.length];
			this.tagLocations = new PDFTagLocation[searchTags.length];
			for (int i = 0; i < matchIndexes.length; i++) {
				matchIndexes[i] = 0;
				tagLocations[i] = new PDFTagLocation("none", Integer.valueOf(page), PDFTagLocation.MAX_X, PDFTagLocation.MAX_Y, PDFTagLocation.MIN_X, PDFTagLocation.MIN_Y);
			}
			this.foundLocations = new ArrayList<PDFTagLocation>();
		}
		this.resultText = new StringBuilder();
	}
	
	@Override
	public void beginTextBlock() {
	}

	@Override
	public void renderText(TextRenderInfo renderInfo) {
		try {
			String text = renderInfo.getText();
			resultText.append(text);
			if (text != null && !text.isEmpty()) {
				char[] charsToFind = text.toCharArray();
				if (searchTags != null && searchTags.length > 0) {
					for (int i = 0; i <= matchIndexes.length - 1; i++) {
						int matchIndex = matchIndexes[i];
						String searchTag = searchTags[i].toLowerCase();
						boolean foundText = false;
						boolean performFirstChars = false;
						// Each character must equal the next expected tag character; the first
						// mismatch ends this chunk for the tag. For tag "sig", chunks "si" then
						// "g" match, but one chunk "ssig" fails at its second 's' and resets.
						for (int j = 0; j <= charsToFind.length - 1; j++) {
							if (searchTag.charAt(matchIndex) == Character.toLowerCase(charsToFind[j])) {
								performFirstChars = true;
								// 0 = x, 1 = y of the baseline start point
								if (matchIndex == 0) {
									tagLocations[i].setMinx(renderInfo.getBaseline().getStartPoint().get(0));
									tagLocations[i].setMiny(renderInfo.getBaseline().getStartPoint().get(1));
								}
								tagLocations[i].setMaxx(renderInfo.getBaseline().getStartPoint().get(0));
								tagLocations[i].setMaxy(renderInfo.getBaseline().getStartPoint().get(1));
								matchIndex++;
								matchIndexes[i] = matchIndex;
								// The break leaves the chunk's remaining characters unscanned for
								// this tag.
								if (matchIndex >= searchTag.length()) {
									foundText = true;
									break;
								}
							} else {
								performFirstChars = false;
								break;
							}
						}
						if (foundText) {
							// The count is reset so the tag can be found again. The clone keeps
							// the stored location apart from the reused tagLocations entry, and
							// the stored tag is lowercased.
							matchIndexes[i] = 0;
							tagLocations[i].setTag(searchTag);
							tagLocations[i].setPage(page);
							foundLocations.add(tagLocations[i].clone());
						} else {
							// A partial match that reached the end of the chunk keeps its count
							// and coordinates for the next chunk.
							if (!performFirstChars) {
								matchIndexes[i] = 0;
								tagLocations[i].setMinx(PDFTagLocation.MIN_X);
								tagLocations[i].setMiny(PDFTagLocation.MIN_Y);
								tagLocations[i].setMaxx(PDFTagLocation.MAX_X);
								tagLocations[i].setMaxy(PDFTagLocation.MAX_Y);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed so parsing continues.
			logger.errorWithTrace("Error en renderText", e);
		}
	}

	@Override
	public void endTextBlock() {
	}

	@Override
	public void renderImage(ImageRenderInfo renderInfo) {
	}

	public String getResultantText() {
		return resultText.toString();
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public List<PDFTagLocation> getPdfTagLocation() {
		return foundLocations;
	}
}
