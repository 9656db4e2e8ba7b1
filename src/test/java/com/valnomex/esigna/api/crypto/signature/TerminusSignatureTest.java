/*
 * Tests Terminus signing against local stub servers, each registered under the name the code looks
 * it up by. The PKI service is set as the cached crypto property "terminusurl", and the time stamp
 * authority is registered as "accv". Each server's certificate is issued by the same test CA as
 * the signer's. Every test undoes its registration and stops its server in finally, so later tests
 * never reach a stopped server.
 */
package com.valnomex.esigna.api.crypto.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Base64;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.crypto.signature.Terminus.TerminusFormatter;
import com.valnomex.esigna.crypto.tsp.authorities.TSPAuthorities;
import com.valnomex.esigna.crypto.tsp.authorities.TimeStampConfig;
import com.valnomex.esigna.stubs.pki.ServiciosPkiServer;
import com.valnomex.esigna.stubs.pki.TimeStampAuthorityServer;

/** Terminus: the PKI service on this machine turns the signature into its token and vouches for it on verification. */
class TerminusSignatureTest {

	@Test
	void tokenVerifiesAndAChangedDocumentFails() throws Throwable {
		// The service gets its own fresh key pair, and its certificate comes from Signer.CA.
		KeyPair keys = TestCA.rsa();
		ServiciosPkiServer service = new ServiciosPkiServer(keys.getPrivate(), Signer.CA.issue(keys, "CN=Servicios PKI,O=Security,C=ES"));
		// The property is reset to null in the finally block.
		PropertiesManager.setPropertyInCache("crypto", "terminusurl", service.getUrl(), null);
		try {
			Signer signer = new Signer(ESign.ES_TERMINUS, "<xml><FICHERO><factura>100 euros</factura></FICHERO></xml>".getBytes(StandardCharsets.UTF_8));
			signer.setTimeStamping("accv");
			// SignVerifyTest.sign runs buildDataToBeSigned, then sign, then returns the signed
			// bytes.
			byte[] signed = SignVerifyTest.sign(new TerminusFormatter(signer));

			// The factory chooses the verifier from the signed bytes, and the next assertion
			// checks that it recognises a Terminus token.
			EVerify verify = EVerifyFormatterFactory.getFormatter(signed);
			assertEquals(EVerifyTerminus.class, verify.getClass());
			verify.verify(signed);
			// The certificate reported is the one set in the Signer, not the service's own.
			assertEquals(Signer.CERT, verify.getCertificate(), "firmante del token");
			// The offset is the '1' of "100 euros". Flipping bit 0 turns 0x31 into 0x30, so the
			// amount reads "000 euros".
			SignVerifyTest.assertVerifiesAndDetectsChange(signed, new String(signed, StandardCharsets.ISO_8859_1).indexOf("100 euros"));
		} finally {
			PropertiesManager.setPropertyInCache("crypto", "terminusurl", null, null);
			service.stop();
		}
	}

	/** Text that is not XML, signed with the accv authority, carries the authority's time stamp in its PKCS7. */
	@Test
	void plainTextIsTimeStampedByTheAuthority() throws Throwable {
		KeyPair keys = TestCA.rsa();
		// The TSA certificate carries the timeStamping extended key usage. The policy OID given to
		// the server is the same one set in the config below.
		TimeStampAuthorityServer tsa = new TimeStampAuthorityServer(keys.getPrivate(), Signer.CA.issue(keys, "CN=TSA,O=Security,C=ES",
				Extension.extendedKeyUsage, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping)), "1.3.6.1.4.1.99999.1", Signer.CA.cert);
		TimeStampConfig config = new TimeStampConfig();
		config.setName("accv");
		config.setUrl(tsa.getUrl());
		config.setPolicy("1.3.6.1.4.1.99999.1");
		config.setAuthType("0");
		// It is registered under the name that setTimeStamping("accv") selects.
		TSPAuthorities.registerTimeStampAuthority(config);
		try {
			Signer signer = new Signer(ESign.ES_TERMINUS, "factura de 100 euros".getBytes(StandardCharsets.UTF_8));
			signer.setTimeStamping("accv");
			byte[] signed = SignVerifyTest.sign(new TerminusFormatter(signer));

			// The output is MIME Base64 of a CMS structure, and the MIME decoder accepts line
			// breaks. Only the first signer is examined.
			SignerInformation info = (SignerInformation) new CMSSignedData(Base64.getMimeDecoder().decode(signed)).getSignerInfos().getSigners().iterator().next();
			// The time stamp token is held as an unsigned attribute of the signer.
			assertNotNull(info.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));
		} finally {
			TSPAuthorities.removeTimeStampAuthority("accv");
			tsa.stop();
		}
	}
}
