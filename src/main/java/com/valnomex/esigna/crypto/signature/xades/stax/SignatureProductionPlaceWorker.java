/*
 * Fills a SignatureProductionPlaceDefinition with the City, StateOrProvince, PostalCode and
 * CountryName texts of xades:SignatureProductionPlace. Each of those child elements has a flag
 * that its start event raises and its end event clears, and the character hook writes the current
 * text into the field whose flag is up. The result object is created once in the constructor and
 * returned by getWorkerData.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignatureProductionPlaceDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * StAX Worker para el el elemento xades:SignatureProductionPlace de una firma
 * XAdES. Se utiliza la clase nativa para guardar los datos
 * de este elemento
 * 
 * 
 */
public class SignatureProductionPlaceWorker extends StaxWorker
{

	private SignatureProductionPlaceDefinition productionPlace;

	private boolean inCity = false;

	private boolean inStateOrProvince = false;

	private boolean inPostalCode = false;

	private boolean inCountryName = false;

	public SignatureProductionPlaceWorker(String newNamespace,
			String newLocalNameStartElement, String newLocalNameEndElement,
			String[][] newAttributePairs, String[][] newAttributes,
			Map newVerificationProperties) throws Exception
	{
		super(newNamespace, newLocalNameStartElement, newLocalNameEndElement,
				newAttributePairs, newAttributes, newVerificationProperties);
		productionPlace = new SignatureProductionPlaceDefinition();
	}

	protected void startElementAction(XMLStreamReader xsr) throws Exception
	{
		super.startElementAction(xsr);
		if (xsr.getLocalName().equals("City"))
		{
			inCity = true;
		}
		else if (xsr.getLocalName().equals("StateOrProvince"))
		{
			inStateOrProvince = true;
		}
		else if (xsr.getLocalName().equals("PostalCode"))
		{
			inPostalCode = true;
		}
		else if (xsr.getLocalName().equals("CountryName"))
		{
			inCountryName = true;
		}
	}

	protected void charElementAction(XMLStreamReader xsr) throws Exception
	{
		super.charElementAction(xsr);

		// The chain tests City, then StateOrProvince, then PostalCode, then CountryName, and
		// writes only for the first raised flag. Text of any other element is ignored because no
		// flag is up.
		if (inCity)
		{
			// Each text event replaces the field, so for a value delivered as "Mad" then "rid" the
			// city ends as "rid".
			this.productionPlace.setCity(xsr.getText());
		}
		else if (inStateOrProvince)
		{
			this.productionPlace.setStateOrProvince(xsr.getText());
		}
		else if (inPostalCode)
		{
			this.productionPlace.setPostalCode(xsr.getText());
		}
		else if (inCountryName)
		{
			this.productionPlace.setCountryName(xsr.getText());
		}

	}

	protected void endElementAction(XMLStreamReader xsr) throws Exception
	{
		super.endElementAction(xsr);

		if (xsr.getLocalName().equals("City"))
		{
			inCity = false;
		}
		else if (xsr.getLocalName().equals("StateOrProvince"))
		{
			inStateOrProvince = false;
		}
		else if (xsr.getLocalName().equals("PostalCode"))
		{
			inPostalCode = false;
		}
		else if (xsr.getLocalName().equals("CountryName"))
		{
			inCountryName = false;
		}

	}

	public Object getWorkerData()
	{
		return productionPlace;
	}
}
