/*
 * Stands in for the IAIK JCE certificate class (commercial): an X.509 certificate parsed from its
 * DER bytes, through the Java runtime's certificate factory.
 */
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class X509Certificate {

	private final java.security.cert.X509Certificate cert;

	public X509Certificate(byte[] encoded) throws CertificateException {
		cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public byte[] getEncoded() throws CertificateException {
		return cert.getEncoded();
	}
}
