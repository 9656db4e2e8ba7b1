package com.valnomex.esigna.api.crypto.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.crypto.signature.Terminus.TerminusFormatter;
import com.valnomex.esigna.stubs.pki.ServiciosPkiServer;

/** Terminus: the PKI service on this machine turns the signature into its token and vouches for it on verification. */
class TerminusSignatureTest {

	@Test
	void tokenVerifiesAndAChangedDocumentFails() throws Throwable {
		KeyPair keys = TestCA.rsa();
		ServiciosPkiServer service = new ServiciosPkiServer(keys.getPrivate(), Signer.CA.issue(keys, "CN=Servicios PKI,O=Security,C=ES"));
		PropertiesManager.setPropertyInCache("crypto", "terminusurl", service.getUrl(), null);
		try {
			Signer signer = new Signer(ESign.ES_TERMINUS, "<xml><FICHERO><factura>100 euros</factura></FICHERO></xml>".getBytes(StandardCharsets.UTF_8));
			signer.setTimeStamping("accv");
			byte[] signed = SignVerifyTest.sign(new TerminusFormatter(signer));

			EVerify verify = EVerifyFormatterFactory.getFormatter(signed);
			assertEquals(EVerifyTerminus.class, verify.getClass());
			verify.verify(signed);
			assertEquals(Signer.CERT, verify.getCertificate(), "firmante del token");
			SignVerifyTest.assertVerifiesAndDetectsChange(signed, new String(signed, StandardCharsets.ISO_8859_1).indexOf("100 euros"));
		} finally {
			PropertiesManager.setPropertyInCache("crypto", "terminusurl", null, null);
			service.stop();
		}
	}
}
