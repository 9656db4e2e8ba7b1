package com.valnomex.esigna.util;

import java.io.IOException;
import java.io.InputStream;

public class RewindableInputStream extends InputStream {

	// when true, reads past the buffered bytes go straight to the source
	private boolean directRead = false;
	
	public static final int DEFAULT_XMLDECL_BUFFER_SIZE = 64;

	private InputStream source;

	private byte[] buffer = new byte[DEFAULT_XMLDECL_BUFFER_SIZE];

	private int startOffset;

	private int endPosition;

	private int readPosition;

	private int writePosition;

	private int markPosition;

	/**
	 * Creates a new rewindable stream over the given source.
	 * 
	 * @param source
	 *            the current entity stream
	 */
	public RewindableInputStream(InputStream source) {
		this.source = source;
		startOffset = 0;
		endPosition = -1;
		readPosition = 0;
		writePosition = 0;
		markPosition = 0;
	}

	/**
	 * Sets the start offset of this stream.
	 */
	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	/**
	 * Moves the read position back to the start offset.
	 */
	public void rewind() {
		readPosition = startOffset;
	}

	/*
	 * ---------------------------------------------------------------
	 * java.io.InputStream methods
	 * ---------------------------------------------------------------
	 */

	/**
	 * Reads the next byte.
	 */
	public int read() throws IOException {
		int result = 0;
		if (readPosition < writePosition) {
			result = (buffer[readPosition++] & 0xff);
		} else if (readPosition == endPosition) {
			result = -1;
		} else {
			if (readPosition == buffer.length) {
				byte[] position = new byte[readPosition << 1];
				System.arraycopy(buffer, 0, position, 0, readPosition);
				buffer = position;
			}

			int c = source.read();

			if (c == -1) {
				endPosition = readPosition;
				result = -1;
			} else {
				buffer[writePosition++] = (byte) c;
				readPosition++;
				result = c & 0xff;
			}
		}
		return result;
	}

	/**
	 * Reads a number of bytes into an array.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int result = 0;
		int remaining;
		if ((remaining = writePosition - readPosition) == 0) {
			if (readPosition == endPosition) {
				result = -1;
			} else if (directRead) {
				result = source.read(b, off, len);
			} else {
				int c = read();
				if (c == -1) {
					endPosition = readPosition;
					result = -1;
				} else {
					b[off] = (byte) c;
					result = 1;
				}
			}
		} else if (len < remaining) {
			if (len <= 0) {
				result = 0;
			} else {
				result = len;
				if (b != null) {
					System.arraycopy(buffer, readPosition, b, off, result);
				}
				readPosition += result;
			}
		} else {
			result = remaining;
			if (b != null) {
				System.arraycopy(buffer, readPosition, b, off, result);
			}
			readPosition += result;
		}
		return result;
	}

	/**
	 * Skips a number of bytes, first from the buffer and then from the
	 * wrapped stream.
	 */
	public long skip(long n) throws IOException {
		long skipped = 0;
		if (n > 0) {
			int remaining;
			if ((remaining = writePosition - readPosition) == 0) {
				if (readPosition == endPosition) {
					skipped = 0;
				} else {
					skipped = source.skip(n);
				}
			} else if (n <= remaining) {
				readPosition += n;
				skipped = n;
			} else {
				readPosition += remaining;
				if (readPosition == endPosition) {
					skipped = remaining;
				} else {
					skipped = remaining + source.skip(n - remaining);
				}
			}
		}
		return skipped;
	}

	/**
	 * Returns the buffered byte count, or defers to the wrapped entity stream.
	 */
	public int available() throws IOException {
		int result;
		int remaining;
		if ((remaining = writePosition - readPosition) == 0) {
			if (readPosition == endPosition) {
				result = -1;
			} else {
				result = directRead ? source.available() : 0;
			}
		} else {
			result = remaining;
		}
		return result;

	}

	/**
	 * Marks the current position.
	 */
	public void mark(int readAheadLimit) {
		markPosition = readPosition;
	}

	/**
	 * Rewinds to the position of the last mark.
	 */
	public void reset() {
		readPosition = markPosition;
	}

	/**
	 * Returns <code>true</code>.
	 */
	public boolean markSupported() {
		return true;
	}
	
	public void close() throws IOException {
		if (source != null) {
			source.close();
		}
	}


}
