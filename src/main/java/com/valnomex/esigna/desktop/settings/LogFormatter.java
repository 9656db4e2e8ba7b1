package com.valnomex.esigna.desktop.settings;

import com.valnomex.esigna.api.util.DateUtils;

import java.io.File;
import java.util.Date;

/**
 * Final class containing useful methods for logging.
 */
public final class LogFormatter {

	private static String separator = "/";

	/**
	 * Busy-waits until the system clock has moved past the next millisecond.
	 * The argument is not used.
	 * 
	 * @param millis The milliseconds
	 */
	public static void pause(long millis) {
		// Returns only once the clock is at least 2 ms past the start, when maxDifTime drops to -1
		// and 0 < -1 fails.
		long passedMillis = 0L;
		long initMillis = System.currentTimeMillis();
		long maxDifTime = 3000;

		while (passedMillis < maxDifTime) {
			long etime = System.currentTimeMillis();
			if ((initMillis + 1) < etime) {
				maxDifTime = -1;
			}
		}
	}

	/**
	 * Formats a string to log.
	 * 
	 * @param line The string
	 * @return The string formated
	 */
	public static String formatLogLine(final String line) {
		// Each call waits for the clock to advance before taking the timestamp.
		pause(1);
		Date d = new Date();
		String date = DateUtils.formatDate(d, DateUtils.dateTimeFormat);
		// Assumes at least 11 characters: the first 10 are the date, the time starts at index 11,
		// and index 10 is dropped.
		String datePart = date.substring(0, 10);
		String timePart = date.substring(11);

		String filePart = "";

		String datePart2 = "<div class=logdate>" + datePart + "<br>" + timePart + "</div>";
		String filePart2 = "<div class=filename>" + filePart + "</div>";
		String linePart2 = "<div class=message>" + line + "</div>";

		return (datePart2 + filePart2 + linePart2);
	}

	/**
	 * Formats a string to log using the file.
	 * 
	 * @param file The path of the file the line refers to
	 * @param line The string to log
	 * @return The string formated
	 */
	public static String formatLogLineWithFile(final String file, final String line) {
		pause(1);
		Date d = new Date();
		String fileTmp;
		String date = DateUtils.formatDate(d, DateUtils.dateTimeFormat);
		String datePart = date.substring(0, 10);
		String timePart = date.substring(11);

		String filePart = file;
		// On Windows the split pattern becomes a regex for one backslash. The field is static, so
		// this persists for later calls.
		if (!File.separator.equals(separator)) {
			separator = "\\\\";
		}

		fileTmp = normalizePath(filePart);
		fileTmp = toRelativePath(fileTmp);

		String datePart2 = "<div class=logdate>" + datePart + "<br>" + timePart + "</div>";
		String filePart2 = "<div class=filename>" + fileTmp + "</div>";
		String linePart2 = "<div class=message>" + line + "</div>";

		return (datePart2 + filePart2 + linePart2);
	}

	/**
	 * Strips the base path of the filename.
	 * 
	 * @param filename The filename
	 * @return The path without the base path
	 */
	private static String toRelativePath(final String filename) {
		String relative = filename;
		try {
			// The invoice base path is tried first. An unchanged length means no match, so the
			// nominasnuevas path is tried next.
			String stripped = stripBasePath(filename, ConfigKeys.getInvoicesNuevas());
			if (stripped.length() == relative.length()) {
				stripped = stripBasePath(filename, ConfigKeys.getNominasNuevas());
			}
			relative = stripped;
			if (stripped.startsWith(File.separator)) {
				relative = relative.substring(1);
			}
		} catch (Exception e) {
			relative = filename;
		}
		return relative;
	}

	/**
	 * Strips the base path of the filename.
	 * 
	 * @param path The path
	 * @param basePath The basepath
	 * @return The path without the base path
	 */
	private static String stripBasePath(final String path, final String basePath) {
		int idx;
		String segmentDir;
		// The first non-empty base segment found as a whole directory name wins, and the leading
		// separator is kept. With base /data/in and path /x/in/a.pdf, data is absent and in
		// matches, giving /a.pdf.
		String[] baseSegments = normalizePath(basePath).split(separator);
		for (int i = 0; i < baseSegments.length; i++) {
			if (!baseSegments[i].equals("")) {
				segmentDir = File.separator + baseSegments[i] + File.separator;
				if ((idx = path.indexOf(File.separator + baseSegments[i] + File.separator)) >= 0) {
					return path.substring(idx + segmentDir.length() - 1);
				}
			}
		}
		return path;
	}

	/**
	 * Changes path separators.
	 * 
	 * @param path The path to normalize
	 * @return The path with the separators changed
	 */
	private static String normalizePath(final String path) {
		String normalized;
		// Converts to the platform separator and adds a leading one, except on Windows when a
		// drive colon sits at index 1.
		if (File.separator.equals("/")) {
			normalized = path.replaceAll("\\\\", File.separator);
			if (!path.startsWith(File.separator)) {
				normalized = File.separator + normalized;
			}
		} else {
			normalized = path.replaceAll("/", separator);
			if (!normalized.startsWith(File.separator)) {
				if (path.indexOf(":") != 1) {
					normalized = File.separator + normalized;
				}
			}
		}
		return normalized;
	}

}
