/*
 * Reports XHTML build and save failures; the message is the constant text, a newline and the
 * cause's message, while the cause object itself is not kept.
 */
package com.valnomex.esigna.api.xml.xhtml;

public class XHTMLParserException extends Exception {


    protected static final String ERR_BUILDING_XML = "Error construyendo el documento XML";
    protected static final String ERR_SAVING_XML = "Error guardando el documento XHTML";
    protected static final String ERR_ADDING_NODE_XML = "Error creando un elemento en el documento";

    public XHTMLParserException(String msg, Exception e) {
        super(msg + "\n" + e.getMessage());
    }
}
