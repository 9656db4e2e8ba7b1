package com.valnomex.esigna.crypto.signature.canonical;

import java.io.OutputStream;

/**
 * Builds the canonical writer of a canonicalization algorithm: exclusive or inclusive XML
 * canonicalization, with or without comments. Any other algorithm gets inclusive with comments.
 */
public final class XmlWriterFactory {

	public static final String C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	public static final String C14N_WITH_COMMENTS = C14N_OMIT_COMMENTS + "#WithComments";
	public static final String EXC_C14N_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#";
	public static final String EXC_C14N_WITH_COMMENTS = EXC_C14N_OMIT_COMMENTS + "WithComments";

	private XmlWriterFactory() {
	}

	public static CanonicalWriter create(String algorithmUri, OutputStream out) {
		if (C14N_OMIT_COMMENTS.equals(algorithmUri)) {
			return new CanonicalWriter(new InclusiveElementWriter(), out, false);
		} else if (EXC_C14N_OMIT_COMMENTS.equals(algorithmUri)) {
			return new CanonicalWriter(new ExclusiveElementWriter(), out, false);
		} else if (EXC_C14N_WITH_COMMENTS.equals(algorithmUri)) {
			return new CanonicalWriter(new ExclusiveElementWriter(), out, true);
		}
		return new CanonicalWriter(new InclusiveElementWriter(), out, true);
	}
}
