/*
 * Pulls key names, algorithm URIs and cipher values out of an XML Encryption document as a SAX
 * handler. startElement records whether parsing is inside an EncryptedKey or an EncryptedData and
 * starts a new info object for it. characters copies text into one shared buffer only while a
 * ds:KeyName or CipherValue is open, and endElement stores that text in the current object. Each
 * closed EncryptedData is appended to a list, while a new EncryptedKey replaces the previous one.
 */
package com.valnomex.esigna.crypto.xmlenc;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.StreamUtils;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Esta clase procesa un documento XML-ENC, recuperando los siguientes datos
 * de sus elementos EncryptedKey y EncryptedData:
 * 
 *  1.- Nombre de la clave (ds:KeyName)
 *  2.- Algoritmo de cifrado (EncryptionMethod)
 *  3.- Valor cifrado (CipherValue).
 */
public class CipherDataParser extends DefaultHandler
{
    private String currentElement = "";
    private boolean readingText   = false;
    private int textLength = 0;
    /**
     * Text is stored from index 1, with index 0 left unused, so textLength is also the index of
     * the last stored byte.
     */
    private byte[] buffer = new byte[7000000];

    private EncryptedKeyInfo encryptedKey = null;
    private EncryptedDataInfo encryptedData = null;
    private Vector encryptedDataList = new Vector();

    private static final EsignaLogger logger =
	EsignaLogger.getLogger2(CipherDataParser.class.getName());


    public void processingInstruction(String target, String data)
    {
    }

    public void startElement(String uri, String localName, String qName,
			     Attributes attributes)
    {
	// Every element start drops text gathered so far.
	readingText = false;
	textLength = 0;

	if (qName.equals("EncryptedKey"))
	{
	    currentElement = qName;
	    encryptedKey = new EncryptedKeyInfo();
	}

	if (qName.equals("EncryptedData"))
	{
	    currentElement = qName;
	    encryptedData = new EncryptedDataInfo();
	}

	if (qName.equals("EncryptionMethod"))
	{
	    // Se recupera el algoritmo de cifrado del elemento actual.
	    String s = attributes.getValue("Algorithm");

	    // Before either container has opened, currentElement is empty and the algorithm is
	    // dropped.
	    if (currentElement.equals("EncryptedKey"))
		encryptedKey.algorithm = s;
	    if (currentElement.equals("EncryptedData"))
		encryptedData.algorithm = s;
	}	

	// Se procesa el nombre de la clave o el valor cifrado.
	if (qName.equals("ds:KeyName") || qName.equals("CipherValue"))
	    readingText = true;
    }

    public void endElement(String uri, String localName, String qName)
    {
	// Guardamos las diferentes estructuras
	if (qName.equals("ds:KeyName"))
	{
	    // Names are compared literally, so a KeyName under a prefix other than ds is not captured.
	    if (currentElement.equals("EncryptedKey"))
		encryptedKey.keyName  = new String(buffer, 1, textLength);

	    if (currentElement.equals("EncryptedData"))
		encryptedData.keyName  = new String(buffer, 1, textLength);
	}

	if (qName.equals("CipherValue"))
	{
	    // Se decodifica el valor cifrado.
	    if (currentElement.equals("EncryptedKey"))
		encryptedKey.cipherValue =
		    decodeCipherValue(buffer, textLength);

	    if (currentElement.equals("EncryptedData"))
		encryptedData.cipherValue = 
		    decodeCipherValue(buffer, textLength);
	}

	// When an EncryptedKey nested in a still-open EncryptedData closes, currentElement goes back
	// to the data, so a later CipherValue fills the data rather than the key; contains uses
	// equals, which EncryptedDataInfo does not override, so it tests identity.
	if (qName.equals("EncryptedKey") && encryptedData != null
	    && !encryptedDataList.contains(encryptedData))
	    currentElement = "EncryptedData";

	if (qName.equals("EncryptedData"))
	{
	    encryptedDataList.add(encryptedData);
	}
    }

    public void characters(char[] ch, int start, int length)
    {
	if (readingText)
	{
	    // Room is needed up to index textLength + length; for example, 3 stored bytes plus 4 new
	    // chars need a buffer of 8.
	    ensureCapacity(textLength + length + 1);

	    for (int i = start; i < start + length; i++)
	    {
		textLength++;
		buffer[textLength] = (byte) ch[i];
	    }
	}
    }

    private void ensureCapacity(int minLength)
    {
	if (minLength > buffer.length)
	{
	    // Doubles the buffer, or uses minLength if doubling falls short: a 7000000-byte buffer
	    // needing 9000000 grows to 14000000.
	    int newLength = buffer.length * 2;
	    if (newLength < minLength)
		newLength = minLength;
	    byte[] newBuffer = new byte[newLength];
	    System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
	    buffer = newBuffer;
	}
    }

    private static byte[] decodeCipherValue(byte[] buffer, int len)
    {
	byte[] dstBytes = null;
	String s =  new String(buffer, 1, len);

	int size = s.length();

	if (s.charAt(size-1) == '=')
	    s.charAt(size-2);

	try
	{
	    StreamUtils streamUtils = new StreamUtils();
	    dstBytes = streamUtils.decodeBytes(s.getBytes());
	}
	catch(Exception e)
	{
	    // A decoder failure is logged and the value becomes null.
	    dstBytes = null;
	    logger.error2("", e);
	}

	return dstBytes;
    }

    public final EncryptedDataInfo getEncryptedData(int pos)
    {
	try
	{
	    // An out-of-range pos is caught, logged and answered with null.
	    return (EncryptedDataInfo) encryptedDataList.get(pos);
	}
	catch(Exception e)
	{
	    logger.error2("", e);
	    return null;
	}
    }

    public final int getEncryptedDataCount()
    {
	try
	{
	    return encryptedDataList.size();
	}
	catch(Exception e)
	{
	    logger.error2("", e);
	    return -1;
	}
    }

    public final EncryptedKeyInfo getEncryptedKey()
    {
	try
	{
	    // Holds the most recent EncryptedKey, or null if none was parsed.
	    return encryptedKey;
	}
	catch(Exception e)
	{
	    logger.error2("", e);
	    return null;
	}
    }
}
