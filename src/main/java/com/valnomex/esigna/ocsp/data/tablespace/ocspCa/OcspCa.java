/*
 * Models one row as a HashMap from column-name strings to values, with fourteen keys defined by
 * the FLD_ constants. The typed getters and setters all go through the map, so it is the only
 * state the object holds. getParameterValues turns the map into an Object array in fieldNames
 * order, which is the array the data-access class passes to its insert statement. A key that was
 * never set reads as null, both from the getters and in that array.
 */
package com.valnomex.esigna.ocsp.data.tablespace.ocspCa;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public class OcspCa implements DAOModel, Serializable {

	/**
	 * These string values, not the constant names, are the map keys; they are protected so the DAO
	 * in the same package can set fields by key.
	 */
	protected static final String FLD_IDCA = "idca";
	protected static final String FLD_CN = "cn";
	protected static final String FLD_CERTIFICATE = "certificate";
	protected static final String FLD_USO = "uso";
	protected static final String FLD_CONEXION = "conexion";
	protected static final String FLD_TABLE = "table";
	protected static final String FLD_NAMECOLUMNSTATUS = "namecolumnstatus";
	protected static final String FLD_NAMECOLUMNSERIAL = "namecolumnserial";
	protected static final String FLD_REVOCATIONSTATES = "revocationstates";
	protected static final String FLD_VALIDATIONSTATES = "validationstates";
	protected static final String FLD_CRL1 = "crl1";
	protected static final String FLD_CRL2 = "crl2";
	protected static final String FLD_DATA1 = "data1";
	protected static final String FLD_DATA2 = "data2";

	/**
	* Array que contiene los nombres de los campos de la tabla.
	*/
	private String fieldNames[] = {
		FLD_IDCA,
		FLD_CN,
		FLD_CERTIFICATE,
		FLD_USO,
		FLD_CONEXION,
		FLD_TABLE,
		FLD_NAMECOLUMNSTATUS,
		FLD_NAMECOLUMNSERIAL,
		FLD_REVOCATIONSTATES,
		FLD_VALIDATIONSTATES,
		FLD_CRL1,
		FLD_CRL2,
		FLD_DATA1,
		FLD_DATA2,
	};
	
	/**
	 * A key absent from the map and a key mapped to null both read back as null, so the two states
	 * cannot be told apart through the getters.
	 */
	private HashMap fields = new HashMap();

	/**
	* Constructor por defecto.
	*/
	public OcspCa() {}

	/**
	* Constructor que recibe como parametro la llave primaria.
	*/
	public OcspCa(
		Integer IdcaIn
		)
	{
		// Only the key is stored; the other thirteen columns stay unset and come out as null from
		// getParameterValues.
		setFieldValue(FLD_IDCA, IdcaIn);
	}

	/**
	* Constructor de la clase.
	*/
	public OcspCa(
		Integer IdcaIn,
		String CnIn,
		String CertificateIn,
		Integer UsoIn,
		String ConexionIn,
		String TableIn,
		String NamecolumnstatusIn,
		String NamecolumnserialIn,
		String RevocationstatesIn,
		String ValidationstatesIn,
		String Crl1In,
		String Crl2In,
		Integer Data1In,
		Integer Data2In
		)
	{
		// The order of these calls does not matter, because each value goes into the map under its
		// own key.
		setFieldValue(FLD_IDCA, IdcaIn);
		setFieldValue(FLD_CN, CnIn);
		setFieldValue(FLD_CERTIFICATE, CertificateIn);
		setFieldValue(FLD_USO, UsoIn);
		setFieldValue(FLD_CONEXION, ConexionIn);
		setFieldValue(FLD_TABLE, TableIn);
		setFieldValue(FLD_NAMECOLUMNSTATUS, NamecolumnstatusIn);
		setFieldValue(FLD_NAMECOLUMNSERIAL, NamecolumnserialIn);
		setFieldValue(FLD_REVOCATIONSTATES, RevocationstatesIn);
		setFieldValue(FLD_VALIDATIONSTATES, ValidationstatesIn);
		setFieldValue(FLD_CRL1, Crl1In);
		setFieldValue(FLD_CRL2, Crl2In);
		setFieldValue(FLD_DATA1, Data1In);
		setFieldValue(FLD_DATA2, Data2In);
	}

	/**
	* Este metodo considera el mismo orden del arreglo con el nombre de los campos.
	*/
	public Object[] getParameterValues()
	{
		Object parametros[] = null;
		try
		{
			// The array is sized from fieldNames, so a column reaches the insert parameters only
			// if it is listed there; position i always holds the value for fieldNames[i], e.g.
			// index 0 is idca and index 13 is data2.
			parametros = new Object[fieldNames.length];
	 		for (int i = 0; i < fieldNames.length; i++)
			{
				parametros[i] = fields.get(fieldNames[i]);
			}
			return parametros;
		}
		finally
		{
			// Nulling the local here does not affect the caller, because the return expression was
			// already evaluated and the filled array is still returned.
			parametros = null;
		}
	}

	/**
	 * Accepts any name, including ones not in fieldNames; such values stay in the map but never
	 * appear in getParameterValues. A later call with the same name replaces the earlier value,
	 * and null is stored like any other value.
	 */
	public void setFieldValue(String name, Object value)
	{
		fields.remove(name);
		fields.put(name, value);
	}

	public Integer getIdca()
	{
		// The cast throws ClassCastException if setFieldValue stored a non-Integer under this key;
		// every other getter casts the same way.
		return (Integer) fields.get(FLD_IDCA);
	}

	public void setIdca(Integer value)
	{
		setFieldValue(FLD_IDCA, value);
	}

	public String getCn()
	{
		return (String) fields.get(FLD_CN);
	}

	public void setCn(String value)
	{
		setFieldValue(FLD_CN, value);
	}

	public String getCertificate()
	{
		return (String) fields.get(FLD_CERTIFICATE);
	}

	public void setCertificate(String value)
	{
		setFieldValue(FLD_CERTIFICATE, value);
	}

	public Integer getUso()
	{
		return (Integer) fields.get(FLD_USO);
	}

	public void setUso(Integer value)
	{
		setFieldValue(FLD_USO, value);
	}

	public String getConexion()
	{
		return (String) fields.get(FLD_CONEXION);
	}

	public void setConexion(String value)
	{
		setFieldValue(FLD_CONEXION, value);
	}

	public String getTable()
	{
		return (String) fields.get(FLD_TABLE);
	}

	public void setTable(String value)
	{
		setFieldValue(FLD_TABLE, value);
	}

	public String getNamecolumnstatus()
	{
		return (String) fields.get(FLD_NAMECOLUMNSTATUS);
	}

	public void setNamecolumnstatus(String value)
	{
		setFieldValue(FLD_NAMECOLUMNSTATUS, value);
	}

	public String getNamecolumnserial()
	{
		return (String) fields.get(FLD_NAMECOLUMNSERIAL);
	}

	public void setNamecolumnserial(String value)
	{
		setFieldValue(FLD_NAMECOLUMNSERIAL, value);
	}

	public String getRevocationstates()
	{
		return (String) fields.get(FLD_REVOCATIONSTATES);
	}

	public void setRevocationstates(String value)
	{
		setFieldValue(FLD_REVOCATIONSTATES, value);
	}

	public String getValidationstates()
	{
		return (String) fields.get(FLD_VALIDATIONSTATES);
	}

	public void setValidationstates(String value)
	{
		setFieldValue(FLD_VALIDATIONSTATES, value);
	}

	public String getCrl1()
	{
		return (String) fields.get(FLD_CRL1);
	}

	public void setCrl1(String value)
	{
		setFieldValue(FLD_CRL1, value);
	}

	public String getCrl2()
	{
		return (String) fields.get(FLD_CRL2);
	}

	public void setCrl2(String value)
	{
		setFieldValue(FLD_CRL2, value);
	}

	public Integer getData1()
	{
		return (Integer) fields.get(FLD_DATA1);
	}

	public void setData1(Integer value)
	{
		setFieldValue(FLD_DATA1, value);
	}

	public Integer getData2()
	{
		return (Integer) fields.get(FLD_DATA2);
	}

	public void setData2(Integer value)
	{
		setFieldValue(FLD_DATA2, value);
	}

	public String toString()
	{
		StringBuffer info = null;
		try
		{
			// StringBuffer.append writes an unset field as null, so a row built with only the key
			// 5 renders as OcspCa - [5, null, ..., null].
			info =  new StringBuffer("OcspCa - [");
			info.append(getIdca()).append(", ");
			info.append(getCn()).append(", ");
			info.append(getCertificate()).append(", ");
			info.append(getUso()).append(", ");
			info.append(getConexion()).append(", ");
			info.append(getTable()).append(", ");
			info.append(getNamecolumnstatus()).append(", ");
			info.append(getNamecolumnserial()).append(", ");
			info.append(getRevocationstates()).append(", ");
			info.append(getValidationstates()).append(", ");
			info.append(getCrl1()).append(", ");
			info.append(getCrl2()).append(", ");
			info.append(getData1()).append(", ");
			info.append(getData2()).append(']');
			return info.toString();
		}
		finally
		{
			info = null;
		}
	}

}
