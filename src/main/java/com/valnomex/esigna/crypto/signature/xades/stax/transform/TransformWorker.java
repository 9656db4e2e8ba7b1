/*
 * Holds the shared state and entry points for transform workers that form a singly linked chain;
 * the subclasses shown handle one XML event per call and forward their output to
 * subTransformWorker. addSubTransform appends at the tail, while setEnd and free walk the chain
 * from the head down. outputType records what a worker produces. finalOutputType holds the output
 * type of the last worker appended below it, or its own type until then, and start and end mark a
 * run of character data and its close.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.transform;

import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public abstract class TransformWorker
{
  static public String OUTPUT_TYPE_NODESET = "nodeset";
  static public String OUTPUT_TYPE_OCTET = "octet";

  protected TransformsDefinition transform = null;
  protected TransformWorker subTransformWorker = null;

  protected String prefix;
  protected String nodeName;
  protected String endWorkerNodeName;
  protected String xmlns[][] = null;
  protected String attrs[][] = null;
  protected String outputType;
  protected String finalOutputType;
  protected boolean start = false;
  protected boolean end = false;


  /**
   * analizeTransform runs from here, before any subclass constructor body or field initializer, so
   * an override cannot rely on subclass fields; the base version does nothing.
   */
  public TransformWorker(String strPrefix, String strNodeName, String strEndWorkerNodeName,
      String[][] aAttrs, String[][] aXmlns, TransformsDefinition transform) throws Exception
  {
    prefix = strPrefix;
    nodeName = strNodeName;
    endWorkerNodeName = strEndWorkerNodeName;
    this.transform = transform;
    attrs = aAttrs;
    xmlns = aXmlns;
    analizeTransform();
  }


  protected void analizeTransform() throws Exception
  {
    return;
  }


  public abstract String transformToString(XMLStreamReader xmlInput) throws Exception;


  public abstract String transformToString(int eventType, String localName, String prefix,
      String[][] attrs, String[][] xmlns, String encoding, byte[] data) throws Exception;


  public abstract String transformToString(int eventType, byte[] data) throws Exception;


  public abstract String transform(int eventType, String localName, String prefix, String[][] attrs,
      String[][] xmlns, String encoding, String data) throws Exception;


  public abstract byte[] transformToBytes(XMLStreamReader xmlInput) throws Exception;


  public abstract byte[] transformToBytes(int eventType, String text) throws Exception;


  public abstract String transform(int eventType, String text) throws Exception;


  public abstract byte[] transform(int eventType, byte[] data) throws Exception;


  protected String transformCharacterData(XMLEvent event, String localName, String prefix,
      String[][] attrs, String[][] xmlns, String encoding, String nodeValue) throws Exception
  {
    return "";
  }


  /**
   * Recurses to the tail and appends there, and every worker on the way, head included, sets
   * finalOutputType to the new worker's own outputType. For example, a C14N head plus Base64 gives
   * the head a final type of octet. Adding another C14N then makes the head and the Base64 worker
   * both nodeset.
   */
  public void addSubTransform(TransformWorker subTransform)
  {
    if (subTransformWorker != null)
    {
      subTransformWorker.addSubTransform(subTransform);
    }
    else
    {
      subTransformWorker = subTransform;
    }

    this.finalOutputType = subTransform.getOutputType();
  }


  public String getOutputType()
  {
    return outputType;
  }


  public String getFinalOutputType()
  {
    return finalOutputType;
  }


  public void setEnd(boolean aEnd)
  {
    this.end = aEnd;

    if (subTransformWorker != null)
      subTransformWorker.setEnd(end);
  }


  /**
   * Recurses to the tail before returning. Subclasses call this first, so the tail's resources are
   * released before the head's.
   */
  public void free() throws Exception
  {
    if (subTransformWorker != null)
    {
      subTransformWorker.free();
      subTransformWorker = null;
    }
  }
}
