package com.valnomex.esigna.batchServer.business;

import com.valnomex.esigna.api.data.file.FileProcessor;

import java.util.Date;

/**
 * Base interface providing methods to operate with the different batch file process
 * 
 */
public interface BatchFileProcessor extends FileProcessor {

	/**
	 * Methods to operate with the file is going to be processed
	 */
	public void run();

	/**
	 * Metodos para recuperar datos de la factura
	 * 
	 */
	/** Retorna el email del destinatario de la factura */
	public String getEmail();

	/** Retorna el cif del pagador */
	public String getBuyerCif();
	
	/** Retorna el nombre del comprador **/
	public String getBuyerName();
	
	/** Retorna el numero de la factura **/
	public Integer getNumFactura();
	
	/** Retorna la fecha de la factura **/
	public Date getFechaFactura();

	/**
	 * Returns the processor for the content wrapped inside the signature. A signed PDF returns
	 * itself. Formats with no wrapped content, or content that is not recognised, return null.
	 */
	public BatchFileProcessor getSignedFile();

}
