/*
 * Builds a mail's subject and body from an XML template by replacing #key# markers with parameter
 * values, where a value may itself hold #other# markers that are resolved first. buildBody prefers
 * the body node's CDATA text and falls back to its first value. Resolution caches values for one
 * call and tracks keys in progress to stop cycles.
 */
package com.valnomex.esigna.mail.util;

import com.valnomex.esigna.api.xml.xmlXPathManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Maneja la información de mensaje de correo electrónico a partir de una plantilla XML
 */
public class MailMappedTemplate extends MailSender {

	private xmlXPathManager xmlTemplate;
	private HashMap<String, String> templateParams;

	public MailMappedTemplate(InputStream is) throws FileNotFoundException {
		super();
		to = new Vector();
		templateParams = new HashMap<String, String>();
		xmlTemplate = new xmlXPathManager(is);
	}
	
	public MailMappedTemplate(String pathFile) throws FileNotFoundException {
		this(new FileInputStream(pathFile));
	}
	
	/**
	 * Keeps the given map itself, so later setParameter calls write into the caller's map.
	 */
	public void setParameters(HashMap<String,String> templateParams) {
		this.templateParams = templateParams;
	}
	
	public HashMap<String,String> getParameters() {
		
		return this.templateParams;
	}
	
	public void setParameter(String clave, String valor) {
		
		templateParams.put(clave, valor);
	}
	
	/**
	 * The key is stored as its decimal text, so 3 fills #3#.
	 */
	public void setParameter(Integer clave, String valor) {
		setParameter(clave.toString(), valor);
	}
	
	public String getParameter(String clave) {
		
		return this.templateParams.get(clave);
	}
	
	@Override
	public String buildBody() {
	
		tbody = xmlTemplate.getCdataValue(NODE_BODY);
		
		// Null or empty CDATA means the body is plain node text.
		if (tbody == null || tbody.equals("")) {
			tbody = xmlTemplate.getFirstValue(NODE_BODY);
		}
		
		if (tbody != null) {
			tbody = replaceParametersWithDependencyResolution(tbody);
		}
		
		return tbody;
	}

	@Override
	public String buildSubject() {
		
		// A subject set earlier and not empty is returned as it is, with no parameter replacement.
		if (tsubject == null || tsubject.equals("")) {
			tsubject = xmlTemplate.getFirstValue(NODE_SUBJECT);
			
			if (tsubject != null) {
				tsubject = replaceParametersWithDependencyResolution(tsubject);
			}
		}
			
		return tsubject;
	}
	
	/**
	 * Every key starts as unresolved (null); each key is then resolved and its marker replaced.
	 * With a="x#b#", b="y" and text "#a#", the result is "xy". Keys whose value is null leave
	 * their markers.
	 */
	private String replaceParametersWithDependencyResolution(String text) {
		
		ArrayList<String> tratandose = new ArrayList<String>();
		HashMap<String, String> resueltas = new HashMap<String, String>();
		Iterator<String> it = null;
		String clave = null;
		
		it = templateParams.keySet().iterator();
		while (it.hasNext()) {
			clave = it.next();
			
			resueltas.put(clave, null);
		}
		
		it = templateParams.keySet().iterator();
		while (it.hasNext()) {
			clave = it.next();
			
			String valorClave = resolverDependencias(clave, resueltas, tratandose);
			
			if (valorClave != null) {
				text = text.replace("#" + clave + "#", valorClave);
			}
		}
		
		return text;
	}
	
	/**
	 * In a cycle a="#b#", b="#a#", resolving a skips a inside b, so both cache and return "#a#".
	 */
	private String resolverDependencias(String clave, HashMap<String, String> resueltas, ArrayList<String> tratandose) {
		
		String sRes = resueltas.get(clave);
		String claveT = null;
		String valor = null;
		Iterator<String> it = null;
		
		tratandose.add(clave);
		
		if (sRes == null) {
			sRes = templateParams.get(clave);
			
			// matches() must cover the whole value, so (?s) lets '.' also cross line breaks.
			if (sRes != null && sRes.matches("(?s).*#.+#.*")) {
				// contiene dependencias
				it = templateParams.keySet().iterator();
				while (it.hasNext()) {
					claveT = it.next();
					
					if (sRes.contains("#" + claveT + "#")) {
						// consultar valor en el HashMap de resueltas:
						valor = resueltas.get(claveT);
						
						// las claves que se están resolviendo no se vuelven a tratar (evita ciclos)
						if (valor == null && !tratandose.contains(claveT)) {
							valor = resolverDependencias(claveT, resueltas, tratandose);
						}
						
						if (valor != null) {
							sRes = sRes.replace("#" + claveT + "#", valor);
						}
					}
				}
			}
		}
		
		// The result, even null, is cached so each key is resolved once per call.
		resueltas.put(clave, sRes);
		tratandose.remove(clave);
		
		return sRes;
	}
}
