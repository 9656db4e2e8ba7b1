/*
 * Writes an element's namespace declarations and attributes for CanonicalWriter, between the
 * '<name' it has already written and the closing '>'. Both entry points follow the same steps, one
 * reading a StAX start element and the other rows of strings. They collect the element's
 * declarations for which the namespace stack's hasBeenRender reports false, write either those or
 * the non-default prefixes held in the stack's renderedNamespaces map depending on
 * outputOnlyInclusive, and then write the attributes in AttributeComparator order. Nothing is
 * written while outputEnabled is false, but the stack is still consulted and changed.
 */
package com.valnomex.esigna.crypto.signature.canonical;

import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxC14nHelper;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.AttributeComparator;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.NsComparator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamReader;

import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;

public final class ExclusiveElementWriter implements ElementWriter {

    /**
     * outputEnabled here is CanonicalWriter's flag of the same name, and outputOnlyInclusive is
     * its propagateNamespaces field.
     */
    public final void writeStreamElement(XMLStreamReader reader, StaxC14nHelper namespaceStack, OutputStream out, boolean outputEnabled, boolean outputOnlyInclusive) throws IOException {
        
        AttributeComparator ac = new AttributeComparator(reader);
        // The sets hold indices into the reader's attribute and namespace lists, and the
        // comparators look the names up through the reader; a TreeSet keeps only one of any
        // indices its comparator ranks equal.
        TreeSet<Integer> outputAtts = new TreeSet(ac);
        
        NsComparator nc = new NsComparator(reader);
        TreeSet<Integer> outputNSs = new TreeSet(nc);
        
        int i;
        // Only declarations for which hasBeenRender reports false are queued, and the check runs
        // even when output is off.
        for (i = 0; i < reader.getNamespaceCount(); i++) {
            String prefix = reader.getNamespacePrefix(i);
            String nsURI = reader.getNamespaceURI(i);
            boolean isInherited = namespaceStack.hasBeenRender(prefix, nsURI);
            
            if (isInherited==false) {
                outputNSs.add(i);
            }
        }
        
        String prefix;
        // In this mode every non-default prefix in the namespace stack is written on this element
        // in NsComparator order. Each is then removed from the stack's map, even with
        // output off, so it is written at most once across calls. The element's own declarations
        // collected above are not written in this mode.
        if (outputOnlyInclusive) {
            // Iterating a sorted copy of the keys, rather than the map itself, lets entries be
            // removed from renderedNamespaces inside the loop.
            TreeSet<String> inheritedNameSpaces = new TreeSet<String>(new NsComparator(namespaceStack.renderedNamespaces));
            inheritedNameSpaces.addAll(namespaceStack.renderedNamespaces.keySet());
            Iterator inheritedNS = inheritedNameSpaces.iterator();
            while(inheritedNS.hasNext()) {
                prefix = (String)inheritedNS.next();
                if (prefix.equals("")==false) {
                    String namespaceURI = (String) namespaceStack.renderedNamespaces.get(prefix);
                    String prefix2;
                    // The loop has already skipped the empty prefix, so this yields xmlns:p for a
                    // prefix p, and the bare xmlns form only for a prefix literally named xmlns.
                    if (prefix != null && prefix.equals("") == false && !prefix.equals("xmlns")) {
                        prefix2 = " xmlns:"+prefix;
                    } else {
                        prefix2 = " xmlns";
                    }
                    if (outputEnabled) {
                        out.write(prefix2.getBytes("UTF-8")); 
                        out.write("=\"".getBytes()); 
                        writeNamespaceURI(namespaceURI, out);
                        out.write((byte)'"');
                    }
                    	
                    namespaceStack.renderedNamespaces.remove(prefix);
                }
            }
            
        } else {
            // The queued declarations are written in NsComparator order as xmlns:p="uri", or as
            // xmlns="uri" for a null, empty or xmlns prefix.
            Iterator<Integer> nsIter = outputNSs.iterator();
            while(nsIter.hasNext()) {
                int a = nsIter.next();
                String prefix2;
                if ((prefix = reader.getNamespacePrefix(a)) != null && prefix.equals("") == false && !prefix.equals("xmlns")) {
                    prefix2 = " xmlns:"+prefix;
                } else {
                    prefix2 = " xmlns";
                }
                if (outputEnabled) {
                    out.write(prefix2.getBytes("UTF-8")); 
                    out.write("=\"".getBytes()); 
                    writeNamespaceURI(reader.getNamespaceURI(a), out);
                    out.write((byte)'"');
                }
            }
            
        }
        
        // sort attributes
        
        for (i = 0; i < reader.getAttributeCount(); i++) {
            outputAtts.add(i);
        }
        
        // output attributes
        
        Iterator<Integer> attIter = outputAtts.iterator();
        int a;
        // Walks the sorted indices once per attribute, and each attribute goes through
        // CanonicalWriter.writeAttribute, which adds the leading space and escapes the value.
        for (i = 0; i < reader.getAttributeCount(); i++) {
            a = attIter.next();
            if (outputEnabled) {
                CanonicalWriter.writeAttribute(reader.getAttributePrefix(a), reader.getAttributeLocalName(a), reader.getAttributeValue(a), out);
            }
        }
    }
    
    /**
     * Escapes a namespace URI with the same rules writeAttribute applies to values (& < " plus hex
     * forms for tab, LF and CR), but encodes through the JDK's UTF-8 encoder, so a surrogate pair
     * becomes one four-byte sequence. Example: urn:x&y gives urn:x&amp;y.
     */
    private static void writeNamespaceURI(String uri, OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder(uri.length());
        for (int k = 0; k < uri.length(); k++) {
            char c = uri.charAt(k);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '"': sb.append("&quot;"); break;
            case 0x09: sb.append("&#x9;"); break;
            case 0x0A: sb.append("&#xA;"); break;
            case 0x0D: sb.append("&#xD;"); break;
            default: sb.append(c);
            }
        }
        out.write(sb.toString().getBytes("UTF-8"));
    }

    /**
     * Row-array twin of writeStreamElement: nsdcls rows hold a prefix at index 0 and the URI at
     * NS_URI_INDEX, and atts rows hold a prefix at 0 with the local name and value at
     * ATTR_LOCAL_NAME_INDEX and ATTR_VALUE_INDEX. A null nsdcls means no declarations of its own
     * and a null atts means no attributes, so an element with neither still gets the
     * inclusive-mode output when outputOnlyInclusive is set.
     */
    public final void writeDomElement(String[][] nsdcls, String[][] atts, StaxC14nHelper namespaceStack, OutputStream out, boolean outputEnabled, boolean outputOnlyInclusive)  throws IOException {
        
        
        TreeSet<Integer> outputNSs = null;
        
        int i;
        if (nsdcls != null) {
            NsComparator nc = new NsComparator(nsdcls);
            outputNSs = new TreeSet<Integer>(nc);
            for (i = 0; i < nsdcls.length; i++) {
                String prefix = nsdcls[i][0];
                String nsURI = nsdcls[i][XmlStreamUtils.NS_URI_INDEX];
                boolean isInherited = namespaceStack.hasBeenRender(prefix, nsURI);
                
                if (isInherited==false) {
                    outputNSs.add(i);
                }
            }
        }
        
        String prefix2, prefix;
        // Same steps as the stream branch: each non-default prefix left in the stack's map is
        // written here and then removed from the map.
        if (outputOnlyInclusive) {
            TreeSet<String> inheritedNameSpaces = new TreeSet<String>(new NsComparator(namespaceStack.renderedNamespaces));
            inheritedNameSpaces.addAll(namespaceStack.renderedNamespaces.keySet());
            Iterator inheritedNS = inheritedNameSpaces.iterator();
            while(inheritedNS.hasNext()) {
                prefix = (String)inheritedNS.next();
                if (prefix.equals("")==false) {
                    String namespaceURI = (String) namespaceStack.renderedNamespaces.get(prefix);
                    
                    if (prefix != null && prefix.equals("") == false && !prefix.equals("xmlns")) {
                        prefix2 = " xmlns:"+prefix;
                    } else {
                        prefix2 = " xmlns";
                    }
                    if (outputEnabled) {
                        out.write(prefix2.getBytes("UTF-8")); 
                        out.write("=\"".getBytes()); 
                        writeNamespaceURI(namespaceURI, out);
                        out.write((byte)'"');
                    }
                    	
                    namespaceStack.renderedNamespaces.remove(prefix);
                }
            }
            
        } else {
            // outputNSs is null only when nsdcls was null, and in that case no declaration is
            // written.
            if (outputNSs != null) {
            Iterator<Integer> nsIter = outputNSs.iterator();
            while(nsIter.hasNext()) {
                int a = nsIter.next();
                
                if ((prefix = nsdcls[a][0]) != null && prefix.equals("") == false && !prefix.equals("xmlns")) {
                    prefix2 = " xmlns:"+prefix;
                } else {
                    prefix2 = " xmlns";
                }
                if (outputEnabled) {
                    out.write(prefix2.getBytes("UTF-8")); 
                    out.write("=\"".getBytes()); 
                    writeNamespaceURI(nsdcls[a][XmlStreamUtils.NS_URI_INDEX], out);
                    out.write((byte)'"');
                }
            }
            }
            
        }
        
        
        if (atts != null) {
            AttributeComparator ac = new AttributeComparator(atts);
            TreeSet<Integer> outputAtts = new TreeSet(ac);
       
            // sort attributes
        
            for (i = 0; i < atts.length; i++) {
                outputAtts.add(i);
            }
        
            // output attributes
        
            Iterator<Integer> attIter = outputAtts.iterator();
            int a;
            for (i = 0; i < atts.length; i++) {
                a = attIter.next();
                if (outputEnabled) {
                    CanonicalWriter.writeAttribute(atts[a][0], atts[a][XmlStreamUtils.ATTR_LOCAL_NAME_INDEX], atts[a][XmlStreamUtils.ATTR_VALUE_INDEX], out);
                }
            }
        }
        
    }
}
