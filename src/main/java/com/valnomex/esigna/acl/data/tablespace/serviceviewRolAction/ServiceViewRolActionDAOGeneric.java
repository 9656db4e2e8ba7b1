package com.valnomex.esigna.acl.data.tablespace.serviceviewRolAction;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SQL comes from ServiceViewRolAction.xml beside this class; view buttons are read from per-view
 * XML files under the configured services path.
 */
public class ServiceViewRolActionDAOGeneric extends daoGeneric {
	/** The trace flag. */
	private static final boolean TRACE = false;
	/** The sql xml names. */
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_DELETE_RECORD = "DELETE_RECORD";
	private static final String XML_DELETE_RECORD_2 = "DELETE_RECORD_2";
	private static final String XML_DELETE_RECORD_BY_ROL = "DELETE_RECORD_BY_ROL";
	private static final String XML_DELETE_RECORDS_BY_IDORGGROUP = "DELETE_RECORDS_BY_IDORGGROUP";
	private static final String XML_GET_ROLBUTTON_ACCESS = "GET_ROLBUTTON_ACCESS";
	private static final String XML_GET_SERVICE_FILTERED_ROLBUTTON_ACCESS = "GET_SERVICE_FILTERED_ROLBUTTON_ACCESS";
	private static final String XML_GET_ROLBUTTON_ACCESS_BY_VIEW = "GET_ROLBUTTON_ACCESS_BY_VIEW";
	private static final String XML_GET_ROLBUTTON_ACCESS_PROVIDER = "GET_ROLBUTTON_ACCESS_PROVIDER";
	private static final String XPATH_GET_VIEW_BUTTONS = "/view/actions/action";
	private static final String XML_GET_USER_ACCESS_BUTTON = "GET_USER_ACCESS_BUTTON";
	private static final String XML_GET_USER_ACCESS_BUTTON_ORGGROUP = "GET_USER_ACCESS_BUTTON_ORGGROUP";

	/**
	 * Replaced on every getViewButtons call.
	 */
	private xmlXPathManager xpathmng;

	/** properties used to calculate forms path */
	private final String propertiesFile = "server";
	private final String basePathEntry = "webAppBasePath";
	private final String relativePathEntry = "servicesPath";

	/** An array of string used to calculate the full path */
	private ArrayList bs = new ArrayList();

	/** The sql xml file name based in table name */
	private static final String TABLE_NAME = "ServiceViewRolAction";

	// -- DAO --
	public ServiceViewRolActionDAOGeneric(String pDatabase) throws DAOSysException {
		try {
			// Resolved relative to this class's package; any loading failure becomes
			// DAOSysException with only the message.
			InputStream is = ServiceViewRolActionDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			super.mDatabase = pDatabase;
			super.loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}

	/**
	 * Gets a ServiceViewRolAction object by idRol, idOrgGroup, idService,
	 * idServiceView and idButton.
	 * 
	 * @param idRol
	 *            Rol Id
	 * @param idOrgGroup
	 *            Organization Group Id
	 * @param idService
	 *            Service Id
	 * @param idServiceView
	 *            Service's View Id
	 * @param idButton
	 *            Button Id
	 * @return A ServiceViewRolAction object
	 * @throws DAOSysException
	 *             If something fails.
	 */
	public ServiceViewRolAction getRecord(Integer idRol, Integer idOrgGroup, Integer idService, Integer idServiceView, String idButton) throws DAOSysException {
		try {
			// The five key values, in field order without denied.
			Object[] parameterValues = { idRol, idOrgGroup, idService, idServiceView, idButton };
			return (ServiceViewRolAction) getGenericRecord(XML_GET_RECORD, parameterValues, ServiceViewRolAction.class.getName());
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Gets a ServiceViewRolAction object by idRol, idService, idServiceView and
	 * idButton.
	 * 
	 * @param idRol
	 *            Rol Id
	 * @param idService
	 *            Service Id
	 * @param idServiceView
	 *            Service's View Id
	 * @param idButton
	 *            Button Id
	 * @return A ServiceViewRolAction object
	 * @throws DAOSysException
	 *             If something fails.
	 */
	public ServiceViewRolAction getUserAccessButton(Integer idRol, Integer idService, Integer idServiceView, String idButton) throws DAOSysException {
		try {
			// Same lookup as getRecord, without the organization group.
			Object[] parameterValues = { idRol, idService, idServiceView, idButton };
			return (ServiceViewRolAction) getGenericRecord(XML_GET_USER_ACCESS_BUTTON, parameterValues, ServiceViewRolAction.class.getName());
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Gets a ServiceViewRolAction object by idRol, idOrgGroup, idService,
	 * idServiceView and idButton.
	 * 
	 * @param idRol
	 *            Rol Id
	 * @param idOrgGroup
	 *            Organization Group Id
	 * @param idService
	 *            Service Id
	 * @param idServiceView
	 *            Service's View Id
	 * @param idButton
	 *            Button Id
	 * @return A ServiceViewRolAction object
	 * @throws DAOSysException
	 *             If something fails.
	 */
	public ServiceViewRolAction getUserAccessButtonOrgGroup(Integer idRol, Integer idOrgGroup, Integer idService, Integer idServiceView, String idButton)
			throws DAOSysException {
		try {
			Object[] parameterValues = { idRol, idOrgGroup, idService, idServiceView, idButton };
			return (ServiceViewRolAction) getGenericRecord(XML_GET_USER_ACCESS_BUTTON_ORGGROUP, parameterValues, ServiceViewRolAction.class.getName());
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Gets all the user's access buttons.
	 * 
	 * @param idOrganization
	 *            organization Id
	 * @param idUser
	 *            user Id
	 * @return A ServiceViewRolAction array
	 * @throws DAOSysException
	 *             If something fails.
	 */
	public ServiceViewRolAction[] getUserAccessButtons(Integer idOrganization, Integer idUser) throws DAOSysException {
		try {
			Object[] parameterValues = { idOrganization, idUser };
			Vector svraVec = getPageRecords(XML_GET_ROLBUTTON_ACCESS, parameterValues, ServiceViewRolAction.class.getName());
			ServiceViewRolAction[] rtn = new ServiceViewRolAction[svraVec.size()];
			svraVec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Gets all the user's access buttons, filtered by services.
	 * 
	 * @param idOrganization
	 *            organization Id
	 * @param idUser
	 *            user Id
	 * @param services
	 *            an array of service Id
	 * @return A ServiceViewRolAction array
	 * @throws DAOSysException
	 *             If something fails.
	 */
	public ServiceViewRolAction[] getServiceFilteredUserAccessButtons(Integer idOrganization, Integer idUser, Integer[] services) throws DAOSysException {
		ServiceViewRolAction[] rtn = null;
		FilterDefinition fd = null;
		Vector vec = null;
		try {
			fd = new FilterDefinition();
			// The column names carry the prefixes so., ru. and sv., which must match the names
			// used in GET_SERVICE_FILTERED_ROLBUTTON_ACCESS. services becomes a group filter on
			// sv.idservice.
			fd.addFilter("so.idorganization", "=", idOrganization);
			fd.addFilter("ru.iduser", "=", idUser);
			fd.addFilterGroup("sv.idservice", services);
			vec = super.getDirectRecords(XML_GET_SERVICE_FILTERED_ROLBUTTON_ACCESS, fd, ServiceViewRolAction.class.getName());
			rtn = new ServiceViewRolAction[vec.size()];
			vec.toArray(rtn);
			return rtn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		} finally {
			fd = null;
			vec = null;
		}
	}

	/**
	 * Gets all the access buttons for an specified view.
	 * 
	 * @param idService
	 *            service Id
	 * @param idView
	 *            view Id
	 * @param idOrganization
	 *            organization Id
	 * @return A ServiceViewRolAction array
	 * @throws DAOSysException
	 *             If something fails.
	 */
	public ServiceViewRolAction[] getAccessButtonsByView(Integer idService, Integer idView, Integer idOrganization) throws DAOSysException {
		try {
			// idOrganization is bound first, ahead of service and view, even though it is the last
			// argument.
			Object[] parameterValues = { idOrganization, idService, idView };
			Vector svraVec = getPageRecords(XML_GET_ROLBUTTON_ACCESS_BY_VIEW, parameterValues, ServiceViewRolAction.class.getName());
			ServiceViewRolAction[] rtn = new ServiceViewRolAction[svraVec.size()];
			svraVec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Gets all the contact's access buttons.
	 * 
	 * @param idOrganization
	 *            organization Id
	 * @param idcontact
	 *            contact Id
	 * @return A ServiceViewRolAction array
	 * @throws DAOSysException
	 *             If something fails.
	 */
	public ServiceViewRolAction[] getUserAccessButtonsProvider(Integer idOrganization, Integer idcontact) throws DAOSysException {
		try {
			Object[] parameterValues = { idOrganization, idcontact };
			Vector svraVec = getPageRecords(XML_GET_ROLBUTTON_ACCESS_PROVIDER, parameterValues, ServiceViewRolAction.class.getName());
			ServiceViewRolAction[] rtn = new ServiceViewRolAction[svraVec.size()];
			svraVec.toArray(rtn);
			return rtn;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Inserts a ServiceViewRolAction.
	 * 
	 * @param svra
	 *            ServiceViewRolAction object
	 * @return ServiceViewRolAction object
	 * @throws DAOSysException
	 *             If something fails.
	 */
	public ServiceViewRolAction insertRecord(ServiceViewRolAction svra) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// All six fields in fieldNames order; buttonname and rolname are not written.
			Object[] parameterValues = svra.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			// Every failure reaches the caller as DAOSysException; non-SQL exceptions are also
			// printed.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		return svra;
	}

	/**
	 * Updates a ServiceViewRolAction object.
	 * 
	 * @param svra
	 *            ServiceViewRolAction object
	 * @return ServiceViewRolAction object
	 * @throws DAOSysException
	 *             If something fails.
	 */
	public ServiceViewRolAction updateRecord(ServiceViewRolAction svra) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// denied is bound first, then the five key values; this differs from the
			// getParameterValues order.
			Object[] parameterValues = { svra.getDenied(), svra.getIdRol(), svra.getIdOrgGroup(), svra.getIdService(), svra.getIdServiceView(), svra.getIdButton() };
			statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DAOSysException("Exception: " + ex.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
		return svra;
	}

	/**
	 * Deletes a ServiceViewRolAction.
	 * 
	 * @param svra
	 *            ServiceViewRolAction object
	 */
	public void delete(ServiceViewRolAction svra) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// Binds all six fields including denied, while delete2 binds the five keys only.
			// Unlike insert and update, non-SQL exceptions are not caught here.
			Object[] parameterValues = svra.getParameterValues();
			statement = buildSQLStatement(dbConnection, XML_DELETE_RECORD, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}

	/**
	 * Deletes a ServiceViewRolAction.
	 * 
	 * @param svra
	 *            ServiceViewRolAction object
	 * @throws DAOSysException
	 *             If something fails.
	 */
	public void delete2(ServiceViewRolAction svra) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// The five key values without denied.
			Object[] parameterValues = { svra.getIdRol(), svra.getIdOrgGroup(), svra.getIdService(), svra.getIdServiceView(), svra.getIdButton() };
			statement = buildSQLStatement(dbConnection, XML_DELETE_RECORD_2, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}

	/**
	 * Deletes a ServiceViewRolAction.
	 * 
	 * @param idOrgGroup
	 *            Organization Group Id
	 * @param idRol
	 *            Rol Id
	 * @throws DAOSysException
	 *             If something fails.
	 */
	public void deleteServiceViewRolAction(Integer idOrgGroup, Integer idRol) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			// idRol is bound before idOrgGroup, the reverse of the argument order.
			Object[] parameterValues = { idRol, idOrgGroup };
			statement = buildSQLStatement(dbConnection, XML_DELETE_RECORD_BY_ROL, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}

	/**
	 * Deletes all ServiceViewRolActions that mach the idOrgGroup.
	 * 
	 * @param idOrgGroup
	 *            Organization Group Id
	 * @throws DAOSysException
	 *             If something fails.
	 */
	public void deleteServiceViewRolActionByIdOrgGroup(Integer idOrgGroup) throws DAOSysException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			stablishConnection();
			Object[] parameterValues = { idOrgGroup };
			// Removes by organization group alone.
			statement = buildSQLStatement(dbConnection, XML_DELETE_RECORDS_BY_IDORGGROUP, parameterValues);
			statement.execute();
		} catch (SQLException exception) {
			throw new DAOSysException("SQLException: " + exception.getMessage());
		} finally {
			closeAll(dbConnection, statement, resultSet);
		}
	}

	/**
	 * Get an array of view buttons.
	 * 
	 * @param idService
	 *            service id
	 * @param idView
	 *            view id
	 * @return array of buttons
	 */
	public ServiceViewRolAction[] getViewButtons(String idService, String idView) {
		ServiceViewRolAction[] svraArray = null;
		ServiceViewRolAction svra = null;
		Vector svraVec = null;
		NodeList nl = null;
		Node n = null;
		Node labelNode = null;
		try {
			// The path list becomes base path, services path, idService, then
			// idService+idView+".xml". For example, idService "12" and idView "3" add "12" and
			// "123.xml".
			initBasePath(idService);
			bs.add(idService + idView + ".xml");
			String formsPath = FileToolbox.concatPath(bs);
			// When the file is missing, null is returned rather than an empty array.
			if ((new File(formsPath)).exists()) {
				this.xpathmng = new xmlXPathManager(new FileInputStream(formsPath));
				nl = this.xpathmng.findNL(XPATH_GET_VIEW_BUTTONS);
				// Once the file exists, the result is an array, empty when no action qualifies.
				svraVec = new Vector();
				if (nl != null && nl.getLength() > 0) {
					NamedNodeMap nnm;
					Node id;
					String buttonName = null;
					String idbutton = null;
					for (int i = 0; i < nl.getLength(); i++) {
						svra = new ServiceViewRolAction();
						n = nl.item(i);
						// Actions without an id attribute are skipped.
						if (n.getAttributes() != null && n.getAttributes().getNamedItem("id") != null) {
							nnm = n.getAttributes();
							id = nnm.getNamedItem("id");
							idbutton = id.getNodeValue();
							// The label is the text marked with language 'es'; without one, the id
							// itself serves as the name.
							labelNode = this.xpathmng.find(XPATH_GET_VIEW_BUTTONS + "[@id='" + idbutton + "']" + "/label/text[@language='es']/text()");
							if (labelNode != null) { // falta encontrar una forma de
												// obtener el idioma
												// seleccionado.
								buttonName = labelNode.getNodeValue();
							} else {
								buttonName = idbutton;
							}
							// Only idbutton and buttonname are set; all other fields stay null.
							svra.setFieldValue(ServiceViewRolAction.ID_BUTTON, idbutton);
							svra.setFieldValue(ServiceViewRolAction.BUTTON_NAME, buttonName);
							svraVec.add(svra);
						}
					}
				}
				svraArray = new ServiceViewRolAction[svraVec.size()];
				svraVec.toArray(svraArray);
			}
		} catch (Exception e) {
			// svraArray is assigned only after the loop, so any exception yields null.
			e.printStackTrace();
		} finally {
			svraVec = null;
			nl = null;
			n = null;
			svra = null;
			labelNode = null;
		}
		return svraArray;
	}

	/**
	 * Initializes the basePath from properties.
	 * 
	 * @param idService
	 *            service id
	 */
	private void initBasePath(String idService) {
		// bs is an instance field reused across calls, so it is cleared first; otherwise segments
		// from earlier calls would stay in the path.
		bs.clear();
		// Both entries are read from the "server" properties.
		bs.add(PropertiesManager.getProperty(propertiesFile, basePathEntry));
		bs.add(PropertiesManager.getProperty(propertiesFile, relativePathEntry));
		bs.add(idService);
	}

}
