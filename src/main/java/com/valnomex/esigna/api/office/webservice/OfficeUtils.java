package com.valnomex.esigna.api.office.webservice;

import java.util.HashMap;

/**
 * Utilidades para preparar las llamadas al servicio de automatización de
 * documentos ofimáticos.
 */
public class OfficeUtils {

	/**
	 * Añade una marca de la plantilla y el dato que la sustituye.
	 */
	public static void addOfficeMarker(HashMap markers, String marca, String dato) {
		markers.put(marca, dato);
	}
}
