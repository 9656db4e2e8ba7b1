/*
 * Decodes a Base64 parameter into a serialized HashMap and exposes its String entries for the
 * repository, document, service, task and task-list identifiers. buildObject must run first. Until
 * it succeeds, every getter reads the initial empty map and returns null.
 */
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
 * Construccion de peticiones antes de la firma.
 */
public class BeforeSignRequest {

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
	 * Clave para obtener el identificador del servicio
	 */
	private static String serviceIdKey = "idservice";

	/**
	 * Clave para obtener el identificador de la tarea
	 */
	private static String taskIdKey = "idtask";
	
	/**
	 * Clave para obtener los identificadores de las tareas
	 */
	private static String taskIdsKey = "taskids";

	/**
	 * Starts as an empty map, so getters return null before buildObject. It becomes null only if
	 * the stream itself encodes a null object.
	 */
	private HashMap requestData = new HashMap();
	
	public void buildObject(String parameter){
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try{
			byte[] data = Conversions.base64ToBytes(parameter);
			bais = new ByteArrayInputStream(data);
			// The resolveClass override lets only HashMap and String class descriptors resolve.
			// Any other class throws InvalidClassException and aborts readObject. For example, a
			// map holding an Integer value is rejected.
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
			
			// If the top-level object is a String rather than a map, this cast throws
			// ClassCastException.
			requestData = (HashMap)ois.readObject();
		}catch(Exception ex){
			// Failures are only logged, so the caller cannot tell that decoding failed, and
			// requestData keeps its previous contents.
			log.errorWithTrace("Error al construir la peticion BeforeSignRequest", ex);
		}
	}
	
	/**
	 * Each getter returns null when the map is null or the key is absent.
	 */
	public String getIdRepository(){
		String idRepository = null;
		if(requestData != null){
			idRepository = (String)requestData.get(repositoryIdKey);
		}
		return(idRepository);
	}
	
	public String getDocumentId(){
		String documentId = null;
		if(requestData != null){
			documentId = (String)requestData.get(documentIdKey);
		}
		return(documentId);
	}
	
	public String getIdService(){
		String idService = null;
		if(requestData != null){
			idService = (String)requestData.get(serviceIdKey);
		}
		return(idService);
	}
	
	public String getIdTask(){
		String idTask = null;
		if(requestData != null){
			idTask = (String)requestData.get(taskIdKey);
		}
		return(idTask);
	}
	
	/**
	 * The task list comes back as one raw String. It is not split here.
	 */
	public String getTaskIds(){
		String idTaskIds = null;
		if(requestData != null){
			idTaskIds = (String)requestData.get(taskIdsKey);
		}		
		return(idTaskIds);
	}
}
