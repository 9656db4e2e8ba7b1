/*
 * Plugs into CanonicalWriter to write an element's namespace declarations and attributes between
 * '<name' and '>', from a StAX reader or from string rows, using the shared namespace stack.
 */
package com.valnomex.esigna.crypto.signature.canonical;

import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxC14nHelper;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamReader;

public interface ElementWriter {
    public void writeStreamElement(XMLStreamReader reader, StaxC14nHelper namespaceStack, OutputStream out, boolean directChildOfEnabledNS, boolean outputOnlyInclusive) throws IOException;
    public void writeDomElement(String[][] nsdcls, String[][] atts, StaxC14nHelper namespaceStack, OutputStream out, boolean outputEnabled, boolean outputOnlyInclusive) throws IOException;
}
