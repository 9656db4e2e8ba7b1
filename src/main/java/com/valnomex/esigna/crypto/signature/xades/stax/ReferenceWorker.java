package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.StyleSheetDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Gestiona las etiquetas <b>Reference</b> dentro de la etiqueta <b>SignedInfo</b> durante la verificación de una firma
 * electrónica basada en XML Signature.
 */
public class ReferenceWorker extends StaxWorker
{

	// Campos
	// Objetos para guardar los datos extraídos.
	private List<ReferenceDefinition> referenceDefinitions = null;

	/**
	 * True from the DigestValue start tag to its end tag, so text events go to the digest value.
	 */
	private boolean readingDigestValue = false;

	/**
	 * True from the XPath start tag to its end tag, so text events go to the current Transform.
	 */
	private boolean readingXPath = false;

	private static final LogToolbox log = LogToolbox.createLogInstance( ReferenceWorker.class.getName() );

	/**
	 * <b>Constructor</b> de la clase: Crea un nuevo manejador de eventos para las etiquetas <b>Reference</b>.
	 * 
	 * @param prefix Prefijo del espacio de nombres xmldsig.
	 * @param rawName Nombre de la etiqueta con su espacio de nombres (ns:<i>nombre etiqueta</i>).
	 * @param localName Nombre local de la etiqueta.
	 * @param attributes Atributos de la etiqueta.
	 * @param namespaces Espacios de nombres.
	 * @param verificationProperties Propiedades de verificación.
	 */
	public ReferenceWorker(
							final String prefix,
							final String rawName,
							final String localName,
							final String[][] attributes,
							final String[][] namespaces,
							Map verificationProperties )
	{
		// Constructor estándar
		super( prefix, rawName, localName, attributes, namespaces, verificationProperties );

		// Array de referenceList
		referenceDefinitions = new ArrayList<ReferenceDefinition>();
	}

	protected void startElementAction( XMLStreamReader reader )
		throws Exception
	{
		// Proceso básico.
		super.startElementAction( reader );

		// 1.- Etiqueta Reference
		if ( reader.getLocalName().equals( "Reference" ) )
		{

			// 1.1.- Añadir una nueva referencia con sus atributos Id, Type y URI.
			ReferenceDefinition referenceDefinition = new ReferenceDefinition();
			referenceDefinition.setId( reader.getAttributeValue( null, "Id" ) );
			referenceDefinition.setType( reader.getAttributeValue( null, "Type" ) );
			referenceDefinition.setUri( reader.getAttributeValue( null, "URI" ) );
			// All later child tags update the last entry, so they must belong to the most recent
			// Reference.
			referenceDefinitions.add( referenceDefinition );

			// 1.2.- Crear el procesador para XSL
			try
			{
				// One stylesheet worker is added per Reference, whether or not a stylesheet
				// follows. At stylesheet end the last worker in the list is read, so nothing may
				// be added after it.
				StyleSheetWorker styleSheetWorker = new StyleSheetWorker( "xsl", "stylesheet", "stylesheet", null, null,
					verificationProperties );
				workerList.add( styleSheetWorker );
			}
			catch ( Exception e )
			{
				log.error( "[ReferenceWorker] - setDigest" );
				throw e;
			}
		}

		// 2.- Etiqueta DigestMethod
		else if ( reader.getLocalName().equals( "DigestMethod" ) )
		{

			// 2.1.- Seleccionar el algoritmo de cálculo de huella digital
			// para calcular también la huella digital de este objeto.
			referenceDefinitions.get( referenceDefinitions.size() - 1 ).getDigestMethod().setAlgorithm(
				reader.getAttributeValue( null, "Algorithm" ) );

		}

		// 3.- Etiqueta DigestValue
		else if ( reader.getLocalName().equals( "DigestValue" ) )
			{

				readingDigestValue = true;

				// 3.1.- Inicializar el campo de datos.
				referenceDefinitions.get( referenceDefinitions.size() - 1 ).setDigestValue( "" );
			}

			// 4.- Etiqueta Transform
			else if ( reader.getLocalName().equals( "Transform" ) )
				{

					// 4.1.- Crear un nuevo transform y establecer sus datos.
					TransformsDefinition transform = new TransformsDefinition();
					transform.setAlgorithm( reader.getAttributeValue( null, "Algorithm" ) );

					// 4.2.- Añadir el transform a la referencia.
					referenceDefinitions.get( referenceDefinitions.size() - 1 ).addTransform( transform );

				}

				// 5.- Etiqueta XPath
				else if ( reader.getLocalName().equals( "XPath" ) )
					{

						// 5.1.- Indicar que se está leyendo una etiqueta XPath.
						readingXPath = true;

					}

					// 6.- Etiqueta stylesheet
					else if ( reader.getLocalName().equals( "stylesheet" ) )
						{

							// 6.1.- Añadir el objeto, vacío de momento.
							StyleSheetDefinition style = new StyleSheetDefinition();
							// Needs a Transform already added to the current Reference; otherwise
							// the index is -1. This placeholder is replaced at the stylesheet end
							// tag.
							referenceDefinitions.get( referenceDefinitions.size() - 1 ).getTransform(
								( referenceDefinitions.get( referenceDefinitions.size() - 1 ).getTransformsSize() - 1 ) ).setStyleSheetDefinition(
								style );
						}

	}

	protected void charElementAction( XMLStreamReader reader )
		throws Exception
	{
		// Proceso básico.
		super.charElementAction( reader );

		// 1.- Etiqueta DigestValue
		if ( readingDigestValue )
		{

			// 1.1.- Actualizar el campo de datos.
			referenceDefinitions.get( referenceDefinitions.size() - 1 ).setDigestValue(
				referenceDefinitions.get( referenceDefinitions.size() - 1 ).getDigestValue().concat( reader.getText() ) );

		}

		// 2.- Etiqueta XPath
		else if ( readingXPath )
			{
				// 2.1.- Actualizar el campo de datos.
				referenceDefinitions.get( referenceDefinitions.size() - 1 ).getTransform(
					( referenceDefinitions.get( referenceDefinitions.size() - 1 ).getTransformsSize() - 1 ) ).addXpath(
					reader.getText() );
			}

	}

	protected void endElementAction( XMLStreamReader reader )
		throws Exception
	{
		// Procesos básicos
		super.endElementAction( reader );

		// 1.- Etiqueta DigestValue
		if ( reader.getLocalName().equals( "DigestValue" ) )
			readingDigestValue = false;

		// 2.- Etiqueta XPath
		else if ( reader.getLocalName().equals( "XPath" ) )
			readingXPath = false;

		// 3.- Etiqueta stylesheet
		else if ( reader.getLocalName().equals( "stylesheet" ) )
			{

				// 3.1.- Obtener el objeto con los datos.
				StyleSheetDefinition styleSheetDefinition = (StyleSheetDefinition) workerList.get( workerList.size() - 1 ).getWorkerData();

				// 3.2.- Añadir el transform.
				referenceDefinitions.get( referenceDefinitions.size() - 1 ).getTransform(
					( referenceDefinitions.get( referenceDefinitions.size() - 1 ).getTransformsSize() - 1 ) ).setStyleSheetDefinition(
					styleSheetDefinition );
			}

	}

	@Override
	public Object getWorkerData()
	{
		return referenceDefinitions;
	}
}
