/*
 * Presents selected byte ranges of a random-access file, byte array or input stream as one
 * continuous InputStream, leaving out the bytes between ranges. The range array holds (offset,
 * length) pairs. Each read serves bytes only from the pair that holds the current position, moving
 * forward over gaps. The copy constructor lets several streams share one source while each keeps
 * its own position.
 */
package com.valnomex.esigna.util;

import com.valnomex.esigna.api.util.LogToolbox;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class PDFRangeStream extends InputStream
{
	private byte[] singleByte = new byte[1];
	protected RandomAccessFile raf;
	protected InputStream in;
	protected byte[] byteArray;
	// pairs of (offset, length) describing the byte ranges to expose
	protected int[] range;
	/**
	 * Absolute offset into the source, not into the exposed data; it starts at 0 and only moves
	 * forward.
	 */
	private int position = 0;
	protected static LogToolbox log =
		LogToolbox.createLogInstance(PDFRangeStream.class.getName());

	public PDFRangeStream(RandomAccessFile raf, int[] range)
	{
		super();
		this.raf = raf;
		this.range = range;
	}

	public PDFRangeStream(String fileName, int[] range)
		throws FileNotFoundException
	{
		super();
		this.raf = new RandomAccessFile(fileName, "r");
		this.range = range;
	}

	public PDFRangeStream(byte[] byteArray, int[] range)
	{
		super();
		this.byteArray = byteArray;
		this.range = range;
	}

	public PDFRangeStream(InputStream in, int[] range)
	{
		super();
		this.in = in;
		this.range = range;
	}

	/**
	 * Shares the source and range array with other but restarts at position 0; closing either
	 * stream closes the shared file or input stream.
	 */
	public PDFRangeStream(PDFRangeStream other)
	{
		super();
		this.raf = other.raf;
		this.byteArray = other.byteArray;
		this.in = other.in;
		this.range = other.range;
	}

	@Override
	public int read() throws IOException
	{
		// Goes through the array read, so a result other than one byte means end of data, and the
		// byte is masked to 0..255.
		int l = read(singleByte);
		if (l != 1)
			return -1;
		return singleByte[0] & 0xFF;
	}

	@Override
	public int read(byte b[], int off, int len) throws IOException
	{
		if (b == null)
			throw new NullPointerException();
		if ((off < 0) || (off > b.length) || (len < 0)
			|| ((off + len) > b.length) || ((off + len) < 0))
			throw new IndexOutOfBoundsException();
		if (len == 0)
			return 0;
		int l = 0;
		// With ranges {0,100,200,50} the data ends at 200+50 = 250, so any position from 250 on
		// returns -1.
		if (position >= range[range.length - 2] + range[range.length - 1])
		{
			return -1;
		}
		for (int i = 0; i < range.length; i += 2)
		{
			int start = range[i];
			int end = start + range[i + 1];
			// Jumps a position that falls in a gap, such as 100 in the example, forward to the
			// next range start, 200.
			if (position < start)
				position = start;
			if (position >= start && position < end)
			{
				// One call never crosses a range end, so a request for 150 bytes at position 50
				// gets only 50.
				l = Math.min(len, end - position);
				if (byteArray != null)
				{
					System.arraycopy(byteArray, position, b, off, l);
				}
				else if (raf != null)
				{
					raf.seek(position);
					raf.readFully(b, off, l);
				}
				else if (in != null)
				{
					// entering the second range: skip the gap in the sequential stream
					if (position == range[2])
					{
						// With ranges {0,100,200,50} this skips 200-100 = 100 bytes; when skip
						// makes no progress, a single read tells a stalled stream from end of
						// input.
						long toSkip = position - range[1];
						while (toSkip > 0)
						{
							long s = in.skip(toSkip);
							if (s <= 0)
							{
								if (in.read() < 0)
									break;
								s = 1;
							}
							toSkip -= s;
						}
					}
					int n = 0;
					while (n < l)
					{
						int r = in.read(b, off + n, l - n);
						if (r < 0)
							break;
						n += r;
					}
					// A short read is accepted, and only a read of nothing is reported as end of
					// stream.
					if (n == 0)
						return -1;
					l = n;
				}
				position += l;
				break;
			}
		}
		return l;
	}

	@Override
	public void close() throws IOException
	{
		super.close();
		if (raf != null)
			raf.close();
		else if (in != null)
			in.close();
	}

}
