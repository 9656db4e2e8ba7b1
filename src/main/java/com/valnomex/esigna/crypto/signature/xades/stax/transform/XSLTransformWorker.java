/*
 * Streams octet data through an XSLT stylesheet. Bytes handed to transformToString(int, byte[])
 * are buffered until the shared end flag is set. The whole buffer is then run through the
 * stylesheet held by the transforms definition and returned as text in the stream default
 * encoding. The byte-returning methods instead return whatever has been buffered on a CHARACTERS
 * event, pass it through any sub-worker, and empty the buffer. The string and node entry points
 * throw UnsupportedOperationException, and free drops the buffer after the base class cleanup.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.transform;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTransformWorker extends TransformWorker {

  /**
   * Accumulates input across calls until the stylesheet is applied. The methods below reset it,
   * replace it or set it to null, so it is null once the stylesheet has run or free has been
   * called.
   */
  private ByteArrayOutputStream outputBuffer = null;

  private static final LogToolbox logger = LogToolbox.createLogInstance(XSLTransformWorker.class.getName());

  public XSLTransformWorker(String id, String uri, String prefix, String[][] referenceMap, String[][] cnsNsMap, TransformsDefinition transforms)
          throws Exception {
    super(id, uri, prefix, referenceMap, cnsNsMap, transforms);

    // The immediate and the final output type are both octet, and the same type is written back
    // into the shared transforms definition. Workers that dispatch on getFinalOutputType therefore
    // treat this worker as a byte producer.
    outputType = OUTPUT_TYPE_OCTET;
    finalOutputType = outputType;
    this.transform = transforms;
    transform.setOutputType(outputType);

    outputBuffer = new ByteArrayOutputStream();
  }

  @Override
  public String transformToString(XMLStreamReader reader) throws Exception {
    throw new UnsupportedOperationException("[Base64TransformWorker] Operacion no soportada.");
  }

  @Override
  public String transform(int eventType, String id, String uri, String[][] prefixMap, String[][] namespaceMap, String cdataText, String text)
          throws Exception {
    throw new UnsupportedOperationException("[Base64TransformWorker] Operacion no soportada.");
  }

  @Override
  public byte[] transformToBytes(XMLStreamReader reader) throws Exception {

    byte[] result = null;

    try {
      // Only a CHARACTERS event drains the buffer; for every other event the method returns null
      // and leaves the buffer untouched. The reader's own text is not read here, so the bytes
      // returned are those gathered earlier.
      switch (reader.getEventType()) {

        case (XMLStreamConstants.CHARACTERS):
          result = outputBuffer.toByteArray();

          if (subTransformWorker != null) {
            result = subTransformWorker.transform(XMLStreamConstants.CHARACTERS, result);
          }

          // Reset keeps the same buffer object, whereas the other two draining methods close it
          // and allocate a new one; either way the next event starts from an empty buffer.
          outputBuffer.reset();

          break;
      }
    } catch (Exception e) {
      logger.error("[XSLTransformWorker] Exception - transformToBytes");
      throw e;
    }

    return result;
  }

  @Override
  public byte[] transformToBytes(int eventType, String text) throws Exception {

    byte[] result = null;

    try {
      switch (eventType) {

        case (XMLStreamConstants.CHARACTERS):
          result = outputBuffer.toByteArray();

          if (subTransformWorker != null) {
            result = subTransformWorker.transform(XMLStreamConstants.CHARACTERS, result);
          }

          outputBuffer.close();
          outputBuffer = new ByteArrayOutputStream();

          break;
      }
    } catch (Exception e) {
      logger.error("[XSLTransformWorker] Exception - transformToBytes");
      throw e;
    }

    return result;
  }

  @Override
  public byte[] transform(int eventType, byte[] text) throws Exception {

    byte[] result = null;

    try {
      switch (eventType) {
        case (XMLStreamConstants.CHARACTERS):
          result = outputBuffer.toByteArray();

          if (subTransformWorker != null) {
            result = subTransformWorker.transform(XMLStreamConstants.CHARACTERS, result);
          }

          outputBuffer.close();
          outputBuffer = new ByteArrayOutputStream();

          break;
      }
    } catch (Exception e) {
      logger.error("[XSLTransformWorker] Exception - transform");
      throw e;
    }

    return result;
  }

  @Override
  public String transformToString(int eventType, String id, String uri, String[][] prefixMap, String[][] namespaceMap, String cdataText, byte[] text)
          throws Exception {
    throw new UnsupportedOperationException("[XSLTransformWorker] Operacion no soportada.");
  }

  @Override
  public String transformToString(int eventType, byte[] text) throws Exception {
    String result = null;

    // While the end flag is false the bytes are only appended and null is returned. The caller
    // gets the transformed text once, on the first call made after the end flag is set, and the
    // bytes passed on that call are not appended.
    if (!end) {
      outputBuffer.write(text);
    } else {
      result = new String(applyXslTransform(outputBuffer.toByteArray(), transform.getStyleSheetDefinition().getXslt()), XmlStreamUtils.DEFAULT_ENCODING);

      outputBuffer.reset();
      outputBuffer = null;
    }

    return result;
  }

  @Override
  public String transform(int eventType, String text) throws Exception {
    throw new UnsupportedOperationException("[XSLTransformWorker] Operacion no soportada.");
  }

  /**
   * Compiles the stylesheet text, encoded in the stream default encoding, with a factory that has
   * secure processing on. It then runs the stylesheet over the given bytes and returns the
   * serialized output; any failure is logged and rethrown unchanged.
   */
  private static byte[] applyXslTransform(byte[] toTransform, String transform) throws Exception {

    byte[] result = null;

    ByteArrayOutputStream baosResult = null;
    ByteArrayInputStream bisSource = null;
    ByteArrayInputStream bisTransform = null;
    StreamSource transformSource = null;
    Transformer transformer = null;
    TransformerFactory transformerFactory = null;

    try {
      transformerFactory = TransformerFactory.newInstance();
      transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      // Do not resolve external DTDs or stylesheets referenced by untrusted input
      transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");

      bisTransform = new ByteArrayInputStream(transform.getBytes(XmlStreamUtils.DEFAULT_ENCODING));
      transformSource = new StreamSource(bisTransform);

      transformer = transformerFactory.newTransformer(transformSource);

      baosResult = new ByteArrayOutputStream();

      bisSource = new ByteArrayInputStream(toTransform);
      transformer.transform(new StreamSource(bisSource), new StreamResult(baosResult));

      result = baosResult.toByteArray();
    } catch (Exception e) {
      logger.error("[XSLTransformWorker] Exception - applyXSLTransform");
      throw e;
    } finally {
      // The streams are backed by byte arrays, so dropping the references is all the cleanup done
      // here.
      if (bisSource != null) {
        bisSource = null;
      }

      if (bisTransform != null) {
        bisTransform = null;
      }

      transformerFactory = null;
    }

    return result;
  }

  @Override
  public void free() throws Exception {
    super.free();

    outputBuffer = null;
  }
}
