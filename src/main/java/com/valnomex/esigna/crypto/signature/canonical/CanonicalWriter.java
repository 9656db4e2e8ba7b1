/*
 * Serialises XML to a byte stream in canonical form through three front ends that share one state:
 * accept for a StAX cursor used as a StreamFilter, writeEvent for values already taken out of an
 * event, and writeNode for a recursive DOM walk. Each front end writes start and end tags itself
 * and hands namespace declarations and attributes to the ElementWriter. depth, newlineState and
 * the namespace stack follow scope whether or not outputEnabled lets any bytes through. Text,
 * attribute values and names go through the static escaping and UTF-8 helpers at the bottom, and
 * close must come last because it nulls the stream and the collaborators.
 */
package com.valnomex.esigna.crypto.signature.canonical;

import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxC14nHelper;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;
import javax.xml.stream.EventFilter;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;

public class CanonicalWriter implements EventFilter, StreamFilter {
    /**
     * Escape sequences kept as prebuilt ASCII bytes, so writeAttribute and writeText can write
     * each one with a single out.write call instead of encoding a string for every escaped
     * character.
     */
    private static byte[] newlineEntity = {(byte)'&', (byte)'#', (byte)'x', (byte)'A', (byte)';'};
    private static byte[] tabEntity = {(byte)'&', (byte)'#', (byte)'x', (byte)'9', (byte)';'};
    private static byte[] quotEntity = {(byte)'&', (byte)'q', (byte)'u', (byte)'o', (byte)'t', (byte)';'};
    private static byte[] carriageReturnEntity = {(byte)'&', (byte)'#', (byte)'x', (byte)'D', (byte)';'};
    private static byte[] gtEntity = {(byte)'&', (byte)'g', (byte)'t', (byte)';'};
    private static byte[] ltEntity = {(byte)'&', (byte)'l', (byte)'t', (byte)';'};
    private static byte[] ampEntity = {(byte)'&', (byte)'a', (byte)'m', (byte)'p', (byte)';'};
    private static byte[] aposEntity = {(byte)'&', (byte)'a', (byte)'p', (byte)'o', (byte)'s', (byte)';'};
    /**
     * Fixed markup pieces: '="' opens an attribute value, '</' starts an end tag, and the comment
     * delimiters wrap comment text, which is written without escaping.
     */
    private static byte[] attrValueStart = {(byte)'=', (byte)'"'};
    private static byte[] endTagStart = {(byte)'<', (byte)'/'};
    private static byte[] commentStart = {(byte)'<', (byte)'!', (byte)'-', (byte)'-'};
    private static byte[] commentEnd = {(byte)'-', (byte)'-', (byte)'>'};
    
    /**
     * Receives every byte written; close closes it and sets it to null, so no write may follow
     * close.
     */
    public OutputStream out;
    private ElementWriter elementWriter;
    /**
     * When false the writer still walks events, counts depth, pushes and pops namespace scopes and
     * calls the ElementWriter, but writes nothing; being public, it can be switched between
     * events, for example on at a start element and off after its end, giving output for that
     * subtree only while ancestor scopes are still followed.
     */
    public boolean outputEnabled = false;
    /**
     * Passed to the ElementWriter as its outputOnlyInclusive argument; in ExclusiveElementWriter
     * it makes an element write the prefixes held in the namespace stack instead of its own
     * declarations.
     */
    public boolean propagateNamespaces = false;
    /**
     * Read only when writing processing instructions and comments: while it is 1 a line feed
     * follows them, while it is -1 one comes before them, and at 0 none is added. Each start
     * element sets it to 0, and an end element that brings depth back to 0 sets it to -1.
     */
    private int newlineState = 1; // 1 = before the root element; 0 = inside it; -1 = after it
    /**
     * Number of open elements; it rises on each start and falls on each end, and is used only to
     * detect the close of the root element.
     */
    private int depth = 0; 
    
    /**
     * Gets one push per start element and one pop after the matching end tag is written; the
     * ElementWriter consults and changes it when choosing which namespace declarations to write.
     */
    private StaxC14nHelper namespaceStack = new StaxC14nHelper();
    /**
     * Comments are dropped unless this is true; when written, their text goes raw between <!-- and
     * --> with no escaping.
     */
    public boolean withComments = false;
    
    private static final EsignaLogger logger = EsignaLogger.getLogger2(CanonicalWriter.class.getName());
    
   
    /**
     * Writes the inside of a processing instruction without the <? and ?> delimiters: the target,
     * then a space and the data only when data is non-null and non-empty. Example: target
     * xml-stylesheet with data href="a.xsl" gives xml-stylesheet href="a.xsl", while empty data
     * gives just the target with no trailing space. Neither part is escaped.
     */
    static void writeProcessingInstruction(String piData, String piTarget, OutputStream out) throws IOException {
        out.write(piTarget.getBytes(StandardCharsets.UTF_8));
        String piData2 = piData;
        if (piData2 != null && piData2.length() != 0) {
            out.write((byte)' ');
            out.write(piData2.getBytes(StandardCharsets.UTF_8));
        }
    }
    
    /**
     * Writes prefix:localPart, or only the local part when the prefix is null or empty; the
     * namespace URI is never written. Example: prefix ds and local part Signature give
     * ds:Signature.
     */
    static void writeQName(QName qname, OutputStream out) throws IOException {
        String prefix;
        if ((prefix = qname.getPrefix())!=null && prefix.length() != 0) {
            out.write(prefix.getBytes(StandardCharsets.UTF_8));
            out.write((byte)':');
        }
        out.write(qname.getLocalPart().getBytes(StandardCharsets.UTF_8));
    }
    
    /**
     * Same form as writeQName, for the attribute at index i of the reader's current start element.
     */
    static void writeAttributeName(XMLStreamReader reader, int i, OutputStream out) throws IOException {
        String prefix;
        if ((prefix = reader.getAttributePrefix(i))!=null && prefix.length() != 0) {
            out.write(prefix.getBytes(StandardCharsets.UTF_8));
            out.write((byte)':');
        }
        out.write(reader.getAttributeLocalName(i).getBytes(StandardCharsets.UTF_8));
    }
    
    /**
     * outputEnabled and propagateNamespaces start false, so nothing is written until a caller sets
     * outputEnabled.
     */
    public CanonicalWriter(ElementWriter elementWriter,  OutputStream out, boolean withComments) {
        this.elementWriter = elementWriter;
        this.out = out;
        this.withComments = withComments;
        this.outputEnabled = false;
        this.propagateNamespaces = false;
    }
    
    /**
     * Rejects every XMLEvent; serialisation happens only through the cursor-based accept below.
     */
    public boolean accept(XMLEvent event) {
        return false;
    }
    
    /**
     * Called by a filtered StAX reader for each event; it writes the current event and always
     * returns true, so the filter never hides an event from the consumer. An IOException is logged
     * and swallowed, and the event is still accepted.
     */
    public boolean accept(XMLStreamReader reader) {
        try {
            switch (reader.getEventType()) {
                case XMLStreamReader.START_ELEMENT:
                    // depth and the namespace stack change before the ElementWriter is called, and
                    // newlineState 0 marks that the root element has been entered.
                    depth++;
                    this.namespaceStack.push();
                    newlineState = 0;
                    
                    if (outputEnabled) {
                        out.write((byte)'<');
                        writeQName(reader.getName(), out);
                    }
                    // write the attributes and namespaces
                    elementWriter.writeStreamElement(reader, namespaceStack, out, outputEnabled, propagateNamespaces);
                    
                    // Start and end tags are always written separately, so an empty element comes
                    // out as <a></a>, never <a/>.
                    if (outputEnabled) {
                        out.write((byte)'>');
                    }
                    break;
                case XMLStreamReader.END_ELEMENT:
                    // The pop follows the end tag write; reaching depth 0 here means the root has
                    // closed, so later processing instructions and comments get a line feed before
                    // them.
                    depth--;
                    if (depth == 0) newlineState = -1;
                    if (outputEnabled) {
                        out.write(endTagStart);
                        writeQName(reader.getName(), out);
                        out.write((byte)'>');
                    }
                    namespaceStack.pop();
                    break;
                case XMLStreamReader.PROCESSING_INSTRUCTION:
                    if (outputEnabled) {
                        // Line feeds are placed around nodes outside the root only. Example: a PI
                        // p before the root r and a PI q after it give <?p?>LF<r></r>LF<?q?>.
                        if (newlineState == -1) {
                            out.write((byte)10); //line feed
                        }
                        out.write("<?".getBytes());
                        writeProcessingInstruction(reader.getPIData(), reader.getPITarget(), out);
                        out.write("?>".getBytes());
                        if (newlineState == 1) {
                            out.write((byte)10); //line feed
                        }
                    }
                    break;
                // CDATA content is escaped and written as plain text, so the output never contains
                // a CDATA section; <![CDATA[a<b]]> becomes a&lt;b.
                case XMLStreamReader.CDATA:
                case XMLStreamReader.CHARACTERS:
                    if (outputEnabled) {
                        writeText(reader.getText(), out);
                    }
                    break;
                case XMLStreamReader.COMMENT:
                    // Comments need both withComments and outputEnabled, and they follow the same
                    // line-feed rule as processing instructions.
                    if (withComments && outputEnabled) {
                    	if (newlineState == -1) {
                        	out.write((byte)10); //line feed
                    	}
                    	out.write(commentStart);
                    	out.write(reader.getText().getBytes(StandardCharsets.UTF_8));
                    	out.write(commentEnd);
                    	if (newlineState == 1) {
                    		out.write((byte)10); //line feed
                        }
                    }
                    break;
            }

        } catch (IOException ex) {
            logger.error2("", ex);
        }
        
        return true;
    }
    
    /**
     * Same serialisation as accept(XMLStreamReader), fed with values already taken from an event:
     * name for start and end tags, namespaces and attributes as string rows for the ElementWriter,
     * piData and piTarget, chars and commentText. Arguments that do not belong to eventType are
     * ignored. Always returns true, and any IOException is logged.
     */
    public final boolean writeEvent(int eventType, String piData, String piTarget, QName name, String[][] namespaces, String[][] attributes, String chars, String commentText) {
        try {
            switch (eventType) {
                case XMLStreamReader.START_ELEMENT:
                    depth++;
                    this.namespaceStack.push();
                    newlineState = 0;
                	
                    if (outputEnabled) {
                        out.write((byte)'<');
                        writeQName(name, out);
                    }
                    // write the attributes and namespaces
                    elementWriter.writeDomElement(namespaces, attributes, namespaceStack, out, outputEnabled, propagateNamespaces);
                    
                    if (outputEnabled) {
                        out.write((byte)'>');
                    }
                    break;
                case XMLStreamReader.END_ELEMENT:
                    depth--;
                    if (depth == 0) newlineState = -1;
                    if (outputEnabled) {
                        out.write(endTagStart);
                        writeQName(name, out);
                        out.write((byte)'>');
                    }
                    namespaceStack.pop();
                    break;
                case XMLStreamReader.PROCESSING_INSTRUCTION:
                    if (outputEnabled) {
                        if (newlineState == -1) {
                            out.write((byte)10); //line feed
                        }
                        out.write("<?".getBytes());
                        writeProcessingInstruction(piData, piTarget, out);
                        out.write("?>".getBytes());
                        if (newlineState == 1) {
                            out.write((byte)10); //line feed
                        }
                    }
                    break;
                case XMLStreamReader.CDATA:
                case XMLStreamReader.CHARACTERS:
                    // A null chars writes nothing.
                    if (chars != null && outputEnabled) {
                        writeText(chars, out);
                    }
                    break;
                case XMLStreamReader.COMMENT:
                    // commentText is read only when withComments and outputEnabled are both true,
                    // so it may be null otherwise.
                    if (withComments) {
                    	if (newlineState == -1 && outputEnabled) {
                        	out.write((byte)10); //line feed
                    	}
                    	if (outputEnabled) {
                            out.write(commentStart);
                            out.write(commentText.getBytes(StandardCharsets.UTF_8));
                            out.write(commentEnd);
                            if (newlineState == 1) {
                                out.write((byte)10); //line feed
                            }
                    	}
                    }
                    break;
            }

        } catch (IOException ex) {
            logger.error2("", ex);
        }
        
        return true;
    }
    
    /**
     * Serialises a DOM node and, for elements and documents, its whole subtree by recursing over
     * the child nodes in document order, so recursion depth equals element nesting depth. Node
     * types without a case here, such as document type or entity reference nodes, produce nothing.
     * Always returns true; an IOException is logged inside the call that met it, and the parent's
     * loop goes on with the next sibling.
     */
    public final boolean writeNode(Node node) {
    	QName name = null;
        String piData = null;
        String piTarget = null;
        String chars = null;
        String commentText = null;
        try {
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    depth++;
                    this.namespaceStack.push();
                    newlineState = 0;
                    
                    String nodeName = node.getNodeName();
                    String localPart = nodeName;
                    String prefix = "";
                    int colon; 
                    // The prefix comes from the qualified node name, not from the namespace URI,
                    // and only a colon after the first character splits it. Example: ds:Signature
                    // gives prefix ds and local part Signature, while a name with no colon, or one
                    // starting with a colon, keeps an empty prefix and the whole name as local
                    // part.
                    if ((colon = nodeName.indexOf(':')) > 0) {
                    	prefix = nodeName.substring(0, colon);
                    	localPart = nodeName.substring(colon+1, nodeName.length());
                    }
                        
                    // Both row arrays are built before the start tag is written and go to
                    // writeDomElement, which sorts them and writes them after the element name.
                    String[][] namespaces = XmlStreamUtils.getNamespaceDeclarationsFromNode(node);
                    String[][] attributes = XmlStreamUtils.getNonNamespaceAttributes(node);
                    
                    if (outputEnabled) {
                        out.write((byte)'<');
                        writeQName(new QName(null, localPart, prefix), out);
                    }
                    
                    elementWriter.writeDomElement(namespaces, attributes, namespaceStack, out, outputEnabled, propagateNamespaces);
                    
                    if (outputEnabled) {
                        out.write((byte)'>');
                    }
                    
                    // write children
                    NodeList children = node.getChildNodes();
                    // Children are written between the start and end tag by recursive calls that
                    // share depth, newlineState and the namespace stack with this call.
                    if (children != null && children.getLength() > 0) {
	                    for (int c = 0; c < children.getLength(); c++) {
	                    	writeNode(children.item(c));
	                    }
                    }
                    
                    // The end tag reuses the prefix and local part split from the node name above.
                    depth--;
                    if (depth == 0) newlineState = -1;
                    if (outputEnabled) {
                        out.write(endTagStart);
                        writeQName(new QName(null, localPart, prefix), out);
                        out.write((byte)'>');
                    }
                    namespaceStack.pop();
                    break;
                    
                case Node.PROCESSING_INSTRUCTION_NODE:
                    if (outputEnabled) {
                        if (newlineState == -1) {
                            out.write((byte)10); //line feed
                        }
                        out.write("<?".getBytes());
                        writeProcessingInstruction(((ProcessingInstruction)node).getData(), ((ProcessingInstruction)node).getTarget(), out);
                        out.write("?>".getBytes());
                        if (newlineState == 1) {
                            out.write((byte)10); //line feed
                        }
                    }
                    break;
                    
                case Node.CDATA_SECTION_NODE:
                case Node.TEXT_NODE:
                    if (outputEnabled) {
                        // For a text or CDATA node getTextContent is its character data, which
                        // writeText escapes the same way as stream text.
                        writeText(node.getTextContent(), out);
                    }
                    break;
                case Node.COMMENT_NODE:
                    if (withComments) {
                    	if (newlineState == -1 && outputEnabled) {
                        	out.write((byte)10); //line feed
                    	}
                    	if (outputEnabled) {
                            out.write(commentStart);
                            out.write(node.getTextContent().getBytes(StandardCharsets.UTF_8));
                            out.write(commentEnd);
                            if (newlineState == 1) {
                                out.write((byte)10); //line feed
                            }
                    	}
                    }
                    break;
                // A document node has no markup of its own; walking its children lets processing
                // instructions and comments before and after the root get their line feeds through
                // newlineState.
                case Node.DOCUMENT_NODE:
                	children = node.getChildNodes();
                    if (children != null && children.getLength() > 0) {
	                    for (int c = 0; c < children.getLength(); c++) {
	                    	writeNode(children.item(c));
	                    }
                    }
                	break;
            }

        } catch (IOException ex) {
            logger.error2("", ex);
        }
        
        return true;
    }
    
    /**
     * Writes ` prefix:name="value"` with a leading space. In the value, & < " become entity
     * references, and tab, LF and CR become hex references so a parser's attribute-value
     * normalisation keeps them. '>' and apostrophes are written unchanged. Example: a<"b gives
     * a&lt;&quot;b.
     */
    public final static void writeAttribute(String prefix, String name, String value, OutputStream out) throws IOException {
        // " xmlns:ds="http://www.w3.org/2000/09/xmldsig#"
        out.write((byte)' '); // attribute separator
        // A null or empty prefix leaves just the bare name.
        if (prefix != null && prefix.equals("") == false) {
            writeUtf8(prefix, out); // attribute prefix
            out.write((byte)':');
        }
        writeUtf8(name, out); // attribute localname
        out.write(attrValueStart);
        
        // attribute value
        
        int i = 0, len = value.length();
        char c;
        while (i < len) {
            byte[] entity = null;

            switch (c = value.charAt(i++)) {
                case '&':
                    entity = ampEntity;
                    break;
                case '<':
                    entity = ltEntity;
                    break;
                case '"':
                    entity = quotEntity;
                    break;
                case 0x09:
                    entity = tabEntity;
                    break;
                case 0x0A:
                	entity = newlineEntity;
                	break;
                case 0x0D:
                	entity = carriageReturnEntity;
                	break;

                default:
                    // ASCII is written as one byte; anything else goes through writeUtf8Char, so
                    // each surrogate half in a value becomes '?'.
                    if (c < 0x80) {
                        out.write(c);
                    } else {
                        writeUtf8Char(c, out);
                    }
            }
            if (entity != null) {
                out.write(entity);
            }
            
            
        }
        out.write((byte)'"');
    }
    
    /**
     * Encodes a whole string to UTF-8 in one array and writes it with a single call. The array
     * starts at one byte per char, grows once to three bytes per char (the most any char takes
     * here) at the first char that needs a multi-byte form, and is trimmed to the bytes used at
     * the end. Examples: é (0xE9) gives C3 A9, € (0x20AC) gives E2 82 AC, and a character outside
     * the Basic Multilingual Plane comes out as ??.
     */
    final static void writeUtf8(String text, OutputStream out) throws IOException {
        int i = 0, j = 0, len = text.length();
        char c;
        byte[] buffer = new byte[len];
        boolean useBigBuffer = false;
        
        while (i < len) {
            c = text.charAt(i++);
            // is char outside of ASCII range?
            if (c >= 0x80) {
                if (c >= 0xD800 && c <= 0xDBFF || (c >= 0xDC00 && c <= 0xDFFF)) {
                    // replace surrogates char by question mark
                    buffer[j++] = (byte)'?';
                } else {
                    if (!useBigBuffer) {
                        // multi-byte sequences need up to three bytes per char
                        byte[] newBuffer = new byte[len * 3];
                        System.arraycopy(buffer, 0, newBuffer, 0, j);
                        useBigBuffer = true;
                        buffer = newBuffer;
                    }
                    int lead1;
                    char mask;
                    // In the three-byte form for 0x800 to 0xFFFF the first byte carries bits 12 to
                    // 15, and lead1 is then reused as the 0x80 continuation byte for bits 6 to 11;
                    // in the two-byte form lead1 is 0xC0 and takes bits 6 to 10. For € (0x20AC):
                    // 0x20AC >>> 12 is 2, giving E2, and 0x20AC >>> 6 is 0x82, whose low six bits
                    // give 0x82.
                    if (c > 0x07ff) {
                        lead1 = (byte)((c >>> 12));
                        buffer[j++] = (byte)((lead1 > 0) ? 0xe0 | (lead1 & 0x0f) : 0xe0);
                        lead1 = 0x80;
                        mask = 0x3f;
                    } else {
                        lead1 = 0xc0;
                        mask = 0x1f;
                    }
                    int middle = c >>> 6;
                    if (middle > 0) {
                        lead1 |= middle & mask;
                    }
                    buffer[j++] = (byte)lead1;
                    
                    
                    // The last byte holds bits 0 to 5 under the 0x80 continuation prefix; for €
                    // that is 0x80 | 0x2C = 0xAC.
                    buffer[j++] = (byte)(0x80 | (c & 0x3f));
                }
            } else {
                buffer[j++] = (byte)c;
            }
        }
        
        if (useBigBuffer) {
            byte[] newBuffer = new byte[j];
            System.arraycopy(buffer, 0, newBuffer, 0, j);
            buffer = newBuffer;
        }
        
        out.write(buffer);
    }
    
    /**
     * Per-character form of writeUtf8, used by the escaping loops: ASCII becomes one byte, a
     * surrogate char becomes '?', and anything else becomes two or three bytes built the same way.
     * Example: ñ (0xF1) gives 0xC3 then 0xB1.
     */
    final static void writeUtf8Char(char c, OutputStream out) throws IOException {
        int lead1;
        if (c < 0x80) {
            out.write((int)c);
            return;
        }
            
        // is char outside of ASCII range?
        if (c >= 0xD800 && c <= 0xDBFF || (c >= 0xDC00 && c <= 0xDFFF)) {
            // replace surrogates char by question mark
            out.write((int)'?');
            return;
        } else {
            char mask;
            if (c > 0x07ff) {
                lead1 = (byte)((c >>> 12));
                out.write((byte)((lead1 > 0) ? 0xe0 | (lead1 & 0x0f) : 0xe0));
                lead1 = 0x80;
                mask = 0x3f;
            } else {
                lead1 = 0xc0;
                mask = 0x1f;
            }
            int middle = c >>> 6;
            if (middle > 0) {
                lead1 |= middle & mask;
            }
            out.write((byte)lead1);

            out.write((byte)(0x80 | (c & 0x3f)));
        }
        
        return;
    }
    
    /**
     * Escapes character data: & < > become entity references, and quotes and tabs are written as
     * they are. Line breaks become LF: CRLF and a lone CR each give one LF, and CR CR gives two. A
     * held CR is written as LF before whatever character follows it, or at the end of the text.
     * Example: a CR LF b&c gives a LF b&amp;c.
     */
    final static void writeText(String text, OutputStream out) throws IOException {
        
        // a '\r' is held back so that "\r\n" is written as a single line feed
        boolean ignoreLineBreak = false;
        
        int len = text.length();
        int i = 0;
        char c;
        
        while (i < len) {
            byte[] entity = null;

            switch (c = text.charAt(i++)) {
                case '&':
                    if (ignoreLineBreak) {
                        out.write((byte)10);
                        ignoreLineBreak = false;
                    }
                    entity = ampEntity;
                    break;
                case '<':
                    if (ignoreLineBreak) {
                        out.write((byte)10);
                        ignoreLineBreak = false;
                    }
                    entity = ltEntity;
                    break;
                case '>':
                    if (ignoreLineBreak) {
                        out.write((byte)10);
                        ignoreLineBreak = false;
                    }
                    entity = gtEntity;
                    break;
                case '\n':
                	if (ignoreLineBreak) {
                        ignoreLineBreak = false;
                    }
                	out.write((byte)10);
                	break;
                // A second CR in a row writes the first one as LF and stays held itself.
                case '\r':
                    if (ignoreLineBreak) {
                    	out.write((byte)10);
                    } else {
                        ignoreLineBreak = true;
                    }
                    break;

                default:
                    if (ignoreLineBreak) {
                        out.write((byte)10);
                        ignoreLineBreak = false;
                    }
                    
                    if (c < 0x80) {
                        out.write(c);
                    } else {
                        writeUtf8Char(c, out);
                    }
            }
            if (entity != null) {
                out.write(entity);
            }
        }
        
        // A CR at the very end of the text is written here, so text ending in CR still ends in LF.
        if (ignoreLineBreak) {
            out.write((byte)10);
        }
    }
    
    /**
     * Drops the ElementWriter and namespace stack and closes the stream; any write call made
     * afterwards finds these fields null, so the writer cannot be reused.
     */
    public final void close() throws IOException {
        this.elementWriter = null;
        this.namespaceStack = null;
        this.out.close();
        this.out = null;
    }
}
