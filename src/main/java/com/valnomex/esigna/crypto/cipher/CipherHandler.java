/*
 * Collects the parts of an XML Encryption document from SAX events into CipherEncryptedKey and
 * CipherEncryptedData objects. startElement opens a current object on EncryptedKey or
 * EncryptedData and points the shared text buffer at a KeyName or CipherValue, characters appends
 * to that buffer, and endElement stores the key name and clears the buffer and the current object.
 * Results are read through the getters once parsing ends.
 */
package com.valnomex.esigna.crypto.cipher;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** SAX reader of an encryption document: its EncryptedKey and its EncryptedData elements. */
public class CipherHandler extends DefaultHandler {

	private CipherEncryptedKey encryptedKey;
	private final List<CipherEncryptedData> encryptedData = new ArrayList<CipherEncryptedData>();
	private CipherEncryptedData current;
	private StringBuilder text;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Prefixes are stripped from qName, so matching works on local names whatever prefix the
		// document uses; an unprefixed name gives indexOf -1 and keeps the whole name.
		String name = qName.substring(qName.indexOf(':') + 1);
		if (name.equals("EncryptedKey")) {
			current = new CipherEncryptedKey();
			// Only the first EncryptedKey is kept; later ones are still parsed into current and
			// then dropped.
			if (encryptedKey == null) {
				encryptedKey = (CipherEncryptedKey) current;
			}
		} else if (name.equals("EncryptedData")) {
			current = new CipherEncryptedData();
			encryptedData.add(current);
		} else if (current != null && name.equals("EncryptionMethod")) {
			current.encryptionMethod = attributes.getValue("Algorithm") == null ? "" : attributes.getValue("Algorithm");
		} else if (current != null && (name.equals("KeyName") || name.equals("CipherValue"))) {
			// CipherValue text goes straight into the object's own builder, so several CipherValue
			// elements in one object are concatenated; KeyName text goes to a fresh buffer copied
			// out at its end tag.
			text = name.equals("CipherValue") ? current.cipherValue : new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = qName.substring(qName.indexOf(':') + 1);
		if (current != null && name.equals("KeyName") && text != null) {
			current.keyName = text.toString().trim();
		}
		if (name.equals("KeyName") || name.equals("CipherValue")) {
			text = null;
		}
		// An EncryptedKey nested inside an EncryptedData replaces current, and its end tag clears
		// it, so later children of the outer EncryptedData are not recorded.
		if (name.equals("EncryptedKey") || name.equals("EncryptedData")) {
			current = null;
		}
	}

	public CipherEncryptedKey getEncryptedKeyObject() {
		return encryptedKey;
	}

	public int getEncryptedDataLength() {
		return encryptedData.size();
	}

	public CipherEncryptedData getEncryptedDataObject(int index) {
		return encryptedData.get(index);
	}
}
