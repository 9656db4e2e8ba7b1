package com.valnomex.esigna.api.xml;

import java.io.InputStream;

import org.w3c.dom.Node;

/**
 * Utilidades que permiten realizar operaciones con nodos de documentos XML
 * 
 */
public class DomUtil extends xmlReader 
{
	private static final int IMPORT_NODE = 1; 
	
	private int action;
	private Node destNode;
	private Node appNode;
	
	public DomUtil(InputStream is)
		{
		super(is);	
		}
	
	/**
	 * Método que importa el nodo recibido como parametro
	 * @param node
	 * @throws Exception
	 */
	public void importNode(Node node) throws Exception
		{
		destNode = node;
		action=IMPORT_NODE;
		
		super.process();
		}
	

	@Override
	public void analizeElement(Node node) throws Exception
		{
		switch(action) {
			case IMPORT_NODE:
				if (appNode==null)
					appNode = destNode.getOwnerDocument().createElement(node.getLocalName());
				break;
		}
		
		}
}
