/*
 * Canonicalizes a stream of XML events one event at a time, using the C14n implementation that
 * StaxCanonicalizerFactory picks for the transform's algorithm URI. Each string-producing call
 * points the canonicalizer at a fresh ByteArrayOutputStream, feeds it one start tag, end tag or
 * text event, and decodes the output with XmlStreamUtils.DEFAULT_ENCODING. When a sub worker is
 * chained, canonical tag text is parsed back into a name, attributes and namespace declarations,
 * and text is passed on as is. The next worker therefore receives structured arguments rather than
 * raw markup. The byte-based methods return null or throw UnsupportedOperationException.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.transform;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.C14n;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxCanonicalizerFactory;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;

import java.io.ByteArrayOutputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class C14NTransformWorker extends TransformWorker
{
  /**
   * Its os field is replaced at the start of every string call, so each decoded result holds only
   * that call's output.
   */
  private C14n canonicalizer = null;

  private ByteArrayOutputStream buffer = null;

  private static final LogToolbox logger = LogToolbox.createLogInstance(C14NTransformWorker.class.getName());


  /**
   * Sets nodeset as this worker's own and final output type and records it on the definition. It
   * then builds a canonicalizer for getAlgorithm() and enables writeToBuffer and c14nSubTree
   * before any event arrives.
   */
  public C14NTransformWorker(String strPrefix, String strNodeName, String strEndWorkerNodeName,
      String[][] aAttrs, String[][] aXmlns, TransformsDefinition transform) throws Exception
  {
    super(strPrefix, strNodeName, strEndWorkerNodeName, aAttrs, aXmlns, transform);
    this.outputType = OUTPUT_TYPE_NODESET;
    this.finalOutputType = this.outputType;
    this.transform = transform;
    this.transform.setOutputType(this.outputType);

    C14NTransformWorker c14nWorker = this;
    c14nWorker.buffer = new ByteArrayOutputStream();
    c14nWorker.canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(
        c14nWorker.transform.getAlgorithm(), c14nWorker.buffer);
    c14nWorker.canonicalizer.writeToBuffer = true;
    c14nWorker.canonicalizer.c14nSubTree = true;
  }


  /**
   * Only START_ELEMENT, END_ELEMENT and CHARACTERS write anything; any other event type returns
   * the empty string. With a sub worker, that worker's result replaces the canonical text as the
   * return value.
   */
  @Override
  public String transformToString(XMLStreamReader xml) throws Exception
  {
    String nodeValue = "";
    QName qname = null;

    try
    {
      canonicalizer.os = new ByteArrayOutputStream();

      switch (xml.getEventType())
      {
      case XMLStreamConstants.START_ELEMENT:
        // the worker's own node is written with the namespaces it was created with
        if (xml.getLocalName().equals(nodeName))
          canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,
              null,
              xml.getName(),
              xml.getPrefix(),
              xmlns,
              XmlStreamUtils.getNodeAttributes(xml),
              nodeValue,
              null);
        else
          canonicalizer.accept(xml);

        nodeValue = new String(((ByteArrayOutputStream) canonicalizer.os).toByteArray(),
            XmlStreamUtils.DEFAULT_ENCODING);

        if (subTransformWorker != null)
        {
          // Re-parsing the canonical tag, rather than reusing the reader's values, gives the sub
          // worker the name, attributes and namespace declarations as canonicalization emitted
          // them.
          qname = XmlStreamUtils.getNodeQname(nodeValue, true);
          nodeValue = subTransformWorker.transformToString(XMLStreamConstants.START_ELEMENT,
              qname.getPrefix(),
              qname.getLocalPart(),
              XmlStreamUtils.getNodeAttributes(nodeValue),
              XmlStreamUtils.getNodeXmlns(nodeValue),
              null,
              null);
        }
        break;

      case XMLStreamConstants.END_ELEMENT:
        canonicalizer.accept(xml);

        nodeValue = new String(((ByteArrayOutputStream) canonicalizer.os).toByteArray(),
            XmlStreamUtils.DEFAULT_ENCODING);

        if (subTransformWorker != null)
        {
          // For an end tag only the name is recovered; attributes and namespaces are passed on as
          // null.
          qname = XmlStreamUtils.getNodeQname(nodeValue, false);
          nodeValue = subTransformWorker.transformToString(XMLStreamConstants.END_ELEMENT,
              qname.getPrefix(),
              qname.getLocalPart(),
              null,
              null,
              null,
              null);
        }
        break;

      case XMLStreamConstants.CHARACTERS:
        canonicalizer.accept(xml);
        // Character data is decoded with DEFAULT_ENCODING, as is the tag output.
        nodeValue = new String(((ByteArrayOutputStream) canonicalizer.os).toByteArray(),
            XmlStreamUtils.DEFAULT_ENCODING);

        if (subTransformWorker != null)
          nodeValue = subTransformWorker.transform(XMLStreamConstants.CHARACTERS,
              null,
              null,
              null,
              null,
              XmlStreamUtils.DEFAULT_ENCODING,
              nodeValue);

        break;
      }
    }
    catch (Exception e)
    {
      logger.error("[C14NTransformWorker] Exception - transformToString");
      throw e;
    }

    return nodeValue;
  }


  /**
   * For CHARACTERS, this is the overload a preceding C14N worker calls with its canonical text.
   * Tags arrive already split into prefix, local name, attributes and namespaces. Otherwise the
   * flow mirrors transformToString(XMLStreamReader), including the empty result for unhandled
   * event types.
   */
  @Override
  public String transform(int eventType, String prefix, String localName, String[][] attrs,
      String[][] xmlns, String encoding, String nodeValue) throws Exception
  {
    String result = "";
    QName name = null;
    QName nodeQname = null;

    try
    {
      canonicalizer.os = new ByteArrayOutputStream();

      switch (eventType)
      {
      case XMLStreamConstants.START_ELEMENT:
        // QName maps a null namespace URI to no namespace but rejects a null prefix or local name
        // with IllegalArgumentException, so unprefixed elements need an empty prefix. The
        // END_ELEMENT case builds its name the same way.
        name = new QName(null, localName, prefix);
        canonicalizer.accept(eventType, null,
            null,
            name,
            prefix,
            attrs,
            xmlns,
            nodeValue,
            null);

        result = new String(((ByteArrayOutputStream) canonicalizer.os).toByteArray(),
            XmlStreamUtils.DEFAULT_ENCODING);
        if (subTransformWorker != null)
        {
          nodeQname = XmlStreamUtils.getNodeQname(result, true);
          result = subTransformWorker.transformToString(eventType, nodeQname.getPrefix(),
              nodeQname.getLocalPart(),
              XmlStreamUtils.getNodeAttributes(result),
              XmlStreamUtils.getNodeXmlns(result),
              null,
              null);
        }
        break;
      case XMLStreamConstants.END_ELEMENT:
        name = new QName(null, localName, prefix);
        canonicalizer.accept(eventType, null,
            null,
            name,
            prefix,
            attrs,
            xmlns,
            nodeValue,
            null);
        result = new String(((ByteArrayOutputStream) canonicalizer.os).toByteArray(),
            XmlStreamUtils.DEFAULT_ENCODING);

        if (subTransformWorker != null)
        {
          nodeQname = XmlStreamUtils.getNodeQname(result, false);
          result = subTransformWorker.transformToString(eventType, nodeQname.getPrefix(),
              nodeQname.getLocalPart(),
              null,
              null,
              null,
              null);
        }
        break;
      case XMLStreamConstants.CHARACTERS:
        // Text has no element name, so null is passed in its place and the canonicalizer works
        // from nodeValue.
        canonicalizer.accept(eventType, null,
            null,
            null,
            prefix,
            attrs,
            xmlns,
            nodeValue,
            null);
        result = new String(((ByteArrayOutputStream) canonicalizer.os).toByteArray(),
            XmlStreamUtils.DEFAULT_ENCODING);

        if (subTransformWorker != null)
          result = subTransformWorker.transform(eventType, null,
              null,
              null,
              null,
              XmlStreamUtils.DEFAULT_ENCODING,
              result);

        break;
      }

      return result;
    }
    catch (Exception e)
    {
      logger.error("[C14NTransformWorker] Exception - transform");
      throw e;
    }
  }


  /**
   * Both transformToBytes overloads return null for every event; this worker produces no octets.
   */
  @Override
  public byte[] transformToBytes(XMLStreamReader xml) throws Exception
  {
    return null;
  }


  @Override
  public byte[] transformToBytes(int eventType, String text) throws Exception
  {
    return null;
  }


  /**
   * Byte input is refused, so a Base64 worker placed before this one fails when it forwards its
   * bytes.
   */
  @Override
  public byte[] transform(int eventType, byte[] data) throws Exception
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }


  @Override
  public String transformToString(int eventType, String localName, String prefix, String[][] attrs,
      String[][] xmlns, String encoding, byte[] structValue) throws Exception
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }


  @Override
  public String transformToString(int eventType, byte[] text) throws Exception
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }


  @Override
  public String transform(int eventType, String text) throws Exception
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }


  /**
   * The chain is freed first. The null check lets a second free() pass without closing the
   * canonicalizer again.
   */
  @Override
  public void free() throws Exception
  {
    super.free();

    if (canonicalizer != null)
    {
      canonicalizer.close();
      canonicalizer = null;
    }

    buffer = null;
  }
}
