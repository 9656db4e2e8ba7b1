package com.valnomex.esigna.api.data.file;

import com.valnomex.esigna.api.data.file.formats.F64FileProcessor;
import com.valnomex.esigna.api.data.file.formats.HTMLFileProcessor;
import com.valnomex.esigna.api.data.file.formats.PKCS7FileProcessor;
import com.valnomex.esigna.api.data.file.formats.PdfFileProcessor;
import com.valnomex.esigna.api.data.file.formats.SignedPdfFileProcessor;
import com.valnomex.esigna.api.data.file.formats.WordFileProcessor;
import com.valnomex.esigna.api.data.file.formats.XMLDSigFileProcessor;
import com.valnomex.esigna.api.data.file.formats.XMLFileProcessor;
import com.valnomex.esigna.api.util.ByteArray;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * <p>
 * Factory to get the appropriate file helper (if it exists)
 * for processing functionality
 * </p>
 */
public class FileProcessorFactory {
    /**
     * ubl factura type
     */
    public static final int FILE_UBL_INVOICE = 1;

    /**
     * xml dsig type
     */
    public static final int FILE_XML_DSIG = 2;

    /**
     * html type
     */
    public static final int FILE_HTML = 3;

    /**
     * pdf type
     */
    public static final int FILE_PDF = 4;

    /**
     * word type
     */
    public static final int FILE_WORD = 5;

    /** pkcs7 file type */
    public static final int FILE_PKCS7 = 6;

    /**
     * signed pdf file type
     */
    public static final int FILE_SIGNED_PDF = 7;

    /**
     * signed f64 file type
     */
    public static final int FILE_SIGNED_F64 = 8;

    /**
     * xml file type
     */
    public static final int FILE_XML = 9;

    /**
     * smime file type
     */
    public static final int FILE_SMIME = 10;

    /**
     * factura cci file type
     */
    public static final int CCI_TYPE = 11;

    /**
     * factura ubl file type
     */
    public static final int UBL_TYPE = 12;

    /**
     * factura cci31 file type
     */
    public static final int CCI31_TYPE = 13;

    /**
     * factura cci32 file type
     */
    public static final int CCI32_TYPE = 14;

    private static final LogToolbox log = LogToolbox.createLogInstance(FileProcessorFactory.class.getName());

    /**
     * Get matching x file helper for a file (if any match) or null if there
     * is no matching factura for the given file
     *
     * @param path      file system path of the file to process
     * @return          matching x file helper or null if there is none
     */
    public static FileProcessor getFileProcessor(String path, FileProcessor x)
            throws FileNotFoundException {

        // Returns x itself when it recognises its own content, otherwise null.
        FileProcessor fileHelp = null;

        fileHelp = x;

        // x may be null when reflective construction failed; a null x yields null.
        if(x == null || !x.isType()) {
            fileHelp = null;
        }
        
        return fileHelp;
    }

    /**
     * Get matching x file helper for a file (if any match) or null if there
     * is no matching factura for the given file
     *
     * @param path      file system path of the file to process
     * @return          matching x file helper or null if there is none
     */
    public static FileProcessor getFileProcessor(String path) throws FileNotFoundException {

        FileProcessor x = null;

        try {
            // The class is named by a string and loaded at run time, so this file compiles without
            // it. If it is absent, ClassNotFoundException is logged and x stays null.
            Class fileXClass = Class.forName("com.valnomex.esigna.factura.data.xml.ubl.UBLInvoiceFileProcessor");
            Class[] paramTypes = {String.class};
            Constructor constructor = fileXClass.getConstructor(paramTypes);
            Object[] params = {path};
            x = (FileProcessor) constructor.newInstance(params);
        } catch (InvocationTargetException itex) {
            // Every reflection failure is only logged. x then stays null and is still passed to
            // the check below.
            log.errorWithTrace("", itex);

        } catch (IllegalArgumentException ilex) {
            log.errorWithTrace("", ilex);

        } catch (InstantiationException iex) {
            log.errorWithTrace("", iex);

        } catch (IllegalAccessException ilex) {
            log.errorWithTrace("", ilex);

        } catch (NoSuchMethodException nmex) {
            log.errorWithTrace("", nmex);

        } catch (ClassNotFoundException cex) {
            log.errorWithTrace("", cex);

        }
        
         // Delegates the type check, so a processor that does not recognise the file yields null.
         return getFileProcessor(path,x);
    }

    /**
     * Builds the invoice processor matching xtype (UBL_TYPE, CCI_TYPE, CCI31_TYPE or CCI32_TYPE)
     * from a path and keeps it only if it recognises the file.
     */
    public static FileProcessor getFileProcessor(String path, Integer xtype) throws FileNotFoundException {

        FileProcessor x = null;

        try {
            // xtype is unboxed for each comparison, so a null xtype throws NullPointerException.
            // Any code other than these four leaves x null.
            if(xtype == UBL_TYPE) {
                Class fileXClass = Class.forName("com.valnomex.esigna.factura.data.xml.ubl.UBLInvoiceFileProcessor");
                Class[] paramTypes = {String.class};
                Constructor constructor = fileXClass.getConstructor(paramTypes);
                Object[] params = {path};
                x = (FileProcessor) constructor.newInstance(params);
            } else if(xtype == CCI_TYPE) {
                Class fileXClass = Class.forName("com.valnomex.esigna.factura.data.xml.cci.CCIInvoiceFileProcessor");
                Class[] paramTypes = {String.class};
                Constructor constructor = fileXClass.getConstructor(paramTypes);
                Object[] params = {path};
                x = (FileProcessor) constructor.newInstance(params);
            } else if(xtype == CCI31_TYPE) {
                Class fileXClass = Class.forName("com.valnomex.esigna.factura.data.xml.cci.CCI31InvoiceFileProcessor");
                Class[] paramTypes = {String.class};
                Constructor constructor = fileXClass.getConstructor(paramTypes);
                Object[] params = {path};
                x = (FileProcessor) constructor.newInstance(params);
            } else if(xtype == CCI32_TYPE) {
                Class fileXClass = Class.forName("com.valnomex.esigna.factura.data.xml.cci.CCI32InvoiceFileProcessor");
                Class[] paramTypes = {String.class};
                Constructor constructor = fileXClass.getConstructor(paramTypes);
                Object[] params = {path};
                x = (FileProcessor) constructor.newInstance(params);
            }
        } catch (InvocationTargetException itex) {
            log.errorWithTrace("", itex);

        } catch (IllegalArgumentException ilex) {
            log.errorWithTrace("", ilex);

        } catch (InstantiationException iex) {
            log.errorWithTrace("", iex);

        } catch (IllegalAccessException ilex) {
            log.errorWithTrace("", ilex);

        } catch (NoSuchMethodException nmex) {
            log.errorWithTrace("", nmex);

        } catch (ClassNotFoundException cex) {
            log.errorWithTrace("", cex);

        }

        return getFileProcessor(path,x);
    }
    /**
     * Get matching x file helper for a file (if any match) or null if there
     * is no matching factura for the given file
     *
     * @param is     stream to process
     * @param fileProcessor fileProcessor
     * @return          matching x file helper or null if there is none
     */
    public static FileProcessor getFileProcessor(InputStream is, FileProcessor fileProcessor)
        throws FileNotFoundException {

        // Checks the stream's bytes against the processor. With a null stream it falls back to the
        // processor's own no-argument check.
        final Conversions conversions = new Conversions();
        
        if(is != null) {
            try {
                byte[]d = conversions.getBytesFromInputStream(is);

                // fileProcessor may be null when reflective construction failed; null is kept.
                if(fileProcessor != null && !fileProcessor.isType(d)) {
                    fileProcessor = null;
                }
            } catch (IOException e) {
                // On a read failure the error is logged and null is returned.
                log.errorWithTrace("", e);
                fileProcessor = null;
            }
        } else {
            if(fileProcessor != null && !fileProcessor.isType()) {
                fileProcessor = null;
            }
        }
        return fileProcessor;
    }
    /**
     * Get matching x file helper for a file (if any match) or null if there
     * is no matching factura for the given file
     *
     * @param is     stream to process
     * @return          matching x file helper or null if there is none
     */
    public static FileProcessor getFileProcessor(InputStream is) throws FileNotFoundException {

        // Same as the path overload, but the UBL processor is built through its InputStream
        // constructor.
        FileProcessor x = null;

        try {
            Class fileXClass = Class.forName("com.valnomex.esigna.factura.data.xml.ubl.UBLInvoiceFileProcessor");
            Class[] paramTypes = {InputStream.class};
            Constructor constructor = fileXClass.getConstructor(paramTypes);
            Object[] params = {is};
            x = (FileProcessor) constructor.newInstance(params);
        } catch (InvocationTargetException itex) {
            log.errorWithTrace("", itex);

        } catch (IllegalArgumentException ilex) {
            log.errorWithTrace("", ilex);

        } catch (InstantiationException iex) {
            log.errorWithTrace("", iex);

        } catch (IllegalAccessException ilex) {
            log.errorWithTrace("", ilex);

        } catch (NoSuchMethodException nmex) {
            log.errorWithTrace("", nmex);

        } catch (ClassNotFoundException cex) {
            log.errorWithTrace("", cex);

        }
        
         return getFileProcessor(is,x);
    }

    /**
     * Unlike the path overload, only UBL_TYPE is told apart here. Every other code, including
     * CCI31_TYPE and CCI32_TYPE, builds the CCI processor.
     */
    public static FileProcessor getFileProcessor(InputStream is, Integer xtype) throws FileNotFoundException {

        FileProcessor x = null;

        try {
            // A null xtype throws NullPointerException when unboxed.
            if(xtype == UBL_TYPE) {
                Class fileXClass = Class.forName("com.valnomex.esigna.factura.data.xml.ubl.UBLInvoiceFileProcessor");
                Class[] paramTypes = {InputStream.class};
                Constructor constructor = fileXClass.getConstructor(paramTypes);
                Object[] params = {is};
                x = (FileProcessor) constructor.newInstance(params);
            } else {
                Class fileXClass = Class.forName("com.valnomex.esigna.factura.data.xml.cci.CCIInvoiceFileProcessor");
                Class[] paramTypes = {InputStream.class};
                Constructor constructor = fileXClass.getConstructor(paramTypes);
                Object[] params = {is};
                x = (FileProcessor) constructor.newInstance(params);
            }
        } catch (InvocationTargetException itex) {
            log.errorWithTrace("", itex);

        } catch (IllegalArgumentException ilex) {
            log.errorWithTrace("", ilex);

        } catch (InstantiationException iex) {
            log.errorWithTrace("", iex);

        } catch (IllegalAccessException ilex) {
            log.errorWithTrace("", ilex);

        } catch (NoSuchMethodException nmex) {
            log.errorWithTrace("", nmex);

        } catch (ClassNotFoundException cex) {
            log.errorWithTrace("", cex);

        }

        return getFileProcessor(is,x);
    }

    /**
     * Get matching x file helper for a file (if any match) or null if there
     * is no matching factura for the given file
     *
     * @param d     file content to process
     * @return          matching x file helper or null if there is none
     */
    public static synchronized FileProcessor getFileProcessor(byte[] d) throws FileNotFoundException {

        // Detects the format of raw content by trying processors in a fixed order. The first that
        // matches wins.
        FileProcessor fileHelp = null;
        FileProcessor signedPdfHelp = null;

        try {

            // The detected charset is published through the static ByteArray.userCharset only
            // while detection runs. The finally block resets it to "" even when a check throws.
            ByteArray.userCharset = ByteArray.getCharset(d);
            // XMLDSig is tried before plain XML, so content both would accept is classified as
            // XMLDSig.
            fileHelp = new XMLDSigFileProcessor();
            fileHelp.initializeData();

            // Every check receives d.
            if (!fileHelp.isType(d)) {
                fileHelp = new PKCS7FileProcessor();

                if (!fileHelp.isType(d)) {
                    fileHelp = new XMLFileProcessor();

                    if (!fileHelp.isType(d)) {
                        fileHelp = new PdfFileProcessor();

                        // A PDF becomes SignedPdfFileProcessor only when that processor also
                        // accepts d. Otherwise the plain PdfFileProcessor is returned.
                        if (fileHelp.isType(d)) {
                            signedPdfHelp = new SignedPdfFileProcessor();

                            if(signedPdfHelp.isType(d))
                                fileHelp = signedPdfHelp;
                        } else {
                            fileHelp = new WordFileProcessor();

                            if (!fileHelp.isType(d)) {
                                fileHelp = new HTMLFileProcessor();

                                if (!fileHelp.isType(d)) {
                                    fileHelp = new F64FileProcessor();

                                    // When nothing matches, the content is wrapped in
                                    // UnknownFileProcessor, whose getType() is -1, so this method
                                    // never returns null unless a check throws.
                                    if (!fileHelp.isType(d))
                                        fileHelp = new UnknownFileProcessor(d);
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            // Reset even on exception, so this content's charset does not carry over into later
            // calls.
            ByteArray.userCharset = "";
        }
        return fileHelp;
    }
}
