package com.valnomex.esigna.api.web.forms;

/**
 * Campo de un formulario: nombre del concepto y dato a mostrar.
 */
public class Field
	{
	private String key = null;
	private Object value = null;

	public Field()
		{
		}

	public Field(String key, Object value)
		{
		this.key = key;
		this.value = value;
		}

	public String getKey()
		{
		return key;
		}

	public void setKey(String key)
		{
		this.key = key;
		}

	public Object getValue()
		{
		return value;
		}

	public void setValue(Object value)
		{
		this.value = value;
		}
	}
