/*
 * Loads a workflow's XML forms configuration and turns its entries into WebModelForm and
 * WebModelButton beans for a given state and set of actors. The constructor builds the file path
 * from server properties, the padded service code and the definition id, then opens the file in
 * the xmlXPathManager kept in xpathmng. Every query method reads through that manager. The form
 * and button queries put the state name into an XPath template and filter the matched elements by
 * their actorid attribute. They then copy each child element's text into the bean through a String
 * setter found by reflection, and report failures to callers as null.
 */
package com.valnomex.esigna.web.data.xml.WebModelForm;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.xml.MyResolver;
import com.valnomex.esigna.api.xml.xmlXPathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class WebModelFormDAOGeneric.
 */
public class WebModelFormDAOGeneric 
{
    /** The service. */
    private String service=null;
    
    /** The forms dir. */
    private String formsDir = "forms";
    
    /** The forms prefix. */
    private String formsPrefix = "wcs";
    
    /** The forms extension. */
    private String formsExtension = ".xml";	
    
    /** The xpathmng. */
    private xmlXPathManager xpathmng;
    
    /** The Constant XPATH_GET_STATE_FORMS. */
    private static final String XPATH_GET_STATE_FORMS =
        "/WorkflowConfig/forms/state[@name='?']/formConfig/form";
    
    /** The Constant XPATH_GET_MANAGER. */
    private static final String XPATH_GET_MANAGER =
        "/WorkflowConfig/manager";
    
    /** The Constant XPATH_GET_FORMS_ACTIONS. */
    private static final String XPATH_GET_FORMS_ACTIONS =
        "/WorkflowConfig/forms/state[@name='?']/formConfig/actions/button";
    
    /** The Constant XPATH_GET_TITLE_STATE. */
    private static final String XPATH_GET_TITLE_STATE =
        "/WorkflowConfig/forms/state[@name='?']/title";
    
    /**
     * Instantiates a new WebModelFormDAOGeneric, loading the forms
     * configuration file of the given definition.
     * 
     * @param service The service which this form belongs.
     * @param definition The definition Id
     */
    public WebModelFormDAOGeneric(String service, Long definition) 
    {
	    // The service code becomes one directory level of the path, so it is stored before
	    // initBasePath reads it.
	    this.service = service;
	    
	    // Single-character services are padded with a leading zero.
	    if (this.service.length() == 1)
	    {
	    	// Example: "7" becomes "07"; longer codes are kept as given.
	    	this.service = "0".concat(this.service);
	    }
	    
	    try 
	    {
	        // pathParts is declared below the constructor, but field initializers run before the
	        // constructor body, so the list already exists here; initBasePath clears it and
	        // refills it with the directory levels.
	        initBasePath();
	        // The file name is prefix, definition id and extension, so definition 12 gives
	        // "wcs12.xml" as the last path part.
	        pathParts.add(formsPrefix+definition.toString()+formsExtension);
	        String formsPath = FileToolbox.concatPath( pathParts );
	        // The resolver receives the directory that holds the forms file. If any step throws,
	        // the exception is only printed and xpathmng stays null, so later queries fail inside
	        // their own try blocks and return null.
	        xpathmng = new xmlXPathManager(new FileInputStream (formsPath),
									       false,
									       new MyResolver(new File (formsPath).getParent()));
	    } catch (Exception e) {e.printStackTrace();}
    }
    
    /** The Constant propertiesFile. */
    private final String propertiesFile = "server";
    
    /** The Constant basePathEntry. */
    private final String basePathEntry = "webAppBasePath";
    
    /** The Constant relativePathEntry. */
    private final String relativePathEntry = "servicesPath";
    
    /** The path parts. */
    private ArrayList pathParts = new ArrayList();
    
    /**
     * Inits the base path.
     */
    private void initBasePath() 
    {
        // Clearing first keeps repeated calls from stacking parts; the order added is the
        // directory order: base path, services path, service code, forms directory.
        pathParts.clear();
        pathParts.add( PropertiesManager.getProperty(propertiesFile ,basePathEntry) );
        pathParts.add( PropertiesManager.getProperty(propertiesFile ,relativePathEntry) );
        pathParts.add( service );
        pathParts.add( formsDir );
    }
    
    /**
     * Obtiene el manager definido en la configuracion.
     *
     * @param stateName nombre del estado (no se usa)
     * @return el manager, o null si no esta definido
     */
    public String getManager( String stateName )
    {
        String rtn = null;
        String expr = XPATH_GET_MANAGER;
        try{
            // Takes the text of the manager element's first child; an element with no child makes
            // getFirstChild() return null, the resulting exception is caught and null is returned.
            Node n = xpathmng.find(expr);
            if ( n != null )
                rtn = n.getFirstChild().getNodeValue();
        } catch (Exception e) {e.printStackTrace();}
        return rtn;
    }
    
    /**
     * Obtiene el titulo definido para el estado dado.
     *
     * @param stateName nombre del estado
     * @return el titulo, "" si esta vacio o null si no esta definido
     */
    public String getTitleState( String stateName )
    {
    	String rtn = null;
    	String expr = XPATH_GET_TITLE_STATE;
    	try{
    		// The state name replaces the single '?' inside the quoted predicate, e.g. "start"
    		// gives state[@name='start']/title; because it is a replaceFirst replacement,
    		// backslashes and dollar signs in it are treated specially.
    		expr = expr.replaceFirst("\\?", stateName);
    		Node n = xpathmng.find(expr);
    		if ( n != null )
    		{
    			// An empty title element has no child node, which is why it maps to "" while a
    			// missing element leaves null.
    			if ( n.getFirstChild() != null )
    				rtn = n.getFirstChild().getNodeValue();
    			else
    				rtn = "";
    		}
    	} catch (Exception e) {e.printStackTrace();}
    	return rtn;
    }

    /**
     * Gets the forms.
     * 
     * @return The list of forms for the specified state.
     */
    public ArrayList getForms( String stateName, String rolename )
    {
    	// Wraps the single role in a one-element array so the same actorid matching applies.
    	String[] acs = {rolename};
        return getForms(stateName, acs);
    }
    
    /**
     * Gets the forms.
     * 
     * @return The list of forms for the specified state.
     */
    public ArrayList getForms( String stateName, String[] actorId )
    {
	    String expr = XPATH_GET_STATE_FORMS;
	    ArrayList wmfArray = null;
	    try
	    {
	        // Same substitution as in getTitleState; the expression selects every form element
	        // configured for that state.
	        expr = expr.replaceFirst("\\?", stateName);
	        NodeList nl = xpathmng.findNL(expr);
            WebModelForm wmf;
	        // When no form element matches, wmfArray stays null, so callers get null rather than
	        // an empty list.
	        if ( nl != null && nl.getLength() > 0 )
	        {
	            wmfArray = new ArrayList();
	            for ( int i = 0; i < nl.getLength(); i++ )
	            {
	                Node n = nl.item(i);
	                
	                {
		                wmf = new WebModelForm();                
		                Node attr = null;
		                // A form starts as included and only an actorid attribute can exclude it,
		                // so forms without one are shown to every actor.
		                boolean addForm = true;
		                for(int j=0; j < n.getAttributes().getLength(); j++)
		                {	                    
		                    attr = n.getAttributes().item(j);
		                    if(attr.getNodeName().equals("actorid"))
		                    {		                        
		                        // A null actor array excludes any form that carries an actorid,
		                        // and the break stops scanning its attributes.
		                        if( actorId != null ){
			                        for (int p = 0; p < actorId.length; p++){
				                        // An exact match, or a prefix match against a value
				                        // containing '%', includes the form and stops the loop;
				                        // otherwise the flag ends as set by the last actor tried.
				                        // Example: actorid "ADM%" with actors {"USR1","ADM2"}:
				                        // "USR1" sets false, then "ADM2" starts with "ADM" and
				                        // sets true.
				                        if( attr.getNodeValue().equals( actorId[p] ) ){
				                            addForm = true;
				                            break;
				                        } else {
				                        	if ( attr.getNodeValue().indexOf("%")  != -1 )
				                        	{
				                        		// Drops the last character and keeps the rest as the
				                        		// prefix, so "ADM%" becomes "ADM".
				                        		String fixAttr = attr.getNodeValue().substring( 0 , attr.getNodeValue().length() - 1 );//filter "%" symbol
				                        		if ( actorId[p].startsWith( fixAttr ) ){
				                                    addForm = true;
				                                    break;				                        			
				                        		} else {
					                                addForm = false;
					                                if ( p == ( actorId.length - 1 ) )
					                                {
						                                break;				                        			                        				
					                                }
				                        		}
				                        	} else {	                        	
				                                addForm = false;
				                        	}
				                        }
				                    }
				                } else {
				                    addForm = false;
				                    break;
				                }
		                    }
		                }
		                if ( addForm )
		                {
		                    // Included form elements without child nodes add nothing to the list.
		                    if ( n.hasChildNodes() ) {
		                        NodeList childs = n.getChildNodes();
		                        int size = childs.getLength();
		                        String name;
		                        // Every setter is looked up with a single String parameter, since
		                        // all values come from element text.
		                        Class[] ctypes = new Class[1];
		                        ctypes[0] = String.class;
		                        String value;
		                        for( int j=0; j < size; j++ ){
		                        	// Text nodes, such as the whitespace between elements, are
		                        	// skipped; every other child is treated as a property.
		                        	if ( childs.item(j).getNodeType() != Node.TEXT_NODE )
		                        	{
			                            name = childs.item(j).getNodeName();
			                            // An empty element yields "" so its setter still runs.
			                            if ( childs.item(j).getFirstChild() != null)
			                            	value = childs.item(j).getFirstChild().getNodeValue();
			                            else
			                            	value = "";
			                            // The first letter is upper-cased to build the setter
			                            // name, e.g. element formName calls setFormName and src
			                            // calls setSrc.
			                            name = name.substring(0,1).toUpperCase()+name.substring(1);
			                            // A child with no matching declared setter makes
			                            // getDeclaredMethod throw, and the catch below turns the
			                            // whole result into null.
			                            Method m = WebModelForm.class.getDeclaredMethod("set".concat(name), ctypes);
			                            m.invoke(wmf,value);
		                        	}
		                        }
		                        wmfArray.add(wmf);
		                    }                //if n has childs
		                }	                //Add Form
	                }
	            } //Xpath
	        } 
	    } catch (FileNotFoundException e) {wmfArray = null; e.printStackTrace();}
	    catch (Exception e) { wmfArray = null; e.printStackTrace();}
	    
	    // Null when nothing matched or any step failed; otherwise the included forms in document
	    // order.
	    return wmfArray;
    }

    /**
     * Obtiene un array de WebModelButton con todas
     * las acciones del estado dado para el actor
     *
     * @param stateName nombre del estado
     * @param rolename actor
     * @return lista de WebModelButton
     */
    public ArrayList getFormActions( String stateName, String rolename )
    {
    	// Same one-element wrapping as getForms.
    	String[] acs = {rolename};
    	return getFormActions(stateName, acs);
    }

    /**
     * Obtiene un array de WebModelButton con todas
     * las acciones del estado dado para los actores
     *
     * @param stateName nombre del estado
     * @param actorId actores
     * @return lista de WebModelButton
     */
    public ArrayList getFormActions( String stateName, String[] actorId )
    {
        String expr = XPATH_GET_FORMS_ACTIONS;
        ArrayList wmbArray = null;
        try
        {
            // Selects the button elements of the state's actions, e.g. "start" gives
            // state[@name='start']/formConfig/actions/button.
            expr = expr.replaceFirst("\\?", stateName);
            NodeList nl = xpathmng.findNL(expr);
            WebModelButton wmb;
            // No matching button leaves wmbArray null rather than empty.
            if ( nl != null && nl.getLength() > 0 )
            {
                wmbArray = new ArrayList();
                for ( int i = 0; i < nl.getLength(); i++ )
                {
                    Node n = nl.item(i);                    
                    
                    {
	                    wmb = new WebModelButton();
	                    // Buttons follow the same actorid rule as forms: included by default,
	                    // excluded when actors are null, matched exactly or by the prefix before a
	                    // trailing '%'.
	                    boolean addButton = true;
	                    Node attr = null;
	                    for(int j=0; j < n.getAttributes().getLength(); j++){	                    
	                        attr = n.getAttributes().item(j);
	                        if(attr.getNodeName().equals("actorid")){
	                            if( actorId != null ){
	                            	for (int p = 0; p < actorId.length; p++){
	                                	if( attr.getNodeValue().equals( actorId[p] ) ) {
	                                		addButton = true;
	                                		break;
	                                	} else {
	                                		if ( attr.getNodeValue().indexOf("%") != -1 ){
	                                            String fixAttr = attr.getNodeValue().substring( 0 , attr.getNodeValue().length() - 1 );//filter "%" symbol
	                                            if ( actorId[p].startsWith( fixAttr ) ) {
	                                                addButton = true;	
	                                                break;				                        				                        			
				                        		} else {
				                        			addButton = false;
					                                if ( p == ( actorId.length - 1 ) ){
					                                	break;	
					                                }
	                                		    }
				                        	} else {
				                        		addButton = false;
				                        	}	                                        
	                                	}	                                
	                            	}	                        
	                            } else {
	                                addButton = false;
	                                break;
	                            }
	                        }
	                    }
	                    if ( addButton ){
	                        if ( n.hasChildNodes() ) {
	                            NodeList childs = n.getChildNodes();
	                            int size = childs.getLength();
	                            String name;
	                            Class[] ctypes = new Class[1];
	                            ctypes[0] = String.class;
	                            String value;
	                            for( int j=0; j < size; j++ )
	                            {
	                            	if ( childs.item(j).getNodeType() != Node.TEXT_NODE )
	                            	{
	                                    name = childs.item(j).getNodeName();
	                                    if ( childs.item(j).getFirstChild() != null )
	                                    	value = childs.item(j).getFirstChild().getNodeValue();
	                                    else
	                                    	value = "";
	                                    name = name.substring(0,1).toUpperCase()+name.substring(1);
	                                    // Child element names map to WebModelButton setters the
	                                    // same way, e.g. onclick calls setOnclick and appletName
	                                    // calls setAppletName.
	                                    Method m = WebModelButton.class.getDeclaredMethod("set".concat(name), ctypes);
	                                    m.invoke(wmb,value);
	                            	}
	                            }
	                            wmbArray.add(wmb);
	                        }//if n has childs
	                    } //Add Button
                    } 	                    	
                } //Xpath
            } //if nl != null
        } catch (FileNotFoundException e) {wmbArray = null; e.printStackTrace();}
        catch (Exception e) {wmbArray = null; e.printStackTrace();}
        
        // Null means no button element matched or a step failed.
        return wmbArray;
    }
}
