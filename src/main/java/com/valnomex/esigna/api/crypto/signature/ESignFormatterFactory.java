package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatter;

/**
 * <p>
 * Title: ESignFormatterFactory
 * <p>
 * Description: La clase ESignFormatterFactory es la clase fabrica responsable
 * de crear el formateador de firma especificado en funcion del parametro id.
 */

public class ESignFormatterFactory {
	
	//Tipos de firma reconocibles
	public final static String ID_ESIGN_XADES = "xades";
	public final static String ID_ESIGN_F64 = "f64";
	
	public final static String EXT_ESIGN_XADES = ".esig";
	public final static String EXT_ESIGN_F64 = ".f64";

	
	public static ESignFormatter getFormatter(String id, ESign so) throws ESignFormatterException {
		
		ESignFormatter formatter = null;

		if ( id.toUpperCase().equals(ID_ESIGN_XADES.toUpperCase()) ) {
			formatter = new XadesFormatter(so);
		} else if ( id.toUpperCase().equals(ID_ESIGN_F64.toUpperCase())) {
					//Para f64 no se crea formateador
					formatter = null;
			} else {
				throw new ESignFormatterException("Formato de firma no reconocido");
			}
		return formatter;
		}
	
	public static String getExtension(String id)
	{
		String ext = "";
		
		if(id.equalsIgnoreCase(ID_ESIGN_XADES))
			ext = EXT_ESIGN_XADES;
		else if(id.equalsIgnoreCase(ID_ESIGN_F64))
				ext = EXT_ESIGN_F64;	
            
		return ext;
	}
}
