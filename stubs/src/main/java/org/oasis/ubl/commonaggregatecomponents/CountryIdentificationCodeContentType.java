package org.oasis.ubl.commonaggregatecomponents;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Stand-in for the generated UBL 1.0 JAXB class CountryIdentificationCodeContentType (the generated UBL classes are
 * absent): the text of a country code (ES, ESP, FR ...).
 */
@XmlJavaTypeAdapter(CountryIdentificationCodeContentType.Adapter.class)
public class CountryIdentificationCodeContentType {
	private final String value;

	CountryIdentificationCodeContentType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	static final class Adapter extends XmlAdapter<String, CountryIdentificationCodeContentType> {
		@Override
		public CountryIdentificationCodeContentType unmarshal(String code) {
			return new CountryIdentificationCodeContentType(code.trim());
		}

		@Override
		public String marshal(CountryIdentificationCodeContentType code) {
			return code.value;
		}
	}
}
