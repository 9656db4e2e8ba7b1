package com.valnomex.esigna.util;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

/**
 * Construccion de peticiones despues de la firma.
 */
public class AfterSignRequest {

	private static final LogToolbox log = LogToolbox.createLogInstance(BeforeSignRequest.class.getName());
	
	/**
	 * Clave para obtener el identificador del repositorio
	 */
	private static String repositoryIdKey = "idrepository";

	/**
	 * Clave para obtener el identificar del documento dentro del repositorio
	 */
	private static String documentIdKey = "documentid";
	
	/**
	 * Clave para obtener el identificador del usuario que ejecuta la accion
	 */
	private static String userIdKey = "iduser";

	/**
	 * Clave para obtener el identificador de la organizacion destino
	 */
	private static String organizationGroupIdKey = "idorganizationgroup";
	
	/**
	 * Clave para obtener el identificador del rol
	 */
	private static String rolIdKey = "idrol";
	
	/**
	 * Hashmap con los valores de la peticion
	 */
	private HashMap requestData = new HashMap();
	
	/**
	 * Construye el objeto a partir del String recibido y lo almacena en el hashMap
	 * @param parameter
	 */
	public void buildObject(String parameter){
		// Decodes Base64, then reads one serialized object. On any failure the error is logged and
		// requestData keeps its previous value, which is the empty map on a new instance.
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try{
			byte[] data = Conversions.base64ToBytes(parameter);
			bais = new ByteArrayInputStream(data);
			// Only java.util.HashMap and java.lang.String may be resolved. Any other class named
			// in the stream throws InvalidClassException before it is loaded.
			ois = new ObjectInputStream(bais){
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if(!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)){
						throw new InvalidClassException(name, "Clase no permitida");
					}
					return super.resolveClass(desc);
				}
			};
			
			// A stream holding a null object leaves requestData null, which is why every getter
			// checks for null.
			requestData = (HashMap)ois.readObject();
		}catch(Exception ex){
			log.errorWithTrace("Error al construir la peticion BeforeSignRequest", ex);
		}
	}
	
	/**
	 * Obtiene el identificador del repositorio
	 * @return
	 */
	public String getIdRepository(){
		// Returns null when the map is null or the key is absent. A value that is not a String,
		// such as a nested HashMap, throws ClassCastException.
		String idRepository = null;
		if(requestData != null){
			idRepository = (String)requestData.get(repositoryIdKey);
		}
		return(idRepository);
	}
	
	/**
	 * Obtiene el identificador del documento
	 * @return
	 */
	public String getDocumentId(){
		String documentId = null;
		if(requestData != null){
			documentId = (String)requestData.get(documentIdKey);
		}
		return(documentId);
	}
	
	/**
	 * Obtiene el identificador del usuario
	 * @return
	 */
	public String getIdUser(){
		String idUser = null;
		if(requestData != null){
			idUser = (String)requestData.get(userIdKey);
		}
		return(idUser);
	}
	
	/**
	 * Obtiene el identificador del grupo destino
	 * @return
	 */
	public String getIdOrganizationGroup(){
		String idGr = null;
		if(requestData != null){
			idGr = (String)requestData.get(organizationGroupIdKey);
		}
		return(idGr);
	}

	/**
	 * Obtiene el identificador del rol
	 * @return
	 */
	public String getIdRol(){
		String idRol = null;
		if(requestData != null){
			idRol = (String)requestData.get(rolIdKey);
		}
		
		return(idRol);
	}
}
