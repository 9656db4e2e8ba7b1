/*
 * Writes an element's namespace declarations and attributes between its tag name and '>', in two
 * forms. The stream form gathers the prefixes of the element and its attributes, plus any
 * inclusive prefixes. It resolves each through the reader's namespace context and keeps only those
 * whose binding hasBeenRender does not report, then writes them in string order. The array form
 * takes declarations and attributes from the caller's arrays. Both forms then write attributes in
 * AttributeComparator order, and neither reads outputOnlyInclusive.
 */
package com.valnomex.esigna.crypto.signature.canonical;

import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxC14nHelper;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.AttributeComparator;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.NsComparator;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamReader;

/**
 * Writes declarations for the prefixes used by the element and its attributes, but only where the
 * stack does not already hold that prefix bound to the same URI. Attributes follow in
 * AttributeComparator order.
 */
public final class InclusiveElementWriter implements ElementWriter {
    private static byte[] attrValueStart = {(byte)'=', (byte)'"'};
    /**
     * Holds the leading space, so each declaration starts with " xmlns".
     */
    private static byte[] xmlnsAttribute = {(byte)' ', (byte)'x', (byte)'m', (byte)'l', (byte)'n', (byte)'s'};
    /**
     * Starts as an empty immutable list. The "#default" test and the inclusive-prefix loop have an
     * effect only when it holds entries.
     */
    private List<String> inclusivePrefixes = Collections.emptyList();
    
    /**
     * Declarations are chosen before any bytes are written. Both the declarations and the
     * attributes are written only when outputEnabled is set.
     */
    public final void writeStreamElement(XMLStreamReader reader, StaxC14nHelper namespaceStack, OutputStream out, boolean outputEnabled, boolean outputOnlyInclusive) throws IOException {
        
        AttributeComparator ac = new AttributeComparator(reader);
        TreeSet<Integer> outputAtts = new TreeSet(ac);
        
        // Natural string order puts the default namespace "" before any named prefix.
        TreeSet<String> outputNSs = new TreeSet<String>();
        
        int i;
        HashSet<String> atChildNamespaces = new HashSet<String>();
        
        // Each attribute index goes into the sorted set, and its prefix goes into the set of
        // prefixes that may need a declaration; the HashSet drops repeated prefixes.
        for (i = 0; i < reader.getAttributeCount(); i++) {
            outputAtts.add(i);
            // An unprefixed attribute adds the default namespace only when "#default" is among the
            // inclusive prefixes.
            if (reader.getAttributePrefix(i).equals("") == false || this.inclusivePrefixes.contains("#default")) atChildNamespaces.add(reader.getAttributePrefix(i));
        }
        
        // namespace of the element itself
        atChildNamespaces.add((reader.getPrefix() == null)?"":reader.getPrefix());

        // namespaces used in attributes
        Iterator<String> attNS = atChildNamespaces.iterator();
        // The context gives the URI bound to a prefix at this element, including bindings
        // inherited from ancestors.
        NamespaceContext context = reader.getNamespaceContext();
        String prefix;
        String namespaceURI;
        while(attNS.hasNext()) {
            prefix = attNS.next();
            // An unbound prefix is checked against the empty URI.
            if ((namespaceURI = context.getNamespaceURI(prefix))==null) namespaceURI = "";
            // Example: an ancestor rendered "ds" bound to URI U, and this element uses ds: with
            // the same U, so nothing is added; if "ds" is bound to a different URI, it is
            // redeclared.
            if (namespaceStack.hasBeenRender(prefix, namespaceURI) == false) {
                outputNSs.add(prefix);
            }
        }
        
        // append inclusive namespaces
        for (String namespace : this.inclusivePrefixes) {
            
            // Inclusive prefixes go through the same check even when neither the element nor its
            // attributes use them.
            if ((namespaceURI = context.getNamespaceURI(namespace))==null) namespaceURI = "";
            if (namespaceStack.hasBeenRender(namespace, namespaceURI) == false) {
                outputNSs.add(namespace);
            }
        }
        
        // output namespaces not already declared
        if (outputEnabled) {   
            // Natural string order puts the default declaration first, then the named prefixes
            // alphabetically, e.g. xmlns="…" xmlns:a="…" xmlns:b="…".
            attNS = outputNSs.iterator();
            while(attNS.hasNext()) {
                prefix = attNS.next();
                out.write(xmlnsAttribute);
                if (!prefix.equals("")) {
                    out.write((byte)':');
                    out.write(prefix.getBytes(StandardCharsets.UTF_8));
                }
                out.write(attrValueStart);
                // The URI is looked up again here rather than kept from the check above; an
                // unbound default prefix writes xmlns="".
                if ((namespaceURI = context.getNamespaceURI(prefix))==null) namespaceURI = "";
                writeEscapedAttributeValue(namespaceURI, out);
                out.write((byte)'"');
            }    
        }
        
        

        // output attributes
        if (outputEnabled) {
            Iterator<Integer> attIter = outputAtts.iterator();
            int a;
            // Runs once per attribute and takes the indexes from the sorted set, so attributes
            // come out in comparator order, not in document order.
            for (i = 0; i < reader.getAttributeCount(); i++) {
                a = attIter.next();
                out.write((byte)' ');
                CanonicalWriter.writeAttributeName(reader, a, out);
                out.write(attrValueStart);
                writeEscapedAttributeValue(reader.getAttributeValue(a), out);
                out.write((byte)'"');
            }
        }
    }
    
    /**
     * The array form of writeStreamElement: the given declarations (the namespaces in scope that
     * the caller hands on) not yet rendered with the same URI, in NsComparator order, then the
     * attributes in AttributeComparator order.
     */
    public final void writeDomElement(String[][] nsdcls, String[][] atts, StaxC14nHelper namespaceStack, OutputStream out, boolean outputEnabled, boolean outputOnlyInclusive) throws IOException {
        int i;
        if (nsdcls != null) {
            TreeSet<Integer> outputNSs = new TreeSet<Integer>(new NsComparator(nsdcls));
            for (i = 0; i < nsdcls.length; i++) {
                // Column 0 holds the prefix; a declaration whose prefix and URI hasBeenRender
                // reports is skipped.
                if (namespaceStack.hasBeenRender(nsdcls[i][0], nsdcls[i][XmlStreamUtils.NS_URI_INDEX]) == false) {
                    outputNSs.add(i);
                }
            }
            if (outputEnabled) {
                for (int a : outputNSs) {
                    String prefix = nsdcls[a][0];
                    out.write(xmlnsAttribute);
                    // A null, empty or "xmlns" prefix gives the default form xmlns="…".
                    if (prefix != null && !prefix.equals("") && !prefix.equals("xmlns")) {
                        out.write((byte)':');
                        out.write(prefix.getBytes(StandardCharsets.UTF_8));
                    }
                    out.write(attrValueStart);
                    writeEscapedAttributeValue(nsdcls[a][XmlStreamUtils.NS_URI_INDEX], out);
                    out.write((byte)'"');
                }
            }
        }

        // Attributes are sorted only when output is on; writeAttribute adds the leading space and
        // does its own escaping and encoding.
        if (atts != null && outputEnabled) {
            TreeSet<Integer> outputAtts = new TreeSet<Integer>(new AttributeComparator(atts));
            for (i = 0; i < atts.length; i++) {
                outputAtts.add(i);
            }
            for (int a : outputAtts) {
                CanonicalWriter.writeAttribute(atts[a][0], atts[a][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX], atts[a][XmlStreamUtils.ATTR_VALUE_INDEX], out);
            }
        }
    }

    /**
     * Escapes & < " as entities and tab, LF and CR as hex references; '>' and apostrophes are
     * kept. Example: "x\ty" gives x&#x9;y. The whole string is encoded by String.getBytes, so a
     * surrogate pair becomes one four-byte UTF-8 sequence rather than '?'.
     */
    private static void writeEscapedAttributeValue(String value, OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder(value.length());
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\t': sb.append("&#x9;"); break;
                case '\n': sb.append("&#xA;"); break;
                case '\r': sb.append("&#xD;"); break;
                default: sb.append(c);
            }
        }
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
