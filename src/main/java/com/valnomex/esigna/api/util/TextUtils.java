package com.valnomex.esigna.api.util;

import java.nio.charset.Charset;

/**
 * Clase de utilidades de texto varias.
 * 
 */
public class TextUtils {

    private static final EsignaLogger LOG = EsignaLogger.getLogger(com.valnomex.esigna.api.util.TextUtils.class.getName());

    /**
     * Limita el numero de caracteres por línea con el caracter de separación indicado.
     * 
     * @param target
     * @param nLen
     * @param sSeparator
     * @return String
     */
    public static String wrapWords(String target, int nLen, String sSeparator) {
        // Null or empty input is returned as is.
        String results = target;

        if ((target != null) && (!target.equals(""))) {
            int nPtr = 0;
            int lineStart = 0;
            char cWrk;
            StringBuffer buffer = new StringBuffer(target.length());

            for (int i = 0; i < target.length(); i++) {
                cWrk = target.charAt(i);

                // With nLen 5, "hello world" becomes "hello" + separator + "world"; the space at
                // the break is dropped.
                if (nPtr == nLen) {
                    if (Character.isSpaceChar(cWrk)) {
                        buffer.append(sSeparator);
                        lineStart = buffer.length();
                        nPtr = -1; //ignora el espacio al principio de linea
                    } else {
                        // When the limit lands inside a word, the separator goes right after the
                        // last ' ' of the current line, so the word's started part moves to the
                        // new line; with no such space it goes at the limit. Only plain spaces are
                        // searched, not other space characters.
                        int nPos = buffer.lastIndexOf(" ");
                        if (nPos < lineStart)
                            nPos = buffer.length() - 1;

                        buffer.insert(nPos + 1, sSeparator);
                        lineStart = nPos + 1 + sSeparator.length();
                        nPtr = buffer.length() - lineStart;
                    }
                }

                if (nPtr != -1) {
                    buffer.append(cWrk);
                }

                nPtr++;
            }

            results = buffer.toString();
        }

        return results;
    }

    /**
     * Limita el numero de caracteres por línea insertando saltos de línea.
     * 
     * @param target
     * @param nLen
     * @return String
     */
    public static String wrapLines(String target, int nLen) {
        String results = target;
        String sSeparator = "\r\n";

        if ((target != null) && (!target.equals(""))) {
            int nPtr = 0;
            char cWrk;
            StringBuffer buffer = new StringBuffer(target.length());
            StringBuffer wordBuff = new StringBuffer();
            int i;

            for (i = 0; i < target.length(); i++) {
                cWrk = target.charAt(i);

                if (Character.isSpaceChar(cWrk)) {
                    wordBuff.append(cWrk);
                    buffer.append(wordBuff);
                    wordBuff = new StringBuffer();
                } else if (cWrk == '\n') {
                    wordBuff.append(cWrk);
                    buffer.append(wordBuff);
                    wordBuff = new StringBuffer();
                    nPtr = 0;
                } else {
                    wordBuff.append(cWrk);
                }

                // The separator goes before the word still held in wordBuff, so words are not
                // split; a '\n' restarts the count.
                if (nPtr == nLen) {
                    buffer.append(sSeparator);
                    nPtr = 0;
                }

                nPtr++;
            }

            // Flushes the last word, which has no trailing space.
            buffer.append(wordBuff);
            results = buffer.toString();
        }

        return results;
    }

    /**
     * Obtiene la parte del texto después del substring recibido.
     * 
     * @param orig
     * @param mark
     * @return String
     */
    public static String substringAfter(String orig, String mark) {
        String results = orig;

        if (orig != null) {
            int pos = orig.indexOf(mark);

            if (pos >= 0) {
                // Skips the whole mark: ("key=value", "=") gives "value",
                // ("abcd", "bc") gives "d". If mark is absent, orig is returned unchanged.
                results = orig.substring(pos + mark.length());
            }
        }

        return results;
    }

    /**
     * Codifica una cadena en Base64 sin saltos de línea.
     * 
     * @param text
     * @return String
     */
    public static String encodeBase64(String text) {
        // ISO-8859-1, as decodeBase64 uses; null text throws.
        String s = BinaryUtil.encodeBase64Text(text.getBytes(Charset.forName("ISO-8859-1")));
        s = s.replaceAll("\r\n", "");

        return s;
    }

    /**
     * Decodifica una cadena en Base64 y devuelve los bytes como texto ISO-8859-1.
     * 
     * @param pEncoded
     * @return String
     */
    public static String decodeBase64(String pEncoded) {
        String decodedString = "";
        byte[] buffer = null;

        try {
            buffer = Base64Decoder.decode(pEncoded);
            // ISO-8859-1 maps every byte to one char, so the decoded bytes survive intact in the
            // String. On any failure the error is logged and "" is returned.
            decodedString = new String(buffer, "ISO-8859-1");
        } catch (Exception e) {
            LOG.errorWithCause("", e);
        }

        return decodedString;
    }

}
