package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.KeyInfoDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.KeyValueDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.X509DataDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Parsea y crea un objeto con información sobre los datos de KEY INFO (Ex.: Public Keys) necesarios a partir de un elemento y sus
 * hijos.
 * 
 */
public class KeyInfoWorker extends StaxWorker
{
	/**
	 * Both constructors replace this null with a new definition, so getWorkerData never returns
	 * null.
	 */
	private KeyInfoDefinition keyInfo = null;
	private static final LogToolbox log = LogToolbox.createLogInstance(KeyInfoWorker.class.getName());

	/**
	 * Constructor de KeyInfoWorker.
	 * 
	 * @param pPrefix            Prefijo nombre del elemento.
	 * @param pNamespaceURI      URI del namespace.
	 * @param pLocalName         Nombre local del elemento.
	 * @param pNamespaces        Tabla de namespaces.
	 * @param pAttributes        Tabla de atributos.
	 * @param promocesProperties Configuración del proceso de verificación y/o firma.
	 * @throws Exception Excepción en tiempo de ejecución.
	 */
	public KeyInfoWorker(String pPrefix, String pNamespaceURI, String pLocalName, String[][] pNamespaces,
			String[][] pAttributes, Map promocesProperties) throws Exception
	{
		super(pPrefix, pNamespaceURI, pLocalName, pNamespaces, pAttributes, promocesProperties);
		keyInfo = new KeyInfoDefinition();
	}

	/**
	 * Constructor de KeyInfoWorker.
	 * 
	 * @param pPrefix           Prefijo nombre del elemento.
	 * @param pNamespaceURI     URI del namespace.
	 * @param pLocalName        Nombre local del elemento.
	 * @param pNamespaces       Tabla de namespaces.
	 * @param pAttributes       Tabla de atributos.
	 * @param docCanocicalize   Determina si el documento deberá ser normalizado.
	 * @param pNameTopLevel     Nombre del elemento padre.
	 * @param pPrefixesToList   Tabla de prefijos.
	 * @param processProperties Configuración del proceso de verificación y/o firma.
	 * @throws Exception Excepción en tiempo de ejecución.
	 */
	public KeyInfoWorker(String pPrefix, String pNamespaceURI, String pLocalName, String[][] pNamespaces,
			String[][] pAttributes, boolean docCanocicalize, String pNameTopLevel, String[][] pPrefixesToList,
			Map processProperties) throws Exception
	{
		super(pPrefix, pNamespaceURI, pLocalName, pNamespaces, pAttributes, docCanocicalize, pNameTopLevel, pPrefixesToList, processProperties);
		keyInfo = new KeyInfoDefinition();
	}

	/**
	 * Método para la ejecución de acciones al encontrar un nuevo elemento de inicio.
	 * 
	 * @param pParser Parser de eventos en la lectura del documento.
	 * @throws Exception Excepción en tiempo de ejecución.
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#startElementAction(javax.xml.stream.XMLStreamReader)
	 * @see #endElementAction(XMLStreamReader)
	 */
	@Override
	protected void startElementAction(XMLStreamReader pParser) throws Exception
	{
		super.startElementAction(pParser);
		if (pParser.getLocalName().equals("KeyInfo"))
		{
			// Workers para los hijos KeyValue y X509Data
			try
			{
				// Child workers for KeyValue and X509Data are registered when KeyInfo opens, so
				// they receive the children's events. Their results are collected at the
				// children's end tags.
				workerList.add(new KeyValueWorker(prefix, "KeyValue", "KeyValue", null, null, verificationProperties));
				workerList.add(new X509DataWorker(prefix, "X509Data", "X509Data", null, null, verificationProperties));
			}
			catch (Exception e)
			{
				// The exception is logged and rethrown unchanged. No id or canonicalization flag
				// is set in that case.
				log.error("[KeyInfoWorker] - addWorkers");
				throw e;
			}
			// The subtree is marked for canonicalization whatever doCanonicalization holds. The
			// bytes are read from outputStream at the KeyInfo end tag.
			canonicalizer.c14nSubTree = true;
			// A missing Id attribute leaves the id null.
			keyInfo.setId(pParser.getAttributeValue(null, "Id"));
			return;
		}
	}

	/**
	 * Método para la ejecución de acciones al encontrar un elemento de texto.
	 * 
	 * @param pParser Parser de eventos en la lectura del documento.
	 * @throws Exception Excepción en tiempo de ejecución.
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#charElementAction(javax.xml.stream.XMLStreamReader)
	 * @see #startElementAction(XMLStreamReader)
	 * @see #endElementAction(XMLStreamReader)
	 */
	@Override
	protected void charElementAction(XMLStreamReader pParser) throws Exception
	{
		// This only delegates; text directly inside KeyInfo is not kept.
		super.charElementAction(pParser);
	}

	/**
	 * Método para la ejecución de acciones al encontrar un nuevo elemento de fin.
	 * 
	 * @param pParser Parser de eventos en la lectura del documento.
	 * @throws Exception Excepción en tiempo de ejecución.
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#endElementAction(javax.xml.stream.XMLStreamReader)
	 * @see #startElementAction(XMLStreamReader)
	 */
	@Override
	protected void endElementAction(XMLStreamReader pParser) throws Exception
	{
		super.endElementAction(pParser);
		if (pParser.getLocalName().equals("KeyValue"))
		{
			// Every KeyValueWorker in the list is passed to addWorkerData, so when several exist
			// the last one is set last.
			for (int i = 0; i < workerList.size(); i++)
			{
				if (workerList.get(i) instanceof KeyValueWorker)
				{
					log.debug("[KeyInfoWorker] KeyValueWorker encontrado.");
					addWorkerData((KeyValueDefinition) workerList.get(i).getWorkerData());
				}
			}
			return;
		}
		if (pParser.getLocalName().equals("X509Data"))
		{
			// Same rule for X509Data: each X509DataWorker in the list is applied in order.
			for (int i = 0; i < workerList.size(); i++)
			{
				if (workerList.get(i) instanceof X509DataWorker)
				{
					log.debug("[KeyInfoWorker] X509DataWorker encontrado.");
					addWorkerData((X509DataDefinition) workerList.get(i).getWorkerData());
				}
			}
			return;
		}
		// The bytes are captured only after the whole KeyInfo element has gone through the base
		// class, so they cover the complete subtree.
		if (pParser.getLocalName().equals("KeyInfo"))
			keyInfo.setKeyInfoCanonicalized(this.outputStream.toByteArray());
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#addWorkerData(java.lang.Object)
	 */
	@Override
	public void addWorkerData(Object pWorkerData)
	{
		// The base class receives the data first. The definition then keeps one X509Data and one
		// KeyValue, and the latest one passed in is the one set last.
		super.addWorkerData(pWorkerData);
		if (pWorkerData instanceof X509DataDefinition)
			keyInfo.setX509Data((X509DataDefinition) pWorkerData);
		else if (pWorkerData instanceof KeyValueDefinition)
			keyInfo.setKeyValue((KeyValueDefinition) pWorkerData);
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#getWorkerData()
	 */
	@Override
	public Object getWorkerData()
	{
		return keyInfo;
	}

}
