/*
 * Parses DER bytes into BouncyCastle ASN1Primitive objects and walks them recursively to pull out
 * octets, strings, OIDs, integers and dates. getASN1Primitive reads a single object and wraps any
 * failure in ESignFormatterException. getASN1PrimitiveOld and getDERObjectExtension expect an
 * outer OCTET STRING and parse its contents as a second DER object. getOctetValues(byte[]) chains
 * that unwrapping into the recursive walker. Most errors are logged rather than thrown, so callers
 * get null, an empty vector or an empty string back.
 */
package com.valnomex.esigna.util;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERT61String;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.Time;

/**
 * Funciones especificas para el manejo de objetos DER
 */
public class DERToolbox{
		
	/**
	 * Log de la clase
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(DERToolbox.class.getName());

	/** 
	 * Extrae los valores Octect de un arrayBytes en un vector de objectos.
	 * 
	 * @param 	encoded		Arrays de Bytes.
	 * @return	Vector de objectos.
	 */
	public static Vector getOctetValues(byte[] encoded){
		// Null input or a failed unwrap leaves the primitive null, and the walker then returns an
		// empty vector.
		Vector primitiveValues = null;
		try{
			ASN1Primitive primitive = getASN1PrimitiveOld(encoded);
			primitiveValues = getOctetValues(primitive);
		}catch(Exception ex){
			log.errorWithTrace("Error en getOctetValues", ex);
		}
		return(primitiveValues);
	}
	
	/** 
	 * Extrae los valores Octect de un DERObject en un vector de objectos
	 * 
	 * @param 	primitive		Objeto ASN1.
	 * @return	Vector de objectos.
	 */
	public static Vector getOctetValues(ASN1Primitive primitive){
		
		// This empty vector is the result for null input and for any type not matched below.
		Vector octetValues = new Vector();
		
		try{
			if(primitive != null){
				// Containers are flattened by concatenating the recursive results in element
				// order. For example, SEQUENCE { OID 1.2.3, OCTET STRING 01 } gives ["1.2.3",
				// byte[]{0x01}].
				if(primitive instanceof DERSequence){   	
					Vector octet = new Vector();
			        Enumeration en = ((DERSequence)primitive).getObjects();
			        while(en.hasMoreElements()){
			        	octet.addAll(getOctetValues((ASN1Primitive)en.nextElement()));
			        }
			        return octet;
				}else if (primitive instanceof DLSequence) {
			        Vector octet = new Vector();
			        Enumeration en = ((DLSequence)primitive).getObjects();
			        while(en.hasMoreElements()){
			        	octet.addAll(getOctetValues((ASN1Primitive)en.nextElement()));
			        }
			        return octet;
				} else if (primitive instanceof DERSet) {
			        Vector octet = new Vector();
			        Enumeration en = ((DERSet)primitive).getObjects();
			        while(en.hasMoreElements()){
			        	octet.addAll(getOctetValues((ASN1Primitive)en.nextElement()));
			        }
			        return octet;      
				} else if (primitive instanceof DERObjectIdentifier) {
					DERObjectIdentifier oid = (DERObjectIdentifier)primitive;
					Vector octet = new Vector();
					octet.add(oid.getId());
			        return octet;
		        } else if (primitive instanceof DEROctetString) {
					Vector octet = new Vector();
			        DEROctetString octetString = (DEROctetString)primitive;
			        octet.add(octetString.getOctets());
			        return octet;
				} else if (primitive instanceof DERIA5String) {
					Vector octet = new Vector();
			        DERIA5String ia5string = (DERIA5String)primitive;
			        octet.add(ia5string.getOctets());
			        return octet;
			    } else if (primitive instanceof DERT61String) {
					Vector octet = new Vector();
			        DERT61String t61string = (DERT61String)primitive;
			        octet.add(t61string.getOctets());
			        return octet;
			    } else if (primitive instanceof DERPrintableString) {
					Vector octet = new Vector();
			        DERPrintableString printablestring = (DERPrintableString)primitive;
			        octet.add(printablestring.getString());
			        return octet;
			    } else if (primitive instanceof DERInteger) {
					Vector octet = new Vector();
			        DERInteger integer = (DERInteger)primitive;
			        octet.add(integer.getValue());
			        return octet;
			    } else if (primitive instanceof DERTaggedObject) {
						DERTaggedObject setAux = (DERTaggedObject)primitive;
						if(setAux.isExplicit() && !setAux.isEmpty()){
							// The result is stored rather than returned here, and it reaches the
							// caller through the final return.
							octetValues = getOctetValues(setAux.getObject());
						} else{
					    	try{
							    DEROctetString octetString = (DEROctetString)setAux.getObject();
								byte[] octet = octetString.getOctets();
								Vector octetValuesAux = new Vector();
							    octetValuesAux.add(octet);
							    return octetValuesAux;
					    	}
					    	catch(Exception ex){
								octetValues = getOctetValues(setAux.getObject());
					    	}
						}
					}
			}
		}catch(Exception ex){
			// Any exception is logged, and whatever octetValues holds at that point is returned.
			log.errorWithTrace("Error al recuperar valores", ex);
		}
		return(octetValues);
	}

	/**
	 * 
	 * @param encoded	Arrays de Bytes.
	 * @return			DERObject.
	 */
	public static ASN1Primitive getDERObjectExtension(byte[] encoded){
		// Two-level parse: the bytes must hold an OCTET STRING whose contents are themselves one
		// DER object.
		ASN1Primitive primitive = null;
		
		if(encoded != null){
			try{
				byte[] data = null;
				
		    	ASN1InputStream dis = new ASN1InputStream(new ByteArrayInputStream(encoded));
				ASN1OctetString oct = (ASN1OctetString)dis.readObject();
				data = oct.getOctets();
				
				dis = new ASN1InputStream(new ByteArrayInputStream(data));
				primitive = dis.readObject();
				
				}catch(Exception ex){
					// A non-octet outer object or truncated data yields null without logging,
					// unlike getASN1PrimitiveOld.
					primitive = null;
				}
		}	
		
		return(primitive);
	}
	

	
	/**
	 * Recupera un DERObject
	 * @param bytes
	 * @return
	 * @throws ESignFormatterException
	 */
	public static ASN1Primitive getDERObject(byte[] bytes) throws ESignFormatterException{
		// Single-level parse with no OCTET STRING unwrapping.
		return(getASN1Primitive(bytes));
	}
	
	/**
	 * Same two-level unwrap as getDERObjectExtension, but a failure is logged before null is
	 * returned.
	 */
	public static ASN1Primitive getASN1PrimitiveOld(byte[] encoded){
		ASN1Primitive primitive = null;

		if(encoded != null){
			try{

				byte[] data = null;
				
				ASN1InputStream dis = new ASN1InputStream(encoded);

				ASN1OctetString oct = (ASN1OctetString)dis.readObject();
				data = oct.getOctets();
				
				dis = new ASN1InputStream(data);
				primitive = dis.readObject();
				
			}catch(Exception ex){
				log.errorWithTrace("Error en getASN1Primitive", ex);
			}
		}	
		
		return(primitive);
	}

	/*
	 * Creación del objeto DERObject a partir de un array de bytes.
	 * 
	 * @param encoded	Arrays de Bytes.
	 * @return			DERObject.
	 */
	public static ASN1Primitive getASN1Primitive(byte[] encoded) throws ESignFormatterException{
		ASN1Primitive primitive = null;
		ASN1InputStream dis = null;

		try{

				// Null input returns null without an exception. The stream is closed in finally,
				// and a failure to close is only logged.
				if(encoded != null){
					dis = new ASN1InputStream(new ByteArrayInputStream(encoded));
					primitive = dis.readObject();
				}

		}
		catch(Exception ex){
			throw new ESignFormatterException("Error al crear el objeto DER", ex);
		}
		finally{
			try{ 
				if(dis != null) dis.close();
			}catch(IOException ex){
				log.errorWithTrace("Error al cerrar stream", ex);
			}
		}
		
		return(primitive);
	}

	/*
	 * Recupera el ultimo valor String contenido en una secuencia DER.
	 * 
	 * @param derObject	Secuencia DER.
	 * @return			String.
	 */
	public static String getStringFromDERSequenceDERString(ASN1Primitive derObject){

		// Returns "" when the input is not a sequence, holds no string element, or an error
		// occurs.
		String result = "";
		Enumeration en = null;
		ASN1Primitive object = null;

		try{
			
			if(derObject instanceof DERSequence){
				
		        en = ((DERSequence)derObject).getObjects();
	
		        while(en.hasMoreElements()){
		            object = (ASN1Primitive)en.nextElement(); 
		            if(object instanceof ASN1String){
		            	// Each match overwrites the last, so the last string wins. For example,
		            	// SEQUENCE { OID, PrintableString "A", UTF8String "B" } gives "B".
		            	result = ((ASN1String)object).getString();
		            }
		        }
		       
		    }else if(derObject instanceof DLSequence){
		        en = ((DLSequence)derObject).getObjects();
	
		        while(en.hasMoreElements()){
		            object = (ASN1Primitive)en.nextElement(); 
		            if(object instanceof ASN1String){
		            	result = ((ASN1String)object).getString();
		            }
		        }
		    }
			
		}catch(Exception ex){
			log.errorWithTrace("", ex);
		}
			
		return(result);
	}
	
	/**
	 * Creación de un Attribute a partir de una secuencia DER.
	 * 
	 * @param derObj	Sequencia.
	 * @return			Attribute.
	 */
	public static Attribute getAttributeFromSequence(DERSequence derObj) throws Exception{
		Attribute attr = null;
		try{
			// Any failure is rethrown as a plain Exception with the same message and the original
			// as cause.
			attr = Attribute.getInstance(derObj);
		}catch(Exception ex){
			throw new Exception(ex.getMessage(), ex);	
		}
		return attr;
	}

	/**
	 * Extrae todos los valores DATE contenidos en un objeto DER.
	 * 
	 * @param derObject	Objecto DER de tipo fecha, conjunto o secuencia.
	 * @return			Lista de fechas.
	 */
	public static List<Date> getDateFromDERObject (ASN1Primitive derObject) {
		// Null input returns null rather than an empty list. A non-null input always gets a list,
		// even if nothing in it matches.
		List<Date> vector = null;
		try{
			if(derObject != null){
				vector = new ArrayList<Date>();
				
				Enumeration en = null;
				ASN1Primitive object = null;
	
				Date date = null;
				
				// UTCTime and GeneralizedTime are both converted through Time.getInstance. Sets
				// and sequences are flattened recursively. For example, SEQUENCE { UTCTime,
				// INTEGER, SET { GeneralizedTime } } yields two dates, and the INTEGER only logs a
				// debug message.
				if(derObject instanceof DERUTCTime){
					date = Time.getInstance((DERUTCTime)derObject).getDate();
					vector.add(date);
				}else if(derObject instanceof DERGeneralizedTime){
					date = Time.getInstance((DERGeneralizedTime)derObject).getDate();
					vector.add(date);
				}else if(derObject instanceof DERSet){
					en = ((DERSet)derObject).getObjects();
					while(en.hasMoreElements()){
						object = (ASN1Primitive)en.nextElement();
						vector.addAll(getDateFromDERObject(object));
					}
				}else if(derObject instanceof DERSequence){
					en = ((DERSequence)derObject).getObjects();
					while(en.hasMoreElements()){
						object = (ASN1Primitive)en.nextElement();
						vector.addAll(getDateFromDERObject(object));
					}
				}else{
					log.debug("[getDateFromDERObject] Error objeto de tipo DER desconocido");
				}
			}else{
				log.debug("[getDateFromDERObject] Error derObject nulo");
			}
		}catch(Exception ex){
			// After an exception, the dates collected so far are still returned.
			log.errorWithTrace("[getDateFromDERObject] Error recuperando fecha de objeto DER", ex);
		}
		
		return vector;
	}
}
