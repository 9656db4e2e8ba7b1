/*
 * Builds and reads the eSignaXMLSign XML as DOM documents in the esigna namespace.
 * createESignaXMLSign makes a root with an empty contents element and hands it to addData. addData
 * appends one data element to an existing structure, changing that Document in place, and returns
 * the whole structure serialized, not only the new part. parseESignaXMLSign turns bytes back into
 * a Document that existsESignaXMLSignId and addData can work on.
 */
package com.valnomex.esigna.crypto.xml.sign.object;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds and reads the eSignaXMLSign structure:
 * {@code eSignaXMLSign/contents/data[@id]} with {@code metaData}, {@code signature},
 * {@code floatingData} and {@code sourceData/binaryBase64[@id]}, in that order; signatures go in
 * {@code eSignaXMLSign/signatures}.
 */
public class ESignaXMLSignObjectManager {

	public static final String NAMESPACE = "http://www.valnomex.es/ESignaXMLSign/2014/v1.0/ESignaXMLSign";
	private static final String PREFIX = "esigna:";

	/** A new structure holding one data element. */
	public static InputStream createESignaXMLSign(Data data) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElementNS(NAMESPACE, PREFIX + "eSignaXMLSign");
		// The xmlns:esigna declaration is set by hand so the serialized root declares the prefix
		// that every element name carries.
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:esigna", NAMESPACE);
		doc.appendChild(root);
		root.appendChild(doc.createElementNS(NAMESPACE, PREFIX + "contents"));
		return addData(doc, data);
	}

	public static Document parseESignaXMLSign(byte[] content) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getLocalName and getNamespaceURI to return values for
		// the root check below.
		dbf.setNamespaceAware(true);
		// Any DOCTYPE in the input makes parse throw, so no external entities or DTDs are
		// processed.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(content));
		if (!"eSignaXMLSign".equals(doc.getDocumentElement().getLocalName()) || !NAMESPACE.equals(doc.getDocumentElement().getNamespaceURI())) {
			throw new IllegalArgumentException("El documento no es una estructura eSignaXMLSign");
		}
		return doc;
	}

	/** Whether the structure holds a data element with that id. */
	public static boolean existsESignaXMLSignId(Document structure, String id) {
		// Searches the whole document, not only contents; a null id always gives false.
		NodeList datas = structure.getElementsByTagNameNS(NAMESPACE, "data");
		for (int i = 0; i < datas.getLength(); i++) {
			if (id != null && id.equals(((Element) datas.item(i)).getAttribute("id"))) {
				return true;
			}
		}
		return false;
	}

	/** Adds a data element to the contents of the structure and returns the structure's bytes. */
	public static InputStream addData(Document structure, Data data) throws Exception {
		// Only the first contents element is used; without one, item(0) is null and element()
		// throws NullPointerException.
		Element contents = (Element) structure.getElementsByTagNameNS(NAMESPACE, "contents").item(0);
		Element dataElement = element(structure, contents, "data", null);
		dataElement.setAttribute("id", data.getId());
		if (data.getMetadata() != null) {
			values(structure, element(structure, dataElement, "metaData", null), "metaDataValue", data.getMetadata().getMetaDataValue());
		}
		if (data.getSignature() != null) {
			element(structure, dataElement, "signature", data.getSignature());
		}
		if (data.getFloatingData() != null) {
			values(structure, element(structure, dataElement, "floatingData", null), "floatingDataValue", data.getFloatingData().getFloatingDataValue());
		}
		// sourceData is always written, even when the Data has no source or no Base64 value, so it
		// stays empty.
		Element sourceData = element(structure, dataElement, "sourceData", null);
		BinaryBase64 b64 = data.getSourceData() != null ? data.getSourceData().getBinaryBase64() : null;
		if (b64 != null) {
			Element binary = element(structure, sourceData, "binaryBase64", b64.getValue());
			if (b64.getId() != null) {
				binary.setAttribute("id", b64.getId());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A default Transformer writes the full Document, including data elements added by earlier
		// calls.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(structure), new StreamResult(out));
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static void values(Document doc, Element parent, String name, List values) {
		// Every list item must be a DataValue or this throws ClassCastException; a null list
		// throws NullPointerException. Each item becomes one pair element holding key and value
		// children.
		for (Object o : values) {
			DataValue v = (DataValue) o;
			Element pair = element(doc, parent, name, null);
			element(doc, pair, "key", v.getKey());
			element(doc, pair, "value", v.getValue());
		}
	}

	private static Element element(Document doc, Element parent, String name, String text) {
		Element e = doc.createElementNS(NAMESPACE, PREFIX + name);
		// A null text leaves the element empty instead of adding an empty text node.
		if (text != null) {
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}
}
