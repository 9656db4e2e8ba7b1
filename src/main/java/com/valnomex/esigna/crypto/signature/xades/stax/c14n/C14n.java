package com.valnomex.esigna.crypto.signature.xades.stax.c14n;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;
import javax.xml.stream.EventFilter;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * Writes a canonical form of StAX, event-array or DOM input to os. Namespace scope is tracked in
 * helper and depth across calls, so one instance serves one document.
 */
public class C14n implements EventFilter, StreamFilter
{
	/**
	 * Ready-made escape sequences that attribute and text escaping write in place of special
	 * characters.
	 */
	public static final byte[] XML_ENTITY_XA =
	{ '&', '#', 'x', 'A', ';' };

	public static final byte[] XML_ENTITY_X9 =
	{ '&', '#', 'x', '9', ';' };

	public static final byte[] XML_ENTITY_QUOT =
	{ '&', 'q', 'u', 'o', 't', ';' };

	public static final byte[] XML_ENTITY_APOS =
	{ '&', 'a', 'p', 'o', 's', ';' };

	public static final byte[] XML_ENTITY_XD =
	{ '&', '#', 'x', 'D', ';' };

	public static final byte[] XML_ENTITY_GT =
	{ '&', 'g', 't', ';' };

	public static final byte[] XML_ENTITY_LT =
	{ '&', 'l', 't', ';' };

	public static final byte[] XML_ENTITY_AMP =
	{ '&', 'a', 'm', 'p', ';' };

	private static byte[] attrValueStart =
	{ '=', '"' };

	private static byte[] endTagStart =
	{ '<', '/' };

	private static byte[] commentStart =
	{ '<', '!', '-', '-' };

	private static byte[] commentEnd =
	{ '-', '-', '>' };

	/**
	 * When false, every event is still processed, so depth, newlineState and the namespace stack
	 * stay in step, but nothing is written.
	 */
	public boolean writeToBuffer = false;

	public boolean c14nSubTree = false;

	/**
	 * 1 means before the root element, 0 inside it, -1 after it closes. A comment or PI before the
	 * root gets a trailing newline, one after the root gets a leading newline.
	 */
	private int newlineState = 1;

	/**
	 * Counts open elements. Reaching 0 on an end tag marks that the root has closed.
	 */
	private int depth = 0;

	private C14nAttributeHandlerInt attributeHandler;

	private StaxC14nHelper helper = new StaxC14nHelper();

	public OutputStream os;

	public boolean withComments = false;

	private static final LogToolbox logger = LogToolbox.createLogInstance(C14n.class.getName());

	// <editor-fold desc="constructor">

	public C14n(C14nAttributeHandlerInt attributeHandler, OutputStream os, boolean withComments)
	{
		this.attributeHandler = attributeHandler;
		this.os = os;
		this.withComments = withComments;
		this.writeToBuffer = false;
		this.c14nSubTree = false;
	}
	// </editor-fold>

	public boolean accept(XMLEvent arg0)
	{
		// Do nothing
		return false;
	}

	/**
	 * Handles the reader's current event without advancing it. Always returns true. An IOException
	 * is logged and swallowed, so output may stop partway.
	 */
	public boolean accept(XMLStreamReader reader)
	{
		try
		{
			// Start node processing depending on the node type
			int nodeType = reader.getEventType();
			switch (nodeType)
			{
			case XMLStreamReader.START_ELEMENT:
				// Manage depth level
				depth++;

				// Push namespace helper map
				helper.push();

				// Newline
				newlineState = 0;

				// The attribute handler runs even when nothing is written, so it sees every
				// element's namespace declarations.
				if (writeToBuffer)
				{
					// Write opening tag start
					os.write('<');

					// Write element Qname
					writeQName(reader.getName(), os);
				}

				// Handle element's attributes
				attributeHandler.handleAttributes(reader, helper, os, writeToBuffer, c14nSubTree);

				if (writeToBuffer)
				{
					// Write opening tag end
					os.write('>');
				}

				break;

			case XMLStreamReader.END_ELEMENT:
				// Manage depth level
				if (--depth == 0)
				{
					// Root closed: later comments and PIs are preceded by a newline.
					newlineState = -1;
				}

				if (writeToBuffer)
				{
					// Write end tag
					os.write(endTagStart);
					writeQName(reader.getName(), os);
					os.write('>');
				}

				// Pop namespace helper map
				helper.pop();

				break;

			case XMLStreamReader.PROCESSING_INSTRUCTION:
				if (writeToBuffer)
				{
					// Newline
					if (newlineState == -1)
					{
						// PI after the root: newline goes before it.
						os.write('\n');
					}

					// Write PI
					os.write("<?".getBytes());
					writePi(reader, os);
					os.write("?>".getBytes());

					// Newline
					if (newlineState == 1)
					{
						// PI before the root: newline goes after it.
						os.write('\n');
					}
				}
				break;

			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.CDATA:
				if (writeToBuffer)
				{
					// Escape characters of the PlainText
					writeEscapedText(reader.getText(), os);
				}
				break;

			// Comments are written only if withComments was set in the constructor.
			case XMLStreamReader.COMMENT:
				// Write comment if required
				if ((withComments) && (writeToBuffer))
				{
					// Newline
					if (newlineState == -1)
					{
						os.write('\n');
					}

					// Write comment
					os.write(commentStart);
					os.write(reader.getText().getBytes(StandardCharsets.UTF_8));
					os.write(commentEnd);

					// Newline
					if (newlineState == 1)
					{
						os.write('\n');
					}
				}
				break;
			}
		}
		catch (IOException ex)
		{
			logger.errorWithTrace("", ex);
		}
		return true;
	}

	/**
	 * Same handling as the reader version, but for an event given as separate values. A null text
	 * writes nothing.
	 */
	public boolean accept(int eventType, String piData, String piTarget, QName qName, String systemId, String[][] xmlns, String[][] attributes, String text, String comment)
	{
		try
		{
			switch (eventType)
			{
			// <editor-fold desc="Case START_ELEMENT">
			case XMLStreamReader.START_ELEMENT:
				// Manage depth level
				depth++;

				// Push namespace helper map
				helper.push();

				// Newline
				newlineState = 0;

				if (writeToBuffer)
				{
					os.write('<');
					writeQName(qName, os);
				}

				// Handle element's attributes
				attributeHandler.handleAttributes(xmlns, attributes, helper, os, writeToBuffer, c14nSubTree);

				if (writeToBuffer)
				{
					os.write('>');
				}
				break;
			// </editor-fold>
				// <editor-fold desc="Case END_ELEMENT">
			case XMLStreamReader.END_ELEMENT:
				// Manage depth level
				if (--depth == 0)
				{
					newlineState = -1;
				}
				if (writeToBuffer)
				{
					os.write(endTagStart);
					writeQName(qName, os);
					os.write('>');
				}
				// Pop namespace helper map
				helper.pop();
				break;
			// </editor-fold>
				// <editor-fold desc="Case PROCESSING_INSTRUCTION">
			case XMLStreamReader.PROCESSING_INSTRUCTION:
				if (writeToBuffer)
				{
					// Newline
					if (newlineState == -1)
					{
						os.write('\n');
					}

					// Write PI
					os.write("<?".getBytes());
					writePiContent(piData, piTarget, os);
					os.write("?>".getBytes());

					// Newline
					if (newlineState == 1)
					{
						os.write('\n');
					}
				}
				break;
			// </editor-fold>
				// <editor-fold desc="Case CHARACTERS">
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.CDATA:
				if ((null != text) && (writeToBuffer))
				{
					// Escape characters of the PlainText
					writeEscapedText(text, os);
				}
				break;
			// </editor-fold>
				// <editor-fold desc="Case COMMENT">
			case XMLStreamReader.COMMENT:
				// Write comment if required
				if (withComments)
				{
					if ((newlineState == -1) && (writeToBuffer))
					{
						os.write('\n');
					}
					if (writeToBuffer)
					{
						// Write comment
						os.write(commentStart);
						os.write(comment.getBytes(StandardCharsets.UTF_8));
						os.write(commentEnd);

						// Newline
						if (newlineState == 1)
						{
							os.write('\n');
						}
					}
				}
				break;
				// </editor-fold>
			}
		}
		catch (IOException ex)
		{
			logger.errorWithTrace("", ex);
		}
		return true;
	}

	/**
	 * Variant taking text as bytes. They become a String with the platform default charset before
	 * escaping.
	 */
	public boolean accept(int eventType, String piData, String piTarget, QName qName, String systemId, String[][] xmlns, String[][] attributes, byte[] text, String comment)
	{
		try
		{
			// Start node processing depending on the node type
			switch (eventType)
			{
			// <editor-fold desc="Case START_ELEMENT">
			case XMLStreamReader.START_ELEMENT:
				// Manage depth level
				depth++;

				// Push namespace helper map
				helper.push();

				// Newline
				newlineState = 0;

				if (writeToBuffer)
				{
					// Write opening tag start
					os.write('<');

					// Write element Qname
					writeQName(qName, os);
				}

				// Handle element's attributes
				attributeHandler.handleAttributes(xmlns, attributes, helper, os, writeToBuffer, c14nSubTree);
				if (writeToBuffer)
				{
					// Write opening tag end
					os.write('>');
				}
				break;
			// </editor-fold>
				// <editor-fold desc="Case END_ELEMENT">
			case XMLStreamReader.END_ELEMENT:
				// Manage depth level
				if (--depth == 0)
				{
					newlineState = -1;
				}

				if (writeToBuffer)
				{
					// Write end tag
					os.write(endTagStart);
					writeQName(qName, os);
					os.write('>');
				}

				// Pop namespace helper map
				helper.pop();
				break;
			// </editor-fold>
				// <editor-fold desc="Case PROCESSING_INSTRUCTION">
			case XMLStreamReader.PROCESSING_INSTRUCTION:
				if (writeToBuffer)
				{
					// Newline
					if (newlineState == -1)
					{
						os.write('\n');
					}

					// Write PI
					os.write("<?".getBytes());
					writePiContent(piData, piTarget, os);
					os.write("?>".getBytes());

					// Newline
					if (newlineState == 1)
					{
						os.write('\n');
					}
				}
				break;
			// </editor-fold>
				// <editor-fold desc="Case CHARACTERS">
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.CDATA:
				if ((null != text) && (writeToBuffer))
				{
					// Escape characters of the PlainText
					writeEscapedText(new String(text), os);
				}
				break;
			// </editor-fold>
				// <editor-fold desc="Case COMMENT">
			case XMLStreamReader.COMMENT:
				// Write comment if required
				if (withComments)
				{
					if ((newlineState == -1) && (writeToBuffer))
					{
						os.write('\n');
					}

					if (writeToBuffer)
					{
						// Write comment
						os.write(commentStart);
						os.write(comment.getBytes(StandardCharsets.UTF_8));
						os.write(commentEnd);
						// Newline
						if (newlineState == 1)
						{
							os.write('\n');
						}
					}
				}
				break;
			// </editor-fold>
			}
		}
		catch (IOException ex)
		{
			logger.errorWithTrace(ex.getMessage(), ex);
		}
		return true;
	}

	/**
	 * Walks a DOM node recursively. An element writes its start tag, its children and its end tag
	 * in one call, so depth returns to its prior value. Node types with no case are ignored.
	 */
	public boolean accept(Node node)
	{
		NodeList children = null;
		String nname = null;
		String[][] nodeXmlns;
		String[][] nodeAttributes;

		try
		{
			// Start node processing depending on the node type
			short nType = node.getNodeType();
			switch (nType)
			{
			// <editor-fold desc="Case ELEMENT_NODE">
			case Node.ELEMENT_NODE:
				// Manage depth level
				depth++;

				// Push namespace helper map
				helper.push();

				// Newline
				newlineState = 0;

				nname = node.getNodeName();
				// The prefix is split off only at a colon after the first character. A name
				// without one keeps an empty prefix.
				int index = nname.indexOf(':');
				String prefix = "";
				if (index > 0)
				{
					prefix = nname.substring(0, index);
					nname = nname.substring(index + 1, nname.length());
				}

				// Get the node namespaces (or xmlns attributes '*:xmlns' or 'xmlns')
				nodeXmlns = XmlStreamUtils.getNodeXmlns(node);

				// Get the node attributes
				nodeAttributes = XmlStreamUtils.getNodeAttributes(node);

				if (writeToBuffer)
				{
					// Write opening tag start
					os.write('<');

					// Write element Qname
					writeQName(new QName(null, nname, prefix), os);
				}

				// Handle element's attributes
				attributeHandler.handleAttributes(nodeXmlns, nodeAttributes, helper, os, writeToBuffer, c14nSubTree);
				if (writeToBuffer)
				{
					// Write opening tag end
					os.write('>');
				}

				// Render child nodes
				children = node.getChildNodes();
				if ((children != null) && (children.getLength() > 0))
				{
					for (int i = 0; i < children.getLength(); i++)
					{
						accept(children.item(i));
					}
				}

				// Manage depth level
				if (--depth == 0)
				{
					// Same root-closed transition as the END_ELEMENT event case.
					newlineState = -1;
				}
				if (writeToBuffer)
				{
					// Write end tag
					os.write(endTagStart);
					writeQName(new QName(null, nname, prefix), os);
					os.write('>');
				}

				// Pop namespace helper map
				helper.pop();
				break;
			// </editor-fold>
				// <editor-fold desc="Case TEXT_NODE / CDATA_SECTION_NODE">
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
				if (writeToBuffer)
				{
					// Escape characters of the PlainText
					writeEscapedText(node.getTextContent(), os);
				}
				break;
			// </editor-fold>
				// <editor-fold desc="Case PROCESSING_INSTRUCTION_NODE">
			case Node.PROCESSING_INSTRUCTION_NODE:
				if (writeToBuffer)
				{
					// Newline
					if (newlineState == -1)
					{
						os.write('\n');
					}

					// Write PI
					os.write("<?".getBytes());
					writePiContent(((ProcessingInstruction) node).getData(), ((ProcessingInstruction) node).getTarget(), os);
					os.write("?>".getBytes());

					// Newline
					if (newlineState == 1)
					{
						os.write('\n');
					}
				}
				break;
			// </editor-fold>
				// <editor-fold desc="Case COMMENT_NODE">
			case Node.COMMENT_NODE:
				// Write comment if required
				if (withComments)
				{
					if ((newlineState == -1) && (writeToBuffer))
					{
						os.write('\n');
					}
					if (writeToBuffer)
					{
						// Write comment
						os.write(commentStart);
						os.write(node.getTextContent().getBytes(StandardCharsets.UTF_8));
						os.write(commentEnd);

						// Newline
						if (newlineState == 1)
						{
							os.write('\n');
						}
					}
				}
				break;
			// </editor-fold>
				// <editor-fold desc="Case DOCUMENT_NODE">
			case Node.DOCUMENT_NODE:
				// A document node writes nothing itself. Only its children are rendered.
				children = node.getChildNodes();
				if ((children != null) && (children.getLength() > 0))
				{
					for (int i = 0; i < children.getLength(); i++)
					{
						accept(children.item(i));
					}
				}
				break;
			// </editor-fold>
			}
		}
		catch (IOException ex)
		{
			logger.errorWithTrace("", ex);
		}

		return true;
	}

	/**
	 * Consumes the reader from its current event up to END_DOCUMENT and returns the result as a
	 * String. Comments have no case, so they are dropped. Depth, newlineState and helper are
	 * local, everything is written, and c14nSubTree is taken from the field.
	 */
	public String canonicalizeWithoutComments(XMLStreamReader reader, C14nAttributeHandlerInt attributeHandler) throws XMLStreamException, IOException
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int newlineState = 1;
		StaxC14nHelper helper = new StaxC14nHelper();
		int depth = 0;
		int nodeType;
		// Start node processing depending on the node type
		while ((nodeType = reader.getEventType()) != XMLStreamReader.END_DOCUMENT)
		{
			switch (nodeType)
			{
			case XMLStreamReader.START_ELEMENT:
				// Manage depth level
				depth++;

				// Push namespace helper map
				helper.push();

				// Newline
				newlineState = 0;

				// Write opening tag start
				os.write('<');

				// Write element Qname
				writeQName(reader.getName(), os);

				// Handle element's attributes
				attributeHandler.handleAttributes(reader, helper, os, true, c14nSubTree);

				// Write opening tag end
				os.write('>');
				break;

			case XMLStreamReader.END_ELEMENT:
				// Manage depth level
				if (--depth == 0)
				{
					newlineState = -1;
				}

				// Write end tag
				os.write(endTagStart);
				writeQName(reader.getName(), os);
				os.write('>');

				// Pop namespace helper map
				helper.pop();

				break;

			case XMLStreamReader.PROCESSING_INSTRUCTION:
				// Newline
				if (newlineState == -1)
				{
					os.write('\n');
				}

				// Write PI
				os.write("<?".getBytes());
				writePi(reader, os);
				os.write("?>".getBytes());

				// Newline
				if (newlineState == 1)
				{
					os.write('\n');
				}
				break;

			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.CDATA:
				// Escape characters of the PlainText
				writeEscapedText(reader.getText(), os);
				break;
			}
			// The reader advances after each event, so the loop ends only at END_DOCUMENT.
			reader.next();
		}
		// Bytes are decoded with the platform default charset.
		return new String(os.toByteArray());
	}

	/**
	 * A space separates target and data only when the data is non-empty. Example: target "t" with
	 * no data gives "t".
	 */
	static void writePi(XMLStreamReader reader, OutputStream os) throws IOException
	{
		os.write(reader.getPITarget().getBytes(StandardCharsets.UTF_8));
		String data = reader.getPIData();
		if (data != null && data.length() != 0)
		{
			os.write(' ');
			os.write(data.getBytes(StandardCharsets.UTF_8));
		}
	}

	static void writePiContent(String piContent, String piTarget, OutputStream os) throws IOException
	{
		os.write(piTarget.getBytes(StandardCharsets.UTF_8));
		if (piContent != null && piContent.length() != 0)
		{
			os.write(' ');
			os.write(piContent.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Writes "prefix:local", or just "local" when the prefix is null or empty.
	 */
	static void writeQName(QName name, OutputStream os) throws IOException
	{
		String prefix = name.getPrefix();
		if (prefix != null && prefix.length() != 0)
		{
			os.write(prefix.getBytes(StandardCharsets.UTF_8));
			os.write(':');
		}
		os.write(name.getLocalPart().getBytes(StandardCharsets.UTF_8));
	}

	static void writeAttributeName(XMLStreamReader reader, int index, OutputStream os) throws IOException
	{
		String prefix = reader.getAttributePrefix(index);
		if (prefix != null && prefix.length() != 0)
		{
			os.write(prefix.getBytes(StandardCharsets.UTF_8));
			os.write(':');
		}
		os.write(reader.getAttributeLocalName(index).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes ' name="value"'. The characters <, ", &, LF, CR and tab become references, '>' is
	 * written as is, and non-ASCII characters are UTF-8 encoded one char at a time. The value must
	 * not be null.
	 */
	public static final void outputAttrToWriter(String namespacePrefix, String localname, String value, OutputStream os) throws IOException
	{
		os.write(' ');

		if ((namespacePrefix != null) && (!namespacePrefix.equals("")))
		{
			writeUtf8String(namespacePrefix, os);
			os.write(':');
		}
		writeUtf8String(localname, os);

		os.write(attrValueStart);

		byte[] toWrite = null;
		for (int i = 0, len = value.length(); i < len; )
		{
			char ch = value.charAt(i++);
			switch (ch)
			{
			default:
				if (ch < 0x80)
				{ // write as ascii
					os.write(ch);
					continue;
				}
				else
				{
					writeUtf8Char(ch, os);
					continue;
				}

			case '<':
				toWrite = XML_ENTITY_LT;
				break;

			case '"':
				toWrite = XML_ENTITY_QUOT;
				break;

			case '&':
				toWrite = XML_ENTITY_AMP;
				break;
			case 10:
				toWrite = XML_ENTITY_XA;
				break;

			case 13:
				toWrite = XML_ENTITY_XD;
				break;

			case 9:
				toWrite = XML_ENTITY_X9;
				break;
			}

			// Only the special cases reach here, because the default case always continues.
			os.write(toWrite);
		}
		os.write('"');
	}

	static final void writeUtf8String(String str, OutputStream os) throws IOException
	{
		os.write(getStringInUtf8(str));
	}

	/**
	 * Encodes one UTF-16 char as 1 to 3 UTF-8 bytes. Example: 0xE9 gives C3 A9, and 0x20AC gives
	 * E2 82 AC.
	 */
	static final void writeUtf8Char(char c, OutputStream os) throws IOException
	{
		if (c < 0x80)
		{
			os.write(c);
			return;
		}

		// The middle range is empty, so every surrogate, high or low, is written as '?'.
		if ((c < 0xd800) || (c > 0xdbff && c < 0xdc00) || (c > 0xdfff))
		{
			int tmp;
			int tmask;
			// Above 0x7FF: lead byte 1110xxxx, then a 10xxxxxx middle byte. Otherwise a 110xxxxx
			// lead byte.
			if (c > 0x7ff)
			{
				// Three byte sequence: write the lead byte first
				int topBits = c >>> 12;
				int lead = 0xE0;
				if (topBits > 0)
				{
					lead = 0xE0 | (topBits & 0xF);
				}
				os.write(lead);
				tmp = 0x80;
				tmask = 0x3F;
			}
			else
			{
				tmp = 0xC0;
				tmask = 0x1F;
			}
			int midBits;
			if ((midBits = c >>> 6) > 0)
			{
				tmp |= (midBits & tmask);
			}
			os.write(tmp);
			// The last byte always carries the low 6 bits.
			tmp = 0x80 | ((int) c & 0x3F);
			os.write(tmp);
		}
		else
		{
			os.write('?');
		}
	}

	/**
	 * Escapes &, < and > in text and turns CR and CRLF into LF. Example: "a\r\nb" and "a\rb" both
	 * give "a\nb", and "\r\r" gives "\n\n".
	 */
	static final void writeEscapedText(String textValue, OutputStream os) throws IOException
	{
		// A CR is held back until the next character shows whether it starts a CRLF pair.
		boolean wasCR = false;

		for (int i = 0, len = textValue.length(); i < len; i++)
		{
			char c = textValue.charAt(i);
			int c1 = c;
			switch (c)
			{
			case '<':
				if (wasCR == true)
				{
					os.write('\n');
					wasCR = false;
				}
				os.write(XML_ENTITY_LT);
				break;

			case '&':
				if (wasCR == true)
				{
					os.write('\n');
					wasCR = false;
				}
				os.write(XML_ENTITY_AMP);
				break;

			case '>':
				if (wasCR == true)
				{
					os.write('\n');
					wasCR = false;
				}
				os.write(XML_ENTITY_GT);
				break;

			case '\n':
				if (wasCR == true)
				{
					wasCR = false;
				}
				os.write('\n');
				break;

			// A second CR in a row flushes the first as LF and stays pending itself.
			case '\r':
				if (wasCR == false)
				{
					wasCR = true;
				}
				else
				{
					os.write('\n');
				}
				break;

			default:
				if (wasCR == true)
				{
					os.write('\n');
					wasCR = false;
				}

				// ASCII goes out as a single byte. Anything else is passed to writeUtf8Char below.
				if (((c1 & 0xFC00) != 0xD800) && (c1 < 0x80))
				{ // Only the fastest most common case
					os.write(c);
					break;
				}

			{// All other cases

				if (((c1 & 0xFC00) != 0xD800) && (c1 < 0x80))
				{
					os.write(c);
				}
				else
				{
					writeUtf8Char(c, os);
				}
			}
			}
		}

		// A pending CR at the end of the text is written as LF.
		if (wasCR == true)
		{
			// A pending CR is written as a newline
			os.write('\n');
		}
	}

	/**
	 * UTF-8 encodes a String, with each surrogate char becoming '?'.
	 */
	public static final byte[] getStringInUtf8(String str)
	{
		byte[] buf;
		int len = str.length();
		// An all-ASCII string fits in len bytes and is returned without a copy.
		buf = new byte[len];
		boolean expanded = false;
		int inpos = 0;
		int outpos = 0;

		while (inpos < len)
		{
			int currentChar = str.charAt(inpos++);
			if (currentChar < 0x80)
			{
				buf[outpos++] = (byte) currentChar;
				continue;
			}
			if ((currentChar < 0xd800) || (currentChar > 0xdbff && currentChar < 0xdc00) || (currentChar > 0xdfff))
			{
				if (!expanded)
				{
					// Each char needs at most 3 bytes, so 3 * len is always enough. Example: "é"
					// grows to 3 bytes and is trimmed to 2.
					byte[] newbuf = new byte[3 * len];
					System.arraycopy(buf, 0, newbuf, 0, outpos);
					buf = newbuf;
					expanded = true;
				}
				byte tmp;
				byte tmask;
				if (currentChar > 0x7ff)
				{
					// Three byte sequence: write the lead byte first
					byte lead = (byte) 0xE0;
					int topBits;
					if ((topBits = currentChar >>> 12) > 0)
					{
						lead = (byte) (0xE0 | (topBits & 0xF));
					}
					buf[outpos++] = lead;
					tmp = (byte) 0x80;
					tmask = 0x3F;
				}
				else
				{
					tmp = (byte) 0xC0;
					tmask = 0x1F;
				}
				int midBits;
				if ((midBits = currentChar >>> 6) > 0)
				{
					tmp |= (byte) (midBits & tmask);
				}
				buf[outpos++] = tmp;
				buf[outpos++] = (byte) (0x80 | (currentChar & 0x3F));
			}
			else
			{
				buf[outpos++] = (byte) '?';
			}
		}

		// Only the expanded buffer can have unused space at the end.
		if (expanded)
		{
			byte[] newbuf = new byte[outpos];
			System.arraycopy(buf, 0, newbuf, 0, outpos);
			buf = newbuf;
		}
		return buf;
	}

	/**
	 * Like accept(XMLStreamReader), except the namespace declarations come from the caller and
	 * only the attributes are read from the reader.
	 */
	public boolean accept(XMLStreamReader reader, String[][] namespaces)
	{
		try
		{
			// Start node processing depending on the node type
			int nodeType = reader.getEventType();
			switch (nodeType)
			{
			case XMLStreamReader.START_ELEMENT:
				// Manage depth level
				depth++;

				// Push namespace helper map
				helper.push();

				// Newline
				newlineState = 0;

				if (writeToBuffer)
				{
					// Write opening tag start
					os.write('<');

					// Write element Qname
					writeQName(reader.getName(), os);
				}

				// Handle element's attributes
				attributeHandler.handleAttributes(namespaces, XmlStreamUtils.getNodeAttributes(reader), helper, os, writeToBuffer, c14nSubTree);
				if (writeToBuffer)
				{
					// Write opening tag end
					os.write('>');
				}

				break;

			case XMLStreamReader.END_ELEMENT:
				// Manage depth level
				if (--depth == 0)
				{
					newlineState = -1;
				}

				if (writeToBuffer)
				{
					// Write end tag
					os.write(endTagStart);
					writeQName(reader.getName(), os);
					os.write('>');
				}

				// Pop namespace helper map
				helper.pop();

				break;

			case XMLStreamReader.PROCESSING_INSTRUCTION:
				if (writeToBuffer)
				{
					// Newline
					if (newlineState == -1)
					{
						os.write('\n');
					}

					// Write PI
					os.write("<?".getBytes());
					writePi(reader, os);
					os.write("?>".getBytes());

					// Newline
					if (newlineState == 1)
					{
						os.write('\n');
					}
				}
				break;

			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.CDATA:
				if (writeToBuffer)
				{
					// Escape characters of the PlainText
					writeEscapedText(reader.getText(), os);
				}
				break;

			case XMLStreamReader.COMMENT:
				// Write comment if required
				if ((withComments) && (writeToBuffer))
				{
					// Newline
					if (newlineState == -1)
					{
						os.write('\n');
					}

					// Write comment
					os.write(commentStart);
					os.write(reader.getText().getBytes(StandardCharsets.UTF_8));
					os.write(commentEnd);

					// Newline
					if (newlineState == 1)
					{
						os.write('\n');
					}
				}
			}
		}
		catch (IOException ex)
		{
			logger.errorWithTrace("", ex);
		}
		return true;
	}

	/**
	 * Closes the stream and drops references. Any later accept call fails on the nulled helper or
	 * stream.
	 */
	public void close() throws IOException
	{
		attributeHandler = null;
		helper = null;

		os.close();
		os = null;
	}
}
