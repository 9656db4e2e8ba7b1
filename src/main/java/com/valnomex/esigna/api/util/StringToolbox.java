package com.valnomex.esigna.api.util;

import com.valnomex.esigna.util.Base64;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.rmi.server.UID;
import java.util.HashMap;

/**
 * Herramientas de manipulacion de String.
 */
public class StringToolbox {
  
  private static final LogToolbox log = LogToolbox.createLogInstance(StringToolbox.class.getName());

  /**
   * Aplica padding 
   * @param value Cadena a aplicar padding
   * @param targetLength tamaño de la cadena resultante
   * @param padChar el caracter. Ej: '0'
   * @param paddingLeft si es en la izquirda o en la derecha
   * @return la cadena rellena
   */
  public static String paddingString(String value, int targetLength, char padChar, boolean paddingLeft){
      StringBuffer buffer = new StringBuffer(value);
      int strLength = buffer.length();
      if(targetLength > 0 && targetLength > strLength){
          for(int i = 0; i <= targetLength; i++){
              if(paddingLeft){
                  if(i < targetLength-strLength) buffer.insert(0, padChar);
              }
              else{
                  if(i > strLength)
                      buffer.append(padChar);    
                  
              }
          }
      }
      
      return (buffer.toString());
  }
  
  /**
   * Pasa la cadena a minusculas y pone en mayuscula la primera letra de cada palabra
   * @param str String a ser convertida
   * @return String convertida
   */
  public static String getCapitalized(String str) 
  {
    char prevCh = '.';
    String rtn = null;
    if(str != null && !str.equals("")){
      str = str.toLowerCase();
      StringBuffer builder = new StringBuffer(str.length());
  
      for (int i = 0; i < str.length(); i++) 
      {
        char ch = str.charAt(i);
  
        if (Character.isLetter(ch) && !Character.isLetter(prevCh))
          builder.append(Character.toUpperCase(ch));
        else
          builder.append(ch);
        prevCh = ch;
      }
      rtn = builder.toString();
    }
    else
      rtn = str;
    
    return rtn;
   }
  
  /**
   * Separa un string en grupos de determinados caracteres intercalando separadores
   * salvo que las divisiones sean espacios en cuyo caso salta hacia el salto de linea.
   * @param str
   * @param group
   * @param sep
   * @return String con secciones separadas con pad ${sep}
   */
  public static String getInGroups(String str, int group, String sep){
      int col = 0;
      int backTo = 0;
      int lineStart = 0;
      String rtn = null;
      if(str != null && !str.equals("")){
          StringBuffer strb = new StringBuffer(str.length());
          for (int i = 0; i < str.length(); i++){ 
              char ch = str.charAt(i);
              if(col == group){
                  if(Character.isSpaceChar(ch)){
                      strb.append(sep);
                      lineStart = strb.length();
                      col = -1;
                  }
                  else{
                      backTo = strb.lastIndexOf(" ");
                      if(backTo < lineStart)
                          backTo = strb.length() - 1;
                      strb.insert(backTo+1, sep);
                      lineStart = backTo + 1 + sep.length();
                      col = strb.length() - lineStart;
                  }
              }
              if(col != -1)
                  strb.append(ch);
              
              col++;
          }
          rtn = strb.toString();
      }
      else
        rtn = str;
      
      return rtn;
  }
  
  /** 
   * Envuelve un string en un formato de lineas de tamaño determinado,
   * sin cortar las palabras.
   * @param str
   * @param cols
   * @return Cadena en lineas
   */
  public static String wrapInLines(String str, int cols){
          String sep = "\r\n";
          int col = 0;
          String rtn = null;
          if(str != null && !str.equals("")){
              StringBuffer strb = new StringBuffer(str.length());
              StringBuffer word = new StringBuffer();
              for (int i = 0; i < str.length(); i++){ 
                  char ch = str.charAt(i);
                  if(Character.isSpaceChar(ch)){
                      word.append(ch);
                      strb.append(word);
                      word = new StringBuffer();
                  }
                  else if(ch == '\n'){
  					word.append(ch);
                      strb.append(word);
                      word = new StringBuffer();
  					col = 0;
                  }
                  else{
                      word.append(ch);
                  }
                      
                  if(col == cols){
                      strb.append(sep);
                      col = 0;
                  }
                  col++;
              }
              strb.append(word);
              rtn = strb.toString();
          }
          else
            rtn = str;
          
          return rtn;
  }
  
  /**
   * Limpia una cadena desde desde un caracter<br> determinado
   * @param value
   * @param fr
   * @return cadena limpia
   */
  public static String substringFromFirst(String value, String fr){
      String rtn = value;
      if(value != null){
          int indx = value.indexOf(fr);
          if(indx > -1){
              rtn = value.substring(indx+1);
          }
      }
      
      return rtn;
  }
  
  /**
   * Implementacion de join
   * 
   * @param pieces
   * @param sep
   * @return concatenación contenidos en array con separador.
   */
  public static String join(String[] pieces, String sep) {
      String rtn = null;
      if (pieces.length == 0) {
          rtn = "";
      } else {
          StringBuffer buf = new StringBuffer();
          buf.append(pieces[0]);
          int n = pieces.length;
          for (int i = 1; i < n; i++) {
              buf.append(sep).append(pieces[i]);
          }
          rtn = buf.toString();
      }
      return rtn;
  }
  
  /**
   * Da formato a un número con un caracter de relleno a la izquierda.
   * 
   * @param number
   *            numero a formatear
   * @param strFill
   *            caracter de relleno
   * @param digits
   *            dígitos totales del número
   * @return String conteniendo el número formateado
   */
  public static String FormatNumber(String number, String strFill, int digits) {
  String rtn = null;
  
  StringBuilder fill = new StringBuilder();
  for (int i = 0; i < digits; i++)
   fill.append(strFill);
  rtn = (fill + number).substring((fill + number).length() - digits);
  
  return rtn;
  }
  
  
  /**
   * Da formato a un número con un caracter de relleno a la derecha.
   * 
   * @param number
   *            numero a formatear
   * @param strFill
   *            caracter de relleno
   * @param digits
   *            dígitos totales del número
   * @return String conteniendo el número formateado
   */
  public static String FormatNumberByRight(String number, String strFill, int digits) {
  	String rtn = null;
  
  	StringBuilder fill = new StringBuilder();
  	for (int i = 0; i < digits; i++)
  		fill.append(strFill);
  	rtn = (number + fill).substring(0, digits);
  
  	return rtn;
  }
  
  /**
   * Redondea un numero decimal a dos decimales
   * @param d
   * @return
   */
  public static double round2(double d){
  	return (Math.rint(d*100)/100);
  }
  
  /**
   * Redondea un numero decimal a dos decimales y lo devuelve
   * en formato String
   * @param d
   * @return
   */
  public static String round2str(double d){
	    double rounded = Math.rint(d*100)/100;
	    String rtn = String.valueOf(rounded);
	    rtn = rtn.replaceAll(",", ".");
	    String decimales = null;
	    if ((rtn.indexOf('.') != -1)){
	    	decimales = rtn.substring(rtn.indexOf('.')+1);
	    	if (decimales.length() == 1){
	    		rtn+= "0";
	    	}
	    } else {
	    	rtn+= ".00";
	    }
	    
	    return rtn;
	  }
  
  
  public static boolean isNumber(String num){
	  boolean rtn = false;
	  try{
		  Integer.valueOf(num);
		  rtn = true;
	  }catch (NumberFormatException ex){
		  log.debug(ex.getMessage());
		  try {
				Double.valueOf(num); 
				rtn = true;
		  }
		  catch (NumberFormatException ex2){
			  log.debug(ex2.getMessage());
			 
			 try {
					Long.valueOf(num);
					rtn = true;
			 }
			 catch (NumberFormatException ex3) {
					log.debug(ex3.getMessage());
			 }
		  }
	  }
	  
	  return rtn;
  }
  
  /**
   * Genera un codigo de identificacion unico.
   * @return id unico
   */
  public static String GetUID(){
      String rtn = null;
      UID regId = null;
      try{
          regId = new UID();
          rtn = regId.toString().replaceAll(":", "");
      }catch(Exception ex){
          rtn = "";
          regId = null;
      }
      
      return rtn;
  }
  


  /**
   * Encrypta una cadena en base64
   * @param dpass
   * @return
   */
  public static String Encrypt(String dpass) {
  	String epass = "";
  	epass = Conversions.bytesToBase64(dpass.getBytes(Charset.forName("ISO-8859-1")));
  	epass = epass.replaceAll("\r\n", "");
  	return epass;
     }
  
  /**
   * Desencrypta una cadena en base64
   * @param epass
   * @return
   */
  public static String Decrypt(String epass) {
  	String dpass = "";
  	byte[] decodedbytes = null;
  	
  	try{
      	decodedbytes = Base64.decode(epass);
      	dpass = new String(decodedbytes, "ISO-8859-1");
  	} catch(Exception ex){
  		log.errorWithTrace("", ex);
  	}
  	
  	return dpass;
     }
  
  /**
   * Parsea un string conteniendo un HashMap definido
   * @param strMap
   * @return
   * @throws Exception
   */
  public static HashMap getHashMap (String strMap) throws Exception{
      HashMap rtn = null;
      	XMLDecoder decoder = null;
          try {
              decoder = new XMLDecoder(new ByteArrayInputStream(strMap.getBytes("UTF-8")));
              rtn = (HashMap)decoder.readObject();
              decoder.close();
              decoder = null;
          } finally {
        	  decoder = null;
          }

      return rtn;
  }
  
  /**
   * Parsea un array de bytes conteniendo un HashMap definido
   * @param strMap
   * @return
   * @throws Exception
   */
  public static HashMap getHashMap (byte[] map) throws Exception{
      HashMap rtn = null;
      XMLDecoder decoder = null;
      String strMap = null;
          try {
          	  strMap = new String(map,"UTF-8"); 
              decoder = new XMLDecoder(new ByteArrayInputStream(strMap.getBytes("UTF-8")));
              rtn = (HashMap)decoder.readObject();
              decoder.close();
              decoder = null;
          } finally {
        	  decoder = null;
          }

      return rtn;
  }
  
  
//TODO: Normalizar esto, existe java.text.Normalizer y removeAccents()
  /**
   *  metodo "unaccent" con el sgte criterio:
   * 	 a à -> a
			 ä -> a
			 â -> a
			é è -> e
			   ë -> e
			   ê -> e
			í ì -> i
				 ï -> i
				 î -> i
				ó ò -> o
				   ö -> o
				   ô -> o
			ú ù -> u
				 ü -> u
				 û -> u
			 ý -> y
				 ÿ -> y
				 
				 
				 
	   A À -> A
			Ä -> A
			Â -> A
			È É -> E
			Ë -> E
			Ê -> E
			Ì Í -> I
			Ï -> I
			Î -> I
			Ò Ó -> O
			Ö -> O
			Ô -> O
			Ù Ú -> U
			Ü -> U
			Û -> U
			Ý -> Y
  */
  public static String unaccent(String x) {
  	if (x != null) {
  		x = x.replaceAll("[áàäâ]", "a");
  		x = x.replaceAll("[ÁÀÄÂ]", "A");
  		x = x.replaceAll("[éèëê]", "e");
  		x = x.replaceAll("[ÉÈËÊ]", "E");
  		x = x.replaceAll("[íìïî]", "i");
  		x = x.replaceAll("[ÍÌÏÎ]", "I");
  		x = x.replaceAll("[óòöô]", "o");
  		x = x.replaceAll("[ÓÒÖÔ]", "O");
  		x = x.replaceAll("[úùüû]", "u");
  		x = x.replaceAll("[ÚÙÜÛ]", "U");
  		x = x.replaceAll("[ýÿ]", "y");
  		x = x.replaceAll("[Ý]", "Y");
  	}
  	return x;
  }

}
