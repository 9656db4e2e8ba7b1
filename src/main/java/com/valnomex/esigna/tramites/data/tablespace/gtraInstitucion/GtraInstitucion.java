/*
 * Holds one GtraInstitucion row as a map from column-name keys to values, read and written through
 * setFieldValue by the constructors and typed accessors. getParameterValues exports the twelve
 * column values in a fixed order for the DAO to bind. An attached GtraTramite array is kept in the
 * same map but is not exported. The class also derives views from the stored dates: formatted
 * strings and an activo/noactivo state. It implements DAOModel and Serializable.
 */
package com.valnomex.esigna.tramites.data.tablespace.gtraInstitucion;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.tramites.data.tablespace.gtraTramite.GtraTramite;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Model pattern for table GtraInstitucion
 */
public class GtraInstitucion implements DAOModel, Serializable
{
	/****************************************************************************
	 * Attributes
	 ****************************************************************************/
	/**
	 * Attribute <code>idinstitucion</code>
	 */
	protected final static String FLD_IDINSTITUCION = "idinstitucion";

	/**
	 * Attribute <code>nombre</code>
	 */
	protected final static String FLD_NOMBRE = "nombre";

	/**
	 * Attribute <code>descripcion</code>
	 */
	protected final static String FLD_DESCRIPCION = "descripcion";

	/**
	 * Attribute <code>idaddress</code>
	 */
	protected final static String FLD_IDADDRESS = "idaddress";

	/**
	 * Attribute <code>pathlogo</code>
	 */
	protected final static String FLD_PATHLOGO = "pathlogo";

	/**
	 * Attribute <code>url</code>
	 */
	protected final static String FLD_URL = "url";

	/**
	 * Attribute <code>telefono</code>
	 */
	protected final static String FLD_TELEFONO = "telefono";

	/**
	 * Attribute <code>fax</code>
	 */
	protected final static String FLD_FAX = "fax";

	/**
	 * Attribute <code>email</code>
	 */
	protected final static String FLD_EMAIL = "email";

	/**
	 * Attribute <code>fecha_alta</code>
	 */
	protected final static String FLD_FECHA_ALTA = "fecha_alta";

	/**
	 * Attribute <code>fecha_publicacion</code>
	 */
	protected final static String FLD_FECHA_PUBLICACION = "fecha_publicacion";

	/**
	 * Attribute <code>fecha_baja</code>
	 */
	protected final static String FLD_FECHA_BAJA = "fecha_baja";

	/**
	 * Attribute <code>tramites</code>
	 */
	protected final static String FLD_TRAMITES = "tramites";

	/**
	 * Lists twelve keys in binding order, starting with the id. FLD_TRAMITES is left out, so the
	 * GtraTramite array never reaches getParameterValues.
	 */
	private String[] fieldNames = { FLD_IDINSTITUCION, FLD_NOMBRE, FLD_DESCRIPCION, FLD_IDADDRESS, FLD_PATHLOGO, FLD_URL, FLD_TELEFONO, FLD_FAX,
			FLD_EMAIL, FLD_FECHA_ALTA, FLD_FECHA_PUBLICACION, FLD_FECHA_BAJA };
	/**
	 * Holds both the column values and the tramites array. Keys that were never set read back as
	 * null.
	 */
	private HashMap fields = new HashMap();

	/****************************************************************************
	 * Constructors
	 ****************************************************************************/
	public GtraInstitucion()
	{
	}

	/****************************************************************************
	 * Public API
	 ****************************************************************************/
	public GtraInstitucion(Integer idinstitucion)
	{
		// Sets only the key, so every other getter returns null until it is filled.
		setFieldValue(FLD_IDINSTITUCION, idinstitucion);
	}

	public GtraInstitucion(Integer idinstitucion, String nombre, String descripcion, Integer idaddress, String pathLogo, String url, String telefono, String fax,
			String email, Date fecha_alta, Date fecha_publicacion, Date fecha_baja)
	{
		setFieldValue(FLD_IDINSTITUCION, idinstitucion);
		setFieldValue(FLD_NOMBRE, nombre);
		setFieldValue(FLD_DESCRIPCION, descripcion);
		setFieldValue(FLD_IDADDRESS, idaddress);
		setFieldValue(FLD_PATHLOGO, pathLogo);
		setFieldValue(FLD_URL, url);
		setFieldValue(FLD_TELEFONO, telefono);
		setFieldValue(FLD_FAX, fax);
		setFieldValue(FLD_EMAIL, email);
		setFieldValue(FLD_FECHA_ALTA, fecha_alta);
		setFieldValue(FLD_FECHA_PUBLICACION, fecha_publicacion);
		setFieldValue(FLD_FECHA_BAJA, fecha_baja);
	}

	public Object[] getParameterValues()
	{
		// For example, an instance built with only idinstitucion=3 gives a 12-element array {3,
		// null, ..., null}.
		Object[] values = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++)
		{
			values[i] = fields.get(fieldNames[i]);
		}
		return values;
	}

	public void setFieldValue(String name, Object value)
	{
		// Replaces any earlier value under the key. Null values are stored, since HashMap allows
		// them.
		fields.remove(name);
		fields.put(name, value);
	}

	public Integer getIdinstitucion()
	{
		return (Integer) fields.get(FLD_IDINSTITUCION);
	}

	public void setIdinstitucion(Integer value)
	{
		setFieldValue(FLD_IDINSTITUCION, value);
	}

	public String getNombre()
	{
		return (String) fields.get(FLD_NOMBRE);
	}

	public void setNombre(String value)
	{
		setFieldValue(FLD_NOMBRE, value);
	}

	public String getDescripcion()
	{
		return (String) fields.get(FLD_DESCRIPCION);
	}

	public void setDescripcion(String value)
	{
		setFieldValue(FLD_DESCRIPCION, value);
	}

	public Integer getIdaddress()
	{
		return (Integer) fields.get(FLD_IDADDRESS);
	}

	public void setIdaddress(Integer value)
	{
		setFieldValue(FLD_IDADDRESS, value);
	}

	public String getPathLogo()
	{
		return (String) fields.get(FLD_PATHLOGO);
	}

	public void setPathLogo(String value)
	{
		setFieldValue(FLD_PATHLOGO, value);
	}

	public String getUrl()
	{
		return (String) fields.get(FLD_URL);
	}

	public void setUrl(String value)
	{
		setFieldValue(FLD_URL, value);
	}

	public String getTelefono()
	{
		return (String) fields.get(FLD_TELEFONO);
	}

	public void setTelefono(String value)
	{
		setFieldValue(FLD_TELEFONO, value);
	}

	public String getFax()
	{
		return (String) fields.get(FLD_FAX);
	}

	public void setFax(String value)
	{
		setFieldValue(FLD_FAX, value);
	}

	public String getEmail()
	{
		return (String) fields.get(FLD_EMAIL);
	}

	public void setEmail(String value)
	{
		setFieldValue(FLD_EMAIL, value);
	}

	public Date getFecha_alta()
	{
		return (Date) fields.get(FLD_FECHA_ALTA);
	}

	public void setFecha_alta(Date value)
	{
		setFieldValue(FLD_FECHA_ALTA, value);
	}

	public Date getFecha_publicacion()
	{
		return (Date) fields.get(FLD_FECHA_PUBLICACION);
	}

	public void setFecha_publicacion(Date value)
	{
		setFieldValue(FLD_FECHA_PUBLICACION, value);
	}

	public Date getFecha_baja()
	{
		return (Date) fields.get(FLD_FECHA_BAJA);
	}

	public void setFecha_baja(Date value)
	{
		setFieldValue(FLD_FECHA_BAJA, value);
	}

	public String getFormattedFecha_alta()
	{
		try
		{
			// A non-Date value under this key would raise ClassCastException, which the catch
			// turns into an empty string.
			Date d = (Date) fields.get(FLD_FECHA_ALTA);
			// Any exception thrown while formatting yields an empty string instead of propagating.
			// The same rule holds for the two other formatted-date getters.
			return AppFormatter.formatDate(d);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public String getFormattedFecha_publicacion()
	{
		try
		{
			Date d = (Date) fields.get(FLD_FECHA_PUBLICACION);
			return AppFormatter.formatDate(d);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public String getFormattedFecha_baja()
	{
		try
		{
			Date d = (Date) fields.get(FLD_FECHA_BAJA);
			return AppFormatter.formatDate(d);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public String getEstado()
	{
		Date publicacion = getFecha_publicacion();
		Date baja = getFecha_baja();
		// Only a set publication date together with a missing baja date counts as activo. For
		// example, a publication date with a null baja gives activo, while a publication date with
		// a baja date gives noactivo. A null publication date also gives noactivo, whatever the
		// baja date.
		if (publicacion != null && baja == null)
		{
			return "activo";
		}
		return "noactivo";
	}

	public GtraTramite[] getTramites()
	{
		// Returns null until setTramites stores an array.
		return (GtraTramite[]) fields.get(FLD_TRAMITES);
	}

	public void setTramites(GtraTramite[] value)
	{
		setFieldValue(FLD_TRAMITES, value);
	}
}
