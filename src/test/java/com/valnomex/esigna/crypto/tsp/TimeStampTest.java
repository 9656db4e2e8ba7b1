package com.valnomex.esigna.crypto.tsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.crypto.tsp.authorities.TSPAuthorities;
import com.valnomex.esigna.crypto.tsp.authorities.TimeStampConfig;
import com.valnomex.esigna.stubs.pki.TimeStampAuthorityServer;

/** A time stamp asked of the TSA on this machine and its token checked against the document. */
class TimeStampTest {

	static TimeStampAuthorityServer tsa;

	@BeforeAll
	static void startAuthority() throws Exception {
		TestCA ca = new TestCA("CN=TSA Root,O=Security,C=ES");
		KeyPair keys = TestCA.rsa();
		X509Certificate cert = ca.issue(keys, "CN=TSA,O=Security,C=ES", Extension.extendedKeyUsage, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		tsa = new TimeStampAuthorityServer(keys.getPrivate(), cert, "1.3.6.1.4.1.99999.1", ca.cert);
		TimeStampConfig config = new TimeStampConfig();
		config.setName("localtsa");
		config.setUrl(tsa.getUrl());
		config.setPolicy("1.3.6.1.4.1.99999.1");
		config.setAuthType("0");
		TSPAuthorities.registerTimeStampAuthority(config);
	}

	@AfterAll
	static void stop() {
		tsa.stop();
	}

	@Test
	void tokenCoversTheDocumentItWasAskedFor() throws Exception {
		byte[] document = "contrato de prueba".getBytes(StandardCharsets.UTF_8);
		byte[] token = new TSPGenerator("localtsa").generate(CryptoUtils.digest(document, TSPGenerator.defaultTimeStampDigestAlgorithm));
		assertNotNull(token);

		TSPVerify verify = new TSPVerify();
		Object[] report = verify.init(token, document);
		assertEquals(3, report.length, () -> new String((byte[]) report[1]));
		assertEquals(1, verify.getSignatureID().getIntegridad());
		assertEquals("1.3.6.1.4.1.99999.1", verify.getPolicyOID());

		TSPVerify altered = new TSPVerify();
		altered.init(token, "contrato de prueba!".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, altered.getSignatureID().getIntegridad());
	}
}
