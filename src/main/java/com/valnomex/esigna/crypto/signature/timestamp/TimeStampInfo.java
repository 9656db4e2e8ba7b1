package com.valnomex.esigna.crypto.signature.timestamp;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

/**
 * Datos relacionados con la información que reciba o genere el TSA 
 * Clase diseñada de manera que el paso de parametros sea desacoplado de cualquier implementación especifica de un TSAgent
 * Por el momento algunos de los atributos son opcionales, pero se deben agregar todos para tener la RFC completa
 * (?Crear definición de constructor sin algunos campos opcionales?)
 */
public class TimeStampInfo 
{
	//--------------------------------------------------------------------------
	// Atributos
	//--------------------------------------------------------------------------
	private BigInteger version;
		
	/**
	 * Dotted OID string for the TSA policy. buildTSTinfo rejects null or "".
	 */
	private String policyId;
	
	/**
	 * OID string of the digest algorithm used for the MessageImprint.
	 */
	private String digestAlg;

	/**
	 * Hash of the stamped data. It is required, and the array is stored by reference, not copied.
	 */
	private byte[] digest;
	
	private BigInteger serialNumber;
	
	/**
	 * Not read when the token is built. The time always comes from timeSource.
	 */
	private Date genTime;
	
	/**
	 * seconds, millis and micros are used only when all three are set.
	 */
	private BigInteger seconds;
	
	private BigInteger millis;
	
	private BigInteger micros;
	
	// bandera que controla el ordenamiento de sellos de tiempo, inicializada por defecto a false
	private Boolean ordering = false;
	
	private BigInteger nonce;
	
	/**
	 * DER-encoded X500Name of the TSA.
	 */
	private byte[] tsaName;
	
	// Extensiones de la info del sello de tiempo
	private ArrayList<Extension> extensionList;
	
	// Extensiones de la info del sello de tiempo en un array de tipo Extensions
	private Extensions extensions;
	
	// proporcionado por el agente TSA
	private TimeSourceInt timeSource;
	
	//--------------------------------------------------------------------------
	// Constructores
	//--------------------------------------------------------------------------
	
	public TimeStampInfo(BigInteger vers, String policyId, String digestAlg, byte[] digest, BigInteger serialNum, TimeSourceInt queryTimeStamp)
	{
		// The version is only stored here. buildTSTinfo does not pass it to the TSTInfo.
		this.version = vers;
		this.policyId = policyId;
		this.digestAlg = digestAlg;
		this.digest = digest;
		this.serialNumber = serialNum;
		// The time source is not queried now, only when the token is built.
		this.timeSource = queryTimeStamp;
	}
	
	//--------------------------------------------------------------------------
	// Metodos: GETTERS & SETTERS
	//--------------------------------------------------------------------------
	
	//Setter de version
	public void setVersion(BigInteger version) {
		this.version = version;
	}

	//Getter de version
	public BigInteger getVersion() {
		return version;
	}

	//Setter de policy id (oid)
	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	//Getter de policy id (oid)
	public String getPolicyId() {
		return policyId;
	}
	
	public void setDigestAlg(String digestAlg)
	{
		this.digestAlg = digestAlg;
	}
	
	public String getDigestAlg()
	{
		return digestAlg;
	}
	
	public void setDigest(byte[] digest)
	{
		this.digest = digest;
	}
	
	public byte[] getDigest()
	{
		return digest;
	}
	
	public void setSerialNumber(BigInteger serialNumber)
	{
		this.serialNumber = serialNumber;
	}
	
	public BigInteger getSerialNumber()
	{
		return serialNumber;
	}
	
	public void setGenTime(Date genTime)
	{
		this.genTime = genTime;
	}
	
	public Date getGenTime()
	{
		return genTime;
	}
	
	public void setSeconds(BigInteger seconds)
	{
		this.seconds = seconds;
	}
	
	public BigInteger getSeconds()
	{
		return seconds;
	}
	
	public void setMillis(BigInteger millis)
	{
		this.millis = millis;
	}
	
	public BigInteger getMillis()
	{
		return millis;
	}
	
	public void setMicros(BigInteger micros)
	{
		this.micros = micros;
	}
	
	public BigInteger getMicros()
	{
		return micros;
	}
	
	/**
	 * Takes a primitive, so ordering can never become null through this setter.
	 */
	public void setOrdering(boolean ordering)
	{
		this.ordering = ordering;
	}
	
	public Boolean isOrdering()
	{
		return ordering;
	}
	
	public void setNonce(BigInteger nonce)
	{
		this.nonce = nonce;
	}
	
	public BigInteger getNonce()
	{
		return nonce;
	}
	
	public void setTsaName(byte[] tsaName)
	{
		this.tsaName = tsaName;
	}
	
	public byte[] getTsaName()
	{
		return tsaName;
	}
	
	/**
	 * Ignored by the formatter whenever setExtensions has supplied a non-null value.
	 */
	public void setExtensionList(ArrayList<Extension> extensionList)
	{
		this.extensionList = extensionList;
	}
	
	public ArrayList<Extension> getExtensionList()
	{
		return extensionList;
	}
	
	public void setTimeSource(TimeSourceInt timeSource)
	{
		this.timeSource = timeSource;
	}
	
	public TimeSourceInt getTimeSource()
	{
		return timeSource;
	}
	
	public void setExtensions(Extensions extensions)
	{
		this.extensions = extensions;
	}
	
	public Extensions getExtensions()
	{
		return extensions;
	}
	
}
