package com.valnomex.esigna.api.xml;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Encoder that allow read or write XML using the enveloped signatures standard. The structure that defines
 * is a xsi document with two parts, in the first part there are three HashMaps with the information of
 * the document and inside the second part a xmldsig signature of the document. This xsi contain three parts to make and combine, this modules are HashMaps.
 * This layout is defined with the class MyObject that contain three HashMaps with the module1, module2 and module3.
 */

public class EnvelopedEncoder 
{
  /**
   * MyObject that define the XML layout
   */
  private MyObject mo;

  private static final String XPATH_SIGNATURES = "//void[@property='signatures']/string/signature";
  private static final String XPATH_SIGNATURES_PARENT = "//void[@property='signatures']/string";

  private XMLEncoder   encoder;
  private ByteArrayOutputStream baos;
  private ByteArrayInputStream  bais;

  private Document mDocument = null;
  private NodeList sigNodes = null;
  private Node     sigParent = null;
  private int numSignNodes=0;
  private int LastSignNode=0;	
  
  
  final private static LogToolbox log =
      LogToolbox.createLogInstance(EnvelopedEncoder.class.getName());

  /**
  * Constructor al cual no se le pasa el documento a codificar
  *
  */
  public EnvelopedEncoder() 
  {
    mo = new MyObject();
  }

  /**
  * Método que lee el documento xml en formato exvelope y
  * lo codifica para ser pasado a un formato HashMap
  * @param String filepath File wit XML to read
  */
  public void decode(String filepath) throws IOException, TransformerException
  {
    parseXML( filepath );
    
    sigNodes = XPathAPI.selectNodeList( mDocument.getDocumentElement(), XPATH_SIGNATURES );
    numSignNodes=sigNodes.getLength()-LastSignNode;

    XMLDecoder decoder = new XMLDecoder(new FileInputStream(filepath));
    try
    {
      mo = (MyObject) decoder.readObject();
    }
    finally
    {
      decoder.close();
    }
  }

  /**
  * Método que lee el documento xml en formato exvelope como buffer si multifirma y
  * lo codifica para ser pasado a un formato HashMap
  * @param byte[] buffer
  */
  public void decode(byte[] buffer) throws IOException, TransformerException
  {
    parseXML( buffer );
    sigNodes = XPathAPI.selectNodeList( mDocument.getDocumentElement(), XPATH_SIGNATURES );
    numSignNodes=sigNodes.getLength()-LastSignNode;
    bais = new ByteArrayInputStream(buffer);

    XMLDecoder decoder = new XMLDecoder(bais);
    mo = (MyObject) decoder.readObject();
    decoder.close();
  }

  /**
  * Método que codfica los datos pasados con formato
  * HashMap y los codifica en XML con formato enveloped
  * @return byte[] xml of enveloped signature
  */
  public byte[] encode() throws TransformerException, UnsupportedEncodingException
  {
    byte[] xml=null;

    try
      {
      baos = new ByteArrayOutputStream();
      encoder = new XMLEncoder(baos);
      encoder.writeObject(mo);
      encoder.close();
      xml = baos.toByteArray();

      parseXML( xml );

      if ( mDocument != null)
      {
        sigParent = XPathAPI.selectSingleNode( mDocument.getDocumentElement(), XPATH_SIGNATURES_PARENT );
        if(sigNodes!=null){
        	for( int i=0; i<sigNodes.getLength()-LastSignNode; i++) 
        		{
          		Node imp = mDocument.importNode( sigNodes.item(i), true );
          		sigParent.appendChild(imp);
        		}
        }
        xml = Conversions.documentToByteArray( mDocument,"ISO-8859-1" );
      }
      }
    catch(Exception ex)
      {
      log.debug(ex);
      throw new TransformerException( "Error codificando XML enveloped.", ex );
      }
    return xml;
    
  }
  
  /**
   * Método que codfica los datos pasados con formato
   * HashMap y los codifica en XML con formato enveloped
   * @param String encodingType
   * @return byte[] xml of enveloped signature
   */
  public byte[] encode(String encodingType) throws TransformerException, UnsupportedEncodingException
    {
    byte[] xml=null;
    
    baos = new ByteArrayOutputStream();

    encoder = new XMLEncoder(baos);

    encoder.writeObject(mo);
    encoder.close();
    xml = baos.toByteArray();

    parseXML( xml );

    if ( mDocument != null)
      {
      sigParent = XPathAPI.selectSingleNode( mDocument.getDocumentElement(), XPATH_SIGNATURES_PARENT );
      if(sigNodes!=null){
      	for( int i=0; i<sigNodes.getLength()-LastSignNode; i++) 
      		{
        		Node imp = mDocument.importNode( sigNodes.item(i), true );
        		sigParent.appendChild(imp);
      		}
      }
      
      xml = Conversions.documentToByteArray( mDocument,encodingType );
      }

    return xml;
  }
  
  
  /**
   * Excludes the last signature node when the signatures are decoded or copied back on encoding.
   */
  public void deleteLastSignNode()
  {
  	this.LastSignNode=1;
  }
  
    private void parseXML( String pathXML ) throws TransformerException
    {
        DocumentBuilderFactory mDBF = null;
        DocumentBuilder        mDB  = null;

        try
        {
            mDBF = DocumentBuilderFactory.newInstance();
            // no external entities are resolved
            mDBF.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            mDBF.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            mDB  = mDBF.newDocumentBuilder();

            mDocument = mDB.parse( pathXML );
        }
        catch( Exception e )
        {
            throw new TransformerException( "Error parseando XML " + pathXML, e ); 
        } 
        finally 
        {
        mDBF = null;
        mDB   = null;
        }
    }

    private void parseXML( byte[] xml ) throws TransformerException
    {
        DocumentBuilderFactory mDBF = null;
        DocumentBuilder        mDB  = null;
				ByteArrayInputStream in = null;

        try
        {
        	in = new ByteArrayInputStream( xml );

          mDBF = DocumentBuilderFactory.newInstance();
          // no external entities are resolved
          mDBF.setFeature( "http://xml.org/sax/features/external-general-entities", false );
          mDBF.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
          mDB   = mDBF.newDocumentBuilder();

          mDocument = mDB.parse( in );
        }
        catch( Exception e )
        {
          throw new TransformerException( "Error parseando XML desde array de bytes.", e ); 
        } finally 
        {
        mDBF = null;
        mDB = null;
        }
      }

  /**
* Method that obtain module 1 of document XML
  */
  public HashMap getModule1() 
  {
    return mo.getModule1B();
  }

  /**
* Method that return module 2 of document XML
  */
  public HashMap getModule2() 
  {
    return mo.getModule2B();
  }

  /**
  * Method that return module 3 of document XML
  */
  public HashMap getModule3() 
  {
    return mo.getModule3B();
  }

  /**
* Methos that asign the module 1 of document XML
  */ 
  public void setModule1( HashMap hm ) 
  {
    mo.setModule1B( hm );
    mo.setSignatures("");
  }

  /**
  * Method that asign the module 2 of document XML
  */
  public void setModule2( HashMap hm ) 
  {
    mo.setModule2B( hm ); 
  }
  
  /**
   * Method that return the number of sign exits
   */
  public int numSignNodes() 
  {
 	return numSignNodes;
  }
  
  /**
  * Method that asign the module 3 of document XML
  */
  public void setModule3( HashMap hm ) 
  {
    mo.setModule3B( hm ); 
  }
}
