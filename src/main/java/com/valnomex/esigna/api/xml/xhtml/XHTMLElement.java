/*
 * Holds one XHTML element's tag, class, id, text, inline styles and extra attributes, and turns
 * them into a DOM node on demand. Constructors and setters gather the values; buildNode then
 * creates the node, sets its attributes, adds the text and appends it under the parent element or
 * the page body. A child appends to its parent's node, so the parent's buildNode must run first.
 */
package com.valnomex.esigna.api.xml.xhtml;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XHTMLElement {

    protected Element node;
    protected XHTMLElement parent;
    private String tagName;
    private String className = "";
    private String id = "";
    private String value = "";
    /**
     * Hashtable rejects null keys and values, so addStyle and addAtributte throw
     * NullPointerException on either, and its iteration order is unspecified.
     */
    private Hashtable styles = new Hashtable();
    private Hashtable attributes = new Hashtable();

    public XHTMLElement(String tagName) {
        this.tagName = tagName;
    }

    public XHTMLElement(String tagName, XHTMLElement parent, String className) {
        this.tagName = tagName;
        this.parent = parent;
        this.className = className;
    }

    public XHTMLElement(String tagName, XHTMLElement parent, String className, String value) {
        this.tagName = tagName;
        this.parent = parent;
        this.value = value;
        this.className = className;
    }

    public XHTMLElement(String tagName, XHTMLElement parent, String className, String value, String id) {
        this.tagName = tagName;
        this.parent = parent;
        this.value = value;
        this.className = className;
        this.id = id;
    }

    protected void buildNode(Document doc, Node body) {

        String key = "";
        StringBuilder styleValue = new StringBuilder();

        String atrValue = "";

        node = doc.createElement(tagName);

        if (!id.equals("")) {
            node.setAttribute("id", id);
        }

        if (!className.equals("")) {
            node.setAttribute("class", className);
        }

        // Extra attributes are set after id and class, so an entry named id or class overrides
        // them; the style attribute set below likewise replaces an entry named style whenever
        // styles is not empty.
        if (attributes.size() > 0) {
            Enumeration keys = attributes.keys();
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                atrValue = (String) attributes.get(key);
                node.setAttribute(key, atrValue);
            }
        }

        if (styles.size() > 0) {
            Enumeration keys = styles.keys();
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                // Styles color=red and width=10px give style="color:red;width:10px;", possibly
                // with the pairs in the other order.
                styleValue.append(key).append(':').append((String) styles.get(key)).append(';');
            }
            node.setAttribute("style", styleValue.toString());
        }

        if (value != null && !value.equals("")) {
            addRichtext2HTML(value, doc, node);
        }

        // parent.node is set only by the parent's own buildNode, so a parent that was not built
        // yet makes this throw NullPointerException.
        if (parent != null) {
            parent.node.appendChild(node);
        } else {
            body.appendChild(node);
        }
    }

    /**
     * Only CRLF splits lines: "a\r\nb" gives text a, a br element and text b, a lone \n stays in
     * the text, and "a\r\n" gives just a because split drops trailing empty strings.
     */
    private void addRichtext2HTML(String value, Document doc, Node parent) {
        String[] arr = value.split("\r\n");
        for (int i = 0; i < arr.length; i++) {
            parent.appendChild(doc.createTextNode(arr[i]));
            if (i < arr.length - 1) {
                parent.appendChild(doc.createElement("br"));
            }
        }
    }

    /**
     * Returns the parent that was passed in, not this element.
     */
    protected XHTMLElement setParentNode(XHTMLElement parent) {
        this.parent = parent;
        return parent;
    }

    public void addStyle(String name, String value) {
        styles.put(name, value);
    }

    public void addAtributte(String name, String value) {
        attributes.put(name, value);
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getClassName() {
        return this.className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
