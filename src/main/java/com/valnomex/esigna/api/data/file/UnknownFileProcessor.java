/*
 * Fallback processor that holds bytes no format check accepted: it reports an empty extension and
 * MIME type and type -1, and both isType checks always return false, so it never matches a
 * detection probe.
 */
package com.valnomex.esigna.api.data.file;

import java.io.FileNotFoundException;

public class UnknownFileProcessor extends FileProcessorBase {
    public UnknownFileProcessor(byte[] d) {
        super.d = d;
    }


    @Override
    public String getTypeExtension() {
        return "";
    }

    @Override
    public String getMimeType() {
        return "";
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public boolean isType() throws FileNotFoundException {
        return false;
    }


    @Override
    public boolean isType(byte[] data) {
        return false;
    }
}
