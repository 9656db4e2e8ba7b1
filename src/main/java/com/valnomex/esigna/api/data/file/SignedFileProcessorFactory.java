/*
 * Picks a processor for signed content by trying S/MIME, PKCS7, F64, XML-DSig and then PDF, in
 * that order, and keeping the first whose isType accepts the bytes; if none does, the bytes are
 * wrapped in an UnknownFileProcessor. The charset detected from the content is put in the shared
 * static ByteArray.userCharset while the checks run, and it is reset afterwards.
 */
package com.valnomex.esigna.api.data.file;

import com.valnomex.esigna.api.data.file.formats.F64FileProcessor;
import com.valnomex.esigna.api.data.file.formats.PKCS7FileProcessor;
import com.valnomex.esigna.api.data.file.formats.PdfFileProcessor;
import com.valnomex.esigna.api.data.file.formats.SMIMEFileProcessor;
import com.valnomex.esigna.api.data.file.formats.SignedPdfFileProcessor;
import com.valnomex.esigna.api.data.file.formats.XMLDSigFileProcessor;
import com.valnomex.esigna.api.util.ByteArray;

import java.io.FileNotFoundException;

public class SignedFileProcessorFactory {

    /**
     * Synchronized because each call writes and then resets the same static charset field, so
     * concurrent calls would otherwise run their checks with each other's charset.
     */
    public static synchronized FileProcessor getFileProcessor(byte[] d) throws FileNotFoundException {

        FileProcessor fileHelp = null;
        FileProcessor signedPdfHelp = null;

        try {

            ByteArray.userCharset = ByteArray.getCharset(d);
            fileHelp = new SMIMEFileProcessor();
            fileHelp.initializeData();

            if (!fileHelp.isType(d)) {
                fileHelp = new PKCS7FileProcessor();
                fileHelp.initializeData();
                
                if (!fileHelp.isType(d)) {
                    fileHelp = new F64FileProcessor();

                    if (!fileHelp.isType(d)) {
                        fileHelp = new XMLDSigFileProcessor();

                        if (!fileHelp.isType(d)) {
                            fileHelp = new PdfFileProcessor();

                            // A PDF that fails the signed-PDF check is still returned as a plain
                            // PdfFileProcessor; only data that is not a PDF falls through to
                            // UnknownFileProcessor.
                            if (fileHelp.isType(d)) {
                                signedPdfHelp = new SignedPdfFileProcessor();

                                if (signedPdfHelp.isType(d)) {
                                    fileHelp = signedPdfHelp;
                                }
                            } else {
                                fileHelp = new UnknownFileProcessor(d);
                            }
                        }
                    }
                }
            }
        } finally {
            ByteArray.userCharset = "";
        }
                
        return fileHelp;
    }
}
