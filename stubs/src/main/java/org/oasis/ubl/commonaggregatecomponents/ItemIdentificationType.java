package org.oasis.ubl.commonaggregatecomponents;

import lombok.Getter;
import org.oasis.ubl.commonbasiccomponents.TextType;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the generated UBL 1.0 JAXB class ItemIdentificationType (the generated UBL classes are absent): the elements the
 * invoice parser reads, bound with JAXB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
public class ItemIdentificationType {
	@XmlElement(name = "ID")
	private TextType id;

	public TextType getID() {
		return id;
	}

	@XmlElement(name = "MeasurementDimension")
	private List<MeasurementDimension> measurementDimension = new ArrayList<MeasurementDimension>();
}
