/*
 * Gives data access for roles, their links to users and provider contacts, and master roles, by
 * running named SQL statements that the constructor loads from the Rol.xml resource. Most methods
 * follow one path: open the inherited connection, build a prepared statement from a key and a
 * positional argument array, execute it, map the result, and close everything in finally. Reads
 * come back in three shapes: an int taken from the first column of the first row (0 when there is
 * no row), a boolean for whether any row exists, or Rol and MasterRol objects built by the
 * inherited record mapper. Inserts that need a new id read it through a helper that reuses the
 * connection the caller already opened, so that connection must be established first. Failures
 * surface as DAOSysException, which is unchecked, since several methods throw it without declaring
 * it.
 */
package com.valnomex.esigna.acl.data.tablespace.rol;

import com.valnomex.esigna.acl.data.tablespace.masterrol.MasterRol;
import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Each instance is bound to the database name given to its constructor. The dbConnection field it
 * uses is inherited and is reopened on each call. Every method here that calls stablishConnection
 * also closes the connection in its finally block before returning.
 */
public class RolDAOGeneric extends daoGeneric
{
	/**
	 * The logger is shared by all instances. Only the constructor, insertMaster_Rol_Des, getRecord
	 * and getRecordByRolGroup write to it. Some other methods print the stack trace instead, and
	 * the rest only rethrow.
	 */
	protected static LogToolbox	log					= LogToolbox.createLogInstance();
	
	/**
	 * Each XML_ constant is a key into the statements loaded from Rol.xml. The string value, not
	 * the Java name, must match the statement's name there: XML_AUTOINC_ID resolves to AUTINC_ID
	 * and XML_IDUSER_BY_ROL resolves to GET_RECORD_BY_IDUSER.
	 */
	private static final String	XML_INS_RECORD		= "INS_RECORD";
	
	private static final String	XML_INS_ROL_USERS	= "INS_ROL_USERS";
	
	private static final String	XML_GET_ROLS_BY_TYPE	= "GET_ROLS_BY_TYPE";
	
	private static final String	XML_USER_HAS_ROL	= "USER_HAS_ROL";
	
	private static final String	XML_USER_HAS_NO_ROL_GROUP	= "USER_HAS_NO_ROL_GROUP";
	
	private static final String	XML_USER_HAS_ROL2	= "USER_HAS_ROL2";
	
	private static final String	XML_GET_COUNT_ROL	= "GET_COUNT_ROL";
	
	private static final String	XML_GET_RECORD		= "GET_RECORD";
	
	private static final String	XML_GET_ROL_WITH_USER	= "GET_ROL_WITH_USER";
	
	private static final String	XML_UPD_ROL			= "UPD_ROL";
	
	private static final String	XML_DELETE_ROL_USERS	= "DELETE_ROL_USERS";
	
	private static final String	XML_DELETE_ALL_ROL_USERS_BY_OG	= "DELETE_ALL_ROL_USERS_BY_OG";
	
	private static final String	XML_DELETE_ROL			= "DELETE_ROL";
	
	private static final String	XML_GET_USER_ROL_VIDEO	= "GET_USER_ROL_VIDEO";
	private static final String	XML_GET_ORG_ROLES	= "GET_ORG_ROLES";
	
	private static final String	XML_INS_MASTER_ROL	= "INS_MASTER_ROL";
	
	private static final String	XML_INS_MASTER_ROL_DES	= "INS_MASTER_ROL_DES";
	
	private static final String	XML_GET_ROL_ACTIVATE	= "GET_ROL_ACTIVATE";
	
	private static final String	XML_GET_MASTERROL_DESACTIVATE	= "GET_MASTERROL_DESACTIVATE";
	
	private static final String	XML_GET_ROLES_OF_VIEW	= "GET_ROLES_OF_VIEW";
	
	private static final String	XML_GET_ROLES_OF_VIEW2	= "GET_ROLES_OF_VIEW2";
	
	private static final String	XML_GET_NON_ROLES_OF_VIEW	= "GET_NON_ROLES_OF_VIEW";
	
	private static final String	XML_GET_ROLES_OF_SERVICE	= "GET_ROLES_OF_SERVICE";
	
	private static final String	XML_GET_NON_ROLES_OF_SERVICE	= "GET_NON_ROLES_OF_SERVICE";
	
	private static final String	XML_GET_ROLES_OF_MASTER_ROL	= "GET_ROLES_OF_MASTER_ROL";
	
	private static final String	XML_GET_ROLES_GROUPS_OF_USER	= "GET_ROLES_GROUPS_OF_USER";
	
	private static final String	XML_GET_ROLES_GROUPS_OF_USER_WITH_RAID	= "GET_ROLES_GROUPS_OF_USER_WITH_RAID";
	
	private static final String	XML_GET_NON_ROLES_GROUPS_OF_USER	= "GET_NON_ROLES_GROUPS_OF_USER";
	
	private static final String	XML_GET_NON_ROLES_ALLGROUPS_OF_USER	= "GET_NON_ROLES_ALLGROUPS_OF_USER";
	
	private static final String	XML_GET_ROLES_GROUPS_OF_SERV_VIEW	= "GET_ROLES_GROUPS_OF_SERV_VIEW";
	
	private static final String	XML_GET_ROLES_AND_GROUPS_OF_SERV_VIEW = "GET_ROLES_AND_GROUPS_OF_SERV_VIEW";
	
	private static final String	XML_GET_ROLES_AND_GROUPS_OF_SERV = "GET_ROLES_AND_GROUPS_OF_SERV";
	
	private static final String	XML_GET_NON_ROLES_GROUPS_OF_SERV_VIEW	= "GET_NON_ROLES_GROUPS_OF_SERV_VIEW";
	
	private static final String	XML_GET_IDROL_USERS	= "GET_IDROL_USERS";
	
	private static final String	XML_DELETE_ROL_USERS_BYUSER	= "DELETE_ROL_USERS_BYUSER";
	
	private static final String	XML_DEL_ROL_BY_ORGGROUP	= "DEL_ROL_BY_ORGGROUP";
	
	private static final String	XML_DEL_MASTER_ROL_BY_GT	= "DEL_MASTER_ROL_BY_GT";
	
	private static final String	XML_GET_ROLES_OF_USER_GT	= "GET_ROLES_OF_USER_GT";
	
	private static final String	XML_GET_RECORD_BY_NAME	= "GET_RECORD_BY_NAME";
	
	private static final String	XML_GET_RECORDS_BY_NAME	= "GET_RECORDS_BY_NAME";
	
	private static final String	XML_AUTOINC_ID_MASTER_ROL	= "AUTINC_ID_MASTER_ROL";
	
	private static final String	XML_AUTOINC_ID		= "AUTINC_ID";
	
	private static final String	XML_GET_ALL_USER_ROLES	= "GET_ALL_USER_ROLES";
	
	private static final String	XML_IDUSER_BY_ROL		= "GET_RECORD_BY_IDUSER";
	
	private static final String	XML_GET_ROLES_BY_IDORGGROUP_HIERARCHY	= "GET_ROLES_BY_IDORGGROUP_HIERARCHY";
	
	private static final String	XML_GET_ROLES_GROUPS_OF_PROVIDER	= "GET_ROLES_GROUPS_OF_PROVIDER";
	
	private static final String	XML_INS_ROL_PROVIDER	= "INS_ROL_PROVIDER";
	
	private static final String	XML_DELETE_ROL_PROVIDER	= "DELETE_ROL_PROVIDER";
	
	private static final String	XML_PROVIDER_HAS_ROL	= "PROVIDER_HAS_ROL";
	
	private static final String	XML_GET_IDROL_PROVIDER	= "GET_IDROL_PROVIDER";
	
	private static final String	XML_GET_NON_ROLES_GROUPS_OF_PROVIDER	= "GET_NON_ROLES_GROUPS_OF_PROVIDER";
	
	private static final String	XML_GET_NAMES_ROL	= "GET_NAMES_ROL";
	
	private static final String	XML_GET_NON_ACTORID_ROLES	= "GET_NON_ACTORID_ROLES";
	
	private static final String	XML_GET_ACTORID_ROLES	= "GET_ACTORID_ROLES";

	private static final String	XML_GET_RECORD_BY_IDROL_GROUP	= "GET_RECORD_BY_IDROL_GROUP";
	
	private static final String	XML_GET_ALL_ROLES	= "GET_ALL_ROLES";
	
	private static final String	XML_GET_ALL_ROLES_BY_ORGANIZATIONGROUP	= "GET_ALL_ROLES_BY_ORGANIZATIONGROUP";
	
	private static final String	XML_GET_ALL_ROLES_BY_ID_USER	= "GET_ALL_ROLES_BY_ID_USER";
	
	private static final String	XML_GET_RECORDS_BY_IDROL	= "GET_RECORDS_BY_IDROL";
	
	private static final String	XML_GET_RECORDS_BY_IDORGANIZATIONGROUP	= "GET_RECORDS_BY_IDORGANIZATIONGROUP";
	
	private static final String	XML_GET_NON_RECORDS_BY_EMPRESA	= "GET_NON_RECORDS_BY_EMPRESA";
	
	private static final String	XML_GET_RECORDS_BY_EMPRESA	= "GET_RECORDS_BY_EMPRESA";

	/**
	 * Gives the resource name Rol.xml, which Class.getResourceAsStream resolves relative to this
	 * class's package.
	 */
	private static final String	TABLE_NAME			= "Rol";
	
	/**
	 * Loads the statement definitions once per instance. All later calls build statements only by
	 * key from what is loaded here.
	 */
	public RolDAOGeneric(String pDatabase) throws DAOSysException
	{
		try
		{
			// Class.getResourceAsStream returns null when the resource is absent from the
			// classpath.
			InputStream is = RolDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

			mDatabase = pDatabase;
			loadSQLStatements(is);
		}
		catch (Exception e)
		{
			// Any failure is logged with its trace and then rethrown carrying only the original
			// message. The original exception is not chained as a cause, so its stack survives
			// only in the log.
			log.errorWithTrace(RolDAOGeneric.class.getName(), e);
			throw new DAOSysException(e.getMessage());
		}
	}
	
	/**
	 * Binds idOrgGroup then idRol and returns the first column of the first row. Returns 0 when
	 * the query yields no row. JDBC getInt also returns 0 for SQL NULL, so a NULL count and an
	 * empty result both give 0.
	 */
	public Integer countOfRol(Integer idOrgGroup, Integer idRol)
	{
		Object[] parameters = {idOrgGroup, idRol};
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();
			ps = buildSQLStatement(dbConnection, XML_GET_COUNT_ROL, parameters);
			rs = ps.executeQuery();

			// first() moves to the first row and returns false for an empty result, which selects
			// the 0 branch.
			if (rs.first())
			{
				int resultado = rs.getInt(1);
				return new Integer(resultado);
			}
			else
				return new Integer(0);
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			// finally runs after the return in the try block as well, so the connection, statement
			// and result set are released on both the success path and the failure path.
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * Removes the user-role link chosen by organisation group, user and role, bound in that order.
	 * Note that insertRolUsers binds the same three values in a different order.
	 */
	public void deleteRolUsers(Integer idOrgGroup, Integer idUser, Integer idrol) throws DAOSysException
	{
		// rs is never assigned in this method and stays null. It is passed only so that the
		// three-argument closeAll can be used as it is elsewhere.
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();
			Object[] parameterValues = {idOrgGroup, idUser, idrol};
			ps = buildSQLStatement(dbConnection, XML_DELETE_ROL_USERS, parameterValues);
			ps.execute();
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * Deletes by organisation group alone, with a single placeholder value.
	 */
	public void deleteRolByOrgGroup(Integer idOrgGroup) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();
			Object[] parameterValues = {idOrgGroup};
			ps = buildSQLStatement(dbConnection, XML_DEL_ROL_BY_ORGGROUP, parameterValues);
			ps.execute();
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * Deletes master roles by group type, with a single placeholder value.
	 */
	public void deleteMasterRolByGT(Integer idgrouptype) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();
			Object[] parameterValues = {idgrouptype};
			ps = buildSQLStatement(dbConnection, XML_DEL_MASTER_ROL_BY_GT, parameterValues);
			ps.execute();
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * This two-argument overload runs a different statement from the three-argument one. For
	 * example, deleteRolUsers(5, 9) runs DELETE_ALL_ROL_USERS_BY_OG for group 5 and user 9 with no
	 * role filter, while deleteRolUsers(5, 9, 3) runs DELETE_ROL_USERS.
	 */
	public void deleteRolUsers(Integer idOrgGroup, Integer idUser) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();
			Object[] parameterValues = {idOrgGroup, idUser};
			ps = buildSQLStatement(dbConnection, XML_DELETE_ALL_ROL_USERS_BY_OG, parameterValues);
			ps.execute();
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * Deletes user-role links by user only, across all organisation groups.
	 */
	public void deleteRolUsersByUser(Integer idUser) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();
			Object[] parameterValues = {idUser};
			ps = buildSQLStatement(dbConnection, XML_DELETE_ROL_USERS_BYUSER, parameterValues);
			ps.execute();
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}

	/**
	 * Deletes the role keyed by organisation group and role id, bound in that order.
	 */
	public void deleteRol(Integer idOrgGroup, Integer idRol) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();
			Object[] parameterValues = {idOrgGroup, idRol};
			ps = buildSQLStatement(dbConnection, XML_DELETE_ROL, parameterValues);
			ps.execute();
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * Returns column 1 of the first row of USER_HAS_ROL, or 0 when there is no row.
	 * getRoleByIdUser and get_User_Rol_Group map the same statement into full Rol rows, so the int
	 * returned here is whatever column those rows have first.
	 */
	public Integer userHasRol(Integer idOrgGroup, Integer idUser)
	{
		Object[] parameters = {idOrgGroup, idUser};
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();
			ps = buildSQLStatement(dbConnection, XML_USER_HAS_ROL, parameters);
			rs = ps.executeQuery();

			if (rs.first())
			{
				int resultado = rs.getInt(1);
				return new Integer(resultado);
			}
			else
				return new Integer(0);
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}

	/**
	 * Returns true when at least one row matches and ignores the column values. Unlike most
	 * methods here, the role id is bound first, ahead of the organisation group and the user.
	 */
	public boolean userHasRol(Integer rol, Integer idOrgGroup, Integer idUser)
	{
		Object[] parameters =
		{rol, idOrgGroup, idUser};
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try
		{
			stablishConnection();
			ps = buildSQLStatement(dbConnection, XML_USER_HAS_ROL2, parameters);
			rs = ps.executeQuery();
			
			if (rs.first())
				return true;
			
			return false;
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * Same first-row int read as countOfRol, here keyed by organisation and user, and 0 when
	 * nothing matches.
	 */
	public Integer getVideoUserRol(Integer idOrganization, Integer idUser)
	{
		Object[] parameters =
		{idOrganization, idUser};
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();
			ps = buildSQLStatement(dbConnection, XML_GET_USER_ROL_VIDEO, parameters);
			rs = ps.executeQuery();

			if (rs.first())
			{
				int resultado = rs.getInt(1);
				return new Integer(resultado);
			}
			else
				return new Integer(0);
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * getPageRecords already throws DAOSysException, and the catch below wraps it again. A
	 * database error message therefore arrives with the prefix twice, as "SQLException:
	 * SQLException: ...".
	 */
	public Rol[] getRolesOnlyByIdUser(Integer idUser)
	{
		Object[] parameters =
		{idUser};
		
		try
		{
			return getPageRecords(XML_GET_ALL_USER_ROLES, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Passes null as the parameter array, so the statement is built with no values bound.
	 */
	public Rol[] getAllRoles()
	{
		try
		{
			return getPageRecords(XML_GET_ALL_ROLES, null);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	public Rol[] getAllRolesByIdUser(Integer idUser)
	{
		Object[] parameters =
		{idUser};
		
		try
		{
			return getPageRecords(XML_GET_ALL_ROLES_BY_ID_USER, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Uses the same USER_HAS_ROL key as userHasRol(Integer, Integer), but maps every row to a Rol
	 * instead of reading one int.
	 */
	public Rol[] getRoleByIdUser(Integer idOrgGroup, Integer idUser)
	{
		Object[] parameters =
		{idOrgGroup, idUser};

		try
		{
			return getPageRecords(XML_USER_HAS_ROL, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	public Rol[] getAllRolesByOrganizationGroup(Integer idOrgGroup)
	{
		Object[] parameters =
		{idOrgGroup};
		
		try
		{
			return getPageRecords(XML_GET_ALL_ROLES_BY_ORGANIZATIONGROUP, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * getGenericRecord maps the result to an instance of the named class. The result is cast to
	 * Rol here, so the class name passed must stay Rol.
	 */
	public Rol getRolByName(String name)
	{
		Object[] parameters =
		{name};
		
		try
		{
			Rol r = (Rol) super.getGenericRecord(XML_GET_RECORD_BY_NAME, parameters, Rol.class.getName());
			
			return r;
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Same name lookup as getRolByName, but runs GET_RECORDS_BY_NAME and returns every matching
	 * row.
	 */
	public Rol[] getRolesByName(String name)
	{
		Object[] parameters =
		{name};
		
		try
		{
			return getPageRecords(XML_GET_RECORDS_BY_NAME, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Binds the user id first, then the group type.
	 */
	public Rol[] getRolesByIdUserGroupType(Integer idUser, Integer idGroupType)
	{
		Object[] parameters =
		{idUser, idGroupType};
		
		try
		{
			return getPageRecords(XML_GET_ROLES_OF_USER_GT, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	public Rol[] getOrganizationRoles(Integer idOrg)
	{
		Object[] parameters =
		{idOrg};
		
		try
		{
			return getPageRecords(XML_GET_ORG_ROLES, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Runs GET_ROLES_OF_MASTER_ROL keyed by organisation only.
	 */
	public Rol[] getOrganizationMaterRoles(Integer idOrg)
	{
		Object[] parameters =
		{idOrg};
		
		try
		{
			return getPageRecords(XML_GET_ROLES_OF_MASTER_ROL, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	public Rol[] getRolesByGroupType(Integer grouptype)
	{
		Object[] parameters =
		{grouptype};
		
		try
		{
			return getPageRecords(XML_GET_ROLS_BY_TYPE, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * idUser is bound twice because the statement takes three positional values. Order matters:
	 * (idOrg, idUser, idUser).
	 */
	public Rol[] getRolesGroupsOfUser(Integer idOrg, Integer idUser)
	{
		Object[] parameters =
		{idOrg, idUser, idUser};
		
		try
		{
			return getPageRecords(XML_GET_ROLES_GROUPS_OF_USER, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Same three-value binding as getRolesGroupsOfUser, but against the statement key that carries
	 * the extra data.
	 */
	public Rol[] getRolesGroupsOfUserWithRaidData(Integer idOrg, Integer idUser)
	{
		Object[] parameters =
		{idOrg, idUser, idUser};
		
		try
		{
			return getPageRecords(XML_GET_ROLES_GROUPS_OF_USER_WITH_RAID, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Same (idOrg, idUser, idUser) binding as getRolesGroupsOfUser, against the complementary
	 * statement.
	 */
	public Rol[] getNonRolesGroupsOfUser(Integer idOrg, Integer idUser)
	{
		Object[] parameters =
		{idOrg, idUser, idUser};
		
		try
		{
			return getPageRecords(XML_GET_NON_ROLES_GROUPS_OF_USER, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Binds only two values, (idOrg, idUser), unlike getNonRolesGroupsOfUser, which repeats
	 * idUser.
	 */
	public Rol[] getNonRolesAllGroupsOfUser(Integer idOrg, Integer idUser)
	{
		Object[] parameters =
		{idOrg, idUser};
		
		try
		{
			return getPageRecords(XML_GET_NON_ROLES_ALLGROUPS_OF_USER, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Binds in the order (idOrg, idService, idView), with the service before the view.
	 */
	public Rol[] getRolesGroupsOfSerView(Integer idOrg, Integer idService, Integer idView)
	{
		Object[] parameters =
		{idOrg, idService, idView};
		
		try
		{
			return getPageRecords(XML_GET_ROLES_GROUPS_OF_SERV_VIEW, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Same binding order as getRolesGroupsOfSerView, against a different statement key.
	 */
	public Rol[] getRolesAndGroupsOfSerView(Integer idOrg, Integer idService, Integer idView)
	{
		Object[] parameters =
		{idOrg, idService, idView};
		
		try
		{
			return getPageRecords(XML_GET_ROLES_AND_GROUPS_OF_SERV_VIEW, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Service-level variant of getRolesAndGroupsOfSerView that binds no view id.
	 */
	public Rol[] getRolesAndGroupsOfSer(Integer idOrg, Integer idService)
	{
		Object[] parameters =
		{idOrg, idService};
		
		try
		{
			return getPageRecords(XML_GET_ROLES_AND_GROUPS_OF_SERV, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Same (idOrg, idService, idView) binding as getRolesGroupsOfSerView.
	 */
	public Rol[] getNonRolesGroupsOfSerView(Integer idOrg, Integer idService, Integer idView)
	{
		Object[] parameters =
		{idOrg, idService, idView};
		
		try
		{
			return getPageRecords(XML_GET_NON_ROLES_GROUPS_OF_SERV_VIEW, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Here the view is bound before the service, (idOrg, idView, idSer), the reverse of the
	 * SerView methods. Swapping the arguments changes which ids match.
	 */
	public Rol[] getRolesOfView(Integer idOrg, Integer idView, Integer idSer)
	{
		Object[] parameters =
		{idOrg, idView, idSer};
		
		try
		{
			return getPageRecords(XML_GET_ROLES_OF_VIEW, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Same (idOrg, idView, idSer) binding as getRolesOfView, against GET_ROLES_OF_VIEW2.
	 */
	public Rol[] getRolesOfView2(Integer idOrg, Integer idView, Integer idSer)
	{
		Object[] parameters =
		{idOrg, idView, idSer};
		
		try
		{
			return getPageRecords(XML_GET_ROLES_OF_VIEW2, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * The actor id is bound as a String, followed by the process id.
	 */
	public Rol[] getNonActoridRoles(String actorid, Integer idprocess)
	{
		Object[] parameters =
		{actorid, idprocess};
		
		try
		{
			return getPageRecords(XML_GET_NON_ACTORID_ROLES, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Same (actorid, idprocess) binding as getNonActoridRoles.
	 */
	public Rol[] getActoridRoles(String actorid, Integer idprocess)
	{
		Object[] parameters =
		{actorid, idprocess};
		
		try
		{
			return getPageRecords(XML_GET_ACTORID_ROLES, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Same (idOrg, idView, idSer) binding as getRolesOfView.
	 */
	public Rol[] getNonRolesOfView(Integer idOrg, Integer idView, Integer idSer)
	{
		Object[] parameters =
		{idOrg, idView, idSer};
		
		try
		{
			return getPageRecords(XML_GET_NON_ROLES_OF_VIEW, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Binds idService once, whereas getNonRolesOfService binds it twice.
	 */
	public Rol[] getRolesOfService(Integer idOrg, Integer idService)
	{
		Object[] parameters =
		{idOrg, idService};
		
		try
		{
			return getPageRecords(XML_GET_ROLES_OF_SERVICE, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * idService appears twice because the statement has three placeholders: (idOrg, idService,
	 * idService).
	 */
	public Rol[] getNonRolesOfService(Integer idOrg, Integer idService)
	{
		Object[] parameters =
		{idOrg, idService, idService};
		
		try
		{
			return getPageRecords(XML_GET_NON_ROLES_OF_SERVICE, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * The provider-contact id fills two placeholders: (idOrg, idcontprov, idcontprov).
	 */
	public Rol[] getRolesGroupsOfProvider(Integer idOrg, Integer idcontprov)
	{
		Object[] parameters =
		{idOrg, idcontprov, idcontprov};
		
		try
		{
			return getPageRecords(XML_GET_ROLES_GROUPS_OF_PROVIDER, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Binds in the order (idcontact, idrol, idprovider, idOrgGroup). Any exception, not only
	 * SQLException, is printed and turned into DAOSysException.
	 */
	public void insertRolProvider(Integer idcontact, Integer idrol, Integer idprovider, Integer idOrgGroup)
			throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try
		{
			stablishConnection();
			Object[] parameterValues = {idcontact, idrol, idprovider, idOrgGroup};
			ps = buildSQLStatement(dbConnection, XML_INS_ROL_PROVIDER, parameterValues);
			ps.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}

	/**
	 * The array order, not the argument order, decides the binding. For example,
	 * deleteRolContactProvider(1, 2, 3, 4) binds 1, 2, 4, 3, because the role id goes before the
	 * provider id.
	 */
	public void deleteRolContactProvider(Integer idOrgGroup, Integer idcontact, Integer idprovider, Integer idrol)
			throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try
		{
			stablishConnection();
			Object[] parameterValues =
			{idOrgGroup, idcontact, idrol, idprovider};
			ps = buildSQLStatement(dbConnection, XML_DELETE_ROL_PROVIDER, parameterValues);
			ps.execute();
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * Reads the provider-role rows for one contact within an organisation group.
	 */
	public Rol[] getRoleByIdContactProvider(Integer idOrgGroup, Integer idcontact)
	{
		Object[] parameters =
		{idOrgGroup, idcontact};
		
		try
		{
			return getPageRecords(XML_PROVIDER_HAS_ROL, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * First-row int read keyed by role and group type, returning 0 when nothing matches.
	 */
	public Integer getRolProvider(Integer idrol, Integer idgrouptype)
	{
		Object[] parameters =
		{idrol, idgrouptype};
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try
		{
			stablishConnection();
			ps = buildSQLStatement(dbConnection, XML_GET_IDROL_PROVIDER, parameters);
			rs = ps.executeQuery();
			
			if (rs.first())
			{
				int resultado = rs.getInt(1);
				return new Integer(resultado);
			}
			else
				return new Integer(0);
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * Same (idOrg, idcontact, idcontact) pattern as getRolesGroupsOfProvider, against the
	 * complementary statement.
	 */
	public Rol[] getNonRolesGroupsOfProvider(Integer idOrg, Integer idcontact)
	{
		Object[] parameters =
		{idOrg, idcontact, idcontact};
		
		try
		{
			return getPageRecords(XML_GET_NON_ROLES_GROUPS_OF_PROVIDER, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	/**
	 * Shared reader for every Rol array finder. It opens the connection, runs the keyed statement,
	 * has the inherited getRecords turn each row into a Rol using the statement's metadata, and
	 * copies the resulting Vector into an array of exactly its size.
	 */
	private Rol[] getPageRecords(String idMethod, Object[] parameterValues) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			stablishConnection();

			ps = buildSQLStatement(dbConnection, idMethod, parameterValues);

			rs = ps.executeQuery();

			// Column metadata is taken from the prepared statement rather than the result set and
			// is passed to the mapper along with the rows.
			ResultSetMetaData metadata = ps.getMetaData();
			Vector vecSM = super.getRecords(rs, metadata, Rol.class.getName());
			Rol[] sm = new Rol[vecSM.size()];

			// The array already has the Vector's size, so toArray fills it in place, and the same
			// array is returned.
			vecSM.toArray(sm);
			return sm;
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * Assigns a generated id, inserts the row, and returns the same model instance with that id
	 * set. Any id already in the model is overwritten.
	 */
	public Rol insertRecord(Rol model) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try
		{
			// The connection must be open before getMAXRecord_Rol runs, because that helper builds
			// its statement on dbConnection without opening it and closes only its own statement
			// and result set.
			stablishConnection();
			model.setFieldValue("id", getMAXRecord_Rol());
			// Parameter values are read after the id is set, so the generated id is part of what
			// gets inserted.
			Object[] parameterValues = model.getParameterValues();
			ps = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);
			ps.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
		
		return model;
	}
	
	/**
	 * Binds in the order (idUser, idrol, idOrgGroup). Note that the three-argument deleteRolUsers
	 * binds organisation group first.
	 */
	public void insertRolUsers(Integer idUser, Integer idrol, Integer idOrgGroup) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try
		{
			stablishConnection();
			Object[] parameterValues =
			{idUser, idrol, idOrgGroup};
			ps = buildSQLStatement(dbConnection, XML_INS_ROL_USERS, parameterValues);
			ps.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * First-row int read keyed by contact and group type, returning 0 when nothing matches.
	 */
	public Integer getRolUsers(Integer idcontact, Integer idgrouptype)
	{
		Object[] parameters =
		{idcontact, idgrouptype};
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try
		{
			stablishConnection();
			ps = buildSQLStatement(dbConnection, XML_GET_IDROL_USERS, parameters);
			rs = ps.executeQuery();
			
			if (rs.first())
			{
				int resultado = rs.getInt(1);
				return new Integer(resultado);
			}
			else
				return new Integer(0);
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	/**
	 * Inserts a master role and returns the id actually used. For example, with idrol null and the
	 * id query yielding 7, it inserts 7 and returns 7. With idrol 12, it inserts and returns 12
	 * without querying.
	 */
	public int insertMaster_Rol(Integer idrol, Integer idgrouptype, String name) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try
		{
			stablishConnection();
			// Both null and 0 mean "generate one". The connection was opened just above so that
			// the helper can use it.
			if (idrol == null || idrol.equals(new Integer(0)))
				idrol = getMAXRecordMasterRol();
			Object[] parameterValues =
			{idrol, idgrouptype, name};
			ps = buildSQLStatement(dbConnection, XML_INS_MASTER_ROL, parameterValues);
			ps.execute();
			
			return idrol.intValue();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * Same id rule as insertMaster_Rol, with a description as the fourth bound value. On failure
	 * it logs through the shared logger instead of printing the stack trace.
	 */
	public int insertMaster_Rol_Des(Integer idrol, Integer idgrouptype, String name, String descripcion) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try
		{
			stablishConnection();
			if (idrol == null || idrol.equals(new Integer(0)))
				idrol = getMAXRecordMasterRol();
			Object[] parameterValues =
			{idrol, idgrouptype, name, descripcion};
			ps = buildSQLStatement(dbConnection, XML_INS_MASTER_ROL_DES, parameterValues);
			ps.execute();
			
			return idrol.intValue();
		}
		catch (Exception e)
		{
			log.errorWithTrace(RolDAOGeneric.class.getName(), e);

			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}
	}
	
	/**
	 * Uses the inherited three-argument getPageRecords, which takes the row class name and returns
	 * a Vector. That Vector is copied here into an exactly sized MasterRol array.
	 */
	public MasterRol[] getMasterRol_Desactivate(Integer idGType, Integer idOrgGroup)
	{
		try
		{
			Object[] parameters =
			{idGType, idOrgGroup};
			
			Vector vec = getPageRecords(XML_GET_MASTERROL_DESACTIVATE, parameters, MasterRol.class.getName());
			MasterRol[] rtn = new MasterRol[vec.size()];
			
			vec.toArray(rtn);
			
			return rtn;
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * The binding order (idOrgGroup, idGType, idOrgGroup) does not follow the signature order. The
	 * organisation group fills the first and third placeholders.
	 */
	public Rol[] get_Rol_Activate_Desactivate(Integer idGType, Integer idOrgGroup)
	{
		Object[] parameters =
		{idOrgGroup, idGType, idOrgGroup};
		try
		{
			return getPageRecords(XML_GET_ROL_ACTIVATE, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Same statement and binding as getRoleByIdUser.
	 */
	public Rol[] get_User_Rol_Group(Integer idOrgGroup, Integer idUser)
	{
		Object[] parameters =
		{idOrgGroup, idUser};
		try
		{
			return getPageRecords(XML_USER_HAS_ROL, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * The organisation group is bound twice before the user: (idOrgGroup, idOrgGroup, idUser).
	 */
	public Rol[] get_User_No_Rol_Group(Integer idOrgGroup, Integer idUser)
	{
		Object[] parameters =
		{idOrgGroup, idOrgGroup, idUser};
		try
		{
			return getPageRecords(XML_USER_HAS_NO_ROL_GROUP, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	
	/**
	 * Precondition: the caller has already opened dbConnection. This helper never opens it, and
	 * closeAll(ps, rs) leaves it open for the caller's insert. The value is taken from column 1 of
	 * the first row, and both 0 and an empty result become 1. For example, 0 gives 1, no row gives
	 * 1, and 15 gives 15.
	 */
	private Integer getMAXRecordMasterRol()
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try
		{
			ps = super.buildSQLStatement(dbConnection, XML_AUTOINC_ID_MASTER_ROL, null);
			rs = ps.executeQuery();
			
			if (rs.first())
			{
				int resultado = rs.getInt(1);
				// getInt returns 0 for SQL NULL as well, so an empty table that yields NULL also
				// falls into this branch and gives 1.
				if (resultado == 0)
					resultado = 1;
				return new Integer(resultado);
			}
			else
				return new Integer(1);
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(ps, rs);
		}
	}
	
	/**
	 * Same rule and connection precondition as getMAXRecordMasterRol, but runs the AUTINC_ID
	 * statement used for Rol inserts.
	 */
	private Integer getMAXRecord_Rol()
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			ps = super.buildSQLStatement(dbConnection, XML_AUTOINC_ID, null);
			rs = ps.executeQuery();

			if (rs.first())
			{
				int resultado = rs.getInt(1);
				if (resultado == 0)
					resultado = 1;
				return new Integer(resultado);
			}
			else
				return new Integer(1);
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		finally
		{
			closeAll(ps, rs);
		}
	}
	
	/**
	 * Fetches one role keyed by role id then organisation group. The mapped object is cast to Rol,
	 * and failures are logged before being rethrown.
	 */
	public Rol getRecord(Integer idRol, Integer idOrgGroup) throws DAOSysException
	{
		try
		{
			Object[] parameterValues = {idRol, idOrgGroup};
			Rol r = (Rol) super.getGenericRecord(XML_GET_RECORD, parameterValues, Rol.class.getName());

			return r;
		}
		catch (Exception e)
		{
			log.errorWithTrace(RolDAOGeneric.class.getName(), e);
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Same key order as getRecord, but runs GET_ROL_WITH_USER.
	 */
	public Rol getRolWithUser(Integer idRol, Integer idOrgGroup) throws DAOSysException
	{
		try
		{
			Object[] parameterValues =
			{idRol, idOrgGroup};
			Rol r = (Rol) super.getGenericRecord(XML_GET_ROL_WITH_USER, parameterValues, Rol.class.getName());
			
			return r;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Binds the name first, followed by the two key values (idRol, idOrgGroup). Other fields of r
	 * are not passed. The same instance is returned.
	 */
	public Rol updateRecord(Rol r) throws DAOSysException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try
		{
			stablishConnection();
			Object[] parameterValues =
			{r.getName(), r.getIdRol(), r.getIdOrgGroup()};
			ps = buildSQLStatement(dbConnection, XML_UPD_ROL, parameterValues);
			ps.execute();
		}
		catch (SQLException e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
		finally
		{
			closeAll(dbConnection, ps, rs);
		}

		return r;
	}
	
	/**
	 * Despite its name, returns a Rol mapped from GET_RECORD_BY_IDUSER, keyed by role and
	 * organisation group.
	 */
	public Rol getUserByRol(Integer idRol, Integer idOrgGroup) throws DAOSysException
	{
		try
		{
			Object[] parameterValues =
			{idRol, idOrgGroup};
			Rol r = (Rol) super.getGenericRecord(XML_IDUSER_BY_ROL, parameterValues, Rol.class.getName());
			
			return r;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Runs a statement with no bound values through the inherited Vector-returning reader and
	 * copies the result into a Rol array.
	 */
	public Rol[] getNamesDeRol()
	{
		try
		{
			Vector vec = getPageRecords(XML_GET_NAMES_ROL, null, Rol.class.getName());
			Rol[] rtn = new Rol[vec.size()];
			
			vec.toArray(rtn);
			
			return rtn;
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * The organisation group fills two placeholders after the role id: (idrol, idOrgGroup,
	 * idOrgGroup).
	 */
	public Rol[] getRolesByIdOrgGroupHierarchy(Integer idrol, Integer idOrgGroup)
	{
		Object[] parameters =
		{idrol, idOrgGroup, idOrgGroup};
		
		try
		{
			return getPageRecords(XML_GET_ROLES_BY_IDORGGROUP_HIERARCHY, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * Same key order as getRecord, against the statement keyed by role and group.
	 */
	public Rol getRecordByRolGroup(Integer idRol, Integer idOrgGroup) throws DAOSysException
	{
		try
		{
			Object[] parameterValues =
			{idRol, idOrgGroup};
			Rol r = (Rol) super.getGenericRecord(XML_GET_RECORD_BY_IDROL_GROUP, parameterValues, Rol.class.getName());
			
			return r;
		}
		catch (Exception e)
		{
			log.errorWithTrace(RolDAOGeneric.class.getName(), e);
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}

	public Rol[] getRolesByIdRol(Integer idrol)
	{
		Object[] parameters =
		{idrol};
		
		try
		{
			return getPageRecords(XML_GET_RECORDS_BY_IDROL, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	public Rol[] getRolesByIdOrganizatioGroup(Integer idorganizationgroup)
	{
		Object[] parameters =
		{idorganizationgroup};
		
		try
		{
			return getPageRecords(XML_GET_RECORDS_BY_IDORGANIZATIONGROUP, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * The organisation group is bound twice, then the user: (idOrganizationGroup,
	 * idOrganizationGroup, idUser).
	 */
	public Rol[] getNonRolesAllGroupsOfUserEmpresa(Integer idOrganizationGroup, Integer idUser)
	{
		Object[] parameters =
		{idOrganizationGroup, idOrganizationGroup, idUser};
		
		try
		{
			return getPageRecords(XML_GET_NON_RECORDS_BY_EMPRESA, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * The single argument fills both placeholders of the statement.
	 */
	public Rol[] getRolesAllGroupsOfUserEmpresa(Integer idOrganizationGroup)
	{
		Object[] parameters =
		{idOrganizationGroup, idOrganizationGroup};
		
		try
		{
			return getPageRecords(XML_GET_RECORDS_BY_EMPRESA, parameters);
		}
		catch (Exception e)
		{
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
}
