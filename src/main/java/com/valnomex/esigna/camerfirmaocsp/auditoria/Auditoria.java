/*
 * Holds one audit record as a map from lower-cased column names to values. The constructor fills
 * the fields for a new request, and setFieldValue fills or replaces any field later, as the DAO
 * does with the generated id. getParameterValues returns the values in fieldNames order to bind an
 * insert. The statistics getters turn a missing aggregate into a default and round rates to two
 * decimals, while getTipoRespuesta and getNombremes map numeric codes to Spanish labels.
 */
package com.valnomex.esigna.camerfirmaocsp.auditoria;

import com.valnomex.esigna.api.data.DAOModel;

import java.util.HashMap;

/**
 * DAOModel for the AUDITORIA table
 */
public class Auditoria implements DAOModel  {

	/**
	 * Each constant is a key in the fields map. They are protected so the DAO in the same package
	 * can set ID_REQUEST after an insert.
	 */
	protected static final String ID_REQUEST = "idrequest";
	protected static final String PROTOCOLO = "protocolo";
	protected static final String IP = "ip";
	protected static final String TIME_REQUEST =  "timerequest";
	protected static final String TIME_RESPONSE = "timeresponse";
	protected static final String REQUEST = "request";
	protected static final String RESPONSE = "response";
	protected static final String RESPONSE_TYPE = "responsetype";
	protected static final String CLIENT = "cif";
	protected static final String CERTIFICADO = "certificado";
	protected static final String ID_ORG = "idorg";
	protected static final String ID_CLIENT_TYPE = "idclienttype";
	protected static final String CLIENT_NAME = "cliente";
	protected static final String SERIAL = "serial";
	protected static final String NUMERO_FACTURA = "invoice";
	protected static final String ANYO = "anyo";
	protected static final String DIA = "dia";
	protected static final String MES = "mes";
	protected static final String HORA = "hora";
	protected static final String MINUTO = "minuto";
	protected static final String FECHA = "fecha";
	protected static final String TIEMPO_MEDIO = "tiempo_medio";
	protected static final String TIEMPO_MAXIMO = "tiempo_maximo";
	protected static final String TIEMPO_MINIMO = "tiempo_minimo";
	protected static final String REQ = "req";
	protected static final String REQ_X_SEG = "req_x_seg";
	protected static final String TIEMPO_TOTAL = "tiempo_total";
	protected static final String SEMANA = "semana";
	protected static final String SEMANYO = "semanyo";
	protected static final String MEDIA_DIA ="media_dia";
	protected static final String NOMBREMES ="nombremes";
	

	/**
	 * The order here is the order of the values getParameterValues returns for the insert
	 * statement, so it must match that statement's placeholders. ID_REQUEST is absent because the
	 * database assigns it.
	 */
	private String[] fieldNames  = { PROTOCOLO,IP,TIME_REQUEST,TIME_RESPONSE,REQUEST,RESPONSE,
			RESPONSE_TYPE,CLIENT,ID_ORG,ID_CLIENT_TYPE,CERTIFICADO };

	/**
	 * The map is untyped and the getters cast, so a value stored with the wrong type fails with
	 * ClassCastException in the getters that have no try block.
	 */
	private HashMap fields = new HashMap();
	
	public Auditoria() {}
	
	/**
	 * Only the request-side fields are set here; the response time, response, response type and id
	 * stay null until set later.
	 */
	public Auditoria(String prot,String ip,Long timeReq, String Req,String cliente,String cert) {
		
		setFieldValue(PROTOCOLO,prot);
		setFieldValue(IP,ip);
		setFieldValue(TIME_REQUEST,timeReq);	
		setFieldValue(REQUEST,Req);	
		setFieldValue(CLIENT,cliente);	
		setFieldValue(CERTIFICADO,cert);	
	}

	public double redondear(double numero, int decimales) {
		
	    // Scales, rounds and scales back: redondear(2.456, 2) gives round(245.6) = 246, then 246 /
	    // 100 = 2.46.
	    return ((double)Math.round(numero * Math.pow(10,decimales))) / Math.pow(10,decimales);
	 }
	
	public Integer getIdRequest() {

		return (Integer)fields.get(ID_REQUEST);
	}

	public String getProtocolo() {

		return (String)fields.get(PROTOCOLO);
	}

	public String getIp() {

		return (String)fields.get(IP);
	}

	public Long getTimeRequest() {

		return (Long)fields.get(TIME_REQUEST);

	}

	public Long getTimeResponse() {

		return (Long)fields.get(TIME_RESPONSE);
	}

	public String getRequest() {

		return (String)fields.get(REQUEST);

	}

	public String getResponse() {

		return (String)fields.get(RESPONSE);
	}

	public Integer getResponseType() {

		return (Integer)fields.get(RESPONSE_TYPE);
	}

	public String getClient() {

		return (String)fields.get(CLIENT);

	}

	public String getCertificado() {

		return (String)fields.get(CERTIFICADO);
	}

	public String getIdOrganization() {

		return (String)fields.get(ID_ORG);

	}

	public String getIdClientType() {

		return (String)fields.get(ID_CLIENT_TYPE);
	}

	public String getClientName() {

		return (String)fields.get(CLIENT_NAME);
	}

	public String getSerial() {

		return (String)fields.get(SERIAL);
	}

	public String getInvoiceNumero() {

		return (String)fields.get(NUMERO_FACTURA);
	}

	public Integer getAnyo() {

		return (Integer)fields.get(ANYO);
	}

	public Integer getDia() {

		return (Integer)fields.get(DIA);
	}

	public Integer getMes() {

		return (Integer)fields.get(MES);
	}

	public Integer getHora() {

		return (Integer)fields.get(HORA);
	}

	public Integer getMinuto() {

		return (Integer)fields.get(MINUTO);
	}

	public String getFecha() {

		return (String)fields.get(FECHA);
	}

	public Integer getReq() {

		return (Integer)fields.get(REQ);
	}

	/**
	 * The mean is stored as a Double and truncated toward zero, so 12.9 gives 12. A missing value
	 * gives 0, and a failed cast is printed and gives null. The finally block runs after the
	 * return value is fixed, so clearing the locals there does not change the result.
	 */
	public Integer getTiempo_medio() {
		
		Double resul = null;
		Integer tiempo = null;
		
		try {
			resul = (Double) fields.get(TIEMPO_MEDIO);
			if (resul != null) tiempo = new Integer(resul.intValue());
			return (resul == null ? new Integer(0) : tiempo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			resul = null;
			tiempo = null;
		}
	}


	/**
	 * Unlike the mean, the maximum is read as an Integer. A Double stored under this key fails the
	 * cast and the method returns null.
	 */
	public Integer getTiempo_maximo() {

		Integer resul = null;
		
		try {
			resul = (Integer)fields.get(TIEMPO_MAXIMO);
			return (resul == null ? new Integer(0) : resul);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			resul = null;
		}
	}

	public Integer getTiempo_minimo() {
		
		Integer resul = null;

		try {
			resul = (Integer)fields.get(TIEMPO_MINIMO);
			return (resul == null ? new Integer(0) : resul);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			resul = null;
		}
	}

	/**
	 * The rate is rounded to two decimals through redondear, so 3.14159 gives 3.14. A missing
	 * value gives 0.0.
	 */
	public Double getReq_x_seg() {
		
		Double resul = null;
		Double res = null;
		
		try {
			resul = (Double)fields.get(REQ_X_SEG);
			if (resul != null) res = new Double(redondear(resul.doubleValue(),2));

			return (resul == null ? new Double(0) : res);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			resul = null;
			res = null;
		}
	}

	public Double getTiempo_total() {
		
		Double resul = null;
		Double res = null;
		
		try {
			resul = (Double)fields.get(TIEMPO_TOTAL);
			if (resul != null) res = new Double(redondear(resul.doubleValue(),2));
			return (resul == null ? new Double(0) : res);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			resul = null;
			res = null;
		}
	}

	public Integer getSemana() {

		return (Integer)fields.get(SEMANA);
	}

	public String getSemanyo() {

		return (String)fields.get(SEMANYO);
	}

	/**
	 * Null, zero or anything that truncates to 0, such as 0.7, gives 1 instead of 0. Other values
	 * are truncated, so 15.8 gives 15.
	 */
	public Integer getMedia_dia() {
		
		Double resul = null;
		Integer res = null;

		try {
			resul = (Double)fields.get(MEDIA_DIA);
			if (resul != null) res = new Integer(resul.intValue());
			return (resul == null || resul.intValue()==0 ? new Integer(1) : res);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			resul = null;
			res = null;
		}
	}
	
	/**
	 * A null month throws NullPointerException on intValue, which is caught and gives null. A
	 * month outside 1 to 12 matches no case and also gives null.
	 */
	public String getNombremes() {
		
		Integer mes = null;
		String nombre = null;
		
		try {
			mes = (Integer)fields.get(MES);
			switch (mes.intValue()) {
			case 1:nombre="Enero";break;
			case 2:nombre="Febrero";break;
			case 3:nombre="Marzo";break;
			case 4:nombre="Abril";break;
			case 5:nombre="Mayo";break;
			case 6:nombre="Junio";break;
			case 7:nombre="Julio";break;
			case 8:nombre="Agosto";break;
			case 9:nombre="Septiembre";break;
			case 10:nombre="Octubre";break;
			case 11:nombre="Noviembre";break;
			case 12:nombre="Diciembre";break;
			}
			return nombre;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			mes = null;
			nombre = null;
		}
		
	}
	
	/**
	 * Builds one entry per name in fieldNames, looked up in lower case to match setFieldValue. An
	 * unset field yields a null entry rather than a shorter array.
	 */
	public Object[] getParameterValues() {

		Object[] values = null;


		try {

			values = new Object[fieldNames.length];

			for(int i=0;i<fieldNames.length;i++)
				values[i] = fields.get((fieldNames[i]).toLowerCase());

			return values;
		} finally {
			values = null;
		}

	}
	
	//TODO numero factura
	public String getInvoicenum() {
		return "aaaaa";
	}
	
	public String getFormattedTiempoRespuesta() {
		return "0.02 ms.";
	}

	/**
	 * Devuelve la descripción del código del parámetro responsetype
	 * @return - la descripción de la respuesta de la consulta.
	 */
	public String getTipoRespuesta() {

		String rtn ="";

		try {
			// A null response type becomes 99 and falls to the default label, as does any code
			// outside 0 to 5.
			int r = this.getResponseType()!=null ?this.getResponseType().intValue():99;
		
			switch(r) {
				case 0:
					rtn="Consulta con éxito";
					break;
				case 1:
					rtn="Petición mal formada";
					break;
				case 2:
					rtn="Cliente no autenticado";
					break;
				case 3:
					rtn="Cliente no autorizado";
					break;
				case 4:
					rtn="Servidor no disponible";
					break;
				case 5:
					rtn="Error interno del servidor";
					break;
				default:
					rtn="No disponible";
			}
			return rtn;
		} finally {
			rtn = null;
		}
	}
		
		
	/**
	 * The key is lower-cased on every write, so callers may pass any case and still match the
	 * lower-case constants the getters read. A null fieldName throws NullPointerException.
	 */
	public void setFieldValue(String fieldName,Object object) {

		this.fields.remove(fieldName.toLowerCase());
		this.fields.put(fieldName.toLowerCase(),object);

	}
	

}
