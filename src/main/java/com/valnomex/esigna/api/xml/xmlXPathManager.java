/*
 * Parses XML once into a W3C DOM, from a file path, a byte array, a stream or an existing
 * Document, and then answers XPath queries against it through a CachedXPathAPI that is always
 * evaluated from the document element. The parsing constructors build a DocumentBuilder,
 * optionally namespace-aware, and switch off external entities unless the caller passes a
 * resolver. Parse failures are logged, not thrown, and leave mDocument and xpathproc null, so
 * later queries fail. Each query concatenates caller arguments into an XPath string and returns
 * the first, last or all matches as nodes, strings or maps. getProperties works apart from the DOM
 * and reads a file with JDOM.
 */
package com.valnomex.esigna.api.xml;

import com.valnomex.esigna.api.util.Chrono;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class xmlXPathManager {
	/**
	 * Parsed DOM. It is null until a parse succeeds, and again after destroy.
	 */
	private Document mDocument;
	/**
	 * Set only after a successful parse or when a Document is given, so it stays null whenever
	 * parsing failed.
	 */
	private CachedXPathAPI xpathproc;
	private static final LogToolbox log = LogToolbox
			.createLogInstance(xmlXPathManager.class.getName());

	public xmlXPathManager(String xmlPath) throws FileNotFoundException {
		this(xmlPath, false);
	}

	public xmlXPathManager(String xmlPath, EntityResolver er)
			throws FileNotFoundException {
		this(xmlPath, false, er);
	}

	public xmlXPathManager(String xmlPath, boolean checkNs)
			throws FileNotFoundException {
		this(xmlPath, checkNs, null);
	}

	/**
	 * Errors opening or parsing the file are caught and logged, so this constructor returns
	 * normally with a null document instead of throwing.
	 */
	public xmlXPathManager(String xmlPath, boolean checkNs, EntityResolver er)
			throws FileNotFoundException {
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		RandomAccessFile raf = null;
		try {
			Chrono.initChrono(this);
			factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(checkNs); // Support para xsi
			// DocumentBuilderFactory en NO validando
			if (er == null) {
				// Without a caller-supplied resolver, do not load external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			builder = factory.newDocumentBuilder();
			// A missing file throws here; raf then stays null, and the close in finally throws a
			// NullPointerException that its own catch logs.
			raf = new RandomAccessFile(xmlPath, "r");
			// InputSource is given a byte stream, so the parser decodes the file with the
			// encoding named in the XML declaration.
			FileInputStream fr = new FileInputStream(raf.getFD());
			InputSource isrc = new InputSource(fr);
			if (er != null) {
				builder.setEntityResolver(er);
			}
			mDocument = builder.parse(isrc);
			xpathproc = new CachedXPathAPI();
		} catch (Exception e) {
			log.errorWithTrace("", e);
		} finally {
			factory = null;
			builder = null;
			try {
				// Closing the RandomAccessFile also closes the descriptor that the FileInputStream
				// reads from, so this must run after parse.
				raf.close();
			} catch (Exception ex) {
				log.errorWithTrace("", ex);
			}
		}
	}

	/**
	 * Byte arrays are wrapped and handed to the stream constructor, which parses the stream and
	 * then closes it.
	 */
	public xmlXPathManager(byte data[]) throws Exception {
		this(new ByteArrayInputStream(data), false);
	}

	public xmlXPathManager(byte data[], boolean checkNs) throws Exception {
		this(new ByteArrayInputStream(data), checkNs);
	}

	public Document getDocument() {
		return mDocument;
	}

	public xmlXPathManager(InputStream xmlStream) {
		this(xmlStream, false);
	}

	public xmlXPathManager(InputStream xmlStream, boolean checkNs) {
		this(xmlStream, checkNs, null);
	}

	/**
	 * A null stream returns at once and leaves both fields null. Otherwise the stream is closed in
	 * finally whether or not parsing succeeded, so the caller cannot read it afterwards.
	 */
	public xmlXPathManager(InputStream xmlStream, boolean checkNs,
			EntityResolver er) {
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;

		if (xmlStream == null) {
			return;
		}

		try {
			factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(checkNs); // Support para xsi
			// DocumentBuilderFactory en NO validando
			if (er == null) {
				// Without a caller-supplied resolver, do not load external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			builder = factory.newDocumentBuilder();

			if (er != null) {
				builder.setEntityResolver(er);
			}
			mDocument = builder.parse(xmlStream);
			xpathproc = new CachedXPathAPI();
		} catch (Exception ex) {
			log.errorWithTrace(null, ex);
		} finally {
			factory = null;
			builder = null;
			try {
				xmlStream.close();
				xmlStream = null;
			} catch (Exception e) {
				log.errorWithTrace("", e);
			}
		}
	}

	/**
	 * Keeps the caller's Document reference, so later changes the caller makes to that DOM show up
	 * in query results.
	 */
	public xmlXPathManager(Document xmlDocument) {
		mDocument = xmlDocument;
		xpathproc = new CachedXPathAPI();
	}

	// Returns the first node matching the expression, or null if none matches
	@SuppressWarnings("deprecation")
	public Node find(String xpathExpression) throws Exception {
		Node rtn = null;
		NodeList tableattr = xpathproc.selectNodeList(mDocument
				.getDocumentElement(), xpathExpression);

		if (tableattr != null && tableattr.getLength() > 0) {
			rtn = tableattr.item(0);
		}
		return rtn;
	}

	/**
	 * Appending /text() selects text-node children, and only the first of them is used. For "\n
	 * ABC  \n" the result is "ABC". An element with no text child gives null.
	 */
	@SuppressWarnings("deprecation")
	public String findAndGet(String xpathExpression) throws Exception {
		String rtn = null;
		NodeList tableattr = xpathproc.selectNodeList(mDocument
				.getDocumentElement(), xpathExpression + "/text()");

		if (tableattr != null && tableattr.getLength() > 0) {
			rtn = cleanValue(tableattr.item(0).getNodeValue());
		}
		return rtn;
	}

	/**
	 * Returns the raw match list, which may be empty.
	 */
	@SuppressWarnings("deprecation")
	public NodeList findNL(String xpathExpression) throws Exception {
		NodeList tableattr = xpathproc.selectNodeList(mDocument
				.getDocumentElement(), xpathExpression);

		return tableattr;
	}

	public String getFirstValue(String nodeName) {
		String p = null;
		try {
			@SuppressWarnings("deprecation")
			NodeList nd = xpathproc.selectNodeList(mDocument
					.getDocumentElement(), "//*//" + nodeName + "/text()");

			if (nd.getLength() > 0) {
				p = nd.item(0).getNodeValue();
			}
		} catch (TransformerException e) {
			p = null;
		}
		return p;
	}

	/**
	 * When no element matches, nd is null and the NullPointerException is caught and logged. Both
	 * that case and an element without a CDATA child return "". Only the first CDATA section is
	 * read.
	 */
	public String getCdataValue(String nodeName) {
		String mvalue = "";
		try {
			@SuppressWarnings("deprecation")
			Node nd = xpathproc.selectSingleNode(mDocument.getDocumentElement(), "//*//" + nodeName);
			if(nd.getChildNodes().getLength()>0){
				for(int i = 0; i<nd.getChildNodes().getLength(); i++){
					if(nd.getChildNodes().item(i).getNodeType()==Node.CDATA_SECTION_NODE){
						mvalue = nd.getChildNodes().item(i).getNodeValue();
						break;
					}	
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}
		return mvalue;
	}
	
	
	/**
	 * Uses the same descendant pattern as getFirstValue and returns the attribute of the first
	 * match, or null.
	 */
	public String getAttributeValue(String nodeName, String attributeName) {
		String p = null;
		try {
			@SuppressWarnings("deprecation")
			NodeList nd = xpathproc.selectNodeList(mDocument
					.getDocumentElement(), "//*//" + nodeName + "/@"
					+ attributeName);

			if (nd.getLength() > 0) {
				p = nd.item(0).getNodeValue();
			}
		} catch (TransformerException e) {
			p = null;
		}
		return p;
	}

	/**
	 * A missing attribute makes getNamedItem return null, and a non-element match has no attribute
	 * map. Either way the NullPointerException is logged and null is returned.
	 */
	public String findAttribute(String xpathExpression, String attributeName) {
		String rtn = null;
		try {
			Node n = this.find(xpathExpression);
			if (n != null) {
				rtn = n.getAttributes().getNamedItem(attributeName)
						.getNodeValue();
			}
		} catch (DOMException ex) {
			log.errorWithTrace("", ex);
		} catch (Exception ex) {
			log.errorWithTrace("", ex);
		}
		return rtn;
	}

	/**
	 * Gives one entry per text node. For <a><b>1</b><b/><b>2</b></a> with ("a","b") the result is
	 * ["1","2"]; the empty b adds nothing.
	 */
	public String[] getAllValues(String superNodeName, String nodeName)
			throws TransformerException {
		@SuppressWarnings("deprecation")
		NodeList nd = xpathproc.selectNodeList(mDocument.getDocumentElement(),
				"//" + superNodeName + "/" + nodeName + "/text()");
		String[] pp = new String[nd.getLength()];
		for (int i = 0; i < nd.getLength(); i++) {
			pp[i] = nd.item(i).getNodeValue();
		}
		return pp;
	}

	/**
	 * If nothing matches, nd is null and getNodeValue throws a NullPointerException to the caller.
	 */
	public String getSingleNodeValue(String nodeName, String namespacepreffix)
			throws TransformerException {
		String pp = "";
		@SuppressWarnings("deprecation")
		Node nd = xpathproc.selectSingleNode(mDocument.getDocumentElement(),
				"//" + namespacepreffix + ":" + nodeName + "/text()");
		pp = nd.getNodeValue();
		return pp;
	}

	/**
	 * Returns the text of the last match, or "" if none. idValue sits inside a single-quoted
	 * literal, so it must not contain an apostrophe.
	 */
	public String getNodeValueByParentId(String parentNode, String idValue,
			String nodeName) throws TransformerException {
		String rtn = "";
		@SuppressWarnings("deprecation")
		NodeList nd = xpathproc.selectNodeList(mDocument.getDocumentElement(),
				"//" + parentNode + "[@id='" + idValue + "']/" + nodeName
						+ "/text()");
		int last = nd.getLength();
		if (last > 0) {
			rtn = nd.item(last - 1).getNodeValue();
		}
		return rtn;
	}

	/**
	 * Same as getNodeValueByParentId, but the attribute name is chosen by the caller. The last
	 * match wins.
	 */
	public String getNodeValueByParentAttribute(String parentNode,
			String attributeName, String idValue, String nodeName)
			throws TransformerException {
		String rtn = "";
		@SuppressWarnings("deprecation")
		NodeList nd = xpathproc.selectNodeList(mDocument.getDocumentElement(),
				"//" + parentNode + "[@" + attributeName + "='" + idValue
						+ "']/" + nodeName + "/text()");
		int last = nd.getLength();
		if (last > 0) {
			rtn = nd.item(last - 1).getNodeValue();
		}
		return rtn;
	}

	/**
	 * Any failure, including a missing document, is reported as 0.
	 */
	public int getNodeLength(String nodeName) throws TransformerException {
		int rtn = 0;
		try {
			@SuppressWarnings("deprecation")
			NodeList nd = xpathproc.selectNodeList(mDocument
					.getDocumentElement(), "//" + nodeName);
			rtn = nd.getLength();
		} catch (Exception e) {
			rtn = 0;
		}
		return rtn;
	}

	/**
	 * Maps each attribute value to the node's first child value. A text child gives its text, no
	 * child gives "", and an element child gives null. For <p k="a">x</p> with ("k","p") the map
	 * holds a→x. The inner query selects every matching Configuration on each pass, so duplicate
	 * ids repeat the same puts; later duplicates of a key overwrite earlier ones.
	 */
	@SuppressWarnings("deprecation")
	public HashMap getNodesWithAttribute(String idconfig,
			String attributeName, String nodeName) throws TransformerException {
		HashMap hm = new HashMap();
		NodeList ndconfig = xpathproc.selectNodeList(mDocument
				.getDocumentElement(), "/Config/Configuration[@id=\""
				+ idconfig + "\"]");
		int ult = ndconfig.getLength();
		for (int j = 0; j < ult; j++) {
			NodeList nd = xpathproc.selectNodeList(mDocument
					.getDocumentElement(), "/Config/Configuration[@id=\""
					+ idconfig + "\"]/" + nodeName + "[@" + attributeName
					+ "]");
			int last = nd.getLength();
			for (int i = 0; i < last; i++) {
				Node node = nd.item(i);
				final Node attr = node.getAttributes().getNamedItem(
						attributeName);
				if (attr != null) {
					final String att = attr.getNodeValue();
					final Node child = node.getFirstChild();
					String val;
					if (child != null) {
						val = child.getNodeValue();
					} else {
						val = "";
					}
					hm.put(att, val);
				}
			}
		}
		return hm;
	}

	/**
	 * Maps each Configuration's confname property text to its id attribute. A Configuration
	 * lacking either of them throws inside the loop; the exception is logged, and the entries
	 * collected so far are returned. A repeated confname keeps the last id.
	 */
	public HashMap getAllConfigs() {
		HashMap hm = null;
		NodeList ndconfig = null;
		Node config = null;
		Node idAttr = null;
		String confName = null;
		NamedNodeMap atributos = null;
		try {
			hm = new HashMap();
			@SuppressWarnings("deprecation")
			Node n = null;
			ndconfig = xpathproc.selectNodeList(mDocument.getDocumentElement(),
					"/Config/Configuration");
			int ult = ndconfig.getLength();
			for (int i = 0; i < ult; i++) {
				config = ndconfig.item(i);
				atributos = config.getAttributes();
				idAttr = atributos.getNamedItem("id");
				n = xpathproc.selectSingleNode(mDocument.getDocumentElement(),
						"/Config/Configuration[@id=\""
								+ idAttr.getNodeValue()
								+ "\"]/property[@id='confname']");
				confName = n.getFirstChild().getNodeValue();
				hm.put(confName, idAttr.getNodeValue());
			}
		} catch (Exception ex) {
			log.errorWithTrace("", ex);
		}
		return hm;
	}

	/**
	 * Same mapping as the Configuration-scoped overload, but over matching nodes anywhere in the
	 * document.
	 */
	@SuppressWarnings("deprecation")
	public HashMap getNodesWithAttribute(String attributeName, String nodeName)
			throws TransformerException {
		HashMap hm = new HashMap();

		NodeList nd = xpathproc.selectNodeList(mDocument.getDocumentElement(),
				"//" + nodeName + "[@" + attributeName + "]");
		int last = nd.getLength();
		for (int i = 0; i < last; i++) {
			Node node = nd.item(i);
			final Node attr = node.getAttributes().getNamedItem(attributeName);
			if (attr != null) {
				final String att = attr.getNodeValue();
				final Node child = node.getFirstChild();
				String val;
				if (child != null) {
					val = child.getNodeValue();
				} else {
					val = "";
				}
				hm.put(att, val);
			}
		}
		return hm;
	}

	/**
	 * Returns the text of the last nodeName element whose attribute equals idValue, or "".
	 */
	public String getNodeValueByAttribute(String attributeName, String idValue,
			String nodeName) throws TransformerException {
		String rtn = "";
		@SuppressWarnings("deprecation")
		NodeList nd = xpathproc.selectNodeList(mDocument.getDocumentElement(),
				"//" + nodeName + "[@" + attributeName + "='" + idValue
						+ "']/text()");
		int last = nd.getLength();
		if (last > 0) {
			rtn = nd.item(last - 1).getNodeValue();
		}
		return rtn;
	}

	public String getIdParentValue(String targetNode, String targetValue,
			String parentNode) throws TransformerException {
		String rtn = "";
		@SuppressWarnings("deprecation")
		NodeList nd = xpathproc.selectNodeList(mDocument.getDocumentElement(),
				"//" + parentNode + "[" + targetNode + "/text()='" + targetValue
						+ "']/@id");
		int last = nd.getLength();
		if (last > 0) {
			rtn = nd.item(last - 1).getNodeValue();
		}
		return rtn;
	}

	/**
	 * Only the document is cleared; xpathproc is kept. Later queries fail at getDocumentElement.
	 */
	public void destroy() {
		this.mDocument = null;
	}

	/**
	 * Removes all newlines and tabs from a String value and trims its
	 * leading and trailing spaces.
	 */
	private String cleanValue(String value) {
		String rtn = value;
		if (value != null && !value.equals("")) {
			rtn = rtn.replaceAll("\n", "");
			rtn = rtn.replaceAll("\t", "");

			// After the first character is cut off, i-- brings i back to 0, so the new first
			// character is checked. "  A" becomes " A", then "A". Only spaces are trimmed here;
			// carriage returns and other whitespace stay.
			for (int i = 0; i < rtn.length(); i++) {
				if (rtn.charAt(i) != ' ') {
					break;
				} else {
					rtn = rtn.substring(i + 1);
					i--;
				}
			}

			// Cutting at i leaves a string of length i, so the next index, i-1, is the new last
			// character.
			for (int i = rtn.length() - 1; i >= 0; i--) {
				if (rtn.charAt(i) != ' ') {
					break;
				} else {
					rtn = rtn.substring(0, i);
				}
			}
		}
		return rtn;
	}

	/**
	 * Reads the root's direct children and maps each id attribute to its text. A child without id
	 * is stored under a null key, and a repeated id keeps the last value. Any failure returns
	 * null, not an empty map. External entities and external DTDs are not loaded.
	 */
	public HashMap getProperties(String path) {
		HashMap propHm = new HashMap();
		org.jdom2.Document doc;
		try {
			File fich = new File(path);
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = builder.build(fich);
			Element root = doc.getRootElement();
			List<Element> properties = root.getChildren();
			for (int i = 0; i < properties.size(); i++) {
				Element property = properties.get(i);
				String id = property.getAttributeValue("id");
				String value = property.getText();
				propHm.put(id, value);
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
			propHm = null;
		}
		return propHm;
	}

}
