/*
 * Stand-in for the "assembla" JCA provider, which reaches the Windows certificate store and exists
 * on Windows only. CryptoUtils.registerAssembla registers it when the setting
 * esigna.assembla.provider names this class. Its RSA signature (F64) and RSA cipher (the key of
 * XML encryption) work on the keys they are given through the Java runtime's own providers; the
 * Windows store itself is not here.
 */
package com.valnomex.esigna.stubs.windows;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class AssemblaProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public AssemblaProvider() {
		super("assembla", "1.0", "Windows certificate store provider (stand-in)");
		put("Signature.SHA1WithRSA", Sha1WithRsa.class.getName());
		put("Cipher.RSA", Rsa.class.getName());
		put("Cipher.RSA SupportedKeyClasses", "java.security.interfaces.RSAKey");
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

	/** RSA with PKCS#1 v1.5 padding of the first other provider that offers it. */
	public static final class Rsa extends CipherSpi {
		private Cipher cipher;

		private Cipher delegate() throws InvalidKeyException {
			try {
				return cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
				throw new InvalidKeyException(e);
			}
		}

		@Override
		protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
			if (!"ECB".equalsIgnoreCase(mode)) {
				throw new NoSuchAlgorithmException(mode);
			}
		}

		@Override
		protected void engineSetPadding(String padding) throws NoSuchPaddingException {
			if (!"PKCS1Padding".equalsIgnoreCase(padding)) {
				throw new NoSuchPaddingException(padding);
			}
		}

		@Override
		protected int engineGetBlockSize() {
			return 0;
		}

		@Override
		protected int engineGetOutputSize(int inputLen) {
			return cipher.getOutputSize(inputLen);
		}

		@Override
		protected byte[] engineGetIV() {
			return null;
		}

		@Override
		protected AlgorithmParameters engineGetParameters() {
			return null;
		}

		@Override
		protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
			delegate().init(opmode, key, random);
		}

		@Override
		protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
			engineInit(opmode, key, random);
		}

		@Override
		protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException {
			engineInit(opmode, key, random);
		}

		@Override
		protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
			return cipher.update(input, inputOffset, inputLen);
		}

		@Override
		protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
			return cipher.update(input, inputOffset, inputLen, output, outputOffset);
		}

		@Override
		protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
			return cipher.doFinal(input, inputOffset, inputLen);
		}

		@Override
		protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
				throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
			return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
		}

		@Override
		protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
			return cipher.wrap(key);
		}

		@Override
		protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
			return cipher.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
		}
	}
}
