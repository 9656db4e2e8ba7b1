/*
 * Stands in for iText 2.1.7's PdfPublicKeySecurityHandler, whose jar links against classes of
 * BouncyCastle 1.46 and older (DEREncodable, DERObject) that the BouncyCastle 1.48 of this build
 * no longer has. PdfEncryption creates one for every encrypted document, so without it no PDF can
 * be encrypted. Holds the members PdfEncryption calls: the recipients of public-key encryption
 * and, for each, the CMS enveloped data of the seed and permissions (PDF 1.7, 7.6.4), built with
 * BouncyCastle 1.48.
 */
package com.lowagie.text.pdf;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

public class PdfPublicKeySecurityHandler {

	static final int SEED_LENGTH = 20;

	private final List<PdfPublicKeyRecipient> recipients = new ArrayList<PdfPublicKeyRecipient>();
	private final byte[] seed = new byte[SEED_LENGTH];

	public PdfPublicKeySecurityHandler() {
		new SecureRandom().nextBytes(seed);
	}

	public void addRecipient(PdfPublicKeyRecipient recipient) {
		recipients.add(recipient);
	}

	protected byte[] getSeed() {
		return seed.clone();
	}

	public int getRecipientsSize() {
		return recipients.size();
	}

	/** The CMS enveloped data, for the recipient's certificate, of the seed followed by its permissions. */
	public byte[] getEncodedRecipient(int index) throws IOException, GeneralSecurityException {
		PdfPublicKeyRecipient recipient = recipients.get(index);
		if (recipient.getCms() == null) {
			// reserved bits 7-8 and 13-32 set, bits 1-2 clear; most significant byte first
			int permission = (recipient.getPermission() | 0xFFFFF0C0) & 0xFFFFFFFC;
			byte[] content = new byte[SEED_LENGTH + 4];
			System.arraycopy(seed, 0, content, 0, SEED_LENGTH);
			for (int i = 0; i < 4; i++)
				content[SEED_LENGTH + i] = (byte) (permission >>> (24 - 8 * i));
			try {
				CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
				generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator((X509Certificate) recipient.getCertificate()));
				recipient.setCms(generator.generate(new CMSProcessableByteArray(content),
						new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded());
			} catch (CMSException e) {
				throw new GeneralSecurityException(e.getMessage(), e);
			}
		}
		return recipient.getCms();
	}

	/** The Recipients array of the encryption dictionary. */
	public PdfArray getEncodedRecipients() throws IOException, GeneralSecurityException {
		PdfArray array = new PdfArray();
		for (int i = 0; i < recipients.size(); i++)
			array.add(new PdfLiteral(PdfContentByte.escapeString(getEncodedRecipient(i))));
		return array;
	}
}
