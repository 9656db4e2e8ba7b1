package com.valnomex.esigna.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encodificador Base64
 */
public class Base64 {

	/**
	 * Codifica un stream de bytes pasado como parametro
	 * 
	 * @param source stream de datos sin codificar
	 * @return un array con el stream en Base64
	 */
	public static byte[] encode(byte[] source) {
		// Same as encode(source, true), so the output has line breaks.
		return encode(source, true);
	}
	
	/**
	 * Codifica un stream de bytes pasado como parametro
	 * 
	 * @param source stream de datos sin codificar
	 * @param cutLines indica si se debe cortar el String resultante cada 64 caracteres
	 * @return un array con el stream en Base64
	 */
	public static byte[] encode(byte[] source, boolean cutLines){
		byte[] result = null;
		
		result = org.bouncycastle.util.encoders.Base64.encode(source);
		
		if (cutLines){
			//Insert line breaks every 64 characters
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Example: 100 bytes encode to 136 characters, written as 64, newline, 64, newline, 8.
			// No newline follows the last chunk, even when the length is an exact multiple of 64.
			// Empty input gives an empty array.
			for (int i=0; i<result.length; i+=64){
				if ((i+64) < result.length){
					baos.write(result, i, 64);
					baos.write('\n');
				} else {
					baos.write(result, i, (result.length - i));
				}
			}
			result = baos.toByteArray();
		}
		
		return result;
	}
	
	/**
	 * Decodifica un stream de bytes pasado como parametro
	 * 
	 * @param source stream de datos en Base64
	 * @return un array con el stream en sin codificar
	 */
	public static byte[] decode(byte[] source){
		return org.bouncycastle.util.encoders.Base64.decode(source);
	}

	/**
	 * Decodifica un texto en Base64; los saltos de linea se ignoran.
	 * 
	 * @param source texto en Base64
	 * @return los datos decodificados
	 */
	public static byte[] decode(String source){
		return decode(source.getBytes());
	}

	/**
	 * Codifica en Base64 en una sola linea.
	 * 
	 * @param source datos sin codificar
	 * @return el texto en Base64
	 */
	public static String encodeBytes(byte[] source){
		return new String(encode(source, false));
	}

	/**
	 * Decodifica un texto en Base64 y guarda los datos en un fichero.
	 * 
	 * @param source texto en Base64
	 * @param path ruta del fichero destino
	 */
	public static void decodeToFile(String source, String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(decode(source));
		}
	}
	
}
