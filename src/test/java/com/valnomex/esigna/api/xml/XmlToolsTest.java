/*
 * Tests the XML helpers: XPath lookups over a file or over bytes, a reader that calls an
 * overridable hook for each node, a writer that builds elements from slash-separated keys, the
 * enveloped document encoder, and the XHTML report builder. The writer tests read their output
 * back through the XPath manager or as text, so they rely on write returning the path of the file
 * it wrote. Most tests use the PEDIDO sample or files in a JUnit temporary folder.
 */
package com.valnomex.esigna.api.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

import com.valnomex.esigna.api.xml.xhtml.XHTMLBuilder;
import com.valnomex.esigna.api.xml.xhtml.XHTMLElement;
import com.valnomex.esigna.api.xml.xhtml.XHTMLParserException;

class XmlToolsTest {
	/**
	 * An order with an id attribute, one client, and two lines told apart by their ref attribute.
	 */
	private static final String PEDIDO = "<pedido id='7'><cliente>Ana</cliente><linea ref='a'>2</linea><linea ref='b'>5</linea></pedido>";

	@Test
	void xpathQueriesAndBadExpression(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("pedido.xml"), PEDIDO);
		xmlXPathManager xp = new xmlXPathManager(file.toString());
		// find returns a DOM node: an element's text comes from getTextContent and an attribute's
		// value from getNodeValue.
		assertEquals("Ana", xp.find("/pedido/cliente").getTextContent());
		assertEquals("7", new xmlXPathManager(PEDIDO.getBytes(StandardCharsets.UTF_8)).find("/pedido/@id").getNodeValue());
		// A malformed XPath expression makes find throw.
		assertThrows(Exception.class, () -> xp.find("/pedido/linea["));
		// A missing file does not make the constructor throw; the document is simply null.
		assertNull(new xmlXPathManager(dir.resolve("noexiste.xml").toString()).getDocument());
	}

	@Test
	void xpathFileIsReadInTheEncodingItDeclares(@TempDir Path dir) throws Exception {
		// The bytes are ISO-8859-1, as the prolog declares; reading them as UTF-8 would not yield
		// the accented í.
		Path file = Files.write(dir.resolve("latin1.xml"),
				"<?xml version='1.0' encoding='ISO-8859-1'?><c>Garc\u00eda</c>".getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("Garc\u00eda", new xmlXPathManager(file.toString()).find("/c").getTextContent());
	}

	@Test
	void readerWalksEveryElement() throws Exception {
		List<String> seen = new ArrayList<String>();
		// analizeElement is the hook that process calls for nodes. The override records only
		// element nodes, each with its ref attribute.
		xmlReader reader = new xmlReader(new ByteArrayInputStream(PEDIDO.getBytes(StandardCharsets.UTF_8))) {
			@Override
			public void analizeElement(Node node) {
				if (node.getNodeType() == Node.ELEMENT_NODE)
					seen.add(node.getNodeName() + "=" + getProperty(node, "ref"));
			}
		};
		assertTrue(reader.process());
		// Elements come in document order, parents before children, and getProperty gives an empty
		// string where the attribute is absent.
		assertEquals(List.of("pedido=", "cliente=", "linea=a", "linea=b"), seen);
	}

	@Test
	void writerBuildsNodesFromPaths(@TempDir Path dir) throws Exception {
		Path out = dir.resolve("alta.xml");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("usuario/nombre", "Ana");
		data.put("usuario/mail", "ana@localhost");
		// Keys are paths under the root alta, and the last argument becomes the root's service
		// attribute. The returned string is the path of the written file.
		String written = new xmlWriter(out.toString(), false).write(data, "alta", "1", "registro");
		xmlXPathManager xp = new xmlXPathManager(written);
		assertEquals("registro", xp.find("/alta/@service").getNodeValue());
		assertEquals("ana@localhost", xp.find("/alta/usuario/mail").getTextContent());
	}

	@Test
	void writerKeepsAnAttributeOnlyElementApartFromItsLongerSibling(@TempDir Path dir) throws Exception {
		HashMap<String, Object> data = new HashMap<String, Object>();
		// An @ segment makes an attribute. usuario is a prefix of usuarios, yet the two keys must
		// produce separate elements.
		data.put("usuario/@id", "5");
		data.put("usuarios/nombre", "Luis");
		String written = new xmlWriter(dir.resolve("alta.xml").toString(), false).write(data, "alta", "1", "registro");
		String xml = Files.readString(Path.of(written));
		// The expected markup pins a self-closed usuario that holds only its id, followed by a
		// separate usuarios element with its own child.
		assertTrue(xml.contains("<usuario id=\"5\"/><usuarios><nombre>Luis</nombre></usuarios>"), xml);
	}

	@Test
	void envelopedDocumentKeepsItsModules() throws Exception {
		EnvelopedEncoder enc = new EnvelopedEncoder();
		HashMap<String, String> module = new HashMap<String, String>();
		module.put("importe", "100");
		// One entry goes into the first module; encoding and then decoding into a fresh encoder
		// must restore it.
		enc.setModule1(module);
		byte[] xml = enc.encode();
		EnvelopedEncoder dec = new EnvelopedEncoder();
		dec.decode(xml);
		assertEquals("100", dec.getModule1().get("importe"));
		// Nothing was signed, so the decoded document has no signature nodes.
		assertEquals(0, dec.numSignNodes());
	}

	@Test
	void xhtmlReportWithStylesAndElements() throws Exception {
		XHTMLBuilder builder = new XHTMLBuilder();
		builder.addTitle("Informe de firmas");
		// Tag p, no id, class firma, and text with an accented character.
		builder.addElement(new XHTMLElement("p", null, "firma", "Firma válida"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		builder.save(out);
		// The page is read as ISO-8859-1. The accent must appear as a named entity, and the title
		// and a default style block must be present.
		String html = out.toString("ISO-8859-1");
		assertTrue(html.contains("<title>Informe de firmas</title>"));
		assertTrue(html.contains("font-family"));
		assertTrue(html.contains("<p class=\"firma\">Firma v&aacute;lida</p>"));
	}

	@Test
	void xhtmlReportThatCannotBeWrittenIsReported(@TempDir Path dir) throws Exception {
		XHTMLBuilder builder = new XHTMLBuilder();
		// Saving to a file path writes a page that reads correctly as ISO-8859-1.
		builder.save(dir.resolve("informe.html").toString());
		assertTrue(Files.readString(dir.resolve("informe.html"), StandardCharsets.ISO_8859_1).contains("<html>"));
		// a folder stands where the page should be written
		assertThrows(XHTMLParserException.class, () -> builder.save(dir.toString()));
	}
}
