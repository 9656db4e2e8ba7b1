package com.valnomex.esigna.web.data.xml.WebModelForm;

import java.io.Serializable;

/**
 * The Class WebModelButton.
 */
public class WebModelButton implements Serializable 
{
	/** The text. */
	private String text;
	
	/** The onclcik. */
	private String onclcik;
	
	/** The style class. */
	private String styleClass;
	
	/** The applet name. */
	private String appletName;
		
	/**
	 * Unlike the other fields, sign starts as an empty string rather than null.
	 */
	private String sign = "";

	public void setText( String text )
	{
		this.text = text;
	}
	
	public String getText()
	{
		return text;
	}
	
	/**
	 * getFormActions fills buttons by reflection from child element names, so an <onclick> element
	 * reaches this setter. The setter name is what must match; the field name does not matter.
	 */
	public void setOnclick( String onclick )
	{
		this.onclcik = onclick;
	}
	
	public String getOnclick()
	{
		return onclcik;
	}
	
	public void setStyleClass( String styleClass )
	{
		this.styleClass = styleClass;
	}
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getStyleClass()
	{
		return styleClass;
	}
	
	/**
	 * Gets the applet name.
	 * 
	 * @return the appletName
	 */
	public String getAppletName(){
		return appletName;
	}
	
	/**
	 * Sets the applet name.
	 * 
	 * @param appletName the appletName to set
	 */
	public void setAppletName(String appletName) {
		this.appletName = appletName;
	}
}
