/*
 * Wraps a byte buffer and checks whether it begins with a pattern, or whether a list of patterns
 * appears in it in order. Each check has two forms: one works on the wrapped data and one on a
 * byte array that is passed in. Bytes are decoded to text before they are compared. The decoding
 * uses the shared userCharset, or the platform default when that is empty, or ISO-8859-1 for hex
 * patterns. The ordered search reads overlapping windows, ignores case, and stops once its read
 * position passes startOffset.
 */
package com.valnomex.esigna.api.util;

import java.io.ByteArrayOutputStream;


public class ByteArray {
	private static final LogToolbox log = LogToolbox.createLogInstance(ByteArray.class.getName());

	/**
	 * Set by the constructors without copying, so later changes the caller makes show through. The
	 * no-argument constructor leaves it null, and then the instance methods throw
	 * NullPointerException before entering their try blocks.
	 */
	private byte[] data;

	/**
	 * Byte position limit for containsInOrder: once the read position passes it, the scan ends.
	 */
	private int startOffset = 65536;

	/**
	 * Static, so a charset given to one constructor applies to every instance and every later
	 * call. Empty means the platform default encoding.
	 */
	public static String userCharset = "";

	public ByteArray() {
	}

	public ByteArray(final byte[] data) {
		this.data = data;
	}

	public ByteArray(final byte[] data, String charset) {
		userCharset = charset;
		this.data = data;
	}

	@Override
	public void finalize() {
		data = null;
	}

	public void setStartOffset(final int startOffset) {
		this.startOffset = startOffset;
	}

	public boolean starts(final byte[] d, String sem) {
		return starts(d, sem, false);
	}

	/**
	 * Copies as many leading bytes of d as sem takes when encoded, decodes them with the same
	 * charset and compares them exactly, case included. Example: sem "ABC" in a one-byte charset
	 * compares d[0..2]. A null sem returns false. When sem is longer than d, the write throws, and
	 * the outer catch logs it and returns false.
	 */
	public boolean starts(final byte[] d, String sem, final boolean hex) {

		final int BUF = 32768;
		boolean rtn = false;
		String charset = "";
		int l = d.length;
		final ByteArrayOutputStream aux = new ByteArrayOutputStream();

		if (sem == null)
			rtn = false;
		else {
			try {
				if (userCharset.equals("")) {
					final int buffer = Math.min(BUF, l);
					aux.write(d, 0, buffer);
					userCharset = getCharset(aux.toByteArray());
					aux.reset();
				}
				charset = userCharset;
				try {
					// Hex patterns are read as ISO-8859-1 so that each byte maps to one char and
					// the comparison is byte for byte.
					if (hex) {
						sem = new String(Conversions.hex2byte(sem), "ISO-8859-1");
						charset = "ISO-8859-1";
					}
				} catch (final Exception e) {
					charset = "";
					if (hex)
						sem = new String(Conversions.hex2byte(sem));
				}
				if (charset.equals(""))
					aux.write(d, 0, sem.getBytes().length);
				else
					aux.write(d, 0, sem.getBytes(charset).length);

				String saux;
				try {
					if (charset.equals(""))
						saux = new String(aux.toByteArray());
					else
						saux = new String(aux.toByteArray(), charset);
				} catch (final Exception e) {
					saux = aux.toString();
				}

				if (saux.equals(sem))
					rtn = true;
				else
					rtn = false;
			} catch (final Exception e) {
				log.errorWithTrace("", e);
			}
		}

		return (rtn);
	}

	public boolean starts(final String sem) {
		return starts(sem, false);
	}

	/**
	 * Same check on the wrapped data, with a length test up front. When userCharset is empty on
	 * entry, the detected value is stored, but this call itself keeps the default charset.
	 */
	public boolean starts(String sem, final boolean hex) {
		final int BUF = 262144;
		boolean rtn = false;
		String charset = "";
		final int l = data.length;
		final ByteArrayOutputStream aux = new ByteArrayOutputStream();

		if (sem == null)
			rtn = false;
		else {
			try {
				if (userCharset.equals("")) {
					final int buffer = Math.min(BUF, l);
					aux.write(data, 0, buffer);
					userCharset = getCharset(aux.toByteArray());
					aux.reset();
				} else
					charset = userCharset;
				try {
					if (hex) {
						sem = new String(Conversions.hex2byte(sem), "ISO-8859-1");
						charset = "ISO-8859-1";
					}
				} catch (final Exception e) {
					charset = "";
					if (hex)
						sem = new String(Conversions.hex2byte(sem));
				}
				if (sem.getBytes().length > data.length)
					rtn = false;
				else {
					if (charset.equals(""))
						aux.write(data, 0, sem.getBytes().length);
					else
						aux.write(data, 0, sem.getBytes(charset).length);
					String saux;
					try {
						if (charset.equals(""))
							saux = aux.toString();
						else
							saux = aux.toString(charset);
					} catch (final Exception e) {
						saux = aux.toString();
					}

					if (saux.equals(sem))
						rtn = true;
					else
						rtn = false;
				}
			} catch (final Exception e) {
				log.errorWithTrace("", e);
			}
		}

		return (rtn);
	}

	public boolean containsInOrder(final String[] sem) {
		return containsInOrder(sem, false);
	}

	/**
	 * Matches each string of sem in array order, ignoring case, with each match starting after the
	 * end of the previous one. In hex mode the caller's array is overwritten with the decoded
	 * strings. The detected charset is not stored in userCharset.
	 */
	public boolean containsInOrder(final String[] sem, final boolean hex) {

		final int BUF = 262144;
		String charset = "";
		int leidos = 0;
		int actual = 0;
		int buffer, lsemactual = 0;
		final int l = data.length;
		boolean rtn = false;
		final ByteArrayOutputStream aux = new ByteArrayOutputStream();

		if (sem == null)
			rtn = false;
		else {
			try {
				buffer = Math.min(BUF, l);
				aux.write(data, leidos, buffer);
				if (userCharset.equals(""))
					charset = getCharset(aux.toByteArray());
				else
					charset = userCharset;
				aux.reset();

				try {
					if (hex)
						for (int i = 0; i < sem.length; i++)
							sem[i] = new String(Conversions.hex2byte(sem[i]), "ISO-8859-1");
					lsemactual = sem[actual].getBytes(charset).length;
					// The first window is at least two bytes longer than the first pattern, as far as the data reaches.
					buffer = Math.max(buffer, lsemactual + 2);
				} catch (final Exception e) {
					charset = "";
					if (hex)
						for (int i = 0; i < sem.length; i++)
							if (charset.equals(""))
								sem[i] = new String(Conversions.hex2byte(sem[i]));
							else
								sem[i] = new String(Conversions.hex2byte(sem[i]), charset);
					buffer = Math.max(buffer, sem[actual].getBytes().length + 2);
				}

				// leidos is the byte offset where the next window starts, and actual is the index
				// of the pattern being sought.
				while (leidos < l && actual < sem.length) {
					aux.write(data, leidos, Math.min(buffer, l - leidos));
					String saux;
					try {
						if (charset.equals(""))
							saux = aux.toString();
						else
							saux = aux.toString(charset);
					} catch (final Exception e) {
						saux = aux.toString();
					}
					aux.reset();
					// On a hit, the text before the match is re-encoded to turn its char offset
					// back into bytes, so leidos stays a byte index into data. The pattern's own
					// byte length is then added to step past it.
					if (saux.toUpperCase().indexOf(sem[actual].toUpperCase()) >= 0) {
						try {
							if (charset.equals(""))
								leidos += saux.substring(0, saux.toUpperCase().indexOf(sem[actual].toUpperCase())).getBytes().length;
							else
								leidos += saux.substring(0, saux.toUpperCase().indexOf(sem[actual].toUpperCase())).getBytes(charset).length;
						} catch (final Exception e) {
							log.debug(e.getMessage());
						}
						try {
							leidos += lsemactual;
						} catch (final Exception e) {
							log.debug(e.getMessage());
						}
						try {
							if (charset.equals(""))
								lsemactual = ++actual < sem.length ? sem[actual].getBytes().length : 0;
							else
								lsemactual = ++actual < sem.length ? sem[actual].getBytes(charset).length : 0;
							buffer = Math.max(BUF, lsemactual + 2);
							buffer = Math.min(buffer, l - leidos);
						} catch (final Exception e) {
							log.debug(e.getMessage());
						}
					} else {
						// On a miss, the next window overlaps the last lsemactual bytes, so a
						// pattern cut by the window edge is still found.
						if (buffer > lsemactual)
							leidos += buffer - lsemactual;
						else
							leidos += buffer;
					}
					// Example with startOffset 65536: a miss for a 10-byte pattern in a
					// 262144-byte window moves leidos to 262134. That is past the limit, so the
					// scan ends after one window.
					if (leidos > startOffset)
						leidos = l;
				}
				aux.close();

			} catch (final Exception e) {
				log.debugWithTrace(e.getMessage(), e);
			} finally {
				if (aux != null)
					try {
						aux.close();
					} catch (final Exception e2) {
					}
			}

			// An empty array throws at sem[0], the exception is logged, and since 0 is not less
			// than 0 the result is true.
			if (actual < sem.length)
				rtn = false;
			else
				rtn = true;
		}

		return rtn;
	}

	public boolean containsInOrder(final byte[] d, final String[] sem) {
		return containsInOrder(d, sem, false);
	}

	/**
	 * Same search on d, with 32 KiB windows, and the detected charset is kept in userCharset.
	 * Example on 200000 bytes with no hit for a 10-byte pattern: leidos goes 0, 32758, 65516,
	 * 98274, so three windows are read before the limit ends the scan.
	 */
	public boolean containsInOrder(final byte[] d, final String[] sem, final boolean hex) {
		final int BUF = 32768;
		String charset = "";
		int leidos = 0;
		int actual = 0;
		int buffer, lsemactual = 0;
		final int l = d.length;
		boolean rtn = false;
		final ByteArrayOutputStream aux = new ByteArrayOutputStream();

		if (sem == null)
			rtn = false;
		else {
			try {
				buffer = Math.min(BUF, l);
				aux.write(d, leidos, buffer);
				if (userCharset.equals(""))
					userCharset = getCharset(aux.toByteArray());
				charset = userCharset;
				aux.reset();

				try {
					if (hex)
						for (int i = 0; i < sem.length; i++)
							sem[i] = new String(Conversions.hex2byte(sem[i]), "ISO-8859-1");
					if (charset.equals(""))
						lsemactual = sem[actual].getBytes().length;
					else
						lsemactual = sem[actual].getBytes(charset).length;
					buffer = Math.max(buffer, lsemactual + 2);
				} catch (final Exception e) {
					charset = "";
					if (hex)
						for (int i = 0; i < sem.length; i++)
							sem[i] = new String(Conversions.hex2byte(sem[i]));
					buffer = Math.max(buffer, sem[actual].getBytes().length + 2);
				}

				while (leidos < l && actual < sem.length) {
					aux.write(d, leidos, Math.min(buffer, l - leidos));
					String saux;
					try {
						if (charset.equals(""))
							saux = new String(aux.toByteArray());
						else
							saux = new String(aux.toByteArray(), charset);
					} catch (final Exception e) {
						saux = aux.toString();
					}
					aux.reset();
					if (saux.toUpperCase().indexOf(sem[actual].toUpperCase()) >= 0) {
						try {
							if (charset.equals(""))
								leidos += saux.substring(0, saux.toUpperCase().indexOf(sem[actual].toUpperCase())).getBytes().length;
							else
								leidos += saux.substring(0, saux.toUpperCase().indexOf(sem[actual].toUpperCase())).getBytes(charset).length;
						} catch (final Exception e) {
							log.debug(e.getMessage());
						}
						try {
							leidos += lsemactual;
						} catch (final Exception e) {
							log.debug(e.getMessage());
						}
						try {
							if (charset.equals(""))
								lsemactual = ++actual < sem.length ? sem[actual].getBytes().length : 0;
							else
								lsemactual = ++actual < sem.length ? sem[actual].getBytes(charset).length : 0;
							buffer = Math.max(BUF, lsemactual + 2);
							buffer = Math.min(buffer, l - leidos);
						} catch (final Exception e) {
							log.debug(e.getMessage());
						}
					} else {
						if (buffer > lsemactual)
							leidos += buffer - lsemactual;
						else
							leidos += buffer;
					}
					if (leidos > startOffset)
						leidos = l;
				}
				aux.close();
			} catch (final Exception e) {
				log.debug(e.getMessage());
			} finally {
				String saux = null;
				if (aux != null)
					try {
						aux.close();
					} catch (final Exception e2) {
					}
			}

			if (actual < sem.length)
				rtn = false;
			else
				rtn = true;
		}

		return rtn;
	}

	/**
	 * Returns an empty string, which the methods above treat as the platform default encoding.
	 */
	public static String getCharset(final byte[] byteData) {
		return "";
	}

	public static String getCharset(final String path) {
		return "";
	}
}
