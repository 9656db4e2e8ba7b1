package com.valnomex.esigna.web.data.xml.WebModelForm;

import java.io.Serializable;

/**
 * The Class WebModelForm defines all the attributes with represent each
 * form defined in the WebModelForm Configuration.
 */
public class WebModelForm implements Serializable 
{	
	/** The form name. */
	private String formName;
	
	/** The Mode. */
	private String accessMode;
	
	/** The Form Type. */
	private String formType;
	
	/** The Reference to the XSLT Styles. */
	private String styles;
	
	/** The root xml. */
	private String rootXml;
	
	/** The src. */
	private String src;
	
	/**
	 * Sets the form name.
	 * 
	 * @param formName the new form name
	 */
	public void setFormName( String formName )
	{
		// WebModelFormDAOGeneric fills this object by reflection. Each child element of a form is
		// capitalised and prefixed with "set", and must name a setter declared in this class that
		// takes one String. For example, <rootXml> calls setRootXml. If a setter is renamed, its
		// element no longer matches, and getForms returns null for the whole state.
		this.formName = formName;
	}
	
	/**
	 * Gets the form name.
	 * 
	 * @return the form name
	 */
	public String getFormName()
	{
		return formName;
	}
	
	/**
	 * Sets the mode.
	 * 
	 * @param mode the new mode
	 */
	public void setAccessMode( String mode )
	{
		// The configuration element that reaches this setter is accessMode, because the setter
		// name is what is matched.
		this.accessMode = mode;
	}
	
	/**
	 * Gets the mode.
	 * 
	 * @return the mode
	 */
	public String getAccessMode()
	{
		return accessMode;
	}
	
	/**
	 * Sets the Form type.
	 * 
	 * @param type the new form type
	 */
	public void setFormType( String type )
	{
		this.formType = type;
	}
	
	/**
	 * Gets the form type.
	 * 
	 * @return the form type
	 */
	public String getFormType()
	{
		return formType;
	}
	
	/**
	 * Sets the root xml.
	 * 
	 * @param rootXml the new root xml
	 */
	public void setRootXml( String rootXml )
	{
		this.rootXml = rootXml;
	}
	
	/**
	 * Gets the root xml.
	 * 
	 * @return the root xml
	 */
	public String getRootXml()
	{
		return rootXml;
	}
	
	/**
	 * Gets the XSLT Styles.
	 * 
	 * @return the styles
	 */
	public String getStyles()
	{
		return styles;
	}

	/**
	 * Sets the styles.
	 * 
	 * @param styles the styles to set
	 */
	public void setStyles( String styles )
	{
		this.styles = styles;
	}

	/**
	 * Gets the source.
	 * 
	 * @return the src
	 */
	public String getSrc()
	{
		return src;
	}

	/**
	 * Sets the source.
	 * 
	 * @param src the src to set
	 */
	public void setSrc( String src )
	{
		this.src = src;
	}
}
