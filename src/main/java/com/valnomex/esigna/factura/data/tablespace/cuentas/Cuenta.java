/*
 * Holds one bank account row as a map from lowercased column names to values. The values are set
 * through the constructors or setFieldValue and read back by typed getters. getParameterValues
 * yields nine values in fieldNames order, which CuentaDAOGeneric binds for its insert.
 * getFullNumCuenta and getFormattedFecAlta build display strings from the stored parts. The
 * idprovider value can be read but is not in fieldNames, so it never reaches the insert
 * parameters.
 */
package com.valnomex.esigna.factura.data.tablespace.cuentas;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.util.Date;
import java.util.HashMap;

public class Cuenta implements DAOModel
{
	// Constantes de error
	public static final int ERROR_INSERT = 1;
	public static final int ERROR_UPDATE = 2;

	// Constantes Mapeo Campos
	protected static final String IDCUENTA = "idcuenta";
	protected static final String IDORGANIZATION = "idorganization";
	protected static final String ALIAS = "alias";
	protected static final String BANCO = "banco";
	protected static final String CODENTIDAD = "codentidad";
	protected static final String CODSUCURSAL = "codsucursal";
	protected static final String DIGCONTROL = "digcontrol";
	protected static final String NUMCUENTA = "numcuenta";
	protected static final String FECALTA = "fecalta";
	/**
	 * getIdProv reads this key, but it is not in fieldNames, so it holds a value only when
	 * something calls setFieldValue with this name.
	 */
	protected static final String IDPROV = "idprovider";

	// helpers para la clase daoGeneric
	private String[] fieldNames =
	{
			IDCUENTA, IDORGANIZATION, ALIAS, BANCO, CODENTIDAD, CODSUCURSAL, DIGCONTROL, NUMCUENTA, FECALTA
	};
	private HashMap fields;

	public Cuenta()
	{
		fields = new HashMap();
	}

	public Cuenta(Integer idCuenta, Integer idOrg, String alias, String banco, String codEnt, String codSuc, String digCont,
			String numCuent, Date fecAlta)
	{
		fields = new HashMap();

		setFieldValue(IDCUENTA, idCuenta);
		setFieldValue(IDORGANIZATION, idOrg);
		setFieldValue(ALIAS, alias);
		setFieldValue(BANCO, banco);
		setFieldValue(CODENTIDAD, codEnt);
		setFieldValue(CODSUCURSAL, codSuc);
		setFieldValue(DIGCONTROL, digCont);
		setFieldValue(NUMCUENTA, numCuent);
		setFieldValue(FECALTA, fecAlta);
	}

	public Object[] getParameterValues()
	{
		Object[] values = new Object[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++)
		{
			// Lowercasing matches the keys written by setFieldValue; the constants are already
			// lowercase, so their lookups are unchanged.
			values[i] = fields.get(fieldNames[i].toLowerCase());
		}
		return values;
	}

	public void setFieldValue(String name, Object value)
	{
		// Names are lowercased, so "IDCUENTA" or "IdCuenta" land on the same key that the getters
		// read through the lowercase constants.
		fields.remove(name.toLowerCase());
		fields.put(name.toLowerCase(), value);
	}

	/*
	 * Getters
	 */
	public Integer getIdCuenta()
	{
		return ((Integer) fields.get(IDCUENTA));
	}

	public Integer getIdOrganization()
	{
		return ((Integer) fields.get(IDORGANIZATION));
	}

	public String getAlias()
	{
		return ((String) fields.get(ALIAS));
	}

	public String getBanco()
	{
		return ((String) fields.get(BANCO));
	}

	public String getCodEntidad()
	{
		return ((String) fields.get(CODENTIDAD));
	}

	public String getCodSucursal()
	{
		return ((String) fields.get(CODSUCURSAL));
	}

	public String getDigControl()
	{
		return ((String) fields.get(DIGCONTROL));
	}

	public String getNumCuenta()
	{
		return ((String) fields.get(NUMCUENTA));
	}

	public Date getFecAlta()
	{
		return ((Date) fields.get(FECALTA));
	}

	public Integer getIdProv()
	{
		return ((Integer) fields.get(IDPROV));
	}

	/**
	 * Junta los 4 campos de la cuenta separados por guiones
	 */
	public String getFullNumCuenta()
	{
		// With parts "0001", "0002", "03" and "0000000004" this gives "0001-0002-03-0000000004";
		// unset parts appear as "null".
		return getCodEntidad() + "-" + getCodSucursal() + "-" + getDigControl() + "-" + getNumCuenta();
	}

	/**
	 * Devuelve la fecha de alta formateada, o una cadena vacía si no se puede formatear
	 */
	public String getFormattedFecAlta()
	{
		try
		{
			// Any exception from this cast or from AppFormatter is swallowed and turned into "".
			Date d = (Date) fields.get(FECALTA);
			return AppFormatter.formatDatetime(d);
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
