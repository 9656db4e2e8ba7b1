/*
 * Reads only selected byte ranges of a file or stream as if they were one continuous stream.
 * segments holds pairs of start offset and length, which are read in order while the gaps between
 * them are skipped. Bytes come from a RandomAccessFile by seeking, from a byte array, or one after
 * another from a wrapped stream.
 */
package com.valnomex.esigna.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Lectura parcial de archivo.
 */
public class RangeInputStream extends java.io.InputStream {

  static {
    EsignaLogger.getLogger2(RangeInputStream.class.getName());
  }

  private RandomAccessFile file;

  private InputStream source;

  private byte[] data;

  private int position = 0;
  /**
   * Pairs of start and length, in ascending order. The end check uses only the last pair.
   */
  private int[] segments;

  private byte[] singleByte = new byte[1];

  public RangeInputStream(String fileName, int[] segments) throws FileNotFoundException {
    file = new RandomAccessFile(fileName, "r");
    this.segments = segments;
  }

  public RangeInputStream(InputStream inputStream, int[] segments) {
    source = inputStream;

    this.segments = segments;
  }

  /**
   * Shares the file, stream and segments with the original but not its position. Closing either
   * one closes the shared file or stream.
   */
  public RangeInputStream(RangeInputStream rangeStream) {
    file = rangeStream.file;
    data = rangeStream.data;
    source = rangeStream.source;
    segments = rangeStream.segments;
  }

  @Override
  public int read() throws IOException {
    int c = read(singleByte);
    return (c != 1 ? -1 : singleByte[0] & 0xff);
  }

  @Override
  public int read(byte[] b, int off, int l) throws IOException {
    if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || off > b.length || l < 0 || (off + l) > b.length
        || (off + l) < 0) {
      throw new IndexOutOfBoundsException();
    }
    if (l <= 0) {
      return 0;
    }
    // The data ends at the last pair's start plus its length: for {0,10,20,5} that is 25.
    if (position >= segments[(segments.length - 2)] + segments[(segments.length - 1)]) {
      return -1;
    }

    for (int i = 0; i < segments.length; i += 2) {
      int start = segments[i];
      int end = start + segments[(i + 1)];

      // A position inside a gap jumps to the next segment's start: after 10 bytes of {0,10,20,5},
      // position 10 becomes 20.
      if (position < start) {
        position = start;
      }

      if (position >= start && position < end) {
        // Each call returns bytes from at most one segment, so callers must loop to read across
        // segments.
        int reading = Math.min(l, end - position);

        if (data != null) {
          System.arraycopy(data, position, b, off, reading);
        } else if (file != null) {
          file.seek(position);
          file.readFully(b, off, reading);
        } else if (source != null) {
          // A plain stream cannot seek, so on entering the second segment it skips position minus
          // segments[1] bytes: 20 - 10 = 10 for {0,10,20,5}.
          if (segments.length > 2 && position == segments[2]) {
            source.skip(position - segments[1]);
          }

          reading = source.read(b, off, reading);
          if (reading < 0) {
            return -1;
          }
        }

        position += reading;

        return reading;
      }
    }

    return 0;
  }

  @Override
  public void close() throws IOException {
    super.close();

    if (file != null) {
      file.close();
    } else if (source != null) {
      source.close();
    }
  }
}
