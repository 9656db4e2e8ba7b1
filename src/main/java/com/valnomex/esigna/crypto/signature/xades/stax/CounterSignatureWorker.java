package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CounterSignatureDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Manejo de contrafirmas
 * 
 */
public class CounterSignatureWorker extends StaxWorker
{
	/**
	 * Holds one entry per CounterSignature element, in document order.
	 */
	private List<CounterSignatureDefinition> counterSignatures = null;

	/**
	 * Constructor de CounterSignatureWorker.
	 * 
	 * @param pPrefix          Prefijo nombre del elemento.
	 * @param pNamespaceURI    URI del namespace.
	 * @param pLocalName       Nombre local del elemento.
	 * @param pNamespaces      Tabla de namespaces.
	 * @param pAttributes      Tabla de atributos.
	 * @param docCanocicalize  Determina si el documento deberá ser normalizado.
	 * @param pNameTopLevel    Nombre del elemento padre.
	 * @param pPrefixesToList  Tabla de prefijos.
	 * @param processPropertie Configuración del proceso de verificación y/o firma.
	 * @throws Exception Excepción en tiempo de ejecución.
	 */
	public CounterSignatureWorker(String pPrefix, String pNamespaceURI, String pLocalName, String[][] pNamespaces,
			String[][] pAttributes, boolean docCanocicalize, String pNameTopLevel, String[][] pPrefixesToList,
			Map processPropertie) throws Exception
	{
		super(pPrefix, pNamespaceURI, pLocalName, pNamespaces, pAttributes, docCanocicalize, pNameTopLevel, pPrefixesToList, processPropertie);
		// The list starts empty, so getWorkerData returns an empty list when no counter signature
		// appears.
		counterSignatures = new ArrayList<>();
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
		CounterSignatureDefinition counterSignature;
		// Each CounterSignature start adds a new, empty definition. Nothing in this worker fills
		// its fields, so the list records only how many there are and in what order.
		if (pParser.getLocalName().equals("CounterSignature"))
		{
			counterSignature = new CounterSignatureDefinition();
			counterSignatures.add(counterSignature);
			return;
		}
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
		// This only delegates; the list is already complete from the start events.
		super.endElementAction(pParser);
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#getWorkerData()
	 */
	@Override
	public Object getWorkerData()
	{
		return counterSignatures;
	}
}
