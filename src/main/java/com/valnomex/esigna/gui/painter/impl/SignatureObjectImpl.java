/*
 * Extends the painter object with the data of one signature appearance: signer details, reason,
 * location and contact texts, and an optional signature image. For barcode objects it also holds a
 * PDF417 image in both AWT and PDF form, with its hash string and URL. Each text field has a
 * boolean flag saying whether it should be shown; these flags are plain fields, separate from the
 * inherited visibleProperties map. Three constructors cover a signature with an image, a signature
 * without one, and a hash barcode object; the barcode constructor leaves every signer field null.
 */
package com.valnomex.esigna.gui.painter.impl;

import com.valnomex.esigna.gui.painter.interfaces.PainterObjectInt;

import java.awt.Image;
import java.awt.Toolkit;

public class SignatureObjectImpl extends PainterObjectImpl implements PainterObjectInt{

	private String signername;
	private Image hashPDF417;
	private String stringhashPDF417;
	private String signerCA;
	private String signerDepartment;
	private String signerCertSerial;
	private String signerOrganization;
	private String signerDate;
	private String signerCommitment;
	private String url;
	private String signatureReason;
	private String signatureLocation;
	private String signatureContact;

	/**
	 * Signer name, date, CA, department, organization, certificate serial, commitment and image
	 * start shown; hash, URL, reason, location and contact start hidden.
	 */
	private boolean ssignername = true;
	private boolean sdate = true;
	private boolean sca = true;
	private boolean sdepart = true;
	private boolean sorg = true;
	private boolean scertserial = true;
	private boolean scommitment = true;
	private boolean simage = true;
	private boolean shash = false;
	private boolean surl = false;
	private boolean sreason = false;
	private boolean slocation = false;
	private boolean scontact = false;

	private boolean sonlyImageWidget = false;

	private byte[] image = null;
	private Image SignImage;
	private com.lowagie.text.Image pdfImage;

	public SignatureObjectImpl(int number, String signername, String signerCA, String signerDepartment, String signerCertSerial,
			String signerOrganization, String signerDate, String signerCommitment, byte[] image, String signatureReason, String signatureLocation, String signatureContact) {
		super();

		// Exceptions from any step are printed, and the object keeps whatever fields were set
		// before the failure.
		try{
			this.number = number;
			this.signername = signername;
			this.signerCA = signerCA;
			this.signerDepartment = signerDepartment;
			this.signerCertSerial = signerCertSerial;
			this.signerOrganization = signerOrganization;
			this.signerDate = signerDate;
			this.signerCommitment = signerCommitment;
			this.image = image;
			// Built once here from the bytes; AWT decodes such an image lazily, so bad image data
			// need not fail at this point.
			this.SignImage = Toolkit.getDefaultToolkit().createImage(image);
			this.signatureReason = signatureReason;
			this.signatureLocation = signatureLocation;
			this.signatureContact = signatureContact;
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}

	public SignatureObjectImpl(int number, String signername, String signerCA, String signerDepartment, String signerCertSerial,
			String signerOrganization, String signerDate, String signerCommitment, String signatureReason, String signatureLocation, String signatureContact){
		super();

		try{
			this.number = number;
			this.signername = signername;
			this.signerCA = signerCA;
			this.signerDepartment = signerDepartment;
			this.signerCertSerial = signerCertSerial;
			this.signerOrganization = signerOrganization;
			this.signerDate = signerDate;
			this.signerCommitment = signerCommitment;

			// No image bytes are given, so the image flag is turned off while the other show flags
			// keep their defaults.
			this.simage = false;
			this.signatureReason = signatureReason;
			this.signatureLocation = signatureLocation;
			this.signatureContact = signatureContact;

		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}	

	/**
	 * The show flags keep their defaults here, so signer fields flagged as shown are still null.
	 */
	public SignatureObjectImpl(int number, Image hashPDF417, com.lowagie.text.Image pdfimage, String hash, String url){
		super();

		try{
			this.number = number;
			this.hashPDF417 = hashPDF417;
			this.pdfImage = pdfimage;
			this.stringhashPDF417 = hash;
			this.url = url;

		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}

	/**
	 * Replaces the stored bytes only; getSignImage keeps returning the image built by the first
	 * constructor, or null for the other two.
	 */
	public void setImage(byte[] image) {
		this.image = image;
	}

	public void setStringhashPDF417(String stringhashPDF417) {
		this.stringhashPDF417 = stringhashPDF417;
	}

	public String getUrl(){
		return url;
	}
	
	/**
	 * Sets nine show flags at once; the argument order puts CA before date. The image, reason,
	 * location, contact and only-image-widget flags are left as they were.
	 */
	public void showProperties(boolean ssignername, boolean sca, boolean sdate, boolean sdepart, boolean sorg, boolean scommitment, boolean scertserial, boolean shash, boolean surl){
	
		this.ssignername = ssignername;
		this.sca = sca;
		this.sdate = sdate;
		this.sdepart = sdepart;
		this.sorg = sorg;
		this.scommitment = scommitment;
		this.scertserial = scertserial;
		this.shash = shash;
		this.surl = surl;
	}

	/**
	 * AWT form of the barcode, null unless the barcode constructor was used.
	 */
	public Image getHashPDF417() {
		return hashPDF417;
	}

	public String getSignerCA() {
		return signerCA;
	}

	public String getSignerCertSerial() {
		return signerCertSerial;
	}

	public String getSignerCommitment() {
		return signerCommitment;
	}

	public String getSignerDate() {
		return signerDate;
	}

	public String getSignerDepartment() {
		return signerDepartment;
	}

	public String getSignerOrganization() {
		return signerOrganization;
	}

	public String getStringhashPDF417() {
		return stringhashPDF417;
	}

	public String getSignername() {
		return signername;
	}
	
	public byte[] getImage() {
		return this.image;
	}
	
	/**
	 * PDF-library image, set only by the barcode constructor; null for signature objects.
	 */
	public com.lowagie.text.Image getPdfImage() {
		return this.pdfImage;
	}
	
	/**
	 * AWT image made from the bytes, set only by the first constructor.
	 */
	public Image getSignImage() {
		return this.SignImage;
	}

	public boolean isSlocation() {
		return slocation;
	}

	public void setSlocation(boolean location) {
		this.slocation = location;
	}

	public boolean isSContact() {
		return scontact;
	}

	public void setSContact(boolean scontact) {
		this.scontact = scontact;
	}

	public boolean isSonlyImageWidget() {
		return sonlyImageWidget;
	}

	public void setOnlyImageWidget(boolean onlyImageWidget) {
		this.sonlyImageWidget = onlyImageWidget;
	}
	
	public boolean isSreason() {
		return sreason;
	}

	public void setSreason(boolean reason) {
		this.sreason = reason;
	}
	
	public boolean isSca() {
		return sca;
	}

	public void setSca(boolean sca) {
		this.sca = sca;
	}

	public boolean isScertserial() {
		return scertserial;
	}

	public void setScertserial(boolean scertserial) {
		this.scertserial = scertserial;
	}

	public boolean isScommitment() {
		return scommitment;
	}

	public void setScommitment(boolean scommitment) {
		this.scommitment = scommitment;
	}

	public boolean isSdate() {
		return sdate;
	}

	public void setSdate(boolean sdate) {
		this.sdate = sdate;
	}

	public boolean isSdepart() {
		return sdepart;
	}

	public void setSdepart(boolean sdepart) {
		this.sdepart = sdepart;
	}

	public boolean isShash() {
		return shash;
	}

	public void setShash(boolean shash) {
		this.shash = shash;
	}

	public boolean isSimage() {
		return simage;
	}

	public void setSimage(boolean simage) {
		this.simage = simage;
	}

	public boolean isSorg() {
		return sorg;
	}

	public void setSorg(boolean sorg) {
		this.sorg = sorg;
	}

	public boolean isSsignername() {
		return ssignername;
	}

	public void setSsignername(boolean ssignername) {
		this.ssignername = ssignername;
	}

	public boolean isSurl() {
		return surl;
	}

	public void setSurl(boolean surl) {
		this.surl = surl;
	}

	public String getSignatureReason() {
		return this.signatureReason;
	}

	public String getSignatureLocation() {
		return this.signatureLocation;
	}

	public String getSignatureContact() {
		return this.signatureContact;
	}

}
