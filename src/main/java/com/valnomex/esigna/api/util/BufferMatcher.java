package com.valnomex.esigna.api.util;

import java.io.ByteArrayOutputStream;

/** 
 * Utility class that does fast searches for the content of a file stored in the database.
 */
public class BufferMatcher {

    private static final EsignaLogger log = EsignaLogger.getLogger2(BufferMatcher.class.getName());

    private byte data[] = null;              // this is the buffer to use
    private int limit = 64 * 1024;           // the search stops once the read position goes beyond the first 64K

    /**
     * This is shared by all instances. An empty value means the platform default charset for both
     * getBytes and decoding. The methods set it to "" only when it is already "", so a value set
     * elsewhere is kept.
     */
    public static String encoding = "";

    // the default encoding is represented by an empty name
    public static String getEncoding() {
        return "";
    }

    public BufferMatcher() {
    }

    public BufferMatcher(byte[] _data) {
        data = _data;
    }

    /**
     * Drops the buffer reference when the object is finalized.
     */
    @Override
    public void finalize() {
        data = null;
    }

    public final boolean startsWithText(String searchInSet) {
        return startsWithText(searchInSet, false);
    }
    
    /**
     * Matches a text at the beginning of the "data" buffer.
     * NOTE: this comparison is strict to uppercase or lowercase and to spaces and tabulation chars.
     * @param searchInSet text to match
     * @param encode not used
     * @return true or false
     */
    public final boolean startsWithText(String searchInSet, boolean encode) {
        boolean found = false;
        String streamData = "";
        // The buffer must be set. With the no-arg constructor data is null, and this line throws
        // before the try block.
        int maxBufSize = data.length;

        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        try {
            if (searchInSet == null) {
                found = false;
            }
            else {
                if (encoding.equals("")) {
                    int chunk = 256 * 1024;                // read a chunk of at most 256K
                    chunk = Math.min(chunk, maxBufSize);
                    bais.write(data, 0, chunk);
                    bais.toByteArray();
                    // no encoding is detected, the default encoding is used
                    encoding = "";
                    bais.reset();
                }
                else {
                    streamData = encoding;
                }
                // Compares the default-charset byte length of the text with the buffer. For
                // example, a 5-byte text against a 3-byte buffer is false.
                if (searchInSet.getBytes().length > data.length) {
                    found = false;
                }
                else {
                    // Copies exactly as many leading bytes as the text encodes to, decodes them,
                    // and compares with equals. The match is therefore exact and case-sensitive.
                    if (streamData.equals(""))
                        bais.write(data, 0, searchInSet.getBytes().length);
                    else
                        bais.write(data, 0, searchInSet.getBytes(streamData).length);
                    try {
                        if (streamData.equals(""))
                            streamData = bais.toString();
                        else
                            streamData = bais.toString(streamData);
                    }
                    catch (Exception uee) {
                        // An unknown charset name falls back to default decoding.
                        streamData = bais.toString();
                    }
                    if (streamData.equals(searchInSet)) {
                        found = true;
                    }
                    else {
                        found = false;
                    }

                }
            }
        }
        catch (Exception e) {
            log.error2("", e);
        }
        return found;
    }

    /**
     * Matches an ordered set of data in the buffer locally.
     * NOTE: this code is not strict to uppercase or lowercase and is strict to spaces and tabulation chars, be careful using this!
     * @param searchInSet - data to match in an ordered way e.g. myDataSet1 matches "my", "daSet", "1"
     * @return true or false
     */
    public final boolean containsAllInOrder(String searchInSet[]) {
        return containsAllInOrder(searchInSet, false);
    }
    
    /**
     * Scans the buffer window by window. Each term is searched in the current window, and after a
     * hit the start moves past it and the next term is used. Null terms give false. An empty array
     * reaches the outer catch at the first-term lookup and then returns true.
     */
    public final boolean containsAllInOrder(String searchInSet[], boolean encode) {
        boolean found = false;
        String streamData = "";

        int searchIdx = 0, stringStart = 0;
        int searchLen = 0;
        int maxBufSize = data.length;

        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        try {
            if (searchInSet == null) {
                found = false;
            }
            else {
                int chunk = 0;

                chunk = 256 * 1024;                // the first read takes a chunk of at most 256K
                chunk = Math.min(chunk, maxBufSize);
                // A buffer under 256K is read whole in the first window.
                bais.write(data, 0, chunk);
                if (encoding.equals("")) {
                    bais.toByteArray();
                    // no encoding is detected, the default encoding is used
                    streamData = "";
                }
                else {
                    streamData = encoding;
                }

                bais.reset();
                try {
                    searchLen = searchInSet[0].getBytes(streamData).length;
                    // A window must hold the first term plus two bytes, but it never goes beyond
                    // the end of the buffer.
                    chunk = Math.max(chunk, searchLen + 2);
                }
                catch (Exception uee) {
                    streamData = "";
                    chunk = Math.max(chunk, searchInSet[0].getBytes().length + 2);
                }
                chunk = Math.min(chunk, maxBufSize);

                while (stringStart < maxBufSize && searchIdx < searchInSet.length) {
                    // The window covers chunk bytes starting at byte offset stringStart. After a
                    // hit, chunk is clipped so the window stays inside the buffer.
                    bais.write(data, stringStart, chunk);
                    String chunkText;
                    try {
                        if (streamData.equals(""))
                            chunkText = bais.toString();
                        else
                            chunkText = bais.toString(streamData);
                    }
                    catch (Exception uee) {
                        // fall back to the default encoding
                        chunkText = bais.toString();
                    }
                    bais.reset();  // only need to estimate the matching within this buffer, so we don't have to save this data!!
                    // Hits are detected ignoring case, and the offset below uses the same
                    // case-insensitive indexOf.
                    if (chunkText.toUpperCase().indexOf(searchInSet[searchIdx].toUpperCase()) >= 0) {
                        // count how many bytes before the start is varying
                        try {
                            // Re-encoding the prefix turns the character offset of the hit into a
                            // byte offset. For example, "aé" before the hit adds 3 bytes in UTF-8.
                            if (streamData.equals(""))
                                stringStart += chunkText.substring(0, chunkText.toUpperCase().indexOf(searchInSet[searchIdx].toUpperCase())).getBytes().length;
                            else
                                stringStart += chunkText.substring(0, chunkText.toUpperCase().indexOf(searchInSet[searchIdx].toUpperCase())).getBytes(streamData).length;
                        }
                        catch (Exception uee) {
                            log.debug(uee.getMessage()); // the string matching can not be done?
                        }
                        // adds the bytes consumed by the matched string
                        if (streamData.equals(""))
                            stringStart += searchInSet[searchIdx].getBytes().length;
                        else
                            stringStart += searchInSet[searchIdx].getBytes(streamData).length;
                        // sets the new chunk size to be over the minimum expected
                        try {
                            if (streamData.equals(""))
                                searchLen = searchInSet[searchIdx++].getBytes().length;
                            else
                                searchLen = searchInSet[searchIdx++].getBytes(streamData).length;
                            chunk = Math.max(256 * 1024, searchLen + 2); // set the new chunk to match the matched string in following reads
                            chunk = Math.min(chunk, maxBufSize - stringStart); // limit to never read beyond the boundaries of the buffer
                        }
                        catch (Exception uee) {
                            log.debug(uee.getMessage());
                        }
                    }
                    else {
                        // read the next chunk, overlapping the size of the last matched string
                        if (chunk > searchLen)
                            stringStart += chunk - searchLen;
                        else
                            stringStart += chunk;
                    }

                    // The 64K limit applies to the window start, not the end. The first window can
                    // still match up to 256K in.
                    if (stringStart > limit) // beyond the limit, the search is stopped
                        stringStart = maxBufSize;
                }
                bais.close();
            }
        }
        catch (Exception e) {
            log.debug2(e.getMessage(), e);
        }
        finally {
            try {
                bais.close();
            }
            catch (Exception e) {
            }
        }
        // Returns true only when every term was matched in order.
        if (searchInSet == null || searchIdx < searchInSet.length)
            found = false;
        else
            found = true;
        return found;
    }

    /**
     * Matches an ordered set of data in the given buffer.
     * NOTE: this code is not strict to uppercase or lowercase and is strict to spaces and tabulation chars, be careful using this!
     * @param fileData - the buffer where to search
     * @param searchInSet - data to match in an ordered way e.g. myDataSet1 matches "my", "daSet", "1"
     * @return true or false
     */
    public final boolean containsAllInOrder(byte fileData[], String searchInSet[]) {
        return containsAllInOrder(fileData, searchInSet, false);
    }
    
    /**
     * Same search over dataAll instead of the instance buffer, using 32K windows.
     */
    public final boolean containsAllInOrder(byte dataAll[], String searchInSet[], boolean encode) {
        boolean found = false;
        String streamData = "";

        int searchIdx = 0, stringStart = 0;
        int searchLen = 0;
        int maxBufSize = dataAll.length;

        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        try {
            if (searchInSet == null) {
                found = false;
            }
            else {
                int chunk = 32 * 1024;

                chunk = Math.min(chunk, maxBufSize);
                bais.write(dataAll, 0, chunk);

                if (encoding.equals("")) {
                    bais.toByteArray();
                    // no encoding is detected, the default encoding is used
                    encoding = "";
                }
                // Uses the shared static encoding. If getBytes rejects that name, the catch below
                // switches this call to the default charset.
                streamData = encoding;

                bais.reset();
                try {
                    if (streamData.equals(""))
                        searchLen = searchInSet[0].getBytes().length;
                    else
                        searchLen = searchInSet[0].getBytes(streamData).length;
                    chunk = Math.max(chunk, searchLen + 2);
                }
                catch (Exception uee) {
                    streamData = "";
                    chunk = Math.max(chunk, searchInSet[0].getBytes().length + 2);
                }

                while (stringStart < maxBufSize && searchIdx < searchInSet.length) {
                    chunk = Math.min(chunk, maxBufSize - stringStart);
                    bais.write(dataAll, stringStart, chunk);
                    String chunkText;
                    try {
                        // With no charset name, new String uses the platform default charset.
                        if (streamData.equals("")) chunkText = new String(bais.toByteArray());
                        else chunkText = new String(bais.toByteArray(), streamData);
                    }
                    catch (Exception uee) {
                        // fall back to the default encoding
                        chunkText = bais.toString();
                    }
                    bais.reset();
                    if (chunkText.toUpperCase().indexOf(searchInSet[searchIdx].toUpperCase()) >= 0) {
                        // count how many bytes before the start is varying
                        try {
                            if (streamData.equals("")) stringStart += chunkText.substring(0, chunkText.toUpperCase().indexOf(searchInSet[searchIdx].toUpperCase())).getBytes().length;
                            else stringStart += chunkText.substring(0, chunkText.toUpperCase().indexOf(searchInSet[searchIdx].toUpperCase())).getBytes(streamData).length;
                        }
                        catch (Exception uee) {
                            log.debug(uee.getMessage());
                        }
                        // adds the bytes consumed by the matched string
                        if (streamData.equals("")) stringStart += searchInSet[searchIdx].getBytes().length;
                        else stringStart += searchInSet[searchIdx].getBytes(streamData).length;
                        try {
                            if (streamData.equals("")) searchLen = searchInSet[searchIdx++].getBytes().length;
                            else searchLen = searchInSet[searchIdx++].getBytes(streamData).length;
                            chunk = Math.max(32 * 1024, searchLen + 2);                           // set the new chunk to match the matched string in following reads
                            chunk = Math.min(chunk, maxBufSize - stringStart);          // limit to never read beyond the boundaries of the buffer!!!
                        }
                        catch (Exception uee) {
                            log.debug(uee.getMessage());
                        }
                    }
                    else {
                        // read the next chunk, overlapping the size of the last matched string
                        if (chunk > searchLen) stringStart += chunk - searchLen;
                        else stringStart += chunk;
                    }
                    // With 32K windows and a 5-byte overlap, misses move the start to 32763, then
                    // 65526, then past 65536. About three windows are scanned in all.
                    if (stringStart > limit) stringStart = maxBufSize;
                }
                bais.close();
            }
        }
        catch (Exception e) {
            // Only the message is logged here, without the stack trace.
            log.debug(e.getMessage());
        }
        finally {
            try {
                bais.close();
            }
            catch (Exception e) {
            }
        }
        if (searchInSet == null || searchIdx < searchInSet.length)
            found = false;
        else
            found = true;
        return found;
    }
}
