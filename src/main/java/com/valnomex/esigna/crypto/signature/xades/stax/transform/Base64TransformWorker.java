/*
 * Runs StAX character data through a Base64Util output stream and passes the resulting octets down
 * the worker chain, one event per call. Every write lands in a shared ByteArrayOutputStream. That
 * buffer is read, handed to the sub worker when one is set, and reset, so each call carries only
 * the bytes its own write produced. The first CHARACTERS event sets start; the next event of
 * another type sets end, passes it down the chain if one exists, and lets the sub worker finish.
 * Four of the eight overrides throw UnsupportedOperationException.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.transform;

import com.valnomex.esigna.api.util.Base64Util;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;

import java.io.ByteArrayOutputStream;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class Base64TransformWorker extends TransformWorker
{
  private Base64Util.OutputStream base64Output = null;

  private ByteArrayOutputStream buffer = null;

  private static final LogToolbox logger = LogToolbox.createLogInstance(Base64TransformWorker.class.getName());


  /**
   * Marks this worker's own output and the chain's final output as octets, records that type on
   * the definition, and builds the stream pair that the transform methods share.
   */
  public Base64TransformWorker(String strPrefix, String strNodeName, String strEndWorkerNodeName,
      String[][] aAttrs, String[][] aXmlns, TransformsDefinition transform) throws Exception
  {
    super(strPrefix, strNodeName, strEndWorkerNodeName, aAttrs, aXmlns, transform);
    outputType = OUTPUT_TYPE_OCTET;
    finalOutputType = outputType;
    this.transform = transform;
    this.transform.setOutputType(outputType);

    buffer = new ByteArrayOutputStream();
    base64Output = new Base64Util.OutputStream(buffer, 0, false, null);
  }


  /**
   * Without a sub worker, a CHARACTERS event returns null and the reset then discards its bytes.
   * Unlike the reader-based byte path, ending a run here does not close the base64 stream; the sub
   * worker receives only the event type and null data.
   */
  @Override
  public String transformToString(XMLStreamReader xml) throws Exception
  {
    String result = null;

    try
    {
      switch (xml.getEventType())
      {
      case XMLStreamConstants.CHARACTERS:
        start = true;
        base64Output.write(xml.getText().getBytes());
        if (subTransformWorker != null)
          result = subTransformWorker.transformToString(XMLStreamConstants.CHARACTERS, buffer.toByteArray());
        buffer.reset();
        break;

      default:
        if (start)
        {
          start = false;
          end = true;

          if (subTransformWorker != null)
          {
            subTransformWorker.setEnd(end);
            result = subTransformWorker.transformToString(xml.getEventType(), null);
          }
        }
        break;
      }

      return result;
    }
    catch (Exception e)
    {
      logger.error("[Base64TransformWorker] Exception - transformToString");
      throw e;
    }
  }


  @Override
  public String transform(int eventType, String localName, String prefix, String[][] attrs,
      String[][] xmlns, String encoding, String text) throws Exception
  {
    throw new UnsupportedOperationException("[Base64TransformWorker] Operacion no soportada.");
  }


  @Override
  public byte[] transformToBytes(XMLStreamReader xmlInput) throws Exception
  {
    byte[] result = null;

    try
    {
      switch (xmlInput.getEventType())
      {
      case XMLStreamConstants.CHARACTERS:
        start = true;
        base64Output.write(xmlInput.getText().getBytes());
        result = buffer.toByteArray();
        // A write can leave the buffer empty; in that case null is returned, the sub worker is
        // skipped, and no reset is needed.
        if ((result == null) || (result.length <= 0))
        {
          result = null;
          break;
        }

        if (subTransformWorker != null)
          result = subTransformWorker.transform(XMLStreamConstants.CHARACTERS, result);

        buffer.reset();
        break;

      default:
        // The start flag makes this finish run once per text run; later non-character events find
        // start false and return null.
        if (start)
        {
          start = false;
          end = true;

          // close() lets the stream write out what remains before the buffer is read. Those last
          // bytes go to the sub worker as a final CHARACTERS chunk, after end has been set.
          base64Output.close();
          result = buffer.toByteArray();

          if (subTransformWorker != null)
          {
            subTransformWorker.setEnd(end);
            result = subTransformWorker.transform(XMLStreamConstants.CHARACTERS, result);
          }
        }
        break;
      }

      return result;
    }
    catch (Exception e)
    {
      logger.error("[Base64TransformWorker] Exception - transformToBytes");
      throw e;
    }
  }


  /**
   * A preceding worker calls this with text. Other event types return null, and start and end are
   * left alone, so this path never closes the stream.
   */
  @Override
  public byte[] transformToBytes(int eventType, String text) throws Exception
  {
    byte[] result = null;

    try
    {
      switch (eventType)
      {
      case XMLStreamConstants.CHARACTERS:
        base64Output.write(text.getBytes());
        result = buffer.toByteArray();

        if (subTransformWorker != null)
          result = subTransformWorker.transform(XMLStreamConstants.CHARACTERS, result);

        buffer.reset();
        break;
      }
      return result;
    }
    catch (Exception e)
    {
      logger.error("[Base64TransformWorker] Exception - transformToBytes");
      throw e;
    }
  }


  @Override
  public byte[] transform(int eventType, byte[] data) throws Exception
  {
    byte[] result = null;

    try
    {
      switch (eventType)
      {
      case XMLStreamConstants.CHARACTERS:
        base64Output.write(data);
        result = buffer.toByteArray();

        if (subTransformWorker != null)
          result = subTransformWorker.transform(XMLStreamConstants.CHARACTERS, result);

        buffer.reset();
        break;
      }
      return result;
    }
    catch (Exception e)
    {
      logger.error("[Base64TransformWorker] Exception - transform");
      throw e;
    }

  }


  @Override
  public String transformToString(int eventType, String localName, String prefix, String[][] attrs,
      String[][] xmlns, String encoding, byte[] text) throws Exception
  {
    throw new UnsupportedOperationException("[Base64TransformWorker] Operacion no soportada.");
  }


  @Override
  public String transform(int eventType, String text) throws Exception
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }


  @Override
  public String transformToString(int eventType, byte[] text) throws Exception
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }


  /**
   * After the chain is freed, both references are dropped, so any later transform call throws
   * NullPointerException.
   */
  @Override
  public void free() throws Exception
  {
    super.free();

    base64Output = null;
    buffer = null;
  }
}
