/*
 * Writes an element's attributes for canonicalization, from a reader on the element or from
 * namespace and attribute tables, using the caller's shared namespace helper and output stream.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.c14n;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamReader;

public interface C14nAttributeHandlerInt
{
	public void handleAttributes(XMLStreamReader reader, StaxC14nHelper elementhelper, OutputStream os, boolean writeToBuffer, boolean c14nSubTree) throws IOException;

	public void handleAttributes(String[][] xmlns, String[][] attributes, StaxC14nHelper elementHelper, OutputStream newBufs, boolean writeToBuffer, boolean c14nSubTree) throws IOException;
}
