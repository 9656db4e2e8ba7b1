/*
 * Feeds a fixed XML through the project's stream canonical writer and through the library C14n
 * writers, exclusive and inclusive, and compares the bytes with canonical XML. The expected forms
 * show the rules checked: the tab character reference becomes &#x9;, quotes in attributes stay
 * escaped, empty elements become start and end tags, and namespace declarations and attributes are
 * sorted.
 */
package com.valnomex.esigna.crypto.signature.canonical;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.valnomex.esigna.crypto.signature.xades.stax.c14n.C14n;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxCanonicalizerFactory;

/** The canonical form the signature digests are computed over, as XML canonicalization defines it. */
class CanonicalWriterTest {

	/**
	 * The input has an escaped ampersand, quotes and a tab in attribute values, and a self-closing
	 * element.
	 */
	static final String XML = "<a x=\"1&amp;2\"><b y=\"&quot;q&quot;&#9;\"/></a>";
	static final String CANONICAL = "<a x=\"1&amp;2\"><b y=\"&quot;q&quot;&#x9;\"></b></a>";

	/**
	 * Moves the reader to each event and passes the reader itself to the writer, which reads the
	 * current event from it; the initial document start is never passed, because next() is called
	 * first.
	 */
	static void feed(String xml, StreamFilter writer) throws Exception {
		XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
		while (reader.hasNext()) {
			reader.next();
			writer.accept(reader);
		}
	}

	@Test
	void inclusiveFormEscapesAttributeValues() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CanonicalWriter writer = XmlWriterFactory.create(XmlWriterFactory.C14N_OMIT_COMMENTS, out);
		// Output is turned on before the first event, so the writer's bytes reach the stream.
		writer.outputEnabled = true;
		feed(XML, writer);
		assertEquals(CANONICAL, new String(out.toByteArray(), StandardCharsets.UTF_8));
	}

	@Test
	void exclusiveFormOfTheLibraryEscapesAttributeValues() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		C14n writer = StaxCanonicalizerFactory.getCanonicalizer(StaxCanonicalizerFactory.ALGO_ID_C14N_EXCL_OMIT_COMMENTS, out);
		writer.writeToBuffer = true;
		feed(XML, writer);
		assertEquals(CANONICAL, new String(out.toByteArray(), StandardCharsets.UTF_8));
	}

	@Test
	void unqualifiedAttributesComeBeforeNamespacedOnes() throws Exception {
		// Declarations come first, sorted by prefix (p before q); then z, which has no namespace,
		// comes before p:a.
		assertEquals("<q:a xmlns:p=\"urn:p\" xmlns:q=\"urn:q\" z=\"2\" p:a=\"1\"></q:a>",
				canonicalDom("<q:a xmlns:q=\"urn:q\" xmlns:p=\"urn:p\" p:a=\"1\" z=\"2\"/>"));
	}

	@Test
	void domElementWithoutPrefixIsCanonicalized() throws Exception {
		assertEquals("<a x=\"1\"><b></b></a>", canonicalDom("<a x=\"1\"><b/></a>"));
	}

	static String canonicalDom(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace-aware parsing is needed so that prefixed names carry their namespace for the
		// sort.
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		C14n writer = StaxCanonicalizerFactory.getCanonicalizer(StaxCanonicalizerFactory.ALGO_ID_C14N_OMIT_COMMENTS, out);
		writer.writeToBuffer = true;
		// The whole DOM document is passed at once rather than as stream events.
		writer.accept(doc);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
