package com.valnomex.esigna.api.crypto.certificate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Semantic identifiers of natural and legal persons in certificates (ETSI EN 319 412-1): a type
 * (IDC, PAS, PNO, TIN for persons; VAT, NTR, PSD, LEI for organisations), a two-letter country
 * and the identifier, e.g. "IDCES-12345678Z" or "VATES-B12345678".
 */
public class EtsiPersonIdentifierUtils {

	private static final Pattern ETSI_ID = Pattern.compile("^(IDC|PAS|PNO|TIN|VAT|NTR|PSD|LEI)([A-Z]{2})[-:](.+)$");

	public static boolean isEtsiPersonId(String value) {
		return value != null && ETSI_ID.matcher(value.trim()).matches();
	}

	/** The identifier part of an ETSI semantic identifier; any other value is returned as it is. */
	public static String getPersonId(String value) {
		if (value == null) {
			return null;
		}
		Matcher m = ETSI_ID.matcher(value.trim());
		return m.matches() ? m.group(3) : value;
	}
}
