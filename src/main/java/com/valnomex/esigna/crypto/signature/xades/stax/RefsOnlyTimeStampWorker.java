package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.IncludeDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.TimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.RefsOnlyTimeStampDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Collects a RefsOnlyTimeStamp: its Id, canonicalization algorithm, encapsulated or XML time
 * stamps, and the canonicalized bytes of the element.
 */
public class RefsOnlyTimeStampWorker extends StaxWorker
{

	// Campos
	private RefsOnlyTimeStampDefinition refsOnlyTimeStampDefinition;

	private TimeStampDefinition timeStampDefinition;

	private IncludeDefinition includeDefinition;

	private boolean inInclude = false;

	private boolean inEncapsulatedTimeStamp = false;

	private boolean inXmlTimeStamp = false;

	/**
	 * <b>Constructor</b> de la clase: Crea un nuevo manejador de eventos para las etiquetas <b>RefsOnlyTimeStamp</b>.
	 * 
	 * @param prefix Prefijo del espacio de nombres xmldsig.
	 * @param rawName Nombre de la etiqueta con su espacio de nombres (ns:<i>nombre etiqueta</i>).
	 * @param localName Nombre local de la etiqueta.
	 * @param attributes Atributos de la etiqueta.
	 * @param namespaces Espacios de nombres.
	 * @throws Exception
	 */
	public RefsOnlyTimeStampWorker(
									final String prefix,
									final String rawName,
									final String localName,
									final String[][] attributes,
									final String[][] namespaces,
									Map verificationProperties )
		throws Exception
	{
		// Constructor estándar
		super( prefix, rawName, localName, attributes, namespaces, verificationProperties );

		refsOnlyTimeStampDefinition = new RefsOnlyTimeStampDefinition();

	}
	
	
	/**
	 * Variant that passes canonicalization settings to the base class, so outputStream receives
	 * canonical output.
	 */
	public RefsOnlyTimeStampWorker( String prefix, String rawName, String localName, String[][] attributes,
			String[][] namespaces, boolean doCanonicalization, String canonicalizerName,
			String[][] canonicalizerAttributes, Map verificationProperties ) throws Exception
	{
		super( prefix, rawName, localName, attributes, namespaces, doCanonicalization, canonicalizerName, canonicalizerAttributes, verificationProperties );
		
		refsOnlyTimeStampDefinition = new RefsOnlyTimeStampDefinition();
		
	}
	

	@Override
	protected void startElementAction( XMLStreamReader reader )
		throws Exception
	{
		// Procesos básicos
		super.startElementAction( reader );

		// 1.- Etiqueta RefsOnlyTimeStamp
		if ( reader.getLocalName().equals( "RefsOnlyTimeStamp" ) )
		{

			// Subtree canonicalization is switched on only when canonicalization was requested.
			if ( doCanonicalization )
				canonicalizer.c14nSubTree = true;

			// Every later child tag writes into this object, so CanonicalizationMethod and the
			// time-stamp tags must come after the RefsOnlyTimeStamp start.
			timeStampDefinition = new TimeStampDefinition();
			timeStampDefinition.setIdAttribute( reader.getAttributeValue( null, "Id" ) );
			refsOnlyTimeStampDefinition.setTimeStamp( timeStampDefinition );
		}

		// 2.- Etiqueta Include
		else if ( reader.getLocalName().equals( "Include" ) )
			{
				includeDefinition = new IncludeDefinition();
				includeDefinition.setUri( reader.getAttributeValue( null, "URI" ) );
				timeStampDefinition.addIncludes( includeDefinition );
				inInclude = true;
			}

			// 3.- Etiqueta CanonicalizationMethod
			else if ( reader.getLocalName().equals( "CanonicalizationMethod" ) )
				{
					timeStampDefinition.setCanonicalizationAttributeAlgorithm( reader.getAttributeValue( null, "Algorithm" ) );
				}

				// 4.- Etiqueta EncapsulatedTimeStamp
				else if ( reader.getLocalName().equals( "EncapsulatedTimeStamp" ) )
					{
						timeStampDefinition.setEncapsulatedTimeStampAttribute( reader.getAttributeValue( null, "Id" ) );
						inEncapsulatedTimeStamp = true;
					}
					// 5.- Etiqueta XMLTimeStamp
					else if ( reader.getLocalName().equals( "XMLTimeStamp" ) )
						{
							inXmlTimeStamp = true;
						}
	}

	@Override
	protected void charElementAction( XMLStreamReader reader )
		throws Exception
	{
		// Procesos básicos
		super.charElementAction( reader );

		// 1.- Etiqueta Include
		if ( inInclude )
		{
			// Each text event replaces the previous value, so only the last chunk is kept.
			includeDefinition.setReferencedData( reader.getText() );

		}

		// 2.- Etiqueta EncapsulatedTimeStamp
		else if ( inEncapsulatedTimeStamp )
			{
				// Each text event replaces the previous value, while XMLTimeStamp text is appended
				// entry by entry.
				timeStampDefinition.setEncapsulatedTimeStamp( reader.getText() );
			}

			// 3.- Etiqueta XMLTimeStamp
			else if ( inXmlTimeStamp )
				{
					timeStampDefinition.addXmlTimeStamp( reader.getText() );
				}
	}

	@Override
	protected void endElementAction( XMLStreamReader reader )
		throws Exception
	{
		// Procesos básicos
		super.endElementAction( reader );

		// 1.- Etiqueta RefsOnlyTimeStamp
		if ( reader.getLocalName().equals( "RefsOnlyTimeStamp" ) )
		{
			// This flag is cleared here and at the EncapsulatedTimeStamp end tag.
			refsOnlyTimeStampDefinition.setTimeStamp( timeStampDefinition );
			// Read after the base end handling, so the snapshot includes whatever that handling
			// wrote for this tag.
			refsOnlyTimeStampDefinition.setRefsOnlyTimeStampCanonicalized( outputStream.toByteArray() );
			inEncapsulatedTimeStamp = false;
		}

		// 2.- Etiqueta XMLTimeStamp
		else if ( reader.getLocalName().equals( "XMLTimeStamp" ) )
			inXmlTimeStamp = false;

			// 3.- Etiqueta Include
			else if ( reader.getLocalName().equals( "Include" ) )
				inInclude = false;

				// 4.- Etiqueta EncapsulatedTimeStamp
				else if ( reader.getLocalName().equals( "EncapsulatedTimeStamp" ) )
					inEncapsulatedTimeStamp = false;

	}

	@Override
	public Object getWorkerData()
	{
		return refsOnlyTimeStampDefinition;
	}

}
