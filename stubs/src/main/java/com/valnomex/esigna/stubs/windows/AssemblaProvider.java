/*
 * Stand-in for the "assembla" JCA provider, which reaches the Windows certificate store and exists
 * on Windows only. CryptoUtils.registerAssembla registers it when the setting
 * esigna.assembla.provider names this class. Its RSA signature, which the F64 signer asks for,
 * works on the key it is given through the Java runtime's own providers; the Windows store itself
 * is not here.
 */
package com.valnomex.esigna.stubs.windows;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

public final class AssemblaProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public AssemblaProvider() {
		super("assembla", "1.0", "Windows certificate store provider (stand-in)");
		put("Signature.SHA1WithRSA", Sha1WithRsa.class.getName());
	}

	/** SHA1withRSA of the first other provider that offers it. */
	public static final class Sha1WithRsa extends SignatureSpi {
		private Signature signature;

		private Signature delegate() throws NoSuchAlgorithmException {
			return signature = Signature.getInstance("SHA1withRSA");
		}

		@Override
		protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
			try {
				delegate().initVerify(publicKey);
			} catch (NoSuchAlgorithmException e) {
				throw new InvalidKeyException(e);
			}
		}

		@Override
		protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
			try {
				delegate().initSign(privateKey);
			} catch (NoSuchAlgorithmException e) {
				throw new InvalidKeyException(e);
			}
		}

		@Override
		protected void engineUpdate(byte b) throws SignatureException {
			signature.update(b);
		}

		@Override
		protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
			signature.update(b, off, len);
		}

		@Override
		protected byte[] engineSign() throws SignatureException {
			return signature.sign();
		}

		@Override
		protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
			return signature.verify(sigBytes);
		}

		@Override
		@Deprecated
		protected void engineSetParameter(String param, Object value) {
			throw new InvalidParameterException(param);
		}

		@Override
		@Deprecated
		protected Object engineGetParameter(String param) {
			throw new InvalidParameterException(param);
		}
	}
}
