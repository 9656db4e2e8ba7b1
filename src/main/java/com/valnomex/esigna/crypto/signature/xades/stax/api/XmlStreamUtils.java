/*
 * Serializes XML to strings by hand. It renders the current event of a StAX XMLStreamReader,
 * builds start tags, text, end tags, comments, processing instructions and XML declarations from
 * name and row arrays, and walks a DOM tree recursively to rebuild its markup. Namespaces travel
 * as two-slot rows (prefix, URI) and attributes as five-slot rows (prefix, name, namespace, type,
 * value), addressed through the position constants below. The extractors fill these rows from a
 * reader, a DOM node or a raw string, and the create methods consume them, appending to one shared
 * StringBuilder so that several calls can be chained on a single buffer. Element text goes through
 * escapeXmlText and attribute values through escapeXmlAttribute; the class also converts dates to
 * and from xsd:dateTime text.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.api;

import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.LogToolbox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * Utilidades para procesamiento de XMLs con StAX
 * 
 */
public final class XmlStreamUtils
{

    /**
     * The DOM extractors split a node's attributes on this text: any attribute name that contains
     * it goes to the namespace rows and every other name goes to the attribute rows. The field is
     * not final, so assigning it changes that split for every caller.
     */
    public static String XMLNS_ATTRIBUTE_PREFIX    = "xmlns";

    /**
     * Charset used by the byte overload of createTextCharacters when no encoding is given, and
     * passed along for DOM text nodes.
     */
    public static String DEFAULT_ENCODING          = "UTF-8";

    public static String ISO8859_1_ENCODING        = "ISO-8859-1";

    /**
     * Layout of a namespace row: slot 0 holds the prefix and slot 1 the URI, so every row is
     * allocated with XMLNS_FIELD_SIZE slots. getXmlns, the getNodeXmlns extractors,
     * getNodeXmlnsUnion and both createStartElement overloads all index rows through these
     * constants.
     */
    public static int XMLNS_PREFIX_POSITION        = 0;

    public static int XMLNS_URI_POSITION           = 1;

    public static int XMLNS_FIELD_SIZE             = 2;

    /**
     * Layout of an attribute row: prefix, local name, namespace, type, value. The create methods
     * read prefix, name and value only. The namespace slot is passed to appendQualifiedName, which
     * never writes it. The type slot is filled only by the StAX extractor.
     */
    public static int ATTRIBUTE_PREFIX_POSITION    = 0;

    public static int ATTRIBUTE_NAME_POSITION      = 1;

    public static int ATTRIBUTE_NAMESPACE_POSITION = 2;

    public static int ATTRIBUTE_TYPE_POSITION      = 3;

    public static int ATTRIBUTE_VALUE_POSITION     = 4;

    /**
     * Row length for attribute rows. getAttribute and every getNodeAttributes overload allocate
     * rows with it, so a caller-built row shorter than five slots fails when the value slot is
     * read.
     */
    public static int ATTRIBUTE_FIELD_SIZE         = 5;

    /*
     * ********************************************************************************************************************** ENTIDADES XML
     * *******************************************************************************************************************
     */
    public final static char[]      XML_ENTITY_XA   =
    { '&', '#', 'x', 'A', ';' };

    /**
     * Character reference for a tab. In attribute values, a re-parsing XML processor normalizes
     * raw tab, line feed and carriage return to spaces, but these references survive as the real
     * characters.
     */
    public final static char[]      XML_ENTITY_X9   =
    { '&', '#', 'x', '9', ';' };

    /**
     * Attribute values are always written between double quotes, so a double quote inside a value
     * must become this entity.
     */
    public final static char[]      XML_ENTITY_QUOT =
    { '&', 'q', 'u', 'o', 't', ';' };

    public final static char[]      XML_ENTITY_APOS =
    { '&', 'a', 'p', 'o', 's', ';' };

    /**
     * Carriage-return reference, used by escapeXmlAttribute and also by escapeXmlText when the
     * whole text is a single carriage return.
     */
    public final static char[]      XML_ENTITY_XD   =
    { '&', '#', 'x', 'D', ';' };

    /**
     * Used only for text content; attribute values leave '>' as is.
     */
    public final static char[]      XML_ENTITY_GT   =
    { '&', 'g', 't', ';' };

    public final static char[]      XML_ENTITY_LT   =
    { '&', 'l', 't', ';' };

    /**
     * All entity arrays are appended through StringBuilder.append(char[]), which copies the whole
     * array. An element changed at runtime would therefore alter every escaped output.
     */
    public final static char[]      XML_ENTITY_AMP  =
    { '&', 'a', 'm', 'p', ';' };

    /**
     * The logger is created under the StaxManager class name, so entries from these utilities
     * appear under that name rather than this class's.
     */
    private final static LogToolbox logger          = LogToolbox
                                                            .createLogInstance(StaxManager.class
                                                                    .getName());

    /**
     * Imprimir XML con base en los datos del reader
     * 
     * @param reader
     *            XMLstreamReader
     * @return XML parcial correspondiente al reader
     */
    public static String printEvent(XMLStreamReader reader) throws Exception
    {
        // Stays "" for a null reader and for events that produce no text, such as DTD, ATTRIBUTE,
        // NAMESPACE, END_DOCUMENT, or a START_DOCUMENT with no declared encoding. The caller
        // therefore gets an empty string, never null.
        String result = "";
        StringBuilder writer = null;

        try
        {
            if (reader != null)
            {
                // Starts at 1024 so the chunk loop runs at least once for non-empty text.
                // Afterwards it holds the number of characters the last getTextCharacters call
                // actually copied.
                int readerBufferSize = 1024;
                int currentTextPos = 0;
                int maxTextPos = 0;

                writer = new StringBuilder();

                // Only the current event is rendered; the reader is not advanced, so the caller
                // must call next() between calls.
                switch (reader.getEventType())
                {
                    case XMLEvent.DTD:
                    {
                        break;
                    }

                    case XMLEvent.START_ELEMENT:
                    {
                        String ns = null;

                        writer.append('<');
                        appendReaderName(reader, writer);

                        // Declarations are written before attributes. Each one is preceded by a
                        // space, even when the branch below writes the default form.
                        for (int i = 0; i < reader.getNamespaceCount(); i++)
                        {
                            writer.append(' ');

                            ns = reader.getNamespacePrefix(i);

                            // A null prefix, which StAX uses for the default namespace, and a
                            // literal "xmlns" prefix both take the default form. For example,
                            // prefix "ds" with URI "u" gives xmlns:ds="u", and a null prefix with
                            // URI "u" gives xmlns="u".
                            if (ns != null && !"xmlns".equals(ns))
                            {
                                writer.append("xmlns:").append(ns);

                                writer.append("=\"");
                                writer.append(escapeXmlAttribute(reader.getNamespaceURI(i)));
                                writer.append('"');
                            }
                            else
                            {
                                writer.append("xmlns=\"");
                                // A null URI produces xmlns="", which undeclares the default
                                // namespace for the element.
                                if (reader.getNamespaceURI(i) != null)
                                {
                                    writer.append(escapeXmlAttribute(reader.getNamespaceURI(i)));
                                }

                                writer.append('"');
                            }
                        }

                        for (int i = 0; i < reader.getAttributeCount(); i++)
                        {
                            writer.append(' ');
                            // appendQualifiedName writes only the prefix and the local name, so an
                            // attribute in a namespace but without a prefix comes out unqualified.
                            appendQualifiedName(reader.getAttributePrefix(i), reader.getAttributeNamespace(i),
                                    reader.getAttributeLocalName(i), writer);
                            writer.append("=\"");
                            writer.append(escapeXmlAttribute(reader.getAttributeValue(i)));
                            writer.append('"');
                        }

                        writer.append('>');
                        break;
                    }

                    // End tags carry only the qualified name; namespace declarations belong only
                    // on the start tag.
                    case XMLEvent.END_ELEMENT:
                    {
                        writer.append("</");
                        appendReaderName(reader, writer);
                        writer.append('>');
                        break;
                    }

                    case XMLEvent.PROCESSING_INSTRUCTION:
                    {
                        // Both parts are replaced by "" when null, and a single space always
                        // separates them. A target "t" with no data therefore gives "<?t ?>".
                        String piTarget = reader.getPITarget();
                        String piData = reader.getPIData();

                        // EVITAR EL NullPointerException
                        if (piTarget == null)
                        {
                            piTarget = "";
                        }

                        // EVITAR EL NullPointerException
                        if (piData == null)
                        {
                            piData = "";
                        }

                        writer.append("<?");
                        writer.append(piTarget).append(' ').append(piData);
                        writer.append("?>");
                        break;
                    }

                    // Text is copied in slices of up to 1024 characters through getTextCharacters
                    // rather than in one getText call.
                    case XMLEvent.CHARACTERS:
                    case XMLEvent.SPACE:
                    {
                        char text[] = null;

                        // Counts the characters still to copy; each pass subtracts what the reader
                        // actually delivered.
                        maxTextPos = reader.getTextLength();

                        // Leer el texto en bloques de 1024 caracteres
                        while ((maxTextPos > 0) && (readerBufferSize >= 1024))
                        {
                            // The last slice is sized to the remainder. For a length of 2500: the
                            // first two passes copy 1024 each, leaving 452; the third allocates
                            // 452, copies 452, and since 452 < 1024 the loop stops with nothing
                            // left.
                            if ((reader.getTextLength() - currentTextPos) < 1024)
                            {
                                text = new char[reader.getTextLength() - currentTextPos];
                            }
                            else
                            {
                                text = new char[1024];
                            }

                            // Returns how many characters were copied. A count below 1024 ends the
                            // loop, so only the final slice may be short.
                            readerBufferSize = reader.getTextCharacters(currentTextPos, text, 0, text.length);

                            maxTextPos -= readerBufferSize;
                            // Each slice is escaped on its own. Escaping works character by
                            // character, so splitting changes nothing, except that a final slice
                            // holding only "\r" is written as &#xD; by escapeXmlText.
                            writer.append(escapeXmlText(text));
                            // The offset advances by the fixed slice size because every slice
                            // except the last one is full.
                            currentTextPos += 1024;
                        }

                        break;
                    }

                    case XMLEvent.CDATA:
                    {
                        // CDATA content is appended unescaped, since markup characters are literal
                        // inside a CDATA section.
                        writer.append("<![CDATA[");

                        if (reader.hasText())
                        {
                            writer.append(reader.getText());
                        }

                        writer.append("]]>");
                        break;
                    }

                    case XMLEvent.ATTRIBUTE:
                    {
                        break;
                    }

                    case XMLEvent.ENTITY_REFERENCE:
                    {
                        // Written as name=[replacement text] rather than as &name;. An entity
                        // named e whose text is x gives e=[x].
                        writer.append(reader.getLocalName()).append('=');

                        if (reader.hasText())
                        {
                            writer.append('[').append(reader.getText()).append(']');
                        }

                        break;
                    }

                    case XMLEvent.COMMENT:
                    {
                        // Comment text is appended raw, without entity escaping.
                        writer.append("<!--");

                        if (reader.hasText())
                        {
                            writer.append(reader.getText());
                        }

                        writer.append("-->");
                        break;
                    }

                    case XMLEvent.END_DOCUMENT:
                    {
                        break;
                    }

                    case XMLEvent.START_DOCUMENT:
                    {
                        // getCharacterEncodingScheme reports the encoding declared in the XML
                        // declaration. When none was declared, no declaration is written at all,
                        // even if a version exists. Standalone is never written here.
                        if (reader.getCharacterEncodingScheme() != null
                                && !reader.getCharacterEncodingScheme().equals(""))
                        {
                            writer.append("<?xml");
                            writer.append(" version=\"").append(reader.getVersion()).append('"');
                            writer.append(" encoding=\"")
                                    .append(reader.getCharacterEncodingScheme()).append('"');
                            writer.append("?>");
                        }
                        break;
                    }

                    case XMLEvent.NAMESPACE:
                    {
                        break;
                    }
                }

                // Only a non-empty builder replaces the default result of "".
                if (writer.length() > 0)
                {
                    result = writer.toString();
                }
            }
        }
        catch (Exception e)
        {
            // Logged and rethrown, so reader failures reach the caller, unlike most create
            // methods, which swallow them.
            logger.errorWithTrace("Error en la escritura del elemento XMLStreamReader", e);
            throw e;
        }

        return result;
    }

    /**
     * Agregar una cadena con prefijo, namespace y local name
     * 
     * @param prefix
     *            Prefijo
     * @param namespace
     *            Namespace
     * @param localName
     *            LocalName
     * @param writer
     *            Modificar el contenido
     */
    private static void appendQualifiedName(String prefix, String namespace, String localName,
            StringBuilder writer)
    {
        boolean emptyNamespace = false;

        if (namespace != null && "".equals(namespace))
        {
            emptyNamespace = true;
        }
        // Only a non-empty prefix gets a colon. For example, ("ds", any namespace, "Signature")
        // gives ds:Signature, while a null or "" prefix gives Signature. The namespace argument
        // never reaches the output.
        if (prefix != null && !"".equals(prefix))
        {
            writer.append(prefix).append(':');
        }
        // A null local name leaves only "prefix:" or nothing at all in the builder.
        if (localName != null)
        {
            writer.append(localName);
        }
    }

    /**
     * Agregar una cadena con el nombre completo del XMLStreamReader a un StringBuilder Drequest
     * 
     * @param reader
     *            XMLStreamReader
     * @param drequest
     *            modificar el contenido
     */
    private static void appendReaderName(XMLStreamReader reader, StringBuilder drequest)
    {
        // hasName is true only on START_ELEMENT and END_ELEMENT, so on any other event nothing is
        // appended and the caller's brackets come out empty.
        if (reader.hasName())
        {
            appendQualifiedName(reader.getPrefix(), reader.getNamespaceURI(), reader.getLocalName(), drequest);
        }
    }

    /**
     * Crear xml element a partir de parametros
     * 
     * @param prefix
     *            Prefijo
     * @param localName
     *            Nombre local del nodo
     * @param data
     *            Contenido del nodo
     * @param encoding
     *            Encoding
     * @param xmlns
     *            Espacios de nombre
     * @param attributes
     *            Atributos
     * @return XML para el nodo
     */
    public static String createElement(String prefix, String localName, String data, String encoding, String[][] xmlns,
            String[][] attributes)
    {
        // Returns null, not "", when the local name is missing or when any step fails.
        String result = null;
        StringBuilder drequest = null;

        try
        {
            drequest = new StringBuilder();

            if (localName == null || localName.equals(""))
            {
                return result;
            }

            // The three builders share one buffer in this order: start tag, escaped text, end tag.
            // For example, ("ds", "X", "a<b", …, null, null) gives <ds:X>a&lt;b</ds:X>.
            createStartElement(prefix, localName, xmlns, attributes, drequest);
            // A null data string makes this call throw. The catch below logs the exception, and
            // the method returns null even though the start tag was already appended to the local
            // buffer.
            createTextCharacters(data, encoding, drequest);
            createEndElement(prefix, localName, drequest);

            // Only a non-empty buffer is converted to the result.
            if (drequest.length() > 0)
            {
                result = drequest.toString();
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Crear etiqueta de inicio para un elemento
     * 
     * @param prefix
     *            Prefijo
     * @param localName
     *            Nombre local
     * @param xmlns
     *            Espacios de nombre
     * @param attributes
     *            Atributos
     * @param drequest
     *            Add element to
     * @return Etiqueta de inicio
     */
    public static String createStartElement(String prefix, String localName, String[][] xmlns, String[][] attributes,
            StringBuilder drequest)
    {
        // Holds the keep-or-skip decision for the current row and is reset for each row.
        boolean append = false;
        String result = "";

        try
        {
            // Without a caller buffer, a private one is used and the result is just this tag. With
            // a caller buffer, the whole buffer content is returned, including earlier output.
            if (drequest == null)
            {
                drequest = new StringBuilder();
            }

            drequest.append('<');
            // The element's own namespace is never written; only the prefix and the local name are
            // written.
            appendQualifiedName(prefix, null, localName, drequest);

            if (xmlns != null && xmlns.length > 0)
            {
                for (int i = 0; i < xmlns.length; i++)
                {
                    append = true;

                    // Rows with a null or empty prefix are dropped. A default namespace must
                    // therefore be passed with the prefix "xmlns": {"xmlns","u"} gives xmlns="u",
                    // {"ds","u"} gives xmlns:ds="u", and {null,"u"} writes nothing.
                    if ((xmlns[i][XMLNS_PREFIX_POSITION] == null)
                            || (xmlns[i][XMLNS_PREFIX_POSITION].equals("")))
                    {
                        append = false;
                    }

                    if (append)
                    {
                        drequest.append(' ');

                        // Reuses the prefix parameter; the element name was already written above,
                        // so the tag is unaffected.
                        prefix = xmlns[i][XMLNS_PREFIX_POSITION];

                        if ("xmlns".equals(prefix))
                        {
                            // Caso especial atributo ns por defecto.
                            drequest.append("xmlns=\"").append(escapeXmlAttribute(xmlns[i][XMLNS_URI_POSITION])).append('"');
                        }
                        else
                        {
                            drequest.append("xmlns:").append(prefix);
                            drequest.append("=\"");
                            drequest.append(escapeXmlAttribute(xmlns[i][XMLNS_URI_POSITION]));
                            drequest.append('"');
                        }
                    }
                }
            }

            if (attributes != null && attributes.length > 0)
            {
                for (int i = 0; i < attributes.length; i++)
                {
                    append = true;

                    // Rows without a local name are dropped, which lets callers blank out entries
                    // instead of resizing the array.
                    if (attributes[i][ATTRIBUTE_NAME_POSITION] == null || attributes[i][ATTRIBUTE_NAME_POSITION].equals(""))
                    {
                        append = false;
                    }

                    if (append)
                    {
                        drequest.append(' ');
                        appendQualifiedName(attributes[i][ATTRIBUTE_PREFIX_POSITION],
                                attributes[i][ATTRIBUTE_NAMESPACE_POSITION], attributes[i][ATTRIBUTE_NAME_POSITION],
                                drequest);
                        drequest.append("=\"");

                        // A null value gives an empty attribute, for example Id="".
                        if (attributes[i][ATTRIBUTE_VALUE_POSITION] != null)
                        {
                            drequest.append(escapeXmlAttribute(attributes[i][ATTRIBUTE_VALUE_POSITION]));
                        }

                        drequest.append('"');
                    }
                }
            }
            // Every tag is closed with '>' and never self-closed, so empty elements need a
            // matching end tag.
            drequest.append('>');
            result = drequest.toString();
        }
        catch (Exception e)
        {
            // On failure the method returns "", while a caller-supplied buffer may already hold a
            // partial tag.
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Crear etiqueta de inicio a partir de un XmlStreamReader
     * 
     * @param reader
     *            XMLStreamReader
     * @param drequest
     *            StringBuilder a insertar
     * @return Entidad en forma de cadena
     */
    public static String createStartElement(XMLStreamReader reader, StringBuilder drequest)
    {
        boolean append = false;
        String result = "";

        try
        {
            // Both names are read before the attribute and namespace rows, so a reader that is not
            // on START_ELEMENT fails here and the catch returns "".
            String prefix = reader.getPrefix();
            String localName = reader.getLocalName();
            // StAX gives default namespace declarations a null prefix, so those entries are
            // written below as xmlns="uri". The reader must be on START_ELEMENT.
            String[][] xmlns = getNodeXmlns(reader);
            String[][] attributes = getNodeAttributes(reader);

            if (drequest == null)
            {
                drequest = new StringBuilder();
            }

            drequest.append('<');
            appendQualifiedName(prefix, null, localName, drequest);

            if (xmlns != null && xmlns.length > 0)
            {
                for (int i = 0; i < xmlns.length; i++)
                {
                    // Unlike the string-based overload, no row is ever dropped here: empty
                    // prefixes are rewritten instead.
                    append = true;

                    if ((xmlns[i][XMLNS_PREFIX_POSITION] == null)
                            || (xmlns[i][XMLNS_PREFIX_POSITION].equals("")))
                    {
                        // The rewrite changes the array just built by getNodeXmlns, so it has no
                        // effect on the reader. A missing URI becomes "", which yields xmlns="".
                        xmlns[i][XMLNS_PREFIX_POSITION] = "xmlns";
                        if (xmlns[i][XMLNS_URI_POSITION] == null)
                        {
                            xmlns[i][XMLNS_URI_POSITION] = "";
                        }
                    }

                    if (append)
                    {
                        drequest.append(' ');

                        // The element name was already written, so reusing the local prefix here
                        // is harmless.
                        prefix = xmlns[i][XMLNS_PREFIX_POSITION];

                        if ("xmlns".equals(prefix))
                        {
                            // Caso especial atributo ns por defecto.
                            drequest.append("xmlns=\"" + escapeXmlAttribute(xmlns[i][XMLNS_URI_POSITION]) + "\"");
                        }
                        else
                        {
                            drequest.append("xmlns:" + prefix);
                            drequest.append("=\"");
                            drequest.append(escapeXmlAttribute(xmlns[i][XMLNS_URI_POSITION]));
                            drequest.append('"');
                        }
                    }
                }
            }

            if (attributes != null && attributes.length > 0)
            {
                for (int i = 0; i < attributes.length; i++)
                {
                    append = true;

                    // Same row rules as the other overload: a row without a name is skipped, and a
                    // null value gives an empty value.
                    if (attributes[i][ATTRIBUTE_NAME_POSITION] == null || attributes[i][ATTRIBUTE_NAME_POSITION].equals(""))
                    {
                        append = false;
                    }

                    if (append)
                    {
                        drequest.append(' ');
                        appendQualifiedName(attributes[i][ATTRIBUTE_PREFIX_POSITION],
                                attributes[i][ATTRIBUTE_NAMESPACE_POSITION], attributes[i][ATTRIBUTE_NAME_POSITION],
                                drequest);
                        drequest.append("=\"");

                        if (attributes[i][ATTRIBUTE_VALUE_POSITION] != null)
                        {
                            drequest.append(escapeXmlAttribute(attributes[i][ATTRIBUTE_VALUE_POSITION]));
                        }

                        drequest.append('"');
                    }
                }
            }
            // Always ends with '>' and returns the whole buffer, as in the other overload.
            drequest.append('>');
            result = drequest.toString();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Crear nodo con base en el contenido proporcionado
     * 
     * @param data
     *            Contenido
     * @param encoding
     *            Encoding
     * @param drequest
     *            Operacion previa
     * @return cadena con contenido
     * @throws Exception
     *             Excepcion en caso de error
     */
    public static String createTextCharacters(String data, String encoding, StringBuilder drequest)
            throws Exception
    {
        // Unlike the sibling builders, this overload rethrows after logging. createElement relies
        // on its own catch to absorb the failure.
        String result = "";

        try
        {
            if (drequest == null)
            {
                drequest = new StringBuilder();
            }

            // The text is escaped for &, < and >; the encoding argument does not affect the
            // output. A null data string throws a NullPointerException here.
            drequest.append(escapeXmlText(data.toCharArray()));

            // Returns the entire buffer, so a caller that chains calls gets all earlier output as
            // well.
            result = drequest.toString();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error al crear elemento a partir del contenido : " + data, e);
            throw e;
        }

        return result;
    }

    /**
     * Crear nodo con base en el contenido proporcionado
     * 
     * @param data
     *            Contenido
     * @param encoding
     *            Encoding
     * @param drequest
     *            Operacion previa
     * @return cadena con contenido
     */
    public static String createTextCharacters(byte[] data, String encoding, StringBuilder drequest)
    {
        // The decoded bytes are appended without escaping, so they must already be valid XML text
        // or markup.
        String result = "";

        try
        {
            if (drequest == null)
            {
                drequest = new StringBuilder();
            }

            // Null or empty bytes leave the result at "", even when a caller buffer already holds
            // content, which differs from the other builders.
            if ((data != null) && (data.length > 0))
            {
                if (encoding != null && !encoding.equals(""))
                {
                    // An unsupported encoding name throws UnsupportedEncodingException. The catch
                    // below logs it, nothing is appended, and "" is returned.
                    result = new String(data, encoding);
                    drequest.append(result);
                }
                else
                {
                    // Falls back to UTF-8 when no encoding is named.
                    result = new String(data, DEFAULT_ENCODING);
                    drequest.append(result);
                }

                result = drequest.toString();
            }

        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Crear etiqueta de cierre para la etiqueta especificada por los parametros
     * 
     * @param prefix
     *            Prefijo
     * @param localName
     *            NOmbre local de la etiqueta
     * @param drequest
     *            Operacion previa
     * @return Etiqueta de cierre
     */
    public static String createEndElement(String prefix, String localName, StringBuilder drequest)
    {
        String result = "";

        try
        {
            if (drequest == null)
            {
                drequest = new StringBuilder();
            }

            // The prefix must match the one used for the start tag; for example, ("ds", "X") gives
            // </ds:X>.
            drequest.append("</");
            appendQualifiedName(prefix, null, localName, drequest);
            drequest.append('>');

            result = drequest.toString();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Crear etiqueta cierre a partir de un XmlStreamReader
     * 
     * @param reader
     *            XMLStreamReader
     * @param drequest
     *            StringBuilder para insertar
     * @return Etiqueta de cierre
     */
    public static String createEndElement(XMLStreamReader reader, StringBuilder drequest)
    {
        // getPrefix and getLocalName are valid on both START_ELEMENT and END_ELEMENT. On other
        // events the reader throws, and the method returns "" after logging.
        String result = "";
        try
        {
            if (drequest == null)
            {
                drequest = new StringBuilder();
            }

            drequest.append("</");
            appendQualifiedName(reader.getPrefix(), null, reader.getLocalName(), drequest);
            drequest.append('>');

            result = drequest.toString();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Crear elemento de comentario a partir de un XmlStreamReader
     * 
     * @param reader
     *            XMLStreamReader
     * @param drequest
     *            StringBuilder para insertar
     * @return Entity en forma de cadena
     */
    public static String createCommentsElement(XMLStreamReader reader, StringBuilder drequest)
    {
        String result = "";
        try
        {
            if (drequest == null)
            {
                drequest = new StringBuilder();
            }

            // The comment text is copied unescaped. The reader must be on a COMMENT event, or
            // getText fails and "" is returned.
            drequest.append("<!--");
            drequest.append(reader.getText());
            drequest.append("-->");

            result = drequest.toString();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Crear elemento de comentario a partir del contenido
     * 
     * @param content
     *            Contenido
     * @param drequest
     *            StringBuilder para insertar
     * @return Entity en forma de cadena
     */
    public static String createCommentsElement(String content, StringBuilder drequest)
    {
        String result = "";
        try
        {
            if (drequest == null)
            {
                drequest = new StringBuilder();
            }

            drequest.append("<!--");
            // This overload escapes the content, unlike the reader overload: "a<b" becomes
            // <!--a&lt;b-->. A null content string is logged and gives "".
            drequest.append(escapeXmlText(content.toCharArray()));
            drequest.append("-->");

            result = drequest.toString();
        }
        catch (Exception e)
        {
            logger.errorWithTrace(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Crear elementos a partir del arbol del DOM
     * 
     * @param inputNode
     *            Nodo a partir del cual se crearon los elementos
     * @param parseExtraInstruction
     *            Escribir la declaracion xml del documento
     * @param drequest
     *            Operacion previa
     * @return Cadena resultado
     */
    public static String createElementsFromDomTree(Node inputNode, boolean parseExtraInstruction,
            StringBuilder drequest)
    {
        // All local variables are reused for every node type; the recursion passes only the node,
        // the flag and the buffer.
        NodeList nodeList = null;
        String prefix = null;
        String localName = null;
        String result = "";
        String[][] attributes = null;
        int index2 = 0;

        try
        {
            // The buffer created or received here is handed to every recursive call, so the whole
            // subtree accumulates in one builder.
            if (drequest == null)
            {
                drequest = new StringBuilder();
            }

            // Only a Document node uses the flag; it is still passed down so nested calls keep the
            // same signature.
            if (inputNode.getNodeType() == Node.DOCUMENT_NODE)
            {
                // Comienzo del documento
                if (parseExtraInstruction)
                {
                    // createStartDocument writes nothing when both encoding and version are null
                    // or empty, so no flag check is needed for that case.
                    createStartDocument(((Document) inputNode).getXmlEncoding(),
                            ((Document) inputNode).getXmlVersion(),
                            ((Document) inputNode).getXmlStandalone(), drequest);
                }

                nodeList = inputNode.getChildNodes();
                if (nodeList != null && nodeList.getLength() > 0)
                {
                    // Children are written in document order. A child of an unsupported type, such
                    // as a document type or a CDATA section, throws inside its own recursive call,
                    // which logs it; that child is skipped and its siblings are still written.
                    for (index2 = 0; index2 < nodeList.getLength(); index2++)
                    {
                        createElementsFromDomTree(nodeList.item(index2), parseExtraInstruction,
                                drequest);
                    }
                }
            }
            else if (inputNode.getNodeType() == Node.TEXT_NODE)
            {
                // Text content is escaped for &, < and > through the String overload; the encoding
                // passed has no effect.
                createTextCharacters(inputNode.getTextContent(), DEFAULT_ENCODING, drequest);
            }
            else if (inputNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
            {
                ProcessingInstruction target = (ProcessingInstruction) inputNode;
                createProcessingInstructionFromDomTree(target, drequest);
            }
            else if (inputNode.getNodeType() == Node.COMMENT_NODE)
            {
                // Comment content goes through the escaping overload, so markup characters inside
                // it become entities.
                createCommentsElement(inputNode.getTextContent(), drequest);
            }
            else if (inputNode.getNodeType() == Node.ELEMENT_NODE)
            {
                // Elementos
                nodeList = inputNode.getChildNodes();

                // Agregar etiqueta de inicio y nombre
                prefix = null;
                // getNodeName returns the qualified name, which is split at the first colon:
                // "ds:Signature" gives prefix "ds" and local name "Signature". An index of 0 or -1
                // leaves the prefix null and keeps the full name.
                localName = inputNode.getNodeName();
                index2 = localName.indexOf(':');
                // Manejar prefijo
                if (index2 > 0)
                {
                    prefix = localName.substring(0, index2);
                    localName = localName.substring(index2 + 1, localName.length());
                }

                // Attributes whose names contain "xmlns" are left out here and collected
                // separately by getNodeXmlns. Only declarations present on each element itself are
                // written; declarations in scope from ancestors of the starting node are not
                // added.
                attributes = getNodeAttributes(inputNode);

                // Namespace rows from the DOM use the attribute's local name as the prefix.
                // xmlns:ds="u" gives {"ds","u"}, and a row whose local name is null is dropped by
                // createStartElement.
                createStartElement(prefix, localName, getNodeXmlns(inputNode), attributes, drequest);

                if (nodeList != null && nodeList.getLength() > 0)
                {
                    for (index2 = 0; index2 < nodeList.getLength(); index2++)
                    {
                        createElementsFromDomTree(nodeList.item(index2), parseExtraInstruction,
                                drequest);
                    }
                }

                // A separate end tag is written even for childless elements, so an empty a element
                // comes out as <a></a>.
                createEndElement(prefix, localName, drequest);
            }
            else
            {
                // Any other node type is rejected. The catch below logs it, and the buffer keeps
                // whatever was written before.
                throw new Exception(
                        "[createElementsFromDomTree] Error, tipo de elemento desconocido"
                                + inputNode.getNodeType());
            }

            // Returns the whole buffer, including output from earlier chained calls.
            result = drequest.toString();
        }
        catch (Exception e)
        {
            logger.errorWithTrace(
                    "[createElementsFromDomTree] Error escribiendo elemento.", e);
        }

        return result;
    }

    /**
     * Crear instruccion de procesamiento a partir del DOM
     * 
     * @param inputNode
     *            Nodo a partir del cual se crearon los elementos
     * @param drequest
     *            Operacion previa
     * @return Cadena con instruccion de procesamiento
     */
    public static String createProcessingInstructionFromDomTree(ProcessingInstruction inputNode,
            StringBuilder drequest)
    {
        String localName = null;
        int vector = 0;
        String cadxml = "";
        String version = "";

        try
        {
            if (drequest == null)
            {
                drequest = new StringBuilder();
            }

            // Records where the instruction begins, so only the newly appended instruction is
            // returned rather than the whole buffer.
            vector = drequest.length();

            localName = inputNode.getTarget();

            // EVITAR EL NullPointerException
            if (localName == null)
                localName = "";

            version = inputNode.getData();

            // EVITAR EL NullPointerException
            if (version == null)
                version = "";

            // Target and data are separated by one space, and null parts become "". Target "t"
            // with data "d" gives <?t d?>.
            drequest.append("<?");
            drequest.append(localName).append(' ').append(version);
            drequest.append("?>");
            // Extracts just the appended characters, from the recorded offset to the end.
            cadxml = drequest.substring(vector, drequest.length());

        }
        catch (Exception e)
        {
            logger.errorWithTrace("[createElementsFromDomTree] Error escribiendo "
                    + "processing instruction..", e);
        }

        return cadxml;
    }

    /**
     * Crear entidad a partir del DOM
     * 
     * @param inputNode
     *            Nodo a partir del cual se crearon los elementos
     * @param drequest
     *            StringBuffer para insertar
     * @return Entity en forma de cadena
     */
    public static String createEntityFromDomTree(ProcessingInstruction inputNode,
            StringBuffer drequest)
    {
        String localName = null;
        int vector = 0;
        String cadxml = "";
        String version = "";

        try
        {
            if (drequest == null)
            {
                drequest = new StringBuffer();
            }

            // Like createProcessingInstructionFromDomTree, but it writes into a StringBuffer and
            // returns only the appended processing instruction.
            vector = drequest.length();
            localName = inputNode.getTarget();

            // EVITAR EL NullPointerException
            if (localName == null)
                localName = "";

            version = inputNode.getData();

            // EVITAR EL NullPointerException
            if (version == null)
                version = "";

            // The output format is the same as in the StringBuilder variant: "<?" target, one
            // space, data, "?>".
            drequest.append("<?");
            drequest.append(localName).append(' ').append(version);
            drequest.append("?>");
            cadxml = drequest.substring(vector, drequest.length());

        }
        catch (Exception e)
        {
            logger.errorWithTrace("[createEntityFromDomTree] Error escribiendo "
                    + "processing instruction.", e);
        }

        return cadxml;
    }

    /**
     * Crear la declaracion xml de inicio de documento
     * 
     * @param encoding
     *            Encoding
     * @param version
     *            version
     * @param standAlone
     *            Valor standalone
     * @param drequest
     *            Objeto para insertar
     * @return Entidad en forma de cadena
     */
    public static String createStartDocument(String encoding, String version, boolean standAlone,
            StringBuilder drequest)
    {
        String result = "";
        int initialCapacity = 0;

        try
        {
            if (drequest == null)
            {
                drequest = new StringBuilder();
            }

            // A declaration is written only when at least one of encoding or version is non-empty;
            // otherwise nothing is appended and "" is returned.
            if (((encoding != null) && (!encoding.equals("")))
                    || ((version != null) && (!version.equals(""))))
            {
                // Marks where the declaration starts, so that only the declaration is returned.
                initialCapacity = drequest.length();
                drequest.append("<?xml");
                if ((version != null) && (!version.equals("")))
                {
                    // The version is written before the encoding. ("UTF-8", "1.0", false) gives
                    // <?xml version="1.0" encoding="UTF-8"?>.
                    drequest.append(" version=\"").append(version).append('"');
                }

                if ((encoding != null) && (!encoding.equals("")))
                {
                    drequest.append(" encoding=\"").append(encoding).append('"');
                }

                if (standAlone)
                {
                    // Only the true case is written, in single quotes; false omits the attribute
                    // entirely instead of writing 'no'.
                    drequest.append(" standalone='yes'");
                }

                drequest.append("?>");
                // Returns only the declaration, even when a caller buffer already held content.
                result = drequest.substring(initialCapacity, drequest.length());
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace(
                    "[createStartDocument] Error escribiendo comienzo de documento.", e);
        }

        return result;
    }

    /**
     * Obtener el nombre del tipo de evento segun definicion de objetos XMLStreamReader y XMLStreamWriter
     * 
     * @param type
     *            Tipo de evento
     * @return Nombe del tipo de evento
     */
    public static String getName(int type)
    {
        String name = null;

        // Maps each StAX event constant to its constant name, which is useful when logging
        // reader.getEventType().
        switch (type)
        {
            case XMLStreamConstants.START_ELEMENT:
                name = "START_ELEMENT";
                break;
            case XMLStreamConstants.END_ELEMENT:
                name = "END_ELEMENT";
                break;
            case XMLStreamConstants.PROCESSING_INSTRUCTION:
                name = "PROCESSING_INSTRUCTION";
                break;
            case XMLStreamConstants.CHARACTERS:
                name = "CHARACTERS";
                break;
            case XMLStreamConstants.COMMENT:
                name = "COMMENT";
                break;
            case XMLStreamConstants.SPACE:
                name = "SPACE";
                break;
            case XMLStreamConstants.START_DOCUMENT:
                name = "START_DOCUMENT";
                break;
            case XMLStreamConstants.END_DOCUMENT:
                name = "END_DOCUMENT";
                break;
            case XMLStreamConstants.ENTITY_REFERENCE:
                name = "ENTITY_REFERENCE";
                break;
            case XMLStreamConstants.ATTRIBUTE:
                name = "ATTRIBUTE";
                break;
            case XMLStreamConstants.DTD:
                name = "DTD";
                break;
            case XMLStreamConstants.CDATA:
                name = "CDATA";
                break;
            case XMLStreamConstants.NAMESPACE:
                name = "NAMESPACE";
                break;
            default:
                // Any value not listed here, including custom or future event codes, maps to this
                // fixed label.
                name = "UNKNOWN_EVENT_TYPE";
        }

        return name;
    }

    /**
     * Obtener el tipo de evento a partir del nombre especificado
     * 
     * @param name
     *            Nombre de evento
     * @return Valor correspondiente de XMLStreamReader
     */
    public static int getType(String name)
    {
        // Stays -1 when no branch matches. The comparison is exact and case-sensitive, and a null
        // name throws a NullPointerException that is not caught.
        int type = -1;

        // Branches are tested in order; each name matches at most one branch, so the order does
        // not change the result.
        if (name.equals("START_ELEMENT"))
        {
            type = XMLStreamConstants.START_ELEMENT;
        }
        else if (name.equals("SPACE"))
        {
            type = XMLStreamConstants.SPACE;
        }
        else if (name.equals("END_ELEMENT"))
        {
            type = XMLStreamConstants.END_ELEMENT;
        }
        else if (name.equals("PROCESSING_INSTRUCTION"))
        {
            type = XMLStreamConstants.PROCESSING_INSTRUCTION;
        }
        else if (name.equals("CHARACTERS"))
        {
            type = XMLStreamConstants.CHARACTERS;
        }
        else if (name.equals("COMMENT"))
        {
            type = XMLStreamConstants.COMMENT;
        }
        else if (name.equals("START_DOCUMENT"))
        {
            type = XMLStreamConstants.START_DOCUMENT;
        }
        else if (name.equals("END_DOCUMENT"))
        {
            type = XMLStreamConstants.END_DOCUMENT;
        }
        else if (name.equals("ATTRIBUTE"))
        {
            type = XMLStreamConstants.ATTRIBUTE;
        }
        else if (name.equals("DTD"))
        {
            type = XMLStreamConstants.DTD;
        }
        else if (name.equals("CDATA"))
        {
            type = XMLStreamConstants.CDATA;
        }
        else if (name.equals("NAMESPACE"))
        {
            type = XMLStreamConstants.NAMESPACE;
        }
        return type;
    }

    /**
     * Obtener arreglo de atributes para un nodo
     * 
     * @param reader
     *            XmlStreamReader
     * @return Arreglo de atributos
     */
    public static String[][] getNodeAttributes(XMLStreamReader reader)
    {
        String[][] attributes = null;

        try
        {
            // Gives one row per attribute of the current element, with all five slots filled,
            // including the type the reader reports. Zero attributes give an empty array, not
            // null. A reader that is not on START_ELEMENT throws, and the catch returns null.
            attributes = new String[reader.getAttributeCount()][ATTRIBUTE_FIELD_SIZE];
            for (int i = 0; i < attributes.length; i++)
            {
                attributes[i][ATTRIBUTE_PREFIX_POSITION] = reader.getAttributePrefix(i);
                attributes[i][ATTRIBUTE_NAMESPACE_POSITION] = reader.getAttributeNamespace(i);
                attributes[i][ATTRIBUTE_NAME_POSITION] = reader.getAttributeLocalName(i);
                attributes[i][ATTRIBUTE_TYPE_POSITION] = reader.getAttributeType(i);
                attributes[i][ATTRIBUTE_VALUE_POSITION] = reader.getAttributeValue(i);
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return attributes;
    }

    /**
     * Obtener arreglo de atributos para un nodo del DOM
     * 
     * @param node
     *            Nodo del DOM
     * @return Arreglo de atributos
     */
    public static String[][] getNodeAttributes(Node node)
    {
        String[][] attributes = null;
        ArrayList<String[]> arrayList = null;
        String[] attribute = null;
        Node attrAux = null;

        try
        {
            // getAttributes is null for nodes other than elements. The resulting exception is
            // logged, and null is returned.
            NamedNodeMap attrs = node.getAttributes();

            // An element without attributes returns null rather than an empty array.
            // createStartElement accepts null and writes no attributes.
            if (attrs.getLength() > 0)
            {
                arrayList = new ArrayList();

                for (int i = 0; i < attrs.getLength(); i++)
                {
                    attrAux = attrs.item(i);

                    // The match is anywhere in the name, so both xmlns and xmlns:ds are excluded
                    // here. These go to getNodeXmlns(Node), which uses the opposite test.
                    if (attrAux.getNodeType() == Node.ATTRIBUTE_NODE
                            && (attrAux.getNodeName() == null || !attrAux.getNodeName().contains(
                                    XMLNS_ATTRIBUTE_PREFIX)))

                    {
                        attribute = new String[ATTRIBUTE_FIELD_SIZE];
                        attribute[ATTRIBUTE_PREFIX_POSITION] = attrAux.getPrefix();
                        attribute[ATTRIBUTE_NAMESPACE_POSITION] = attrAux.getNamespaceURI();
                        // When the DOM gives no local name, the full node name is used. The prefix
                        // is then also null, so a name like p:a is still written as p:a.
                        attribute[ATTRIBUTE_NAME_POSITION] = attrAux.getLocalName() != null ? attrAux
                                .getLocalName() : attrAux.getNodeName();
                        // The DOM exposes no attribute type here, so the slot stays null; no
                        // writer reads it.
                        attribute[ATTRIBUTE_TYPE_POSITION] = null;
                        attribute[ATTRIBUTE_VALUE_POSITION] = attrAux.getNodeValue();
                        arrayList.add(attribute);
                    }
                }

                // If every attribute was a namespace declaration, the list is empty and the result
                // stays null.
                if (arrayList.size() > 0)
                {
                    attributes = new String[arrayList.size()][ATTRIBUTE_FIELD_SIZE];
                    attributes = arrayList.toArray(attributes);
                }
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace(e.getMessage(), e);
        }

        return attributes;
    }

    /**
     * Obtener arreglo de atributos para un nodo a partir de una cadena XML
     * 
     * @param data
     *            Cadena XML
     * @return Arreglo de atributos
     */
    public static String[][] getNodeAttributes(String data)
    {
        String[][] attributes = null;
        ArrayList<String[]> arrayList = null;
        String[] attribute = null;
        StringTokenizer t = null;
        String auxToken = null;

        try
        {
            arrayList = new ArrayList();
            // Splits only on single spaces. A value that contains spaces is broken across tokens,
            // and tab or newline separators are not recognized.
            t = new StringTokenizer(data, " ");

            while (t.hasMoreElements())
            {
                auxToken = t.nextToken();

                // Only namespace-declaration tokens are kept as attribute rows; ordinary
                // attributes in the string are ignored. For example, <ds:X xmlns:ds="u" Id="a">
                // yields one row with name xmlns:ds and value u.
                if ((auxToken.startsWith("xmlns")) && (auxToken.charAt(0) != '<')
                        && (auxToken.charAt(0) != '>'))
                {
                    attribute = new String[ATTRIBUTE_FIELD_SIZE];
                    attribute[ATTRIBUTE_PREFIX_POSITION] = null;
                    attribute[ATTRIBUTE_NAMESPACE_POSITION] = null;
                    // The name is everything before the first '='. A token without '=' makes the
                    // next line throw, and the method then returns null after logging.
                    attribute[ATTRIBUTE_NAME_POSITION] = auxToken.split("=")[0];
                    attribute[ATTRIBUTE_TYPE_POSITION] = null;
                    // Only double quotes are stripped. Any other character after '=' stays, so
                    // xmlns:ds="u"> yields u>.
                    attribute[ATTRIBUTE_VALUE_POSITION] = auxToken.split("=", 2)[1].replaceAll(
                            "\"", "");
                    arrayList.add(attribute);
                }
            }

            // Copies the list into an array; if no token matched, the array has zero length.
            attributes = new String[arrayList.size()][ATTRIBUTE_FIELD_SIZE];
            for (int i = 0; i < arrayList.size(); i++)
            {
                attributes[i] = arrayList.get(i);
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return attributes;
    }

    /**
     * Obtener espacio de nombres para un elemento a partir de una cadena XML
     * 
     * @param data
     *            Cadena XML
     * @return Espacio de nombres
     */
    public static String[][] getNodeXmlns(String data)
    {
        String[][] xmlns = null;
        ArrayList<String[]> list = null;
        StringTokenizer t = null;
        String auxToken = null;
        String[] ns = null;

        try
        {
            list = new ArrayList();
            // Tokenized the same way as getNodeAttributes(String). An empty or blank string yields
            // no tokens and returns null.
            t = new StringTokenizer(data, " ");

            while (t.hasMoreElements())
            {
                auxToken = t.nextToken();

                if (auxToken.startsWith("xmlns"))
                {
                    ns = new String[XMLNS_FIELD_SIZE];
                    // Drops everything up to the first colon: xmlns:ds="u" becomes ds="u", giving
                    // prefix "ds" and URI "u" with its quotes kept. A default xmlns="u" has no
                    // colon, so index 1 throws.
                    auxToken = auxToken.split(":", 2)[1];
                    ns[XMLNS_PREFIX_POSITION] = auxToken.split("=")[0];
                    ns[XMLNS_URI_POSITION] = auxToken.split("=", 2)[1];
                    list.add(ns);
                }

                // The array is rebuilt after each token. After a failure, the method therefore
                // returns the rows gathered from the earlier tokens.
                xmlns = new String[list.size()][XMLNS_FIELD_SIZE];
                for (int i = 0; i < list.size(); i++)
                {
                    xmlns[i] = list.get(i);
                }
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return xmlns;
    }

    /**
     * Obtener espacio de nombres para un nodo a partir de una cadena XML
     * 
     * @param node
     *            Nodo del DOM
     * @return Espacio de nombres
     */
    public static String[][] getNodeXmlns(Node node)
    {
        String[][] xmlns = null;
        ArrayList<String[]> arrayList = null;
        Node nsAux = null;
        String[] ns = null;

        try
        {

            // Non-element nodes have no attribute map; the resulting exception is logged and null
            // is returned.
            NamedNodeMap attrs = node.getAttributes();

            if (attrs.getLength() > 0)
            {
                arrayList = new ArrayList();

                for (int i = 0; i < attrs.getLength(); i++)
                {
                    nsAux = attrs.item(i);

                    // Same substring test as getNodeAttributes(Node), inverted: only names that
                    // contain "xmlns" become namespace rows.
                    if (nsAux.getNodeType() == Node.ATTRIBUTE_NODE
                            && (nsAux.getNodeName()) != null
                            && (nsAux.getNodeName().contains(XMLNS_ATTRIBUTE_PREFIX)))

                    {
                        ns = new String[XMLNS_FIELD_SIZE];
                        // The local name is the declared prefix, so xmlns:ds gives "ds". A plain
                        // xmlns attribute reports "xmlns", which createStartElement writes as
                        // xmlns="...".
                        ns[XMLNS_PREFIX_POSITION] = nsAux.getLocalName();
                        ns[XMLNS_URI_POSITION] = nsAux.getNodeValue();
                        arrayList.add(ns);
                    }
                }

                // Without declarations, null is returned rather than an empty array.
                if (arrayList.size() > 0)
                {
                    xmlns = new String[arrayList.size()][XMLNS_FIELD_SIZE];
                    xmlns = arrayList.toArray(xmlns);
                }
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace(e.getMessage(), e);
        }

        return xmlns;
    }

    /**
     * Obtener el nombre calificado de un nodo a partir de una cadena XML
     * 
     * @param data
     *            Cadena XML
     * @param excl
     *            Si se usa "<>"
     * @return Nombre calificado
     */
    public static QName getNodeQname(String data, boolean excl)
    {
        QName result = null;
        StringTokenizer t = null;
        String auxToken = null;
        String subAux = null;
        String[] aux = null;

        try
        {
            // Takes the first space-separated token that starts with '<' or '>', reading it as a
            // tag name.
            t = new StringTokenizer(data, " ");

            while (t.hasMoreElements())
            {
                auxToken = t.nextToken();

                if ((auxToken.charAt(0) == '<') || (auxToken.charAt(0) == '>'))
                {
                    if (excl)
                    {
                        // With excl true, only the leading character is removed: "<ds:X" gives
                        // ds:X. A token like "<a>" keeps its trailing '>', giving "a>".
                        subAux = auxToken.substring(1, auxToken.length());
                    }
                    else
                    {
                        // With excl false, the first two characters and the last one are removed:
                        // "</ds:X>" gives ds:X.
                        subAux = auxToken.substring(2, auxToken.length() - 1);
                    }

                    // Only a name with exactly one colon is split into prefix and local part;
                    // QName turns the null namespace into "". Otherwise, the whole text becomes
                    // the local part with an empty prefix.
                    if ((aux = subAux.split(":")).length == 2)
                    {
                        result = new QName(null, aux[1], aux[0]);
                    }
                    else
                    {
                        result = new QName(null, subAux, "");
                    }

                    // Stops at the first tag token; if none is found, the result stays null.
                    break;
                }
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Obtener un atributo con valores especificados
     * 
     * @param prefix
     *            Prefijo
     * @param localName
     *            Nombre local
     * @param namespace
     *            Namespace
     * @param type
     *            Tipo
     * @param value
     *            Valor
     * @return Atributo con propiedades proporcionadas
     */
    public static String[] getAttribute(String prefix, String localName, String namespace,
            String type, String value)
    {
        String[] attr = null;

        try
        {
            // The parameter order (prefix, localName, namespace, type, value) differs from the
            // slot order, which puts the name at slot 1 and the namespace at slot 2. The result is
            // ready for createStartElement.
            attr = new String[ATTRIBUTE_FIELD_SIZE];
            attr[ATTRIBUTE_PREFIX_POSITION] = prefix;
            attr[ATTRIBUTE_NAME_POSITION] = localName;
            attr[ATTRIBUTE_NAMESPACE_POSITION] = namespace;
            attr[ATTRIBUTE_TYPE_POSITION] = type;
            attr[ATTRIBUTE_VALUE_POSITION] = value;
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return attr;
    }

    /**
     * Obtener arreglo de espacios de nombre para el nodo en curso
     * 
     * @param reader
     *            XmlStreamReader
     * @return Arreglo de espacios de nombre
     */
    public static String[][] getNodeXmlns(XMLStreamReader reader)
    {
        String[][] xmlns = null;

        try
        {
            // Lists only the declarations on the current element, not inherited ones. The default
            // namespace has a null prefix, and zero declarations give an empty array. A reader on
            // an event without namespaces throws, and null is returned.
            xmlns = new String[reader.getNamespaceCount()][XMLNS_FIELD_SIZE];
            for (int i = 0; i < xmlns.length; i++)
            {
                xmlns[i][XMLNS_PREFIX_POSITION] = reader.getNamespacePrefix(i);
                xmlns[i][XMLNS_URI_POSITION] = reader.getNamespaceURI(i);
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return xmlns;
    }

    /**
     * Obtener union de dos espacios de nombre sin repeticiones
     * 
     * @param xmlnsArr1
     *            Espacio de nombre 1
     * @param xmlnsArr2
     *            Espacio de nombre 2
     * @return Union de los espacios de nombre
     */
    public static String[][] getNodeXmlnsUnion(String[][] xmlnsArr1, String[][] xmlnsArr2)
    {
        String[][] result = null;
        ArrayList<String[]> list = null;
        boolean add = false;

        try
        {
            // When the second array is null or empty, the first array itself is returned rather
            // than a copy, so changes to the result affect the caller's array.
            list = new ArrayList();

            // Iterar ns 2 y verificar si ya existe o no en el ns 1.
            if ((xmlnsArr2 != null) && (xmlnsArr2.length > 0))
            {
                // All rows of the first array come first and in order, including any repeats
                // within it.
                if (xmlnsArr1 != null)
                {
                    for (int ins1 = 0; ins1 < xmlnsArr1.length; ins1++)
                    {
                        list.add(xmlnsArr1[ins1]);
                    }
                }

                // Each row of the second array is compared only with rows of the first array, not
                // with earlier rows of the second. Repeats inside the second array are therefore
                // both kept.
                for (int ins2 = 0; ins2 < xmlnsArr2.length; ins2++)
                {
                    add = true;

                    if (xmlnsArr1 != null)
                    {
                        for (int ins1 = 0; ins1 < xmlnsArr1.length; ins1++)
                        {
                            // Caso completo. Se manejan todos los casos.
                            if ((xmlnsArr2[ins2][XMLNS_PREFIX_POSITION] != null)
                                    && (xmlnsArr1[ins1][XMLNS_PREFIX_POSITION] != null)
                                    && (xmlnsArr2[ins2][XMLNS_PREFIX_POSITION]
                                            .equals(xmlnsArr1[ins1][XMLNS_PREFIX_POSITION]))
                                    && (xmlnsArr2[ins2][XMLNS_URI_POSITION]
                                            .equals(xmlnsArr1[ins1][XMLNS_URI_POSITION])))
                            {
                                // Estan TODOS los valores, se omite.
                                add = false;
                                // Same prefix and same URI: the row is dropped. For example,
                                // {{"ds","u"}} united with {{"ds","u"},{"x","v"}} gives
                                // {{"ds","u"},{"x","v"}}. The same prefix with a different URI
                                // keeps both rows.
                                break;
                            }
                            else if ((xmlnsArr1[ins1][XMLNS_PREFIX_POSITION] == null)
                                    && (xmlnsArr2[ins2][XMLNS_PREFIX_POSITION] == null)
                                    && (xmlnsArr1[ins1][XMLNS_URI_POSITION]
                                            .equals(xmlnsArr2[ins2][XMLNS_URI_POSITION])))
                            {
                                // Se valida caso especial de namespace por defecto.
                                list.add(xmlnsArr2[ins2]);
                                // Se omite al agregarse.
                                add = false;
                                // When both prefixes are null and the URIs match, the second
                                // array's row is still added, so that default declaration appears
                                // twice in the result.
                                break;
                            }
                        }
                    }

                    // Agregar el valor de ns2, en caso de no existir.
                    if (add)
                    {
                        // Rows with no match in the first array, including those whose prefix is
                        // null on only one side, are appended after all rows of the first array.
                        list.add(xmlnsArr2[ins2]);
                    }
                }

                // Copies the gathered rows into a new array. The rows themselves are shared with
                // the inputs.
                result = new String[list.size()][XMLNS_FIELD_SIZE];
                for (int i = 0; i < list.size(); i++)
                {
                    result[i] = list.get(i);
                }
            }
            else
            {
                // No es valido el 2do namespace.
                result = xmlnsArr1;
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Obtener espacio de nombre con valores indicados
     * 
     * @param prefix
     *            Prefijo
     * @param uri
     *            URI
     * @return Espacio de nombre con valores indicados
     */
    public static String[] getXmlns(String prefix, String uri)
    {
        String[] xmlns = null;

        try
        {
            // For createStartElement(String, …), a default namespace must use the prefix "xmlns",
            // because null-prefix rows are skipped there. getNodeXmlnsUnion, however, matches
            // default declarations by a null prefix.
            xmlns = new String[XMLNS_FIELD_SIZE];
            xmlns[XMLNS_PREFIX_POSITION] = prefix;
            xmlns[XMLNS_URI_POSITION] = uri;
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return xmlns;
    }

    /**
     * Convierte los caracteres especiales de un valor de atributo en entidades XML
     * 
     * @param value
     *            Valor del atributo
     * @return cadena reemplazadas entidades xml
     */
    private static String escapeXmlAttribute(String value)
    {
        // A null value passes through as null.
        if (value == null)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder(value.length());

        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            // Escapes &, <, double quote, tab, line feed and carriage return; '>' and apostrophes
            // stay literal because values are always double-quoted. For example, a"b<c becomes
            // a&quot;b&lt;c.
            switch (ch)
            {
                case '&':
                    sb.append(XML_ENTITY_AMP);
                    break;
                case '<':
                    sb.append(XML_ENTITY_LT);
                    break;
                case '"':
                    sb.append(XML_ENTITY_QUOT);
                    break;
                case '\t':
                    sb.append(XML_ENTITY_X9);
                    break;
                case '\n':
                    sb.append(XML_ENTITY_XA);
                    break;
                case '\r':
                    sb.append(XML_ENTITY_XD);
                    break;
                default:
                    sb.append(ch);
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * Convierte los caracteres especiales en entidades XML
     * 
     * @param text
     *            Caracteres
     * @return cadena reemplazadas entidades xml
     */
    private static String escapeXmlText(char[] text) throws Exception
    {
        String result = null;
        StringBuilder sb;
        int len;
        char ch;

        try
        {
            // Only &, < and > are replaced; quotes and whitespace are copied as is. "a<b&c" gives
            // a&lt;b&amp;c.
            sb = new StringBuilder();

            int i = 0;
            len = text.length;

            while (i < len)
            {
                ch = text[i++];
                switch (ch)
                {
                    case '<':
                        sb.append(XML_ENTITY_LT);
                        break;
                    case '&':
                        sb.append(XML_ENTITY_AMP);
                        break;
                    case '>':
                        sb.append(XML_ENTITY_GT);
                        break;
                    default:
                        sb.append(ch);
                        break;
                }
            }

            // Un retorno de carro aislado se escribe como entidad.
            if (sb.toString().length() == 1 && sb.toString().equals("\r"))
            {
                // A carriage return inside longer text stays raw: "a\r" remains two characters.
                result = String.valueOf(XML_ENTITY_XD);
            }
            else
            {
                result = sb.toString();
            }
        }
        catch (Exception e)
        {
            // Failures such as a null array are logged but not rethrown, despite the throws
            // clause, and null is returned.
            logger.errorWithTrace("[writeEntityCharacters] Error comprobando entidades xml.", e);
        }

        return result;
    }

    /**
     * Generar fecha/hora con el patron correspondiente al tipo xsd:dateTime
     * 
     * @param d
     *            Date
     * @return Fecha en formato xsd:dateTime
     */
    public static String getXSDDateTime(Date d) throws Exception
    {
        String result = null;
        String aux = null;
        SimpleDateFormat sdf = null;

        try
        {
            // A new formatter is made for each call because SimpleDateFormat is not thread-safe.
            // The time is rendered in the JVM default time zone, and the Z letter gives an offset
            // like +0530.
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            result = sdf.format(d);
            aux = result;
            // Inserts a colon before the last two characters to form the xsd:dateTime offset:
            // +0530 becomes +05:30. A null date throws inside format and is rethrown after
            // logging.
            result = aux.substring(0, aux.length() - 2);
            result = result.concat(":");
            result = result.concat(aux.substring(aux.length() - 2));
        }
        catch (Exception e)
        {
            logger.error("[XmlStreamUtils] Exception - getXSDDateTime");
            throw e;
        }

        return result;
    }

    /**
     * Generar fecha/hora con el patron correspondiente al tipo xsd:dateTime
     * 
     * @param str
     *            Fecha
     * @param patron
     *            Patron de tipo dateTime
     * @param patron2
     *            Patron sin TimeZone
     * @return Fecha con formato de la clase Date
     */
    public static Date getDateFromXSDDateTime(String str, String patron, String patron2) throws Exception
    {
        Date result = null;
        StringBuilder sb = null;

        try
        {
            // Exactly 25 characters means the shape yyyy-MM-ddTHH:mm:ss+hh:mm. Any other length,
            // such as text without an offset or with fractional seconds, is parsed with patron2
            // unchanged.
            if (str.length() != 25)
            {
                result = AppFormatter.getDate(str, patron2, false);
            }
            else
            {
                sb = new StringBuilder(str);
                // Index 22 is the colon inside the offset (sign at 19, hours at 20–21, minutes at
                // 23–24). Removing it leaves +hhmm, so patron must describe the offset without a
                // colon.
                sb.deleteCharAt(22);
                str = sb.toString();
                result = AppFormatter.getDate(str, patron, false);
            }
        }
        catch (Exception e)
        {
            // Parse failures, or a null string, are logged and not rethrown, so callers receive
            // null instead of an exception.
            logger.errorWithTrace(
                    "[getDateFromXSDDateTime] Error al parsear la fecha : " + str, e);
        }

        return result;
    }

}
