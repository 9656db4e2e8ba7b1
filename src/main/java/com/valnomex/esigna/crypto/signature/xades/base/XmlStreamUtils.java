/*
 * Turns XML into text from two sources: StAX reader events and DOM nodes. It also handles
 * namespace declarations and attributes as small string-array rows whose layout is set by the
 * index fields. On the reader side, serializeEvent writes one event, and startTagFromReader
 * gathers rows through getNamespaceDeclarationsFromReader and getAttributesFromReader. On the DOM
 * side, domNodeToString recurses through the tree, splits each element's attributes with
 * getNonNamespaceAttributes and getNamespaceDeclarationsFromNode, and feeds them to startTag and
 * endTag, all appending to one shared StringBuilder. Other helpers parse tag text into rows or
 * QNames, merge namespace rows, and format or parse xsd:dateTime strings. Each public method
 * except formatXsdDateTime catches its own exceptions, logs them, and returns whatever it had
 * built, often an empty string or null.
 */
package com.valnomex.esigna.crypto.signature.xades.base;

import com.valnomex.esigna.api.util.DateUtils;
import com.valnomex.esigna.api.util.EsignaLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

public final class XmlStreamUtils
{

   /**
    * Both DOM helpers test for this as a substring anywhere in an attribute's node name, so an
    * attribute such as "myxmlnsId" is treated as a namespace declaration and left out of the
    * ordinary attributes.
    */
   private static String         xmlnsPrefix = "xmlns";

   /**
    * bytesToString uses this when it is given a null or empty encoding.
    */
   public static String          utf8Encoding  = "UTF-8";

   public static String          latin1Encoding  = "ISO-8859-1";

   /**
    * A namespace row has NS_FIELD_COUNT entries: the prefix at index 0 and the URI at index 1. The
    * default namespace comes from the DOM path as prefix "xmlns" and from the reader path as a
    * null prefix.
    */
   public static int             NS_PREFIX_INDEX          = 0;

   public static int             NS_URI_INDEX             = 1;

   public static int             NS_FIELD_COUNT           = 2;

   /**
    * An attribute row has ATTR_FIELD_COUNT entries in the order prefix, local name, namespace URI,
    * type, value. Rows built from DOM nodes or by createAttribute carry a null type.
    */
   public static int             ATTR_PREFIX_INDEX        = 0;

   public static int             ATTR_LOCAL_NAME_INDEX    = 1;

   public static int             ATTR_NAMESPACE_INDEX     = 2;

   public static int             ATTR_TYPE_INDEX          = 3;

   public static int             ATTR_VALUE_INDEX         = 4;

   public static int             ATTR_FIELD_COUNT         = 5;

   /**
    * These character sequences are appended whole through StringBuilder.append(char[]) by
    * escapeAttributeValue and escapeXml in place of the matching raw character.
    */
   private static char[] NEWLINE_ENTITY = { '&', '#', 'x', 'A', ';' };

   private static char[] TAB_ENTITY = { '&', '#', 'x', '9', ';' };

   private static char[] QUOT_ENTITY = { '&', 'q', 'u', 'o', 't', ';' };

   private static char[] APOS_ENTITY = { '&', 'a', 'p', 'o', 's', ';' };

   private static char[] CARRIAGE_RETURN_ENTITY = { '&', '#', 'x', 'D', ';' };

   private static char[] GT_ENTITY = { '&', 'g', 't', ';' };

   private static char[] LT_ENTITY = { '&', 'l', 't', ';' };

   private static char[] AMP_ENTITY = { '&', 'a', 'm', 'p', ';' };

   /**
    * Messages from this class are logged under StaxXmlEditor's class name.
    */
   private static final EsignaLogger LOG = EsignaLogger.getLogger(StaxXmlEditor.class.getName());

   /**
    * Writes the reader's current event as markup and leaves the reader where it is. A null reader,
    * an event type not handled below, or an exception all give "". When an exception occurs, the
    * partly built text is not returned, because result is assigned only after the switch.
    */
   public static String serializeEvent(final XMLStreamReader reader)
   {
      String result = "";
      StringBuilder content = null;

      try
      {

         if (reader != null)
         {
            content = new StringBuilder();
            // Events not listed here, such as END_DOCUMENT or DTD, append nothing, so the length
            // check below leaves result as "".
            switch (reader.getEventType())
            {
               case XMLStreamConstants.START_ELEMENT:
               {
                  content.append('<');
                  appendElementName(reader, content);

                  int i;
                  String prefix;
                  for (i = 0; i < reader.getNamespaceCount(); ++i)
                  {
                     content.append(' ');
                     prefix = reader.getNamespacePrefix(i);
                     // StAX gives the default namespace a null prefix. Such a declaration is
                     // written as xmlns="..." with an empty value when its URI is null.
                     if (prefix == null || "xmlns".equals(prefix))
                     {
                        content.append("xmlns=\"")
                        .append(reader.getNamespaceURI(i) == null ? "" : escapeAttributeValue(reader.getNamespaceURI(i)))
                        .append('"');
                     }
                     else
                     {
                        content.append("xmlns:").append(prefix);
                        content.append("=\"");
                        content.append(escapeAttributeValue(reader.getNamespaceURI(i)));
                        content.append('"');
                     }
                  }

                  // Attribute names go through appendQualifiedName, so only prefix:localName is
                  // written and the attribute namespace URI is not.
                  for (i = 0; i < reader.getAttributeCount(); ++i)
                  {
                     content.append(' ');
                     appendQualifiedName(reader.getAttributePrefix(i), reader.getAttributeNamespace(i),
                           reader.getAttributeLocalName(i), content);
                     content.append("=\"");
                     content.append(escapeAttributeValue(reader.getAttributeValue(i)));
                     content.append('"');
                  }

                  content.append('>');
                  break;
               }
               case XMLStreamConstants.END_ELEMENT:
               {
                  content.append("</");
                  appendElementName(reader, content);
                  content.append('>');
                  break;
               }
               case XMLStreamConstants.PROCESSING_INSTRUCTION:
               {
                  String target = reader.getPITarget();
                  if (target == null)
                  {
                     target = "";
                  }
                  String data = reader.getPIData();
                  if (data == null)
                  {
                     data = "";
                  }

                  // The space is written even when data is empty, so a PI with target "t" and no
                  // data becomes "<?t ?>".
                  content.append("<?");
                  content.append(target).append(' ').append(data);
                  content.append("?>");
                  break;
               }
               case XMLStreamConstants.CHARACTERS:
               case XMLStreamConstants.SPACE:
               {
                  // Text is read and escaped in segments of 1024 characters
                  char[] buffer = null;
                  int segmentSize = 1024;
                  int startingPosition = 0;
                  // The loop stops once a read returns fewer than 1024 characters. For a
                  // 2500-character text the reads return 1024, 1024 and 452. For exactly 1024
                  // characters, a second pass allocates a zero-length buffer, reads 0 and stops.
                  while (segmentSize >= 1024)
                  {
                     if (reader.getTextLength() - startingPosition < 1024)
                     {
                        buffer = new char[reader.getTextLength() - startingPosition];
                     }
                     else
                     {
                        buffer = new char[1024];
                     }
                     // getTextCharacters returns how many characters it copied. That count is what
                     // ends the loop, not the remaining length.
                     segmentSize = reader.getTextCharacters(startingPosition, buffer, 0, buffer.length);
                     content.append(escapeXml(buffer));
                     startingPosition = startingPosition + 1024;
                  }
                  break;
               }
               case XMLStreamConstants.COMMENT:
               {
                  // Comment text is copied without escaping, unlike the DOM path, which goes
                  // through comment().
                  content.append("<!--");
                  if (reader.hasText())
                  {
                     content.append(reader.getText());
                  }
                  content.append("-->");
                  break;
               }
               case XMLStreamConstants.START_DOCUMENT:
               {
                  // A declaration is written only when the document declared an encoding. The
                  // standalone flag is never written here.
                  if (reader.getCharacterEncodingScheme() != null
                        && !reader.getCharacterEncodingScheme().equals( ""))
                  {
                     content.append("<?xml");
                     content.append(" version=\"").append(reader.getVersion()).append('"');
                     content.append(" encoding=\"").append(reader.getCharacterEncodingScheme()).append('"');
                     content.append("?>");

                  }
                  break;
               }
               case XMLStreamConstants.ENTITY_REFERENCE:
               {
                  // The output has the form name=[replacement text], not an entity reference such
                  // as &name;.
                  content.append(reader.getLocalName()).append('=');
                  if (reader.hasText())
                  {
                     content.append('[').append(reader.getText()).append(']');
                  }
                  break;
               }
               case XMLStreamConstants.CDATA:
               {
                  // CDATA content is copied raw between the delimiters, as the section requires.
                  content.append("<![CDATA[");
                  if (reader.hasText())
                  {
                     content.append(reader.getText());
                  }
                  content.append("]]>");
                  break;
               }
            }
            
            if (content.length() > 0)
            {
               result = content.toString();
            }
         }
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }
      return result;
   }

   /**
    * Writes prefix:localName, or only localName when the prefix is null or empty. For example,
    * ("ds", uri, "Signature") gives "ds:Signature". The namespaceUri argument does not reach the
    * output.
    */
   private static void appendQualifiedName(String prefix, String namespaceUri, String localName, StringBuilder content)
   {

      if (namespaceUri != null && !"".equals(namespaceUri))
      {
         
      }
      if (prefix != null && !"".equals(prefix))
      {
         content.append(prefix).append(':');
      }
      if (localName != null)
      {
         content.append(localName);
      }

   }

   /**
    * The name is written only for events where hasName is true, that is START_ELEMENT and
    * END_ELEMENT. Other events append nothing.
    */
   private static void appendElementName(final XMLStreamReader reader, final StringBuilder content)
   {
      if (reader.hasName())
      {
         appendQualifiedName(reader.getPrefix(), reader.getNamespaceURI(), reader.getLocalName(), content);
      }
   }


   /**
    * Appends a start tag built from namespace and attribute rows to writer, or to a new builder
    * when writer is null. The return value is the whole builder content, not just this tag, so
    * with a shared writer it includes everything written before.
    */
   public static String startTag(String prefix, String localName, final String[][] namesapaceDeclarations,
         final String[][] attributes, final StringBuilder writer)
   {
      StringBuilder content = null;
      String result = "";
      try
      {
         content = writer;
         if (content == null)
         {
            content = new StringBuilder();
         }

         content.append('<');
         appendQualifiedName(prefix, null, localName, content);

         if (namesapaceDeclarations != null && namesapaceDeclarations.length > 0)
         {
            for (int i = 0; i < namesapaceDeclarations.length; ++i)
            {
               // Rows with a null or empty prefix are skipped entirely here. This differs from
               // startTagFromReader, which writes them as a default declaration.
               if (namesapaceDeclarations[i][NS_PREFIX_INDEX] != null && !namesapaceDeclarations[i][NS_PREFIX_INDEX].equals( ""))
               {
                  content.append(' ');
                  prefix = namesapaceDeclarations[i][NS_PREFIX_INDEX];
                  // A row with prefix "xmlns" becomes the default declaration. This is the form
                  // getNamespaceDeclarationsFromNode produces for xmlns="...", whose local name is
                  // "xmlns".
                  if ( "xmlns".equals(prefix))
                  {
                     content.append("xmlns=\"").append(escapeAttributeValue(namesapaceDeclarations[i][NS_URI_INDEX])).append('"');
                  }
                  else
                  {
                     content.append("xmlns:").append(prefix);
                     content.append("=\"");
                     content.append(escapeAttributeValue(namesapaceDeclarations[i][NS_URI_INDEX]));
                     content.append('"');
                  }
               }

            }
         }
         if (attributes != null && attributes.length > 0)
         {
            for (int i = 0; i < attributes.length; ++i)
            {
               // Attributes with a null or empty local name are dropped. A null value gives an
               // empty pair of quotes rather than the text "null".
               if (attributes[i][ATTR_LOCAL_NAME_INDEX] != null && !attributes[i][ATTR_LOCAL_NAME_INDEX].equals( ""))
               {
                  content.append(' ');
                  appendQualifiedName(attributes[i][ATTR_PREFIX_INDEX], attributes[i][ATTR_NAMESPACE_INDEX],
                        attributes[i][ATTR_LOCAL_NAME_INDEX], content);
                  content.append("=\"");
                  if (attributes[i][ATTR_VALUE_INDEX] != null)
                  {
                     content.append(escapeAttributeValue(attributes[i][ATTR_VALUE_INDEX]));
                  }
                  content.append('"');
               }
            }
         }
         content.append('>');
         result = content.toString();
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }
      finally
      {

      }
      return (result);
   }

   /**
    * The reader must be on a START_ELEMENT. Only the declarations the reader reports for this
    * element are written, not namespaces inherited from ancestors.
    */
   public static String startTagFromReader(final XMLStreamReader reader, final StringBuilder writer)
   {
      StringBuilder content = null;
      String result = "";
      try
      {
         String prefix = reader.getPrefix();
         String localName = reader.getLocalName();
         String[][] namesapaceDeclarations = XmlStreamUtils.getNamespaceDeclarationsFromReader(reader);
         String[][] attributes = XmlStreamUtils.getAttributesFromReader(reader);

         // The tag is built in a fresh builder and returned. The writer argument receives nothing.
         content = new StringBuilder();

         content.append('<');
         appendQualifiedName(prefix, null, localName, content);

         if (namesapaceDeclarations != null && namesapaceDeclarations.length > 0)
         {
            for (int i = 0; i < namesapaceDeclarations.length; ++i)
            {
               // StAX reports the default namespace with a null prefix, so rows with a null or
               // empty prefix are written as xmlns="...", as in serializeEvent.
               if (namesapaceDeclarations[i][NS_PREFIX_INDEX] != null && !namesapaceDeclarations[i][NS_PREFIX_INDEX].equals( ""))
               {
                  content.append(' ');
                  prefix = namesapaceDeclarations[i][NS_PREFIX_INDEX];
                  if ( "xmlns".equals(prefix))
                  {
                     content.append(new StringBuilder("xmlns=\"").append(escapeAttributeValue(namesapaceDeclarations[i][NS_URI_INDEX]))
                           .append("\"").toString());
                  }
                  else
                  {
                     content.append(new StringBuilder("xmlns:").append(prefix).toString());
                     content.append("=\"");
                     content.append(escapeAttributeValue(namesapaceDeclarations[i][NS_URI_INDEX]));
                     content.append('"');
                  }
               }
               else
               {
                  // A null URI here becomes xmlns="", matching how serializeEvent writes the
                  // default namespace.
                  content.append(" xmlns=\"")
                  .append(namesapaceDeclarations[i][NS_URI_INDEX] == null ? "" : escapeAttributeValue(namesapaceDeclarations[i][NS_URI_INDEX]))
                  .append('"');
               }

            }
         }
         if (attributes != null && attributes.length > 0)
         {
            for (int i = 0; i < attributes.length; ++i)
            {
               if (attributes[i][ATTR_LOCAL_NAME_INDEX] != null && !attributes[i][ATTR_LOCAL_NAME_INDEX].equals( ""))
               {
                  content.append(' ');
                  appendQualifiedName(attributes[i][ATTR_PREFIX_INDEX], attributes[i][ATTR_NAMESPACE_INDEX],
                        attributes[i][ATTR_LOCAL_NAME_INDEX], content);
                  content.append("=\"");
                  if (attributes[i][ATTR_VALUE_INDEX] != null)
                  {
                     content.append(escapeAttributeValue(attributes[i][ATTR_VALUE_INDEX]));
                  }
                  content.append('"');
               }
            }
         }
         content.append('>');

         result = content.toString();
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }
      finally
      {

      }

      return result;
   }

   /**
    * Escapes &, < and > in value and appends the result to writer, or to a new builder. Like
    * startTag, it returns the whole builder content.
    */
   public static String appendEscapedText(String value, final StringBuilder writer)
   {
      String result = "";
      StringBuilder content = null;
      try
      {
         content = writer;
         if (content == null)
         {
            content = new StringBuilder();
         }

         // A null value throws before anything is appended. The exception is logged and "" is
         // returned.
         content.append(escapeXml(value.toCharArray()));

         result = content.toString();
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }
      finally
      {

      }

      return result;
   }

   /**
    * Decodes bytes with the given encoding, or UTF-8 when none is given, and returns the text. The
    * writer argument is not used.
    */
   public static String bytesToString(final byte[] bytes, String encoding,  final StringBuilder writer)
   {
      String result = "";
      StringBuilder content = null;
      try
      {
         content = new StringBuilder();

         // Null or empty input returns "" without decoding.
         if (bytes != null && bytes.length > 0)
         {
            if(encoding ==null || encoding.equals(""))
            {
               result = new String(bytes, utf8Encoding);
               content.append(result);
            }
            else
            {
               // An unknown encoding name throws before result is assigned, so the method logs and
               // returns "".
               result = new String(bytes, encoding);
               content.append(result);
            }
            
            result = content.toString();
         }
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }
      finally
      {

      }

      return result;
   }

   /**
    * Appends </prefix:localName>, or </localName> when prefix is null or empty, and returns the
    * whole builder content.
    */
   public static String endTag(String prefix, String localName, final StringBuilder writer)
   {
      StringBuilder content = null;
      String result = "";
      try
      {
         content = writer;
         if (content == null)
         {
            content = new StringBuilder();
         }

         content.append("</");
         appendQualifiedName(prefix, null, localName, content);
         content.append('>');
         result = content.toString();
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }

      return result;
   }

   /**
    * Uses the element name the reader reports. The reader must be on an element event, where
    * getPrefix and getLocalName are defined.
    */
   public static String endTagFromReader(final XMLStreamReader reader, final StringBuilder writer)
   {
      StringBuilder content = null;
      String result = "";
      try
      {
         content = writer;
         if (content == null)
         {
            content = new StringBuilder();
         }

         content.append("</");
         appendQualifiedName(reader.getPrefix(), null, reader.getLocalName(), content);
         content.append('>');
         result = content.toString();
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }

      return result;
   }

   /**
    * Copies the reader's comment text without escaping and returns it wrapped in comment
    * delimiters. Nothing is appended to writer.
    */
   public static String commentFromReader(final XMLStreamReader reader, final StringBuilder writer)
   {
      StringBuilder content = null;
      String result = "";
      try
      {

         content = new StringBuilder();
         content.append("<!--");
         content.append(reader.getText());
         content.append("-->");
         result = content.toString();
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }
      finally
      {

      }
      return result;
   }

   /**
    * The text goes through escapeXml, so an & in it appears as &amp; inside the comment.
    */
   public static String comment(String value, final StringBuilder writer)
   {
      StringBuilder content = null;
      String result = "";

      try
      {
         content = writer;
         if (content == null)
         {
            content = new StringBuilder();
         }

         content.append("<!--");
         content.append(escapeXml(value.toCharArray()));
         content.append("-->");
         result = content.toString();
      }
      catch (Exception e)
      {
         LOG.logError(e.getMessage(), e);
      }
      finally
      {
         content = null;
      }
      return result;
   }

   /**
    * Recursively writes a DOM subtree into writer, or into a new builder, and returns the
    * builder's entire content, since inicioTag stays 0. Failures are logged per node: a node that
    * throws is skipped while its siblings and parent continue.
    */
   public static String domNodeToString(Node node, boolean writelnHeader, final StringBuilder writer)
   {
      String namespace = null;
      String namespacePrefix = null;
      String nodeName = null;
      String nodeValue = null;
      NamedNodeMap nodeMap = null;
      NodeList nodeChilds = null;
      String[][] namesapaceDeclarations = null;
      String[][] attributes = null;

      int inicioTag = 0;
      int finTag = 0;
      String result = "";
      StringBuilder content = null;

      try
      {
         content = writer;
         if (content == null)
         {
            content = new StringBuilder();
         }

         if (node.getNodeType() == Node.DOCUMENT_NODE)
         {
            // writelnHeader matters only at a Document node. The flag is passed down to children,
            // but none of them is a Document.
            if (writelnHeader == true)
            {
               XmlStreamUtils.startDocument(((Document) node).getXmlEncoding(), ((Document) node).getXmlVersion(),
                     ((Document) node).getXmlStandalone(), content);
            }
            nodeChilds = node.getChildNodes();
            if (nodeChilds != null && nodeChilds.getLength() > 0)
            {
               for (int i = 0; i < nodeChilds.getLength(); i++)
               {
                  // Every recursive call shares the same builder, so the children's output lands
                  // in document order.
                  domNodeToString(nodeChilds.item(i), writelnHeader, content);
               }
            }
         }
         else if (node.getNodeType() == Node.TEXT_NODE)
         {
            // Text passes through appendEscapedText, which escapes &, < and >. A text node
            // consisting of a lone carriage return is written as &#xD;.
            String text = node.getTextContent();
            String encoding = utf8Encoding;

            XmlStreamUtils.appendEscapedText(text,  content);
         }
         else if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
         {
            XmlStreamUtils.processingInstructionToString((ProcessingInstruction) node, content);
         }
         else if (node.getNodeType() == Node.COMMENT_NODE)
         {
            // Comment text is escaped on this path, so a comment containing "a&b" is written as
            // "a&amp;b".
            XmlStreamUtils.comment(node.getTextContent(), content);
         }
         else if (node.getNodeType() == Node.ELEMENT_NODE)
         {

            nodeChilds = node.getChildNodes();
            nodeName = node.getNodeName();

            // The qualified name is split at the first colon. "ds:Signature" gives prefix "ds" and
            // name "Signature". With no colon, namespacePrefix stays null and only the name is
            // written.
            int index = nodeName.indexOf(':');
            if (index > 0)
            {
               namespacePrefix = nodeName.substring(0, index);
               nodeName = nodeName.substring(index + 1, nodeName.length());
            }

            // These two calls split the element's attributes by the "xmlns" substring test. Each
            // returns null when nothing matches, and startTag accepts null for both.
            attributes = XmlStreamUtils.getNonNamespaceAttributes(node);
            namesapaceDeclarations = XmlStreamUtils.getNamespaceDeclarationsFromNode(node);

            XmlStreamUtils.startTag(namespacePrefix, nodeName, namesapaceDeclarations, attributes, content);

            if (nodeChilds != null && nodeChilds.getLength() > 0)
            {
               for (int i = 0; i < nodeChilds.getLength(); i++)
               {
                  // Each nested call catches and logs its own failure. A child that fails is
                  // therefore left out while its parent still gets its end tag.
                  domNodeToString(nodeChilds.item(i), writelnHeader, content);
               }
            }
            // The end tag reuses the same split name, so it mirrors the start tag even after
            // children fail.
            XmlStreamUtils.endTag(namespacePrefix, nodeName, content);
         }
         else if (node.getNodeType() == Node.CDATA_SECTION_NODE)
         {
            // The CDATA value is written raw. A value containing "]]>" would end the section early
            // in the output.
            content.append("<![CDATA[").append(node.getNodeValue()).append("]]>");
         }
         else if (node.getNodeType() == Node.ENTITY_REFERENCE_NODE)
         {
            // An entity reference is expanded: its child nodes are written in its place, not a
            // reference.
            nodeChilds = node.getChildNodes();
            if (nodeChilds != null && nodeChilds.getLength() > 0)
            {
               for (int i = 0; i < nodeChilds.getLength(); i++)
               {
                  domNodeToString(nodeChilds.item(i), writelnHeader, content);
               }
            }
         }
         else
         {
            // Node types not handled above, such as a DocumentType child of a Document, reach this
            // throw. The exception is caught below, so that node contributes nothing while its
            // siblings are still written.
            throw new Exception("[createElementsFromDomTree] Error, tipo de elemento desconocido" + node.getNodeType());
         }

         result = content.substring(inicioTag, content.length());
      }
      catch (Exception ex)
      {
         LOG.logError("[createElementsFromDomTree] Error escribiendo elemento.", ex);
      }
      finally
      {
         node = null;
         namespace = null;
         namespacePrefix = null;
         nodeName = null;
         nodeValue = null;
         nodeMap = null;
         nodeChilds = null;
         namesapaceDeclarations = null;
         attributes = null;
         content = null;

      }
      return (result);
   }

   /**
    * Appends "<?target data?>", with null parts turned into "". Unlike the other writers, it
    * returns only the text it appended.
    */
   public static String processingInstructionToString(ProcessingInstruction pi, final StringBuilder writer)
   {
      StringBuilder content = null;
      String target = null;
      String data = null;
      int inicioTag = 0;
      int finTag = 0;
      String result = "";
      
      try
      {
         content = writer;
         if (content == null)
         {
            content = new StringBuilder();
         }
         // Recording the starting length lets the substring return just this PI. If the builder
         // already holds "<a>", appending target "t" and data "d" returns "<?t d?>".
         inicioTag = content.length();
         target = pi.getTarget();
         if (target == null)
         {
            target = "";
         }
         data = pi.getData();
         if (data == null)
         {
            data = "";
         }

         content.append("<?");

         content.append(target).append(' ').append(data);
         content.append("?>");
         
         
         result = content.substring(inicioTag, content.length());
      }
      catch (Exception ex)
      {
         LOG.logError("[createElementsFromDomTree] Error escribiendo processing instruction..", ex);
      }
      finally
      {
         content = null;
         target = null;
         data = null;
      }

      return (result);
   }


   /**
    * Appends an XML declaration with version before encoding. When both are null or empty, nothing
    * is appended and "" is returned.
    */
   public static String startDocument(String encoding, String version, boolean standalone, final StringBuilder writer)
   {
      String result = "";
      StringBuilder content = null;
      int inicioTag = 0;
      int finTag = 0;

      try
      {
         content = writer;
         if (content == null)
         {
            content = new StringBuilder();
         }

         if ((encoding != null && !encoding.equals("")) || (version != null && !version.equals("")))
         {
            content.append("<?xml");
            if (version != null && !version.equals(""))
            {
               content.append(" version=\"").append(version).append('"');
            }
            if (encoding != null && !encoding.equals(""))
            {
               content.append(" encoding=\"").append(encoding).append('"');
            }

            if (standalone)
            {
               // standalone is written only when true, and in single quotes, while the other
               // pseudo-attributes use double quotes.
               content.append(" standalone='yes'");
            }
            content.append("?>");
           
              // inicioTag is 0, so this returns the whole builder content, including anything
              // appended before the declaration.
              result = content.substring(inicioTag, content.length());
         }
      }
      catch (Exception e)
      {
         LOG.logError("[createStartDocument] Error escribiendo comienzo de documento.", e);
      }

      return result;
   }

   /**
    * Builds one attribute row per attribute of the reader's current element, with the type taken
    * from the reader. The reader must be on a START_ELEMENT or ATTRIBUTE event. On failure the
    * method logs and returns the array as far as it was filled, or null if allocation itself
    * failed.
    */
   public static String[][] getAttributesFromReader(final XMLStreamReader reader)
   {

      String[][] attributes = null;
      try
      {
         attributes = new String[reader.getAttributeCount()][ATTR_FIELD_COUNT];
         for (int i = 0; i < attributes.length; ++i)
         {
            attributes[i][ATTR_PREFIX_INDEX] = reader.getAttributePrefix(i);
            attributes[i][ATTR_NAMESPACE_INDEX] = reader.getAttributeNamespace(i);
            attributes[i][ATTR_LOCAL_NAME_INDEX] = reader.getAttributeLocalName(i);
            attributes[i][ATTR_TYPE_INDEX] = reader.getAttributeType(i);
            attributes[i][ATTR_VALUE_INDEX] = reader.getAttributeValue(i);
         }
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }

      return attributes;
   }

   /**
    * Returns attribute rows for every attribute whose name does not contain "xmlns". It returns
    * null when there are none, or when the node has no attribute map: getAttributes returns null
    * for non-elements, the dereference throws, and the exception is caught.
    */
   public static String[][] getNonNamespaceAttributes(Node node)
   {
      NamedNodeMap nodeAttributes = null;
      Node nodeAttribute = null;
      String[][] result = null;

      ArrayList<String[]> attributes = null;
      String[]  attribute = null;

      try
      {
         if ((nodeAttributes = node.getAttributes()).getLength() > 0)
         {
            attributes = new ArrayList<String[]>();
            for (int index = 0; index < nodeAttributes.getLength(); index++)
            {
               nodeAttribute = nodeAttributes.item(index);
               if (nodeAttribute.getNodeType() == Node.ATTRIBUTE_NODE
                     && (nodeAttribute.getNodeName() == null || !nodeAttribute.getNodeName().contains(
                           XmlStreamUtils.xmlnsPrefix)))
               {
                  attribute = new String[ATTR_FIELD_COUNT];
                  attribute[ATTR_PREFIX_INDEX] = nodeAttribute.getPrefix();
                  attribute[ATTR_NAMESPACE_INDEX] = nodeAttribute.getNamespaceURI();
                  // A node created without namespace support has no local name, so the full node
                  // name, prefix included, is used instead.
                  attribute[ATTR_LOCAL_NAME_INDEX] = nodeAttribute.getLocalName() != null ? nodeAttribute.getLocalName() : nodeAttribute.getNodeName();
                  attribute[ATTR_TYPE_INDEX] = null;
                  attribute[ATTR_VALUE_INDEX] = nodeAttribute.getNodeValue();

                  attributes.add(attribute);
               }

            }

            if (attributes.size() > 0)
            {
               result = new String[attributes.size()][ATTR_FIELD_COUNT];
               result = attributes.toArray(result);
            }
         }
      }
      catch (Exception e)
      {
         LOG.logError(e.getMessage(), e);
      }
      finally
      {
         nodeAttributes = null;
         nodeAttribute = null;

         attributes = null;
         attribute = null;
      }

      return result;
   }

   /**
    * Scans space-separated text, such as a start tag, for xmlns tokens and returns them as
    * attribute rows. The local name holds the whole "xmlns:ds" part, and the prefix and namespace
    * fields are null.
    */
   public static String[][] parseXmlnsAttributes(String value)
   {
      ArrayList<String[]> attributes = null;
      String[] attribute = null;
      String[][] result = null;

      StringTokenizer tokenizer = null;
      String token = null;

      try
      {

         attributes = new ArrayList<String[]>();

         tokenizer = new StringTokenizer(value, " ");
         while (tokenizer.hasMoreElements())
         {
            token = tokenizer.nextToken();
            // A token qualifies only if it begins with "xmlns". A token without "=" makes the
            // split below throw, and the method then returns null.
            if (token.startsWith("xmlns") && token.charAt(0) != '<' && token.charAt(0) != '>')
            {
               attribute = new String[ATTR_FIELD_COUNT];
               attribute[ATTR_PREFIX_INDEX] = null;
               attribute[ATTR_NAMESPACE_INDEX] = null;

               attribute[ATTR_LOCAL_NAME_INDEX] = token.split("=")[0];
               attribute[ATTR_TYPE_INDEX] = null;
               // The value is taken after the first "=". The last quote and everything after it
               // are removed, then any remaining quotes. For example, "xmlns:ds=\"u\">" yields
               // local name "xmlns:ds" and value "u". Values containing spaces are split across
               // tokens.
               attribute[ATTR_VALUE_INDEX] = token.split("=", 2)[1].replaceAll("\"[^\"]*$", "").replaceAll("\"", "");

               attributes.add(attribute);
            }
         }
         // Text with no xmlns token gives an empty array, not null.
         result = new String[attributes.size()][ATTR_FIELD_COUNT];
         for (int i = 0; i < attributes.size(); i++)
         {
            result[i] = attributes.get(i);
         }

      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }
      finally
      {
         attribute = null;
         attributes = null;
         token = null;
         tokenizer = null;
      }

      return result;
   }

   /**
    * Parses space-separated xmlns:prefix=value tokens into namespace rows.
    */
   public static String[][] parseNamespaceDeclarations(String value)
   {
      ArrayList<String[]> namespaces = null;
      String[] namespace = null;
      String[][] result = null;
      int index = 0;
      StringTokenizer tokenizer = null;
      String token = null;

      final StringBuilder sb = null;
      String localName = null;
      String[] tmp = null;

      try
      {

         namespaces = new ArrayList<String[]>();

         tokenizer = new StringTokenizer(value, " ");
         while (tokenizer.hasMoreElements())
         {
            token = tokenizer.nextToken();
            if (token.startsWith("xmlns"))
            {
               namespace = new String[NS_FIELD_COUNT];
               // Everything after the first colon is kept, so "xmlns:ds=\"u\"" gives prefix "ds"
               // and URI "\"u\"", quotes included. A default declaration "xmlns=..." has no colon,
               // so tmp[1] throws.
               tmp = token.split(":", 2);
               localName = tmp[1];
               namespace[NS_PREFIX_INDEX] = localName.split("=")[0];
               namespace[NS_URI_INDEX] = localName.split("=")[1];
               namespaces.add(namespace);
            }
            // The result is rebuilt after every token. After a failure it therefore still holds
            // the rows from the earlier tokens, and for text with no tokens at all it stays null.
            result = new String[namespaces.size()][NS_FIELD_COUNT];
            for (int i = 0; i < namespaces.size(); i++)
            {
               result[i] = namespaces.get(i);
            }
         }
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }
      finally
      {
         namespace = null;
         namespaces = null;
         token = null;
         tokenizer = null;
         tmp = null;
      }

      return result;
   }

   /**
    * Returns a namespace row for each attribute whose name contains "xmlns", using the attribute's
    * local name as prefix. That gives "ds" for xmlns:ds and "xmlns" for a default declaration. It
    * returns null when there are none.
    */
   public static String[][] getNamespaceDeclarationsFromNode(Node node)
   {
      ArrayList<String[]> namespaces = null;
      String[] namespace = null;
      String[][] result = null;
      NamedNodeMap nodeAttributes = null;
      Node nodeAttribute = null;
      try
      {
         if ((nodeAttributes = node.getAttributes()).getLength() > 0)
         {
            namespaces = new ArrayList<String[]>();
            for (int index = 0; index < nodeAttributes.getLength(); index++)
            {
               nodeAttribute = nodeAttributes.item(index);
               // This test is the exact complement of the one in getNonNamespaceAttributes, so
               // between them the two helpers place each attribute in exactly one list.
               if (nodeAttribute.getNodeType() == Node.ATTRIBUTE_NODE && nodeAttribute.getNodeName() != null
                     && nodeAttribute.getNodeName().contains(XmlStreamUtils.xmlnsPrefix))
               {
                  namespace = new String[NS_FIELD_COUNT];

                  namespace[NS_PREFIX_INDEX] = nodeAttribute.getLocalName();
                  namespace[NS_URI_INDEX] = nodeAttribute.getNodeValue();

                  namespaces.add(namespace);
               }

            }

            if (namespaces.size() > 0)
            {
               result = new String[namespaces.size()][NS_FIELD_COUNT];
               result = namespaces.toArray(result);
            }
         }
      }
      catch (Exception e)
      {
         LOG.logError(e.getMessage(), e);
      }
      finally
      {
         namespaces = null;
         namespace = null;
         nodeAttributes = null;
         nodeAttribute = null;
      }

      return result;
   }

   /**
    * Finds the first space-separated token starting with "<" or ">" and reads the element name
    * from it. The QName has no namespace URI, only a prefix and a local part. Null is returned
    * when no token matches.
    */
   public static QName parseTagName(String value, boolean isStartTag)
   {
      String qName = null;
      QName result = null;

      String[] tmp = null;
      StringTokenizer tokenizer = null;
      String token = null;

      try
      {

         tokenizer = new StringTokenizer(value, " ");
         while (tokenizer.hasMoreElements())
         {
            token = tokenizer.nextToken();
            if (token.charAt(0) == '<' || token.charAt(0) == '>')
            {
               if (isStartTag)
               {
                  // For a start tag only the leading "<" is removed. "<ds:Signature Id=\"x\">"
                  // gives "ds:Signature", because the token ends at the first space.
                  qName = token.substring(1, token.length());
               }
               else
               {
                  // For an end tag, two characters are cut from the front and one from the back.
                  // "</ds:Signature>" gives "ds:Signature".
                  qName = token.substring(2, token.length() - 1);
               }

               // Only a name with exactly one colon is split into prefix and local part. Any other
               // name becomes the local part with an empty prefix.
               tmp = qName.split(":");
               if (tmp.length == 2)
               {
                  result = new QName(null, tmp[1], tmp[0]);
               }
               else
               {
                  result = new QName(null, qName, "");
               }
               break;
            }

         }

      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }
      finally
      {
         token = null;
         tokenizer = null;
         tmp = null;
         qName = null;
      }

      return result;
   }

   /**
    * Only localName and value are stored. The prefix, namespace and type fields are set to null
    * whatever is passed.
    */
   public static String[] createAttribute(final String prefix, final String localName, final String namespace,
         final String type, final String value)
   {

      String[] attribute = null;
      try
      {
         attribute = new String[ATTR_FIELD_COUNT];
         attribute[ATTR_PREFIX_INDEX] = null;
         attribute[ATTR_LOCAL_NAME_INDEX] = localName;
         attribute[ATTR_NAMESPACE_INDEX] = null;
         attribute[ATTR_TYPE_INDEX] = null;
         attribute[ATTR_VALUE_INDEX] = value;
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }

      return attribute;
   }

   /**
    * Builds one namespace row per declaration on the reader's current element, as reported by the
    * reader. On failure it returns the partly filled array, or null if the count could not be
    * read.
    */
   public static String[][] getNamespaceDeclarationsFromReader(final XMLStreamReader reader)
   {
      String[][] namespaces = null;
      try
      {
         namespaces = new String[reader.getNamespaceCount()][NS_FIELD_COUNT];
         for (int i = 0; i < namespaces.length; ++i)
         {
            namespaces[i][NS_PREFIX_INDEX] = reader.getNamespacePrefix(i);
            namespaces[i][NS_URI_INDEX] = reader.getNamespaceURI(i);
         }
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }

      return namespaces;
   }

   public static String[][] mergeNamespaces(final String[][] namespaces1, final String[][] namespaces2)
   {
      String[][] result = null;
      ArrayList<String[]> mergedNamespaces;
      String[] namespace = null;
      boolean added = false;

      try
      {
         mergedNamespaces = new ArrayList<String[]>();

         // When namespaces2 is null or empty, namespaces1 is returned as the same array, possibly
         // null. An entry of namespaces2 is appended when no namespaces1 entry matches its
         // prefix and URI, or when both prefixes are null and the URIs match. For namespaces1 =
         // {a} and namespaces2 = {b} the result is {a, b}.
         if (namespaces2 != null && namespaces2.length > 0)
         {
            if (namespaces1 != null)
            {
               for (int j = 0; j < namespaces1.length; ++j)
               {
                  mergedNamespaces.add(namespaces1[j]);
               }
            }
            for (int i = 0; i < namespaces2.length; ++i)
            {
               added = true;
               if (namespaces1 != null)
               {
                  for (int j = 0; j < namespaces1.length; ++j)
                  {
                     // A namespaces2 row whose prefix matches but whose URI differs is appended,
                     // so one prefix can appear twice. Merging {{ds,A}} with {{ds,A},{ds,B}} gives
                     // {{ds,A},{ds,B}}. A null URI in a compared row throws, and the method then
                     // logs and returns null.
                     if (namespaces2[i][NS_PREFIX_INDEX] != null && namespaces1[j][NS_PREFIX_INDEX] != null
                           && namespaces2[i][NS_PREFIX_INDEX].equals(namespaces1[j][NS_PREFIX_INDEX])
                           && namespaces2[i][NS_URI_INDEX].equals(namespaces1[j][NS_URI_INDEX]))
                     {
                        added = false;
                        break;
                     }
                     else if (namespaces1[j][NS_PREFIX_INDEX] == null && namespaces2[i][NS_PREFIX_INDEX] == null
                           && namespaces1[j][NS_URI_INDEX].equals(namespaces2[i][NS_URI_INDEX]))
                     {
                        mergedNamespaces.add(namespaces2[i]);
                        added = false;
                        break;
                     }
                  }
               }
               if (added)
               {
                  mergedNamespaces.add(namespaces2[i]);
               }
            }

            // Rows from namespaces1 always come first and in their original order, followed by the
            // rows taken from namespaces2 in theirs.
            result = new String[mergedNamespaces.size()][NS_FIELD_COUNT];
            for (int i = 0; i < mergedNamespaces.size(); i++)
            {
               result[i] = mergedNamespaces.get(i);
            }
         }
         else
         {
            result = namespaces1;
         }
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }
      finally
      {
         mergedNamespaces = null;
         namespace = null;
         added = false;
      }

      return result;
   }

   public static String[] createNamespace(final String prefix, final String uri)
   {
      String[] result = null;
      try
      {
         result = new String[NS_FIELD_COUNT];
         result[NS_PREFIX_INDEX] = prefix;
         result[NS_URI_INDEX] = uri;
      }
      catch (Exception e)
      {
         LOG.logError("", e);
      }

      return result;
   }

   /**
    * Escapes a string for use inside a double-quoted attribute value. A null value gives null.
    */
   private static String escapeAttributeValue(final String value)
   {
      if (value == null)
      {
         return null;
      }
      final StringBuilder content = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         switch (c)
         {
            case '&':
               content.append(AMP_ENTITY);
               break;
            case '<':
               content.append(LT_ENTITY);
               break;
            case '"':
               content.append(QUOT_ENTITY);
               break;
            // Tab, line feed and carriage return are written as character references because an
            // XML parser normalizes raw ones in attribute values to spaces, which would change the
            // value after a round trip.
            case '\t':
               content.append(TAB_ENTITY);
               break;
            case '\n':
               content.append(NEWLINE_ENTITY);
               break;
            case '\r':
               content.append(CARRIAGE_RETURN_ENTITY);
               break;
            // The characters > and ' are copied unchanged. Neither can end a double-quoted value.
            default:
               content.append(c);
               break;
         }
      }
      return content.toString();
   }

   /**
    * Escapes &, < and > in character data. Quotes are left as they are, which character content
    * allows. A null array throws on length, and the exception is caught, so the method returns
    * null.
    */
   private static String escapeXml(char[] array)
   {
      String result = null;
      final StringBuilder sb = null;
      
      try
      {
         char c;
         final StringBuilder content = new StringBuilder();
         int i = 0;
         int j = array.length;

         while (i < j)
         {

            switch (c = array[i++])
            {
               case '&':
                  content.append(AMP_ENTITY);
                  break;
               case '<':
                  content.append(LT_ENTITY);
                  break;
               case '>':
                  content.append(GT_ENTITY);
                  break;
               default:
                  content.append(c);
                  break;
            }
         }
         // Only a segment that is exactly one carriage return becomes "&#xD;"; a CR inside longer
         // text stays a raw character. Because serializeEvent escapes text in 1024-character
         // segments, this check applies to each segment separately, not to the whole text.
         if ((content.toString().length() == 1 && content.toString().equals("\r")))
         {
            result = String.valueOf(CARRIAGE_RETURN_ENTITY);
         }
         else
         {
            result = content.toString();
         }
      }
      catch (Exception e)
      {
         LOG.logError("[writeEntityCharacters] Error comprobando entidades xml.", e);
      }

      return result;
   }

   /**
    * Formats date in the JVM's default time zone as an xsd:dateTime with a numeric offset. Unlike
    * the other methods here, it rethrows after logging, for example when date is null.
    */
   public static String formatXsdDateTime(final Date date)
   {

      SimpleDateFormat sdf = null;
      String strDate = null;

      try
      {
         sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
         strDate = sdf.format(date);
         // SimpleDateFormat's Z pattern gives an offset such as "+0100". A colon is inserted
         // before its last two digits to form "+01:00", the form xsd:dateTime uses.
         strDate = strDate.substring(0, strDate.length() - 2) + ":" + strDate.substring(strDate.length() - 2);
      }
      catch (Exception e)
      {
         LOG.error("[XmlStreamUtils] Exception - getXSDDateTime");
         throw e;

      }
      finally
      {
         sdf = null;
      }

      return strDate;
   }

   /**
    * Parses an xsd:dateTime with one of two caller-supplied patterns through DateUtils. On any
    * failure it logs and returns null.
    */
   public static Date parseXsdDateTime(String xsdDateTime, final String xsdDateTimeFormat,
         final String xsdDateTimeMillisFormat)
   {
      StringBuilder sb = null;
      Date result = null;

      try
      {
         // A 25-character value carries a "+hh:mm" offset; the colon at index 22 is removed before parsing
         if (xsdDateTime.length() == 25)
         {
            sb = new StringBuilder(xsdDateTime);
            // Index 22 is the offset colon: 10 date characters, "T", 8 time characters and the
            // sign fill indexes 0 to 19, the offset hours take 20 and 21, so "+01:00" becomes
            // "+0100".
            sb.deleteCharAt(22);
            xsdDateTime = sb.toString();
            result = DateUtils.parseDate(xsdDateTime, xsdDateTimeFormat, false);
         }
         else
         {
            // Any other length is handed to the milliseconds pattern, including a value ending in
            // "Z" or carrying fractional seconds.
            result = DateUtils.parseDate(xsdDateTime, xsdDateTimeMillisFormat, false);
         }
      }
      catch (Exception ex)
      {
         LOG.logError("[getDateFromXSDDateTime] Error al parsear la fecha : " + xsdDateTime, ex);
      }
      finally
      {
         sb = null;

      }

      return result;
   }

}
