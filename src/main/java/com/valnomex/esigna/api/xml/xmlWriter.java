package com.valnomex.esigna.api.xml;

import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds XML from a map whose keys are slash-separated paths and whose values are String or
 * String[]. A last segment starting with '@' names an attribute.
 */
public class xmlWriter 
{
	private Document doc;
	private String pathFile;
	private boolean adding;
	private DocumentBuilder builder;
	private String initxpath = "";
	private static final LogToolbox log = LogToolbox.createLogInstance(xmlWriter.class.getName());

	/**
	 * If parsing fails, pathFile and adding are never assigned, so they stay null and false.
	 */
	public xmlWriter (String pathFile, boolean adding)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no external entities are resolved while parsing
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			this.builder = factory.newDocumentBuilder();
	        if (!adding) 
	            this.doc = builder.newDocument();
	        else
	            doc = builder.parse(new File(pathFile));
	        this.pathFile = pathFile;
	        this.adding = adding;
		} 
		catch (Exception e) {
			log.errorWithTrace("", e);
		} 
	}
	/**
	 * Keys are lowercased before being compared with the mask. A mask containing uppercase letters
	 * therefore matches no key, while the default "" matches every key.
	 */
	public void setMask(String mask)
	{
		initxpath = mask;
	}
	
	/**
	 * The caller's map is changed: unmatched keys are removed and used array entries are set to
	 * "". Returns the path actually written, or null on failure.
	 */
	public String write(HashMap hm, String rootElement, String id, String service)
	{
		String rtn = null;
		
		try
		{
            // When adding, the loaded root is kept and rootElement, id and service are ignored.
            if (!adding) 
            {
            	Element root = doc.createElement(rootElement);
                root.setAttribute("id", id);
                root.setAttribute("service", service);
                doc.appendChild(root);
            } 
            
            // From here on, keys are ancestor paths and values are lists of finished nodes. A null
            // result ends up in the catch and write returns null.
            hm = processHashMap(hm);
			
            Iterator it = hm.keySet().iterator();
            String key = null;
			String []nodes = null;
			
	        while (it.hasNext()) 
	        {
                key = (it.next()).toString();
                nodes = key.split("/");
                if (hm.get(key) instanceof ArrayList)
                {
                	ArrayList childs = (ArrayList)hm.get(key);
                    for (int i = 0; i < childs.size(); i++) 
                        createNode(doc.getDocumentElement(), nodes, (Node)childs.get(i));
                }
	        }
		
	        rtn = writeXmlFile(doc, pathFile);
		}
		catch(Exception e)
		{
			log.errorWithTrace("", e);
		}
        
        return rtn;
		
	}
	
	private HashMap processHashMap(HashMap data)
	{
		HashMap hm = null;
		
		try
		{
			if (data != null)
			{
				String key = null;
				String []nodes = null;
				ArrayList processed = new ArrayList();
				hm = new HashMap();
				
				//ordenar las llaves para que quede en orden el xml
				Set claves = data.keySet();
	            ArrayList list = new ArrayList(claves);
	            TreeSet clavesOrd = new TreeSet(list);
	            Iterator it = clavesOrd.iterator();
	            
				while (it.hasNext()) 
				{
					key = (it.next()).toString();
					/*
					 * Solo si la llave tiene la secuencia '/' significa que es de un nodo que tarde o temprano debera colgar de un nodo padre
					 */
					if ((key.indexOf('/') != -1) && (key.toLowerCase().startsWith(initxpath)))
					{
						nodes = key.split("/");
							
						/*
						 * Por cada llave se decide si ya fue procesada o no
						 */
	            		String parentPathNode = key.substring(0, key.lastIndexOf('/'));
	            			
	            		// A parent with several leaf keys must be built only once. Its first key
	            		// builds it from all of them.
	            		if (!processed.contains(parentPathNode))
	            		{
	            			processed.add(parentPathNode);			
	            			
	            			String ancestorNode = null;
	            			
	            				/*
	            				 * Se desea saber cul es el nodo padre de donde debe montarse el nodo actual
	            				 */
	            				if (parentPathNode.lastIndexOf('/') != -1)
	            					ancestorNode = parentPathNode.substring(0, parentPathNode.lastIndexOf('/'));
	            				else
	            					ancestorNode = doc.getDocumentElement().getNodeName();
	            			
	            				/*
	            				 * Solo se crea el vector de hijos si al nodo padre todavia no se le ha agregado hijos
	            				 */
	            				ArrayList childs = null;
	            				// A single-segment parent such as "user" hangs from the document
	            				// root, keyed by the root's name.
	            				if (!hm.containsKey(ancestorNode))
	            					childs = new ArrayList();
	            				else
	            					childs = (ArrayList)hm.get(ancestorNode);
	            				
	            				/*
	            				 * Se verifica si viene con llaves diferentes para el mismo nodo indicado por un indice (ej USER@index, PASSWORD@index)
	            				 * Lo normal es que ocurra cuando tenga 2 atributos obligatorios
	            				 */ 
	            				String parentLast = parentPathNode.substring(parentPathNode.lastIndexOf('/') + 1);		
		            			// For a segment like "USER@idx", one USER element is built per
		            			// array slot, carrying idx="0", idx="1" and so on. Each call
		            			// consumes the next non-empty slot.
		            			if (parentLast.indexOf('@') != -1)
		            			{
		            				String attr = null;
		            				
		            				/*
		            				 * Se asume que todos los atributos/valores tienen el mismo tamaño
		            				 */
		            				for(int i=0; i < ((String []) data.get(key)).length; i ++)
		            				{
		            					attr = parentPathNode.substring(parentPathNode.lastIndexOf('@') + 1);
		            					Node complex = getComplexTypeValue(parentPathNode.substring(0, parentPathNode.lastIndexOf('@')), data, attr + "_" + i);
		            					
		            					if (complex != null)
			            		        {
			            					childs.add(complex);
			            			  		// Needed the first time, when childs is a fresh list
			            			  		// not yet stored in hm.
			            			  		hm.put(ancestorNode, childs);
			            		        }
		            					
		            				}	
		            			}
		            			/*
		            			 * Caso comun de encadenar los nodos
		            			 */
		            			else
		            			{
			            			// A null result means nothing non-empty was found, so no empty
			            			// element is attached.
			            			Node complex = getComplexTypeValue(parentPathNode, data, null);
			            			
			            			if (complex != null)
			            		        {
			            					childs.add(complex);
			            			  		hm.put(ancestorNode, childs);
			            		        }
		            			}
	            				
	            		}
					}
					else
						data.remove(key);
				}
			}
		}
		catch(Exception e)
		{
			log.errorWithTrace("", e);
			hm = null;
		}
		
		return hm;
		
	}
	
	/*
	 * Obtiene todos los atributos y el string correspondiente
	 * El espacio en el HashMap lo libera a manera que lee cada valor
	 */
	private Node getComplexTypeValue(String complexNode, HashMap data, String attrAutoInc)
	{
		Node ret = null;
		Node rtn = null;
		boolean added = false;
		
		try
		{
			Iterator it = data.keySet().iterator();
			String key = null;
			String []nodes = null;
			String last = null;
			
			String parentLast = complexNode.substring(complexNode.lastIndexOf('/') + 1);
			
			/*
			 * Primero verificar si el nodo no posee atributos en vez de elementos
			 * En caso de poseerlos, retornarlo completamente
			 */
			Node withAttr = hasAttributes(complexNode, data, parentLast, true);
			if(withAttr != null)
				ret = withAttr;
			else
				ret = doc.createElement(parentLast);
			
			// "idx_3" becomes attribute idx="3". The split is on the last '_', so names may
			// contain underscores.
			if (attrAutoInc != null)
			{
				String attr = attrAutoInc.substring(0, attrAutoInc.lastIndexOf('_'));
				String attrValue = attrAutoInc.substring(attrAutoInc.lastIndexOf('_')+1);
				((Element)ret).setAttribute(attr, attrValue);
			}
			
			while(it.hasNext())
			{
				key = (it.next()).toString();
				if (key.startsWith(complexNode + "/") || key.startsWith(complexNode + "@"))
				{
					nodes = key.split("/");
					//solo para saber que nodos son los hijos directos, ya que tienen uno mas de profundidad
					Node child = null;
					// "req/user" has 2 segments, so only keys with 3 segments such as
					// "req/user/name" count as direct children.
					if ((nodes.length-1) == complexNode.split("/").length)
					{
						last = nodes[nodes.length-1];
						//4. si es de tipo string y no esta vacio
						if(data.get(key) instanceof String)
						{
							String value = (String)data.get(key); 
							if (!value.equals(""))
							{
								//1. es un elemento
								if (last.charAt(0) != '@')
								{
									child = doc.createElement(last);
									child.appendChild(doc.createTextNode(value));
									ret.appendChild(child);
									added = true;
								}
								//2. es un atributo
								else
								{
									String att = last.substring(last.lastIndexOf('@')+1);
									((Element)ret).setAttribute(att, value);
									added = true;
								}
							}
						}
						//3. si es de tipo vector y tiene algun valor con data
						else if (data.get(key) instanceof String[])
						{
							String []values = (String [])data.get(key); 

							for(int i=0; i < values.length; i ++)
								if (!values[i].equals("") && last.charAt(0) != '@')
								{
									/*
									 * Verifica si tiene atributos el nodo hija para que como un todo lo retorne, de lo contrario se agrega el elemento solo con el valor
									 */
									withAttr = hasAttributes(key, data, last, false);
									
									if(withAttr == null)
									{
										//se debe agregar el valor quitado
										child = doc.createElement(last);
										child.appendChild(doc.createTextNode(values[i]));
										ret.appendChild(child);
										added = true;
									}
									else
									{
										ret.appendChild(withAttr);
										added = true;
									}
									
									// Blanking marks the slot as used so later calls skip it.
									// Putting an existing key back does not structurally change
									// the HashMap, so the open keySet iterator stays valid.
									values[i] = "";
									data.put(key, values);
									
									//la primera vez que agregue valor salir
									if (attrAutoInc != null)
										break;
								}
								
						}
					}	
				}
			}
			
		}
		catch(Exception e)
		{
			log.errorWithTrace("", e);
		}
		
		//por si acaso no se agrega nada hay que retornarlo nulo para que sea "transparente" el agregado al padre
		if(added)
			rtn = ret;
		else
			rtn = null;
		
		return rtn;
	}
	
	/**
	 * Looks for keys exactly one level below key whose last segment starts with '@'. Only String[]
	 * values are used.
	 */
	private Node hasAttributes(String key, HashMap data, String last, boolean complex)
	{
		Node rtn = null;
		
		try
		{
			Iterator it = data.keySet().iterator();
			String comp = null;
			while(it.hasNext())
			{
				comp = (it.next()).toString();
				
				if((comp.startsWith(key + "/") || comp.startsWith(key + "@")) && comp.charAt(comp.lastIndexOf('/')+1) == '@' && ((comp.split("/")).length-1) == (key.split("/")).length)
				{
					String att = comp.substring(comp.lastIndexOf('@')+1);
					if(data.get(comp) instanceof String[])
					{
						String []vecAtrr = (String [])data.get(comp); 
						// When complex is false, the text array under key is indexed in step with
						// the attribute array, and both slots are cleared together.
						String []vecTxt = (String [])data.get(key); 
						for(int i=0 ; i<vecAtrr.length; i++)
							if (!vecAtrr[i].equals(""))
							{
								if(!complex)
								{
									rtn = doc.createElement(last);
									rtn.appendChild(doc.createTextNode(vecTxt[i]));
									((Element)rtn).setAttribute(att, vecAtrr[i]);
									vecAtrr[i]="";
									vecTxt[i]="";
									data.put(key, vecTxt);
						            break;
								}
								else
								{
									rtn = doc.createElement(last);
									((Element)rtn).setAttribute(att, vecAtrr[i]);
									vecAtrr[i]="";
									data.put(comp, vecAtrr);
									break;
								}
								
							}
						data.put(comp, vecAtrr);
					}
				}
			}
			
		}
		catch(Exception e)
		{
			log.errorWithTrace("", e);
		}
	
		return rtn;
		
	}
    
    /**
     * Each segment is evaluated as XPath relative to actualNode, so a plain name matches the first
     * child element of that name. Missing intermediate elements are created.
     */
    private void createNode(Node parentNode, String []nodes, Node hmValue)
    {
    	try
    	{
    		if (hmValue != null)
    		{
    			String nodeStr = null;
    			Node nodeExist = null;
    			Node actualNode = parentNode;
    			
    			for (int i = 0; i < nodes.length; i++) 
    			{
    				nodeStr = nodes[i].split("@")[0];
    				
    				//buscar el nodo en el documento si no existe el nodo
        			  nodeExist = XPathAPI.selectSingleNode(actualNode, nodeStr);
        			  
        			if (nodeExist != null)
        			{
	        			/*
	        			 * Si ya existe el nodo debe crearse el ultimo si solo se agrego el XPath que hace referencia al nodo ya creado
	        			 * Ejemplo: /a/b/c / /a/b/c/d
	        			 */
        				if (i == (nodes.length - 1))
        					nodeExist.appendChild(hmValue);
        				else
        					actualNode = nodeExist;
        			}
        			else
        			{
	        			if (i == (nodes.length - 1))
	          			{	        				
	        				// A path that is just the root's name merges hmValue's children into
	        				// the existing tree instead of adding another root-named element.
	        				if(!nodeStr.equals(doc.getDocumentElement().getNodeName()))
	        				{
		        				nodeExist = doc.createElement(nodeStr);
		      			        nodeExist.appendChild(hmValue);
		      			        actualNode.appendChild(nodeExist);
	        				}
	        				//Encadenar todos los nodos que cuelgan del raiz
	        				else
	        				{
	        					nodeExist = doc.getDocumentElement(); //raiz actual
	        					Node nvalue = hmValue; //primer nodo a agregar
	        					
	        					Node x = null;
	        					NodeList childs = hmValue.getChildNodes();
	        					if (childs.getLength() == 0)
	        						nodeExist.appendChild(hmValue);
	        					for (int j=0; j < childs.getLength(); j++)
	        					{
	        						//mientras pueda seguir encadenando lo repito
	        						while((x = (XPathAPI.selectSingleNode(nodeExist, nvalue.getNodeName()))) != null)
	        						{
	        							nodeExist = x;
	        							nvalue = childs.item(j);
	        						}
	        						nodeExist.appendChild(nvalue);
	        						nodeExist = doc.getDocumentElement();
	        						nvalue = hmValue;
	        						// appendChild moves nvalue out of hmValue, whose child list is
	        						// live, so the next child shifts into index j.
	        						j--; //Porque en el for lo aumento mas (j++)
	        					}
	        				}
	        				
	          			}
	          			else
	          			{
	          				nodeExist = doc.createElement(nodeStr);
	          				actualNode.appendChild(nodeExist);
	          				actualNode = nodeExist;
	          			}	
        			}
    				
	        	}	
    		}	
    	}
    	catch(Exception e)
    	{
    		log.errorWithTrace("", e);
    	}
        
    }
    
    /**
     * Directories are created as needed and an existing file is not overwritten. Any failure
     * returns null.
     */
    private String writeXmlFile(Document doc, String filename) 
    {
    	String pathUniquefile = null;
    	
    	try
    	{
    		Source source = new DOMSource(doc);
    		doc = null;
    		/*
    		 * Verificar si el path existe o no para crearlo
    		 */
    		FileToolbox.createPathDirs(filename);
    		/*
    		 * Obtener un nombre de archivo unico en caso de que ya exista
    		 */
    		File fdest = FileToolbox.getUniqueFile(filename);
            // The regex "\\\\" matches one backslash, so the path comes back with forward slashes
            // only.
            filename = fdest.getAbsolutePath().replaceAll("\\\\", "/");
    		
    		Result result = new StreamResult(filename);
	        Transformer xformer = TransformerFactory.newInstance().newTransformer();
	        xformer.setOutputProperty(OutputKeys.ENCODING, "iso-8859-1");
	        xformer.transform(source, result);
	        pathUniquefile = filename;
    	}
    	catch(TransformerConfigurationException e)
    	{
    		log.errorWithTrace("", e);
		}
		catch(TransformerException e)
		{
			log.errorWithTrace("", e);
		}
		catch(Exception e)
		{
			log.errorWithTrace("", e);
		}
		
		return pathUniquefile;
    		
    }


}
