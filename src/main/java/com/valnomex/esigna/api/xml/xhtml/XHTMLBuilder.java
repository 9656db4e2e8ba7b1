/*
 * Builds an XHTML page as an in-memory DOM tree and writes it to a file or stream. The constructor
 * creates an empty document with an html root that holds a head, with a style block read from a
 * classpath stylesheet, and then an empty body. addTitle edits the head, addElement lets an
 * XHTMLElement hang its node under body or under its parent, and save serializes the tree after a
 * hand-written DOCTYPE line. Every method works on the shared doc, head and body fields, so the
 * constructor must finish first.
 */
package com.valnomex.esigna.api.xml.xhtml;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XHTMLBuilder {

    private Document doc;
    private Element html;
    private Element head;
    private Element body;
    private Element styles;
    private static final LogToolbox log = LogToolbox.createLogInstance(XHTMLBuilder.class.getName());

    public XHTMLBuilder() throws XHTMLParserException {

	DocumentBuilderFactory factory = null;
	DocumentBuilder builder = null;

	try {
	    factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
	    builder = factory.newDocumentBuilder();
	    doc = builder.newDocument();
	    initDocument();

	} catch (Exception e) {
	    throw new XHTMLParserException(XHTMLParserException.ERR_BUILDING_XML, e);
	} finally {
	    builder = null;
	    factory = null;
	}
    }

    public void addTitle(String title) throws XHTMLParserException {

	try {
	    Node tit, text;
	    // When the head already has titles, the last one is reused instead of adding another, so
	    // repeated calls keep one title. With <title>Old</title>, addTitle("New") replaces the
	    // text child Old with New; with an empty <title/>, the text is appended.
	    NodeList etit = head.getElementsByTagName("title");
	    if ((etit == null) || (etit.getLength() == 0)) {
		tit = doc.createElement("title");
		text = doc.createTextNode(title);
		tit.appendChild(text);
		head.appendChild(tit);

	    } else {

		tit = etit.item(etit.getLength() - 1);
		text = tit.getFirstChild();

		if (text == null) {
		    text = doc.createTextNode(title);
		    tit.appendChild(text);
		} else {
		    text = tit.replaceChild(doc.createTextNode(title), text);
		}
	    }

	} catch (Exception e) {
	    throw new XHTMLParserException(XHTMLParserException.ERR_ADDING_NODE_XML + ". Elemento: 'title'", e);
	}
    }

    /**
     * The element creates its node in this builder's doc and appends it to its parent's node or,
     * without a parent, to body, so a parent must be added before its children.
     */
    public void addElement(XHTMLElement el) {
	el.buildNode(doc, body);
    }

    /**
     * Missing parent directories are created first. A file that cannot be opened is reported as
     * XHTMLParserException, like any other write error.
     */
    public void save(String path) throws XHTMLParserException {
	try {
	    FileToolbox.createPathDirs(path);
	    FileOutputStream fos = new FileOutputStream(path);
	    // Closing in finally releases the file handle even when serialization throws.
	    try {
		save(fos);
	    } finally {
		fos.close();
	    }

	} catch (FileNotFoundException ex) {
	    throw new XHTMLParserException(XHTMLParserException.ERR_SAVING_XML, ex);
	} catch (IOException ex) {
	    throw new XHTMLParserException(XHTMLParserException.ERR_SAVING_XML, ex);
	}
    }

    /**
     * The DOCTYPE bytes go out first, then the transformed tree, on the same stream; the stream is
     * left open for the caller to close.
     */
    public void save(OutputStream os) throws XHTMLParserException {

        try {
            os.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">".getBytes());
            Source source = new DOMSource(doc);
            Result result = new StreamResult(os);
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.setOutputProperty(OutputKeys.ENCODING, "iso-8859-1");
            xformer.transform(source, result);

        } catch (Exception e) {
            throw new XHTMLParserException(XHTMLParserException.ERR_SAVING_XML, e);
        }
    }

    /**
     * Head is appended before body, so it comes first in the output, and html becomes the root
     * last. If the stylesheet cannot be read, for instance because the resource is absent, the
     * error is only logged, head gets no style element and body is still built.
     */
    private void initDocument() {

	html = doc.createElement("html");
	head = doc.createElement("head");
	html.appendChild(head);

	try {
	    // la hoja de estilos se incluye como comentario dentro de <style>
	    styles = doc.createElement("style");
	    InputStream is = XHTMLBuilder.class.getResourceAsStream("esignainf.css");
	    styles.appendChild(doc.createComment("\n" + new String(Conversions.getBytesFromInputStream(is)) + "\n"));
	    head.appendChild(styles);
	} catch (Exception ex) {
	    log.errorWithTrace("", ex);
	}

	body = doc.createElement("body");
	html.appendChild(body);
	doc.appendChild(html);
    }
}
