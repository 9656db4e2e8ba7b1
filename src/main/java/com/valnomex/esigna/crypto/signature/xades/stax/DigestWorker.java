package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Parsea y crea un objeto con información sobre los datos de DIGEST necesarios a partir de un elemento y sus hijos.
 * 
 */
public class DigestWorker extends StaxWorker
{
	// Datos Worker
	private DigestDefinition digest;

	// Variables de Control
	private boolean inDigestValue = false;
	private StringBuilder digestValueText = new StringBuilder();

	/**
	 * Constructor de DigestWorker.
	 * 
	 * @param pPrefix            Prefijo nombre del elemento.
	 * @param pNamespaceURI      URI del namespace.
	 * @param pLocalName         Nombre local del elemento.
	 * @param pNamespaces        Tabla de namespaces.
	 * @param pAttributes        Tabla de atributos.
	 * @param promocesProperties Configuración del proceso de verificación y/o firma.
	 * @throws Exception Excepción en tiempo de ejecución.
	 */
	public DigestWorker(String pPrefix, String pNamespaceURI, String pLocalName, String[][] pNamespaces,
			String[][] pAttributes, Map promocesProperties) throws Exception
	{
		super(pPrefix, pNamespaceURI, pLocalName, pNamespaces, pAttributes, promocesProperties);
		// One object is created per worker, and DigestMethod and DigestValue fill the same
		// instance.
		digest = new DigestDefinition();
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#startElementAction(javax.xml.stream.XMLStreamReader)
	 */
	@Override
	protected void startElementAction(XMLStreamReader pParser) throws Exception
	{
		super.startElementAction(pParser);
		if (pParser.getLocalName().equals("DigestMethod"))
		{
			// A missing Algorithm attribute leaves the algorithm null.
			digest.setAlgorithm(pParser.getAttributeValue(null, "Algorithm"));
			return;
		}

		if (pParser.getLocalName().equals("DigestValue"))
		{
			inDigestValue = true;
			digestValueText.setLength(0);
			return;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#charElementAction(javax.xml.stream.XMLStreamReader)
	 */
	@Override
	protected void charElementAction(XMLStreamReader pParser) throws Exception
	{
		super.charElementAction(pParser);
		// getText is valid only for text-bearing events, so hasText guards it. Text outside
		// DigestValue is ignored, and text events are joined until DigestValue ends.
		if (pParser.hasText() && inDigestValue)
			digestValueText.append(pParser.getText());
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#endElementAction(javax.xml.stream.XMLStreamReader)
	 */
	@Override
	protected void endElementAction(XMLStreamReader pParser) throws Exception
	{
		super.endElementAction(pParser);
		if (pParser.getLocalName().equals("DigestValue"))
		{
			// Clearing the flag stops later text from being taken as the digest value.
			inDigestValue = false;
			if (digestValueText.length() > 0)
				digest.setDigestValue(digestValueText.toString());
			return;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#getWorkerData()
	 */
	@Override
	public Object getWorkerData()
	{
		return digest;
	}
}
