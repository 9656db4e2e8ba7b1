package com.valnomex.esigna.api.web.forms;

public class Row
	{
	private Field[] fields = null;

	/**
	 * Method that put a new field in the fields array in the position indicated.
	 * 
	 * @param   int i whith the position,
	 * 			String conceptName concept name defined in the layout
	 * 			Object data data to show.
	 */
	public void setFields(int i, String conceptName, Object data)
		{
		Field camp=new Field();
		camp.setKey(conceptName);
		camp.setValue(data);
		this.fields[i]=camp;		
		this.fields[i] =camp;
		}
	
	/**
	 * Method that put all fields.
	 * 
	 * @param   Field[] fields array of objects Field
	 */
	public void setFields(Field[] fields)
	{
		this.fields = fields;
	}

	/**
	 * Method that return fields.
	 * 
	 * @return  Field[] array of fields
	 */
	public Field[] getFields()
		{
		return this.fields;
		}
	}
