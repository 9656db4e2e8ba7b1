package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.ObjectIdentifierDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Parsea y crea un objeto con información sobre los datos de OBJECT IDENTIFIER necesarios a partir de un elemento y sus hijos.
 * 
 */
public class ObjectIdentifierWorker extends StaxWorker
{
	// Datos Worker
	private ObjectIdentifierDefinition identifier;

	// Variables de Control
	private boolean inDescription = false;
	private boolean inDocumentationReference = false;
	private boolean inIdentifier = false;

	/**
	 * Constructor de ObjectIdentifierWorker.
	 * 
	 * @param pPrefix        Prefijo nombre del elemento.
	 * @param pNamespaceURI  URI del namespace.
	 * @param pLocalName     Nombre local del elemento.
	 * @param pNamespaces    Tabla de namespaces.
	 * @param pAttributes    Tabla de atributos.
	 * @param promocesProperties Configuración del proceso de verificación y/o firma.
	 * @throws Exception Excepción en tiempo de ejecución.
	 */
	public ObjectIdentifierWorker(String pPrefix, String pNamespaceURI, String pLocalName, String[][] pNamespaces, String[][] pAttributes, Map promocesProperties)
			throws Exception
	{
		super(pPrefix, pNamespaceURI, pLocalName, pNamespaces, pAttributes, promocesProperties);
		// One definition is created per worker and filled across all child events.
		identifier = new ObjectIdentifierDefinition();
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#startElementAction(javax.xml.stream.XMLStreamReader)
	 */
	@Override
	protected void startElementAction(XMLStreamReader pParser) throws Exception
	{
		super.startElementAction(pParser);
		if (pParser.getLocalName().equals("Identifier"))
		{
			// The Identifier element's text is what setIdentifier stores; it is read in charElementAction.
			this.inIdentifier = true;
			return;
		}

		if (pParser.getLocalName().equals("Description"))
		{
			this.inDescription = true;
			return;
		}

		if (pParser.getLocalName().equals("DocumentationReference"))
		{
			this.inDocumentationReference = true;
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
		// Description gets the text of the current event only. Each DocumentationReference text
		// event adds its own entry, so several references build up in document order.
		if (this.inIdentifier)
			this.identifier.setIdentifier(pParser.getText());
		else if (this.inDescription)
			this.identifier.setDescription(pParser.getText());
		else if (this.inDocumentationReference)
			this.identifier.addDocumentationReference(pParser.getText());
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#endElementAction(javax.xml.stream.XMLStreamReader)
	 */
	@Override
	protected void endElementAction(XMLStreamReader pParser) throws Exception
	{
		super.endElementAction(pParser);
		if (pParser.getLocalName().equals("Identifier"))
		{
			this.inIdentifier = false;
			return;
		}

		if (pParser.getLocalName().equals("Description"))
		{
			// Clearing the flags stops later text from being attached to the wrong field.
			this.inDescription = false;
			return;
		}

		if (pParser.getLocalName().equals("DocumentationReference"))
		{
			this.inDocumentationReference = false;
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
		return identifier;
	}
}
