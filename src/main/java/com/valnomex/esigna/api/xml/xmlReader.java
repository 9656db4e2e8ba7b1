/*
 * Turns XML from a file path, a stream or an existing DOM Document into one Document, then lets a
 * subclass handle it element by element. process() walks the tree depth-first from the root
 * element, calling the subclass's analizeElement on each element before its children. The helper
 * getters pull text, CDATA, substrings and attribute values from a node, and most return an empty
 * string or zero instead of throwing.
 */
package com.valnomex.esigna.api.xml;

import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class xmlReader 
{

	private String mxmlFile;
	/**
	 * Stays null if parsing fails in a constructor or the no-argument constructor is used.
	 */
	private Document document = null;
	private static final LogToolbox log = LogToolbox.createLogInstance(xmlReader.class.getName());
	
	public xmlReader(String xmlFile)
	{
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		
		try
		{
			mxmlFile = xmlFile;
			factory = DocumentBuilderFactory.newInstance();
			// no external entities are resolved while parsing
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();
			document = builder.parse(new File(mxmlFile));
		}
		catch(Exception ex)
		{
			// The parse error is only logged, so the object is still built with document left
			// null.
			log.errorWithTrace("", ex);
		}
		finally
		{
			factory = null;
			builder = null;;			
		}		
	}
	
	public xmlReader(InputStream xmlStream)
	{
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		
		try
		{
			factory = DocumentBuilderFactory.newInstance();
			// no external entities are resolved while parsing
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();
			document = builder.parse(xmlStream);
		}
		catch(Exception ex)
		{
			log.errorWithTrace("", ex);
		}
		finally
		{
			factory = null;
			builder = null;
		}
	}
	
	public xmlReader(Document xmlDocument)
	{
		document = xmlDocument;
	}

	public xmlReader()
	{
		
	}

	public Document getDocument()
	{
		return document;
	}
	
	public boolean process() throws Exception
	{
		// Needs document to be non-null; otherwise getDocumentElement throws a
		// NullPointerException.
		parseNode(document.getDocumentElement());
		return true;
	}

	private void parseNode(Node node) throws Exception 
	{
		if (node.getNodeType() == Node.ELEMENT_NODE) 
		{
				// The parent is handled before its children, so analizeElement sees elements in
				// document order.
				analizeElement(node);
				if (node.hasChildNodes()) 
				{
					// Each child goes back into parseNode, whose own type check drops text,
					// comment and other non-element nodes.
					for (int i = 0; i < node.getChildNodes().getLength(); i++) 
						if (node.getNodeType() == Node.ELEMENT_NODE) 
							parseNode(node.getChildNodes().item(i));
				}
		}
	}
	
	public abstract void analizeElement(Node node) throws Exception;
	

	public String getValue(Node node) 
	{
		String mvalue = null;
		mvalue = "";
		if (node.hasChildNodes())
			mvalue = node.getFirstChild().getNodeValue();
		return mvalue;
	}
	
	public String getCdataValue(Node node) 
	{
		String mvalue = null;
		try
		{
			mvalue = "";
			if (node.hasChildNodes())
			{
				for (int i = 0; i < node.getChildNodes().getLength(); i++) 
					if(node.getChildNodes().item(i).getNodeType() == Node.CDATA_SECTION_NODE)
					{
						// Only the first CDATA child is taken; any later CDATA sections are
						// ignored.
						mvalue = node.getChildNodes().item(i).getNodeValue();
						break;
					}
			}
		}
		catch(Exception e)
		{
			log.errorWithTrace("", e);
		}
		return mvalue;
	}

	public String getValue(Node node, int ibegin, int iend) 
	{
		String rtn = null;
		try
		{
			// For text "ABCDEF", (1, 3) gives "BC"; a missing child or out-of-range index gives
			// "".
			rtn = node.getFirstChild().getNodeValue().substring(ibegin, iend);
		}
		catch(Exception ex)
		{
			rtn = "";
		}
		return rtn;
		
	}
	
	public String getValueB64(Node node, int ibegin, int iend) 
	{
		String rtn = null;
		try
		{
			// Newlines are removed first, so offsets skip them: "AB\nCD" with (1, 3) gives "BC".
			rtn = node.getFirstChild().getNodeValue().replaceAll("\n", "").substring(ibegin, iend);
		}
		catch(Exception ex)
		{
			rtn = "";
		}
		return rtn;
		
	}
	
	public int getLengthB64(Node node) 
	{
		int rtn = 0;
		try
		{
			// Same newline stripping as getValueB64, so "AB\nCD" has length 4.
			rtn = node.getFirstChild().getNodeValue().replaceAll("\n", "").length();
		}
		catch(Exception ex)
		{
			rtn = 0;
		}
		return rtn;
	}	
	
	
	public String getProperty(Node node, String propName) 
	{
		String rtn = null;
		try
		{
			// A missing attribute makes getNamedItem return null, and the resulting exception
			// yields "".
			rtn = node.getAttributes().getNamedItem(propName).getNodeValue();
		}
		catch(Exception ex)
		{
			rtn = "";
		}
		
		return rtn;
	}

	
	
}
