package com.valnomex.esigna.camerfirmaocsp.auditoria;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Implementaci&oacute;n de la clase <b>daoGeneric</b> para la tabla AUDITORIA.
 *
 */
public class AuditoriaDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_GET_LAST_ID = "GET_LAST_ID";

	private static final String XML_UPD_RECORD = "UPD_RECORD";

	private static final String XML_GET_FILTERED_RECORDS = "GET_FILTERED_RECORDS";

	private static final String TABLE_NAME = "Auditoria";
	
	private static final String XML_ESTADISTICAS_POR_MINUTO = "ESTADISTICAS_POR_MINUTO";
	
	private static final String XML_INFORME_POR_DIA = "INFORME_POR_DIA";
	
	private static final String XML_INFORME_POR_SEMANA = "INFORME_POR_SEMANA";
	
	private static final String XML_INFORME_POR_MES = "INFORME_POR_MES";
	

	/**
	 * SQL statements are read from Auditoria.xml, found beside this class on the classpath. The
	 * statement names below must match the entries in that file.
	 */
	public AuditoriaDAOGeneric(String pDatabase)
		throws DAOSysException {

		InputStream is = null;

		try {

			is = AuditoriaDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

			if(TRACE)
				System.out.println(TABLE_NAME + ".xml loaded.");

			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);

		} catch (Exception e) {
			
			e.printStackTrace();
			throw new DAOSysException(e.getMessage());

		} finally {

			try {

				if (is != null)
					is.close();

			} catch (IOException e) {

				e.printStackTrace();

			}
		}
	}

	/**
	 * Inserta un nuevo log en la tabla AUDITORIA.
	 *
	 * @param aud DAOModel Auditoria
	 * @return DAOModel Auditoria
	 */
	public Auditoria insertRecord(Auditoria aud) throws DAOSysException {

		// rStier is never assigned. It is passed to closeAll only to fill that argument, and rs is
		// closed on its own.
		ResultSet rStier = null;
		PreparedStatement pstmt = null;
		Object[] parameterValues = null;
		ResultSet rs = null;
		PreparedStatement pstmtId = null;
		

		Integer key = null;

		try {

			stablishConnection();

			parameterValues = aud.getParameterValues();

			// The values are bound by position, so INS_RECORD placeholders must follow the order
			// of Auditoria.fieldNames.
			pstmt = super.buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

			pstmt.execute();

			// insertado OK, extraemos el valor del id
			
			// the driver gives generated keys only to statements prepared for them: ask the session
			pstmtId = super.buildSQLStatement(dbConnection, XML_GET_LAST_ID, null);
			rs = pstmtId.executeQuery();
			// Only the first generated key is read, parsed from its string form into an Integer. A
			// non-numeric key fails here and ends as a DAOSysException.
			rs.next();

			key = new Integer(rs.getString(1));

			// Actualizamos el objeto con el id.
			aud.setFieldValue(Auditoria.ID_REQUEST,key);

			parameterValues = null;
			key = null;

		} catch(Exception e) {

			// Only the message survives, so the original exception type and stack trace are lost.
			throw new DAOSysException(e.getMessage());
			
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (pstmtId != null)
					pstmtId.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeAll(dbConnection, pstmt, rStier);
		}

		return aud;
	}
	
	/**
	 * Actualiza un objeto de la clase Auditoria al cual se le ha
	 * insertado en la base de datos la respuesta dada por el servicio.
	 * @param aud - auditoria a actualizar.
	 * @return - auditoria ya actualizada.
	 * 
	 */

	public Auditoria updateRecord(Auditoria aud) throws DAOSysException {

		ResultSet rStier = null;
		PreparedStatement pstmt = null;
		Object[] parameterValues = null;

		try {

			stablishConnection();

			// Positional order must match UPD_RECORD. idrequest comes last and is null unless
			// insertRecord (or a query) has set it on this object.
			parameterValues = new Object[] { aud.getTimeResponse(), aud.getResponse(), aud.getResponseType(),aud.getClient(),aud.getIdOrganization(),aud.getIdClientType(),aud.getIdRequest()};

			pstmt = super.buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			pstmt.execute();

		} catch(Exception e) {

			throw new DAOSysException(e.getMessage());

		} finally {

			parameterValues = null;
			closeAll(dbConnection, pstmt, rStier);
		}

		return aud;
	}

	/**
	 * Filtra la tabla de Auditor&iacute;as aplicando los criteros definidos en el
	 * filtro.
	 * @param f FilterDefinition Un objeto de tipo FilterDefinitino con los datos
	 * 		  del filtro a aplicar.
	 * @return Auditoria[] Array de todas las auditorias que han superado el filtro.
	 */
	public Auditoria[] getFilteredRecords(FilterDefinition f) {

		Vector auditorias = null;
		Auditoria[] rtn = null;

		try {
			auditorias = super.getDirectRecords(XML_GET_FILTERED_RECORDS, f, Auditoria.class.getName());
			rtn = new Auditoria[auditorias.size()];
			auditorias.toArray(rtn);
			return rtn;
		} catch(Exception e) {
			return null;
		} finally {
			rtn = null;
			auditorias = null;
		}
	}



	/**
	 * Estadísticas de peticiones por minuto.
	 * 
	 * @param f FilterDefinition Un objeto de tipo FilterDefinitino con los 
	 * 			datos del filtro a aplicar.
	 * @return Devuelve un array de Auditoria con los datos del informe.
	 */
	public Auditoria[] getAuditoriaReport(FilterDefinition f)
		throws DAOSysException {

		Vector auditorias = null;
		Auditoria[] rtn = null;

		try {

			// Every failure is reported with the "SQLException: " prefix, whatever its real type.
			auditorias = super.getDirectRecords(XML_ESTADISTICAS_POR_MINUTO, f, Auditoria.class.getName());
			rtn = new Auditoria[auditorias.size()];
			auditorias.toArray(rtn);
			return rtn;

		} catch(Exception ss) {

			throw new DAOSysException("SQLException: " + ss.getMessage());

		} finally {


			auditorias = null;
			rtn = null;
		}
	}
	
	/**
	 * Devuelve un informe por días del numero de peticiones de certificados enre 
	 * las fechas recibidas en el FilterDefinition.
	 * @param f FilterDefinition Un objeto de tipo FilterDefinition con el filtro.
	 * @return Devuelve un array de Auditoria con los datos del informe (vea la clase Auditoria)
	 * @throws DAOSysException
	 */
	public Auditoria[] getAuditoriaReportDia(FilterDefinition f)
	throws DAOSysException {
		
		Vector auditorias = null;
		Auditoria[] rtn = null;
		
		try {
			
			// Same error handling as getAuditoriaReport, but this one runs the INFORME_POR_DIA
			// statement.
			auditorias = super.getDirectRecords(XML_INFORME_POR_DIA, f, Auditoria.class.getName());
			rtn = new Auditoria[auditorias.size()];
			auditorias.toArray(rtn);
			return rtn;
			
		} catch(Exception ss) {
			
			throw new DAOSysException("SQLException: " + ss.getMessage());
			
		} finally {
			
			auditorias = null;
			rtn = null;
		}
	}
	
	/**
	 * Devuelve un informe por semanas del numero de peticiones de certificados enre 
	 * las fechas recibidas en el FilterDefinition.
	 *  
	 * @param f FilterDefinition Un objeto de tipo FilterDefinition con el filtro.
	 * @return Devuelve un array de Auditoria con los datos del informe. Vea la clase Auditoria.
	 * @throws DAOSysException
	 */
	public Auditoria[] getAuditoriaReportSemana(FilterDefinition f)
	throws DAOSysException {
		
		Vector auditorias = null;
		Auditoria[] rtn = null;
		
		try {
			
			// Same error handling as getAuditoriaReport, but this one runs the INFORME_POR_SEMANA
			// statement.
			auditorias = super.getDirectRecords(XML_INFORME_POR_SEMANA, f, Auditoria.class.getName());
			rtn = new Auditoria[auditorias.size()];
			auditorias.toArray(rtn);
			return rtn;
			
		} catch(Exception ss) {
			
			throw new DAOSysException("SQLException: " + ss.getMessage());
			
		} finally {
			
			auditorias = null;
			rtn = null;
		}
	}
	
	/**
	 * Devuelve un informe por meses del numero de peticiones de certificados enre 
	 * las fechas recibidas en el FilterDefinition.
	 *  
	 *  
	 * @param f FilterDefinition Un objeto de tipo FilterDefinition con el filtro.
	 * @return Devuelve un array de Auditoria con os datos del informe (vea la clase Auditoria).
	 * @throws DAOSysException
	 */
	public Auditoria[] getAuditoriaReportMes(FilterDefinition f)
	throws DAOSysException {
		
		Vector auditorias = null;
		Auditoria[] rtn = null;
		
		try {
			
			// Same error handling as getAuditoriaReport, but this one runs the INFORME_POR_MES
			// statement.
			auditorias = super.getDirectRecords(XML_INFORME_POR_MES, f, Auditoria.class.getName());
			rtn = new Auditoria[auditorias.size()];
			auditorias.toArray(rtn);
			return rtn;
			
		} catch(Exception ss) {
			
			throw new DAOSysException("SQLException: " + ss.getMessage());
			
		} finally {
			
			auditorias = null;
			rtn = null;
		}
	}

}
