/*
 * Implements an XPath transform that supports the single expression self::text(), which keeps only
 * character data from the StAX event stream. The constructor rejects any other first expression,
 * so the methods can rely on it. Text is returned as is, or handed to a chained sub-worker chosen
 * by that worker's final output type. The first non-text event after a run of text raises the end
 * flag and forwards it to the sub-worker. The byte-oriented entry points either return null or
 * throw UnsupportedOperationException.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.transform;

import com.valnomex.esigna.api.crypto.exceptions.EVerifyStaxException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class XpathTransformWorker extends TransformWorker {

  /**
   * Whitelist of accepted expressions, matched by exact string equality. It has one entry, so
   * index 0 below is the only supported case.
   */
  private static String[] supportedXpaths = new String[] {"self::text()"};

  private String xpath = "";

  private static final LogToolbox logger = LogToolbox.createLogInstance(XpathTransformWorker.class.getName());

  public XpathTransformWorker(String id, String uri, String prefix, String[][] referenceMap, String[][] cnsNsMap, TransformsDefinition transforms)
          throws Exception {
    super(id, uri, prefix, referenceMap, cnsNsMap, transforms);

    outputType = OUTPUT_TYPE_NODESET;
    finalOutputType = outputType;
    this.transform = transforms;
    transform.setOutputType(outputType);

    boolean isSupported = false;

    // Only the first XPath of the definition is checked. When the definition has none, isSupported
    // stays false and the constructor throws.
    if (transform.getXpathSize() > 0) {
      String xpathToCheck = transform.getXpath(0);

      for (int i = 0; i < supportedXpaths.length; i++) {
        if (supportedXpaths[i].equals(xpathToCheck)) {
          isSupported = true;

          xpath = xpathToCheck;

          break;
        }
      }
    }

    if (!isSupported) {
      throw new UntractableCapabilityException("[XpathTransformWorker] Consulta xpath no soportada.");
    }
  }

  @Override
  public String transformToString(XMLStreamReader reader) throws Exception {
    String result = "";

    try {
      if (xpath.equals(supportedXpaths[0])) {
        switch (reader.getEventType()) {
          case (XMLStreamConstants.CHARACTERS):
            // start records that a run of text has begun, so the default branch below can detect
            // where the run ends.
            start = true;

            result = reader.getText();

            // With a sub-worker, the raw text is replaced by that worker's output. A node-set
            // worker reads the event itself from the reader, an octet worker's bytes become a
            // String in the platform default charset, and any other final output type is rejected
            // with EVerifyStaxException.
            if (subTransformWorker != null) {
              if (null != subTransformWorker.getOutputType() && subTransformWorker.getFinalOutputType().equals(OUTPUT_TYPE_NODESET)) {
                result = subTransformWorker.transformToString(reader);
              } else if (null != subTransformWorker.getFinalOutputType() && subTransformWorker.getFinalOutputType().equals(OUTPUT_TYPE_OCTET)) {
                result = new String(subTransformWorker.transformToBytes(reader));
              } else {
                throw new EVerifyStaxException("[ResolverWorker] Error output Stream en transformacion no definido.");
              }
            }

            break;

          default:
            // Example: for events CHARACTERS, CHARACTERS, END_ELEMENT, start becomes true at the
            // first text. On END_ELEMENT start turns false and end turns true, once; later
            // non-text events find start false and change nothing. For all these non-text events
            // the method returns an empty string.
            if (start) {
              start = false;
              end = true;

              if (subTransformWorker != null) {
                subTransformWorker.setEnd(end);
              }
            }
            break;
        }
      }
    } catch (Exception e) {
      logger.error("[XpathTransformWorker] Exception - transformToString");
      throw e;
    }

    return result;
  }

  @Override
  public String transform(int eventType, String id, String uri, String[][] prefixMap, String[][] namespaceMap, String cdataText, String text)
          throws Exception {
    String result = "";

    try {
      if (xpath.equals(supportedXpaths[0])) {
        switch (eventType) {
          case (XMLStreamConstants.CHARACTERS):
            result = text;

            if (subTransformWorker != null) {
              result = subTransformWorker.transform(eventType, id, uri, prefixMap, namespaceMap, cdataText, result);
            }
            break;
          default:
            break;
        }
      }
    } catch (Exception e) {
      logger.error("[XpathTransformWorker] Exception - transform");
      throw e;
    }

    return result;
  }

  @Override
  public byte[] transformToBytes(XMLStreamReader reader) throws Exception {
    return null;
  }

  @Override
  public byte[] transformToBytes(int eventType, String text) throws Exception {
    return null;
  }

  @Override
  public byte[] transform(int eventType, byte[] text) throws Exception {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public String transformToString(int eventType, String id, String uri, String[][] prefixMap, String[][] namespaceMap, String cdataText, byte[] text)
          throws Exception {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public String transformToString(int eventType, byte[] text) throws Exception {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public String transform(int eventType, String text) throws Exception {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
