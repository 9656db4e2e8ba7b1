package com.valnomex.esigna.web.data.xml.WebModelForm;

import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;

/**
 * Holds who signed and when. The signer starts as an empty string and the date as null until
 * setSigDate is called.
 */
public class SignatureData
{
	private String signer = "";
	private Date signDate = null; 

	/**
	 * Gets the signer.
	 * 
	 * @return the signer
	 */
	public String getSigner(){
		return signer;
	}
	
	/**
	 * Sets the signer.
	 * 
	 * @param signer the new signer
	 */
	public void setSigner( String signer ){
		this.signer = signer;
	}
	
	/**
	 * Gets the sig date.
	 * 
	 * @return the sig date
	 */
	public Date getSigDate(){
		return signDate;
	}

	/**
	 * Sets the sig date.
	 * 
	 * @param dat the new sig date
	 */
	public void setSigDate( Date dat ){
		this.signDate = dat;
	}

	public String getFormattedSigDate()
	{
		// Formats whatever date is held, including the initial null if no date was set.
		return AppFormatter.formatDatetime( signDate );
	}

}
