/*
 * Reads service report rows from the database named at construction, using SQL statements loaded
 * by key from the ServiceReport.xml resource. Each query method packs its arguments into an array
 * and hands it, with a statement key and the ServiceReport class name, to the inherited record
 * readers. The result is turned into ServiceReport objects, and any failure, SQL or not, is
 * rethrown as DAOSysException.
 */
package com.valnomex.esigna.reports.service_report;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.util.Vector;

public class ServiceReportDAOGeneric extends daoGeneric {
	private static final boolean TRACE = false;
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_GET_TYPES_BY_SERV = "GET_TYPES_BY_SERV";
	private static final String XML_GET_TYPES_BY_ORG = "GET_TYPES_BY_ORG";
	private static final String TABLE_NAME = "ServiceReport";

	public ServiceReportDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// The name is relative, so the resource is looked up in this class's package. The
			// database name is set before the statements are loaded, and any failure keeps only
			// its message.
			InputStream is =  ServiceReportDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception e) {
			throw new DAOSysException(e.getMessage());
		}
	}
	

	/**
	 * Metodo que retorna un ServiceReport apartir de su IdService y IdReport.
	 * @param idService
	 * @param idReport
	 * @return
	 * @throws DAOSysException
	 */
	public ServiceReport getRecord(String idService, String idReport) throws DAOSysException {			
		
		try{
			// Both ids are passed as strings, service id first and report id second.
			Object[] parameterValues = { idService, idReport };
			return (ServiceReport)getGenericRecord(XML_GET_RECORD, parameterValues,ServiceReport.class.getName() );
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}		
	}
	
	
	/**
	 * Metodo que retorna los ServiceReport de un IdService.
	 * @param idService
	 * @return
	 * @throws DAOSysException
	 */
	public ServiceReport[] getReportsByService(String idService) throws DAOSysException {			
		
		try{
			Object[] parameterValues = { idService };
			Vector reports = this.getPageRecords(XML_GET_TYPES_BY_SERV, parameterValues, ServiceReport.class.getName());						
			
			ServiceReport[] rtn = new ServiceReport[reports.size()];
			// The array is sized to the result count, so toArray fills it in place; no rows give
			// an empty array rather than null.
			reports.toArray(rtn);
			return rtn;
		}
		catch (Exception e) {
			throw new DAOSysException("SQLException: " + e.getMessage());
		}		
	}
	
	
	/**
	 * Metodo que retorna los ServiceReport de un IdService para una organizacion.
	 * @param idService
	 * @param org
	 * @return
	 * @throws DAOSysException
	 */
	public ServiceReport[] getTypesByOrg(String idService, Integer org) throws DAOSysException {			
		
		try{
			// The organisation is passed three times after the service id, so the named statement
			// receives four values.
			Object[] parameterValues = { idService, org,org,org };
			
			Vector reports = this.getPageRecords(XML_GET_TYPES_BY_ORG, parameterValues, ServiceReport.class.getName());						
			
			ServiceReport[] rtn = new ServiceReport[reports.size()];			
			
			reports.toArray(rtn);
			return rtn;
		}
		catch (Exception e) {
			e.printStackTrace();			
			throw new DAOSysException("SQLException: " + e.getMessage());
		}		
	}
	

}
